/*
 * A popup whose content is the dongle_app_dlg layout, used as a dialog; callers configure message
 * and buttons through dlgView(), then call doInflate and showAsPopup, as the pairing back-press
 * prompt does.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.dongle.R;

public class DongleAppDlg extends PopupBase {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dongle_app_dlg, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {

    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
    }

    /**
     * Typed access to the dialog view in the popup content, through the base class's view(Class)
     * lookup.
     */
    public AppDlgView dlgView() {
        return view(AppDlgView.class);
    }

}
