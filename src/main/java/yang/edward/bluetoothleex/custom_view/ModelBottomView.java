/*
 * Bottom bar view that inflates its layout and exposes a loop button and a play button as public
 * fields. The loop button's text shows a loop count set by the host through setLoopTimes. Both
 * buttons share a listener that tells them apart by view id.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import yang.edward.bluetoothleex.R;

public class ModelBottomView extends RelativeLayout{
	
	public Button view_model_loopBtn;
	public ImageButton view_model_playBtn;
	
	public ModelBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_model_bottom, this);
		
		view_model_playBtn = findViewById(R.id.view_model_playBtn);
		view_model_playBtn.setOnClickListener(btnClick);
		
		view_model_loopBtn = findViewById(R.id.view_model_loopBtn);
		view_model_loopBtn.setOnClickListener(btnClick);
	}
	
	public void setLoopTimes(int values){
		// Concatenating with an empty string turns the int into text, so 3 is shown as "3".
		view_model_loopBtn.setText(""+values);
	}
	
	/**
	 * Attached to both buttons in the constructor.
	 */
	OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.view_model_loopBtn){
				
			}else if(v.getId() == R.id.view_model_playBtn){
				
			}
		}
	};
}
