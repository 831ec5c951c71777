package com.drarara.xdi.designer.core.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An HTTP or HTTPS server on 127.0.0.1 that records the requests it gets and answers them with
 * the status and body that its responder gives; a status 401 or 407 is sent with the header that
 * the responder puts in the exchange.
 */
public final class TestServer implements AutoCloseable {

	record Request(String method, String uri, Headers headers, String body) {
	}

	final List<Request> requests = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public TestServer(HttpsConfigurator tls, Function<HttpExchange, Integer> responder) throws IOException {
		server = tls == null ? HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0) //$NON-NLS-1$
				: HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		if (tls != null) {
			((HttpsServer) server).setHttpsConfigurator(tls);
		}
		server.createContext("/", exchange -> { //$NON-NLS-1$
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders(), body);
			requests.add(request);
			int status = responder.apply(exchange);
			byte[] answer = (request.method + " " + request.uri + " " + body).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** A server answering 200. */
	public TestServer() throws IOException {
		this(null, exchange -> 200);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port() + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	Request last() {
		return requests.get(requests.size() - 1);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
