/*
 * Handles one scanned QR code from start to end. start stores the caller activity, the code and
 * the listener, then passes the code to the subclass's onStartProcess. A subclass ends the work
 * with notifyQrcodeProcessed, which runs onFinish and then reports to the listener at most once.
 * cancel runs onCancelProcess and then onFinish without telling the listener. The mCaller check in
 * start lets each instance be started only once.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public abstract class BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    private BaseActivity mCaller;
    private String mQrcode;
    private QrcodeProcessorDef.IOnQrcodeProcessed mQrcodeProcessedListener;

    /**
     * Asserts that the caller is non-null, that the code is a valid string and that start has not
     * run before. The listener may be null, and then notifyQrcodeProcessed reports to nobody.
     */
    public final void start(BaseActivity caller, String qrcode, QrcodeProcessorDef.IOnQrcodeProcessed listener) {
        AssertEx.logic(null != caller);
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        AssertEx.logic("duplicated called", null == mCaller);
        
        mCaller = caller;
        mQrcode = qrcode;
        mQrcodeProcessedListener = listener;
        onStartProcess(mQrcode);
    }

    /**
     * Does not clear the listener, so a later notifyQrcodeProcessed from the subclass would still
     * reach it.
     */
    public final void cancel() {
        onCancelProcess();
        onFinish();
    }

    protected abstract void onStartProcess(String qrcode);

    protected abstract void onCancelProcess();

    protected abstract void onFinish();

    public final String qrcode() {
        return mQrcode;
    }

    protected final BaseActivity caller() {
        return mCaller;
    }

    protected final void notifyQrcodeProcessed(boolean bExitCamera) {
        // onFinish runs on every call, even after the listener has already been used.
        onFinish();

        // the listener is notified only once
        if (null != mQrcodeProcessedListener) {
            // The field is cleared before the callback runs, so a notifyQrcodeProcessed triggered
            // from inside the callback finds null and skips it.
            QrcodeProcessorDef.IOnQrcodeProcessed listenerBak = mQrcodeProcessedListener;
            mQrcodeProcessedListener = null;
            listenerBak.onQrcodeProcessed(this, bExitCamera);
        }
    }
}
