/*
 * Checks the byte frames held in the static state of Protocol and ColorProtocol: each test drives
 * setters, then compares whole frames, written with bytes, against the arrays the getters return.
 * That state is shared between tests, so save copies each frame before a test and restore writes
 * the copies back after it, keeping tests independent of run order.
 */
package yang.edward.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The frames sent to the light, built from the shared static state (saved and put back around each test). */
public class ProtocolTest {
    private byte[] order, query, colour;

    @Before
    public void save() {
        // Cloned, since keeping the returned reference would only alias the frame the test is
        // about to change.
        order = Protocol.getOrder().clone();
        query = Protocol.channelSituation().clone();
        colour = ColorProtocol.getColorOrder().clone();
    }

    @After
    public void restore() {
        // Copies back into the arrays the getters return, so every byte of each frame is reset,
        // not only the fields the setters touch.
        System.arraycopy(order, 0, Protocol.getOrder(), 0, order.length);
        System.arraycopy(query, 0, Protocol.channelSituation(), 0, query.length);
        System.arraycopy(colour, 0, ColorProtocol.getColorOrder(), 0, colour.length);
    }

    /**
     * The cast keeps the low eight bits, so 0xae becomes the byte -82 that the frames hold.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void orderQueryAndConnectFrames() {
        assertArrayEquals(bytes(0xae, 0x33, 0, 0, 0, 0x56), Protocol.getConnectSuccess());
        Protocol.setChannel(4);
        Protocol.setPower(true);
        Protocol.setLightness(Protocol.LIGHT_55, (byte) 50);
        Protocol.setLightness(Protocol.LIGHT_32, (byte) 100);
        // The order frame puts the channel at index 2 and the two lightness values at 3 and 4,
        // with 0xaa at index 1 while power is on.
        assertArrayEquals(bytes(0xae, 0xaa, 4, 50, 100, 0x56), Protocol.getOrder());
        assertArrayEquals(bytes(0xae, 0x55, 4, 0, 0, 0x56), Protocol.channelSituation());
        // power also switches the colour frame
        Protocol.setPower(false);
        assertArrayEquals(bytes(0xae, 0xee, 4, 50, 100, 0x56), Protocol.getOrder());
        assertEquals((byte) 0xee, ColorProtocol.getColorOrder()[ColorProtocol.SWITCH_POSITION]);
        Protocol.setPower(true);
        assertEquals((byte) 0xaa, ColorProtocol.getColorOrder()[ColorProtocol.SWITCH_POSITION]);
    }

    @Test
    public void colourFrame() {
        ColorProtocol.setChannel(7);
        ColorProtocol.setSwitch(false);
        // a colour switches the light on
        assertArrayEquals(bytes(0xae, 0x80, 0xa1, 0xaa, 7, 10, 20, 99, 0, 0, 0, 0x56),
                ColorProtocol.generateWithColor(10, 20, 99));
        assertArrayEquals(bytes(0xae, 0x80, 0xa1, 0xaa, 7, 200, 1, 2, 0, 0, 0, 0x56),
                ColorProtocol.generateWithColor(Color.rgb(200, 1, 2)));
        ColorValue value = new ColorValue();
        value.setRedValue(5);
        // A fresh ColorValue with only red set is expected to give 99 for green and blue and the
        // off byte 0xee at the switch position.
        assertArrayEquals(bytes(0xae, 0x80, 0xa1, 0xee, 7, 5, 99, 99, 0, 0, 0, 0x56), apply(value));
        value.setOn(true);
        assertArrayEquals(bytes(0xae, 0x80, 0xa1, 0xaa, 7, 5, 99, 99, 0, 0, 0, 0x56), apply(value));
    }

    private static byte[] apply(ColorValue value) {
        ColorProtocol.updateWithColorValue(value);
        return ColorProtocol.getColorOrder();
    }
}
