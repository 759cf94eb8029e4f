/*
 * Switches to a channel, optionally as a restore, or turns power on or off.
 */
package yang.edward.bluetoothleex;

public interface ChannelControl {

    void changeChannel(int channel, boolean isRestore);

    void turnPower(boolean power);

}
