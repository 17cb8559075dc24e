/*
 * Sends remote-control keys through the input-boost API and maps keypad ids to IbKey values. It
 * can vibrate for touch feedback and turns immersive player states into display strings. Callers
 * share one lazily created instance. A key goes out either as a single down or up event, or as a
 * click made of a down followed by an up. Key-downs sent by view id that succeed are also reported
 * to analytics under the resource entry name.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic.IbKey;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.utils.pref.PrefMgr;

public class RcUtil {

    static final String TAG = "DongleRc";

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Created on the first getInst call; the private constructor leaves getInst as the only way to
     * get an instance.
     */
    private static RcUtil mInst = null;
    public static RcUtil getInst()
    {
        if(mInst == null)
        {
            mInst = new RcUtil();
        }

        return mInst;
    }

    private RcUtil() {}

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * keyId is a five-way R.attr state or the back keypad view id, resolved by getIbKeyFromViewId.
     * Analytics and vibration happen only on key-down, so a down/up pair is counted and vibrates
     * once.
     */
    public void sendKeyEventIf(int keyId, boolean isKeyDown, boolean isVibrator) {

        IbKey ibKey = getIbKeyFromViewId(keyId);
        Log.i(TAG ,"sendKeyEvent isKeyDown:" + isKeyDown + " keyValue:" + ibKey.mIbVal +" : "+ibKey.mAndroidVal);
        boolean ret = IbApiBu.api().rc().sendKeyEventIf(ibKey, isKeyDown);

        if (ret && isKeyDown) {

            //统计控制点击
            SupportApiBu.api().ut().ctrlClicked(LegoApp.ctx().getResources().getResourceEntryName(keyId));

        }

        if(isKeyDown && isVibrator) {

            vibrateIf();

        }

    }

    public void sendKeyClickEventIf(int keyId, boolean isVibrator) {
        IbKey ibKey = getIbKeyFromViewId(keyId);
        Log.i(TAG ,"sendKeyClickEvent keyValue:"+ibKey.mIbVal +" : "+ibKey.mAndroidVal);
        sendKeyClickEventIf(ibKey, isVibrator);
    }

    /**
     * The up event is sent only when the down was accepted. Vibration runs whatever the send
     * result.
     */
    public void sendKeyClickEventIf(IbKey ibKey, boolean isVibrator) {
        boolean pushRet = IbApiBu.api().rc().sendKeyEventIf(ibKey, true);

        if (pushRet) {
            IbApiBu.api().rc().sendKeyEventIf(ibKey, false);
        }
        Log.i(TAG ,"sendKeyClickEventIf keyValue:"+ibKey.mIbVal +" sendSucceed:"+pushRet);

        if(isVibrator) {
            vibrateIf();
        }
    }

    /**
     * 平板震动
     */
    public void vibrateIf() {
        // Vibrates only when the pref_key_vibrate preference is on; 30 is the duration in
        // milliseconds.
        if (PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            @SuppressLint("MissingPermission") Vibrator vibrator = VibratorCfg.vibrator();
            vibrator.vibrate(30);
        }
    }

    /**
     * On the five-way pad, up and down map to the volume keys rather than arrows. Left and right
     * map to arrows, center maps to ENTER, and the back keypad button maps to ESC. Any other id
     * gives null.
     */
    private IbKey getIbKeyFromViewId(int viewId) {

        IbKey keyValue = null;

        if (R.attr.state_5way_pressed_up == viewId) {

            keyValue = IbKey.VOLUP;

        } else if (R.attr.state_5way_pressed_down == viewId) {

            keyValue = IbKey.VOLDOWN;

        } else if (R.attr.state_5way_pressed_left == viewId) {

            keyValue = IbKey.LEFT;

        } else if (R.attr.state_5way_pressed_right == viewId) {

            keyValue = IbKey.RIGHT;

        } else if (R.attr.state_5way_pressed_center == viewId) {

            keyValue = IbKey.ENTER;

        }  else if (R.id.rc_keypad_back == viewId) {
            keyValue = IbKey.ESC;
        }


        return keyValue;

    }

    public static String getPlayerStateDesc(ImmersivePublic.ImmersivePlayerStat playerState) {

        int resid = -1;

        // Each listed ImmersivePlayerStat picks its string from the app module's R. A state not
        // listed reaches AssertEx.logic(false).
        if (ImmersivePublic.ImmersivePlayerStat.STATE_ERROR == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_error;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_IDLE == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_idle;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARING == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_preparing;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PREPARED == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_prepared;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYING == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_playing;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PAUSED == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_paused;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_PLAYBACK_COMPLETED == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_playback_completed;

        } else if (ImmersivePublic.ImmersivePlayerStat.STATE_LOADING == playerState) {

            resid = com.yunos.tvhelper.ui.app.R.string.immersive_player_stat_loading;

        } else {

            AssertEx.logic(false);

        }

        return LegoApp.ctx().getString(resid);

    }

    /**
     * Sends eight clicks in a fixed order (up, down, up, down, right, right, left, right), without
     * vibration and with no delay between sends.
     */
    public void remoteDiagnosis() {
        sendKeyClickEventIf(IbKey.UP, false);
        sendKeyClickEventIf(IbKey.DOWN, false);
        sendKeyClickEventIf(IbKey.UP, false);
        sendKeyClickEventIf(IbKey.DOWN, false);
        sendKeyClickEventIf(IbKey.RIGHT, false);
        sendKeyClickEventIf(IbKey.RIGHT, false);
        sendKeyClickEventIf(IbKey.LEFT, false);
        sendKeyClickEventIf(IbKey.RIGHT, false);
    }

}
