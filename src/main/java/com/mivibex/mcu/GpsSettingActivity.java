/*
 * Settings screen for location: it shows and edits the GPS location frequency, GPS recording,
 * Android-location, RTK, GPS-enable and base-station options, and writes them into the shared MCU
 * and MPU data objects. onCreate registers with EventBus and for the "mcu.gps.upload.interval"
 * broadcast, then initView loads the current values and attaches listeners, and every switch
 * change goes through onSwitchItemCheckedChange. The GPS-enable switch follows the system location
 * provider: turning it on opens the system location settings, and onRestart re-reads the provider
 * state on return. The typed frequency is parsed and stored, and the GPS config saved, only in
 * finish().
 */
package com.mivibex.mcu;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dialog.RTKParamSettingDialog;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcp.sdk.rtk.LocationEntity;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.SwitchItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GpsSettingActivity extends MainBaseActivity implements SwitchItem.OnSwitchItemCheckedChange,View.OnClickListener
{
    private EditText gpsLocationFrequency;
    private EditText gpsUploadTime;          //GPS上送间隔
    private Toolbar gpsToolbar;
    private SwitchItem gpsRecordSwitch;
    private SwitchItem useAndroidLocationSwitch;
    private SwitchItem openGpsSwitch;
    private SwitchItem baseStationSwitch;
    private LinearLayout rtkRootLayout;
    private TextView rtkLocationTextView;
    private SwitchItem useRTKSwitch;
    private Button setRtkParamBtn;
    private TextView titleText;
    private TextView frequencyText;
    private TextView IntervalText;
    /**
     * Gate for opening the system settings from the GPS switch; setGpsState clears it while it
     * sets the switches and restores it afterwards, so a checked change it causes does not
     * relaunch the settings screen.
     */
    private boolean bCreateGPS = true;
    private MCUApplication mcu;
    /**
     * Fetched once in onCreate from the application; initView and the switch handlers use it, so
     * it must be set before initView runs.
     */
    private MPUShareDate mpuShareDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.gps_setting_activity);
        // Both the EventBus registration and this receiver are removed in finish(), and in
        // onDestroy() when the activity is destroyed without finish().
        EventBus.getDefault().register(this);
        gpsToolbar = (Toolbar) findViewById(R.id.gps_setting_layout1);
        setSupportActionBar(gpsToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplicationContext();
        mpuShareDate = mcu.getMPUApplication().getMpuShareDate();
        // When this action arrives, the receiver rewrites the frequency field from the shared MCU
        // data.
        IntentFilter filter = new IntentFilter("mcu.gps.upload.interval");
        registerReceiver(receiver, filter);
        // Must run after mcu and mpuShareDate are assigned, because it reads both to fill the
        // views.
        initView();
    }

    private void initView() {
        gpsLocationFrequency = findViewById(R.id.gps_location_frequency);
        gpsUploadTime = findViewById(R.id.gps_upload_time);
        gpsRecordSwitch = findViewById(R.id.gps_Record_switch);
        useAndroidLocationSwitch = findViewById(R.id.gps_use_android_location_switch);
        openGpsSwitch = findViewById(R.id.gps_enable_switch);
        baseStationSwitch = findViewById(R.id.gps_base_station_switch);
        rtkRootLayout = findViewById(R.id.gps_use_rtk_root_layout);
        rtkLocationTextView = findViewById(R.id.gps_rtk_show_textview);
        useRTKSwitch = (SwitchItem) findViewById(R.id.gps_use_rtk_switch);
        setRtkParamBtn = (Button)findViewById(R.id.gps_set_rtk_param_btn);
        titleText = findViewById(R.id.bluetooth_setting_title);
        frequencyText = findViewById(R.id.gps_location_frequency_text);
        IntervalText= findViewById(R.id.gps_upload_time_text);

        // Concatenating with an empty string turns the int into text, for example 5 becomes "5";
        // finish() parses this text back.
        gpsLocationFrequency.setText("" + mcu.getMcuShareDate().getGpsLocationFrequency());
        gpsRecordSwitch.setChecked(mpuShareDate.isGpsRecord());
        // Each listener is attached after its switch's initial setChecked, so loading stored
        // values is not handled as a user change.
        gpsRecordSwitch.setOnSwitchItemCheckedChangeListener(this);


        //禁用使用安卓定位开关
		useAndroidLocationSwitch.setEnable(false);
        useAndroidLocationSwitch.setChecked(mcu.getMcuShareDate().isUseAndroidLocation());
        useAndroidLocationSwitch.setOnSwitchItemCheckedChangeListener(this);
        useRTKSwitch.setChecked(mcu.getMcuShareDate().isUseRTK());
        useRTKSwitch.setOnSwitchItemCheckedChangeListener(this);
        setRtkParamBtn.setOnClickListener(this);
        // The stored GPS flag and the server parameter's bGPSEnable (1 or 0) are overwritten from
        // the real provider state; when the provider is off, base-station mode is cleared too.
        if (Utils.gpsIsOpen(this)) {
            mpuShareDate.setGpsEnable(true);
            // The server parameter object can be null, so bGPSEnable is only written when it
            // exists.
            if (mcu.getBvpuServerParam() != null) {
                mcu.getBvpuServerParam().bGPSEnable = 1;
            }
        } else {
            mpuShareDate.setGpsEnable(false);
            mpuShareDate.setBaseStation(false);
            if (mcu.getBvpuServerParam() != null) {
                mcu.getBvpuServerParam().bGPSEnable = 0;
            }
        }
        if (mpuShareDate.isGpsEnable()) {
            openGpsSwitch.setChecked(true);
        } else {
            openGpsSwitch.setChecked(false);
        }
        openGpsSwitch.setOnSwitchItemCheckedChangeListener(this);
        baseStationSwitch.setChecked(mpuShareDate.isBaseStation());
        baseStationSwitch.setOnSwitchItemCheckedChangeListener(this);

        // With this feature on, every "GPS" substring is removed from the labels, for example a
        // label "GPS interval" becomes " interval" with the space kept.
        if( DeviceManager.getUIGlobalFeature( IUIFeature.KEY_HIDE_GPS_TEXT,false ) )
        {
            titleText.setText(getString(R.string.LocationSetting));
            String frequency = frequencyText.getText().toString().replace("GPS","");
            frequencyText.setText( frequency );
            String time = IntervalText.getText().toString().replace("GPS","");
            IntervalText.setText( time );
            String str = getString(R.string.GpsRecord).replace("GPS","");
            gpsRecordSwitch.setName( str );
        }

        boolean needShowRTK = DeviceManager.getUIGlobalFeature( IUIFeature.GpsSettingActivity_rtkRootLayout_setVisibility,false );
        rtkRootLayout.setVisibility( needShowRTK ? View.VISIBLE : View.GONE );
        // The system NTRIP feature forces the RTK section visible even if needShowRTK is false,
        // but hides the RTK switch and location text, leaving only the parameter button.
        if( DeviceManager.getOtherGlobalFeature( IOtherFeature.KEY_USE_SYSTEM_CONNECT_NTRIP,false ) )
        {
            rtkRootLayout.setVisibility( View.VISIBLE );
            useRTKSwitch.setVisibility( View.GONE );
            rtkLocationTextView.setVisibility( View.GONE );
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Exceptions from the views or shared data are only printed, so a broadcast cannot
            // crash the screen.
            try {
                gpsLocationFrequency.setText("" + mcu.getMcuShareDate().getGpsLocationFrequency());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back, typically from the system location settings opened by
        // startGPSActivity, so the switches match the provider's new state.
        setGpsState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            // Leaving through finish() rather than plain back-stack removal makes the frequency
            // and GPS config get saved.
            finish();
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage msg) {
        // RTK定位变化消息
        if( msg.getMessageType() == 3330 ) {
            // The first array element must be a LocationEntity; the text shows latitude,
            // longitude, type and starCount separated by commas.
            LocationEntity locationEntity = (LocationEntity)msg.getObjectArray()[0];
            rtkLocationTextView.setText(locationEntity.latitude + "," + locationEntity.longitude + "," +
                    locationEntity.type + "," + locationEntity.starCount);
        }

    }

    /**
     * The frequency and GPS config are applied only when the screen is finished, not on other
     * kinds of teardown.
     */
    @Override
    public void finish() {
        super.finish();
        // Unregistered here so no events reach the activity after it starts closing; onDestroy
        // checks isRegistered to avoid doing this twice.
        EventBus.getDefault().unregister(this);

        try {
            // The receiver is removed first inside the try, so it is removed even when the
            // frequency text fails to parse.
            unregisterReceiver(receiver);
            // Non-numeric or empty text throws NumberFormatException, which is caught, leaving the
            // stored frequency unchanged; values below 1 are clamped, so "0" or "-3" become 1.
            int newFrequency = Integer.parseInt(gpsLocationFrequency.getText().toString().trim());
            if( newFrequency < 1 ){
                newFrequency = 1;
            }
            // The location tool is reinitialized only on a real change, for example stored 5 and
            // typed 10; typing 5 again skips it.
            if( newFrequency != mcu.getMcuShareDate().getGpsLocationFrequency() ){
                mcu.getMcuShareDate().setGpsLocationFrequency( newFrequency );
                mcu.getBaiduLocationTools().doSomethingInitialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the GPS config is saved even when the frequency was invalid.
        MCUSaveConfig.getInstance(this).saveGpsConfig();
    }

    @Override
    protected void onDestroy() {
        // finish() may have unregistered already, so unregister only if still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // finish() has already removed the receiver; without it (e.g. rotation) it is removed here.
        if (!isFinishing()) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onSwitchItemCheckedChange(View v, boolean isChecked) {
        // Switches are told apart by view id; each branch updates one shared setting.
        if (v.getId() == gpsRecordSwitch.getId()) {
            mpuShareDate.setGpsRecord(isChecked);
            //同步到后端平台
            IMControl.sendPuRecordStatusChangeNotifyCmd();
        }else if (v.getId() == useAndroidLocationSwitch.getId()) {
            mcu.getMcuShareDate().setUseAndroidLocation(isChecked);
            // Takes effect only after a reboot; this flag is only set in shared data, while the
            // RTK branch below also persists its flag with saveUseRTK.
            ToastUtils.showToast(mcu, getString(R.string.Reboot_for_enable));
        } else if (v.getId() == useRTKSwitch.getId()) {
            mcu.getMcuShareDate().setUseRTK(isChecked);
            MCUSaveConfig.getInstance( mcu ).saveUseRTK();
            ToastUtils.showToast(mcu, getString(R.string.Reboot_for_enable));
        } else if (v.getId() == openGpsSwitch.getId()) {
            mpuShareDate.setGpsEnable( isChecked );
            // False only while setGpsState is syncing the switch, so only user toggles open the
            // system settings.
            if (bCreateGPS) {
                startGPSActivity();
            }
        }else if(v.getId() == baseStationSwitch.getId()) {
            // Base-station mode needs GPS, so enabling it with GPS off checks the GPS switch and
            // sends the user to the location settings before warning.
            if( isChecked ) {
                if (!mpuShareDate.isGpsEnable()) {
                    openGpsSwitch.setChecked(true);
                    startGPSActivity();
                }
                Toast.makeText(GpsSettingActivity.this, getString(R.string.BaseStationWarning), Toast.LENGTH_SHORT).show();
            }
            // Stored for both states, so unchecking clears base-station mode without touching GPS.
            mpuShareDate.setBaseStation(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == setRtkParamBtn.getId() ) {
            // The tag identifies this dialog in the fragment manager.
            new RTKParamSettingDialog().show( getSupportFragmentManager(),"rtkParamDialog" );
        }
    }

    private void setGpsState()
    {
        bCreateGPS = false;
        if (Utils.gpsIsOpen(this)) {
            openGpsSwitch.setChecked(true);
            mpuShareDate.setGpsEnable(true);
            if (mcu.getBvpuServerParam() != null) {
                mcu.getBvpuServerParam().bGPSEnable = 1;
            }
        } else {
            openGpsSwitch.setChecked( false );
            mpuShareDate.setGpsEnable(false);
            // With the provider off, base-station mode is turned off as well, matching the rule
            // enforced when it is enabled.
            baseStationSwitch.setChecked(false);
            mpuShareDate.setBaseStation(false);
            if (mcu.getBvpuServerParam() != null) {
                mcu.getBvpuServerParam().bGPSEnable = 0;
            }
        }
        bCreateGPS = true;
    }

    private void startGPSActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed so the settings screen can start from this call as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Devices without a location settings screen get the general settings instead; a
            // failure there is ignored.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
