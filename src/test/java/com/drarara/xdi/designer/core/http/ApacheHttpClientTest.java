/*
 * Runs the HTTP client against local TestServer instances and checks the requests that reach them.
 * The checks cover query encoding, form and string bodies, multipart uploads, and checked calls
 * that throw on a 404 while unchecked ones return it. They also cover preemptive and
 * challenge-driven credentials, an explicit proxy with its own credentials, and routing through
 * the Eclipse proxy settings. BODY turns each response into the status code, a space and the body,
 * and TestServer echoes method, URI and request body. An expectation like "200 GET /echo?q=a%20b "
 * thus spells out the status, what the server saw and an empty body.
 */
package com.drarara.xdi.designer.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheHttpClientTest {

	@BeforeAll
	static void startHost() throws Exception {
		// the proxy service is looked up in the running host
		TestHost.get();
	}

	/**
	 * Response handler shared with SslTest: status code, one space, then the entity as a string.
	 */
	static final HttpClientResponseHandler<String> BODY = response -> response.getCode() + " " //$NON-NLS-1$
			+ EntityUtils.toString(response.getEntity());

	@Test
	void requestsCarryParametersHeadersBodiesAndFiles() throws Exception {
		File file = File.createTempFile("upload", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(file.toPath(), "file content"); //$NON-NLS-1$
		try (TestServer server = new TestServer(); ApacheHttpClient client = ApacheHttpClient.build()) {
			// The parameter map becomes the query string with the space escaped as %20; the
			// trailing space in the expectation stands for the empty GET body.
			assertEquals("200 GET /echo?q=a%20b ", client.get(server.url("/echo"), Map.of("q", "a b"), Map.of("X-Test", "1"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					null, false, BODY));
			assertEquals("1", server.last().headers().getFirst("X-Test")); //$NON-NLS-1$ //$NON-NLS-2$
			// A map given to post is sent as a URL-encoded form, so the server reads a=1 as the
			// body; the next line checks the form content type.
			assertEquals("200 POST /form a=1", client.post(server.url("/form"), Map.of("a", "1"), Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertTrue(server.last().headers().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")); //$NON-NLS-1$ //$NON-NLS-2$
			// A string given to post is sent unchanged as the body.
			assertEquals("200 POST /body hello", client.post(server.url("/body"), "hello", Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// A map of File values given to put becomes a multipart body: the part name doc and
			// the file's text both show up in the echoed body.
			String put = client.put(server.url("/files"), Map.of("doc", file), Map.of(), null, false, BODY); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(put.startsWith("200 PUT /files") && put.contains("name=\"doc\"") && put.contains("file content"), put); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(server.last().headers().getFirst("Content-Type").startsWith("multipart/form-data")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			file.delete();
		}
	}

	@Test
	void checkedFormsFailOnAnotherStatusWhileUncheckedOnesHandAnyResponse() throws Exception {
		// This server answers 404 to every request.
		try (TestServer server = new TestServer(null, exchange -> 404); ApacheHttpClient client = ApacheHttpClient.build()) {
			// get, post and put throw IOException on the 404, for both the string and the map
			// forms of post.
			assertThrows(IOException.class, () -> client.get(server.url("/x"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$
			assertThrows(IOException.class, () -> client.post(server.url("/x"), "b", Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$
			assertThrows(IOException.class, () -> client.post(server.url("/x"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$
			assertThrows(IOException.class, () -> client.put(server.url("/x"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$
			// The unchecked forms hand the 404 response to the handler instead of throwing.
			assertEquals("404 GET /x ", client.getUnchecked(server.url("/x"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("404 POST /x b", client.postUnchecked(server.url("/x"), "b", Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** A server that challenges a request without credentials with that scheme and answers 200 to one with them. */
	private static TestServer challenging(String challenge) throws IOException {
		return new TestServer(null, exchange -> {
			// Any Authorization header at all gets 200; its value is checked by the tests from the
			// recorded request.
			if (exchange.getRequestHeaders().containsKey("Authorization")) { //$NON-NLS-1$
				return 200;
			}
			exchange.getResponseHeaders().add("WWW-Authenticate", challenge); //$NON-NLS-1$
			return 401;
		});
	}

	@Test
	void credentialsArePreemptiveOrAnswerTheChallenge() throws Exception {
		try (TestServer server = new TestServer(); ApacheHttpClient client = ApacheHttpClient.build()) {
			// With the preemptive flag true the credentials go out on the first request, so the
			// server sees a single request carrying Basic over user:pw in Base64.
			client.get(server.url("/basic"), Map.of(), Map.of(), //$NON-NLS-1$
					ApacheHttpClient.createBasicAuthCredentials("user", "pw".toCharArray()), true, BODY); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(1, server.requests.size());
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.UTF_8)), //$NON-NLS-1$ //$NON-NLS-2$
					server.last().headers().getFirst("Authorization")); //$NON-NLS-1$
		}
		try (TestServer server = challenging("NTLM"); ApacheHttpClient client = ApacheHttpClient.build()) { //$NON-NLS-1$
			// With the flag false the client first sends no credentials, gets the 401 NTLM
			// challenge and retries, so the server records two requests, the first without
			// Authorization.
			assertEquals("200 GET /nt ", client.get(server.url("/nt"), Map.of(), Map.of(), //$NON-NLS-1$ //$NON-NLS-2$
					ApacheHttpClient.createNTAuthCredentials("user", "pw".toCharArray(), "DOMAIN"), false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(2, server.requests.size());
			assertNull(server.requests.get(0).headers().getFirst("Authorization")); //$NON-NLS-1$
			assertTrue(server.last().headers().getFirst("Authorization").startsWith("NTLM ")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try (TestServer server = challenging("Basic realm=\"test\""); ApacheHttpClient client = ApacheHttpClient.build()) { //$NON-NLS-1$
			// Basic credentials sent only after a Basic challenge end with the same header value
			// as in the preemptive case.
			assertEquals("200 GET /challenged ", client.get(server.url("/challenged"), Map.of(), Map.of(), //$NON-NLS-1$ //$NON-NLS-2$
					ApacheHttpClient.createBasicAuthCredentials("user", "pw".toCharArray()), false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.UTF_8)), //$NON-NLS-1$ //$NON-NLS-2$
					server.last().headers().getFirst("Authorization")); //$NON-NLS-1$
		}
	}

	@Test
	void requestsGoThroughTheGivenProxyWithItsCredentials() throws Exception {
		// The proxy answers 407 with a Basic challenge until a request carries
		// Proxy-Authorization, then 200.
		try (TestServer server = new TestServer(); TestServer proxy = new TestServer(null, exchange -> {
			if (exchange.getRequestHeaders().containsKey("Proxy-Authorization")) { //$NON-NLS-1$
				return 200;
			}
			exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\""); //$NON-NLS-1$ //$NON-NLS-2$
			return 407;
		})) {
			// The proxy config names the proxy's port and the user pu with password pp; the second
			// argument of build is null here.
			try (ApacheHttpClient client = ApacheHttpClient.build(new ApacheHttpClient.ProxyConfig("127.0.0.1", proxy.port(), "pu", "pp"), null)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Through a proxy the request line holds the absolute URL, so the echoed URI is
				// the full server.url("/p") and not just /p.
				assertEquals("200 GET " + server.url("/p") + " ", client.get(server.url("/p"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			assertEquals("Basic " + Base64.getEncoder().encodeToString("pu:pp".getBytes(StandardCharsets.UTF_8)), //$NON-NLS-1$ //$NON-NLS-2$
					proxy.last().headers().getFirst("Proxy-Authorization")); //$NON-NLS-1$
			// The target server gets nothing: the proxy answers by itself and forwards nothing.
			assertTrue(server.requests.isEmpty());
		}
	}

	/** Sets Eclipse's proxy entry of that type to 127.0.0.1 and that port; closing puts the settings back. */
	static AutoCloseable eclipseProxy(String type, int port) throws Exception {
		// The proxy service belongs to the running host and is shared by all tests, so the
		// non-proxied hosts and the system-proxy flag are saved for the closer to restore.
		IProxyService proxyService = E4InjectorHelper.getService(IProxyService.class);
		String[] nonProxiedHosts = proxyService.getNonProxiedHosts();
		boolean systemProxies = proxyService.isSystemProxiesEnabled();
		proxyService.setSystemProxiesEnabled(false);
		proxyService.setProxiesEnabled(true);
		proxyService.setNonProxiedHosts(new String[0]);
		IProxyData data = proxyService.getProxyData(type);
		data.setHost("127.0.0.1"); //$NON-NLS-1$
		data.setPort(port);
		proxyService.setProxyData(new IProxyData[] { data });
		return () -> {
			proxyService.setProxiesEnabled(false);
			proxyService.setNonProxiedHosts(nonProxiedHosts);
			proxyService.setSystemProxiesEnabled(systemProxies);
		};
	}

	@Test
	void eclipseProxySettingsRouteTheRequests() throws Exception {
		try (TestServer server = new TestServer(); TestServer proxy = new TestServer();
				AutoCloseable settings = eclipseProxy(IProxyData.HTTP_PROXY_TYPE, proxy.port())) {
			try (ApacheHttpClient client = ApacheHttpClient.build()) {
				// A client built while the entry is set sends its request to the proxy, which
				// records the absolute URL and, as a plain TestServer, does not forward it.
				client.get(server.url("/via"), Map.of(), Map.of(), null, false, BODY); //$NON-NLS-1$
			}
			assertEquals(server.url("/via"), proxy.last().uri()); //$NON-NLS-1$
			assertTrue(server.requests.isEmpty());

			// With proxies disabled a newly built client goes direct, and the proxy's count stays
			// at the one earlier request.
			E4InjectorHelper.getService(IProxyService.class).setProxiesEnabled(false);
			try (ApacheHttpClient client = ApacheHttpClient.build()) {
				assertEquals("200 GET /direct ", client.get(server.url("/direct"), Map.of(), Map.of(), null, false, BODY)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			assertEquals(1, proxy.requests.size());
		}
	}
}
