/*
 * Hosts a single AcctYkFragment in its own screen. open builds an explicit intent from the calling
 * BaseActivity. onCreate then reads the idcComm connection state to decide how the fragment is set
 * up before passing it to installFragment.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.AcctYkFragment;

public class AcctYkActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity) {
        Intent intent = new Intent(fromActivity, AcctYkActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The && short-circuits, so getEstablishedDevInfo is read only after isEstablished returns
        // true, and both conditions must hold for this branch.
        if (IdcApiBu.api().idcComm().isEstablished()
                && IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcPublic.IdcDevType.WAN)) {
            installFragment(new AcctYkFragment());
        } else {
            // Covers two cases: no link is established, or the established link's device type is
            // not WAN.
            installFragment(new AcctYkFragment().requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
