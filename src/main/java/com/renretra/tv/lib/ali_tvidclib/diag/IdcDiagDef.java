/*
 * Data classes with public fields and no logic, so the field names must match the JSON keys the
 * parser maps. IdcDiagDo nests one WifiApDo and a list holding one ConnPropDo per interface.
 */
package com.renretra.tv.lib.ali_tvidclib.diag;

import java.util.List;

/**
 * What the TV's diagnosis QR code holds (JSON, parsed with fastjson into IdcDiagDo).
 */
public class IdcDiagDef {

    /** One network interface of the TV. */
    public static class ConnPropDo {
        public String ip;
        public String mac;
        public String gwIp;
        public String gwMac;
        /** port of the detector on this interface */
        public int port;
    }

    /** The TV's Wi-Fi hotspot. */
    public static class WifiApDo {
        public boolean enabled;
        public String ssid;
    }

    public static class IdcDiagDo {
        /** SSID and BSSID the TV is connected to */
        public String ssid;
        public String bssid;
        public WifiApDo wifiAp;
        /** ConnectivityMgr.ConnectivityType ordinal of the TV's active network */
        public int conn;
        /** indexed by ConnectivityMgr.ConnectivityType ordinal; an entry may be null */
        public List<ConnPropDo> props;
        /** magic number for the QR code login */
        public int magic;
    }
}
