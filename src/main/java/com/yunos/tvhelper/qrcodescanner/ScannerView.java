/*
 * Draws the overlay for a camera-scanning screen: a darkened mask around a centered frame, a
 * bordered frame with corner marks, a bar image that sweeps up and down inside the frame while the
 * camera works, and centered tip text below the frame. Two pieces of state, cameraWork (set by
 * setCameraWork) and resultBitmap (set by drawResultBitmap and drawViewfinder), choose which
 * colors, texts and layers onDraw paints. getFramingRect computes the frame once from the view
 * size and caches it, so drawing and touch hit-testing share one rectangle. While no result bitmap
 * is set, each onDraw schedules a redraw of the frame area, which drives the animation. When the
 * camera is not working, a touch-down inside the frame is passed to the registered MyTouch
 * handler.
 */
package com.yunos.tvhelper.qrcodescanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.yunos.tvhelper.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scanner
 * animation and tip texts.
 */
public final class ScannerView extends View {

    private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
    /**
     * 扫描框矩阵流动条bitmap
     */
    private Bitmap scaningBitmapUp = null;
    /**
     * Drawn in place of scaningBitmapUp while the bar moves downward; its bottom edge, not its
     * top, sits at scanPos.
     */
    private Bitmap scaningBitmapDown = null;
    /**
     * 扫描框流动条位置
     */
    private int scanPos = -1;
    /**
     * 扫描框流动条移动方向
     */
    private boolean scanDowntoUp = true;

    /**
     * camera 是否工作中
     */
    private boolean cameraWork = false;
    /**
     * Milliseconds before the next frame-area redraw is posted at the end of a live-mode onDraw;
     * together with the 6 dp step per draw it sets the bar's speed.
     */
    private static final long ANIMATION_DELAY = 10L;
    private static final int OPAQUE = 0xFF;

    /**
     * Bounds for each frame side after taking 3/4 of the view size; the wide-view overrides in
     * getFramingRect replace them.
     */
    private static final int MIN_FRAME_WIDTH = 200;
    private static final int MIN_FRAME_HEIGHT = 200;
    private static final int MAX_FRAME_WIDTH = 298;
    private static final int MAX_FRAME_HEIGHT = 298;

    private final Paint paint;
    /**
     * Non-null switches onDraw to result mode: the mask uses resultColor, the bitmap is drawn at
     * the frame's top-left, and no border, bar, text or follow-up redraw is produced.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int noCameraMaskColor;
    private final int resultColor;
    private final int resultPointColor;
    private int scannerAlpha;
    private final int defineColor;
    private final int noCameraColor;
    private final int cameraFrameColor;
    private final String notLoginTip;
    private final String loginedTip;
    private final String notLoginFrameTip;
    /**
     * Computed on the first getFramingRect call and reused afterwards; nothing in this class
     * clears it, so later size changes do not move the frame.
     */
    private Rect framingRect;
    private MyTouch touchHandler = null;

    public interface MyTouch {
        void touchEvent();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaningBitmapUp = null;
        scaningBitmapDown = null;
        scanPos = -1;
        scanDowntoUp = true;
        cameraWork = false;
        touchHandler = null;

