/*
 * Shows a rationale dialog for one permission and reports the user's choice back to the calling
 * BasePermissionActivity. show stores the activity as the dialog's caller, and the listener later
 * casts it back to send RETRY for the positive button, or NEXT for the negative button or a
 * cancel. An instance can show only once, because show asserts mDlg is null and nothing resets it.
 */
package com.yunos.tvhelper.ui.app.permission;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

public class StdPermissionRationaleUi {

    private AppDlg mDlg;

    private String tag() {
        return LogEx.tag(StdPermissionRationaleUi.this);
    }

    public void show(BasePermissionActivity ctx, String aPermission) {
        AssertEx.logic(ctx != null);
        AssertEx.logic(StrUtil.isValidStr(aPermission));
        // A second show on the same instance fails this assertion, since mDlg is set below and
        // never cleared.
        AssertEx.logic("duplicated called", null == mDlg);

        mDlg = new AppDlg();
        mDlg.setCaller(ctx);
        // Touching outside does not close the dialog, so the user must pick a button or cancel.
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mDlg.setDlgListener(mDlgListener)
            .dlgView().setTitle(R.string.permission_rationale_title)
            .setMsg(PermissionTextUtils.getUsageDescByPermission(aPermission))
            .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.permission_allow, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.permission_cancel, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE)
        ;

        mDlg.showAsPopup();
    }

    /**
     * Routes both the buttons and a cancel to one of the two responses on the activity.
     */
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onCancelled(AppDlg aDlg) {
            // cancelling the dialog counts as declining
            onBtnClicked(aDlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }

        @Override
        public void onBtnClicked(AppDlg aDlg, DlgDef.DlgBtnId aBtnId, Object aExtra) {
            if (DlgDef.DlgBtnId.POSITIVE == aBtnId) {
                // The caller set in show is read back here, so it must still be the
                // BasePermissionActivity passed in.
                final BasePermissionActivity ctx = (BasePermissionActivity) mDlg.caller();
                ctx.onPermissionUiResp(UiAppDef.PermissionUiOp.RETRY);
                return;
            }

            // Any button id other than POSITIVE or NEGATIVE is ignored and sends no response.
            if (DlgDef.DlgBtnId.NEGATIVE == aBtnId) {
                final BasePermissionActivity ctx = (BasePermissionActivity) mDlg.caller();
                ctx.onPermissionUiResp(UiAppDef.PermissionUiOp.NEXT);
                return;
            }
        }
    };

}
