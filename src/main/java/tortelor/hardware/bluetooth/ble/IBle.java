package tortelor.hardware.bluetooth.ble;

import java.util.UUID;

/**
 * What a screen asks of the BLE layer. Devices are named by their address; results come back as
 * the broadcasts listed in BleService.getIntentFilter.
 */
public interface IBle {
	boolean adapterEnabled();

	/**
	 * Asks the user to switch Bluetooth on. ACTION_STATE_CHANGED tells when it is on.
	 */
	void enabled();

	/**
	 * Each device seen is broadcast as device_found until stopScan.
	 */
	void startScan();

	void stopScan();

	/**
	 * False when the connection could not be started. Once connected the services are
	 * discovered and service_discovered is broadcast.
	 */
	boolean requestConnect(String address);

	void disconnect(String address);

	/**
	 * Null before the device's services are discovered or when it has no such service.
	 */
	BleGattService getService(String address, UUID uuid);

	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

	/**
	 * Writes the value last set on the characteristic. remark only names the request.
	 */
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
