package tortelor.hardware.bluetooth.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Wraps one discovered android.bluetooth service.
 */
public class BleGattService {
	private final BluetoothGattService service;

	BleGattService(BluetoothGattService service) {
		this.service = service;
	}

	/**
	 * Null when the service has no characteristic with this uuid.
	 */
	public BleGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
		if (characteristic == null)
			return null;
		return new BleGattCharacteristic(characteristic);
	}
}
