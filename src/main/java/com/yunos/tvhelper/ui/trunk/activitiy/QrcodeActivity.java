/*
 * Opens the QR code screen only after the camera permission is granted. open hands a shared static
 * permission request, together with the forIdcDiag flag, to commitPermissionReq. The request asks
 * for CAMERA, shows standard rationale and denial UIs, and calls doOpen with that flag once
 * everything is granted. doOpen either shows an H5 guide page instead or starts this activity,
 * whose onCreate passes the flag on to QrcodeFragment.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.trunk.qrcode.QrcodeFragment;
import com.yunos.tvhelper.ui.trunk.utils.IdcdiagGuideHelper;

import java.util.Collections;
import java.util.List;

public class QrcodeActivity extends BaseActivity {

    /**
     * Boolean extra that carries forIdcDiag from doOpen to onCreate; when it is missing, it reads
     * as false.
     */
    private static final String EXTRA_FOR_IDC_DIAG = "for_idc_diag";

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity fromActivity, boolean forIdcDiag) {
        fromActivity.commitPermissionReq(mPermissionReq, forIdcDiag);
    }

    /**
     * Static and without fields, so one instance serves every open call; per-call data arrives
     * through the args varargs.
     */
    private static UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public List<String> getExpectedPermissions() {
            return Collections.singletonList(Manifest.permission.CAMERA);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity srcActivity, String permission) {
            new StdPermissionRationaleUi().show(srcActivity, permission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity srcActivity, String permission) {
            new StdPermissionDeniedUi().show(srcActivity, permission);
        }

        @Override
        public void onFinished(BasePermissionActivity srcActivity, boolean allGranted, Object... args) {
            // Nothing opens unless every requested permission was granted.
            if (!allGranted) {
                return;
            }

            // args[0] is expected to be the forIdcDiag value that open gave to
            // commitPermissionReq.
            doOpen((BaseActivity) srcActivity, (Boolean) args[0]);
        }

    };

    private static void doOpen(BaseActivity fromActivity, boolean forIdcDiag) {
        boolean toQrcodePage = true;

        // For example, forIdcDiag true with needShowGuide true opens the guide in the browser and
        // returns; if either is false, the QR activity starts.
        if (forIdcDiag && IdcdiagGuideHelper.needShowGuide()) {
            toQrcodePage = false;
            UiApiBu.h5().openBrowser(
                    fromActivity,
                    new UiH5Public.UiH5Opt("https://h5.example/guide/scanlinkintro.html")
                            .setUtPage(UtPublic.UtPage.IDC_DIAG_GUIDE));
        }

        if (!toQrcodePage) {
            return;
        }

        Intent intent = new Intent(fromActivity, QrcodeActivity.class).putExtra(EXTRA_FOR_IDC_DIAG, forIdcDiag);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(QrcodeFragment.create(getIntent().getBooleanExtra(EXTRA_FOR_IDC_DIAG, false)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean ignoreRacctReq() {
        return true;
    }

}
