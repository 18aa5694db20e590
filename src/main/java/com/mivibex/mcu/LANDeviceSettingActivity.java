/*
 * Drives a per-device LAN settings menu: the server, Wi-Fi, 4G, channel and power rows each open a
 * detail screen only once the data it needs is cached on the LAN setting activity held by the
 * application. Otherwise the row sends the missing query commands through the application's LAN
 * config tool and waits. For server, Wi-Fi and 4G the wait is a 5-second CountDownTimer that
 * checks the cache every 500 ms, opens the screen once the data is complete, and on expiry resends
 * whatever is still missing and restarts itself. The channel row uses the same timer but checks
 * only when it expires, and the power row uses its own dialog's check callback instead. The device
 * arrives as a JSON extra that is parsed for its name and MAC and forwarded unchanged to every
 * child screen, while a refresh button re-queries in the background and a firmware row sends a
 * picked .bin file to the device.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_PlatformAccess;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.lsct.LanUpgradeThread;
import com.mivibex.service.MCUApplication;

public class LANDeviceSettingActivity extends MainBaseActivity {

	private static final String TAG = "LANDeviceActivity";

	/**
	 * Timer types passed to startTimer; each selects which cache check the tick and finish
	 * callbacks run and which screen they open.
	 */
	private final int LAN_SERVER = 1;
	private final int LAN_WIFI = 2;
	private final int LAN_4G = 3;
	private final int LAN_PARAM = 4;

	private Toolbar lANDeviceSetToolbar;
	private MCUApplication mcu;
	private LinearLayout serverLayout, wifiLayout, network4GSettingLayout,
			deviceParamConfigLayout, powerLayout;
	private LinearLayout remoteUpgradeLayout;
	private Button refreshBtn;

	/**
	 * Raw JSON of the device from the launching intent, kept as a string so openLocalSetting can
	 * pass the same value on under the same "device" key.
	 */
	private String mDevice;

	private LSCT_Device device;

	/**
	 * Single shared countdown; startTimer cancels any running one first, so only one wait loop
	 * runs at a time, and every success or cancel path nulls it.
	 */
	private CountDownTimer timer;
	/**
	 * Wait dialog for the timer-driven and upgrade flows; the power row builds its own local
	 * dialog instead, which this field and finish never touch.
	 */
	private LANWaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_device_setting);
		lANDeviceSetToolbar = (Toolbar) findViewById(R.id.device_setting_layout1);
		setSupportActionBar(lANDeviceSetToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorUtils.setStatusBarColor(this);
		mcu = (MCUApplication) getApplication();
		// 记录该Activity到MCUApplication
		mcu.setLanDeviceSettingActivity(this);
		Intent intent = getIntent();
		Gson gson = new Gson();
		mDevice = intent.getStringExtra("device");
		// Gson parse of the extra; szName labels the screen and chDeviceMac addresses every query
		// and the upgrade. A missing extra makes Gson return null, and initView then throws on
		// device.szName.
		device = gson.fromJson(mDevice, LSCT_Device.class);
		initView();
		initAction();
	}

	private void initView() {
		TextView deviceNameTextview = (TextView) findViewById(R.id.device_setting_device_name);
		serverLayout = (LinearLayout) findViewById(R.id.device_setting_server);
		wifiLayout = (LinearLayout) findViewById(R.id.device_setting_server_wifi);
		network4GSettingLayout = (LinearLayout) findViewById(R.id.network_4g_connect_parameter_layout);
		deviceParamConfigLayout = (LinearLayout) findViewById(R.id.device_param_config_layout);
		powerLayout = (LinearLayout) findViewById(R.id.device_power_layout);
		// Power, upgrade, refresh and 4G rows are made visible here, so the layout's own
		// visibility for them does not decide what this screen shows.
		powerLayout.setVisibility(View.VISIBLE);
		remoteUpgradeLayout = (LinearLayout) findViewById(R.id.remote_upgrade_layout);
		remoteUpgradeLayout.setVisibility(View.VISIBLE);
		refreshBtn = (Button) findViewById(R.id.refresh_data_btn);
		refreshBtn.setVisibility(View.VISIBLE);
		network4GSettingLayout.setVisibility(View.VISIBLE);

		deviceNameTextview.setText(getString(R.string.currentDevice)
				+ ":(" + device.szName + ")");
	}

	private void initAction() {
		// 服务器连接参数设计
		serverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开服务连接参数Activity
				// 如果值不存在 ，则重新发送查询命令
				if (mcu.getLanSettingActivity().platformAccess != null
						&& mcu.getLanSettingActivity().onlineControl != null
						&& mcu.getLanSettingActivity().wifi != null
						&& (!hasMiviBex() || (hasMiviBex() && mcu
								.getLanSettingActivity().registerServerMap.size() != 0))
						&& (!hasGB28181Client() || (hasGB28181Client() && mcu
								.getLanSettingActivity().registerGB28181ServerMap.size() != 0))) {
					// Reached only when platform, online-control and Wi-Fi data are cached and,
					// for each platform type present, its register-server map is non-empty; for
					// example pa_type_all starting {0,4} with count 2 needs both maps filled.
					openLocalSetting(LANServerSettingActivity.class);

				} else {
					// Otherwise start the 5 s wait loop and send only the queries whose results
					// are still missing; the timer resends them on each expiry.
					startTimer(LAN_SERVER);
					showWaitDialog();

					if (mcu.getLanSettingActivity().platformAccess == null) {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM,
								device.chDeviceMac);
					}

					if (mcu.getLanSettingActivity().onlineControl == null) {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL,
								device.chDeviceMac);
					}

					if (mcu.getLanSettingActivity().wifi == null) {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
					}
					// Valid only after platform data (282) has arrived. Until then hasMiviBex()
					// is false and the register query waits for a later retry round.
					if (hasMiviBex() && mcu.getLanSettingActivity().registerServerMap.size() == 0) {
						queryRegisterServer();
					}

					if (hasGB28181Client() && mcu.getLanSettingActivity().registerGB28181ServerMap.size() == 0) {
						queryRegisterGB28181Server();
					}
				}
			}
		});
		// 点击Wifi设置
		wifiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 打开wifi设置Activity
				// 如果参数值为空则，重新发送查询命令
				if (mcu.getLanSettingActivity().wifi != null
						&& mcu.getLanSettingActivity().wifiScan != null) {
					// Needs both the Wi-Fi config and the SSID scan result; whichever is missing
					// gets its own query.
					openLocalSetting(LANWifiSettingActivity.class);
				} else {
					startTimer(LAN_WIFI);
					showWaitDialog();

					if (mcu.getLanSettingActivity().wifi == null) {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
					}
					if (mcu.getLanSettingActivity().wifiScan == null) {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID, device.chDeviceMac);
					}
				}
			}
		});
		// 4G连接参数设置
		network4GSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 4G data counts as present only when the application's radio network list has a
				// non-null first entry; a null list, an empty list or a null head all trigger the
				// query.
				if (mcu.getRadioNetworkList() != null && !mcu.getRadioNetworkList().isEmpty()
						&& mcu.getRadioNetworkList().get(0) != null) {
					openLocalSetting(LAN4GConnectSettingActivity.class);
				} else {
					startTimer(LAN_4G);
					showWaitDialog();

					// 发送查询4G参数命令
					mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_RADIONET, device.chDeviceMac);
				}
			}
		});
		deviceParamConfigLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// encoderChannel is the only data the channel screen waits for; the LAN_PARAM
				// timer checks it once, when the 5 s countdown ends.
				if (null == mcu.getLanSettingActivity().encoderChannel) {
					startTimer(LAN_PARAM);
					showWaitDialog();
					// 发送查询协议
					mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac);
				} else {
					openLocalSetting(LANChannelSettingActivity.class);
				}
			}
		});
		powerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The power row does not use startTimer: its dialog gets a check that turns true
				// once pucfgPower is cached, the arguments 500 and 8000, a failure toast, and a
				// finish callback that opens the power screen.
				if (null == mcu.getLanSettingActivity().pucfgPower) {
					// 发送查询协议
					mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_POWER, device.chDeviceMac);
					LANWaitDialog waitDialog = new LANWaitDialog(
							LANDeviceSettingActivity.this);
					waitDialog.setBtnText(getString(R.string.DataObtaining)
							+ "\n" + getString(R.string.ClickCancel));
					waitDialog.setCancelable(false);
					// Empty cancel callback: cancelling only closes the dialog, and the power
					// query already sent is left as it is.
					waitDialog.setCancelCallback(new Runnable() {
						@Override
						public void run() {
						}
					});
					waitDialog.setCheckCallback(500, new LANWaitDialog.CheckCallback() {

								@Override
								public boolean onCheck() {
									return mcu.getLanSettingActivity().pucfgPower != null;
								}
							}, 8000, new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(
											LANDeviceSettingActivity.this,
											getString(R.string.acquisitionFailure));
								}
							});
					waitDialog.setFinishCallback(new Runnable() {
						@Override
						public void run() {
							openLocalSetting(LANPowerActivity.class);
						}
					});
					waitDialog.show();
				} else {
					openLocalSetting(LANPowerActivity.class);
				}
			}
		});
		remoteUpgradeLayout.setOnClickListener(view -> {
			// Any MIME type is offered; the .bin check happens in onActivityResult on the picked
			// file's display name, and request code 101 routes the result there.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.SelectFirmwareUpgrade)), 101);

			ToastUtils.showToast(LANDeviceSettingActivity.this,
					getString(R.string.PleaseSelectFirmwareUpgrade));
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the cached results first so every screen-open check fails until fresh
				// replies arrive.
				mcu.getLanSettingActivity().clearData();
				// Five queries go out on a plain background thread, 400 ms apart, so the click
				// returns at once; register-server queries are not in this batch and are sent by
				// the server row once platform data exists again.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID, device.chDeviceMac);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL, device.chDeviceMac);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_RADIONET, device.chDeviceMac);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM, device.chDeviceMac);
					}
				}).start();
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id_ = item.getItemId();
		if (id_ == android.R.id.home) {
			finish();
		}
		// Always returns false, even after handling home, which calls finish and so also closes
		// the LAN setting activity.
		return false;
	}

	private void showWaitDialog() {
		// Replaces the field with a new dialog on each call; its button stops the wait loop and
		// closes the dialog, the only way for the user to end a retry loop that otherwise restarts
		// every 5 s while data is missing.
		waitDialog = new LANWaitDialog(this);
		waitDialog.setCancelable(false);
		waitDialog.show();
		waitDialog.setBtnText(getString(R.string.DataObtaining)
				+ "\n" + getString(R.string.ClickCancel));

		waitDialog.setBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (waitDialog != null) {
					waitDialog.cancel();
					waitDialog = null;
				}
			}
		});
	}

	private void openLocalSetting(Class<?> activity) {
		// Every child screen receives the same device JSON under "device" and opens with the
		// left-push animation.
		Intent intent = new Intent(this, activity);
		intent.putExtra("device", mDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
	}

	/**
	 * Type code 0 in any of the first pa_type_count entries of pa_type_all means MiviBex, and a
	 * count of 0 always gives false.
	 */
	private boolean hasMiviBex() {
		boolean has = false;
		LSCT_PlatformAccess platformAccess = mcu.getLanSettingActivity().platformAccess;
		if (platformAccess != null) {

			if (platformAccess.pa_type_count > 0) {
				// Bounded by both the count and the array length, so a count larger than the array
				// cannot index past its end.
				for (int j = 0; j < platformAccess.pa_type_count && j < platformAccess.pa_type_all.length; j++) {
					if (platformAccess.pa_type_all[j] == 0) {//0表示SMARTEYE
						has = true;
						break;
					}
				}
			}
		}
		return has;
	}

	/**
	 * Scans the whole pa_type_all array when pa_type_count is above 0, looking for type code 4.
	 */
	private boolean hasGB28181Client() {
		boolean has = false;
		LSCT_PlatformAccess platformAccess = mcu.getLanSettingActivity().platformAccess;
		if (platformAccess != null) {

			if (platformAccess.pa_type_count > 0) {
				for (int j = 0; j < platformAccess.pa_type_all.length; j++) {
					if (platformAccess.pa_type_all[j] == 4) {//4表示GB28181Client
						has = true;
						break;
					}
				}
			}
		}
		return has;
	}

	/**
	 * Sends one query per MiviBex slot and passes slot index j so each reply maps to its slot.
	 * Sends are spaced 300 ms apart on the calling thread.
	 */
	private void queryRegisterServer() {
		LSCT_PlatformAccess platformAccess = mcu.getLanSettingActivity().platformAccess;
		if (platformAccess != null) {
			if (platformAccess.pa_type_count > 0) {
				// Slots whose type is not 0 are skipped without delay; for example types {0,4,0}
				// with count 3 send queries for slots 0 and 2, taking about 600 ms.
				for (int j = 0; j < platformAccess.pa_type_count && j < platformAccess.pa_type_all.length; j++) {
					if (platformAccess.pa_type_all[j] == 0) {//0表示SMARTEYE
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PU_REGISTER_SERVERS, device.chDeviceMac, j);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Mirrors queryRegisterServer for type code 4, but walks the whole pa_type_all array
	 * regardless of pa_type_count, pausing 300 ms after each matching slot.
	 */
	private void queryRegisterGB28181Server() {
		LSCT_PlatformAccess platformAccess = mcu.getLanSettingActivity().platformAccess;
		if (platformAccess != null) {
			if (platformAccess.pa_type_count > 0) {
				for (int j = 0; j < platformAccess.pa_type_all.length; j++) {
					if (platformAccess.pa_type_all[j] == 4) {//4表示GB28181Client
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_GB28181_REGISTER_SERVERS, device.chDeviceMac, j);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Cancelling first matters because onFinish calls back into this method; without it an older
	 * countdown could keep ticking and open the same screen a second time.
	 */
	private void startTimer(final int timerType) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new CountDownTimer(5 * 1000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The LAN setting activity may already be gone; ticks then do nothing and onFinish
				// returns early, which ends the loop without a retry.
				if (mcu.getLanSettingActivity() == null) {
					return;
				}
				// Ticks cover only server, Wi-Fi and 4G; a LAN_PARAM timer does nothing until
				// onFinish.
				if (timerType == LAN_SERVER) {// 判断服务器参数是否完成
					if (mcu.getLanSettingActivity().platformAccess != null
							&& mcu.getLanSettingActivity().onlineControl != null
							&& mcu.getLanSettingActivity().wifi != null
							&& (!hasMiviBex() || (hasMiviBex() && mcu
									.getLanSettingActivity().registerServerMap.size() > 0))
							&& (!hasGB28181Client() || (hasGB28181Client() && mcu
									.getLanSettingActivity().registerGB28181ServerMap.size() > 0))) {
						// On the first tick that sees complete data: dismiss, open the screen,
						// then stop the countdown so no later tick or onFinish opens it again.
						waitDialog.dismiss();
						openLocalSetting(LANServerSettingActivity.class);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				} else if (timerType == LAN_WIFI) {
					if (mcu.getLanSettingActivity().wifi != null
							&& mcu.getLanSettingActivity().wifiScan != null) {
						waitDialog.dismiss();
						openLocalSetting(LANWifiSettingActivity.class);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				} else if (timerType == LAN_4G) {
					if (mcu.getRadioNetworkList() != null && !mcu.getRadioNetworkList().isEmpty()
							&& mcu.getRadioNetworkList().get(0) != null) {
						waitDialog.dismiss();
						openLocalSetting(LAN4GConnectSettingActivity.class);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			}

			@Override
			public void onFinish() {
				// Nulling first leaves the field empty when the data is complete, or free for the
				// restart below when it is not.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (mcu.getLanSettingActivity() == null) {
					return;
				}
				if (timerType == LAN_SERVER) {
					if (mcu.getLanSettingActivity().platformAccess != null
							&& mcu.getLanSettingActivity().onlineControl != null
							&& mcu.getLanSettingActivity().wifi != null
							&& (!hasMiviBex() || (hasMiviBex() && mcu
									.getLanSettingActivity().registerServerMap.size() != 0))
							&& (!hasGB28181Client() || (hasGB28181Client() && mcu
									.getLanSettingActivity().registerGB28181ServerMap.size() != 0))) {
						// Here the screen opens before the dialog is dismissed, the reverse of the
						// tick path; both happen in the same callback.
						openLocalSetting(LANServerSettingActivity.class);
						waitDialog.dismiss();
					} else {
						// Still incomplete after 5 s: restart the countdown and resend each
						// missing query, so a server row click keeps retrying in 5 s rounds.
						startTimer(LAN_SERVER);

						if (mcu.getLanSettingActivity().platformAccess == null) {
							Log.d("LANDeviceActivity", "查询平台信息");
							mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_PLATFORM,
									device.chDeviceMac);
						}

						if (mcu.getLanSettingActivity().onlineControl == null) {
							Log.d("LANDeviceActivity", "查询上线控制信息");
							mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ONLINE_CONTROL,
									device.chDeviceMac);
						}

						if (mcu.getLanSettingActivity().wifi == null) {
							Log.d("LANDeviceActivity", "查询WiFi信息");
							mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
						}

						if (hasMiviBex() && mcu.getLanSettingActivity().registerServerMap.size() == 0) {
							Log.d("LANDeviceActivity", "查询Smarteye信息");
							queryRegisterServer();
						}

						if (hasGB28181Client() && mcu.getLanSettingActivity().registerGB28181ServerMap.size() == 0) {
							Log.d("LANDeviceActivity", "查询GB28181Client信息");
							queryRegisterGB28181Server();
						}
					}
				} else if (timerType == LAN_WIFI) {
					if (mcu.getLanSettingActivity().wifi != null
							&& mcu.getLanSettingActivity().wifiScan != null) {
						openLocalSetting(LANWifiSettingActivity.class);
						waitDialog.dismiss();
					} else {
						startTimer(LAN_WIFI);

						if (mcu.getLanSettingActivity().wifi == null) {
							Log.d("LANDeviceActivity", "查询Wifi信息");
							mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET, device.chDeviceMac);
						}

						if (mcu.getLanSettingActivity().wifiScan == null) {
							Log.d("LANDeviceActivity", "查询Wifiscan信息");
							mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_WIFINET_SSID, device.chDeviceMac);
						}
					}
				} else if (timerType == LAN_4G) {
					if (mcu.getRadioNetworkList() != null && !mcu.getRadioNetworkList().isEmpty()
							&& mcu.getRadioNetworkList().get(0) != null) {
						openLocalSetting(LAN4GConnectSettingActivity.class);
						waitDialog.dismiss();
					} else {
						// Same retry pattern for 4G: restart and resend the radio-network query
						// every 5 s until the list has a non-null head.
						startTimer(LAN_4G);
						// 发送查询4G命令
						Log.d("LANDeviceActivity", "查询4G信息");
						mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_RADIONET, device.chDeviceMac);
					}
				} else if (timerType == LAN_PARAM) {
					// The channel row gets one check only: if encoderChannel is still null at 5 s,
					// no retry starts and the dialog stays until its button is pressed.
					if (null != mcu.getLanSettingActivity().encoderChannel) {
						waitDialog.dismiss();
						// Opens the channel screen only when the application holds no
						// channel-setting activity, which avoids a second copy.
						if (mcu.getLanChannelSettingActivity() == null){
							openLocalSetting(LANChannelSettingActivity.class);
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		// Unregisters, then stops the wait loop and its dialog so no pending callback opens a
		// child screen after this one has gone.
		mcu.setLanDeviceSettingActivity(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
		// Closing this screen also clears and finishes the LAN setting activity, so its cached
		// query results are discarded with it.
		if (mcu.getLanSettingActivity() != null) {
			mcu.getLanSettingActivity().clearData();
			mcu.getLanSettingActivity().finish();
		}
	}

	/**
	 * Callbacks from the upgrade thread; each dialog change is posted with runOnUiThread and
	 * null-checked, because the dialog's button clears the field.
	 */
	private final LanUpgradeThread.OnUpgradeListener onUpgradeListener = new LanUpgradeThread.OnUpgradeListener() {
		@Override
		public void onProgress(float progress) {
			Log.d(TAG, "onProgress: " + progress);
			runOnUiThread(() -> {
				// progress is a fraction; 0.537 becomes 53 by truncation and shows as 53%.
				int progressValue = (int) (progress * 100);
				if (waitDialog != null) {
					waitDialog.setBtnText(progressValue + "%");
				}
			});
		}

		@Override
		public void onUpgradeSuccess() {
			Log.d(TAG, "onUpgradeSuccess");
			runOnUiThread(() -> {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			});
			ToastUtils.showToast(mcu, getString(R.string.UpgradeSuccessful));
		}

		@Override
		public void onUpgradeFailed(String message) {
			Log.e(TAG, "onUpgradeFailed");
			runOnUiThread(() -> {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			});
			if (!TextUtils.isEmpty(message)) {
				ToastUtils.showToast(mcu, getString(R.string.UpgradeFailed) + ": " + message);
			} else {
				ToastUtils.showToast(mcu, getString(R.string.UpgradeFailed));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only the firmware picker's request code 101 with a returned URI; a cancelled
		// pick does nothing.
		if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri fileUri = data.getData();
			String fileName = getFileName(fileUri);  // 获取文件名

			// Case-insensitive suffix check on the display name, so FW.BIN passes; a null name
			// from getFileName gets the wrong-firmware toast.
			if (fileName != null && fileName.toLowerCase().endsWith(".bin")) {
				// 文件后缀为 .bin，进行升级
				showWaitDialog();
				// showWaitDialog has just set the field, so it is non-null here; this text is then
				// replaced by percentages from onProgress.
				waitDialog.setBtnText(getString(R.string.DeviceConnecting));

				// The listener receives progress, success and failure from the LAN config tool's
				// upgrade.
				mcu.getLanCfgTool().upgrade(fileUri, device.chDeviceMac, onUpgradeListener);
			} else {
				// 如果文件后缀不是 .bin，弹出 Toast 提示
				ToastUtils.showToast(this, getString(R.string.PleaseSelectTheCorrectFirmware));
			}
		}
	}

	// 获取文件名的辅助方法
	private String getFileName(Uri uri) {
		// Returns null when the query yields no cursor, no rows or no DISPLAY_NAME column; the
		// cursor is closed in finally on every path.
		String fileName = null;

		// 查询内容提供器以获取文件信息
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// 获取文件名的索引
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex != -1) {
					fileName = cursor.getString(nameIndex);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();  // 关闭cursor
			}
		}
		return fileName;
	}
}
