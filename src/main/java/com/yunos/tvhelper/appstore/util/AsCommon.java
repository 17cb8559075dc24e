/*
 * Defines the app categories the app store can show, each pairing a lowercase token string with
 * the string resource ID used as its display title.
 */
package com.yunos.tvhelper.appstore.util;

import com.yunos.tvhelper.R;

public class AsCommon {

    public enum AsAppForSimType {
        STEERINGWHEEL("steeringwheel", R.string.as_appforsim_steeringwheel)
        , GAMEPAD("gamepad", R.string.as_appforsim_gamepad)
        , SENSORPAD("motionpad", R.string.as_appforsim_sensorpad)
        ;

        /**
         * The fields are public and are set only here, so each constant's token and title are
         * fixed when the enum is created.
         */
        private AsAppForSimType(String token, int titleResID) {
            mToken = token;
            mTitleResID = titleResID;
        }

        public String mToken;
        public int mTitleResID;
    }

}
