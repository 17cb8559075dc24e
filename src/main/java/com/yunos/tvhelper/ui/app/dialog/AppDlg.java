/*
 * Turns button clicks of its AppDlgView into a normal dismissal that carries the button. Once the
 * popup is dismissed, it maps that back to a listener call: onBtnClicked for a normal dismissal,
 * onCancelled for any other.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

/**
 * Popup holding an AppDlgView. A button click dismisses it and reports the button to the dialog
 * listener; any other dismissal reports a cancel.
 */
public class AppDlg extends PopupBase {

    private DlgDef.IAppDlgListener mDlgListener;

    private String tag() {
        return LogEx.tag(this);
    }

    private DlgDef.IDlgBtnsClickListener mBtnsClickListener = new DlgDef.IDlgBtnsClickListener() {
        @Override
        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object att) {
            PopupDef.PopupDismissParam param = PopupDef.PopupDismissParam.createNormal();
            // The button travels as its ordinal, and onPopupDismissedIf turns it back with
            // values()[arg1]; e.g. NEGATIVE is 1, and values()[1] is NEGATIVE.
            param.arg1 = btnId.ordinal();
            param.obj = att;
            dismissIf(param);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup rootView) {
        return inflater.inflate(R.layout.appdlg, rootView);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        // Wired once the content exists, so every click of the dialog's button row reaches
        // mBtnsClickListener.
        dlgView().btns().setClickListener(mBtnsClickListener);
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        // super runs first, so the dialog listener hears the outcome after the base popup has
        // handled the dismissal.
        super.onPopupDismissedIf(param);

        // Without a listener the popup still closes, but nothing is reported.
        if (null != mDlgListener) {
            if (param.isNormalDismiss()) {
                mDlgListener.onBtnClicked(this, DlgDef.DlgBtnId.values()[param.arg1], param.obj);
            } else {
                mDlgListener.onCancelled(this);
            }
        }
    }

    public AppDlg setDlgListener(DlgDef.IAppDlgListener listener) {
        mDlgListener = listener;
        return this;
    }

    public AppDlgView dlgView() {
        return view(AppDlgView.class);
    }
}
