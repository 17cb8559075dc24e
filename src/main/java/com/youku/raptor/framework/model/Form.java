package com.youku.raptor.framework.model;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.youku.raptor.framework.RaptorContext;
import com.youku.raptor.framework.focus.interfaces.ISelector;

/**
 * 表现层类，提供页面的主要方法，包含页面生命周期所有方法：{@link #onCreate()},
 * {@link #onRestart()}, {@link #onStart()}, {@link #onResume()},
 * {@link #onPause()}, {@link #onStop()}, {@link #onDestroy()} dispatchKeyEvent,
 * onWindowFocusChanged 等等。
 *
 */
public abstract class Form {
    protected static String TAG = "Form";

    /**
     * The values follow lifecycle order, but setState accepts any int and checks no transition.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CREATED = 1;

    public static final int STATE_RESTARTED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_RESUMED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;

    public static final int STATE_DESTROYED = 7;

    protected RaptorContext mRaptorContext;

    /**
     * Starts idle; IDLE, CREATED, RESTARTED and STARTED count as neither foreground nor
     * background.
     */
    protected int mState = STATE_IDLE;
    protected OnFormStateChangeListener mStateChangeListener;

    protected ViewGroup mRootView;

    /**
     * 判断是否允许 dispatchKeyEvent
     */
    protected boolean mCanDispatchKey = true;

    /**
     * 当前Window是否拥有焦点。
     */
    protected boolean mHasWindowFocus = true;

    public Form(RaptorContext context) {
        // No root view; getContentView implementations must not assume mRootView is set.
        this(context, null);
    }

    /**
     * 初始化 RaptorContext 等变量。
     *
     * @param raptorContext 不能为null
     */
    public Form(RaptorContext raptorContext, ViewGroup rootView) {
        // Rejected here so that no subclass or lifecycle method has to null-check mRaptorContext.
        if (raptorContext == null) {
            throw new IllegalArgumentException("Fail to construct Form when raptorContext is null.");
        }

        mRaptorContext = raptorContext;
        mRootView = rootView;
    }

    /**
     * Form 的创建
     */
    public void onCreate() {
        setState(STATE_CREATED);
    }

    /**
     * 新的 intent 启动 Activity 时调用。
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Form 被暂停
     */
    public void onPause() {
        setState(STATE_PAUSED);
    }

    /**
     * Form 被恢复
     */
    public void onResume() {
        setState(STATE_RESUMED);
    }

    public void onRestart() {
        setState(STATE_RESTARTED);
    }

    public void onStart() {
        setState(STATE_STARTED);
    }

    public void onStop() {
        setState(STATE_STOPPED);
    }

    public void onDestroy() {
        setState(STATE_DESTROYED);
    }

    /**
     * 当Window的焦点发生变化时，此回调函数会被调用。
     *
     * @param hasFocus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Defaults to true, so the form counts as focused until the first callback says otherwise.
        mHasWindowFocus = hasFocus;
    }

    /**
     * 获取 Form 的 RaptorContext 的接口
     */
    public RaptorContext getRaptorContext() {
        return mRaptorContext;
    }

    /**
     * 设置 Form 的 OnFormStateChangeListener
     */
    public void setOnStateChangeListener(OnFormStateChangeListener listener) {
        this.mStateChangeListener = listener;
    }

    // 返回 form 是否在前台
    public boolean isOnForeground() {
        // True only in RESUMED; PAUSED and every earlier state give false.
        return mState == STATE_RESUMED;
    }

    // 返回 form 是否在后台
    public boolean isOnBackground() {
        // CREATED, RESTARTED and STARTED are excluded, so a form can be neither foreground nor
        // background.
        return mState == STATE_DESTROYED || mState == STATE_PAUSED || mState == STATE_STOPPED;
    }

    // 获取 content view
    public abstract ViewGroup getContentView();

    // 给 content view 绑定按键选择器
    public abstract void updateSelector(ISelector selector);

    public abstract void requestFocus();

    // 获取 content view 是否拥有焦点
    public abstract boolean hasFocus();

    // 设置 content view 的默认位置
    public abstract boolean gotoDefaultPosition();

    // 判断 content view 是否处于默认位置
    public abstract boolean isDefaultPosition();

    // 判断 content view 是否在滚动
    public abstract boolean isScrolling();

    // 保存 data
    public abstract boolean bindData(Object data, boolean isOnlyCreate);

    protected void setState(int state) {
        int oldState = mState;
        // Compares against the state before assignment; setting the current state again is silent.
        final boolean changed = oldState != state;
        mState = state;
        // The listener gets the new value first and the old one second. With no listener the state
        // still changes.
        if (changed && mStateChangeListener != null) {
            mStateChangeListener.onFormStateChange(this, mState, oldState);
        }
    }

    /**
     * 返回 form 是否可以响应keyEvent事件, true: 可以响应keyEvent事件, false: 不可以响应keyEvent事件。
     * 该函数的生效影响所有的KeyEvent事件。
     */
    public boolean isCanDispatchKey() {
        return mCanDispatchKey;
    }

    /**
     * 设置是否响应keyEvent事件。
     *
     * @param canDispatchKey
     */
    public void setCanDispatchKey(boolean canDispatchKey) {
        // While false, dispatchKeyEvent consumes every key except back, escape and home, so the
        // user can still leave the page.
        mCanDispatchKey = canDispatchKey;
    }

    /**
     * Called to process key events.
     *
     * @param event The key event.
     * @return Return {@code true} if this event was consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 当mCanDispatchKey = false时，需要排除 home / back / Escape 键的dispatch
        return !isCanDispatchKey() && (event.getKeyCode() != KeyEvent.KEYCODE_BACK) && (event.getKeyCode() != KeyEvent.KEYCODE_ESCAPE)
                && (event.getKeyCode() != KeyEvent.KEYCODE_HOME);
    }

    /**
     * Called when a back key event has been detected.
     *
     * @return Return {@code true} if this event was consumed.
     */
    public boolean onBackPressed() {
        // The default does not consume back, so the caller's default handling runs.
        return false;
    }
    /**
     * Form改变回调函数, 可以通过 OnFormStateChangeListener 这个 listener 获取 form 改变的状况:
     * {@link #STATE_IDLE},
     * {@link #STATE_CREATED},
     * {@link #STATE_RESTARTED},
     * {@link #STATE_STARTED},
     * {@link #STATE_RESUMED},
     * {@link #STATE_PAUSED},
     * {@link #STATE_STOPPED},
     * {@link #STATE_DESTROYED},
     */
    public interface OnFormStateChangeListener {
        void onFormStateChange(Form form, int newState, int oldState);
    }
}
