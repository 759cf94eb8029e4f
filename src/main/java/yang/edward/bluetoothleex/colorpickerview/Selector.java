/*
 * Pairs an ImageView with the ColorListener tied to it, and exposes both through getters; neither
 * field is reassigned after construction.
 */
package yang.edward.bluetoothleex.colorpickerview;

import android.widget.ImageView;

public class Selector {
	private ColorListener colorListener;
	private ImageView selector;
	
	public Selector(ImageView selector, ColorListener colorListener) {
		this.selector = selector;
		this.colorListener = colorListener;
	}
	
	public ImageView getSelector() {
		return selector;
	}
	
	public ColorListener getColorListener() {
		return colorListener;
	}
}
