/*
 * Base for full-screen popups shown at the bottom of an activity. prepare wraps the subclass's
 * content, built by createContentView, in a frame and creates the PopupWindow; show then runs the
 * onShow hook and displays it over the activity's content view. dismiss closes the window and runs
 * onDismiss, which passes the close reason to a one-shot IPopupActionListener. Frame taps, content
 * clicks and the back key lead to dismiss as two flags allow.
 */
package com.yunos.tvhelper.popupwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

/** 弹出窗口的基类
 */
public abstract class NewPopupBase {

    /**
     * onPopupDismiss receives the int given to dismiss, 0 for a plain dismiss.
     */
    public interface IPopupActionListener {
        void onPopupShow();
        void onPopupDismiss(int arg);
    }

    /**
     * Close reason for a tap on the frame and also for the back key.
     */
    public static final int DISMISS_PARAM_CloseOnTouchOutside = -1000;

    private String tag() {
        return LogEx.tag(this);
    }

    public NewPopupBase(Activity caller) {
        mCaller = caller;
    }

    public final void setCloseOnTouchOutside(boolean bClose) {
        mCloseOnTouchOutside = bClose;
    }

    public final void setPopupActionListener(IPopupActionListener listener) {
        AssertEx.logic("null listener", listener != null);
        // onDismiss clears the listener, so a new one may be set after each close.
        AssertEx.logic("duplicated called", mPopupActionListener == null);

        mPopupActionListener = listener;
    }

    @SuppressLint("InflateParams")
    public final void prepare() {
        AssertEx.logic("duplicated called", mPW == null);

        ViewGroup frameView = (ViewGroup) mCaller.getLayoutInflater().inflate(
                R.layout.popupwndframe, null);

        frameView.setOnClickListener(mFrameClickListener);

        AssertEx.logic(mPopupContentView == null);
        mPopupContentView = createContentView(frameView);
        // Subclasses must inflate into root and return root itself.
        AssertEx.logic("have you ignore the root view?",
                mPopupContentView == frameView);
        onContentViewCreated(mPopupContentView);

        // 外层点击后消失
        View v = frameView.getChildAt(0);
        // Child 0 is the inflated content; focus in touch mode lets its key listener get the back
        // key, and its click closes the popup only after setEnableOutsideCancel(true).
        v.setFocusableInTouchMode(true);
        v.setOnClickListener(mContentClickListener);
        v.setOnKeyListener(mContentOnKeyListener);

        mPW = new PopupWindow(frameView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPW.setFocusable(true);
        mPW.setTouchable(true);
        mPW.setOutsideTouchable(true);
        mPW.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    protected abstract View createContentView(ViewGroup root);

    protected void onContentViewCreated(View contentView) {

    }

    public final View getPopupContentView() {
        AssertEx.logic(mPopupContentView != null);
        return mPopupContentView;
    }

    public final void show() {
        AssertEx.logic("not prepared", mPW != null);
        AssertEx.logic("duplicated show", !mPW.isShowing());

        // onShow runs before the window appears, so subclasses can size views first.
        onShow();

        // show
        View parent = mCaller.getWindow().findViewById(android.R.id.content);
        mPW.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    protected void onShow() {
        if (mPopupActionListener != null) {
            mPopupActionListener.onPopupShow();
        }
    }

    public final void dismiss() {
        dismiss(0);
    }

    public final void dismiss(int arg) {
        // Closing an unprepared or already hidden popup does nothing.
        if (mPW == null || !mPW.isShowing()) {
            return;
        }

        LogEx.i(tag(), "dismiss, caller: " + LogEx.getCaller());

        PopupWindow pwBak = mPW;
        // mPW is cleared before PopupWindow.dismiss, so a dismiss re-entered from that call sees
        // null and returns.
        mPW = null;
        pwBak.dismiss();

        onDismiss(arg);
    }

    protected void onDismiss(int arg) {
        // The listener is cleared before it is called, so it fires once per registration and may
        // set a new listener from inside the callback.
        if (mPopupActionListener != null) {
            // save
            IPopupActionListener bak = mPopupActionListener;

            // clear
            mPopupActionListener = null;

            // call
            bak.onPopupDismiss(arg);
        }
    }

    /**
     * True only when the activity has a window, the window holds the content view that show
     * anchors to, and that view has a window token.
     */
    public final boolean checkWindowTokenAvailable() {
        boolean bRet = false;

        // Each failed check breaks out of the do/while(false) to return false.
        do {
            Window win = mCaller.getWindow();

            if (win == null) {
                LogEx.w(tag(), "no window: " + mCaller.getClass().getSimpleName());
                break;
            }

            View v = win.findViewById(android.R.id.content);
            if (null ==  v) {
                LogEx.w(tag(), "find ID_ANDROID_CONTENT failed: " + mCaller.getClass().getName());
                break;
            }

            IBinder binder = v.getWindowToken();
            if (binder == null) {
                LogEx.w(tag(), "get window token failed: " + mCaller.getClass().getName());
                break;
            }

            bRet = true;
        } while (false);

        return bRet;
    }

    private View.OnClickListener mFrameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on the frame around the content closes with the outside-touch reason unless
            // setCloseOnTouchOutside(false) was called.
            if (mCloseOnTouchOutside) {
                dismiss(DISMISS_PARAM_CloseOnTouchOutside);
            }
        }
    };

    private View.OnClickListener mContentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(enableOutsideCancel){
                dismiss();
            }
        }
    };

    private View.OnKeyListener mContentOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bHandled = true;

            final int act = event.getAction();

            // Back is consumed on both down and up but closes only on up; other keys pass through
            // unhandled.
            if (KeyEvent.KEYCODE_BACK == keyCode) { // 按后退键
                if (KeyEvent.ACTION_UP == act) {
                    dismiss(DISMISS_PARAM_CloseOnTouchOutside);
                }
            } else {
                bHandled = false;
            }

            return bHandled;
        }
    };

    private Boolean enableOutsideCancel = false;
    protected Activity mCaller;

    private PopupWindow mPW;

    private View mPopupContentView;

    private IPopupActionListener mPopupActionListener;

    private boolean mCloseOnTouchOutside = true;

    public final void setEnableOutsideCancel(Boolean flag){
        enableOutsideCancel = flag;
    }

}
