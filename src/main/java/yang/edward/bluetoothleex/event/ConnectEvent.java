package yang.edward.bluetoothleex.event;

/**
 * Connection change posted by YNBleTools: 1 connected, 3 disconnected, 10 device list changed,
 * 11 reconnect to the previous device.
 */
public class ConnectEvent {
    private String mac;
    private int status;

    public ConnectEvent(String mac, int status) {
        this.mac = mac;
        this.status = status;
    }

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }
}
