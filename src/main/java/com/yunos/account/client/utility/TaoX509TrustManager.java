/*
 * Wraps the platform's default X.509 trust manager and forwards every certificate check to it, so
 * trust decisions follow the system trust store. The constructor finds the delegate once. The
 * three check methods then only delegate, and any CertificateException reaches the caller
 * unchanged.
 */
package com.yunos.account.client.utility;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the account client's TLS context: it checks certificates exactly as the
 * platform's default trust manager does.
 */
public class TaoX509TrustManager implements X509TrustManager {

    private final X509TrustManager mDefault;

    /**
     * Fails at construction time when no default manager exists, so a TLS context is never built
     * around a missing delegate.
     */
    public TaoX509TrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust anchors.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The factory may return managers of several kinds; the first X509TrustManager is taken.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (null == found) {
            throw new IllegalStateException("no default X509 trust manager");
        }
        mDefault = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefault.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefault.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefault.getAcceptedIssuers();
    }
}
