/*
 * Shows a view built by the subclass as a dropdown below an anchor view, with a size the subclass
 * chooses. Callers run prepare() and then show(anchor). Every dismissal clears the window, whether
 * it comes from dismiss(), a tap on the mask or the window closing itself, so prepare() must run
 * again before the next show. onShow runs just before the window appears, and onDismiss runs after
 * it closes.
 */
package com.yunos.tvhelper.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public abstract class DropdownBase
{
    private String tag() {
        return LogEx.tag(this);
    }

    private PopupWindow mPW;
    protected Activity mCaller;

    public DropdownBase(Activity caller) {
        mCaller = caller;
    }

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener()
    {
        @Override
        public void onDismiss() {
            LogEx.i(tag(), "hit");
            // This runs for every dismissal, so the onDismiss hook fires once per close, whatever
            // started it.
            mPW = null;
            DropdownBase.this.onDismiss();
        }
    };

    private View.OnClickListener mMaskClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener mContentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
        }
    };

    public final void prepare() {
        AssertEx.logic("duplicated called", null == mPW);

        View v = createDropdownView();

        // mask view
        View view = v.findViewById(R.id.dropdown_mask);
        if (null != view) {
            view.setOnClickListener(mMaskClickListener);
        }

        // content view
        view = v.findViewById(R.id.dropdown_content);
        if (null != view) {
            view.setOnClickListener(mContentClickListener);
        }

        mPW = new PopupWindow(v, getContentViewWidth(), getContentViewHeight());
        mPW.setFocusable(true);
        mPW.setTouchable(true);
        mPW.setOutsideTouchable(true);

        // PopupWindow relies on having a background for outside-touch and back-key dismissal, and
        // a zero colour keeps that background invisible.
        mPW.setBackgroundDrawable(new ColorDrawable(0)); // transparent color

        mPW.setOnDismissListener(mDismissListener);
    }

    public final void show(View anchor) {
        AssertEx.logic("not prepared", null != mPW);
        AssertEx.logic("duplicated show", ! mPW.isShowing());
        AssertEx.logic("null anchor", null != anchor);

        onShow();
        mPW.showAsDropDown(anchor);
    }

    public final void dismiss() {
        if (mPW != null && mPW.isShowing()) {
            LogEx.i(tag(), "dismiss, caller: " + LogEx.getCaller());
            PopupWindow pwBak = mPW;
            // The field is cleared before the window is dismissed, so the dismiss listener and any
            // repeated dismiss() call find no live window.
            mPW = null;
            pwBak.dismiss();
        }
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected abstract View createDropdownView();
    protected abstract int getContentViewWidth();
    protected abstract int getContentViewHeight();
}
