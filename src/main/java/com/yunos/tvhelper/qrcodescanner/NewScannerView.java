/*
 * Draws a QR scanner overlay. It dims the area outside a square framing rectangle, outlines it,
 * places four corner bitmaps, sweeps a highlight bar up and down inside it, and centres a tip text
 * above it. Each onDraw moves the bar one step and schedules another draw of the frame area, so
 * the animation keeps running. The frame is computed from the view size on first use and then
 * cached. Touches that land inside the frame while cameraWork is false are passed to the MyTouch
 * handler.
 */
package com.yunos.tvhelper.qrcodescanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public final class NewScannerView extends View {
	/**
	 * Sizes below are in dp and are converted to pixels on each use through complexToDimension, so
	 * they scale with screen density.
	 */
	private static final int SCAN_STEP = 5;

	private static final int TIPS_TEXT_SIZE = 18;
	private static final int TEXT_FRAME_MARGIN = 26;

	private static final int OPAQUE = 0xFF;
	private static final long ANIMATION_DELAY = 10L;


	private static final int FRAME_LEFT = 27;  // left position of the frame
	private static final int HALF_CORNER_MARGIN = 4;
	private static final int HALF_FRAME_LINE_WIDTH = 1;

	private Bitmap scaningBitmapUp = null;
	private Bitmap scaningBitmapDown = null;
	private Bitmap upLeftBitmap = null;
	private Bitmap upRightBitmap = null;
	private Bitmap downLeftBitmap = null;
	private Bitmap downRightBitmap = null;

	private final String loginedTip;
	private final int maskColor;
	private final int frameLineColor;

	private Rect framingRect;
	/**
	 * -1 means the sweep has not started; the first onDraw sets it to frame.bottom, so the bar
	 * begins at the bottom moving up.
	 */
	private int scanPos = -1;
	private boolean scanDowntoUp = true;

	private boolean cameraWork = false;
	private MyTouch myTouchHandler = null;

	private final Paint paint = new Paint();

	public interface MyTouch {
		public void touchEvent();
	}

	// This constructor is used when the class is built from an XML resource.
	public NewScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = getResources();

		// Decode exceptions are only logged.
		try {
			scaningBitmapUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_highlight);
			scaningBitmapDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_highlight);
			upLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_frame_1);
			upRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_frame_2);
			downLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_frame_3);
			downRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_frame_4);
		} catch (Exception e) {
			Log.e("cameraScan", " context == " + e.getMessage());
		}

		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameLineColor = resources.getColor(R.color.scan_white);
		loginedTip = context.getString(R.string.camera_scan_tip_login);
	}

	@Override
	public void onDraw(Canvas canvas) {
		final Rect frame = getFramingRect();
		if (frame == null) {
			return;
		}

		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		// draw mask semi-transparent background
		paint.setColor(maskColor);
		// The mask is four strips: above, left, right and below the frame. The +1 leaves the
		// frame's bottom and right edge pixels uncovered; with frame.bottom=500, the side strips
		// end at 501 and the bottom strip starts at 501.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// draw frame lines
		paint.setColor(frameLineColor);
		// Each outline bar is 2*half_frame_wide thick and centred on a frame edge.
		final int half_frame_wide = (int)complexToDimension(TypedValue.COMPLEX_UNIT_DIP, HALF_FRAME_LINE_WIDTH);
		canvas.drawRect(frame.left - half_frame_wide, frame.top - half_frame_wide,
				        frame.right + half_frame_wide, frame.top + half_frame_wide, paint);
		canvas.drawRect(frame.left - half_frame_wide, frame.bottom - half_frame_wide,
						frame.right + half_frame_wide, frame.bottom + half_frame_wide, paint);
		canvas.drawRect(frame.left - half_frame_wide, frame.top - half_frame_wide,
				        frame.left + half_frame_wide, frame.bottom + half_frame_wide, paint);
		canvas.drawRect(frame.right - half_frame_wide, frame.top - half_frame_wide,
						frame.right + half_frame_wide, frame.bottom + half_frame_wide, paint);

		// draw four corners of scan frame
		paint.setAlpha(OPAQUE);
		// The corner bitmaps are drawn at their own size and shifted outward by corner_margin, so
		// they sit over the ends of the outline bars.
		final int corner_margin = (int)complexToDimension(TypedValue.COMPLEX_UNIT_DIP, HALF_CORNER_MARGIN);
		canvas.drawBitmap(upLeftBitmap,
						  new Rect(0, 0, upLeftBitmap.getWidth(), upLeftBitmap.getHeight()),
						  new Rect(frame.left - corner_margin, frame.top - corner_margin,
						           frame.left - corner_margin + upLeftBitmap.getWidth(),
						           frame.top - corner_margin + upLeftBitmap.getHeight()),
						  paint);
		canvas.drawBitmap(upRightBitmap,
						  new Rect(0, 0, upRightBitmap.getWidth(), upRightBitmap.getHeight()),
						  new Rect(frame.right - upRightBitmap.getWidth() + corner_margin, frame.top - corner_margin,
								   frame.right + corner_margin,
								   frame.top - corner_margin + upRightBitmap.getHeight()),
						  paint);
		canvas.drawBitmap(downLeftBitmap,
						  new Rect(0, 0, downLeftBitmap.getWidth(), downLeftBitmap.getHeight()),
						  new Rect(frame.left - corner_margin,
								   frame.bottom - downLeftBitmap.getHeight() + corner_margin,
								   frame.left - corner_margin + downLeftBitmap.getWidth(), frame.bottom + corner_margin),
						  paint);
		canvas.drawBitmap(downRightBitmap,
						  new Rect(0, 0, downRightBitmap.getWidth(), downRightBitmap.getHeight()),
						  new Rect(frame.right - downRightBitmap.getWidth() + corner_margin,
								   frame.bottom - downRightBitmap.getHeight() + corner_margin,
								   frame.right + corner_margin, frame.bottom + corner_margin),
						  paint);

		// draw the scan translucent line
		if (scanPos < 0) {
			scanPos = frame.bottom;
		}

		// The bar is centred on scanPos. Near an edge it is clipped to stay inside the frame. With
		// midScannerHeight=20, frame.top=100 and scanPos=110, the source starts at bitmap row 10
		// and is drawn into rows 100 to 130.
		int midScannerHeight = scaningBitmapUp.getHeight() / 2;
		int progress = (int)complexToDimension(TypedValue.COMPLEX_UNIT_DIP, SCAN_STEP);

		if (scanPos < frame.top + midScannerHeight) {
			canvas.drawBitmap(scaningBitmapUp,
							  new Rect(0, midScannerHeight - scanPos + frame.top,
									   scaningBitmapUp.getWidth(), scaningBitmapUp.getHeight()),
							  new Rect(frame.left, frame.top, frame.left + frame.width(),
									   scanPos + midScannerHeight), paint);
		} else if (scanPos > frame.bottom - midScannerHeight) {
			canvas.drawBitmap(scaningBitmapUp,
			  			      new Rect(0, 0, scaningBitmapUp.getWidth(),
			  									 midScannerHeight - scanPos + frame.bottom),
			  			      new Rect(frame.left, scanPos - midScannerHeight,
			  						   frame.left + frame.width(), frame.bottom), paint);
		} else {
			canvas.drawBitmap(scaningBitmapDown,
							  new Rect(0, 0,
									   scaningBitmapDown.getWidth(),
									   scaningBitmapDown.getHeight()),
							  new Rect(frame.left, scanPos - midScannerHeight,
									   frame.left + frame.width(), scanPos + midScannerHeight), paint);
		}

		// Moves the bar by one step per frame and reverses at the frame edges, clamping scanPos to
		// the edge so it never leaves the frame.
		if (scanDowntoUp) {
			scanPos -= progress;
			if (scanPos < frame.top) {
				scanDowntoUp = false;
				scanPos = frame.top;
			}
		} else {
			scanPos += progress;
			if (scanPos > frame.bottom) {
				scanDowntoUp = true;
				scanPos = frame.bottom;
			}
		}

		// draw tip text above the frame
		paint.setColor(Color.WHITE);
		paint.setTextSize(complexToDimension(TypedValue.COMPLEX_UNIT_DIP, TIPS_TEXT_SIZE));
		final int text_offset = (int)complexToDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_FRAME_MARGIN);
		// Places the text block two text heights plus the margin above the frame. At density 1
		// with frame.top=300, the base is 300-36-26=238.
		float textBaseY = frame.top - complexToDimension(TypedValue.COMPLEX_UNIT_DIP, TIPS_TEXT_SIZE) * 2 - text_offset;

		TextPaint textPaint = new TextPaint(paint);
		canvas.translate(0, textBaseY);

		// Uses the full canvas width with centre alignment, so a long tip wraps onto more lines.
		StaticLayout layout = new StaticLayout(loginedTip, textPaint, canvas.getWidth(),
					                            Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		layout.draw(canvas);

		// Only the frame region is invalidated, since only the bar moves. This repeats every
		// ANIMATION_DELAY ms for as long as onDraw keeps running.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public Rect getFramingRect() {
		if (framingRect == null) {
			// The vertical space the tip text needs above the frame: margin plus two text heights.
			int txt_to_frame_margin = (int)(complexToDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_FRAME_MARGIN)
				+ complexToDimension(TypedValue.COMPLEX_UNIT_DIP, TIPS_TEXT_SIZE) * 2);
			int left = (int)complexToDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_LEFT);
			// The frame is a square of side width-2*left, and the square plus the text area is
			// centred vertically. With 1080x1920 pixels and left=81 (density 3), the side is 918
			// and the text area is 186, so top=(1920-1104)/2+186=594 and bottom=1512. The first
			// call must come after layout, because the result is cached.
			int top = (getHeight() - (getWidth() - 2 * left + txt_to_frame_margin)) / 2 + txt_to_frame_margin;
			framingRect = new Rect(left, top, getWidth() - left, getWidth() + top - left * 2);
		}

		return framingRect;
	}

	public void setCameraWork(boolean b) {
		this.cameraWork = b;
	}

	private float complexToDimension(int unit, int data) {
		return TypedValue.applyDimension(unit, data, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Bounds are inclusive on all four sides.
	 */
	public boolean isTouchInFrame(float touchEventX, float touchEventY) {
		Rect ret = getFramingRect();

		return touchEventX >= ret.left
			&& touchEventX <= ret.right
			&& touchEventY >= ret.top
			&& touchEventY <= ret.bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and only while cameraWork is false. A press inside the
		// frame is consumed even when no handler is set.
		if (MotionEvent.ACTION_DOWN == event.getAction() && !this.cameraWork) {
			if (isTouchInFrame(event.getRawX(), event.getRawY())) {
				if (myTouchHandler != null) {
					myTouchHandler.touchEvent();
				}

				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A null argument is ignored, so once a handler is set it cannot be cleared through this
	 * method.
	 */
	public void setTouchHandler(MyTouch h) {
		if (h != null) {
			myTouchHandler = h;
		}
	}
}
