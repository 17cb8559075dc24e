/*
 * Manages one PopupWindow over an Activity through a state machine. prepare builds the wrapper,
 * content view and window and moves from idle to ready. A show method then moves to show, and
 * dismissIf moves to dismissed and straight back to ready, so one instance can be shown repeatedly
 * after a single prepare. Subclasses supply the content through createContentView and hear about
 * creation, show and dismiss through the hook methods. Touch-outside, back and escape events from
 * the wrapper arrive as dismissIf(DISMISS_PARAM_OnTouchOutside) when prepare enabled them, and
 * every show path first checks that the activity's content view has a window token.
 */
package com.yunos.tvhelper.newpopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.R;

public abstract class PopupBase {

    /**
     * Negative codes handed to onDismiss when the dismissal does not come from a positive id.
     */
    public static final int DISMISS_PARAM_ForceClose = -999;
    public static final int DISMISS_PARAM_OnTouchOutside = -1000;

    protected Activity mCaller;
    private View mContentView;
    /**
     * Checked by prepare, the show methods, update and dismissIf before they act.
     */
    private PopupStat mStat = PopupStat.idle;
    private PopupWrapperView mWrapperView;
    private PopupWindow mPW;
    
    private PopupWrapperView.IOutsideEventListener mOutsideEventListener = new PopupWrapperView.IOutsideEventListener() {
        @Override
        public void onOutsideEvent() {
            LogEx.i(tag(), "hit");
            dismissIf(DISMISS_PARAM_OnTouchOutside);
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////
    // life-cycle method

    public PopupBase(Activity caller) {
        mCaller = caller;
    }

    public final Context getCaller() {
        return mCaller;
    }

    @SuppressLint("InflateParams")
    public final void prepare(boolean bShowMask, boolean bCloseOnTouchOutside) {
        // Only an idle instance can be prepared, and after dismissal the state returns to ready
        // rather than idle, so prepare runs once per instance.
        AssertEx.logic("unexpected stat " + mStat, PopupStat.idle == mStat);

        //
        // create root wrapper view
        //

        mWrapperView = (PopupWrapperView) LayoutInflater.from(mCaller).inflate(R.layout.popup_wrapper, null);

        //
        // create popup content view
        //

        View created = createContentView(mWrapperView);
        // Subclasses must inflate into root with attachment so the wrapper comes back; a detached
        // view would leave the wrapper without its child.
        AssertEx.logic("have you ignore the root view?", created == mWrapperView);

        AssertEx.logic("popup root view should have one and only one child", 1 == mWrapperView.getChildCount());
        // PopupWrapperView also treats child 0 as the content when testing touches.
        mContentView = mWrapperView.getChildAt(0);

        if (bShowMask) {
            mWrapperView.setBackgroundColor(mWrapperView.getResources().getColor(R.color.dialog_mask));
        }

        if (bCloseOnTouchOutside) {
            mWrapperView.setOutsideEventListener(mOutsideEventListener);
        }

        //
        // create PopupWindow
        //

        mPW = new PopupWindow(mWrapperView);
        mPW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable makes the popup window receive key events, which the wrapper needs to see back
        // and escape.
        mPW.setFocusable(true);
        mPW.setTouchable(true);

        // Ready is set before onContentViewCreated, so the subclass hook runs on a fully built
        // popup.
        mStat = PopupStat.ready;

        //
        // callback
        //

        onContentViewCreated();
    }

    // show as a pop up window which is different to a normal dailog
    public final boolean showAsPopup() {
        AssertEx.logic("unexpected stat " + mStat, PopupStat.ready == mStat);

        // check window token
        if (!checkWindowTokenAvailable()) {
            LogEx.w(tag(), "check token failed");
            // Without a token the window cannot be attached, so the method returns false and the
            // state stays ready.
            return false;
        }

        View activityView = mCaller.getWindow().findViewById(android.R.id.content);
        AssertEx.logic(null != activityView);

        // State moves to show before onShow, so that hook already sees a showing popup; the window
        // then fills the screen and centres over the activity content.
        mStat = PopupStat.show;

        onShow();

        mPW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mPW.showAtLocation(activityView, Gravity.CENTER, 0, 0);
        
        return true;
    }

    // the popup window fills the area between the anchor's bottom and the activity's bottom
    public final boolean showAsDropdown_below(View anchor, int offsetY) {
        boolean bSucc = false;
        AssertEx.logic("unexpected stat " + mStat, PopupStat.ready == mStat);
        AssertEx.logic(null != anchor);

        // check window token
        if (!checkWindowTokenAvailable()) {
            LogEx.w(tag(), "check token failed");
        } else {
            View activityView = mCaller.getWindow().findViewById(android.R.id.content);
            AssertEx.logic(null != activityView);

            // Zero heights mean layout has not run yet; the method then returns false and stays
            // ready.
            if (activityView.getHeight() <= 0) {
                LogEx.w(tag(), "invalid activity height");
            } else if (anchor.getHeight() <= 0) {
                LogEx.w(tag(), "invalid anchor height");
            } else {
                mStat = PopupStat.show;

                // call callback
                onShow();

                // calculate anchor position
                Point pt = ViewUtil.convertViewCoordinate_up(new Point(0, 0), anchor, (ViewGroup) activityView);
                // Height is the space below the anchor: for content 1000 px tall and an anchor at
                // y=300 that is 100 px tall, the window gets 1000 - 300 - 100 = 600 px.
                mPW.setHeight(activityView.getHeight() - pt.y - anchor.getHeight());

                mPW.showAsDropDown(anchor, 0, offsetY);
                bSucc = true;
                LogEx.i(tag(), "above anchor: " + mPW.isAboveAnchor() + ", height: " + mPW.getHeight());
            }
        }

        return bSucc;
    }

    public final boolean showAsDropdown_above(View anchor, int offsetY) {
        boolean bSucc = false;
        AssertEx.logic("unexpected stat " + mStat, PopupStat.ready == mStat);
        AssertEx.logic(null != anchor);

        // check window token
        if (!checkWindowTokenAvailable()) {
            LogEx.w(tag(), "check token failed");
        } else {
            View activityView = mCaller.getWindow().findViewById(android.R.id.content);
            AssertEx.logic(null != activityView);

            if (activityView.getHeight() <= 0) {
                LogEx.w(tag(), "invalid activity height");
            } else if (anchor.getHeight() <= 0) {
                LogEx.w(tag(), "invalid anchor height");
            } else {
                mStat = PopupStat.show;

                // call callback
                onShow();

                // calculate anchor position
                Point pt = ViewUtil.convertViewCoordinate_up(new Point(0, 0), anchor, (ViewGroup) activityView);
                // Height is the anchor's top offset within the content, which is the space above
                // it: an anchor at y=300 gives 300 px. showAsDropDown moves a window above the
                // anchor when it does not fit below, and the log line reports this through
                // isAboveAnchor.
                mPW.setHeight(pt.y);

                mPW.showAsDropDown(anchor, 0, offsetY);
                bSucc = true;
                LogEx.i(tag(), "above anchor: " + mPW.isAboveAnchor() + ", height: " + mPW.getHeight());
            }
        }

        return bSucc;
    }

    // moves the content by (x, y) from its original position, (0, 0) means origin position
    public final void update(int x, int y) {
        AssertEx.logic("unexpected stat " + mStat, PopupStat.show == mStat);
        // scrollTo shifts the contents opposite to the scroll, hence the negation: update(20, 50)
        // scrolls to (-20, -50) and moves the content 20 right and 50 down.
        mWrapperView.scrollTo(-x, -y);
    }

    public final void update(Point pt) {
        AssertEx.logic(null != pt);
        update(pt.x, pt.y);
    }

    /**
     * Returns false and does nothing unless showing, so a repeated click or back press after
     * dismissal is ignored.
     */
    public final boolean dismissIf(int param) {
        boolean bSucc = false;
        if (PopupStat.show != mStat) {
            LogEx.i(tag(), "unexpected stat " + mStat + ", cancel");
        } else {
            bSucc = true;
        }
        if (bSucc) {
            // hide popup view
            if (checkWindowTokenAvailable()) {
                mPW.dismiss();
            }

            // update stat
            mStat = PopupStat.dismissed;

            // call callback
            onDismiss(param);

            // reset popup view
            reset();
        }

        return bSucc;
    }

    // /////////////////////////
    // internal method

    protected abstract View createContentView(ViewGroup root);

    /**
     * Null before prepare, which the assertion catches.
     */
    protected View getPopupContentView() {
        AssertEx.logic(null != mContentView);
        return mContentView;
    }

    protected void onShow() {
    }

    protected void onDismiss(int param) {
    }

    protected abstract void onContentViewCreated();

    private void reset() {
        // Valid only from dismissed; the window and views built by prepare are kept for the next
        // show.
        AssertEx.logic(PopupStat.dismissed == mStat);
        mStat = PopupStat.ready;
    }

    private boolean checkWindowTokenAvailable() {
        // True only when the activity has a window, that window holds the content view, and the
        // view carries a token; each failing step logs which check failed.
        boolean bSucc = false;

        Window win = mCaller.getWindow();
        if (null == win) {
            LogEx.w(tag(), "no window: " + mCaller.getClass().getSimpleName());
        } else {
            View view = win.findViewById(android.R.id.content);
            if (null == view) {
                LogEx.w(tag(), "find ID_ANDROID_CONTENT failed: " + mCaller.getClass().getName());
            } else {
                if (null == view.getWindowToken()) {
                    LogEx.w(tag(), "get window token failed: " + mCaller.getClass().getName());
                } else {
                    bSucc = true;
                }
            }
        }

        return bSucc;
    }

    // /////////////////////////
    // inner class

    protected enum PopupStat {
        idle, ready, show, dismissed;
    }

}
