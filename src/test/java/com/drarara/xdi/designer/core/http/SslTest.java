/*
 * Exercises the TLS side of the HTTP client with key pairs that keytool makes once under
 * target/tls. The checks cover client certificates from files or from the javax.net.ssl system
 * properties, and hostname and trust checks that can be turned off. They also cover HTTPS through
 * a CONNECT tunnel set in the Eclipse proxy entry, and a wrong store password. Servers are
 * TestServer instances with an HttpsConfigurator built from a key store and the shared trust
 * store. Every request goes through get, which builds a client with the context under test and
 * closes it afterwards.
 */
package com.drarara.xdi.designer.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarara.xdi.designer.core.SSLContextFactory;
import com.drarara.xdi.designer.core.SSLContextFactory.SSLContextParameters;
import com.drarara.xdi.designer.core.TestHost;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.net.proxy.IProxyData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Key pairs made by the JDK's keytool: "good" names 127.0.0.1, "other" names other.example; the
 * trust store holds both certificates. The "good" server asks for the client's certificate.
 */
class SslTest {

	/**
	 * Password of all three stores; keytool is given the same text as changeit.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray(); //$NON-NLS-1$

	private static final File DIR = new File("target/tls"); //$NON-NLS-1$

	private static final File GOOD = new File(DIR, "good.p12"); //$NON-NLS-1$

	private static final File OTHER = new File(DIR, "other.p12"); //$NON-NLS-1$

	private static final File TRUST = new File(DIR, "trust.p12"); //$NON-NLS-1$

	/**
	 * Runs the JDK's keytool from java.home with the given arguments; on a non-zero exit its
	 * output, stderr merged in, becomes the exception message.
	 */
	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot block the child
		// process.
		String output = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IllegalStateException(output);
		}
	}

	@BeforeAll
	static void makeKeys() throws Exception {
		TestHost.get();
		// An existing trust store is taken to mean the keys are already made, and the whole setup
		// is skipped.
		if (TRUST.exists()) {
			return;
		}
		DIR.mkdirs();
		for (String[] key : new String[][] { { "good", "CN=127.0.0.1", "ip:127.0.0.1" }, { "other", "CN=other.example", "dns:other.example" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			File store = new File(DIR, key[0] + ".p12"); //$NON-NLS-1$
			File cert = new File(DIR, key[0] + ".cer"); //$NON-NLS-1$
			keytool("-genkeypair", "-alias", key[0], "-keyalg", "RSA", "-keysize", "2048", "-dname", key[1], "-ext", "SAN=" + key[2], //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
					"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			keytool("-exportcert", "-alias", key[0], "-keystore", store.getPath(), "-storepass", "changeit", "-file", cert.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			// Importing into TRUST creates the store on the first pass and adds to it on the
			// second.
			keytool("-importcert", "-noprompt", "-alias", key[0], "-file", cert.getPath(), "-storetype", "PKCS12", "-keystore", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					TRUST.getPath(), "-storepass", "changeit"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** A server with that key pair, trusting the trust store's certificates. */
	private static TestServer server(File keyStore, boolean needClientAuth) throws Exception {
		// The key store gives the server its certificate; the trust store is what the server
		// checks client certificates against when it asks for one.
		KeyStore keys = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		keys.load(new FileInputStream(keyStore), PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		KeyStore trusted = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		trusted.load(new FileInputStream(TRUST), PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		// The server context is fixed to TLS 1.2.
		SSLContext context = SSLContext.getInstance("TLSv1.2"); //$NON-NLS-1$
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return new TestServer(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				// The default parameters of the context get the client-auth flag before being
				// applied; with true, a handshake without a client certificate fails.
				SSLParameters sslParameters = context.getDefaultSSLParameters();
				sslParameters.setNeedClientAuth(needClientAuth);
				params.setSSLParameters(sslParameters);
			}
		}, exchange -> 200);
	}

	private static String get(TestServer server, SSLContext context, boolean disableHostnameVerifier) throws IOException {
		// Each call builds a new client from that context and hostname flag and closes it, so no
		// connection carries over between checks.
		try (ApacheHttpClient client = ApacheHttpClient.build(new ApacheHttpClient.SslConfig(context, disableHostnameVerifier))) {
			return client.get(server.url("/tls"), Map.of(), Map.of(), null, false, ApacheHttpClientTest.BODY); //$NON-NLS-1$
		}
	}

	private static SSLContextParameters parameters(File keyStore, File trustStore, char[] trustPassword) {
		// Both stores are PKCS12 with the shared key password; a null file passes a null path, and
		// the first and the last two arguments are the same in every test.
		return new SSLContextParameters(null, "PKCS12", keyStore == null ? null : keyStore.getPath(), PASSWORD, "PKCS12", //$NON-NLS-1$ //$NON-NLS-2$
				trustStore == null ? null : trustStore.getPath(), trustPassword, null, true);
	}

	@Test
	void keyAndTrustStoresComeFromFilesOrFromTheSystemProperties() throws Exception {
		try (TestServer server = server(GOOD, true)) {
			// With both stores given, the good server accepts the client certificate.
			assertEquals("200 GET /tls ", get(server, SSLContextFactory.createSSLContext(parameters(GOOD, TRUST, PASSWORD)), false)); //$NON-NLS-1$
			// without a key store the server does not accept the client
			assertThrows(IOException.class, () -> get(server, SSLContextFactory.createSSLContext(parameters(null, TRUST, PASSWORD)), false));

			Map<String, String> properties = Map.of("javax.net.ssl.keyStore", GOOD.getPath(), "javax.net.ssl.keyStoreType", "PKCS12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"javax.net.ssl.keyStorePassword", "changeit", "javax.net.ssl.trustStore", TRUST.getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"javax.net.ssl.trustStoreType", "PKCS12", "javax.net.ssl.trustStorePassword", "changeit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The no-argument SSLContextParameters constructor is the only call made while the
			// properties are set; they are cleared in finally so later tests do not see them.
			properties.forEach(System::setProperty);
			SSLContextParameters fromProperties;
			try {
				fromProperties = new SSLContextParameters();
			} finally {
				properties.keySet().forEach(System::clearProperty);
			}
			assertEquals("200 GET /tls ", get(server, SSLContextFactory.createSSLContext(fromProperties), false)); //$NON-NLS-1$
		}
	}

	@Test
	void hostnamesAndCertificatesAreCheckedUnlessTurnedOff() throws Exception {
		// This server does not ask for a client certificate, and its certificate names
		// other.example while the URL uses 127.0.0.1.
		try (TestServer server = server(OTHER, false)) {
			SSLContext verifying = SSLContextFactory.createSSLContext(parameters(null, TRUST, PASSWORD));
			// The certificate is trusted but names another host: the call fails with hostname
			// checks on and succeeds with them off.
			assertThrows(IOException.class, () -> get(server, verifying, false));
			assertEquals("200 GET /tls ", get(server, verifying, true)); //$NON-NLS-1$

			// The good store holds nothing for the other certificate, so the handshake fails even
			// with hostname checks off.
			SSLContext trustingNothing = SSLContextFactory.createSSLContext(parameters(null, GOOD, PASSWORD));
			assertThrows(IOException.class, () -> get(server, trustingNothing, true));
			// SSLContextParameters(false) gives a context that accepts the other certificate
			// without it being in any store.
			SSLContext trustingAll = SSLContextFactory.createSSLContext(new SSLContextParameters(false));
			assertEquals("200 GET /tls ", get(server, trustingAll, true)); //$NON-NLS-1$
		}
	}

	/**
	 * A plain proxy on 127.0.0.1 that answers CONNECT with a tunnel to the host and port asked for;
	 * it keeps the first line of each request and closes a connection that is no such request.
	 */
	private static ServerSocket tunnelProxy(List<String> requestLines) throws IOException {
		// Port 0 takes a free port on the loopback address; callers read it with getLocalPort.
		ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!proxy.isClosed()) {
				try (Socket client = proxy.accept()) {
					client.setSoTimeout(5000);
					InputStream in = client.getInputStream();
					StringBuilder head = new StringBuilder();
					// Reads byte by byte up to the blank line that ends the request head, or to
					// end of stream, so no byte after the head is taken from the stream.
					for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0;) { //$NON-NLS-1$
						head.append((char) b);
					}
					// The first line is recorded for every connection, CONNECT or not; an empty
					// head records an empty string.
					requestLines.add(head.toString().lines().findFirst().orElse("")); //$NON-NLS-1$
					// continue leaves the try block, which closes the connection.
					if (!head.toString().startsWith("CONNECT ")) { //$NON-NLS-1$
						continue;
					}
					// In "CONNECT host:port HTTP/1.1" the second word, split on the colon, gives
					// host and port.
					String[] target = head.toString().split(" ")[1].split(":"); //$NON-NLS-1$ //$NON-NLS-2$
					try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
						// One thread copies client to upstream while the acceptor copies back, so
						// the acceptor serves this tunnel until the upstream side ends it.
						new Thread(() -> {
							try (upstream) {
								in.transferTo(upstream.getOutputStream());
							} catch (IOException e) {
								// the tunnel is closed
							}
						}).start();
						upstream.getInputStream().transferTo(client.getOutputStream());
					}
				} catch (IOException e) {
					// the connection or the proxy is closed
				}
			}
		});
		// A daemon thread does not keep the JVM alive; closing the ServerSocket makes accept
		// throw, and the loop then ends on isClosed.
		acceptor.setDaemon(true);
		acceptor.start();
		return proxy;
	}

	@Test
	void httpsGoesThroughTheEclipseHttpsProxyEntryByConnect() throws Exception {
		List<String> requestLines = new CopyOnWriteArrayList<>();
		try (TestServer server = server(GOOD, false); ServerSocket proxy = tunnelProxy(requestLines);
				AutoCloseable settings = ApacheHttpClientTest.eclipseProxy(IProxyData.HTTPS_PROXY_TYPE, proxy.getLocalPort())) {
			// The Eclipse HTTPS entry makes the client open a CONNECT tunnel to the proxy, and the
			// TLS exchange with the good server runs inside it.
			assertEquals("200 GET /tls ", get(server, SSLContextFactory.createSSLContext(parameters(null, TRUST, PASSWORD)), false)); //$NON-NLS-1$
			assertEquals(List.of("CONNECT 127.0.0.1:" + server.port() + " HTTP/1.1"), requestLines); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	void aWrongStorePasswordFails() {
		// A wrong trust store password surfaces as IOException from createSSLContext.
		assertThrows(IOException.class, () -> SSLContextFactory.createSSLContext(parameters(null, TRUST, "wrong".toCharArray()))); //$NON-NLS-1$
	}
}
