/*
 * Receives connection status text and incoming light frames with a success flag.
 */
package yang.edward.bluetoothleex;

public interface BluetoothState {

    void updateStateText(String state);

    void updateLightValue(byte[] data, boolean isSuccess);
}
