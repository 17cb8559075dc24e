/*
 * Opens the remote-assist feature. open casts the caller to BasePermissionActivity and commits a
 * request for READ_PHONE_STATE. Rationale and denial are handled by the standard permission UIs.
 * When the permission flow ends with all permissions granted, a stored flag decides the next
 * screen. If the flag is set, or the key is absent, a guide page opens in the in-app browser.
 * Otherwise the history screen opens when saved history is non-empty, and the call screen opens
 * when it is not. If a permission is refused, nothing opens.
 */
package com.yunos.tvhelper.ui.remoteassistant;

import android.Manifest;
import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_ra;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaCallActivity;
import com.yunos.tvhelper.ui.remoteassistant.activity.RaHistoryActivity;
import com.yunos.tvhelper.ui.remoteassistant.util.RaHistoryManager;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Collections;
import java.util.List;

class UiRemoteAssistantBu extends LegoBundle implements IUiApi_ra {

    // logger
    private String tag() {
        return LogEx.tag(this);
    }

    // lifecycle

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    /**
     * Only one permission is listed. All navigation happens in onFinished, so no remote-assist
     * screen opens before the permission flow completes.
     */
    private UiAppDef.IPermissionReq mPermissionReq_ra = new UiAppDef.IPermissionReq() {

        @Override
        public List<String> getExpectedPermissions() {
            return Collections.singletonList(Manifest.permission.READ_PHONE_STATE);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity caller, String permission) {
            new StdPermissionRationaleUi().show(caller, permission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity caller, String permission) {
            new StdPermissionDeniedUi().show(caller, permission);
        }

        @Override
        public void onFinished(BasePermissionActivity caller, boolean bAllGranted, Object... objs) {
            if (bAllGranted) {
                // The key defaults to true, so the guide is shown whenever the flag has never been
                // written; this class only reads it.
                if(SpMgr.getInst().versionSp().getBoolean("show_remote_assist_guide", true)) {
                    UiApiBu.h5().openBrowser(caller, new UiH5Public.UiH5Opt("https://help.example/remotehelp-index.html").setUtPage(UtPublic.UtPage.REMOTE_ASSIST_GUIDE));
                } else {
                    // A null history and an empty history both lead to RaCallActivity; only a list
                    // with at least one entry opens RaHistoryActivity.
                    if (RaHistoryManager.getRaHistory() != null && RaHistoryManager.getRaHistory().size() > 0) {
                        RaHistoryActivity.open(caller);
                    } else {
                        RaCallActivity.open(caller);
                    }
                }
            }
        }
    };

    // IUiApi_ra

    @Override
    public void open(Activity caller) {
        // The caller must be a BasePermissionActivity, or the cast throws ClassCastException
        // before any permission request is made.
        BasePermissionActivity bpa = (BasePermissionActivity) caller;
        bpa.commitPermissionReq(mPermissionReq_ra);
    }
}
