/*
 * Shows and edits a device's registration-server settings, online channel and Wi-Fi hotspot
 * settings, and sends the changes to the device. The screen is filled from objects held by the
 * shared MCUApplication, and the OK handlers write the form values back into those same objects
 * before sending them as BVCU control commands. Applying the form sends the server, online-channel
 * and hotspot commands in a chain spaced 500 ms apart. Replies arrive as EventBus messages on the
 * main thread and fill the matching row of a result dialog. The activity registers with EventBus
 * in onCreate and unregisters in finish or onDestroy.
 */
package com.mivibex.mcu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_WifiAP;
import com.mivibex.adapter.BVCU_PU_ONLINE_THROUGH;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.dialog.OnlineControlDialog;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.ShowResultItem;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @功能描述: 设备服务器设置
 */
public class DeviceServerSettingActivity extends MainBaseActivity {

	private String TAG = DeviceServerSettingActivity.class.getSimpleName();

	private MCUApplication mcu;

	private Toolbar serverSetToolbar;

	private EditText ipEdit;

	private EditText portEdit;

	private EditText usernameEdit;

	private EditText passwordEdit;

	private AppCompatSpinner protoSpinner;

	private EditText keepAliveEdit;

	private Button buttonOK;

	private Button reStartButton;

	private Button reFreshButton;

	private Button moreButton;

	private CheckBox checkBoxEthernet;

	private CheckBox checkBoxWIFI;

	private CheckBox checkBoxCallNetwork;

	private Button apSettingButton;

	/**
	 * Target device ID taken from the "deviceId" intent extra; a "PU_" prefix hides the credential
	 * fields and stops controlServers from overwriting the stored credentials.
	 */
	private String deviceId;
	/**
	 * Server configuration object obtained from the application; controlServers edits it in place
	 * and sends it as the command payload.
	 */
	private BVCU_PUCFG_Servers bServers;
	private String serverIp;
	private int serverPort;
	private int serverProto;
	private int keepAliveTimeout;
	private String deviceUsername;
	private String devicePassword;
	/**
	 * Spinner index last reported by protoSpinner; controlServers sends it as iProto, so list
	 * order must match the protocol codes.
	 */
	private int protoPosition;

	private RelativeLayout rLayout;
	private RelativeLayout portLayout;
	private RelativeLayout usernameLayout;
	private RelativeLayout passwordLayout;

	/**
	 * Online-channel code that controlOnline writes into every onlineControl entry; as a field, it
	 * keeps its previous value if no checkbox branch matches.
	 */
	private int tempI;

	private BVCU_PUCFG_OnlineControl onlineControl;

	private CommonPopupWindow popupWindow;

	private OnlineControlDialog dialogEntity = null;

	/**
	 * Created with the activity, so the delayed runnables posted by the apply chain run on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();
	private AlertDialog wifiAPSettingDialog;
	private View wifiAPView;
	private CheckBox wifiAPEnableCheckBox;
	private CheckBox wifiAPHideSSIDCheckBox;
	private AppCompatSpinner wifiAPChannelSpinner;
	private List<String> wifiAPChannelList = new ArrayList<>();
	private EditText wifiAPSSIDEdit;
	private EditText wifiAPPasswordEdit;
	private Button wifiAPCancel;
	private Button wifiAPOK;
	/**
	 * Hotspot settings from the application's Wi-Fi object; null when that object is absent, which
	 * keeps the AP button hidden in initData.
	 */
	private BVCU_PUCFG_WifiAP wifiAP;

	private List<String> listSelect;
	private ArrayAdapter<String> protoSpinnerAdapter;
	private AlertDialog cmdResultDialog;
	private ShowResultItem cmdResultItemOne;
	private ShowResultItem cmdResultItemTwo;
	private ShowResultItem cmdResultItemThree;
	/**
	 * Result layout inflated once and attached to cmdResultDialog on first use; its three rows
	 * report the server, online-mode and hotspot replies.
	 */
	private View cmdResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById in initView, and initView must run before
		// initData and initAction, which use the views it finds.
		setContentView(R.layout.activity_device_server_setting);

