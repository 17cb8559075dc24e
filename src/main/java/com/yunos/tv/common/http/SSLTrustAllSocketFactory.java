/*
 * Builds a TLS socket factory whose only trust manager accepts every certificate chain, for both
 * client and server checks, and reports no accepted issuers.
 */
package com.yunos.tv.common.http;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A socket factory that accepts any server certificate: for debug builds against test servers
 * only (its one caller uses it only when asked for that debug mode).
 */
public class SSLTrustAllSocketFactory {
    /**
     * Both check methods return without throwing, which is how an X509TrustManager accepts a
     * chain.
     */
    public static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * The null key manager array means no client certificate is offered; any setup exception is
     * rethrown unchecked as IllegalStateException.
     */
    public static SSLSocketFactory getSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
