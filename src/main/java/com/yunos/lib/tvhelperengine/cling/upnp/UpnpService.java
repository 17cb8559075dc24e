/*
 * Cling's Android UPnP service with two changes: the registry runs its maintenance every 7000 ms,
 * and the service does not listen for connectivity changes.
 */
package com.yunos.lib.tvhelperengine.cling.upnp;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class UpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager, ConnectivityManager connManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager, connManager) {
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 7000;
            }
        };
    }

    @Override
    protected boolean isListeningForConnectivityChanges() {
        return false;
    }

}
