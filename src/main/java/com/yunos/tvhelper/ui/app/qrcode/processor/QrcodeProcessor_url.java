/*
 * Handles QR codes that are web links by asking the user, in a Cancel/OK dialog, whether to open
 * the link. OK starts a view intent for the code text, and a toast appears if that fails. Every
 * close, whether OK, Cancel or a dismissal, then reports the code as processed with a null result.
 */
package com.yunos.tvhelper.ui.app.qrcode.processor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.CommonDialog;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_url extends BaseQrcodeProcessor {

    private CommonDialog mDlg = new CommonDialog();

    private PopupDef.ICommonDialogListener mDlgListener = new PopupDef.ICommonDialogListener() {

        @Override
        public void onBtnClicked(CommonDialog dlg, int id, Object attachment) {
            // Buttons are told apart by their string resource id, so the Cancel button,
            // R.string.cancel, skips straight to the notify below.
            if (R.string.ok == id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcode()));
                // The new-task flag lets the intent start from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any exception, such as no app being able to view the link, is caught so that
                // completion is still reported below.
                try {
                    caller().startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(caller(), caller().getString(R.string.qrcode_url_err_noviewer), Toast.LENGTH_SHORT).show();
                    LogEx.e(tag(), "open url failed: " + ex);
                }
            }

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

    public static boolean isRecognized(String qrcode) {
        return qrcode.startsWith("http://") || qrcode.startsWith("https://");
    }

    @Override
    protected void onStartProcess(String qrcode) {
        mDlg.setCaller(caller());
        mDlg.prepare(true);
        mDlg
        .setTitle(caller().getString(R.string.qrcode_url_popup_title))
        .setMsg(caller().getString(R.string.qrcode_url_popup_msg, qrcode))
        .addBtn(R.string.cancel, null)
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
