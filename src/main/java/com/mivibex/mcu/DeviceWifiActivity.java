/*
 * Edits the Wi-Fi settings of one remote device, starting from the config cached on the shared
 * application object. Query, set and reboot commands go out through the application's connection.
 * Replies come back as event bus messages: type 1602 answers a query and refills the fields, type
 * 1601 reports a control result, and type 401 closes the screen. initDate reads the cached config
 * without a null check, so the caller must have cached it before starting this screen.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceWifiActivity extends MainBaseActivity {
	private TextView barText;
	private EditText ssidEditText;
	private EditText passwordEditText;
	private Button buttonOK;
	private Button reStartButton;
	private Button reFreshButton;
	private MCUApplication mcu;
	/**
	 * The working Wi-Fi config: it fills the fields, and controlWifi edits and sends it.
	 */
	private BVCU_PUCFG_Wifi pucfgWifi;
	private String deviceId;
	private ProgressBar bar;
	private Toolbar wifiConfigToolbar;
	private SharedTools sharedTools;
	
	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_wifi);
		ColorUtils.setStatusBarColor(this);
		wifiConfigToolbar = (Toolbar) findViewById(R.id.device_wifi_layout1);
		setSupportActionBar(wifiConfigToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		sharedTools=new SharedTools(this);
		sharedTools.setShareBoolean("listView",true);
		mcu = (MCUApplication) getApplication();
		EventBus.getDefault().register(this);
		initView();
		initDate();
		initAction();
	}
	
	private void initView() {
		buttonOK = (Button) findViewById(R.id.server_wifi_setting_button_ok);
		reStartButton = (Button) findViewById(R.id.server_wifi_setting_button_reStrat);
		reFreshButton = (Button) findViewById(R.id.server_wifi_setting_button_refresh);
		ssidEditText = (EditText) findViewById(R.id.server_dialog_bluetooth_name_edit_wifi2);
		passwordEditText = (EditText) findViewById(R.id.server_dialog_bluetooth_address_edit_wifi2);
		bar = (ProgressBar)findViewById(R.id.server_pb_progressbar);
		barText = (TextView)findViewById(R.id.server_wifi_signal_intensity_progressbar_text);
	}
	
	private void initDate() {
		deviceId = getIntent().getStringExtra("deviceId");
		
		// getWifi must not return null here; the device settings menu starts this screen only
		// after a Wi-Fi config is cached.
		pucfgWifi = mcu.getWifi();
		String s = pucfgWifi.stGeneral.szSSID;
		ssidEditText.setText(s);
		String password = pucfgWifi.stGeneral.szWPAKey;
		passwordEditText.setText(password);
		int iSignalLevel = pucfgWifi.iSignalLevel;
		bar.setProgress(iSignalLevel);
		// Concatenating with "" turns the int level into text, so 70 becomes "70".
		barText.setText("" + iSignalLevel);
	}
	
	private void initAction() {
		reFreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are refilled in onEvent, when the reply (message type 1602) comes in.
				queryWifi(deviceId);
			}
		});
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields must be non-empty before anything is sent, and an empty SSID is
				// reported before an empty key.
				if (ssidEditText.getText().toString().equals("")) {
					Toast.makeText(DeviceWifiActivity.this, getString(R.string.SSIDCanNotBeEmpty), Toast.LENGTH_SHORT)
							.show();
				} else if (passwordEditText.getText().toString().equals("")) {
					Toast.makeText(DeviceWifiActivity.this, getString(R.string.SecretKeyCanNotBeEmpty),
							Toast.LENGTH_SHORT).show();
				} else {
					controlWifi(deviceId);
				}
			}
		});
		
		reStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controlReStrat();
				Toast.makeText(DeviceWifiActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId()==android.R.id.home){
			this.finish();
		}
		return false;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage message) {
		
		switch (message.getMessageType()) {
		// Another part of the program can close this screen with a type 401 message, and finish
		// also unregisters from the bus.
		case 401:
			finish();
			break;
		
		case 1601:
			// A control reply carries the sub-method, the result code and the command id.
			int subMethod = (Integer) message.getObjectArray()[0];
			int code = (Integer) message.getObjectArray()[1];
			int channel = (Integer) message.getObjectArray()[2];
			// Only replies for this Wi-Fi sub-method are shown. A failure code is appended in
			// brackets, e.g. "[5]".
			if (subMethod != BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI) {
				return;
			}
			
			if (code == 0) {
				ToastUtils.showToast(this, getString(R.string.BwSuccessfulApplication));
			} else {
				ToastUtils.showToast(this, getString(R.string.applicationOfFailure) + "[" + code + "]");
			}
			break;
		
		case 1602:
			// A query reply carries the sub-method and the result code. Only a successful Wi-Fi
			// reply refills the fields, from the config it has just cached.
			if ((Integer) message.getObjectArray()[0] != BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI) {
				return;
			}
			if ((Integer) message.getObjectArray()[1] != 0) {
				Toast.makeText(DeviceWifiActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
				return;
			}
			// pucfgWifi is replaced as well, so a later apply starts from the refreshed config
			// rather than the one loaded at startup.
			pucfgWifi = mcu.getWifi();
			String s = pucfgWifi.stGeneral.szSSID;
			ssidEditText.setText(s);
			String password = pucfgWifi.stGeneral.szWPAKey;
			passwordEditText.setText(password);
			int iSignalLevel = pucfgWifi.iSignalLevel;
			bar.setProgress(iSignalLevel);
			barText.setText("" + iSignalLevel);
			Toast.makeText(DeviceWifiActivity.this, getString(R.string.obtainSuccess), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void controlWifi(String deviceId) {
		BVCU_Command command = new BVCU_Command();
		command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI;
		command.szTargetID = deviceId;
		// Target index 0 and a single data item (iDataCount 1) send exactly one Wi-Fi config.
		command.iTargetIndex = 0;
		command.stMsgContent = new BVCU_CmdMsgContent();
		// Only the SSID and the key are overwritten, so every other field of the working config is
		// sent back as it was.
		pucfgWifi.stGeneral.szSSID = ssidEditText.getText().toString();
		pucfgWifi.stGeneral.szWPAKey = passwordEditText.getText().toString();
		
		command.stMsgContent.pData = pucfgWifi;
		command.stMsgContent.iDataCount = 1;
		
		// The outcome arrives later as a type 1601 message, which onEvent handles.
		mcu.getConnection().sendCmd(command);
	}
	
	private void queryWifi(String deviceId) {
		// A query carries no message content; only the method, sub-method and target are set.
		BVCU_Command command = new BVCU_Command();
		command.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI;
		command.szTargetID = deviceId;
		mcu.getConnection().sendCmd(command);
	}
	
	// Sends a reboot command to the device
	private void controlReStrat() {
		BVCU_Command command = new BVCU_Command();
		command.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		command.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_REBOOT;
		command.szTargetID = deviceId;
		mcu.getConnection().sendCmd(command);
	}
	
	@Override
	public void finish() {
		// Unregistering here stops events from reaching a closing screen, such as a 1602 reply
		// that arrives after finish.
		EventBus.getDefault().unregister(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// finish may already have unregistered this screen, so the check avoids a second
		// unregister when the screen is destroyed after finish.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
