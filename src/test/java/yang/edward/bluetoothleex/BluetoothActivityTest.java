/*
 * Runs BluetoothActivity end to end under Robolectric against a light played by the shadows. A
 * shadowed adapter hands scan results to the app; the gatt the app opens gets a Light callback
 * that forwards connection and discovery events to the app's callback and records every
 * characteristic and descriptor write. Frames from the light go straight into the app's callback.
 * Tests then check the hex text of the written frames, the state label, the pager's page and view
 * values. Protocol and ColorProtocol keep static byte arrays that the app changes in place, so
 * setUp copies them and tearDown writes them back, along with resetting other statics and waiting
 * for preset storage.
 */
package yang.edward.bluetoothleex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obretor.channelview.AdjustValueView;
import com.obretor.channelview.ChannelView;
import com.obretor.channelview.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import tortelor.hardware.bluetooth.ble.BleService;
import yang.edward.support.ColorProtocol;
import yang.edward.support.Protocol;

/**
 * The older control screen: BluetoothActivity with its adjust and colour pages, against a
 * light played by the shadows. A tall screen leaves the arrow pad room for four separate arrows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class BluetoothActivityTest {
    /**
     * The light that connected() finds and connects to; other tests use addresses that differ from
     * it only in the last byte.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Snapshots of the static frame buffers the app edits in place: Protocol's order and channel
     * arrays (6 bytes each, as tearDown restores them) and ColorProtocol's colour order (12
     * bytes).
     */
    private final byte[][] saved = new byte[3][];
    private BluetoothAdapter adapter;
    private ActivityController<BluetoothActivity> controller;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic receive;
    /**
     * The recorder installed by the latest connect, standing in front of the app's GATT callback
     * on that gatt.
     */
    private Light light;

    /** The light: passes the app's GATT callbacks on and keeps a copy of every frame written to it. */
    private static final class Light extends BluetoothGattCallback {
        /**
         * The callback the app gave when connecting; receive calls it directly to play frames sent
         * by the light.
         */
        final BluetoothGattCallback app;
        /**
         * Filled from whichever thread the app writes on, its timer threads too (see awaitWrites),
         * while the test thread reads, so it is synchronized and hexes locks it to iterate.
         */
        final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
        /**
         * Descriptor writes, such as the single notification-enable value 01 00 expected right
         * after connecting.
         */
        final List<byte[]> descriptors = Collections.synchronizedList(new ArrayList<byte[]>());

        Light(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        /**
         * Write completions are only kept here and are not passed on to the app's callback.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Copied, so a recorded frame stays as it was written even if the characteristic's
            // value changes afterwards.
            writes.add(c.getValue().clone());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            descriptors.add(d.getValue().clone());
        }
    }

    @Before
    public void setUp() {
        // Taken before the activity exists, so tearDown can undo whatever the app writes into
        // these shared arrays.
        saved[0] = Protocol.getOrder().clone();
        saved[1] = Protocol.channelSituation().clone();
        saved[2] = ColorProtocol.getColorOrder().clone();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The activity sees Bluetooth as switched on, so once permitted it starts scanning, as the
        // tests count with scans().
        shadowOf(adapter).setEnabled(true);
        // as on Android 14+: a receiver without export flag throws for targetSdk 34+
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before start; otherwise the activity goes through pause, stop
        // and destroy in the order Android calls them, before shared state is reset.
        if (controller != null)
            controller.pause().stop().destroy();
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
        // Written back into the arrays the getters return, so the contents are restored without
        // replacing the arrays themselves.
        System.arraycopy(saved[0], 0, Protocol.getOrder(), 0, 6);
        System.arraycopy(saved[1], 0, Protocol.channelSituation(), 0, 6);
        System.arraycopy(saved[2], 0, ColorProtocol.getColorOrder(), 0, 12);
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /**
     * Runs every task already due on the paused main looper, such as work the app posts from its
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock ahead and runs the delayed tasks on the way; connect uses 3000
     * ms to end the scan window.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * With granted false the location permission stays missing, so the activity has to ask for it.
     * A real BleService's binder is registered so the activity's bindService receives it, and
     * setup takes the activity through create, start and resume.
     */
    private BluetoothActivity start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent()));
        controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Copied, so a scan started or stopped from inside a callback in found doesn't change the list
     * being looped over.
     */
    private List<ScanCallback> scans() {
        return new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
    }

    /**
     * Every running scan gets the result and idle then runs what the app posts in reply. A name
     * that doesn't start with Protocol.DEVICE_NAME, such as OTHER, is passed over even at a
     * stronger signal.
     */
    private void found(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (ScanCallback callback : scans())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        idle();
    }

    /** Ends the scan window and lets the chosen light accept the connection with this service. */
    private void connect(String address, BluetoothGattService service) {
        // Once the 3 s window has passed the app opens a gatt to the chosen device; the last one
        // is taken because after a drop and a rescan the same device has more than one.
        idleFor(3000);
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // The Light forwards to the callback the app registered and records writes; it goes in
        // before notifyConnection so the connection events already pass through it.
        light = new Light(shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(light);
        shadowOf(gatt).addDiscoverableService(service);
        receive = service.getCharacteristic(Protocol.receiveUUID);
        // The variants without the receive characteristic leave receive null, and then no
        // notification is allowed.
        if (receive != null)
            shadowOf(gatt).allowCharacteristicNotification(receive);
        // notifyConnection starts the app's connect handling; idle runs it and the further 200 ms
        // lets its delayed writes go out.
        shadowOf(gatt).notifyConnection(address);
        idle();
        idleFor(200);
    }

    /**
     * Takes ints so bytes above 127 can be written as 0xae; the cast keeps the low 8 bits. The
     * frame reaches the app's callback directly, as a notification on the receive characteristic.
     */
    private void receive(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            frame[i] = (byte) bytes[i];
        light.app.onCharacteristicChanged(gatt, receive, frame);
        idle();
    }

    /**
     * Two lower-case hex digits per byte, separated by spaces; %02x prints a negative byte as its
     * unsigned value, so {(byte) 0xae, 0x33} becomes ae 33.
     */
    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x ", x));
        return s.toString().trim();
    }

    private static List<String> hexes(List<byte[]> frames) {
        List<String> out = new ArrayList<>();
        // Looping over a synchronized list needs its lock held, or a write from a timer thread
        // could land in the middle of the loop.
        synchronized (frames) {
            for (byte[] b : frames)
                out.add(hex(b));
        }
        return out;
    }

    private List<String> writes() {
        return hexes(light.writes);
    }

    private String state(BluetoothActivity activity) {
        return ((TextView) activity.findViewById(R.id.state)).getText().toString();
    }

    /**
     * Both pages hold views with the same ids, such as controlPower and the arrows; the parent of
     * a page's title is that page's root, which narrows the lookup to one page.
     */
    private static View root(BluetoothActivity activity, int titleId) {
        return (View) activity.findViewById(titleId).getParent();
    }

    private static int page(BluetoothActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.stylePager)).getCurrentItem();
    }

    /**
     * The drawable resource the power icon was last set from, compared with power_selected and
     * power_normal.
     */
    private static int icon(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.controlPower)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Draws once at the laid-out size, which must not be zero or createBitmap throws, so each view
     * has been drawn before it is touched, as on a screen.
     */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Sends one event straight to view in its own coordinates; each call obtains a new event and
     * recycles it afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Touches the pad through the pager, as a finger on the screen does. */
    private static void touchThroughPager(View pad, int action, float x, float y) {
        // Shifts the pad-local point by the difference of the two window positions: with the pad
        // at (40, 300) and the pager at (0, 100), (10, 20) becomes (50, 220). The pager then sees
        // the events first and has the chance to intercept the drag.
        View pager = pad.getRootView().findViewById(R.id.stylePager);
        int[] p = new int[2], v = new int[2];
        pad.getLocationInWindow(p);
        pager.getLocationInWindow(v);
        touch(pager, action, x + p[0] - v[0], y + p[1] - v[1]);
    }

    /**
     * Down and up at one point with no time between them, the short click of the tests; idle runs
     * whatever the click posts.
     */
    private static void click(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Waits for the app's timer threads to write this many frames in all. */
    private List<String> awaitWrites(int count) throws InterruptedException {
        // Polls for up to 5 s without idling the looper, since these frames come from the app's
        // threads; the failure message lists the frames so far.
        long end = System.currentTimeMillis() + 5000;
        while (light.writes.size() < count) {
            assertTrue("writes " + writes(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return writes();
    }

    /**
     * Most orders in these tests are written twice in a row.
     */
    private static List<String> twice(String frame) {
        return Arrays.asList(frame, frame);
    }

    /**
     * Connects to the single light at MAC and clears the frames written while connecting, so
     * assertions see only what the test causes.
     */
    private BluetoothActivity connected() {
        BluetoothActivity activity = start(true);
        found(MAC, Protocol.DEVICE_NAME, -60);
        connect(MAC, AppTestSupport.lightService());
        light.writes.clear();
        return activity;
    }

    /**
     * Four devices are found: three whose names start with DEVICE_NAME at -70, -60 and -80, and
     * OTHER at -30. Only the -60 light gets a gatt. After it drops the app scans again and opens a
     * second gatt to the same address when the next window ends.
     */
    @Test
    public void connectsToStrongestLightAndRescansAfterDrop() {
        BluetoothActivity activity = start(true);
        assertEquals("Disconnected", state(activity));
        found("00:11:22:33:44:01", Protocol.DEVICE_NAME + " A", -70);
        found(MAC, Protocol.DEVICE_NAME + " B", -60);
        found("00:11:22:33:44:02", Protocol.DEVICE_NAME + " C", -80);
        found("00:11:22:33:44:03", "OTHER", -30);
        connect(MAC, AppTestSupport.lightService());
        assertTrue(shadowOf(adapter.getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(adapter.getRemoteDevice("00:11:22:33:44:03")).getBluetoothGatts().isEmpty());
        assertEquals("Connected", state(activity));
        // Notifications on the receive characteristic are enabled exactly once, and the
        // connect-success frame is written three times.
        assertEquals(Collections.singletonList("01 00"), hexes(light.descriptors));
        assertEquals(Collections.nCopies(3, "ae 33 00 00 00 56"), writes());

        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals("Disconnected", state(activity));
        // Exactly one scan runs after the drop.
        assertEquals(1, scans().size());
        idleFor(3000);
        assertEquals(2, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    /**
     * Paused 1 s into the scan and resumed at once; 2100 ms later, 3.1 s after the start, nothing
     * has connected, and 1 s after that there is exactly one gatt. The window therefore ends about
     * 3 s after the resume, at 4 s, and only one window connects.
     */
    @Test
    public void pauseAndResumeDuringScanKeepOneScanWindow() {
        start(true);
        idleFor(1000);
        controller.pause().resume();
        found(MAC, Protocol.DEVICE_NAME, -60);
        idleFor(2100);
        assertTrue(shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().isEmpty());
        idleFor(1000);
        assertEquals(1, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    /**
     * Three services, each lacking one part: a random service UUID, no receive characteristic, no
     * send characteristic. Each time the app drops the link without writing anything, descriptors
     * included.
     */
    @Test
    public void disconnectsWhenServiceOrCharacteristicMissing() {
        BluetoothActivity activity = start(true);
        BluetoothGattService full = AppTestSupport.lightService();
        UUID[][] variants = {
                {UUID.randomUUID(), Protocol.sendUUID, Protocol.receiveUUID},
                {Protocol.serviceUUID, Protocol.receiveUUID},
                {Protocol.serviceUUID, Protocol.sendUUID}};
        int n = 0;
        for (UUID[] v : variants) {
            BluetoothGattService service = new BluetoothGattService(v[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < v.length; i++)
                service.addCharacteristic(full.getCharacteristic(v[i]));
            // Addresses 00:11:22:33:44:10, :11 and :12 in turn.
            String address = "00:11:22:33:44:1" + n++;
            // each drop rescans, and any light wins the next scan
            found(address, Protocol.DEVICE_NAME, -90);
            connect(address, service);
            assertFalse(shadowOf(gatt).isConnected());
            assertTrue(light.writes.isEmpty());
            assertTrue(light.descriptors.isEmpty());
            assertEquals("Disconnected", state(activity));
        }
    }

    /**
     * Six-byte frames carry a channel with its two values and twelve-byte frames a channel's
     * colour; a malformed frame makes the app ask about the current channel again.
     */
    @Test
    public void routesFramesByLengthAndRequeriesOthers() {
        BluetoothActivity activity = connected();
        View adjust = root(activity, R.id.adjustTitle);
        // before any recognised frame the connect-success frame is repeated
        receive(1, 2);
        assertEquals(Collections.singletonList("ae 33 00 00 00 56"), writes());
        light.writes.clear();

        // Header ae, 0xaa, channel 3, values 32 and 16, end 56; 0xaa shows the channel as on
        // through the selected power icon, while 0xee below shows it as off.
        receive(0xae, 0xaa, 3, 32, 16, 0x56);
        ChannelView ring = adjust.findViewById(R.id.channel3);
        assertEquals(32, ring.getOutsideValue());
        assertEquals(16, ring.getInsideValue());
        assertEquals(R.drawable.power_selected, icon(adjust));
        assertEquals(0, page(activity));
        // another channel: the page follows it
        receive(0xae, 0xee, 4, 40, 20, 0x56);
        assertEquals(40, ((ChannelView) adjust.findViewById(R.id.channel4)).getOutsideValue());
        assertEquals(R.drawable.power_normal, icon(adjust));
        assertTrue(writes().isEmpty());

        // wrong header, end, channel 0 or 9, length: the channel is queried again
        receive(0, 0xaa, 4, 1, 1, 0x56);
        receive(0xae, 0xaa, 4, 1, 1, 0);
        receive(0xae, 0xaa, 0, 1, 1, 0x56);
        receive(0xae, 0xaa, 9, 1, 1, 0x56);
        receive(0xae, 0xaa, 4, 1, 0x56);
        receive(0xae, 0x80, 0xa1, 0xaa, 9, 1, 2, 3, 0, 0, 0, 0x56);
        // Six bad frames give six queries on channel 4, the last channel the light reported, and
        // its values stay as they were.
        assertEquals(Collections.nCopies(6, "ae 55 04 00 00 56"), writes());
        assertEquals(40, ((ChannelView) adjust.findViewById(R.id.channel4)).getOutsideValue());
        light.writes.clear();

        // only the receive characteristic is listened to
        BluetoothGattCharacteristic send = gatt.getService(Protocol.serviceUUID).getCharacteristic(Protocol.sendUUID);
        light.app.onCharacteristicChanged(gatt, send, new byte[]{1});
        idle();
        assertTrue(writes().isEmpty());

        // the power button acts on the channel the light reported
        adjust.findViewById(R.id.controlPower).performClick();
        // Channel 4 was reported off, so power sends it on (aa) with its values 40 = 0x28 and 20 =
        // 0x14.
        assertEquals(twice("ae aa 04 28 14 56"), writes());
    }

    /**
     * A twelve-byte frame for channel 2 with red 16, green 32 and blue 48 only sets the colour
     * bars, and its 0xee shows the colour page's power as off.
     */
    @Test
    public void colourFrameUpdatesColourPageWithoutSending() {
        BluetoothActivity activity = connected();
        View adjustPower = root(activity, R.id.adjustTitle).findViewById(R.id.controlPower);
        // Switches channel 1 on first, so the later click shows that the adjust page has moved on
        // to channel 2.
        adjustPower.performClick();
        light.writes.clear();
        receive(0xae, 0x80, 0xa1, 0xee, 2, 16, 32, 48, 0, 0, 0, 0x56);
        View colour = root(activity, R.id.colorPickerTitle);
        assertEquals(16, ((SeekBar) colour.findViewById(R.id.redSeekBar)).getProgress());
        assertEquals(32, ((SeekBar) colour.findViewById(R.id.greenSeekBar)).getProgress());
        assertEquals(48, ((SeekBar) colour.findViewById(R.id.blueSeekBar)).getProgress());
        assertEquals(0, page(activity));
        assertEquals("received values are not sent back", Collections.emptyList(), writes());
        assertEquals(R.drawable.power_normal, icon(colour));
        // the adjust page follows the channel: channel 1 was switched on, channel 2 is off, so power switches it on
        adjustPower.performClick();
        assertEquals("ae aa 02", writes().get(0).substring(0, 8));
    }

    /**
     * Without the permission no scan starts; a denial shows a toast and still no scan, while a
     * grant starts one. The first back press only warns and the second finishes the activity.
     */
    @Test
    public void asksForLocationPermissionAndExitsOnSecondBack() {
        BluetoothActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        assertTrue(scans().isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow the location permission", ShadowToast.getTextOfLatestToast());
        assertTrue(scans().isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, scans().size());

        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Channel 3 is reported at 47/31 first, so the writes for channel 5 show that clicking its
     * ring moved the page to that channel.
     */
    @Test
    public void adjustPageSendsChannelPowerAndArrowOrders() throws Exception {
        BluetoothActivity activity = connected();
        View adjust = root(activity, R.id.adjustTitle);
        AdjustValueView pad = adjust.findViewById(R.id.adjustView);
        draw(pad);
        float w = pad.getWidth(), h = pad.getHeight();
        ChannelView ring = adjust.findViewById(R.id.channel5);
        receive(0xae, 0xaa, 3, 47, 31, 0x56);
        // CH5 is off at 0/0: power carries its values, not CH3's
        ring.performClick();
        // Clicking the ring asks the light about channel 5.
        assertEquals(twice("ae 55 05 00 00 56"), writes());
        light.writes.clear();
        // The first click switches the channel on (aa) and the second switches it off (ee).
        adjust.findViewById(R.id.controlPower).performClick();
        adjust.findViewById(R.id.controlPower).performClick();
        List<String> expected = new ArrayList<>(twice("ae aa 05 00 00 56"));
        expected.addAll(twice("ae ee 05 00 00 56"));
        assertEquals(expected, writes());
        light.writes.clear();

        // short clicks: right raises the outside percent, up the inside one; the order switches the channel on
        click(pad, w - 10, h / 2);
        click(pad, w / 2, 10);
        expected = new ArrayList<>(twice("ae aa 05 01 00 56"));
        expected.addAll(twice("ae aa 05 01 01 56"));
        assertEquals(expected, writes());
        assertEquals(1, ring.getOutsideValue());
        assertEquals(1, ring.getInsideValue());
        assertEquals(R.drawable.power_selected, icon(adjust));
        light.writes.clear();

        // a drag to the right repeats until the finger is lifted; the pager does not take it
        touchThroughPager(pad, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        for (int dx = 30; dx <= 150; dx += 60)
            touchThroughPager(pad, MotionEvent.ACTION_MOVE, w / 2 + dx, h / 2);
        // The first six frames, in pairs, carry outside 2, 3 and 4.
        List<String> drag = awaitWrites(6).subList(0, 6);
        touchThroughPager(pad, MotionEvent.ACTION_UP, w / 2 + 150, h / 2);
        assertEquals(0, page(activity));
        expected = new ArrayList<>(twice("ae aa 05 02 01 56"));
        expected.addAll(twice("ae aa 05 03 01 56"));
        expected.addAll(twice("ae aa 05 04 01 56"));
        assertEquals(expected, drag);
        // Two counts taken 200 ms apart after the lift must match, so the repeating has stopped.
        Thread.sleep(200);
        int stopped = light.writes.size();
        Thread.sleep(200);
        assertEquals(stopped, light.writes.size());
        light.writes.clear();

        // a long press on the left arrow repeats too
        touch(pad, MotionEvent.ACTION_DOWN, 10, h / 2);
        // Held for 550 ms, then moved by 1 px, staying on the left arrow.
        Thread.sleep(550);
        touch(pad, MotionEvent.ACTION_MOVE, 11, h / 2);
        List<String> press = awaitWrites(4).subList(0, 4);
        touch(pad, MotionEvent.ACTION_UP, 11, h / 2);
        // stopped counts all frames of the drag, two per step up from outside 1, so the value at
        // the lift is 1 + stopped / 2; with 8 frames that is 5, and the press sends 4 and then 3.
        int outside = 1 + stopped / 2;
        expected = new ArrayList<>(twice(String.format("ae aa 05 %02x 01 56", outside - 1)));
        expected.addAll(twice(String.format("ae aa 05 %02x 01 56", outside - 2)));
        assertEquals(expected, press);
        Thread.sleep(200);
        light.writes.clear();

        // the percents stay within 0-100
        receive(0xae, 0xaa, 5, 100, 0, 0x56);
        assertEquals(100, ring.getOutsideValue());
        click(pad, w - 10, h / 2);
        click(pad, w / 2, h - 10);
        assertTrue(writes().isEmpty());
        click(pad, 10, h / 2);
        assertEquals(twice("ae aa 05 63 00 56"), writes());

        // the right arrow or the title opens the colour page
        adjust.findViewById(R.id.rightArrow).performClick();
        assertEquals(1, page(activity));
        activity.findViewById(R.id.leftArrow).performClick();
        assertEquals(0, page(activity));
        adjust.findViewById(R.id.adjustTitle).performClick();
        assertEquals(1, page(activity));
    }

    /**
     * Moves between the pages by arrows and titles, then drives the red bar, the power button and
     * the colour wheel, checking the frames, the icons and the bar's popup.
     */
    @Test
    public void colourPageSendsBarsPowerAndWheel() throws Exception {
        BluetoothActivity activity = connected();
        root(activity, R.id.adjustTitle).findViewById(R.id.rightArrow).performClick();
        idle();
        View colour = root(activity, R.id.colorPickerTitle);
        colour.findViewById(R.id.leftArrow).performClick();
        assertEquals(0, page(activity));
        root(activity, R.id.adjustTitle).findViewById(R.id.rightArrow).performClick();
        assertEquals(1, page(activity));
        colour.findViewById(R.id.colorPickerTitle).performClick();
        assertEquals(0, page(activity));

        // dragging the red bar sends at most once per 300 ms, then three times on release
        SeekBar red = colour.findViewById(R.id.redSeekBar);
        touch(red, MotionEvent.ACTION_DOWN, 100, 20);
        touch(red, MotionEvent.ACTION_MOVE, 150, 20);
        touch(red, MotionEvent.ACTION_MOVE, 170, 20);
        touch(red, MotionEvent.ACTION_MOVE, 200, 20);
        // Only the first move is sent, since all three moves fall within 300 ms.
        assertEquals(1, writes().size());
        touch(red, MotionEvent.ACTION_UP, 200, 20);
        idle();
        // Channel 1 switched on (aa), the bar's red value, and green and blue at 0x63 = 99.
        String frame = String.format("ae 80 a1 aa 01 %02x 63 63 00 00 00 56", red.getProgress());
        assertEquals(Collections.nCopies(3, frame), writes().subList(1, 4));
        assertEquals(R.drawable.power_selected, icon(colour));
        TextView popup = null;
        // The progress popup lives in a window of its own, so it is searched for among the views
        // the window manager holds.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
            if (v.findViewById(R.id.progress_hint_text) != null)
                popup = v.findViewById(R.id.progress_hint_text);
        assertEquals(String.valueOf(red.getProgress()), popup.getText().toString());
        assertTrue(popup.isShown());
        light.writes.clear();

        // power switches the channel's colour off
        colour.findViewById(R.id.controlPower).performClick();
        // The same values, with ee in place of aa.
        assertEquals(twice(frame.replace("aa 01", "ee 01")), writes());
        assertEquals(R.drawable.power_normal, icon(colour));
        light.writes.clear();

        // releasing on the wheel, right of the centre at half the radius: hue 0, saturation 0.5
        ColorPickerView picker = colour.findViewById(R.id.pickerView);
        ViewGroup wheel = (ViewGroup) picker.getParent();
        draw(wheel);
        // Half the radius right of the centre gives hue 0 at saturation 0.5: red 99, and green and
        // blue 99 × (1 − 0.5) = 49.5, shown as 49 (0x31).
        float x = picker.getCenterX() + picker.getRadius() / 2, y = picker.getCenterY();
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        assertEquals(Arrays.asList(99, 49, 49), Arrays.asList(red.getProgress(),
                ((SeekBar) colour.findViewById(R.id.greenSeekBar)).getProgress(),
                ((SeekBar) colour.findViewById(R.id.blueSeekBar)).getProgress()));
        // it was off: the switch order first, the colour at once and again 300 ms later (timer thread)
        List<String> now = writes();
        // Three frames are written during the touch itself; the fourth comes from the app's timer
        // thread, so it is awaited.
        assertEquals(now.toString(), 3, now.size());
        List<String> all = awaitWrites(4);
        assertEquals("ae 80 a1 aa 01", all.get(0).substring(0, 14));
        assertEquals(Collections.nCopies(3, "ae 80 a1 aa 01 63 31 31 00 00 00 56"), all.subList(1, 4));
        assertEquals(R.drawable.power_selected, icon(colour));
    }
}
