/*
 * Draws a selection marker over a colour-wheel image and turns a hue and saturation into the
 * selected colour at full brightness. A parent layout handles touches, since onTouchEvent here
 * declines them. The parent passes each position, with its hue and saturation, to setPickerPoint,
 * which stores the point, computes the colour, informs the listener and redraws.
 * updateCirclePosition goes the other way, from red, green and blue values to a hue, a saturation
 * and a marker point. onDraw recomputes the wheel radius and centre on every draw, and the getters
 * return those values, so they read 0 until the first draw.
 */
package com.obretor.channelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 自定义选色View
 *
 */
public class ColorPickerView extends ImageView {
    /**
     * Outer radius in pixels of the marker ring; the filled colour dot inside it uses 5 less.
     */
    private final static int CIRCLE_RADIUS = 30;
    private final static int STROKE_WIDTH = 5;

    /** 点击监听后再执行下一次的间隔*/
    public static final long TIME_INTERVAL = 300L;
    /** 选色圆的中心x*/
    private float pickerX;
    /** 选色圆的中心y*/
    private float pickerY;
    /** 转盘的半径*/
    private float radius;
    /** 转盘区域中心*/
    private float centerX;
    private float centerY;
    /** Hue and saturation of a colour set before the first draw; a hue of -1 means none. */
    private float pendingH = -1;
    private float pendingS;
    /** 选择的色彩*/
    private int selectColor;
    /** 最后一次执行选色的时间*/
    private long lastMoveTime;
    /**
     * Flags chosen by the parent from the touch angle; of these, generateSelectColor only acts on
     * WHITE_FLAG, and the others leave the colour to hue and saturation.
     */
    public final static int RED_FLAG = 1;
    public final static int GREEN_FLAG = 2;
    public final static int BLUE_FLAG = 3;
    public final static int WHITE_FLAG = 4;
    public final static int RED_HALF_FLAG = 5;
    public final static int GREEN_HALF_FLAG = 6;
    public final static int BLUE_HALF_FLAG = 7;
    private OnTouchEventListener onTouchEventListener;

    /**
     * Returning false declines every touch, so the gesture is left to the parent layout, which
     * computes positions itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public ColorPickerView(final Context context) {
        super(context);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
        this.onTouchEventListener = onTouchEventListener;
    }

    /**
     * Half the smaller padded side, less 2 pixels, in integer arithmetic; e.g. a 400 by 300 view
     * without padding gives 300 / 2 - 2 = 148.
     */
    private float calculateRadius() {
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

        int radius = Math.min(width, height) / 2 - 2;

        return radius;
    }

    public float getRadius() {
        return radius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Coordinates are local to this view; h is in degrees and s is distance over radius. Moves
     * notify the listener at most once per TIME_INTERVAL, measured from the last delivered move,
     * while a non-move call always notifies; the view redraws either way.
     */
    public void setPickerPoint(float pickerX, float pickerY, boolean isTouchMove, int flag, float h, float s) {
        this.pickerX = pickerX;
        this.pickerY = pickerY;
        generateSelectColor(flag, h, s);

        long thisTime = System.currentTimeMillis();
        if (isTouchMove) {
            if (thisTime - lastMoveTime > TIME_INTERVAL) {
                lastMoveTime = thisTime;
                if (onTouchEventListener != null) {
                    onTouchEventListener.onTouchUpListener(selectColor);
                }
            }
        } else {
            if (onTouchEventListener != null) {
                onTouchEventListener.onTouchUpListener(selectColor);
            }
        }
        invalidate();
    }

    private void generateSelectColor(int flag, float h, float s) {
        // Value is fixed at 1, so every colour is at full brightness; only WHITE_FLAG overrides
        // the hue and saturation.
        if (flag == WHITE_FLAG) {
            selectColor = Color.WHITE;
        } else {
            float v = 1f;
            selectColor = HSVtoRGB(h, s, v);
        }
    }

    /**
     * h in degrees picks one of six 60-degree sectors and f is the position within it; e.g. h =
     * 120, s = 1 gives i = 2, f = 0 and p = t = 0, so pure green. An s of 0 returns grey, which is
     * white here because v is 1.
     */
    private int HSVtoRGB(float h, float s, float v) {
        if (s == 0)
            return makeColor(v, v, v);

        float h1 = h / 60;
        int i = (int) Math.floor(h1);
        float f = h1 - i;

        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - (1 - f) * s);

        switch (i) {
            case 0:
                return makeColor(v, t, p);
            case 1:
                return makeColor(q, v, p);
            case 2:
                return makeColor(p, v, t);
            case 3:
                return makeColor(p, q, v);
            case 4:
                return makeColor(t, p, v);
            default:
                return makeColor(v, p, q);
        }
    }

