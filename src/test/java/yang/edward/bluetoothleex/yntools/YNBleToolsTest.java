/*
 * Tests YNBleTools: frame building, parsing of status replies, scanning, auto-connect and loss of
 * the link, with LightRig turning the adapter on, reporting scan hits and completing connections.
 * A nested Events subscriber is registered in setUp and records each DeviceEvent bean and counts
 * ConnectEvents with status 10. tearDown unregisters it, then calls awaitPresets and resetStatics.
 * The tests read and write the instance's deviceList and the static deviceStatus and MAC directly.
 */
package yang.edward.bluetoothleex.yntools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yang.edward.bluetoothleex.LightRig.hex;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.LightRig;
import yang.edward.bluetoothleex.bean.DeviceStatusBean;
import yang.edward.bluetoothleex.event.ConnectEvent;
import yang.edward.bluetoothleex.event.DeviceEvent;

@RunWith(RobolectricTestRunner.class)
public class YNBleToolsTest {
    private final Events events = new Events();
    /**
     * The shared instance from getInstance; the tests add to its deviceList directly.
     */
    private final YNBleTools tools = YNBleTools.getInstance();

    public static class Events {
        final List<DeviceStatusBean> status = new ArrayList<>();
        int listChanged;

        @Subscribe
        public void on(DeviceEvent e) {
            status.add(e.getBean());
        }

