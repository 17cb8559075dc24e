/*
 * Contract for the object that drives the pairing screens: it exposes the shared IPairController,
 * moves between State steps with a Bundle of parameters and an Action saying how the page is
 * shown, and toggles a Wi-Fi-disconnected view.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface IPairStateManager {

    public IPairController getController();
    public void moveToState(State state, Bundle param, Action action);
    public void showWifiDisconnectView(boolean show);

    public enum State {
        init,
        wifi_setting ,
        ap_setting ,
        bluetooth_setting ,
        compatible_mode,
        scan_device_with_wifi,
        ble_pair,
        wifi_pair
    }

    public static class Action {

        public static final int OPTION_REPLACE = 1;
        public static final int OPTION_ADD = 2;

        public final int option;

        static final Action add = new Action(OPTION_ADD);
        static final Action replace = new Action(OPTION_REPLACE);

        public Fragment toReplace;

        public Action(int option) {
            this.option = option;
        }

        /**
         * Returns the shared static instance rather than a new Action.
         */
        public static Action replaceLayout() {
            return replace;
        }

        public static Action add() {
            return add;
        }


    }
}
