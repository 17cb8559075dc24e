/*
 * Handles codes that PrivQrcodeMgr recognizes. The code is passed to that manager, and completion
 * is reported at once with bExitCamera true. The class keeps no dialog or listener, so cancel and
 * finish have nothing to undo.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.PrivQrcodeMgr;

public class QrcodeProcessor_priv extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }
    
    /**
     * Static check that lets a caller choose this processor before creating one.
     */
    public static boolean isRecognized(String qrcode) {
        return PrivQrcodeMgr.getInst().isPrivQrcode(qrcode);
    }

    @Override
    protected void onStartProcess(String qrcode) {
        PrivQrcodeMgr.getInst().processPrivQrcode(qrcode);
        // Reached from inside start, so the listener fires before start returns.
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
        // nothing to do
    }

    @Override
    protected void onFinish() {
        // nothing to do
    }
}
