/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.android.AndroidUpnpServiceImpl for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/** An Android service that runs the UPnP stack while clients are bound to it. */
public class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    protected class Binder extends android.os.Binder implements AndroidUpnpService {
        public UpnpService get() { return upnpService; }
        public UpnpServiceConfiguration getConfiguration() { return upnpService.getConfiguration(); }
        public Registry getRegistry() { return upnpService.getRegistry(); }
        public ControlPoint getControlPoint() { return upnpService.getControlPoint(); }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        upnpService = new UpnpServiceImpl(createConfiguration(wifiManager, connectivityManager)) {
            @Override
            protected Router createRouter(ProtocolFactory protocolFactory) {
                AndroidNetworkSwitchableRouter router = AndroidUpnpServiceImpl.this.createRouter(
                        getConfiguration(), protocolFactory, wifiManager, connectivityManager);
                if (isListeningForConnectivityChanges()) {
                    registerReceiver(router.getBroadcastReceiver(),
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                return router;
            }
        };
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager,
            ConnectivityManager connManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager, connManager);
    }

    protected AndroidNetworkSwitchableRouter createRouter(UpnpServiceConfiguration configuration,
            ProtocolFactory protocolFactory, WifiManager wifiManager, ConnectivityManager connectivityManager) {
        return new AndroidNetworkSwitchableRouter(configuration, protocolFactory, wifiManager, connectivityManager);
    }

    protected boolean isListeningForConnectivityChanges() {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (isListeningForConnectivityChanges() && upnpService.getRouter() instanceof AndroidNetworkSwitchableRouter) {
            try {
                unregisterReceiver(((AndroidNetworkSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver());
            } catch (IllegalArgumentException e) {
                // was not registered
            }
        }
        upnpService.shutdown();
        super.onDestroy();
    }
}
