/*
 * Checks the coarse location permission. When it is missing, a popup lets the user either open
 * this app's system settings page or leave the calling activity. Touching outside does not close
 * the popup, so one of its two buttons decides the outcome.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.DlgBtnId;
import com.yunos.tvhelper.ui.app.dialog.DlgDef.IDlgBtnsClickListener;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.fragment.DongleAppDlg;

public class PermissionUtils {

    /**
     * Returns true at once when the permission is granted. Otherwise it shows the dialog and still
     * returns true, before the user has chosen.
     */
    public static boolean checkLocationPermission(final Activity context) {

        if (PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            return true;

        }

        final DongleAppDlg dlg = new DongleAppDlg();
        dlg.setCaller(context);
        dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        dlg.dlgView().hideTitle().setMsg(context.getString(R.string.dongle_request_location_tips))
                .btns().reset().setBtn(DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                .setBtn(DlgBtnId.POSITIVE, R.string.dongle_dlg_ok, null)
                .setClickListener(new IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView dlgView, DlgBtnId btnId, Object curFocus) {

                        // Dismisses on both branches, before another activity starts or the caller
                        // finishes.
                        dlg.dismissIf();
                        if (btnId == DlgBtnId.POSITIVE) {

                            Intent intent = new Intent();
                            // Opens the details page for this package, where the permission can be
                            // granted by hand.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);

                        } else {

                            // Choosing cancel finishes the calling activity.
                            context.finish();
                        }
                    }
                }).doInflate();
        dlg.showAsPopup();

        return true;


    }
}
