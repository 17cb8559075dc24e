/*
 * Builds a vertical title, message and button body from its own layout in every constructor, keeps
 * the three children, and offers chained setters. Setting a title or a message also makes it
 * visible, and the title alone can be hidden again.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;

/**
 * Dialog body: a title, a message and a DlgBtnsView. It builds its own children, so a layout only
 * names it.
 */
public class AppDlgView extends LinearLayout {

    private TextView mTitle;
    private TextView mMsg;
    private DlgBtnsView mBtns;

    public AppDlgView(Context context) {
        super(context);
        constructor();
    }

    public AppDlgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AppDlgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(VERTICAL);
        // Inflated into this view, so the layout's children become its own and the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.appdlg_view, this);
        mTitle = (TextView) findViewById(R.id.appdlg_title);
        mMsg = (TextView) findViewById(R.id.appdlg_msg);
        mBtns = (DlgBtnsView) findViewById(R.id.appdlg_btns);
    }

    public AppDlgView setTitle(int resId) {
        // Resolves the string with this view's context and goes through setTitle(String), which
        // also shows the title.
        return setTitle(getContext().getString(resId));
    }

    public AppDlgView setTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;
    }

    public AppDlgView hideTitle() {
        mTitle.setVisibility(View.GONE);
        return this;
    }

    public AppDlgView setMsg(int resId) {
        return setMsg(getContext().getString(resId));
    }

    /**
     * Takes a CharSequence, so styled text keeps its spans.
     */
    public AppDlgView setMsg(CharSequence msg) {
        mMsg.setVisibility(View.VISIBLE);
        mMsg.setText(msg);
        return this;
    }

    /**
     * The same DlgBtnsView for the life of this view; callers set up buttons on it directly.
     */
    public DlgBtnsView btns() {
        return mBtns;
    }
}
