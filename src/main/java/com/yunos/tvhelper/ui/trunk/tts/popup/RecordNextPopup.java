/*
 * Popup with a single acknowledge button that dismisses it. Nothing else in the layout gets a
 * listener.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;

public class RecordNextPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.record_next_popup, parent);
    }


    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {
        view.findViewById(R.id.btn_i_known).setOnClickListener(mOnclickListener);

    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Because of the id check, attaching this listener to any other view would have no
            // effect on that view.
            if (v.getId() == R.id.btn_i_known) {
                dismissIf();
            }
        }
    };

}
