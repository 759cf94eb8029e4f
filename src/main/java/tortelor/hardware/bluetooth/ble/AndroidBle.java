/*
 * Wraps Android's Bluetooth LE API behind IBle and IBleRequestHandler, with every device named by
 * its address. connect opens a BluetoothGatt through connectGatt and records it in gatts at once;
 * gattCallback then starts service discovery when the link comes up, and closes and drops the gatt
 * when it goes down. Reads, writes and notification setup look the gatt up by address and return
 * false when none is recorded, so connect must come first. Results travel only as broadcasts
 * restricted to this app's package. gatts is a concurrent map because the callback removes entries
 * while callers may be reading it.
 */
package tortelor.hardware.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IBle and IBleRequestHandler over android.bluetooth, one BluetoothGatt per device address.
 * IBleRequestHandler's first parameter is the device address. Results are broadcast to this
 * package with the actions and extras documented in BleService.
 */
class AndroidBle implements IBle, IBleRequestHandler {
	private static final String TAG = AndroidBle.class.getSimpleName();
	/** Client characteristic configuration descriptor, written to switch notification on. */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Used to start the enable activity, to open gatt connections and to send and scope every
	 * broadcast.
	 */
	private final Context context;
	/**
	 * Null when the system has no Bluetooth service; adapterEnabled, both scan calls and connect
	 * then report no Bluetooth instead of failing.
	 */
	private final BluetoothAdapter adapter;
	/** Connecting or connected devices; an entry is closed and removed when its link drops. */
	private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();

	AndroidBle(Context context) {
		this.context = context;
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
	}

	@Override
	public boolean adapterEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public void enabled() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Started from the service's context, so it needs a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void startScan() {
		// The scanner is null while the adapter is off.
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		// Each result then arrives through scanCallback as a device_found broadcast.
		if (scanner != null)
			scanner.startScan(scanCallback);
	}

	@Override
	public void stopScan() {
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		// Stopping needs the same callback object that started the scan, which is why scanCallback
		// is a single field rather than made per call.
		if (scanner != null)
			scanner.stopScan(scanCallback);
	}

	@Override
	public boolean requestConnect(String address) {
		return connect(address);
	}

	@Override
	public void disconnect(String address) {
		BluetoothGatt gatt = gatts.get(address);
		// This only asks for the link to drop; the entry stays in gatts until
		// onConnectionStateChange reports the disconnect, then closes and removes it.
		if (gatt != null)
			gatt.disconnect();
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		BluetoothGatt gatt = gatts.get(address);
		if (gatt == null)
			return null;
		// Stays null until onServicesDiscovered has succeeded for this gatt, and when the device
		// has no service with this uuid.
		BluetoothGattService service = gatt.getService(uuid);
		if (service == null)
			return null;
		return new BleGattService(service);
	}

	@Override
	public boolean requestCharacteristicNotification(String address,
			BleGattCharacteristic characteristic) {
		return characteristicNotification(address, characteristic);
	}

	@Override
	public boolean requestWriteCharacteristic(String address,
			BleGattCharacteristic characteristic, String remark) {
		Log.d(TAG, "write " + remark);
		return writeCharacteristic(address, characteristic);
	}

	@Override
	public boolean writeCharacteristic(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = gatts.get(address);
		if (gatt == null)
			return false;
		// Sends whatever bytes were last stored through BleGattCharacteristic.setValue; true means
		// only that the write was started.
		return gatt.writeCharacteristic(characteristic.getGattCharacteristic());
	}

	@Override
	public boolean readCharacteristic(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = gatts.get(address);
		if (gatt == null)
			return false;
		// The value arrives later as a characteristic_read broadcast, and only when the read
		// succeeds.
		return gatt.readCharacteristic(characteristic.getGattCharacteristic());
	}

	@Override
	public boolean characteristicNotification(String address,
			BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = gatts.get(address);
		if (gatt == null)
			return false;
		BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
		// This only enables delivery of notifications on the phone side; the descriptor write
		// below is what asks the device to send them.
		if (!gatt.setCharacteristicNotification(c, true))
			return false;
		// The device only sends notifications once its configuration descriptor says so.
		BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null)
			return false;
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// True only means the descriptor write was started; its completion is not reported.
		return gatt.writeDescriptor(descriptor);
	}

	/**
	 * True when a connection is under way or already up for this address.
	 */
	@Override
	public boolean connect(String address) {
		if (adapter == null || address == null)
			return false;
		// A recorded entry means a connection is already under way or up, so no second gatt is
		// opened for the same device.
		if (gatts.containsKey(address))
			return true;
		BluetoothDevice device;
		try {
			// Throws for a malformed address; the failure is logged and reported as false.
			device = adapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "bad address " + address);
			return false;
		}
		// autoConnect is false, so this is a direct attempt; the outcome arrives in gattCallback.
		BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
		if (gatt == null)
			return false;
		// Recorded before the link is up, so a repeated connect during connection returns true
		// rather than opening another gatt.
		gatts.put(address, gatt);
		return true;
	}

	private void broadcast(Intent intent) {
		// Limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void broadcastValue(String action, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, byte[] value) {
		Intent intent = new Intent(action);
		// Receivers handling several devices tell them apart by this address.
		intent.putExtra(BleService.EXTRA_ADDRESS, gatt.getDevice().getAddress());
		intent.putExtra(BleService.EXTRA_UUID, characteristic.getUuid().toString());
		intent.putExtra(BleService.EXTRA_VALUE, value);
		broadcast(intent);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Sent for every scan result, so the same device may be broadcast many times.
			Intent intent = new Intent(BleService.BLE_DEVICE_FOUND);
			intent.putExtra(BleService.EXTRA_DEVICE, result.getDevice());
			intent.putExtra(BleService.EXTRA_RSSI, result.getRssi());
			broadcast(intent);
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The result comes back in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Only the gatt on record is dropped; a stale one is just closed.
				gatts.remove(address, gatt);
				// Closed in every case, on record or not, so the connection's resources are
				// released; a later connect for this address opens a new gatt.
				gatt.close();
				Intent intent = new Intent(BleService.BLE_GATT_DISCONNECTED);
				intent.putExtra(BleService.EXTRA_ADDRESS, address);
				broadcast(intent);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On failure nothing is broadcast, so clients never receive service_discovered for
			// this connection.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "service discovery failed: " + status);
				return;
			}
			Intent intent = new Intent(BleService.BLE_SERVICE_DISCOVERED);
			intent.putExtra(BleService.EXTRA_ADDRESS, gatt.getDevice().getAddress());
			broadcast(intent);
		}

		// Before API 33 the value is only on the characteristic.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastValue(BleService.BLE_CHARACTERISTIC_CHANGED, gatt, characteristic,
					characteristic.getValue());
		}

		// From API 33 this form is called instead of the one above.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastValue(BleService.BLE_CHARACTERISTIC_CHANGED, gatt, characteristic, value);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without any broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastValue(BleService.BLE_CHARACTERISTIC_READ, gatt, characteristic,
						characteristic.getValue());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastValue(BleService.BLE_CHARACTERISTIC_READ, gatt, characteristic, value);
		}
	};
}
