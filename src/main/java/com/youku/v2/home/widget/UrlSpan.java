/*
 * A clickable text span that opens mUrl through Nav when tapped and draws in a fixed colour with
 * no underline.
 */
package com.youku.v2.home.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taobao.android.nav.Nav;

public class UrlSpan extends ClickableSpan {
    protected String mUrl;
    protected String mText;
    protected int mColor;
    private String mPage;

    public UrlSpan(String url, String text, int color, String page) {
        mUrl = url;
        mText = text;
        mColor = color;
        mPage = page;
    }

    @Override
    public void onClick(View widget) {
        // Skipped when the view or its context is null, because Nav is built from a context.
        if (widget != null && widget.getContext() != null) {
            Nav.from(widget.getContext()).toUri(mUrl);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour and underline are set after the default link styling, so they replace it.
        super.updateDrawState(ds);
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }

}
