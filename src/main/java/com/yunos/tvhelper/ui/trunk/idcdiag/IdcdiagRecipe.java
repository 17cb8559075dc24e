/*
 * Chooses a troubleshooting message (a "recipe") for a failed device connection and hands it to a
 * listener. The choice depends on the connection type, the phone hotspot state and gateway or SSID
 * matches, all read from IdcdiagInfo. start() dispatches to the ethernet, Wi-Fi or PPPoE writer,
 * or to an invalid-type fallback. Each writer sets an IdcdiagRecipeType and a formatted string
 * resource and then calls sendRecipe. sendRecipe reports both as tracking events and posts the
 * text through a Handler, so the listener runs later on that handler's looper rather than inside
 * start(). After closeObj() no recipe reaches the listener.
 */
package com.yunos.tvhelper.ui.trunk.idcdiag;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;

import java.util.Properties;

public class IdcdiagRecipe {
    // ===========================================================
    // Const
    // ===========================================================

    private static final int MSG_WHAT_SEND_RECIPE = 1;

    /**
     * Each constant is one scenario a writer can pick. Its name() is sent as the tracking "type"
     * and as the suffix of the "RECIPE_" control name, so renaming a constant changes the reported
     * event names.
     */
    private enum IdcdiagRecipeType {
        INALID_CONN_TYPE,

        ETH_AP_CONNECTED,
        ETH_SAME_AP_OPEN,
        ETH_SAME_AP_NOTOPEN,
        ETH_NOTSAME_AP_OPEN,
        ETH_NOTSAME_AP_NOTOPEN,

        WIFI_AP_CONNECTED,
        WIFI_AP_OPEN,
        WIFI_SAME,
        WIFI_NOTSAME,

        PPPOE_AP_CONNECTED,
        PPPOE_AP_OPEN,
        PPPOE_AP_NOTOPEN,
    }

    // ===========================================================
    // Field
    // ===========================================================

    private Handler mHandler = new MyHandler(this);
    /**
     * Non-null from the constructor until closeObj; the handler checks it for null, so a message
     * still queued after close is dropped.
     */
    private UiTrunkDef.IIdcdiagRecipeListener mRecipeListener;

    // ===========================================================
    // Ctor
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcdiagRecipe(UiTrunkDef.IIdcdiagRecipeListener l) {
        AssertEx.logic(l != null);
        mRecipeListener = l;
    }

    /**
     * Clears the listener and drops any queued recipe. A later start() still sends tracking events
     * but reaches no listener.
     */
    public void closeObj() {
        mRecipeListener = null;
        mHandler.removeMessages(MSG_WHAT_SEND_RECIPE);
    }

    // ===========================================================
    // Inner/Anon Class
    // ===========================================================

    private static class MyHandler extends Handler {
        private IdcdiagRecipe mThis;

        public MyHandler(IdcdiagRecipe myself) {
            mThis = myself;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is the recipe string that sendRecipe attached.
            if (MSG_WHAT_SEND_RECIPE == msg.what) {
                if (null != mThis.mRecipeListener) {
                    UiTrunkDef.IIdcdiagRecipeListener ref = mThis.mRecipeListener;
                    mThis.mRecipeListener = ref;
                    ref.onRecipe((String) msg.obj);
                }
            }
        }
    }

    // ===========================================================
    // Public
    // ===========================================================

    public void start() {
        // The hotspot and gateway details used by each writer come from the same IdcdiagInfo
        // singleton that supplies this connection type.
        if (ConnectivityMgr.ConnectivityType.ETHERNET == IdcdiagInfo.getInst().connType()) {
            writeRecipeForEthernet();

        } else if (ConnectivityMgr.ConnectivityType.WIFI == IdcdiagInfo.getInst().connType()) {
            writeRecipeForWifi();

        } else if (ConnectivityMgr.ConnectivityType.PPPOE == IdcdiagInfo.getInst().connType()) {
            writeRecipeForPppoe();

        } else {
            // Any other type, for example NONE, gets the generic failure text formatted with the
            // type value.
            String text = LegoApp.ctx().getString(R.string.idcdiag_recipe_wifi_failed,
                    IdcdiagInfo.getInst().connType());
            sendRecipe(text, IdcdiagRecipeType.INALID_CONN_TYPE);
        }
    }

    // ===========================================================
    // Private
    // ===========================================================

