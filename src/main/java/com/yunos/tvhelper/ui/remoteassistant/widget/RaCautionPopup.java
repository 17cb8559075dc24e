/*
 * Shows a caution popup from the ra_caution_layout and closes it when its OK button is tapped.
 */
package com.yunos.tvhelper.ui.remoteassistant.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.remoteassistant.R;

public class RaCautionPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.ra_caution_layout, root);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, final View contentView) {
        // The OK button is looked up in the inflated content view, so it must exist in that
        // layout.
        contentView.findViewById(R.id.ra_caution_ok).setOnClickListener(mOnclickListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf();
        }
    };
}
