/*
 * A fragment that only inflates the voice-input layout; all behaviour lives in the views of that
 * layout.
 */
package com.yunos.tvhelper.ui.rc.asr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;

/**
 * The voice-input button and panel over a remote-control page; its view is an AsrView, which
 * places the button on the page's AsrPlaceholder.
 */
public class AsrFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; true would add it twice.
        return inflater.inflate(R.layout.rc_asr_view, container, false);
    }
}
