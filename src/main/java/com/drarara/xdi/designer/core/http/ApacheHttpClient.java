/*
 * Wraps an Apache HttpClient 5 classic client that is routed either through the Eclipse proxy
 * service or through one fixed proxy, with optional custom TLS settings. The get, post and put
 * methods build a request and hand it to doExecute, which sets headers and per-request
 * authentication in a fresh context. The checked variants first wrap the caller's handler with
 * responseWrapper so any non-200 status fails before the handler runs, while the *Unchecked
 * variants pass the handler through as given. The instance owns the underlying client, and close()
 * releases it.
 */
package com.drarara.xdi.designer.core.http;

import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.auth.NTLMSchemeFactory;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.impl.routing.DefaultRoutePlanner;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.net.URIBuilder;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

@SuppressWarnings("deprecation")
public class ApacheHttpClient implements AutoCloseable {

	/**
	 * The one-argument constructor leaves hostname verification on.
	 */
	public record SslConfig(SSLContext sslContext, boolean disableHostnameVerifier) {
		public SslConfig(SSLContext sslContext) {
			this(sslContext, false);
		}
	}

	/**
	 * user and password are only used when user is non-empty and password is non-null; otherwise
	 * the proxy is used without credentials.
	 */
	public record ProxyConfig(String host, int port, String user, String password) {
	}

	/**
	 * Only status 200 passes, so even 201 or 204 raises an HttpException and the wrapped handler
	 * is never called.
	 */
	private final <T> HttpClientResponseHandler<T> responseWrapper(HttpClientResponseHandler<T> handler) {
		return response -> {
			if (response.getCode() != HttpStatus.SC_OK) {
				throw new HttpException("Unexpected response status: " + response.getCode() + " " + response.getReasonPhrase());
			}
			return handler.handleResponse(response);
		};
	}

	/**
	 * Shared by every request this instance sends; closed by close().
	 */
	private CloseableHttpClient httpclient;

	private ApacheHttpClient(CloseableHttpClient httpclient) {
		this.httpclient = httpclient;
	}

	/**
	 * With no SslConfig the pool takes TLS settings from the JVM system properties; otherwise it
	 * uses the given SSLContext, and NoopHostnameVerifier accepts any host name when
	 * disableHostnameVerifier is true.
	 */
	private static HttpClientConnectionManager connectionManager(SslConfig sslConfig) {
		final var managerBuilder = PoolingHttpClientConnectionManagerBuilder.create();
		if (sslConfig == null) {
			managerBuilder.useSystemProperties();
		} else {
			final var sslBuilder = SSLConnectionSocketFactoryBuilder.create();
			if (sslConfig.disableHostnameVerifier) {
				sslBuilder.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
			}
			managerBuilder.setSSLSocketFactory(sslBuilder.setSslContext(sslConfig.sslContext).build());
		}
		return managerBuilder.build();
	}

	/**
	 * The route planner and credentials provider both consult the Eclipse proxy service on each
	 * request, so proxy changes take effect without rebuilding. A null proxyService makes both act
	 * as if no proxy were configured.
	 */
	private static ApacheHttpClient build(IProxyService proxyService, SslConfig sslConfig) {
		return new ApacheHttpClient(HttpClients.custom().setRoutePlanner(new EclipseProxyRoutePlanner(proxyService))
				.setDefaultCredentialsProvider(new CredentialsProviderWithEclipseProxy(proxyService))
				.setConnectionManager(connectionManager(sslConfig)).build());
	}

