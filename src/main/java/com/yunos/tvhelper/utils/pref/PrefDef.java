/*
 * Declares the listener that PrefMgr calls with the key of each changed setting.
 */
package com.yunos.tvhelper.utils.pref;

public class PrefDef {

    public interface IPrefValueListener {
        /**
         * Called after the value of key was written.
         */
        void onPrefValueChanged(String key);
    }
}
