/*
 * Draws focus effects for one focus root view. It listens for global focus changes, keeps weak
 * references to the current and previous focused views, and on each draw() hands the previous view
 * to the focus-out manager. It then runs a focus-in scale and alpha animation on the current view
 * and paints the selector around it in root coordinates. A WeakHandler posts delayed starts for
 * the lighting shine and for the darkening overlay, and the darkening delay restarts on focus
 * change, key down and resume. The host calls start() before draw() paints the selector, calls
 * drawLighting() and drawDarkening() itself, and calls release() to detach. mFocusRect is scratch
 * space shared by drawing, lighting and darkening.
 */
package com.youku.raptor.framework.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.animation.SimpleAnimator;
import com.youku.raptor.framework.focus.darkening.DarkeningDrawable;
import com.youku.raptor.framework.focus.interfaces.IFocusRoot;
import com.youku.raptor.framework.focus.interfaces.ISelector;
import com.youku.raptor.framework.focus.lighting.LightingDrawable;
import com.youku.raptor.framework.focus.listeners.OnAnimListener;
import com.youku.raptor.framework.focus.listeners.OnDarkeningListener;
import com.youku.raptor.framework.focus.managers.EdgeAnimManager;
import com.youku.raptor.framework.focus.managers.FocusOutManager;
import com.youku.raptor.framework.focus.managers.FocusParamManager;
import com.youku.raptor.framework.focus.managers.SelectorManager;
import com.youku.raptor.framework.focus.params.FocusParams;
import com.youku.raptor.framework.focus.params.impl.AlphaParam;
import com.youku.raptor.framework.focus.params.impl.DarkeningParam;
import com.youku.raptor.framework.focus.params.impl.LightingParam;
import com.youku.raptor.framework.focus.params.impl.ScaleParam;
import com.youku.raptor.framework.handler.WeakHandler;
import com.youku.raptor.framework.utils.KeyUtil;
import com.youku.raptor.framework.utils.PropertyUtil;

import java.lang.ref.WeakReference;

/**
 * The focus listener feeds setFocus, the Drawable.Callback turns lighting and darkening
 * invalidations into root invalidations, and IHandleMessage receives the delayed start messages.
 */
public class FocusRender implements ViewTreeObserver.OnGlobalFocusChangeListener, Drawable.Callback, WeakHandler.IHandleMessage {
    private static final String TAG = "FocusRender";
    /**
     * Read once when the class loads; only a property value of 1 turns on the debug logs, while
     * the warnings in draw() are logged in every case.
     */
    private static final boolean DEBUG = PropertyUtil.getSystemPropertyInt("debug.raptor.focus", 0) == 1;

    /**
     * IDLE is the initial state and the state after release(); STOPPED is reached only from
     * STARTED; draw() paints the selector only in STARTED.
     */
    private static final int FOCUS_STATE_IDLE = 0;
    private static final int FOCUS_STATE_STARTED = 1;
    private static final int FOCUS_STATE_STOPPED = 2;

    /**
     * Message codes posted with a delay; each sender removes pending messages of the same code
     * before posting again.
     */
    private static final int MSG_START_LIGHTING = 1;
    private static final int MSG_START_DARKENING = 2;

    private int mState = FOCUS_STATE_IDLE; // 焦点引擎状态

    /**
     * Set on every global focus change, even when setFocus then ignores the view, and cleared on
     * each directional key down; onRootKeyEvent uses it to tell whether the last key press moved
     * focus.
     */
    private boolean mFocusChanged; // 焦点是否变化
    /**
     * True from a directional key down until a key up or any non-directional key, so a second down
     * while it is true means the key is being held.
     */
    private boolean mIsKeyPressing = false; // 是否处于按键按压状态中

    /**
     * Weak references, so the draw and lighting paths must check for a null referent before use.
     */
    private WeakReference<View> mFocus = null; // 当前焦点
    private WeakReference<View> mLastFocus = null; // 上次焦点

    private WeakReference<IFocusRoot> mFocusRoot; // 焦点根视图
    private FocusParams mFocusParams = null; // 焦点参数
    private FocusParamManager mFocusParamManager; // 焦点参数管理器

    private FocusOutManager mFocusOutManager; // 焦点淡出管理器

    private ISelector mSelector; // 选区
    private SelectorManager mSelectorManager; // 选区管理器

