/*
 * Shows a dialog explaining why a permission is needed and turns its buttons into PermissionUiOp
 * responses on the BasePermissionActivity that asked. The positive button ends the whole request
 * run and opens the system app-details settings screen. The negative button, and cancelling, skip
 * just this permission.
 */
package com.yunos.tvhelper.ui.app.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef.PermissionUiOp;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.DlgBtnId;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.IAppDlgListener;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupOpt;

public class StdPermissionDeniedUi {
    private AppDlg mDlg;

    private String tag() {
        return LogEx.tag(this);
    }

    public void show(BasePermissionActivity activity, String permission) {
        AssertEx.logic(activity != null);

        AssertEx.logic(StrUtil.isValidStr(permission));
        // An instance backs a single dialog; calling show while mDlg is already set trips this
        // assertion.
        AssertEx.logic("duplicated called", mDlg == null);
        mDlg = new AppDlg();

        mDlg.setCaller(activity);
        // Touching outside does not close the dialog, so the request stays in WAITING_UI until a
        // button or a cancel reaches the listener.
        mDlg.prepare(new PopupOpt().setCloseOnTouchOutside(false));
        mDlg.setDlgListener(mDlgListener);
        mDlg.dlgView()
                .setTitle(R.string.permission_rationale_title)
                .setMsg(PermissionTextUtils.getUsageDescByPermission(permission))
                .btns()
                .reset()
                .setBtn(DlgBtnId.POSITIVE, R.string.permission_go_setting, null)
                .setBtn(DlgBtnId.NEGATIVE, R.string.permission_cancel, null)
                .setHighlightedBtn(DlgBtnId.POSITIVE);

        mDlg.showAsPopup();
    }

    private IAppDlgListener mDlgListener = new IAppDlgListener() {

        @Override
        public void onCancelled(AppDlg dlg) {
            // A cancel is handled exactly like the negative button.
            onBtnClicked(dlg, DlgBtnId.NEGATIVE, null);
        }

        @Override
        public void onBtnClicked(AppDlg dlg, DlgBtnId btnId, Object userParam) {
            // The activity is recovered from the dialog's caller, which show sets.
            final BasePermissionActivity a = (BasePermissionActivity)mDlg.caller();
            if (DlgBtnId.POSITIVE == btnId) {
                // CANCEL is sent before leaving for settings, so the activity's pending request
                // finishes and resets instead of waiting while the user is away.
                a.onPermissionUiResp(PermissionUiOp.CANCEL);

                // 跳转到系统的应用详情设置页
                a.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + LegoApp.ctx().getPackageName())));
            }
            else if (DlgBtnId.NEGATIVE == btnId) {
                // NEXT drops only this permission and lets the activity move on to the next one in
                // its queue.
                a.onPermissionUiResp(PermissionUiOp.NEXT);
            }
        }
    };
}
