/*
 * Treats several child views as keys and does its own hit testing. setKeyIds records the views by
 * id, onLayout caches each one's bounds in this group's coordinates, and onTouchEvent finds the
 * key under the finger. When that key changes, the old one is released (setPressed false, onKeyUp)
 * and the new one pressed (setPressed true, onKeyDown). Sliding from key to key therefore fires up
 * then down, and lifting the finger releases the last key.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.rc.main.RcCommon;

import java.util.ArrayList;

public class RcKeyGroup extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * One key view with its bounds relative to this group, refreshed when the layout changes.
     */
    private class KeyInfo {

        public View mView;
        public Rect mRect = new Rect();
    }

    private RcCommon.IRcKeyEventListener mKeyListener;
    private ArrayList<KeyInfo> mKeys = new ArrayList<>();
    private Point mPoint = new Point();
    private View mPrevTouchedKey;

    public RcKeyGroup(Context context) {
        super(context);
        constructor();
    }

    public RcKeyGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcKeyGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rects are recomputed only when this group's layout changes. setKeyIds must run before
        // such a layout, otherwise the keys keep empty rects and are never hit.
        if (changed) {
            for (KeyInfo info : mKeys) {

                mPoint.x = 0;
                mPoint.y = 0;
                // Maps the key's top-left corner (0,0) up the view tree into this group's
                // coordinates; for example, a 40x30 key at (10,20) gives the rect (10,20)-(50,50).
                Point point = ViewUtil.convertViewCoordinate_up(mPoint, info.mView, this);

                info.mRect.left = point.x;
                info.mRect.top = point.y;
                info.mRect.right = point.x + info.mView.getWidth();
                info.mRect.bottom = point.y + info.mView.getHeight();
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        boolean ret = false;

        int action = event.getAction();
        mPoint.x = (int) event.getX();
        mPoint.y = (int) event.getY();

        View touchedKey = findTouchedView(mPoint);

        // A down outside every key returns false, so the group does not take the gesture and its
        // later events are not delivered here.
        if (MotionEvent.ACTION_DOWN == action) {
            if (null != touchedKey) {
                ret = true;
            }
        } else {
            // Up or cancel counts as no key under the finger, so the last pressed key is released
            // and gets onKeyUp.
            if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                touchedKey = null;
            }
            // Every move after an accepted down is consumed. Over a gap between keys touchedKey is
            // null, so the previous key is released.
            ret = true;
        }

        if (ret && touchedKey != mPrevTouchedKey) {

            if (null != mPrevTouchedKey) {
                mPrevTouchedKey.setPressed(false);

                if (null != mKeyListener) {
                    mKeyListener.onKeyUp(mPrevTouchedKey.getId());
                }
            }

            if (null != touchedKey) {
                touchedKey.setPressed(true);

                if (null != mKeyListener) {
                    mKeyListener.onKeyDown(touchedKey.getId());
                }
            }

            mPrevTouchedKey = touchedKey;
        }

        return ret;
    }

    /**
     * Call once, with ids of existing descendants; each id is looked up with findViewById from
     * this group.
     */
    public void setKeyIds(int... keys) {

        AssertEx.logic("duplicated called", mKeys.isEmpty());

        for (int keyId : keys) {
            KeyInfo info = new KeyInfo();

            info.mView = findViewById(keyId);
            AssertEx.logic(info.mView != null);

            AssertEx.logic("child view must have an id", info.mView.getId() != View.NO_ID);
            mKeys.add(info);
        }
    }

    public void setKeyEventListener(RcCommon.IRcKeyEventListener l) {

        AssertEx.logic(l != null);
        AssertEx.logic(mKeyListener == null);

        mKeyListener = l;
    }

    private View findTouchedView(Point p) {

        AssertEx.logic(null != p);
        View ret = null;

        // When rects overlap, the first match in setKeyIds order wins.
        for (KeyInfo info : mKeys) {
            if (info.mRect.contains(p.x, p.y)) {
                ret = info.mView;
                break;
            }
        }

        return ret;
    }
}
