package com.mivibex.mcu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bill.AuthenticaActivity;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MCUShareDate;
import com.mivibex.common.MPUDefaultDevice;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.fragment.SetFragment;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.service.MCUApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Local settings hub. It hosts SetFragment (language, map, preview and the preference entries of
 * R.xml.perference2) and lists the other local settings screens. Here the start screen, the
 * landscape preview layout and the device ID and name are chosen; saveSettingConfig stores them
 * when the screen closes.
 */
public class SettingActivity extends MainBaseActivity implements View.OnClickListener {

    private Toolbar settingToolbar;
    private MCUApplication mcu;
    private MCUShareDate shareDate;
    private SharedTools sharedTools;

    private TextView startActivityText;
    private Switch landscapePreviewSwitch;
    private TextView deviceInfoText;
    private TextView gpsTitleText;

    /**
     * Start screen names, indexed as MCUShareDate.startActivity (see SplashActivity): 0 home grid,
     * 1 video recording, 2 device login, 3 dispatch, 4 video preview, 5 map, 6 device configure.
     */
    private String[] startActivityItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ColorUtils.setStatusBarColor(this);

        settingToolbar = (Toolbar) findViewById(R.id.activity_setting_toolbar);
        setSupportActionBar(settingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        shareDate = mcu.getMcuShareDate();
        sharedTools = mcu.getSharedTools();

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.setting_fragment_layout, new SetFragment()).commit();
        }

        initView();
        initData();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        startActivityText = (TextView) findViewById(R.id.setting_start_activity_text);
        landscapePreviewSwitch = (Switch) findViewById(R.id.setting_landscape_preview_switch);
        deviceInfoText = (TextView) findViewById(R.id.setting_device_info_text);
        gpsTitleText = (TextView) findViewById(R.id.setting_gps_text);

        // Device profiles may resize or move the start screen entry and rename the GPS entry.
        Integer textSize = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_startActivityText_setTextSize, null);
        if (textSize != null) {
            startActivityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        Integer[] margin = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_startActivityText_setViewMargin, null);
        if (margin != null) {
            Utils.setViewMargin(startActivityText, margin[0], margin[1], margin[2], margin[3]);
        }
        String gpsTitle = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_gpsTitleText_setText, null);
        if (gpsTitle != null) {
            gpsTitleText.setText(gpsTitle);
        }

        startActivityText.setOnClickListener(this);
        deviceInfoText.setOnClickListener(this);
        gpsTitleText.setOnClickListener(this);
        findViewById(R.id.setting_photo_text).setOnClickListener(this);
        findViewById(R.id.setting_osd_text).setOnClickListener(this);
        findViewById(R.id.setting_key_config_text).setOnClickListener(this);
        findViewById(R.id.setting_alarm_type_text).setOnClickListener(this);
        findViewById(R.id.setting_motion_detection_text).setOnClickListener(this);
        findViewById(R.id.setting_face_text).setOnClickListener(this);
        findViewById(R.id.setting_car_license_plate_text).setOnClickListener(this);
        findViewById(R.id.setting_ble_text).setOnClickListener(this);
        findViewById(R.id.setting_primary_text).setOnClickListener(this);
        findViewById(R.id.setting_traffic_statistics_text).setOnClickListener(this);
        findViewById(R.id.setting_other_text).setOnClickListener(this);
        findViewById(R.id.setting_authentica_text).setOnClickListener(this);
        findViewById(R.id.setting_help_text).setOnClickListener(this);
    }

    private void initData() {
        startActivityItems = new String[]{
                getString(R.string.HomePage),
                getString(R.string.VideoRecording),
                getString(R.string.DeviceLogin),
                getString(R.string.PubNetIntercom),
                getString(R.string.VidPreview),
                getString(R.string.electronicsMap),
                getString(R.string.deviceConfigure)};
        refreshView();
        landscapePreviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shareDate.setLandscapePreviewLayout(isChecked);
            }
        });
    }

    /**
     * Shows the stored values. A start index outside the list shows the home grid, as
     * SplashActivity then opens it.
     */
    private void refreshView() {
        int index = shareDate.getStartActivity();
        if (index < 0 || index >= startActivityItems.length) {
            index = 0;
        }
        startActivityText.setText(getString(R.string.StartActivity) + ": " + startActivityItems[index]);
        landscapePreviewSwitch.setChecked(shareDate.isLandscapePreviewLayout());
        deviceInfoText.setText(getString(R.string.device_id) + ": " + shareDate.getDeviceID()
                + "\n" + getString(R.string.Device_name) + ": " + shareDate.getDeviceName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_start_activity_text) {
            showStartActivityDialog();
        } else if (id == R.id.setting_device_info_text) {
            deviceInfoAction();
        } else if (id == R.id.setting_gps_text) {
            startActivity(new Intent(this, GpsSettingActivity.class));
        } else if (id == R.id.setting_photo_text) {
            startActivity(new Intent(this, PhotoSettingActivity.class));
        } else if (id == R.id.setting_osd_text) {
            startActivity(new Intent(this, OSDSettingActivity.class));
        } else if (id == R.id.setting_key_config_text) {
            startActivity(new Intent(this, KeyConfigActivity.class));
        } else if (id == R.id.setting_alarm_type_text) {
            startActivity(new Intent(this, AlarmTypeSettingActivity.class));
        } else if (id == R.id.setting_motion_detection_text) {
            startActivity(new Intent(this, MotionDetectionSettingsActivity.class));
        } else if (id == R.id.setting_face_text) {
            // The face screen follows the face interface the platform uses.
            if (mcu.getMPUApplication().getMpuShareDate().isUseNewFaceInterface()) {
                startActivity(new Intent(this, FaceSettingV2SubActivity.class));
            } else {
                startActivity(new Intent(this, FaceSettingSubActivity.class));
            }
        } else if (id == R.id.setting_car_license_plate_text) {
            startActivity(new Intent(this, CarLicensePlateSettingActivity.class));
        } else if (id == R.id.setting_ble_text) {
            startActivity(new Intent(this, BleSettingActivity.class));
        } else if (id == R.id.setting_primary_text) {
            startActivity(new Intent(this, PrimarySettingActivity.class));
        } else if (id == R.id.setting_traffic_statistics_text) {
            startActivity(new Intent(this, TrafficStatisticsActivity.class));
        } else if (id == R.id.setting_other_text) {
            startActivity(new Intent(this, OtherSettingActivity.class));
        } else if (id == R.id.setting_authentica_text) {
            startActivity(new Intent(this, AuthenticaActivity.class));
        } else if (id == R.id.setting_help_text) {
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    /**
     * Single choice of the start screen. The choice is stored at once (setStartActivity writes
     * start_activity_index) and takes effect at the next start.
     */
    private void showStartActivityDialog() {
        int index = shareDate.getStartActivity();
        if (index < 0 || index >= startActivityItems.length) {
            index = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.StartActivity));
        builder.setSingleChoiceItems(startActivityItems, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareDate.setStartActivity(which);
                refreshView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.BwCancel), null);
        builder.create().show();
    }

    /**
     * Edits the device ID (hexadecimal, stored as the int device_id) and the device name. With
     * automatic ID on, device_id is reset to -1 and the default ID of this device is used, as
     * MCULoadConfig does for a device_id that was never set.
     */
    private void deviceInfoAction() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_device_info, null);
        final EditText deviceIDEditText = (EditText) view.findViewById(R.id.setting_device_id_edit);
        final EditText deviceNameEditText = (EditText) view.findViewById(R.id.setting_device_name_edit);
        final Switch autoDeviceIDSwitch = (Switch) view.findViewById(R.id.setting_auto_device_id_switch);
        TextView textView = (TextView) view.findViewById(R.id.setting_auto_device_id_text);

        Integer[] size = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_deviceInfoAction_deviceIDEditText_changeViewSize, null);
        if (size != null) {
            Utils.changeViewSize(deviceIDEditText, size[0], size[1]);
        }
        size = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_deviceInfoAction_deviceNameEditText_changeViewSize, null);
        if (size != null) {
            Utils.changeViewSize(deviceNameEditText, size[0], size[1]);
        }
        size = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_deviceInfoAction_autoDeviceIDSwitch_changeViewSize, null);
        if (size != null) {
            Utils.changeViewSize(autoDeviceIDSwitch, size[0], size[1]);
        }
        size = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_deviceInfoAction_textView_changeViewSize, null);
        if (size != null) {
            Utils.changeViewSize(textView, size[0], size[1]);
        }
        Integer textSize = DeviceManager.getUIGlobalFeature(IUIFeature.SettingActivity_deviceInfoAction_textView_setTextSize, null);
        if (textSize != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        deviceIDEditText.setText(shareDate.getDeviceID());
        deviceNameEditText.setText(shareDate.getDeviceName());
        autoDeviceIDSwitch.setChecked(shareDate.isAutoDeviceID());
        deviceIDEditText.setEnabled(!shareDate.isAutoDeviceID());
        autoDeviceIDSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deviceIDEditText.setEnabled(!isChecked);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(R.string.BW_OK), null)
                .setNegativeButton(getString(R.string.BwCancel), null)
                .create();
        dialog.show();
        // The OK listener is set after show so that a rejected entry keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveDeviceInfo(deviceIDEditText.getText().toString().trim(),
                        deviceNameEditText.getText().toString(), autoDeviceIDSwitch.isChecked())) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns false, with a toast, for an empty name or, without automatic ID, for an ID that is
     * not a hexadecimal number of at most 8 digits. Line breaks are removed from the name, as
     * MCULoadConfig does.
     */
    private boolean saveDeviceInfo(String deviceID, String deviceName, boolean autoDeviceID) {
        deviceName = deviceName.replaceAll("[\r\n]", "");
        if (TextUtils.isEmpty(deviceName.trim())) {
            ToastUtils.showToast(this, getString(R.string.DeviceNameCanNotBeEmpty));
            return false;
        }
        int intDeviceID;
        if (autoDeviceID) {
            intDeviceID = -1;
            deviceID = Integer.toHexString(new MPUDefaultDevice(this).getIntDefaultDevice());
        } else {
            try {
                intDeviceID = Integer.parseUnsignedInt(deviceID, 16);
            } catch (NumberFormatException e) {
                ToastUtils.showToast(this, getString(R.string.DeviceIdFormatError));
                return false;
            }
        }
        shareDate.setAutoDeviceID(autoDeviceID);
        sharedTools.setShareBoolean("mcu_auto_get_id", autoDeviceID);
        sharedTools.setShareInt("device_id", intDeviceID);
        shareDate.setDeviceID(deviceID);
        sharedTools.setShareString("device_name", deviceName);
        shareDate.setDeviceName(deviceName);
        refreshView();
        return true;
    }

    /**
     * 3310 follows a platform change in PlatformSettingActivity; the shown values are read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        if (msg.getMessageType() == 3310) {
            refreshView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        MCUSaveConfig.getInstance(this).saveSettingConfig();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
