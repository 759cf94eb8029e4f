package tortelor.hardware.bluetooth.ble;

/**
 * Targets are named by UUID strings; connect takes a device address.
 */
public interface IBleRequestHandler {
	boolean writeCharacteristic(String UUID, BleGattCharacteristic characteristic);
	boolean readCharacteristic(String UUID, BleGattCharacteristic characteristic);
	boolean characteristicNotification(String UUID, BleGattCharacteristic characteristic);
	boolean connect(String Address);
}
