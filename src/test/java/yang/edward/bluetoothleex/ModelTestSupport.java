/*
 * Gives the model-screen tests a connected light and a way to wait for results. connect() asks
 * YNBleTools to connect, runs the main looper, gives the shadow GATT the light service and reports
 * the connection. It then swaps the app's GATT callback for a wrapper that records each written
 * frame before handing the write to the app's callback. Tests register an instance on EventBus to
 * collect end-of-run events, then use await, awaitFrames or awaitEvent, which keep running the
 * main looper while they poll.
 */
package yang.edward.bluetoothleex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.inuker.bluetooth.library.search.SearchResult;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;

import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.event.ActionRunEvent;
import yang.edward.bluetoothleex.event.CreateModelEvent;
import yang.edward.bluetoothleex.yntools.YNBleTools;

/**
 * For the model screens' tests: a light connected as the main screen connects it, recording the
 * frames written to it (status queries aside) in hex with their arrival times; the end-of-run
 * events, once registered on EventBus; waits that run the main looper the app's threads post to.
 */
public final class ModelTestSupport {
    /**
     * Filled by the write callback and read by await's polling loop. Copy-on-write lists allow
     * this across threads without locking, and frames and times grow together, so times[i] is the
     * arrival time of frames[i].
     */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    public final List<Long> times = new CopyOnWriteArrayList<>();
    /**
     * Both event types, in the order they arrive, once this instance is registered on EventBus.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(CreateModelEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ActionRunEvent event) {
        events.add(event);
    }

    public static ModelTestSupport connect() {
        final ModelTestSupport light = new ModelTestSupport();
        String mac = "00:11:22:33:44:55";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The scan result carries a name, the address, RSSI -50 and no scan record.
        YNBleTools.getInstance().OnConnectToMac(new SearchResult("YN-TEST", mac, -50, null));
        idle();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
        // The newest GATT for the address is the one this connect just opened.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The service is added before the connection is reported, so the service discovery that
        // follows finds it.
        shadowOf(gatt).addDiscoverableService(AppTestSupport.lightService());
        shadowOf(gatt).notifyConnection(mac);
        idle();
        assertEquals(mac, YNBleTools.MAC);
        // The app's callback is kept so that the wrapper can hand each write on to it.
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                StringBuilder hex = new StringBuilder();
                for (byte b : c.getValue()) {
                    // Two lowercase hex digits per byte, so 0xae becomes "ae".
                    hex.append(String.format("%02x", b));
                }
                // Only frames that begin with ae33 are left out; indexOf is compared with 0, so
                // ae33 further inside a frame does not exclude it.
                if (hex.indexOf("ae33") != 0) {
                    light.frames.add(hex.toString());
                    light.times.add(System.currentTimeMillis());
                }
                // The app's own handling runs after the frame is recorded, so its write flow
                // continues as it would without the wrapper.
                app.onCharacteristicWrite(g, c, status);
            }
        });
        return light;
    }

    /** An unsaved item: yellow 90, white 36, red 18, green 36, blue 54. */
    public static ItemModel item(int setId, int ch, int sec, int action, int light, int loops) {
        ItemModel m = new ItemModel();
        m.setCh(ch);
        // With min 0 the item lasts sec seconds.
        m.setMin(0);
        m.setSec(sec);
        m.setAction_type(action);
        m.setLight_type(light);
        m.setKd32(90);
        m.setKd55(36);
        m.setRed(18);
        m.setGreen(36);
        m.setBlue(54);
        m.setLoopTimes(loops);
        m.setSet_model_id(setId);
        return m;
    }

    public static void idle() {
        // Runs every task on the main looper that is due now; the app's background threads post
        // their results there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The loop runs the looper, tests the condition, and parks 5 ms (5,000,000 ns) before the next
     * try. It throws AssertionError once the wall clock passes timeoutMs; a 3000 ms timeout allows
     * about 600 tries.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            LockSupport.parkNanos(5_000_000L);
        }
    }

    public void awaitFrames(int count, long timeoutMs) {
        // The count is the total since connect, so frames written earlier in the test count toward
        // it.
        await(() -> frames.size() >= count, timeoutMs);
    }

    public void awaitEvent(long timeoutMs) {
        // Any event satisfies this, so a test must clear events first to wait for a new one.
        await(() -> !events.isEmpty(), timeoutMs);
    }

    /** Turns a picker as a scroll does, telling its listener. */
    public static void scroll(NumberPicker picker, int value) throws Exception {
        // The public setValue would not notify the picker's value-change listener. The private
        // setValueInternal with true does, just as a scroll does.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(picker, value, true);
    }

    /** Lays the list out tall enough for every row and returns the row's view. */
    public static View row(ListView list, int position) {
        // Pending adapter changes are applied first, so the row reflects the latest data.
        idle();
        // Exact measure and layout of 720 by 20000 pixels give the ListView room for every row, so
        // getChildAt(position) matches the adapter position because the first visible row is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.getChildAt(position);
    }
}
