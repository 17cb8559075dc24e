/*
 * A text button for the title bar that inflates a TextView and colors it by the title bar's style.
 * Text, color and a click listener can be set before or after the view exists. Values set too
 * early are held in fields and replayed in onViewCreated, after the style color, so an explicit
 * color overrides the style default. Each replayed field is cleared afterwards.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;

public class TitleElem_text extends BaseTitleElem {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    public void setText(final String text) {
        // Null or empty text is rejected.
        AssertEx.logic(StrUtil.isValidStr(text));

        if (stat().haveView()) {
            view(TextView.class).setText(text);
        } else {
            mText = text;
        }
    }

    public void setTextColor(final int colorResId) {
        if (stat().haveView()) {
            // A ColorStateList keeps the selector's per-state colors instead of one fixed color.
            view(TextView.class).setTextColor(getResources().getColorStateList(colorResId));
        } else {
            // A value of 0 means "no color queued", which matches the field's default.
            mTextColorResId = colorResId;
        }
    }

    @Override
    public void setClickListener(final View.OnClickListener listener) {
        AssertEx.logic(null != listener);

        if (stat().haveView()) {
            // The listener goes on the root view, so the whole button area responds to clicks.
            view().setOnClickListener(listener);
        } else {
            // Only the last listener set before the view exists is kept.
            mClickListener = listener;
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.titleelem_text, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The style color is applied first, and any queued color below replaces it.
        if (UiAppDef.TitlebarStyle.DEFAULT == titlebar().style()) {
            view(TextView.class).setTextColor(getResources().getColorStateList(R.color.textcolor_5));
        } else if (UiAppDef.TitlebarStyle.DARK == titlebar().style()) {
            view(TextView.class).setTextColor(getResources().getColorStateList(R.color.textcolor_1));
        } else {
            // Only the DEFAULT and DARK styles are handled.
            AssertEx.logic(false);
        }

        if (StrUtil.isValidStr(mText)) {
            setText(mText);
            mText = null;
        }

        if (null != mClickListener) {
            setClickListener(mClickListener);
            mClickListener = null;
        }

        if (0 != mTextColorResId) {
            setTextColor(mTextColorResId);
            mTextColorResId = 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private String mText;
    private View.OnClickListener mClickListener;
    private int mTextColorResId;
}
