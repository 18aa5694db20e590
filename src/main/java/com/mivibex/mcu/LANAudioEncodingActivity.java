/*
 * Edits the audio encoder settings of the first type-1 stream in an encoder channel taken from
 * LanSettingActivity, then sends the channel to a LAN device or reboots it. initData finds that
 * stream, fills one spinner per audio setting from the current codec, and closes the screen when
 * no such stream exists. Changing the codec spinner makes updateAudioParam rebuild the other
 * spinners from the chosen codec's value lists. The apply button writes enable flag, codec and
 * selected indexes into the shared channel object and sends it, while broadcastReceiver closes the
 * wait dialog and toasts the result carried in the broadcast. The restart button sends a reboot
 * and returns to the settings center.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_AudioEncoderParam;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_EncoderParam;
import com.mivibex.adapter.LSCT_Device;
import com.mivibex.adapter.LSCT_SubMethod;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.view.SwitchItem;
import com.mivibex.common.ColorUtils;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编码参数配置--音频编码参数界面
 */
public class LANAudioEncodingActivity extends MainBaseActivity implements View.OnClickListener{

    private SwitchItem enableSwitch;
    private AppCompatSpinner encoderSpinner;
    private AppCompatSpinner channelSpinner;
    private AppCompatSpinner bitrateSpinner;
    private AppCompatSpinner sampleSpinner;
    private AppCompatSpinner sampleRateSpinner;
    private Button applyBtn;
    private Button restartBtn;

    private MCUApplication mcu;
    /**
     * Same object as LanSettingActivity's encoderChannel, so edits made on apply are seen there
     * too.
     */
    private BVCU_PUCFG_EncoderChannel encoderChannel;
    /**
     * pstParams[0] of the first stream with iStreamType 1; read for display, while onClick writes
     * through encoderChannel.pParams[tempNum].
     */
    private BVCU_PUCFG_EncoderParam encoderParam;
    private LSCT_Device device;
    private LANWaitDialog waitDialog;

    private ArrayAdapter<String> encoderAdapter;
    private ArrayAdapter<String> channelAdapter;
    private ArrayAdapter<String> bitrateAdapter;
    private ArrayAdapter<String> sampleAdapter;
    private ArrayAdapter<String> sampleRateAdapter;

