/*
 * Circular colour picker: an inner view paints a hue/saturation disc at the current intensity, and
 * touches on the frame move a selector image and compute the colour under it. Hue comes from the
 * touch angle around the centre and saturation from its distance relative to the disc radius, and
 * hsiToRgb turns both into an RGB int. The frame and the inner view share the centre and radius
 * fields, which are recomputed from the current size before each touch. Touch handling is
 * installed only after the first layout, which also puts the selector at the centre grey. A
 * registered ColorListener hears begin, move and end events.
 */
package yang.edward.bluetoothleex.colorpickerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import yang.edward.bluetoothleex.R;

public class ColorPickerView extends FrameLayout {

    protected ColorListener mColorListener;
    public ImageView selector;
    private Drawable selectorDrawable;

    /**
     * When true, down and move events are consumed without changing the colour, while up and
     * cancel are still processed.
     */
    private boolean ACTON_UP = false;
    
    /**
     * Centre and radius of the disc in this view's coordinates. The inner ColorWheelView reads
     * them too, so drawing and hit-testing use the same circle.
     */
    private float centerX;
    private float centerY;
    private float radius;
    
    // Current color data
    private int selectedColor;
    private float hue = 0.0f;        // Hue 0-360
    private float saturation = 0.0f; // Saturation 0-100
    /**
     * Starts at 100, so the centre grey set by selectCenter is white until setIntensity lowers it.
     */
    private float intensity = 100.0f; // Intensity 0-100
    
    /**
     * Last selector point in view coordinates, after clamping to the rim and truncating to int.
     */
    private Point selectedPoint;
    
    private ColorWheelView colorWheelView;
    private Paint colorWheelPaint;
    private Paint borderPaint;

    /**
     * Only builds the wheel. Without getAttrs and onCreate the selector stays null, so touches
     * return false and selectCenter changes nothing.
     */
    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    /**
     * init adds the wheel before onCreate adds the selector, so the selector is drawn above it.
     * getAttrs must run before onCreate so the selector drawable is already known.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        getAttrs(attrs);
        onCreate();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        getAttrs(attrs);
        onCreate();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        getAttrs(attrs);
        onCreate();
    }

    private void init() {
        colorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.GRAY);
        
        // Create color wheel view
        colorWheelView = new ColorWheelView(getContext());
        FrameLayout.LayoutParams colorParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        colorParam.gravity = Gravity.CENTER;
        addView(colorWheelView, colorParam);

        // One-shot listener that removes itself, so first-layout setup runs once, after the view
        // has a real size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onFirstLayout();
            }
        });
    }

    /**
     * Size-derived geometry comes first, then the selector is centred, and only then is the touch
     * listener attached, so no touch is handled before the geometry exists.
     */
    private void onFirstLayout(){
        updateCenterAndRadius();
        selectCenter();
        loadListeners();
    }