    /**
     * 网线连接失败生成处理方案
     */
    private void writeRecipeForEthernet() {
        // Every branch below assigns both values before sendRecipe, which asserts that the text is
        // valid and the type is non-null.
        String text = null;
        IdcdiagRecipeType type = null;

        // 手机连热点，网线失败时
        if (IdcdiagInfo.getInst().wifiApMode().mIsConnected) {
            // A phone connected to a hotspot wins over any gateway comparison.
            type = IdcdiagRecipeType.ETH_AP_CONNECTED;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_eth_wifiap_connected,
                    IdcdiagInfo.getInst().localWifiProp().ssid,
                    LegoApp.ctx().getString(R.string.idcdiag_recipe_sln_wifiap_connected));
            // 不是热点连接的场景
        } else {
            // The gateway MAC is compared when the local one is a valid MAC address, otherwise the
            // gateway IP if it is non-empty. If neither holds, the value stays false and the
            // not-same-network text is used.
            boolean isSameGw = false;
            if (StrUtil.isValidMacAddress(IdcdiagInfo.getInst().localWifiProp().gwMac)) {
                // 判断两个网络设备的网关mac地址是否相同
                isSameGw = IdcdiagInfo.getInst().localWifiProp().gwMac
                        .equalsIgnoreCase(IdcdiagInfo.getInst().connProp().gwMac);
            } else if (StrUtil.isValidStr(IdcdiagInfo.getInst().localWifiProp().gwIp)) {
                // 判断两个网络设备的网关ip地址是否相同
                isSameGw = IdcdiagInfo.getInst().localWifiProp().gwIp
                        .equalsIgnoreCase(IdcdiagInfo.getInst().connProp().gwIp);
            }

            // Hotspot hint shared by both gateway branches; when the hotspot is open it names the
            // hotspot SSID from diagDo.
            String twhotspot = null;
            if (IdcdiagInfo.getInst().wifiApMode().mIsOpen) {
                twhotspot = LegoApp.ctx().getString(
                        R.string.idcdiag_recipe_sln_with_wifiap_open,
                        IdcdiagInfo.getInst().diagDo().wifiAp.ssid);
            } else {
                twhotspot = LegoApp.ctx().getString(
                        R.string.idcdiag_recipe_sln_with_wifiap_not_open);
            }

            // 两个网络设备在同一个网关路由器下时
            if (isSameGw) {

                // The gateway result and the hotspot-open flag together give four ethernet types.
                if (IdcdiagInfo.getInst().wifiApMode().mIsOpen) {
                    type = IdcdiagRecipeType.ETH_SAME_AP_OPEN;
                } else {
                    type = IdcdiagRecipeType.ETH_SAME_AP_NOTOPEN;
                }

                // Both branches wrap the hint the same way; only the outer string resource
                // differs.
                String tnotsamenet = LegoApp.ctx().getString(
                        R.string.idcdiag_recipe_sln_with_wifiap, twhotspot);
                text = LegoApp.ctx().getString(R.string.idcdiag_recipe_eth_samenet,
                        IdcdiagInfo.getInst().localWifiProp().ssid, tnotsamenet);
                // 两个网络设备不在同一个网关路由器下时
            } else {

                if (IdcdiagInfo.getInst().wifiApMode().mIsOpen) {
                    type = IdcdiagRecipeType.ETH_NOTSAME_AP_OPEN;
                } else {
                    type = IdcdiagRecipeType.ETH_NOTSAME_AP_NOTOPEN;
                }

                String tnotsamenet = LegoApp.ctx().getString(
                        R.string.idcdiag_recipe_sln_with_wifiap, twhotspot);
                text = LegoApp.ctx().getString(R.string.idcdiag_recipe_eth_not_samenet,
                        IdcdiagInfo.getInst().localWifiProp().ssid, tnotsamenet);
            }
        }

