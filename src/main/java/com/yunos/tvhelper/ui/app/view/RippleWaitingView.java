/*
 * Runs an animation loop that redraws every frame while running, handing each ring's index,
 * progress and radius to the plugin. start and stopIf bracket the run and call the plugin's
 * onStart and onStop once each, and detaching also stops it. A plugin must be set before start and
 * cannot be swapped while running.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.UiAppDef;

/**
 * Waiting animation of rings that grow from the plugin's inner radius to its max radius, one ring
 * every step pixels, each taking animDuration ms. The plugin gives the sizes and draws each ring,
 * with its progress from 0 (inner) to 1 (max).
 */
public class RippleWaitingView extends View {

    private UiAppDef.IDrawRipplePlugin mPlugin;
    private boolean mRunning;
    /**
     * Uptime at start; ring positions are derived from time elapsed since then.
     */
    private long mStartTick;

    public RippleWaitingView(Context context) {
        super(context);
    }

    public RippleWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleWaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlugin(UiAppDef.IDrawRipplePlugin plugin) {
        AssertEx.logic(null != plugin);
        AssertEx.logic("set plugin while running", !mRunning);
        mPlugin = plugin;
    }

    public void start() {
        AssertEx.logic("no plugin", null != mPlugin);
        // A second start while running is ignored and does not reset the phase.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStartTick = SystemClock.uptimeMillis();
        mPlugin.onStart();
        invalidate();
    }

    public void stopIf() {
        if (mRunning) {
            mRunning = false;
            mPlugin.onStop();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ensures the plugin's onStop runs even when the view leaves the screen while animating.
        stopIf();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }

        int innerR = mPlugin.innerR();
        int span = mPlugin.maxR() - innerR;
        // Both values are clamped to at least 1 so the modulo and division below never hit zero.
        int step = Math.max(1, mPlugin.step());
        int duration = Math.max(1, mPlugin.animDuration());
        if (span > 0) {
            // the ring that started first is the outermost one
            float grown = (float) ((SystemClock.uptimeMillis() - mStartTick) % duration) / duration * span;
            // Span 100 with step 30 gives 4 rings.
            int rings = span / step + 1;
            for (int i = 0; i < rings; i++) {
                // Continuing the example, the rings sit at offsets 50, 80, 10 and 40, wrapping at
                // the span.
                float offset = (grown + i * step) % span;
                float progress = offset / span;
                mPlugin.drawRipple(canvas, i, progress, Math.round(innerR + offset));
            }
        }
        // Schedules the next frame; once stopped, the early return above ends the loop.
        postInvalidateOnAnimation();
    }
}
