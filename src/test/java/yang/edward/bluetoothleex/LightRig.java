/*
 * Lets the main-screen tests play a light over Robolectric's Bluetooth shadows. Scan results go to
 * every running LE scan; connecting puts a recorder in front of the app's GATT callback on its
 * newest gatt, offers the light's service and announces the connection, and notifications are
 * pushed through the receive characteristic. Written frames collect in a synchronized list of hex
 * strings that the helpers lock while reading, because the app's threads append to it meanwhile.
 * Waiting keeps idling the main looper, so work those threads post there gets run.
 */
package yang.edward.bluetoothleex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yang.edward.support.Protocol;

/**
 * A light played through Robolectric's Bluetooth shadows for the main-screen tests. Frames are
 * lower-case hex strings without spaces.
 */
public final class LightRig {
    /**
     * Written by the app once it is connected, the same bytes as the ae 33 00 00 00 56 frame in
     * BluetoothActivityTest; connect waits on it.
     */
    public static final String STATUS_QUERY = "ae3300000056";

    private LightRig() {
    }

    public static BluetoothAdapter adapterOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every running LE scan sees a device with this name and signal. */
    public static void found(String mac, String name, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, null, rssi, 0);
        // Copied, so a scan started or stopped from inside a callback doesn't change the list
        // being looped over.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    public static List<BluetoothGatt> gatts(String mac) {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
    }

    public static BluetoothGatt lastGatt(String mac) {
        List<BluetoothGatt> gatts = gatts(mac);
        // The newest gatt, since each reconnect to the same address adds one more.
        return gatts.get(gatts.size() - 1);
    }

    /**
     * The light answers the app's latest connect to mac. Returns the frames written to it, once
     * the status queries (also the ones its threads send 1 s later) have arrived.
     */
    public static List<String> connect(String mac) throws InterruptedException {
        BluetoothGatt gatt = lastGatt(mac);
        // The recorder goes in before the connection is announced, so the first writes are caught.
        List<String> writes = record(gatt);
        shadowOf(gatt).addDiscoverableService(AppTestSupport.lightService());
        shadowOf(gatt).notifyConnection(mac);
        idle();
        // Queries written while the connection was handled; the threads send as many again, so
        // with 1 query connect waits for 2 in all.
        int queries = count(writes, STATUS_QUERY);
        if (queries == 0) {
            throw new AssertionError("no status query after connecting: " + writes);
        }
        await(writes, STATUS_QUERY, 2 * queries);
        return writes;
    }

    /** The light sends value through its notify characteristic. */
    public static void notifyValue(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(Protocol.serviceUUID).getCharacteristic(Protocol.receiveUUID);
        // The value goes onto the characteristic first, since the two-argument
        // onCharacteristicChanged passes only the characteristic.
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    public static int count(List<String> writes, String frame) {
        synchronized (writes) {
            // Collections.frequency iterates, so the list's lock is held against writes from the
            // app's threads.
            return Collections.frequency(writes, frame);
        }
    }

    public static String last(List<String> writes) {
        synchronized (writes) {
            return writes.isEmpty() ? null : writes.get(writes.size() - 1);
        }
    }

    /** Runs the main looper until frame was written n times (the app's threads post to it). */
    public static void await(List<String> writes, String frame, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (count(writes, frame) < n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(frame + " not written " + n + " times: " + writes);
            }
            Thread.sleep(10);
            // Idles after each sleep so that writes the threads post to the main looper get run;
            // without it the count might never grow.
            idle();
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps each byte to 0 to 255, so (byte) 0xae gives ae; with no separator the
            // result has the same form as STATUS_QUERY.
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    /** Puts a recorder of characteristic writes in front of the app's GATT callback. */
    private static List<String> record(BluetoothGatt gatt) {
        // Synchronized, since writes arrive on the app's threads while the test reads.
        final List<String> writes = Collections.synchronizedList(new ArrayList<>());
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // Connection, discovery, descriptor and notification callbacks go on to the app, so it
        // works as before; write completions are only recorded.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes.add(hex(c.getValue()));
            }
        });
        return writes;
    }
}
