/*
 * Extends the platform NumberPicker so that every child it adds is restyled as it is attached, and
 * offers a reflection helper that recolours a picker's selection divider. The three addView
 * overloads funnel into the three-argument one, so each child passes through setNumberPicker
 * whichever overload the superclass or a caller uses.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker{

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomNumberPicker(Context context) {
		super(context);
	}

	@Override
	public void addView(View child) {
		addView(child, null);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Index -1 means append at the end, the same default the base ViewGroup uses.
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Runs after the child is attached, so it also catches the text field that the base
		// NumberPicker adds while it is being constructed.
		setNumberPicker(child);
	}
	public void setNumberPicker(View child){
		if (child instanceof EditText){
			EditText num = (EditText) child;
			num.setTextColor(Color.WHITE);     // 设置字体颜色
			// The single-argument setTextSize is in scaled pixels (sp).
			num.setTextSize(18);               // 设置自体大小
		}
	}
	/**
	 * 设置colorDrawable
	 */
	public void setNumberPickerDividerColor(NumberPicker picker){
		// The divider drawable is a private field of NumberPicker, so it is found by name among
		// the declared fields. If no field has that name, the loop ends without changing anything.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(Color.WHITE));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Only one field can match the name, so the search stops after the first hit.
				break;
			}
		}
	}
}
