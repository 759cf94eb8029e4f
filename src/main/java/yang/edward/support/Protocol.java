/*
 * Holds the BLE service and characteristic UUIDs, a six-byte command buffer that the setters edit
 * in place and getOrder returns uncopied, and fixed frames for connect success and channel status.
 * The order buffer keeps power at index 1, channel at 2 and lamp brightness at 3 or 4.
 */
package yang.edward.support;

import java.util.UUID;

public class Protocol {
	public static final UUID serviceUUID = UUID.fromString("f000aa60-0451-4000-b000-000000000000");
	public static final UUID sendUUID = UUID.fromString("f000aa61-0451-4000-b000-000000000000");
	public static final UUID receiveUUID = UUID.fromString("f000aa63-0451-4000-b000-000000000000");
	public static final UUID desUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final String DEVICE_NAME = "YONGNUO";
	public static final int SUCCESS_TIMES = 3;
	public static final int POWER_POSITION = 1;
	public static final int CHANNEL_POSITION = 2;
	public static final int LIGHT_55 = 3;
	public static final int LIGHT_32 = 4;
	private static byte[] order = new byte[]{(byte) 0xAE, (byte) 0xAA, 0x01, 0x00, 0x00, 0x56};
	private static final byte[] connectSuccess = new byte[]{(byte) 0xAE, (byte) 0x33, 0x00, 0x00, 0x00, 0x56};
	private static byte[] channelSituation = new byte[]{(byte) 0xAE, (byte) 0x55, 0x00, 0x00, 0x00, 0x56};
	private static final int LIGHT_ON = 0;
	private static final int LIGHT_OFF = 1;
	private static final byte[] power = new byte[]{(byte) 0xAA, (byte) 0xEE };
	
	
	/**
	 * Writes the same channel byte into both the order buffer and the channel status frame so the
	 * two match.
	 */
	public static void setChannel(int index) {
		order[CHANNEL_POSITION] = (byte) index;
		channelSituation[CHANNEL_POSITION] = (byte) index;
	}
	
	/**
	 * Mirrors the state into ColorProtocol, so on gives 0xAA and off gives 0xEE in both buffers.
	 */
	public static void setPower(boolean on) {
		if(on)
			order[POWER_POSITION] = power[LIGHT_ON];
		else
			order[POWER_POSITION] = power[LIGHT_OFF];
		ColorProtocol.setSwitch(on);
	}
	
	/**
	 * lamp is used directly as an index: LIGHT_55 or LIGHT_32 sets a brightness, any other value
	 * in 0 to 5 overwrites another byte, and anything outside throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void setLightness(int lamp, byte lightness) {
		order[lamp] = lightness;
	}
	
	public static byte[] getOrder() {
		return order;
	}
	
	public static byte[] getConnectSuccess() {
		return connectSuccess;
	}
	
	public static byte[] channelSituation() {
		return channelSituation;
	}
}
