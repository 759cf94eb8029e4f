/*
 * Robolectric tests that drive the main screen from start-up through scanning, connecting, reading
 * the light's status and sending frames. Each test builds MainActivity through start(), which
 * records its controller. The LightRig helpers then report a found light, connect it and collect
 * the frames written to it as hex strings. Assertions check the views (selection, percentage
 * texts, seek bar progress), the static fields of YNBleTools such as deviceStatus, currentCh and
 * MAC, and the last frame written. tearDown destroys every started activity, then calls
 * AppTestSupport.awaitPresets and resetStatics, so the static state does not carry over into the
 * next test.
 */
package yang.edward.bluetoothleex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yang.edward.bluetoothleex.LightRig.count;
import static yang.edward.bluetoothleex.LightRig.last;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import yang.edward.bluetoothleex.custom_view.VerticalSeekBar;
import yang.edward.bluetoothleex.yntools.YNBleTools;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Address of the light in every connected test; the speaker in the discovery test uses a
     * different address, so the two stay apart.
     */
    static final String LIGHT = "00:11:22:33:44:55";
    /**
     * Ordered so that index i holds the button labelled CH(i+1); the selection loops below depend
     * on this order.
     */
    static final int[] CH_IDS = {R.id.main_ch1Btn, R.id.main_ch2Btn, R.id.main_ch3Btn, R.id.main_ch4Btn,
            R.id.main_ch5Btn, R.id.main_ch6Btn, R.id.main_ch7Btn, R.id.main_ch8Btn};

    /**
     * Every controller made by start(), so tearDown can destroy each one even when a test fails
     * part way through.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Activities are destroyed before the statics are reset, because the screens and
        // YNBleTools share state through those static fields.
        for (ActivityController<?> c : started) {
            AppTestSupport.destroy(c);
        }
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    private MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        started.add(c);
        // setup() drives the activity through create, start and resume, so its views exist and its
        // start-up work (the permission request and the Bluetooth dialog) has already run when the
        // test gets it.
        return c.setup().get();
    }

    /** Bluetooth on, the main screen started, a light found and connected: its written frames. */
    private List<String> startConnected(MainActivity[] out) throws InterruptedException {
        LightRig.adapterOn();
        // The activity goes back to the caller through out[0] because the return value is the list
        // of written frames.
        out[0] = start();
        LightRig.found(LIGHT, "YN660 Light", -60);
        return LightRig.connect(LIGHT);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float y) {
        // The touch lands at the view's horizontal centre, with y in view coordinates. On a bar
        // laid out 200 pixels high the tests expect (200 - y) / 2 percent: y 120 gives 40, y 180
        // gives 10, y 60 gives 70.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0);
        // Dispatching the event runs the view's own touch handling, as a finger would; recycle
        // then returns the event to its pool.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void startShowsScreenRequestsPermissionsAsksForBluetoothAndScans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity a = start();
        // A non-null client shows that start-up created the Bluetooth client.
        assertNotNull(YNBleTools.getInstance().mClient);
        for (int i = 0; i < 8; i++) {
            assertEquals("CH" + (i + 1), text(a, CH_IDS[i]));
        }
        assertNotNull(a.findViewById(R.id.main_openBtn));
        assertTrue(a.findViewById(R.id.main_whiteSeekBar) instanceof VerticalSeekBar);
        assertTrue(a.findViewById(R.id.main_yellowSeekBar) instanceof VerticalSeekBar);

        // Start-up asks for the scan and connect permissions together; the same request is
        // replayed on the second activity further down.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                request.requestedPermissions);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog turns the shadow adapter on once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LightRig.idle();
        assertTrue(adapter.isEnabled());
        // The adapter reports that it is on: the scan starts.
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        LightRig.idle();
        // A registered scan callback means an LE scan is running.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Started with Bluetooth on: no dialog.
        MainActivity b = start();
        // The latest dialog is still the first activity's, so the second start showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // The start's scan is over when the permissions are granted: it scans again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // The first activity's request code and permission list are reused, so the grant looks
        // like the answer to the second activity's own request.
        b.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void findsLightConnectsQueriesAndShowsItsStatus() throws InterruptedException {
        LightRig.adapterOn();
        MainActivity a = start();
        // A device whose name does not match the light gets no GATT connection.
        LightRig.found("00:11:22:33:44:66", "Speaker", -40);
        assertTrue(LightRig.gatts("00:11:22:33:44:66").isEmpty());
        LightRig.found(LIGHT, "YN660 Light", -60);
        LightRig.found(LIGHT, "YN660 Light", -60);
        // The light is reported twice, yet it appears once in the device list and gets one GATT,
        // so a repeated report is ignored.
        assertEquals(1, YNBleTools.getInstance().deviceList.size());
        assertEquals(1, LightRig.gatts(LIGHT).size());

        List<String> writes = LightRig.connect(LIGHT);
        assertEquals(1, YNBleTools.deviceStatus);
        // Connecting writes the status query four times.
        assertEquals(4, count(writes, LightRig.STATUS_QUERY));

        // on, CH3, white (kd55) 0x28 = 40, yellow (kd32) 0x14 = 20
        LightRig.notifyValue(LightRig.lastGatt(LIGHT), new byte[]{(byte) 0xae, (byte) 0xaa, 0x03, 0x28, 0x14, 0x56});
        assertTrue(a.findViewById(R.id.main_openBtn).isSelected());
        for (int i = 0; i < 8; i++) {
            // Only index 2, the CH3 button, is selected, matching the channel in the status reply.
            assertEquals("CH" + (i + 1), i == 2, a.findViewById(CH_IDS[i]).isSelected());
        }
        assertEquals("40%", text(a, R.id.main_whiteValueTxt));
        assertEquals("20%", text(a, R.id.main_yellowValueTxt));
        // VerticalSeekBar's progress is read through reflection from its progress field.
        assertEquals(40, (int) ReflectionHelpers.getField(a.findViewById(R.id.main_whiteSeekBar), "progress"));
        assertEquals(20, (int) ReflectionHelpers.getField(a.findViewById(R.id.main_yellowSeekBar), "progress"));
        assertEquals("YN660 Light", text(a, R.id.bar_titleTxt));
        assertEquals(3, YNBleTools.currentCh);
    }

    // An unexpected drop reconnects and keeps the values; a normal disconnect resets.
    @Test
    public void dropReconnectsNormalDisconnectResetsScreen() throws InterruptedException {
        MainActivity[] a = new MainActivity[1];
        startConnected(a);
        // Status reply: on, CH1, white 0x28 = 40, yellow 0x14 = 20.
        byte[] status = {(byte) 0xae, (byte) 0xaa, 0x01, 0x28, 0x14, 0x56};
        LightRig.notifyValue(LightRig.lastGatt(LIGHT), status);

        // The disconnection comes from the GATT side, without the app asking for it, so it counts
        // as a drop.
        shadowOf(LightRig.lastGatt(LIGHT)).notifyDisconnection(LIGHT);
        LightRig.idle();
        // A second GATT for the same address shows that the app tried to reconnect; deviceStatus 3
        // is the state while that attempt runs.
        assertEquals(2, LightRig.gatts(LIGHT).size());
        assertEquals(3, YNBleTools.deviceStatus);
        assertEquals("Device List", text(a[0], R.id.bar_titleTxt));
        // The title falls back to the list, but the 40% white value from before the drop is still
        // shown.
        assertEquals("40%", text(a[0], R.id.main_whiteValueTxt));

        LightRig.connect(LIGHT);
        LightRig.notifyValue(LightRig.lastGatt(LIGHT), status);
        assertEquals("YN660 Light", text(a[0], R.id.bar_titleTxt));
        // What the device list does on a tap on the connected light.
        YNBleTools.deviceStatus = 2;
        YNBleTools.getInstance().OnDisconnectToMac();
        LightRig.idle();
        // Still two GATTs: a disconnect the app asked for opens no new connection, and the MAC is
        // cleared.
        assertEquals(2, LightRig.gatts(LIGHT).size());
        assertEquals("", YNBleTools.MAC);
        assertEquals("Device List", text(a[0], R.id.bar_titleTxt));
        assertEquals("0%", text(a[0], R.id.main_whiteValueTxt));
        assertEquals("0%", text(a[0], R.id.main_yellowValueTxt));
        // The normal disconnect zeroes both texts and the bar's progress.
        assertEquals(0, (int) ReflectionHelpers.getField(a[0].findViewById(R.id.main_whiteSeekBar), "progress"));
    }

    @Test
    public void channelButtonHighlightsAloneAndSendsChannelFrame() throws InterruptedException {
        MainActivity[] a = new MainActivity[1];
        List<String> writes = startConnected(a);
        a[0].findViewById(R.id.main_ch3Btn).performClick();
        // A channel frame carries the channel number after ae55: CH3 gives ae5503000056 and CH8
        // gives ae5508000056.
        assertEquals("ae5503000056", last(writes));
        a[0].findViewById(R.id.main_ch8Btn).performClick();
        assertEquals("ae5508000056", last(writes));
        // After CH8 is clicked, only CH8 stays selected; CH3 is no longer highlighted.
        for (int i = 0; i < 8; i++) {
            assertEquals("CH" + (i + 1), i == 7, a[0].findViewById(CH_IDS[i]).isSelected());
        }
        assertEquals(8, YNBleTools.currentCh);
    }

    @Test
    public void powerTogglesAndSendsOpenCloseWithCurrentValues() throws InterruptedException {
        MainActivity[] a = new MainActivity[1];
        List<String> writes = startConnected(a);
        View power = a[0].findViewById(R.id.main_openBtn);
        power.performClick();
        assertTrue(power.isSelected());
        assertEquals("aeaa01323256", last(writes)); // both values 0: 50/50

        VerticalSeekBar white = a[0].findViewById(R.id.main_whiteSeekBar);
        // The bar is laid out 200 pixels high so that the touch y values map to percentages; see
        // touch.
        white.layout(0, 0, 100, 200);
        touch(white, MotionEvent.ACTION_DOWN, 120); // white 40
        a[0].findViewById(R.id.main_ch2Btn).performClick();
        // The second click turns the light off. The off frame starts aeee and carries CH2 and
        // white 0x28 = 40, with yellow still 0.
        power.performClick();
        assertFalse(power.isSelected());
        assertFalse(YNBleTools.isOpen);
        assertEquals("aeee02280056", last(writes));

        // status reply: on, CH3, white 40, yellow 20; power sends the values shown
        LightRig.notifyValue(LightRig.lastGatt(LIGHT), new byte[]{(byte) 0xae, (byte) 0xaa, 0x03, 0x28, 0x14, 0x56});
        // The status reply marked the light on, so this click sends an off frame with the reply's
        // CH3, white 40 and yellow 20.
        power.performClick();
        assertEquals("aeee03281456", last(writes));
    }

    @Test
    public void barsSendOnStartEverySecondMoveAndRelease() throws InterruptedException {
        LightRig.adapterOn();
        MainActivity a = start();
        VerticalSeekBar white = a.findViewById(R.id.main_whiteSeekBar);
        VerticalSeekBar yellow = a.findViewById(R.id.main_yellowSeekBar);
        white.layout(0, 0, 100, 200);
        yellow.layout(0, 0, 100, 200);
        View power = a.findViewById(R.id.main_openBtn);

        touch(yellow, MotionEvent.ACTION_DOWN, 180); // yellow 10, not connected: not marked on
        // The percentage text still updates while no light is connected.
        assertFalse(power.isSelected());
        assertEquals("10%", text(a, R.id.main_yellowValueTxt));

        LightRig.found(LIGHT, "YN660 Light", -60);
        List<String> writes = LightRig.connect(LIGHT);
        int before = writes.size();
        // Touching white while connected marks the power on. The frame aeaa01280a56 holds CH1,
        // white 0x28 = 40, and the yellow 0x0a = 10 set earlier.
        touch(white, MotionEvent.ACTION_DOWN, 120); // 40
        assertTrue(power.isSelected());
        assertTrue(YNBleTools.isOpen);
        assertEquals("aeaa01280a56", last(writes)); // white first, then yellow
        // Moves alternate: this first move updates the text but sends nothing, while the next
        // move, to 60, is sent.
        touch(white, MotionEvent.ACTION_MOVE, 100); // 50: skipped
        assertEquals(before + 1, writes.size());
        assertEquals("50%", text(a, R.id.main_whiteValueTxt));
        touch(white, MotionEvent.ACTION_MOVE, 80); // 60: sent
        assertEquals("aeaa013c0a56", last(writes));
        // The release sends its value (0x46 = 70), making three frames since the down.
        touch(white, MotionEvent.ACTION_UP, 60); // 70: sent
        assertEquals("aeaa01460a56", last(writes));
        assertEquals(before + 3, writes.size());
        assertEquals("70%", text(a, R.id.main_whiteValueTxt));

        // status reply: CH2, white 80, yellow 20; moving yellow keeps the white shown
        LightRig.notifyValue(LightRig.lastGatt(LIGHT), new byte[]{(byte) 0xae, (byte) 0xaa, 0x02, 0x50, 0x14, 0x56});
        yellow.layout(0, 0, 100, 200);
        touch(yellow, MotionEvent.ACTION_DOWN, 80); // 60
        // CH2 and white 0x50 = 80 come from the status reply; yellow is the new 0x3c = 60.
        assertEquals("aeaa02503c56", last(writes));
    }
}
