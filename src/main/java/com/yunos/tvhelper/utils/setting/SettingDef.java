package com.yunos.tvhelper.utils.setting;

// todo, improve me
public class SettingDef {
    // sub types

    public interface ISettingValueListener {
        /**
         * Called synchronously from setBoolean with the changed key after the write; the key is
         * never empty.
         */
        void onSettingValueChanged(String key);
    }
}
