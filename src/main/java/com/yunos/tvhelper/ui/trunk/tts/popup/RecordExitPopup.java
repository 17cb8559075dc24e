/*
 * Two-button popup. Cancel closes only the popup, while continue finishes the caller and then
 * closes the popup. Both buttons share one listener, which tells them apart by view id.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;

public class RecordExitPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.record_exit_popup, parent);
    }


    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {
        view.findViewById(R.id.record_exit_cancel).setOnClickListener(mOnclickListener);
        view.findViewById(R.id.record_exit_continue).setOnClickListener(mOnclickListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.record_exit_cancel) {
                // dismiss
                dismissIf();
            } else {
                caller().finish();
                dismissIf();
            }
        }
    };

}
