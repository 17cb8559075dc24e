/*
 * Popup that only inflates a fixed record-check layout. It wires no listeners, so any interaction
 * comes from the layout itself or from the base popup.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;

public class RecordCheckPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.record_check, parent);
    }


    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {

    }

}
