/*
 * Schedules background creation of views through ViewCreater pools, one per view type. Whether any
 * of it runs is decided once per instance by isPreCreateOpen, which also starts a single shared
 * worker thread and LayoutInflater. Each creator is keyed by its view type, and a message whose
 * what is that type makes the worker's handler call createViewIfNeed. getView takes a ready view
 * and schedules a refill after the creator's delay. On its first message the worker thread is made
 * to report the main looper as its own, and if that fails nothing is ever built.
 */
package com.yunos.tv.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.yingshi.boutique.AppEnvConfig;

import java.lang.reflect.Field;

/**
 * view工厂
 */
public class ViewFactory {

    private static final String TAG = "ViewFactory";

    /**
     * Debug switch; when non-empty it overrides every other setting in isPreCreateOpen.
     */
    private static String LOCAL_SWITCH = SystemProUtils.getSystemProperties("debug.view.pre.create");

    /**
     * Shared by every instance and set once, by whichever instance first finds pre-creation open.
     */
    private static Looper looper;
    private static LayoutInflater mInflater;
    private static volatile HandlerThread handlerThread = null;
    /**
     * Set by the first message handled on the worker thread; a failure disables creation for every
     * instance.
     */
    private static boolean changeLooperSuccess = false;
    private static boolean isGlobalInit = false;
    private Handler mHandler;
    private Object mInitLock = new Object();
    private Object mCreatorLock = new Object();

    /**
     * 综艺的ViewType
     */
    public static final int VIEW_TYPE_ZONGYI = 901;
    /**
     * 详情的ViewType
     */
    public static final int VIEW_TYPE_DETAIL = 900;

    /**
     * 普通的ViewType
     */
    public static final int VIEW_TYPE_NORMAL = 902;

    /**
     * 电视剧的ViewType
     */
    public static final int VIEW_TYPE_DIANSHIJU = 903;

    /**
     * tab的ViewType
     */
    public static final int VIEW_TYPE_TAB = 904;
    /**
     * menu
     */
    public static final int VIEW_TYPE_MENU = 905;

    /**
     * Keyed by view type, and the same values serve as message what codes; SparseArray.append
     * replaces an existing entry, so a second creator for the same type replaces the first.
     */
    private SparseArray<ViewCreater> mViewCreater = new SparseArray<ViewCreater>();

    private boolean hasInit = false;
    private boolean preCreateOpen = true;

    public void addViewCreater(ViewCreater viewCreater) {
        if (!isPreCreateOpen()) {
            return;
        }
        ViewFactory.this.checkInit();
        synchronized (mCreatorLock) {
            mViewCreater.append(viewCreater.getViewType(), viewCreater);
        }
        // A delay of 0 queues an initial fill as soon as the worker is free.
        mHandler.sendEmptyMessageDelayed(viewCreater.getViewType(), 0);
    }

    public void init() {
        ViewFactory.this.checkInit();
    }

