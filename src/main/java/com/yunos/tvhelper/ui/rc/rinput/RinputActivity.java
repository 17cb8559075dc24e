/*
 * Hosts the remote text-input screen: open() starts the activity from the application context with
 * the start-input packet as a Parcelable extra, and onCreate reads it back and installs a
 * RinputFragment built from it.
 */
package com.yunos.tvhelper.ui.rc.rinput;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_Ime_StartInput;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class RinputActivity extends BaseActivity {

    private static final String EXTRA_StartRinput = "StartRinput";

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(IdcRawPacket_Ime_StartInput pkt) {
        AssertEx.logic(null != pkt);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        LegoApp.ctx().startActivity(new Intent(LegoApp.ctx(), RinputActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_StartRinput, pkt));
    }

    @Override
    protected boolean ignoreRacctReq() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same key open() wrote; a missing packet trips the assertion.
        IdcRawPacket_Ime_StartInput pkt = getIntent().getParcelableExtra(EXTRA_StartRinput);
        AssertEx.logic(null != pkt);
        installFragment(RinputFragment.create(pkt));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

} // class RinputActivity