		serverSetToolbar = (Toolbar) findViewById(R.id.server_setting_layout1);
		this.setSupportActionBar(serverSetToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ColorUtils.setStatusBarColor(this);
		mcu = (MCUApplication) DeviceServerSettingActivity.this.getApplication();
		//注册EventBus
		EventBus.getDefault().register(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		rLayout = (RelativeLayout) findViewById(R.id.server_setting_layout3);
		portLayout = (RelativeLayout) findViewById(R.id.server_port_layout);
		protoSpinner = (AppCompatSpinner) findViewById(R.id.server_click_item_proto_spinner);
		keepAliveEdit = (EditText) findViewById(R.id.server_keepalive_timeout_edit);
		usernameLayout = (RelativeLayout) findViewById(R.id.server_username_layout);
		usernameEdit = (EditText) findViewById(R.id.server_username_edit);
		passwordLayout = (RelativeLayout) findViewById(R.id.server_password_layout);
		passwordEdit = (EditText) findViewById(R.id.server_password_edit);
		buttonOK = (Button) findViewById(R.id.server_setting_button_ok);
		reStartButton = (Button) findViewById(R.id.server_setting_button_reStrat);
		reFreshButton = (Button) findViewById(R.id.server_setting_button_refresh);
		ipEdit = (EditText) findViewById(R.id.server_ip_edit);
		portEdit = (EditText) findViewById(R.id.server_port_edit);
		checkBoxCallNetwork = (CheckBox) findViewById(R.id.server_channel_CallNetwork);
		checkBoxWIFI = (CheckBox) findViewById(R.id.server_channel_WIFI);
		checkBoxEthernet = (CheckBox) findViewById(R.id.server_channel_Ethernet);
		moreButton = (Button) findViewById(R.id.server_setting_button_more);
		apSettingButton = (Button) findViewById(R.id.server_setting_button_AP_setting);

		//初始化AP设置对话框
		LayoutInflater factory = LayoutInflater.from(this);
		// The hotspot dialog content is inflated once with no parent and reused every time the
		// dialog is shown, so its listeners are set only once.
		wifiAPView = factory.inflate(R.layout.dialog_local_setting_wifi_ap, null);
		wifiAPEnableCheckBox = (CheckBox) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_enable);
		wifiAPHideSSIDCheckBox = (CheckBox) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_hide_ssid_enable);
		wifiAPChannelSpinner = (AppCompatSpinner) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_channel_spinner);
		wifiAPSSIDEdit = (EditText) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_ssid_edit);
		wifiAPPasswordEdit = (EditText) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_password_edit);
		wifiAPCancel = (Button) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_cancel);
		wifiAPOK = (Button) wifiAPView.findViewById(R.id.dialog_local_setting_wifi_ap_ok);

		// Caps the hotspot password at 32 characters; the 8-character minimum is checked in the OK
		// handler.
		wifiAPPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		
		// 结果
		cmdResultView = LayoutInflater.from(this).inflate(R.layout.view_show_pu_control_cmd_result, null);
		cmdResultItemOne = (ShowResultItem) cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_one_item);
		cmdResultItemTwo = (ShowResultItem) cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_two_item);
		cmdResultItemThree = (ShowResultItem) cmdResultView.findViewById(R.id.video_show_pu_control_cmd_result_three_item);
		cmdResultItemOne.setVisibility(View.VISIBLE);
		cmdResultItemTwo.setVisibility(View.VISIBLE);
	}

	private void initData() {
		deviceId = getIntent().getStringExtra("deviceId");
		// A "PU_" prefix hides the username and password rows, so only other IDs can have their
		// credentials edited.
		if (deviceId.startsWith("PU_")) {
			usernameLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
		}
		bServers = mcu.getbServers();
		serverIp = bServers.stRegisterServer.szAddr;
		ipEdit.setText(serverIp);
		serverPort = bServers.stRegisterServer.iPort;
		portEdit.setText(Integer.toString(serverPort));
		serverProto = bServers.stRegisterServer.iProto;

		listSelect = Arrays.asList(getResources().getStringArray(
				R.array.server_agreement_type2));
		protoSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listSelect);
		protoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		protoSpinner.setAdapter(protoSpinnerAdapter);
		// The stored protocol value is used directly as the spinner index, so value 0 selects the
		// first entry of server_agreement_type2.
		protoSpinner.setSelection(serverProto);

		keepAliveTimeout = bServers.stRegisterServer.iKeepAliveTimeout;
		keepAliveEdit.setText(Integer.toString(keepAliveTimeout));
		deviceUsername = bServers.stRegisterServer.szUserName;
		usernameEdit.setText(deviceUsername);
		devicePassword = bServers.stRegisterServer.szPassword;
		passwordEdit.setText(devicePassword);

		//获取ap
		if (mcu.getWifi() != null) {
			wifiAP = mcu.getWifi().stWifiAP;
		}

		onlineControl = mcu.getOnlineControl();
		// Only the first entry of the online-control table decides which checkbox starts checked;
		// checking a box triggers its listener, which clears the others.
		int iThrough = onlineControl.stRCO[0][0].iThrough;
		//根据通道选择相应选项
		if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET) {
			checkBoxEthernet.setChecked(true);
		} else if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
			checkBoxWIFI.setChecked(true);
		} else if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
			checkBoxCallNetwork.setChecked(true);
			// The hotspot button is only offered when the radio channel is selected and the device
			// reports bEnableSetting == 1.
			if (wifiAP != null && wifiAP.bEnableSetting == 1) {
				apSettingButton.setVisibility(View.VISIBLE);
			}
		}

		//AP channel
		wifiAPChannelList = Arrays.asList(getResources().getStringArray(R.array.local_setting_wifi_ap_channel_array));
	}

	private void initAction() {
		rLayout.setOnClickListener(new btnClick());

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that contains a letter is checked as a domain name, any other text as an IP
				// address; failure shows a toast and sends nothing.
				if (BVCommonUtils.containLetter(ipEdit.getText().toString())) {
					if (!BVCommonUtils.isDomain(ipEdit.getText().toString())) {
						Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.domainNameNotLawful), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (!BVCommonUtils.isIPAddress(ipEdit.getText().toString())) {
						Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.ipNotLawful), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (portEdit.getText().toString().equals("")) {
					Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.portNotLawful), Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty keep-alive field only moves focus there, with no message, and stops the
				// apply.
				if (keepAliveEdit.getText().toString().equals("")) {
					keepAliveEdit.requestFocus();
					return;
				}
				if (!checkBoxEthernet.isChecked() && !checkBoxCallNetwork.isChecked() && !checkBoxWIFI.isChecked()) {
					Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.onlineModeAtLeastOne), Toast.LENGTH_SHORT).show();
					return;
				}
				// The result dialog is built once and reused; later clicks only reset the row
				// texts and show it again.
				if (cmdResultDialog==null) {
					AlertDialog.Builder stateDialogBuilder = new AlertDialog.Builder(DeviceServerSettingActivity.this);
					cmdResultDialog = stateDialogBuilder.create();
					cmdResultDialog.setView(cmdResultView);
					cmdResultDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.BW_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							cmdResultDialog.dismiss();
						}
					});
				}
				cmdResultDialog.setTitle(getString(R.string.apply));
				cmdResultItemOne.setInfo(getString(R.string.server));
				cmdResultItemTwo.setInfo(getString(R.string.onlineMode));
				cmdResultItemThree.setInfo(getString(R.string.HotspotConfiguration));
				cmdResultDialog.show();

				// The three commands are spaced out: servers now, online control 500 ms later, and
				// controlOnline posts the hotspot command another 500 ms after that when
				// bEnableSetting is 1.
				controlServers(deviceId);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						controlOnline(deviceId);
					}
				}, 500);
			}
		});

		reFreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The queries go out first; the form is then filled from the application's current
				// objects straight away, without waiting for the replies to these queries.
				queryServers(deviceId);
				queryOnline(deviceId);
				if (mcu.getWifi() != null) {
					queryWifi(deviceId);
				}

				bServers = mcu.getbServers();
				serverIp = bServers.stRegisterServer.szAddr;
				ipEdit.setText(serverIp);
				serverPort = bServers.stRegisterServer.iPort;
				portEdit.setText(Integer.toString(serverPort));
				serverProto = bServers.stRegisterServer.iProto;
				protoSpinner.setSelection(serverProto);
				keepAliveTimeout = bServers.stRegisterServer.iKeepAliveTimeout;
				keepAliveEdit.setText(Integer.toString(keepAliveTimeout));
				deviceUsername = bServers.stRegisterServer.szUserName;
				usernameEdit.setText(deviceUsername);
				devicePassword = bServers.stRegisterServer.szPassword;
				passwordEdit.setText(devicePassword);

				onlineControl = mcu.getOnlineControl();
				int iThrough = onlineControl.stRCO[0][0].iThrough;

				// Only one box is set to true here; its change listener clears the other two, so
				// the three boxes stay mutually exclusive.
				if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET) {
					checkBoxEthernet.setChecked(true);
				} else if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI) {
					checkBoxWIFI.setChecked(true);
				} else if (iThrough == BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO) {
					checkBoxCallNetwork.setChecked(true);
				}
				Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.obtainSuccess), Toast.LENGTH_SHORT).show();
			}
		});

		reStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reboot command is sent and the success toast is shown at once; no reply is
				// waited for.
				controlReStrat();
				Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
			}
		});

		protoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "set proto position: " + position);
				// Only records the index; nothing is sent until the OK button calls
				// controlServers.
				protoPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Keeps the port field within 1 to 65535 as the user types.
		portEdit.addTextChangedListener(textWatcher);
		checkBoxEthernet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one channel box unchecks the other two, but unchecking a box checks
				// nothing else, so all three can end up unchecked; the OK handler rejects that
				// state.
				if (isChecked) {
					checkBoxCallNetwork.setChecked(false);
					checkBoxWIFI.setChecked(false);
				}
			}
		});
		checkBoxCallNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBoxEthernet.setChecked(false);
					checkBoxWIFI.setChecked(false);
					// The hotspot button appears only with the radio channel and only if the
					// device allows hotspot changes; unchecking the radio box always hides it.
					if (mcu.getWifi() != null) {
						if (mcu.getWifi().stWifiAP.bEnableSetting == 1) {
							apSettingButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					apSettingButton.setVisibility(View.GONE);
				}
			}
		});
		checkBoxWIFI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBoxCallNetwork.setChecked(false);
					checkBoxEthernet.setChecked(false);
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog instance is created on every click.
				dialogEntity = new OnlineControlDialog(DeviceServerSettingActivity.this);
				dialogEntity.show();
			}
		});

		apSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mcu.getWifi() == null) {
					return;
				}

				// The hotspot dialog is created on first use; touches outside do not close it, so
				// only its Cancel or OK button does.
				if (wifiAPSettingDialog == null) {
					wifiAPSettingDialog = new AlertDialog.Builder(DeviceServerSettingActivity.this).create();
					wifiAPSettingDialog.setView(wifiAPView);
					wifiAPSettingDialog.setCanceledOnTouchOutside(false);
				}

				// Fields are refreshed from the application's Wi-Fi object before every show, so
				// edits left over from a cancelled dialog are replaced.
				updateWifiAPData();
				wifiAPSettingDialog.show();
			}
		});

		//ap设置事件
		wifiApAction();
	}

	/**
	 * 更新AP配置信息
	 */
	private void updateWifiAPData() {

		// Refreshes wifiAP from the application when the Wi-Fi object exists; otherwise the
		// previously held value, possibly null, is used.
		if (mcu.getWifi() != null) {
			wifiAP = mcu.getWifi().stWifiAP;
		}
		if (wifiAP == null) {
			return;
		}

		// When the device does not allow hotspot changes the OK button is hidden and unclickable,
		// so the dialog is read-only.
		if (wifiAP.bEnableSetting == 0) {
			wifiAPOK.setClickable(false);
			wifiAPOK.setVisibility(View.INVISIBLE);
		} else {
			wifiAPOK.setClickable(true);
			wifiAPOK.setVisibility(View.VISIBLE);
		}
		if (wifiAP.bEnable == 1) {
			// Setting the checkboxes fires their listeners, which write the same values back into
			// the application's stWifiAP.
			wifiAPEnableCheckBox.setChecked(true);
		} else {
			wifiAPEnableCheckBox.setChecked(false);
		}
		if (wifiAP.bHideSSID == 1) {
			wifiAPHideSSIDCheckBox.setChecked(true);
		} else {
			wifiAPHideSSIDCheckBox.setChecked(false);
		}

		// The channel is matched as text; for example iChannel 6 selects the entry "6" if the list
		// has it, and any channel not in the list falls back to the first entry.
		if (wifiAPChannelList.contains("" + wifiAP.iChannel)) {
			int i = wifiAPChannelList.indexOf("" + wifiAP.iChannel);
			wifiAPChannelSpinner.setSelection(i, true);
		} else {
			wifiAPChannelSpinner.setSelection(0, true);
		}

		wifiAPSSIDEdit.setText(wifiAP.szSSID);
		wifiAPPasswordEdit.setText(wifiAP.szPassWord);
	}

	/**
	 * ap设置事件
	 */
	private void wifiApAction() {
		wifiAPCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifiAPSettingDialog.dismiss();
			}
		});
		wifiAPOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int length = wifiAPPasswordEdit.getText().toString().length();
				if (length < 8) {
					// Rejects passwords shorter than 8 characters; the input filter already stops
					// more than 32.
					ToastUtils.showToast(DeviceServerSettingActivity.this, "密码长度限制8-32位,当前:" + length);
					return;
				}

				// The dialog values are written straight into the application's stWifiAP object,
				// which controlWifi sends as part of the Wi-Fi payload.
				wifiAP = mcu.getWifi().stWifiAP;

				if (wifiAPHideSSIDCheckBox.isChecked()) {
					wifiAP.bHideSSID = 1;
				} else {
					wifiAP.bHideSSID = 0;
				}

				// The selected channel text is parsed back to an int, so every entry in
				// local_setting_wifi_ap_channel_array must be numeric.
				wifiAP.iChannel = Integer.parseInt((String) wifiAPChannelSpinner.getSelectedItem());
				wifiAP.szSSID = wifiAPSSIDEdit.getText().toString();
				wifiAP.szPassWord = wifiAPPasswordEdit.getText().toString();
				// The command is only sent when the device allows hotspot changes; the edited
				// values still stay in the shared object either way.
				if (mcu.getWifi() != null) {
					if (mcu.getWifi().stWifiAP.bEnableSetting == 1) {
						controlWifi(deviceId);
					}
				}

				wifiAPSettingDialog.dismiss();
			}
		});
		wifiAPEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The enable flag is written into the shared object as soon as the box changes,
				// even if the dialog is later cancelled.
				wifiAP = mcu.getWifi().stWifiAP;
				if (isChecked) {
					wifiAP.bEnable = 1;
				} else {
					wifiAP.bEnable = 0;
				}

			}
		});
		wifiAPHideSSIDCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wifiAP = mcu.getWifi().stWifiAP;
				if (isChecked) {
					wifiAP.bHideSSID = 1;
				} else {
					wifiAP.bHideSSID = 0;
				}
			}
		});
	}

	/**
	 * Toolbar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; every item, home included, returns false.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			DeviceServerSettingActivity.this.finish();
		}
		break;
		default:
		}
		return false;
	}

	/**
	 * 注册接收数据
	 * 通过EventBus.getDefault().register(this) and .unregister(this)
	 *
	 * @param geventBusMessage
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage geventBusMessage) {
		// The payload array is read as sub-method, result code, then a third Integer; the message
		// type is checked only after these casts.
		int iSubMethod = (Integer) geventBusMessage.getObjectArray()[0];
		int result = (Integer) geventBusMessage.getObjectArray()[1];
		((Integer) geventBusMessage.getObjectArray()[2]).intValue();
		// Only messages of type 1601 update the result dialog or show toasts; other types are
		// ignored.
		if (geventBusMessage.getMessageType() == 1601) {

			// 判断命令类型
			switch(iSubMethod){
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS:
				// For the server command, result 0 and BVCU_RESULT_E_SEVERINTERNAL are both shown
				// as success; any other code is shown as failure with the code in brackets.
				if ((result == 0)|| (result == BVCU_Result.BVCU_RESULT_E_SEVERINTERNAL)) {
					cmdResultItemOne.success(getString(R.string.BwSuccessfulApplication));
				}else{
					cmdResultItemOne.fail(getString(R.string.applicationOfFailure)+"["+result+"]");
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI:
				// A hotspot reply goes to the third dialog row while the apply dialog is showing;
				// otherwise, as after saving from the hotspot dialog, it is shown as a toast.
				if (cmdResultDialog!=null&&cmdResultDialog.isShowing()) {
					if (result == 0) {
						cmdResultItemThree.success(getString(R.string.BwSuccessfulApplication));
					}else{
						cmdResultItemThree.fail(getString(R.string.applicationOfFailure)+"["+result+"]");
					}
				}else{
					if (result == 0) {
						ToastUtils.showToast(DeviceServerSettingActivity.this, getString(R.string.HotspotConfiguration)+getString(R.string.Success));
					}else{
						ToastUtils.showToast(DeviceServerSettingActivity.this, getString(R.string.HotspotConfiguration)+getString(R.string.Fail));
					}
				}
				break;
			case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL:
				if (result == 0) {
					cmdResultItemTwo.success(getString(R.string.BwSuccessfulApplication));
				}else{
					cmdResultItemTwo.fail(getString(R.string.applicationOfFailure)+"["+result+"]");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hides the soft keyboard when the background layout is tapped.
	 */
	private class btnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == rLayout.getId()) {
				InputMethodManager imm = (InputMethodManager) DeviceServerSettingActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Copies the form into the shared bServers object and sends it as a single-item control
	 * payload; the port and keep-alive fields are parsed as integers, which the OK handler's empty
	 * checks come before.
	 */
	private void controlServers(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS;
		bvcuCommand.szTargetID = szTargetID;
		Log.i(TAG, "deviceId--->" + szTargetID);
		bvcuCommand.stMsgContent = new BVCU_CmdMsgContent();
		bServers.stRegisterServer.szAddr = ipEdit.getText().toString();
		bServers.stRegisterServer.iPort = Integer.parseInt(portEdit.getText()
				.toString());

		// Credentials are taken from the form only for IDs without the "PU_" prefix; other IDs
		// keep the stored values, since their rows are hidden.
		if (!deviceId.startsWith("PU_")) {
			bServers.stRegisterServer.szUserName = usernameEdit.getText().toString();
			bServers.stRegisterServer.szPassword = passwordEdit.getText().toString();
		}

		bServers.stRegisterServer.iKeepAliveTimeout = Integer.parseInt(keepAliveEdit.getText().toString());
		bServers.stRegisterServer.iProto = protoPosition;

		bvcuCommand.stMsgContent.pData = bServers;
		bvcuCommand.stMsgContent.iDataCount = 1;
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	private void controlOnline(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL;
		bvcuCommand.szTargetID = szTargetID;
		bvcuCommand.iTargetIndex = 0;
		bvcuCommand.stMsgContent = new BVCU_CmdMsgContent();
		// Ethernet, or Wi-Fi with radio unchecked, also turns the hotspot off in the shared Wi-Fi
		// object, so the hotspot command sent later carries bEnable = 0.
		if (checkBoxEthernet.isChecked()) {
			tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_ETHERNET;
			if (mcu.getWifi() != null) {
				mcu.getWifi().stWifiAP.bEnable = 0;
			}
		} else if (checkBoxCallNetwork.isChecked() && !checkBoxWIFI.isChecked()) {
			tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_RADIO;
		} else if (checkBoxWIFI.isChecked() && !checkBoxCallNetwork.isChecked()) {
			tempI = BVCU_PU_ONLINE_THROUGH.BVCU_PU_ONLINE_THROUGH_WIFI;
			if (mcu.getWifi() != null) {
				mcu.getWifi().stWifiAP.bEnable = 0;
			}
		}
		// Writes the same channel into the 7-by-6 block of entries, rows 0 to 6 and columns 0 to 5
		// of stRCO, so every entry is sent with the chosen channel.
		for (int i = 0; i < 6; i++) {
			onlineControl.stRCO[0][i].iThrough = tempI;
			onlineControl.stRCO[1][i].iThrough = tempI;
			onlineControl.stRCO[2][i].iThrough = tempI;
			onlineControl.stRCO[3][i].iThrough = tempI;
			onlineControl.stRCO[4][i].iThrough = tempI;
			onlineControl.stRCO[5][i].iThrough = tempI;
			onlineControl.stRCO[6][i].iThrough = tempI;
		}

		bvcuCommand.stMsgContent.pData = onlineControl;
		bvcuCommand.stMsgContent.iDataCount = 1;
		mcu.getConnection().sendCmd(bvcuCommand);

		// The hotspot command follows 500 ms later only if the device allows hotspot changes, so
		// the third result row stays unset otherwise.
		if (mcu.getWifi() != null) {
			if (mcu.getWifi().stWifiAP.bEnableSetting == 1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						controlWifi(deviceId);
					}
				}, 500);
			}
		}
	}

	private void controlWifi(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI;
		bvcuCommand.szTargetID = szTargetID;
		bvcuCommand.iTargetIndex = 0;
		bvcuCommand.stMsgContent = new BVCU_CmdMsgContent();

		// Sends the whole Wi-Fi object from the application, including any stWifiAP changes made
		// by the dialog or controlOnline.
		bvcuCommand.stMsgContent.pData = mcu.getWifi();
		bvcuCommand.stMsgContent.iDataCount = 1;
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	private void controlReStrat() {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_REBOOT;
		bvcuCommand.szTargetID = deviceId;

		// No target index or payload is set for the reboot command.
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	private void queryServers(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS;
		bvcuCommand.szTargetID = szTargetID;
		// Query commands carry only method, sub-method and target; replies are handled elsewhere
		// and are expected to update the application's objects.
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	private void queryOnline(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL;
		bvcuCommand.szTargetID = szTargetID;
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	private void queryWifi(String szTargetID) {
		BVCU_Command bvcuCommand = new BVCU_Command();
		bvcuCommand.iMethod = BVCU_Method.BVCU_METHOD_QUERY;
		bvcuCommand.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI;
		bvcuCommand.szTargetID = szTargetID;
		mcu.getConnection().sendCmd(bvcuCommand);
	}

	/**
	 * Checks the port text after each edit and removes the last typed character when the value
	 * leaves 1 to 65535 or exceeds 5 digits.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = portEdit.getSelectionStart();
			editEnd = portEdit.getSelectionEnd();
			// Empty text is allowed so the field can be cleared; the OK handler rejects an empty
			// port.
			if (!temp.toString().equals("")) {
				if (temp.length() > 5 || Integer.valueOf(temp.toString()) > 65535
						|| Integer.valueOf(temp.toString()) < 1) {
					Toast.makeText(DeviceServerSettingActivity.this, getString(R.string.portRange), Toast.LENGTH_SHORT).show();
					// Removes the selected range, or the single character before the cursor; for
					// example, a text of "65539" with the cursor at 5 deletes index 4, leaving
					// "6553" with the cursor at 4.
					int deleteStart = editStart > 0 ? editStart - 1 : 0;
					s.delete(deleteStart, editEnd > deleteStart ? editEnd : deleteStart + 1);
					int tempSelection = deleteStart;
					// Setting the text fires this watcher again; the shortened value is back in
					// range, so nothing more is removed.
					portEdit.setText(s);
					portEdit.setSelection(Math.min(tempSelection, portEdit.getText().length()));
				}
			}
		}
	};

	@Override
	public void finish() {
		// Unregisters before the activity finishes, so no further replies reach this screen.
		EventBus.getDefault().unregister(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Checked first because finish may already have unregistered this activity.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
