/*
 * Tests the screen that lists one set's items. setUp saves a new SetModel with two one-second
 * items on CH2 and CH3, opens ModelListActivity with the set under set_model, and registers a
 * ModelTestSupport on the EventBus to collect events. Items fill rows of a left and a right slot,
 * with the create button after them: two items take two rows, one item takes one. The tests cover
 * opening the detail screen, delete mode, the loop picker that saves times on the set, and playing
 * or stopping the list on a connected light.
 */
package yang.edward.bluetoothleex.yn_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.ModelTestSupport;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.bean.SetModel;

@RunWith(RobolectricTestRunner.class)
public class ModelListActivityTest {
    private ActivityController<ModelListActivity> controller;
    private ModelListActivity activity;
    private ListView list;
    private SetModel set;
    private ItemModel first;
    private ItemModel second;
    /**
     * It is registered in setUp and unregistered in tearDown, so its event list only holds events
     * posted during one test.
     */
    private final ModelTestSupport events = new ModelTestSupport();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitPresets();
        set = new SetModel();
        set.setTitle("Mine");
        set.setTimes(1);
        set.save();
        // The arguments run set id, channel, seconds, action, light type and loops; action 0 is
        // labelled F and action 2 N.
        first = ModelTestSupport.item(set.getId(), 2, 1, 0, 0, 1);
        first.save();
        second = ModelTestSupport.item(set.getId(), 3, 1, 2, 0, 1);
        second.save();
        controller = Robolectric.buildActivity(ModelListActivity.class,
                new Intent().putExtra("set_model", set)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.modelListView);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        controller.pause().stop().destroy();
        AppTestSupport.resetStatics();
    }

    private View slot(int row, boolean left) {
        // Row 0's left slot holds the first item and its right slot the second.
        return ModelTestSupport.row(list, row).findViewById(
                left ? R.id.list_model_item_leftView : R.id.list_model_item_rightView);
    }

    private static String text(View parent, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(((TextView) parent.findViewById(id)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private List<ItemModel> items() {
        return DataSupport.where("set_model_id = ?", "" + set.getId()).find(ItemModel.class);
    }

    private Intent started() {
        // Takes the next started intent off the shadow and checks that it opens the detail screen
        // with the set's id under key_id, so each call checks a different start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(set.getId(), intent.getIntExtra("key_id", 0));
        return intent;
    }

    @Test
    public void showsItemsTwoPerRowAndOpensDetail() {
        assertEquals(2, list.getCount()); // the two items, then the create row
        assertEquals("CH2 1S F 90 36 18 36 54", text(slot(0, true), R.id.view_model_chTxt, R.id.view_model_SFTxt,
                R.id.model_item_yellowValueTxt, R.id.model_item_whiteValueTxt, R.id.model_item_redValueTxt,
                R.id.model_item_greenValueTxt, R.id.model_item_blueValueTxt));
        assertEquals("CH3 1S N", text(slot(0, false), R.id.view_model_chTxt, R.id.view_model_SFTxt));

        // The create button opens the detail screen with no item extra, which the detail screen
        // treats as a new item.
        ModelTestSupport.row(list, 1).findViewById(R.id.list_model_createModelBtn).performClick();
        assertNull(started().getSerializableExtra("item_model"));
        slot(0, false).findViewById(R.id.view_model_Btn).performClick();
        assertEquals(second.getId(), ((ItemModel) started().getSerializableExtra("item_model")).getId());
    }

    @Test
    public void deleteModeAsksBeforeDeletingAndDeleteButtonDeletesAtOnce() {
        assertEquals(View.GONE, slot(0, true).findViewById(R.id.view_model_deleteBtn).getVisibility());
        // The bar's right button turns on delete mode, which shows a delete button in each slot.
        activity.findViewById(R.id.bar_rightBtn).performClick();
        assertEquals(View.VISIBLE, slot(0, true).findViewById(R.id.view_model_deleteBtn).getVisibility());
        // In delete mode, tapping an item starts no activity and asks for confirmation instead.
        slot(0, false).findViewById(R.id.view_model_Btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u786e\u5b9a\u5220\u9664CH3?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pending work is run before the database and list are read; one item remains, so the list
        // drops to one row.
        ModelTestSupport.idle();
        assertEquals(1, items().size());
        assertEquals(1, list.getCount());

        slot(0, true).findViewById(R.id.view_model_deleteBtn).performClick();
        // The delete button deletes without a new dialog: the latest dialog is still the earlier
        // one.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, items().size());
        // With no items left the left slot is hidden.
        assertEquals(View.GONE, slot(0, true).getVisibility());

        // with nothing left delete mode ends: an item added later shows no delete button
        ModelTestSupport.item(set.getId(), 4, 1, 0, 0, 1).save();
        // The screen is paused and resumed so it reads the items again, including the one saved
        // straight to the database.
        controller.pause().resume();
        assertEquals(View.GONE, slot(0, true).findViewById(R.id.view_model_deleteBtn).getVisibility());
    }

    @Test
    public void cyclePickerSavesTimesOnTheSet() throws Exception {
        TextView loop = activity.findViewById(R.id.view_model_loopBtn);
        assertEquals("1", loop.getText().toString());
        loop.performClick();
        View picker = activity.findViewById(R.id.model_list_loopPicker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Index 4 is five loops; the label opens at 1, the set's saved times.
        ModelTestSupport.scroll((NumberPicker) picker.findViewById(R.id.singleViewPicker), 4);
        picker.findViewById(R.id.single_picker_confirmBtn).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("5", loop.getText().toString());
        // times is read back from the database, so the picker must save the set, not only update
        // the label.
        assertEquals(5, DataSupport.where("id = ?", "" + set.getId()).find(SetModel.class).get(0).getTimes());
    }

    @Test
    public void playRunsTheListAndPressingAgainStops() {
        ModelTestSupport light = ModelTestSupport.connect();
        ImageButton play = activity.findViewById(R.id.view_model_playBtn);
        play.performClick();
        assertTrue(play.isSelected());
        ModelTestSupport.await(() -> !play.isSelected(), 5000); // the end of the run resets it
        assertEquals(5, light.frames.size()); // CH2 flash: on, colour, off; then CH3 normal: colour, light
        // Only the first three frames' prefixes and the 02 channel are checked, since their order
        // within the flash is not asserted.
        assertTrue(light.frames.subList(0, 3).stream().allMatch(f -> f.matches("ae(aa|ee|80a1aa)02.*")));
        // The two CH3 frames may arrive in either order, so containsAll is used.
        assertTrue(light.frames.subList(3, 5).containsAll(List.of("ae80a1aa0312243600000056", "aeaa035a2456")));

        // a long first item: stopping ends the run before the second item plays
        first.setSec(30);
        first.update(first.getId());
        // Pause and resume make the screen pick up the 30-second first item that was saved.
        controller.pause().resume();
        light.frames.clear();
        events.events.clear();
        play.performClick();
        // Once the first frame arrives the run is stopped; the button clears at once, and
        // awaitEvent waits up to three seconds for the run to report its end.
        light.awaitFrames(1, 3000);
        play.performClick();
        assertFalse(play.isSelected());
        events.awaitEvent(3000);
        // No CH3 light or colour frame was sent, so the second item never started.
        assertTrue(light.frames.stream().noneMatch(f -> f.matches("ae(aa|80a1aa)03.*")));
    }
}
