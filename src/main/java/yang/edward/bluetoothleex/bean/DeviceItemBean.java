/*
 * Plain holder for a device name and a nullable Boolean connection flag.
 */
package yang.edward.bluetoothleex.bean;

public class DeviceItemBean {
    public String name;
    public Boolean isConnect;
}