        sendRecipe(text, type);
    }

    /**
     * Wifi连接失败生成处理方案
     */
    private void writeRecipeForWifi() {
        String text = null;
        IdcdiagRecipeType type = null;

        // 手机连热点，Wifi连接失败时
        if (IdcdiagInfo.getInst().wifiApMode().mIsConnected) {
            // Wi-Fi checks run in order: connected to a hotspot, then hotspot open, then network
            // comparison.
            type = IdcdiagRecipeType.WIFI_AP_CONNECTED;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_wifi_wifiap_connected,
                    IdcdiagInfo.getInst().localWifiProp().ssid,
                    LegoApp.ctx().getString(R.string.idcdiag_recipe_sln_wifiap_connected),
                    LegoApp.ctx().getString(R.string.idcidag_recipe_wifi_no_network, LegoApp.appName()));
        }
        // 手机开启热点，Wifi连接失败时
        else if (IdcdiagInfo.getInst().wifiApMode().mIsOpen) {
            type = IdcdiagRecipeType.WIFI_AP_OPEN;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_wifi_wifiap_open,
                    IdcdiagInfo.getInst().diagDo().wifiAp.ssid,
                    LegoApp.ctx().getString(R.string.idcidag_recipe_wifi_no_network, LegoApp.appName()));
            // 不是热点连接的场景
        } else {
            // A match on any one of SSID, BSSID or gateway MAC counts as the same network.
            boolean isSameSSID = false;
            boolean isSameBSSID = false;
            boolean isSameGW = false;

            // Compared after quote normalisation, so quoted and unquoted forms of one SSID match.
            isSameSSID = isSameSsid(IdcdiagInfo.getInst().localWifiProp().ssid,
                    IdcdiagInfo.getInst().diagDo().ssid);

            // Compared only when the local BSSID is non-empty; if the diagDo BSSID is null,
            // equalsIgnoreCase returns false.
            if (StrUtil.isValidStr(IdcdiagInfo.getInst().localWifiProp().bssid)) {
                isSameBSSID = IdcdiagInfo.getInst().localWifiProp().bssid
                        .equalsIgnoreCase(IdcdiagInfo.getInst().diagDo().bssid);
            }
            // Only a non-empty local gateway MAC is required here, and no IP fallback is tried,
            // unlike the ethernet path.
            if (StrUtil.isValidStr(IdcdiagInfo.getInst().localWifiProp().gwMac)) {
                isSameGW = IdcdiagInfo.getInst().localWifiProp().gwMac
                        .equalsIgnoreCase(IdcdiagInfo.getInst().connProp().gwMac);
            }

            // 两个网络设备在同一路由器下时
            if (isSameSSID || isSameBSSID || isSameGW) {
                type = IdcdiagRecipeType.WIFI_SAME;
                text = LegoApp.ctx().getString(R.string.idcdiag_recipe_wifi_samenet,
                        IdcdiagInfo.getInst().diagDo().ssid,
                        LegoApp.ctx().getString(R.string.idcdiag_recipe_sln_normal));
                // 两个网络设备不在同一路由器下时
            } else {
                type = IdcdiagRecipeType.WIFI_NOTSAME;
                // The message names both SSIDs: the diagnosed device's first, then the phone's.
                text = LegoApp.ctx().getString(R.string.idcdiag_recipe_wifi_not_samenet,
                        IdcdiagInfo.getInst().diagDo().ssid, IdcdiagInfo.getInst().localWifiProp().ssid);
            }
        }

        sendRecipe(text, type);
    }

    /**
     * Pppoe连接失败生成处理方案
     */
    private void writeRecipeForPppoe() {
        String text = null;
        IdcdiagRecipeType type = null;

        // 手机连热点，Pppoe连接失败时
        if (IdcdiagInfo.getInst().wifiApMode().mIsConnected) {
            // PPPoE uses only the hotspot state; no gateway or SSID comparison is made.
            type = IdcdiagRecipeType.PPPOE_AP_CONNECTED;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_pppoe_wifiap_connected,
                    IdcdiagInfo.getInst().localWifiProp().ssid,
                    LegoApp.ctx().getString(R.string.idcdiag_recipe_sln_wifiap_connected));
        }
        // 手机开启热点，Pppoe连接失败时
        else if (IdcdiagInfo.getInst().wifiApMode().mIsOpen) {
            type = IdcdiagRecipeType.PPPOE_AP_OPEN;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_pppoe_wifiap_open,
                    IdcdiagInfo.getInst().diagDo().wifiAp.ssid);
        }
        // 不是热点连接的场景
        else {
            type = IdcdiagRecipeType.PPPOE_AP_NOTOPEN;
            text = LegoApp.ctx().getString(R.string.idcdiag_recipe_pppoe_wifiap_not_open);
        }

        sendRecipe(text, type);
    }

    /**
     * Reports the recipe and then delivers it asynchronously. Pending sends are removed first, so
     * only the newest recipe is queued. For example, two start() calls before the looper runs lead
     * to a single onRecipe call with the second text.
     */
    private void sendRecipe(String recipe, IdcdiagRecipeType type) {
        AssertEx.logic(StrUtil.isValidStr(recipe));
        AssertEx.logic(null != type);
        LogEx.i(tag(), "hit");

        // The same property set, with "content" holding the full text and "type" holding the enum
        // name, goes to both tracking calls.
        Properties properties = new Properties();
        properties.setProperty("content", recipe);
        properties.setProperty("type", type.name());
        SupportApiBu.api().ut().ctrlClicked("RECIPE_" + type.name(), properties);
        SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SCAN_CONNECT_FAIL, properties);

        // The removal must come before the send, or the new message would be removed as well.
        mHandler.removeMessages(MSG_WHAT_SEND_RECIPE);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_SEND_RECIPE, recipe));
    }

    /**
     * Wraps a valid SSID in double quotes when it has no quote at either end, then compares
     * ignoring case. Example: "Home" and "\"home\"" become "\"Home\"" and "\"home\"", which gives
     * true. A string with a quote at only one end is left as is.
     */
    private boolean isSameSsid(String ssid1, String ssid2) {// 有引号和无引号兼容
        ssid1 = StrUtil.isValidStr(ssid1)
                && false == ssid1.startsWith("\"")
                && false == ssid1.endsWith("\"") ? "\"" + ssid1 + "\""
                : ssid1;

        ssid2 = StrUtil.isValidStr(ssid2)
                && false == ssid2.startsWith("\"")
                && false == ssid2.endsWith("\"") ? "\"" + ssid2 + "\""
                : ssid2;

        // If either SSID is invalid, the result is false, even when both are empty.
        return StrUtil.isValidStr(ssid1) && StrUtil.isValidStr(ssid2) ?
                                 ssid1.equalsIgnoreCase(ssid2) : false;
    }
}
