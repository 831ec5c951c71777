/*
 * Builds a JSSE SSLContext from user settings. SSLContextParameters gathers the protocol, the key
 * store and trust store location, type and password, a random source and a verification flag, and
 * falls back to the javax.net.ssl system properties when a store path is null. createSSLContext
 * loads each store that has a path into key or trust managers, then initializes the context with
 * them. Only the static method is used, because the constructor is private.
 */
package com.drarara.xdi.designer.core;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLContextFactory {

	/**
	 * Protocol used whenever the parameters are given a null protocol.
	 */
	private static String defaultProtocol = "TLSv1.2"; //$NON-NLS-1$

	private SSLContextFactory() {
	}

	public static class SSLContextParameters {

		String protocol;

		String keyStoreType;

		String keyStorePath;

		char[] keyStorePassword;

		String trustStoreType;

		String trustStorePath;

		char[] trustStorePassword;

		SecureRandom random;

		boolean enableCertificateVerification;

		/**
		 * Every store argument is null here, so both stores come from system properties and the
		 * protocol defaults to TLSv1.2.
		 */
		public SSLContextParameters(
				final boolean enableCertificateVerification) {
			this(null, null, null, null, null, null, null, null,
					enableCertificateVerification);
		}

		/**
		 * Certificate verification is on by default.
		 */
		public SSLContextParameters() {
			this(true);
		}

		/**
		 * <b>Construct a new container for user provided SSL configuration</b><br />
		 * When no explicit key store or trust store path is given, the
		 * corresponding javax.net.ssl.* system properties are used instead.
		 */
		public SSLContextParameters(final String protocol,
				final String keyStoreType, final String keyStorePath,
				final char[] keyStorePassword, final String trustStoreType,
				final String trustStorePath, final char[] trustStorePassword,
				final SecureRandom random,
				final boolean enableCertificateVerification) {
			this.enableCertificateVerification = enableCertificateVerification;

			this.random = random;

			this.protocol = protocol == null ? defaultProtocol : protocol;
			// With no path, any keyStoreType and keyStorePassword the caller passed are ignored.
			// The type falls back to KeyStore.getDefaultType() when the property is unset, and the
			// password is null when its property is unset.
			if (keyStorePath == null) {
				this.keyStorePath = System.getProperty("javax.net.ssl.keyStore"); //$NON-NLS-1$
				this.keyStoreType = System
						.getProperty("javax.net.ssl.keyStoreType") == null ? KeyStore //$NON-NLS-1$
						.getDefaultType()
						: System.getProperty("javax.net.ssl.keyStoreType"); //$NON-NLS-1$
				if (System.getProperty("javax.net.ssl.keyStorePassword") == null) { //$NON-NLS-1$
					this.keyStorePassword = null;
				} else {
					this.keyStorePassword = System.getProperty(
							"javax.net.ssl.keyStorePassword").toCharArray(); //$NON-NLS-1$
				}
			} else {
				this.keyStorePath = keyStorePath;
				this.keyStoreType = keyStoreType;
				this.keyStorePassword = keyStorePassword;
			}
			// Same fallback rule as for the key store, applied to the trust store properties.
			if (trustStorePath == null) {
				this.trustStorePath = System
						.getProperty("javax.net.ssl.trustStore"); //$NON-NLS-1$
				this.trustStoreType = System
						.getProperty("javax.net.ssl.trustStoreType") == null ? KeyStore //$NON-NLS-1$
						.getDefaultType()
						: System.getProperty("javax.net.ssl.trustStoreType"); //$NON-NLS-1$
				if (System.getProperty("javax.net.ssl.trustStorePassword") == null) { //$NON-NLS-1$
					this.trustStorePassword = null;
				} else {
					this.trustStorePassword = System.getProperty(
							"javax.net.ssl.trustStorePassword").toCharArray(); //$NON-NLS-1$
				}
			} else {
				this.trustStorePath = trustStorePath;
				this.trustStoreType = trustStoreType;
				this.trustStorePassword = trustStorePassword;
			}
		}
	}

	public static SSLContext createSSLContext(
			final SSLContextParameters sslContextParams) throws Exception {
		// An unknown protocol name makes getInstance throw before any store file is opened.
		final SSLContext sslContext = SSLContext.getInstance(sslContextParams.protocol);

		// Managers left null let SSLContext.init pick the highest-priority installed factories.
		TrustManager[] trustManagers = null;
		KeyManager[] keyManagers = null;

		{
			// A missing file throws FileNotFoundException here. The finally block closes the
			// stream even when loading the store fails.
			final InputStream is = sslContextParams.keyStorePath == null ? null
					: new FileInputStream(sslContextParams.keyStorePath);
			try {
				if (is != null) {
					final KeyStore ks = KeyStore
							.getInstance(sslContextParams.keyStoreType);
					ks.load(is, sslContextParams.keyStorePassword);
					final KeyManagerFactory kmf = KeyManagerFactory
							.getInstance(KeyManagerFactory
									.getDefaultAlgorithm());
					// The store password also unlocks the private keys, so every key must share
					// it.
					kmf.init(ks, sslContextParams.keyStorePassword);
					keyManagers = kmf.getKeyManagers();
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		{
			// Same pattern as the key store block, but the trust store only yields trust managers
			// and needs no key password.
			final InputStream is = sslContextParams.trustStorePath == null ? null
					: new FileInputStream(sslContextParams.trustStorePath);
			try {
				if (is != null) {
					final KeyStore ts = KeyStore
							.getInstance(sslContextParams.trustStoreType);
					ts.load(is, sslContextParams.trustStorePassword);
					final TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(KeyManagerFactory
									.getDefaultAlgorithm());
					tmf.init(ts);
					trustManagers = tmf.getTrustManagers();
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
		// When verification is off, this replacement discards any trust managers loaded from the
		// trust store above.
		if (!sslContextParams.enableCertificateVerification) {
			final X509TrustManager trustMgr = new X509TrustManager() {
				public void checkClientTrusted(
						final X509Certificate[] certificates,
						final String s) throws CertificateException {
					// the user disabled certificate checking, every
					// certificate is accepted

				}

				public void checkServerTrusted(
						final X509Certificate[] certificates,
						final String s) throws CertificateException {
					// the user disabled certificate checking, every
					// certificate is accepted

				}

				public X509Certificate[] getAcceptedIssuers() {
					// An empty array, so no issuer is advertised as accepted.
					return new X509Certificate[] {};
				}
			};
			trustManagers = new TrustManager[] { trustMgr };
		}

		// A null random lets JSSE use its default SecureRandom.
		sslContext.init(keyManagers, trustManagers, sslContextParams.random);
		return sslContext;
	}
}
