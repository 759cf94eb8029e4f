/*
 * Tests how ModelListAdapter packs its list two items to a row, with the last list entry acting as
 * the create placeholder. adapter(n) builds n items on channels 1 to n plus that placeholder,
 * rows() binds every row, and shape() turns each row into a short string of its left slot, centre
 * text, right slot and create button.
 */
package yang.edward.bluetoothleex.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;
import yang.edward.bluetoothleex.ModelTestSupport;
import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;

@RunWith(RobolectricTestRunner.class)
public class ModelListAdapterTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    /** n stored items and the create placeholder, as ModelListActivity gives them. */
    private ModelListAdapter adapter(int n) {
        // Item i is on channel i + 1, so the slots read CH1, CH2 and so on in list order.
        List<ItemModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(ModelTestSupport.item(0, i + 1, 1, 0, 0, 1));
        }
        // The empty ItemModel at the end is the placeholder that produces the create button.
        list.add(new ItemModel());
        ModelListAdapter adapter = new ModelListAdapter(RuntimeEnvironment.getApplication(), list);
        adapter.setAdapterList(list);
        return adapter;
    }

    private static String slot(View row, int id) {
        View v = row.findViewById(id);
        // A visible slot gives its channel text, and a hidden one gives "-".
        return v.getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(R.id.view_model_chTxt)).getText().toString() : "-";
    }

    /** left|centre|right, then + when the create button shows. */
    private static String shape(View row) {
        return slot(row, R.id.list_model_item_leftView) + "|"
                + ((TextView) row.findViewById(R.id.itemModelCenterTxtView)).getText() + "|"
                + slot(row, R.id.list_model_item_rightView)
                + (row.findViewById(R.id.list_model_createModelBtn).getVisibility() == View.VISIBLE ? "+" : "");
    }

    private static List<String> rows(ModelListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(shape(adapter.getView(i, null, null)));
        }
        return rows;
    }

    @Test
    public void twoItemsARowAndTheCreateButtonOnTheLastRow() {
        // With an empty list there are no rows, not even the create row.
        assertEquals(0, new ModelListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()).getCount());
        assertEquals(List.of("-||-+"), rows(adapter(0)));
        // One item plus the placeholder fits in one row, so the item's row carries the button and
        // its right slot is empty.
        assertEquals(List.of("CH1|>|-+"), rows(adapter(1)));
        assertEquals(List.of("CH1|>|CH2", "-||-+"), rows(adapter(2)));
        // Three items plus the placeholder make four entries and two rows, with the button on
        // CH3's row. Four items make five entries, so the placeholder gets a row of its own.
        assertEquals(List.of("CH1|>|CH2", "CH3|>|-+"), rows(adapter(3)));
        assertEquals(List.of("CH1|>|CH2", "CH3|>|CH4", "-||-+"), rows(adapter(4)));

        // a recycled row is fully rebound either way
        ModelListAdapter adapter = adapter(2);
        // Passing a row back in as convertView checks that binding resets every slot and the
        // button, whichever shape the old row had.
        View row = adapter.getView(0, null, null);
        assertEquals("-||-+", shape(adapter.getView(1, row, null)));
        assertEquals("CH1|>|CH2", shape(adapter.getView(0, row, null)));
    }
}
