/*
 * Draws two concentric ring gauges, outer and inner, each as a full track ring with a clockwise
 * value arc on top, plus text in the middle. Values are percentages clamped to 0..100 by their
 * setters, which also request a redraw. When checked, the side chosen by setNormalSide shows its
 * percentage over a translucent filled disc; when unchecked, the channel name is shown. onDraw
 * reuses one Paint, so each step relies on settings left by earlier ones.
 */
package com.obretor.channelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ChannelView extends View {
	public static final int INSIDE_VALUE = 1;
	public static final int OUTSIDE_VALUE = 2;
	/**
	 * Ring width in dp used when the attribute is missing; converted to pixels by dip2px.
	 */
	private static final float DEFAULT_WIDTH = 4f;
	/**
	 * Text size in sp used when the attribute is missing.
	 */
	private static final int DEFAULT_TEXT_SIZE = 20;
	private static final int PERCENT_MAX_VALUE = 100;
	// 当前的百分比
	private int insideValue;
	private int outsideValue;
	// 当前的正常显示状态
	private int normalSide = INSIDE_VALUE;
	// 圆圈一的颜色
	private int outsideNoValueColor;
	// 圆圈二的颜色 该颜色用来设置可以填充的百分比
	private int outsideValueColor;
	// 圆圈三的颜色
	private int insideNoValueColor;
	// 圆圈四的颜色
	private int insideValueColor;
	// 中间背景颜色
	private int valueBackgroundColor;
	// 四个圆圈的Width
	private float circleWidth;

	private String channelName = "";

	private int textSize;

	/**
	 * Chooses between the percentage view and the channel-name view in onDraw.
	 */
	private boolean checked;

	public ChannelView(Context context) {
		super(context);
	}

	public ChannelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without attrs, every colour, circleWidth and textSize stay 0 and the name stays empty.
		// Missing colour attributes fall back to 0, which is fully transparent.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ChannelViewStyle, defStyle, 0);
			outsideNoValueColor = a.getColor(
					R.styleable.ChannelViewStyle_outsideNoValueColor,
					outsideNoValueColor);
			outsideValueColor = a.getColor(
					R.styleable.ChannelViewStyle_outsideValueColor,
					outsideValueColor);
			insideNoValueColor = a.getColor(
					R.styleable.ChannelViewStyle_insideNoValueColor,
					insideNoValueColor);
			insideValueColor = a.getColor(
					R.styleable.ChannelViewStyle_insideValueColor,
					insideValueColor);
			valueBackgroundColor = a.getColor(
					R.styleable.ChannelViewStyle_valueColorBackground,
					valueBackgroundColor);
			circleWidth = a
					.getDimensionPixelSize(R.styleable.ChannelViewStyle_circleWidth,
							dip2px(DEFAULT_WIDTH));
			if (a.hasValue(R.styleable.ChannelViewStyle_channelName)) {
				channelName = a
						.getString(R.styleable.ChannelViewStyle_channelName);
			}
			textSize = a
					.getDimensionPixelSize(R.styleable.ChannelViewStyle_textSize,
							sp2px(DEFAULT_TEXT_SIZE));
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		// 最低层的一个圈圈,一直显示整个的圈圈
		outsideNoValuePaintStyle(paint);
		// initCirclePaint runs only here; the three later rings change only the colour and keep
		// its stroke style and width.
		canvas.drawArc(outsideRectF(), 0, 360, false, paint);

		// 次层的一个圈圈，显示的是百分比的结果
		outsideValuePaintStyle(paint);
		// The arc starts at the top and runs clockwise. The maths is integer on a 0..100 value
		// over 100: 50 gives 180 degrees, and only 100 gives a full circle.
		canvas.drawArc(outsideRectF(), 270, outsideValue * 360 / PERCENT_MAX_VALUE,
				false, paint);

		// 第二个圈圈，正常显示
		insideNoValuePaintStyle(paint);
		canvas.drawArc(insideRectF(), 0, 360, false, paint);

		// 第二个圈圈，正常显示 内侧圆圈
		insideValuePaintStyle(paint);
		canvas.drawArc(insideRectF(), 270, insideValue * 360 / PERCENT_MAX_VALUE, false, paint);

		if (checked) {
			// 显示文本
			String textToDraw = channelName;
			switch (normalSide) {
			case INSIDE_VALUE:
				textToDraw = insideValue + "%";
				// circlePaintStyle switches to fill, so the text below is drawn filled; the later
				// setColor also replaces the alpha of 100 with the colour's own.
				circlePaintStyle(paint);
				canvas.drawCircle(XCenter(), YCenter(), radius(), paint);
				paint.setColor(insideValueColor);
				break;
			case OUTSIDE_VALUE:
				textToDraw = outsideValue + "%";
				circlePaintStyle(paint);
				canvas.drawCircle(XCenter(), YCenter(), radius(), paint);
				paint.setColor(outsideValueColor);
				break;
			// Any other normalSide value draws no disc and shows the channel name.
			default:
				paint.setStyle(Style.FILL);
				paint.setColor(insideNoValueColor);
				break;
			}

			drawText(canvas, paint, textToDraw);
		} else {
			paint.setColor(insideNoValueColor);
			paint.setStyle(Style.FILL);
			drawText(canvas, paint, channelName);
		}
	}

	private void drawText(Canvas canvas, Paint paint, String textToDraw) {
		int offsetY;
		// setFlags replaces every flag with anti-alias alone.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(4);
		paint.setTextSize(textSize);
		FontMetricsInt fmInt = paint.getFontMetricsInt();
		// The baseline is placed so the middle of the font's top-to-bottom box sits halfway down
		// the view. With a height of 200, a font top of -30 and a font bottom of 8, it is 111.
		offsetY = (this.getHeight() - fmInt.bottom - fmInt.top) / 2;
		paint.setTextAlign(Align.CENTER);
		canvas.drawText(textToDraw, XCenter(), offsetY, paint);
	}

	// 获取到圆的中心点x坐标
	private float XCenter() {
		// Integer halving happens before widening, so a width of 201 gives 100.
		return this.getWidth() / 2;
	}

	// 获取到圆的中心点y坐标
	private float YCenter() {
		return this.getHeight() / 2;
	}

	private float radius() {
		// The disc reaches the inner edge of the inner ring, whose path is inset two ring widths
		// and whose stroke reaches half a width further, 2.5 in total. With a width of 200 and a
		// ring width of 10, the radius is 75. Only the width is used, even in a taller view.
		return this.getWidth() / 2 - 5f * circleWidth / 2;
	}

	public void setInsideValue(int value) {
		this.insideValue = value;
		// Out-of-range values are clamped, not rejected: 150 becomes 100 and -5 becomes 0.
		if (this.insideValue > PERCENT_MAX_VALUE) {
			this.insideValue = PERCENT_MAX_VALUE;
		}
		if (this.insideValue < 0) {
			this.insideValue = 0;
		}
		invalidate();
	}

	public void setOutsideValue(int value) {
		this.outsideValue = value;
		if (this.outsideValue > PERCENT_MAX_VALUE) {
			this.outsideValue = PERCENT_MAX_VALUE;
		}
		if (this.outsideValue < 0) {
			this.outsideValue = 0;
		}
		invalidate();
	}

	private void initCirclePaint(Paint paint) {
		paint.setAntiAlias(true);
		paint.setStrokeWidth(circleWidth);
		paint.setStyle(Style.STROKE);
	}

	private void outsideNoValuePaintStyle(Paint paint) {
		paint.setColor(outsideNoValueColor);
		initCirclePaint(paint);
	}

	private void circlePaintStyle(Paint paint) {
		paint.setColor(valueBackgroundColor);
		paint.setStyle(Style.FILL);
		paint.setAlpha(100);
	}

	private void outsideValuePaintStyle(Paint paint) {
		paint.setColor(outsideValueColor);
	}

	private void insideNoValuePaintStyle(Paint paint) {
		paint.setColor(insideNoValueColor);
	}

	private void insideValuePaintStyle(Paint paint) {
		paint.setColor(insideValueColor);
	}

	private RectF outsideRectF() {
		RectF rectF = new RectF();
		// Strokes are centred on the path, so with a ring width of 10 the outer ring covers 5 to
		// 15 pixels in from each edge. The inner ring, inset 20, covers 15 to 25, so the two rings
		// touch.
		rectF.left = circleWidth;
		rectF.top = circleWidth;
		rectF.right = this.getWidth() - circleWidth;
		rectF.bottom = this.getHeight() - circleWidth;
		return rectF;
	}

	private RectF insideRectF() {
		RectF rectF = new RectF();
		rectF.left = circleWidth * 2;
		rectF.top = circleWidth * 2;
		rectF.right = this.getWidth() - circleWidth * 2;
		rectF.bottom = this.getHeight() - circleWidth * 2;
		return rectF;
	}

	public void setNormalSide(int normalSide) {
		// Takes effect at the next redraw; unlike the other setters, this one does not call
		// invalidate.
		this.normalSide = normalSide;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public int getOutsideValue() {
		return outsideValue;
	}

	public int getInsideValue() {
		return insideValue;
	}

	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 1.4 is 5.6,
		// which becomes 6.
		return (int) (dpValue * scale + 0.5f);
	}

	private int sp2px(float spValue) {
		// scaledDensity includes the user's font scale; 20 sp at 1.5 gives 30 pixels.
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
