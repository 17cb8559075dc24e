/*
 * Small measuring helper: reads display density and screen width from a context and measures the
 * unwrapped width of a string in a TextView's paint.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 *
 * 获取有关设备从面的帮助类
 *
 */
public class ScreenHelper {

    public ScreenHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取屏幕的密度
     */
    public float getDensity(){
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取屏幕的宽度
     */
    public int getScreenWidth(){
        // The context is cast to Activity, so this call needs an Activity context.
        return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 返回一个字符串的占用控件的宽度
     */
    public float getStringWidth(TextView textView, String info) {
        TextPaint paint = textView.getPaint();
        final int nameLen = info.length();
        // Uses the view's own paint, so the text size and typeface set on that view count.
        return Layout.getDesiredWidth(info, 0, nameLen, paint);
    }

    private Context context;

}
