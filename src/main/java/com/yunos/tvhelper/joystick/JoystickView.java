/*
 * Turns touches on this layout into either stick motion or arrow-key presses. A touch that lands
 * within reach of the center stick drags the stick image, clamped to a circle of radius mMaxRadio.
 * A touch farther out is tested against four arrow strips. Stick offsets go out either as
 * normalized (x, y) pairs to OnJoystickListener or, when the InputBoost SDK version is below 3.10
 * or unparsable, as direction key down/up pairs to JoystickKeyListener. Geometry is measured on
 * the first touch and cached, and the background drawable is swapped to show the active direction.
 */
package com.yunos.tvhelper.joystick;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yunos.commons.utils.StringUtils;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEvent;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyEventType;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyListener;
import com.yunos.tvhelper.joystick.JoystickKey.JoystickKeyValue;

import java.util.ArrayList;
import java.util.List;

public class JoystickView extends RelativeLayout implements View.OnTouchListener {
	private ImageView mStick;
	/**
	 * Inset in pixels, read from resources at inflate and subtracted from the stick's travel
	 * radius.
	 */
	private float mStickMargin;
	private Rect mContainerBounds;
	private Rect mStickBounds;
	/**
	 * Farthest the stick center may move from the pad center; for example a 400 px wide pad, a 100
	 * px stick and a 20 px margin give (400 - 100) / 2 - 20 = 130.
	 */
	private float mMaxRadio;
	private String mCurrentInputBoostVersion; //Sdk Version
	private boolean isSupportJoystick;
	private List<OnJoystickListener> mListeners = new ArrayList<OnJoystickListener>();
	/**
	 * Last normalized values sent to OnJoystickListener, used to drop near-duplicate events; they
	 * start at Float.MIN_VALUE, a tiny nonzero value, so the first centered (0, 0) is still sent.
	 */
	private float mPreX;
	private float mPreY;
	private PointF mCenterPoint;
	/**
	 * Minimum change on a normalized axis before a new joystick event is sent; half of it is the
	 * snap band near 0 and near ±1.
	 */
	private static final float EVENT_EMIT_THRESHOLD = 0.10f;

	//key
	private List<JoystickKeyListener> mKeyListeners = new ArrayList<JoystickKeyListener>();
	/**
	 * Each flag records whether a key_down is outstanding for one direction in emitKeyEvent:
	 * isDownDown for right, isUpDown for left, isLeftDown for down, isRightDown for up.
	 */
	private boolean isUpDown = false;
	private boolean isDownDown = false;
	private boolean isLeftDown = false;
	private boolean isRightDown = false;
	/**
	 * Half the stick width; an arrow strip accepts touches whose cross-axis offset lies strictly
	 * within ±mKeySize/2.
	 */
	private int mKeySize;
	private JoystickKeyValue mJKeyValue;
	/**
	 * Arrow held by an off-stick press, with mJKeyValue holding the matching key value; NONE means
	 * an ACTION_UP sends no key_up.
	 */
	private Key mDownKey = Key.NONE;

	/** true 处于摇杆位置移动过程中，因此摇杆位置的移动状态机需要特殊处理
	 * 判断当前摇杆所处位置是否在摇杆显示区域内，通过radio判断
	 */
	private boolean isStickMoving = false;

	public interface OnJoystickListener {
		void onJoystickMotion(float x, float y);
	}

