/*
 * Shows the scanned QR code text in a dialog with one OK button. It reports the code as processed
 * with a null result when the dialog closes, either by the button or by a cancel. onCancelProcess
 * dismisses the dialog as cancelled, which goes through the same listener.
 */
package com.yunos.tvhelper.ui.app.qrcode.processor;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.CommonDialog;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_default extends BaseQrcodeProcessor {

    private CommonDialog mDlg = new CommonDialog();

    private PopupDef.ICommonDialogListener mDlgListener = new PopupDef.ICommonDialogListener() {

        @Override
        public void onBtnClicked(CommonDialog dlg, int id, Object attachment) {
            notifyQrcodeProcessed(null);
        }

        @Override
        public void onCancelled(CommonDialog dlg) {
            notifyQrcodeProcessed(null);
        }

    };

    // ////////////////////////////////// LOG //////////////////////////////////

    private String tag() {
        return LogEx.tag(this);
    }

    // ////////////////////////////////// OVERRIDE //////////////////////////////////

    @Override
    protected void onStartProcess(String qrcode) {
        mDlg.setCaller(caller());
        // prepare runs before the chained setters, which assert that the popup is READY.
        mDlg.prepare(true);
        mDlg
        .setTitle(caller().getString(R.string.qrcode_default_popup_title))
        .setMsg(qrcode)
        .addBtn(R.string.ok, null)
        .setDialogListener(mDlgListener)
        .showAsPopup();
    }

    @Override
    protected void onCancelProcess() {
        mDlg.dismissIf(PopupDef.PopupDismissParam.createCancelled());
    }

    @Override
    protected void onFinish() {
    }

}
