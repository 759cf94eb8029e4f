/*
 * Row view for one model item: a channel label, a duration-and-action label, and value text plus a
 * seek bar for each of five channels. setItemData fills every widget from an ItemModel. The delete
 * and main buttons forward viewTag to the host's ModelItemInterface, so the host must set both
 * viewTag and callback before the buttons are tapped.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;

public class ModelItemView extends RelativeLayout{
	public TextView view_model_chTxt;
	public TextView view_model_SFTxt;
	
	public ImageButton view_model_deleteBtn;
	public Button view_model_Btn;
	
	public TextView model_item_yellowValueTxt;
	public TextView model_item_whiteValueTxt;
	public TextView model_item_redValueTxt;
	public TextView model_item_greenValueTxt;
	public TextView model_item_blueValueTxt;
	
	public SeekBar model_item_yellowSeekBar;
	public SeekBar model_item_whiteSeekBar;
	public SeekBar model_item_redSeekBar;
	public SeekBar model_item_greenSeekBar;
	public SeekBar model_item_blueSeekBar;
	
	/**
	 * Receives delete and click events; it is used without a null check.
	 */
	public ModelItemInterface callback;
	/**
	 * Identifies this row to the callback, for example its position in the host's list.
	 */
	public int viewTag;
	
	public ModelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_model_item, this);
		
		view_model_chTxt = findViewById(R.id.view_model_chTxt);
		view_model_SFTxt = findViewById(R.id.view_model_SFTxt);
		model_item_yellowValueTxt = findViewById(R.id.model_item_yellowValueTxt);
		model_item_whiteValueTxt = findViewById(R.id.model_item_whiteValueTxt);
		model_item_redValueTxt = findViewById(R.id.model_item_redValueTxt);
		model_item_greenValueTxt = findViewById(R.id.model_item_greenValueTxt);
		model_item_blueValueTxt = findViewById(R.id.model_item_blueValueTxt);
		
		model_item_yellowSeekBar = findViewById(R.id.model_item_yellowSeekBar);
		model_item_whiteSeekBar = findViewById(R.id.model_item_whiteSeekBar);
		model_item_redSeekBar = findViewById(R.id.model_item_redSeekBar);
		model_item_greenSeekBar = findViewById(R.id.model_item_greenSeekBar);
		model_item_blueSeekBar = findViewById(R.id.model_item_blueSeekBar);
		
		view_model_deleteBtn = findViewById(R.id.view_model_deleteBtn);
		view_model_deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onModelItemDelete(viewTag);
			}
		});
		
		view_model_Btn = findViewById(R.id.view_model_Btn);
		view_model_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onModelItemClick(viewTag);
			}
		});
	}
	
	/**
	 * Pushes one ItemModel into the row; the text views and seek bars for a channel always get the
	 * same value.
	 */
	public void setItemData(ItemModel info){
		int ch = info.getCh();
		// Channel 2 is shown as "CH2".
		view_model_chTxt.setText("CH"+ch);
		
		int min = info.getMin();
		int sec = info.getSec();
		String actionText = "";
		// Duration is flattened to whole seconds; for example, 1 min 30 sec gives 90.
		int finalTime = min*60+sec;
		int actionType = info.getAction_type();
		// Action type 0 maps to "F", 1 maps to "G", and any other value maps to "N". For example,
		// 90 seconds with type 1 shows "90S G".
		if(actionType == 0){
			actionText = "F";
		}else if (actionType == 1){
			actionText = "G";
		}else{
			actionText = "N";
		}
		
		view_model_SFTxt.setText(finalTime+"S "+actionText);
		
		// Yellow shows kd32 and white shows kd55; red, green and blue use the matching getters.
		model_item_yellowValueTxt.setText(""+info.getKd32());
		model_item_whiteValueTxt.setText(""+info.getKd55());
		model_item_redValueTxt.setText(""+info.getRed());
		model_item_greenValueTxt.setText(""+info.getGreen());
		model_item_blueValueTxt.setText(""+info.getBlue());
		// SeekBar clamps progress into its own 0..max range, so values outside it move the bar to
		// an end while the text still shows the raw number.
		model_item_yellowSeekBar.setProgress(info.getKd32());
		model_item_whiteSeekBar.setProgress(info.getKd55());
		model_item_redSeekBar.setProgress(info.getRed());
		model_item_greenSeekBar.setProgress(info.getGreen());
		model_item_blueSeekBar.setProgress(info.getBlue());
	}
	
	/**
	 * Both methods receive the row's viewTag.
	 */
	public interface ModelItemInterface{
		public void onModelItemDelete(int index);
		public void onModelItemClick(int index);
	}
}
