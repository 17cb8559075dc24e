/*
 * Qrcode processor for the idcdiag flow: on start it opens IdcdiagActivity with the calling
 * activity and the scanned qrcode, then at once reports the code as processed successfully, so the
 * cancel and finish hooks have nothing to undo.
 */
package com.yunos.tvhelper.ui.trunk.idcdiag;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.activitiy.IdcdiagActivity;

public class IdcdiagQrcodeProcessor extends BaseQrcodeProcessor {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////
    // function of qrcodeProcessor

    public IdcdiagQrcodeProcessor(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        IdcdiagActivity.open(caller(), qrcode());
        // Success is reported right after the launch, without waiting for any result from the
        // activity.
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }
}
