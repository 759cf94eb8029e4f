package tortelor.hardware.bluetooth.ble;

/**
 * Each request names its target by the device address.
 */
public interface IBleRequestHandler {
	boolean writeCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean readCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean characteristicNotification(String address, BleGattCharacteristic characteristic);
	boolean connect(String address);
}
