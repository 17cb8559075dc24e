/*
 * Wraps an activity's content in a frame that stacks three layers: a menu layer, an optional
 * shadow strip and the content layer. showMenu moves the content layer right by translation only,
 * with no relayout, and showContent moves it back. While the menu shows, the content layer
 * swallows every touch, and a finger lifted on it closes the menu. attachToActivity moves the
 * activity's content in. The shadow setters may run in either order, but the fade degree must be
 * set before setShadeView to take effect.
 */
package com.yunos.tvhelper.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the activity's content; showMenu slides the content aside (leaving
 * behindOffset of it in view) to uncover the menu, and a touch on the uncovered content slides it
 * back.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * Values for attachToActivity's slideStyle; any value other than SLIDING_WINDOW acts as
     * SLIDING_CONTENT.
     */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    /**
     * Holds the activity's content at index 0 and the shade above it, and is the layer that
     * slides.
     */
    private final FrameLayout mAbove;
    private View mShade;
    private View mShadow;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;
    /**
     * The single flag that decides touch interception, shade and shadow visibility.
     */
    private boolean mMenuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // while the menu shows, a touch on the content closes it
                return mMenuShowing;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                // While the menu shows, every event is consumed, so the content underneath never
                // sees it.
                return mMenuShowing || super.onTouchEvent(ev);
            }
        };
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after mBehind, so the content is drawn over the menu and covers it until shifted.
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored; the value has no effect.
     */
    public void setMode(int mode) {
        // only a left menu is offered
    }

    /**
     * Ignored, so no swipe on the content opens the menu.
     */
    public void setTouchModeAbove(int mode) {
        // the menu opens from the program's own button; the content takes no swipe
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        updateShadow();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        updateShadow();
    }

    public void setBehindOffsetRes(int resId) {
        // Not applied to a menu that is already shown; it takes effect at the next showMenu.
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        // Read only in setShadeView, so a shade that already exists keeps its old alpha.
        mFadeDegree = degree;
    }

    /** The menu, from a layout. */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    /** A view laid over the content while the menu shows, faded by the fade degree. */
    public void setShadeView(int layoutResId) {
        if (mShade != null) {
            mAbove.removeView(mShade);
        }
        // Inflated without attaching and then added last, so it lies over the content, which sits
        // at index 0.
        mShade = LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, false);
        mShade.setAlpha(mFadeDegree);
        mShade.setVisibility(mMenuShowing ? VISIBLE : GONE);
        mAbove.addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateShadow() {
        // Both a drawable and a positive width are needed, so whichever setter runs second creates
        // the strip.
        if (mShadowDrawable == null || mShadowWidth <= 0) {
            return;
        }
        if (mShadow == null) {
            mShadow = new View(getContext());
            // Index 1 puts the strip above the menu but under the content layer. The width is
            // fixed here, so a later width change does not resize it.
            addView(mShadow, 1, new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT));
        }
        mShadow.setBackground(mShadowDrawable);
        mShadow.setVisibility(mMenuShowing ? VISIBLE : GONE);
    }

    /**
     * Puts the activity's window content (SLIDING_WINDOW) or content view (SLIDING_CONTENT) above
     * the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup holder;
        View content;
        if (slideStyle == SLIDING_WINDOW) {
            holder = (ViewGroup) activity.getWindow().getDecorView();
            content = holder.getChildAt(0);
        } else {
            holder = (ViewGroup) activity.findViewById(android.R.id.content);
            content = holder.getChildAt(0);
        }
        if (content == null) {
            holder.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        // The content must leave its old parent first, since a view with a parent cannot be added
        // elsewhere.
        holder.removeView(content);
        // Index 0 keeps a shade that was already added above the content.
        mAbove.addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        mMenuShowing = true;
        // The content keeps behindOffset pixels in view. For example, width 1080 and offset 200
        // shift it by 880. An offset wider than the view gives 0, so the menu stays covered.
        float shift = Math.max(0, getWidth() - mBehindOffset);
        mAbove.setTranslationX(shift);
        if (mShadow != null) {
            // Puts the strip just left of the shifted content edge; with a shift of 880 and width
            // 20, it starts at 860.
            mShadow.setTranslationX(shift - mShadowWidth);
            mShadow.setVisibility(VISIBLE);
        }
        if (mShade != null) {
            mShade.setVisibility(VISIBLE);
        }
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        if (mShadow != null) {
            mShadow.setVisibility(GONE);
        }
        if (mShade != null) {
            mShade.setVisibility(GONE);
        }
    }
}
