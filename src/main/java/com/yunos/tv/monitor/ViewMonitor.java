/*
 * Draws one line of diagnostic text: a frame rate measured from its own onDraw calls, plus
 * optional page-load, first-frame, play-start and state values set by callers. Each setter stores
 * its value and invalidates, and every draw rebuilds the string, leaving out null or empty parts.
 * Text size is scaled from a 1920x1080 design size to the current display so the line keeps its
 * proportions on other screens.
 */
package com.yunos.tv.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 监控视图显示,注意,不能设置setWillNotDraw(true),控制刷新用,应该用getVisibility()来过滤
 */
public class ViewMonitor extends View { // 继承View

    /**
     * Static, so it applies to every instance and also gates the repaint loop in AliMonitorUtil.
     */
    public static boolean FPS_OPEN = false;// 是否显示fps帧率值
    private TextPaint mTextPaint;// 画笔
    private final Paint mPaint;
    /**
     * -1 marks that no frame has been counted yet; the first onDraw starts the one-second window.
     */
    private long mStartTime = -1;// 开始获取时间戳
    private int mCounter;
    private int mFps; // fps值
    private Long mPageStartDuration;
    private Long mPlayStartDuration;
    private String mFastPlayState;
    private Long mFirstFrameDuration;

    public static int uiWidth = 1920;
    public static int uiHeight = 1080;

    /**
     * attrs is not used; the view is always built through super(ctx).
     */
    public ViewMonitor(Context ctx, AttributeSet attrs) {
        super(ctx);
        // 创建画笔对象
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mPaint = new Paint();
        // 设置画笔属性
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextSize(16.0f);
    }

    public ViewMonitor(Context ctx) {
        this(ctx, null);
    }

    public void setPageStartDuration(Long value) {
        mPageStartDuration = value;
        invalidate();
    }

    public void setPlayStartDuration(Long value) {
        mPlayStartDuration = value;
        invalidate();
    }

    public void setFastPlayState(String statektag) {
        mFastPlayState = statektag;
        invalidate();
    }

    public void setFirstFrameDuration(Long value) {
        mFirstFrameDuration = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 初始化时间戳和计数器
        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            mCounter = 0;
        }

        // 计算fps值
        long now = SystemClock.elapsedRealtime();
        long diff = now - mStartTime;
        if (diff != 0) {
            // Interim rate inside the window: 45 draws after 900 ms give 45000 / 900 = 50.
            mFps = (int) ((mCounter * 1000) / diff);
        }
        String fpsstring = " ";
        if (FPS_OPEN) {
            fpsstring = " F" + mFps;
        }
        if (mPageStartDuration != null) {
            fpsstring += " L" + mPageStartDuration.toString();
        }
        if (mFirstFrameDuration != null) {
            fpsstring += " R" + mFirstFrameDuration.toString();
        }
        if (mPlayStartDuration != null) {
            fpsstring += " P" + mPlayStartDuration.toString();
        }
        if (!TextUtils.isEmpty(mFastPlayState)) {
            fpsstring += " A:" + mFastPlayState;
        }
        // The result looks like " F50 L950 R300 P800 A:tag ", with absent parts left out.
        fpsstring += " ";
        // 设置画笔
        mTextPaint.setTypeface(Typeface.DEFAULT);
        // 设置字体大小
        setTextSize(getContext(), mTextPaint, 30.0f);

        // 画笔相关设置
        setTextSize(getContext(), mPaint, 30.0f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so descent - ascent is the line height, and the extra 2 px puts the
        // baseline just below it.
        int align_bottom = (int) Math.ceil(fm.descent - fm.ascent);
        align_bottom += 2;

        // 画出文字
        mTextPaint.measureText(fpsstring);
        // Drawn with mPaint, which is sized the same way as mTextPaint; mTextPaint only supplies
        // the metrics for the baseline.
        canvas.drawText(fpsstring, 0, align_bottom, mPaint);

        // 相隔1s就从新获取时间戳,同时clearCounter
        if (diff > 1000) {
            mStartTime = now;
            // After more than a second, the rate becomes the raw draw count of that window and
            // counting restarts.
            mFps = mCounter;
            mCounter = 0;
        }
        // 渲染计数器加1
        mCounter++;

        super.onDraw(canvas);
    }

    public static void setTextSize(Context context, TextPaint textPaint, float textSize) {
        textPaint.setTextSize(scale(context, textSize));
    }

    public static void setTextSize(Context context, Paint paint, float textSize) {
        paint.setTextSize(scale(context, textSize));
    }

    public static int scale(Context context, float value) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        final int widthPixels = dm.widthPixels;
        final int heightPixels = dm.heightPixels;
        return scale(widthPixels, heightPixels, value);
    }

    /**
     * Uses the smaller of the width and height ratios to the design size, so the aspect ratio is
     * kept; on 1280x720 the ratio is 0.667 and 30 becomes 20.
     */
    public static int scale(int screenWidth, int screenHeight, float value) {
        float scaleX = 1.0f;
        try{
            scaleX = Math.min(((float) screenWidth) / uiWidth,
                    ((float) screenHeight) / uiHeight);
        }catch(Exception e){}

        float scaleValue = scaleX * value;
        // Adding 0.5 before Math.round pushes the result up, e.g. 20.0 becomes 21, and 30.0 at
        // full size becomes 31.
        return Math.round(scaleValue + 0.5f);
    }

}
