/*
 * Constants for mDNS discovery: the mDNS multicast group, the service name searched for in PTR
 * answers, search count and interval, and a MAC pattern.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import java.util.regex.Pattern;

public class MDNSConstants {

    public final static String MULTICAST_ADDRESS = "224.0.0.251";
    public final static String SERVICE_NAME = "_alitv_remote_control._tcp.local";

    public static final int MDNS_SEARCH_COUNT = 1;
    public static final int MDNS_SEARCH_INTERVAL = 5000;

    /**
     * Matches six two-digit hex groups joined by colons, such as 0A:1b:2C:3d:4E:5f.
     */
    private static final String MAC_PATTERN = "([A-Fa-f\\d]{2}(:)){5}[A-Fa-f\\d]{2}";

    public static Pattern pattern = Pattern.compile(MAC_PATTERN);

}
