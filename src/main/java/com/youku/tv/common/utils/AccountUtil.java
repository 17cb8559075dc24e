/*
 * Relays login-state changes from LoginManager to a set of registered listeners. The single
 * instance is built when the class loads: it initializes LoginManager with the app context and
 * subscribes to it. Each LoginManager change then calls onAccountStateChanged on every registered
 * non-null listener.
 */
package com.youku.tv.common.utils;

import android.content.Context;
import android.util.Log;

import com.youku.uikit.UIKitConfig;
import com.yunos.tv.app.tools.LoginManager;

import java.util.HashSet;
import java.util.Set;

public class AccountUtil {
    private static final String TAG = "AccountUtil";

    public interface OnAccountStateChangedListener {
        public void onAccountStateChanged();
    }

    private static AccountUtil mInstance = new AccountUtil();

    public static AccountUtil getInstance() {
        return mInstance;
    }

    /**
     * A set, so registering the same listener twice keeps one copy and notifies it once; the order
     * of notification is not defined.
     */
    private Set<OnAccountStateChangedListener> mListeners = new HashSet<OnAccountStateChangedListener>();

    private LoginManager.OnAccountStateChangedListener mLoginManagerAccountStateChangedListener = new LoginManager.OnAccountStateChangedListener() {
        public void onAccountStateChanged() {
            notifyAccountStateChanged();
        };
    };

    private AccountUtil() {
        init(UIKitConfig.getAppContext());
    }

    /**
     * A null context skips both the LoginManager setup and the subscription, leaving the instance
     * without any source of change events.
     */
    public void init(Context context) {
        if (null == context) {
            Log.w(TAG, "init, param invalid");
            return;
        }

        LoginManager.instance().init(context);
        LoginManager.instance().registerLoginChangedListener(mLoginManagerAccountStateChangedListener);
    }

    /**
     * Drops all listeners but keeps the LoginManager subscription, so later changes reach only
     * listeners registered after the reset.
     */
    public void reset() {
        try {
            if (null != mListeners) {
                mListeners.clear();
            }
        } catch(Exception e) {
            Log.w(TAG, "reset", e);
        }
    }

    /**
     * A null listener is ignored.
     */
    public void registerAccountStateListener(OnAccountStateChangedListener listener) {
        if (null != mListeners && null != listener) {
            mListeners.add(listener);
        }
    }

    public void unRegisterAccountStateListener(OnAccountStateChangedListener listener) {
        if (null != mListeners && null != listener) {
            mListeners.remove(listener);
        }
    }

    private void notifyAccountStateChanged() {
        if (null != mListeners && mListeners.size() > 0) {
            for (OnAccountStateChangedListener listener : mListeners) {
                if (null != listener) {
                    listener.onAccountStateChanged();
                }
            }
        }
    }
}
