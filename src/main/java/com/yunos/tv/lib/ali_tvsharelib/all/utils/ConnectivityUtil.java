/*
 * Finds which network type is connected and the IPv4 address on the matching interface. The
 * constructor builds a table that maps each supported ConnectivityType to a ConnectivityManager
 * type value and an interface-name prefix; ethernet is added only on API 13 and later, and PPPoE
 * only if a TYPE_PPPOE field can be read by reflection. getCurrentConnectivity checks the table's
 * types in enum order and returns the first connected one. getIPAddress scans the system's
 * interfaces for one that is up, not loopback and named with that type's prefix, and returns its
 * first usable IPv4 address. getIPAddressOfCurrentConnectivity chains the two and returns null if
 * nothing is connected or no address is found.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class ConnectivityUtil {
    private String tag() {
        return LogEx.tag(this);
    }
    
    /**
     * NONE must stay first, and the order of the rest sets priority in getCurrentConnectivity:
     * ethernet before wifi before PPPoE.
     */
    public static enum ConnectivityType {
        NONE,
        ETHERNET,
        WIFI,
        PPPOE,
    }

    private ConnectivityManager mCM;
    private Context mCtx;
    
    /**
     * Filled once by the constructor; types that could not be set up are simply absent, and
     * lookups for them return null.
     */
    private HashMap<ConnectivityType, ConnectivityParam> mTypes = new HashMap<ConnectivityType, ConnectivityParam>();
    
    /**
     * mSdkVal is passed to ConnectivityManager.getNetworkInfo; mNiName is a prefix matched against
     * NetworkInterface names.
     */
    private class ConnectivityParam {
        private int mSdkVal;
        private String mNiName;     //network interface name

        public ConnectivityParam(int sdkVal, String niName) {
            mSdkVal = sdkVal;
            mNiName = niName;
            
            // An invalid pair, such as a non-positive type value or an empty name, trips this
            // assertion during table setup.
            AssertEx.logic(isValid());
        }

        @Override
        public String toString() {
            return "[sdk val: " + mSdkVal + ", interface name: " + mNiName + "]";
        }
        
        public boolean isValid() {
            // A value of 0, such as ConnectivityManager.TYPE_MOBILE, counts as invalid.
            return (mSdkVal > 0 && StrUtil.isValidStr(mNiName));
        }
    }
    
    public ConnectivityUtil(Context ctx) {
        mCtx = ctx;
        mCM = (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        initConnectivityItems();
    }

    public ConnectivityType getCurrentConnectivity() {
        ConnectivityType emType;
        boolean bFound = false;
        
        ConnectivityType arAll[] = ConnectivityType.values();
        // Declared outside the loop so that after the break it still indexes the connected type.
        int i;
        // index 0 is NONE, so start from 1
        for (i = 1; i < arAll.length; i++) {
            emType = arAll[i];
            
            ConnectivityParam param = getConnectivityParam(emType);
            // Covers ethernet on older APIs and PPPoE when its field was unreadable.
            if (null == param) {
                LogEx.w(tag(), "failed to get param for " + emType);
                continue;
            }
            
            // Returns null for a type the device does not support; such types are skipped.
            NetworkInfo ni = mCM.getNetworkInfo(param.mSdkVal);
            if (null == ni) {
                continue;
            }
            
            if (ni.isConnected()) {
                LogEx.w(tag(), "current connectivity: " + emType);
                bFound = true;
            }
            
            if (bFound) {
                break;
            }
        }
        
        // If no type is connected, the loop ends with i equal to the array length, but the false
        // flag keeps arAll[i] from being read. Example: ethernet down and wifi up stops at i = 2
        // and returns WIFI.
        return (bFound ? arAll[i] : ConnectivityType.NONE);
    }
    
    public String getIPAddress(ConnectivityType emConnType) {
        // NONE has no table entry, so callers must check for it first.
        AssertEx.logic(ConnectivityType.NONE != emConnType);
        
        LogEx.i(tag(), "hit, connectivity type: " + emConnType);
        
        String ipv4 = null;
        boolean bSucc = false;
        
        ConnectivityParam param = getConnectivityParam(emConnType);
        // Asking for a type missing from the table, such as PPPoE without its field, trips this
        // assertion.
        AssertEx.logic("invalid connectivity param", null != param);
        
        try {
            ArrayList<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : niList) {
                LogEx.i(tag(), "network interface: " + ni);
                
                if (ni.isLoopback()) {
                    LogEx.i(tag(), "loop back");
                    continue;
                }
                if (!ni.isUp()) {
                    LogEx.i(tag(), "not up");
                    continue;
                }
                
                // Prefix match, e.g. "wlan0" passes for wifi's "wlan" and "eth0" for ethernet's
                // "eth".
                if (!ni.getName().startsWith(param.mNiName)) {
                    LogEx.i(tag(), "name didn't start with: " + param.mNiName);
                    continue;
                }
                
                // An interface with no usable IPv4 address returns null here and the scan moves on
                // to the next one.
                ipv4 = getNetworkInterfaceIPAddress(ni);
                if (!StrUtil.isValidStr(ipv4)) {
                    LogEx.i(tag(), "no ip");
                    continue;
                }
                
                LogEx.i(tag(), "found ip: " + ipv4);
                bSucc = true;
                break;
            }
        }
        catch (SocketException ex) {
            LogEx.e(tag(), ex);
        }
        
        LogEx.i(tag(), "done");
        return (bSucc ? ipv4 : null);
    }
    
    public String getIPAddressOfCurrentConnectivity() {
        String ip = null;
        
        ConnectivityType emType = getCurrentConnectivity();
        if (ConnectivityType.NONE != emType) {
            ip = getIPAddress(emType);
        }
        
        return ip;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void initConnectivityItems() {
        // ConnectivityManager.TYPE_ETHERNET exists only from API 13 (HONEYCOMB_MR2), hence this
        // guard and the TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            mTypes.put(ConnectivityType.ETHERNET, new ConnectivityParam(
                    ConnectivityManager.TYPE_ETHERNET, "eth"));
        }
        
        mTypes.put(ConnectivityType.WIFI, new ConnectivityParam(
                ConnectivityManager.TYPE_WIFI, "wlan"));
        
        try {
            // Read through reflection on the ConnectivityManager; if the field is absent or not
            // accessible, the exception is logged and PPPoE stays out of the table, while a
            // non-positive value trips the assertion in ConnectivityParam.
            int pppoeSdkVal = ReflectUtil.getPrivateInt(mCM, "TYPE_PPPOE");
            LogEx.i(tag(), "pppoe sdk value is: " + pppoeSdkVal);
            mTypes.put(ConnectivityType.PPPOE, new ConnectivityParam(
                    pppoeSdkVal, "ppp"));
        }
        catch (IllegalAccessException ex) {
            LogEx.e(tag(), "get TYPE_PPPOE failed, " + ex.toString());
        }
        catch (NoSuchFieldException ex) {
            LogEx.e(tag(), "get TYPE_PPPOE failed, " + ex.toString());
        }
        
        for (Map.Entry<ConnectivityType, ConnectivityParam> iter : mTypes.entrySet()) {
            LogEx.i(tag(), "connectivity type: "
                    + iter.getKey() + ", " + iter.getValue());
        }
    }
    
    private ConnectivityParam getConnectivityParam(ConnectivityType emType) {
        // Returns null for types not in the table; entries that are present are asserted valid
        // before use.
        ConnectivityParam param = mTypes.get(emType);
        if (null != param) {
            AssertEx.logic(param.isValid());
        }
        return param;
    }
    
    private String getNetworkInterfaceIPAddress(NetworkInterface ni) {
        String ipv4 = null;
        boolean bSucc = false;
        
        ArrayList<InetAddress> iaList = Collections.list(ni.getInetAddresses());
        for (InetAddress addr : iaList) {
            LogEx.i(tag(), "addr: " + addr);
            
            // Skips wildcard, link-local (169.254.x.x, fe80::), loopback and multicast addresses,
            // leaving routable ones.
            if (addr.isAnyLocalAddress()) {
                LogEx.i(tag(), "local addr");
                continue;
            }
            if (addr.isLinkLocalAddress()) {
                LogEx.i(tag(), "link local addr");
                continue;
            }
            if (addr.isLoopbackAddress()) {
                LogEx.i(tag(), "loop back addr");
                continue;
            }
            if (addr.isMulticastAddress()) {
                LogEx.i(tag(), "multicast addr");
                continue;
            }
            
            ipv4 = addr.getHostAddress();
            // IPv6 addresses fail this check and the loop continues; ipv4 may still hold such a
            // string, but the flag keeps it from being returned.
            if (!InetAddressUtils.isIPv4Address(ipv4)) {
                LogEx.e(tag(), "not ipv4");
                continue;
            }
            
            LogEx.i(tag(), "found: " + ipv4);
            bSucc = true;
            break;
        }
        
        return (bSucc ? ipv4 : null);
    }
    
}
