/*
 * Base for a one-shot QR code handler: construction fixes the code, and start() binds an activity
 * and a completion listener, then calls onStartProcess. The subclass ends either by calling
 * notifyQrcodeProcessed, which runs onFinish and then the listener, or through cancel(), which
 * runs onCancelProcess and onFinish without notifying anyone.
 */
package com.yunos.tvhelper.ui.app.qrcode;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public abstract class BaseQrcodeProcessor {

    // /////////////////////////////////////

    // properties

    private String mQrcode;

    private BaseActivity mCaller;

    private UiAppDef.IOnQrcodeProcessed mQrcodeProcessedListener;

    // /////////////////////////////////////

    // ctor

    public BaseQrcodeProcessor(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        mQrcode = qrcode;
    }

    // /////////////////////////////////////

    // public methods

    public final void start(BaseActivity caller, UiAppDef.IOnQrcodeProcessed onQrcodeProcessed) {
        AssertEx.logic(caller != null);
        // mCaller doubles as the started flag, so start() may run only once per instance.
        AssertEx.logic("duplicated called", mCaller == null);

        mCaller = caller;
        mQrcodeProcessedListener = onQrcodeProcessed;

        onStartProcess();
    }

    public final void cancel() {
        onCancelProcess();
        onFinish();
    }

    // /////////////////////////////////////

    // inherited callbacks

    protected abstract void onStartProcess();

    /**
     * Runs on both completion and cancel, so cleanup shared by both paths belongs here.
     */
    protected abstract void onFinish();

    protected abstract void onCancelProcess();

    // /////////////////////////////////////

    // tool methods

    protected final void notifyQrcodeProcessed(boolean needToast) {
        onFinish();

        if (mQrcodeProcessedListener != null) {
            final UiAppDef.IOnQrcodeProcessed listener = mQrcodeProcessedListener;
            // Clearing the listener before calling it means a later notify still runs onFinish but
            // reports nothing.
            mQrcodeProcessedListener = null;
            listener.onQrcodeProcessed(this, needToast);
        }
    }

    protected final BaseActivity caller() {
        AssertEx.logic(mCaller != null);
        return mCaller;
    }

    public final String qrcode() {
        AssertEx.logic(StrUtil.isValidStr(mQrcode));
        return mQrcode;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////

}
