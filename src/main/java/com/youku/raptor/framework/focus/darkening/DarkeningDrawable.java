/*
 * Paints a black overlay across its bounds with a hole cut at a keep rect, square or rounded,
 * whose alpha is 192 scaled by a SimpleAnimator's interpolation. Setters and bounds changes mark
 * it dirty, and draw paints only while it is dirty, a keep rect is set and startAnimation has
 * created a DarkeningHelp. While the fade runs, draw invalidates itself to get the next frame.
 * clear stops the fade and drops the dirty flag, so nothing is painted until another setter or
 * bounds change.
 */
package com.youku.raptor.framework.focus.darkening;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.youku.raptor.framework.animation.SimpleAnimator;

import java.util.Arrays;

public class DarkeningDrawable extends Drawable {
  private static final String TAG = "DarkeningDrawable";

  private Paint mPaint;
  private boolean mDirty;

  private Path mPath;
  /**
   * Eight radii, x and y for each of four corners as Path.addRoundRect takes them, or null for
   * square corners; mRoundRadiusF keeps the last uniform radius.
   */
  private float[] mRoundRadius = null;
  private float mRoundRadiusF = 0.0f;
  private Rect mKeepRect;

  private DarkeningHelp mDarkeningHelp;

  public DarkeningDrawable() {
    mDirty = true;
    init();
  }

  private void init() {
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setStyle(Paint.Style.FILL);
    mPath = new Path();
  }

  public void setRadius(float[] radius) {
    // Arrays.equals compares contents, so a new array with equal values changes nothing; the
    // caller's array is kept by reference. The uniform radius is reset so a later setRadius(float)
    // always applies.
    if (!Arrays.equals(mRoundRadius, radius)) {
      mRoundRadiusF = 0.0F;
      mRoundRadius = radius;
      mDirty = true;
    }
  }

  public void setRadius(float radius) {
    if (mRoundRadiusF != radius) {
      mRoundRadiusF = radius;
      // A zero radius means square corners, so the hole falls back to addRect.
      if (radius == 0.0F) {
        mRoundRadius = null;
      } else {
        mRoundRadius = new float[8];
        for (int i = 0; i < mRoundRadius.length; i++) {
          mRoundRadius[i] = radius;
        }
      }
      mDirty = true;
    }
  }

  public void setKeepRect(Rect keepRect) {
    // Kept by reference; later edits to the caller's Rect show at the next draw but do not mark
    // the drawable dirty.
    mKeepRect = keepRect;
    mDirty = true;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    mDirty = true;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    float width = bounds.width();
    float height = bounds.height();
    if (width <= 0.0F || height <= 0.0F) {
      return;
    }

    // Nothing is drawn until a keep rect is set and the fade has been started, nor after clear()
    // until a setter or bounds change marks it dirty again.
    if (mDirty && (mPaint != null) && (mKeepRect != null) && (mDarkeningHelp != null)) {
      // 整个区域减去保留区域（反向路径），只在保留区域以外绘制暗色
      mPath.reset();
      // Bounds are added clockwise and the keep rect counter-clockwise; under the default winding
      // fill rule the opposite directions cancel, leaving the keep rect unpainted.
      mPath.addRect(new RectF(bounds), Path.Direction.CW);
      if (mRoundRadius != null) {
        mPath.addRoundRect(new RectF(mKeepRect), mRoundRadius, Path.Direction.CCW);
      } else {
        mPath.addRect(new RectF(mKeepRect), Path.Direction.CCW);
      }
      // Black with alpha 192 times the animator's interpolation, so at interpolation 0.5 the alpha
      // is 96.
      mPaint.setARGB(mDarkeningHelp.update(), 0, 0, 0);
      canvas.drawPath(mPath, mPaint);
      if (isAnimating()) {
        invalidateSelf();
      }
    }
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() {
    return true;
  }

  public void clear() {
    // Only a dirty drawable is invalidated; afterwards draw paints nothing because mDirty is
    // false.
    stopAnimation();
    if (mDirty) {
      invalidateSelf();
      mDirty = false;
    }
  }

  public boolean isDirty() {
    return mDirty;
  }

  public void startAnimation() {
    // A running fade is left alone; a finished or stopped one is replaced so the fade starts over
    // from the beginning.
    if (mDarkeningHelp != null && mDarkeningHelp.isRunning()) {
      return;
    }
    mDarkeningHelp = new DarkeningHelp();
    mDarkeningHelp.startAnimation();
    invalidateSelf();
  }

  public void stopAnimation() {
    if (mDarkeningHelp != null) {
      mDarkeningHelp.stopAnimation();
      mDarkeningHelp = null;
    }
  }

  public boolean isAnimating() {
    return mDarkeningHelp != null && mDarkeningHelp.isRunning();
  }

  private class DarkeningHelp {
    private static final int DURATION = 2000;
    private int mFixedAlpha;
    private SimpleAnimator mAnimator;

    private DarkeningHelp() {
      mAnimator = new SimpleAnimator();
    }

    private boolean isRunning() {
      // Running means started and not yet finished.
      return mAnimator.isStarted() && !mAnimator.isFinished();
    }

    private void startAnimation() {
      if (!mAnimator.isStarted() && !mAnimator.isFinished()) {
        mAnimator.start(DURATION);
      }
    }

    private void stopAnimation() {
      // Clears both flags so the animator reads as neither started nor finished.
      mAnimator.forceFinished(false);
      mAnimator.forceStarted(false);
    }

    private int update() {
      int alpha = 192;
      mFixedAlpha = (int) (alpha * mAnimator.getInterpolation());
      return mFixedAlpha;
    }
  }
}
