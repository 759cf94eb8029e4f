package tortelor.hardware.bluetooth.ble;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that owns the BLE layer. Clients get it through LocalBinder and listen for the
 * actions of getIntentFilter. Every broadcast but device_found carries ADDRESS, the device's
 * address.
 */
public class BleService extends Service {
	/** Extras DEVICE (the BluetoothDevice) and RSSI (int). */
	static final String BLE_DEVICE_FOUND = "hardware.bluetooth.ble.device_found";
	/** Extra ADDRESS. */
	static final String BLE_SERVICE_DISCOVERED = "hardware.bluetooth.ble.service_discovered";
	/** Extras ADDRESS, UUID (the characteristic's uuid as a string) and VALUE (byte[]). */
	static final String BLE_CHARACTERISTIC_CHANGED = "hardware.bluetooth.ble.characteristic_changed";
	/** Extras ADDRESS, UUID and VALUE, as for characteristic_changed. */
	static final String BLE_CHARACTERISTIC_READ = "hardware.bluetooth.ble.characteristic_read";
	/** Extra ADDRESS. */
	static final String BLE_GATT_DISCONNECTED = "hardware.bluetooth.ble.gatt_disconnected";

	static final String EXTRA_DEVICE = "DEVICE";
	static final String EXTRA_RSSI = "RSSI";
	static final String EXTRA_ADDRESS = "ADDRESS";
	static final String EXTRA_UUID = "UUID";
	static final String EXTRA_VALUE = "VALUE";

	private final IBinder binder = new LocalBinder();
	private AndroidBle ble;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ble = new AndroidBle(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The same object also implements IBleRequestHandler.
	 */
	public IBle getBle() {
		return ble;
	}

	/**
	 * A new filter each call, so a caller may add its own actions.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BLE_DEVICE_FOUND);
		intentFilter.addAction(BLE_SERVICE_DISCOVERED);
		intentFilter.addAction(BLE_CHARACTERISTIC_CHANGED);
		intentFilter.addAction(BLE_CHARACTERISTIC_READ);
		intentFilter.addAction(BLE_GATT_DISCONNECTED);
		return intentFilter;
	}
}
