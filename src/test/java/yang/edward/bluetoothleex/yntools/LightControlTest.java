/*
 * Calls LightControl directly on a background thread against a connected ModelTestSupport light.
 * The light records each frame with its send time and, being registered on the EventBus, each
 * event posted. The tests check the frames for flash and gradation items and for a list run, and
 * check that zeroing LightControl's static counters stops a run. tearDown zeroes runTime,
 * smallLoopTimes and bigLoopTimes before joining the thread, as the last test does to stop a run,
 * so a long run does not hold up the next test.
 */
package yang.edward.bluetoothleex.yntools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.ModelTestSupport;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.event.ActionRunEvent;
import yang.edward.bluetoothleex.event.CreateModelEvent;

@RunWith(RobolectricTestRunner.class)
public class LightControlTest {
    private ModelTestSupport light;
    private Thread run;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitPresets();
        light = ModelTestSupport.connect();
        EventBus.getDefault().register(light);
    }

    @After
    public void tearDown() throws Exception {
        LightControl.runTime = LightControl.smallLoopTimes = LightControl.bigLoopTimes = 0;
        if (run != null) {
            run.join(5000);
        }
        EventBus.getDefault().unregister(light);
        AppTestSupport.resetStatics();
    }

    private void start(Runnable r) {
        // The run thread is kept so that finish can poll it and tearDown can join it.
        run = new Thread(r);
        run.start();
    }

    private void finish(long timeoutMs) {
        // Waits for the run thread to end, then calls idle before frames and events are read.
        ModelTestSupport.await(() -> !run.isAlive(), timeoutMs);
        ModelTestSupport.idle();
    }

    private static ItemModel item(int ch, int sec, int action, int lightType, int loops) {
        // Set id 0, so these items belong to no saved set.
        return ModelTestSupport.item(0, ch, sec, action, lightType, loops);
    }

    @Test
    public void flashSendsOnColourOffEverySecondAndRepeatsItsLoops() throws Exception {
        // A one-second flash on CH1 repeated twice; with 0 as the last argument the run posts an
        // ActionRunEvent, while the gradation test passes 1 and gets none.
        start(() -> LightControl.getInstance().onRunTestLightMethod(item(1, 1, 0, 0, 2), 0));
        finish(10000);
        light.awaitFrames(7, 2000);
        // On and off frames differ only in aa versus ee; each second sends on, colour and off, and
        // one more on follows the last loop, so two loops give 7 frames.
        String on = "aeaa015a2456", colour = "ae80a1aa0112243600000056", off = "aeee015a2456";
        assertEquals(List.of(on, colour, off, on, colour, off, on), light.frames);
        List<Long> t = light.times;
        // Gaps of at least 150, 250 and 450 ms leave slack under the 200, 300 and 500 ms pauses.
        assertTrue(t.get(1) - t.get(0) >= 150 && t.get(2) - t.get(1) >= 250 && t.get(3) - t.get(2) >= 450);
        assertEquals(2, ((ActionRunEvent) light.events.get(0)).getStatus()); // 200, 300, 500 ms
    }

    @Test
    public void gradationStepsUpToTheTargetAndDownTowardsZero() throws Exception {
        start(() -> {
            // Gradation with light type 0 and then 1, one second each on CH1.
            LightControl.getInstance().onRunTestLightMethod(item(1, 1, 1, 0, 1), 1);
            LightControl.getInstance().onRunTestLightMethod(item(1, 1, 1, 1, 1), 1);
        });
        finish(10000);
        List<String> f = light.frames;
        assertEquals(72, f.size()); // 18 steps a second, a light frame and a colour frame each
        // up: steps 1, 2 .. 18 of 18 reach the target; down: 18, 17 .. 1 never reach zero
        assertEquals(List.of("aeaa01050256", "ae474d1cce158af0c08997de", "aeaa010a0456", "aeaa015a2456",
                "ae80a1aa0112243600000056", "aeaa015a2456", "aeaa01552256", "aeaa01050256", "ae474d1cce158af0c08997de"),
                List.of(f.get(0), f.get(1), f.get(2), f.get(34), f.get(35), f.get(36), f.get(38), f.get(70), f.get(71)));
        // Two items of 18 steps at 55 ms make about 1980 ms, so 1800 leaves slack.
        assertTrue(light.times.get(71) - light.times.get(0) >= 1800); // 55 ms a step
        assertTrue(light.events.isEmpty()); // a run inside a list ends silently
    }

    @Test
    public void listRepeatsItsItemsSkippingThePlaceholder() throws Exception {
        // The third item is an empty ItemModel, which the run skips; the two real items play in
        // order twice.
        List<ItemModel> items = new ArrayList<>(List.of(item(2, 1, 2, 0, 1), item(3, 1, 2, 0, 1), new ItemModel()));
        start(() -> LightControl.getInstance().onRunTestLightListMethod(items, 2, 1));
        finish(10000);
        // Two one-second items, two frames each, played twice gives 8 frames.
        assertEquals(8, light.frames.size());
        assertTrue(light.frames.containsAll(List.of("ae80a1aa0212243600000056", "aeaa025a2456",
                "ae80a1aa0312243600000056", "aeaa035a2456")));
        List<String> order = new ArrayList<>();
        for (String f : light.frames) {
            // Colour frames carry the channel at characters 8 to 10 and light frames at 4 to 6, so
            // each frame reduces to its channel.
            order.add(f.startsWith("ae80") ? f.substring(8, 10) : f.substring(4, 6));
        }
        assertEquals(List.of("02", "02", "03", "03", "02", "02", "03", "03"), order);
        // Frame 2 is the first frame of the second item, so the gap covers one item's second.
        assertTrue(light.times.get(2) - light.times.get(0) >= 900); // a second each
        assertEquals(1, light.events.size());
        assertEquals(1, ((CreateModelEvent) light.events.get(0)).getStatus());
    }

    @Test
    public void zeroingTheCountersStopsTheItemAndItsRepeats() throws Exception {
        // A 30-second flash with three loops would run far past the 2.5 s that finish allows.
        start(() -> LightControl.getInstance().onRunTestLightMethod(item(2, 30, 0, 0, 3), 0));
        light.awaitFrames(1, 2000);
        // Clearing both counters mid-run ends the current item and its remaining repeats.
        LightControl.runTime = 0;
        LightControl.smallLoopTimes = 0;
        finish(2500); // within the second being played
        light.awaitFrames(4, 2000);
        // Only the second already under way finishes, so at most five frames are sent and the run
        // still posts its one event.
        assertTrue(light.frames.size() <= 5);
        assertEquals(1, light.events.size());
    }
}
