/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.android.AndroidUpnpServiceConfiguration for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.android;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.teleal.cling.UpnpServiceConfiguration;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    protected final WifiManager wifiManager;
    protected final ConnectivityManager connectivityManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this(wifiManager, null);
    }

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
    }

    /**
     * This stub always returns 1000 ms, unlike Cling's Android configuration, which returns 3000.
     */
    public int getRegistryMaintenanceIntervalMillis() {
        return 1000;
    }
}
