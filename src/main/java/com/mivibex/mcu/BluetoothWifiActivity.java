/*
 * Lets the user view and change a remote device's Wi‑Fi settings over the Bluetooth link held by
 * the application object. On open and on refresh it sends two query commands, one for the Wi‑Fi
 * config and one for the SSID scan, then shows a wait dialog and arms a 3‑second timeout on the
 * handler. Replies arrive as "wifiControl" and "wifiSSID" broadcasts. These fill the SSID and key
 * fields, the signal bar, and a scan list ordered strongest first. The OK button sends the edited
 * SSID and key back as a control command, and it only proceeds once a "wifiControl" reply has set
 * pucfgWifi. The receiver is registered in initDate and unregistered in onDestroy.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_WIFI_SCAN;
import com.mivibex.adapter.BluetoothWifiAdapter;
import com.mivibex.adapter.LSCT_Command;
import com.mivibex.adapter.LSCT_MajorMethod;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bluetooth.BluetoothSocketComm;
import com.mivibex.common.ListViewSelectAdapter;
import com.mivibex.common.SharedTools;
import com.mivibex.dialog.BluetoothConnectWatiDialog;
import com.mivibex.dialog.BluetoothWifiHotspotDialog;
import com.mivibex.dialog.BluetoothWifiSettingDialog;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluetoothWifiActivity extends MainBaseActivity{
	private String TAG = "BluetoothWifiActivity";
	
	private Toolbar allSettingCenterToolbar;
	private TextView textViewSelect;
	private ListView listViewSelect;
	private ListViewSelectAdapter lAdapterSelect;
	private ImageView imageViewSelect;
	private RelativeLayout relativeLayoutSelect;
	private List<String> listSelect;
	/**
	 * Position of the last item picked in the select drop list; written by its item click
	 * listener.
	 */
	private int tempSelect;
	private SharedTools sharedTools;
	
	private RelativeLayout rLayout;
	private CheckBox checkBox;
	
	private Button hotspotButton;
	private Button highButton;
	
	private Button buttonOK;
	private Button reStartButton;
	private Button reFreshButton;
	private MCUApplication mcu;
	private Receiver mReceiver;
	
	/**
	 * 1 while the checkbox is ticked and 0 otherwise, kept in step by the checkbox's change
	 * listener.
	 */
	private int tempCheckBox;
	private ProgressBar bar;
	private EditText ssidEditText;
    private EditText passwordEditText;
    private ListView wifiSsidListView;
    
    private TextView ssidCheckText;

    
    private BluetoothSocketComm comm;    
    private BluetoothWifiAdapter wifiAdapter; 
    private BluetoothConnectWatiDialog bWatiDialog;
    
    
    /**
     * Wi‑Fi config read from the application when a "wifiControl" broadcast arrives; it stays null
     * until then, and while null the OK button refuses to send.
     */
    private BVCU_PUCFG_Wifi pucfgWifi;
    
    private BVCU_WIFI_SCAN wifiScan;
    private List<String> ssidList;
    private List<Integer> levelList;
    
    /**
     * Holds the scan result's own level array, not a copy, so sorting through it reorders
     * wifiScan.level itself.
     */
    private int tempArr[];
    private ArrayList<String> tempSsidList;
    private ArrayList<Integer> tempLevelList;
    private TextView barText;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_wifi);
		allSettingCenterToolbar = findViewById(R.id.bluetooth_wifi_layout1);
	    setSupportActionBar(allSettingCenterToolbar);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    sharedTools = new SharedTools(BluetoothWifiActivity.this);
	    sharedTools.setShareBoolean("listView", true);
	    
	    mcu = (MCUApplication) getApplication();
	    initView();	    
	    initDate();
	    initAction();
	    
	}
    
	/**
	 * Takes the shared Bluetooth link and registers the broadcast receiver before any query is
	 * sent, so a fast reply already has a listener.
	 */
	private void initDate() {
		comm = mcu.getComm();
		registerReceiver();
		mcu.setClickFlag(true);
		bWatiDialog = new BluetoothConnectWatiDialog(this, false);
		// When disconnected nothing is sent and no timeout is armed, so the fields stay empty and
		// pucfgWifi stays null.
		if(comm.isConnected()) {
			bWatiDialog.show();
			LSCT_Command cmd = new LSCT_Command();
			cmd.destMac = comm.getDeviceAddress();
			cmd.srcMac = comm.getLocalAddress();
			cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
			cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET;		    
		    // One command object is reused for both queries; only the sub-method changes between
		    // the config query and the SSID scan query.
		    int i = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
		    Log.i(TAG, "wifi-i--->"+i);
		    cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID;		    
		    int j = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
            Log.i(TAG, "ssid-i--->"+j);
            // Message 4 is the timeout. If bWatiDialog is still set after 3000 ms, meaning no
            // "wifiControl" reply cleared it, the handler reports failure and closes the dialog.
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessageDelayed(msg, 3000);
            ssidCheckText.setText(getString(R.string.QueryDeviceWifiSsid));
		}else {
			Toast.makeText(BluetoothWifiActivity.this, getString(R.string.BluetoothDisconnect), Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initView() {
		listViewSelect = (ListView) findViewById(R.id.wifi_select_list);
		textViewSelect = (TextView) findViewById(R.id.wifi_click_item_select_name);
		relativeLayoutSelect = (RelativeLayout) findViewById(R.id.bluetooth_wifi_pattern_select);		
		imageViewSelect = (ImageView) findViewById(R.id.wifi_click_item_select_image);
		
		rLayout = (RelativeLayout) findViewById(R.id.bluetooth_wifi_layout3);//获取ID，目的是关闭。
		hotspotButton = (Button) findViewById(R.id.wifi_setting_button_hotspot);
		highButton = (Button) findViewById(R.id.wifi_setting_button_high);
		checkBox = (CheckBox) findViewById(R.id.bluetooth_wifi_checkbox);
		bar = (ProgressBar) findViewById(R.id.pb_progressbar);
		barText = (TextView) findViewById(R.id.wifi_signal_intensity_progressbar_text);
		
		buttonOK = (Button) findViewById(R.id.wifi_setting_button_ok);
		reStartButton = (Button) findViewById(R.id.wifi_setting_button_reStrat);
		reFreshButton = (Button) findViewById(R.id.wifi_setting_button_refresh);
		
		ssidEditText = (EditText) findViewById(R.id.dialog_bluetooth_name_edit_wifi2);
		passwordEditText = (EditText) findViewById(R.id.dialog_bluetooth_address_edit_wifi2);
		wifiSsidListView = (ListView) findViewById(R.id.wifi_ssid_level_listview);
		ssidCheckText = (TextView) findViewById(R.id.wifi_ssid_list_check);
		
	}
	private void initAction() {
		rLayout.setOnClickListener(new btnClick());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked==true) {
					tempCheckBox = 1;
				}else {
					tempCheckBox = 0;
				}
			}
		});
		
		// Tapping the header toggles the drop list between shown and hidden and flips the arrow
		// icon to match.
		relativeLayoutSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listViewSelect.getVisibility()==View.GONE) {
					listViewSelect.setVisibility(View.VISIBLE);
					imageViewSelect.setImageResource(R.drawable.listview_up_icon);
				}
				else {
					listViewSelect.setVisibility(View.GONE);
					imageViewSelect.setImageResource(R.drawable.listview_down_icon);
				}
			}
		});
		// Highlights the chosen row, copies its text into the header, collapses the list and
		// remembers the position in tempSelect.
		listViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lAdapterSelect.setSelectedPosition(position);
				lAdapterSelect.notifyDataSetChanged();
				textViewSelect.setText(listSelect.get(position));
				imageViewSelect.setImageResource(R.drawable.listview_down_icon);
				listViewSelect.setVisibility(View.GONE);
				tempSelect = position;
			}
		});
		hotspotButton.setOnClickListener(new View.OnClickListener() {
			// 点击时调用一个定制的Dialog
			@Override
			public void onClick(View v) {
				// 第一步：构造Dialog对象
				BluetoothWifiHotspotDialog myDialog = new BluetoothWifiHotspotDialog(BluetoothWifiActivity.this);
				// 取得Dialog对象的Window属性
				Window dialogWindow = myDialog.getWindow();
				// 设置Dialog的显示效果
				dialogWindow.setGravity(Gravity.CENTER);				
				dialogWindow.setWindowAnimations(R.style.bw_dialog_style);
				// 以对话框的形式显示在Activity的最上方
				myDialog.show();		
			}
		});
		
		highButton.setOnClickListener(new View.OnClickListener() {
			// 点击时调用一个定制的Dialog
			@Override
			public void onClick(View v) {
				// 第一步：构造Dialog对象
				BluetoothWifiSettingDialog myDialog = new BluetoothWifiSettingDialog(BluetoothWifiActivity.this);
				// 取得Dialog对象的Window属性
				Window dialogWindow = myDialog.getWindow();
				// 设置Dialog的显示效果
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setWindowAnimations(R.style.bw_dialog_style);
				// 以对话框的形式显示在Activity的最上方
				myDialog.show();
				
		        
			}
		});
		
		// The checks run in order: empty SSID, then empty password, then missing config. The first
		// check that fails shows its toast and nothing is sent.
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//提交对应修改参数
				if(ssidEditText.getText().toString().equals("")){
					Toast.makeText(BluetoothWifiActivity.this, getString(R.string.SSIDCanNotBeEmpty), Toast.LENGTH_SHORT).show();
				}else if(passwordEditText.getText().toString().equals("")){
					Toast.makeText(BluetoothWifiActivity.this, getString(R.string.SecretKeyCanNotBeEmpty), Toast.LENGTH_SHORT).show();
				}else if(pucfgWifi == null) {
					Toast.makeText(BluetoothWifiActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
				}else {
					//下发命令
					pucfgWifi.stGeneral.szSSID = ssidEditText.getText().toString();
					pucfgWifi.stGeneral.szWPAKey = passwordEditText.getText().toString();
					LSCT_Command cmd = new LSCT_Command();
					cmd.destMac = comm.getDeviceAddress();
			        cmd.srcMac = comm.getLocalAddress();	            
		            cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
		            cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET;
		            // The payload object is read from the application through getWifi(), after the
		            // edited SSID and key were written into pucfgWifi.
		            cmd.object = mcu.getWifi();
		            int i = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
		            Log.i(TAG, "wifi-commit-i--->"+i);
		            // A non-zero return from sendMessage is treated as failure and ends the
		            // handler. On zero, the application's result is only logged.
		            if(i != 0){
		            	Toast.makeText(BluetoothWifiActivity.this, getString(R.string.applicationOfFailure), Toast.LENGTH_SHORT).show();
		            	return ;
		            }
		            Log.i(TAG, "result---"+mcu.getResult());
				}
			}
		});
		
		// Sends a reboot control command. The toast reflects only the sendMessage return code,
		// with 0 counted as success.
		reStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LSCT_Command cmd = new LSCT_Command();
				cmd.destMac = comm.getDeviceAddress();
		        cmd.srcMac = comm.getLocalAddress();		        
	            cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_CONTROL;
	            cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT;
	            
	            int i = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
	            if(i == 0){
	            	Toast.makeText(BluetoothWifiActivity.this, getString(R.string.restartSuccess), Toast.LENGTH_SHORT).show();
	            }else {
	            	Toast.makeText(BluetoothWifiActivity.this, getString(R.string.restartFail), Toast.LENGTH_SHORT).show();
	            }
	            Log.i(TAG, "reStart-i--->"+i);
			}
		});
		
		// Repeats the queries from initDate. The wait dialog is recreated if a reply or the
		// timeout has nulled it. Any pending timeout is removed before a new one is armed, so an
		// older timer cannot cut the new wait short.
		reFreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(comm.isConnected()) {
					if(bWatiDialog == null) {
						bWatiDialog = new BluetoothConnectWatiDialog(BluetoothWifiActivity.this, false);
					}			
					bWatiDialog.show();
					LSCT_Command cmd = new LSCT_Command();
					cmd.destMac = comm.getDeviceAddress();
					cmd.srcMac = comm.getLocalAddress();
					cmd.iMethod = LSCT_MajorMethod.LSCT_METHOD_QUERY;
					cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET;	
					int i = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
					Log.d(TAG, "wifi-i--->"+i);
					cmd.iSubMethod = LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID;	
					int j = comm.sendMessage(mcu.getConnection().packageCmdData(cmd));
					Log.i(TAG, "ssid-i--->"+j);
					ssidCheckText.setText(getString(R.string.QueryDeviceWifiSsid));
					handler.removeMessages(4);
					Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessageDelayed(msg, 3000);
				}else {
					Toast.makeText(BluetoothWifiActivity.this, getString(R.string.BluetoothDisconnect), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Picking a scanned network copies its SSID into the edit field and clears the password,
		// so a key must be typed for the chosen network. The position indexes ssidList, the same
		// list the adapter was built from.
		wifiSsidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ssidEditText.setText(ssidList.get(position));
				passwordEditText.setText("");
			}			
		});
	}
	
    /**
     * Created as a field, so it runs on the main thread and may touch views. Only what 4 is
     * handled. A non-null bWatiDialog there means no config reply came in time. The click flag is
     * reset in either case.
     */
    private Handler handler = new Handler(){    	
		public void handleMessage(Message message){
			switch (message.what) {
			case 4:
				if(bWatiDialog != null) {
					Toast.makeText(BluetoothWifiActivity.this, getString(R.string.obtainFail), Toast.LENGTH_SHORT).show();
					bWatiDialog.dismiss();
					bWatiDialog = null;
				}
				mcu.setClickFlag(true);
				break;
			}
			super.handleMessage(message);
		}
	};
	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wifiControl");
		filter.addAction("wifiSSID");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * "wifiControl" dismisses and nulls the wait dialog, so a pending timeout then only resets the
	 * click flag. It then copies SSID, key and signal level into the UI; for example, a level of
	 * 70 sets the bar to 70 and the text to "70". "wifiSSID" rebuilds the scan list.
	 */
	private class Receiver extends BroadcastReceiver {	
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "getAction()--->" + intent.getAction());
            if (intent.getAction().equals("wifiControl")) {
            	if(bWatiDialog != null) {
            		bWatiDialog.dismiss();
            	}
            	bWatiDialog = null;
            	pucfgWifi = mcu.getWifi();
            	String ssidName = pucfgWifi.stGeneral.szSSID;
            	ssidEditText.setText(ssidName);
            	String password = pucfgWifi.stGeneral.szWPAKey;
            	passwordEditText.setText(password);
            	int level = pucfgWifi.iSignalLevel;
            	bar.setProgress(level);
            	barText.setText(""+level);
            }else if(intent.getAction().equals("wifiSSID")) {
            	wifiScan = mcu.getWifiScan();
            	ssidList = new ArrayList<String>();
            	levelList = new ArrayList<Integer>();
            	// Both locals refer to the scan's own arrays, so the swap sort below reorders
            	// wifiScan.level and wifiScan.SSID in place and keeps each SSID beside its level.
            	tempArr = wifiScan.level;
            	String str[] = wifiScan.SSID; 
            	// Sort levels ascending, moving the SSIDs along with them
            	for(int i=0;i<tempArr.length-1;i++){
            		for(int j=i+1;j<tempArr.length;j++){
            			if(tempArr[i]>tempArr[j]){ 
                            int  temp = tempArr[i]; 
                            String sTemp = str[i]; 
                            tempArr[i] = tempArr[j]; 
                            str[i] = str[j]; 
                            tempArr[j] = temp; 
                            str[j] = sTemp; 
                        } 
            		}
            	}
            	// Inserting each SSID at index 0 reverses the ascending order. Levels 30, 80, 55
            	// for A, B, C sort to 30, 55, 80 with A, C, B, and the list becomes B, C, A.
            	tempSsidList = new ArrayList<String>();
            	for(String ssid: str) {
            		tempSsidList.add(0, ssid);
            	}           	
            	// returnWifiList receives the level array that is already sorted, so its sort
            	// leaves it unchanged. The reversal yields 80, 55, 30, matching B, C, A.
            	levelList = returnWifiList(wifiScan.level);
            	ssidList = tempSsidList;
            	wifiAdapter = new BluetoothWifiAdapter(ssidList, levelList, BluetoothWifiActivity.this);
            	wifiSsidListView.setAdapter(wifiAdapter);
            	wifiAdapter.notifyDataSetChanged();
            	ssidCheckText.setText(getString(R.string.QueryDeviceWifiSsidSuccess));
            }
		}
	}
	/**
	 * Sorts the given array ascending in place, then prepends each value, which returns the levels
	 * in descending order. The result is also kept in tempLevelList.
	 */
	private List<Integer> returnWifiList(int level[]) {
		tempLevelList = new ArrayList<Integer>();		
		Arrays.sort(level);
		for(int a: level) {
			tempLevelList.add(0, a);
		}
		return tempLevelList;
	}
	/**
	 * Unregisters the receiver added in initDate and drops any pending timeout so it cannot fire
	 * after teardown. It also clears the application's stored Wi‑Fi config, so the next open has
	 * no config until a new reply arrives.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		handler.removeMessages(4);
		if(bWatiDialog != null) {
			bWatiDialog.dismiss();
			bWatiDialog = null;
		}
		mcu.setWifi(null);
		super.onDestroy();
	}
	
	/**
	 * A tap on the background layout collapses the select list, resets its arrow and hides the
	 * soft keyboard.
	 */
	private class btnClick implements View.OnClickListener {	    
		public void onClick(View v) {
			if (v.getId() == rLayout.getId()) {
				listViewSelect.setVisibility(View.GONE);
				imageViewSelect.setImageResource(R.drawable.listview_down_icon);
				//点击空白处，键盘消失！
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
}
