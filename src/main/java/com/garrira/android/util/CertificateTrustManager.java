/*
 * The constructor takes the first X509 trust manager from the platform's default factory.
 * getInstance builds that once under the class lock. Each createSslSocketFactory call builds a
 * fresh TLS context around the manager. A set-up failure is only logged, which leaves the manager
 * null.
 */
package com.garrira.android.util;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS set-up of the app's connections: trusts the certificate authorities the system trusts.
 * The trust manager is loaded once, when the instance is first taken.
 */
public class CertificateTrustManager {

    private static CertificateTrustManager instance;

    private final X509TrustManager trustManager;

    private CertificateTrustManager() {
        X509TrustManager found = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificate store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("CertificateTrustManager", "no trust manager: " + e.getMessage());
        }
        // Null when the factory failed or offered no X509 manager; getTrustManager then returns
        // null.
        trustManager = found;
    }

    public static synchronized CertificateTrustManager getInstance() {
        if (instance == null) {
            instance = new CertificateTrustManager();
        }
        return instance;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // With no manager found, a null array lets SSLContext use its default trust managers.
            // The null key managers mean no client certificate is sent.
            context.init(null, trustManager == null ? null : new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // An unknown protocol or a failed init becomes an unchecked exception, so callers need
            // no try block.
            throw new IllegalStateException("TLS unavailable", e);
        }
    }
}
