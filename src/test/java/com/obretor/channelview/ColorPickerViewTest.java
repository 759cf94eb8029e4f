/*
 * Checks that a colour handed to ColorPickerView before it has ever been drawn still lands on the
 * right point of the wheel at the first draw, by catching the circle that draw places on a
 * recording canvas.
 */
package com.obretor.channelview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yang.edward.bluetoothleex.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    @Test
    public void colourSetBeforeTheFirstDrawIsPlacedOnTheWheel() {
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication());
        // Gives the view a 200 by 200 size, so the expected centre (100, 100) is half of that size
        // in the view's own coordinates.
        picker.layout(100, 50, 300, 250);
        picker.updateCirclePosition(99, 0, 0);
        final float[] centre = new float[2];
        // The canvas keeps only the centre of the last circle drawn, which the assertions take as
        // the selection marker.
        picker.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                centre[0] = cx;
                centre[1] = cy;
            }
        });
        // red: hue 0 at full saturation, on the rim right of the centre (radius 98)
        assertEquals(198, centre[0], 0.5);
        assertEquals(100, centre[1], 0.5);
    }
}
