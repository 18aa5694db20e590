/*
 * Acts as the start screen: it starts the main service, opens the login, preview, device setting
 * and app setting screens on tap, and tracks the connection state from event bus messages. Two
 * views answer taps with a not-connected toast until a type 403 message carrying true hides them.
 * A type 403 message carrying false, or a type 404 message, shows them again, and 404 also clears
 * all channel info held by the session. A double back press leaves through finish, which also
 * calls exitApplication on the shared application object.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调度画面
 */
public class DyPrimaryActivity extends MainBaseActivity {
	
	private String TAG = DyPrimaryActivity.class.getSimpleName();
	/**
	 * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
	 * first press always shows the toast.
	 */
	private long exitTime;
	private TextView contTextView;
	private LinearLayout contLayout;
	private LinearLayout previewLayout;
	private LinearLayout deviceLayout;
	private View previewView;
	private View deviceView;
	private boolean isLogined = false;
	private MCUApplication mcu;
	private ImageView settingImageView;
	private SharedTools sharedTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dy_primary);
		ColorUtils.setStatusBarColor(this);
		mcu = (MCUApplication)getApplication();
    	// The main service is started before the bus registration and the views are set up, each
    	// time this screen is created.
    	Utils.startMainService(this);
		EventBus.getDefault().register(this);
		initView();
		initDate();
		initAction();
	}
	
	private void initView(){
		contLayout = (LinearLayout)findViewById(R.id.dy_device_connection);
		previewLayout = (LinearLayout)findViewById(R.id.dy_video_preview);
		deviceLayout = (LinearLayout)findViewById(R.id.dy_device_setting);
		previewView = findViewById(R.id.dy_video_preview_temp_view);
		deviceView = findViewById(R.id.dy_device_setting_temp_view);
		contTextView = (TextView)findViewById(R.id.dy_device_connect_state);
		settingImageView = (ImageView) findViewById(R.id.dy_main_title_setting_image);
		sharedTools=new SharedTools(this);
	}
	
	private void initDate(){
		// Resets the shared "login1" flag to false each time this screen is created.
		sharedTools.setShareBoolean("login1", false);
		settingImageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(DyPrimaryActivity.this,SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});
		contLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(DyPrimaryActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});
		
		previewLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(DyPrimaryActivity.this,MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});
		
		deviceLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(DyPrimaryActivity.this,AllSettingCenterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
			}
		});
		
		// While these views are visible they answer taps with a not-connected toast; onEvent hides
		// them once a connected state arrives.
		previewView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Toast.makeText(DyPrimaryActivity.this, getString(R.string.deviceNotConnect), Toast.LENGTH_SHORT).show();
			}
		});
		
		deviceView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Toast.makeText(DyPrimaryActivity.this, getString(R.string.deviceNotConnect), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initAction(){
		
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.i(TAG, "finish");
		// Unregistering before the application exits keeps late events away from this screen.
		// onDestroy checks isRegistered, so it does not unregister a second time.
		EventBus.getDefault().unregister(this);
		mcu.exitApplication();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second back press within 3 seconds exits the application
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), getString(R.string.MainExitToast),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling never runs for
			// it.
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Subscribe (threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage message) {
		switch (message.getMessageType()) {
		case 403:
			// Element 0 is a Boolean connection state. True hides both not-connected views; false
			// shows both again.
			if ((boolean)message.getObjectArray()[0]) {
				previewView.setVisibility(View.GONE);
				deviceView.setVisibility(View.GONE);
				contTextView.setText(getString(R.string.deviceConnected));
				isLogined=true;
			}else{
				previewView.setVisibility(View.VISIBLE);
				deviceView.setVisibility(View.VISIBLE);
				contTextView.setText(getString(R.string.deviceDisconnection));
				isLogined=false;
			}
			break;

		case 404:
			previewView.setVisibility(View.VISIBLE);
			deviceView.setVisibility(View.VISIBLE);
			contTextView.setText(getString(R.string.deviceDisconnection));
			isLogined = false;
			// Besides the same reset as a false 403, a 404 removes every channel entry held by the
			// session.
			mcu.getSession().removeAllPUChannelInfo();
			break;

		default:
			break;
		}
	}

}
