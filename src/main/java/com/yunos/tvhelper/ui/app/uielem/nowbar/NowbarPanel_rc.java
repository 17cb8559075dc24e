/*
 * Hosts the rc button, whose icon reflects the connection state and whose click opens a remote
 * control. The host fragment's lifecycle drives it. When the view is created, it stores the
 * fragment, shows the disconnected icon and registers for connection events that swap the icon.
 * When the view is destroyed, it unregisters and drops the fragment. NowbarBgView measures this
 * panel and reads getBtnWidth to pad the np panel.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarPanel_rc extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    //==================================================
    // UiAppDef.IFragmentEvtListener

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        mFragment = fragment;

        // Sets the icon to disconnected first, so the button starts in that state until
        // onEstablished reports a connection.
        mCommListener.onDisconnected();

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        mFragment = null;
    }

    //==================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarPanel_rc(Context context) {
        super(context);
        constructor();
    }


    public NowbarPanel_rc(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_rc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The button is found by id, so the layout must contain nowbar_rc; the click listener is
        // attached to it.
        mRcView = (ImageView) findViewById(R.id.nowbar_rc);

        mRcView.setOnClickListener(mClickListener);
    }

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks before the fragment view exists, or after it is destroyed, do nothing.
            if (null == mFragment) {
                return;
            }
            if(R.id.nowbar_rc == v.getId()) {
                SupportApiBu.api().ut().commitEvt("nowbar_rc", null);

                // fall back to the rc group when the dongle rc cannot be opened
                if (!UiApiBu.dongle().openRC(mFragment.activity())) {
                    // Runs only when the dongle rc reports that it could not open, falling back to
                    // the rc group.
                    UiApiBu.rc().openRcGroup(mFragment.activity());
                }

            } else {
                // Any other view id is treated as a logic error.
                AssertEx.logic(false);
            }
        }
    };

    //==================================================
    // IIdcCommListener

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            mRcView.setImageResource(R.drawable.ic_nowbar_rc_connected_selector);
        }

        @Override
        public void onDisconnected() {
            mRcView.setImageResource(R.drawable.ic_nowbar_rc_disconnected_selector);
        }
    };

    public int getBtnWidth() {
        // The measured width is valid only after measure; NowbarBgView measures this panel just
        // before reading it.
        return mRcView.getMeasuredWidth();
    }

    private BaseFragment mFragment;


    //----------------------------------------

    private ImageView mRcView;
}
