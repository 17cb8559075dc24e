/*
 * Shows the raw QR code text in a popup over the caller activity, with a single OK button.
 * Pressing OK or dismissing the popup reports completion with bExitCamera false. Cancelling the
 * processor closes the popup.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.trunk.R;

public class QrcodeProcessor_default extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * One dialog per processor, which matches the single start each instance allows.
     */
    private AppDlg mDlg = new AppDlg();
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId emBtnId, Object att) {
            notifyQrcodeProcessed(false);
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            notifyQrcodeProcessed(false);
        }
    };

    @Override
    protected void onStartProcess(String qrcode) {
        // caller() is already set here, because start stores it before calling onStartProcess.
        mDlg.setCaller(caller());
        mDlg.prepare(true);
        mDlg.setDlgListener(mDlgListener)
            .dlgView()
                .setTitle(R.string.qrcode_default_popup_title)
                .setMsg(qrcode)
            .btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                ;

        mDlg.showAsPopup();
    }

    @Override
    protected void onCancelProcess() {
        // Only closes the popup; this class does not notify the listener on cancel.
        mDlg.dismissIf();
    }

    @Override
    protected void onFinish() {
    }
}