    private void checkInit() {
        if (!isPreCreateOpen()) {
            return;
        }
        // Unlocked check first, then again under mInitLock, so only one handler is built; it runs
        // on the shared worker looper set up by isPreCreateOpen.
        if (mHandler != null) {
            return;
        }
        synchronized (mInitLock) {
            if (mHandler != null) {
                return;
            }
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    if (!isPreCreateOpen()) {
                        return;
                    }
                    // Runs on the worker thread; isGlobalInit is static, so the looper swap is
                    // tried once per process, not once per instance.
                    if (!isGlobalInit) {
                        isGlobalInit = true;
                        changeLooperSuccess = changeLooper();
                        Log.i(TAG, "changeLooperSuccess:" + changeLooperSuccess);
                    }
                    if (!changeLooperSuccess) {
                        Log.i(TAG, "changeLooper fail, not work!");
                        return;
                    }
                    ViewCreater viewCreater = getCreator(msg.what);
                    if (viewCreater != null) {
                        viewCreater.createViewIfNeed(mInflater);
                    }
                }
            };
        }
    }

    /**
     * 获取viewCreater
     *
     * @param ViewType
     * @return
     */
    private ViewCreater getCreator(int ViewType) {
        synchronized (mCreatorLock) {
            return mViewCreater.get(ViewType);
        }
    }

    /**
     * 从工厂中获取一个预创建的view
     *
     * @return
     */
    public Object getView(int viewType) {
        if (!isPreCreateOpen()) {
            return null;
        }
        ViewCreater viewCreater = getCreator(viewType);

        Object view = null;
        if (viewCreater != null) {
            view = viewCreater.getView();
            final int delayMilliSec = viewCreater.getDelayTimeMilliSec();
            // A negative delay or auto-create turned off leaves the pool short after this take.
            // With the default 2000 ms delay, a view taken now is replaced about two seconds
            // later.
            if (delayMilliSec >= 0 && viewCreater.isAutoCreate()) {
                ViewFactory.this.checkInit();
                mHandler.sendEmptyMessageDelayed(viewCreater.getViewType(), delayMilliSec);
            }
        }
        if (LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "getView:" + viewType + " isNull:" + (view == null));
        }
        return view;
    }

    /**
     * 设置预启动任务被启动的时间
     *
     * @param time
     */
    public void prepareView(int viewType, int time) {
        if (!isPreCreateOpen()) {
            return;
        }
        // Negative times are clamped to 0, so the fill is queued at once; this path ignores
        // isAutoCreate, so it still fills a pool that clear stopped.
        if (time < 0) {
            time = 0;
        }
        ViewFactory.this.checkInit();
        mHandler.sendEmptyMessageDelayed(viewType, time);
    }

    /**
     * 清空创建的view并停止自动创建
     */
    public void clear(int viewType) {
        if (!isPreCreateOpen()) {
            return;
        }
        ViewCreater viewCreater = getCreator(viewType);
        if (viewCreater != null) {
            viewCreater.clear();
            // Auto-create is turned off so the next getView does not refill; prepareView and
            // addViewCreater can still queue a fill.
            viewCreater.setIsAutoCreate(false);
        }
    }

    /**
     * 设置是否自动创建view
     */
    public void setIsAutoCreate(int viewType, boolean isAutoCreate) {
        if (!isPreCreateOpen()) {
            return;
        }
        ViewCreater viewCreater = getCreator(viewType);
        if (viewCreater != null) {
            viewCreater.setIsAutoCreate(isAutoCreate);
        }
    }

    private boolean isPreCreateOpen() {
        // Decided once per instance: a non-empty debug property wins; in lite mode the compliance
        // property is used if set, else isOpenInLiteMode; otherwise the compliance property
        // defaults to true. For example, with no debug property and not in lite mode, an unset
        // property gives true.
        if (!hasInit) {
            if (!TextUtils.isEmpty(LOCAL_SWITCH)) {
                preCreateOpen = "true".equalsIgnoreCase(LOCAL_SWITCH);
            } else if (AppEnvConfig.isLiteMode) {
                final String strFromOcs = SystemProUtils.getComplianceSystemProperties("detail_create_view_lite", "");
                if (TextUtils.isEmpty(strFromOcs)) {
                    preCreateOpen = isOpenInLiteMode();
                } else {
                    preCreateOpen = "true".equalsIgnoreCase(strFromOcs);
                }
            } else {
                preCreateOpen = "true".equalsIgnoreCase(SystemProUtils.getComplianceSystemProperties("detail_create_view", "true"));
            }

            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "isPreCreateOpen init:" + preCreateOpen + " " + this);
            }
            hasInit = true;
        }
        if (preCreateOpen) {
            // Double-checked on the class lock; the volatile write of handlerThread happens last,
            // so a thread that sees it non-null also sees looper and mInflater set.
            if (null == handlerThread) {
                synchronized (ViewFactory.class) {
                    if (null == handlerThread) {
                        HandlerThread thread = new HandlerThread(TAG);
                        // Cloned from the application context, so views built through it carry the
                        // application context.
                        mInflater = LayoutInflater.from(BusinessConfig.getApplicationContext()).cloneInContext(BusinessConfig.getApplicationContext());
                        thread.start();
                        looper = thread.getLooper();
                        handlerThread = thread;
                    }
                }
            }
        }
        return preCreateOpen;
    }

    /**
     * 小模式是否开启创建功能，子类覆盖
     *
     * @return false 默认不开启
     */
    protected boolean isOpenInLiteMode() {
        return false;
    }


    /**
     * Sets Looper.sThreadLocal for the calling thread to the main looper, so Looper.myLooper()
     * there returns the main looper; handlers that views create with the default constructor
     * during inflation then post to the main thread.
     */
    private static boolean changeLooper() {
        try {
            final Field sThreadLocal = Looper.class.getDeclaredField("sThreadLocal");
            if (sThreadLocal == null) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "reflect sThreadLocal field == null");
                }
            } else {
                sThreadLocal.setAccessible(true);
                Object threadLocalObj = sThreadLocal.get(null);
                if (threadLocalObj instanceof ThreadLocal) {
                    ThreadLocal threadLocal = (ThreadLocal) threadLocalObj;
                    threadLocal.set(Looper.getMainLooper());
                    return true;
                } else {
                    if (LogProviderProxy.isLoggable(Log.WARN)) {
                        LogProviderProxy.w(TAG, "reflect sThreadLocal == null");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
 
}
