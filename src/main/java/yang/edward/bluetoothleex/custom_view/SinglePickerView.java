/*
 * Labeled scrolling picker with a confirm button. setPickerStringItem fills the picker with
 * strings indexed from 0, setPickerIndex preselects one, and a confirm tap reports the chosen
 * index and this view to the callback. The index field mirrors the picker: the value-change
 * listener updates it on user scrolls, and setPickerIndex sets it directly.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yang.edward.bluetoothleex.R;

public class SinglePickerView extends RelativeLayout {

    public interface SinglePickerInterface{
        public void onSinglePickerSelected(int selectedIndex,SinglePickerView sender);
    }

    public SinglePickerInterface callback;

    CustomNumberPicker singleViewPicker;
    Button single_picker_confirmBtn;
    TextView single_picker_titleTxt;


    public SinglePickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_single_picker,this);

        single_picker_confirmBtn = findViewById(R.id.single_picker_confirmBtn);
        single_picker_confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    // Reports the index field, not the picker's value, so it relies on that field
                    // being kept in step.
                    callback.onSinglePickerSelected(index,SinglePickerView.this);
                }
            }
        });


        single_picker_titleTxt = findViewById(R.id.single_picker_titleTxt);

        singleViewPicker = findViewById(R.id.singleViewPicker);
        //Picker 不可输入
        singleViewPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With minimum 0, picker values are positions in the items array.
        singleViewPicker.setMinValue(0);
        //滚动监听器
        singleViewPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                index = newVal;
            }
        });
    }

    public SinglePickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Starts at 0, matching the picker minimum, until the user scrolls or setPickerIndex is
     * called.
     */
    int index;

    public void setPickerStringItem(String[] items,String pickerTitle){
        // Values then run 0..items.length-1, one per string: three items give a maximum of 2.
        singleViewPicker.setDisplayedValues(items);
        //设置为最大
        singleViewPicker.setMaxValue(items.length - 1);

        single_picker_titleTxt.setText(pickerTitle);
    }

    public void setPickerIndex(int defaultIndex){
        // NumberPicker does not notify its change listener for setValue calls made in code, so
        // index is set by hand; call this after setPickerStringItem with a value in
        // 0..items.length-1.
        index = defaultIndex;
        singleViewPicker.setValue(defaultIndex);
    }
}