    /**
     * Inputs are fractions. The largest channel sets the base sector (0, 2 or 4), and on ties the
     * later if wins. Brightness is dropped and only hue and saturation go on. E.g. (0, 1, 0) gives
     * h = 2 * 60 = 120 and s = 1, while an equal triple gives h = s = 0, the centre.
     */
    private void RGBToHSV(float r, float g, float b) {
        float h, s;
        float min, max;
        max = Math.max(r, g);
        max = Math.max(max, b);
        min = Math.min(r, g);
        min = Math.min(min, b);

        h = 0;
        s = 0;
        if (max != min) {
            if (r == max)
                h = (g - b) / (max - min);
            if (g == max)
                h = 2 + (b - r) / (max - min);
            if (b == max)
                h = 4 + (r - g) / (max - min);
            h *= 60;
            if (h < 0)
                h += 360;
            s = 1 - min / max;
        }

        calculatePickPosition(h, s);
    }

    /**
     * Hue 0 lies right of the centre and grows clockwise on screen, with hue 90 straight below,
     * because x = r * cos(h) and y = r * sin(h). The centre is in parent coordinates, so
     * subtracting getLeft/getTop gives view-local coordinates. Before the first draw the radius
     * and centre are still 0, so the colour is kept and placed again by onDraw.
     */
    private void calculatePickPosition(float h, float s) {
        if (radius == 0) {
            pendingH = h;
            pendingS = s;
        }
        float r = getRadius() * s;
        // E.g. h = 120, s = 1, radius 100: angle is -30, x = 100 * sin(-30°) = -50 and y = 100 *
        // cos(-30°) ≈ 86.6, so the marker sits below and left of the centre.
        float angle = 90 - h;
        double radians = angle * Math.PI / 180;
        float x = (float) (r * Math.sin(radians));
        float y = (float) (r * Math.cos(radians));
        pickerX = getCenterX() + x - getLeft();
        pickerY = getCenterY() + y - getTop();
        float v = 1f;
        // 90 - angle is h again, so the colour matches the marker's hue.
        selectColor = HSVtoRGB(90 - angle, s, v);
    }

    public int getSelectColor() {
        return selectColor;
    }

    /**
     * Channels in 0..1 are scaled to 0..255 and truncated, so 1 maps to 255.
     */
    private int makeColor(float r, float g, float b) {
        return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public void updateCirclePosition(int r, int g, int b) {
        // Channel values are divided by 99, so 99 is treated as full intensity.
        float max = 99f;
        RGBToHSV(r / max, g / max, b / max);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // calculate the radius and the center of the wheel
        radius = calculateRadius();
        // Centre is in parent coordinates, matching the touch coordinates the parent layout
        // measures against.
        centerX = this.getLeft() + this.getWidth() / 2;
        centerY = this.getTop() + this.getHeight() / 2;
        // A colour set before the radius was known is placed now, then cleared.
        if (pendingH >= 0) {
            calculatePickPosition(pendingH, pendingS);
            pendingH = -1;
        }

        Paint p = new Paint();
        p.setDither(true);
        p.setAntiAlias(true);

        // draw point
        p.setStrokeWidth(STROKE_WIDTH);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);

        // A pickerX of 0 is taken as no position yet, so the ring is drawn at the view centre.
        if (pickerX != 0) {
            canvas.drawCircle(pickerX, pickerY, CIRCLE_RADIUS, p);
        } else {
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, CIRCLE_RADIUS, p);
        }

        // selectColor stays 0 until a colour is first computed, so the fill is skipped until then;
        // the fill sits 5 pixels inside the ring.
        if (selectColor != 0) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(selectColor);
            canvas.drawCircle(pickerX, pickerY, CIRCLE_RADIUS - 5, p);
        }
    }

    /**
     * Receives the selected colour from setPickerPoint, during moves and on release.
     */
    public interface OnTouchEventListener {

        /**
         * 点击后的选中的颜色
         * @param selectColor
         */
        public void onTouchUpListener(int selectColor);
    }

}
