/*
 * Routes commands and lifecycle events from callers holding only an Activity to per-Activity
 * handlers kept in two static maps, one for command listeners and one for lifecycle observers.
 * Callers register a handler for an Activity and then forward calls keyed by that same Activity; a
 * lookup that finds nothing does nothing and returns null or false. A flag computed once at class
 * load from lite mode turns every method, registration included, into a no-op when it is false.
 */
package com.yunos.tv.manager;

import android.app.Activity;
import android.util.Log;

import com.yunos.tv.yingshi.boutique.AppEnvConfig;

import java.util.HashMap;

public class WeexDialogProxy {
    private static final String TAG = "WeexDialogProxy";
    /**
     * The static maps keep strong references to their Activity keys until the matching unRegister
     * call, so each registration needs an unregister. One entry per Activity: registering again
     * replaces the earlier handler.
     */
    private static HashMap<Activity, WeexCommandListener> mWeexCommandListener = new HashMap<>();
    private static HashMap<Activity, ActivityObserver> mActivityObservers = new HashMap<>();
    /**
     * Read once when the class loads; nothing assigns it afterwards.
     */
    private static boolean mIsWeexDialogEnable = !AppEnvConfig.isLiteMode;

    /**
     * Implemented by the Activity side; each method is reached only through the static forwarders
     * below with the Activity it was registered for.
     */
    public interface WeexCommandListener {
        Object getVideoState();
        boolean enterScaleDownMode(int playMode);
        void exitScaleDownMode();
        void hideActivityFocus();
        void setDowngradeToH5(boolean isDowngradeH5);
        void showActivityFocus();
    }

    /**
     * Notified only by the onActivity and state forwarders below, which the hosting code must call
     * itself; nothing here hooks into the Android lifecycle.
     */
    public interface ActivityObserver {
        void onCreate();
        void onResume();
        void onPause();
        void onStop();
        void onDestroy();
        void onFullScreenChanged(boolean isFull);
        void onPlayingStateChanged(boolean isPlaying);
    }

    /**
     * A null activity or listener is rejected with a warning, so the map never holds a null key or
     * value.
     */
    public static void registerWeexCommandListener(Activity activity, WeexCommandListener weexCommandListener) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity && null != weexCommandListener) {
            Log.i(TAG, "registerWeexCommandListener activity:" + activity +
                    " weexCommandListener:" + weexCommandListener);
            mWeexCommandListener.put(activity, weexCommandListener);
        } else {
            Log.w(TAG, "registerWeexCommandListener activity or weexCommandListener null!");
        }
    }

    /**
     * Removing an Activity that was never registered leaves the map unchanged.
     */
    public static void unRegisterWeexCommandListener(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null == activity) {
            Log.w(TAG, "unRegisterWeexCommandListener activity null!");
            return;
        }
        Log.i(TAG, "unRegisterWeexCommandListener activity:" + activity);
        mWeexCommandListener.remove(activity);
    }

    public static void registerActivityObserver(Activity activity, ActivityObserver observer) {
        if (!mIsWeexDialogEnable) return;
        if (null != observer && null != activity) {
            Log.i(TAG, "registerActivityObserver activity:" + activity +
                    " observer:" + observer);
            mActivityObservers.put(activity, observer);
        } else {
            Log.w(TAG, "registerActivityObserver observer or activity null!");
        }
    }

    public static void unRegisterActivityObserver(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null == activity) {
            Log.w(TAG, "unRegisterActivityObserver activity null!");
            return;
        }
        Log.i(TAG, "unRegisterActivityObserver activity:" + activity);
        mActivityObservers.remove(activity);
    }

    /**
     * Returns null when disabled or nothing is registered; since null keys are never stored, a
     * null activity also gets null.
     */
    public static WeexCommandListener getWeexCommandListener(Activity activity) {
        if (!mIsWeexDialogEnable) return null;
        return mWeexCommandListener.get(activity);
    }

    /**
     * null means no state was available, either because the feature is off or because no listener
     * is registered.
     */
    public static Object getVideoState(Activity activity) {
        if (!mIsWeexDialogEnable) return null;
        WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        return (null != weexCommandListener) ? weexCommandListener.getVideoState() : null;
    }

    /**
     * false covers a disabled feature, a missing listener and a listener declining the mode alike,
     * so callers cannot tell them apart.
     */
    public static boolean enterScaleDownMode(Activity activity, int playMode) {
        if (!mIsWeexDialogEnable) return false;
        final WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        if (null != weexCommandListener) {
            return weexCommandListener.enterScaleDownMode(playMode);
        }
        return false;
    }

    public static void exitScaleDownMode(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        final WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        if (null != weexCommandListener) {
            weexCommandListener.exitScaleDownMode();
        }
    }

    public static void hideActivityFocus(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        final WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        if (null != weexCommandListener) {
            weexCommandListener.hideActivityFocus();
        }
    }

    public static void setDowngradeToH5(Activity activity, boolean isDowngradeH5) {
        if (!mIsWeexDialogEnable) return;
        final WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        if (null != weexCommandListener) {
            weexCommandListener.setDowngradeToH5(isDowngradeH5);
        }
    }

    public static void showActivityFocus(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        final WeexCommandListener weexCommandListener = mWeexCommandListener.get(activity);
        if (null != weexCommandListener) {
            weexCommandListener.showActivityFocus();
        }
    }

    /**
     * The lifecycle forwarders share one pattern: ignore a null activity, look up its observer and
     * call the matching method; events for unregistered activities are dropped.
     */
    public static void onActivityCreate(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onCreate();
            }
        }
    }

    public static void onActivityResume(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onResume();
            }
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onPause();
            }
        }
    }

    public static void onActivityStop(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onStop();
            }
        }
    }

    public static void onActivityDestroy(Activity activity) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onDestroy();
            }
        }
    }

    /**
     * The flag is passed through unchanged for the observer to act on.
     */
    public static void onFullScreenChanged(Activity activity, boolean fullScreen) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onFullScreenChanged(fullScreen);
            }
        }
    }

    public static void onPlayingStateChanged(Activity activity, boolean isPlaying) {
        if (!mIsWeexDialogEnable) return;
        if (null != activity) {
            ActivityObserver activityObserver = mActivityObservers.get(activity);
            if (null != activityObserver) {
                activityObserver.onPlayingStateChanged(isPlaying);
            }
        }
    }
}
