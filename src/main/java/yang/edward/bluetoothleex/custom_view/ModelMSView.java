/*
 * Minute/second chooser built from two CustomNumberPickers that each span 0 to 59. Each picker's
 * change listener copies the new value into the min or sec field. setMSValue seeds both the fields
 * and the pickers. The OK button passes the current min and sec to ModelMSInterface when a
 * callback is set, and then always hides the view.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import yang.edward.bluetoothleex.R;

public class ModelMSView extends RelativeLayout{
	CustomNumberPicker ms_mPicker;
	CustomNumberPicker ms_sPicker;
	Button ms_OKBtn;
	
	/**
	 * Labels "0" through "59", shared by both pickers as their displayed values.
	 */
	String[] valueArray;
	/**
	 * Mirror the picker values; OK reports these fields rather than reading the pickers.
	 */
	int min;
	int sec;
	
	public ModelMSInterface callback;
	
	public ModelMSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_model_m_s, this);
		
		valueArray = new String[60];
		for(int i = 0 ; i < valueArray.length;i++){
			valueArray[i] = ""+i;
		}
		
		ms_mPicker = findViewById(R.id.ms_mPicker);
		ms_mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int old, int newVal) {
				Log.e("", "m new " + newVal);
				min = newVal;
			}
		});
		// Blocking descendant focus stops the picker's text field from taking focus and opening
		// the keyboard, so values change only by scrolling.
		ms_mPicker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		ms_mPicker.setMinValue(0);
		ms_mPicker.setDisplayedValues(valueArray);
		// The maximum of 59 matches the 60 labels, so each index from 0 to 59 has a label.
		ms_mPicker.setMaxValue(valueArray.length-1);
		
		ms_sPicker = findViewById(R.id.ms_sPicker);
		ms_sPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int old, int newVal) {
				Log.e("", "s new " + newVal);
				sec = newVal;
			}
		});
		ms_sPicker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		ms_sPicker.setMinValue(0);
		ms_sPicker.setDisplayedValues(valueArray);
		ms_sPicker.setMaxValue(valueArray.length-1);
		
		ms_OKBtn = findViewById(R.id.ms_OKBtn);
		ms_OKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.OnMSViewSelected(min, sec);
				}
				// Unlike EffectDialogView, the view hides even when no callback is set.
				ModelMSView.this.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Writes the fields directly as well as the pickers, so OK reports these values even if the
	 * user never scrolls.
	 */
	public void setMSValue(int min, int sec){
		this.min = min;
		this.sec = sec;
		
		ms_mPicker.setValue(this.min);
		ms_sPicker.setValue(this.sec);
	}
	
	public interface ModelMSInterface{
		public void OnMSViewSelected(int min, int sec);
	}
}
