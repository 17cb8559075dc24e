/*
 * Builds a simple dialog on PopupBase. It inflates a shared dialog layout into the wrapper, looks
 * up the title, message and button-row views once they exist, and turns each button click into
 * dismissIf with that button's id. The dismiss value reaches a one-shot listener through
 * onDismiss. The setters and addBtn dereference the looked-up views, so they need prepare first.
 */
package com.yunos.tvhelper.newpopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

public abstract class DialogBase extends PopupBase {

    public interface IDialogListener {
        void onResult(int dismissParam);
    }

    private TextView mTitleView;
    private TextView mMsgView;
    private LinearLayout mBtnsView;
    private IDialogListener mDialogListener;
    /**
     * The clicked button's id becomes the dismiss param, and dismissIf ignores the click unless
     * the popup is showing.
     */
    private View.OnClickListener mBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf(v.getId());
        }
    };

    public DialogBase(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        // Inflating with root attaches the layout and returns the wrapper itself, which prepare
        // asserts.
        return LayoutInflater.from(mCaller).inflate(R.layout.common_dialog_new, root);
    }

    @Override
    protected void onContentViewCreated() {
        mTitleView = (TextView) getPopupContentView().findViewById(R.id.dialog_title);
        mMsgView = (TextView) getPopupContentView().findViewById(R.id.dialog_msg);
        mBtnsView = (LinearLayout) getPopupContentView().findViewById(R.id.dialog_btns);
    }

    @Override
    protected void onDismiss(int param) {
        super.onDismiss(param);

        if (null != mDialogListener) {
            // The listener is cleared before it is called, so it fires at most once per
            // registration and can be set again inside onResult.
            IDialogListener listenerBak = mDialogListener;
            mDialogListener = null;
            listenerBak.onResult(param);
        }
    }

    public void setTitleText(String s) {
        AssertEx.logic(StrUtil.isValidStr(s));
        mTitleView.setText(s);
    }

    public void setMsgText(String s) {
        AssertEx.logic(StrUtil.isValidStr(s));
        mMsgView.setText(s);
    }

    @SuppressLint("InflateParams")
	public void addBtn(String str, int id) {
        AssertEx.logic(StrUtil.isValidStr(str));
        // Positive ids stay apart from the negative dismiss codes -999 and -1000.
        AssertEx.logic(id > 0);

        TextView singleButton = (TextView) mCaller.getLayoutInflater().inflate(R.layout.dialog_btn, null);
        singleButton.setId(id);
        singleButton.setText(str);
        singleButton.setOnClickListener(mBtnClickedListener);

        // A gap goes before every button but the first, so three buttons give button, gap, button,
        // gap, button.
        if (mBtnsView.getChildCount() > 0) {
            mCaller.getLayoutInflater().inflate(R.layout.popup_vertical_gap, mBtnsView);
        }

        // Zero width with weight 1 makes the buttons share the row's width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mBtnsView.addView(singleButton, lp);
    }

    public void setDialogListener(IDialogListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated called", null == mDialogListener);

        mDialogListener = listener;
    }
    
}
