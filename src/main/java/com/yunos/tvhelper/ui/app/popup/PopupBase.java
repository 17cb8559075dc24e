/*
 * Base for popups built on one PopupWindow and tracked by a small state machine: IDLE until
 * prepare() builds the view tree, READY while it can be shown, SHOW while visible, and back to
 * READY once dismissed. setCaller() must come before prepare(), because inflation, showing and the
 * window-token check all go through that Activity. Subclasses put their content view inside a
 * wrapper root and get hooks after creation, on show and on dismiss. dismissIf() stores its
 * parameter in mDismissParam, and the PopupWindow's dismiss listener hands it to
 * onPopupDismissedIf. A dismissal that did not go through dismissIf() reaches that hook as a
 * cancel.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupDef.IPopupCancelEvtListener;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupDismissParam;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupOpt;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupStat;

public abstract class PopupBase {

    // ////////////////////////////////////////

    // inner

    private Activity mCaller;

    /**
     * Starts as a bare window, but prepare() may replace it with one built around the root view,
     * so a reference from getPopupWindow() taken before prepare() can point at a different
     * instance.
     */
    private PopupWindow mPW = new PopupWindow();

    private PopupOpt mOpt;

    /**
     * Moves from IDLE to READY in prepare(), from READY to SHOW in the show methods and from SHOW
     * back to READY in the dismiss listener; closeObj() resets it to IDLE.
     */
    private PopupStat mStat = PopupStat.IDLE;

    /**
     * Popup 的内容 View, 即容器 View 的唯一子 View.
     */
    private View mContentView;

    /**
     * PopupWindow 消失事件回调监听器.
     */
    private PopupWindow.OnDismissListener mPopupDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // Null when the window closed by a path other than dismissIf(), so such a close is
            // reported as a cancel.
            if (mDismissParam == null) {
                mDismissParam = PopupDismissParam.createCancelled();
            }

            final PopupDismissParam dismissParam = mDismissParam;

            // popup 消失后, mDismissParam 对象没有意义了, 将其设置为 null 以供下次消息使用.
            mDismissParam = null;

            // Returning to READY before the callback lets onPopupDismissedIf show the popup again,
            // since every show method requires READY.
            mStat = PopupStat.READY;
            onPopupDismissedIf(dismissParam); // callback
        }
    };

    /**
     * Set by dismissIf() just before the window closes and consumed once by the dismiss listener.
     */
    private PopupDismissParam mDismissParam;

    // 用户在非 popup 区域上点击任意位置, 将会触发该事件
    private IPopupCancelEvtListener mCancelEventListener = new IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            LogEx.i(tag(), "hit");
            dismissIf();
        }
    };

    // ////////////////////////////////////////

    // life cycle

    public void closeObj() {
        // Back to IDLE so setCaller() and prepare() can run again; the existing window and content
        // view are left in place until the next prepare().
        mCaller = null;
        mStat = PopupStat.IDLE;
    }

    // ////////////////////////////////////////

    // tool methods

    private String tag() {
        return LogEx.tag(this);
    }

    // ////////////////////////////////////////

    // process logic

    public PopupBase() {
    }

    public void setCaller(Activity caller) {
        AssertEx.logic(caller != null);
        // Only allowed before prepare(), which inflates through this Activity.
        AssertEx.logic("unexpected stat " + mStat, PopupStat.IDLE == mStat);
        mCaller = caller;
    }

    @SuppressLint("InflateParams")
    public void prepare(PopupOpt opt) {
        AssertEx.logic("unexpected stat " + mStat, PopupStat.IDLE == mStat);
        AssertEx.logic(opt != null);

        mOpt = opt;

        LayoutInflater inflater = LayoutInflater.from(mCaller);
        final PopupWrapperView rootView = new PopupWrapperView(mCaller);
        // createContentView must add its view to rootView and return rootView itself, as
        // inflate(layout, root, true) does; returning just the inflated child fails this check.
        AssertEx.logic("have you ignore the root view?", createContentView(inflater, rootView) == rootView);
        AssertEx.logic("popup root view should have one and only one child", 1 == rootView.getChildCount());

        // view(...) 接口返回的总是 Popup 的内容 View

        mContentView = rootView.getChildAt(0);

        // With this option the wrapper's cancel event runs dismissIf(), closing the popup as
        // cancelled.
        if (mOpt.mCloseOnTouchOutside) {
            rootView.setCancelEventListener(mCancelEventListener);
        }

        if (mOpt.mNeedMask) {
            rootView.setBackgroundResource(R.drawable.mask_bg);
        }

        // On devices from one manufacturer the window is rebuilt around rootView instead of
        // reusing the default instance.
        if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
            mPW = new PopupWindow(rootView);
        }else{
            mPW.setContentView(rootView);
        }

        mPW.setOnDismissListener(mPopupDismissListener);

        // Width is always full; each show method sets the height for its own placement.
        mPW.setWidth(LayoutParams.MATCH_PARENT);

        mPW.setFocusable(true); // make activity insensitive
        mPW.setTouchable(true);

        // READY is set before onContentViewCreated, so the subclass hook already sees a showable
        // popup.
        mStat = PopupStat.READY;

        onContentViewCreated(inflater, mContentView);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup rootView);

    protected abstract void onContentViewCreated(LayoutInflater inflater, View contentView);

    public void prepare() {
        prepare(new PopupOpt());
    }

    /**
     * Shows only from READY and with a live window token; otherwise it logs and returns without
     * changing state.
     */
    public void showAsPopup() {
        LogEx.i(tag(), "hit");

        boolean can = false;
        do {
            if (mStat != PopupStat.READY) {
                LogEx.w(tag(), "unexpected stat " + mStat);
                break;
            }

            if (!checkWindowTokenAvailable()) {
                LogEx.e(tag(), "check token failed");
                break;
            }

            can = true;
        } while (false);

        if (can) {
            mStat = PopupStat.SHOW;

            mPW.setHeight(LayoutParams.MATCH_PARENT);

            // An mAnimStyle of -1 selects the platform dialog animation, whereas the dropdown
            // variants pass mAnimStyle through unchanged.
            mPW.setAnimationStyle(-1 == mOpt.mAnimStyle ?
                    android.R.style.Animation_Dialog : mOpt.mAnimStyle);
            // Centred on the decor view with full width and height, so the wrapper and its
            // optional mask cover the whole Activity.
            mPW.showAtLocation(mCaller.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            onPopupShow(); // callback
        }
    }

    public void showAsDropdown(View anchor, int yOff) {
        AssertEx.logic(anchor != null);

        LogEx.i(tag(), "hit, anchor view: " + ViewUtil.easyViewStr(anchor));

        boolean can = false;
        do {
            if (mStat != PopupStat.READY) {
                LogEx.w(tag(), "unexpected stat " + mStat);
                break;
            }

            if (!checkWindowTokenAvailable()) {
                LogEx.e(tag(), "check token failed");
                break;
            }

            can = true;
        } while (false);

        if (can) {
            mStat = PopupStat.SHOW;

            mPW.setHeight(mPW.getMaxAvailableHeight(anchor, yOff));
            mPW.setAnimationStyle(mOpt.mAnimStyle);
            // On N and later the height from getMaxAvailableHeight is replaced by the span from
            // the anchor's visible bottom to the screen bottom; for example, a 1920 px screen and
            // an anchor ending at 400 px give 1520 px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // fit the popup to the space below the anchor
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);

                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                mPW.setHeight(height);
            }

            mPW.showAsDropDown(anchor, 0, yOff);

            onPopupShow(); // callback
        }
    }

    public PopupWindow getPopupWindow() {
        return mPW;
    }

    public void showAsDropdown(View anchor, int xOff, int yOff) {
        AssertEx.logic(anchor != null);

        LogEx.i(tag(), "hit, anchor view: " + ViewUtil.easyViewStr(anchor));

        boolean can = false;
        do {
            if (mStat != PopupStat.READY) {
                LogEx.w(tag(), "unexpected stat " + mStat);
                break;
            }

            if (!checkWindowTokenAvailable()) {
                LogEx.e(tag(), "check token failed");
                break;
            }

            can = true;
        } while (false);

        if (can) {
            mStat = PopupStat.SHOW;

            mPW.setHeight(mPW.getMaxAvailableHeight(anchor, yOff));
            mPW.setAnimationStyle(mOpt.mAnimStyle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // fit the popup to the space below and right of the anchor
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);

                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                // Width is the screen width less xOff; for example, 1080 − 40 gives 1040 px.
                int width = anchor.getResources().getDisplayMetrics().widthPixels - xOff;
                // fixed fallback height when no space is left below the anchor
                height = height == 0 ? -171 : height;
                mPW.setHeight(height);
                mPW.setWidth(width);
            }

            mPW.showAsDropDown(anchor, xOff, yOff);
            onPopupShow(); // callback
        }
    }

    protected void onPopupShow() {
        // NOP
    }

    public void dismissIf() {
        dismissIf(PopupDismissParam.createCancelled());
    }

    public void dismissIf(PopupDismissParam param) {
        AssertEx.logic(param != null);

        boolean valid = true;
        do {
            // Outside SHOW the call is only logged, so a second dismiss after the popup closed
            // does nothing.
            if (mStat != PopupStat.SHOW) {
                LogEx.i(tag(), "unexpected stat " + mStat + ", cancel");
                valid = false;
                break;
            }
        } while (false);

        if (valid) {
            LogEx.i(tag(), "param: " + param);

            AssertEx.logic(mDismissParam == null); // remove the assert if popup window begin not constrained to be modal
            // Stored before dismiss(), because the listener reads and clears it.
            mDismissParam = param;

            if (checkWindowTokenAvailable()) {
                mPW.dismiss();
            } else {
                // 无法通过 PopupWindow 关闭时, 直接触发消失回调
                mPopupDismissListener.onDismiss();
            }
        }
    }

    protected void onPopupDismissedIf(PopupDismissParam param) {
        // NOP
    }

    protected LayoutInflater inflater() {
        return LayoutInflater.from(caller());
    }

    public Activity caller() {
        AssertEx.logic(mCaller != null);
        return mCaller;
    }

    /**
     * 注意, view 接口返回的总是 popup 的内容 view.
     * @param <T> 内容 view 的类型
     */
    @NonNull
    public <T extends View> T view(Class<T> cls) {
        // cls.cast throws ClassCastException when the content view isn't a T.
        AssertEx.logic("have no content view", mContentView != null);
        return cls.cast(mContentView);
    }

    @NonNull
    public View view() {
        return view(View.class);
    }

    @NonNull
    public View rootView() {
        // Returns the wrapper set as window content in prepare(), not the subclass's content view.
        return mPW.getContentView();
    }

    public PopupStat getPopupStat() {
        return mStat;
    }

    public boolean canShow() {
        return PopupStat.READY == getPopupStat();
    }

    private boolean checkWindowTokenAvailable() {
        String reason = null;

        // Walks from the Activity's window to its decor view to the window token; the first
        // missing link sets the reason, and no reason means all three exist.
        do {
            Window cw = mCaller.getWindow();
            if (cw == null) {
                reason = "no window";
                break;
            }

            View decorView = cw.getDecorView();
            if (decorView == null) {
                reason = "no decor view";
                break;
            }

            if (decorView.getWindowToken() == null) {
                reason = "get window token failed";
                break;
            }
        } while (false);

        boolean valid = !StrUtil.isValidStr(reason);

        if (!valid) {
            LogEx.e(tag(), "activity: " + mCaller.getClass().getSimpleName() + ", "
                    + "reason: [" + reason + "], caller: " + LogEx.getCaller());
        }

        return valid;
    }

    // ////////////////////////////////////////

}
