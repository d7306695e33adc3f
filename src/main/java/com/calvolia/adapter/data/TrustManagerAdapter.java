package com.calvolia.adapter.data;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerAdapter implements X509TrustManager {
	private X509TrustManager delegate = null;

	/**
	 * @param trustStore
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public TrustManagerAdapter(KeyStore trustStore) throws KeyStoreException, NoSuchAlgorithmException {
		// create default trust manager
		String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory trustMgrFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
		trustMgrFactory.init(trustStore);
		// get hold of the default trust manager
		TrustManager trustManagers[] = trustMgrFactory.getTrustManagers();

		if (trustManagers.length == 0)
			throw new NoSuchAlgorithmException("no trust manager found");

		this.delegate = (X509TrustManager) trustManagers[0];
	}

	/**
	 * check if client is trusted
	 * @param chain
	 * @param authType
	 * @throws CertificateException
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (delegate != null) {
			delegate.checkClientTrusted(chain, authType);
		}
	}

	/**
	 * check if server is trusted
	 * @param chain
	 * @param authType
	 * @throws CertificateException
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain != null) {
			int length = chain.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					chain[i].checkValidity();
				}
			}

		}
		if (delegate != null) {
			delegate.checkServerTrusted(chain, authType);
		}
	}

	/**
	 * get accepted issuers
	 * @return
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate != null ? delegate.getAcceptedIssuers() : null;
	}
}
