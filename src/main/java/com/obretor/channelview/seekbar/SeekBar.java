package com.obretor.channelview.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obretor.channelview.R;

/**
 * A SeekBar that can show its current value in a small popup above the thumb. The popup hides
 * itself after a moment.
 */
public class SeekBar extends android.widget.SeekBar {
	private static final long POPUP_SHOW_TIME = 1000;

	private PopupWindow popup;
	private TextView popupText;

	private final Runnable hidePopUp = new Runnable() {
		@Override
		public void run() {
			if (popup != null)
				popup.dismiss();
		}
	};

	public SeekBar(Context context) {
		super(context);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows getProgress() in the popup, or moves and updates it if it is already showing. Does
	 * nothing while the bar is not in a window.
	 */
	public void showPopUp() {
		if (getWindowToken() == null)
			return;
		if (popup == null) {
			View content = LayoutInflater.from(getContext()).inflate(
					R.layout.progress_hint_popup, null);
			popupText = content.findViewById(R.id.progress_hint_text);
			popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popup.setTouchable(false);
		}
		popupText.setText(String.valueOf(getProgress()));
		View content = popup.getContentView();
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Centred over the thumb, right above the bar.
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		int thumbX = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / getMax() : 0);
		int xOffset = thumbX - content.getMeasuredWidth() / 2;
		int yOffset = -getHeight() - content.getMeasuredHeight();
		if (popup.isShowing()) {
			popup.update(this, xOffset, yOffset, -1, -1);
		} else {
			popup.showAsDropDown(this, xOffset, yOffset);
		}
		removeCallbacks(hidePopUp);
		postDelayed(hidePopUp, POPUP_SHOW_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A popup left showing would outlive its window.
		removeCallbacks(hidePopUp);
		if (popup != null)
			popup.dismiss();
		super.onDetachedFromWindow();
	}
}
