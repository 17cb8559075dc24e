/*
 * Handles a private IDC_DIAG code: qrcode() holds the data already decoded by QrcodeProcessorMgr,
 * which is handed to IdcdiagActivity before success is reported at once; cancel and finish have
 * nothing to undo.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.activitiy.IdcdiagActivity;

public class QrcodeProcessor_idcdiag extends BaseQrcodeProcessor {
    private String tag() {
        return LogEx.tag(this);
    }

    public QrcodeProcessor_idcdiag(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        IdcdiagActivity.open(caller(), qrcode());
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
    }

    @Override
    protected void onFinish() {
    }
}
