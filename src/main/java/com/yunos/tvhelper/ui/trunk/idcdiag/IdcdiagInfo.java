/*
 * Holds one process-wide snapshot of a diagnosis: the parsed IdcDiagDo, the phone's own Wi-Fi link
 * details, and the remote side's access-point mode, connection type and connection properties
 * derived from them. createInst builds it, getInst asserts it exists, and freeInstIf drops it. The
 * constructor computes the values in a fixed order because each step reads the one before it. The
 * local Wi-Fi properties feed the access-point check, whose result feeds the choice of remote
 * connection.
 */
package com.yunos.tvhelper.ui.trunk.idcdiag;

import com.renretra.tv.lib.ali_tvidclib.diag.IdcDiagDef;
import com.renretra.tv.lib.ali_tvsharelib.all.linkprop.LinkPropertiesCompat;
import com.renretra.tv.lib.ali_tvsharelib.all.arp.ArpTable;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;

import java.net.InetAddress;

public class IdcdiagInfo {

    // log tag
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////
    // === create mInst

    private static IdcdiagInfo mInst;

    public static void createInst(IdcDiagDef.IdcDiagDo diagDo) {
        // Only one instance may exist; a caller must call freeInstIf before creating another.
        AssertEx.logic(null == mInst);
        mInst = new IdcdiagInfo(diagDo);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IdcdiagInfo idcdiagInfo = mInst;
            // The static field is cleared before closeObj, so getInst asserts from this point on.
            mInst = null;
            idcdiagInfo.closeObj();
        }
    }

    public static IdcdiagInfo getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // === create mInst
    /////////////////////////////

    private IdcdiagInfo(IdcDiagDef.IdcDiagDo diagDo) {
        AssertEx.logic(null != diagDo);
        this.mDiagDo = diagDo;
        this.initLocalWifiProp();
        this.initRemoteWifiApMode();
        this.initRemoteConnInfo();
    }

    /**
     * Nulls the parsed and derived remote data; mLocalWifiProp is left as it is.
     */
    private void closeObj() {
        this.mDiagDo = null;
        this.mRemoteWifiApMode = null;
        this.mRemoteConnType = null;
        this.mRemoteConnProp = null;
    }

    /////////////////////////////
    // === accessor

    public IdcDiagDef.IdcDiagDo diagDo() {
        AssertEx.logic(null != this.mDiagDo);
        return this.mDiagDo;
    }

    public UiTrunkDef.LocalWifiConnProp localWifiProp() {
        return this.mLocalWifiProp;
    }

    public UiTrunkDef.IdcdiagWifiApMode wifiApMode() {
        return this.mRemoteWifiApMode;
    }

    public ConnectivityMgr.ConnectivityType connType() {
        return this.mRemoteConnType;
    }

    // most important info of remote network
    public IdcDiagDef.ConnPropDo connProp() {
        return this.mRemoteConnProp;
    }

    // === accessor
    /////////////////////////////

    /////////////////////////////
    // === members

    // local android wifi prop
    private UiTrunkDef.LocalWifiConnProp mLocalWifiProp = new UiTrunkDef.LocalWifiConnProp();

    // from qrcode
    private IdcDiagDef.IdcDiagDo mDiagDo;

    // from local android + mDiagDo
    private UiTrunkDef.IdcdiagWifiApMode mRemoteWifiApMode;
    private ConnectivityMgr.ConnectivityType mRemoteConnType;
    private IdcDiagDef.ConnPropDo mRemoteConnProp;

    // === members
    ////////////////////////

    ////////////////////////
    // === private logic

    // see also: mLocalWifiProp
    private void initLocalWifiProp() {
        {
            // The gateway address comes from the Wi-Fi link properties. With no properties or no
            // gateway, ipStr stays null and the gateway fields are not set.
            LinkPropertiesCompat linkProp = LinkPropertiesCompat.create(ConnectivityMgr.ConnectivityType.WIFI);
            InetAddress ipAddr = null;
            String ipStr = null;

            if (null != linkProp
                    && null != (ipAddr = linkProp.getGateway())) {
                ipStr = ipAddr.getHostAddress();
            }

            this.mLocalWifiProp.ip = ConnectivityMgr.getInst().getIPAddress(ConnectivityMgr.ConnectivityType.WIFI);
            this.mLocalWifiProp.mac = ConnectivityMgr.getInst().getMacAddress(ConnectivityMgr.ConnectivityType.WIFI);

            // The gateway MAC is looked up in the ARP table only for an IPv4 gateway.
            if (StrUtil.isIPv4Address(ipStr)) {
                this.mLocalWifiProp.gwIp = ipStr;
                this.mLocalWifiProp.gwMac = ArpTable.getInst().getMacByIp(ipStr);
            }

            this.mLocalWifiProp.ssid = WifiUtil.getSSID("");
            this.mLocalWifiProp.bssid = WifiUtil.getBSSID("");
        }
    }

    // see also: mRemoteWifiApMode
    private void initRemoteWifiApMode() {
        do {
            // Starts at NOT_OPEN; each break below leaves the strongest mode proven so far.
            this.mRemoteWifiApMode = UiTrunkDef.IdcdiagWifiApMode.NOT_OPEN;

            // Stays NOT_OPEN when the remote AP is missing, disabled or has no SSID.
            if (null == this.mDiagDo.wifiAp
                    || !this.mDiagDo.wifiAp.enabled
                    || !StrUtil.isValidStr(this.mDiagDo.wifiAp.ssid)) {
                break;
            }

            // props is looked up by ConnectivityType ordinal. The entry at the WIFI ordinal (held
            // as wifiSta) must exist with an IPv4 address for the mode to become OPEN.
            IdcDiagDef.ConnPropDo wifiSta = this.mDiagDo.props.get(ConnectivityMgr.ConnectivityType.WIFI.ordinal());

            if (null == wifiSta
                    || !StrUtil.isIPv4Address(wifiSta.ip)) {
                break;
            }

            this.mRemoteWifiApMode = UiTrunkDef.IdcdiagWifiApMode.OPEN;

            // Upgrades to CONNECTED on the first match, checked in this order and ignoring case:
            // the phone's gateway MAC equals wifiSta.mac, the gateway IP equals wifiSta.ip, or the
            // phone's SSID equals the remote AP SSID. A check applies only when both of its values
            // are valid.
            do {
                if (StrUtil.isValidMacAddress(this.mLocalWifiProp.gwMac)
                        && StrUtil.isValidMacAddress(wifiSta.mac)) {
                    if (this.mLocalWifiProp.gwMac.equalsIgnoreCase(wifiSta.mac)) {
                        this.mRemoteWifiApMode = UiTrunkDef.IdcdiagWifiApMode.CONNECTED;
                        break;
                    }
                }

                if (StrUtil.isValidStr(this.mLocalWifiProp.gwIp)
                        && StrUtil.isValidStr(wifiSta.ip)) {
                    if (this.mLocalWifiProp.gwIp.equalsIgnoreCase(wifiSta.ip)) {
                        this.mRemoteWifiApMode = UiTrunkDef.IdcdiagWifiApMode.CONNECTED;
                        break;
                    }
                }

                if (StrUtil.isValidStr(this.mLocalWifiProp.ssid)
                        && StrUtil.isValidStr(this.mDiagDo.wifiAp.ssid)) {
                    if (this.mLocalWifiProp.ssid.equalsIgnoreCase(this.mDiagDo.wifiAp.ssid)) {
                        this.mRemoteWifiApMode = UiTrunkDef.IdcdiagWifiApMode.CONNECTED;
                        break;
                    }
                }
            } while (false);
        } while (false);
    }

    // see also: mRemoteConnType
    private void initRemoteConnInfo() {
        ConnectivityMgr.ConnectivityType connType = ConnectivityMgr.ConnectivityType.NONE;

        do {
            // conn holds an enum ordinal. NONE is replaced by WIFI only when the AP mode's mIsOpen
            // flag is set; any other value is mapped straight back to its ConnectivityType.
            if (ConnectivityMgr.ConnectivityType.NONE.ordinal() == this.mDiagDo.conn) {
                if (this.mRemoteWifiApMode.mIsOpen) {
                    connType = ConnectivityMgr.ConnectivityType.WIFI;
                }
            }
            else {
                connType = ConnectivityMgr.ConnectivityType.values()[this.mDiagDo.conn];
            }
        } while (false);

        // The chosen type is kept only if its props entry exists with an IPv4 address. Otherwise
        // the type falls back to NONE with null properties, which startDiag reports as the TV
        // having no network.
        IdcDiagDef.ConnPropDo connProp = this.mDiagDo.props.get(connType.ordinal());

        if (null != connProp
                && StrUtil.isIPv4Address(connProp.ip)) {
            this.mRemoteConnProp = connProp;
        }
        else {
            connType = ConnectivityMgr.ConnectivityType.NONE;
            connProp = null;
        }

        this.mRemoteConnType = connType;
        this.mRemoteConnProp = connProp;
    } // initRemoteConnInfo

    // === private logic
    ////////////////////////

} // class IdcdiagInfo
