/*
 * Shows a fixed layout in a popup with one acknowledge button, and tapping that button dismisses
 * the popup.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.hotmovie.R;

public class ForbidPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.danmaku_forbid_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        // This button's listener is the only place where this class calls dismissIf.
        View oKay = contentView.findViewById(R.id.danmaku_forbid_ok);
        oKay.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf();
        }
    };

    public void onIKnown(View v) {

    }
}
