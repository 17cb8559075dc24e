/*
 * Full-screen popup base. prepare() inflates a frame, lets the subclass inflate its content into
 * that frame and wraps the frame in a focusable PopupWindow. show() centres the window over the
 * activity's content view, and dismiss(arg) closes it and passes arg once to the action listener.
 * Taps on the frame outside the content close the popup when mCloseOnTouchOutside is set, and the
 * back key closes it whatever that flag says. A dismissal normally drops both the window and the
 * content view, so prepare() must run again before the next show().
 */
package com.yunos.tvhelper.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;

public abstract class PopupBase
{
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Outside taps and the back key both use this argument, so listeners cannot tell them apart; a
     * plain dismiss() passes 0.
     */
    public static final int DISMISS_PARAM_CloseOnTouchOutside = -1000;

    public interface IPopupActionListener
    {
        void onPopupShow();
        void onPopupDismiss(int arg);
    }

    private PopupWindow mPW;
    protected Activity mCaller;
    private boolean mCloseOnTouchOutside = true;
    private IPopupActionListener mPopupActionListener;
    private View mPopupContentView;

    public PopupBase(Activity caller) {
        mCaller = caller;
    }

    public final void setCloseOnTouchOutside(boolean bClose) {
        mCloseOnTouchOutside = bClose;
    }

    public final void setPopupActionListener(IPopupActionListener listener) {
        AssertEx.logic("null listener", null != listener);
        AssertEx.logic("duplicated called", null == mPopupActionListener);
        mPopupActionListener = listener;
    }

    // NOTE: prepare() must run on UI thread
    @SuppressLint("InflateParams")
    public final void prepare() {
        AssertEx.logic("duplicated called", null == mPW);

        ViewGroup frameView = (ViewGroup) mCaller.getLayoutInflater().inflate(R.layout.popupwndframe, null);
        View frameRoot = frameView;
        frameRoot.setOnClickListener(mFrameClickListener);

        AssertEx.logic(null == mPopupContentView);
        mPopupContentView = createContentView(frameView);
        // Subclasses must inflate into root with attachment, which returns root itself; a view
        // inflated on its own fails this check.
        AssertEx.logic("have you ignore the root view?", mPopupContentView == frameView);
        onContentViewCreated(mPopupContentView);

        // The content's top view is the frame's first child. It can take focus in touch mode so
        // that back-key events reach its key listener, and its no-op click handler consumes taps
        // so they never reach the frame's dismiss handler.
        View contentRoot = ((ViewGroup) frameRoot).getChildAt(0);
        contentRoot.setFocusableInTouchMode(true);
        contentRoot.setOnClickListener(mContentClickListener);
        contentRoot.setOnKeyListener(mContentOnKeyListener);

        mPW = new PopupWindow(frameRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPW.setFocusable(true);
        mPW.setTouchable(true);
        mPW.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    public final View getPopupContentView() {
        AssertEx.logic(null != mPopupContentView);
        return mPopupContentView;
    }

    public final void show() {
        AssertEx.logic("not prepared", null != mPW);
        AssertEx.logic("duplicated show", ! mPW.isShowing());

        onShow();
        View parent = mCaller.getWindow().findViewById(android.R.id.content);
        mPW.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public final void dismiss() {
        dismiss(0);
    }

    public final void dismiss(int arg) {

        if (mPW != null && mPW.isShowing()) {
            LogEx.i(tag(), "dismiss, caller: " + LogEx.getCaller());
            PopupWindow pwBak = mPW;
            // The window reference is cleared before the dismiss, so a re-entrant dismiss from a
            // hook or a listener finds nothing showing and does nothing.
            mPW = null;
            pwBak.dismiss();
            onDismiss(arg);
            // The content view is kept only if onDismiss created a new window in the meantime.
            if (null == mPW) {
                mPopupContentView = null;
            }
        }
    }

    public final boolean checkWindowTokenAvailable() {
        boolean bSucc = false;

        View view;
        // The loop runs a single pass so each failed check can break out. It returns true only
        // when the activity has a window, that window holds the content view, and that view has a
        // window token for showAtLocation to attach to.
        for(;;) {
            Window win = mCaller.getWindow();
            if (null == win) {
                LogEx.w(tag(), "no window: " + mCaller.getClass().getSimpleName());
                break;
            }

            view = win.findViewById(android.R.id.content);
            if (null == view) {
                LogEx.w(tag(), "find ID_ANDROID_CONTENT failed: " + mCaller.getClass().getName());
                break;
            }

            if (null == view.getWindowToken()) {
                LogEx.w(tag(), "get window token failed: " + mCaller.getClass().getName());
                break;
            }

            bSucc = true;
            break;
        }

        return bSucc;
    }

    protected void onContentViewCreated(View contentView) {
    }

    protected void onShow() {
        if (null != mPopupActionListener) {
            mPopupActionListener.onPopupShow();
        }
    }

    protected void onDismiss(int arg) {

        if (null != mPopupActionListener) {
            // NOTE: call listener only one time
            IPopupActionListener listenerBak = mPopupActionListener;
            mPopupActionListener = null;

            listenerBak.onPopupDismiss(arg);
        }
    }

    protected abstract View createContentView(ViewGroup root);

    private View.OnClickListener mFrameClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (mCloseOnTouchOutside) {
                dismiss(DISMISS_PARAM_CloseOnTouchOutside);
            }
        }

    };

    private View.OnClickListener mContentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
        }

    };

    private View.OnKeyListener mContentOnKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both the down and the up event of the back key count as handled, so the activity
            // does not also act on them, while the dismissal waits for the up event.
            boolean bHandled = true;

            int act = event.getAction();
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (KeyEvent.ACTION_UP == act) {
                    dismiss(DISMISS_PARAM_CloseOnTouchOutside);
                }
            } else {
                bHandled = false;
            }

            return bHandled;
        }
    };
}
