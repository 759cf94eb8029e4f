package yang.edward.bluetoothleex.event;

import yang.edward.bluetoothleex.bean.DeviceStatusBean;

/**
 * Device state posted by YNBleTools: 1 carries the light's reported status, 2 a normal disconnect.
 */
public class DeviceEvent {
    private int status;
    private String msg;
    private DeviceStatusBean bean;

    public DeviceEvent(int status, String msg, DeviceStatusBean bean) {
        this.status = status;
        this.msg = msg;
        this.bean = bean;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DeviceStatusBean getBean() {
        return bean;
    }
}
