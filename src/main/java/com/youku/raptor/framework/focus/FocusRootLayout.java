/*
 * Acts as the focus root of a view tree and hands focus-frame, darkening and lighting drawing,
 * lifecycle calls and key events to one FocusRender it creates in every constructor. Children draw
 * through drawChild, and the direct child holding focus takes drawFocusedChild, which places the
 * frame behind or above it and then adds lighting. After all children, darkening is painted and,
 * when enabled, lighting again. Every render draw waits for the first layout pass, and focus
 * requests into descendants are swallowed in touch mode or while interception is on.
 */
package com.youku.raptor.framework.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.focus.interfaces.IFocusRoot;
import com.youku.raptor.framework.focus.params.FocusParams;
import com.youku.raptor.framework.focus.params.impl.SelectorParam;

public class FocusRootLayout extends FrameLayout implements IFocusRoot {

  private static final String TAG = "FocusRootLayout";

  // 焦点渲染类
  private FocusRender mFocusRender;

  // 记录布局是否已经完成，防止布局完成前就去画焦点
  private boolean mLayoutDone = false;

  private boolean mIsInterceptFocus;// 为true时丢弃一切焦点请求

  /**
   * When true, dispatchDraw paints lighting a second time after darkening, on top of the whole
   * tree.
   */
  private boolean needDrawUnFocusView = false;

  /**
   * Public counters of onMeasure/onLayout calls and their summed uptime in milliseconds; nothing
   * here resets them.
   */
  public int measureTimes = 0;
  public long measureCosts = 0;
  public int layoutTimes = 0;
  public long layoutCosts = 0;

  public FocusRootLayout(@NonNull Context context) {
    super(context);
    init();
  }

  public FocusRootLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FocusRootLayout(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Called from every constructor, so the render exists before any lifecycle, key or draw call
   * reaches it.
   */
  private void init() {
    mFocusRender = new FocusRender(this);
  }

  @Override
  public FocusRender getFocusRender() {
    return mFocusRender;
  }

  public void onStart() {
    if (mFocusRender != null) {
      mFocusRender.start();
    }
  }

  public void setNeedDrawUnFocusView(boolean needDrawUnFocusView) {
    this.needDrawUnFocusView = needDrawUnFocusView;
  }

  public void onStop() {
    if (mFocusRender != null) {
      mFocusRender.stop();
    }
  }

  public void onDestroy() {
    if (mFocusRender != null) {
      mFocusRender.release();
    }
  }

  public void onResume() {
    if (mFocusRender != null) {
      mFocusRender.onRootResume();
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Darkening is painted after every child, so it lies on top of all of them.
    super.dispatchDraw(canvas);
    drawDarkening(canvas);
    if (needDrawUnFocusView) {
      drawLighting(canvas);
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    // getFocusedChild returns the direct child that holds or contains focus, so a whole focused
    // subtree takes the special path.
    if (child == getFocusedChild()) {
      return drawFocusedChild(canvas, child, drawingTime);
    } else if (child != null) {
      return super.drawChild(canvas, child, drawingTime);
    }
    return false;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureTimes++;
    long start = SystemClock.uptimeMillis();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Uses uptime milliseconds, so a pass shorter than one millisecond adds 0 to the total.
    long duration = SystemClock.uptimeMillis() - start;
    measureCosts += duration;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    layoutTimes++;
    long start = SystemClock.uptimeMillis();
    super.onLayout(changed, left, top, right, bottom);
    // Set after super.onLayout so that draws before the first layout skip the render instead of
    // using positions not yet computed.
    mLayoutDone = true;
    long duration = SystemClock.uptimeMillis() - start;
    layoutCosts += duration;
  }

  /**
   * 重写绘制被选中的孩子的函数，让焦点框有类似多层叠加的感觉。
   * isAtBottom == true，先绘制焦点框，再绘制获取焦点的View，焦点框位于View的背面；
   * isAtBottom == false，先绘制获取焦点的View，再绘制焦点框。
   * 最后绘制光效。
   */
  protected boolean drawFocusedChild(Canvas canvas, View child, long drawingTime) {
    // Without focus params the focused child is drawn like any other, with no frame and no
    // lighting.
    FocusParams params = mFocusRender == null ? null : mFocusRender.getFocusParams();
    if (params == null) {
      return super.drawChild(canvas, child, drawingTime);
    }
    // Without a SelectorParam the frame defaults to being drawn over the child.
    boolean isAtBottom = false;
    SelectorParam selectorParam = params.getSelectorParam();
    if (selectorParam != null) {
      isAtBottom = selectorParam.isAtBottom();
    }
    if (isAtBottom) {
      drawFocus(canvas, child);
    }
    boolean more = super.drawChild(canvas, child, drawingTime);
    if (!isAtBottom) {
      drawFocus(canvas, child);
    }
    // Lighting goes last, so it lies over both the child and its frame.
    drawLighting(canvas);
    return more;
  }

  private void drawFocus(Canvas canvas, View child) {
    if (child == null) {
      return;
    }
    if (mLayoutDone) {
      // Save and restore so any clip or transform the render sets does not leak into later
      // children.
      int sc = canvas.save();
      mFocusRender.draw(canvas);
      canvas.restoreToCount(sc);
    } else {
      // Before the first layout, the focus is not drawn; a redraw is posted 30 ms later to try
      // again.
      postInvalidateDelayed(30);
      Log.d(TAG, "drawFocus delayed 30 ms to invalidate");
    }
  }

  private void drawLighting(Canvas canvas) {
    if (mLayoutDone) {
      mFocusRender.drawLighting(canvas);
    }
  }

  private void drawDarkening(Canvas canvas) {
    if (mLayoutDone) {
      mFocusRender.drawDarkening(canvas);
    }
  }

  @Override
  public void interceptFocusRequest(boolean isInterceptFocus) {
    this.mIsInterceptFocus = isInterceptFocus;
  }

  @Override
  protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    // Returning true reports the request as handled without passing it on, so no descendant takes
    // focus in touch mode or while interception is on.
    if (isInTouchMode() || mIsInterceptFocus) {
      return true;
    } else {
      return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (mFocusRender != null) {
      // The render sees every key event first; it cannot consume it, as normal dispatch always
      // follows.
      mFocusRender.onRootKeyEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean isDarkeningEnabled() {
    return false;
  }

  Paint mDebugPaint;

  /**
   * Draws the layout count in red 50 px text at (200, 200), creating the paint on first use.
   */
  private void drawLayoutTimes(Canvas canvas) {
    if (mDebugPaint == null) {
      mDebugPaint = new Paint();
      mDebugPaint.setTextSize(50);
      mDebugPaint.setColor(0xFFFF0000);
    }
    int sc = canvas.save();
    canvas.drawText("layout times:" + layoutTimes, 200, 200, mDebugPaint);
    canvas.restoreToCount(sc);
  }
}
