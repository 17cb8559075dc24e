/*
 * Fallback processor that shows a scanned code's raw text. onStartProcess builds and shows the
 * dialog, the listener ends processing on any close, and onCancelProcess dismisses the dialog when
 * processing is stopped from outside.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * A code no other processor knows: its text is shown in a dialog with one OK button. Closing the
 * dialog either way ends processing unhandled, so the camera scans on.
 */
public class QrcodeProcessor_default extends BaseQrcodeProcessor {

    /**
     * One dialog per processor, shared by start and cancel so cancel can dismiss the one that
     * start showed.
     */
    private final AppDlg mDlg = new AppDlg();

    public QrcodeProcessor_default(String qrcode) {
        super(qrcode);
    }

    private final DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object att) {
            notifyQrcodeProcessed(false);
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            notifyQrcodeProcessed(false);
        }
    };

    @Override
    protected void onStartProcess() {
        mDlg.setCaller(caller());
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(true));
        // reset clears any earlier buttons so only the POSITIVE button is shown; its attachment is
        // null because the listener ignores it, and a touch outside closes the dialog too.
        mDlg.setDlgListener(mDlgListener)
            .dlgView()
                .setTitle(R.string.qrcode_default_popup_title)
                .setMsg(qrcode())
            .btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null);
        mDlg.showAsPopup();
    }

    @Override
    protected void onCancelProcess() {
        mDlg.dismissIf();
    }

    @Override
    protected void onFinish() {
    }
}
