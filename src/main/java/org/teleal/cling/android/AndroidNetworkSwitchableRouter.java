/*
 * Runs UPnP networking on Android only while a WiFi or Ethernet link (or any link on an emulator)
 * is up, switching the inherited router on and off as connectivity changes. The constructor
 * enables the router at once if such a link is already active, and the broadcast receiver repeats
 * that check on each connectivity broadcast, calling enable or disable. Both enable and disable
 * hold the inherited write lock while they change the WiFi multicast lock, which is held only
 * while the router is enabled over WiFi. This class never registers the receiver itself.
 */
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.SwitchableRouterImpl;
import org.teleal.cling.transport.spi.InitializationException;

/**
 * Extends the default router to listens to changes with {@link ConnectivityManager}.
 * <p>
 * Activates UPnP network interface(s) when WiFi and/or Ethernet are connected.
 * Automatically re-activates once WiFi or Ethernet is available.
 * </p>
 *
 */
public class AndroidNetworkSwitchableRouter extends SwitchableRouterImpl {

    /**
     * Records go under the Router class's logger name, not this class's.
     */
    final private static Logger log = Logger.getLogger(Router.class.getName());

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public AndroidNetworkSwitchableRouter(UpnpServiceConfiguration configuration,
                                          ProtocolFactory protocolFactory,
                                          WifiManager wifiManager,
                                          ConnectivityManager connectivityManager) {
        super(configuration, protocolFactory);
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;

        // enable UPnP network interfaces if a suitable network is already connected
        if (isConnected()) {
            try {
                enable();
            } catch (RouterLockAcquisitionException e) {
                log.warning("RouterLockAcquisitionException failed! BroadcastReceiver--enable()");
            }
        }
    }

    /**
     * @return True if we have any Wifi or Ethernet network or an emulator.
     */
    boolean isConnected() {
        NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as disconnected.
        if (networkInfo == null || !networkInfo.isConnected())
            return false;

        int type = networkInfo.getType();
        // For example, a connected mobile-data network fails both type checks and is rejected
        // unless ModelUtil.ANDROID_EMULATOR is true.
        return type == ConnectivityManager.TYPE_WIFI
                || type == ConnectivityManager.TYPE_ETHERNET
                || ModelUtil.ANDROID_EMULATOR;
    }

    /**
     * Only CONNECTIVITY_ACTION intents are acted on; every such broadcast re-evaluates isConnected
     * and either enables or disables the router.
     */
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                getConnectivityManager().getActiveNetworkInfo();
                if (AndroidNetworkSwitchableRouter.this.isConnected()) {
                    try {
                        enable();
                    } catch (RouterLockAcquisitionException e) {
                        log.warning("RouterLockAcquisitionException failed! BroadcastReceiver--enable()");
                    }
                } else {
                    try {
                        disable();
                    } catch (RouterLockAcquisitionException e) {
                        log.warning("RouterLockAcquisitionException failed! BroadcastReceiver--disable()");
                    }
                }
            }
        }
    };

    /* Multicast lock held while the router is enabled on WiFi */
    private WifiManager.MulticastLock multicastLock;

    /**
     * The caller must register this receiver for connectivity broadcasts.
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    protected WifiManager getWifiManager() {
        return wifiManager;
    }

    protected ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    @Override
    public boolean enable() throws RouterLockAcquisitionException {
        // A negative result from lock means the write lock was not obtained, so nothing is changed
        // and false is returned.
        if (lock(writeLock) < 0) {
            return false;
        }
        try {
            if (super.enable()) {
                // release old multicast lock (if any)
                if (multicastLock != null && multicastLock.isHeld()) {
                    multicastLock.release();
                    multicastLock = null;
                    log.info("Release MulticastLock-------------");
                }

                // create new multicast lock
                NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
                // Ethernet and emulator links get no multicast lock; it is taken only when the
                // active network is WiFi.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    multicastLock = getWifiManager().createMulticastLock(getClass().getSimpleName());
                    multicastLock.acquire();
                    log.info("Acquire MulticastLock-------------");
                }

                return true;
            }
            // If the inherited enable fails, the multicast lock is left as it was.
            return false;
        } finally {
            // The finally block frees the write lock on every path, including exceptions from the
            // multicast calls.
            unlock(writeLock);
        }
    }

    @Override
    public void handleStartFailure(InitializationException ex) {
        // release the multicast lock before handing the failure on
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            multicastLock = null;
            log.info("Release MulticastLock-------------");
        }
        super.handleStartFailure(ex);
    }

    @Override
    public boolean disable() throws RouterLockAcquisitionException {
        if (lock(writeLock) < 0) {
            return false;
        }
        try {
            // release multicast lock (if any)
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
            }
            return super.disable();
        } finally {
            unlock(writeLock);
        }
    }

    @Override
    protected int getLockTimeoutMillis() {
        // Lock waits time out after 10000 ms, that is 10 seconds.
        return 10000;
    }
}
