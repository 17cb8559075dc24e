/*
 * Builds the content of a popup holding one text view, inflated into the frame that
 * NewPopupBase.prepare passes in.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public abstract class LoadingPopupWd extends NewPopupBase {
    public LoadingPopupWd(Activity caller) {
        super(caller);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        // Inflating with a non-null root attaches the layout and returns root itself, which
        // prepare requires.
        View ret = mCaller.getLayoutInflater().inflate(R.layout.simple_text_view, root);
        simple_text_view = (TextView) ret.findViewById(R.id.simple_text_view);

        return ret;
    }

    private TextView simple_text_view;

}
