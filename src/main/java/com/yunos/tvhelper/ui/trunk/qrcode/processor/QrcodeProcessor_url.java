/*
 * Handles codes that Android's URLUtil accepts as URLs, asking in a popup with OK and Cancel
 * whether to open the address. OK starts an ACTION_VIEW intent for the code and reports
 * bExitCamera true. Cancel, or dismissing the popup, reports false. Cancelling the processor
 * closes the popup.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.trunk.R;

public class QrcodeProcessor_url extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }
    
    public static boolean isRecognized(String qrcode) {
        return URLUtil.isValidUrl(qrcode);
    }

    private AppDlg mDlg = new AppDlg();
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId emBtnId, Object att) {
            if (DlgDef.DlgBtnId.POSITIVE == emBtnId) {
                // start browser to open the url
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcode()))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity throws when no app can handle the URI; the error becomes a toast
                // and a log entry.
                try {
                    caller().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(caller(), caller().getString(R.string.qrcode_url_err_noviewer), Toast.LENGTH_SHORT).show();
                    LogEx.e(tag(), "open url failed: " + e);
                }
                
                // Reports true whether or not a viewer was found.
                notifyQrcodeProcessed(true);
            } else {
                notifyQrcodeProcessed(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            // A dismissal goes through the negative-button branch, so both paths report false.
            onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    @Override
    protected void onStartProcess(String qrcode) {
        mDlg.setCaller(caller());
        mDlg.prepare(true);
        mDlg.setDlgListener(mDlgListener)
            .dlgView()
                .setTitle(R.string.qrcode_url_popup_title)
                .setMsg(caller().getString(R.string.qrcode_url_popup_msg, qrcode))
            .btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null)
                ;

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
