/*
 * Shows a spinning wait indicator with a connecting or querying message while a Bluetooth
 * operation runs. The caller picks the message with the constructor flag and later closes the
 * dialog through stopUpdateAnimation. The back key can close it only in the connecting case, after
 * asking the application's comm object to disconnect.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.common.SharedTools;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class BluetoothConnectWatiDialog extends Dialog {

	private TextView textView;
	private ImageView imageView;
	private View view;
	private Context context;
	private MCUApplication mcu;
	private boolean connecting;
	private SharedTools sharedTools;

	public BluetoothConnectWatiDialog(Context context,boolean connecting) {
		super(context, R.style.bw_dialog);
		this.context = context;
		this.connecting = connecting;
		mcu = (MCUApplication) context.getApplicationContext();
		sharedTools = new SharedTools(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update_wait);
		imageView = (ImageView) findViewById(R.id.update_wait_image);
		view = findViewById(R.id.disable_update_View);
		textView = (TextView) findViewById(R.id.update_wait_text);
		// The flag picks the message text here, and below it also decides whether back may close
		// the dialog.
		if(connecting){
			textView.setText(context.getString(R.string.connecting));
		}else{
			textView.setText(context.getString(R.string.querying));
		}
		Animation imgLoad = AnimationUtils.loadAnimation(context,R.anim.bw_rotate_wait);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		imgLoad.setInterpolator(linearInterpolator);
		view.setVisibility(View.VISIBLE);
		imageView.startAnimation(imgLoad);
	}

	/**
	 * Depends on onCreate having run, because imageView and view are assigned there. It stops the
	 * rotation and hides the view before dismissing.
	 */
	public void stopUpdateAnimation() {
		imageView.clearAnimation();
	    view.setVisibility(View.INVISIBLE);
		dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While querying, back is swallowed without closing, so the dialog stays up until
			// stopUpdateAnimation. While connecting, the device is disconnected first if a comm
			// object exists, and then the dialog closes.
			if(connecting){
				if(mcu.getComm() != null){
					mcu.getComm().disConnectDevice();
				}
				this.dismiss();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
