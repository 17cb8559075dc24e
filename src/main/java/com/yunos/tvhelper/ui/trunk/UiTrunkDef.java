/*
 * Holds only shared callback interfaces and plain value types; AppUpdateInfo is the one type with
 * logic, copying a server response into final fields.
 */
package com.yunos.tvhelper.ui.trunk;

import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;

/**
 * Types shared by the trunk pages: the update check, the connection diagnosis and the preference
 * items.
 */
public class UiTrunkDef {

    /**
     * Results of one UpdateChecker run; exactly one of the last three follows onStartChecking.
     */
    public interface IUpdateCheckerListener {
        void onStartChecking();
        void onUpdateAvailable();
        void onNoUpdate();
        void onCheckFailed();
    }

    /**
     * A newer version as the update server describes it.
     */
    public static class AppUpdateInfo {
        public final int version;
        public final String verName;
        public final String url;
        public final String md5;
        public final String intro;

        /**
         * Each field is copied once, so later changes to resp do not reach this object; a null
         * resp fails here.
         */
        public AppUpdateInfo(MtopAppUpdateResp resp) {
            version = resp.version;
            verName = resp.verName;
            url = resp.url;
            md5 = resp.md5;
            intro = resp.intro;
        }

        @Override
        public String toString() {
            // intro is left out of the log string.
            return "[version: " + version + ", verName: " + verName + ", url: " + url + ", md5: " + md5 + "]";
        }
    }

    /**
     * The Wi-Fi hotspot of the remote device: not open, open, or open with this phone connected
     * to it.
     */
    public enum IdcdiagWifiApMode {
        /**
         * mIsConnected is true only together with mIsOpen; no constant pairs connected with not
         * open.
         */
        NOT_OPEN(false, false),
        OPEN(true, false),
        CONNECTED(true, true),
        ;

        public final boolean mIsOpen;
        public final boolean mIsConnected;

        IdcdiagWifiApMode(boolean isOpen, boolean isConnected) {
            mIsOpen = isOpen;
            mIsConnected = isConnected;
        }
    }

    /**
     * This phone's Wi-Fi connection: its own address, its gateway's and the access point's.
     */
    public static class LocalWifiConnProp {
        /**
         * All fields start null and are filled one by one by whoever builds the object; toString
         * prints null for any field not set.
         */
        public String ip;
        public String mac;
        public String gwIp;
        public String gwMac;
        public String ssid;
        public String bssid;

        @Override
        public String toString() {
            return "[ip: " + ip + ", mac: " + mac + ", gw ip: " + gwIp + ", gw mac: " + gwMac
                    + ", ssid: " + ssid + ", bssid: " + bssid + "]";
        }
    }

    /**
     * Each diagnosis recipe (advice text) as soon as it is made.
     */
    public interface IIdcdiagRecipeListener {
        void onRecipe(String recipe);
    }

    /**
     * Receives the preference item view that was clicked, so one listener can serve several items.
     */
    public interface IPrefItemClickListener {
        void onPrefItemClicked(PrefItemView prefView);
    }
}
