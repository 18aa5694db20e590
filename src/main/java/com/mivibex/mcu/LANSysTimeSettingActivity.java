/*
 * Lets the user view and set a LAN-connected device's system clock by hand, restart the device, or
 * re-read its time. On creation it reads the device from the launching intent as JSON and the
 * current time from the LAN setting activity held by the application, and closes if either is
 * missing. Apply turns the edited local time into GMT and sends it through the application's LAN
 * config tool, while a wait dialog stays up until a broadcast carries the result or 8 seconds
 * pass. Refresh clears the stored time and polls until it is filled again. The local-time switch
 * drives a one-second timer that copies the phone clock into the fields.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_DateTime;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SwitchItem;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LANSysTimeSettingActivity extends MainBaseActivity implements View.OnClickListener, SwitchItem.OnSwitchItemCheckedChange {

    private MCUApplication mcu;
    private LSCT_Device device;
    private LANWaitDialog waitDialog;

    private LinearLayout autoLayout;
    private RadioButton autoRadioBtn;
    private EditText ntpServer1Edit;
    private EditText ntpServer2Edit;
    private EditText timeAdjustIntervalEdit;
    private EditText timezoneEdit;
    private EditText ntpPriorityEdit;
    private EditText gpsPriorityEdit;
    private LinearLayout manualLayout;
    private RadioButton manualRadioBtn;
    private SwitchItem useLocalTimeSwitch;
    private EditText yearEdit;
    private EditText monthEdit;
    private EditText dayEdit;
    private EditText hourEdit;
    private EditText minuteEdit;
    private EditText secondEdit;
    private Button applyBtn;
    private Button restartBtn;
    private Button refreshBtn;

    /**
     * Non-null only while the local-time switch is on; its task runs on the timer's own thread and
     * hops to the UI thread for each update.
     */
    private Timer datetimeEditTimer;
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_system_time_setting);
        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.lan_system_time_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        // finish() sets this back to null, so the registration lasts exactly as long as the screen
        // is open.
        mcu.setLanSysTimeSettingActivity(this);
        initView();
        initData();
        initAction();
    }

    /**
     * Acts only while the wait dialog is showing, so a reply arriving after the dialog has timed
     * out and dismissed itself is ignored. Dismissing also removes the dialog's pending poll, so
     * its timeout toast never follows a reply.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mcu.bluetooth.date.time.config".equals(intent.getAction())) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    try {
                        // The data extra carries the result code as text, with 0 meaning success;
                        // a missing or non-numeric extra throws and is only logged, leaving the
                        // dialog closed with no toast.
                        int result = Integer.parseInt(intent.getStringExtra("data"));
                        if (result == 0) {
                            ToastUtils.showToast(context, context.getString(R.string.BwSuccessfulApplication));
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.applicationOfFailure));
                        }
                    } catch (Exception e) {
                        Log.e("LanSysTime", Log.getStackTraceString(e));
                    }
                }
            }
        }
    };

    private void initView() {
        autoLayout = findViewById(R.id.sys_time_auto_layout);
        autoRadioBtn = findViewById(R.id.sys_time_auto_radio_btn);
        ntpServer1Edit = findViewById(R.id.ntp_server_1_edit);
        ntpServer2Edit = findViewById(R.id.ntp_server_2_edit);
        timeAdjustIntervalEdit = findViewById(R.id.time_adjust_edit);
        timezoneEdit = findViewById(R.id.time_zone_edit);
        ntpPriorityEdit = findViewById(R.id.ntp_priority_edit);
        gpsPriorityEdit = findViewById(R.id.gps_priority_edit);

        manualLayout = findViewById(R.id.sys_time_manual_layout);
        manualRadioBtn = findViewById(R.id.sys_time_manual_radio_btn);
        useLocalTimeSwitch = findViewById(R.id.use_local_device_time_switch);
        yearEdit = findViewById(R.id.year_edit);
        monthEdit = findViewById(R.id.month_edit);
        dayEdit = findViewById(R.id.day_edit);
        hourEdit = findViewById(R.id.hour_edit);
        minuteEdit = findViewById(R.id.minute_edit);
        secondEdit = findViewById(R.id.second_edit);

        applyBtn = findViewById(R.id.sys_time_setting_ok_btn);
        restartBtn = findViewById(R.id.sys_time_setting_restart_btn);
        refreshBtn = findViewById(R.id.sys_time_refresh_btn);
    }

    private void initData() {
        Intent intent = getIntent();
        // The screen can only start once the LAN setting activity holds a device time; finishing
        // here also skips the receiver registration below.
        if (intent == null || mcu.getLanSettingActivity() == null ||
                mcu.getLanSettingActivity().dateTime == null) {
            finish();
            return;
        }

        // The device arrives as JSON in the device extra; a missing extra makes Gson return null,
        // which closes the screen.
        device = new Gson().fromJson(intent.getStringExtra("device"), LSCT_Device.class);
        if (device == null) {
            finish();
            return;
        }

        waitDialog = new LANWaitDialog(this);
        waitDialog.setCancelable(false);

        // Only manual setting is offered: the automatic NTP/GPS section and both mode radio
        // buttons are hidden, and nothing in this class reads the automatic-section fields.
        autoLayout.setVisibility(View.GONE);
        autoRadioBtn.setVisibility(View.GONE);
        manualRadioBtn.setVisibility(View.GONE);

        BVCU_PUCFG_DateTime dateTime = mcu.getLanSettingActivity().dateTime;
        // Fields are zero-padded, e.g. month 3 shows as 03 and hour 7 as 07.
        yearEdit.setText(String.format(Locale.getDefault(), "%04d", dateTime.year));
        monthEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.mon));
        dayEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.day));
        hourEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.hour));
        minuteEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.min));
        secondEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.sec));

        IntentFilter filter = new IntentFilter();
        filter.addAction("mcu.bluetooth.date.time.config");
        registerReceiver(broadcastReceiver, filter);
        // Tracked so onDestroy unregisters only when registration actually happened.
        receiverRegistered = true;
    }

    private void initAction() {
        useLocalTimeSwitch.setOnSwitchItemCheckedChangeListener(this);
        applyBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any non-numeric field makes parseInt throw, which the catch turns into a format-error
        // toast without sending anything.
        if (v.getId() == applyBtn.getId()) {
            BVCU_PUCFG_DateTime dateTime = new BVCU_PUCFG_DateTime();
            try {
                // The calendar uses the default time zone, so the entered fields are read as
                // phone-local time. Calendar is lenient by default, so out-of-range values roll
                // over instead of failing, e.g. minute 75 becomes minute 15 of the next hour.
                Calendar cal = Calendar.getInstance(Locale.UK);

                cal.set(Calendar.YEAR, Integer.parseInt(yearEdit.getText().toString()));
                // Calendar months are zero-based, so the entered 1-12 is shifted down by one here
                // and shifted back up when read out below.
                cal.set(Calendar.MONTH, Integer.parseInt(monthEdit.getText().toString()) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayEdit.getText().toString()));
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourEdit.getText().toString()));
                cal.set(Calendar.MINUTE, Integer.parseInt(minuteEdit.getText().toString()));
                cal.set(Calendar.SECOND, Integer.parseInt(secondEdit.getText().toString()));

                // The device expects the time in GMT
                Date date = cal.getTime();
                // Re-setting the same instant after switching zone makes the following get calls
                // return GMT fields, e.g. 08:30:00 entered in a UTC+8 zone is sent as 00:30:00,
                // and 05:00 entered there becomes 21:00 on the previous day.
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTime(date);

                dateTime.year = cal.get(Calendar.YEAR);
                dateTime.mon = cal.get(Calendar.MONTH) + 1;
                dateTime.day = cal.get(Calendar.DAY_OF_MONTH);
                dateTime.hour = cal.get(Calendar.HOUR_OF_DAY);
                dateTime.min = cal.get(Calendar.MINUTE);
                dateTime.sec = cal.get(Calendar.SECOND);

                Log.d("BluetoothControl", "set datetime: " + String.format(Locale.getDefault(),
                        "%04d/%02d/%02d %02d:%02d:%02d", dateTime.year, dateTime.mon, dateTime.day,
                        dateTime.hour, dateTime.min, dateTime.sec));
            } catch (Exception e) {
                ToastUtils.showToast(this, "数据格式错误，设置失败");
                return;
            }

            // The send result is not checked; success or failure is learned only from the
            // broadcast handled above or from the dialog's timeout.
            mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_SYSTEM_TIME, device.chDeviceMac, dateTime);

            waitDialog.setCancelable(false);
            waitDialog.setBtnText(getString(R.string.Applying));
            // The positive timeout makes the dialog start polling when shown; when no check
            // callback has been set on it, the failure toast runs once 8000 ms pass without a
            // dismissal.
            waitDialog.setTimeoutCallback(8000, () -> ToastUtils.showToast(this, getString(R.string.applicationOfFailure)));
            waitDialog.show();
        } else if (v.getId() == restartBtn.getId()) {
            // Reboot reports its outcome through the return value: 0 is shown as success and
            // anything else as failure. Either way the screen then closes, opens the settings
            // centre and asks the application to clear its LAN screens.
            int result = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null);
            if (result == 0) {
                ToastUtils.showToast(this, getString(R.string.restartSuccess));
            } else {
                ToastUtils.showToast(this, getString(R.string.restartFail));
            }
            finish();
            startActivity(new Intent(this, AllSettingCenterActivity.class));
            mcu.clearLanActivity();
        } else if (v.getId() == refreshBtn.getId()) {
            // Clearing the stored time lets the check below detect the fresh answer: polling every
            // 500 ms stops as soon as the time is non-null again, or after 12000 ms with a failure
            // toast.
            mcu.getLanSettingActivity().dateTime = null;
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_SYSTEM_TIME, device.chDeviceMac);

            waitDialog.setBtnText(getString(R.string.obtaining));
            // Runs only after the check has seen a non-null time, so the fields can be filled
            // without a null check.
            waitDialog.setFinishCallback(() -> {
                waitDialog.dismiss();
                BVCU_PUCFG_DateTime dateTime = mcu.getLanSettingActivity().dateTime;
                yearEdit.setText(String.format(Locale.getDefault(), "%04d", dateTime.year));
                monthEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.mon));
                dayEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.day));
                hourEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.hour));
                minuteEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.min));
                secondEdit.setText(String.format(Locale.getDefault(), "%02d", dateTime.sec));
            });
            waitDialog.setCheckCallback(500, () -> mcu.getLanSettingActivity().dateTime != null, 12000, () -> ToastUtils.showToast(this, getString(R.string.acquisitionFailure)));
            waitDialog.show();
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean checked) {
        if (view.getId() == useLocalTimeSwitch.getId()) {
            // While the switch is on, the fields are read-only and show the phone's clock; apply
            // still reads them, so the phone's time is what gets sent.
            setDateTimeEditEnable(!checked);
            if (checked) {
                // First tick shortly after the next full second
                long delay = 1000 - System.currentTimeMillis() % 1000 + 100;
                // Fills the fields at once instead of leaving them stale until the first tick.
                updateDateTime();
                datetimeEditTimer = new Timer();
                datetimeEditTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the timer's own thread, and views may only be
                        // touched on the UI thread.
                        runOnUiThread(() -> updateDateTime());
                    }
                }, delay, 1000);
            } else {
                // Cancelling stops further ticks; the fields keep the last time shown and become
                // editable again.
                if (datetimeEditTimer != null) {
                    datetimeEditTimer.cancel();
                    datetimeEditTimer = null;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Also reached from initData's early exits, where the dialog has not been created yet,
        // hence the null check.
        if (waitDialog != null)
            waitDialog.dismiss();
        if (datetimeEditTimer != null) {
            datetimeEditTimer.cancel();
            datetimeEditTimer = null;
        }
        mcu.setLanSysTimeSettingActivity(null);
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * 设置时钟编辑框是否可编辑
     *
     * @param enable true:可编辑，false:不可编辑
     */
    private void setDateTimeEditEnable(boolean enable) {
        // Toggled by the local-time switch; disabling keeps the user from typing over values that
        // the timer rewrites each second.
        yearEdit.setEnabled(enable);
        monthEdit.setEnabled(enable);
        dayEdit.setEnabled(enable);
        hourEdit.setEnabled(enable);
        minuteEdit.setEnabled(enable);
        secondEdit.setEnabled(enable);
    }

    /**
     * 更新时间控件数据
     */
    private void updateDateTime() {
        // Uses the default time zone, matching how apply reads the fields back, so the GMT
        // conversion there yields the current instant. MONTH is zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        yearEdit.setText(String.format(Locale.getDefault(), "%04d", calendar.get(Calendar.YEAR)));
        monthEdit.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH) + 1));
        dayEdit.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
        hourEdit.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.HOUR_OF_DAY)));
        minuteEdit.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE)));
        secondEdit.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.SECOND)));
    }
}
