/*
 * A layout that inflates the audio_time layout into itself and exposes a time label and a mark
 * image. audioVisibility registers this view as AudioViewTime's display target, which pushes the
 * current time text at once. It then shows or hides either the whole view (TYPE_NORMAL_AUDIO) or
 * only the mark image (TYPE_MARK_AUDIO).
 */
package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class AudioView extends RelativeLayout {

	public static final int TYPE_NORMAL_AUDIO = 1;
	public static final int TYPE_MARK_AUDIO = 2;

	private TextView textView;
	private ImageView imageView;

	public AudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.audio_time, this, true);
		initView();
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.audio_time_txt);
		imageView = (ImageView) findViewById(R.id.mark_audio_image);
		initDate();
	}

	/**
	 * Any type other than the two constants only registers the view and changes no visibility.
	 */
	public void audioVisibility(boolean flagView,int type) {
		// Registration comes before the visibility switch, so even a call that hides the view
		// makes it the target of later timer ticks and refreshes its text.
		AudioViewTime.setAudioView(AudioView.this);
		if (type == TYPE_NORMAL_AUDIO) {
			if (flagView) {
				AudioView.this.setVisibility(View.VISIBLE);
			} else {
				AudioView.this.setVisibility(View.GONE);
			}
		} else if (type == TYPE_MARK_AUDIO) {
			if (flagView) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
		
	};

	public void setTextSize(float txtSize){
		textView.setTextSize(txtSize);
	};
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	private void initDate() {
	}

}
