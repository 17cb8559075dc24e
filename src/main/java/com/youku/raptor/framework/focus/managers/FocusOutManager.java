/*
 * Keeps a list of views whose scale is animated back to 1.0 after they lose focus, and drives that
 * animation from the focus root's drawing. Adding a node asks the root to invalidate. On each
 * frame, preDrawOut drops finished nodes and starts animators that have not started, drawOut
 * applies the current scale to each node, and postDrawOut drops nodes that finished during the
 * frame. While any node still draws, drawOut invalidates the root again, so the frames continue
 * until every animation is done.
 */
package com.youku.raptor.framework.focus.managers;

import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Interpolator;

import com.youku.raptor.framework.animation.SimpleAnimator;
import com.youku.raptor.framework.focus.interfaces.IFocusRoot;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * The focus out manager used to handler the draw focus out animation logic.
 */
public class FocusOutManager {
    private static final String TAG = "FocusOutManager";
    private NodeList mNodeList = new NodeList();
    /**
     * Weak reference, so the root stays reachable only through its other owners; each invalidate
     * first checks that the reference is non-null and not cleared, and release sets it to null.
     */
    private WeakReference<IFocusRoot> mFocusRoot;

    public FocusOutManager(IFocusRoot focusRoot) {
        mFocusRoot = new WeakReference<IFocusRoot>(focusRoot);
    }

    /**
     * Appending also sets the list's break flag, which stops a drawOut loop already in progress,
     * then asks the root to redraw so the new node gets a frame.
     */
    public void add(Node node) {
        mNodeList.add(node);
        if (mFocusRoot != null && mFocusRoot.get() != null) {
            mFocusRoot.get().invalidate();
        }
    }

    /**
     * Reset runs before clear so every listed view is put back to scale 1.0 rather than left part
     * way; after this, add and drawOut no longer invalidate anything.
     */
    public void release() {
        mNodeList.reset();
        mNodeList.clear();
        mFocusRoot = null;
    }

    public int size() {
        return mNodeList.size();
    }

    /**
     * True only when a node for v was found; only the first matching node is removed.
     */
    public boolean remove(View v) {
        return mNodeList.remove(v) >= 0;
    }

    public void preDrawOut(Canvas canvas) {
        mNodeList.preDrawOut(canvas);
    }

    public void drawOut(Canvas canvas) {
        mNodeList.drawOut(mFocusRoot, canvas);
    }

    public void postDrawOut(Canvas canvas) {
        mNodeList.postDrawOut(canvas);

    }

    public static class Node {
        protected View mView;
        // the duration of draw out.
        protected int mDuration;
        // the animator used to do draw out.
        protected SimpleAnimator mAnimator;

        public Node(View v) {
            mView = v;
            mAnimator = new SimpleAnimator();
        }

        public View getItem() {
            return mView;
        }

        public SimpleAnimator getAnimator() {
            return mAnimator;
        }

        public int getDuration() {
            return mDuration;
        }

        /**
         * The base node snaps its view to 1.0 and returns true, which makes NodeList.drawOut
         * request another frame.
         */
        protected boolean drawOut(Canvas canvas) {
            setScale(1.0f, 1.0f);
            return true;
        }

        public void setScale(float scaleX, float scaleY) {
            getItem().setScaleX(scaleX);
            getItem().setScaleY(scaleY);
        }
    }

    public static class ScaleNode extends Node {
        private float mSrcScaleX;
        private float mSrcScaleY;

        /**
         * The starting scale is captured once here; later frames move it toward 1.0 over duration
         * using the interpolator.
         */
        public ScaleNode(View v, Interpolator interpolator, int duration) {
            super(v);
            mSrcScaleX = v.getScaleX();
            mSrcScaleY = v.getScaleY();
            mDuration = duration;
            mAnimator.setInterpolator(interpolator);

            // update animation finish flag
            if (mSrcScaleX == 1.0f && mSrcScaleY == 1.0f) {
                getAnimator().forceFinished(true);
            }
        }

        @Override
        protected boolean drawOut(Canvas canvas) {
            if (!getAnimator().isFinished()) {
                // Example: source scale 1.2 and fraction 0.5 give 1.2 + (1.0 - 1.2) * 0.5 = 1.1.
                float fraction = getAnimator().getInterpolation();
                float dX = 1.0f - mSrcScaleX;
                float dY = 1.0f - mSrcScaleY;
                float curScaleX = mSrcScaleX + dX * fraction;
                float curScaleY = mSrcScaleY + dY * fraction;
                setScale(curScaleX, curScaleY);
                return true;
            }

            // False tells NodeList.drawOut that this node needs no further frame.
            return false;
        }
    }

    public static class NodeList {
        protected List<Node> mList = new LinkedList<Node>();
        /**
         * Set by add and cleared at the start of drawOut; while set, drawOut stops iterating.
         */
        private boolean mIsBreak = false;

        public void add(Node node) {
            setBreak(true);
            mList.add(node);
        }

        public void clear() {
            mList.clear();
        }

        public void reset() {
            for (int i = 0; i < mList.size(); i++) {
                Node node = mList.get(i);
                if (node != null) {
                    node.setScale(1.0f, 1.0f);
                }
            }
        }

        public int remove(View v) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getItem() == v) {
                    mList.remove(i);
                    return i;
                }
            }

            return -1;
        }

        public int size() {
            return mList.size();
        }

        public void preDrawOut(Canvas canvas) {
            for (int i = 0; i < mList.size(); i++) {
                Node node = mList.get(i);
                if (node.getAnimator().isFinished()) {
                    mList.remove(i);
                    // Stepping back after a removal keeps the element that shifted into slot i
                    // from being skipped.
                    i--;
                } else {
                    if (!node.getAnimator().isStarted()) {
                        node.getAnimator().start(node.mDuration);
                    }
                }
            }
        }

        public void drawOut(WeakReference<IFocusRoot> mFocusRoot, Canvas canvas) {
            setBreak(false);
            // The size is read once, and the break flag ends the loop early if add runs during it.
            int count = mList.size();
            boolean redraw = false;
            for (int i = 0; i < count; i++) {
                if (isBreak()) {
                    break;
                }
                if (mList.get(i).drawOut(canvas)) {
                    redraw = true;
                }
            }

            // The root is invalidated only when at least one node drew this frame, so the
            // animation loop stops once every node has finished.
            if (redraw) {
                if (mFocusRoot != null && mFocusRoot.get() != null) {
                    mFocusRoot.get().invalidate();
                }
            }
        }

        public void postDrawOut(Canvas canvas) {
            for (int i = 0; i < mList.size(); i++) {
                Node node = mList.get(i);
                if (node.getAnimator().isFinished()) {
                    mList.remove(i);
                    i--;
                }
            }
        }

        protected void setBreak(boolean isBreak) {
            mIsBreak = isBreak;
        }

        protected boolean isBreak() {
            return mIsBreak;
        }
    }

}
