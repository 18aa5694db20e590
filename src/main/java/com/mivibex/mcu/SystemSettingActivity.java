/*
 * Shows a settings screen whose toggles mirror flags kept in two shared settings objects, the
 * MCU-side and the MPU-side, both taken from the application. onCreate runs initView, then
 * initData, then initAction. The stored values are therefore pushed into the switches before this
 * activity is registered as their listener. One callback, onSwitchItemCheckedChange, finds the
 * switch by its view id and writes the new value back. Some switches also act on the device: the
 * wake lock, the infrared filter, the launcher and battery optimization. Settings are saved to
 * MCUSaveConfig when the screen finishes, and an EventBus subscription keeps the udisk switch in
 * line with its stored flag.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.HttpApiManager;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.NetworkStatsHelper;
import com.mivibex.common.Utils;
import com.mivibex.dispatch.dialog.PopupGroupDialog;
import com.mivibex.dispatch.entity.HandleCmdEntity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 系统设置界面
 */
public class SystemSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange {

	/**
	 * Application instance that supplies both settings objects, the shared wake lock, the shared
	 * tools and the remembered-password state.
	 */
	private MCUApplication mcu;
	private MPUApplication mpu;
	private MCUSaveConfig saveConfig;

	private RelativeLayout factoryLayout; // 恢复出厂设置布局
	private RelativeLayout pingLayout;
	private DetailSettingItem httpTypeSetting;
	private SwitchItem autoBootSwitch; // 自动开机开关
	private SwitchItem autoLoginSwitch; // 自动登录开关
	private SwitchItem screenOnSwitch; // 屏幕常亮开关
	private SwitchItem eventSourceToastSwitch; // 事件来源开关
	private SwitchItem systemPreviewSwitch; // 系统预览开关
	private SwitchItem offlinePromptSwitch; // 掉线提示开关
	private SwitchItem irCutSwitch; // 红外截止滤色片开关
	private SwitchItem passwordProtectionSwitch; // 本机密码保护
	private SwitchItem floatingFunctionSwitch;
	private SwitchItem trafficStatisticsSwitch;
	private SwitchItem useNewFaceInterfaceSwitch;
	private SwitchItem mIgnoreBatteryOptimization;
	private SwitchItem mSystemLauncherSwitch;
	private SwitchItem uDiskModeSwitch;
	private SwitchItem safeModeSwitch;
	private SwitchItem silenceModelSwitch;
	private SwitchItem showPressureSwitch;
	private SwitchItem showTemperatureSwitch;

	/**
	 * Local handle on the wake lock held by the application; the screen-on switch replaces it when
	 * turned on and releases it when turned off.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Holds the password dialog most recently opened by the password-protection or udisk switch.
	 */
	private VerifyPasswordDialog verifydialog;
	private boolean bCreateGPS = true;

	/**
	 * MCU-side settings read and written by most switches here.
	 */
	private MCUShareDate shareDate;
	/**
	 * MPU-side settings used by the preview, IR-cut, face-interface and http-type items.
	 */
	private MPUShareDate mpuShareDate;
	private Toolbar systemSettingToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorUtils.setStatusBarColor(this);
		mcu = (com.mivibex.service.MCUApplication) getApplication();
		mpu = mcu.getMPUApplication();
		setContentView(R.layout.activity_system_setting);
		// Unregistered in finish() or onDestroy(), whichever runs first; onDestroy checks
		// isRegistered because finish may already have done it.
		EventBus.getDefault().register(this);
		systemSettingToolbar = findViewById(R.id.system_setting_relative_layout);
		// getSupportActionBar on the next lines relies on this toolbar having been installed as
		// the action bar.
		setSupportActionBar(systemSettingToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		saveConfig = new MCUSaveConfig(this);
		shareDate = mcu.getMcuShareDate();
		mpuShareDate = mpu.getMpuShareDate();
		// Cached so that turning the screen-on switch off can release the lock the application
		// currently holds.
		mWakeLock = mcu.getWakeLock();
		// The order matters: views must exist before initData fills them, and listeners are
		// attached last so the initial setChecked calls are not handled as user changes.
		initView();
		initData();
		initAction();
	}

