/*
 * Edits a LAN device's audio input settings: noise processing on or off with a noise level, input
 * volume and half duplex. The values come from the audioIn object cached on the application's LAN
 * setting screen, and the device JSON in the "device" extra supplies the MAC used by both the
 * apply and the restart commands. Apply writes the edited values back into that cached object and
 * sends it. The device's reply arrives as a broadcast that closes the wait dialog and shows
 * success or failure. Restart sends a reboot and returns to the settings center.
 */
package com.mivibex.mcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SwitchItem;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class LANAudioInActivity extends MainBaseActivity implements View.OnClickListener {
    private static final String TAG = "LanAudioIn";
    private MCUApplication mcu;
    private LSCT_Device device;
    private AppCompatSpinner denoiseLevelSpinner;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    private Button applyBtn;
    private Button restartBtn;
    private SwitchItem processSwitch;
    private SwitchItem halfDuplexSwitch;
    /**
     * Same object as the LAN setting screen's audioIn, not a copy, so values written on apply land
     * in that cache.
     */
    private BVCU_PUCFG_AudioIn audioIn;
    private LANWaitDialog waitDialog;
    /**
     * Pending switch states as 1 or 0, copied into audioIn only when apply is pressed.
     */
    private int iEnableNoise;
    private int iEnableHalfDuplex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_audio_in);
        ColorUtils.setStatusBarColor(this);
        Toolbar mToolbar = findViewById(R.id.audio_in_setting_toolbar);
        setSupportActionBar(mToolbar);
        //去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication) getApplicationContext();
        // Registers this screen on the application object; finish() sets it back to null.
        mcu.setLanAudioInActivity(this);

        initView();
        initData();
        initAction();
    }

    private void initView() {
        denoiseLevelSpinner = findViewById(R.id.audio_in_denoise_level_spinner);
        volumeText = findViewById(R.id.audio_in_volume_text);
        volumeSeekBar = findViewById(R.id.audio_in_volume_seekbar);
        processSwitch = findViewById(R.id.audio_in_process_switch);
        halfDuplexSwitch = findViewById(R.id.audio_in_half_duplex_switch);
        applyBtn = findViewById(R.id.audio_in_setting_apply_btn);
        restartBtn = findViewById(R.id.restart_device_btn);
    }

    private void initData() {
        Intent intent = getIntent();
        String mDevice = intent.getStringExtra("device");
        device = new Gson().fromJson(mDevice, LSCT_Device.class);
        // Needs mcu, which onCreate sets before calling initData. LANChannelSettingActivity opens
        // this screen only once this field is non-null, and the code below reads it without a
        // check.
        audioIn = mcu.getLanSettingActivity().audioIn;

        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mcu.bluetooth.audio.in.config");
        // Registered before any apply can send, so the device's answer has a receiver;
        // unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        waitDialog = new LANWaitDialog(this);

        // 音频前处理
        if (audioIn.stVqe != null) {
            // Without stVqe the switch and the level spinner are disabled, and apply leaves the
            // noise settings alone.
            processSwitch.setChecked(audioIn.stVqe.iEnableNoise == 1);
            // start from the current value so applying without toggling keeps it
            iEnableNoise = audioIn.stVqe.iEnableNoise;

            List<Integer> list = new ArrayList<>();
            // Negative entries are left out of the spinner, so levels {1, 2, -1} show as 1 and 2.
            // The stored iNoiseLevelIndex is used directly as the spinner position.
            for (int i = 0; i < audioIn.stVqe.iNoiseLevel.length; i++) {
                if (audioIn.stVqe.iNoiseLevel[i] >= 0)
                    list.add((int) audioIn.stVqe.iNoiseLevel[i]);
            }
            ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, list);
            denoiseLevelSpinner.setAdapter(adapter);
            denoiseLevelSpinner.setSelection(audioIn.stVqe.iNoiseLevelIndex);
        } else {
            processSwitch.setEnable(false);
            denoiseLevelSpinner.setEnabled(false);
        }

        // 音量
        volumeText.setText(getString(R.string.Volume) + "(" + audioIn.iVolume + ")");
        // The label is set here because setProgress runs before initAction attaches the listener;
        // volume 50 shows as Volume(50).
        volumeSeekBar.setProgress(audioIn.iVolume);

        // 半双工
        halfDuplexSwitch.setChecked(audioIn.iEnableHalfDuplex == 1);
        iEnableHalfDuplex = audioIn.iEnableHalfDuplex;
    }

    private void initAction() {
        processSwitch.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View v, boolean isChecked) {
                iEnableNoise = isChecked ? 1 : 0;
            }
        });

        halfDuplexSwitch.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View v, boolean isChecked) {
                iEnableHalfDuplex = isChecked ? 1 : 0;
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the bar; the volume itself is read from the bar when
                // apply is pressed.
                volumeText.setText(getString(R.string.Volume) + "(" + progress + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        applyBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns false even after handling Home, by which point finish() has already run.
        return false;
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish(), so the application's reference to this screen is dropped on
        // every finish, including the restart path.
        mcu.setLanAudioInActivity(null);
    }

    @Override
    protected void onDestroy() {
        //注销广播接收器
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == applyBtn.getId()) {
            // All edited values are written into the shared audioIn before it is sent, so the
            // cache already holds them when the command goes out.
            audioIn.iVolume = volumeSeekBar.getProgress();
            //半双工
            audioIn.iEnableHalfDuplex = iEnableHalfDuplex;
            if (audioIn.stVqe != null) {
                audioIn.stVqe.iEnableNoise = iEnableNoise;
                // The spinner position is stored as the index, the same mapping initData used to
                // select it.
                audioIn.stVqe.iNoiseLevelIndex = denoiseLevelSpinner.getSelectedItemPosition();
            }
            mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_AUDIOIN, device.chDeviceMac, audioIn);

            waitDialog.setCancelable(false);
            waitDialog.setBtnText(getString(R.string.Applying));
            // The 8000 ms timeout callback shows a failure toast; a reply handled by the receiver
            // below dismisses the dialog instead.
            waitDialog.setTimeoutCallback(8000L, new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(LANAudioInActivity.this, getString(R.string.applicationOfFailure));
                }
            });
            waitDialog.show();
        } else if (v.getId() == restartBtn.getId()) {
            // A return of 0 from sendControlCmd counts as a sent reboot. Either way the screen
            // closes, the settings center opens and the application is asked to clear its LAN
            // screens.
            if (mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null) == 0)
                ToastUtils.showToast(this, getString(R.string.restartSuccess));
            else
                ToastUtils.showToast(this, getString(R.string.restartFail));

            finish();
            Intent intent = new Intent(this, AllSettingCenterActivity.class);
            startActivity(intent);
            mcu.clearLanActivity();
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("mcu.bluetooth.audio.in.config".equals(action)) {
                // Only a reply that arrives while the apply dialog is showing is reported, and the
                // dialog is dismissed before the result is parsed.
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    //UI change or prompt
                    try {
                        // The result comes as a string in the "data" extra, and 0 means success. A
                        // missing or non-numeric value makes parseInt throw, which is logged with
                        // no toast.
                        int result = Integer.parseInt(intent.getStringExtra("data"));
                        if (result == 0)
                            ToastUtils.showToast(context, context.getString(R.string.BwSuccessfulApplication));
                        else
                            ToastUtils.showToast(context, context.getString(R.string.applicationOfFailure));
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }

        }
    };

}
