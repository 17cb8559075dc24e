/*
 * Popup that holds the bind info for a recording session. Tapping its acknowledge text opens the
 * recording screen with that info, then closes the popup.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordingActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;

public class RecordAttentionPopup extends PopupBase {

    private TextView mTvKnown;
    private TtsBindInfo mTtsBindInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.record_attention_popup, parent);
    }

    /**
     * The bind info is stored as given and is only read when the acknowledge text is tapped.
     */
    public RecordAttentionPopup(com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo bindInfo) {
        mTtsBindInfo = bindInfo;
    }


    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {

        mTvKnown = (TextView) view.findViewById(R.id.record_i_known);
        mTvKnown.setOnClickListener(mOnClickListener);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The cast requires the popup's caller to be a BaseActivity. The bind info is passed
            // on unchanged, including null if the popup was built with null.
            RecordingActivity.open((BaseActivity) caller(), mTtsBindInfo);
            dismissIf();
        }
    };
}