    /**
     * The TypedArray is recycled even if reading the drawable throws.
     */
    private void getAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        try {
            if(array.hasValue(R.styleable.ColorPickerView_selector)){
                selectorDrawable = array.getDrawable(R.styleable.ColorPickerView_selector);
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * The selector is always created, but it is added as a child only when XML supplied a
     * drawable. Otherwise it is still positioned and tinted but never shown.
     */
    private void onCreate(){
        setPadding(0, 0, 0, 0);

        selector = new ImageView(getContext());
        if(selectorDrawable != null){
            selector.setImageDrawable(selectorDrawable);
            selector.setBackgroundResource(R.drawable.shape_bg_empty_white_round_selector);
            LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            addView(selector, param);
        }
    }

    /**
     * Example: a 400x300 view gives centre (200,150) and radius 150-20=130, and the 20px margin
     * keeps the border inside the view. A shorter side under 40px falls back to radius 100.
     */
    private void updateCenterAndRadius() {
        int width = getWidth();
        int height = getHeight();
        centerX = (float) width / 2;
        centerY = (float) height / 2;
        radius = Math.min(width, height) / 2.0f - 20f;
        
        if (radius <= 0) {
            radius = 100f;
        }
    }
    
    // Convert touch position to HSI color
    private void updateColorFromTouch(float touchX, float touchY) {
        float x = touchX - centerX;
        float y = touchY - centerY;
        
        float distance = (float) Math.sqrt(x * x + y * y);
        
        // Calculate angle (Hue) in degrees (0-360)
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        // atan2 returns -180..180, and adding 360 to negatives maps it to 0..360. Screen y grows
        // downward, so hue rises clockwise: right of centre is 0 and straight below is 90.
        if (angle < 0) {
            angle += 360;
        }
        
        // Calculate saturation (percentage based on distance from center)
        float satPercentage = Math.min(distance, radius) / radius * 100;
        
        // Update HSI values
        hue = angle;
        // Distance is capped at the radius, so the rim and beyond give 100. For example, radius
        // 130 and a touch 65px out gives 50.
        saturation = satPercentage;
        
        // Ensure values are in valid ranges
        hue = Math.max(0, Math.min(360, hue));
        saturation = Math.max(0, Math.min(100, saturation));
        
        // Calculate RGB from HSI
        selectedColor = hsiToRgb(hue, saturation, intensity);
        
        // Update selector position
        updateSelectorPosition(touchX, touchY);
        
        // Log values for debugging
        Log.d("ColorPickerView", String.format("H=%.1f S=%.1f I=%.1f -> RGB=0x%08X", 
            hue, saturation, intensity, selectedColor));
    }
    
    // Update selector position
    private void updateSelectorPosition(float touchX, float touchY) {
        // With no selector, selectedPoint is left unchanged.
        if (selector == null) return;
        
        float x = touchX - centerX;
        float y = touchY - centerY;
        float distance = (float) Math.sqrt(x * x + y * y);
        
        // A point beyond the rim is projected back onto it along the same angle, so the selector
        // never leaves the disc.
        if (distance > radius) {
            float angle = (float) Math.atan2(y, x);
            touchX = centerX + radius * (float) Math.cos(angle);
            touchY = centerY + radius * (float) Math.sin(angle);
        }
        
        // Before the selector is measured its sizes may be 0, so a 40px box is assumed.
        // Subtracting half the size centres the image on the point instead of putting its top-left
        // corner there.
        int width = selector.getMeasuredWidth() > 0 ? selector.getMeasuredWidth() : selector.getWidth();
        int height = selector.getMeasuredHeight() > 0 ? selector.getMeasuredHeight() : selector.getHeight();
        
        if (width <= 0) width = 40;
        if (height <= 0) height = 40;
        
        float adjustedX = touchX - width / 2.0f;
        float adjustedY = touchY - height / 2.0f;
        
          selector.setX(adjustedX);
          selector.setY(adjustedY);

          selectedPoint = new Point((int)touchX, (int)touchY);
    }

    // Convert HSI to RGB color
    private int hsiToRgb(float h, float s, float i) {
        // Normalize to 0-1 range
        h = h / 360.0f;
        s = s / 100.0f;
        i = i / 100.0f;
        
        float r, g, b;
        
        // Zero saturation gives grey at the intensity level, e.g. I=50 makes each channel 127.
        if (s == 0) {
            // Achromatic (grey)
            r = g = b = i;
        } else {
            // Hue is split into six 60° sectors. f is the position inside the sector, and p, q and
            // t are the low, falling and rising channel levels. Example: H=120, S=100, I=100 gives
            // sector 2, f=0 and p=t=0, so pure green.
            float hue = h * 6;
            int sector = (int) hue;
            float f = hue - sector;
            float p = i * (1 - s);
            float q = i * (1 - s * f);
            float t = i * (1 - s * (1 - f));
            
            switch (sector) {
                case 0: r = i; g = t; b = p; break;
                case 1: r = q; g = i; b = p; break;
                case 2: r = p; g = i; b = t; break;
                case 3: r = p; g = q; b = i; break;
                case 4: r = t; g = p; b = i; break;
                default: r = i; g = p; b = q; break;
            }
        }
        
        // Convert values to 0-255 range
        int red = (int) (Math.max(0, Math.min(1, r)) * 255);
        int green = (int) (Math.max(0, Math.min(1, g)) * 255);
        int blue = (int) (Math.max(0, Math.min(1, b)) * 255);
        
        // Channels were clamped to 0..1 and truncated when scaled, so 1.0 maps to 255. Color.rgb
        // makes the result fully opaque.
        return Color.rgb(red, green, blue);
    }

    private void loadListeners() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Nothing is consumed until both children exist.
                    if (selector == null || colorWheelView == null)
                        return false;

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // With ACTON_UP set, the press still returns true so the rest of the
                            // gesture keeps arriving here, but the colour is left as it is.
                            if (!ACTON_UP) {
                                selector.setPressed(true);
                                return onTouchReceived(event);
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            if (!ACTON_UP) {
                                selector.setPressed(true);
                                return onTouchReceived(event);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        // Up and cancel are always processed, releasing the pressed state and
                        // firing the end callback even when ACTON_UP is set.
                        case MotionEvent.ACTION_CANCEL:
                            selector.setPressed(false);
                            return onTouchReceived(event);
                    }
                    // Any other action, such as secondary-pointer events, is not consumed.
                    return false;
                } catch (Exception e) {
                    Log.e("ColorPickerView", "onTouch error: " + e.getMessage());
                    return false;
                }
            }
        });
    }

    /**
     * Clamps the touch to the rim, updates the colour and selector, then reports by action: down
     * fires begin, move fires selected, and up or cancel fires end.
     */
    private boolean onTouchReceived(MotionEvent event) {
        try {
            if (selector == null)
                return false;
            
            // Recomputed on every event from the current width and height.
            updateCenterAndRadius();
            
            float touchX = event.getX();
            float touchY = event.getY();
            
            float x = touchX - centerX;
            float y = touchY - centerY;
            float distance = (float) Math.sqrt(x * x + y * y);
            
            if (distance > radius) {
                float angle = (float) Math.atan2(y, x);
                touchX = centerX + radius * (float) Math.cos(angle);
                touchY = centerY + radius * (float) Math.sin(angle);
            }
            
            // Update color from touch position
            updateColorFromTouch(touchX, touchY);
            
            // Update selector color
            if (selector != null) {
                // Tints the selector image with the picked colour. setSelectorPoint and
                // setIntensity do not do this.
                selector.setColorFilter(selectedColor);
            }
            
            // Redraw
            invalidate();
            colorWheelView.invalidate();
            
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                onBeginListener(getColor());
            } else if (action == MotionEvent.ACTION_MOVE) {
                fireColorListener(getColor());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onEndListener(getColor());
            }
            
            return true;
        } catch (Exception e) {
            Log.e("ColorPickerView", "onTouchReceived error: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps centre and radius in step with layout. The wheel view separately flags its bitmap
        // for rebuild on its own size change.
        updateCenterAndRadius();
    }

    /**
     * Exceptions from the listener are logged and swallowed so they cannot escape the touch
     * handler. The begin and end helpers below do the same.
     */
    private void fireColorListener(int color){
        try {
            if(mColorListener != null){
                mColorListener.onColorSelected(color);
            }
        } catch (Exception e) {
            Log.e("ColorPickerView", "fireColorListener error: " + e.getMessage());
        }
    }

    private void onBeginListener(int color){
        try {
            if(mColorListener != null){
                mColorListener.onColorBeginSelected(color);
            }
        } catch (Exception e) {
            Log.e("ColorPickerView", "onBeginListener error: " + e.getMessage());
        }
    }

    private void onEndListener(int color){
        try {
            if(mColorListener != null){
                mColorListener.onColorEndSelected(color);
            }
        } catch (Exception e) {
            Log.e("ColorPickerView", "onEndListener error: " + e.getMessage());
        }
    }

    public void setColorListener(ColorListener listener){
        this.mColorListener = listener;
    }

    /**
     * Opaque ARGB int, or 0 until selectCenter, a touch, setSelectorPoint or setIntensity sets it.
     */
    public int getColor() {
        return selectedColor;
    }

    public String getColorHtml() {
        // Drops alpha and pads to six hex digits with no leading #, e.g. opaque green 0xFF00FF00
        // gives 00FF00.
        return String.format("%06X", 0xFFFFFF & selectedColor);
    }
    
    /**
     * Get RGB components (0-255)
     */
    public int[] getColorRGB() {
        int r = Color.red(selectedColor);
        int g = Color.green(selectedColor);
        int b = Color.blue(selectedColor);
        return new int[] {r, g, b};
    }
    
    /**
     * Get HSI components
     * @return Array with H, S, I components
     * H: Hue 0-360
     * S: Saturation 0-100
     * I: Intensity 0-100
     */
    public float[] getColorHSI() {
        // Hue and saturation change on touch, setSelectorPoint or selectCenter. Intensity changes
        // only through setIntensity.
        return new float[] {hue, saturation, intensity};
    }

    public Point getSelectedPoint() {
        // Null until the selector is first placed.
        return selectedPoint;
    }

    /**
     * Set the selected point
     * @param x X coordinate
     * @param y Y coordinate
     */
    public void setSelectorPoint(int x, int y) {
        // x and y are view coordinates, and the selector is clamped to the rim. Listeners get
        // onColorSelected only, without begin or end.
        updateCenterAndRadius();
        
        updateColorFromTouch(x, y);
        
        fireColorListener(getColor());
    }

    public void setSelectorDrawable(Drawable drawable){
        // Only swaps the image. The selector is a child only if XML set a drawable, so otherwise
        // nothing visible changes.
        if(selector != null){
            selector.setImageDrawable(drawable);
        }
    }

    public void selectCenter() {
        updateCenterAndRadius();
        
        if (selector != null) {
            // Uses the same 40px fallback and half-size offset as updateSelectorPosition. No
            // callback is fired here.
            int width = selector.getMeasuredWidth() > 0 ? selector.getMeasuredWidth() : selector.getWidth();
            int height = selector.getMeasuredHeight() > 0 ? selector.getMeasuredHeight() : selector.getHeight();
            
            if (width <= 0) width = 40;
            if (height <= 0) height = 40;
            
            float x = centerX - width / 2.0f;
            float y = centerY - height / 2.0f;
            
            selector.setX(x);
            selector.setY(y);
            
            selectedPoint = new Point((int)centerX, (int)centerY);
            
            // Reset color to the centre's grey at the intensity set: H=0, S=0
            hue = 0;
            saturation = 0;
            selectedColor = hsiToRgb(hue, saturation, intensity);
        }
    }

    public void setACTON_UP(boolean ACTON_UP){
        // Read by the touch listener on each down and move event.
        this.ACTON_UP = ACTON_UP;
    }
    
    /**
     * Custom view for drawing color wheel
     */
    private class ColorWheelView extends View {

        /**
         * Cached disc image, 2·radius square. It is rebuilt only when bitmapInvalid is set,
         * because building it calls hsiToRgb for every pixel (67,600 calls at radius 130).
         */
        private Bitmap colorWheelBitmap;
        private boolean bitmapInvalid = true;

        public ColorWheelView(Context context) {
            super(context);

            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Size changed, so the disc must be rebuilt at the next draw.
            bitmapInvalid = true;
        }
        
        /**
         * Used when intensity changes, because every pixel's colour depends on it even though the
         * size does not.
         */
        public void invalidateColorWheel() {
            bitmapInvalid = true;
            invalidate();
        }
        
        private void generateColorWheelBitmap() {
            if (!bitmapInvalid && colorWheelBitmap != null) {
                return;
            }

            // Uses the outer view's radius. If that is not computed yet, it derives one from this
            // view's size with the same 20px margin, and skips the build when there is no size.
            float useRadius = radius;
            if (useRadius <= 0) {
                int width = getWidth();
                int height = getHeight();
                if (width > 0 && height > 0) {
                    useRadius = Math.min(width, height) / 2.0f - 20f;
                } else {
                    return;
                }
            }
            
            int bitmapSize = (int) (useRadius * 2);
            if (bitmapSize <= 0) return;

            // The old bitmap is recycled before replacement to release its pixel memory.
            if (colorWheelBitmap != null && !colorWheelBitmap.isRecycled()) {
                colorWheelBitmap.recycle();
            }
            colorWheelBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

            // Same angle and distance mapping as updateColorFromTouch, so a touch reads the colour
            // drawn under it.
            float centerOffsetX = bitmapSize / 2.0f;
            float centerOffsetY = bitmapSize / 2.0f;

            for (int y = 0; y < bitmapSize; y++) {
                for (int x = 0; x < bitmapSize; x++) {
                    float dx = x - centerOffsetX;
                    float dy = y - centerOffsetY;
                    
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    
                    if (distance <= useRadius) {
                        // Calculate hue (0-360 degrees)
                        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                        if (hue < 0) {
                            hue += 360;
                        }
                        
                        // Calculate saturation (0-100%)
                        float saturation = Math.min(distance, useRadius) / useRadius * 100;
                        
                        // Get RGB color using HSI model with the current intensity
                        int color = hsiToRgb(hue, saturation, intensity);
                        
                        colorWheelBitmap.setPixel(x, y, color);
                    } else {
                        // Set transparent for outside of circle
                        colorWheelBitmap.setPixel(x, y, Color.TRANSPARENT);
                    }
                }
            }
            
            // Cleared only after every pixel is written, so an early return leaves the bitmap
            // marked for rebuild.
            bitmapInvalid = false;
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            // Nothing is drawn until the outer view has a radius.
            if (radius <= 0) {
                return;
            }

            generateColorWheelBitmap();
            
            if (colorWheelBitmap != null) {
                // Placing the top-left corner at centre minus radius centres the 2·radius bitmap
                // on the disc. The grey 2px border is then drawn over its edge.
                float left = centerX - radius;
                float top = centerY - radius;
                canvas.drawBitmap(colorWheelBitmap, left, top, null);
            }

            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
        
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
 
            // Nulling the field makes a reattached view rebuild the bitmap, since the cache check
            // needs a non-null bitmap.
            if (colorWheelBitmap != null && !colorWheelBitmap.isRecycled()) {
                colorWheelBitmap.recycle();
                colorWheelBitmap = null;
            }
        }
    }

    public void setIntensity(float intensity) {
        // Clamps to 0..100 (150 becomes 100) and recomputes the colour at the stored hue and
        // saturation. It also forces a wheel rebuild. Listeners are not notified and the selector
        // tint is not updated.
        this.intensity = Math.max(0, Math.min(100, intensity));

        this.selectedColor = hsiToRgb(this.hue, this.saturation, this.intensity);

        if (colorWheelView != null) {
            colorWheelView.invalidateColorWheel();
        }

        this.invalidate();
    }
    
    public float getIntensity() {
        return intensity;
    }
}