	private void initView() {

		autoBootSwitch = findViewById(R.id.Auto_Boot_Switch);
		autoLoginSwitch = findViewById(R.id.Auto_Login_Switch);
		screenOnSwitch = findViewById(R.id.Screen_On_Switch);
		eventSourceToastSwitch = findViewById(R.id.event_source_toast_switch);
		systemPreviewSwitch = findViewById(R.id.system_preview_switch);
		offlinePromptSwitch = findViewById(R.id.offline_prompt_switch);
		irCutSwitch = findViewById(R.id.auto_ircut_switch);
		passwordProtectionSwitch = findViewById(R.id.local_password_switch);
		floatingFunctionSwitch = findViewById(R.id.floating_function_switch);
		trafficStatisticsSwitch = findViewById(R.id.traffic_statistics_switch);
		useNewFaceInterfaceSwitch = findViewById(R.id.use_new_face_interface_switch);
		mIgnoreBatteryOptimization = findViewById(R.id.switch_item_ignore_battery_optimization);
		mSystemLauncherSwitch = findViewById(R.id.switch_item_system_launcher);
		uDiskModeSwitch = findViewById(R.id.switch_item_enable_udisk);
		safeModeSwitch = findViewById(R.id.switch_item_enable_safe_mode);
		silenceModelSwitch = findViewById(R.id.switch_item_enable_silence_mode);
		httpTypeSetting = findViewById(R.id.detail_item_http_type_setting);
		factoryLayout = findViewById(R.id.factory_setting_layout);
		pingLayout = findViewById(R.id.ping_setting_layout);
		showPressureSwitch = findViewById(R.id.switch_item_enable_pressure_show);
		showTemperatureSwitch = findViewById(R.id.switch_item_enable_temperature_show);
		// These calls only ever make a switch visible or hide it; the starting visibility comes
		// from the layout. The system preview switch stays shown unless its feature flag is
		// explicitly false, because it defaults to true.
		if(DeviceManager.getUIGlobalFeature(IUIFeature.KEY_SUPPORT_SHOW_PRESSURE_AND_TEMPERATURE,false)) {
			showPressureSwitch.setVisibility(View.VISIBLE);
			showTemperatureSwitch.setVisibility(View.VISIBLE);
		}
		if (DeviceManager.getUIGlobalFeature(IUIFeature.SystemSettingActivity_irCutSwitch_setVisibility, false)) {
			irCutSwitch.setVisibility(View.VISIBLE);
		}
		if (!DeviceManager.getUIGlobalFeature(IUIFeature.SystemSettingActivity_systemPreviewSwitch_setVisibility,true)) {
			systemPreviewSwitch.setVisibility(View.GONE);
		}
		if (Utils.supportUDisk(this)) {
			uDiskModeSwitch.setVisibility(View.VISIBLE);
		}
		// The safe-mode switch appears when the device supports airplane mode, or when the special
		// airplane-mode feature flag is set.
		boolean supportSafeMode = Utils.supportAirPlaneMode(this)
				|| DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SPECIAL_AIRPLANE_MODE, false);
		if (supportSafeMode) {
			safeModeSwitch.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		autoBootSwitch.setChecked(shareDate.isAutoBoot());
		autoLoginSwitch.setChecked(shareDate.isAutoLogin());
		screenOnSwitch.setChecked(shareDate.isScreenOn());
		eventSourceToastSwitch.setChecked(shareDate.isEventSourceToast());
		offlinePromptSwitch.setChecked(shareDate.isOfflinePrompt());
		systemPreviewSwitch.setChecked(mpuShareDate.isSystemPreview());
		irCutSwitch.setChecked(mpuShareDate.isAutoIrCut());
		passwordProtectionSwitch.setChecked(shareDate.isOpenPasswordProtect());
		floatingFunctionSwitch.setChecked(shareDate.isFloatingFunctionSwitch());
		trafficStatisticsSwitch.setChecked(shareDate.isFlowStatistics());
		useNewFaceInterfaceSwitch.setChecked(mpuShareDate.isUseNewFaceInterface());
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// On API 23 and above the real system state overwrites the stored flag before it is shown.
		// On older versions neither the stored flag nor the switch is touched here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(getPackageName());
			shareDate.setIgnoreBatteryOptimization(ignoreBatteryOptimization);
			mIgnoreBatteryOptimization.setChecked(shareDate.isIgnoreBatteryOptimization());
		}
		mSystemLauncherSwitch.setChecked(shareDate.isSystemLauncher());
		uDiskModeSwitch.setChecked(shareDate.isUDiskModeEnable());
		safeModeSwitch.setChecked(shareDate.isConnectUsbEnterAirplaneModeEnable());
		silenceModelSwitch.setChecked(shareDate.isSilenceModeEnable());
		// http type: 2 = auto, 1 = https, otherwise http
		if (mpu.getMpuShareDate().getHttpType() == 2) {
			httpTypeSetting.setDetail(getString(R.string.auto));
		} else if (mpu.getMpuShareDate().getHttpType() == 1) {
			httpTypeSetting.setDetail("https");
		} else {
			httpTypeSetting.setDetail("http");
		}
		showPressureSwitch.setChecked(shareDate.isShowPressure());
		showTemperatureSwitch.setChecked(shareDate.isShowTemperature());
	}

	private void initAction() {
		autoBootSwitch.setOnSwitchItemCheckedChangeListener(this);
		autoLoginSwitch.setOnSwitchItemCheckedChangeListener(this);
		screenOnSwitch.setOnSwitchItemCheckedChangeListener(this);
		eventSourceToastSwitch.setOnSwitchItemCheckedChangeListener(this);
		offlinePromptSwitch.setOnSwitchItemCheckedChangeListener(this);
		systemPreviewSwitch.setOnSwitchItemCheckedChangeListener(this);
		irCutSwitch.setOnSwitchItemCheckedChangeListener(this);
		passwordProtectionSwitch.setOnSwitchItemCheckedChangeListener(this);
		floatingFunctionSwitch.setOnSwitchItemCheckedChangeListener(this);
		trafficStatisticsSwitch.setOnSwitchItemCheckedChangeListener(this);
		useNewFaceInterfaceSwitch.setOnSwitchItemCheckedChangeListener(this);
		mIgnoreBatteryOptimization.setOnSwitchItemCheckedChangeListener(this);
		mSystemLauncherSwitch.setOnSwitchItemCheckedChangeListener(this);
		uDiskModeSwitch.setOnSwitchItemCheckedChangeListener(this);
		safeModeSwitch.setOnSwitchItemCheckedChangeListener(this);
		silenceModelSwitch.setOnSwitchItemCheckedChangeListener(this);
		showPressureSwitch.setOnSwitchItemCheckedChangeListener(this);
		showTemperatureSwitch.setOnSwitchItemCheckedChangeListener(this);
		// Factory reset only opens a confirmation dialog, passing the value 77 and an empty
		// HandleCmdEntity; what happens on confirm is up to PopupGroupDialog.
		factoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupGroupDialog dialog = new PopupGroupDialog(SystemSettingActivity.this,
							SystemSettingActivity.this.getString(R.string.SureReConfig),
							77, new HandleCmdEntity());
				dialog.show();
			}
		});

		pingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SystemSettingActivity.this, PingActivity.class);
				startActivity(intent);
			}
		});

		// The http type choice is handed to HttpApiManager together with this activity and the
		// item itself.
		httpTypeSetting.setOnClickListener(view ->
				HttpApiManager.getInstance().onHttpTypeSettingClick(this, httpTypeSetting));
	}

	/**
	 * Public entry for code outside this class to set the password switch; VerifyPasswordDialog is
	 * given this activity when it is created.
	 */
	public void setPasswordProtectionSwitchState(boolean isChecked) {
		passwordProtectionSwitch.setChecked(isChecked);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaving through the up arrow goes through finish(), so the settings are saved on
			// this path as well.
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onSwitchItemCheckedChange(View switchView, boolean isChecked) {
		// Each branch compares against one field's view id, so every switch needs a distinct id; a
		// view matching none of them is ignored.
		if (switchView.getId() == autoBootSwitch.getId()) {
			shareDate.setAutoBoot(isChecked);
		} else if (switchView.getId() == autoLoginSwitch.getId()) {
			shareDate.setAutoLogin(isChecked);
		} else if (switchView.getId() == screenOnSwitch.getId()) {
			shareDate.setScreenOn(isChecked);
			// Any lock the application already holds is released and cleared first, so only one
			// full wake lock is held. The new lock is acquired with no timeout and stored on the
			// application, so it outlives this activity.
			if (isChecked) {
				if (mcu.getWakeLock() != null) {
					mcu.getWakeLock().release();
					mcu.setWakeLock(null);
				}
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mcu lock");
				mWakeLock.acquire();
				mcu.setWakeLock(mWakeLock);
			} else {
				// Releases the lock cached in mWakeLock, which came from onCreate or from the last
				// time this switch was turned on.
				mWakeLock.release();
				mcu.setWakeLock(null);
			}
		} else if (switchView.getId() == eventSourceToastSwitch.getId()) {
			shareDate.setEventSourceToast(isChecked);
		} else if (switchView.getId() == systemPreviewSwitch.getId()) {
			mpuShareDate.setSystemPreview(isChecked);
		} else if (switchView.getId() == offlinePromptSwitch.getId()) {
			shareDate.setOfflinePrompt(isChecked);
		} else if (switchView.getId() == irCutSwitch.getId()) {
			// The flag is stored first, then the hardware is told to open or close automatic IR
			// through PhlMgr.
			mpuShareDate.setAutoIrCut(isChecked);
			if (isChecked) {
				PhlMgr.getmPhl().openAutoIR();
			} else {
				PhlMgr.getmPhl().closeAutoIR();
			}
		} else if (switchView.getId() == passwordProtectionSwitch.getId()) {
			shareDate.setOpenPasswordProtect(isChecked);
			// Turning protection off stores false, then opens VerifyPasswordDialog with the value
			// 4. Turning it on only stores true.
			if (isChecked == false) {
				verifydialog = new VerifyPasswordDialog(this, 4, this);
				verifydialog.show();
			}
		} else if (switchView.getId() == floatingFunctionSwitch.getId()) {
			shareDate.setFloatingFunctionSwitch(isChecked);
		} else if (switchView.getId() == trafficStatisticsSwitch.getId()) {
			// Enabling without usage-stats permission sends the user to the system usage-access
			// screen, but the flag is still stored as true; onRestart clears it again if
			// permission is still missing when the user comes back.
			if (isChecked) {
				NetworkStatsHelper statsHelper = NetworkStatsHelper.getInstance(this);
				if (!statsHelper.hasPermissionToReadNetworkStats()) {
					Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			shareDate.setFlowStatistics(isChecked);
		} else if (switchView.getId() == useNewFaceInterfaceSwitch.getId()) {
			mpuShareDate.setUseNewFaceInterface(isChecked);
		} else if (switchView.getId() == mIgnoreBatteryOptimization.getId()) {
			// The helper is called both when turning on and when turning off; the stored flag
			// follows the switch, and on API 23 and above initData re-reads the real system state
			// next time.
			BVCommonUtils.ignoreBatteryOptimization(mcu);
			shareDate.setIgnoreBatteryOptimization(isChecked);
		} else if (switchView.getId() == mSystemLauncherSwitch.getId()) {
			Utils.setSystemLauncher(mcu, isChecked);
			shareDate.setSystemLauncher(isChecked);
		} else if (switchView.getId() == uDiskModeSwitch.getId()) {
			// Enabling without a remembered local password opens VerifyPasswordDialog with the
			// value 5 and stores nothing. The switch is left checked while the flag stays false,
			// and onEvent unchecks it when message 3340 arrives in that state.
			if (isChecked) {
				if (!mcu.isLocalPasswordIsRemember()) {
					verifydialog = new VerifyPasswordDialog(this, 5, this);
					verifydialog.show();
				} else {
					shareDate.setUDiskModeEnable(true);
				}
			} else {
				shareDate.setUDiskModeEnable(false);
			}
		} else if (switchView.getId() == silenceModelSwitch.getId()) {
			// With the flag false, both stored values follow the switch and message 3351 is posted
			// either way. With the flag true, its default, enabling stores and posts, but
			// disabling only shows the reboot toast: shareDate keeps true while the
			// "mcp.silence.mode" key is written false.
			boolean switchModeSupportDynamicArak =
					DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SWITCH_SILENT_MODE_NEED_REBOOT, true);
			if (!switchModeSupportDynamicArak) {
				shareDate.setSilenceModeEnable(isChecked);
				mcu.getSharedTools().setShareBoolean("mcp.silence.mode", isChecked);
				EventBus.getDefault().post(new EventBusMessage(3351));
			} else {
				if (isChecked) {
					shareDate.setSilenceModeEnable(isChecked);
					EventBus.getDefault().post(new EventBusMessage(3351));
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.Reboot_for_enable), Toast.LENGTH_SHORT).show();
				}
				mcu.getSharedTools().setShareBoolean("mcp.silence.mode", isChecked);
			}
		} else if (switchView.getId() == showPressureSwitch.getId()) {
			shareDate.setShowPressure(isChecked);
		} else if (switchView.getId() == showTemperatureSwitch.getId()) {
			shareDate.setShowTemperature(isChecked);
		} else if (switchView.getId() == safeModeSwitch.getId()) {
			// The safe-mode switch maps to the setting for entering airplane mode when USB is
			// connected.
			shareDate.setConnectUsbEnterAirplaneModeEnable(isChecked);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on return from another screen, such as the usage-access settings. If traffic
		// statistics is on but permission was not granted, both the flag and the switch are turned
		// back off.
		if (shareDate.isFlowStatistics() && !NetworkStatsHelper.getInstance(this).hasPermissionToReadNetworkStats()) {
			shareDate.setFlowStatistics(false);
			trafficStatisticsSwitch.setChecked(false);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage msg) {
		// Handled on the main thread. For message 3340, a checked udisk switch whose stored flag
		// is still false is unchecked, bringing the UI back in line with the setting.
		if (msg.getMessageType() == 3340) {
			if (uDiskModeSwitch.isChecked() && !shareDate.isUDiskModeEnable()) {
				uDiskModeSwitch.setChecked(false);
			}
		}
	}

	@Override
	public void finish() {
		// Saving happens only here; onDestroy does not save, so a destroy without finish() skips
		// it. Saving comes before unregistering and before the superclass finish.
		saveConfig.saveSystemConfig();
		EventBus.getDefault().unregister(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Guards against a second unregister when finish() has already removed the subscription.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}



}
