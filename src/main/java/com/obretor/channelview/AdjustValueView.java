/*
 * Turns touches on a text view with four arrow images into direction events for a listener. A
 * press that starts on an arrow's enlarged hit area, or slides onto one, becomes a short click
 * when the finger leaves all the areas or lifts. It becomes a long press when a move event arrives
 * more than 500 ms later on the same arrow. Drags anywhere become move-up, down, left or right
 * callbacks. onDraw rebuilds the hit rectangles that touchWhat tests, and a product of primes
 * limits each direction to one report per leg of a drag.
 */
package com.obretor.channelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class AdjustValueView extends TextView {

	/**
	 * At most one onMove callback fires per move event, checked in the order bottom, top, right,
	 * left.
	 */
	public static interface OnTouchEventListener {
		void onMoveRight();

		void onMoveLeft();

		void onMoveTop();

		void onMoveBottom();

		void onLongPress(Direction direction);

		void onShortClick(Direction direction);

		void onTouchUp();
	}

	// 向上移动检测灵敏度 数值越大 检测的范围越小
	private static final int SWIPE_THRESHOLD_VELOCITY = 25;
	/**
	 * Distance in pixels from the starting point that fires a move once a direction has already
	 * fired in this gesture, when the single-step speed test no longer applies.
	 */
	private static final int MOVE_THRESHOLD = 160;
	private static final int SWIPE_MIN_DISTANCE = 0;
	/**
	 * Smallest single-step change in pixels that counts as a reversal and restarts the measuring
	 * point.
	 */
	private static final int RESET_STARTING = 10;
	/**
	 * Milliseconds a press must stay on one arrow before a move event reports it as a long press.
	 */
	private static final int LONG_PRESS_TIME = 500;
	/**
	 * 144 extends each hit area inward from its edge, and 96 widens it on both sides across that
	 * direction.
	 */
	private static final int LEFT_AND_RIGHT_OFFSET = 144;
	private static final int TOP_AND_BOTTOM_OFFSET = 96;
	private static final String TAG = AdjustValueView.class.getSimpleName();
	private OnTouchEventListener onTouchEventListener;
	/**
	 * Product of the primes 2 (down), 3 (up), 5 (right) and 7 (left) for moves fired since the
	 * last reset; 1 means none, and a direction whose prime divides it cannot fire.
	 */
	private int previousDirection = 1;
	private float startingX, startingY, lastdx, lastdy, x, y, previousX,
			previousY;
	private long lastClickTime;
	/**
	 * Rebuilt on every draw, so hit testing follows the view's current size; touchWhat reads them,
	 * so they must exist before the first touch.
	 */
	private Rect leftRect, topRect, bottomRect, rightRect;
	/**
	 * Prime of the most recent fired move; on a reversal it becomes previousDirection, so only
	 * that last direction stays blocked.
	 */
	private int veryLastDirection = 1;
	/**
	 * Arrow of the pending press, or null when none; cleared once it is reported as a short click
	 * or a long press.
	 */
	private Direction lastClickDirection;
	private Drawable left, up, right, down;
	private Direction lastDirection;

	public enum Direction {
		LEFT, UP, RIGHT, BOTTOM,
	}

	public AdjustValueView(Context context) {
		this(context, null);
	}

	public AdjustValueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdjustValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		left = getResources().getDrawable(R.drawable.left_arrow_normal);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		right = getResources().getDrawable(R.drawable.right_arrow_normal);
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		up = getResources().getDrawable(R.drawable.up_arrow_normal);
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
		down = getResources().getDrawable(R.drawable.down_arrow_normal);
		down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
		this.setCompoundDrawables(left, up, right, down);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initDrawableRects();
	}

	private void initDrawableRects() {
		Rect leftBounds = left.getBounds();
		// All four areas are sized from the left arrow's bounds. With a height of 300 and a 40 by
		// 40 arrow, top is 130 and bottom 170, so the side areas span y from 34 to 266.
		int top = (this.getHeight() - leftBounds.bottom) / 2;
		int bottom = top + leftBounds.bottom;
		int left = 0;
		int right = getWidth();
		leftRect = new Rect(left, top - TOP_AND_BOTTOM_OFFSET, getPaddingLeft()
				+ leftBounds.right + LEFT_AND_RIGHT_OFFSET, bottom
				+ TOP_AND_BOTTOM_OFFSET);
		rightRect = new Rect(getWidth() - getPaddingRight() - leftBounds.right
				- LEFT_AND_RIGHT_OFFSET, top - TOP_AND_BOTTOM_OFFSET, right, bottom
				+ TOP_AND_BOTTOM_OFFSET);
		// The up and down areas are centred horizontally, using the arrow's height as their width.
		int upDownLeft = (this.getWidth() - leftBounds.bottom) / 2;
		int upDownRight = upDownLeft + leftBounds.bottom;
		topRect = new Rect(upDownLeft - TOP_AND_BOTTOM_OFFSET, 0, upDownRight + TOP_AND_BOTTOM_OFFSET,
				getPaddingTop() + leftBounds.right + LEFT_AND_RIGHT_OFFSET);
		bottomRect = new Rect(upDownLeft - TOP_AND_BOTTOM_OFFSET, getHeight()
				- getPaddingBottom() - leftBounds.right - LEFT_AND_RIGHT_OFFSET,
				upDownRight + TOP_AND_BOTTOM_OFFSET, getHeight());
	}

	public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
		this.onTouchEventListener = onTouchEventListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Direction currentDirection;
		boolean handle;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The parent (the ViewPager) must not take over a drag, or the up event never comes.
			getParent().requestDisallowInterceptTouchEvent(true);
			x = event.getX();
			y = event.getY();
			// A down on an arrow starts a pending press and shows its pressed image; a down
			// elsewhere starts only a drag.
			currentDirection = touchWhat((int) x, (int) y);
			Log.e(TAG, "MotionEvent.ACTION_DOWN");
			if (currentDirection != null) {
				rememberTimeAndDir(currentDirection);
			}
			startingX = x;
			startingY = y;
			previousX = x;
			previousY = y;
			lastdx = 0;
			lastdy = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			handle = false;
			x = event.getX();
			y = event.getY();
			Log.e(TAG, "MotionEvent.ACTION_MOVE");
			currentDirection = touchWhat((int) x, (int) y);
			// While a press is pending it can become a click or a long press. Otherwise sliding
			// onto an arrow starts a new press, so holding on an arrow repeats the long press
			// about every 500 ms while move events keep arriving.
			if (lastClickDirection != null) {
				clickMoveHandle(currentDirection);
			} else if (currentDirection != null) {
				rememberTimeAndDir(currentDirection);
			}
			float dx = x - previousX;
			// The size of the sum is less than the sum of the sizes only when lastdx and dx have
			// opposite signs. So this detects a reversal of more than 10 pixels in one step,
			// restarts the measuring point and unblocks every direction except the last one fired.
			if (Math.abs(lastdx + dx) < Math.abs(lastdx) + Math.abs(dx)
					&& (Math.abs(dx) > RESET_STARTING && Math.abs(x - startingX) > SWIPE_MIN_DISTANCE)) {
				startingX = x;
				startingY = y;
				lastdx = dx;
				previousDirection = veryLastDirection;
			}
			// The first nonzero step sets the reference sign for later reversal checks.
			if (lastdx == 0) {
				lastdx = dx;
			}
			float dy = y - previousY;
			if (Math.abs(lastdy + dy) < Math.abs(lastdy) + Math.abs(dy)
					&& (Math.abs(dy) > RESET_STARTING && Math.abs(y - startingY) > SWIPE_MIN_DISTANCE)) {
				startingX = x;
				startingY = y;
				lastdy = dy;
				previousDirection = veryLastDirection;
			}
			if (lastdy == 0) {
				lastdy = dy;
			}
			// With a minimum of 0, this passes whenever the point differs from the starting point.
			if (pathMoved() > SWIPE_MIN_DISTANCE) {
				// The first move of a gesture fires on a single step of 25 pixels. After that,
				// previousDirection is no longer 1 and only 160 pixels from the starting point
				// counts. For example, a 30 pixel step down fires BOTTOM and sets
				// previousDirection to 2. Further downward drag then does nothing until an upward
				// leg of 160 pixels fires UP and makes it 6.
				if ((dy >= SWIPE_THRESHOLD_VELOCITY && previousDirection == 1
						|| y - startingY >= MOVE_THRESHOLD)
						&& previousDirection % 2 != 0) {// Scroll down
					handle = true;
					previousDirection *= 2;
					veryLastDirection = 2;
					lastDirection = Direction.BOTTOM;
					directionMake();

				} else if ((dy <= -SWIPE_THRESHOLD_VELOCITY
						&& previousDirection == 1 || y - startingY <= -MOVE_THRESHOLD)
						&& previousDirection % 3 != 0) {// Scroll up
					handle = true;
					previousDirection *= 3;
					veryLastDirection = 3;
					lastDirection = Direction.UP;
					directionMake();
				} else if ((dx >= SWIPE_THRESHOLD_VELOCITY
						&& previousDirection == 1 || x - startingX >= MOVE_THRESHOLD)
						&& previousDirection % 5 != 0) {// Scroll right
					handle = true;
					previousDirection *= 5;
					veryLastDirection = 5;
					lastDirection = Direction.RIGHT;
					directionMake();
				} else if ((dx <= -SWIPE_THRESHOLD_VELOCITY
						&& previousDirection == 1 || x - startingX <= -MOVE_THRESHOLD)
						&& previousDirection % 7 != 0) {// Scroll left
					handle = true;
					previousDirection *= 7;
					veryLastDirection = 7;
					lastDirection = Direction.LEFT;
					directionMake();
				}
				// Resetting the start makes the next 160 pixel threshold count from where this
				// move fired.
				if (handle) {
					startingX = x;
					startingY = y;
				}
			}
			previousX = x;
			previousY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends as an up does, but its pending press is no click.
			lastClickDirection = null;
		case MotionEvent.ACTION_UP:
			x = event.getX();
			y = event.getY();
			// Both prime records return to 1 so the next gesture starts with no direction blocked.
			previousDirection = 1;
			veryLastDirection = 1;
			if (onTouchEventListener != null) {
				onTouchEventListener.onTouchUp();
				if (lastClickDirection != null) {
					// Reached only if the press was neither reported as a long press nor ended by
					// leaving the arrow areas or by a cancel.
					onTouchEventListener.onShortClick(lastClickDirection);
					lastClickDirection = null;
				}
			}
			this.setCompoundDrawables(left, up, right, down);
			break;
		}
		// Consuming every event, including downs outside the arrows, keeps the later move and up
		// events coming to this view.
		return true;
	}

	private void clickMoveHandle(Direction currentDirection) {
		// Leaving all arrow areas ends the press as a short click at once; moving onto a different
		// arrow leaves it pending.
		if (currentDirection == null) {
			if (onTouchEventListener != null) {
				onTouchEventListener.onShortClick(lastClickDirection);
			}
			lastClickDirection = null;
		} else if (currentDirection == lastClickDirection) {
			long currentTime = System.currentTimeMillis();
			// A long press is judged only here, when a move event arrives, not by a timer.
			if (currentTime - lastClickTime > LONG_PRESS_TIME) {
				if (onTouchEventListener != null) {
					onTouchEventListener.onLongPress(lastClickDirection);
				}
				lastClickDirection = null;
			}
		}
	}

	private void rememberTimeAndDir(Direction direction) {
		// Each call restarts the long-press timer and shows the pressed image on that side, with
		// the other three normal.
		lastClickDirection = direction;
		lastClickTime = System.currentTimeMillis();
		Drawable drawable;
		switch (direction) {
		case LEFT:
			drawable = getResources().getDrawable(
					R.drawable.left_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(drawable, up, right, down);
			break;
		case UP:
			drawable = getResources().getDrawable(
					R.drawable.up_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, drawable, right, down);
			break;
		case RIGHT:
			drawable = getResources()
					.getDrawable(R.drawable.right_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, up, drawable, down);
			break;
		case BOTTOM:
			drawable = getResources().getDrawable(R.drawable.down_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, up, right, drawable);
			break;
		default:
			break;
		}
	}

	/** Returns the arrow area containing the point, or null if none. */
	private Direction touchWhat(int x, int y) {
		// Areas may overlap at the corners; the first match in the order left, up, right, bottom
		// wins.
		if (leftRect.contains(x, y)) {
			return Direction.LEFT;
		} else if (topRect.contains(x, y)) {
			return Direction.UP;
		} else if (rightRect.contains(x, y)) {
			return Direction.RIGHT;
		} else if (bottomRect.contains(x, y)) {
			return Direction.BOTTOM;
		} else {
			return null;
		}
	}

	private float pathMoved() {
		// Squared distance from the starting point; only its comparison with zero is used.
		return (x - startingX) * (x - startingX) + (y - startingY)
				* (y - startingY);
	}

	/**
	 * Shows the pressed image for lastDirection, then tells the listener. The image stays until an
	 * up, a cancel or another press or move swaps it.
	 */
	private void directionMake() {
		Drawable drawable;
		switch (lastDirection) {
		case LEFT:
			drawable = getResources()
					.getDrawable(R.drawable.left_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(drawable, up, right, down);
			if (onTouchEventListener != null) {
				onTouchEventListener.onMoveLeft();
			}
			break;
		case UP:
			drawable = getResources().getDrawable(R.drawable.up_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, drawable, right, down);
			if (onTouchEventListener != null) {
				onTouchEventListener.onMoveTop();
			}
			break;
		case RIGHT:
			drawable = getResources()
					.getDrawable(R.drawable.right_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, up, drawable, down);
			if (onTouchEventListener != null) {
				onTouchEventListener.onMoveRight();
			}
			break;
		case BOTTOM:
			drawable = getResources()
					.getDrawable(R.drawable.down_arrow_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			this.setCompoundDrawables(left, up, right, drawable);
			if (onTouchEventListener != null)
				onTouchEventListener.onMoveBottom();
			break;
		default:
			break;
		}
	}
}
