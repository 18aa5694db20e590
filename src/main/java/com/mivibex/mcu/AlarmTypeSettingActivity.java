/*
 * Shows and edits alarm settings: how each event alarms (vibrate, voice, and for some events a
 * vocal or beep voice type), ring volume, low-battery and near-electric thresholds, SOS alarm time
 * and crash detection. onCreate finds the views, loads values from the shared MCU and MPU data,
 * and only then attaches listeners. Tapping a list row opens one reused popup whose checkboxes are
 * loaded from, and written back to, a bitmask in the shared AlarmTypeEntity. currentAlarmViewIndex
 * tells every popup handler which event is being edited. Spinner and switch changes write into
 * shared data at once, while finish saves the alarm and power configs and starts or stops the
 * accelerometer according to crash detection.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.VideoSettingAdapter;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MinMaxInputFilter;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.VideoSettingAdapterEntity;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.system.CBattery;
import com.mivibex.framework.system.CSensor;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.SwitchItem;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;

/**
 * Acts as its own click, list-item and seek-bar listener, so onClick has to tell popup buttons and
 * checkboxes apart by view id.
 */
public class AlarmTypeSettingActivity extends MainBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private Toolbar calarmTypeSettingToolbar;
    private SeekBar calarmTypeSettingVolumeSeekBar;
    private CommonPopupWindow popupWindow;
    /**
     * Tag built from the runtime class name and used for every log line here.
     */
    private final String TAG = getClass().getName();

    /**
     * One popup layout is reused for every alarm event; only its title and checkbox states change
     * between opens.
     */
    private View alarmTypeView;

    /**
     * Taken from shared MCU data, so edits made here change that shared object directly, before
     * saveAlarmTypeConfig runs in finish.
     */
    private AlarmTypeEntity alarmTypeEntity;
    /**
     * Rows shown in the list, in this order: network transfer, storage full, key action, external
     * camera missing, then face and car only when enabled. Row positions therefore do not match
     * the Alarm_Type constants.
     */
    private ArrayList<VideoSettingAdapterEntity> alarmTypeList;
    private VideoSettingAdapter alarmTypeListAdapter;
    private ListView alarmTypeListView;

    /**
     * One row entity per event, kept as fields so onClick can refresh the matching row's detail
     * text after OK.
     */
    private VideoSettingAdapterEntity storageFullAlarmEntity;
    private VideoSettingAdapterEntity keyActionAlarmEntity;
    private VideoSettingAdapterEntity faceAlarmEntity;
    private VideoSettingAdapterEntity carAlarmEntity;
    private VideoSettingAdapterEntity videoFromExtCameraMissingEntity;

    private VideoSettingAdapterEntity networkTransferEntity;

    private TextView popupTitle;
    private ImageButton cancelBtn;
    private ImageButton okBtn;

    private CheckBox vibrateCheckBox;
    private CheckBox voiceCheckBox;
    private CheckBox vocalCheckBox;
    private CheckBox beepCheckBox;
    private LinearLayout voiceTypeLayout;

    private LinearLayout backLayout;

    /**
     * Event indices stored in currentAlarmViewIndex; only 0, 1 and 5 get the vocal/beep voice type
     * in the popup.
     */
    private static final int Alarm_Type_Storage_Full = 0;
    private static final int Alarm_Type_Key_Action = 1;
    private static final int Alarm_Type_Face = 2;
    private static final int Alarm_Type_Car = 3;
    private static final int Alarm_Type_Ext_Camera_Missing = 4;
    private static final int Alarm_Type_Network_Transfer = 5;
    /**
     * Event whose popup is open. It is set by onItemClick and read by updateCheckBoxState,
     * getCheckBoxResult and onClick, so it must be set before any of those run.
     */
    private int currentAlarmViewIndex = 0;

    private AudioManager audioManager;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private VolumeChangeReceiver volumeChangeReceiver;

    private MCUApplication mcu;
    private MPUApplication mpu;
    private AppCompatSpinner powerLowAlarmSpinner;
    /**
     * Battery percentages in the same order as the low-power spinner labels; position 0 (value 0)
     * means off.
     */
    private Integer[] powerLowArray;


    private EditText sosAlarmTimeEdit;
    private LinearLayout sosAlarmTimeLayout;

    private LinearLayout nearElectricAlarmLayout;
    private AppCompatSpinner nearElectricAlarmSpinner;
    /**
     * Voltages in the same order as the near-electric spinner labels, with 0 meaning off; for
     * example position 3 maps to 35000, shown as 35kV.
     */
    private Integer[] nearElectricArray;

    private LinearLayout crashDetectionLayout;
    private SwitchItem crashDetectionSwitch;
    /**
     * Holds the alarm/record boxes and the sensitivity spinner; visible only while the crash
     * detection switch is on.
     */
    private LinearLayout crashDetectionOptionsLayout;
    private CheckBox crashDetectionCbAlarm;
    private CheckBox crashDetectionCbRecord;
    /**
     * Its position is stored directly as crashDetectionSensitivityLevel, and its labels run high,
     * medium, low.
     */
    private AppCompatSpinner crashDetectionSensitivityLevelSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_alarm_type_setting);

        calarmTypeSettingToolbar = (Toolbar) findViewById(R.id.activity_alarm_type_setting_toolbar);
        calarmTypeSettingVolumeSeekBar = (SeekBar) findViewById(R.id.activity_alarm_type_setting_seekBar);
        setSupportActionBar(calarmTypeSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The application object is cast to MCUApplication, which also supplies the MPU-side
        // shared data.
        mcu = (MCUApplication) getApplicationContext();
        mpu = mcu.getMPUApplication();

        // Order matters: initData needs the views found by initView. initAction attaches listeners
        // only after initial values are set, so setting the seek bar progress does not write the
        // volume back.
        initView();
        initData();
        initAction();

        // Keeps the seek bar's enabled state in step with ring volume changes made outside this
        // screen.
        volumeChangeReceiver = new VolumeChangeReceiver();
        //注册广播
        registerReceiver(volumeChangeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    private void initView() {
        alarmTypeListView = findViewById(R.id.activity_alarm_type_setting_listView);
        // Inflated without a parent; it becomes the content of the popup built in showPopup.
        alarmTypeView = LayoutInflater.from(this).inflate(R.layout.popup_alarm_type_setting_view, null);

        cancelBtn = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_cancel);
        okBtn = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_ok);
        popupTitle = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_title);

        vibrateCheckBox = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_vibrate_checkbox);
        voiceCheckBox = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_voice_checkbox);
        vocalCheckBox = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_vocal_checkbox);
        beepCheckBox = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_beep_checkbox);

        voiceTypeLayout = alarmTypeView.findViewById(R.id.popup_alarm_type_setting_view_voice_type_layout);
        // Views from here on come from the activity layout, not the popup.
        powerLowAlarmSpinner = (AppCompatSpinner) findViewById(R.id.power_low_spinner);

        sosAlarmTimeEdit = findViewById(R.id.sos_alarm_time_edit);
        sosAlarmTimeLayout = findViewById(R.id.sos_alarm_time_layout);
        // Limits the typed SOS alarm time with MinMaxInputFilter, using bounds 1 and 300.
        sosAlarmTimeEdit.setFilters(new InputFilter[]{new MinMaxInputFilter(1, 300)});

        nearElectricAlarmLayout = findViewById(R.id.near_electric_alarm_layout);
        nearElectricAlarmSpinner = findViewById(R.id.near_electric_alarm_spinner);

        // Both rows stay hidden unless the matching UI feature flag is on; the default is false.
        sosAlarmTimeLayout.setVisibility(DeviceManager.getUIGlobalFeature(IUIFeature.AlarmTypeSettingActivity_sosAlarmTimeLayout_setVisibility, false) ? View.VISIBLE : View.GONE);
        nearElectricAlarmLayout.setVisibility(DeviceManager.getUIGlobalFeature(IUIFeature.AlarmTypeSettingActivity_nearElectricAlarmLayout_setVisibility, false) ? View.VISIBLE : View.GONE);

        crashDetectionLayout = findViewById(R.id.crash_detection_layout);
        crashDetectionSwitch = findViewById(R.id.crash_detection_switch);
        crashDetectionOptionsLayout = findViewById(R.id.crash_detection_options_layout);
        crashDetectionCbAlarm = findViewById(R.id.crash_detection_cb_alarm);
        crashDetectionCbRecord = findViewById(R.id.crash_detection_cb_record);
        crashDetectionSensitivityLevelSpinner = findViewById(R.id.crash_detection_sensitivity_spinner);
    }

    private void initData() {
        // Row details are built from the bitmasks currently held in the shared entity.
        alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();

        storageFullAlarmEntity = new VideoSettingAdapterEntity();
        storageFullAlarmEntity.setTitle(getString(R.string.StorageFull));
        storageFullAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iStorageFull, Alarm_Type_Storage_Full));

        keyActionAlarmEntity = new VideoSettingAdapterEntity();
        keyActionAlarmEntity.setTitle(getString(R.string.KeyOperation));
        keyActionAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iKeyAction, Alarm_Type_Key_Action));

        faceAlarmEntity = new VideoSettingAdapterEntity();
        faceAlarmEntity.setTitle(getString(R.string.FaceRecognition));
        faceAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iFace, Alarm_Type_Face));

        carAlarmEntity = new VideoSettingAdapterEntity();
        carAlarmEntity.setTitle(getString(R.string.CarLicensePlateRecognition));
        carAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iCar, Alarm_Type_Car));

        videoFromExtCameraMissingEntity = new VideoSettingAdapterEntity();
        videoFromExtCameraMissingEntity.setTitle(getString(R.string.ExternalCameraVideoMissing));
        videoFromExtCameraMissingEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iExtCameraMiss, Alarm_Type_Ext_Camera_Missing));

        networkTransferEntity = new VideoSettingAdapterEntity();
        networkTransferEntity.setTitle(getString(R.string.NetworkTransfer));
        networkTransferEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.networkTransfer, Alarm_Type_Network_Transfer));

        alarmTypeList = new ArrayList<>();
        // Network transfer is added first, so it heads the list.
        alarmTypeList.add(networkTransferEntity);

        alarmTypeList.add(storageFullAlarmEntity);
        alarmTypeList.add(keyActionAlarmEntity);
        alarmTypeList.add(videoFromExtCameraMissingEntity);
        // Face and car rows appear only when VideoPreviewFaceCarHelper allows them. onItemClick
        // matches rows by title, so leaving them out does not shift event indices.
        if (VideoPreviewFaceCarHelper.showFaceAndCar()) {
            alarmTypeList.add(faceAlarmEntity);
            alarmTypeList.add(carAlarmEntity);
        }

        alarmTypeListAdapter = new VideoSettingAdapter(this, alarmTypeList);
        alarmTypeListView.setAdapter(alarmTypeListAdapter);
        Utils.setListViewHeight(alarmTypeListView);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // 当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        //无音量开关
        if (currentVolume == 0) {
            // With ring volume at 0, the seek bar is disabled and a mute warning is shown;
            // VolumeChangeReceiver enables it again once the volume rises.
            Toast.makeText(AlarmTypeSettingActivity.this, R.string.Mute_Status_Error, Toast.LENGTH_SHORT).show();
            calarmTypeSettingVolumeSeekBar.setEnabled(false);
        }

        calarmTypeSettingVolumeSeekBar.setMax(maxVolume);
        // SeekBar.setMin exists only from API 26. Below that the bar can reach 0, and
        // onProgressChanged raises 0 to 1 instead.
        if (Build.VERSION.SDK_INT >= 26) {
            calarmTypeSettingVolumeSeekBar.setMin(1);
        }
        Log.d(TAG, "currentVolume = " + currentVolume);

        // No listener is attached yet, so this only shows the volume and does not call
        // setStreamVolume.
        calarmTypeSettingVolumeSeekBar.setProgress(currentVolume);

        Integer[] power = {0, 1, 2, 3, 4, 5, 10, 15};
        powerLowArray = power;
        String[] powerForSpinner = {getString(R.string.Close), "1%", "2%", "3%", "4%", "5%", "10%", "15%"};

        ArrayAdapter<String> powerLowAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, powerForSpinner);
        powerLowAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        powerLowAlarmSpinner.setAdapter(powerLowAdapter);
        // If low power is disabled, "Close" at index 0 is kept; otherwise the stored threshold is
        // looked up in powerLowArray.
        int selectIndex = 0;
        if (mpu.getMpuShareDate().isLowPowerEnable()) {
            selectIndex = Utils.getSpinnerSelectIndex(powerLowArray, mpu.getMpuShareDate().getLowPowerPrice());
        }
        // Passing false selects the item without animation.
        powerLowAlarmSpinner.setSelection(selectIndex, false);

        // Shows the stored SOS time; the field is read back only in finish.
        sosAlarmTimeEdit.setText(String.valueOf(mcu.getMcuShareDate().getSosAlarmTime()));


        Integer[] electricArray = {0, 220, 10000, 35000, 110000, 220000};
        nearElectricArray = electricArray;
        // Unlike low power, no enable flag is read here: value 0 sits at index 0 and is shown as
        // Close.
        int electricSelectIndex = Utils.getSpinnerSelectIndex(nearElectricArray, mpu.getMpuShareDate().getNearElectricAlarmPrice());

        String[] electricForSpinner = {getString(R.string.Close), "220V", "10kV", "35kV", "110kV", "220kV"};

        ArrayAdapter<String> nearElectricAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, electricForSpinner);
        nearElectricAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        nearElectricAlarmSpinner.setAdapter(nearElectricAdapter);
        nearElectricAlarmSpinner.setSelection(electricSelectIndex, false);

        int crashDetection = alarmTypeEntity.crashDetection;

        // Any nonzero mask turns the switch on and shows the alarm/record options.
        if (crashDetection == 0) {
            crashDetectionSwitch.setChecked(false);
            crashDetectionOptionsLayout.setVisibility(View.GONE);
        } else {
            crashDetectionSwitch.setChecked(true);
            crashDetectionOptionsLayout.setVisibility(View.VISIBLE);
        }

        // AlarmTypeEntity decides from the stored mask which of the two boxes start checked.
        crashDetectionCbAlarm.setChecked(AlarmTypeEntity.allowActionAlarm(crashDetection));
        crashDetectionCbRecord.setChecked(AlarmTypeEntity.allowActionRecord(crashDetection));

        ArrayAdapter<String> crashDetectionSensitivityLevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{
                getString(R.string.CrashLevelHigh),
                getString(R.string.CrashLevelMedium),
                getString(R.string.CrashLevelLow),
        });
        crashDetectionSensitivityLevelAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        crashDetectionSensitivityLevelSpinner.setAdapter(crashDetectionSensitivityLevelAdapter);
        // The stored level is used directly as the spinner position, so it must be 0, 1 or 2.
        crashDetectionSensitivityLevelSpinner.setSelection(alarmTypeEntity.crashDetectionSensitivityLevel, false);

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Without an accelerometer, the whole crash detection section is hidden.
        if (accelerometer == null)
            crashDetectionLayout.setVisibility(View.GONE);
        else
            crashDetectionLayout.setVisibility(View.VISIBLE);
    }

    private void initAction() {
        alarmTypeListView.setOnItemClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // The popup buttons and the three voice checkboxes all go to onClick. The vibrate checkbox
        // has no listener and is only read when OK is pressed.
        vocalCheckBox.setOnClickListener(this);
        beepCheckBox.setOnClickListener(this);
        voiceCheckBox.setOnClickListener(this);

        calarmTypeSettingVolumeSeekBar.setOnSeekBarChangeListener(this);

        powerLowAlarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the position to a threshold: position 6 gives 10 percent. Position 0 gives
                // 0 and turns the low power alarm off; any other position turns it on.
                int power = powerLowArray[position];

                mpu.getMpuShareDate().setLowPowerEnable(position != 0);
                mpu.getMpuShareDate().setLowPowerPrice(power);
                Log.d(TAG, "set Power low : " + power);

                // Applies the new threshold at once. With a threshold of 10 and the battery at 8,
                // 8 <= 10 starts the warning; otherwise any running warning is cancelled.
                int battery = ((CBattery) SysMgr.getInst().getUnit(CBattery.class.getName())).getBatteryValue();
                if (mpu.getMpuShareDate().isLowPowerEnable() && battery <= power) {
                    StatusBarCommon.getInstance().startLowBatteryWarn();
                } else {
                    StatusBarCommon.getInstance().cancelLowBatteryWarn();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nearElectricAlarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 4, for example, gives 110000 (110kV); position 0 gives 0, meaning off.
                int electricPrice = nearElectricArray[position];

                mpu.getMpuShareDate().setNearElectricAlarmPrice(electricPrice);
                // The value is stored both in MPU shared data and under the "near.electric.price"
                // shared key, then passed to DeviceManager.interceptOtherAction with the custom
                // near-electric action.
                mcu.getSharedTools().setShareInt("near.electric.price", electricPrice);

                Log.d(TAG, "set near electric alarm : " + electricPrice);

                DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_NEAR_ELECTRIC_ALARM_VALUE, electricPrice);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Turning the switch off clears the mask to 0 but leaves the alarm/record boxes as they
        // are, so turning it back on rebuilds the mask from them.
        crashDetectionSwitch.setOnSwitchItemCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                crashDetectionOptionsLayout.setVisibility(View.VISIBLE);
                updateCrashDetectionState();
            } else {
                crashDetectionOptionsLayout.setVisibility(View.GONE);
                alarmTypeEntity.crashDetection = 0;
            }
        });

        // Shared by both crash detection checkboxes; every change rebuilds the whole mask.
        CompoundButton.OnCheckedChangeListener crashDetectionCheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateCrashDetectionState();
            }
        };

        crashDetectionCbAlarm.setOnCheckedChangeListener(crashDetectionCheckListener);
        crashDetectionCbRecord.setOnCheckedChangeListener(crashDetectionCheckListener);

        crashDetectionSensitivityLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                alarmTypeEntity.crashDetectionSensitivityLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Rebuilds crashDetection from the switch and checkboxes. With the switch on and both boxes
     * checked it gives 1|2 = 3; with the switch on and neither box checked it gives 0, the same as
     * off.
     */
    private void updateCrashDetectionState() {
        if (!crashDetectionSwitch.isChecked()) {
            alarmTypeEntity.crashDetection = 0;
            return;
        }

        // bit 0x01: alarm, bit 0x02: record
        int crashDetection = 0;

        if (crashDetectionCbAlarm.isChecked())
            crashDetection |= 1;

        if (crashDetectionCbRecord.isChecked())
            crashDetection |= 2;

        alarmTypeEntity.crashDetection = crashDetection;
    }

    /**
     * The up arrow calls finish, which saves settings; other items only reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Handles popup OK and cancel and the voice checkboxes. The vocal and beep boxes act as a
     * pair: after a click on either, exactly one of them is checked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == cancelBtn.getId()) {
            popupWindow.dismiss();
        } else if (v.getId() == okBtn.getId()) {

            // currentAlarmViewIndex, set when the popup opened, decides which bitmask and which
            // row receive the popup result.
            switch (currentAlarmViewIndex) {
                case Alarm_Type_Storage_Full:
                    alarmTypeEntity.iStorageFull = getCheckBoxResult();
                    storageFullAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iStorageFull, Alarm_Type_Storage_Full));
                    break;

                case Alarm_Type_Key_Action:
                    alarmTypeEntity.iKeyAction = getCheckBoxResult();
                    keyActionAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iKeyAction, Alarm_Type_Key_Action));
                    break;

                case Alarm_Type_Face:
                    alarmTypeEntity.iFace = getCheckBoxResult();
                    faceAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iFace, Alarm_Type_Face));
                    break;

                case Alarm_Type_Car:
                    alarmTypeEntity.iCar = getCheckBoxResult();
                    carAlarmEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iCar, Alarm_Type_Car));
                    break;

                case Alarm_Type_Ext_Camera_Missing:
                    alarmTypeEntity.iExtCameraMiss = getCheckBoxResult();
                    videoFromExtCameraMissingEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.iExtCameraMiss, Alarm_Type_Ext_Camera_Missing));
                    break;

                case Alarm_Type_Network_Transfer:
                    alarmTypeEntity.networkTransfer = getCheckBoxResult();
                    networkTransferEntity.setDetail(getAlarmTypeDetail(alarmTypeEntity.networkTransfer, Alarm_Type_Network_Transfer));
                    break;
            }

            // Row details were changed on the entities in place, so the adapter must be told to
            // redraw.
            alarmTypeListAdapter.notifyDataSetChanged();
            popupWindow.dismiss();
        } else if (v.getId() == vocalCheckBox.getId()) {
            // Checking vocal unchecks beep and unchecking vocal checks beep; the beep branch below
            // mirrors this.
            beepCheckBox.setChecked(!vocalCheckBox.isChecked());
        } else if (v.getId() == beepCheckBox.getId()) {
            vocalCheckBox.setChecked(!beepCheckBox.isChecked());
        } else if (v.getId() == voiceCheckBox.getId()) {
            // Stays -1 for events without a voice type, so face, car and external camera popups
            // skip the update below.
            int alarmType = -1;

            switch (currentAlarmViewIndex) {

                case Alarm_Type_Storage_Full://存储空间报警
                    alarmType = alarmTypeEntity.iStorageFull;
                    break;

                case Alarm_Type_Key_Action://按键事件报警
                    alarmType = alarmTypeEntity.iKeyAction;
                    break;

                case Alarm_Type_Network_Transfer://网络通道
                    alarmType = alarmTypeEntity.networkTransfer;
                    break;
            }

            if (alarmType != -1) {
                // Turning voice on takes the voice type from the saved mask, not from unsaved
                // clicks: vocal if bit 0x08 is set, otherwise beep. Turning voice off clears both
                // boxes and hides the type row while keeping its space (INVISIBLE).
                if (voiceCheckBox.isChecked()) {
                    if ((alarmType & 0x08) == 0x08) {
                        vocalCheckBox.setChecked(true);
                        beepCheckBox.setChecked(false);
                    } else {
                        vocalCheckBox.setChecked(false);
                        beepCheckBox.setChecked(true);
                    }

                    voiceTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    vocalCheckBox.setChecked(false);
                    beepCheckBox.setChecked(false);

                    voiceTypeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Finds the event by comparing the row title with string resources, because row positions
     * depend on list order and on whether face and car rows exist. An unmatched title leaves value
     * 0, an empty popup title and the previous currentAlarmViewIndex.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String title = alarmTypeList.get(position).getTitle();

        int value = 0;
        String popupViewTitle = "";

        if (title.equals(getString(R.string.StorageFull))) {
            currentAlarmViewIndex = 0;
            value = alarmTypeEntity.iStorageFull;
            popupViewTitle = getString(R.string.StorageFull);

        } else if (title.equals(getString(R.string.KeyOperation))) {
            currentAlarmViewIndex = 1;
            value = alarmTypeEntity.iKeyAction;
            popupViewTitle = getString(R.string.KeyOperation);

        } else if (title.equals(getString(R.string.FaceRecognition))) {
            currentAlarmViewIndex = 2;
            value = alarmTypeEntity.iFace;
            popupViewTitle = getString(R.string.FaceRecognition);

        } else if (title.equals(getString(R.string.CarLicensePlateRecognition))) {
            currentAlarmViewIndex = 3;
            value = alarmTypeEntity.iCar;
            popupViewTitle = getString(R.string.CarLicensePlateRecognition);

        } else if (title.equals(getString(R.string.ExternalCameraVideoMissing))) {
            currentAlarmViewIndex = 4;
            value = alarmTypeEntity.iExtCameraMiss;
            popupViewTitle = getString(R.string.ExternalCameraVideoMissing);

        } else if (title.equals(getString(R.string.NetworkTransfer))) {
            currentAlarmViewIndex = 5;
            value = alarmTypeEntity.networkTransfer;
            popupViewTitle = getString(R.string.NetworkTransfer);
        }

        popupTitle.setText(popupViewTitle);
        // The checkboxes are loaded before the popup shows; updateCheckBoxState reads the
        // currentAlarmViewIndex set just above.
        updateCheckBoxState(value);
        showPopup(alarmTypeView);
    }

    /**
     * Maps a saved mask onto the popup: 0x01 checks vibrate and 0x02 checks voice. For events 0, 1
     * and 5 with voice on, 0x08 picks vocal, otherwise beep. Other events hide the type row
     * entirely (GONE). For example, value 0x03 for key action checks vibrate, voice and beep.
     */
    private void updateCheckBoxState(int value) {
        if ((value & 0x01) == 0x01) {
            vibrateCheckBox.setChecked(true);
        } else {
            vibrateCheckBox.setChecked(false);
        }

        if ((value & 0x02) == 0x02) {
            voiceCheckBox.setChecked(true);
        } else {
            voiceCheckBox.setChecked(false);
        }

        if (currentAlarmViewIndex == 1 || currentAlarmViewIndex == 0 || currentAlarmViewIndex == 5) {
            if (voiceCheckBox.isChecked()) {
                if ((value & 0x08) == 0x08) {
                    vocalCheckBox.setChecked(true);
                    beepCheckBox.setChecked(false);
                } else {
                    vocalCheckBox.setChecked(false);
                    beepCheckBox.setChecked(true);
                }

                voiceTypeLayout.setVisibility(View.VISIBLE);
            } else {
                vocalCheckBox.setChecked(false);
                beepCheckBox.setChecked(false);

                voiceTypeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            voiceTypeLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Inverse of updateCheckBoxState: vibrate adds 0x01 and voice adds 0x02. Only inside the voice
     * branch, and only for events 0, 1 and 5, does vocal add 0x08 and beep add 0x10. For example,
     * network transfer with vibrate, voice and beep gives 1+2+16 = 19.
     */
    private int getCheckBoxResult() {
        int result = 0;
        if (vibrateCheckBox.isChecked()) {
            result += 0x01;
        }

        if (voiceCheckBox.isChecked()) {
            result += 0x02;

            {
                if (currentAlarmViewIndex == 1 || currentAlarmViewIndex == 0 || currentAlarmViewIndex == 5) {
                    if (vocalCheckBox.isChecked()) {
                        result += 0x08;
                    }

                    if (beepCheckBox.isChecked()) {
                        result += 0x10;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a row's text from a mask. For storage full, 0x0B (1+2+8) gives the Vibrate string,
     * "&", the Voice string and "(Vocal)". For face, 0x02 gives just Voice, and 0 gives an empty
     * string.
     */
    private String getAlarmTypeDetail(int value, int index) {
        String detail = "";
        if ((value & 0x01) == 0x01) {
            detail = getString(R.string.Vibrate);
        }

        if ((value & 0x02) == 0x02) {
            if (TextUtils.isEmpty(detail)) {
                detail += getString(R.string.Voice);
            } else {
                detail += "&" + getString(R.string.Voice);
            }

            // Type suffixes appear only for events 0, 1 and 5, matching the popup.
            if (index == 1 || index == 0 || index == 5) {
                if ((value & 0x08) == 0x08) {
                    detail += "(" + getString(R.string.Vocal) + ")";
                }
                if ((value & 0x10) == 0x10) {
                    detail += "(" + getString(R.string.Beep) + ")";
                }
            }

        }

        return detail;
    }

    /**
     * Builds and shows a popup only when none is showing, so repeated taps do not stack popups.
     * Each open creates a new CommonPopupWindow around the same reused layout.
     */
    public void showPopup(View layout) {
        if (popupWindow == null || !popupWindow.isShowing()) {

            // The layout is measured first so its measured height can size the popup, which spans
            // the full width and sits at the bottom of the screen.
            Utils.measureWidthAndHeight(layout);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(layout)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, layout.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    .setAnimationStyle(R.style.BwAnimUp)//设置动画
                    .setViewOnclickListener(null)
                    .create();
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Runs on every exit through finish, including the up arrow. It saves the SOS time if the
     * field is not empty, then the alarm and power configs.
     */
    @Override
    public void finish() {
        if(!TextUtils.isEmpty(sosAlarmTimeEdit.getText().toString())) {
            int sosAlarmTime = Integer.parseInt(sosAlarmTimeEdit.getText().toString());
            mcu.getMcuShareDate().setSosAlarmTime(sosAlarmTime);
        }
        MCUSaveConfig.getInstance(AlarmTypeSettingActivity.this).saveAlarmTypeConfig();
        MCUSaveConfig.getInstance(AlarmTypeSettingActivity.this).savePowerConfig();

        // A crash detection mask of 0 stops the accelerometer listener; any nonzero mask registers
        // the sensors.
        if (alarmTypeEntity.crashDetection != 0)
            ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).registerAccelerationSensors();
        else
            ((CSensor) SysMgr.getInst().getUnit(CSensor.class.getName())).unregisterAccelerometerListener();

        super.finish();
    }

    /**
     * An inner class, so it can reach the activity's seek bar and audioManager.
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Enables the seek bar while ring volume is above 0; at 0 it disables the bar and
            // repeats the mute warning shown at start.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                Log.d(TAG, "接收到音量变化广播");
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    calarmTypeSettingVolumeSeekBar.setEnabled(true);
                } else {
                    Toast.makeText(AlarmTypeSettingActivity.this, R.string.Mute_Status_Error, Toast.LENGTH_SHORT).show();
                    calarmTypeSettingVolumeSeekBar.setEnabled(false);
                }
            }
        }
    }

    /**
     * Called for user drags and for setProgress calls after initAction. Progress 0 is raised to 1,
     * so the ring stream is never set to 0 here. Flags of 0 mean no system volume UI is shown.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged progress = " + progress);
        if (progress == 0) {
            progress = 1;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播
        unregisterReceiver(volumeChangeReceiver);
    }

}
