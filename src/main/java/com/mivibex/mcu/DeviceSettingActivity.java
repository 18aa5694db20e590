/*
 * Shows the settings menu for one remote device and sends each tap either to a sub-screen or to a
 * remote config query. The device name and id arrive as intent extras. The server and Wi-Fi
 * entries open their screens only when the shared application object already caches their config;
 * otherwise they query what is missing and ask the user to tap again. The capture, encoding and 4G
 * entries show a blocking wait dialog and send a query, and onEvent opens the screen when the
 * reply arrives on the event bus. onDestroy clears the cached configs, so a later visit queries
 * afresh.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.conf.IMControl;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingActivity extends MainBaseActivity {
	
	private LinearLayout serverLayout;
	private LinearLayout wifiLayout;
	private LinearLayout captureLayout;
	private LinearLayout encodingLayout;
	private LinearLayout network4GSettingLayout;
	
	private TextView nameTextView;
	private Toolbar deviceSetToolbar;
	private MCUApplication mcu;
	private String name;
	private String deviceId;
	private LANWaitDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		deviceSetToolbar = (Toolbar) findViewById(R.id.s_device_setting_layout1);
		setSupportActionBar(deviceSetToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorUtils.setStatusBarColor(this);
		mcu = (MCUApplication) getApplication();
		EventBus.getDefault().register(this);
		initView();
		// initDate reads deviceId here, and every click handler and startConfigActivity use it.
		initDate();
		initAction();
	}
	
	private void initView() {
		nameTextView = (TextView) findViewById(R.id.s_device_setting_device_name);
		serverLayout = (LinearLayout) findViewById(R.id.s_device_setting_server);
		wifiLayout = (LinearLayout) findViewById(R.id.s_device_setting_server_wifi);
		network4GSettingLayout=(LinearLayout) findViewById(R.id.s_network_4g_connect_parameter_layout);
		captureLayout = (LinearLayout) findViewById(R.id.s_remote_video_capture);
		encodingLayout = (LinearLayout) findViewById(R.id.s_remote_video_encoding);
		network4GSettingLayout.setVisibility(View.VISIBLE);
	}
	
	private void initDate() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		deviceId = intent.getStringExtra("deviceId");
		nameTextView.setText(getString(R.string.currentDevice) + ":(" + name + ")");
	}
	
	private void initAction() {
		serverLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both the server and the online-control configs must be cached before the server
				// screen opens, and only the missing ones are queried. onEvent has no case for
				// these sub-methods, so nothing opens on its own; the user taps again once the
				// reply has filled the cache.
				if (mcu.getbServers() == null
						|| mcu.getOnlineControl() == null) {
					if (mcu.getbServers() == null) {
						IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS);
					}
					if (mcu.getOnlineControl() == null) {
						IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL);
					}
					Toast.makeText(DeviceSettingActivity.this,
							getString(R.string.acquisitionFailure), Toast.LENGTH_SHORT).show();
				} else {
					startConfigActivity(DeviceServerSettingActivity.class);
				}
			}
		});
		
		wifiLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This follows the server entry: there is no wait dialog, a failure toast is
				// shown, and the user retries.
				if (mcu.getWifi() == null) {
					IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI);
					Toast.makeText(DeviceSettingActivity.this, getString(R.string.acquisitionFailure), Toast.LENGTH_SHORT)
							.show();
				} else {
					startConfigActivity(DeviceWifiActivity.class);
				}
			}
		});
		
		network4GSettingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This entry never checks a cache, so every tap sends a fresh query and waits for
				// its reply.
				showWaitDialog();
				IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK);
			}
		});
		
		captureLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the capture config is already cached, the screen opens at once; otherwise the
				// reply handled in onEvent opens it.
				if (mcu.getbVideoIn() == null) {
					showWaitDialog();
					IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN);
				} else {
					startConfigActivity(VideoCaptureActivity.class);
				}
			}
		});
		
		encodingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mcu.getEncoderChannel() == null) {
					showWaitDialog();
					IMControl.queryRemoteConfig(deviceId, BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL);
				} else {
					startConfigActivity(VideoEncodingActivity.class);
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return false;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage message) {
		// Only type 1602 messages are handled. Element 0 of their array is the sub-method and
		// element 1 the result code, where 0 means success. Sub-methods not listed below pass
		// through the switch untouched.
		if (message.getMessageType() == 1602) {
			int subMethod = (Integer) message.getObjectArray()[0];
			int code = (Integer) message.getObjectArray()[1];
			switch (subMethod) {
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN:
				// Each handled reply closes the wait dialog first, whether the query succeeded or
				// failed.
				dialogCancel();
				if (code == 0) {
					startConfigActivity(VideoCaptureActivity.class);
				} else {
					Toast.makeText(this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL:
				dialogCancel();
				if (code == 0) {
					startConfigActivity(VideoEncodingActivity.class);
				} else {
					Toast.makeText(this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK:
				dialogCancel();
				if (code == 0) {
					// A successful reply still counts as a failure when the cached radio network
					// list is null or empty, so the 4G screen never opens without entries.
					if(mcu.getRadioNetworkList() != null && mcu.getRadioNetworkList().size() != 0){
						Toast.makeText(this, getString(R.string.AuthGetIDSuccess), Toast.LENGTH_SHORT).show();
						startConfigActivity(Device4GSettingActivity.class);
					}else {
						Toast.makeText(this, "4G连网参数" + getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "4G连网参数" + getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	private void startConfigActivity(Class<?> t) {
		Intent intent = new Intent(this, t);
		// Each sub-screen receives only the device id and reads its config from the shared
		// application object.
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
		overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing these caches makes the next visit to this menu query the device again instead
		// of reusing old values.
		mcu.setbServers(null);
		mcu.setWifi(null);
		mcu.setOnlineControl(null);
		mcu.setbVideoIn(null);
		mcu.setEncoderChannel(null);
		EventBus.getDefault().unregister(this);
		// Closes a dialog that is still open when the screen goes away, for example when no reply
		// arrived.
		dialogCancel();
		super.onDestroy();
	}
	
	private void showWaitDialog() {
		// Closing any earlier dialog first keeps waitDialog pointing at the only one on screen.
		dialogCancel();
		waitDialog = new LANWaitDialog(this);
		// The back key cannot dismiss the dialog; only the cancel button or a handled reply in
		// onEvent closes it.
		waitDialog.setCancelable(false);
		waitDialog.show();
		waitDialog.setBtnText(getString(R.string.BwCancel));
		waitDialog.setBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogCancel();
			}
		});
	}
	
	private void dialogCancel() {
		// The null check and the reset make repeated calls harmless, since onEvent, the cancel
		// button and onDestroy can each call this.
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
	}
	
}
