package yang.edward.support;

/**
 * One channel's colour, each part 0..99 as sent to the light, and its on/off state. A new
 * channel starts at 99, 99, 99 like the sliders, and off.
 */
public class ColorValue {
	private static final int DEFAULT_VALUE = 99;

	private int redValue = DEFAULT_VALUE;
	private int greenValue = DEFAULT_VALUE;
	private int blueValue = DEFAULT_VALUE;
	private boolean on = false;

	public int getRedValue() {
		return redValue;
	}

	public void setRedValue(int redValue) {
		this.redValue = redValue;
	}

	public int getGreenValue() {
		return greenValue;
	}

	public void setGreenValue(int greenValue) {
		this.greenValue = greenValue;
	}

	public int getBlueValue() {
		return blueValue;
	}

	public void setBlueValue(int blueValue) {
		this.blueValue = blueValue;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}
}
