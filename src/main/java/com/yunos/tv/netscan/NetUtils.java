/*
 * Low-level helpers for the network scan. They convert IPv4 addresses between dotted strings and
 * packed big-endian ints, validate address and MAC strings, and find the device's own subnet on
 * eth0 or wlan0. They also send one UDP datagram to each address in a range and parse the kernel
 * ARP table into an ip-to-MAC map. Failures mostly end up as null, 0 or false results rather than
 * being thrown.
 */
package com.yunos.tv.netscan;

import android.util.Log;

import com.yunos.tv.dmode.AliTvConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {
    private static final String TAG = "MyActivity";

    private static String MAC_REGEX = "^([0-9a-f]{2}[:-]){5}([0-9a-f]{2})$";
    private static Pattern MAC_PATTERN = Pattern.compile(MAC_REGEX);
    private static String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
    private static Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);

    /**
     * Big-endian packing: {192, 168, 1, 10} becomes 0xC0A8010A; the & 0xff stops sign extension of
     * bytes above 127.
     */
    private static int pack(byte[] bytes) {
        int val = 0;
        for (int i = 0; i < bytes.length; i++) {
            val <<= 8;
            val |= bytes[i] & 0xff;
        }
        return val;
    }

    /**
     * Inverse of pack: always four bytes, most significant first.
     */
    private static byte[] unpack(int bytes) {
        return new byte[] { (byte) ((bytes >>> 24) & 0xff), (byte) ((bytes >>> 16) & 0xff),
                (byte) ((bytes >>> 8) & 0xff), (byte) ((bytes >>> 0) & 0xff) };
    }

    public static int inet_aton(String ipString) {
        int val = 0;
        try {
            // InetAddress.getByName resolves non-literal strings as host names; an unknown host
            // yields 0.
            val = pack(InetAddress.getByName(ipString).getAddress());
        } catch (UnknownHostException e) {
        }

        return val;
    }

    public static String inet_ntoa(int ipAddr) {
        String ipString = null;
        try {
            // Null is returned if getByAddress throws UnknownHostException.
            InetAddress addr = InetAddress.getByAddress(unpack(ipAddr));
            ipString = addr.getHostAddress();
        } catch (UnknownHostException e) {
        }

        return ipString;
    }

    public static boolean isValidIPV4(final String ipv4) {
        if (ipv4 == null) {
            return false;
        }

        Matcher matcher = IPV4_PATTERN.matcher(ipv4);
        // matches() requires the whole string to fit the pattern, so surrounding text or a fifth
        // octet is rejected.
        return matcher.matches();
    }

    public static boolean isValidMAC(final String mac) {
        if (mac == null) {
            return false;
        }
        if (mac.matches("00:00:00:00:00:00")) {
            return false; // 00:00:00:00:00:00 视为无效mac
        }

        Matcher matcher = MAC_PATTERN.matcher(mac);
        // Only lowercase hex with ':' or '-' separators passes; uppercase MAC strings are
        // rejected.
        return matcher.matches();
    }

    public static HashMap<String, String> enumArpFromProc() {
        HashMap<String, String> ipmp = new HashMap<String, String>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            // skip header
            bufferedReader.readLine();
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                String[] ipmacs = str.split("\\s+");
                if (ipmacs != null && ipmacs.length >= 4) {
                    String ip = ipmacs[0];
                    // In /proc/net/arp the columns are IP address, HW type, Flags and HW address,
                    // so index 3 is the MAC. Entries whose MAC fails validation are dropped, and a
                    // repeated IP keeps its last MAC.
                    String mac = ipmacs[3];
                    if (!NetUtils.isValidIPV4(ip) || !NetUtils.isValidMAC(mac)) {
                        continue;
                    }
                    ipmp.put(ip, mac);
                }
            }
        } catch (Exception e) {
            // A read error keeps the entries parsed so far; the map is never null.
            Log.e(TAG, "exeception in enumArpFromProc");
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        // When AliTvConfig's isDebug flag is set, every pair found is logged.
        if (AliTvConfig.getInstance().isDebug) {
            Iterator iter = ipmp.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Log.i(TAG, "ip =" + entry.getKey() + " mac " + entry.getValue());
            }
        }
        return ipmp;
    }

    public static String getValidCidrAddress() {
        boolean gotValid = false;
        String cidrAddr = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InterfaceAddress> addrs = intf.getInterfaceAddresses();
                for (InterfaceAddress addr : addrs) {
                    InetAddress inetAddr = addr.getAddress();
                    if (!(inetAddr instanceof Inet4Address)) {
                        continue;
                    }
                    if (!inetAddr.isLoopbackAddress()) {
                        String ifname = intf.getName();
                        if (null != ifname && (ifname.equals("eth0") || ifname.equals("wlan0"))) {
                            String addrStr = inetAddr.getHostAddress();
                            if (!addrStr.equals("0.0.0.0")) {
                                cidrAddr = addrStr + "/" + addr.getNetworkPrefixLength();
                                Log.i(TAG, "cidrAddr = " + cidrAddr);
                                Log.i(TAG, "mIfname = " + ifname);
                                gotValid = true;
                            }
                            // 找到eth0/wlan0的地址后不再查看该网卡的其它地址
                            break;
                        }

                    }
                }
                if (gotValid) {
                    break;
                }
            }
        } catch (SocketException e) {
        }
        // Null when no match is found or when enumeration throws SocketException.
        return cidrAddr;
    }

    /**
     * Sends 16 random bytes to the given port of each address in turn, using a fresh socket per
     * address and pausing 10 ms after each send; no reply is read. The result only says whether
     * the last send did not throw. The loop stops with false at the first address that does not
     * format as IPv4.
     */
    public static boolean pingRangeNetwork(List<Integer> ipRange, int port) {

        boolean reachable = false;
        DatagramSocket socket = null;

        Random random = new Random();

        for (int i = 0; i < ipRange.size(); i++) {
            String ip = inet_ntoa(ipRange.get(i));
            if (!isValidIPV4(ip)) {
                return false;
            }
            try {
                InetAddress inetAddress = InetAddress.getByName(ip);
                socket = new DatagramSocket();
                byte[] data = new byte[16];
                random.nextBytes(data);
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length, inetAddress, port);
                socket.setSoTimeout(30);
                socket.setReuseAddress(true);
                socket.send(datagramPacket);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                reachable = true;
            } catch (IOException e) {
                reachable = false;
            } finally {
                socket.close();
            }
        }
        return reachable;
    }
}
