/*
 * Serves as the dongle UI bundle, opening the dongle entry, setting and remote-control screens for
 * callers of IUiApi_dongle. openRC relies on isDongleConnect, which checks the live IDC
 * connection, so the remote control only opens while a dongle is the established device. Opening
 * the entry also records the "dongle_pair_entry" tracking event after the activity is started.
 */
package com.yunos.tvhelper.ui.dongle;

import android.app.Activity;
import android.text.TextUtils;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_dongle;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRemoteControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleSettingActivity;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

class UiDongleBu extends LegoBundle implements IUiApi_dongle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {

    }

    @Override
    protected void onBundleDestroy() {

    }

    @Override
    public void openDongleEntry(Activity act) {
        // The act argument must be a BaseActivity, because the cast throws otherwise.
        DongleEntryActivity.open((BaseActivity) act);
        DongleUT.commitPairEV("dongle_pair_entry");
    }

    @Override
    public void openDongleSetting(Activity act){
        DongleSettingActivity.open(act);
    }

    @Override
    public boolean openRC(Activity act) {

        boolean isOpen = false;

        // Returns false without starting anything when no dongle is connected, so callers can
        // react to the refusal.
        if (isDongleConnect(act)) {
            DongleRemoteControlActivity.open(act);
            isOpen = true;
        }

        return isOpen;
    }

    @Override
    public boolean isDongleConnect(Activity act) {

        boolean isPairOk = false;

        // Connected only if an IDC link is established and its device model starts with the
        // dongle_dev_prefix string resource; an empty or null model never matches.
        if (IdcApiBu.api().idcComm().isEstablished()) {
            final String dst = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
            if (!TextUtils.isEmpty(dst)
                    && dst.startsWith(act.getString(R.string.dongle_dev_prefix))) {
                isPairOk = true;
            }
        }

        return isPairOk;
    }
}
