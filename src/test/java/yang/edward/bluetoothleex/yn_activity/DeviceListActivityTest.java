/*
 * Drives the device list screen under Robolectric: LightRig turns the adapter on and reports scan
 * hits, the centre button of MainActivity's navigation bar must start DeviceListActivity, and the
 * list is then checked as lights appear, connect and disconnect. Both controllers are kept in
 * fields so tearDown can destroy them and then call AppTestSupport.awaitPresets and resetStatics,
 * in that order.
 */
package yang.edward.bluetoothleex.yn_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.LightRig;
import yang.edward.bluetoothleex.MainActivity;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.custom_view.NavigationBar;
import yang.edward.bluetoothleex.yntools.YNBleTools;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Three addresses that differ only in the last octet; rows are read by position, so the order
     * in which they are found sets their row index.
     */
    static final String A = "00:11:22:33:44:01";
    static final String B = "00:11:22:33:44:02";
    static final String C = "00:11:22:33:44:03";

    private ActivityController<MainActivity> main;
    private ActivityController<DeviceListActivity> list;

    @After
    public void tearDown() throws Exception {
        // Either controller is still null if a test fails before building it, so each destroy is
        // guarded.
        if (list != null) {
            list.destroy();
        }
        if (main != null) {
            AppTestSupport.destroy(main);
        }
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    /**
     * populateItems has the shadow build child rows from the adapter first, so getChildAt sees the
     * adapter's current data, including rows added after the list opened.
     */
    private static String row(ListView view, int i, int id) {
        shadowOf(view).populateItems();
        return ((TextView) view.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsLightsMarksConnectedTapConnectsAndDisconnects() throws InterruptedException {
        LightRig.adapterOn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        LightRig.found(A, "YN-A", -60);
        LightRig.found(B, "YN-B", -70);
        // A is connected before the list opens, so its row 0 must carry the connected status text
        // and B's row an empty one.
        LightRig.connect(A);

        ((NavigationBar) main.get().findViewById(R.id.main_navigationBar)).bar_centerBtn.performClick();
        // The intent started by the centre button is reused to build the list activity, so any
        // extras it carries reach that activity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
        ListView view = list.get().findViewById(R.id.deviceListView);
        assertEquals(2, view.getCount());
        assertEquals("YN-A", row(view, 0, R.id.device_list_nameTxt));
        assertEquals("已连接", row(view, 0, R.id.device_list_statusTxt));
        assertEquals("", row(view, 1, R.id.device_list_statusTxt));

        LightRig.found(C, "YN-C", -50); // found while the list is open
        // The open list grows to three rows without being rebuilt, so scan hits that arrive after
        // the screen opens reach its adapter.
        assertEquals(3, view.getCount());
        assertEquals("YN-C", row(view, 2, R.id.device_list_nameTxt));

        // Tapping B's row opens exactly one GATT to B; the rows change only after LightRig.connect
        // completes it, and then A's row loses its mark, so one row is marked at a time.
        shadowOf(view).performItemClick(1);
        assertEquals(1, LightRig.gatts(B).size());
        LightRig.connect(B);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", row(view, 0, R.id.device_list_statusTxt));
        assertEquals("已连接", row(view, 1, R.id.device_list_statusTxt));

        // Tapping the connected row again disconnects it: its GATT is closed, the row clears and
        // currentSearchResult goes back to null.
        shadowOf(view).performItemClick(1);
        LightRig.idle();
        assertEquals("蓝牙已断开连接", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(LightRig.lastGatt(B)).isClosed());
        assertEquals("", row(view, 1, R.id.device_list_statusTxt));
        assertEquals(null, YNBleTools.getInstance().currentSearchResult);

        ((NavigationBar) list.get().findViewById(R.id.deviceListBar)).leftBtn.performClick();
        // The bar's left button finishes the list screen.
        assertTrue(list.get().isFinishing());
    }
}
