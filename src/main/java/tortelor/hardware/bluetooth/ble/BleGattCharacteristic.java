package tortelor.hardware.bluetooth.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Wraps one android.bluetooth characteristic; setValue only stores the bytes for the next write.
 */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic characteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	public boolean setValue(byte[] value) {
		return characteristic.setValue(value);
	}

	BluetoothGattCharacteristic getGattCharacteristic() {
		return characteristic;
	}
}
