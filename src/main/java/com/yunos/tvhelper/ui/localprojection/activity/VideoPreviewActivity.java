/*
 * Hosts a VideoPreviewFragment built from the launching intent's "typeId" and "pos" extras and
 * keeps the screen on while shown. While the device link is established, the volume keys are sent
 * to the TV as remote volume presses and releases and reported handled. Otherwise they fall
 * through to the base activity for normal handling.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.KeyEventUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class VideoPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, or getExtras returns null here; missing keys
        // read as 0.
        int typeId = getIntent().getExtras().getInt("typeId");
        int position = getIntent().getExtras().getInt("pos");

        VideoPreviewFragment videoPreviewFragment = VideoPreviewFragment.create(typeId, position);
        installFragment(videoPreviewFragment);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;

        // A press is forwarded only when isFirstKeyDown(event) holds; onKeyUp has no such check,
        // so every release is forwarded.
        if (KeyEventUtil.isFirstKeyDown(event)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // With no established link ret stays false and the key goes to super below,
                    // giving local volume handling.
                    if (IdcApiBu.api().idcComm().isEstablished()) {
                        ret = true;
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, true);
                        break;
                    }

                    break;
                }

                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (IdcApiBu.api().idcComm().isEstablished()) {
                        ret = true;
                        IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, true);
                        break;
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }

        // Keys not consumed by the remote path, including every other key code, go to the base
        // activity.
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = false;

        // Mirrors onKeyDown but sends the release (false) for the matching volume key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    ret = true;
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLUP, false);
                    break;
                }

                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    ret = true;
                    IbApiBu.api().rc().sendKeyEventIf(IbPublic.IbKey.VOLDOWN, false);
                    break;
                }

                break;
            }

            default: {
                break;
            }
        }

        if (!ret) {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }
}