	public JoystickView(Context context) {
		super(context);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addJoystickListener(OnJoystickListener l) {
		mListeners.add(l);
	}

	public void removeJoystickListener(OnJoystickListener l) {
		mListeners.remove(l);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mStickMargin = (float) getResources().getDimensionPixelSize(R.dimen.joystick_joystick_margin);
		mPreX = Float.MIN_VALUE;
		mPreY = Float.MIN_VALUE;

		// Read once here, so the joystick or key mode chosen below stays fixed for this view's
		// life.
		mCurrentInputBoostVersion = InputBoostClient.m_CunSDKVersion;
		LogEx.i(tag(), String.format("current inputboost version: %s", mCurrentInputBoostVersion));
		isSupportJoystick = isSupportJoystick();

		mStick = (ImageView) findViewById(R.id.joystick_joystick_stick);
		setOnTouchListener(this);

		// Logs every key event; listeners added later are called after it.
		this.addJoystickKeyListener(new JoystickKeyListener(){

			@Override
			public void onJoystickButtonEvent(JoystickKeyEvent event) {
				LogEx.d(tag(), event.toString());
			}});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Child positions are only known after layout, so geometry is taken at the first touch and
		// reused for later touches.
		if (null == mContainerBounds || null == mStickBounds) {
			calculatePositionPoint();
		}

		//计算当前位置与中心点的偏移量
		float radio = (float)Math.sqrt((event.getX() - mCenterPoint.x) * (event.getX() - mCenterPoint.x)
				+ (event.getY() - mCenterPoint.y) * (event.getY() - mCenterPoint.y));

		// radio is the touch's distance from the pad center, in the same view-local coordinates as
		// mCenterPoint.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//上下左右按键DOWN事件
			if (radio < mMaxRadio + mStickBounds.width() / 2) {
				// A down within mMaxRadio plus half the stick width, anywhere the stick can cover,
				// grabs the stick; anything farther out is tested as an arrow press.
				moveStickTo(event.getX(), event.getY(), radio);
				isStickMoving = true;
			} else { //方向键DOWN
				onArrawClick(event.getX() - mCenterPoint.x, event.getY() - mCenterPoint.y, event.getAction());
			}
			break;
		case MotionEvent.ACTION_UP:
			// Recentering comes first: in key mode it releases any held direction, and in joystick
			// mode it sends (0, 0) if the last event was off-center. onArrawClick then releases an
			// arrow key and sets the final background.
			moveStickTo(mCenterPoint.x, mCenterPoint.y, 0);
			isStickMoving = false;

			//上下左右按键UP事件
			onArrawClick(event.getX() - mCenterPoint.x, event.getY() - mCenterPoint.y, event.getAction());
			break;
		case MotionEvent.ACTION_MOVE:
			// Gestures that began on an arrow strip never drag the stick.
			if (isStickMoving) { //摇杆移动过程中
				moveStickTo(event.getX(), event.getY(), radio);
			}
			break;
		default:
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture's MOVE and UP events.
		return true;
	}

	public void addJoystickKeyListener(JoystickKeyListener listener) {
		mKeyListeners.add(listener);
	}

	public void removeJoystickKeyListener(JoystickKeyListener listener) {
		mKeyListeners.remove(listener);
	}

	private void moveStickTo(float x, float y, float radio) {
		// Points beyond the travel circle are pulled back along the same ray: with mMaxRadio 130,
		// an offset of (260, 0) at radio 260 becomes (130, 0).
		if (radio > mMaxRadio) {
			x = mCenterPoint.x + (x - mCenterPoint.x) * mMaxRadio / radio;
			y = mCenterPoint.y + (y - mCenterPoint.y) * mMaxRadio / radio;
		}

		final float toX = x - mStick.getWidth() / 2;
		final float toY = y - mStick.getHeight() / 2;
		// Sets the stick's frame directly with layout(), centered on the clamped point.
		mStick.layout((int) toX, (int) toY, (int) toX + mStick.getWidth(), (int) toY + mStick.getHeight());
		// From here on x and y are offsets from the pad center, the form both emitters expect.
		x -= mCenterPoint.x;
		y -= mCenterPoint.y;

		if (!isSupportJoystick) {
			this.emitKeyEvent(x, y);
		} else {
			this.emitJoystickEvent(x, y);
		}

		//draw direction arrow
		float threshold = mMaxRadio/2;
		// Horizontal is tested first, so a diagonal such as (100, 100) with threshold 65 shows the
		// right arrow.
		if (x > threshold) {
			this.setBackgroundResource(R.drawable.joystick_view_bg_right);
		} else if (x < -threshold) {
			this.setBackgroundResource(R.drawable.joystick_view_bg_left);
		} else if (y > threshold) {
			this.setBackgroundResource(R.drawable.joystick_view_bg_down);
		} else if (y < -threshold) {
			this.setBackgroundResource(R.drawable.joystick_view_bg_up);
		} else {
			this.setBackgroundResource(R.drawable.joystick_view_bg);
		}
	}

	private void calculatePositionPoint() {
		mStickBounds = new Rect(mStick.getLeft(), mStick.getTop(),
				mStick.getRight(), mStick.getBottom());

		LogEx.v(tag(), String.format("stick bounds (%d, %d, %d, %d)",
				mStickBounds.top, mStickBounds.left, mStickBounds.bottom, mStickBounds.right));

		mContainerBounds = new Rect(this.getLeft(), this.getTop(),
				this.getRight(), this.getBottom());

		LogEx.v(tag(), String.format("container bounds (%d, %d, %d, %d)",
				mContainerBounds.top, mContainerBounds.left, mContainerBounds.bottom, mContainerBounds.right));

		// Center in the view's own coordinates, matching MotionEvent.getX/getY, not the
		// parent-relative bounds above.
		mCenterPoint = new PointF(mContainerBounds.width() / 2f, mContainerBounds.height() / 2f);
		LogEx.v(tag(), String.format("the center point is (%.2f, %.2f)", mCenterPoint.x, mCenterPoint.y));

		// (getWidth() - stick width) / 2 is integer division done before the float margin is
		// subtracted.
		mMaxRadio = (this.getWidth() - mStick.getWidth()) / 2 - mStickMargin;
		mKeySize = mStickBounds.width()/2;
	}

	private void emitJoystickEvent(float x, float y) {
		// Normalizes the clamped offset to -1..1; values within 0.05 of 0 snap to 0 and values
		// within 0.05 of ±1 snap to ±1. For example 3/130 ≈ 0.023 becomes 0 and 125/130 ≈ 0.962
		// becomes 1.
		float x_ = (x / mMaxRadio);
		float y_ = (y / mMaxRadio);

		//归一化处理
		if (Math.abs(x_) < EVENT_EMIT_THRESHOLD / 2) {
			x_ = 0f;
		}

		if (Math.abs(y_) < EVENT_EMIT_THRESHOLD / 2) {
			y_ = 0f;
		}

		if (1 - Math.abs(x_) < EVENT_EMIT_THRESHOLD / 2) {
			if (x_ < 0) {
				x_ = -1f;
			} else {
				x_ = 1f;
			}
		}

		if (1 - Math.abs(y_) < EVENT_EMIT_THRESHOLD / 2) {
			if (y_ < 0) {
				y_ = -1f;
			} else {
				y_ = 1f;
			}
		}

		// Skips the event when both axes moved less than 0.10 since the last send, except a move
		// to exactly (0, 0) from a nonzero state, which is always sent so listeners see the
		// release.
		if (Math.abs(x_ - mPreX) < EVENT_EMIT_THRESHOLD
				&& Math.abs(y_ - mPreY) < EVENT_EMIT_THRESHOLD
				&& !(x_ == 0f && y_ == 0f && (mPreX != 0f || mPreY != 0f))) {
			return;
		}

		LogEx.v(tag(), String.format("emit joystick event (%.4f, %.4f)", x_, y_));
		for (OnJoystickListener l : mListeners) {
			l.onJoystickMotion(x_, y_);
		}

		// Only values actually sent are remembered, so slow drift adds up until it crosses the
		// threshold.
		mPreX = x_;
		mPreY = y_;
	}

	private void emitKeyEvent(float x, float y) {
		//摇杆偏移量作为移动轻重的比较基数
		float maxRadio = mMaxRadio/3;

		// Key mode uses a dead zone of one third of the travel: with mMaxRadio 130 the threshold
		// is about 43.3, so x = 50 presses right and dropping back to x = 40 releases it. Each
		// axis holds its own key, so a diagonal holds two.
		LogEx.v(tag(), String.format("emit joystick key event (%.4f, %.4f) %.4f", x, y, maxRadio));
		//判断方向
		if (x > maxRadio && !isDownDown) {
			// An offset exactly equal to the threshold neither presses nor releases, so the flag
			// keeps its last state.
			isDownDown = true;
			onKey(JoystickKeyEventType.key_down, JoystickKeyValue.right);
		} else if (x < maxRadio && isDownDown) {
			isDownDown = false;
			onKey(JoystickKeyEventType.key_up, JoystickKeyValue.right);
		}

		if (x < -maxRadio && !isUpDown) {
			isUpDown = true;
			onKey(JoystickKeyEventType.key_down, JoystickKeyValue.left);
		} else if (x > -maxRadio && isUpDown) {
			isUpDown = false;
			onKey(JoystickKeyEventType.key_up, JoystickKeyValue.left);
		}

		if (y > maxRadio && !isLeftDown) {
			isLeftDown = true;
			onKey(JoystickKeyEventType.key_down, JoystickKeyValue.down);
		} else if (y < maxRadio && isLeftDown) {
			isLeftDown = false;
			onKey(JoystickKeyEventType.key_up, JoystickKeyValue.down);
		}

		if (y < -maxRadio && !isRightDown) {
			isRightDown = true;
			onKey(JoystickKeyEventType.key_down, JoystickKeyValue.up);
		} else if (y > -maxRadio && isRightDown) {
			isRightDown = false;
			onKey(JoystickKeyEventType.key_up, JoystickKeyValue.up);
		}
	}

	/**
	 * Which arrow strip the current off-stick press hit; onArrawClick picks the background from
	 * it.
	 */
	private enum Key {
		LEFT,
		RIGHT,
		UP,
		DOWN,
		NONE
	}

	private void onArrawClick(float x, float y, int action) {
		// Arrow strips lie beyond the stick's reach on one axis and are mKeySize wide across it.
		// With mMaxRadio 130 and a 100 px stick, (-200, 10) presses LEFT because -200 < -180 and
		// |10| < 25. A press at (-200, 40) hits nothing and leaves mDownKey NONE.
		LogEx.i(tag(), String.format("onArrawClick (%.4f, %.4f) %d", x, y, action));
		//按下LEFT
		if (action == MotionEvent.ACTION_DOWN && x < -(mMaxRadio + mStickBounds.width()/2)
				&& y < mKeySize/2
				&& y > -mKeySize/2) {
			mDownKey = Key.LEFT;
			mJKeyValue = JoystickKeyValue.left;
			onKey(JoystickKeyEventType.key_down, mJKeyValue);
		}

		//按下RIGHT
		if (action == MotionEvent.ACTION_DOWN && x > mMaxRadio + mStickBounds.width()/2
				&& y < mKeySize/2
				&& y > -mKeySize/2) {
			mDownKey = Key.RIGHT;
			mJKeyValue = JoystickKeyValue.right;
			onKey(JoystickKeyEventType.key_down, mJKeyValue);
		}

		//按下UP
		if (action == MotionEvent.ACTION_DOWN && y < -(mMaxRadio + mStickBounds.height()/2)
				&& x < mKeySize/2
				&& x > -mKeySize/2) {
			mDownKey = Key.UP;
			mJKeyValue = JoystickKeyValue.up;
			onKey(JoystickKeyEventType.key_down, mJKeyValue);
		}

		//按下DOWN
		if (action == MotionEvent.ACTION_DOWN && y > mMaxRadio + mStickBounds.height()/2
				&& x < mKeySize/2
				&& x > -mKeySize/2) {
			mDownKey = Key.DOWN;
			mJKeyValue = JoystickKeyValue.down;
			onKey(JoystickKeyEventType.key_down, mJKeyValue);
		}

		//Action_Up,松开处理
		if (action == MotionEvent.ACTION_UP
				&& mDownKey != Key.NONE) {
			// The key_up goes to the key recorded at DOWN, wherever the finger is lifted.
			onKey(JoystickKeyEventType.key_up, mJKeyValue);
			mDownKey = Key.NONE;
			mJKeyValue = JoystickKeyValue.invalid;
		}

		// The background follows mDownKey, so after a release or a miss it returns to the plain
		// pad.
		switch (mDownKey) {
		case UP:
			this.setBackgroundResource(R.drawable.joystick_view_bg_up);
			break;
		case DOWN:
			this.setBackgroundResource(R.drawable.joystick_view_bg_down);
			break;
		case RIGHT:
			this.setBackgroundResource(R.drawable.joystick_view_bg_right);
			break;
		case LEFT:
			this.setBackgroundResource(R.drawable.joystick_view_bg_left);
			break;
		case NONE:
		default:
			this.setBackgroundResource(R.drawable.joystick_view_bg);
			break;
		}
	}

	private void onKey(JoystickKeyEventType eventType, JoystickKeyValue keyVal) {
		LogEx.i(tag(), String.format("onKey %s %s", eventType, keyVal));

		// One event object is built per call and handed to every key listener in registration
		// order.
		JoystickKeyEvent jKeyEvent = new JoystickKeyEvent();
		jKeyEvent.mEventType = eventType;
		jKeyEvent.mKeyVal = keyVal;
		for (JoystickKeyListener listener : mKeyListeners) {
			listener.onJoystickButtonEvent(jKeyEvent);
		}
	}

	private boolean isSupportJoystick() {
		boolean result = false;
		// Joystick events need InputBoost SDK 3.10 or newer: "3.10" and "4.0" pass and "3.9"
		// fails. A version with no dot such as "4", a null or empty one, or a non-numeric major
		// also falls back to key mode.
		if (null != mCurrentInputBoostVersion && mCurrentInputBoostVersion.length() > 0) {
			String[] verarray = mCurrentInputBoostVersion.split("\\.");
			if (verarray.length >= 2 && StringUtils.isNumberic(verarray[0])) {
				int mainVersion = Integer.valueOf(verarray[0]);
				if (mainVersion > 3) {
					result = true;
				} else if (mainVersion >= 3
						&& StringUtils.isNumberic(verarray[1])) {
					if (Integer.valueOf(verarray[1]) >= 10) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	private String tag() {
		return LogEx.tag(this);
	}
}
