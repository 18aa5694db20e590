/*
 * Edits one device channel's video input colour levels, its two OSD text lines and its exposure
 * settings, and can show a live preview of its video. onCreate runs initView (widgets, shutter
 * choices, surface callback), then initDate (fills the widgets from configs cached in the
 * application object), then initAction (listeners). Because the listeners are attached last, the
 * earlier steps set text and layout themselves. The apply button reads the widgets back into those
 * cached config objects and sends them as control commands over the application's connection. The
 * preview is driven by the surface lifecycle through the shared videoToken, and an EventBus
 * message of type 1802 reports the open result.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_Display_Param;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.sdk.BVCU;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCaptureActivity extends MainBaseActivity {
    private Toolbar videoCaptureToolbar;
    private TextView textViewCaptureBrightness;
    private TextView textViewCaptureTone;
    private TextView textViewCaptureContrast;
    private TextView textViewCaptureSaturation;
    private SeekBar seekBarCaptureBrightness;
    private SeekBar seekBarCaptureTone;
    private SeekBar seekBarCaptureContrast;
    private SeekBar seekBarCaptureSaturation;
    private Button captureButton;
    private Button previewButton;
    private String deviceId;
    /**
     * Channel number from the launching intent. It is one-based: controlCapture sends it as
     * channelId - 1.
     */
    private int channelId;
    /**
     * Video input config read once in initDate to fill the widgets. The apply button fetches a
     * fresh one from the application instead of using this field.
     */
    private BVCU_PUCFG_VideoIn videoInConfig;
    private MCUApplication mcu;
    private LinearLayout osdTextLayout;
    private EditText osdTextEdit;
    private EditText osdAlarmEdit;
    /**
     * Preview dialog handle. 0 means no dialog is open. The SDK callbacks and closeInvite act only
     * when it is neither 0 nor -1.
     */
    private int videoToken;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private TextView textViewOpenState;

    private LinearLayout exposureParameterLayout;
    private AppCompatSpinner exposureModeSpinner;
    private LinearLayout manualShutterLayout;
    private LinearLayout maxShutterLayout;
    private LinearLayout minShutterLayout;
    private LinearLayout manualGainLayout;
    private LinearLayout maxGainLayout;

    private AppCompatSpinner manualShutterSpinner;
    private AppCompatSpinner maxShutterSpinner;
    private AppCompatSpinner minShutterSpinner;
    private EditText manualGainEdit;
    private EditText maxGainEdit;
    /**
     * Shutter choices as "1/N" strings for the manual and maximum shutter spinners. Both spinners'
     * adapters share this one list.
     */
    private List<String> manualMaxShutterList = new ArrayList<>();
    /**
     * Same entries as manualMaxShutterList, at the same indices, plus one more at the end.
     * updateExposureData can therefore search this list for all three shutter values.
     */
    private List<String> minShutterList = new ArrayList<>();
    /**
     * Exposure config from the application, or null. When it is null, initDate leaves the exposure
     * widgets at their defaults.
     */
    private BVCU_PUCFG_ImageExposure imageExposureConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_video_capture);

        // Get Toolbar
        videoCaptureToolbar = (Toolbar) findViewById(R.id.video_capture_setting_center_layout1);
        setSupportActionBar(videoCaptureToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu= (MCUApplication) getApplication();
        // The activity registers here and unregisters in finish or onDestroy, so preview open results arrive in
        // onEvent on the main thread only while the screen is active.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // A missing extra gives channel 1, which becomes target index 0 in controlCapture.
        channelId = intent.getIntExtra("channelId", 1);
        initView();
        initDate();
        initAction();
    }

    private void initView() {
        textViewCaptureBrightness = (TextView) findViewById(R.id.video_setting_capture_brightness_set_text);
        textViewCaptureTone = (TextView) findViewById(R.id.video_setting_capture_tone_set_text);
        textViewCaptureContrast = (TextView) findViewById(R.id.video_setting_capture_contrast_set_text);
        textViewCaptureSaturation = (TextView) findViewById(R.id.video_setting_capture_saturation_set_text);
        textViewOpenState= (TextView) findViewById(R.id.open_state_text);
        seekBarCaptureBrightness = (SeekBar) findViewById(R.id.video_setting_brightness_seekbar);
        seekBarCaptureTone = (SeekBar) findViewById(R.id.video_setting_tone_seekbar);
        seekBarCaptureContrast = (SeekBar) findViewById(R.id.video_setting_contrast_seekbar);
        seekBarCaptureSaturation = (SeekBar) findViewById(R.id.video_setting_saturation_seekbar);
        captureButton = (Button) findViewById(R.id.video_setting_capture_button);
        previewButton = (Button) findViewById(R.id.video_setting_preview_button);
        osdTextLayout = (LinearLayout) findViewById(R.id.osd_text_layout_id);
        osdTextEdit= (EditText) findViewById(R.id.activity_video_capture_osd_text_edit);
        osdAlarmEdit= (EditText) findViewById(R.id.activity_video_capture_osd_alarm_edit);

        exposureParameterLayout = (LinearLayout) findViewById(R.id.exposure_parameter_layout);
        exposureModeSpinner = (AppCompatSpinner) findViewById(R.id.spinner_exposure_mode);
        manualShutterLayout = (LinearLayout) findViewById(R.id.manual_shutter_layout_id);
        maxShutterLayout = (LinearLayout) findViewById(R.id.max_shutter_layout_id);
        minShutterLayout = (LinearLayout) findViewById(R.id.min_shutter_layout_id);
        manualGainLayout = (LinearLayout) findViewById(R.id.manual_gain_layout_id);
        maxGainLayout = (LinearLayout) findViewById(R.id.max_gain_layout_id);

        manualShutterSpinner = (AppCompatSpinner) findViewById(R.id.spinner_manual_shutter);
        maxShutterSpinner = (AppCompatSpinner) findViewById(R.id.spinner_max_shutter);
        minShutterSpinner = (AppCompatSpinner) findViewById(R.id.spinner_min_shutter);
        manualGainEdit = (EditText) findViewById(R.id.manual_gain_edit);
        maxGainEdit = (EditText) findViewById(R.id.max_gain_edit);

        surfaceView = (SurfaceView) findViewById(R.id.preview_surface_id);
        // The mode spinner's listener is not attached yet at this point, so this selection does
        // not update the exposure layout by itself.
        exposureModeSpinner.setSelection(0, true);

        surfaceHolder = surfaceView.getHolder();
        // Keeps the display awake for as long as the preview surface is shown.
        surfaceHolder.setKeepScreenOn(true);
        // The preview dialog is opened from this callback, when the surface is created, not from
        // onCreate.
        surfaceHolder.addCallback(surfaceHolderCallback);

        //初始化spinner选项内容
        int[] shuttrValue = {25, 30, 50, 60, 75,
                90, 100, 120, 125, 150,
                175, 180, 195, 200, 215,
                225, 230, 250, 300, 350,
                425, 500, 600, 725, 1000,
                1250, 1500, 1750, 2000, 2500,
                3000, 3500, 4000, 6000, 10000, 30000};
        manualMaxShutterList.clear();
        minShutterList.clear();
        for (int i = 0; i < shuttrValue.length; i++) {
            // For example, 250 becomes "1/250". Later code reads the number back with
            // substring(2), so the "1/" prefix must stay exactly two characters.
            manualMaxShutterList.add("1/" + shuttrValue[i]);
        }
        // The min list has 36 shared entries at indices 0 to 35, then "1/100000" at index 36.
        minShutterList.addAll(manualMaxShutterList);
        minShutterList.add("1/100000");

        ArrayAdapter<String> manualAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, manualMaxShutterList);
        manualShutterSpinner.setAdapter(manualAdapter);

        ArrayAdapter<String> maxAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, manualMaxShutterList);
        maxShutterSpinner.setAdapter(maxAdapter);

        ArrayAdapter<String> minAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, minShutterList);
        minShutterSpinner.setAdapter(minAdapter);
    }

    private void initDate() {
        // All four levels range from 0 to 255. The apply button sends whatever the text views
        // show, and these bars feed those text views.
        seekBarCaptureBrightness.setMax(255);
        seekBarCaptureTone.setMax(255);
        seekBarCaptureContrast.setMax(255);
        seekBarCaptureSaturation.setMax(255);

        videoInConfig = mcu.getbVideoIn();
        // With no cached config, all four levels start at 0.
        if(videoInConfig==null||videoInConfig.equals("")){
            setAllProgress(false);
        }else {
            setAllProgress(true);
        }

        // The OSD title stores two lines separated by a newline, and the apply button joins them
        // the same way. For example, "Gate\nAlarm" fills both fields. A title with no newline
        // fills only the first field.
        String[] textContents= videoInConfig==null?new String[0]:videoInConfig.szOSDTitle.split("\n");
        if(textContents.length>=1){
            osdTextEdit.setText(textContents[0]);
        }
        if (textContents.length >= 2) {
            osdAlarmEdit.setText(textContents[1]);
        }

        imageExposureConfig = mcu.getImageExposure();
        if(null!=imageExposureConfig) {
            // Runs only when an exposure config exists. Otherwise the shutter and gain widgets
            // keep their initial state.
            updateExposureData();
        }

    }

    private void initAction(){
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is on encoded bytes, not characters. Under Android's default UTF-8,
                // ten CJK characters (30 bytes) pass and eleven (33 bytes) are rejected.
                if(osdTextEdit.getText().toString().getBytes().length>31){
                    ToastUtils.showToast(VideoCaptureActivity.this,getString(R.string.OsdTextTitle)
                            +getString(R.string.NoMoreThanTenChineseCharacters));
                    return;
                }
                if(osdAlarmEdit.getText().toString().getBytes().length>31){
                    ToastUtils.showToast(VideoCaptureActivity.this,getString(R.string.OsdAlarmTextTitle)
                            +getString(R.string.NoMoreThanTenChineseCharacters));
                    return;
                }
                // The config is fetched again at click time. When it is absent, nothing is sent at
                // all, exposure included.
                BVCU_PUCFG_VideoIn config = mcu.getbVideoIn();
                if (config == null||config.equals("")) {
                    Toast.makeText(VideoCaptureActivity.this,getString(R.string.applicationOfFailure), Toast.LENGTH_SHORT).show();
                } else {
                    // These numbers come from the text views that the seek bar listeners keep in
                    // step, so each is within 0 to 255.
                    int brightness = Integer.parseInt(textViewCaptureBrightness.getText().toString()) ;
                    int contrast = Integer.parseInt(textViewCaptureContrast.getText().toString());
                    int saturation = Integer.parseInt(textViewCaptureSaturation.getText().toString());
                    int tone =Integer.parseInt(textViewCaptureTone.getText().toString());
                    // Recombines the two fields into the single newline-separated title that
                    // initDate splits.
                    config.szOSDTitle=osdTextEdit.getText().toString()+"\n"+ osdAlarmEdit.getText().toString();
                    controlCapture(channelId,config,brightness,contrast,saturation,tone);

                    BVCU_PUCFG_ImageExposure imageExposure = mcu.getImageExposure();
                    if (null != imageExposure) {
                        // Spinner position is converted to the device mode code, for example
                        // position 1 to mode 3.
                        imageExposure.iMode = getModelIndex();
                        // The number after "1/" is stored. For example, selecting "1/250" gives
                        // 250.
                        imageExposureConfig.iShutter = Integer.parseInt(manualMaxShutterList.get(manualShutterSpinner.getSelectedItemPosition()).substring(2));
                        imageExposureConfig.iMaxShutter = Integer.parseInt(manualMaxShutterList.get(maxShutterSpinner.getSelectedItemPosition()).substring(2));
                        imageExposureConfig.iMinShutter = Integer.parseInt(minShutterList.get(minShutterSpinner.getSelectedItemPosition()).substring(2));
                        // An empty gain field leaves the existing value unchanged. A typed value
                        // is scaled by 100, so 12 becomes 1200.
                        if(!TextUtils.isEmpty(manualGainEdit.getText().toString())) {
                            imageExposureConfig.iGain = Integer.parseInt(manualGainEdit.getText().toString().trim()) * 100;
                        }
                        if(!TextUtils.isEmpty(maxGainEdit.getText().toString())) {
                            imageExposureConfig.iMaxGain = Integer.parseInt(maxGainEdit.getText().toString().trim()) * 100;
                        }
                        controlExposure(imageExposureConfig);
                    }
                    // The success toast appears right after the commands are handed to sendCmd,
                    // without waiting for any reply from the device.
                    Toast.makeText(VideoCaptureActivity.this,getString(R.string.BwSuccessfulApplication),Toast.LENGTH_SHORT).show();
                }
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the preview. Hiding it also ends the dialog. Showing it makes the
                // surface visible, and surfaceCreated then opens the dialog.
                if(surfaceView.getVisibility()==View.VISIBLE){
                    previewButton.setText(getString(R.string.ChatMsgPhotoPreview));
                    surfaceView.setVisibility(View.GONE);
                    textViewOpenState.setVisibility(View.GONE);
                    closeInvite();
                }else {
                    previewButton.setText(getString(R.string.BwCancel));
                    surfaceView.setVisibility(View.VISIBLE);
                    textViewOpenState.setVisibility(View.VISIBLE);
                    // This status text stays until onEvent receives the 1802 result.
                    textViewOpenState.setText("Opening...");
                }
            }
        });
        seekBarCaptureBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the bar into the text view that the apply button parses. The other three
                // bars below do the same for their own values.
                textViewCaptureBrightness.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarCaptureTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewCaptureTone.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarCaptureContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewCaptureContrast.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarCaptureSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewCaptureSaturation.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Fires only on selection changes made after this point. updateExposureData therefore
        // calls updateExposureLayout directly during setup.
        exposureModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateExposureLayout(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both gain fields accept 0 to 1000 before scaling, so at most 100000 is stored.
        manualGainEdit.addTextChangedListener(new ExposureParamInputWatcher(manualGainEdit, 0, 1000));
        maxGainEdit.addTextChangedListener(new ExposureParamInputWatcher(maxGainEdit, 0, 1000));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            // finish() also closes the preview dialog and unregisters from EventBus.
            finish();
        }
        // Returns false even after handling the home button.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        int messageType = message.getMessageType();
        // 1802: result of opening the preview video
        if(messageType == 1802) {
            // The first array element holds the result code. Zero means the preview opened.
            Object objectArray[] = message.getObjectArray();
            int iResult = (Integer) objectArray[0];
            if(iResult!=0){
                // On failure the status text stays visible and shows the error.
                textViewOpenState.setText("Open failed!");
            }else {
                textViewOpenState.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows only the inputs the chosen mode uses. Position 0 shows manual shutter and manual gain.
     * Position 1 adds max gain. Position 2 shows max and min shutter and max gain. Any other
     * position changes nothing.
     */
    private void updateExposureLayout(int position){
        if (position == 0){
            manualShutterLayout.setVisibility(View.VISIBLE);
            maxShutterLayout.setVisibility(View.GONE);
            minShutterLayout.setVisibility(View.GONE);
            manualGainLayout.setVisibility(View.VISIBLE);
            maxGainLayout.setVisibility(View.GONE);
        } else if (position == 1){
            manualShutterLayout.setVisibility(View.VISIBLE);
            maxShutterLayout.setVisibility(View.GONE);
            minShutterLayout.setVisibility(View.GONE);
            manualGainLayout.setVisibility(View.VISIBLE);
            maxGainLayout.setVisibility(View.VISIBLE);
        } else if(position == 2) {
            manualShutterLayout.setVisibility(View.GONE);
            maxShutterLayout.setVisibility(View.VISIBLE);
            minShutterLayout.setVisibility(View.VISIBLE);
            manualGainLayout.setVisibility(View.GONE);
            maxGainLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateExposureData() {
        // Maps the device mode code to a spinner position: 1 to 2, 3 to 1, and 0, 2 and 4 to 0. A
        // config in mode 2 or 4 is therefore saved back as mode 0 by getModelIndex.
        switch (imageExposureConfig.iMode) {
            case 0:
                exposureModeSpinner.setSelection(0, true);
                break;
            case 1:
                exposureModeSpinner.setSelection(2, true);
                break;
            case 2:
                exposureModeSpinner.setSelection(0, true);
                break;
            case 3:
                exposureModeSpinner.setSelection(1, true);
                break;
            case 4:
                exposureModeSpinner.setSelection(0, true);
                break;
            default:
                break;
        }
        // Selects the index whose denominator equals each stored shutter value. A value not in the
        // list leaves that spinner where it was.
        for (int i = 0; i < minShutterList.size(); i++) {
            if (imageExposureConfig.iShutter == Integer.parseInt(minShutterList.get(i).substring(2))) {
                manualShutterSpinner.setSelection(i, true);
            }
            if (imageExposureConfig.iMaxShutter == Integer.parseInt(minShutterList.get(i).substring(2))) {
                maxShutterSpinner.setSelection(i, true);
            }
            if (imageExposureConfig.iMinShutter == Integer.parseInt(minShutterList.get(i).substring(2))) {
                minShutterSpinner.setSelection(i, true);
            }
        }
        // Gain is stored times 100 and shown with integer division. For example, 1234 shows as
        // "12" and is saved back as 1200.
        manualGainEdit.setText(imageExposureConfig.iGain/100+"");
        maxGainEdit.setText(imageExposureConfig.iMaxGain/100+"");

        // Needed because the mode spinner's listener is attached only later, in initAction.
        updateExposureLayout(exposureModeSpinner.getSelectedItemPosition());
    }

    /**
     * Inverse of the mapping in updateExposureData: position 0 gives 0, 1 gives 3, 2 gives 1, and
     * anything else gives 0.
     */
    private int getModelIndex() {
        if (exposureModeSpinner.getSelectedItemPosition() == 0) {
            return 0;
        } else if (exposureModeSpinner.getSelectedItemPosition() == 1) {
            return 3;
        }
        if (exposureModeSpinner.getSelectedItemPosition() == 2) {
            return 1;
        } else {
            return 0;
        }
    }
    private void setAllProgress(boolean hasConfig) {
        if(hasConfig){
            // The text is set explicitly because the seek bar listeners that would copy progress
            // into these views are not attached yet.
            textViewCaptureBrightness.setText(videoInConfig.stVCC[0].cBrightness+"");
            textViewCaptureTone.setText(videoInConfig.stVCC[0].cHue+"");
            textViewCaptureContrast.setText(videoInConfig.stVCC[0].cContrast+"");
            textViewCaptureSaturation.setText(videoInConfig.stVCC[0].cSaturation+"");

            seekBarCaptureBrightness.setProgress(videoInConfig.stVCC[0].cBrightness);
            seekBarCaptureTone.setProgress(videoInConfig.stVCC[0].cHue);
            seekBarCaptureContrast.setProgress(videoInConfig.stVCC[0].cContrast);
            seekBarCaptureSaturation.setProgress(videoInConfig.stVCC[0].cSaturation);

        }else {
            textViewCaptureBrightness.setText(0+"");
            textViewCaptureTone.setText(0+"");
            textViewCaptureContrast.setText(0+"");
            textViewCaptureSaturation.setText(0+"");
            seekBarCaptureBrightness.setProgress(0);
            seekBarCaptureTone.setProgress(0);
            seekBarCaptureContrast.setProgress(0);
            seekBarCaptureSaturation.setProgress(0);
        }
    }
    private void controlCapture(int channelId, BVCU_PUCFG_VideoIn config, int brightness, int contrast, int saturation, int tone){
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN;
        cmd.szTargetID = deviceId;
        // Converts the one-based channel into the zero-based target index.
        cmd.iTargetIndex = channelId - 1;

        cmd.stMsgContent = new BVCU_CmdMsgContent();
        // The same levels are written to both stVCC entries, though setAllProgress reads only
        // entry 0.
        config.stVCC[0].cBrightness = config.stVCC[1].cBrightness = brightness;
        config.stVCC[0].cContrast = config.stVCC[1].cContrast = contrast;
        config.stVCC[0].cSaturation = config.stVCC[1].cSaturation = saturation;
        config.stVCC[0].cHue = config.stVCC[1].cHue = tone;

        // The CMOS channel settings are copied into stParam before the config is attached to the
        // command.
        config.stChannelDevConnectCfg.stParam = config.stChannelDevConnectCfg.stCMOSChannelConfig;
        cmd.stMsgContent.pData = config;
        cmd.stMsgContent.iDataCount = 1;

        // The command is sent without waiting for a reply, and there is no result check here.
        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * 曝光参数设置
     */
    private void controlExposure(BVCU_PUCFG_ImageExposure config) {
        BVCU_Command cmd = new BVCU_Command();
        cmd.iMethod = BVCU_Method.BVCU_METHOD_CONTROL;
        cmd.iSubMethod = BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS;
        cmd.szTargetID = deviceId;
        // The exposure command always targets index 0, whatever channelId is.
        cmd.iTargetIndex = 0;

        cmd.stMsgContent = new BVCU_CmdMsgContent();
        cmd.stMsgContent.pData = config;
        cmd.stMsgContent.iDataCount = 1;

        mcu.getConnection().sendCmd(cmd);
    }

    /**
     * Ties the preview dialog to the surface. A new surface either opens the dialog or, for a live
     * token, reattaches rendering. A destroyed surface only detaches rendering and keeps the
     * dialog open.
     */
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (videoToken != 0) {
                if (videoToken != -1) {
                    BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
                    controlParam.stRender = new BVCU_DialogControlParam_Render();
                    controlParam.stRender.hWnd = holder.getSurface();
                    controlParam.stRender.stDisplayParam = new BVCU_Display_Param();
                    // Zoom 1 and angle 90 are reapplied, because the reattach builds a fresh
                    // render parameter set.
                    controlParam.stRender.stDisplayParam.fMulZoom = 1;
                    controlParam.stRender.stDisplayParam.iAngle = 90;
                    BVCU.getSDK().controlDialog(videoToken, controlParam);
                }
            } else {
                // A token of 0 means no dialog exists yet, so one is opened with the new surface.
                openInvite();
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (videoToken != 0) {
                if (videoToken != -1) {
                    BVCU_DialogControlParam controlParam = new BVCU_DialogControlParam();
                    controlParam.stRender = new BVCU_DialogControlParam_Render();
                    // A null window stops rendering without ending the dialog. The next
                    // surfaceCreated attaches a surface again.
                    controlParam.stRender.hWnd = null;
                    BVCU.getSDK().controlDialog(videoToken, controlParam);
                }
            }
        }
    };
    private void openInvite(){
        // Cleared first, so the token stays 0 if invite does not return.
        videoToken = 0;
        BVCU_DialogInfo dlgInfo = new BVCU_DialogInfo();
        dlgInfo.stParam = new BVCU_DialogParam();
        dlgInfo.stParam.iTargetCount = 1;
        dlgInfo.stParam.pTarget = new BVCU_DialogTarget[1];

        dlgInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
        // A single target: the intent's device, with major index 0.
        dlgInfo.stParam.pTarget[0].iIndexMajor = 0;
        dlgInfo.stParam.pTarget[0].iIndexMinor = -1;
        dlgInfo.stParam.pTarget[0].szID = deviceId;
        dlgInfo.stParam.iAVStreamDir = 2;
        dlgInfo.stControlParam = new BVCU_DialogControlParam();
        dlgInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();
        // Renders into the holder's current surface. openInvite is called from surfaceCreated, so
        // that surface already exists.
        dlgInfo.stControlParam.stRender.hWnd = surfaceHolder.getSurface();

        // The returned handle is kept for controlDialog and bye. A -1 here is not reset by
        // closeInvite, and surfaceCreated does not reopen for it.
        videoToken = mcu.getConnection().invite(dlgInfo);

    }
    private void closeInvite(){
        if (videoToken != 0) {
            if (videoToken != -1) {
                // Ends the dialog and resets the token to 0, so a later surfaceCreated opens a new
                // one.
                mcu.getConnection().bye(videoToken);
                videoToken = 0;
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Closes the dialog and stops event delivery as soon as the screen is left.
        closeInvite();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // closeInvite does nothing if finish already reset the token.
        closeInvite();
        // finish may already have unregistered, so registration is checked first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 输入框字符控制
     */
    class ExposureParamInputWatcher implements TextWatcher {
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        /**
         * Inclusive bounds for the field's integer value, set by the constructor.
         */
        private int min = -1;
        private int max = -1;
        private EditText view = null;

        public ExposureParamInputWatcher(EditText view, int min, int max){
            this.min = min;
            this.max = max;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence given before the edit. afterTextChanged parses it to range-check
            // the field.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = view.getSelectionStart();
            editEnd = view.getSelectionEnd();
            // An empty field is allowed, and the apply button then keeps the stored gain.
            if(!temp.toString().equals("")){
                int tempValue = Integer.valueOf(temp.toString());
                if (tempValue > max||tempValue <min) {
                    // The tip is built from the PreRecordTimeToast text with "1–19" replaced by
                    // this watcher's range, for example "0-1000".
                    String tip = getString(R.string.PreRecordTimeToast).replace("1\u201319", min+"-"+max);
                    Toast.makeText(VideoCaptureActivity.this, tip, Toast.LENGTH_SHORT).show();
                    // With max 1000, typing a fifth digit into "1000" at the end puts the cursor
                    // at 5, and delete(4, 5) leaves "1000". The delete runs this watcher again,
                    // which sets editStart to the cursor after it, 4.
                    s.delete(editStart - 1, editEnd);
                    // The cursor is taken before setText, so it can be restored after the text is
                    // put back.
                    int tempSelection = editStart;
                    view.setText(s);
                    view.setSelection(tempSelection);
                }
            }
        }
    }

}
