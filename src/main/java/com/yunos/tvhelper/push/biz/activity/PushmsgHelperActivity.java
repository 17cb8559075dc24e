/*
 * Handles a tap on a push notification. createClickIntent builds the PendingIntent that carries a
 * message id. onCreate checks the id against PushMgr's list. If the app was not already running,
 * it stores the id and launches the app; otherwise it opens the message at once. Either way the
 * activity then finishes.
 */
package com.yunos.tvhelper.push.biz.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.biz.PushDef;
import com.yunos.tvhelper.push.biz.main.PushMgr;

public class PushmsgHelperActivity extends AppCompatActivity {

    // ------ public static methods ------
    public static PendingIntent createClickIntent(String id) {
        AssertEx.logic(PushApiBu.api().mgr().isValidMsgId(id));
        LogEx.i("", "id: " + id);

        final Intent intent = new Intent(LegoApp.ctx(), PushmsgHelperActivity.class)
                .putExtra(PushDef.INTENT_EXTRA_PUSHMSG_ID, id);
        // The request code id.hashCode() keeps each message's PendingIntent apart, and
        // FLAG_UPDATE_CURRENT refreshes the extras of one with the same code.
        return PendingIntent.getActivity(LegoApp.ctx(), //
                id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        final String id = getIntent().getStringExtra(PushDef.INTENT_EXTRA_PUSHMSG_ID);
        if (! PushApiBu.api().mgr().isValidMsgId(id)) {
            LogEx.e(tag(), "invalid id: " + id);
        }
        else if (isTaskRoot()) {
            // app not running: remember the id and launch the app
            LogEx.i(tag(), "task root， id: " + id);
            // As task root, no other screen of the app is in this task, so the id is stored in
            // PushMgr, where takePendingMsgId hands it out once.
            PushMgr.getInst().setPendingMsgId(id);
            LegoApp.ctx().startActivity(
                    LegoApp.ctx().getPackageManager().getLaunchIntentForPackage(LegoApp.ctx().getPackageName()));
        }
        else {
            LogEx.i(tag(), "not task root， id: " + id);
            PushApiBu.api().mgr().openMsg(this, id, PushPublic.PushmsgOpenSrc.SYS_APP_OPEN);
        }

        // finish runs in every branch, so this activity only routes and never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");
    }
}
