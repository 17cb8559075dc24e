/*
 * Builds a generic popup dialog with a title, a swappable content area and a row of buttons, set
 * up through chained setters that each assert the popup is READY. Each button carries an id and an
 * attachment as view tags. A click dismisses the popup normally with those values, and the dismiss
 * hook passes them to the listener, or reports a cancel for any other dismissal. The setters use
 * views found in onContentViewCreated, so that hook has to run first.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class CommonDialog extends PopupBase {

    private TextView mTitleView;
    private ViewGroup mContentContainer;
    private ViewGroup mBtnsView;

    private PopupDef.ICommonDialogListener mDlgListener;

    private String tag() {
        return LogEx.tag(this);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            PopupDef.PopupDismissParam param = PopupDef.PopupDismissParam.createNormal();
            // addBtn stores the id tag from an int, so this unboxing cast holds for its buttons;
            // arg1 and obj later reach onBtnClicked.
            param.arg1 = (Integer) v.getTag(R.id.viewtag_commondlg_btn_id);
            param.obj = v.getTag(R.id.viewtag_commondlg_btn_att);
            dismissIf(param);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup root) {
        return inflater.inflate(R.layout.dialog_common, root);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater,
                                        View view) {
        mTitleView = (TextView)view.findViewById(R.id.dialog_title);
        mContentContainer = (ViewGroup)view.findViewById(R.id.dialog_content_container);
        mBtnsView = (ViewGroup)view.findViewById(R.id.dialog_btns);
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);

        // Without a listener the dismissal goes unreported; any non-normal dismissal, such as one
        // made with createCancelled, becomes onCancelled.
        if (null != mDlgListener) {
            if (param.isNormalDismiss()) {
                mDlgListener.onBtnClicked(this, param.arg1, param.obj);
            }
            else {
                mDlgListener.onCancelled(this);
            }
        }
    }

    public CommonDialog resetDialog() {
        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());

        // Clears the buttons and the listener but keeps the title and content.
        mBtnsView.removeAllViews();
        this.mDlgListener = null;

        return this;
    }

    public CommonDialog setTitle(String text) {
        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());

        mTitleView.setText(text);
        return this;
    }

    public CommonDialog setMsg(String text) {
        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());

        setContentLayout(R.layout.dialog_msg_common);

        // Assumes the first child inflated from dialog_msg_common is a TextView; it is child 0
        // because setContentLayout emptied the container.
        final TextView msgView = (TextView)mContentContainer.getChildAt(0);
        msgView.setText(text);
        return this;
    }

    public CommonDialog setContentLayout(int resId) {
        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());

        mContentContainer.removeAllViews();
        View.inflate(mContentContainer.getContext(), resId, mContentContainer);
        return this;
    }

    public CommonDialog addBtn(int strResId, Object attachment) {
        // The string resource id also becomes the button id, so listeners compare ids with
        // R.string values, as QrcodeProcessor_url does with R.string.ok.
        return addBtn(caller().getString(strResId), strResId, attachment);
    }
    
    public CommonDialog addBtn(String text, int id1, Object attachment) {
        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());

        // A divider precedes every button but the first, so two buttons give button, divider,
        // button.
        if (mBtnsView.getChildCount() > 0) {
            inflater().inflate(R.layout.dialog_btn_divider, mBtnsView);
        }

        inflater().inflate(R.layout.dialog_btn_item, mBtnsView);

        // inflate attaches the new button to mBtnsView, making it the last child.
        final TextView btn = (TextView)mBtnsView.getChildAt(mBtnsView.getChildCount() - 1);
        btn.setText(text);
        btn.setTag(R.id.viewtag_commondlg_btn_id, id1);
        btn.setTag(R.id.viewtag_commondlg_btn_att, attachment);
        btn.setOnClickListener(mClickListener);

        return this;
    }

    public CommonDialog setDialogListener(PopupDef.ICommonDialogListener listener) {
        AssertEx.logic(null != listener);

        AssertEx.logic("unexpected stat: " + this.getPopupStat(), PopupDef.PopupStat.READY == this.getPopupStat());
        // The listener can be set once per reset, because resetDialog clears it.
        AssertEx.logic("duplicated called", null == this.mDlgListener);

        this.mDlgListener = listener;

        return this;
    }

}
