/*
 * Turns activity start and stop callbacks into app foreground and background events. The lazily
 * created singleton registers lifecycle callbacks on the Application and counts started
 * activities. The count rising from 0 to 1 fires onAppForeground, and falling from 1 to 0 fires
 * onAppBackground. The first count comes from the process importance. SharelibCtx must hold a
 * context whose application context is an Application, or the cast in the constructor fails.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.LinkedList;

/**
 * Tells listeners when the app comes to the foreground (its first started activity) and goes to
 * the background (its last activity stopped).
 */
public class AppStatObserver {
    private static final String TAG = "AppStatObserver";

    public interface IAppStatListener {
        void onAppForeground();

        void onAppBackground();
    }

    private static AppStatObserver mInst;

    public static AppStatObserver getInst() {
        if (mInst == null) {
            mInst = new AppStatObserver();
        }
        return mInst;
    }

    private final LinkedList<IAppStatListener> mListeners = new LinkedList<>();
    /**
     * Number of activities started and not yet stopped, as far as this observer has seen.
     */
    private int mStartedCnt;

    private final Application.ActivityLifecycleCallbacks mLifecycleCb = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override public void onActivityStarted(Activity activity) {
            // Compares the old count: at 0 a start fires foreground and leaves 1, while at 2
            // nothing fires and the count becomes 3.
            if (0 == mStartedCnt++) {
                LogEx.i(TAG, "app foreground");
                // Listeners are called on a copy, so one may unregister itself in its callback.
                for (Object obj : mListeners.toArray()) {
                    ((IAppStatListener) obj).onAppForeground();
                }
            }
        }

        @Override public void onActivityResumed(Activity activity) {
        }

        @Override public void onActivityPaused(Activity activity) {
        }

        @Override public void onActivityStopped(Activity activity) {
            // The check against zero keeps the count from going negative. This happens when an
            // activity that started before the observer counted it stops, for example after
            // creation while the importance was not foreground.
            if (mStartedCnt > 0 && 0 == --mStartedCnt) {
                LogEx.i(TAG, "app background");
                for (Object obj : mListeners.toArray()) {
                    ((IAppStatListener) obj).onAppBackground();
                }
            }
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override public void onActivityDestroyed(Activity activity) {
        }
    };

    private AppStatObserver() {
        // Made after an activity started, the observer counts the app as shown by one activity.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Only IMPORTANCE_FOREGROUND counts as 1; any other importance starts the count at 0.
        mStartedCnt = (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance) ? 1 : 0;
        ((Application) SharelibCtx.ctx().getApplicationContext()).registerActivityLifecycleCallbacks(mLifecycleCb);
    }

    public void registerListener(IAppStatListener listener) {
        AssertEx.logic(listener != null);
        // Registering the same listener twice fails the assertion; unregistering an absent one is
        // ignored.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    public void unregisterListenerIf(IAppStatListener listener) {
        AssertEx.logic(listener != null);
        mListeners.remove(listener);
    }
}
