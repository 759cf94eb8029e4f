/*
 * Tests the screen that lists the stored models (SetModel with its ItemModel items), including
 * creating, selecting, deleting and opening one, and playing the selected model on a connected
 * light. setUp waits for the presets stored at app start, builds the activity and registers a
 * ModelTestSupport on EventBus to collect end-of-run events. Rows are read through
 * ModelTestSupport.row, which lays the list out again on every call.
 */
package yang.edward.bluetoothleex.yn_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.ModelTestSupport;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;
import yang.edward.bluetoothleex.yntools.YNApplication;

@RunWith(RobolectricTestRunner.class)
public class CreateModelActivityTest {
    private ActivityController<CreateModelActivity> controller;
    private CreateModelActivity activity;
    private ListView list;
    private ImageButton open;
    /**
     * Used here only as the EventBus subscriber; the light in the play test is a separate instance
     * made by connect().
     */
    private final ModelTestSupport events = new ModelTestSupport();

    @Before
    public void setUp() throws Exception {
        // Waiting first means the list already holds the four presets when the activity loads it.
        AppTestSupport.awaitPresets();
        controller = Robolectric.buildActivity(CreateModelActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.createModelListView);
        open = activity.findViewById(R.id.createmodel_openBtn);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // The controller goes through pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
        AppTestSupport.resetStatics();
    }

    private String title(int position) {
        return ((TextView) ModelTestSupport.row(list, position).findViewById(R.id.createModel_nameTxt)).getText().toString();
    }

    private ImageButton select(int position) {
        return ModelTestSupport.row(list, position).findViewById(R.id.createModel_selecteBtn);
    }

    private AlertDialog rightButtonDialog() {
        // This returns the latest dialog of the test, or null if none has been shown so far.
        activity.findViewById(R.id.bar_rightBtn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void create(String name) {
        activity.findViewById(R.id.list_footer_create_model).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ModelTestSupport.idle();
        // The dialog closes even for an empty name.
        assertFalse(dialog.isShowing());
    }

    private SetModel mine() {
        // get(0) throws if no set is titled Mine.
        return DataSupport.where("title = ?", "Mine").find(SetModel.class).get(0);
    }

    @Test
    public void firstStartStoredTheFourPresetsOnceEachWithOneItem() throws Exception {
        // The expected line is the title text after "(", then action, light, channel, minutes,
        // seconds, loops and times. For Flash Mode that is "Flash Mode) 0 0 1 0 30 1 1".
        String[] presets = {"Flash Mode) 0 0", "Gradation To Bright) 1 0", "Gradation To Dark) 1 1", "Normal Mode) 2 0"};
        for (int i = 0; i < 4; i++) {
            // The check relies on findAll returning the sets in the order they were stored.
            SetModel set = DataSupport.findAll(SetModel.class).get(i);
            List<ItemModel> items = DataSupport.where("set_model_id = ?", "" + set.getId()).find(ItemModel.class);
            assertEquals(1, items.size());
            ItemModel m = items.get(0);
            assertEquals(presets[i] + " 1 0 30 1 1", set.getTitle().split("\\(")[1] + " " + m.getAction_type() + " " + m.getLight_type()
                    + " " + m.getCh() + " " + m.getMin() + " " + m.getSec() + " " + m.getLoopTimes() + " " + set.getTimes());
        }
        // a later start finds them stored and adds nothing
        ((YNApplication) RuntimeEnvironment.getApplication()).onCreate();
        Thread.sleep(300);
        assertEquals(4, DataSupport.findAll(SetModel.class).size());
        assertEquals(4, DataSupport.findAll(ItemModel.class).size());
    }

    @Test
    public void footerSavesNamedModelOnly() {
        assertEquals(5, list.getCount()); // the four presets and the footer
        assertTrue(title(0).endsWith("(Flash Mode)"));
        create("Mine");
        // Checks the toast shown after a named create.
        assertEquals("\u4fdd\u5b58\u6210\u529f", ShadowToast.getTextOfLatestToast());
        // A new set is stored with times 1.
        assertEquals(1, mine().getTimes());
        assertEquals("Mine", title(4));
        // An empty name saves nothing: five sets (the presets and Mine) and six rows (those five
        // and the footer).
        create("");
        assertEquals(5, DataSupport.findAll(SetModel.class).size());
        assertEquals(6, list.getCount());
    }

    @Test
    public void selectsOneRowDeletesItAfterConfirmAndOpensRow() {
        assertNull(rightButtonDialog()); // nothing selected, nothing asked
        select(1).performClick();
        assertTrue(select(1).isSelected());
        // Selecting row 2 clears row 1, so only one row is selected at a time.
        select(2).performClick();
        assertTrue(select(2).isSelected());
        assertFalse(select(1).isSelected());
        // The negative button closes the dialog without deleting.
        rightButtonDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(4, DataSupport.findAll(SetModel.class).size());
        // Confirming deletes the selected row 2 (Gradation To Dark), so Normal Mode moves up to
        // position 2 and no row stays selected.
        rightButtonDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ModelTestSupport.idle();
        List<SetModel> sets = DataSupport.findAll(SetModel.class);
        assertEquals(3, sets.size());
        assertTrue(title(2).endsWith("(Normal Mode)"));
        assertFalse(select(2).isSelected());

        // A click on a row starts ModelListActivity with that row's SetModel under "set_model";
        // sets.get(1) is row 1's set.
        list.performItemClick(ModelTestSupport.row(list, 1), 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(sets.get(1).getId(), ((SetModel) started.getSerializableExtra("set_model")).getId());
    }

    @Test
    public void openPlaysSelectedModelAndPressingAgainStops() {
        // Connecting before anything plays makes every frame of the run get recorded.
        ModelTestSupport light = ModelTestSupport.connect();
        create("Mine");
        // Mine gets one saved item: CH2, 1 second, action 0, light 0, one loop.
        ModelTestSupport.item(mine().getId(), 2, 1, 0, 0, 1).save();
        // Mine is at position 4, after the four presets.
        select(4).performClick();
        open.performClick();
        assertTrue(open.isSelected());
        ModelTestSupport.await(() -> !open.isSelected(), 5000); // the end of the run resets it
        // one second of flash on CH2: on, colour, off
        assertEquals(List.of("aeaa025a2456", "ae0492fbf763b66c3bbffe13", "aeee025a2456"), light.frames);

        select(0).performClick(); // the flash preset: one 30 s item
        events.events.clear();
        open.performClick();
        // After four frames of the 30 s flash run, a second press stops it. The end-of-run event
        // must then arrive within 2.5 s, and at most six frames may be written, so the run ends
        // well before its 30 s.
        light.awaitFrames(4, 3000);
        open.performClick();
        assertFalse(open.isSelected());
        events.awaitEvent(2500);
        assertTrue(light.frames.size() <= 6);
    }

    @Test
    public void openToastsWhenNothingToPlay() {
        // With nothing selected, open shows a toast and the button stays unselected.
        open.performClick();
        assertEquals("\u8bf7\u9009\u62e9\u6a21\u5f0f", ShadowToast.getTextOfLatestToast());
        assertFalse(open.isSelected()); // nothing plays, so the button must not show playing
        create("Mine");
        select(4).performClick();
        // A selected set with no items shows a different toast, and the button again stays
        // unselected.
        open.performClick();
        assertEquals("\u8bf7\u6dfb\u52a0\u6a21\u5f0f\u7684\u5b50\u9879", ShadowToast.getTextOfLatestToast());
        assertFalse(open.isSelected());
    }
}
