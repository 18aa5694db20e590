/*
 * Shows a LAN device's battery level, taken from the power config cached on the LAN settings
 * activity. The activity registers itself with the application on create and clears that
 * registration on finish.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

public class LANPowerActivity extends MainBaseActivity implements View.OnClickListener {

	private static final String TAG = "LanAudioIn";

	private MCUApplication mcu;
	private LSCT_Device device;

	private BVCU_PUCFG_Power pucfgPower;
	private TextView powerText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_power);
		ColorUtils.setStatusBarColor(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.lan_power_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mcu = (MCUApplication) getApplicationContext();
		mcu.setLanPowerActivity(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		powerText = (TextView) findViewById(R.id.power_text);
	}

	private void initData() {
		Intent intent = getIntent();
		device = new Gson().fromJson(intent.getStringExtra("device"), LSCT_Device.class);
		// Read from the settings activity's cache rather than requested from the device; when it
		// is null, the fallback text below is shown.
		pucfgPower = mcu.getLanSettingActivity().pucfgPower;
		if (pucfgPower != null) {
			// Integer division truncates, so 87450 is shown as "87 %".
			powerText.setText(pucfgPower.iBatteryPower / 1000+" %");
		} else {
			powerText.setText("获取数据失败");
		}
	}

	private void initAction() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Clears the registration made in onCreate so the application no longer points at this
		// closed screen.
		mcu.setLanPowerActivity(null);
	}

	@Override
	public void onClick(View v) {

	}
}
