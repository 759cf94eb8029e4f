/*
 * Robolectric tests that draw ChannelView on a native-graphics canvas, where drawing null text
 * throws as it would on a device. One test draws rings from both constructors, plain and after
 * setNormalSide and setChecked, with no channel name set, and passes if nothing throws. The other
 * checks that the text's baseline does not shift when the ring is laid out lower in its parent.
 */
package com.obretor.channelview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import yang.edward.bluetoothleex.AppTestSupport;

/** The channel ring drawn on a real canvas, which throws on null text as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelViewTest {
    /**
     * Holds the y of the most recent drawText call; a draw that writes no text leaves the earlier
     * value in place.
     */
    private float baseline;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    /** Draws the ring laid out at the given top in a 100x100 box; remembers the text's baseline. */
    private void draw(ChannelView ring, int top) {
        ring.layout(0, top, 100, top + 100);
        // The bitmap is always 100x100 whatever the top, so drawing positions are relative to the
        // view itself.
        ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                baseline = y;
            }
        });
    }

    @Test
    public void drawsWithoutAChannelName() {
        // The code-only constructor, drawn with no attribute set at all.
        draw(new ChannelView(RuntimeEnvironment.getApplication()), 0);
        ChannelView ring = new ChannelView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        draw(ring, 0);
        ring.setNormalSide(0);
        ring.setChecked(true);
        draw(ring, 0);
    }

    @Test
    public void textStaysInTheRingBelowTheParentsTop() {
        ChannelView ring = new ChannelView(RuntimeEnvironment.getApplication());
        ring.setChecked(true);
        draw(ring, 0);
        float atTop = baseline;
        draw(ring, 300);
        // A delta of 0 demands the exact same baseline, so the text position must come from the
        // view's own size, not from its top in the parent.
        assertEquals(atTop, baseline, 0);
    }
}
