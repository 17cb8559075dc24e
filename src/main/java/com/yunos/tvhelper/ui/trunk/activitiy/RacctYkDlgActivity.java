/*
 * Starts the Youku account dialog from anywhere in the app, using LegoApp.ctx() instead of a
 * caller activity.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctYkDlgFragment;

/**
 * Hosts RacctYkDlgFragment, the dialog that offers to sign the TV in with this phone's Youku account. It is
 * opened when the TV asks for it, from whatever screen is on top, so it starts in its own task.
 */
public class RacctYkDlgActivity extends BaseActivity {

    public static void open() {
        Intent intent = new Intent(LegoApp.ctx(), RacctYkDlgActivity.class);
        // Without the new-task flag, a start from a non-activity context throws, so this flag must
        // stay.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LegoApp.ctx().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed on every create, recreates included.
        installFragment(new RacctYkDlgFragment());
    }
}
