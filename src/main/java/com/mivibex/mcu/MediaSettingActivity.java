/*
 * Shows the media and camera settings as a scrolling list of rows and lets the user edit each one
 * in a bottom popup. Every row's detail text is read from shared application state: the mcu and
 * mpu share data and the camera parameter objects. Confirming a popup writes the new value back
 * into that state. onCreate runs initView, initData and initAction in that order. While a
 * transmission, recording or pre-recording is running, the guard helpers block edits, and an
 * EventBus message shows an overlay for the same states and for photo mode. finish saves the media
 * parameters and publishes the transmit resolution.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bv28181.sdk.BV28181;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.ColorUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MCUSaveConfig;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.StatusBarCommon;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoCodec;
import com.mivibex.dialog.WifiConfigDialog;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.sdk.BVCU;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.BVToolServiceConnection;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.DetailSettingItem;
import com.mivibex.view.SwitchItem;
import com.mivibex.view.popupWindow.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click and switch listener, so onClick and onSwitchItemCheckedChange tell
 * rows apart only by comparing the clicked view's id with each row field's id.
 */
public class MediaSettingActivity extends MainBaseActivity
        implements SwitchItem.OnSwitchItemCheckedChange, View.OnClickListener {
    private static final String TAG = "MediaSettingTAG";

    /**
     * Read and scrolled by setRecordResSettingVisible so that showing or hiding the
     * record-resolution row does not make the content under the finger jump.
     */
    private ScrollView scrollView;
    private DetailSettingItem transResSetting;
    private DetailSettingItem transBitrateSetting;
    private DetailSettingItem recordResSetting;
    private DetailSettingItem recordBitrateSetting;
    private DetailSettingItem frameRateSetting;
    private DetailSettingItem transFrameIntervalSetting;
    private DetailSettingItem cameraIndexSetting;
    private DetailSettingItem apmSetting;
    private DetailSettingItem playEffectSetting;
    private DetailSettingItem transVideoEncoderSetting;
    private DetailSettingItem transAudioEncoderSetting;
    private DetailSettingItem recordVideoEncoderSetting;
    private DetailSettingItem recordBitrateModeSetting;
    private DetailSettingItem extCameraSetting;
    private DetailSettingItem displayScaleSetting;
    private DetailSettingItem colorFormatSetting;
    private DetailSettingItem videoStabilizationSetting;
    private DetailSettingItem cameraRotateSetting;
    private SwitchItem autoFocusSwitch;
    private SwitchItem degreeFixSwitch;
    private SwitchItem useCamera2Switch;

    /**
     * Overlay that initView finds and onEvent toggles for transmission, recording, pre-recording
     * or photo mode; its own click handler only shows the toast for the active state.
     */
    private View disableView;
    private MCUApplication mcu;
    private MPUApplication mpu;

    /**
     * Popup content holders for the custom-view rows. Each click handler reloads its holder from
     * stored state before showing it, so edits that were not confirmed are dropped the next time
     * the popup opens.
     */
    private MediaSettingUtils.VideoBitrateHolder transBitrateHolder;
    private MediaSettingUtils.VideoBitrateHolder recordBitrateHolder;
    private MediaSettingUtils.FrameRateHolder frameRateHolder;
    private MediaSettingUtils.TransFrameIntervalHolder transFrameIntervalHolder;
    private MediaSettingUtils.ApmHolder apmHolder;
    private MediaSettingUtils.PlayEffectHolder playEffectHolder;
    private MediaSettingUtils.ExtCameraHolder extCameraHolder;
    private MediaSettingUtils.DisplayScaleHolder displayScaleHolder;

    /**
     * Entries are "WxH" strings built from Size.toString in updateCameraResolution. The transmit
     * and record resolution popups share this list, and both parse the chosen entry back with
     * split("x").
     */
    private final ArrayList<String> resolutionList = new ArrayList<>();
    /**
     * Entries depend on front and AF camera support, so list positions are not camera indices. The
     * positive listener converts the chosen label with MediaSettingUtils.getCameraIndex instead of
     * using the position.
     */
    private final ArrayList<String> cameraIndexList = new ArrayList<>();
    /**
     * Always five entries; Utils.getCurrentCameraPositionForRotate returns the selected position,
     * and Utils.setCurrentCameraRenderRotate stores a position the same way.
     */
    private final ArrayList<String> cameraRotateList = new ArrayList<>();
    private final ArrayList<String> colorFormatList = new ArrayList<>();
    /**
     * The stored transmit audio encoders are positions in these lists. With platform 0 they index
     * transAudioEncodeList (0 = G711A, 1 = G726, 2 = AAC); with any other platform they index
     * transAudioEncodeRtspList (0 = AAC, 1 = G711).
     */
    private final ArrayList<String> transAudioEncodeList = new ArrayList<>();
    private final ArrayList<String> transAudioEncodeRtspList = new ArrayList<>();
    private final ArrayList<String> videoStabilizationList = new ArrayList<>();

    /**
     * Last popup shown; showDefaultPopupWindow reads it to refuse a second popup while this one is
     * still showing.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Kept in a field so onActivityResult can push the access point state into the dialog after
     * the request it started returns.
     */
    private WifiConfigDialog wifiConfigDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_setting);
        ColorUtils.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();

        // Registered here and unregistered in finish; onDestroy only unregisters if finish did not
        // already do so.
        EventBus.getDefault().register(this);

        // With Camera2 selected, the supported sizes are refreshed and the camera is released
        // before initView, which reads Camera2Proxy's stabilization and autofocus support.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Camera2Proxy.getInstance().updateSupportSize();
            Camera2Proxy.getInstance().resetAndRelease();
        }

        // Order matters: initData writes into the views initView finds, and initAction attaches
        // suggest listeners to transBitrateHolder and recordBitrateHolder, which only initData
        // creates. Calling initAction first would throw a NullPointerException.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        transResSetting = findViewById(R.id.trans_resolution_setting);
        transBitrateSetting = findViewById(R.id.trans_bitrate_setting);
        recordResSetting = findViewById(R.id.record_resolution_setting);
        recordBitrateSetting = findViewById(R.id.record_bitrate_setting);
        frameRateSetting = findViewById(R.id.frame_rate_setting);
        transFrameIntervalSetting = findViewById(R.id.trans_frame_interval_setting);
        cameraIndexSetting = findViewById(R.id.camera_index_setting);
        cameraRotateSetting = findViewById(R.id.camera_rotate_setting);
        apmSetting = findViewById(R.id.apm_setting);
        playEffectSetting = findViewById(R.id.play_effect_setting);
        transVideoEncoderSetting = findViewById(R.id.trans_video_encoder_setting);
        transAudioEncoderSetting = findViewById(R.id.trans_audio_encoder_setting);
        recordVideoEncoderSetting = findViewById(R.id.record_video_encoder_setting);
        recordBitrateModeSetting = findViewById(R.id.record_bitrate_mode_setting);
        extCameraSetting = findViewById(R.id.ext_camera_setting);
        displayScaleSetting = findViewById(R.id.display_scale_setting);
        colorFormatSetting = findViewById(R.id.color_format_setting);
        autoFocusSwitch = findViewById(R.id.auto_focus_switch);
        degreeFixSwitch = findViewById(R.id.camera_degree_fix_switch);
        useCamera2Switch = findViewById(R.id.use_camera2_switch);
        videoStabilizationSetting = findViewById(R.id.video_stabilization_setting);
        // The stabilization row is only set to visible here, when Camera2 is selected and either
        // kind of stabilization is supported; otherwise it keeps the visibility the layout gives
        // it.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()
                && (Camera2Proxy.getInstance().isSupportVideoStabilization()
                        || Camera2Proxy.getInstance().isSupportQHVideoStabilization())) {
            videoStabilizationSetting.setVisibility(View.VISIBLE);
        }
        disableView = findViewById(R.id.disable_view);

        // Only platforms 0 and 2 show the transmit audio encoder row. Which list that row uses is
        // chosen by platform 0 or not, in initData and onClick.
        if (mcu.getMcuShareDate().getPlatformIndex() == 2 || mcu.getMcuShareDate().getPlatformIndex() == 0)
            transAudioEncoderSetting.setVisibility(View.VISIBLE);
        if (mpu.isHasExtCamera())
            extCameraSetting.setVisibility(View.VISIBLE);
        // Autofocus can only be switched for camera index 0. For that camera the switch is hidden
        // when Camera2 reports no autofocus, or, under Camera1, when neither continuous-video nor
        // auto focus mode is supported.
        if (mcu.getCameraIndex() != 0) {
            autoFocusSwitch.setVisibility(View.GONE);
        } else {
            if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                if (!Camera2Proxy.getInstance().isSupportAutoFocus()) {
                    autoFocusSwitch.setVisibility(View.GONE);
                }
            } else {
                List<String> supportFocusModeList =
                        CameraHolder.getCameraHolder(mcu).getSupportFocusModes();
                if (!(supportFocusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                        || supportFocusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
                    autoFocusSwitch.setVisibility(View.GONE);
                }
            }
        }

        boolean supportCamera2 = MediaSettingUtils.isSupportCamera2();
        useCamera2Switch.setVisibility(supportCamera2 ? View.VISIBLE : View.GONE);
        // Under Camera1, updateCameraResolution copies the transmit size into the record size, so
        // a separate record-resolution row would have no effect.
        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            recordResSetting.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mcu.getCameraParam();

        // resolution
        updateCameraResolution();
        // bitrate
        Utils.updateBitrate(this);
        initDataTransBitrate();
        initDataRecordBitrate();
        // frame rate
        initDataFrameRate();
        initDataTransFrameInterval();
        // camera index
        cameraIndexList.clear();
        // Back is always first, and Front comes next only when supported. Without a front camera
        // the Wireless label sits at position 1, although its camera index is 2.
        cameraIndexList.add(getString(R.string.BackCamera));
        if (MediaSettingUtils.isSupportFrontCamera()) {
            cameraIndexList.add(getString(R.string.FrontCamera));
        }
        cameraIndexList.add(getString(R.string.WirelessCamera));
        cameraIndexList.add(getString(R.string.ExtCamera));
        if (MediaSettingUtils.isSupportAfCamera(mcu)) {
            cameraIndexList.add(getString(R.string.AfCamera));
        }
        cameraIndexSetting.setDetail(MediaSettingUtils.getCurrentCameraStr(mcu));

        // camera rotate
        cameraRotateList.clear();
        // The rotation detail is looked up by position, so Utils.getCurrentCameraPositionForRotate
        // must return 0 to 4; any other value throws IndexOutOfBoundsException here and in
        // updateCameraParam.
        cameraRotateList.add(getString(R.string.cameraRotate0));
        cameraRotateList.add("90");
        cameraRotateList.add("180");
        cameraRotateList.add("270");
        cameraRotateList.add(getString(R.string.cameraRotate180Reverse));
        cameraRotateSetting.setDetail(
                cameraRotateList.get(Utils.getCurrentCameraPositionForRotate(mcu)));

        // apm
        initDataApm();
        // play effect
        initDataPlayEffect();
        // EXT camera
        extCameraHolder = new MediaSettingUtils.ExtCameraHolder(this);
        // video encoder
        transVideoEncoderSetting.setDetail(
                MediaSettingUtils.getVideoEncoder(mpu.getMpuShareDate().getTransEncode()));
        // Both lists are rebuilt on each call. The stored value is used directly as a position, so
        // it must be within the list chosen for the platform, or get throws.
        transAudioEncodeList.clear();
        transAudioEncodeList.add("G711A");
        transAudioEncodeList.add("G726");
        transAudioEncodeList.add("AAC");
        transAudioEncodeRtspList.clear();
        transAudioEncodeRtspList.add("AAC");
        transAudioEncodeRtspList.add("G711");
        if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
            transAudioEncoderSetting.setDetail(
                    transAudioEncodeList.get(mpu.getMpuShareDate().getTransAudioEncode()));
        } else {
            transAudioEncoderSetting.setDetail(
                    transAudioEncodeRtspList.get(
                            mpu.getMpuShareDate().getTransAudioEncodeRtsp()));
        }


        recordVideoEncoderSetting.setDetail(
                MediaSettingUtils.getVideoEncoder(mpu.getMpuShareDate().getRecordEncode()));
        // Checks the stored record bitrate mode against the modes the current record encoder
        // supports, resetting it to Default when it is not offered.
        updateRecordBitrateModeSetting();
        // display scale
        displayScaleHolder = new MediaSettingUtils.DisplayScaleHolder(this);
        String scaleStr = mpu.getMpuShareDate().getDisplayScale();
        displayScaleHolder.setScale(scaleStr);
        if (scaleStr.equals("0/0")) {
            displayScaleSetting.setDetail(getString(R.string.FullScreen));
        } else {
            try {
                String[] dataArray = scaleStr.split("/");
                int scaleWidth = Integer.parseInt(dataArray[0]);
                int scaleHeight = Integer.parseInt(dataArray[1]);
                displayScaleSetting.setDetail(scaleWidth + " : " + scaleHeight);
            } catch (Exception e) {
                displayScaleSetting.setDetail(getString(R.string.FullScreen));
            }
        }
        // color format
        colorFormatList.clear();
        // Two entries; the stored preview color format is used as the position, so it must be 0 or
        // 1.
        colorFormatList.add(getString(R.string.ExtcamType) + "0");
        colorFormatList.add(getString(R.string.ExtcamType) + "1");
        colorFormatSetting.setDetail(
                colorFormatList.get(mcu.getMcuShareDate().getPreviewColorFormat()));
        // video stabilization
        videoStabilizationList.clear();
        videoStabilizationList.add(getString(R.string.Close));
        if (Camera2Proxy.getInstance().isSupportVideoStabilization()) {
            videoStabilizationList.add(getString(R.string.OrdinaryVideoStabilization));
        }
        if (Camera2Proxy.getInstance().isSupportQHVideoStabilization()) {
            videoStabilizationList.add(getString(R.string.AdvancedVideoStabilization));
            videoStabilizationList.add(getString(R.string.SuperVideoStabilization));
        }
        String videoStabilizationStr = MediaSettingUtils.getVideoStabilizationStr(mcu);
        if (!videoStabilizationList.contains(videoStabilizationStr)) {
            videoStabilizationStr = getString(R.string.Close);
            // 改成默认不开启
            mcu.getMcuShareDate().setVideoStabilizationType("video_stabilization_none");
        }
        videoStabilizationSetting.setDetail(videoStabilizationStr);

        // switch
        autoFocusSwitch.setChecked(mcu.getMcuShareDate().isbBackCameraAutoFocus());
        degreeFixSwitch.setChecked(mcu.getMcuShareDate().isPhoneCameraDegreeFix());
        useCamera2Switch.setChecked(mcu.getMcuShareDate().isbWhetherUserCamera2());
    }

    /**
     * The holder is created once and refilled on every call. Bitrates are kept in bits per second
     * and shown in kbps by integer division, for example 2048000 / 1000 = 2048.
     */
    private void initDataTransBitrate() {
        CameraParam cameraParam = mcu.getCameraParam();
        if (transBitrateHolder == null) {
            transBitrateHolder = new MediaSettingUtils.VideoBitrateHolder(this);
        }
        transBitrateHolder.setBitrate(cameraParam.transBitrate / 1000);
        transBitrateHolder.setAutoChecked(mcu.getMcuShareDate().isAutoChangeBitrate());
        transBitrateHolder.setSuggestChecked(mcu.getMcuShareDate().isSuggestBitrate());
        transBitrateSetting.setDetail(cameraParam.transBitrate / 1000 + " kbps");
    }

    /**
     * The record bitrate popup reuses the same holder type with the automatic option hidden, so
     * only the suggest flag is loaded and later saved.
     */
    private void initDataRecordBitrate() {
        CameraParam cameraParam = mcu.getCameraParam();
        if (recordBitrateHolder == null) {
            recordBitrateHolder = new MediaSettingUtils.VideoBitrateHolder(this);
        }
        recordBitrateHolder.setAutoShown(false);
        recordBitrateHolder.setBitrate(cameraParam.recordBitrate / 1000);
        recordBitrateHolder.setSuggestChecked(mcu.getMcuShareDate().isSuggestRecordBitrate());
        recordBitrateSetting.setDetail(cameraParam.recordBitrate / 1000 + " kbps");
    }

    private void initDataFrameRate() {
        CameraParam cameraParam = mcu.getCameraParam();
        if (frameRateHolder == null) {
            frameRateHolder = new MediaSettingUtils.FrameRateHolder(this);
        }
        // The random-fps option is shown only when supported; the frame-rate positive listener
        // saves the random flag only while the option is shown.
        frameRateHolder.setRandomFpsShown(MediaSettingUtils.isSupportRandomFps());
        frameRateHolder.setRandomFpsChecked(mcu.getMcuShareDate().isRandomFrame());
        frameRateHolder.setFps(cameraParam.outputFrameRate);
        frameRateSetting.setDetail(String.valueOf(cameraParam.outputFrameRate));
    }

    private void initDataTransFrameInterval() {
        if (transFrameIntervalHolder == null) {
            transFrameIntervalHolder = new MediaSettingUtils.TransFrameIntervalHolder(this);
        }
        transFrameIntervalHolder.setInterval(mcu.getMcuShareDate().getTransFrameInterval());
        transFrameIntervalSetting.setDetail(
                String.valueOf(mcu.getMcuShareDate().getTransFrameInterval()));
    }

    /**
     * Copies the shared BVCU_ApmParam into the holder; the float AGC gain is cast to int, so 9.5
     * becomes 9. When the special denoise feature is on, the system noise-suppression box is
     * checked when the global setting "ci_chip_denoise_mode" is 0, and 0 is also the default when
     * the setting is missing.
     */
    private void initDataApm() {
        BVCU_ApmParam apmParam = mcu.getMcuShareDate().getApmParam();
        if (apmHolder == null) {
            apmHolder = new MediaSettingUtils.ApmHolder(this);
        }
        apmHolder.setAecChecked(apmParam.bAecEnable);
        apmHolder.setSystemAecChecked(mcu.getMcuShareDate().isAecEnable());
        apmHolder.setAgcChecked(apmParam.bAgcEnable);
        apmHolder.setNsChecked(apmParam.bNsEnable);
        apmHolder.setAecDelay(apmParam.iAecDelay);
        apmHolder.setAecMode(apmParam.iAecMode);
        apmHolder.setVadMode(apmParam.iVadMode);
        apmHolder.setNsMode(apmParam.iNsMode);
        apmHolder.setAgcMode((int) apmParam.fAgcDb);
        if ((boolean) DeviceManager.getUIGlobalFeature(IUIFeature.KEY_SPECIAL_AUDIO_DENOISE, false)) {
            int mode = Settings.Global.getInt(getContentResolver(), "ci_chip_denoise_mode", 0);
            apmHolder.setSysNsChecked(mode == 0);
        }
    }

    private void initDataPlayEffect() {
        if (playEffectHolder == null) {
            playEffectHolder = new MediaSettingUtils.PlayEffectHolder(this);
        }
        // The detail reads "max/min", for example 500/100 for a maximum delay of 500 and a minimum
        // of 100.
        int maxDelay = mcu.getMcuShareDate().getControlParamNetwork().iDelayMax;
        int minDelay = mcu.getMcuShareDate().getControlParamNetwork().iDelayMin;
        playEffectHolder.setFluency(mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth);
        playEffectHolder.setMaxDelay(maxDelay);
        playEffectHolder.setMinDelay(minDelay);
        playEffectSetting.setDetail(maxDelay + "/" + minDelay);
    }

    private void initAction() {
        transResSetting.setOnClickListener(this);
        transBitrateSetting.setOnClickListener(this);
        recordResSetting.setOnClickListener(this);
        recordBitrateSetting.setOnClickListener(this);
        frameRateSetting.setOnClickListener(this);
        transFrameIntervalSetting.setOnClickListener(this);
        cameraIndexSetting.setOnClickListener(this);
        cameraRotateSetting.setOnClickListener(this);
        apmSetting.setOnClickListener(this);
        playEffectSetting.setOnClickListener(this);
        transVideoEncoderSetting.setOnClickListener(this);
        transAudioEncoderSetting.setOnClickListener(this);
        recordVideoEncoderSetting.setOnClickListener(this);
        recordBitrateModeSetting.setOnClickListener(this);
        extCameraSetting.setOnClickListener(this);
        displayScaleSetting.setOnClickListener(this);
        colorFormatSetting.setOnClickListener(this);
        videoStabilizationSetting.setOnClickListener(this);
        autoFocusSwitch.setOnSwitchItemCheckedChangeListener(this);
        degreeFixSwitch.setOnSwitchItemCheckedChangeListener(this);
        useCamera2Switch.setOnSwitchItemCheckedChangeListener(this);
        disableView.setOnClickListener(this);

        // Suggested transmit bitrate in bits per second is width × height × 2, except 1920x1080,
        // which uses a fixed 3,000,000. For 1280x720 that gives 1843200 bps, shown as 1843 kbps.
        // Unchecking the box keeps whatever value the holder already has.
        transBitrateHolder.setOnSuggestClick((checkBox, isChecked) -> {
            if (isChecked) {
                CameraParam cameraParam = mcu.getCameraParam();
                int suggestBitrate;
                if (cameraParam.width == 640) {
                    suggestBitrate = cameraParam.width * cameraParam.height * 2;
                } else if (cameraParam.width == 1920 && cameraParam.height == 1080) {
                    suggestBitrate = 3000 * 1000;
                } else {
                    suggestBitrate = cameraParam.width * cameraParam.height * 2;
                }
                transBitrateHolder.setBitrate(suggestBitrate / 1000);
            }
        });
        // The suggested record bitrate is capped at 10000 kbps, so a suggestion of 12000000 bps
        // becomes 12000 kbps and is shown as 10000.
        recordBitrateHolder.setOnSuggestClick((checkBox, isChecked) -> {
            if (isChecked) {
                int suggestBitrate = Utils.getRecordBitrate(mcu) / 1000;
                recordBitrateHolder.setBitrate(Math.min(suggestBitrate, 10000));
            }
        });
    }

    /**
     * Most branches check the guard helpers once before opening the popup and again in the
     * positive listener, because a transmission or recording can start while the popup is open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == transResSetting.getId()) {
            if (isExtCameraOrWifiCamera()) return;
            if (isRecord()) return;
            // Edits the phone camera's parameters; the guard above has already turned away
            // external and wireless cameras. currentSelectIndex is -1 when the current size is not
            // in resolutionList, and then no entry is preselected.
            CameraParam cameraParam = mcu.getPhoneCameraParam();
            int oldRecordWidth = cameraParam.recordWidth;
            int oldRecordHeight = cameraParam.recordHeight;
            final int currentSelectIndex = resolutionList.indexOf(
                    cameraParam.width + "x" + cameraParam.height);
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    transResSetting.getTitle());
            builder.setSingleChoiceItems(resolutionList, currentSelectIndex, null);
            builder.setPositiveListener((window, position) -> {
                if (isExtCameraOrWifiCamera()) return false;
                if (isRecord()) return false;
                // Confirming the entry that was already selected changes nothing and still returns
                // true.
                if (position != currentSelectIndex) {
                    String resolutionStr = resolutionList.get(position);
                    try {
                        String[] resolutionArray = resolutionStr.split("x");
                        int width = Integer.parseInt(resolutionArray[0]);
                        int height = Integer.parseInt(resolutionArray[1]);
                        cameraParam.width = width;
                        cameraParam.height = height;
                        // Under Camera1 the record size follows the transmit size. If the device
                        // feature intercepts the old record size and the storage time is 70, the
                        // storage time drops to 10, both in share data and in the persisted
                        // "storageTime" value.
                        if (!mcu.getMcuShareDate().isbWhetherUserCamera2()) {
                            cameraParam.recordWidth = width;
                            cameraParam.recordHeight = height;
                            if (DeviceManager.interceptUIAction(
                                    IUIFeature.Action.ADD_70_MINUTES_RECORD_TIME, oldRecordWidth,
                                    oldRecordHeight)
                                    && mpu.getMpuShareDate().getStorageTime() == 70) {
                                mpu.getMpuShareDate().setStorageTime(10);
                                mcu.getSharedTools().setShareInt("storageTime", 10);
                            }
                        }
                        // Recomputes both bitrates for the new size and refreshes their rows.
                        updateCameraBitrate();
                        transResSetting.setDetail(resolutionStr);
                        VideoPreviewFaceCarHelper.getInstance().setFaceAndCarRectView(null, null);
                    } catch (Exception e) {
                        Log.e(TAG, "设置分辨率失败. ", e);
                        ToastUtils.showToast(this, getString(R.string.SettingFailed));
                    }
                }
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == transBitrateSetting.getId()) {
            // Only a running transmission blocks this popup. The holder is reloaded first, and
            // confirming stores kbps × 1000 as bits per second along with the suggest and auto
            // flags.
            if (isTrans()) return;
            initDataTransBitrate();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    transBitrateSetting.getTitle());
            builder.setCustomView(transBitrateHolder.getRootView());
            builder.setPositiveListener((window, position) -> {
                if (isTrans()) return false;
                mcu.getCameraParam().transBitrate = transBitrateHolder.getBitrate() * 1000;
                transBitrateSetting.setDetail(transBitrateHolder.getBitrate() + " kbps");
                mcu.getMcuShareDate().setSuggestBitrate(transBitrateHolder.isSuggest());
                mcu.getMcuShareDate().setAutoChangeBitrate(transBitrateHolder.isAuto());
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == recordResSetting.getId()) {
            if (isExtCameraOrWifiCamera()) return;
            if (isRecord()) return;
            CameraParam cameraParam = mcu.getPhoneCameraParam();
            int oldRecordWidth = cameraParam.recordWidth;
            int oldRecordHeight = cameraParam.recordHeight;
            final int currentSelectIndex = resolutionList.indexOf(
                    cameraParam.recordWidth + "x" + cameraParam.recordHeight);
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    recordResSetting.getTitle());
            builder.setSingleChoiceItems(resolutionList, currentSelectIndex, null);
            builder.setPositiveListener((window, position) -> {
                if (isExtCameraOrWifiCamera()) return false;
                if (isRecord()) return false;
                if (position != currentSelectIndex) {
                    String resolutionStr = resolutionList.get(position);
                    try {
                        String[] resolutionArray = resolutionStr.split("x");
                        int width = Integer.parseInt(resolutionArray[0]);
                        int height = Integer.parseInt(resolutionArray[1]);
                        cameraParam.recordWidth = width;
                        cameraParam.recordHeight = height;
                        if (DeviceManager.interceptUIAction(IUIFeature.Action.ADD_70_MINUTES_RECORD_TIME,
                                oldRecordWidth, oldRecordHeight)
                                && mpu.getMpuShareDate().getStorageTime() == 70) {
                            mpu.getMpuShareDate().setStorageTime(10);
                            mcu.getSharedTools().setShareInt("storageTime", 10);
                        }
                        updateCameraBitrate();
                        recordResSetting.setDetail(resolutionStr);
                    } catch (Exception ignore) {
                    }
                }
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == recordBitrateSetting.getId()) {
            if (isRecord()) return;
            initDataRecordBitrate();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    recordBitrateSetting.getTitle());
            builder.setCustomView(recordBitrateHolder.getRootView());
            builder.setPositiveListener((window, position) -> {
                if (isRecord()) return false;
                mcu.getCameraParam().recordBitrate = recordBitrateHolder.getBitrate() * 1000;
                recordBitrateSetting.setDetail(recordBitrateHolder.getBitrate() + " kbps");
                mcu.getMcuShareDate().setSuggestRecordBitrate(recordBitrateHolder.isSuggest());
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == frameRateSetting.getId()) {
            // isTransOrRecord returns early while transmitting without a toast, because isTrans
            // shows none; only the recording check explains the refusal.
            if (isTransOrRecord()) return;
            if (isExtCameraOrWifiCamera()) return;
            initDataFrameRate();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    frameRateSetting.getTitle());
            builder.setCustomView(frameRateHolder.getRootView());
            builder.setPositiveListener((window, position) -> {
                if (isTransOrRecord()) return false;
                if (isExtCameraOrWifiCamera()) return false;
                if (frameRateHolder.isRandomFpsShown()) {
                    mcu.getMcuShareDate().setRandomFrame(frameRateHolder.isRandomFps());
                }
                mcu.getCameraParam().outputFrameRate = frameRateHolder.getFps();
                frameRateSetting.setDetail(String.valueOf(frameRateHolder.getFps()));
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == transFrameIntervalSetting.getId()) {
            if (isTrans()) return;
            initDataTransFrameInterval();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    transFrameIntervalSetting.getTitle());
            builder.setCustomView(transFrameIntervalHolder.getRootView());
            builder.setPositiveListener((window, position) -> {
                int transFrameIntervalSize = transFrameIntervalHolder.getInterval();
                mcu.getMcuShareDate().setTransFrameInterval(transFrameIntervalSize);
                transFrameIntervalSetting.setDetail(String.valueOf(transFrameIntervalSize));
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == cameraIndexSetting.getId()) {
            if (isTransOrRecord()) return;
            final int currentSelectIndex = cameraIndexList.indexOf(
                    MediaSettingUtils.getCurrentCameraStr(mcu));
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    cameraIndexSetting.getTitle());
            // The item callback checks a choice as it is tapped: Back and Front must exist, Ext
            // needs an attached external camera, and Wireless opens WifiConfigDialog, which runs
            // the popup's dismiss callback only when it closes without being cancelled. A false
            // result shows the unavailable toast.
            builder.setSingleChoiceItems(cameraIndexList, currentSelectIndex, (which, other, dismiss) -> {
                String cameraStr = cameraIndexList.get(which);
                boolean canUse = true;
                if (cameraStr.equals(getString(R.string.BackCamera))) {
                    canUse = Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else if (cameraStr.equals(getString(R.string.FrontCamera))) {
                    canUse = Utils.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else if (cameraStr.equals(getString(R.string.WirelessCamera))) {
                    wifiConfigDialog = new WifiConfigDialog(this);
                    wifiConfigDialog.setCancelable(false);
                    wifiConfigDialog.setOnDismissDialog(cancel -> {
                        if (!cancel)
                            dismiss.run();
                    });
                    wifiConfigDialog.show();
                } else if (cameraStr.equals(getString(R.string.ExtCamera))) {
                    if (!mpu.isHasExtCamera()) canUse = false;
                }
                if (!canUse) ToastUtils.showToast(this, getString(R.string.CamUnavailable));
                return canUse;
            });
            builder.setPositiveListener((window, position) -> {
                if (isTransOrRecord()) return false;
                if (position == currentSelectIndex) return true;
                // The label is mapped to a camera index by name. Index 2 is refused with a toast
                // unless a "wireless_address" has been saved.
                int cameraIndex = MediaSettingUtils.getCameraIndex(mcu, cameraIndexList.get(position));
                if (cameraIndex == 2) {
                    String wirelessAddress = mcu.getSharedTools().getShareString("wireless_address", null);
                    if (TextUtils.isEmpty(wirelessAddress)) {
                        ToastUtils.showToast(this, getString(R.string.NoAvailableWifiCam));
                        return false;
                    }
                }
                // Any open camera is released before the index changes, and the audio recorder is
                // released and re-initialized with argument 1.
                if (CameraHolder.getCameraHolder(this).getCamera()!=null){
								  CameraHolder.getCameraHolder(this).resetAndRelease();
							   	} 
                cameraIndexSetting.setDetail(cameraIndexList.get(position));
                mcu.setCameraIndex(cameraIndex);
                AudioHelper.GetAudioHelper().ReleaseAudioRecorder();
                AudioHelper.GetAudioHelper().InitAudioRecorder(1);
                updateCameraParam();
                // Resolution and bitrate are recomputed only for indices 0, 1 and 4; indices 2 and
                // 3 are the cameras that isExtCameraOrWifiCamera keeps out of the resolution and
                // frame-rate popups.
                if (mcu.getCameraIndex() == 0 || mcu.getCameraIndex() == 1
                        || mcu.getCameraIndex() == 4) {
                    updateCameraResolution();
                    updateCameraBitrate();
                }
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == cameraRotateSetting.getId()) {
            // Rotation has no transmission or recording guard; the chosen position is passed to
            // Utils.setCurrentCameraRenderRotate as it is.
            final int currentSelectIndex = Utils.getCurrentCameraPositionForRotate(mcu);
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    cameraRotateSetting.getTitle());
            builder.setSingleChoiceItems(cameraRotateList, currentSelectIndex, null);
            builder.setPositiveListener((window, position) -> {
                cameraRotateSetting.setDetail(cameraRotateList.get(position));
                Utils.setCurrentCameraRenderRotate(mcu, position);
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == apmSetting.getId()) {
            if (isTransOrRecord()) return;
            initDataApm();
            // The custom view is given an extra value of 100 dp converted to pixels. Confirming
            // writes every holder field into the shared ApmParam object itself, stores the system
            // AEC flag, and then pushes the same object to both BVCU and BV28181.
            showDefaultPopupWindow(getDefaultPopupWindowBuilder(
                    apmSetting.getTitle()).setCustomView(
                            apmHolder.getRootView(), BVCommonUtils.dip2px(this, 100)).setPositiveListener(
                            (window, position) -> {
                                if (isTransOrRecord()) return false;
                                BVCU_ApmParam apmParam = mcu.getMcuShareDate().getApmParam();
                                apmParam.bAecEnable = apmHolder.isAecChecked();
                                apmParam.bAgcEnable = apmHolder.isAgcChecked();
                                apmParam.bNsEnable = apmHolder.isNsChecked();
                                apmParam.iAecDelay = apmHolder.getAecDelay();
                                apmParam.iAecMode = apmHolder.getAecMode();
                                apmParam.fAgcDb = apmHolder.getAgcMode();
                                apmParam.iNsMode = apmHolder.getNsMode();
                                apmParam.iVadMode = apmHolder.getVadMode();
                                mcu.getMcuShareDate().setAecEnable(apmHolder.isSystemAecChecked());
                                BVCU.getSDK().configApm(apmParam);
                                BV28181.getSDK().setApmConfig(apmParam);
                                // With the special denoise feature, the system noise-suppression
                                // choice is sent to the tool service as "denoise" with "enable" or
                                // "disable".
                                if ((boolean) DeviceManager.getUIGlobalFeature(
                                        IUIFeature.KEY_SPECIAL_AUDIO_DENOISE, false)) {
                                    BVToolServiceConnection.getInstance().sendMessage(
                                            "denoise",
                                            apmHolder.isSysNsChecked() ? "enable" : "disable");
                                }
                                return true;
                            }));
        } else if (v.getId() == playEffectSetting.getId()) {
            if (isTransOrRecord()) return;
            initDataPlayEffect();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    playEffectSetting.getTitle());
            builder.setCustomView(playEffectHolder.getRootView());
            // Writes fluency and both delays straight into the shared network control parameters,
            // then shows them as "max/min".
            builder.setPositiveListener((window, position) -> {
                if (isTransOrRecord()) return false;
                mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth
                        = playEffectHolder.getFluency();
                mcu.getMcuShareDate().getControlParamNetwork().iDelayMax = playEffectHolder.getMaxDelay();
                mcu.getMcuShareDate().getControlParamNetwork().iDelayMin = playEffectHolder.getMinDelay();
                playEffectSetting.setDetail(
                        playEffectHolder.getMaxDelay() + "/" + playEffectHolder.getMinDelay());
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == transVideoEncoderSetting.getId()) {
            if (isTrans()) return;
            int transEncode = mpu.getMpuShareDate().getTransEncode();
            CameraParam cameraParam = mcu.getCameraParam();
            ArrayList<String> videoEncodeList = new ArrayList<>();
            videoEncodeList.add("H264");
            // H265 is offered only when the encoder exists and is1080pNotSupportH265 does not rule
            // out the transmit size; MPEG4 is always last.
            if (VideoCodec.isSupportH265Encoder()
                    && !MediaSettingUtils.is1080pNotSupportH265(
                            cameraParam.width, cameraParam.height)) {
                videoEncodeList.add("H265");
            } else {
                // Popup positions follow the stored encoder index only while H265 is listed (H264
                // = 0, H265 = 1, MPEG4 = 2). Without H265 the list is one shorter and MPEG4 moves
                // to position 1, so a stored 2 is shown at 1, and a stored 1 (H265) preselects
                // nothing. The positive listener maps back by name, so the stored value stays an
                // encoder index and not a position.
                if (transEncode == 2) {
                    transEncode = 1;
                } else if (transEncode == 1) {
                    transEncode = -1;
                }
            }

            videoEncodeList.add("MPEG4");
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    transVideoEncoderSetting.getTitle());
            builder.setSingleChoiceItems(videoEncodeList, transEncode, null);
            builder.setPositiveListener((window, position) -> {
                if (isTrans()) return false;
                // Nothing chosen: the popup closes and the stored encoder stays.
                if (position < 0) return true;
                String videoEncoderStr = videoEncodeList.get(position);
                transVideoEncoderSetting.setDetail(videoEncoderStr);
                mpu.getMpuShareDate().setTransEncode(
                        MediaSettingUtils.getVideoEncoderIndex(videoEncoderStr));
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == transAudioEncoderSetting.getId()) {
            // The list and the stored value are picked by platform 0 or not. The chosen position
            // is stored as it is, because the positions in these lists are the stored encoder
            // values.
            if (isTrans()) return;
            int transAudioEncode;
            ArrayList<String> transAudioEncodeList;
            if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                transAudioEncode = mpu.getMpuShareDate().getTransAudioEncode();
                transAudioEncodeList = this.transAudioEncodeList;
            } else {
                transAudioEncode = mpu.getMpuShareDate().getTransAudioEncodeRtsp();
                transAudioEncodeList = this.transAudioEncodeRtspList;
            }

            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    transAudioEncoderSetting.getTitle());
            builder.setSingleChoiceItems(transAudioEncodeList, transAudioEncode, null);
            builder.setPositiveListener((window, position) -> {
                if (isTrans()) return false;
                String videoEncoderStr = transAudioEncodeList.get(position);
                transAudioEncoderSetting.setDetail(videoEncoderStr);
                if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
                    mpu.getMpuShareDate().setTransAudioEncode(position);
                } else {
                    mpu.getMpuShareDate().setTransAudioEncodeRtsp(position);
                }
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == recordVideoEncoderSetting.getId()) {
            // Uses the same index mapping as the transmit encoder, but checks H265 against the
            // record size. The bitrate mode is rechecked only when the encoder really changes,
            // because the supported modes depend on the encoder.
            if (isRecord()) return;
            int recordEncode = mpu.getMpuShareDate().getRecordEncode();
            CameraParam cameraParam = mcu.getCameraParam();
            final ArrayList<String> videoEncodeList = new ArrayList<>();
            videoEncodeList.add("H264");
            if (VideoCodec.isSupportH265Encoder()
                    && !MediaSettingUtils.is1080pNotSupportH265(
                            cameraParam.recordWidth, cameraParam.recordHeight)) {
                videoEncodeList.add("H265");
            } else {
                if (recordEncode == 2) {
                    recordEncode = 1;
                } else if (recordEncode == 1) {
                    recordEncode = -1;
                }
            }
            videoEncodeList.add("MPEG4");
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    recordVideoEncoderSetting.getTitle());
            builder.setSingleChoiceItems(videoEncodeList, recordEncode, null);
            builder.setPositiveListener((window, position) -> {
                if (isRecord()) return false;
                if (position < 0) return true;
                String videoEncoderStr = videoEncodeList.get(position);
                recordVideoEncoderSetting.setDetail(videoEncoderStr);
                int videoEncoderIndex = MediaSettingUtils.getVideoEncoderIndex(videoEncoderStr);
                if (videoEncoderIndex != mpu.getMpuShareDate().getRecordEncode()) {
                    mpu.getMpuShareDate().setRecordEncode(videoEncoderIndex);
                    updateRecordBitrateModeSetting();
                }
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == recordBitrateModeSetting.getId()) {
            if (isRecord()) return;
            // The stored mode is the supported mode value plus 1, and 0 means Default. Popup
            // position 0 is Default, and position k is the list's entry k - 1.
            List<Integer> supportNewBitrateModeList =
                    MediaSettingUtils.getSupportVideoBitrateModeList(
                            mpu.getMpuShareDate().getRecordEncode());
            ArrayList<String> supportNewBitrateModeStrList = new ArrayList<>();
            supportNewBitrateModeStrList.add(getString(R.string.Default));
            for (int supportMode : supportNewBitrateModeList) {
                if (supportMode == 0) {
                    supportNewBitrateModeStrList.add(getString(R.string.BitrateMode_CQ));
                } else if (supportMode == 1) {
                    supportNewBitrateModeStrList.add(getString(R.string.BitrateMode_VBR));
                } else if (supportMode == 2) {
                    supportNewBitrateModeStrList.add(getString(R.string.BitrateMode_CBR));
                }
            }
            // With supported modes [1, 2] and a stored mode of 3, indexOf(2) is 1, so position 2
            // (CBR) is preselected. A stored 0 looks up -1, and indexOf returns -1, so position 0
            // (Default) is preselected.
            int currentRecordBitrateMode =
                    supportNewBitrateModeList.indexOf(
                            mpu.getMpuShareDate().getRecordBitrateMode() - 1) + 1;
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    recordBitrateModeSetting.getTitle());
            builder.setSingleChoiceItems(
                    supportNewBitrateModeStrList, currentRecordBitrateMode, null);
            builder.setPositiveListener((window, position) -> {
                if (isRecord()) return false;
                // Maps back the other way: position 2 with [1, 2] gives 2 + 1 = 3. Position 0, or
                // any out-of-range position, saves 0.
                int recordBitrateMode = 0;
                int bitrateModePosition = position - 1;
                if (bitrateModePosition >= 0
                        && bitrateModePosition < supportNewBitrateModeList.size()) {
                    recordBitrateMode = supportNewBitrateModeList.get(bitrateModePosition) + 1;
                }
                recordBitrateModeSetting.setDetail(
                        MediaSettingUtils.getBitrateModeDetailStr(this, recordBitrateMode));
                mpu.getMpuShareDate().setRecordBitrateMode(recordBitrateMode);
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == extCameraSetting.getId()) {
            // No guard is applied. Confirming saves the temporary external camera parameters, then
            // the holder's settings, recomputes bitrates, and sends the video size to the USB
            // client when a provider exists.
            showDefaultPopupWindow(getDefaultPopupWindowBuilder(
                    extCameraSetting.getTitle()).setCustomView(
                            extCameraHolder.getRootView()).setPositiveListener(
                            (window, position) -> {
                                MCUSaveConfig.getInstance(this).saveExtcamTempParam();
                                extCameraHolder.saveSetting();
                                updateCameraBitrate();
                                if (mcu.getUsbClientProvider() != null)
                                    mcu.getUsbClientProvider().setVideoSizeToUsbClient();
                                return true;
                            }));
        } else if (v.getId() == displayScaleSetting.getId()) {
            displayScaleHolder.setScale(mpu.getMpuShareDate().getDisplayScale());
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    displayScaleSetting.getTitle());
            builder.setCustomView(displayScaleHolder.getRootView());
            builder.setPositiveListener((window, position) -> {
                Size scale = displayScaleHolder.getScale();
                // A scale is accepted when both sides are 0 (full screen) or both are non-zero.
                // 16:9 and 0:0 pass; 0:9, 16:0 and a null scale show the wrong-scale toast and
                // make the listener return false instead of true.
                if (scale != null && (scale.getWidth() != 0 || scale.getHeight() == 0) && (
                        scale.getWidth() == 0 || scale.getHeight() != 0)) {
                    if (scale.getWidth() == 0 && scale.getHeight() == 0) {
                        displayScaleSetting.setDetail(getString(R.string.FullScreen));
                    } else {
                        displayScaleSetting.setDetail(
                                scale.getWidth() + " : " + scale.getHeight());
                    }
                    // Saved in the same "w/h" form that initData parses, so 16:9 is stored as
                    // "16/9".
                    mpu.getMpuShareDate().setDisplayScale(
                            scale.getWidth() + "/" + scale.getHeight());
                    return true;
                } else {
                    ToastUtils.showToast(this, getString(R.string.WrongScale));
                }
                return false;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == colorFormatSetting.getId()) {
            // The stored format is used as the preselected position and is replaced by the chosen
            // position.
            final int selectedPosition = mcu.getMcuShareDate().getPreviewColorFormat();
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    colorFormatSetting.getTitle());
            builder.setSingleChoiceItems(colorFormatList, selectedPosition, null);
            builder.setPositiveListener((window, position) -> {
                colorFormatSetting.setDetail(colorFormatList.get(position));
                mcu.getMcuShareDate().setPreviewColorFormat(position);
                return true;
            });
            showDefaultPopupWindow(builder);
        } else if (v.getId() == disableView.getId()) {
            // Tapping the overlay explains which state blocks the settings, checked in this order:
            // transmission, recording or pre-recording, then photo; none applies, no toast.
            if (Utils.isTrans(mcu)) {
                ToastUtils.showToast(mcu, getString(R.string.logoutModifyInformationAndResolution));
            } else if (Utils.isRecordOrPreRecord(mcu)) {
                ToastUtils.showToast(mcu, getString(R.string.EndRecordModifyInformationAndResolution));
            } else if (mpu.getMpuShareDate().isPhoto()) {
                ToastUtils.showToast(mcu, getString(R.string.PhotoToast));
            }
        } else if (v.getId() == videoStabilizationSetting.getId()) {
            // If the stored type's label is not in the list, indexOf returns -1 and nothing is
            // preselected. The chosen label is turned back into a stored type by
            // MediaSettingUtils.getVideoStabilizationType.
            final int selectedPosition = videoStabilizationList.indexOf(
                    MediaSettingUtils.getVideoStabilizationStr(mcu));
            CommonPopupWindow.Builder builder = getDefaultPopupWindowBuilder(
                    videoStabilizationSetting.getTitle());
            builder.setSingleChoiceItems(videoStabilizationList, selectedPosition, null);
            builder.setPositiveListener((window, position) -> {
                videoStabilizationSetting.setDetail(videoStabilizationList.get(position));
                mcu.getMcuShareDate().setVideoStabilizationType(
                        MediaSettingUtils.getVideoStabilizationType(
                                mcu, videoStabilizationList.get(position)));
                return true;
            });
            showDefaultPopupWindow(builder);
        }
    }

    @Override
    public void onSwitchItemCheckedChange(View view, boolean isCheck) {
        if (view.getId() == autoFocusSwitch.getId()) {
            // The autofocus and degree-fix switches write to share data at once, with no guard.
            mcu.getMcuShareDate().setbBackCameraAutoFocus(isCheck);
        } else if (view.getId() == degreeFixSwitch.getId()) {
            mcu.getMcuShareDate().setPhoneCameraDegreeFix(isCheck);
        } else if (view.getId() == useCamera2Switch.getId()) {
            // While recording or transmitting, the switch is set back to the stored value and the
            // change is dropped; isRecord shows its own toast, and the transmission case shows one
            // here.
            if (isRecord()) {
                useCamera2Switch.setChecked(mcu.getMcuShareDate().isbWhetherUserCamera2());
                return;
            }
            if (isTrans()) {
                ToastUtils.showToast(mcu, getString(R.string.InTheTransmission));
                useCamera2Switch.setChecked(mcu.getMcuShareDate().isbWhetherUserCamera2());
                return;
            }
            // The face and car camera counts are changed with false before the switch and with
            // true after all updates, so the whole camera change sits between the two calls.
            VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(false);
            VideoPreviewFaceCarHelper.getInstance().changeCameraCountForCar(false);
            mcu.getMcuShareDate().setbWhetherUserCamera2(isCheck);
            // With this device feature, turning Camera2 off moves a selected AF camera (index 4)
            // back to index 0 and removes the AF entry. Turning Camera2 on adds the AF entry back
            // at the end if it is missing.
            if ((boolean) DeviceManager.getCameraGlobalFeature(
                    ICameraFeature.KEY_ONLY_CAMERA1_NOT_SUPPORT_AF, false)) {
                if (!isCheck) {
                    if (mcu.getCameraIndex() == 4) {
                        mcu.setCameraIndex(0);
                        cameraIndexList.remove(getString(R.string.AfCamera));
                        cameraIndexSetting.setDetail(MediaSettingUtils.getCurrentCameraStr(mcu));
                    }
                } else {
                    if (!cameraIndexList.contains(getString(R.string.AfCamera))) {
                        cameraIndexList.add(getString(R.string.AfCamera));
                    }
                }
            }
            // The flag is saved before updateCameraResolution, which branches on it to snap or
            // copy the record size.
            setRecordResSettingVisible(isCheck);
            updateCameraResolution();
            updateCameraBitrate();
            boolean supportVideoStabilization = Camera2Proxy.getInstance().isSupportVideoStabilization()
                    || Camera2Proxy.getInstance().isSupportQHVideoStabilization();
            videoStabilizationSetting.setVisibility(
                    (isCheck && supportVideoStabilization) ? View.VISIBLE : View.GONE);
            VideoPreviewFaceCarHelper.getInstance().changeCameraCountForFace(true);
            VideoPreviewFaceCarHelper.getInstance().changeCameraCountForCar(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar's up arrow and the system back path go through finish, which saves the
        // settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Only message type 3367 is handled, on the main thread. Visibility changes only when it
        // differs, and the overlay is hidden as INVISIBLE rather than GONE.
        if (message.getMessageType() == 3367) {
            boolean shouldDisable = Utils.isTrans(mcu) || Utils.isRecordOrPreRecord(mcu)
                    || mpu.getMpuShareDate().isPhoto();
            // The null check covers an event delivered before initView has found the overlay.
            if (disableView == null) {
                return;
            }
            if (shouldDisable && disableView.getVisibility() != View.VISIBLE) {
                disableView.setVisibility(View.VISIBLE);
            } else if (!shouldDisable && disableView.getVisibility() != View.INVISIBLE) {
                disableView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Saving and publishing the resolution happen only here, so closing through finish is what
     * persists the changes; onDestroy saves nothing.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);
        StatusBarCommon.getInstance().showSDCapacity(MCUPath.MPU_PATH_VIDEO);
        MCUSaveConfig.getInstance(this).saveMediaParam();
        // Publishes the current transmit size as "WxH" under the transmit-resolution key of the
        // OSD state map.
        mcu.getOsdDeviceStateListMap().putWithNotify(
                OsdDeviceStateListEnum.RESOLUTION_TRANS.getValue(),
                mcu.getCameraParam().width + "x" + mcu.getCameraParam().height);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On returning from the access point request, the current AP state is reapplied to the
        // dialog's switch with the legitimacy flag set to false, then restored to true, and the AP
        // list is shown only when the access point is open.
        if (requestCode == WifiConfigDialog.REQUEST_CODE_AP && wifiConfigDialog != null) {
            boolean isOpenAp = WifiConfigDialog.isWifiApOpen(MediaSettingActivity.this);
            wifiConfigDialog.setApSwitchLegitimacyBool(false);
            wifiConfigDialog.setApSwitchItemState(isOpenAp);
            wifiConfigDialog.setApSwitchLegitimacyBool(true);
            wifiConfigDialog.setApListVisible(isOpenAp);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every popup here is full width and content height, dims the background to 0.5, slides up,
     * and ignores touches outside.
     */
    private CommonPopupWindow.Builder getDefaultPopupWindowBuilder(CharSequence title) {
        return new CommonPopupWindow.Builder(this).setTitle(title)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f).setAnimationStyle(R.style.BwAnimUp).setOutsideTouchable(false);
    }

    /**
     * Only one popup at a time: while one is showing, a new request is dropped and its builder
     * discarded. Because of this, a click handler can return after building without anything
     * appearing.
     */
    private void showDefaultPopupWindow(CommonPopupWindow.Builder builder) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        popupWindow = builder.create();
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(
                findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * After a camera switch only the rotation detail is refreshed, because the rotation position
     * is looked up for the current camera.
     */
    private void updateCameraParam() {
        cameraRotateSetting.setDetail(
                cameraRotateList.get(Utils.getCurrentCameraPositionForRotate(mcu)));
    }

    /**
     * Snaps the stored sizes to the supported resolutions and rebuilds resolutionList. With an
     * empty support list it returns before changing anything, leaving the old list and details in
     * place.
     */
    private void updateCameraResolution() {
        CameraParam cameraParam = mcu.getPhoneCameraParam();
        List<Size> supportResolutionList = MediaSettingUtils.getCameraResolutions(this);
        if (supportResolutionList.isEmpty()) {
            return;
        }
        Size transSize = new Size(cameraParam.width, cameraParam.height);
        // An unsupported transmit size is replaced by findClosestSize's pick from the supported
        // list; a supported size is kept as it is.
        if (!supportResolutionList.contains(transSize)) {
            transSize = MediaSettingUtils.findClosestSize(supportResolutionList, transSize);
            cameraParam.width = transSize.getWidth();
            cameraParam.height = transSize.getHeight();
        }
        // Under Camera2 the record size is snapped separately; under Camera1 it copies the
        // transmit size, matching the resolution popups.
        if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            Size recordSize = new Size(cameraParam.recordWidth, cameraParam.recordHeight);
            if (!supportResolutionList.contains(recordSize)) {
                recordSize = MediaSettingUtils.findClosestSize(supportResolutionList, recordSize);
                cameraParam.recordWidth = recordSize.getWidth();
                cameraParam.recordHeight = recordSize.getHeight();
            }
            setRecordResSettingVisible(true);
        } else {
            cameraParam.recordWidth = cameraParam.width;
            cameraParam.recordHeight = cameraParam.height;
            setRecordResSettingVisible(false);
        }

        resolutionList.clear();
        for (Size size : supportResolutionList) {
            // Size.toString gives "WxH", the same form the resolution popups build for their
            // current index and parse with split("x").
            resolutionList.add(size.toString());
        }

        transResSetting.setDetail(cameraParam.width + "x" + cameraParam.height);
        recordResSetting.setDetail(cameraParam.recordWidth + "x" + cameraParam.recordHeight);
    }

    /**
     * Utils.updateBitrate recomputes the stored bitrates; both rows then show them in kbps.
     */
    private void updateCameraBitrate() {
        Utils.updateBitrate(this);
        CameraParam cameraParam = mcu.getCameraParam();
        transBitrateSetting.setDetail(cameraParam.transBitrate / 1000 + " kbps");
        recordBitrateSetting.setDetail(cameraParam.recordBitrate / 1000 + " kbps");
    }

    /**
     * A stored mode m is valid when m - 1 is a supported mode, otherwise it is reset to 0. For
     * example, if the new encoder supports only [0], a stored 3 (checked as 2) is reset to
     * Default.
     */
    private void updateRecordBitrateModeSetting() {
        List<Integer> supportNewBitrateModeList =
                MediaSettingUtils.getSupportVideoBitrateModeList(
                        mpu.getMpuShareDate().getRecordEncode());
        int recordBitrateMode = mpu.getMpuShareDate().getRecordBitrateMode();
        if (!supportNewBitrateModeList.contains(recordBitrateMode - 1)) {
            mpu.getMpuShareDate().setRecordBitrateMode(0);
            recordBitrateModeSetting.setDetail(getString(R.string.Default));
        } else {
            recordBitrateModeSetting.setDetail(
                    MediaSettingUtils.getBitrateModeDetailStr(this, recordBitrateMode));
        }
    }

    /**
     * Returns early when the visibility is unchanged. Otherwise it saves the scroll offset and the
     * Camera2 switch's top, toggles the row, and after the next layout scrolls by how far the
     * switch moved.
     */
    private void setRecordResSettingVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (recordResSetting.getVisibility() == visibility) {
            return;
        }
        int oldY = scrollView.getScrollY();
        int oldTop = useCamera2Switch.getTop();
        recordResSetting.setVisibility(visibility);
        // For example, hiding a 60 px row moves the switch top from 800 to 740, so dy is -60 and a
        // scroll of 300 becomes 240. The listener removes itself so that it runs only once.
        useCamera2Switch.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        useCamera2Switch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int newTop = useCamera2Switch.getTop();
                        int dy = newTop - oldTop;
                        scrollView.scrollTo(0, oldY + dy);
                    }
                });
    }

    /**
     * Camera index 3 (external) and 2 (wireless) are refused with their own toasts; every other
     * index passes.
     */
    private boolean isExtCameraOrWifiCamera() {
        if (mcu.getCameraIndex() == 3) {
            ToastUtils.showToast(this, getString(R.string.PleaseUsbExtCamSet));
            return true;
        }
        if (mcu.getCameraIndex() == 2) {
            ToastUtils.showToast(this, getString(R.string.WifiCamNoSetting));
            return true;
        }
        return false;
    }

    /**
     * Unlike isRecord, this check shows no toast.
     */
    private boolean isTrans() {
        return Utils.isTrans(mcu);
    }

    /**
     * Counts both recording and pre-recording, and shows a toast when either is running.
     */
    private boolean isRecord() {
        if (mpu.getMpuShareDate().isRecord() || mpu.getMpuShareDate().isPreRecord()) {
            ToastUtils.showToast(this, getString(R.string.EndRecordModifyInformationAndResolution));
            return true;
        }
        return false;
    }

    /**
     * Short-circuits, so while a transmission is running the recording check and its toast are
     * skipped.
     */
    private boolean isTransOrRecord() {
        return isTrans() || isRecord();
    }
}
