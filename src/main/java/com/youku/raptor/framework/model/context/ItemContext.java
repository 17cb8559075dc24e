/*
 * Wraps a Context so that a view can be moved between hosting contexts. The base given to
 * ContextWrapper is always the application context, and the context actually in use is held weakly
 * and can be swapped with setCurrentContext. Activity starts, resources and theme go to the
 * current context while it is still reachable, and fall back to the application context once it
 * has been collected or set to null.
 */
package com.youku.raptor.framework.model.context;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 管理View Context的Wrapper，用于动态更新当前使用的Context
 * ContextWrapper实现了一个简单的代理，调用它的方法时，调用当前context的对应方法
 * 基础的mBase为ApplicationContext，当前在使用的context由mCurrContextRef保存
 */

public class ItemContext extends ContextWrapper {

    /**
     * 记录当前在使用的context
     */
    private WeakReference<Context> mCurrContextRef;

    public ItemContext(Context base) {
        // Only the application context is kept as a strong reference. The given context becomes
        // the current one, so holding this wrapper does not by itself keep an activity alive.
        super(base.getApplicationContext());
        mCurrContextRef = new WeakReference<>(base);
    }

    /**
     * 设置当前在使用的Context(传递的进来的context也需要是当前在运行的)
     */
    public void setCurrentContext(Context currentContext) {
        // Passing null stores an empty reference, so getCurrentContext returns null and every
        // override falls back to the application context.
        mCurrContextRef = new WeakReference<>(currentContext);
    }

    /**
     * 获取当前在使用的Context
     */
    public Context getCurrentContext() {
        return mCurrContextRef != null ? mCurrContextRef.get() : null;
    }

    @Override
    public void startActivity(Intent intent) {
        // The referent is read once into a local, so it cannot be collected between the null check
        // and the call.
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        if (context != null) {
            context.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        if (context != null) {
            context.startActivity(intent, options);
        } else {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        if (context != null) {
            context.startActivities(intents);
        } else {
            super.startActivities(intents);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        if (context != null) {
            context.startActivities(intents, options);
        } else {
            super.startActivities(intents, options);
        }
    }


    @Override
    public Resources getResources() {
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        // With a live current context, its resources are used, for example those of a newly
        // swapped-in activity. Otherwise the application's resources are returned.
        return (null != context) ? context.getResources() : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        Context context = (mCurrContextRef != null) ? mCurrContextRef.get() : null;
        return (null != context) ? context.getTheme() : super.getTheme();
    }

}
