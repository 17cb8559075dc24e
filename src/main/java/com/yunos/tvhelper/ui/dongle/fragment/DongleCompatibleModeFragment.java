/*
 * Shows the compatible-mode page. The start button adds the scan_device_with_wifi state on top and
 * passes this fragment's arguments along. The other button opens a one-button tip dialog, which is
 * dismissed when its button is pressed or when the view is destroyed. Back navigation from this
 * page returns to the Wi-Fi input page.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPageNavigator;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;

/**
 * 兼容模式页面
 */
public class DongleCompatibleModeFragment extends DonglePairBaseStateFragment implements
        View.OnClickListener, IPageNavigator {
    /**
     * Null until the tip button is first pressed; each press creates a new dialog and stores it
     * here.
     */
    private DongleAppDlg mDlg = null;
    /**
     * Every button click dismisses the dialog held in mDlg.
     */
    private DlgDef.IDlgBtnsClickListener mDlgListener = new DlgDef.IDlgBtnsClickListener() {
        @Override
        public void onDlgBtnClicked(DlgBtnsView dialogView, DlgDef.DlgBtnId btn,
                                    Object obj) {
            mDlg.dismissIf();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compatible_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view().findViewById(R.id.compatible_mode_start).setOnClickListener(this);
        view().findViewById(R.id.compatible_mode_none).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.compatible_mode_start) {
            moveToState(IPairStateManager.State.scan_device_with_wifi, getArguments(), IPairStateManager.Action.add());
        } else if (v.getId() == R.id.compatible_mode_none){
            mDlg = new DongleAppDlg();
            mDlg.setCaller(activity());

            // The dialog stays open on outside touches, so the user closes it with its single
            // button.
            mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            mDlg.dlgView().hideTitle()
            .setMsg(getString(R.string.compatible_mode_invalid_tips))
            .btns().reset()
            .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_know, null)
            .setClickListener(mDlgListener).doInflate();
            mDlg.showAsPopup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards the case where the tip dialog was never opened.
        if (mDlg != null) {
            mDlg.dismissIf();
        }
    }

    @Override
    public boolean backToWifiInputPage() {
        // This page always sends back navigation to the Wi-Fi input page.
        return true;
    }
}
