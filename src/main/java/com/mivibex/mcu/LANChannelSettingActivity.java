/*
 * Serves as the channel menu for one LAN device, opening sub-screens for video encoding, audio
 * encoding, OSD, audio input and system time, plus a rename dialog. Each sub-screen needs a config
 * cached on the application's LAN setting screen. If that config is missing, a query is sent to
 * the device MAC, and a LANWaitDialog gets a condition that turns true once the reply fills the
 * cache, a finish callback that opens the screen, and a failure toast. The refresh button clears
 * those caches and queries again. Renames go through a reused dialog view and two flags that the
 * broadcast receiver clears as replies come in.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.service.MCUApplication;

import java.util.Objects;
import java.util.Timer;

public class LANChannelSettingActivity extends MainBaseActivity implements View.OnClickListener {
    private MCUApplication mcu;
    private LSCT_Device device;
    private LinearLayout video_captureLayout;
    private LinearLayout video_encodingLayout;
    private LinearLayout video_controlLayout;
    private LinearLayout audioEncodingLayout;
    private LinearLayout modifyDeviceNameLayout;
    private LinearLayout osdSettingLayout;
    private LinearLayout sysTimeSettingLayout;
    private LinearLayout audioInSettingLayout;
    private TextView channelName;
    private Button refreshBtn;
    /**
     * Reused for every fetch wait. It is replaced by a new instance when names are applied, and
     * finish() dismisses whichever instance is current.
     */
    private LANWaitDialog waitDialog;

    /**
     * Inflated once in initView and attached to a new AlertDialog each time the rename dialog
     * opens.
     */
    private View modifyView;
    private EditText modifyDeviceNameEdit;
    private EditText modifyChannelNameEdit;
    private Button modifyRestartBtn;
    private Button modifyApplyBtn;
    private Button modifyCancelBtn;
    private AlertDialog modifyDialog;

    private CountDownTimer timer;
    private Toolbar lANChannelSetToolbar;
    private Timer setEncoderChannelTimer;

    /**
     * Set true when a name change is sent and cleared by the broadcast receiver on the matching
     * reply; the rename wait is over when both are false.
     */
    private boolean modifyChannelNameFlag = false;
    private boolean modifyDeviceNameFlag = false;
    /**
     * The raw device JSON from the intent, passed unchanged to every sub-screen that openClass
     * starts.
     */
    private String mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_setting);

        lANChannelSetToolbar = findViewById(R.id.channel_setting_layout1);
        setSupportActionBar(lANChannelSetToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplication();
        // Registers this screen on the application object; finish() sets it back to null.
        mcu.setLanChannelSettingActivity(this);

        Intent intent = getIntent();
        mDevice = intent.getStringExtra("device");
        device = new Gson().fromJson(mDevice, LSCT_Device.class);

        waitDialog = new LANWaitDialog(this);
        waitDialog.setCancelable(false);

        initView();
        initAction();

        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.bluetooth.encoder.config");
        intentFilter.addAction("mcu.bluetooth.name.config");
        // waitDialog is created above, before this registration, because the receiver uses it;
        // unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        video_encodingLayout = findViewById(R.id.video_encoding);
        video_captureLayout = findViewById(R.id.video_capture);
        video_controlLayout = findViewById(R.id.video_control);
        audioEncodingLayout = findViewById(R.id.audio_encoding);
        osdSettingLayout = findViewById(R.id.osd_setting_layout);
        audioInSettingLayout = findViewById(R.id.audio_in_setting_layout);
        modifyDeviceNameLayout = findViewById(R.id.modify_device_name_layout);
        sysTimeSettingLayout = findViewById(R.id.system_time_setting_layout);

        channelName = findViewById(R.id.channel_setting_device_name);

        refreshBtn = findViewById(R.id.refresh_data_btn);
        refreshBtn.setVisibility(View.VISIBLE);

        // The channel number is fixed at 1, so a device named Cam shows as the current-channel
        // text followed by (Cam_, the channel word and 1).
        channelName.setText(getString(R.string.currentChannel) + "(" + device.szName + "_" + getString(R.string.Channel) + "1" + ")");

        // Capture and control are hidden, and their branches in onClick do nothing.
        video_captureLayout.setVisibility(View.GONE);
        video_controlLayout.setVisibility(View.GONE);
        audioEncodingLayout.setVisibility(View.VISIBLE);
        modifyDeviceNameLayout.setVisibility(View.VISIBLE);
        sysTimeSettingLayout.setVisibility(View.VISIBLE);
        osdSettingLayout.setVisibility(View.VISIBLE);
        audioInSettingLayout.setVisibility(View.VISIBLE);

        // Inflated with no parent so the same view can be handed to each new rename dialog.
        modifyView = LayoutInflater.from(this).inflate(R.layout.dialog_lan_modify_device_name, null);
        modifyDeviceNameEdit = modifyView.findViewById(R.id.dialog_lan_modify_device_name_edit);
        modifyChannelNameEdit = modifyView.findViewById(R.id.dialog_lan_modify_channel_name_edit);
        modifyRestartBtn = modifyView.findViewById(R.id.dialog_lan_modify_device_name_restart_btn);
        modifyApplyBtn = modifyView.findViewById(R.id.dialog_lan_modify_device_name_apply_btn);
        modifyCancelBtn = modifyView.findViewById(R.id.dialog_lan_modify_device_name_cancel_btn);
    }

    private void initAction() {
        video_encodingLayout.setOnClickListener(this);
        video_captureLayout.setOnClickListener(this);
        video_controlLayout.setOnClickListener(this);
        audioEncodingLayout.setOnClickListener(this);
        osdSettingLayout.setOnClickListener(this);
        audioInSettingLayout.setOnClickListener(this);
        modifyDeviceNameLayout.setOnClickListener(this);
        sysTimeSettingLayout.setOnClickListener(this);
        modifyRestartBtn.setOnClickListener(this);
        modifyApplyBtn.setOnClickListener(this);
        modifyCancelBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, including items other than Home.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == video_encodingLayout.getId()) {
            // Video encoding, audio encoding and the rename dialog all need the encoder channel
            // config, which is fetched first if it is missing.
            checkAndGetEncoderChannel(() -> openClass(LANVideoEncodingActivity.class));
        } else if (v.getId() == video_captureLayout.getId()) {

        } else if (v.getId() == video_controlLayout.getId()) {

        } else if (v.getId() == audioEncodingLayout.getId()) {
            checkAndGetEncoderChannel(() -> openClass(LANAudioEncodingActivity.class));
        } else if (v.getId() == osdSettingLayout.getId()) {
            // OSD needs the cached videoIn. If it is absent, a VIDEOIN query is sent and the
            // screen opens only when the wait condition sees videoIn filled, with a failure toast
            // passed for when it does not arrive.
            if (mcu.getLanSettingActivity().videoIn != null) {
                openClass(LANOSDSettingActivity.class);
            } else {
                mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_VIDEOIN, device.chDeviceMac);
                waitDialog.setBtnText(getString(R.string.obtaining));
                waitDialog.setFinishCallback(() -> openClass(LANOSDSettingActivity.class));
                waitDialog.setCheckCallback(500L, () -> mcu.getLanSettingActivity().videoIn != null, 12000L, () -> showToast(getString(R.string.acquisitionFailure)));
                waitDialog.show();
            }
        } else if (v.getId() == audioInSettingLayout.getId()) {
            // Same pattern for audio input: LANAudioInActivity reads audioIn without a null check,
            // so it is opened only once audioIn is cached.
            if (mcu.getLanSettingActivity().audioIn != null) {
                openClass(LANAudioInActivity.class);
            } else {
                mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_AUDIOIN, device.chDeviceMac);
                waitDialog.setBtnText(getString(R.string.obtaining));
                waitDialog.setFinishCallback(() -> openClass(LANAudioInActivity.class));
                waitDialog.setCheckCallback(500L, () -> mcu.getLanSettingActivity().audioIn != null, 12000L, () -> showToast(getString(R.string.acquisitionFailure)));
                waitDialog.show();
            }
        } else if (v.getId() == modifyDeviceNameLayout.getId()) {
            checkAndGetEncoderChannel(this::openModifyDialog);
        } else if (v.getId() == sysTimeSettingLayout.getId()) {
            // The condition is built first so the same check decides both whether to open at once
            // and when the wait is over.
            LANWaitDialog.CheckCallback checked = () -> mcu.getLanSettingActivity().dateTime != null;
            if (checked.onCheck()) {
                openClass(LANSysTimeSettingActivity.class);
            } else {
                if (mcu.getLanSettingActivity().dateTime == null) {
                    mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_SYSTEM_TIME, device.chDeviceMac);
                }
                waitDialog.setBtnText(getString(R.string.obtaining));
                waitDialog.setFinishCallback(() -> openClass(LANSysTimeSettingActivity.class));
                waitDialog.setCheckCallback(500L, checked, 12000L, () -> showToast(getString(R.string.acquisitionFailure)));
                waitDialog.show();
            }
        } else if (v.getId() == refreshBtn.getId()) {
            Log.d("LANSettingActivity", "重新获取通道信息");
            // Clearing each cached config first means a later menu click sends its query again and
            // waits if the fresh reply has not arrived yet.
            mcu.getLanSettingActivity().encoderChannel = null;
            mcu.getLanSettingActivity().videoIn = null;
            mcu.getLanSettingActivity().audioIn = null;
            mcu.getLanSettingActivity().pucfgPower = null;
            mcu.getLanSettingActivity().dateTime = null;
            mcu.getLanSettingActivity().servers = null;
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac);
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_VIDEOIN, device.chDeviceMac);
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_AUDIOIN, device.chDeviceMac);
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_POWER, device.chDeviceMac);
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_SYSTEM_TIME, device.chDeviceMac);
        } else if (v.getId() == modifyRestartBtn.getId()) {
            // A return of 0 counts as a sent reboot. Either way the rename dialog closes, the
            // settings center opens and the application is asked to clear its LAN screens.
            if (mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null) == 0)
                ToastUtils.showToast(this, getString(R.string.restartSuccess));
            else
                ToastUtils.showToast(this, getString(R.string.restartFail));

            // Dismissing also fires the listener that detaches modifyView from this dialog.
            if (modifyDialog != null) {
                modifyDialog.dismiss();
                modifyDialog = null;
            }

            Intent intent = new Intent(this, AllSettingCenterActivity.class);
            startActivity(intent);
            finish();
            mcu.clearLanActivity();
        } else if (v.getId() == modifyApplyBtn.getId()) {
            // Checks run in order and stop at the first failure: empty device name, empty channel
            // name, then length. A name of 64 or more chars is rejected, so a 63-char name passes.
            String strEditName = Objects.requireNonNull(modifyDeviceNameEdit.getText()).toString();
            String channelEditName = modifyChannelNameEdit.getText().toString();

            if (TextUtils.isEmpty(strEditName))
                ToastUtils.showToast(this, getString(R.string.DeviceNameCanNotBeEmpty));
            else if (TextUtils.isEmpty(channelEditName))
                ToastUtils.showToast(this, getString(R.string.ChannelNameCanNotBeEmpty));
            else if (strEditName.toCharArray().length >= 64)
                ToastUtils.showToast(this, "设备名长度超过限制");
            else if (channelEditName.toCharArray().length >= 64)
                ToastUtils.showToast(this, "通道名长度超过限制");
            else {
                // Only names that differ from the stored ones are sent, and each one sent sets its
                // flag so the wait below knows a reply is pending.
                if (!strEditName.equals(device.szName)) {
                    modifyDeviceNameFlag = true;
                    mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_CONFIG_DEVICE_NAME, device.chDeviceMac, strEditName);
                }
                if (!channelEditName.equals(mcu.getLanSettingActivity().encoderChannel.szName)) {
                    modifyChannelNameFlag = true;
                    // The cached encoderChannel is sent whole with the new name, so its other
                    // fields go out unchanged. The cache keeps the old name until the wait ends
                    // with success, so a name the device did not take is sent again.
                    BVCU_PUCFG_EncoderChannel encoderChannel = mcu.getLanSettingActivity().encoderChannel;
                    String cachedName = encoderChannel.szName;
                    encoderChannel.szName = channelEditName;
                    mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac, encoderChannel);
                    encoderChannel.szName = cachedName;
                }
                // The wait ends once the receiver has cleared both flags, then both names are
                // stored locally. An unchanged name equals the stored value, so writing it changes
                // nothing.
                if (modifyDeviceNameFlag || modifyChannelNameFlag) {
                    // A fresh instance replaces the field, so finish() dismisses this one.
                    waitDialog = new LANWaitDialog(this);
                    waitDialog.setBtnText(getString(R.string.Applying));
                    waitDialog.setFinishCallback(() -> {
                        device.szName = strEditName;
                        mcu.getLanSettingActivity().encoderChannel.szName = channelEditName;
                        showToast(getString(R.string.BwSuccessfulApplication));
                    });
                    waitDialog.setCheckCallback(500L, () -> !modifyDeviceNameFlag && !modifyChannelNameFlag, 12000L, () -> showToast(getString(R.string.applicationOfFailure)));
                    waitDialog.show();
                } else {
                    // Neither name changed, so nothing is sent and success is shown at once.
                    ToastUtils.showToast(this, getString(R.string.BwSuccessfulApplication));
                }
            }
        } else if (v.getId() == modifyCancelBtn.getId()) {
            if (modifyDialog != null) {
                modifyDialog.dismiss();
                modifyDialog = null;
            }
        }
    }

    /**
     * Runs the action immediately when the encoder channel is cached. Otherwise it queries the
     * channel and hands the action to the wait dialog's finish callback, paired with a condition
     * that checks the cache has been filled.
     */
    private void checkAndGetEncoderChannel(Runnable runnable) {
        if (mcu.getLanSettingActivity().encoderChannel == null) {
            mcu.getLanCfgTool().sendQueryCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac);
            waitDialog.setBtnText(getString(R.string.obtaining));
            waitDialog.setFinishCallback(runnable);
            waitDialog.setCheckCallback(500L, () -> mcu.getLanSettingActivity().encoderChannel != null, 12000L, () -> showToast(getString(R.string.acquisitionFailure)));
            waitDialog.show();
        } else {
            runnable.run();
        }
    }

    /**
     * Builds a new dialog around the shared modifyView and fills both fields with the current
     * names. Callers reach it through checkAndGetEncoderChannel, so encoderChannel is cached by
     * then.
     */
    private void openModifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(modifyView);
        // On dismiss the view is removed from its parent, since Android will not add a view that
        // still has a parent when the next dialog is built around it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((ViewGroup) modifyView.getParent()).removeView(modifyView);
            }
        });
        modifyDeviceNameEdit.setText(device.szName);
        modifyChannelNameEdit.setText(mcu.getLanSettingActivity().encoderChannel.szName);

        modifyDialog = builder.create();
        modifyDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the application's reference, cancels and clears any timers, and dismisses the wait
        // dialog so it is not left showing on a finishing activity.
        mcu.setLanChannelSettingActivity(null);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (setEncoderChannelTimer != null) {
            setEncoderChannelTimer.cancel();
            setEncoderChannelTimer = null;
        }

        waitDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action clears only its own flag, whatever the result. A reply therefore counts
            // as done for the rename wait before its result is checked below.
            if ("mcu.bluetooth.encoder.config".equals(action)) {
                modifyChannelNameFlag = false;
            } else if ("mcu.bluetooth.name.config".equals(action)) {
                modifyDeviceNameFlag = false;
            }

            try {
                // A non-zero result while the wait dialog is showing ends the wait as failed,
                // resets both flags and shows a failure toast. A missing or non-numeric "data"
                // makes parseInt throw, which is only logged.
                int result = Integer.parseInt(intent.getStringExtra("data"));
                if (result != 0) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();

                        modifyDeviceNameFlag = false;
                        modifyChannelNameFlag = false;

                        ToastUtils.showToast(LANChannelSettingActivity.this, getString(R.string.applicationOfFailure));
                    }
                }
            } catch (Exception e) {
                Log.e("LANChannelSetting", Log.getStackTraceString(e));
            }
        }
    };

    private void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    /**
     * Passes the same device JSON on so sub-screens such as LANAudioInActivity can decode it, and
     * slides the new screen in from the left.
     */
    private void openClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("device", mDevice);
        startActivity(intent);
        overridePendingTransition(R.anim.bw_push_left_in, R.anim.bw_push_left_out);
    }
}
