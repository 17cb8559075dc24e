/*
 * A remote-control pad view that forwards presses from a five-way image and two key containers to
 * the remote as key down and key up events, and switches an input-boost sensor on while its
 * fragment is resumed. When the fragment's view is created, it either posts a one-time attention
 * popup or goes straight to checkSensor(true). Closing the popup by any route also reaches
 * checkSensor(true), and the negative button or a cancel stores a preference that stops the popup
 * from coming back. The sensor is enabled on resume and released with disableIf on pause, and a
 * pending popup is removed and dismissed when the view is destroyed.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.view.RcFivewayImg;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyContainer;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class MotionpadView extends BaseRcPadView {
    private String tag () {
        return LogEx.tag(this);
    }

    public MotionpadView(Context context) {
        super(context);
        constructor();
    }

    public MotionpadView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MotionpadView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate can run more than once, and this flag makes sure listeners are attached
        // only on the first call.
        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        // If an id is missing from the layout, findViewById returns null and the next line throws
        // a NullPointerException.
        RcFivewayImg fivewayImg = (RcFivewayImg)findViewById(R.id.rc_motionpad_fiveway);
        fivewayImg.setKeyEventListener(mKeyListener);

        RcKeyContainer keyContainer = (RcKeyContainer)findViewById(R.id.rc_key_d);
        keyContainer.setKeyEventListener(mKeyListener);

        keyContainer = (RcKeyContainer)findViewById(R.id.rc_key_ok);
        keyContainer.setKeyEventListener(mKeyListener);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        super.onFragmentViewCreated(fragment);

        // The flag defaults to true, so the popup shows until the user opts out. On this path
        // checkSensor is put off until the dialog listener runs.
        if (SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(),
                SP_KEY_NEEDSHOWATTENTION, true)) {
            // The cast needs the hosting context to be a BaseActivity, or a ClassCastException is
            // thrown.
            mAttentionDlg.setCaller((BaseActivity)getContext());
            mAttentionDlg.prepare();
            // Showing is posted, so it runs after the current callback returns and not inside it.
            LegoApp.handler().post(mShowAttentionRunnable);
        } else {
            checkSensor(true);
        }
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        super.onFragmentDestroyView(fragment);

        // If the view is destroyed before the posted runnable runs, removing it stops a popup
        // being built for a view that is gone.
        LegoApp.handler().removeCallbacks(mShowAttentionRunnable);
        mAttentionDlg.dismissIf();
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        super.onFragmentResume(fragment);
        // The second argument is true here, while SteeringwheelView passes false.
        IbApiBu.api().sensor().enable(null, true);
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        super.onFragmentPause(fragment);
        IbApiBu.api().sensor().disableIf();
    }

    private void constructor() {
    }

    /**
     * Builds the dialog only when canShow allows it. The positive button just acknowledges, and
     * the negative button opts out of future popups.
     */
    private Runnable mShowAttentionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAttentionDlg.canShow()) {
                mAttentionDlg
                .setDlgListener(mDlgListener)
                .dlgView()
                    .setTitle(R.string.rc_motionpad_popup_attention_title)
                    .setMsg(R.string.rc_motionpad_popup_attention_msg)
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE,
                            R.string.rc_motionpad_popup_attention_iknow,
                            null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE,
                            R.string.rc_motionpad_popup_attention_nomore,
                            null);

                mAttentionDlg.showAsPopup();
            }
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId buttonId, Object data) {
            // Clicks that arrive after the fragment is detached are dropped, so no preference is
            // written and checkSensor is not called.
            if (!haveFragment()) {
                return;
            }

            if (mAttentionDlg == dlg) {
                // Only the negative button writes the preference, but both buttons go on to call
                // checkSensor(true), because the popup path skipped it earlier.
                if (DlgDef.DlgBtnId.NEGATIVE == buttonId) {
                    SharedPreferences.Editor editor = SpMgr.getInst().newVersionSpEditor();
                    editor.putBoolean(SP_KEY_NEEDSHOWATTENTION, false);
                    editor.apply();
                }
                checkSensor(true);
            } else {
                AssertEx.logic(false);
            }
        }
        @Override
        public void onCancelled(AppDlg dlg) {
            // A cancel counts as the negative button, so dismissing the popup also stops it from
            // showing again.
            onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    private AppDlg mAttentionDlg = new AppDlg();

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyDown(int toeKey) {
            // Presses are sent as separate down and up events, so onKeyClick below stays empty to
            // avoid sending the key twice.
            RcUtil.getInst().sendKeyEventIf(toeKey, true, true);
        }

        @Override
        public void onKeyUp(int toeKey) {
            RcUtil.getInst().sendKeyEventIf(toeKey, false, true);
        }

        @Override
        public void onKeyClick(int toeKey) {
        }
    };

    private boolean mOnFinishInflateCalled;

    private static final String SP_KEY_NEEDSHOWATTENTION = "show_motionpad_attention";
}
