/*
 * Declares the hook that lets an owner handle a click on a setting item; returning true skips the
 * item's own handling.
 */
package com.yunos.tvhelper.ui.trunk.setting;

class SettingDef {

    public interface ISettingItemClickListener {
        boolean onSettingItemClicked(SettingItemView item);
    }
}
