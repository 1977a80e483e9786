/*
 * Builds TLS socket factories whose server trust comes from ExtendedTrustManager with the given
 * classpath certificate names. No key managers are passed, so no client certificate is presented.
 */
package com.garverel.update.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SocketFactories {
	public static SSLSocketFactory getExtendedSocketFactory(String... certificates) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] {new ExtendedTrustManager(certificates)}, null);
			return sslContext.getSocketFactory();
		}
		catch (GeneralSecurityException e) {
			throw new RuntimeException("Erreur d'initialisation du trust manager", e); 
		}
	}
	
	public static SSLSocketFactory getArianeCertificationAuthoritySocketFactory() {
		// The three names are resource files at the classpath root. Any that are absent are
		// skipped with a warning.
		return getExtendedSocketFactory("garverel-ca-root.crt", "isrg-root-x1.crt", "isrg-root-x2.crt");
	}
}
