/*
 * Shared helpers and constants for the remote-control screens. The two send methods forward one
 * key to the remote-control module, either as a key-click packet or as an InputBoost press and
 * release, and then vibrate. Both do nothing while the module is unavailable. The enums pair each
 * control mode, microphone level and five-way pad state with the resources that draw it.
 */
package com.yunos.tvhelper.remotecontrol;

import android.view.KeyEvent;

import com.yunos.lib.tvhelperengine.remotecontrol.RcModule;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcRawPacket_OpCmd_Key;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;

public class RcCommon {
    /**
     * Requires a positive key code, so FwwStatus entries holding -1 must not reach here.
     */
    public static void sendKeyOp(int keyCode) {
        AssertEx.logic(keyCode > 0);

        if (RcModule.getInst().isAvailable())
        {
            IdcRawPacket_OpCmd_Key packet = new IdcRawPacket_OpCmd_Key();
            packet.keyCode = keyCode;
            packet.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick;

            RcModule.getInst().sendRcPacket(packet);

            vibrateIf();
        }
    }

    /**
     * Sends a press (value 1) and then a release (value 0) 50 ms apart. The sleep blocks the
     * calling thread for that time.
     */
    public static void sendKeyOp_inputboost(int keyCode)
    {
        AssertEx.logic(keyCode > 0);

        if (RcModule.getInst().isAvailable())
        {
            InputBoostThreadUtil.getRemoteThreadUtil().sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, keyCode, 1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            InputBoostThreadUtil.getRemoteThreadUtil().sendMsg(InputBoostClient.Proto_Req_Mouse_Data, InputBoostClient.EV_KEY, 0, 0, keyCode, 0);

            vibrateIf();
        }
    }

    /**
     * Vibrates for 50 ms, and only when touch-pad vibration is enabled globally.
     */
    public static void vibrateIf() {
        if (Global.ENABLE_TOUCHPAD_VIBRATE)
            GLB.mVibratorService.vibrate(50);
    }

    /**
     * Each mode holds the view id of its selector button and the string id of its label.
     */
    public enum RcMode
    {
        KEYPAD(R.id.rc_btn_keypad, R.string.rc_mode_keypad),
        TOUCHPAD(R.id.rc_btn_touch, R.string.rc_mode_touchpad),
        MOTIONPAD(R.id.rc_btn_motion, R.string.rc_mode_motionpad),
        JOYSTICK(R.id.rc_btn_handle, R.string.rc_mode_joystick),
        STEERINGWHEEL(R.id.rc_btn_wheel, R.string.rc_mode_steeringwheel),
        ;

        public int mStrResID;
        public int mViewID;

        RcMode(int viewID, int strResID)
        {
            mViewID = viewID;
            mStrResID = strResID;
        }
    }

    /**
     * Ten microphone levels in ascending order, each with its drawable and a value from 1 to 10.
     */
    public enum MicStatus
    {
        Status1(R.drawable.virtual_audio_s1, 1),
        Status2(R.drawable.virtual_audio_s2, 2),
        Status3(R.drawable.virtual_audio_s3, 3),
        Status4(R.drawable.virtual_audio_s4, 4),
        Status5(R.drawable.virtual_audio_s5, 5),
        Status6(R.drawable.virtual_audio_s6, 6),
        Status7(R.drawable.virtual_audio_s7, 7),
        Status8(R.drawable.virtual_audio_s8, 8),
        Status9(R.drawable.virtual_audio_s9, 9),
        Status10(R.drawable.virtual_audio_s10, 10),
        ;

        int mResId;
        int mValue;

        MicStatus(int resId, int value)
        {
            mResId = resId;
            mValue = value;
        }
    }

    /**
     * Five-way pad states, each with the drawable shown, the key code sent and whether the key
     * repeats while held. normal and invalid carry no key code (-1). invalid has no drawable
     * either, and RcFiveWayView uses it to mean no change.
     */
    public enum FwwStatus {
        normal(R.drawable.rc_5way_normal, -1, false),
        center(R.drawable.rc_5way_pressed_center, KeyEvent.KEYCODE_DPAD_CENTER, false),
        up(R.drawable.rc_5way_pressed_up, KeyEvent.KEYCODE_DPAD_UP, true),
        down(R.drawable.rc_5way_pressed_down, KeyEvent.KEYCODE_DPAD_DOWN, true),
        left(R.drawable.rc_5way_pressed_left, KeyEvent.KEYCODE_DPAD_LEFT, true),
        right(R.drawable.rc_5way_pressed_right, KeyEvent.KEYCODE_DPAD_RIGHT, true),
        invalid(-1, -1, false),
        ;

        FwwStatus(int resID, int keyCode, boolean bNeedRepeat) {
            mResID = resID;
            mKeyCode = keyCode;
            mNeedRepeat = bNeedRepeat;
        }

        public int mResID;
        public int mKeyCode;
        public boolean mNeedRepeat;
    }

    public static final int KEY_REPEAT_DELAY = 200;
}
