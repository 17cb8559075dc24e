package com.youku.raptor.framework.focus.managers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.youku.raptor.R;
import com.youku.raptor.framework.focus.listeners.OnAnimListener;

public class EdgeAnimManager {
    private static final String TAG = "EdgeAnimManager";
    private static final boolean DEBUG = false;
    // The flag of whether support edge animation or not.
    private static final boolean ENABLE_EDGE_ANIMATION = true;
    // The duration of edge animation.
    static final int BOUNCE_DURATION = 400;
    // OffSet of the edge rebound animation.
    static final float BOUNCE_OFFSET = 5f;

    /**
     * True from the bounce's start callback until its end or cancel callback.
     */
    private boolean mIsAnimating = false;

    private OnAnimListener mOnAnimListener;
    public void setOnAnimListener(OnAnimListener onAnimListener) {
        mOnAnimListener = onAnimListener;
    }

    // The current animator of edge animation.
    private ObjectAnimator mEdgeAnimator;
    // The current focus view of edge animation.
    private View mEdgeFocusView;
    // The current focus direction of edge animation.
    private int mEdgeDirection;

    /**
     * Cancel current edge animation.
     **/
    public void cancelEdgeAnimation() {
        // Only acts while a bounce is tracked. end() rather than cancel() jumps the view to the
        // final 0 translation, so nothing is left offset.
        if (mEdgeFocusView != null) {
            if (mEdgeAnimator != null) {
                mEdgeAnimator.end();
                mEdgeAnimator = null;
            }

            mEdgeFocusView = null;
            mEdgeDirection = 0;
        }
    }

    /**
     * Checked whether current focus view can move to next or not, and do some reject animation if cannot.
     * @param direction Indicate focus move direction.
     * @param currIndex Current focus view position.
     * @param focusView Currently focus view.
     */
    public void checkReachEdge(int direction, int currIndex, View focusView) {
        // The do/while(false) lets a view's own listener returning true break out and skip the
        // default bounce.
        do {
            if (focusView != null) {
                // The listener lives in a view tag set through setOnReachEdgeListener, so it
                // travels with the focused view and not with this manager.
                Object object = focusView.getTag(R.id.reach_edge_listener_id);
                if (object != null && object instanceof OnReachEdgeListener) {
                    if (((OnReachEdgeListener)object).onReachEdge(direction, currIndex, focusView)) {
                        break;
                    }
                }
            }

            if (focusView != null) {
                onReachEdge(direction, focusView);
            }
        } while (false);
    }

    public void checkEdgeAnimation(int direction) {
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * do some edge animation when rebound.
     * @param direction current direction of focus move.
     * @param focusView currently focus view.
     */
    private void onReachEdge(int direction, View focusView) {
        float offset = 0;
        String prop = null;

        // Only the four arrow directions bounce. Any other value, such as FOCUS_FORWARD, gives no
        // animation.
        if (direction == View.FOCUS_UP) {
            offset = -BOUNCE_OFFSET;
            prop = "translationY";
        } else if (direction == View.FOCUS_DOWN) {
            offset = BOUNCE_OFFSET;
            prop = "translationY";
        } else if (direction == View.FOCUS_LEFT) {
            offset = -BOUNCE_OFFSET;
            prop = "translationX";
        } else if (direction == View.FOCUS_RIGHT) {
            offset = BOUNCE_OFFSET;
            prop = "translationX";
        } else {
            return;
        }

        // A repeat hit on the same view and direction while it is still bouncing is ignored, so
        // holding the key does not restart the shake.
        if (mEdgeAnimator != null) {
            if (focusView == mEdgeFocusView && direction == mEdgeDirection) {
                return;
            }

            // end() runs onAnimationEnd, which nulls the tracked fields. They must therefore be
            // assigned only after this call, or they would be wiped.
            mEdgeAnimator.end();
        }

        mEdgeDirection = direction;
        mEdgeFocusView = focusView;

        // For FOCUS_RIGHT the keyframes are 5, -5, 5, -5, 0 px on translationX over 400 ms. It
        // always finishes at 0, whatever translation the view had before.
        mEdgeAnimator = ObjectAnimator.ofFloat(focusView, prop, offset, -offset, offset, -offset, 0);
        mEdgeAnimator.setDuration(BOUNCE_DURATION);
        mEdgeAnimator.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                if (mOnAnimListener != null) {
                    mOnAnimListener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                if (mOnAnimListener != null) {
                    mOnAnimListener.onAnimFinish();
                }
                // Clearing these lets the next edge hit on the same view and direction animate
                // again.
                mEdgeAnimator = null;
                mEdgeFocusView = null;
                mEdgeDirection = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimating = false;
                if (mOnAnimListener != null) {
                    mOnAnimListener.onAnimFinish();
                }
                mEdgeAnimator = null;
                mEdgeFocusView = null;
                mEdgeDirection = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEdgeAnimator.start();
    }

    /**
     * Listener that will be called when the View will reach to the edge.
     * @param view The view to bind
     * @param listener The callback that will run
     */
    public static void setOnReachEdgeListener(View view, OnReachEdgeListener listener) {
        if(view != null) {
            view.setTag(R.id.reach_edge_listener_id, listener);
        }
    }

    /**
     * Get the view's OnReachEdgeListener.
     * @param view The view
     * @return OnReachEdgeListener instance
     */
    public static OnReachEdgeListener getOnReachEdgeListener(View view) {
        OnReachEdgeListener onReachEdgeListener = null;
        if(view != null) {
            Object object = view.getTag(R.id.reach_edge_listener_id);
            if (object != null && object instanceof OnReachEdgeListener) {
                onReachEdgeListener = (OnReachEdgeListener)object;
            }
        }

        return onReachEdgeListener;
    }

    /**
     * Interface definition for a callback to be invoked when a move requested on a View will reach to edge.
     */
    public interface OnReachEdgeListener {
        /**
         * Return true to consume the edge hit and suppress the default bounce.
         */
        boolean onReachEdge(int direction, int currIndex, View currView);
    }

}