        paint = new Paint();
        Resources resources = getResources();
        // A decoding failure is only logged, so both bar bitmaps can stay null.
        try {
            scaningBitmapUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.aui_mask_2dcode_show);
            scaningBitmapDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.aui_mask_2dcode_show2);
        } catch (Exception e) {
            Log.e("cameraScan", " context == " + e.getMessage());
        }

        maskColor = resources.getColor(R.color.viewfinder_mask);
        noCameraMaskColor = resources.getColor(R.color.camera_mask);

        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);

        scannerAlpha = 0;
        defineColor = resources.getColor(R.color.define_color);
        noCameraColor = resources.getColor(R.color.no_camera_view);
        cameraFrameColor = resources.getColor(R.color.camera_frame);

        notLoginTip = context.getString(R.string.camera_scan_tip_not_login);
        loginedTip = context.getString(R.string.camera_scan_tip_login);
        notLoginFrameTip = context.getString(R.string.camera_scan_tip_frame_not_login);

    }

    @SuppressWarnings("unused")
    private void drawText(Canvas canvas, Rect frame) {
        Paint paint = new Paint();
        final float scale = getResources().getDisplayMetrics().density;
        int textSize = (int) (16 * scale);
        paint.setTextSize(textSize);
        paint.setColor(0xffffff);
        Rect rect = new Rect();

        canvas.drawText(getResources().getString(R.string.alipay_login_title), frame.left, frame.top, paint);

    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        if (cameraWork) {
            // A result bitmap always takes resultColor; otherwise the mask is lighter or darker
            // depending on whether the camera works.
            paint.setColor(resultBitmap != null ? resultColor : maskColor);
        } else {
            paint.setColor(resultBitmap != null ? resultColor : noCameraMaskColor);
        }
        // Four strips cover everything outside the frame: full-width above and below, and left and
        // right beside it. Because drawRect excludes right and bottom, starting the right and
        // bottom strips at +1 also leaves the frame's own right column and bottom row unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // Without a camera the frame's interior is filled solid, so it reads as a panel holding
        // the not-logged-in tip.
        if (cameraWork == false) {
            paint.setColor(noCameraColor);
            canvas.drawRect(frame.left, frame.top, frame.right, frame.bottom, paint);
        }

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            if (cameraWork == false) {
                paint.setColor(cameraFrameColor);
            } else {
                paint.setColor(defineColor);
            }
            // Draw a solid border along the framing rect
            paint.setAlpha(OPAQUE);

            // complexToDimension(1, n) turns n dp into pixels and the cast truncates; at density
            // 2.0 the border is 2 px, the corner offset 20 px, and the marks 4 by 30 px.
            int bounderWide = (int) complexToDimension(1, 1);// 虚线的宽对边框的
            // 四边
            int offset = (int) complexToDimension(1, 10);// 两条边交角的虚线加长
            int shortLineWide = (int) complexToDimension(1, 2);// 虚线的宽
            int shortLineHeight = (int) complexToDimension(1, 15);// 虚线的高

            // Top, bottom, left and right border bars, each 2 * bounderWide thick and centered on
            // a frame edge.
            canvas.drawRect(frame.left - bounderWide, frame.top - bounderWide, frame.right + bounderWide, frame.top
                    + bounderWide, paint);
            canvas.drawRect(frame.left - bounderWide, frame.bottom - bounderWide, frame.right + bounderWide,
                    frame.bottom + bounderWide, paint);
            canvas.drawRect(frame.left - bounderWide, frame.top - bounderWide, frame.left + bounderWide, frame.bottom
                    + bounderWide, paint);
            canvas.drawRect(frame.right - bounderWide, frame.top - bounderWide, frame.right + bounderWide, frame.bottom
                    + bounderWide, paint);
            // 虚线
            int x = frame.left - offset;
            int y = frame.top - offset;

            // Each corner mark is an L anchored offset pixels outside the frame corner: one bar
            // shortLineWide by shortLineHeight, the other the same size turned sideways.
            canvas.drawRect(x, y, x + shortLineWide, y + shortLineHeight, paint);
            canvas.drawRect(x, y, x + shortLineHeight, y + shortLineWide, paint);
            // For right-hand corners the anchor is the mark's right edge, so the bars extend
            // leftward from x; the bottom corners likewise extend upward from y.
            x = frame.right + offset;
            y = frame.top - offset;
            canvas.drawRect(x - shortLineWide, y, x, y + shortLineHeight, paint);
            canvas.drawRect(x - shortLineHeight, y, x, y + shortLineWide, paint);
            x = frame.left - offset;
            y = frame.bottom + offset;
            canvas.drawRect(x, y - shortLineHeight, x + shortLineWide, y, paint);
            canvas.drawRect(x, y - shortLineWide, x + shortLineHeight, y, paint);
            x = frame.right + offset;
            y = frame.bottom + offset;
            canvas.drawRect(x - shortLineWide, y - shortLineHeight, x, y, paint);
            canvas.drawRect(x - shortLineHeight, y - shortLineWide, x, y, paint);

            // 动条
            if (scanPos < 0) {
                // On the first draw the bar starts flush with the frame bottom, so it begins by
                // rising.
                scanPos = frame.bottom - scaningBitmapUp.getHeight();
            }
            int offsetSpace = (int) complexToDimension(1, 6);
            if (cameraWork == true) {
                if (scanDowntoUp) {

                    // The whole bitmap is stretched to the frame width but keeps its own height,
                    // with its top edge at scanPos.
                    Rect scaningUp = new Rect(0, 0, scaningBitmapUp.getWidth(), scaningBitmapUp.getHeight());
                    Rect distRect = new Rect(frame.left, scanPos, frame.left + frame.width(), scanPos
                            + scaningBitmapUp.getHeight());
                    canvas.drawBitmap(scaningBitmapUp, scaningUp, distRect, paint);
                    scanPos -= offsetSpace;
                    // Passing above the top flips direction and clamps scanPos to frame.top, where
                    // the downward bitmap then hangs above it.
                    if (scanPos < frame.top) {
                        scanDowntoUp = false;
                        scanPos = frame.top;
                    }
                } else {
                    Rect scaningUpDown = new Rect(0, 0, scaningBitmapDown.getWidth(), scaningBitmapDown.getHeight());
                    Rect distRectDown = new Rect(frame.left, scanPos - scaningBitmapDown.getHeight(), frame.left
                            + frame.width(), scanPos);
                    canvas.drawBitmap(scaningBitmapDown, scaningUpDown, distRectDown, paint);
                    scanPos += offsetSpace;
                    // Passing below the bottom only flips direction; scanPos is not clamped. With
                    // bottom 500 and a 12 px step, 504 triggers the flip, the next upward draw is
                    // at 504, then 492.
                    if (scanPos > frame.bottom) {
                        scanDowntoUp = true;
                    }
                }
            }
            // 提示文字
            paint.setColor(0xFFFFFFFF);
            // The TextPaint below copies this white color and 12 dp size.
            paint.setTextSize(complexToDimension(1, 12));

            int space = (int) complexToDimension(1, 10);
            // Text starts below the frame by the corner-mark offset plus 10 dp.
            float standoff = frame.bottom + offset + space;
            TextPaint textPaint = new TextPaint(paint);

            // StaticLayout draws from the canvas origin, so the canvas is shifted down and each
            // layout is centered across the full canvas width.
            canvas.translate(0, standoff);
            StaticLayout layout;
            if (cameraWork == false) {
                layout = new StaticLayout(notLoginTip, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER,
                        1.0F, 0.0F, false);
            } else {
                layout = new StaticLayout(loginedTip, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER,
                        1.0F, 0.0F, false);
            }
            layout.draw(canvas);

            // 提示未登陆文字
            if (cameraWork == false) {
                paint.setTextSize(complexToDimension(1, 16));
                float y1 = (frame.bottom + frame.top) / 2 - paint.getTextSize();
                textPaint.setTextSize(paint.getTextSize());
                // Translations add up, so shifting by y1 - standoff leaves the total shift at y1.
                // With frame top 300, bottom 600 and a 32 px text size, y1 = 450 - 32 = 418, just
                // above the frame's middle.
                canvas.translate(0, y1 - standoff);
                StaticLayout layout1 = new StaticLayout(notLoginFrameTip, textPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
                layout1.draw(canvas);
            }
            // Request another update at the animation interval, but only
            // repaint the framing rect,
            // not the entire viewfinder mask.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Clears the result so the next onDraw is in live mode, which restarts the self-posting redraw
     * loop.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Draw a result bitmap instead of the live scanning display.
     *
     * @param barcode
     *            An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        // The bitmap is drawn unscaled at the frame's top-left, so the caller sizes it to the
        // frame.
        resultBitmap = barcode;
        invalidate();
    }

    public Rect getFramingRect() {
        // Uses the view's own current size, and whatever it is on the first call is what gets
        // cached.
        Point screenResolution = new Point(getWidth(), getHeight());
        if (framingRect == null) {

            // A 360 px wide view gives 270, within range; 240 gives 180, raised to 200; 600 gives
            // 450, cut to 298.
            int frameWidth = screenResolution.x * 3 / 4;
            if (frameWidth < MIN_FRAME_WIDTH) {
                frameWidth = MIN_FRAME_WIDTH;
            } else if (frameWidth > MAX_FRAME_WIDTH) {
                frameWidth = MAX_FRAME_WIDTH;
            }
            int frameHeight = screenResolution.y * 3 / 4;
            if (frameHeight < MIN_FRAME_HEIGHT) {
                frameHeight = MIN_FRAME_HEIGHT;
            } else if (frameHeight > MAX_FRAME_HEIGHT) {
                frameHeight = MAX_FRAME_HEIGHT;
            }
            // Views wider than 1000 px, or between 700 and 1000 px exclusive, get a fixed square
            // of 590 or 390 whatever their height. Widths of exactly 700 or 1000 keep the clamped
            // value.
            if (screenResolution.x > 1000) {
                frameWidth = 590;
                frameHeight = 590;
            }
            // 针对分辨率为1280*720， 使用等比例的390
            if (screenResolution.x > 700 && screenResolution.x < 1000) {
                frameWidth = 390;
                frameHeight = 390;
            }
            // Centers the frame; for a 720 by 1280 view with a 390 frame the rect is (165, 445,
            // 555, 835).
            int leftOffset = (screenResolution.x - frameWidth) / 2;
            int topOffset = (screenResolution.y - frameHeight) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
        }
        return framingRect;
    }

    public void setCameraWork(boolean camera) {
        cameraWork = camera;
    }

    /**
     * The unit goes straight to TypedValue.applyDimension; callers pass 1, which is
     * TypedValue.COMPLEX_UNIT_DIP.
     */
    private float complexToDimension(int unit, int data) {
        return TypedValue.applyDimension(unit, data, getContext().getResources().getDisplayMetrics());
    }

    public boolean isTouchInFrame(float x, float y) {

        Rect frame = getFramingRect();
        // Edges count as inside, matching the inclusive right and bottom that the mask leaves
        // uncovered.
        if (x >= frame.left && x <= frame.right && y >= frame.top && y <= frame.bottom) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only a press, and only while the camera is not working, is checked against the frame;
        // every other event goes to the View default.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (cameraWork == false) {
                float x = event.getRawX();
                float y = event.getRawY();
                if (isTouchInFrame(x, y)) {
                    if (touchHandler != null)
                        touchHandler.touchEvent();
                    // The press is consumed even when no handler is registered.
                    handled = true;
                }
            }
        }
        if (!handled)
            handled = super.onTouchEvent(event);
        return handled;
    }

    public void setTouchHandler(MyTouch control) {
        // A null argument is ignored and keeps any earlier handler.
        if (control != null)
            touchHandler = control;
    }
}
