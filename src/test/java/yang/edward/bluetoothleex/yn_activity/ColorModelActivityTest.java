/*
 * Tests the colour screen reached from a connected main screen. Touches on the colour wheel, the
 * red and green bars and the power button must send colour and power frames only while
 * deviceStatus is 1. While the wheel is held, its colour is sent repeatedly, and the sending stops
 * on release. tearDown destroys the colour screen before the main screen, then calls the shared
 * wait and reset helpers.
 */
package yang.edward.bluetoothleex.yn_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yang.edward.bluetoothleex.LightRig.last;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.LightRig;
import yang.edward.bluetoothleex.MainActivity;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.colorpickerview.ColorPickerView;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.yntools.YNBleTools;

@RunWith(RobolectricTestRunner.class)
public class ColorModelActivityTest {
    static final String LIGHT = "00:11:22:33:44:55";
    /**
     * Colour frames hold red, green and blue after aea1, with full shown as 0x63 = 99. RED is full
     * red only, and CYAN is full green and blue.
     */
    static final String RED = "aea163000056";
    static final String LIME = "aea131630056"; // hue 90
    static final String CYAN = "aea100636356";

    private ActivityController<MainActivity> main;
    private ActivityController<ColorModelActivity> color;

    @After
    public void tearDown() throws Exception {
        if (color != null) {
            color.destroy();
        }
        if (main != null) {
            AppTestSupport.destroy(main);
        }
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Touch at an edge of the wheel: dx, dy of -1, 0 or 1 from the centre, past the rim. */
    private static void wheel(View w, int action, int dx, int dy) {
        // The offset is a full view width or height from the centre, which is past the rim. The
        // expected frames are RED for (1, 0), LIME for (0, 1) and CYAN for (-1, 0).
        touch(w, action, w.getWidth() / 2f + dx * w.getWidth(), w.getHeight() / 2f + dy * w.getHeight());
    }

    private static String text(ColorModelActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void wheelBarsAndPowerSendOnlyWhileConnected() throws InterruptedException {
        LightRig.adapterOn();
        // The main screen is started and the light connected there, so the colour screen opens
        // with a live connection.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        LightRig.found(LIGHT, "YN660 Light", -60);
        List<String> writes = LightRig.connect(LIGHT);

        ((NavigationBar) main.get().findViewById(R.id.main_navigationBar)).rightBtn.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ColorModelActivity.class.getName(), intent.getComponent().getClassName());
        color = Robolectric.buildActivity(ColorModelActivity.class, intent).setup();
        LightRig.idle();
        ColorModelActivity a = color.get();
        View picker = a.findViewById(R.id.color_model_colorPicker);
        View power = a.findViewById(R.id.colormodel_openBtn);
        // A non-zero width shows the picker was laid out, which the wheel's touch coordinates
        // need.
        assertTrue(picker.getWidth() > 0);

        // Not connected: the wheel sends nothing and does not mark the light on.
        YNBleTools.deviceStatus = 0;
        int before = writes.size();
        wheel(picker, MotionEvent.ACTION_DOWN, 1, 0);
        wheel(picker, MotionEvent.ACTION_UP, 1, 0);
        LightRig.idle();
        assertEquals(before, writes.size());
        assertFalse(power.isSelected());
        // Connected again for the rest of the test.
        YNBleTools.deviceStatus = 1;

        wheel(picker, MotionEvent.ACTION_DOWN, 1, 0);
        assertEquals(RED, last(writes));
        assertTrue(power.isSelected());
        wheel(picker, MotionEvent.ACTION_MOVE, 0, 1);
        assertEquals(RED, last(writes)); // a move only updates what the ticks send
        LightRig.await(writes, LIME, 2); // sent again and again while held
        wheel(picker, MotionEvent.ACTION_UP, -1, 0);
        assertEquals(CYAN, last(writes));
        // Waiting 50 ms lets a tick already in flight land before the count is taken; the
        // following 450 ms must then add no frames.
        Thread.sleep(50);
        LightRig.idle();
        int afterRelease = writes.size();
        Thread.sleep(450);
        LightRig.idle();
        assertEquals("no ticks after release", afterRelease, writes.size());

        View red = a.findViewById(R.id.color_model_redSeekBar);
        // A touch past the bar's right end puts it at its maximum.
        touch(red, MotionEvent.ACTION_DOWN, red.getWidth() + 10, red.getHeight() / 2f);
        touch(red, MotionEvent.ACTION_UP, red.getWidth() + 10, red.getHeight() / 2f);
        assertEquals("R:99", text(a, R.id.color_model_redTxt)); // 100 shown and sent as 99
        assertEquals("aea163636356", last(writes)); // the wheel's colour on the bars' scale
        View green = a.findViewById(R.id.color_model_greenSeekBar);
        touch(green, MotionEvent.ACTION_DOWN, green.getWidth() + 10, green.getHeight() / 2f);
        touch(green, MotionEvent.ACTION_UP, green.getWidth() + 10, green.getHeight() / 2f);
        assertEquals("G:99", text(a, R.id.color_model_greenTxt));
        // Green was already 99 from the cyan, so the frame stays the same.
        assertEquals("aea163636356", last(writes));

        power.performClick();
        assertFalse(power.isSelected());
        // Power frames start aea3: 00 turns the light off and 01 turns it on.
        assertEquals("aea300000056", last(writes));
        power.performClick();
        assertTrue(power.isSelected());
        assertEquals("aea301000056", last(writes));

        // an intensity set on the wheel stays through selectCenter: red at half intensity
        ((ColorPickerView) picker).setIntensity(50);
        ((ColorPickerView) picker).selectCenter();
        wheel(picker, MotionEvent.ACTION_DOWN, 1, 0);
        wheel(picker, MotionEvent.ACTION_UP, 1, 0);
        // Half intensity turns full red into 0x31 = 49.
        assertEquals("aea131000056", last(writes));
    }
}
