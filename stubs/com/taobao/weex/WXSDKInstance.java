/*
 * Stand-in for the Weex renderer's page instance (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private IWXRenderListener mListener;
    private Object mRootComponent;
    private String mBundleUrl;
    private int mWidth;
    private int mHeight;
    private boolean mDestroyed;
    private final List<String> mGlobalEvents = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mListener = listener;
    }

    /**
     * "Renders" the page at url: a view naming the page, then the success callback.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, int width, int height) {
        mBundleUrl = url;
        mWidth = width;
        mHeight = height;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (null == url || url.isEmpty()) {
                    if (null != mListener) {
                        mListener.onException(WXSDKInstance.this, "-1", "no bundle url");
                    }
                    return;
                }
                TextView view = new TextView(mContext);
                view.setGravity(Gravity.CENTER);
                view.setText(url);
                mRootComponent = view;
                if (null != mListener) {
                    mListener.onViewCreated(WXSDKInstance.this, view);
                    mListener.onRenderSuccess(WXSDKInstance.this, mWidth, mHeight);
                }
            }
        });
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /**
     * The rendered page's root, null until rendered.
     */
    public Object getRootComponent() {
        return mRootComponent;
    }

    /**
     * Here the event only goes into mGlobalEvents as its name plus the params map's text, while
     * Weex sends it to the page's script listeners.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mGlobalEvents.add(eventName + (null == params ? "" : new HashMap<>(params).toString()));
    }

    /**
     * The global events sent to the page so far, newest last.
     */
    public List<String> firedGlobalEvents() {
        return mGlobalEvents;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Empty in this stub, while Weex passes resume and pause on to the page's modules and
     * components.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        mDestroyed = true;
        mRootComponent = null;
    }
}
