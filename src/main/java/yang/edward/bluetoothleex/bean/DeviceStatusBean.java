package yang.edward.bluetoothleex.bean;

/**
 * Holds one device's remote channel, two opening values and on/off state.
 */
public class DeviceStatusBean {
    public int ch; //遥控通道
    public int kd32; //32位开度
    public int kd55; //55位开度
    public boolean isOpen; //开关

}
