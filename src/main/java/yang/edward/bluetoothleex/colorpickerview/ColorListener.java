/*
 * Callbacks that report a picked colour as a drag begins, moves and ends.
 */
package yang.edward.bluetoothleex.colorpickerview;

public interface ColorListener {
    void onColorSelected(int color);
    void onColorEndSelected(int color);
    void onColorBeginSelected(int color);
}
