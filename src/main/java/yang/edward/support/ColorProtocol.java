/*
 * Builds a 12-byte color command in one static buffer that every method edits in place and returns
 * without copying, so a returned reference shows later changes too. Color bytes sit at indices
 * 5–7, the channel at 4 and the switch at 3, which holds 0xAA for on and 0xEE for off.
 */
package yang.edward.support;

import android.graphics.Color;

public class ColorProtocol {
	public static final int PROTOCOL_LENGTH = 12;
	public static final int SWITCH_POSITION = 3;
	public static final int CHANNEL_POSITION = 4;
	public static final int RED_INDEX = 5;
	public static final int GREEN_INDEX = 6;
	public static final int BLUE_INDEX = 7;
	private static byte[] colorOrder = new byte[]{(byte) 0xAE, (byte) 0x80, (byte) 0xA1, 0x01, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x56};
	
	private ColorProtocol() { }
	
	/**
	 * Takes the red, green and blue parts of a packed color int, and turns the switch byte on if
	 * it was off, so a color command always leaves the light on.
	 */
	public static byte[] generateWithColor(int color) {
		colorOrder[RED_INDEX] = (byte) Color.red(color);
		colorOrder[GREEN_INDEX] = (byte) Color.green(color);
		colorOrder[BLUE_INDEX] = (byte) Color.blue(color);
		if(!isOn())
			colorOrder[SWITCH_POSITION] = (byte) 0xAA;
		return colorOrder;
	}
	
	/**
	 * Each int keeps only its low 8 bits when cast, so 255 gives 0xFF while 256 gives 0x00.
	 */
	public static byte[] generateWithColor(int r, int g, int b) {
		colorOrder[RED_INDEX] = (byte) r;
		colorOrder[GREEN_INDEX] = (byte) g;
		colorOrder[BLUE_INDEX] = (byte) b;
		if(!isOn())
			colorOrder[SWITCH_POSITION] = (byte) 0xAA;
		return colorOrder;
	}
	
	public static void setSwitch(boolean on) {
		if(on)
			colorOrder[SWITCH_POSITION] = (byte) 0xAA;
		else
			colorOrder[SWITCH_POSITION] = (byte) 0xEE;
	}
	
	public static byte[] getColorOrder() {
		return colorOrder;
	}
	
	private static boolean isOn() {
		return colorOrder[SWITCH_POSITION] == (byte) 0xAA;
	}
	
	public static void setChannel(int channel) {
		colorOrder[CHANNEL_POSITION] = (byte) channel;
	}
	
	/**
	 * Unlike the generate methods, this can also switch the light off when the value says so.
	 */
	public static void updateWithColorValue(ColorValue colorValue) {
		colorOrder[RED_INDEX] = (byte) colorValue.getRedValue();
		colorOrder[GREEN_INDEX] = (byte) colorValue.getGreenValue();
		colorOrder[BLUE_INDEX] = (byte) colorValue.getBlueValue();
		if (colorValue.isOn())
			colorOrder[SWITCH_POSITION] = (byte) 0xaa;
		else
			colorOrder[SWITCH_POSITION] = (byte) 0xee;
	}
}
