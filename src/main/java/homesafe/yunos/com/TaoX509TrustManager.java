/*
 * Setup runs in two steps. The static init loads the certificate into shared state. Each
 * constructor then builds an in-memory key store that holds only that certificate and takes the
 * platform's default X.509 trust manager for it. All three checks are handed to that delegate, and
 * an instance of this class is what HttpInvoker.Init takes.
 */
package homesafe.yunos.com;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the server certificates that chain to the one certificate init loaded (the device
 * manager's), and no other.
 */
public class TaoX509TrustManager implements X509TrustManager {
    private static X509Certificate sCertificate;

    private final X509TrustManager mDelegate;

    /** Loads the certificate (X.509, PEM or DER) the manager trusts. */
    public static synchronized void init(InputStream cerFileStream) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Replaces any certificate loaded before; instances already built keep the one they
        // copied.
        sCertificate = (X509Certificate) cf.generateCertificate(cerFileStream);
    }

    public TaoX509TrustManager() throws Exception {
        X509Certificate cert;
        // The read is synchronized with init, so a certificate loaded on another thread is seen
        // here.
        synchronized (TaoX509TrustManager.class) {
            cert = sCertificate;
        }
        if (cert == null) {
            throw new IllegalStateException("init has not loaded a certificate");
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes the key store empty and usable; setCertificateEntry would throw
        // on a key store that was never loaded.
        ks.load(null, null);
        ks.setCertificateEntry("rms", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        X509TrustManager found = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new IllegalStateException("No X509TrustManager available");
        }
        mDelegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDelegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDelegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDelegate.getAcceptedIssuers();
    }
}
