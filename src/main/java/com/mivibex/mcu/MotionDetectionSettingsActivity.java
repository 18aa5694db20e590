/*
 * Lets the user edit the motion detection settings kept in the application's shared data. onCreate
 * sets up the toolbar, then initView binds the widgets, initData loads the stored parameters (or
 * new defaults) into them, and initAction registers this activity as the listener for all five
 * switches. Because the listener is registered last, the setChecked calls in initData never reach
 * onSwitchItemCheckedChange. Each toggle writes straight into param and updates which dependent
 * widgets are enabled. The two number fields are read only when the activity is destroyed, where
 * save parses them, bounds them and stores param back.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mivibex.common.ColorUtils;
import com.mivibex.common.Utils;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;

/**
 * 镜头运动检测设置页面
 */

public class MotionDetectionSettingsActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange {
    private static final String TAG = "MotionDetectionSetting";

    /**
     * The application object, used to reach the shared data that holds the stored parameters.
     */
    private MCUApplication mcu;
    /**
     * Working settings object: switch callbacks change it right away, and save stores it back on
     * destroy.
     */
    private MotionDetectionParam param;

    private SwitchItem enableSwitch;
    private SwitchItem showDetectionBoxSwitch;
    private SwitchItem autoRecordSwitch;
    private SwitchItem autoEndRecordSwitch;
    private EditText extendRecordDurationEdit;
    private SwitchItem autoAlarmSwitch;
    private EditText alarmIntervalEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_detection_settings);
        ColorUtils.setStatusBarColor(this);

        // 添加ActionBar,并隐藏标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // This must be set before initData, which reads the shared data through it.
        mcu = (MCUApplication) getApplication();

        initView();
        initData();
        initAction();
    }

    private void initView() {
        enableSwitch = (SwitchItem) findViewById(R.id.enable_motion_detection_switch);
        showDetectionBoxSwitch = (SwitchItem) findViewById(R.id.show_detection_box_switch);
        autoRecordSwitch = (SwitchItem) findViewById(R.id.auto_record_switch);
        autoEndRecordSwitch = (SwitchItem) findViewById(R.id.auto_end_record_switch);
        extendRecordDurationEdit = (EditText) findViewById(R.id.extend_record_duration_edit);
        autoAlarmSwitch = (SwitchItem) findViewById(R.id.auto_alarm_switch);
        alarmIntervalEdit = (EditText) findViewById(R.id.alarm_interval_edit);
        enableSwitch.requestFocus();
    }

    private void initData() {
        param = mcu.getMcuShareDate().getMotionDetectionParam();
        // If no parameters are stored yet, the page starts from a new object's defaults, so the UI
        // and save always have a non-null param.
        if (param == null) {
            param = new MotionDetectionParam();
        }
        enableSwitch.setChecked(param.isEnabled());
        showDetectionBoxSwitch.setChecked(param.isShowRect());
        autoRecordSwitch.setChecked(param.isAutoRecord());
        autoEndRecordSwitch.setChecked(param.isAutoEndRecord());
        autoAlarmSwitch.setChecked(param.isAutoAlarm());
        extendRecordDurationEdit.setText(String.valueOf(param.getExtendRecordDuration()));
        alarmIntervalEdit.setText(String.valueOf(param.getAlarmInterval()));
        // Moves the cursor to the end of the loaded number (for example after "30"), so typing
        // appends to it.
        extendRecordDurationEdit.setSelection(extendRecordDurationEdit.getText().length());
        alarmIntervalEdit.setSelection(alarmIntervalEdit.getText().length());
        // Applies the dependency rules once for the loaded state; after this, only switch toggles
        // update the enabled flags.
        updateItemEnabled();
    }

    private void initAction() {
        enableSwitch.setOnSwitchItemCheckedChangeListener(this);
        showDetectionBoxSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoRecordSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoEndRecordSwitch.setOnSwitchItemCheckedChangeListener(this);
        autoAlarmSwitch.setOnSwitchItemCheckedChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the page, and the values are stored by onDestroy.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean checked) {
        if (view.getId() == enableSwitch.getId()) {
            param.setEnabled(checked);
            // The master switch can change every dependent widget, so all the rules are evaluated
            // again.
            updateItemEnabled();
        } else if (view.getId() == showDetectionBoxSwitch.getId()) {
            param.setShowRect(checked);
        } else if (view.getId() == autoRecordSwitch.getId()) {
            param.setAutoRecord(checked);
            autoEndRecordSwitch.setEnable(checked);
            // The duration field needs both auto record and auto end record to be on, so it reads
            // the current auto end record flag.
            extendRecordDurationEdit.setEnabled(checked && param.isAutoEndRecord());
        } else if (view.getId() == autoEndRecordSwitch.getId()) {
            param.setAutoEndRecord(checked);
            extendRecordDurationEdit.setEnabled(checked);
        } else if (view.getId() == autoAlarmSwitch.getId()) {
            param.setAutoAlarm(checked);
            alarmIntervalEdit.setEnabled(checked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The number fields are stored only here, not as they are edited.
        save();
    }

    private void save() {
        try {
            // Empty or non-numeric text throws NumberFormatException. The catch skips the
            // assignment, so param keeps its previous duration.
            int extendRecordDuration = Integer.parseInt(extendRecordDurationEdit.getText().toString());
            // Passes the typed value through Utils.clamp with the bounds 5 and 60.
            extendRecordDuration = Utils.clamp(extendRecordDuration, 5, 60);
            param.setExtendRecordDuration(extendRecordDuration);
            mcu.getMcuShareDate().setMotionDetectionParam(param);
        } catch (Exception e) {
        }
        try {
            int alarmInterval = Integer.parseInt(alarmIntervalEdit.getText().toString());
            // The interval has only a lower bound: typing 3 stores 5, while 120 stays 120.
            alarmInterval = Math.max(alarmInterval, 5);
            param.setAlarmInterval(alarmInterval);
            mcu.getMcuShareDate().setMotionDetectionParam(param);
        } catch (Exception e) {
        }

        // Stores param even when both parses failed, so switch changes are still kept.
        mcu.getMcuShareDate().setMotionDetectionParam(param);
    }

    /**
     * Each dependent widget is enabled only when every switch it depends on is on. For example,
     * the duration field needs enabled, auto record and auto end record all to be true.
     */
    private void updateItemEnabled() {
        showDetectionBoxSwitch.setEnable(param.isEnabled());
        autoRecordSwitch.setEnable(param.isEnabled());
        autoEndRecordSwitch.setEnable(param.isEnabled() && param.isAutoRecord());
        extendRecordDurationEdit.setEnabled(param.isEnabled() && param.isAutoRecord() && param.isAutoEndRecord());
        autoAlarmSwitch.setEnable(param.isEnabled());
        alarmIntervalEdit.setEnabled(param.isEnabled() && param.isAutoAlarm());
    }
}
