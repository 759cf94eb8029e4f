/*
 * Draws a vertical 0-100 bar as two rectangles, the unselected track over the full height with the
 * selected part rising from the bottom. Touches turn their y position into a progress, store it
 * through setProgress and report it to the listener. progress stays clamped to 0..MAX_PROGRESS
 * whether it is set in code or by touch.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical 0-100 bar, 0 at the bottom. The progress part is drawn in the select colour over the
 * unselect colour; touch down, move and up report the progress to the listener.
 */
public class VerticalSeekBar extends View {

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress);

        void onStop(VerticalSeekBar slideView, int progress);
    }

    private static final int MAX_PROGRESS = 100;

    private int progress;
    /**
     * 0 or less means the full view width; any value is capped at the view width.
     */
    private int mInnerProgressWidth;
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SlideChangeListener slideChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmInnerProgressWidth(int width) {
        mInnerProgressWidth = width;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    /**
     * @param color a colour value
     */
    public void setSelectColor(int color) {
        selectPaint.setColor(color);
        invalidate();
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setUnSelectColor(int colorRes) {
        // Unlike setSelectColor, this takes a colour resource id and resolves it here.
        unSelectPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        slideChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the bar; for example a width of 40 in a 100 px view gives left 30 and right 70.
        int width = Math.min(mInnerProgressWidth > 0 ? mInnerProgressWidth : getWidth(), getWidth());
        float left = (getWidth() - width) / 2f;
        float right = left + width;
        // Height 200 with progress 25 gives top 150, so the selected part fills the bottom
        // quarter.
        float top = getHeight() - getHeight() * progress / (float) MAX_PROGRESS;
        // The track must be drawn first, since the selected rectangle is painted over it.
        canvas.drawRect(left, 0, right, getHeight(), unSelectPaint);
        canvas.drawRect(left, top, right, getHeight(), selectPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the height is 0 and would divide by zero below.
        if (getHeight() == 0) {
            return false;
        }
        // y grows downward, so it is measured from the bottom; height 200 and y 50 give 150 * 100
        // / 200 = 75. A touch above or below the view is clamped by setProgress.
        setProgress(Math.round((getHeight() - event.getY()) * MAX_PROGRESS / getHeight()));
        if (slideChangeListener != null) {
            // Cancel and other actions still move the progress but fire no callback.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    slideChangeListener.onStart(this, progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    slideChangeListener.onProgress(this, progress);
                    break;
                case MotionEvent.ACTION_UP:
                    slideChangeListener.onStop(this, progress);
                    break;
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
