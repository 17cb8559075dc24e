/*
 * Row view of the push message list: the three child views are looked up once the layout is
 * inflated, and the setters only write into them.
 */
package com.yunos.tvhelper.ui.trunk.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.trunk.R;

/**
 * One row of the message list: the text, the time it was sent and a dot while it is unread.
 */
public class PushmsgItemView extends LinearLayout {

    private TextView mContentView;
    private TextView mTimeView;
    private View mUnreadView;

    public PushmsgItemView(Context context) {
        super(context);
    }

    public PushmsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushmsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The setters depend on these lookups, so they may only be called on a view inflated from
        // a layout holding these ids; until then, or without the ids, the fields stay null.
        super.onFinishInflate();
        mContentView = (TextView) findViewById(R.id.pushmsg_item_content);
        mTimeView = (TextView) findViewById(R.id.pushmsg_item_time);
        mUnreadView = findViewById(R.id.pushmsg_item_unread);
    }

    public void setMsgContent(String text) {
        mContentView.setText(text);
    }

    public void setMsgTime(String time) {
        mTimeView.setText(time);
    }

    public void setReadFlag(boolean read) {
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows keep the same
        // layout.
        mUnreadView.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
    }
}
