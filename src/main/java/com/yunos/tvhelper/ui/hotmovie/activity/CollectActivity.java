/*
 * Shows the user's collection after the Yk login. open only shows the login UI. The shared static
 * helper then starts CollectActivity from the calling activity if the user is logged in when login
 * completes. onCreate installs a CollectFragment, and it calls requestNowbar(null) on it when no
 * IDC link is established, when the connected device is unknown, or when it is of type LAN.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.hotmovie.fragment.CollectFragment;

public class CollectActivity extends BaseActivity {

    public static void open(BaseActivity activity) {

        // The activity is passed both as the login context and as the extra object that comes back
        // as objs[0] in the callback.
        AcctykApiBu.api().ykLogin().showLoginUi(activity, mYkManualLoginHelper, activity);
    }

    private static YkManualLoginHelper mYkManualLoginHelper
            = new YkManualLoginHelper() {

        @Override
        public void onYkManualLoginComplete(boolean succ, Object... objs) {

            super.onYkManualLoginComplete(succ, objs);

            BaseActivity fromActivity = (BaseActivity) objs[0];
            // The current login state decides whether the page opens, not the succ flag.
            boolean isLoginedSucc = AcctykApiBu.api().ykLogin().isLogined();
            if (isLoginedSucc) {
                Intent intent = new Intent(LegoApp.ctx(), CollectActivity.class);
                fromActivity.startActivity(intent);
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CollectFragment collectFragment = CollectFragment.create();
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(collectFragment.requestNowbar(null));
            return;
        }

        IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        // A null device info is treated the same way as a LAN device.
        if (null == devInfo || devInfo.mDevType == IdcPublic.IdcDevType.LAN) {
            installFragment(collectFragment.requestNowbar(null));
            return;
        }

        installFragment(collectFragment);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
