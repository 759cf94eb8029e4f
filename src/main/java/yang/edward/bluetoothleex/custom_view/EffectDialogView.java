/*
 * Custom dialog view that lets the user pick an effect and a gradation sub-mode, then reports the
 * choice through EffectDialogInterface. The constructor inflates the layout and wires two
 * listeners. btnClick handles the three effect buttons and OK, and smallClick handles the two
 * sub-mode buttons. Both write into the shared bigIndex and smallIndex fields. Callers seed those
 * fields and the button highlights with setEffectSelected before showing the view. OK then hands
 * the current pair to the callback.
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

/**
 * Effect chooser: bigIndex 0 = flash, 1 = gradation, 2 = normal; smallIndex 0 = bright, 1 = dark,
 * used only with gradation.
 */
public class EffectDialogView extends RelativeLayout{
	Button effect_flashBtn;
	Button effect_normalBtn;
	Button effect_gradationBtn;
	Button effect_OKBtn;
	ImageButton small_darkBtn;
	ImageButton small_brightBtn;

	RelativeLayout effect_smallLayout;
	
	/**
	 * Both indices start at the int default of 0 until a click or setEffectSelected changes them.
	 */
	int bigIndex;
	int smallIndex;
	
	/**
	 * Must be assigned by the host; OK does nothing while it is null.
	 */
	public EffectDialogInterface callback;
	
	public EffectDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_effect_dialog, this);
		
		effect_flashBtn = findViewById(R.id.effect_flashBtn);
		effect_flashBtn.setOnClickListener(btnClick);
		// Button highlight is tracked with the selected state, which the layout's drawables can
		// react to.
		effect_flashBtn.setSelected(false);
		
		effect_gradationBtn = findViewById(R.id.effect_gradationBtn);
		effect_gradationBtn.setOnClickListener(btnClick);
		
		effect_normalBtn = findViewById(R.id.effect_normalBtn);
		effect_normalBtn.setOnClickListener(btnClick);
		
		effect_OKBtn = findViewById(R.id.effect_OKBtn);
		effect_OKBtn.setOnClickListener(btnClick);
		
		small_darkBtn = findViewById(R.id.small_darkBtn);
		small_darkBtn.setOnClickListener(smallClick);
		small_brightBtn = findViewById(R.id.small_brightBtn);
		small_brightBtn.setOnClickListener(smallClick);
		
		// Holds the bright/dark buttons; it is shown only while gradation is the chosen effect.
		effect_smallLayout = findViewById(R.id.effect_smallLayout);
	}
	
	/**
	 * Handles taps on the dark and bright sub-mode buttons.
	 */
	OnClickListener smallClick =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The second if/else below always runs last and sets the final smallIndex: 0 for the
			// bright button, 1 for anything else.
			if(v.getId() == R.id.small_darkBtn){
				smallIndex = 1;
				small_darkBtn.setSelected(true);
			}else{
				smallIndex = 0;
				small_darkBtn.setSelected(false);
			}
			
			if (v.getId() == R.id.small_brightBtn) {
				smallIndex = 0;
				small_brightBtn.setSelected(true);
			} else {
				smallIndex = 1;
				small_brightBtn.setSelected(false);
			}
		}
	};
	
	/**
	 * Handles the three effect buttons and OK; any view id other than OK is treated as an effect
	 * tap.
	 */
	OnClickListener btnClick =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.effect_OKBtn){
				if(callback != null){
					callback.OnEffectDialogSelected(bigIndex, smallIndex);
					// The view hides itself only after a callback has received the choice.
					EffectDialogView.this.setVisibility(View.GONE);
				}
			}else{
				// The three checks all run on every tap, so the tapped button is selected and the
				// other two are cleared. For example, tapping normal clears flash, hides the
				// sub-mode layout, clears gradation and sets bigIndex to 2.
				if(v.getId() == R.id.effect_flashBtn){
					effect_flashBtn.setSelected(true);
					bigIndex = 0;
				}else{
					effect_flashBtn.setSelected(false);
				}
				
				if(v.getId() == R.id.effect_gradationBtn){
					bigIndex = 1;
					effect_smallLayout.setVisibility(View.VISIBLE);
					effect_gradationBtn.setSelected(true);
				}else{
					// smallIndex is left untouched when gradation is deselected, so it is still
					// reported with a non-gradation effect.
					effect_smallLayout.setVisibility(View.GONE);
					effect_gradationBtn.setSelected(false);
				}
				
				if(v.getId() == R.id.effect_normalBtn){
					bigIndex = 2;
					effect_normalBtn.setSelected(true);
				}else{
					effect_normalBtn.setSelected(false);
				}
			}
		}
	};
	
	/**
	 * Stores both indices as given and syncs the highlights. Any bigIndex other than 0 or 1 falls
	 * into the normal branch; for example, 5 highlights normal but stays stored as 5.
	 */
	public void setEffectSelected(int bigIndex, int smallIndex){
		this.bigIndex = bigIndex;
		this.smallIndex = smallIndex;
		
		if(this.bigIndex == 0){//闪烁
			effect_flashBtn.setSelected(true);
			effect_smallLayout.setVisibility(View.GONE);
			effect_gradationBtn.setSelected(false);
			effect_normalBtn.setSelected(false);
		}else if(this.bigIndex == 1){//渐变
			effect_flashBtn.setSelected(false);
			effect_smallLayout.setVisibility(View.VISIBLE);
			effect_gradationBtn.setSelected(true);
			
			// smallIndex 0 highlights bright, and any other value highlights dark.
			if(this.smallIndex == 0){
				small_darkBtn.setSelected(false);
				small_brightBtn.setSelected(true);
			}else{
				small_darkBtn.setSelected(true);
				small_brightBtn.setSelected(false);
			}
			
			effect_normalBtn.setSelected(false);
		}else{//直显
			effect_flashBtn.setSelected(false);
			effect_smallLayout.setVisibility(View.GONE);
			effect_gradationBtn.setSelected(false);
			effect_normalBtn.setSelected(true);
		}
	}
	
	/**
	 * Implemented by the host to receive the effect index and the sub-mode index when OK is
	 * tapped.
	 */
	public interface EffectDialogInterface{
		public void OnEffectDialogSelected(int mainIndex, int smallIndex);
	}
}
