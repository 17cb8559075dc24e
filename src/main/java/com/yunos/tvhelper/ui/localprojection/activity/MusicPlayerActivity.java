/*
 * Hosts the music player screen and, while the device link reports an established connection,
 * turns the hardware volume keys into remote volume key presses. open and onCreate share the
 * typeId and pos extras, which onCreate passes to MusicPlayerFragment. Key down sends the press
 * and key up the release, and each consumes the event only while the link is up.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.KeyEventUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class MusicPlayerActivity extends BaseActivity {
    
    /**
     * Builds the same extras as the fragment's music row click, but starts the activity without
     * asking for a result.
     */
    public static void open(Context ctx, int typeId, int pos) {
        Intent i = new Intent(ctx, MusicPlayerActivity.class);
        i.putExtra("typeId", typeId);
        i.putExtra("pos", pos);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getInt returns 0 for a missing key, so a missing pos starts at row 0 and a missing
        // typeId equals the image index.
        int typeId = this.getIntent().getExtras().getInt("typeId");
        int pos = this.getIntent().getExtras().getInt("pos");
        
        MusicPlayerFragment fragment = MusicPlayerFragment.create(typeId, pos);
        installFragment(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Only an event that KeyEventUtil.isFirstKeyDown accepts can send a press; any other down
        // event goes to the default handling.
        if (KeyEventUtil.isFirstKeyDown(event)) {

            switch (keyCode) {

                // vol up/down, do fast local response
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Returning true consumes the key so the default handling in super is skipped;
                    // without a connection the key falls through to super.
                    if (IdcApiBu.api().idcComm().isEstablished()) {
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, true);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (IdcApiBu.api().idcComm().isEstablished()) {
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, true);
                        return true;
                    }
                    break;

                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releases are sent on every key up, with no first-event filter, to pair with the press
        // sent in onKeyDown.
        switch (keyCode) {

            // vol up/down, do fast local response
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, false);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, false);
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }
}