        @Subscribe
        public void on(ConnectEvent e) {
            // Only status 10 is counted; the scan test gets one for each light added to the list.
            if (e.getStatus() == 10) {
                listChanged++;
            }
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    @Test
    public void framesCarryTheirFieldsInOrder() {
        // Open/close: 50/50 only when both values are 0 or below.
        assertEquals("aeaa01323256", YNBleTools.getOpenDataNewMethod(true, 1, 0, 0));
        // -5 is also 0 or below, so it gets 50/50 as well; false puts ee where true puts aa.
        assertEquals("aeee02323256", YNBleTools.getOpenDataNewMethod(false, 2, 0, -5));
        // A 0 alongside 10 is sent as 00 and 0a, so the 50/50 default needs both values at 0 or
        // below.
        assertEquals("aeaa03000a56", YNBleTools.getOpenDataNewMethod(true, 3, 0, 10));
        assertEquals("aeee08ff0856", YNBleTools.getOpenDataNewMethod(false, 8, 255, 8));
        // White/yellow: the first value (white) goes first.
        assertEquals("aeaa010ac856", hex(YNBleTools.getWhiteYellowLightMethod(true, 1, 10, 200)));
        // getRGBCodeNewMethod writes a1 after ae and then its first two values in order, so 255
        // and 8 become ff08.
        assertEquals("aeee07050056", hex(YNBleTools.getWhiteYellowLightMethod(false, 7, 5, 0)));
        assertEquals("aea1ff080056", hex(YNBleTools.getRGBCodeNewMethod(255, 8, 0)));
        assertEquals("aea301000056", hex(YNBleTools.getRGBOpenData(true)));
        assertEquals("aea300000056", hex(YNBleTools.getRGBOpenData(false)));
        // Channel selection writes 55 and then the channel, 4 becoming 04.
        assertEquals("ae5504000056", hex(tools.getCodeBySelecteChannel(4)));
    }

    @Test
    public void statusReplyPostsOnlyForTwelveHexDigits() {
        // Spaced upper-case digits parse too: ch 2, kd55 250 from fa and kd32 12 from 0c.
        tools.onAnalysisCode("AE AA 02 FA 0C 56");
        tools.onAnalysisCode("ae ee 08 00 64 56");
        // Replies of 10, 24 and 11 hex digits post nothing, so only the first two count.
        tools.onAnalysisCode("AE 33 00 00 56");
        tools.onAnalysisCode("ae80a1aa01ff000000000056");
        tools.onAnalysisCode("aeaa02fa0c5");
        assertEquals(2, events.status.size());
        DeviceStatusBean on = events.status.get(0);
        // aa parses as open and ee as closed.
        assertTrue(on.isOpen);
        assertEquals(2, on.ch);
        assertEquals(250, on.kd55);
        assertEquals(12, on.kd32);
        DeviceStatusBean off = events.status.get(1);
        assertEquals(false, off.isOpen);
        assertEquals(8, off.ch);
        assertEquals(0, off.kd55);
        assertEquals(100, off.kd32);
    }

    @Test
    public void scanKeepsNamedLightsOnce() {
        LightRig.adapterOn();
        tools.onScanDevice();
        // Kept are YN360, YONGNUO-B, yongnuo c and lamp-yn; Speaker, Yn300 and the unnamed hit are
        // dropped.
        LightRig.found("00:00:00:00:00:01", "YN360", -50);
        LightRig.found("00:00:00:00:00:02", "Speaker", -50);
        LightRig.found("00:00:00:00:00:03", "YONGNUO-B", -50);
        LightRig.found("00:00:00:00:00:04", "Yn300", -50);
        LightRig.found("00:00:00:00:00:05", "yongnuo c", -50);
        LightRig.found("00:00:00:00:00:06", "lamp-yn", -50);
        LightRig.found("00:00:00:00:00:07", null, -50);
        // A second hit from a known address is neither added again nor counted again.
        LightRig.found("00:00:00:00:00:01", "YN360", -40);
        List<String> kept = new ArrayList<>();
        for (SearchResult r : tools.deviceList) {
            kept.add(r.getAddress().substring(15));
        }
        assertEquals(List.of("01", "03", "05", "06"), kept);
        assertEquals(4, events.listChanged);
    }

    @Test
    public void autoConnectPicksNearestOnlyWhenIdle() {
        LightRig.adapterOn();
        tools.deviceList.add(new SearchResult("YN a", "00:00:00:00:00:0A", -80, null));
        tools.deviceList.add(new SearchResult("YN b", "00:00:00:00:00:0B", -55, null));
        tools.deviceList.add(new SearchResult("YN c", "00:00:00:00:00:0C", 55, null));
        tools.deviceList.add(new SearchResult("YN d", "00:00:00:00:00:0D", -70, null));
        // With deviceStatus at 3, onAutoConnect opens no GATT.
        YNBleTools.deviceStatus = 3;
        tools.onAutoConnect();
        LightRig.idle();
        assertTrue(LightRig.gatts("00:00:00:00:00:0B").isEmpty());

        YNBleTools.deviceStatus = 0;
        tools.onAutoConnect();
        // The second call opens no second GATT to B, and deviceStatus is left at 3.
        tools.onAutoConnect();
        LightRig.idle();
        // -55 and 55 are as near; the first found wins.
        assertEquals(1, LightRig.gatts("00:00:00:00:00:0B").size());
        assertTrue(LightRig.gatts("00:00:00:00:00:0A").isEmpty());
        assertTrue(LightRig.gatts("00:00:00:00:00:0C").isEmpty());
        assertTrue(LightRig.gatts("00:00:00:00:00:0D").isEmpty());
        assertEquals(3, YNBleTools.deviceStatus);
    }

    @Test
    public void failedConnectAndRadioOffLeaveTheLinkIdle() throws InterruptedException {
        BluetoothAdapter adapter = LightRig.adapterOn();
        String mac = "00:00:00:00:00:0B";
        tools.deviceList.add(new SearchResult("YN b", mac, -55, null));
        tools.onAutoConnect();
        LightRig.idle();
        // The main looper is advanced 61 seconds; afterwards deviceStatus is back at 0 and a new
        // auto-connect can try again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // every try times out
        assertEquals(0, YNBleTools.deviceStatus);
        tools.onAutoConnect();
        LightRig.idle();
        LightRig.connect(mac);
        assertEquals(1, YNBleTools.deviceStatus);

        shadowOf(adapter).setEnabled(false);
        // With the adapter off and a disconnection reported, deviceStatus returns to 0 and MAC is
        // emptied.
        shadowOf(LightRig.lastGatt(mac)).notifyDisconnection(mac);
        LightRig.idle();
        assertEquals(0, YNBleTools.deviceStatus);
        assertEquals("", YNBleTools.MAC);
    }
}
