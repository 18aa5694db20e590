/*
 * Collects a device name and address from the user, checks them, and on success hands both to the
 * BluetoothDeviceActivity that opened the dialog. The constructor takes the application and
 * activity from the context, onCreate inflates the layout and finds the views, and initData wires
 * the OK and Cancel buttons; the back key only closes the dialog.
 */
package com.mivibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.mcu.BluetoothDeviceActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

public class BluetoothAddDeviceDialog extends Dialog{
	
	private Context context;
	private EditText nameEditText;
	private EditText addressEditText;
	private Button mButtonOk;
	private Button mButtonCancle;
	private MCUApplication mcu;
	private BluetoothDeviceActivity activity;
	public BluetoothAddDeviceDialog(Context context) {
		super(context,R.style.bw_dialog);
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		// The context must be a BluetoothDeviceActivity, otherwise this cast throws
		// ClassCastException and the dialog is never built.
		activity = (BluetoothDeviceActivity)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_add_device_dialog);
		nameEditText = (EditText) findViewById(R.id.dialog_bluetooth_name_edit);
		addressEditText = (EditText) findViewById(R.id.dialog_bluetooth_address_edit);
		mButtonOk = (Button) findViewById(R.id.bluetooth_edittext_dialog_set_ok);
		mButtonCancle = (Button) findViewById(R.id.bluetooth_edittext_dialog_set_cancel);
		initData();
	}

	private void initData() {
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, each showing a short
				// toast: empty name, then empty address, then an address rejected by
				// BVCommonUtils.isMAC; the dialog stays open so the user can correct the input.
				if(nameEditText.getText().toString().equals("")){
					Toast.makeText(context,context.getString(R.string.DeviceNameCanNotBeEmpty), Toast.LENGTH_SHORT).show();
				}else if(addressEditText.getText().toString().equals("")){
					Toast.makeText(context,context.getString(R.string.MACCanNotBeEmpty), Toast.LENGTH_SHORT).show();
				}else if(!BVCommonUtils.isMAC(addressEditText.getText().toString())){
					Toast.makeText(context,context.getString(R.string.MACFormat), Toast.LENGTH_SHORT).show();
				}else{
					// Reached only when all three checks pass. The texts are read again after
					// dismissing and passed to the activity as name and address.
					dismiss();
					activity.initListData(nameEditText.getText().toString(), addressEditText.getText().toString());
				}
			}
		});
		
		mButtonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the dialog and returns true, so the key is consumed here and default
		// handling is skipped.
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
