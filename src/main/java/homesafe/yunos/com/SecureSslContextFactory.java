/*
 * Holds process-wide SSLContext references built from an optional TrustManager and shared through
 * static fields. setTrustManager must run before the getters, which return null until then. Each
 * call rebuilds the client context and replaces the stored one for all callers.
 */
package homesafe.yunos.com;

import java.security.Security;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SecureSslContextFactory {

    private static final String PROTOCOL = "TLS";
    private static SSLContext SERVER_CONTEXT;
    private static SSLContext CLIENT_CONTEXT;

    private static TrustManager TRUST_MANAGER;

	static Logger log = Logger.getLogger(SecureSslContextFactory.class.getName());

    public static void setTrustManager(TrustManager trustManager)  {
		log.info("setTrustManager trustManager: " + trustManager);	
        // A null argument keeps the earlier trust manager. If none was ever set, init receives
        // null and the platform's default trust managers apply.
        if(trustManager != null) {
            TRUST_MANAGER = trustManager;
        }
        
        Security.getProperty("ssl.KeyManagerFactory.algorithm");

        SSLContext serverContext = null;
        SSLContext clientContext = null;
 
         try {
            clientContext = SSLContext.getInstance("SSL");
            clientContext.init(null,
                    TRUST_MANAGER != null ? new TrustManager[] { TRUST_MANAGER } : null, null);
         } catch (Exception e) {
            // A failure during creation or init is rethrown as an Error, not as a checked
            // exception.
            throw new Error(
                    "Failed to initialize the client-side SSLContext", e);
         }
 
         // serverContext is never assigned above, so getServerContext returns null even after this
         // call.
         SERVER_CONTEXT = serverContext;
         CLIENT_CONTEXT = clientContext;
    }
    
    public static SSLContext getServerContext() {
        return SERVER_CONTEXT;
    }
 
    public static SSLContext getClientContext() {
        return CLIENT_CONTEXT;
    }
}
