/*
 * Custom title bar that inflates its own layout into itself, then wires its left, right and center
 * buttons to one click listener that forwards each tap to an optional callback. XML attributes set
 * the title text, whether the right button is shown, and the right button's label. The host
 * assigns callback after construction; until then, taps are ignored.
 */
package yang.edward.bluetoothleex.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yang.edward.bluetoothleex.R;

public class NavigationBar extends RelativeLayout {

    boolean showLeftBtn;
    boolean showRightBtn;

    String rightBtnTitle;


    public interface NavigationBarInterface{
        public void onCenterTitlePressed();

        public void onLeftBtnPressed();
        public void onRightBtnPressed();
    }

    /**
     * Receives tap events; it may stay null, in which case each tap is silently dropped.
     */
    public NavigationBarInterface callback;

    public TextView centerTitleTxt;
    public Button bar_centerBtn;
    public Button leftBtn;
    public Button rightBtn;



    public NavigationBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_navigation_bar,this);

        centerTitleTxt = findViewById(R.id.bar_titleTxt);
        bar_centerBtn = findViewById(R.id.bar_centerBtn);
        leftBtn = findViewById(R.id.bar_leftBtn);
        rightBtn = findViewById(R.id.bar_rightBtn);


        // btnListener is a field initializer, which Java runs right after super() returns, so it
        // is already assigned when these calls pass it.
        bar_centerBtn.setOnClickListener(btnListener);
        leftBtn.setOnClickListener(btnListener);
        rightBtn.setOnClickListener(btnListener);

        final TypedArray a = context.obtainStyledAttributes(attributeSet,R.styleable.NavigationBar);
        // Without an attribute set, the title stays as inflated and the right button keeps the
        // visibility from the layout.
        if (attributeSet != null){
            centerTitleTxt.setText(a.getString(R.styleable.NavigationBar_title));

            // The right button is hidden as GONE, taking no space, unless showRightBtn is set to
            // true.
            showRightBtn = a.getBoolean(R.styleable.NavigationBar_showRightBtn,false);
            if (showRightBtn){
                rightBtn.setVisibility(VISIBLE);
            }else{
                rightBtn.setVisibility(GONE);
            }

            rightBtnTitle = a.getString(R.styleable.NavigationBar_rightBtnTitle);
            // A non-empty label replaces any drawable on the right button; a missing or empty
            // label clears the text and leaves the drawables.
            if (rightBtnTitle != null && rightBtnTitle.length() != 0){
                rightBtn.setText(rightBtnTitle);
                rightBtn.setCompoundDrawables(null,null,null,null);
            }else {
                rightBtn.setText("");
            }


        }
        a.recycle();
    }

    OnClickListener btnListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            int btnId = view.getId();
            if (btnId == R.id.bar_leftBtn){
                if (callback != null){
                    callback.onLeftBtnPressed();
                }
            }else if (btnId == R.id.bar_rightBtn){

                if (callback != null){
                    callback.onRightBtnPressed();
                }

            }else if (btnId == R.id.bar_centerBtn ){

                if (callback != null){
                    callback.onCenterTitlePressed();
                }
            }

        }
    };
}
