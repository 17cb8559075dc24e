/*
 * Static shortcuts to the application Context held by BusinessConfig, for code that has no Context
 * of its own. Each call fetches the context again and returns its resolver, inflater, resources or
 * assets, or forwards a resource lookup to them. Everything comes from the application context,
 * not from an activity.
 */
package com.yunos.tv.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.config.BusinessConfig;

/**
 * 工具方法，用于获取资源
 */
public class ResUtils {
    public static ContentResolver getContentResolver() {
        Context ctx = BusinessConfig.getApplicationContext();
        return ctx.getContentResolver();
    }

    public static LayoutInflater getLayoutInflater() {
        Context ctx = BusinessConfig.getApplicationContext();
        return (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static View inflate(final int resource, final ViewGroup root, final boolean attachToRoot) {
        // With attachToRoot false and a non-null root, the root only supplies layout params and
        // the inflated view is returned unattached.
        return getLayoutInflater().inflate(resource, root, attachToRoot);
    }

    public static View inflate(final int resource, final ViewGroup root) {
        // This form attaches the view when root is not null and then returns the root.
        return getLayoutInflater().inflate(resource, root);
    }

    public static Resources getResources() {
        Context ctx = BusinessConfig.getApplicationContext();
        return ctx.getResources();
    }

    public static Drawable getDrawable(final int resId) {
    	try {
            // Failures such as an unknown id are printed and turned into null, while the other
            // getters here let the exception propagate.
            return getResources().getDrawable(resId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }

    /**
     * 根据维度资源和当前密度来获得实际需要的像素
     * 
     * @param resId
     * @return
     */
    public static float getDimension(final int resId) {
        // Returns pixels as a float, scaled by the display density; for example 10dp at density
        // 1.5 gives 15.0.
        return getResources().getDimension(resId);
    }

    /**
     * 根据维度资源和当前密度来获得实际需要的像素
     * 
     * @param resId
     * @return
     */
    public static int getDimensionPixelSize(final int resId) {
        // The result is rounded to whole pixels, and a non-zero size is made at least 1 pixel.
        return getResources().getDimensionPixelSize(resId);
    }

    public static String getString(final int resId) {
        return getResources().getString(resId);
    }

    public static String getString(final int resId, final Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getColor(final int resId) {
        return getResources().getColor(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static AssetManager getAssets() {
        Context ctx = BusinessConfig.getApplicationContext();
        return ctx.getAssets();
    }

    public static String[] getStringArray(final int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * 根据设备的分辨率,将传进来的dp转成px
     */
    public static int getDimensionPixelFromDip(float dp) {
    	if(getResources() != null){
    		// For example 10dp at density 1.5 gives 15, and 3dp gives 4.5 rounded to 5. Without
    		// Resources the dp value is used as pixels.
    		return Math.round(dp * getResources().getDisplayMetrics().density);
    	}else{
    		return Math.round(dp);
    	}
    }
}
