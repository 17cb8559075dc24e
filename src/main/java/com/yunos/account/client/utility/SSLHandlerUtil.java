/*
 * Lazily builds one process-wide TLS SSLContext initialised with a TaoX509TrustManager and returns
 * the cached instance. Because the method is synchronized, only one instance is built, and an
 * exception is printed and makes that call return null.
 */
package com.yunos.account.client.utility;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLHandlerUtil {
    private static SSLContext mSSLContext = null;

    public static synchronized SSLContext getSSLContext() {
        SSLContext context = null;
        try {
            if (mSSLContext == null) {
                mSSLContext = SSLContext.getInstance("TLS");
                mSSLContext.init(null, new TrustManager[]{new TaoX509TrustManager()}, null);
            }
            context = mSSLContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }
}
