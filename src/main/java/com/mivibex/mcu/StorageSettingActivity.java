/*
 * Storage and recording settings screen. It loads current values from the shared MPU and MCU data
 * objects into spinners, switches, radio groups and text fields, and writes each change back as
 * the user makes it; some values also go straight to SharedTools preferences. onCreate runs
 * initView, then initData, then initAction, so every view exists before it is filled and the
 * initial values are set before any listener is attached. The storage-path radio list is built on
 * a worker thread and drawn on the UI thread. finish() checks the encryption key, applies the
 * capacity, log and pre-record settings and saves the config, and it can refuse to close the
 * screen.
 */
package com.mivibex.mcu;

import android.graphics.Color;
import android.os.Bundle;
import android.os.StatFs;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.SharedTools;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.entity.RecordContainerEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.framework.storage.StorageMgr;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.SwitchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single listener for every SwitchItem and for the record-type RadioGroup, and tells
 * callers apart by view id. The storage-path group uses its own lambda listener instead.
 */
public class StorageSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "StorageSetting";
    private AppCompatSpinner storageTimeSpinner;
    private AppCompatSpinner preRecordTimeSpinner;
    private AppCompatSpinner extendRecordTimeSpinner;
    private AppCompatSpinner remainStorageSpaceValueSpinner;
    private SwitchItem autoVideoSwitch;
    private SwitchItem scanRecordSwitch;
    private SwitchItem ba280ScanRecordSwitch;
    private SwitchItem customRecordFileNameSwitch;
    private SwitchItem circulateStorageSwitch;
    private SwitchItem pre_recordSwitch;
    private SwitchItem autoExtend_recordSwitch;
    private SwitchItem extend_recordSwitch;
    /**
     * These arrays back the three time spinners position for position. Each selection listener
     * indexes into them, so an array must be replaced whenever its adapter is.
     */
    private Integer[] storageTimeArray;
    private Integer[] preRecordTimeArray;
    private Integer[] extendRecordTimeArray;
    private Spinner minLogSpinner;
    private Spinner logSaveDaySpinner;
    private SwitchItem outputFileSwitch;
    private SharedTools sharedTools;  //存储
    /**
     * Time of the first tap in the current rapid-tap sequence used by dispatchTouchEvent, later
     * moved to each counted tap.
     */
    private long layoutClickTime; //点击事件时间
    private LinearLayout logSettingLayout;
    /**
     * Number of taps counted so far by dispatchTouchEvent toward revealing the log settings.
     */
    private int clickNum;
    private LinearLayout recordTypeLayout;
    private RadioGroup recordTypeRadioGroup;
    private RadioButton mkvBtn;
    private RadioButton mp4Btn;

    private EditText videoNameFormatShowEdit;//视频名称格式显示
    private AppCompatSpinner videoNameFormatSpinner;
    private EditText customVideoNameFormatEdit; //视频名称编辑框
    private EditText photoNameFormatShowEdit;//拍照名称格式显示
    private AppCompatSpinner photoNameFormatSpinner;
    private EditText customPhotoNameFormatEdit; //拍照名称编辑框

    /**
     * Captured once in onCreate, so every filename preview shows the moment the screen was opened,
     * not the moment it was last refreshed.
     */
    private String tempTime; //格式化时间
    /**
     * Snapshots of the custom names taken when the screen opens. finish() restores them if the
     * live name was set to "ENC".
     */
    private String tempVideoCustomName = "";
    private String tempPhotoCustomName = "";
    /**
     * Extension used by the video filename preview. Set from the stored container in initData and
     * from the radio group in onCheckedChanged.
     */
    private String recordContainer;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private MPUShareDate mpuShareDate;
    private SwitchItem storageSdOnly;
    /**
     * Pre-record state as it was when the screen opened. finish() compares it with the current
     * state, so openPreRecord is sent only when the setting actually changed.
     */
    private boolean isPreRecord = false;

    //文件清理相关
    private RelativeLayout manualCleanLayout;
    private SwitchItem autoCleanFileSwitch;
    private EditText maxCapacityEdit;
    private LinearLayout maxCapacityLayout;
    private SwitchItem fileEncryptionSwitch;
    private EditText fileDataEncryptionEdit;
    private TextInputLayout fileSecretKeySettingLayout;
    private ProgressBar loadStoragePathPb;
    private RadioGroup groupText;
    private List<StorageInfo> storages;
    private String builtInCard; //内置卡
    private String externalSDCard; //扩展卡
    private String externalSDCard2; //扩展卡2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.storage_setting_layout1);
        setSupportActionBar(toolbar);
        // 显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorUtils.setStatusBarColor(this);
        // Registration lets onEvent receive refresh messages. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        sharedTools = new SharedTools(this);
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        mpuShareDate = mpu.getMpuShareDate();
        tempTime = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
        // Taken before initData fills the edit fields, so these snapshots hold the stored values
        // and not anything the watchers later write.
        tempVideoCustomName = mpu.getMpuShareDate().getVideoCustomName();
        tempPhotoCustomName = mpu.getMpuShareDate().getPhotoCustomName();
        // Order matters: initData needs the views found by initView, and initAction attaches
        // listeners only after initData has set the starting values.
        initView();
        initData();
        initAction();

    }

    private void initView() {
        storageTimeSpinner = (AppCompatSpinner) findViewById(R.id.storage_time_spinner);
        preRecordTimeSpinner = (AppCompatSpinner) findViewById(R.id.pre_record_time_spinner);
        extendRecordTimeSpinner = (AppCompatSpinner) findViewById(R.id.extend_record_time_spinner); //延录
        remainStorageSpaceValueSpinner = (AppCompatSpinner) findViewById(R.id.spinner_remaining_storage_space_alarm_threshold_format);
        autoVideoSwitch = (SwitchItem) findViewById(R.id.Auto_Video_switch);
        scanRecordSwitch = (SwitchItem) findViewById(R.id.Scan_Video_switch);
        ba280ScanRecordSwitch = (SwitchItem) findViewById(R.id.ba280_Scan_Video_switch);
        customRecordFileNameSwitch = (SwitchItem) findViewById(R.id.custom_record_file_name_switch);
        circulateStorageSwitch = (SwitchItem) findViewById(R.id.Circulating_Storage_switch);
        pre_recordSwitch = (SwitchItem) findViewById(R.id.pre_record_switch);
        extend_recordSwitch = (SwitchItem) findViewById(R.id.extend_record_switch);
        autoExtend_recordSwitch = (SwitchItem) findViewById(R.id.auto_extend_record_switch);
        minLogSpinner = (Spinner) findViewById(R.id.spinner_min_log);
        logSaveDaySpinner = (Spinner) findViewById(R.id.spinner_log_save_day);
        outputFileSwitch = (SwitchItem) findViewById(R.id.output_file_switch);
        logSettingLayout = (LinearLayout) findViewById(R.id.log_setting_id);
        storageSdOnly = (SwitchItem) findViewById(R.id.clickItem_set_storage_sd_only);
        loadStoragePathPb = (ProgressBar) findViewById(R.id.storage_path_progress_bar); //加载进度条
        groupText = (RadioGroup) findViewById(R.id.radio_gp_text); //群组内容
        // 录像相关
        recordTypeLayout = (LinearLayout) findViewById(R.id.storage_activity_record_type);
        recordTypeRadioGroup = (RadioGroup) findViewById(R.id.storage_activity_record_type_radioGroup);
        mkvBtn = (RadioButton) findViewById(R.id.storage_activity_record_type_btn_mkv);
        mp4Btn = (RadioButton) findViewById(R.id.storage_activity_record_type_btn_mp4);

        //命名相关
        videoNameFormatSpinner = (AppCompatSpinner) findViewById(R.id.spinner_video_name_format);//视频下拉命名
        videoNameFormatShowEdit = (EditText) findViewById(R.id.video_name_edit_text1);
        customVideoNameFormatEdit = (EditText) findViewById(R.id.video_name_edit_text2);
        photoNameFormatSpinner = (AppCompatSpinner) findViewById(R.id.spinner_photo_name_format);//拍照下拉命名
        photoNameFormatShowEdit = (EditText) findViewById(R.id.photo_name_edit_text1);
        customPhotoNameFormatEdit = (EditText) findViewById(R.id.photo_name_edit_text2);

        //文件清理相关
        autoCleanFileSwitch = (SwitchItem) findViewById(R.id.file_cleanup_switch);
        manualCleanLayout = (RelativeLayout) findViewById(R.id.manual_cleaning_id);
        maxCapacityEdit = (EditText) findViewById(R.id.max_capacity_edit);
        fileDataEncryptionEdit = (EditText) findViewById(R.id.file_data_encryption_edit);
        maxCapacityLayout = (LinearLayout) findViewById(R.id.max_threshold_layout);
        fileEncryptionSwitch = (SwitchItem) findViewById(R.id.file_encryption_switch);
        fileSecretKeySettingLayout = (TextInputLayout) findViewById(R.id.file_encryption_input_layout);

        // Auto-clean on shows the capacity field and hides the manual-clean entry, and off does
        // the reverse. The autoCleanFileSwitch handler toggles the same pair later.
        if (mcu.getMcuShareDate().isAutoCleanFile()) {
            manualCleanLayout.setVisibility(View.GONE);
        } else {
            maxCapacityLayout.setVisibility(View.GONE);
        }

        // The auto-extend option only makes sense while extend recording is on, and the extend
        // switch handler shows or hides it the same way.
        if (!mpuShareDate.isExtendRecord()) {
            autoExtend_recordSwitch.setVisibility(View.GONE);
        }

        // UI显示控制
        boolean showRecordType = DeviceManager.getUIGlobalFeature(IUIFeature.StorageSettingActivity_recordTypeLayout_setVisibility, true);//录像格式选择 显示
        recordTypeLayout.setVisibility(showRecordType ? View.VISIBLE : View.GONE);
        boolean isEnabled = DeviceManager.getUIGlobalFeature(IUIFeature.StorageSettingActivity_storageSdOnly_setEnable, true); // 仅存储到sd卡开关 是否生效
        storageSdOnly.setEnable(isEnabled);
        boolean isClickable = DeviceManager.getUIGlobalFeature(IUIFeature.StorageSettingActivity_storageSdOnly_setClickable, true); // 仅存储到sd卡开关 切换响应
        storageSdOnly.setClickable(isClickable);

        //正在录像或录音时文件加密不可修改
        if (mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isAudio()) {
            fileEncryptionSwitch.setEnable(false);
            fileEncryptionSwitch.setClickable(false);
            fileSecretKeySettingLayout.setEnabled(false);
            fileSecretKeySettingLayout.setClickable(false);
        }

        // The key field is made visible only when encryption is stored as on; the encryption
        // switch handler shows or hides it afterwards.
        if (mcu.getMcuShareDate().isFileEncryption()) {
            fileSecretKeySettingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Starts the asynchronous storage-path load first, so the progress bar shows while the
        // rest of the screen is being filled.
        defaultStoragePathSetting(); //默认存储路径
        // Storage times in minutes, as the 70-minute note below says.
        storageTimeArray = new Integer[]{1, 5, 10, 15, 30, 60};
        List<Integer> arrayList = new ArrayList<>(Arrays.asList(new Integer[]{1, 5, 10, 15, 30, 60}));

        //录制时间新增70分钟
        if (DeviceManager.interceptUIAction(IUIFeature.Action.ADD_70_MINUTES_RECORD_TIME, mcu.getCameraParam().recordWidth, mcu.getCameraParam().recordHeight)) {
            storageTimeArray = new Integer[]{1, 5, 10, 15, 30, 60, 70};
            arrayList = new ArrayList<>(Arrays.asList(new Integer[]{1, 5, 10, 15, 30, 60, 70}));
        }

        // A stored time that is not in the list but is below its largest entry is inserted in
        // order, so it can be shown exactly. For example, a stored 20 gives 1,5,10,15,20,30,60.
        // Because the six-slot array is too small for seven items, toArray returns a new array. A
        // stored 90 is larger than the last entry and is not inserted; getSpinnerSelectIndex then
        // picks 60.
        if (!arrayList.contains(mpu.getMpuShareDate().getStorageTime()) && mpu.getMpuShareDate().getStorageTime() < arrayList.get(arrayList.size() - 1)) {
            arrayList.add(mpu.getMpuShareDate().getStorageTime());
            Collections.sort(arrayList);
            storageTimeArray = arrayList.toArray(storageTimeArray);
        }
        //单录像时间
        ArrayAdapter<Integer> storageTimeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, storageTimeArray);
        storageTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        storageTimeSpinner.setAdapter(storageTimeAdapter);
        // Selects the entry nearest the stored value, which is always an exact match when the
        // value was inserted above.
        storageTimeSpinner.setSelection(getSpinnerSelectIndex(storageTimeArray, mpu.getMpuShareDate().getStorageTime()), false);

        //预录
        preRecordTimeArray = new Integer[]{3, 5, 10, 15, 20, 30, 60, 90};
        ArrayAdapter<Integer> preRecordTimeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, preRecordTimeArray);
        preRecordTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        preRecordTimeSpinner.setAdapter(preRecordTimeAdapter);
        preRecordTimeSpinner.setSelection(getSpinnerSelectIndex(preRecordTimeArray, mpu.getMpuShareDate().getPreRecordTime()), false);
        //延录
        extendRecordTimeArray = new Integer[]{3, 5, 10, 15, 30, 60};
        ArrayAdapter<Integer> extendRecordTimeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, extendRecordTimeArray);
        extendRecordTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        extendRecordTimeSpinner.setAdapter(extendRecordTimeAdapter);
        extendRecordTimeSpinner.setSelection(getSpinnerSelectIndex(extendRecordTimeArray, mpu.getMpuShareDate().getExtendRecordTime()), false);

        autoVideoSwitch.setChecked(mpuShareDate.isAutoVideo());
        scanRecordSwitch.setChecked(mcu.getMcuShareDate().isScanRecord());
        ba280ScanRecordSwitch.setChecked(mcu.getMcuShareDate().isBa280ScanRecord());
        customRecordFileNameSwitch.setChecked(mcu.getMcuShareDate().isCustomRecordFileName());
        circulateStorageSwitch.setChecked(mpuShareDate.isCirculatingStorage());
        pre_recordSwitch.setChecked(mpuShareDate.isPreRecord());
        extend_recordSwitch.setChecked(mpuShareDate.isExtendRecord());
        autoExtend_recordSwitch.setChecked(mpuShareDate.isbAutoExtendRecord());
        outputFileSwitch.setChecked(mcu.getMcuShareDate().isOutputLog());
        storageSdOnly.setChecked(mpu.getMpuShareDate().isStorageSDOnly());
        autoCleanFileSwitch.setChecked(mcu.getMcuShareDate().isAutoCleanFile());
        fileEncryptionSwitch.setChecked(mcu.getMcuShareDate().isFileEncryption());
        maxCapacityEdit.setText(mcu.getMcuShareDate().getMaxCapacity() + "");
        fileDataEncryptionEdit.setText(mcu.getMcuShareDate().getFileEncryptionKey());

        //日志等级
        String[] minLevel = new String[]{"ERROR", "WARN", "INFO", "DEBUG"};
        ArrayAdapter<String> logLevelAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, minLevel);
        logLevelAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        minLogSpinner.setAdapter(logLevelAdapter);
        minLogSpinner.setSelection(mcu.getMcuShareDate().getMinLevelIndex(), true);
        //保存天数
        String[] saveDay = new String[]{"3", "7", "10", "15"};
        ArrayAdapter<String> saveDayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, saveDay);
        saveDayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        logSaveDaySpinner.setAdapter(saveDayAdapter);
        logSaveDaySpinner.setSelection(getSaveDayIndex(mcu.getMcuShareDate().getLogSaveDay()), true);

        //录像相关
        if (mpu.getMpuShareDate().isRecordContainer() == RecordContainerEnum.MKV.ordinal()) {
            mkvBtn.setChecked(true);
            recordContainer = "mkv";
        } else if (mpu.getMpuShareDate().isRecordContainer() == RecordContainerEnum.MP4.ordinal()) {
            mp4Btn.setChecked(true);
            recordContainer = "mp4";
        }
        //自定义视频命名下拉框
        List<String> nameFormatList = new ArrayList<>(Arrays.asList(
                getString(R.string.DefaultFormat),
                getString(R.string.device_id),
                getString(R.string.Device_name),
                getString(R.string.Custom)
        ));

        // The same four labels are passed for both lists; the boolean argument selects the video
        // (false) or the photo (true) variant.
        List<String> videoNameFormatList = DeviceManager.getFileFormatList(nameFormatList, false);
        List<String> photoNameFormatList = DeviceManager.getFileFormatList(nameFormatList, true);
        ArrayAdapter<String> videoNameFormatAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, videoNameFormatList);
        videoNameFormatAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        videoNameFormatSpinner.setAdapter(videoNameFormatAdapter);
        // getFileFormatPosition is called with true here on the stored format type, and with false
        // in the listener on a spinner position, to convert between the two.
        videoNameFormatSpinner.setSelection(DeviceManager.getFileFormatPosition(mpu.getMpuShareDate().getFileFormatType(), false, true), true);
        // The text watchers are not attached yet, so this setText does not write the name back
        // into the shared data.
        if (!TextUtils.isEmpty(mpu.getMpuShareDate().getVideoCustomName())) {
            customVideoNameFormatEdit.setText(mpu.getMpuShareDate().getVideoCustomName());
        }
        // Builds the preview once so it is correct before any listener has run.
        updateVideoNameFormat();

        //自定义拍照命名下拉框
        ArrayAdapter<String> photoNameFormatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, photoNameFormatList);
        photoNameFormatAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        photoNameFormatSpinner.setAdapter(photoNameFormatAdapter);
        photoNameFormatSpinner.setSelection(DeviceManager.getFileFormatPosition(mpu.getMpuShareDate().getPhotoFileFormatType(), true, true), true);
        if (!TextUtils.isEmpty(mpu.getMpuShareDate().getPhotoCustomName())) {
            customPhotoNameFormatEdit.setText(mpu.getMpuShareDate().getPhotoCustomName());
        }

        updatePhotoNameFormat();

        //预录开关初始化
        if(mpu.getMpuShareDate().isPreRecord()){
            isPreRecord = true;
        }else{
            isPreRecord = false;
        }
        // 剩余空间提醒值
        remainStorageSpaceValue();
    }

    private void initAction() {
        autoVideoSwitch.setOnSwitchItemCheckedChangeListener(this);
        scanRecordSwitch.setOnSwitchItemCheckedChangeListener(this);
        ba280ScanRecordSwitch.setOnSwitchItemCheckedChangeListener(this);
        customRecordFileNameSwitch.setOnSwitchItemCheckedChangeListener(this);
        circulateStorageSwitch.setOnSwitchItemCheckedChangeListener(this);
        pre_recordSwitch.setOnSwitchItemCheckedChangeListener(this);
        extend_recordSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoExtend_recordSwitch.setOnSwitchItemCheckedChangeListener(this);
        outputFileSwitch.setOnSwitchItemCheckedChangeListener(this);
        recordTypeRadioGroup.setOnCheckedChangeListener(this); //录像格式
        storageSdOnly.setOnSwitchItemCheckedChangeListener(this);
        autoCleanFileSwitch.setOnSwitchItemCheckedChangeListener(this); //自动清理文件
        fileEncryptionSwitch.setOnSwitchItemCheckedChangeListener(this); //文件加密开关

        // The manual-clean entry only opens the cleanup screen through its ARouter route; it
        // changes nothing here.
        manualCleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "调转 文件清理");
                ARouter.getInstance().build("/filecleanup/cleanup_activity").navigation();
            }
        });

        // A selection updates the in-memory value and also the "storageTime" preference right
        // away, so it takes effect even if finish() later refuses to close.
        storageTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mpu.getMpuShareDate().setStorageTime(storageTimeArray[position]);
                sharedTools.setShareInt("storageTime", storageTimeArray[position]);
                Log.d(TAG, "set storage time: " + String.valueOf(storageTimeArray[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        preRecordTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same pattern as the storage time: the value goes to the shared data and also to
                // the "pre_record_time" preference.
                mpu.getMpuShareDate().setPreRecordTime(preRecordTimeArray[position]);
                sharedTools.setShareInt("pre_record_time", preRecordTimeArray[position]);
                Log.d(TAG, "set pre record time: " + String.valueOf(preRecordTimeArray[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        extendRecordTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same pattern, stored under "extend_record_time".
                mpu.getMpuShareDate().setExtendRecordTime(extendRecordTimeArray[position]);
                sharedTools.setShareInt("extend_record_time", extendRecordTimeArray[position]);
                Log.d(TAG, "set extend record time: " + String.valueOf(extendRecordTimeArray[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        minLogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Log.d("TEST", "最低日志级别索引 :" + pos);
                // Only the shared data changes here; the new level reaches the logger when
                // finish() calls BVLog.setLogConfig.
                mcu.getMcuShareDate().setMinLevelIndex(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        logSaveDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions 0 to 3 map to 3, 7, 10 and 15 days, matching the saveDay labels. Any
                // other position keeps the default of 7.
                int saveDay = 7;
                switch (pos) {
                    case 0:
                        saveDay = 3;
                        break;
                    case 1:
                        saveDay = 7;
                        break;
                    case 2:
                        saveDay = 10;
                        break;
                    case 3:
                        saveDay = 15;
                        break;
                }
                Log.d("TEST", "保存天数 :" + saveDay);
                mcu.getMcuShareDate().setLogSaveDay(saveDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        videoNameFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // The spinner position is converted back to a format type before it is stored, and
                // the preview and custom-field visibility are then rebuilt from that type.
                mpu.getMpuShareDate().setFileFormatType(DeviceManager.getFileFormatPosition(position, false, false));
                updateVideoNameFormat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        videoNameFormatSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While pre-record is on, a touch is consumed (returning true) and a notice is
                // shown, so the video naming spinner cannot be opened. Returning false lets the
                // spinner handle the touch normally.
                if (mpu.getMpuShareDate().isPreRecord()) {
                    ToastUtils.showToast(StorageSettingActivity.this, mcu.getString(R.string.PreRecordOpenNotice));
                    return true;
                }
                return false;
            }
        });

        //视频名称输入框监听
        customVideoNameFormatEdit.addTextChangedListener(videoWatcher);
        //过滤输入文字
        customVideoNameFormatEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is not a letter or digit, the whole
                // insertion is dropped by returning "". Returning null accepts it unchanged. For
                // example, pasting "ab_1" inserts nothing because of the underscore.
                // Character.isLetterOrDigit also accepts non-Latin letters.
                for (int i = start; i < end; i++) {
                    char c = charSequence.charAt(i);
                    if (!Character.isLetterOrDigit(c)) {
                        return "";
                    }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(60)});

        //自定义照片名称
        photoNameFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-to-type conversion as the video spinner, with the photo flag set
                // to true. No pre-record touch guard is attached to this spinner.
                mpu.getMpuShareDate().setPhotoFileFormatType(DeviceManager.getFileFormatPosition(position, true, false));

                updatePhotoNameFormat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //自定义照片名称编辑框
        customPhotoNameFormatEdit.addTextChangedListener(photoWatcher);
        //过滤输入文字
        customPhotoNameFormatEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
                // Same letters-and-digits rule as the video name filter: one disallowed character
                // rejects the whole inserted chunk.
                for (int i = start; i < end; i++) {
                    char c = charSequence.charAt(i);
                    if (!Character.isLetterOrDigit(c)) {
                        return "";
                    }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(60)});

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // The toolbar back arrow goes through the overridden finish(), which can keep the
            // screen open when the encryption key is empty.
            case android.R.id.home:
                StorageSettingActivity.this.finish();
                break;
        }
        // Returns false whether or not the item was handled.
        return false;
    }

    /**
     * Builds the sample video filename from the stored format type. Type 0 gives the timestamp
     * alone; type 1 gives "PU_" plus the upper-cased device ID plus "_00_" plus the timestamp;
     * type 2 gives the device name, "_" and the timestamp; type 3 gives the custom name, "_" and
     * the timestamp. Any other type gives an empty prefix. Only type 3 shows the custom-name
     * field.
     */
    private void updateVideoNameFormat() {
        String temp;
        switch (mpu.getMpuShareDate().getFileFormatType()) {
            case 0:
                temp = tempTime;
                customVideoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 1:
                // Example: device ID "ab12" gives "PU_AB12_00_" followed by the yyyyMMdd_HHmmss
                // time.
                temp = "PU_" + mcu.getMcuShareDate().getDeviceID().toUpperCase() + "_00_" + tempTime;
                customVideoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 2:
                temp = mcu.getMcuShareDate().getDeviceName() + "_" + tempTime;
                customVideoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 3:
                // An empty custom name falls back to the bare timestamp, so the preview never
                // starts with "_".
                if (TextUtils.isEmpty(mpu.getMpuShareDate().getVideoCustomName())) {
                    temp = tempTime;
                } else {
                    temp = mpu.getMpuShareDate().getVideoCustomName() + "_" + tempTime;
                }
                customVideoNameFormatEdit.setVisibility(View.VISIBLE);
                break;
            default:
                temp = "";
        }
        // With encryption on, "_ENC" is placed between the name and the extension. "/acc" is
        // appended after the container in both branches.
        if (mcu.getMcuShareDate().isFileEncryption()) {
            videoNameFormatShowEdit.setText(temp + "_ENC." + recordContainer + "/acc");
        } else {
            videoNameFormatShowEdit.setText(temp + "." + recordContainer + "/acc");
        }
    }

    /**
     * Same naming rules as updateVideoNameFormat, but driven by the photo format type and custom
     * name, with a fixed ".jpg" extension.
     */
    private void updatePhotoNameFormat() {
        String temp;
        switch (mpu.getMpuShareDate().getPhotoFileFormatType()) {
            case 0:
                temp = tempTime;
                customPhotoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 1:
                temp = "PU_" + mcu.getMcuShareDate().getDeviceID().toUpperCase() + "_00_" + tempTime;
                customPhotoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 2:
                temp = mcu.getMcuShareDate().getDeviceName() + "_" + tempTime;
                customPhotoNameFormatEdit.setVisibility(View.GONE);
                break;
            case 3:
                if (TextUtils.isEmpty(mpu.getMpuShareDate().getPhotoCustomName())) {
                    temp = tempTime;
                } else {
                    temp = mpu.getMpuShareDate().getPhotoCustomName() + "_" + tempTime;
                }
                customPhotoNameFormatEdit.setVisibility(View.VISIBLE);
                break;
            default:
                temp = "";
        }

        // Adds the "_ENC" marker before ".jpg" when encryption is on.
        if (mcu.getMcuShareDate().isFileEncryption()) {
            photoNameFormatShowEdit.setText(temp + "_ENC.jpg");
        } else {
            photoNameFormatShowEdit.setText(temp + ".jpg");
        }
    }

    /**
     * 视频命名框监听
     */
    TextWatcher videoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also runs on programmatic setText, for example from onEvent, which simply writes the
            // same value back.
            mpu.getMpuShareDate().setVideoCustomName(s.toString());
            updateVideoNameFormat();
        }
    };

    /**
     * 拍照名称框监听
     */
    TextWatcher photoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same as videoWatcher, but for the photo name.
            mpu.getMpuShareDate().setPhotoCustomName(s.toString());
            updatePhotoNameFormat();
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        //录像类型更换
        if (radioGroup.getId() == recordTypeRadioGroup.getId()) {
            if (i == mkvBtn.getId()) {
                mpu.getMpuShareDate().setRecordContainer(RecordContainerEnum.MKV.ordinal());
                recordContainer = "mkv";
            } else if (i == mp4Btn.getId()) {
                mpu.getMpuShareDate().setRecordContainer(RecordContainerEnum.MP4.ordinal());
                recordContainer = "mp4";
            }
            // The container change alters the preview extension, so the video preview is rebuilt.
            updateVideoNameFormat();
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isChecked) {
        // Each branch matches the sender by view id and writes one flag to the MPU or MCU shared
        // data, plus any side effects.
        if (view.getId() == outputFileSwitch.getId()) {
            mcu.getMcuShareDate().setOutputLog(isChecked);
            // Log output takes effect in BVLog immediately, and is applied again with the level
            // and day settings in finish().
            BVLog.setDebugLogEnable(isChecked);
        } else if (view.getId() == autoVideoSwitch.getId()) {
            mpuShareDate.setAutoVideo(isChecked);
        } else if (view.getId() == circulateStorageSwitch.getId()) {
            mpuShareDate.setCirculatingStorage(isChecked);
        } else if (view.getId() == pre_recordSwitch.getId()) {
            mpuShareDate.setPreRecord(isChecked);
        } else if (view.getId() == extend_recordSwitch.getId()) {
            mpuShareDate.setExtendRecord(isChecked);
            // Keeps the auto-extend switch visible only while extend recording is on, as initView
            // does at startup.
            if (isChecked) {
                autoExtend_recordSwitch.setVisibility(View.VISIBLE);
            } else {
                autoExtend_recordSwitch.setVisibility(View.GONE);
            }
        } else if (view.getId() == autoExtend_recordSwitch.getId()) {
            mpuShareDate.setbAutoExtendRecord(isChecked);
        } else if (view.getId() == ba280ScanRecordSwitch.getId()) {
            mcu.getMcuShareDate().setBa280ScanRecord(isChecked);
        } else if (view.getId() == scanRecordSwitch.getId()) {
            // Scan recording and custom record file names are kept exclusive: switching one on
            // unchecks the other when that other option is stored as on.
            if (isChecked && mcu.getMcuShareDate().isCustomRecordFileName()) {
                customRecordFileNameSwitch.setChecked(false);
            }
            mcu.getMcuShareDate().setScanRecord(isChecked);
        } else if (view.getId() == customRecordFileNameSwitch.getId()) {
            if (isChecked && mcu.getMcuShareDate().isScanRecord()) {
                scanRecordSwitch.setChecked(false);
            }
            mcu.getMcuShareDate().setCustomRecordFileName(isChecked);
            //仅存储到sdCard
        } else if (view.getId() == storageSdOnly.getId()) {
            mpu.getMpuShareDate().setStorageSDOnly(isChecked);
            if (isChecked) {
                // SD-only on: the default path is used if an SD card is present and writable. With
                // more than one card, a saved record_path is kept when it is non-empty, writable
                // and differs from both the default and the built-in path. For example, a writable
                // saved path on a second card stays selected. The chosen path is stored as both
                // the record path and the manual record path.
                String path = MCUPath.getDefaultPath(this);
                if (Utils.hasSDCard(this) && Utils.isWritable(path)) {
                    //多卡判断的设置
                    //多卡的时候判断是否设置过存储路径
                    if (Utils.getSDCardCount(mcu) > 1) {
                        String string = sharedTools.getShareString("record_path", null);
                        String bulit = MCUPath.getBuiltPath(mcu);
                        if (!(TextUtils.isEmpty(string) || !Utils.isWritable(string) || string.equals(path) || string.equals(bulit))) {
                            path = string;
                        }
                    }
                    sharedTools.setShareString("record_path", path);
                    sharedTools.setShareString("manual_record_path", path);
                    MCUPath.updatePath(this, path);
                    StorageMgr.getInst().setmExternalStorageAvailable(true);
                    StorageMgr.getInst().setmExternalStorageWriteable(true);
                } else {
                    // No usable SD card: storage is marked unavailable and not writable, the
                    // status bar SD and remaining-time views are cleared, and a toast explains
                    // why.
                    StorageMgr.getInst().setmExternalStorageAvailable(false);
                    StorageMgr.getInst().setmExternalStorageWriteable(false);
                    StatusBarCommon.getInstance().getBarView().setSdCardView(false, -1);
                    StatusBarCommon.getInstance().getBarView().setRemainTimeView(false, "");
                    ToastUtils.showToastInCenter(this, getString(R.string.NoSDCard));
                }
            } else {
                // SD-only off: only when the SD card is missing or not writable does recording
                // fall back to the built-in path, and only if that path is non-empty.
                if (!(Utils.hasSDCard(this) && Utils.isWritable(MCUPath.getDefaultPath(this)))) {
                    String bulit = MCUPath.getBuiltPath(this);
                    if (!TextUtils.isEmpty(bulit)) {
                        StorageMgr.getInst().setmExternalStorageAvailable(true);
                        StorageMgr.getInst().setmExternalStorageWriteable(true);
                        sharedTools.setShareString("record_path", bulit);
                        MCUPath.updatePath(this, bulit);
                    }
                }
            }
            // Runs on both branches: it creates the folders, scans the current record path and
            // reloads the radio list, which now filters on the new SD-only flag.
            MCUPath.createFileMCU();
            Utils.scanFolder(this, sharedTools.getShareString("record_path", ""));
            defaultStoragePathSetting();

            //自动清理文件 开关
        } else if (view.getId() == autoCleanFileSwitch.getId()) {
            // Mirrors the startup visibility rule: auto-clean shows the capacity field and hides
            // the manual-clean entry, and off does the reverse.
            mcu.getMcuShareDate().setAutoCleanFile(isChecked);
            if (isChecked) {
                manualCleanLayout.setVisibility(View.GONE);
                maxCapacityLayout.setVisibility(View.VISIBLE);
            } else {
                manualCleanLayout.setVisibility(View.VISIBLE);
                maxCapacityLayout.setVisibility(View.GONE);
            }
            //文件加密
        } else if (view.getId() == fileEncryptionSwitch.getId()) {
            // The key text itself is saved only in finish(). Both previews are rebuilt because the
            // "_ENC" marker depends on this flag.
            mcu.getMcuShareDate().setFileEncryption(isChecked);
            if (isChecked) {
                ToastUtils.showToast(this, getString(R.string.CaseSensitive));
                fileSecretKeySettingLayout.setVisibility(View.VISIBLE);
            } else {
                fileSecretKeySettingLayout.setVisibility(View.GONE);
            }
            updateVideoNameFormat();
            updatePhotoNameFormat();
        }
    }

    //调试使用 连续点击7下显示日志设置
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Once the log settings are visible, counting stops.
            if (logSettingLayout.getVisibility() == View.VISIBLE) {
                return super.dispatchTouchEvent(ev);
            }
            if (clickNum == 0) {
                layoutClickTime = System.currentTimeMillis();
            }
            // The first tap measures against itself (difference 0), so it counts as 1. A gap over
            // 500 ms resets the count to 0 without counting that tap, so the next tap starts a new
            // sequence.
            if (System.currentTimeMillis() - layoutClickTime <= 500) {
                clickNum++;
                layoutClickTime = System.currentTimeMillis();
            } else {
                clickNum = 0;
            }

            if (clickNum == 7) {
                logSettingLayout.setVisibility(View.VISIBLE);
            } else if (clickNum == 6) {
                ToastUtils.showToast(this, getString(R.string.LogSettingClickOnce));
            } else if (clickNum == 5) {
                ToastUtils.showToast(this, getString(R.string.LogSettingClickTwice));
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // A custom name of exactly "ENC" is not kept: it is reverted to the value from when the
        // screen opened, and a toast is shown.
        if (mpu.getMpuShareDate().getVideoCustomName().equals("ENC")) {
            mpu.getMpuShareDate().setVideoCustomName(tempVideoCustomName);
            ToastUtils.showToast(this, getString(R.string.CustomFileNameToast));
        }
        if (mpu.getMpuShareDate().getPhotoCustomName().equals("ENC")) {
            mpu.getMpuShareDate().setPhotoCustomName(tempPhotoCustomName);
            ToastUtils.showToast(this, getString(R.string.CustomFileNameToast));
        }
        String fileEncryptKey = fileDataEncryptionEdit.getText().toString();
        // With encryption on and an empty key, the method returns before super.finish(), so the
        // screen stays open until a key is entered. A non-empty key is saved and also sent,
        // formatted, to the connection, even when encryption is off.
        if (mcu.getMcuShareDate().isFileEncryption() && TextUtils.isEmpty(fileEncryptKey)) {
            ToastUtils.showToast(this, getString(R.string.SecretKeyCanNotBeEmpty));
            return;
        } else {
            if (!TextUtils.isEmpty(fileEncryptKey)) {
                mcu.getMcuShareDate().setFileEncryptionKey(fileEncryptKey);
                mcu.getConnection().setFileEncrypt(Utils.formatFileEncryptKey(fileEncryptKey));
            }
        }

        String maxCapacityVal = maxCapacityEdit.getText().toString().trim();
        // Only a positive number replaces the stored capacity. An empty field, zero or an
        // unreadable number keeps the old value.
        try {
            if (!TextUtils.isEmpty(maxCapacityVal) && Integer.parseInt(maxCapacityVal) > 0) {
                mcu.getMcuShareDate().setMaxCapacity(Integer.parseInt(maxCapacityVal));
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid max capacity: " + maxCapacityVal);
        }

        // Log output, retention days and minimum level are applied to the logger together, once,
        // when the screen closes.
        BVLog.setLogConfig(mcu.getMcuShareDate().isOutputLog(), mcu.getMcuShareDate().getLogSaveDay(), mcu.getMcuShareDate().getMinLevelIndex());

        // Persists the storage settings after all in-memory values above have been updated.
        MCUSaveConfig.getInstance(this).saveStorageConfig();

        //预录开关调用指令
        if(mpu.getMpuShareDate().isPreRecord() && !isPreRecord){
            StorageMgr.getInst().openPreRecord(true);
        } else if(!mpu.getMpuShareDate().isPreRecord() && isPreRecord){
            StorageMgr.getInst().openPreRecord(false);
        }

        super.finish();
    }

    /**
     * Prepares a reload of the storage list: shows the progress bar, disables the existing buttons
     * and detaches the group listener, so rebuilding and re-checking the buttons does not write
     * preferences. The actual scan runs on a new thread.
     */
    private void defaultStoragePathSetting() {

        loadStoragePathPb.setVisibility(View.VISIBLE);

        int count = groupText.getChildCount();
        for (int i = 0; i < count; i++) {
            groupText.getChildAt(i).setEnabled(false);
        }

        groupText.setOnCheckedChangeListener(null);

        new Thread(() -> {
            refreshStoragePath();
        }).start();

    }

    /**
     * Runs on a worker thread. It filters the available storages, then posts the radio-list
     * rebuild to the UI thread.
     */
    private void refreshStoragePath() {

        List<StorageInfo> storageSel = MCUPath.listAvailableStorage(this);

        Iterator<StorageInfo> iterator = storageSel.iterator();
        while (iterator.hasNext()) {
            StorageInfo info = iterator.next();

            // In SD-only mode, non-removable storages are dropped. Unwritable storages are always
            // dropped.
            if (mpu.getMpuShareDate().isStorageSDOnly() && info.isRemovable() == false) {
                iterator.remove();
                continue;
            }

            if (Utils.isWritable(info.getPath()) == false) {
                iterator.remove();
                continue;
            }
            // Sizes are read here, off the UI thread. Any failure drops that storage instead of
            // aborting the whole list.
            try {
                //获取容量
                StatFs statFs = new StatFs(info.getPath());
                long totalSize = statFs.getTotalBytes();
                long remainSize = statFs.getAvailableBytes();
                info.setTotalSize(totalSize);
                info.setRemainSize(remainSize);
            } catch (Throwable throwable) {
                iterator.remove();
                continue;
            }
        }

        // View changes must run on the UI thread, so the list is rebuilt there.
        runOnUiThread(() -> {
            loadStoragePathPb.setVisibility(View.GONE);
            groupText.removeAllViews();

            int removableCount = 0;
            int builtOutCount = 0;

            for (int i = 0; i < storageSel.size(); i++) {
                StorageInfo info = storageSel.get(i);
                RadioButton rb = new RadioButton(this);
                // Each button id equals its index in storageSel, which is how the check and click
                // code below find the matching path.
                rb.setId(i);
	            StringBuilder stringBuilder;
                // Labels are numbered per kind from the second one on: the first removable storage
                // gets the plain label, the second gets the label followed by "2", and so on. Free
                // and total sizes follow the label.
                if (info.isRemovable()) {
                    stringBuilder = new StringBuilder(getString(R.string.BuiltInSdCard));
                    if (++removableCount > 1) {
                        stringBuilder.append(removableCount);
                    }
                } else {
                    stringBuilder = new StringBuilder(getString(R.string.BuiltOutSdCard));
                    if (++builtOutCount > 1) {
                        stringBuilder.append(builtOutCount);
                    }
                }
                stringBuilder.append(" ").append(FileUtils.getPrintSize3(info.getRemainSize())).append("/")
                        .append(FileUtils.getPrintSize3(info.getTotalSize()));
                rb.setText(stringBuilder.toString());

                rb.setTextSize(13);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rb.setLayoutParams(params);
                rb.setTextColor(Color.BLACK);
                groupText.addView(rb);
                Utils.changeViewSize(rb, BVCommonUtils.dip2px(this, 45), ViewGroup.LayoutParams.MATCH_PARENT);
            }

            boolean checked = false;
            // The saved record_path is re-checked by matching its path. If none matches and the
            // list is not empty, the first entry is checked; an empty list leaves nothing checked.
            groupText.clearCheck();
            String path = sharedTools.getShareString("record_path", "");
            for (int i = 0; i < storageSel.size(); i++) {
                if (storageSel.get(i).getPath().equals(path)) {
                    groupText.check(i);
                    checked = true;
                    break;
                }
            }

            if (checked == false && storageSel.isEmpty() == false)
                groupText.check(0);

            // The listener is attached only after the initial check, so that check saves nothing.
            // Ids outside the list, such as the -1 reported by clearCheck, are ignored.
            groupText.setOnCheckedChangeListener((radioGroup, i) -> {
                if (i < 0 || i >= storageSel.size())
                    return;
                String newPath = storageSel.get(i).getPath();
                // The choice is stored as both the record path and the manual record path before
                // the slower path update.
                sharedTools.setShareString("record_path", newPath);
                sharedTools.setShareString("manual_record_path", newPath);
                // The path update, folder creation and media scan run on a new thread; only the
                // status bar capacity refresh returns to the UI thread.
                new Thread(() -> {
                    MCUPath.updatePath(StorageSettingActivity.this, newPath);
                    MCUPath.createFileMCU();
                    runOnUiThread(() -> StatusBarCommon.getInstance().showSDCapacity(MCUPath.MPU_PATH_VIDEO));
                    Utils.scanFolder(StorageSettingActivity.this, newPath);
                }).start();
                Log.i(TAG, "group里点击按钮后get路径" + sharedTools.getShareString("record_path", ""));
            });
        });
    }

    /**
     * Alarm threshold choices. The chosen position is saved as "strongPosition", which defaults to
     * 2 (1400), and the matching value is saved by updateRemainStorageSpaceValue.
     */
    private void remainStorageSpaceValue() {
        List<String> values = new ArrayList<>();
        values.add("600");
        values.add("1000");
        values.add("1400");
        values.add("2000");
        ArrayAdapter<String> remainStorageSpaceValueAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, values);
        remainStorageSpaceValueAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        remainStorageSpaceValueSpinner.setAdapter(remainStorageSpaceValueAdapter);
        remainStorageSpaceValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                sharedTools.setShareInt("strongPosition", position);
                updateRemainStorageSpaceValue(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        remainStorageSpaceValueSpinner.setSelection(sharedTools.getShareInt("strongPosition", 2));
        // Called directly so the threshold is applied even if the spinner does not report the
        // initial selection.
        updateRemainStorageSpaceValue(remainStorageSpaceValueSpinner.getSelectedItemPosition());
    }

    /**
     * Maps positions 0 to 3 to 600, 1000, 1400 and 2000. Any other index keeps the current alarm
     * value, but that value is still written to the "storage_space_alarm_value_v2" preference.
     */
    private void updateRemainStorageSpaceValue(int index) {
        switch (index) {
            case 0:
                mpu.getMpuShareDate().setRemainStorageSpaceAlarmValue(600);
                break;
            case 1:
                mpu.getMpuShareDate().setRemainStorageSpaceAlarmValue(1000);
                break;
            case 2:
                mpu.getMpuShareDate().setRemainStorageSpaceAlarmValue(1400);
                break;
            case 3:
                mpu.getMpuShareDate().setRemainStorageSpaceAlarmValue(2000);
                break;
            default:
                break;
        }

        sharedTools.setShareInt("storage_space_alarm_value_v2",mpu.getMpuShareDate().getRemainStorageSpaceAlarmValue());
    }

    /**
     * Delivered on the main thread, so view updates are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        // Message 800 reloads the storage path list.
        if (event.getMessageType() == 800) {
            defaultStoragePathSetting();
        } else if (event.getMessageType() == 3131) {
            customVideoNameFormatEdit.setText(mpu.getMpuShareDate().getVideoCustomName());
            customPhotoNameFormatEdit.setText(mpu.getMpuShareDate().getPhotoCustomName());
            int videoFileFormatType = mpu.getMpuShareDate().getFileFormatType();
            videoNameFormatSpinner.setSelection(DeviceManager.getFileFormatPosition(videoFileFormatType, false, true), true);
            int photoFileFormatType = mpu.getMpuShareDate().getPhotoFileFormatType();
            photoNameFormatSpinner.setSelection(DeviceManager.getFileFormatPosition(photoFileFormatType, true, true), true);
        } else if (event.getMessageType() == 3362) {
            CameraParam param = mcu.getCameraParam();
            storageTimeArray = new Integer[]{1, 5, 10, 15, 30, 60};
            if (param.recordWidth == 640 && param.recordHeight == 480) {
                storageTimeArray = new Integer[]{1, 5, 10, 15, 30, 60, 70};
            }

            ArrayAdapter<Integer> storageTimeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, storageTimeArray);
            storageTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            storageTimeSpinner.setAdapter(storageTimeAdapter);
            storageTimeSpinner.setSelection(getSpinnerSelectIndex(storageTimeArray, mpu.getMpuShareDate().getStorageTime()), false);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so this activity stops receiving events after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the index of the entry closest to the target value. Ties keep the earlier index
     * because only a strictly smaller difference replaces it. For example, {1,5,10,15,30,60} with
     * a target of 20 has differences 19,15,10,5,10,40 and returns 3; a target of 45 ties 30 and 60
     * and returns 4. A null or empty array, or a null first entry, returns 0, and null entries
     * later in the array are skipped.
     */
    private int getSpinnerSelectIndex(Integer[] Array, int to) {
        int selectIndex = 0;
        if (Array != null && Array.length != 0 && Array[0] != null) {
            int arrayFirst = Math.abs(Array[0] - to);
            for (int j = 1; j < Array.length; j++) {
                if (Array[j] != null) {
                    int s = Math.abs(Array[j] - to);
                    if (s < arrayFirst) {
                        arrayFirst = s;
                        selectIndex = j;
                    }
                }
            }
        }
        return selectIndex;
    }

    /**
     * Range check for a numeric EditText. When the text is non-empty and its number falls outside
     * min..max, it shows a toast with the range filled in and deletes the character before the
     * cursor. Text that is not a plain integer makes Integer.valueOf throw.
     */
    class VideoParamInputWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private int min = -1;
        private int max = -1;
        private EditText view = null;

        public VideoParamInputWatcher(EditText editText, int rangeIndexMin, int rangeIndexMax) {
            min = rangeIndexMin;
            max = rangeIndexMax;
            view = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence passed before the change so afterTextChanged can parse it.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            if (!temp.toString().equals("")) { //内容不为空时校验范围
                int num = Integer.valueOf(temp.toString());
                if (num > max || num < min) {
                    // Substitutes the real range into the message by replacing its "1–19" span,
                    // written with an en dash.
                    String useMyString = getString(R.string.PreRecordTimeToast).replace("1\u201319", min + "-" + max);
                    Toast.makeText(StorageSettingActivity.this, useMyString, Toast.LENGTH_SHORT).show();
                    int tempSelection = editStart; //获取当前光标值
                    // Example: with range 1–19, typing "25" removes the "5", leaving "2", and the
                    // cursor is restored to the saved position.
                    s.delete(editStart - 1, editEnd); //删除光标前一位
                    editStart = tempSelection;
                    view.setText(s); //更新编辑框内容
                    view.setSelection(editStart); //设置当前编辑框光标值
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Inverse of the logSaveDaySpinner mapping: 3, 7, 10 and 15 days give positions 0 to 3. Any
     * other count selects position 2 (10 days), although the listener's own default is 7.
     */
    private int getSaveDayIndex(int logSaveDay){
        int result = 0;
        switch (logSaveDay){
            case 3:
                result = 0;
                break;
            case 7:
                result = 1;
                break;
            case 10:
                result = 2;
                break;
            case 15:
                result = 3;
                break;
            default:
                result = 2;
        }
        return result;
    }

}
