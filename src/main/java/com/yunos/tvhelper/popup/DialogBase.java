/*
 * Builds a dialog with a title, a message and a row of buttons inside the frame that the popup
 * base supplies. createContentView keeps the three views from the shared dialog layout, so
 * setTitleText, setMsgText and addBtn work only after prepare() has created the content. Every
 * added button sends its clicks through one shared listener to onBtnClicked, with the id given to
 * addBtn.
 */
package com.yunos.tvhelper.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

public abstract class DialogBase extends PopupBase
{
    private LinearLayout mBtnsView;
    private TextView mTitleView;
    private TextView mMsgView;

    public DialogBase(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        // Inflating into root attaches the layout and returns root itself, which passes the base
        // class check that the returned view is the frame.
        View content = mCaller.getLayoutInflater().inflate(R.layout.common_dialog, root);
        mTitleView = (TextView) content.findViewById(R.id.dialog_title);
        mMsgView = (TextView) content.findViewById(R.id.dialog_msg);
        mBtnsView = (LinearLayout) content.findViewById(R.id.dialog_btns);
        return content;
    }

    private View.OnClickListener mBttonClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onBtnClicked(v.getId());
        }
    };

    @SuppressLint("InflateParams")
    public void addBtn(String str, int id) {
        AssertEx.logic(StrUtil.isValidStr(str));
        TextView singleButton = (TextView) mCaller.getLayoutInflater().inflate(R.layout.dialog_btn, null);
        singleButton.setId(id);
        singleButton.setText(str);
        singleButton.setOnClickListener(mBttonClickedListener);
        // A gap view goes in before every button except the first, so three buttons give button,
        // gap, button, gap, button.
        if (mBtnsView.getChildCount() > 0) {
            mCaller.getLayoutInflater().inflate(R.layout.popup_vertical_gap, mBtnsView);
        }

        // Zero width with weight 1 gives every button an equal share of the row's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        mBtnsView.addView(singleButton, lp);
    }

    public void setTitleText(String s) {
        AssertEx.logic(StrUtil.isValidStr(s));
        mTitleView.setText(s);
    }

    public void setMsgText(String s) {
        AssertEx.logic(StrUtil.isValidStr(s));
        mMsgView.setText(s);
    }

    public abstract void onBtnClicked(int id);
}
