/*
 * Turns touches on a layout into positions on the colour wheel shown by its first child, a
 * ColorPickerView that declines touches itself. A drag becomes active when it starts in or enters
 * the wheel. While it is active, each move and the final release measure the touch against the
 * child's centre and radius, set the marker point, hue, saturation and a colour flag in shared
 * fields, and hand them to setPickerPoint. Points outside the wheel are pulled onto its rim with
 * saturation 1. The child reference is set in onDraw.
 */
package com.obretor.channelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    private final static String TAG = TouchRelativeLayout.class.getSimpleName();
    /**
     * Pixels from the wheel centre within which a touch selects white.
     */
    private final static int WHITE_RADIUS = 15;
    /**
     * Angle windows in radians around each primary hue: within 0.06 gives a full flag, within 0.5
     * a half flag.
     */
    private final static double ABS_DISTANCE = 0.06;
    private final static double HALF_DISTANCE = 0.5;
    /** 接触point在整个转盘中圆心的位置角度*/
    private double h;
    /** 接触的point距离圆心的距离*/
    private double s;
    private ColorPickerView pickerView;
    private float touchX;
    private float touchY;
    private float pickerX;
    private float pickerY;
    private boolean whiteFlag;
    private boolean touchInStart;
    private int colorFlag;

    public TouchRelativeLayout(Context context) {
        super(context);
        init();
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Layouts skip onDraw by default; enabling it lets onDraw pick up the wheel view.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wheel must be child 0; the cast throws for any other type.
        pickerView = (ColorPickerView) this.getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Downs pass to the children, and every later action is taken by this layout, so moves and
        // ups reach onTouchEvent here even if a child took the down.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset per event; isColorPickerView sets it again when the touch is near the centre.
        whiteFlag = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "MotionEvent.ACTION_DOWN");
                touchX = event.getX();
                touchY = event.getY();
                // A drag becomes active here only when it starts inside the wheel.
                if (isColorPickerView()) {
                    touchInStart = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "MotionEvent.ACTION_MOVE");
                touchX = event.getX();
                touchY = event.getY();
                boolean isColorPickerView = isColorPickerView();
                if (touchInStart) {
                    calculatePickerTouch(isColorPickerView);
                    if (isColorPickerView) {
                        pickerView.setPickerPoint(pickerX, pickerY, true, colorFlag, (float) h, (float) s);
                    } else {
                        pickerView.setPickerPoint(pickerX, pickerY, true, colorFlag, (float) h, (float) s);
                    }
                } else {
                    // A drag that began outside starts once the finger enters the wheel.
                    if (isColorPickerView) {
                        touchInStart = true;
                        calculatePickerTouch(true);
                        pickerView.setPickerPoint(pickerX, pickerY, true, colorFlag, (float) h, (float) s);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "MotionEvent.ACTION_UP");
                touchX = event.getX();
                touchY = event.getY();
                isColorPickerView = isColorPickerView();
                // The release is sent when a drag was active or the finger lifts inside the wheel.
                // It goes out without throttling and ends the drag.
                if (touchInStart || isColorPickerView) {
                    calculatePickerTouch(isColorPickerView);
                    pickerView.setPickerPoint(pickerX, pickerY, false, colorFlag, (float) h, (float) s);
                    touchInStart = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends here, as no up follows.
                touchInStart = false;
                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this layout.
        return true;
    }

    /**
     * 判断是否在ColorPickerView中
     * @return
     */
    private boolean isColorPickerView() {
        boolean inWheel = false;
        // Touch coordinates are in this layout's space, the same space as the child's centre.
        double distance = Math.sqrt(Math.pow(touchX - pickerView.getCenterX(), 2) + Math.pow(touchY - pickerView.getCenterY(), 2));
        if (distance < WHITE_RADIUS) {
            whiteFlag = true;
        }

        // s is set as a side effect and can exceed 1 outside the wheel; calculatePickerTouch then
        // resets it to 1.
        this.s = distance / pickerView.getRadius();
        if (distance <= pickerView.getRadius()) {
            inWheel = true;
        }

        return inWheel;
    }

    private void calculateTouchDegree() {
        float a = touchX - pickerView.getCenterX();
        float b = touchY - pickerView.getCenterY();
        // atan(a / b) gives the angle from straight down towards the right; adding PI for touches
        // above extends the range to -PI/2..3PI/2.
        double radian = Math.atan(a / b);
        if (b < 0) {
            radian += Math.PI;
        }
        // Converted to hue degrees with 0 to the right and 90 below. A touch right of centre gives
        // atan(+inf) = PI/2 and h = 0, and below gives 0 and h = 90. Above gives PI and h = 270,
        // and left gives -PI/2 and h = 180.
        double inRadian = 2 * Math.PI + (Math.PI / 2 - radian);
        if (-Math.PI / 2 <= radian && radian <= Math.PI / 2) {
            inRadian = Math.PI / 2 - radian;
        }
        h = inRadian * 180 / Math.PI;

    }

    /**
     * 计算选色圈的位置
     * @param isColorPickerView
     */
    private void calculatePickerTouch(boolean isColorPickerView) {
        // Reset on each call; inside the wheel only white can be flagged, and outside
        // calculateFlag picks a primary flag.
        colorFlag = 0;
        if (isColorPickerView) {
            // Marker position is made local to the wheel view, as setPickerPoint expects.
            pickerX = touchX - pickerView.getLeft();
            pickerY = touchY - pickerView.getTop();
            if (whiteFlag) {
                colorFlag = ColorPickerView.WHITE_FLAG;
            }
        } else {
            // Outside the wheel the marker is clamped to the rim along the touch direction at full
            // saturation; e.g. centre (200, 200), radius 100 and touch (200, 400) give radian 0
            // and a marker at (200, 300).
            s = 1;
            float a = touchX - pickerView.getCenterX();
            float b = touchY - pickerView.getCenterY();
            if (0 != b) {
                double radian = Math.atan(a / b);
                if (b < 0) {
                    radian += Math.PI;
                }
                pickerX = (float) (pickerView.getCenterX() + pickerView.getRadius() * Math.sin(radian));
                pickerY = (float) (pickerView.getCenterY() + pickerView.getRadius() * Math.cos(radian));

                calculateFlag(radian);
            } else {
                // A horizontal touch direction is placed directly on the left or right rim, with
                // no colour flag.
                if (a > 0) {
                    pickerX = pickerView.getCenterX() + pickerView.getRadius();
                } else {
                    pickerX = pickerView.getCenterX() - pickerView.getRadius();
                }

                pickerY = pickerView.getCenterY();
            }

            pickerX = pickerX - pickerView.getLeft();
            pickerY = pickerY - pickerView.getTop();
        }

        // Hue is computed from the raw touch point in both cases.
        calculateTouchDegree();
    }

    /**
     * 根据颜色的角度 计算颜色标识
     * @param radian
     */
    private void calculateFlag(double radian) {
        // A radian of PI/2 is the right-hand side, hue 0.
        if (Math.abs(radian - Math.PI / 2) < ABS_DISTANCE) {
            colorFlag = ColorPickerView.RED_FLAG;
        } else if (Math.abs(radian - Math.PI / 2) < HALF_DISTANCE) {
            colorFlag = ColorPickerView.RED_HALF_FLAG;
        }

        // -PI/6 maps to hue 120; the three windows lie over 2 radians apart, so at most one flag
        // is set.
        if (Math.abs(radian + Math.PI / 6) < ABS_DISTANCE) {
            colorFlag = ColorPickerView.GREEN_FLAG;
        } else if (Math.abs(radian + Math.PI / 6) < HALF_DISTANCE) {
            colorFlag = ColorPickerView.GREEN_HALF_FLAG;
        }

        // 7PI/6 maps to hue 240.
        if (Math.abs(radian - Math.PI * 7 / 6) < ABS_DISTANCE) {
            colorFlag = ColorPickerView.BLUE_FLAG;
        } else if (Math.abs(radian - Math.PI * 7 / 6) < HALF_DISTANCE) {
            colorFlag = ColorPickerView.BLUE_HALF_FLAG;
        }
    }
}
