/*
 * Init builds a TLS context from one trust manager, and doGet installs that context's socket
 * factory on each HTTPS connection. Without Init, HTTPS uses the platform's default checks. Every
 * failure, a non-200 status included, is logged without the query string and turned into null, so
 * callers can't tell a network error from a refused request.
 */
package homesafe.yunos.com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * GET requests to the device manager: HTTPS connections check the server with the trust manager
 * Init was given. doGet answers the body of a 200 response, or null.
 */
public class HttpInvoker {
    static Logger log = Logger.getLogger(HttpInvoker.class.getName());
    private static final int TIMEOUT_MS = 10000;

    private SSLContext mSslContext;

    public void Init(X509TrustManager trustManager) throws Exception {
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    /** The URL without its query (which carries the token), for the log. */
    private static String forLog(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    public String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The factory must be set before getResponseCode, which opens the connection; a plain
            // http URL skips this.
            if (conn instanceof HttpsURLConnection && mSslContext != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(mSslContext.getSocketFactory());
            }
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                log.warning("doGet " + forLog(url) + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole body is buffered in memory and decoded as UTF-8 once reading ends.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            log.warning("doGet " + forLog(url) + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