    /**
     * Pending enable flag, 1 or 0; it reaches the channel only on apply.
     */
    private int bAudioEnable;
    /**
     * Index into iAudioCodecAll whose value lists the four other spinners currently show;
     * updateAudioParam compares new selections against it.
     */
    private int audioCodecIndex=-1;//当前选择的编码方式
    /**
     * Index in pParams of the stream being edited, or -1 when there is none.
     */
    private int tempNum=-1 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_encoding);
        ColorUtils.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.param_config_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mcu = (MCUApplication)getApplicationContext();
        mcu.setLanAudioEncodingActivity(this);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        enableSwitch = (SwitchItem) findViewById(R.id.audio_encoder_enable_switch);
        encoderSpinner = (AppCompatSpinner) findViewById(R.id.audio_encoder_spinner);
        channelSpinner = (AppCompatSpinner) findViewById(R.id.audio_channel_spinner);
        bitrateSpinner = (AppCompatSpinner) findViewById(R.id.audio_bitrate_spinner);
        sampleSpinner = (AppCompatSpinner) findViewById(R.id.audio_sample_spinner);
        sampleRateSpinner = (AppCompatSpinner) findViewById(R.id.audio_sample_rate_spinner);
        applyBtn = (Button) findViewById(R.id.audio_setting_apply_btn);
        restartBtn = (Button) findViewById(R.id.restart_device_btn);
    }

    private void initData() {
        // 获取编码参数
        Intent intent = getIntent();
        // chDeviceMac of this device addresses both the encoder and reboot commands.
        device = new Gson().fromJson(intent.getStringExtra("device"), LSCT_Device.class);
        // Requires LanSettingActivity to be registered with the application and to hold a channel.
        this.encoderChannel= mcu.getLanSettingActivity().encoderChannel;
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Registered before any path that can call finish(). onDestroy always unregisters, and
        // unregistering a receiver that was never registered throws.
        intentFilter.addAction("mcu.bluetooth.encoder.config");
        registerReceiver(broadcastReceiver, intentFilter);
        // Created once here; onClick reuses it for every apply, finish dismisses it, and
        // broadcastReceiver reads isShowing on it.
        waitDialog = new LANWaitDialog(this);
        //获取码流类型为1的下标,若tempNum<0则说明该码流不存在
        for(int i=0;i< this.encoderChannel.pParams.length ;i++){
            if(this.encoderChannel.pParams[i].iStreamType == 1){
                tempNum =i;
                encoderParam = encoderChannel.pParams[tempNum].pstParams[0];
                break;
            }
        }
        if(tempNum<0){
            ToastUtils.showToast(this,"该设备不支持配置传输流");
            this.finish();
            return;
        }
        // Any non-zero device value counts as enabled.
        bAudioEnable =encoderParam.bAudioEnable ;
        enableSwitch.setChecked(encoderParam.bAudioEnable == 0 ? false : true);
        // Spinner positions line up with iAudioCodecAll indexes, because every codec gets an
        // entry: its name for the four handled ones, its number for any other. Only unused slots
        // (SAVCODEC_ID_NONE), which follow the codecs, are left out.
        List<String> encodersList =getAudioCodecList(encoderParam.iAudioCodecAll);
         audioCodecIndex = encoderParam.iAudioCodecIndex;
        encoderAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, encodersList);
        encoderSpinner.setAdapter(encoderAdapter);
        // If this initial selection triggers onItemSelected, updateAudioParam returns at once
        // because audioCodecIndex already equals it.
        encoderSpinner.setSelection(audioCodecIndex, false);

        // Each list comes from the current codec and stops at its first non-positive value, so {1,
        // 2, 0, 0} yields the choices "1" and "2".
        List<String> channelList = getIntList(encoderParam.iAudioCodecAll[audioCodecIndex].iChannelCount);
        channelAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, channelList);
        channelSpinner.setAdapter(channelAdapter);
        // Stored per-codec indexes select within those trimmed lists.
        channelSpinner.setSelection(encoderParam.iAudioCodecAll[audioCodecIndex].iChannelCountIndex,false);

        List<String> bitRateList = getIntList(encoderParam.iAudioCodecAll[audioCodecIndex].iBitRate);
        bitrateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, bitRateList);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setSelection(encoderParam.iAudioCodecAll[audioCodecIndex].iBitRateIndex,false);

        List<String> sampleList = getIntList(encoderParam.iAudioCodecAll[audioCodecIndex].iBitsPerSample);
        sampleAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, sampleList);
        sampleSpinner.setAdapter(sampleAdapter);
        sampleSpinner.setSelection(encoderParam.iAudioCodecAll[audioCodecIndex].iBitsPerSampleIndex,false);

        List<String> sample_rateList = getIntList(encoderParam.iAudioCodecAll[audioCodecIndex].iSamplesPerSec);
        sampleRateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, sample_rateList);
        sampleRateSpinner.setAdapter(sampleRateAdapter);
        sampleRateSpinner.setSelection(encoderParam.iAudioCodecAll[audioCodecIndex].iSamplesPerSecIndex,false);



    }

    private void initAction() {
        // 设置音频参数是否开启
        enableSwitch.setOnSwitchItemCheckedChangeListener(new SwitchItem.OnSwitchItemCheckedChange() {
            @Override
            public void onSwitchItemCheckedChange(View childView, boolean flag) {
                // Only the field changes here; the device sees it after apply.
                bAudioEnable = flag ? 1 : 0;
            }
        });
        // 先选中编码格式，根据编码格式选择对应的选项内容
        encoderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Called with the spinner position, which matches an iAudioCodecAll index.
                updateAudioParam(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 应用
        applyBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
    }



    /**
     * 重置编码参数配置
     * @param selectEncoderIndex 选中的编码格式下标
     */
    private void updateAudioParam(int selectEncoderIndex) {
        // 相同编码格式不用重新修改
        if (selectEncoderIndex == audioCodecIndex) {
            // Reselecting the current codec keeps the user's current choices in the other
            // spinners.
            return;
        }
        // Rebuilds an adapter only when the new codec's values differ from the old codec's; for
        // example, two codecs both offering {1, 2, 0} keep the same channel adapter.
        if (channelAdapter == null ||
                !Arrays.equals(encoderParam.iAudioCodecAll[selectEncoderIndex].iChannelCount,
                        encoderParam.iAudioCodecAll[audioCodecIndex].iChannelCount)) {
            List<String> channelList = getIntList(encoderParam.iAudioCodecAll[selectEncoderIndex].iChannelCount);
            channelAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, channelList);
            channelSpinner.setAdapter(channelAdapter);
        }
        // Selection is always reset, because each codec stores its own chosen index.
        channelSpinner.setSelection(encoderParam.iAudioCodecAll[selectEncoderIndex].iChannelCountIndex, false);

        if (bitrateAdapter == null ||
                !Arrays.equals(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitRate,
                        encoderParam.iAudioCodecAll[audioCodecIndex].iBitRate)) {
            List<String> bitrateList = getIntList(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitRate);
            bitrateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, bitrateList);
            bitrateSpinner.setAdapter(bitrateAdapter);
        }
        bitrateSpinner.setSelection(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitRateIndex, false);

        if (sampleAdapter == null ||
                !Arrays.equals(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitsPerSample,
                        encoderParam.iAudioCodecAll[audioCodecIndex].iBitsPerSample)) {
            List<String> sampleList = getIntList(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitsPerSample);
            sampleAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, sampleList);
            sampleSpinner.setAdapter(sampleAdapter);
        }
        sampleSpinner.setSelection(encoderParam.iAudioCodecAll[selectEncoderIndex].iBitsPerSampleIndex, false);

        if (sampleRateAdapter == null ||
                !Arrays.equals(encoderParam.iAudioCodecAll[selectEncoderIndex].iSamplesPerSec,
                        encoderParam.iAudioCodecAll[audioCodecIndex].iSamplesPerSec)) {
            List<String> sampleRateList = getIntList(encoderParam.iAudioCodecAll[selectEncoderIndex].iSamplesPerSec);
            sampleRateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_right, sampleRateList);
            sampleRateSpinner.setAdapter(sampleRateAdapter);
        }
        sampleRateSpinner.setSelection(encoderParam.iAudioCodecAll[selectEncoderIndex].iSamplesPerSecIndex, false);
        // Updated last, because the comparisons above need the previous codec's lists.
        audioCodecIndex = selectEncoderIndex;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // Returns false whether or not the home item was handled.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the application's reference to this screen.
        mcu.setLanAudioEncodingActivity(null);
        // Assumes initData already created the dialog.
        waitDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initData, which happens on every creation path.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == applyBtn.getId()){
            // Position doubles as the codec index because the spinner lists every codec in
            // iAudioCodecAll order.
            audioCodecIndex = encoderSpinner.getSelectedItemPosition() ;
            // Writes into the shared channel object before the device answers, so
            // LanSettingActivity sees these values even if the apply fails.
            encoderChannel.pParams[tempNum].pstParams[0].bAudioEnable = this.bAudioEnable ;
            encoderChannel.pParams[tempNum].pstParams[0].iAudioCodecIndex = audioCodecIndex ;
            // Only the selected codec's indexes are updated; other codecs keep their stored
            // choices.
            encoderChannel.pParams[tempNum].pstParams[0].iAudioCodecAll[audioCodecIndex].iChannelCountIndex = channelSpinner.getSelectedItemPosition();
            encoderChannel.pParams[tempNum].pstParams[0].iAudioCodecAll[audioCodecIndex].iBitRateIndex = bitrateSpinner.getSelectedItemPosition();
            encoderChannel.pParams[tempNum].pstParams[0].iAudioCodecAll[audioCodecIndex].iBitsPerSampleIndex = sampleSpinner.getSelectedItemPosition();
            encoderChannel.pParams[tempNum].pstParams[0].iAudioCodecAll[audioCodecIndex].iSamplesPerSecIndex = sampleRateSpinner.getSelectedItemPosition();

            // Sends the entire channel, including streams this screen does not edit.
            mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_ENCODER_CHANNEL, device.chDeviceMac, this.encoderChannel);
            waitDialog.setCancelable(false);
            waitDialog.setBtnText(getString(R.string.Applying));
            // Failure toast passed to the dialog as its timeout action; a device reply instead
            // arrives through broadcastReceiver.
            waitDialog.setTimeoutCallback(8000L, new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(LANAudioEncodingActivity.this, getString(R.string.applicationOfFailure));
                }
            });
            waitDialog.show();

        }else if(view.getId() == restartBtn.getId()){
            // A return of 0 is reported as success, any other value as failure.
            int ret = mcu.getLanCfgTool().sendControlCmd(LSCT_SubMethod.LSCT_SUBMETHOD_REBOOT, device.chDeviceMac, null);
            if (ret == 0) {
                ToastUtils.showToast(this, this.getString(R.string.restartSuccess));
            } else {
                ToastUtils.showToast(this, this.getString(R.string.restartFail));
            }
            // After the reboot command this screen closes, the settings center opens, and the
            // application clears its LAN activities.
            this.finish();
            startActivity(new Intent(this, AllSettingCenterActivity.class));
            mcu.clearLanActivity();
        }
    }

    /**
     * Builds spinner labels: four known codecs by name, others by number, SAVCODEC_ID_NONE entries
     * skipped.
     */
    private List<String> getAudioCodecList(BVCU_PUCFG_AudioEncoderParam[]audioCodecAll){
        List<String> list =new ArrayList<>();
        for(BVCU_PUCFG_AudioEncoderParam arr:audioCodecAll){
            if(arr.iCodecID == SAVCodec_ID.SAVCODEC_ID_FIRST_AUDIO){
                list.add("FIRST_AUDIO");
            }else if(arr.iCodecID == SAVCodec_ID.SAVCODEC_ID_G726){
                list.add("G726");
            }else if(arr.iCodecID == SAVCodec_ID.SAVCODEC_ID_AAC){
                list.add("AAC");
            }else if(arr.iCodecID == SAVCodec_ID.SAVCODEC_ID_G711A){
                list.add("G711A");
            }else if(arr.iCodecID != SAVCodec_ID.SAVCODEC_ID_NONE){
                list.add(String.valueOf(arr.iCodecID));
            }
        }
        return list;
    }

    /**
     * Converts a fixed-size value array into labels, ending at the first non-positive value.
     */
    private List<String> getIntList(int[]numberAll){
        List<String>list =new ArrayList<>() ;
        for (int number : numberAll) {
            // A zero or negative value marks the end of the used values; values after it are not
            // listed.
            if (number <= 0)
                break;
            list.add(Integer.toString(number));
        }
        return list;
    }

    /**
     * Reports the device's reply to an apply sent from onClick.
     */
    private final BroadcastReceiver broadcastReceiver= new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while the dialog is not showing are ignored.
            if("mcu.bluetooth.encoder.config".equals(action)&&waitDialog.isShowing()){
                waitDialog.dismiss();
                try {
                    // "data" must be a decimal string: 0 means success and any other number means
                    // failure; a missing or non-numeric value throws, which is logged with no
                    // toast, after the dialog has already closed.
                    int message =Integer.parseInt(intent.getStringExtra("data"))  ;
                    if(message==0){
                        ToastUtils.showToast(context, context.getString(R.string.BwSuccessfulApplication));
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.applicationOfFailure));
                    }
                } catch (Exception e) {
                    Log.e("LanAudioEncoding", Log.getStackTraceString(e));
                }
            }
        }
    };
}