    /**
     * Shared scratch rect: draw writes the selector rect in root coordinates, startLighting
     * overwrites it with view-local bounds, and startDarkening pads it in place as the keep rect.
     */
    private Rect mFocusRect = new Rect(); // 焦点视图目标矩形
    /**
     * Empty until setFocusClipRect is called; passed to the selector on every draw.
     */
    private Rect mFocusClipRect = new Rect(); // 焦点视图的裁剪矩形

    /**
     * Set only by startLighting(View); drawLighting uses it as a fallback when the current focus
     * cannot be drawn.
     */
    private View mLightingView = null; // 单独播放流光的视图

    /**
     * Reset on start() and on every accepted focus change; draw() starts it on the first frame
     * after a reset.
     */
    private SimpleAnimator mFocusInAnimator; // 焦点进入动画

    private OnAnimListener mFocusAnimListener; // 焦点动画监听
    private EdgeAnimManager mEdgeAnimManager; // 边界动画管理器
    private WeakHandler mHandler; // 消息处理器
    private LightingDrawable mLighting; // 流光引擎

    private DarkeningDrawable mDarkening; // 变暗处理引擎

    private OnDarkeningListener mDarkeningListener; // 变暗监听

    /**
     * Throws on a null root. The root is held weakly. Both drawables report to this object so
     * their invalidations reach the root. The focus listener is registered here already, but
     * draw() paints nothing for the focus until start().
     */
    public FocusRender(IFocusRoot focusRoot) {
        if (focusRoot == null) {
            throw new IllegalArgumentException("Construct FocusRender: focusRoot mustn't be null.");
        }

        mFocusRoot = new WeakReference<>(focusRoot);
        mFocusOutManager = new FocusOutManager(focusRoot);
        mFocusParamManager = new FocusParamManager();
        mSelectorManager = new SelectorManager();
        mFocusInAnimator = new SimpleAnimator();
        mEdgeAnimManager = new EdgeAnimManager();
        // Invalidating when an edge animation starts gets draw() running, and draw then keeps
        // requesting frames while isAnimating() is true.
        mEdgeAnimManager.setOnAnimListener(new OnAnimListener() {
            @Override
            public void onAnimStart() {
                invalidate();
            }

            @Override
            public void onAnimFinish() {

            }
        });
        mHandler = new WeakHandler(this);
        mLighting = new LightingDrawable();
        mLighting.setCallback(this);
        mDarkening = new DarkeningDrawable();
        mDarkening.setCallback(this);
        focusRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /**
     * Runs the delayed actions posted by setFocus and restartDarkeningDelay; null and unknown
     * messages are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_START_LIGHTING:
                startLighting();
                break;
            case MSG_START_DARKENING:
                startDarkening();
                break;
            default:
                break;
        }
    }

    /**
     * Calling it again while started does nothing. Because the constructor already registered the
     * listener, it is removed before being added so there is only one registration.
     */
    public void start() {
        if (mState == FOCUS_STATE_STARTED) {
            return;
        }

        mState = FOCUS_STATE_STARTED;

        if (mFocusRoot != null && mFocusRoot.get() != null) {
            // 保证该Render只存在一份添加焦点改变的监听
            mFocusRoot.get().getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
            mFocusRoot.get().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }

        // 开始后第一次绘制要播放焦点进入动画
        resetFocusInAnim();

        invalidate();

        if (DEBUG) {
            Log.d(TAG, "start");
        }
    }

    /**
     * Only leaves STARTED. The invalidate makes the next draw() return early after the focus-out
     * pass, so the selector disappears while leaving views still draw.
     */
    public void stop() {
        if (mState != FOCUS_STATE_STARTED) {
            return;
        }

        mState = FOCUS_STATE_STOPPED;
        invalidate();

        if (DEBUG) {
            Log.d(TAG, "stop");
        }
    }

    /**
     * Clears only the referent: mFocus stays non-null, so getFocus() returns null, draw() logs the
     * released case, and a later setFocus with the same view is no longer treated as a duplicate.
     */
    public void clearCurrentFocus() {
        if (mFocus != null) {
            if (DEBUG) {
                Log.d(TAG, "clearCurrentFocus");
            }

            mFocus.clear();
        }
    }

    /**
     * After this the root reference is empty, so isChild is always false, setFocus ignores every
     * view, invalidate does nothing, and start() can no longer re-register the listener.
     */
    public void release() {
        if (mFocusRoot != null && mFocusRoot.get() != null) {
            mFocusRoot.get().getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        }

        mFocusParamManager.release();
        mFocusOutManager.release();
        mSelectorManager.release();

        if (mSelector != null) {
            mSelector.release();
        }

        if (mFocus != null) {
            mFocus.clear();
        }

        if (mLastFocus != null) {
            mLastFocus.clear();
        }

        if (mFocusRoot != null) {
            mFocusRoot.clear();
        }

        mState = FOCUS_STATE_IDLE;

        if (DEBUG) {
            Log.d(TAG, "release");
        }
    }

    /**
     * A null rect is ignored and the previous clip is kept.
     */
    public void setFocusClipRect(Rect clipRect) {
        if (clipRect != null) {
            mFocusClipRect.set(clipRect);
        }
    }

    public void setFocusClipRect(int left, int top, int right, int bottom) {
        mFocusClipRect.set(left, top, right, bottom);
    }

    /**
     * The focus-out pass runs before every guard, so previously focused views are drawn out even
     * when stopped or when there is no current focus.
     */
    public void draw(Canvas canvas) {
        mFocusOutManager.preDrawOut(canvas);
        mFocusOutManager.drawOut(canvas);
        mFocusOutManager.postDrawOut(canvas);

        if (mState != FOCUS_STATE_STARTED) {
            Log.w(TAG, "not started, ignore draw");
            return;
        }

        if (mFocus == null) {
            Log.w(TAG, "no Focus, ignore draw");
            return;
        }

        if (mFocus.get() == null) {
            Log.w(TAG, "Focus view was released, ignore draw: " + mFocus);
            return;
        }

        if (mFocusParams == null) {
            Log.w(TAG, "no Focus params, ignore draw");
            return;
        }

        View focusedView = mFocus.get();
        if (!isChild(focusedView)) {
            Log.w(TAG, "focusedView is not childView of FocusRoot. maybe it's detached.");
            return;
        }

        final SimpleAnimator focusInAnimator = mFocusInAnimator;
        final ScaleParam scaleParam = mFocusParams.getScaleParam();

        boolean needInvalidate = false;

        // 检查焦点进入动画是否开始
        if (!focusInAnimator.isStarted() && !focusInAnimator.isFinished()) {
            focusInAnimator.start(scaleParam.getScaleInAnimDuration());
            onFocusAnimStart();
        }

        // 边界动画正在播放时需要继续重绘
        if (mEdgeAnimManager.isAnimating()) {
            // Asks for another frame while an edge animation runs, even after the focus-in
            // animation is done.
            needInvalidate = true;
        }

        // Defaults to 1 so that, outside the focus-in animation, the selector is drawn at its
        // final alpha.
        float alphaTransitionProgress = 1f;
        // 焦点进入动画正在播放
        if (focusInAnimator.isStarted() && !focusInAnimator.isFinished()) {
            // With scaling off, the animator is forced finished at once and progress stays 1; the
            // finish check below then fires onFocusAnimFinished in this same frame.
            if (!scaleParam.isScaleEnabled()) { // 没有开启放大
                focusInAnimator.forceFinished(true);
            } else {
                alphaTransitionProgress = focusInAnimator.getProgress();
                scaleFocusedView(focusedView, scaleParam, alphaTransitionProgress);
            }
            needInvalidate = true;
        }

        drawSelector(canvas, focusedView, mFocusParams, alphaTransitionProgress);

        // 焦点进入动画已经结束 做某些工作
        if (focusInAnimator.isStarted() && focusInAnimator.isFinished()) {
            focusInAnimator.forceStarted(false);
            onFocusAnimFinished();
        }

        // 需要再次重绘，保证下一帧的出现
        if (mState == FOCUS_STATE_STARTED && needInvalidate) {
            invalidate();
        }
    }

    /**
     * 焦点改变回调
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (DEBUG) {
            Log.d(TAG, "onGlobalFocusChanged, oldFocus: " + oldFocus + ", newFocus: " + newFocus);
        }

        // The flag is set before setFocus, so it reports a focus change even if setFocus rejects
        // the view.
        mFocusChanged = true;
        setFocus(newFocus);
    }

    /**
     * 请求焦点
     */
    public void requestFocus(View focusedView) {
        // If the focus request has already reached onGlobalFocusChanged with this view, the
        // duplicate check in setFocus makes this second call return early.
        if (focusedView != null) {
            focusedView.requestFocus();
            setFocus(focusedView);
        }
    }

    /**
     * 设置当前焦点
     */
    public void setFocus(View focusedView) {
        // Rejects null, non-focusable views, views outside the root and the view that is already
        // current. Only then does it reset the in-animation, resolve the selector and params, and
        // shift current to last.
        if (focusedView == null || !focusedView.isFocusable()) {
            return;
        }

        if (!isChild(focusedView)) {
            return;
        }

        if (mFocus != null && mFocus.get() == focusedView) {
            return;
        }

        // 重置焦点进入动画
        resetFocusInAnim();

        // 设置焦点选区
        mSelector = mSelectorManager.getSelector(focusedView);

        mLastFocus = mFocus;
        mFocus = new WeakReference<>(focusedView);
        mFocusParams = mFocusParamManager.getFocusParam(focusedView);

        // 开启焦点淡出动画
        if (mLastFocus != null && mLastFocus.get() != null) {
            final View lastFocus = mLastFocus.get();

            final FocusParams lastFocusParams = mFocusParamManager.getFocusParam(lastFocus);
            final ScaleParam scaleParams = lastFocusParams.getScaleParam();

            FocusOutManager.Node node;

            if (scaleParams.getScaleOutAnimDuration() < 30) {
                node = new FocusOutManager.Node(lastFocus);
            } else {
                node = new FocusOutManager.ScaleNode(lastFocus,
                        scaleParams.getScaleOutInterpolator(), scaleParams.getScaleOutAnimDuration());
            }

            mFocusOutManager.add(node);
        }

        // Drops any focus-out entry for the view that just gained focus, for example when focus
        // goes from A to B and back to A.
        mFocusOutManager.remove(focusedView);

        // Any pending shine is cancelled. A new one is posted 500 ms later only when lighting is
        // enabled both globally and for this view, so focus moves faster than that never show a
        // shine.
        if (null != mLighting) {
            mLighting.stopAnimation();
            mHandler.removeMessages(MSG_START_LIGHTING);

            if (LightingParam.ENABLE && mFocusParams != null && mFocusParams.getLightingParam().isEnable()) {
                mHandler.sendMessage(MSG_START_LIGHTING, null, 500); // 延时0.5秒后，启动流光动画
            }
        }

        // Every accepted focus change clears the darkening and starts its delay again.
        restartDarkeningDelay("setFocus");
    }

    /**
     * 判断view是否属于此焦点engine
     */
    protected boolean isChild(View v) {
        IFocusRoot focusRoot = null;
        if (mFocusRoot != null) {
            focusRoot = mFocusRoot.get();
        }

        if (focusRoot == null) {
            return false;
        }

        Object parent = v;
        while (parent instanceof View) {
            if (parent == focusRoot) {
                return true;
            }

            parent = ((View) parent).getParent();
        }

        return false;
    }

    /**
     * 获取焦点参数管理器
     */
    public FocusParamManager getFocusParamManager() {
        return mFocusParamManager;
    }

    /**
     * 获取选区管理器
     */
    public SelectorManager getSelectorManager() {
        return mSelectorManager;
    }

    /**
     * 获取当前的焦点
     */
    public View getFocus() {
        return mFocus != null ? mFocus.get() : null;
    }

    /**
     * 设置默认的焦点参数
     */
    public void setDefaultFocusParams(FocusParams focusParams) {
        // A null value is ignored. The current view's params are resolved again so the next draw
        // uses them.
        if (focusParams != null) {
            mFocusParamManager.setDefaultFocusParams(focusParams);

            if (mFocus != null && mFocus.get() != null) {
                mFocusParams = mFocusParamManager.getFocusParam(mFocus.get());
            }
        }
    }

    /**
     * Static, so it cannot refresh mFocusParams; a view that is already focused keeps its old
     * params until setFocus or setDefaultFocusParams resolves them again.
     */
    public static void setFocusParams(View view, FocusParams focusParams) {
        FocusParamManager.setFocusParam(view, focusParams);
    }

    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    /**
     * 设置默认的选区
     */
    public void setDefaultSelector(@Nullable ISelector selector) {
        // Accepts null. The current view's selector is resolved again so the change shows on the
        // next draw.
        mSelectorManager.setDefaultSelector(selector);

        if (mFocus != null && mFocus.get() != null) {
            mSelector = mSelectorManager.getSelector(mFocus.get());
        }
    }

    public static void setSelector(View view, ISelector selector) {
        SelectorManager.setSelector(view, selector);
    }

    /**
     * 获取当前焦点选区
     */
    public ISelector getSelector() {
        return mSelector;
    }

    /**
     * 设置动画监听
     */
    public void setFocusAnimListener(OnAnimListener listener) {
        mFocusAnimListener = listener;
    }

    /**
     * 设置变暗监听
     */
    public void setDarkeningListener(OnDarkeningListener listener) {
        mDarkeningListener = listener;
    }

    /**
     * 重新回到激活状态，重新延后启动变暗动画
     */
    public void onRootResume() {
        // Resuming counts as user activity, so the darkening is cleared and delayed again.
        restartDarkeningDelay("onRootResume");
    }

    /**
     * 查看按键事件，判断边缘动画是否应该启动
     */
    public void onRootKeyEvent(KeyEvent event) {
        // Any key down restarts the darkening delay. Non-directional keys (direction 0) cancel the
        // edge animation. For a directional key, a down checks the edge only when the key was
        // already held and focus did not move since the previous down, which is a repeat that got
        // stuck. An up checks the edge unless focus moved. Example: one press of right at the last
        // item gives a down with no check, no focus change, then an up that calls checkReachEdge.
        int action = event.getAction();
        int direction = KeyUtil.getDirectionByKeyCode(event.getKeyCode());
        int repeatCount = event.getRepeatCount();

        if (action == KeyEvent.ACTION_DOWN) {
            restartDarkeningDelay("onRootKeyEvent");
        }

        if (action == KeyEvent.ACTION_UP) {
            // Cleared before the direction checks, so the directional up branch below does not
            // depend on it.
            mIsKeyPressing = false;
        }

        if (direction != 0) {
            mEdgeAnimManager.checkEdgeAnimation(direction);

            // 非方向键时重置mIsKeyPressing
            if (action == KeyEvent.ACTION_DOWN) { // 对于DOWN事件进行处理
                // 只有在按键按压过程中，才需要做边界判断
                // 检查焦点移动的边界
                if (mIsKeyPressing && !mFocusChanged) {
                    if (mFocus != null && mFocus.get() != null) {
                        View view = mFocus.get();
                        mEdgeAnimManager.checkReachEdge(direction, repeatCount, view);
                    }
                }

                mFocusChanged = false;
                mIsKeyPressing = true;
            } else if (action == KeyEvent.ACTION_UP) { // 对于UP事件进行处理
                if (mFocusChanged) {
                    return;
                }

                if (mFocus != null && mFocus.get() != null) {
                    View view = mFocus.get();
                    mEdgeAnimManager.checkReachEdge(direction, repeatCount, view);
                }
            }
        } else { // 非方向键
            mIsKeyPressing = false;
            mEdgeAnimManager.cancelEdgeAnimation();
        }
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Forwards drawable invalidations to the root; the two scheduling callbacks below do
        // nothing, so runnables scheduled by the drawables are ignored here.
        invalidate();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what,
                                 long when) {
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
    }

    /**
     * 绘制流光
     */
    public void drawLighting(Canvas canvas) {
        // The lighting bounds are view-local, starting at 0,0, so for the current focus the canvas
        // is moved to the view's rect in root coordinates plus its translation and scaled about
        // the rect centre. Example: a 100x50 rect at (200,300) with scale 1.1 translates by
        // (200,300) and scales about (50,25). Otherwise a view set by startLighting(View) is drawn
        // in the canvas's current coordinates.
        if (mLighting == null) {
            return;
        }

        View focusedView = getFocus();
        if (mLighting.isAnimating() && focusedView != null && isChild(focusedView)) {
            int saveCount = canvas.save();
            try {
                Rect rect = mFocusRect;
                focusedView.getFocusedRect(rect);
                IFocusRoot focusRoot = (mFocusRoot != null) ? mFocusRoot.get() : null;
                if (focusRoot != null) {
                    focusRoot.offsetDescendantRectToMyCoords(focusedView, rect);
                }

                canvas.translate(rect.left + focusedView.getTranslationX(), rect.top + focusedView.getTranslationY());
                if (focusedView.getScaleX() != 1f || focusedView.getScaleY() != 1f) {
                    canvas.scale(focusedView.getScaleX(), focusedView.getScaleY(), rect.width() / 2f, rect.height() / 2f);
                }
                mLighting.draw(canvas);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        } else if (mLighting.isAnimating() && mLightingView != null) {
            int saveCount = canvas.save();
            try {
                mLighting.draw(canvas);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void drawDarkening(Canvas canvas) {
        // Bounds are reset to the canvas clip on every draw, so the overlay covers whatever area
        // is being drawn; drawing happens only while the darkening is dirty and the focus belongs
        // to this root.
        if (mDarkening == null) {
            return;
        }

        View focusedView = getFocus();

        // 根据mDarkening是否启动了变暗动画，
        // 结合当前焦点View是否是此Manager管辖范围，来决定是否绘制变暗效果
        if (mDarkening.isDirty() && focusedView != null && isChild(focusedView)) {
            int saveCount = canvas.save();
            try {
                mDarkening.setBounds(canvas.getClipBounds());
                mDarkening.draw(canvas);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    // -------- private ------------------

    /**
     * 当前Focus视图的放大
     */
    private void scaleFocusedView(View focusedView, ScaleParam scaleParam, float alpha) {
        // The interpolated progress moves each scale from 1 toward its target. Example: target
        // scaleX 1.2 at progress 0.5 gives 1 + 0.2 * 0.5 = 1.1.
        float progress = scaleParam.getScaleInInterpolator().getInterpolation(alpha);

        float scaleX = scaleParam.getScaleX() - 1f;
        float scaleY = scaleParam.getScaleY() - 1f;

        focusedView.setScaleX(1f + (scaleX * progress));
        focusedView.setScaleY(1f + (scaleY * progress));
    }

    /**
     * 绘制焦点选区
     */
    private void drawSelector(Canvas canvas, View focusedView, FocusParams focusParams, float alphaTransitionProgress) {
        // Refreshes the shared mFocusRect from the view's current position and scale before
        // drawing.
        mFocusRect.set(getDstRect(focusedView, focusParams));

        drawSelector(canvas, focusParams, alphaTransitionProgress);
    }

    /**
     * 绘制选区
     */
    private void drawSelector(Canvas canvas, FocusParams focusParams, float alphaTransitionProgress) {
        // An empty rect, for example a zero-size view, skips drawing. Alpha goes from the param's
        // from value to its to value by the interpolated progress: from 0, to 1 and interpolated
        // 0.25 give 0.25.
        boolean skip = mFocusRect.isEmpty();

        if (mFocus != null && mSelector != null && !skip) {
            float alpha = 1f;

            if (mSelector.isAlphaEnabled()) {
                AlphaParam alphaParam = focusParams.getAlphaParam();

                float progress = alphaParam.getAnimInterpolator().getInterpolation(alphaTransitionProgress);
                alpha = alphaParam.getFrom() + (alphaParam.getTo() - alphaParam.getFrom()) * progress;
            }

            mSelector.setAlpha(alpha);

            mSelector.setRect(mFocusRect, focusParams.getSelectorParam().getManualPaddingRect());

            mSelector.setClipRect(mFocusClipRect);

            mSelector.draw(canvas);
        }
    }

    /**
     * 获取焦点视图的目标位置
     */
    private Rect getDstRect(View showView, FocusParams focusParams) {
        // Starts from the drawing rect, which includes scroll offsets, and shifts it by the
        // translation cut to whole pixels. It then maps it into root coordinates and, when scaling
        // is on, grows it about its centre by the view's current scale. A new Rect is returned on
        // each call.
        Rect dstRect = new Rect();
        showView.getDrawingRect(dstRect);
        int translateX = (int) showView.getTranslationX();
        int translateY = (int) showView.getTranslationY();
        dstRect.offset(translateX, translateY);

        IFocusRoot focusRoot = (mFocusRoot != null) ? mFocusRoot.get() : null;

        if (focusRoot != null) {
            // 转换到焦点根视图的坐标系
            focusRoot.offsetDescendantRectToMyCoords(showView, dstRect);
        }

        if (focusParams.getScaleParam().isScaleEnabled()) {
            getScaledRect(dstRect, showView.getScaleX(), showView.getScaleY(), 0.5f, 0.5f);
        }

        return dstRect;
    }

    /**
     * 获取切合选区的矩形
     */
    private Rect getScaledRect(Rect source, float scaleX, float scaleY, float pivotX, float pivotY) {
        // Changes and returns the same rect. Example: a width of 100, scaleX 1.2 and pivot 0.5
        // give left -10 and right +10, about 120 wide; a scale of 1 leaves it unchanged.
        int width = source.width();
        int height = source.height();

        scaleX -= 1;
        scaleY -= 1;

        source.left -= Math.round(width * pivotX * scaleX);
        source.right += Math.round(width * (1 - pivotX) * scaleX);

        source.top -= Math.round(height * pivotY * scaleY);
        source.bottom += Math.round(height * (1 - pivotY) * scaleY);

        return source;
    }

    /**
     * 补齐手动添加的Padding
     */
    private void offsetManualPadding(Rect srcRect, FocusParams focusParams) {
        // Each padding side is added to the matching edge as given, so padding (-5,-5,5,5) grows
        // the rect by 5 on every side; null padding leaves it unchanged.
        Rect paddingRect = focusParams.getSelectorParam().getManualPaddingRect();

        if (paddingRect != null) {
            srcRect.left += paddingRect.left;
            srcRect.right += paddingRect.right;
            srcRect.top += paddingRect.top;
            srcRect.bottom += paddingRect.bottom;
        }
    }

    /**
     * 重置焦点进入动画状态
     */
    private void resetFocusInAnim() {
        // Clearing both flags brings back the not-started, not-finished state that draw() takes as
        // the cue to start the animation.
        mFocusInAnimator.forceFinished(false);
        mFocusInAnimator.forceStarted(false);
    }

    /**
     * 焦点动画启动
     */
    private void onFocusAnimStart() {
        if (mFocusAnimListener != null) {
            mFocusAnimListener.onAnimStart();
        }
    }

    /**
     * 焦点动画结束
     */
    private void onFocusAnimFinished() {
        if (mFocusAnimListener != null) {
            mFocusAnimListener.onAnimFinish();
        }
    }

    private void onDarkeningStart(View focusedView, Rect keepRect) {
        if (mDarkeningListener != null) {
            mDarkeningListener.onDarkeningStart(focusedView, keepRect);
        }
    }

    private void onDarkeningStop() {
        if (mDarkeningListener != null) {
            mDarkeningListener.onDarkeningStop();
        }
    }

    /**
     * 重新绘制
     */
    private void invalidate() {
        // Invalidates the whole root view; does nothing once the root is gone.
        if (mFocusRoot != null && mFocusRoot.get() != null) {
            mFocusRoot.get().invalidate();
        }
    }

    /**
     * 开始变暗动画
     */
    private void startDarkening() {
        // Needs darkening enabled globally and by the root, a current focus whose window has
        // focus, an enabled darkening param, and a selector that is not drawn at the bottom. The
        // keep rect is the last selector rect from draw(), or the param rect when set, padded in
        // place. Radii take precedence over a positive radius, and the radius falls back to 0.
        if (mDarkening == null || !DarkeningParam.ENABLE) {
            return;
        }

        if (mFocusRoot == null || mFocusRoot.get() == null
                || !mFocusRoot.get().isDarkeningEnabled()) {
            if (DEBUG) {
                Log.w(TAG, "startDarkening, but focusRoot not ready or not enabled.");
            }
            return;
        }

        mDarkening.stopAnimation();

        View focusedView = getFocus();
        FocusParams focusParams = getFocusParams();
        DarkeningParam darkeningParam = (focusParams != null) ? focusParams.getDarkeningParam() : null;

        if (focusedView != null
                && focusedView.hasWindowFocus()
                && darkeningParam != null
                && darkeningParam.isEnable()
                && !mFocusParams.getSelectorParam().isAtBottom()) {
            Rect keepRect = mFocusRect;

            if (darkeningParam.rect != null) {
                keepRect.set(darkeningParam.rect);
            }

            // 补齐手动添加的Padding，为了视图的完全露出
            offsetManualPadding(keepRect, focusParams);

            if (darkeningParam.radii != null) {
                mDarkening.setRadius(darkeningParam.radii);
            } else if (darkeningParam.radius > 0) {
                mDarkening.setRadius(darkeningParam.radius);
            } else {
                mDarkening.setRadius(0);
            }

            mDarkening.setKeepRect(keepRect);
            mDarkening.startAnimation();

            onDarkeningStart(focusedView, keepRect);

            if (DEBUG) {
                Log.d(TAG, "startDarkening, startAnimation");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "startDarkening, focus not ready or not enabled.");
            }
        }
    }

    /**
     * 延后启动变暗动画
     */
    private void restartDarkeningDelay(String from) {
        // Clears any darkening and tells the listener it stopped, then reposts the start after
        // DARKENING_DURATION only if darkening is enabled both globally and by the root, so it
        // appears only after that long without key downs, focus changes or resumes.
        if (DEBUG) {
            Log.d(TAG, "restartDarkeningDelay from " + from);
        }

        if (mDarkening != null) {
            mDarkening.clear(); // 清除动画
            onDarkeningStop();
            mHandler.removeMessages(MSG_START_DARKENING);
            if (DarkeningParam.ENABLE) {
                if (mFocusRoot != null && mFocusRoot.get() != null) {
                    if (mFocusRoot.get().isDarkeningEnabled()) {
                        mHandler.sendMessage(MSG_START_DARKENING, null,
                                DarkeningParam.DELAY_DARKENING_DURATION);
                    }
                }
            }
        }
    }

    /**
     * 启动流光动画
     */
    private void startLighting() {
        // Runs 500 ms after setFocus and uses whichever view is focused at that moment. Without a
        // param rect the bounds are the view's drawing rect moved to 0,0 plus manual padding,
        // matching the view-local drawing in drawLighting.
        if (null == mLighting || !LightingParam.ENABLE) {
            return;
        }

        mLighting.stopAnimation();

        View focusedView = getFocus();
        FocusParams focusParams = getFocusParams();
        LightingParam lightingParam = (focusParams != null) ? focusParams.getLightingParam() : null;

        if (focusedView != null) {
            if (lightingParam != null && lightingParam.isEnable()) {
                Rect srcRect = mFocusRect;
                if (lightingParam.rect != null) {
                    srcRect.set(lightingParam.rect);
                } else {
                    focusedView.getDrawingRect(srcRect);

                    srcRect.offsetTo(0, 0);

                    offsetManualPadding(srcRect, focusParams);
                }

                if (lightingParam.radii != null) {
                    mLighting.setRadius(lightingParam.radii);
                } else if (lightingParam.radius > 0) {
                    mLighting.setRadius(lightingParam.radius);
                } else {
                    mLighting.setRadius(0);
                }

                // 注意保持在startAnimation前
                mLighting.setBounds(srcRect);
                mLighting.startAnimation();
            }
        }
    }

    /**
     * Plays the shine for any view, not only the focused one, and records it so drawLighting can
     * draw it when the current focus is unusable. The bounds end up as the param rect or the
     * view's local rect at 0,0 plus padding, and pending delayed starts are left in place.
     */
    public void startLighting(View focusView) {
        if (null == mLighting || focusView == null || !LightingParam.ENABLE) {
            return;
        }

        mLightingView = focusView;

        mLighting.stopAnimation();

        FocusParams focusParams = mFocusParamManager.getFocusParam(focusView);
        // 动效里只需要用到流光参数
        LightingParam lightingParam = (focusParams != null) ? focusParams.getLightingParam() : null;

        mLighting.setCenterColor(lightingParam.centerColor);

        if (lightingParam != null && lightingParam.isEnable()) {
            Rect dstRect = getDstRect(focusView, focusParams);

            if (lightingParam.rect != null) {
                dstRect.set(lightingParam.rect);
            } else {
                focusView.getDrawingRect(dstRect);

                dstRect.offsetTo(0, 0);

                offsetManualPadding(dstRect, focusParams);
            }

            if (lightingParam.radii != null) {
                mLighting.setRadius(lightingParam.radii);
            } else if (lightingParam.radius > 0) {
                mLighting.setRadius(lightingParam.radius);
            } else {
                mLighting.setRadius(0);
            }

            // 注意保持在startAnimation前
            mLighting.setBounds(dstRect);
            mLighting.startAnimation();
        }
    }
}
