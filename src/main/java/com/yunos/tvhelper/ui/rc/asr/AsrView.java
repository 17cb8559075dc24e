/*
 * A push-to-talk speech-recognition control: a button and a content panel inside a frame layout.
 * Holding the button shows the panel and starts recording when RECORD_AUDIO is granted. Releasing
 * it stops recording and hides the panel; a recognized result logs a usage event and replays that
 * release. The fragment lifecycle hooks register an IDC link listener, which attaches the ASR
 * availability listener on connect and detaches it and cancels recording on disconnect.
 * Availability changes toggle the button. mFragment is set only between view creation and view
 * destruction, and panel and permission actions are skipped while it is null.
 */
package com.yunos.tvhelper.ui.rc.asr;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.asr.api.AsrApiBu;
import com.yunos.tvhelper.asr.api.AsrPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.view.RcKeyContainer;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class AsrView extends FrameLayout implements UiAppDef.IFragmentEvtListener {
    private String tag() {
        return LogEx.tag(this);
    }

    public AsrView(Context context) {
        super(context);
        constructor();
    }

    public AsrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AsrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate can run more than once on the same view, so the flag limits the child
        // lookups and listener binding to the first call.
        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        mAsrBtn = (RcKeyContainer) findViewById(R.id.asr_btn);
        mAsrBtn.setKeyEventListener(mRcKeyListener);
        mAsrContent = (AsrContentView) findViewById(R.id.asr_content);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment frag) {
        mFragment = frag;

        // Only the unavailable case is applied here, hiding the panel and the button; when ASR is
        // available the button keeps its inflated visibility until the availability listener
        // fires.
        if (!AsrApiBu.api().isAsrAvailable()) {
            mAsrAvailListener.onAsrUnavailable();
        }
        // Availability listening begins only when this link reports onEstablished, and this
        // registration is paired with the unregister in onFragmentDestroyView.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment frag) {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);

        // With the fragment cleared, the key handlers stop showing or hiding the panel and stop
        // requesting permission.
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment frag) {
    }

    @Override
    public void onFragmentPause(BaseFragment frag) {
    }

    /**
     * Needs mFragment to be set, so it must be called between onFragmentViewCreated and
     * onFragmentDestroyView. The whole view is hidden when the page has no rc_asr_placeholder;
     * otherwise the button is shifted by the placeholder's point in pixels, e.g. (40, 120) moves
     * it 40 right and 120 down.
     */
    public void adjustBtnPos() {
        AsrPlaceholder placeholder = (AsrPlaceholder) this.mFragment.page().view()
                .findViewById(R.id.rc_asr_placeholder);
        setVisibility(placeholder != null ? View.VISIBLE : View.GONE);
        if (placeholder != null) {
            Point pt = placeholder.getAsrBtnPos();
            mAsrBtn.setTranslationX(pt.x);
            mAsrBtn.setTranslationY(pt.y);
        }
    }

    private void constructor() {
    }

    private AsrContentView mAsrContent;
    private RcKeyContainer mAsrBtn;
    private BaseFragment mFragment;
    private boolean mOnFinishInflateCalled;

    private RcCommon.IRcKeyEventListener mRcKeyListener = new RcCommon.IRcKeyEventListener() {
        @Override
        public void onKeyUp(int viewId) {
            // Stopping is only attempted while ASR is available, but the panel is hidden whenever
            // a fragment is attached.
            if (AsrApiBu.api().isAsrAvailable()) {
                AsrApiBu.api().asr().stopRecord();
            }

            if (mFragment != null) {
                mAsrContent.hideIf();
            }
        }

        @Override
        public void onKeyDown(int viewId) {
            // Recording starts only when RECORD_AUDIO is already granted; otherwise a permission
            // request is committed, and since onFinished does nothing the user has to press again
            // after granting.
            if (PermissionUtil.isGranted(mPermissionReq.getExpectedPermissions())) {
                if (mFragment != null) {
                    mAsrContent.show();
                }
                // The listener is set before startRecord so the start, volume, stop and result
                // callbacks reach this view.
                AsrApiBu.api().asr().setListener(mAsrListener);
                AsrApiBu.api().asr().startRecord();
            } else {
                if (mFragment != null) {
                    mFragment.activity().commitPermissionReq(mPermissionReq);
                }
            }
        }

        @Override
        public void onKeyClick(int viewId) {
        }
    };

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            AsrApiBu.api().observer().registerAvailListener(mAsrAvailListener);
        }

        @Override
        public void onDisconnected() {
            // On disconnect, cancelRecord is used rather than the stopRecord that a key release
            // uses.
            AsrApiBu.api().observer().unregisterAvailListenerIf(mAsrAvailListener);
            if (AsrApiBu.api().isAsrAvailable()) {
                AsrApiBu.api().asr().cancelRecord();
            }
        }
    };

    private AsrPublic.IAsrAvailListener mAsrAvailListener = new AsrPublic.IAsrAvailListener() {
        @Override
        public void onAsrAvailable() {
            mAsrBtn.setVisibility(View.VISIBLE);
            mAsrContent.hideIf();
        }

        @Override
        public void onAsrUnavailable() {
            mAsrContent.hideIf();
            mAsrBtn.setVisibility(View.GONE);
        }
    };

    private AsrPublic.IAsrListener mAsrListener = new AsrPublic.IAsrListener() {
        @Override
        public void onRecognized(String text) {
            Properties properties = new Properties();
            properties.setProperty("result", text);
            SupportApiBu.api().ut().ctrlClicked("ASR_RESULT", properties);

            // Replaying the release stops recording and hides the panel exactly as if the button
            // had been let go.
            mRcKeyListener.onKeyUp(R.id.asr_btn);
        }

        @Override
        public void onStartRecord() {
            // UT
            SupportApiBu.api().ut().ctrlClicked("ASR_CLICK");
        }

        @Override
        public void onStopRecord() {
            // Drops the panel's level meter to zero once recording ends.
            mAsrContent.setVolume(0);
        }

        @Override
        public void onRecordVolume(int volume) {
            mAsrContent.setVolume(volume);
        }
    };

    private UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public List<String> getExpectedPermissions() {
            // The only permission that onKeyDown checks before it records.
            return Collections.singletonList(Manifest.permission.RECORD_AUDIO);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... outParams) {
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity activity, String permission) {
            new StdPermissionRationaleUi().show(activity, permission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity activity, String permission) {
            new StdPermissionDeniedUi().show(activity, permission);
        }
    };
}
