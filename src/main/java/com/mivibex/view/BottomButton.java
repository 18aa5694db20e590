/*
 * A compound button that inflates the bottom_button layout into itself, with setters for its icon
 * and label. Clicks on the inner linear layout, not on this view, are forwarded to one listener.
 * That listener receives this BottomButton as its view argument, so one listener can tell several
 * buttons apart.
 */
package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class BottomButton extends LinearLayout {

	private ImageView imageView;
	private TextView textView;
	private LinearLayout layout;
	private OnBottomButtonClickListener onBottomButtonClickListener;

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_button, this, true);
		initDate();
	}

	private void initDate() {
		imageView = (ImageView) findViewById(R.id.bottom_menu_template_img_id);
		textView = (TextView) findViewById(R.id.bottom_menu_template_text_id);
		layout = (LinearLayout) findViewById(R.id.bottom_buttom_linear);
		// The click handler sits on the inner layout, so a listener set directly on this view with
		// setOnClickListener does not receive taps on that layout.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not null-checked, so setOnBottomButtonClickListener must be called before the
				// first tap.
				onBottomButtonClickListener.onBottomButtonClick(BottomButton.this);
			}
		});
	}

	public void setBottomButtonImage(int id) {
		imageView.setImageResource(id);
	}

	public void setBottomButtonText(String text) {
		textView.setText(text);
	}

	public void setOnBottomButtonClickListener(OnBottomButtonClickListener onBottomButtonClickListener) {
		this.onBottomButtonClickListener = onBottomButtonClickListener;
	}

	/**
	 * Callback set through setOnBottomButtonClickListener; only one listener is held, and a later
	 * call replaces the earlier one.
	 */
	public interface OnBottomButtonClickListener {
		public void onBottomButtonClick(View view);
	}

}
