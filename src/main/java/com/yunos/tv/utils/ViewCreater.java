/*
 * Base class for a per-type pool of prebuilt views: subclasses supply the type id and createView.
 * createViewIfNeed fills the pool up to getViewNum, and getView hands items out newest first. The
 * pool list is guarded by mLock, but createView runs outside it so a slow inflate never blocks
 * getView. After a fill that built at least one item, the current thread's ViewRootImpl run queue
 * is cleared by reflection. Two debug system properties, read once at class load, turn on drawable
 * logging and forced bitmap release for new views.
 */
package com.yunos.tv.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewCreater<T> {
    private static final String TAG = "CreateViewTask";

    /**
     * Both flags are fixed when the class loads; changing the properties later has no effect in a
     * running process.
     */
    private static boolean CHECK_DRAWABLE = "true".equalsIgnoreCase(SystemProUtils.getSystemProperties("debug.view.create.check"));
    private static boolean BITMAP_FORCE_RELEASE = "true".equalsIgnoreCase(SystemProUtils.getSystemProperties("debug.view.bitmap.release"));

    private final Object mLock = new Object();
    private List<T> mViews = new ArrayList<T>();
    /**
     * Only read through isAutoCreate, for example by ViewFactory.getView; createViewIfNeed itself
     * ignores it.
     */
    protected boolean mIsAutoCreate = true;

    /**
     * 获取当前预创建的view类型
     *
     * @return
     */
    public abstract int getViewType();


    /**
     * 预创建的View数量,每个类型的数量可能不一样，这里做一个默认实现
     *
     * @return
     */
    protected int getViewNum() {
        return 1;
    }

    public void setIsAutoCreate(boolean isAutoCreate) {
        mIsAutoCreate = isAutoCreate;
    }

    public boolean isAutoCreate() {
        return mIsAutoCreate;
    }

    /**
     * 每隔多长时间启动一次预启动任务
     *
     * @return
     */
    public int getDelayTimeMilliSec() {
        // A negative value tells ViewFactory.getView not to schedule a refill.
        return 2000;
    }

    /**
     * 创建一个view
     *
     * @return
     */
    protected abstract T createView(LayoutInflater inflater);

    /**
     * Walks the view tree depth first, logging every non-null background and ImageView drawable;
     * bitmap drawables also get a size log and, with the release flag, are detached from the view.
     */
    private void checkDrawable(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {

            if (background instanceof BitmapDrawable) {
                printBitmap(background, view, "background");
                if (BITMAP_FORCE_RELEASE) {
                    Log.e(TAG, "ViewFactoryCheckDrawable BitmapDrawable release background:" + background);
                    // setBackground exists only from API 16, so older releases use the older
                    // setter.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackgroundDrawable(null);
                    } else {
                        view.setBackground(null);
                    }
                }
            }

            Log.e(TAG, "ViewFactoryCheckDrawable background creator:" + ViewCreater.this.getClass().getSimpleName() + " drawable:" + background + " view:" + view.getClass().getSimpleName() + "=>" + view + " id:" + view.getId());
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            final Drawable drawable = imageView.getDrawable();
            if (drawable != null) {

                if (drawable instanceof BitmapDrawable) {
                    printBitmap(drawable, view, "imageSrc");
                    if (BITMAP_FORCE_RELEASE) {
                        Log.e(TAG, "ViewFactoryCheckDrawable BitmapDrawable release imageSrc:" + drawable);
                        imageView.setImageDrawable(null);
                    }

                }
                Log.e(TAG, "ViewFactoryCheckDrawable imageSrc creator:" + ViewCreater.this.getClass().getSimpleName() + " drawable:" + drawable + " view:" + view.getClass().getSimpleName() + "=>" + view + " id:" + view.getId());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = viewGroup.getChildAt(i);
                checkDrawable(child);
            }
        }

    }

    public void printBitmap(Drawable drawable, View view, String type) {
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap bitmap = bitmapDrawable.getBitmap();

            if (bitmap == null) {
                return;
            }

            int bytesSize;
            // getAllocationByteCount, from API 19, reports the memory actually held, which can
            // exceed getByteCount when a bitmap's buffer is reused; older releases only have
            // getByteCount.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                bytesSize = bitmap.getByteCount();
            } else {
                bytesSize = bitmap.getAllocationByteCount();
            }

            Log.e(TAG, "ViewFactoryCheckDrawable bitmap:" + bitmap + " size:" + bytesSize + " type:" + type + " creator:" + ViewCreater.this.getClass().getSimpleName() + " view:" + view.getClass().getSimpleName() + "=>" + view + " id:" + view.getId() + " drawable:" + drawable);
        }
    }

    /**
     * 创建view如果需要,这个方法不要随意使用，驱动会触发创建view
     *
     * @param inflater
     * @return
     */
    public int createViewIfNeed(LayoutInflater inflater) {

        // Loops until the pool holds getViewNum items, createView returns null, or anything
        // throws, and returns how many were added. With the default count of 1, an empty pool gets
        // one view and the call returns 1; a second call returns 0 at once.
        int createNum = 0;
        while (true) {
            try {
                synchronized (mLock) {
                    // The size is checked under the lock, but the creation below is not, so the
                    // lock is held only for list access.
                    if (mViews.size() >= getViewNum()) {
                        break;
                    }
                }
                if (BusinessConfig.DEBUG) {
                    LogProviderProxy.v(TAG, "createView " + this);
                }
                T t = createView(inflater);
                if (t == null) {
                    if (LogProviderProxy.isLoggable(Log.WARN)) {
                        LogProviderProxy.w(TAG, "createView return null " + this);
                    }
                    break;
                }
                if (CHECK_DRAWABLE) {
                    if (t instanceof View) {
                        checkDrawable((View) t);
                    }
                }
                createNum++;
                synchronized (mLock) {
                    mViews.add(t);
                }

            } catch (Throwable e) {
                // Catching Throwable also covers errors such as running out of memory during
                // inflation; the loop stops but keeps what it already built.
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "create error", e);
                }
                break;
            }
        }
        // Clearing runs only when something was built, since only then could new views have queued
        // actions on this thread.
        if (createNum > 0) {
            clearThreadLocal();
        }
        return createNum;
    }


    /**
     * 从工厂中获取一个预创建的view
     *
     * @return
     */
    public T getView() {
        synchronized (mLock) {
            // Takes from the end of the list, so the most recently built view is returned first;
            // null when the pool is empty.
            return mViews.size() > 0 ? mViews.remove(mViews.size() - 1) : null;
        }
    }

    public void clear() {
        synchronized (mLock) {
            mViews.clear();
        }
    }

    /**
     * 清空ViewRootImpl#sRunQueues中当前线程RunQueue的mActions
     */
    private static final void clearThreadLocal() {

        // Reads the static ThreadLocal ViewRootImpl.sRunQueues, takes this thread's RunQueue and
        // empties its mActions list, where View.post calls from views not yet attached are kept.
        // Views built off the main thread would otherwise leave those actions queued on the worker
        // thread. Each missing piece ends in a warning and a return, and any reflection failure is
        // caught, so this step never throws into the fill.
        try {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "reflect start");
            }
            final Class<?> viewRootClass = Class.forName("android.view.ViewRootImpl");
            if (viewRootClass == null) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "reflect viewRootClass == null");
                }
                return;
            }
            final Field field = viewRootClass.getDeclaredField("sRunQueues");
            if (field == null) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "reflect field == null");
                }
                return;
            }
            field.setAccessible(true);
            Object sRunQueuesObj = field.get(null);
            // instanceof also rejects null, so a missing value lands in the else branch.
            if (sRunQueuesObj instanceof ThreadLocal) {
                ThreadLocal sRunQueues = (ThreadLocal) sRunQueuesObj;
                Object runQueue = sRunQueues.get();
                if (runQueue == null) {
                    if (LogProviderProxy.isLoggable(Log.WARN)) {
                        LogProviderProxy.w(TAG, "reflect runQueue == null");
                    }
                } else {
                    Class<?> runQueueClass = runQueue.getClass();
                    if (runQueueClass == null) {
                        if (LogProviderProxy.isLoggable(Log.WARN)) {
                            LogProviderProxy.w(TAG, "reflect runQueueClass == null");
                        }
                    } else {
                        Field actionField = runQueueClass.getDeclaredField("mActions");
                        if (actionField == null) {
                            if (LogProviderProxy.isLoggable(Log.WARN)) {
                                LogProviderProxy.w(TAG, "reflect actionField == null");
                            }
                        } else {
                            actionField.setAccessible(true);
                            Object actions = actionField.get(runQueue);
                            if (actions instanceof List) {
                                ((List) actions).clear();
                                if (LogProviderProxy.isLoggable(Log.WARN)) {
                                    LogProviderProxy.w(TAG, "reflect actions  clear!");
                                }
                            } else {
                                if (LogProviderProxy.isLoggable(Log.WARN)) {
                                    LogProviderProxy.w(TAG, "reflect actions  == null");
                                }
                            }
                        }
                    }
                }
            } else {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "reflect sRunQueues == null");
                }
            }

        } catch (Throwable e) {
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w(TAG, "reflect error", e);
            }
        }

    }

}
