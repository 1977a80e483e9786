/*
 * Widens the platform's default trust decisions with extra root certificates read from the
 * classpath. Server chains go to the default trust manager first. Only when it rejects them does
 * verify try to build a PKIX path from the chain's leaf to a self-signed certificate among the
 * extra and default ones. Client checks and the advertised issuers stay exactly those of the
 * default manager.
 */
package com.garverel.update.ssl;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ExtendedTrustManager implements X509TrustManager {
	
	private final X509TrustManager delegate;
	/**
	 * Holds the extra certificates plus the default accepted issuers. verify uses the self-signed
	 * ones as anchors and offers all of them as intermediates.
	 */
	private final Set<X509Certificate> certificates = new HashSet<>();
	
	public ExtendedTrustManager(String... certificates) {
		try {
			delegate = getDefaultTrustManager();
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (String certificate: certificates) {
				// Each name is read from the classpath root. A certificate that is not shipped
				// (the maker's own CA root) is left out, so the other ones still apply.
				InputStream in = this.getClass().getResourceAsStream("/" + certificate);
				if (in == null) {
					Logger.getLogger(getClass().getName()).warning("Certificat absent : " + certificate);
					continue;
				}
				this.certificates.add((X509Certificate) factory.generateCertificate(in));
			}
			// Merging the default issuers in lets the fallback path also end at, or pass through,
			// a certificate the default store already holds.
			this.certificates.addAll(Arrays.asList(delegate.getAcceptedIssuers()));
		}
		catch (GeneralSecurityException e) {
			// CertificateException is a GeneralSecurityException, so one unparsable resource file
			// also ends up here and stops construction.
			throw new RuntimeException("Impossible d'initialiser le TrustManager", e);
		}
		
	}
	
	private X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		// Takes the first manager from the default-algorithm factory. The factory is initialised
		// with a null KeyStore, so it uses the JVM's default trust store.
		return (X509TrustManager) tmf.getTrustManagers()[0];
	}

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }
 
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The fallback can only add acceptance. If path building also fails, the default manager's
        // original exception is rethrown, not the builder's.
        try {
            delegate.checkServerTrusted(chain, authType);
        } 
        catch (CertificateException e) {
        	try {
            	verify(chain, certificates);
        	}
        	catch (GeneralSecurityException ex) {
        		throw e;
        	}
        }
    }
 
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
 
	public CertPathBuilderResult verify(X509Certificate[] chain, Collection<X509Certificate> trustedCerts) throws GeneralSecurityException {
        
    	X509CertSelector selector = new X509CertSelector();
        // The leaf is taken from index 0, so the chain must hold at least one certificate.
        selector.setCertificate(chain[0]);
 
        Set<TrustAnchor> anchors = new HashSet<>();
        
        for (X509Certificate certificate : trustedCerts) {
        	// Only self-signed certificates become anchors. A non-self-signed extra certificate
        	// can still act as an intermediate through the cert store below.
        	if (certificate.getSubjectDN().equals(certificate.getIssuerDN())) {
                anchors.add(new TrustAnchor(certificate, null));
        	}
        }
 
        PKIXParameters params = new PKIXBuilderParameters(anchors, selector);
        
        // Revocation checking is off, so building a path needs no CRL or OCSP lookups.
        params.setRevocationEnabled(false);
 
        params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(trustedCerts)));
        // For a server chain of three certificates, subList(1, 3) supplies the two after the leaf
        // as candidate intermediates.
        params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Arrays.asList(chain).subList(1, chain.length))));
        params.setTargetCertConstraints(selector);
 
        return CertPathBuilder.getInstance("PKIX").build(params);
    }
}
