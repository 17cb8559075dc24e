/*
 * Paints a soft white glow that sweeps diagonally across its bounds, added onto what lies beneath.
 * The glow is a radial gradient on a unit circle at the origin; each draw scales it to the
 * drawable's size and moves it to the current animated centre through the shader's local matrix.
 * startAnimation derives start and end centres from the bounds and runs a 900 ms linear
 * ValueAnimator from 0 to 1, each update moving the centre and invalidating. Draw paints only
 * while that animator runs, clipped to a rounded path when radii are set.
 */
package com.youku.raptor.framework.focus.lighting;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

public class LightingDrawable extends Drawable {
  private static final String TAG = "LightingDrawable";

  private Paint mLightPaint;
  private float[] mRoundRadius = null;
  private float mRoundRadiusF = 0.0f;
  private boolean mDirty;
  /**
   * Reused by every draw to map the unit gradient to the current size and position.
   */
  private Matrix mShaderMatrix;

  private Path mRoundPath;
  private LightingHelp mLightingHelp;

  public LightingDrawable() {
    mDirty = true;
    init();
  }

  private void init() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PorterDuffXfermode xfermodeAdd = new PorterDuffXfermode(PorterDuff.Mode.ADD);
    // ADD sums the glow with the pixels beneath, so it only ever brightens them.
    paint.setXfermode(xfermodeAdd);
    mLightPaint = paint;

    // Radius 1 at the origin makes the matrix scale equal the glow radius in pixels; the centre is
    // white at alpha 0x33 fading to transparent white, and CLAMP keeps everything beyond the
    // radius transparent.
    RadialGradient shader = new RadialGradient(0.0f, 0.0f, 1.0f, 0x33FFFFFF, 0x00FFFFFF,
        Shader.TileMode.CLAMP);
    mLightPaint.setShader(shader);

    mShaderMatrix = new Matrix();
    mShaderMatrix.reset();

    mRoundPath = new Path();
  }

  /**
   * Replaces the shader; the edge stays transparent white, and draw picks it up from the paint on
   * the next frame.
   */
  public void setCenterColor(int color) {
    RadialGradient shader = new RadialGradient(0.0f, 0.0f, 1.0f, color, 0x00FFFFFF,
        Shader.TileMode.CLAMP);
    mLightPaint.setShader(shader);
  }

  public void setRadius(float[] radius) {
    // Same contract as the uniform setter below: contents compared, caller's array kept by
    // reference, uniform radius reset.
    if (!Arrays.equals(mRoundRadius, radius)) {
      mRoundRadiusF = 0.0F;
      mRoundRadius = radius;
      mDirty = true;
    }
  }

  public void setRadius(float radius) {
    if (mRoundRadiusF != radius) {
      mRoundRadiusF = radius;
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
    if ((mLightPaint != null) && (mLightingHelp != null) && mLightingHelp.isRunning()) {
      // Glow radius is 0.4 of width plus height divided by the gradient's unit radius; for 200 by
      // 100 that is 120 px.
      float scale = ((width + height) * (0.8f / 2)) / 1.0F;
      mShaderMatrix.reset();
      mShaderMatrix.setScale(scale, scale);
      // Translation is applied after scaling so the gradient centre lands exactly on the animated
      // point.
      mShaderMatrix.postTranslate(mLightingHelp.mCurX, mLightingHelp.mCurY);
      mLightPaint.getShader().setLocalMatrix(mShaderMatrix);
      // The rounded path is rebuilt from the current bounds only when radii are set and the
      // drawable is marked dirty.
      if ((mRoundRadius != null) && mDirty) {
        mRoundPath.reset();
        mRoundPath.addRoundRect(new RectF(bounds), mRoundRadius, Path.Direction.CW);
      }
      // With radii the glow is limited to the rounded shape; otherwise it fills the bounds
      // rectangle.
      if (mRoundRadius != null) {
        canvas.drawPath(mRoundPath, mLightPaint);
      } else {
        canvas.drawRect(bounds, mLightPaint);
      }
    }
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() {
    return true;
  }

  public void startAnimation() {
    // No restart while running, and nothing starts until the bounds are non-empty, since the path
    // is derived from them.
    if (mLightingHelp != null && mLightingHelp.isRunning()) {
      return;
    }
    Rect bounds = getBounds();
    float width = bounds.width();
    float height = bounds.height();
    if (width <= 0.0F || height <= 0.0F) {
      return;
    }
    // Half sizes give the drawable's centre, around which start and end are placed symmetrically.
    float effectiveWidth = width / 2;
    float effectiveHeight = height / 2;
    // Strips wider than 5.59:1 get a longer path; for 600 by 100 the centre moves from (-270,
    // -280) to (870, 380).
    if (width / height >= 5.59f) {
      mLightingHelp = new LightingHelp(effectiveWidth - 1.56f * height - 0.69f * width,
          effectiveWidth + 1.56f * height + 0.69f * width, effectiveHeight - 0.9f * height - 0.4f * width,
          effectiveHeight + 0.9f * height + 0.4f * width);
    } else {
      // For 200 by 100 the centre moves from (-120, -77) to (320, 177), starting and ending
      // outside the bounds.
      mLightingHelp = new LightingHelp(effectiveWidth - 0.4f * height - 0.9f * width,
          effectiveWidth + 0.4f * height + 0.9f * width, effectiveHeight - 0.23f * height - 0.52f * width,
          effectiveHeight + 0.23f * height + 0.52f * width);
    }
    mLightingHelp.startAnimation();
    invalidateSelf();
  }

  public void stopAnimation() {
    if (mLightingHelp != null) {
      mLightingHelp.stopAnimation();
      mLightingHelp = null;
    }
  }

  public boolean isAnimating() {
    return mLightingHelp != null && mLightingHelp.isRunning();
  }

  private class LightingHelp {
    private static final long DURATION = 900;
    private float startX;
    private float endX;
    private float startY;
    private float endY;
    /**
     * Current centre in pixels, truncated to whole numbers by update.
     */
    private int mCurX;
    private int mCurY;
    private ValueAnimator valueAnimator;
    private Interpolator interpolator;

    private LightingHelp(float startX, float endX, float startY, float endY) {
      this.startX = startX;
      this.endX = endX;
      this.startY = startY;
      this.endY = endY;
      this.interpolator = new LinearInterpolator();
    }

    private boolean isRunning() {
      // ValueAnimator stops reporting running once it ends or is cancelled, so draw stops painting
      // the glow.
      return valueAnimator != null && valueAnimator.isRunning();
    }

    private void startAnimation() {
      valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
      valueAnimator.setInterpolator(interpolator);
      valueAnimator.setDuration(DURATION);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // Position is updated before invalidating so the next draw uses the new centre.
          update((Float) animation.getAnimatedValue());
          invalidateSelf();
        }
      });
      valueAnimator.start();
    }

    private void stopAnimation() {
      if (valueAnimator != null) {
        valueAnimator.cancel();
        valueAnimator = null;
      }
    }

    private void update(float f) {
      // Linear blend of start and end; with start -120, end 320 and f 0.5 the x centre is 100.
      mCurX = (int) (startX + (endX - startX) * f);
      mCurY = (int) (startY + (endY - startY) * f);
    }
  }

}