	public static ApacheHttpClient build(ProxyConfig proxyConfig, SslConfig sslConfig) {
		BasicCredentialsProvider credentialProvider = new BasicCredentialsProvider();
		if (proxyConfig.user != null && !proxyConfig.user.isEmpty() && proxyConfig.password != null) {
			// Credentials are scoped to the proxy's host and port only, so they are not offered to
			// target servers.
			credentialProvider.setCredentials(new AuthScope(proxyConfig.host, proxyConfig.port),
					new UsernamePasswordCredentials(proxyConfig.user, proxyConfig.password.toCharArray()));
		}
		// Every request is routed through this single proxy, whatever its target.
		return new ApacheHttpClient(HttpClients.custom()
				.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxyConfig.host, proxyConfig.port)))
				.setDefaultCredentialsProvider(credentialProvider).setConnectionManager(connectionManager(sslConfig))
				.build());
	}

	public static ApacheHttpClient build(SslConfig sslConfig) {
		// Looks up the Eclipse proxy service through the injector; whatever it returns, including
		// null, is passed through to the private builder.
		return build(E4InjectorHelper.getService(IProxyService.class), sslConfig);
	}

	public static ApacheHttpClient build() {
		// A null SslConfig selects system-property TLS settings in connectionManager.
		return build((SslConfig) null);
	}

	@Override
	public void close() throws IOException {
		this.httpclient.close();
	}

	/**
	 * Supplies proxy credentials by asking the Eclipse proxy service which proxies apply to the
	 * challenged scope's protocol, host and port.
	 */
	private static class CredentialsProviderWithEclipseProxy implements CredentialsProvider {

		private final IProxyService proxyService;

		public CredentialsProviderWithEclipseProxy(IProxyService proxyService) {
			this.proxyService = proxyService;
		}

		private URI toURI(AuthScope authScope) throws URISyntaxException {
			return new URI(new HttpHost(authScope.getProtocol().toUpperCase(), authScope.getHost(), authScope.getPort())
					.toURI());
		}

		@Override
		public Credentials getCredentials(AuthScope authScope, HttpContext context) {
			if (proxyService != null) {
				try {
					// The first proxy entry that requires authentication wins; entries without
					// authentication are skipped.
					for (IProxyData pData : proxyService.select(toURI(authScope))) {
						if (pData.isRequiresAuthentication()) {
							return new UsernamePasswordCredentials(pData.getUserId(), pData.getPassword().toCharArray());
						}
					}
				} catch (URISyntaxException ex) {
					throw new IllegalStateException("Cannot convert host to URI: " + authScope, ex);
				}
			}
			// Returning null means no credentials, so the challenge goes unanswered.
			return null;
		}
	}

	public <T> T getUnchecked(String address, Map<String, String> queryParams, Map<String, Object> headers,
			Credentials credentials, boolean preemptive, HttpClientResponseHandler<T> responseHandler)
			throws IOException {
		try {
			HttpGet get = new HttpGet(address);
			if (!queryParams.isEmpty()) {
				URI uriWithParam = new URIBuilder(get.getUri()).addParameters(
						queryParams.entrySet().stream().map(p -> new BasicNameValuePair(p.getKey(), p.getValue()))
								.collect(Collectors.toList()))
						.build();
				get.setUri(uriWithParam);
			}
			return doExecute(get, headers, credentials, preemptive, responseHandler);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * A new HttpClientContext per call keeps authentication state from leaking between requests on
	 * the shared client.
	 */
	private <T> T doExecute(final HttpUriRequestBase request, Map<String, Object> headers, Credentials credentials,
			boolean preemptive, final HttpClientResponseHandler<T> responseHandler) throws IOException {
		try {
			final URI uri = request.getUri();
			final HttpHost httpHost = URIUtils.extractHost(uri);
			HttpClientContext localContext = HttpClientContext.create();

			// Preemptive mode attaches a Basic Authorization header to the first request instead
			// of waiting for a 401 challenge.
			if (preemptive && credentials != null) {
				BasicScheme basicAuth = new BasicScheme();
				basicAuth.initPreemptive(credentials);
				localContext.resetAuthExchange(httpHost, basicAuth);
			}

			// NTLM credentials always get a provider, even in preemptive mode; other credentials
			// get one only when not preemptive. The AuthScope built from nulls and -1 matches any
			// host, port, realm and scheme.
			if (credentials instanceof NTCredentials || (credentials != null && !preemptive)) {
				BasicCredentialsProvider provider = new BasicCredentialsProvider();
				provider.setCredentials(new AuthScope(null, null, -1, null, null), credentials);
				localContext.setCredentialsProvider(provider);
			}
			if (credentials instanceof NTCredentials) {
				// The registry holds only NTLM, and the request config prefers it, so the target
				// is authenticated with NTLM alone.
				localContext.setAuthSchemeRegistry(
						RegistryBuilder.<AuthSchemeFactory>create().register("NTLM", new NTLMSchemeFactory()).build());
				localContext.setRequestConfig(RequestConfig.custom().setTargetPreferredAuthSchemes(List.of("NTLM")).build());
			}
			// setHeader replaces an existing header of the same name, so applying the map again
			// after the callers have already done so leaves the same values.
			headers.forEach(request::setHeader);
			return httpclient.execute(request, localContext, responseHandler);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Non-empty params become a URL-encoded form body; an empty map sends the POST with no body.
	 */
	public <T> T postUnchecked(String address, Map<String, String> params, Map<String, Object> headers,
			Credentials credentials, boolean preemptive, final HttpClientResponseHandler<T> responseHandler)
			throws IOException {
		HttpPost post = new HttpPost(address);
		if (!params.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(params.entrySet().stream()
					.map(p -> new BasicNameValuePair(p.getKey(), p.getValue())).collect(Collectors.toList())));
		}
		headers.forEach(post::setHeader);
		return doExecute(post, headers, credentials, preemptive, responseHandler);
	}

	public <T> T postUnchecked(String address, String body, Map<String, Object> headers, Credentials credentials,
			boolean preemptive, final HttpClientResponseHandler<T> responseHandler) throws IOException {
		HttpPost post = new HttpPost(address);
		// The string is sent as the request body unchanged.
		post.setEntity(new StringEntity(body));
		headers.forEach(post::setHeader);
		return doExecute(post, headers, credentials, preemptive, responseHandler);
	}

	public <T> T put(String address, Map<String, File> files, Map<String, Object> headers, Credentials credentials,
			boolean preemptive, HttpClientResponseHandler<T> responseHandler) throws IOException {
		// Same as putUnchecked but fails on any non-200 status.
		return putUnchecked(address, files, headers, credentials, preemptive, responseWrapper(responseHandler));
	}

	/**
	 * Every map entry becomes one binary multipart part whose field name is the key; an empty map
	 * still sends a multipart body, just with no parts.
	 */
	public <T> T putUnchecked(String address, Map<String, File> files, Map<String, Object> headers,
			Credentials credentials, boolean preemptive, final HttpClientResponseHandler<T> responseHandler)
			throws IOException {
		HttpPut put = new HttpPut(address);
		final var builder = MultipartEntityBuilder.create();
		files.forEach(builder::addBinaryBody);
		put.setEntity(builder.build());
		headers.forEach(put::setHeader);
		return doExecute(put, headers, credentials, preemptive, responseHandler);
	}

	public <T> T post(String address, Map<String, String> params, Map<String, Object> headers, Credentials credentials,
			boolean preemptive, final HttpClientResponseHandler<T> responseHandler) throws IOException {
		return postUnchecked(address, params, headers, credentials, preemptive, responseWrapper(responseHandler));
	}

	public <T> T post(String address, String body, Map<String, Object> headers, Credentials credentials,
			boolean preemptive, final HttpClientResponseHandler<T> responseHandler) throws IOException {
		return postUnchecked(address, body, headers, credentials, preemptive, responseWrapper(responseHandler));
	}

	public <T> T get(String address, Map<String, String> queryParams, Map<String, Object> headers,
			Credentials credentials, boolean preemptive, HttpClientResponseHandler<T> responseHandler)
			throws IOException {
		return getUnchecked(address, queryParams, headers, credentials, preemptive,
				responseWrapper(responseHandler));
	}

	/**
	 * Chooses a proxy per target host from the Eclipse proxy service. Passing null to the base
	 * constructor lets it fall back to its default scheme port resolver.
	 */
	private static class EclipseProxyRoutePlanner extends DefaultRoutePlanner {
		private final IProxyService proxyService;

		public EclipseProxyRoutePlanner(IProxyService proxyService) {
			super(null);
			this.proxyService = proxyService;
		}

		@Override
		protected HttpHost determineProxy(HttpHost target, HttpContext context) throws HttpException {
			if (proxyService != null) {
				IProxyData[] datas;
				URI targetURI;
				try {
					targetURI = new URI(target.toURI());
				} catch (URISyntaxException ex) {
					throw new HttpException("Cannot convert host to URI: " + target, ex);
				}
				// Only the first matching proxy is used; its host and port become the route's
				// proxy.
				datas = proxyService.select(targetURI);
				if (datas.length > 0) {
					return new HttpHost(datas[0].getHost(), datas[0].getPort());
				} else if (target.getSchemeName().equalsIgnoreCase("https")) {
					// No proxy for the https target: try the proxy configured for plain http
					HttpHost httpTarget = new HttpHost("http", target.getHostName(), target.getPort());
					try {
						targetURI = new URI(httpTarget.toURI());
					} catch (URISyntaxException ex) {
						throw new HttpException("Cannot convert host to URI: " + target, ex);
					}
					datas = proxyService.select(targetURI);
					if (datas.length > 0) {
						return new HttpHost(datas[0].getHost(), datas[0].getPort());
					}
				}
			}
			// A null proxy makes the base planner connect directly.
			return null;
		}
	}

	/**
	 * Returns credentials that doExecute sends either preemptively as Basic auth or in reply to a
	 * challenge.
	 */
	public static Credentials createBasicAuthCredentials(String user, char[] password) {
		return new UsernamePasswordCredentials(user, password);
	}

	public static Credentials createNTAuthCredentials(String user, char[] password, String domain) {
		// The workstation is left null; passing these credentials makes doExecute switch the
		// request to NTLM.
		return new NTCredentials(user, password, null, domain);
	}

}
