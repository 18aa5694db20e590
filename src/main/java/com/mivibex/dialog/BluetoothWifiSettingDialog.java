/*
 * Edits Wi-Fi client settings. The SSID and WPA key are loaded from stGeneral of the application's
 * BVCU_PUCFG_Wifi and written back on OK, but only after both pass a non-empty check. Two radio
 * groups switch between automatic and manual IP and DNS, record the choice in tempDHCP and
 * tempDNS, and show or hide helper views; choosing manual IP forces manual DNS. onCreate finds the
 * views, then initData loads the values and initAction wires the listeners.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class BluetoothWifiSettingDialog extends Dialog {
	/**
	 * Each is 1 when the automatic button of its group is checked and 0 for manual. Both start at
	 * 0 until their group changes.
	 */
	private int tempDHCP,tempDNS;

	private Context context;
	private EditText ssidEditText;
	private EditText passwordEditText;

	private Button mButtonOk;
	private Button mButtonCancle;

	private EditText ipEdit,netMaskEdit,gatewayEdit,mainDNS,secondDNS;
	private View ipView,dnsView,dnsAutoView;
	private RadioGroup ipGroup;
	private RadioGroup dnsGroup;
	private RadioButton ipEnableRadioButton,ipDisableRadioButton;
	private RadioButton dnsEnableRadioButton,dnsDisableRadioButton;
	private MCUApplication mcu;
	private BVCU_PUCFG_Wifi dialogPucfgWifi;

	public BluetoothWifiSettingDialog(Context context) {
		super(context, R.style.bw_dialog);
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_wifi_setting_dialog);
		ssidEditText = (EditText) findViewById(R.id.dialog_bluetooth_name_edit_wifi);
		passwordEditText = (EditText) findViewById(R.id.dialog_bluetooth_address_edit_wifi);
		mButtonOk = (Button) findViewById(R.id.bluetooth_edittext_dialog_set_ok_wifi);
		mButtonCancle = (Button) findViewById(R.id.bluetooth_edittext_dialog_set_cancel_wifi);
		
		ipGroup = (RadioGroup) this.findViewById(R.id.bluetooth_IP_radio_group_wifi);
		dnsGroup = (RadioGroup) this.findViewById(R.id.bluetooth_dns_radio_group_wifi);
		ipView = this.findViewById(R.id.bluetooth_view_hide_wifi);
		dnsView = this.findViewById(R.id.bluetooth_view_dns_hide_wifi);
		dnsAutoView = this.findViewById(R.id.bluetooth_dns_automatic_hide_wifi);
		ipEnableRadioButton = (RadioButton) this.findViewById(R.id.bluetooth_ip_automatic_wifi);
		ipDisableRadioButton = (RadioButton) this.findViewById(R.id.bluetooth_ip_manual_wifi);
		dnsEnableRadioButton = (RadioButton) this.findViewById(R.id.bluetooth_dns_automatic_wifi);
		dnsDisableRadioButton = (RadioButton) this.findViewById(R.id.bluetooth_dns_manual_wifi);
		ipEdit = (EditText) this.findViewById(R.id.bluetooth_ethernet_ip_edit_wifi);
		netMaskEdit = (EditText) this.findViewById(R.id.bluetooth_ethernet_subnet_mask_edit_wifi);
		gatewayEdit = (EditText) this.findViewById(R.id.bluetooth_ethernet_gateway_edit_wifi);
		mainDNS = (EditText) this.findViewById(R.id.bluetooth_ethernet_dns_edit_wifi);
		secondDNS = (EditText) this.findViewById(R.id.bluetooth_ethernet_dns_edit2_wifi);
		
		initData();
		initAction();
	}

	private void initData() {
		// Raises dnsAutoView to the top of its parent's drawing order before any listener toggles
		// its visibility.
		dnsAutoView.bringToFront();
		dialogPucfgWifi = mcu.getWifi();
		String name = dialogPucfgWifi.stGeneral.szSSID;
		ssidEditText.setText(name);
		
		String password = dialogPucfgWifi.stGeneral.szWPAKey;
		passwordEditText.setText(password);
	}
	
	private void initAction() {
		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SSID is checked first, then the key. Each failure shows a toast and leaves
				// the dialog open, and both values are copied into stGeneral only when both are
				// non-empty.
				if(ssidEditText.getText().toString().equals("")){
					Toast.makeText(context, "ssid不能为空", Toast.LENGTH_SHORT).show();
				}else if(passwordEditText.getText().toString().equals("")){
					Toast.makeText(context, "密钥不能为空", Toast.LENGTH_SHORT).show();
				}else{
					dialogPucfgWifi.stGeneral.szSSID = ssidEditText.getText().toString();
					dialogPucfgWifi.stGeneral.szWPAKey = passwordEditText.getText().toString();
					dismiss();
				}
			}
		});
		
		mButtonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Automatic IP shows ipView and hides dnsAutoView. Manual IP hides ipView, shows
				// dnsAutoView and checks the manual DNS button if it is not already checked, which
				// fires the DNS group listener below and sets tempDNS to 0.
				if (checkedId == ipEnableRadioButton.getId()) {
					tempDHCP = 1;
					ipView.setVisibility(View.VISIBLE);
					dnsAutoView.setVisibility(View.GONE);
				} else if (checkedId == ipDisableRadioButton.getId()) {
					tempDHCP = 0;
					ipView.setVisibility(View.GONE);
					dnsAutoView.setVisibility(View.VISIBLE);
					if(!dnsDisableRadioButton.isChecked()){
						dnsDisableRadioButton.setChecked(true);
						}
				}
			}
		});
		dnsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching DNS to automatic shows dnsView and clears both DNS fields, so any
				// servers typed earlier are dropped. Manual hides dnsView but keeps the field
				// contents.
				if (checkedId == dnsEnableRadioButton.getId()) {
					tempDNS = 1;
					dnsView.setVisibility(View.VISIBLE);
					mainDNS.setText("");
					secondDNS.setText("");
				} else if (checkedId == dnsDisableRadioButton.getId()) {
					tempDNS = 0;
					dnsView.setVisibility(View.GONE);
				}
			}
		});

		// These empty listeners make the three views clickable, so taps that land on them are
		// consumed instead of reaching the views behind them.
		ipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		dnsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		dnsAutoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back dismisses like Cancel and consumes the key, so stGeneral keeps its previous values.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
