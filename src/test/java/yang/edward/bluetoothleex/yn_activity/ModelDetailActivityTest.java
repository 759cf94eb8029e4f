/*
 * Tests the screen that edits one item of a lighting set. Each test loads the presets, picks a
 * SetModel and opens ModelDetailActivity with the set's id under key_id and an optional ItemModel
 * under item_model. It then drives the channel, time and loop pickers, the effect panel and the
 * seek bars. Saves are checked by querying LitePal for ItemModel rows whose set_model_id matches
 * the set. Frames sent to a connected light are read from ModelTestSupport. With no item the
 * screen adds a new row; with an item it updates that row.
 */
package yang.edward.bluetoothleex.yn_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.ModelTestSupport;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;

@RunWith(RobolectricTestRunner.class)
public class ModelDetailActivityTest {
    private ActivityController<ModelDetailActivity> controller;
    private ModelDetailActivity activity;
    private SetModel set;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitPresets();
        // Index 3 relies on the order in which the presets are stored; that set already holds one
        // item, so saving a new one makes two.
        set = DataSupport.findAll(SetModel.class).get(3); // the normal preset
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppTestSupport.resetStatics();
    }

    private void start(ItemModel edited) {
        // setup runs the activity through create, start and resume, so its labels already show the
        // item before any check; a null item puts a null extra, which the screen treats as a new
        // item.
        controller = Robolectric.buildActivity(ModelDetailActivity.class,
                new Intent().putExtra("key_id", set.getId()).putExtra("item_model", edited)).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void bar(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    /** Opens a picker with its button, turns its pickers to the values and confirms. */
    private void pick(int button, int pickerView, int confirm, int... values) throws Exception {
        activity.findViewById(button).performClick();
        View picker = activity.findViewById(pickerView);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // One value means the single picker; two mean the minute picker and then the second
        // picker. With no values the loop is skipped and the picker is only confirmed, which keeps
        // whatever it opened with.
        int[] ids = values.length == 1 ? new int[]{R.id.singleViewPicker} : new int[]{R.id.ms_mPicker, R.id.ms_sPicker};
        for (int i = 0; i < values.length; i++) {
            // Values are picker indexes, not labels: index 2 on the channel picker shows CH3 and
            // is saved as ch 3.
            ModelTestSupport.scroll((NumberPicker) picker.findViewById(ids[i]), values[i]);
        }
        picker.findViewById(confirm).performClick();
        assertEquals(View.GONE, picker.getVisibility());
    }

    private void pickCh(int index) throws Exception {
        pick(R.id.model_detail_chBtn, R.id.model_detail_singlePicker, R.id.single_picker_confirmBtn, index);
    }

    private List<ItemModel> items() {
        // The rows come back in stored order, so a newly saved item is last.
        return DataSupport.where("set_model_id = ?", "" + set.getId()).find(ItemModel.class);
    }

    @Test
    public void newItemTakesPickersEffectAndCycleAndIsSavedIntoItsSet() throws Exception {
        start(null);
        // Channel index 2 gives CH3, minutes 1 and seconds 5 give 1M5S, and loop index 1 shows 2,
        // which is the label string checked below.
        pickCh(2);
        pick(R.id.model_detail_timeBtn, R.id.model_msView, R.id.ms_OKBtn, 1, 5);
        activity.findViewById(R.id.model_detail_effectBtn).performClick();
        View effect = activity.findViewById(R.id.model_detail_effectView);
        assertEquals(View.VISIBLE, effect.getVisibility());
        effect.findViewById(R.id.effect_gradationBtn).performClick();
        assertEquals(View.VISIBLE, effect.findViewById(R.id.effect_smallLayout).getVisibility());
        // The small panel appears only once gradation is chosen; bright is picked in it before the
        // panel is confirmed.
        effect.findViewById(R.id.small_brightBtn).performClick();
        effect.findViewById(R.id.effect_OKBtn).performClick();
        assertEquals(View.GONE, effect.getVisibility());
        pick(R.id.view_model_loopBtn, R.id.model_detail_loopPicker, R.id.single_picker_confirmBtn, 1);
        assertEquals("CH3 1M5S Gradation 2", text(R.id.model_detail_chBtn) + " " + text(R.id.model_detail_timeBtn)
                + " " + text(R.id.model_detail_effectBtn) + " " + text(R.id.view_model_loopBtn));
        bar(R.id.model_detail_whiteSeekBar, 20);

        // The bar's right button saves the item, toasts and finishes the screen.
        activity.findViewById(R.id.bar_rightBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        List<ItemModel> items = items();
        assertEquals(2, items.size());
        ItemModel m = items.get(1);
        // The saved row reads ch 3, min 1, sec 5, action_type 1 for gradation, light_type 0 for
        // bright, kd32 0, kd55 20 from the white bar and loopTimes 2.
        assertEquals("3 1 5 1 0 0 20 2", m.getCh() + " " + m.getMin() + " " + m.getSec() + " " + m.getAction_type()
                + " " + m.getLight_type() + " " + m.getKd32() + " " + m.getKd55() + " " + m.getLoopTimes());
    }

    @Test
    public void barsSendTheirFramesOnTheChosenChannel() throws Exception {
        // The light is connected before the screen opens, so each bar change below is written to
        // it.
        ModelTestSupport light = ModelTestSupport.connect();
        start(null);
        pickCh(1);
        int[] bars = {R.id.model_detail_yellowSeekBar, R.id.model_detail_whiteSeekBar,
                R.id.model_detail_redSeekBar, R.id.model_detail_greenSeekBar, R.id.model_detail_blueSeekBar};
        // Each frame carries every current value, not just the one that moved: after yellow 50
        // (32), white 20 adds 14 beside it, and the colour frames build up 0a, 0a14, 0a141e as red
        // 10, green 20 and blue 30 are set; 02 is CH2 from channel index 1.
        String[] frames = {"aeaa02320056", "aeaa02321456", "ae80a1aa020a000000000056",
                "ae80a1aa020a140000000056", "ae80a1aa020a141e00000056"};
        for (int i = 0; i < bars.length; i++) {
            bar(bars[i], new int[]{50, 20, 10, 20, 30}[i]);
            // Frames can arrive after setProgress returns, so the count is awaited for up to two
            // seconds before each check.
            light.awaitFrames(i + 1, 2000);
            assertEquals(frames[i], light.frames.get(i));
        }
        assertEquals("30%", text(R.id.model_detail_blueValueTxt));
    }

    @Test
    public void playTestRunsTheItemThenResets() throws Exception {
        ModelTestSupport light = ModelTestSupport.connect();
        start(null);
        // Zero minutes and one second give a one-second item.
        pick(R.id.model_detail_timeBtn, R.id.model_msView, R.id.ms_OKBtn, 0, 1);
        bar(R.id.model_detail_yellowSeekBar, 50);
        light.awaitFrames(1, 2000);
        // The frame sent by the yellow bar is cleared, so only frames from the play run are
        // compared.
        light.frames.clear();
        View play = activity.findViewById(R.id.view_model_playBtn);
        play.performClick();
        assertTrue(play.isSelected());
        // The play button stays selected while the run lasts and is cleared when it ends, so its
        // state is polled for up to five seconds.
        ModelTestSupport.await(() -> !play.isSelected(), 5000);
        assertEquals("\u8fd0\u884c\u7ed3\u675f", ShadowToast.getTextOfLatestToast());
        light.awaitFrames(4, 2000);
        // one second of flash on CH1, then the light frame again at the end
        assertEquals(List.of("aeaa01320056", "ae80a1aa0100000000000056", "aeee01320056", "aeaa01320056"),
                light.frames);

        light.frames.clear();
        activity.findViewById(R.id.model_detail_effectBtn).performClick();
        View effect = activity.findViewById(R.id.model_detail_effectView);
        effect.findViewById(R.id.effect_gradationBtn).performClick();
        effect.findViewById(R.id.small_brightBtn).performClick();
        effect.findViewById(R.id.effect_OKBtn).performClick();
        // With gradation bright the same item fades in: light and colour frames alternate over 18
        // steps, so index 34 is the last light frame, and step k sends yellow 50 times k over 18
        // rounded down, which is 2 at step 1 and 50 at step 18.
        play.performClick();
        ModelTestSupport.await(() -> !play.isSelected(), 5000);
        // bright fades up: yellow 2 .. 50 in 18 steps
        assertEquals("aeaa01020056 aeaa01320056", light.frames.get(0) + " " + light.frames.get(34));
    }

    @Test
    public void editShowsTheItemAndSavesItInPlace() throws Exception {
        set = DataSupport.findAll(SetModel.class).get(1); // gradation to bright
        ItemModel preset = items().get(0);
        // loopTimes is changed only on the object passed in, never saved, so reading 3 back after
        // the save shows the screen stored the item it was given.
        preset.setLoopTimes(3);
        start(preset);
        // The labels show the preset as passed: CH1, 30 seconds, gradation and yellow at 90.
        assertEquals("CH1 0M30S Gradation 90", text(R.id.model_detail_chBtn) + " " + text(R.id.model_detail_timeBtn)
                + " " + text(R.id.model_detail_effectBtn) + " " + text(R.id.model_detail_yellowValueTxt).replace("%", ""));
        View effect = activity.findViewById(R.id.model_detail_effectView);
        // The preset's light type is preselected in the effect panel even though the panel is not
        // open.
        assertTrue(effect.findViewById(R.id.small_brightBtn).isSelected());
        assertFalse(effect.findViewById(R.id.small_darkBtn).isSelected());
        pickCh(3);
        // Confirming the loop picker without turning it keeps the 3 it opened with.
        pick(R.id.view_model_loopBtn, R.id.model_detail_loopPicker, R.id.single_picker_confirmBtn);
        activity.findViewById(R.id.bar_rightBtn).performClick();
        assertTrue(activity.isFinishing());
        List<ItemModel> items = items();
        // Editing updates the existing row: the count stays one and the id is unchanged, while the
        // channel becomes 4 from index 3.
        assertEquals(1, items.size());
        assertEquals(preset.getId(), items.get(0).getId());
        assertEquals("4 30 3", items.get(0).getCh() + " " + items.get(0).getSec() + " " + items.get(0).getLoopTimes());
    }
}
