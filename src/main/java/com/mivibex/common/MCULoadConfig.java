/*
 * Turns persisted settings into the app's live state at startup. Each loader reads values through
 * SharedTools, falling back to IPhl constants or literals, and writes them into the McuShareDate
 * and MpuShareDate holders, per-slot CameraParam objects and the audio, OSD, snapshot and colour
 * objects held by mcu and mpu. loadConfig is the single entry point, and its order matters:
 * loadSystemConfig fills the camera sizes that the OSD scale maths divides by, and loadOSDConfig
 * installs the photo OSD config whose enabled items become the default snapshot overlay bits. Some
 * loaders also write back to storage: seeded camera params, the cleaned device name, a generated
 * file key, migrated alarm bits and the OSD configs via MCUSaveConfig.
 */
package com.mivibex.common;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.adapter.BVPU_AudioParam;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_OSD_CONFIG_ITEM;
import com.mivibex.adapter.BVPU_VIDEO_COLOR;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bill.AuthEntity;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.BrandParam;
import com.mivibex.entity.FTPParam;
import com.mivibex.entity.FTPSetting;
import com.mivibex.entity.KeyCodeConfigEntity;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.entity.Login28181Param;
import com.mivibex.entity.MotionDetectionParam;
import com.mivibex.entity.RTKParam;
import com.mivibex.entity.RecordContainerEnum;
import com.mivibex.framework.phl.IPhl;
import com.mivibex.framework.phl.PhlMgr;
import com.mivibex.libbvface.util.FaceHttpUtils;
import com.mivibex.pu.PUCore;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Holds no settings of its own. Every value it loads is pushed into objects owned by mcu or mpu,
 * so one instance can be created, run once through loadConfig and dropped.
 */
public class MCULoadConfig {

    /**
     * One Gson instance serves every JSON round trip here: camera params, OSD configs, 28181
     * login, FTP, RTK, brand and the other stored objects.
     */
    private final Gson gson = new Gson();
    /**
     * Used for system services, assets, the GPS check and battery readings; the constructor also
     * derives mcu from it.
     */
    private Context context;
    /**
     * Taken from mcu in the constructor, so it is whatever MPUApplication mcu returned at that
     * moment.
     */
    private MPUApplication mpu;
    private MCUApplication mcu;
    /**
     * Fetched once in the constructor. loadBurstModeBFTD reads through mcu.getSharedTools()
     * instead, which is the same object unless mcu replaces it later.
     */
    private SharedTools sharedTools;

    /**
     * The context's application context must be an MCUApplication, otherwise the cast throws
     * ClassCastException before any field is set.
     */
    public MCULoadConfig(Context context) {
        this.context = context;
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = this.mcu.getMPUApplication();
        this.sharedTools = this.mcu.getSharedTools();
    }

    /**
     * Runs every loader once in a fixed order. An exception from any step, such as a failed font
     * copy in loadOSDConfig, stops the chain, so later loaders such as the log, APM and brand ones
     * never run.
     */
    public void loadConfig() {
        // Must stay first: it fills camera slot 0's width and height, which the OSD migration and
        // scale code divide by, and sets device ID and name values.
        loadSystemConfig();
        loadDispatchDefaultGroup();
        loadAuthParam();
        loadPrimaryItemVisibleConfig();
        // Must run before loadSnapshotParam, whose default overlay mask is built from the photo
        // OSD config installed here.
        loadOSDConfig();
        loadAecAgcConfig();
        // Relies on the loadOSDConfig call above having set mpu's photo OSD config.
        loadSnapshotParam();
        loadBVPU_AudioParam();
        loadZFYInfo();
        loadVideoColorCtl();
        // Runs after loadSystemConfig and overwrites the width, height, frame rate and source
        // format of camera slot 2 that loadSystemConfig copied or restored.
        loadBVPU_Extcam_Temp_Param();
        loadLogConfig();
        // Runs after the back camera JSON has been saved, so its record-size change for
        // non-Camera2 devices only affects the in-memory param.
        loadVideoAudioSetting();
        loadApmParam();
        loadAlarmTypeParam();
        loadCarLicensePlateParam();
        loadBurstModeBFTD();
        loadConfigJsonConfig();
        loadRTKConfig();
        // Only loads the update-check flag and backup server type; no update check happens here.
        checkUpdate();
        loadBrandParam();
    }

    /**
     * Largest loader. It covers behaviour flags, colour-conversion indices, four camera slots,
     * device identity, recording, network, RTSP, 28181, encryption, work-order, FTP and UI
     * switches, in that order. Each getShare* call passes the fallback used when nothing usable is
     * stored.
     */
    private void loadSystemConfig() {

        // The IPhl constants supply per-build defaults, so a fresh install takes them and later
        // starts take the stored values.
        this.mcu.getMcuShareDate().setAutoBoot(sharedTools.getShareBoolean("mcu_auto_boot", IPhl.autoBoot));
        this.mcu.getMcuShareDate().setAutoLogin(sharedTools.getShareBoolean("mcu_auto_login", IPhl.autoLogin));
        this.mcu.getMcuShareDate().setScreenOn(sharedTools.getShareBoolean("mcu_screen_steady_on", IPhl.screenOn));
        this.mcu.getMcuShareDate().setEventSourceToast(sharedTools.getShareBoolean("mcu_event_source_toast", IPhl.sourceToast));
        this.mcu.getMcuShareDate().setAutoResponse(sharedTools.getShareBoolean("mcu_auto_response", IPhl.autoResponse));
        this.mcu.getMcuShareDate().setVoiceFragment(sharedTools.getShareBoolean("mcu_voice_fragment", IPhl.voiceFragment));
        this.mcu.getMcuShareDate().setAutoJumpMsgActivity(sharedTools.getShareBoolean("mcu_auto_jump_msg_activity", IPhl.autoJumpMsgActivity)); //自动打开消息列表页面

        // The FULL_WAKE_LOCK is acquired only when screen-on is enabled, and the lock object is
        // handed to mcu. No release happens in this method.
        if (this.mcu.getMcuShareDate().isScreenOn()) {
            PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mcu lock");
            wl.acquire();
            this.mcu.setWakeLock(wl);
        }
        this.mcu.getMcuShareDate().setUaLoginEnable(sharedTools.getShareBoolean("mcu_ua_login_enable", IPhl.uaLoginEnable));
        // Always true, whatever is stored.
        this.mcu.getMcuShareDate().setUseSystemAudioPlayer(true);
        //在线电话语音播报参数
        this.mcu.getMcuShareDate().setPromptInterval(sharedTools.getShareInt("mcu_prompt_interval", IPhl.promptInterval));
        this.mcu.getMcuShareDate().setOfflinePrompt(sharedTools.getShareBoolean("mcu_offline_prompt", IPhl.offlinePrompt));
        this.mcu.getMcuShareDate().setOfflinePromptDelayTime(sharedTools.getShareInt("mcu_offline_prompt_delay", IPhl.offlinePromptDelayTime));
        //摄像头参数
        CameraParam.encodeColorFormat = CameraUtils.findColorFormat();
        // Colour-conversion slots used here are 0, 2 and 3. Slots 0 and 2 come from storage with
        // literal defaults. The encode default for slot 0 depends on the colour format found just
        // above: 6 when it is 1, otherwise 5.
        this.mcu.getMcuShareDate().setRenderConvertIndex(0, sharedTools.getShareInt("render", 5));//前后置摄像
        if (CameraParam.encodeColorFormat == 1) {
            this.mcu.getMcuShareDate().setEncodeConvertIndex(0, sharedTools.getShareInt("format", 6));//前后置摄像
        } else {
            this.mcu.getMcuShareDate().setEncodeConvertIndex(0, sharedTools.getShareInt("format", 5));//前后置摄像
        }

        // Slot 2 render and encode indices have their own keys, independent of slot 0.
        this.mcu.getMcuShareDate().setRenderConvertIndex(2, sharedTools.getShareInt("external_render", 4));//外部输入的视频源
        this.mcu.getMcuShareDate().setEncodeConvertIndex(2, sharedTools.getShareInt("external_format", 0));//外部输入的视频源

        //外接摄像机用
        if (VideoCodec.isApplyMediaNDK()) {
            // Slot 3 is never read from storage. With the media NDK, format 0 gives encode 0 and
            // render 6, any other format gives encode 0 and render 4; without the NDK it is encode
            // 2 and render 6. findColorFormat is called again here rather than reusing
            // CameraParam.encodeColorFormat.
            if (CameraUtils.findColorFormat() == 0) {
                this.mcu.getMcuShareDate().setEncodeConvertIndex(3, 0);
                this.mcu.getMcuShareDate().setRenderConvertIndex(3, 6);
            } else {
                this.mcu.getMcuShareDate().setEncodeConvertIndex(3, 0);
                this.mcu.getMcuShareDate().setRenderConvertIndex(3, 4);
            }
        } else {
            this.mcu.getMcuShareDate().setEncodeConvertIndex(3, 2);
            this.mcu.getMcuShareDate().setRenderConvertIndex(3, 6);
        }

        //系统设置MPU摄像头
        if (this.sharedTools.getShareInt("mpu_camera_index", 0) == 1) {
            // Only stored values 1, 4 and 2 are kept; anything else, including a missing key,
            // gives camera index 0. For example, a stored 3 ends up as 0. The key is read up to
            // three times.
            this.mcu.setCameraIndex(1);
        } else if (this.sharedTools.getShareInt("mpu_camera_index", 0) == 4) {
            this.mcu.setCameraIndex(4);
        } else if (this.sharedTools.getShareInt("mpu_camera_index", 0) == 2) {
            this.mcu.setCameraIndex(2);
        } else {
            this.mcu.setCameraIndex(0);
        }

        // 系统设置 推荐码率
        this.mcu.getMcuShareDate().setSuggestBitrate(sharedTools.getShareBoolean("mpu_suggest_bitrate", true));
        // All three bitrate flags default to true. The two suggestion flags decide below whether a
        // manual bitrate is computed for slot 0.
        this.mcu.getMcuShareDate().setAutoChangeBitrate(sharedTools.getShareBoolean("mpu_auto_change_bitrate", true));
        this.mcu.getMcuShareDate().setSuggestRecordBitrate(sharedTools.getShareBoolean("mpu_record_suggest_bitrate", true));

        // 摄像头配置
        this.mcu.getCameraParam();
        // The back camera (slot 0) is the template for the other slots. Stored JSON is copied in
        // with set(). Otherwise the param is rebuilt from the older per-field keys and then saved
        // as JSON, so those keys are consulted only while back_camera_param is empty.
        String backCameraParamJson = this.sharedTools.getShareString("back_camera_param", "");
        CameraParam cameraParam = this.mcu.getCameraParam(0);
        if (!TextUtils.isEmpty(backCameraParamJson)) {
            cameraParam.set(gson.fromJson(backCameraParamJson, CameraParam.class));
        } else {
            // Without stored values these take the IPhl build defaults for preview size, record
            // size and frame rate.
            cameraParam.width = this.sharedTools.getShareInt("mpu_resolution_width", IPhl.videoWidth);
            cameraParam.height = this.sharedTools.getShareInt("mpu_resolution_height", IPhl.videoHeight);
            cameraParam.recordWidth = this.sharedTools.getShareInt("mpu_record_resolution_width", IPhl.recordWidth);
            cameraParam.recordHeight = this.sharedTools.getShareInt("mpu_record_resolution_height", IPhl.recordHeight);
            cameraParam.outputFrameRate = this.sharedTools.getShareInt("mpu_frame", IPhl.fps);

            // A zero record width or height makes the record size follow the preview size, e.g.
            // preview 1280x720 with record 0x0 becomes record 1280x720.
            if (cameraParam.recordWidth == 0 || cameraParam.recordHeight == 0) {
                cameraParam.recordWidth = cameraParam.width;
                cameraParam.recordHeight = cameraParam.height;
            }

            // When suggestion is off, the fallback is 3,000,000 for exactly 1920x1080 and
            // width*height*2 otherwise, e.g. 1280x720 gives 1,843,200; a stored mpu_rate replaces
            // either. When suggestion is on, transBitrate keeps the value CameraParam already
            // holds.
            if (!this.mcu.getMcuShareDate().isSuggestBitrate()) {
                int bitrate;
                if (cameraParam.width == 1920 && cameraParam.height == 1080) {
                    bitrate = 3 * 1000 * 1000;// 1080P 固定3M
                } else {
                    bitrate = cameraParam.width * cameraParam.height * 2;
                }
                cameraParam.transBitrate = this.sharedTools.getShareInt("mpu_rate", bitrate);
            }
            // Default is recordWidth*recordHeight*2, e.g. 1920x1080 gives 4,147,200.
            if (!this.mcu.getMcuShareDate().isSuggestRecordBitrate()) {
                // recordBitrate is only set when record-bitrate suggestion is off; otherwise it
                // keeps its prior value.
                int recordBitrate = cameraParam.recordWidth * cameraParam.recordHeight * 2;
                cameraParam.recordBitrate = this.sharedTools.getShareInt("mpu_record_rate", recordBitrate);
            }
            // Called before the JSON is written, so any change it makes to slot 0 is part of what
            // gets saved.
            Utils.updateBitrate(this.mcu, 0);

            this.sharedTools.setShareString("back_camera_param", gson.toJson(cameraParam));
        }
        // Applied on both branches, so restored and rebuilt params reach MediaSettingUtils alike.
        MediaSettingUtils.updateCameraParam(this.mcu, cameraParam);

        // Front camera (slot 1): when nothing is stored it is seeded from the back camera as it
        // now stands and saved; no bitrate update runs for this slot, unlike slots 3 and 2 below.
        String frontCameraParamJson = this.sharedTools.getShareString("front_camera_param", "");
        CameraParam frontCameraParam = this.mcu.getCameraParam(1);
        if (TextUtils.isEmpty(frontCameraParamJson)) {
            frontCameraParam.set(cameraParam);
            this.sharedTools.setShareString("front_camera_param", gson.toJson(frontCameraParam));
        } else {
            frontCameraParam.set(gson.fromJson(frontCameraParamJson, CameraParam.class));
        }
        MediaSettingUtils.updateCameraParam(this.mcu, frontCameraParam);


        // Camera slot 3: seeded from the back camera, with Utils.updateBitrate run on it, the
        // first time; stored JSON wins after that.
        String wifiCameraParamJson = this.sharedTools.getShareString("wifi_camera_param", "");
        CameraParam wifiCameraParam = this.mcu.getCameraParam(3);
        if (TextUtils.isEmpty(wifiCameraParamJson)) {
            wifiCameraParam.set(cameraParam);
            Utils.updateBitrate(this.context, 3);
            this.sharedTools.setShareString("wifi_camera_param", gson.toJson(wifiCameraParam));
        } else {
            wifiCameraParam.set(gson.fromJson(wifiCameraParamJson, CameraParam.class));
        }
        MediaSettingUtils.updateCameraParam(this.mcu, wifiCameraParam);

        // Camera slot 2 is seeded the same way, but loadBVPU_Extcam_Temp_Param later overwrites
        // its size, frame rate and source format.
        String extCameraParamJson = this.sharedTools.getShareString("ext_camera_param", "");
        CameraParam extCameraParam = this.mcu.getCameraParam(2);
        if (TextUtils.isEmpty(extCameraParamJson)) {
            extCameraParam.set(cameraParam);
            Utils.updateBitrate(this.context, 2);
            this.sharedTools.setShareString("ext_camera_param", gson.toJson(extCameraParam));
        } else {
            extCameraParam.set(gson.fromJson(extCameraParamJson, CameraParam.class));
        }
        MediaSettingUtils.updateCameraParam(this.mcu, extCameraParam);

        //系统设置设备号和设备名字
        this.mcu.getMcuShareDate().setAutoDeviceID(sharedTools.getShareBoolean("mcu_auto_get_id", true));
        // -1 marks a device ID that was never stored. In that case MPUDefaultDevice supplies an
        // int; both paths store the ID as lower-case hex text, e.g. 255 becomes "ff". The
        // mcu_auto_get_id flag read above does not affect this choice.
        if (this.sharedTools.getShareInt("device_id", -1) == -1) { //如果没有设置过则自动获取
            MPUDefaultDevice mpuDefaultDevice = new MPUDefaultDevice(this.context);
            this.mcu.getMcuShareDate().setDeviceID(Integer.toHexString(mpuDefaultDevice.getIntDefaultDevice()));
        } else {
            this.mcu.getMcuShareDate().setDeviceID(Integer.toHexString(this.sharedTools.getShareInt("device_id", -1)));
        }

        // The fallback name is "4GBWC_" followed by the hex ID just set, so the ID must be
        // resolved first.
        this.mcu.getMcuShareDate().setDeviceName(this.sharedTools.getShareString("device_name", "4GBWC_" + this.mcu.getMcuShareDate().getDeviceID()));
        //去掉换行符
        String deviceName = this.mcu.getMcuShareDate().getDeviceName().replaceAll("[\r\n]", "");
        // Written back on every start, so a name stored with line breaks is corrected in storage
        // as well as in memory.
        this.sharedTools.setShareString("device_name", deviceName);
        this.mcu.getMcuShareDate().setDeviceName(deviceName);

        // From here many flags go to mpu's share data rather than mcu's; which holder a setting
        // lives in matters to code that reads it later.
        this.mpu.getMpuShareDate().setAutoVideo(this.sharedTools.getShareBoolean("auto_video", IPhl.autoRecordVideo));
        this.mpu.getMpuShareDate().setPreRecord(this.sharedTools.getShareBoolean("pre_record", false));
        this.mpu.getMpuShareDate().setGpsRecord(this.sharedTools.getShareBoolean("gps.record", false));
        this.mpu.getMpuShareDate().setAutoAudioVideoSync(this.sharedTools.getShareInt("mpu.audio_video.sync", 0));
        this.mpu.getMpuShareDate().setAutoPhotoSync(this.sharedTools.getShareBoolean("mpu.photo.sync", false));
        this.mpu.getMpuShareDate().setAutoReUpload(this.sharedTools.getShareBoolean("mpu.auto.re.upload", IPhl.autoReUpload));
        this.mpu.getMpuShareDate().setPttHDXEnable(this.sharedTools.getShareBoolean("mpu.ptt.hdx", IPhl.pttHdxEnable));
        this.mpu.getMpuShareDate().setSyncFileDelete(this.sharedTools.getShareBoolean("sync.file.delete", false));
        this.mpu.getMpuShareDate().setCirculatingStorage(this.sharedTools.getShareBoolean("circulating_storage", IPhl.circulatingStorage));
        this.mcu.getMcuShareDate().setQuiteMode(this.sharedTools.getShareBoolean("mcu_quiet_mode", false));
        this.mcu.getMcuShareDate().setNoLightMode(this.sharedTools.getShareBoolean("mcu_no_light_mode", false));
        this.mpu.getMpuShareDate().setAutoIrCut(this.sharedTools.getShareBoolean("mcu_auto_ircut", IPhl.autoIrCut));
        this.mpu.getMpuShareDate().setFrontCameraRotateIndex(this.sharedTools.getShareInt("front_camera_rotate_index", Utils.getRotateDefault(1)));
        this.mpu.getMpuShareDate().setBackCameraRotateIndex(this.sharedTools.getShareInt("back_camera_rotate_index", Utils.getRotateDefault(0)));
        this.mpu.getMpuShareDate().setWifiCameraRotateIndex(this.sharedTools.getShareInt("wifi_camera_rotate_index", Utils.getRotateDefault(2)));
        this.mpu.getMpuShareDate().setExtcamCameraRotateIndex(this.sharedTools.getShareInt("extcam_camera_rotate_index", Utils.getRotateDefault(3)));
        this.mpu.getMpuShareDate().setAfCameraRotateIndex(this.sharedTools.getShareInt("af_camera_rotate_index", Utils.getRotateDefault(4)));
        this.mpu.getMpuShareDate().setExtendRecord(this.sharedTools.getShareBoolean("extend_record", false));
        this.mpu.getMpuShareDate().setbAutoExtendRecord(this.sharedTools.getShareBoolean("auto_extend_record", false));
        this.mpu.getMpuShareDate().setSystemPreview(this.sharedTools.getShareBoolean("mpu_system_preview", IPhl.systemPreview));

        //存储时间
        this.mpu.getMpuShareDate().setStorageTime(this.sharedTools.getShareInt("storageTime", 10));
        // The storage, pre-record and extend-record times all fall back to 10. The storage-space
        // alarm fallback of 1400 uses a key ending in _v2, so values under any other key name are
        // not read.
        this.mpu.getMpuShareDate().setPreRecordTime(this.sharedTools.getShareInt("pre_record_time", 10));
        this.mpu.getMpuShareDate().setExtendRecordTime(this.sharedTools.getShareInt("extend_record_time", 10));
        this.mpu.getMpuShareDate().setRemainStorageSpaceAlarmValue(this.sharedTools.getShareInt("storage_space_alarm_value_v2", 1400));

        //显示发现的设备
        this.mcu.getMcuShareDate().setShowAll(this.sharedTools.getShareBoolean("mcu_show_all_device", false));
        //GPS和基站是否开启定位信息
        this.mpu.getMpuShareDate().setGpsEnable(this.sharedTools.getShareBoolean("open_gps", IPhl.gpsLocationEnable));
        this.mpu.getMpuShareDate().setBaseStation(this.sharedTools.getShareBoolean("base_station", true));
        //平台索引
        this.mcu.getMcuShareDate().setPlatformIndex(this.sharedTools.getShareInt("mcu_platform_index", 0));
        //是否自动清理文件
        this.mcu.getMcuShareDate().setAutoCleanFile(this.sharedTools.getShareBoolean("mcp.auto.clear", true));
        //自动清理文件的容量
        this.mcu.getMcuShareDate().setMaxCapacity(this.sharedTools.getShareInt("mcp.max.capacity", 2));

        this.mcu.getMcuShareDate().setOpenPasswordProtect(this.sharedTools.getShareBoolean("password", false));
        this.mcu.getMcuShareDate().setmPassword(this.sharedTools.getShareString("beso88", "888888"));
        this.mcu.getMcuShareDate().setmUploadOPicture(this.sharedTools.getShareBoolean("upload_picture", false));

        //预览帧间比
        this.mcu.getMcuShareDate().setmFrameInterapteNums(this.sharedTools.getShareInt("preview_frames_interapte", 25));
        //图片上传Ip地址
        this.mcu.getMcuShareDate().setmUploadPictureIpAddress(this.sharedTools.getShareString("upload_picture_ip_address", "192.168.6.10"));
        //图片映射端口
        this.mcu.getMcuShareDate().setmUploadPicturePortAddress(this.sharedTools.getShareInt("upload_picture_ip_port", 8080));

        //流量统计开关
        this.mcu.getMcuShareDate().setFlowStatistics(this.sharedTools.getShareBoolean("mcp.flow.statistics", false));
        // With flow statistics on but no permission to read network stats, only the in-memory flag
        // is turned off. The stored value stays on, so the feature comes back on a later start
        // once permission exists.
        if (this.mcu.getMcuShareDate().isFlowStatistics()) {//如果开启流量统计则看是否有权限读取统计数据
            if (!NetworkStatsHelper.getInstance(context).hasPermissionToReadNetworkStats()) {//如果没有权限，关闭流量统计开关
                this.mcu.getMcuShareDate().setFlowStatistics(false);
            }
        }
        // 悬浮功能
        this.mcu.getMcuShareDate().setFloatingFunctionSwitch(this.sharedTools.getShareBoolean("floating_function", IPhl.floatingFunction));
        //设置定位频率
        this.mcu.getMcuShareDate().setGpsLocationFrequency(this.sharedTools.getShareInt("gps_location_frequency", IPhl.gpsLocationFrequency));
        //设置传输编码算法
        this.mpu.getMpuShareDate().setTransEncode(this.sharedTools.getShareInt("mcu_tran_encode", IPhl.transEncodeType));
        this.mpu.getMpuShareDate().setRecordEncode(this.sharedTools.getShareInt("mcu_record_encode", IPhl.recordEncodeType));
        //设置传输音频编码算法
        this.mpu.getMpuShareDate().setTransAudioEncode(this.sharedTools.getShareInt("mcu_tran_audio_encode", 0));
        //RTSP音频编码算法
        this.mpu.getMpuShareDate().setTransAudioEncodeRtsp(this.sharedTools.getShareInt("mcu_rtsp_audio_encode", 1));

        // 设置本地码率模式
        this.mpu.getMpuShareDate().setRecordBitrateMode(this.sharedTools.getShareInt("mcu_record_video_bitrate_mode", 0));
        //设置录像封装格式
        this.mpu.getMpuShareDate().setRecordContainer(this.sharedTools.getShareInt("record_container", RecordContainerEnum.MP4.ordinal()));
        //启动界面
        this.mcu.getMcuShareDate().setStartActivity(this.sharedTools.getShareInt("start_activity_index", IPhl.startActivity));

        // When system location is off, both GPS and base-station positioning are switched off in
        // memory, overriding the stored values read earlier; storage is not changed.
        if (!Utils.gpsIsOpen(context)) {
            this.mpu.getMpuShareDate().setGpsEnable(false);
            this.mpu.getMpuShareDate().setBaseStation(false);
        }
        this.mpu.getMpuShareDate().setUseNewFaceInterface(true);//默认使用新人脸接口

        //是否使用https
        if (!this.sharedTools.contains("mcp.http.type") && this.sharedTools.contains("mcp.use.https")) {
            // This legacy branch runs only when mcp.http.type is absent and the older boolean key
            // exists: true maps to type 1 and false to type 0. The mapped type is not written
            // back, so the same branch runs on every start until mcp.http.type is saved.
            if (this.sharedTools.getShareBoolean("mcp.use.https", true)) {
                this.mpu.getMpuShareDate().setHttpType(1);
            } else {
                this.mpu.getMpuShareDate().setHttpType(0);
            }
        } else {
            this.mpu.getMpuShareDate().setHttpType(this.sharedTools.getShareInt("mcp.http.type", 2));
        }
        // Only types 0 and 1 push a setting into HttpApiManager and FaceHttpUtils. Type 2, the
        // fallback when no key exists, leaves both at whatever they already hold.
        if (mpu.getMpuShareDate().getHttpType() == 0) {
            HttpApiManager.getInstance().setUseHttps(false);
            FaceHttpUtils.setUseHttps(false);
        } else if (mpu.getMpuShareDate().getHttpType() == 1) {
            HttpApiManager.getInstance().setUseHttps(true);
            FaceHttpUtils.setUseHttps(true);
        }

        // This and the RTSP settings below are plain reads with literal fallbacks; RTSP port 9554
        // applies only when nothing is stored.
        this.mpu.getMpuShareDate().setShowHttpRemind(this.sharedTools.getShareBoolean("mcp.show.http.remind", true));//选择HTTP加密方式的时候是否显示提醒
        //rtsp服务端口
        this.mcu.getMcuShareDate().setbDefaultPort(this.sharedTools.getShareBoolean("mcu_default_port", true));
        this.mcu.getMcuShareDate().setRtspDefaultPort(this.sharedTools.getShareInt("mcu_rtsp_port", 9554));
        //rtsp服务后缀
        this.mcu.getMcuShareDate().setRtspDefaultSuffix(this.sharedTools.getShareString("mcu_rtsp_suffix", "live"));
        //rtsp是否开启账号验证
        this.mcu.getMcuShareDate().setbUseRtspAuth(this.sharedTools.getShareBoolean("mcu_use_rtsp_auth", false));
        //rtsp账号
        this.mcu.getMcuShareDate().setRtspUsername(this.sharedTools.getShareString("mcu_rtsp_username", "admin"));
        //rtsp密码
        this.mcu.getMcuShareDate().setRtspPassword(this.sharedTools.getShareString("mcu_rtsp_password", "admin"));
        //Onvif设备登录用户密码
        this.mcu.getMcuShareDate().setOnvifUserPassword(this.sharedTools.getShareString("mcp.onvif.user.password", "admin"));

        this.mcu.getMcuShareDate().setScanRecord(this.sharedTools.getShareBoolean("mcu.scan.record", IPhl.scanRecord));
        this.mcu.getMcuShareDate().setBa280ScanRecord(this.sharedTools.getShareBoolean("ba280.mcu.scan.record", IPhl.ba280ScanRecord));
        this.mcu.getMcuShareDate().setPingUrl(this.sharedTools.getShareString("mcu.ping.url", IPhl.pingUrl));
        this.mcu.getMcuShareDate().setCustomRecordFileName(this.sharedTools.getShareBoolean("mcu.custom.record.file.name", false));
        this.mpu.getMpuShareDate().setbEnhancePhoto(this.sharedTools.getShareBoolean("enhance_photo", false));
        this.mpu.getMpuShareDate().setLowPowerEnable(this.sharedTools.getShareBoolean("low.power.enable", true));
        //电量小于低电量提醒
        this.mpu.getMpuShareDate().setLowPowerPrice(this.sharedTools.getShareInt("low.power.price2", 3));
        this.mpu.getMpuShareDate().setNearElectricAlarmPrice(this.sharedTools.getShareInt("near.electric.price", 220));

        this.mpu.getMpuShareDate().setbVideoTran(this.sharedTools.getShareBoolean("transfer_video", true));
        this.mpu.getMpuShareDate().setbVoiceTran(this.sharedTools.getShareBoolean("transfer_voice", true));
        this.mpu.getMpuShareDate().setHeartbeatPeriod(this.sharedTools.getShareInt("mpu_heardbeat_period", 15));

        //是否使能端到端加密
        this.mcu.getMcuShareDate().getAudioVideoEncryptionParam().bEnable = this.sharedTools.getShareBoolean("mpu.platform.audio.video.encryption.enable", false);
        // Both encryption fields are written directly into the param object held by mcu's share
        // data rather than through setters.
        this.mcu.getMcuShareDate().getAudioVideoEncryptionParam().szKey = this.sharedTools.getShareString("mpu.platform.audio.video.encryption.string", "");
        this.mcu.getMcuShareDate().setOverTCP(this.sharedTools.getShareInt("dialog_tcp_udp", 0));

        //显示比例
        this.mpu.getMpuShareDate().setDisplayScale(this.sharedTools.getShareString("display_scale", IPhl.displayScale));
        // 28181 login settings are loaded in the middle of this method, so they are in place
        // before the storage and file-name settings that follow.
        load28181LoginConfig();
        this.mpu.getMpuShareDate().setStorageSDOnly(sharedTools.getShareBoolean("mpu_storage_sd_only", IPhl.onlyStorageSD));
        this.mpu.getMpuShareDate().setFileFormatType(sharedTools.getShareInt("mpu_file_format_type", 1));
        this.mpu.getMpuShareDate().setVideoCustomName(sharedTools.getShareString("mpu_video_custom_name", ""));
        this.mpu.getMpuShareDate().setPhotoFileFormatType(sharedTools.getShareInt("mpu_photo_file_format_type", 0));
        this.mpu.getMpuShareDate().setPhotoCustomName(sharedTools.getShareString("mpu_photo_custom_name", ""));

        this.mpu.getMpuShareDate().setNightVisionIndex(sharedTools.getShareInt("mpu.night.vision", IPhl.nightVisionIndex));
        // The null fallback and TextUtils.isEmpty mean that when nothing is stored the key-code
        // entity is simply not set, so the share data keeps whatever it already had.
        String keyCodeJson = sharedTools.getShareString("mpu.keycode.config", null);
        if (!TextUtils.isEmpty(keyCodeJson)) {
            this.mpu.getMpuShareDate().setKeyCodeConfigEntity(gson.fromJson(keyCodeJson, KeyCodeConfigEntity.class));
        }
        // The USB client provider can be absent, so pushing the video size to it is skipped in
        // that case.
        if (this.mcu.getUsbClientProvider() != null) {
            this.mcu.getUsbClientProvider().setVideoSizeToUsbClient();
        }
        this.mcu.getMcuShareDate().setSzRtmpUrl(sharedTools.getShareString("mcu_rtmp_url", ""));
        this.mcu.getMcuShareDate().setFileEncryption(sharedTools.getShareBoolean("file_encryption", false));
        // A device without a stored file key gets its own random one, stored for later starts.
        String fileEncryptionKey = sharedTools.getShareString("file_encryption_key_update2", "");
        // Only an empty or missing value triggers generation; an existing key is never replaced
        // here.
        if (TextUtils.isEmpty(fileEncryptionKey)) {
            // Twelve random bytes Base64-encoded without line wrapping give exactly 16 characters
            // with no padding.
            byte[] keyBytes = new byte[12];
            new SecureRandom().nextBytes(keyBytes);
            fileEncryptionKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
            sharedTools.setShareString("file_encryption_key_update2", fileEncryptionKey);
        }
        this.mcu.getMcuShareDate().setFileEncryptionKey(fileEncryptionKey);
        this.mcu.getMcuShareDate().setLandscapePreviewLayout(sharedTools.getShareBoolean("mcu_preview_landscape", false));
        this.mcu.getMcuShareDate().setRandomFrame(sharedTools.getShareBoolean("mpu_random_frame_update", IPhl.randomFrame));
        this.mcu.getMcuShareDate().setPlatFormTextToSpeech(sharedTools.getShareBoolean("enable.platform.text.to.speech", true));
        this.mcu.getMcuShareDate().setSystemLauncher(sharedTools.getShareBoolean("mcp.system.launcher", false));
        this.mcu.getMcuShareDate().setUDiskModeEnable(sharedTools.getShareBoolean("mcp.udisk.mode", false));
        this.mcu.getMcuShareDate().setEnterUDiskRestart(sharedTools.getShareBoolean("mcp.enter.udisk.restart", false));
        // With nothing stored, a fresh WorkOrderParam with file association and automatic logging
        // both off is used; it is not written back.
        String workOrderParamJson = sharedTools.getShareString("mcp.workOrder.param", "");
        if (TextUtils.isEmpty(workOrderParamJson)) {
            WorkOrderParam param = new WorkOrderParam();
            param.setAssociateFile(false);
            param.setAutoAddLog(false);
            this.mcu.getMcuShareDate().setWorkOrderParam(param);
        } else {
            WorkOrderParam param = gson.fromJson(workOrderParamJson, WorkOrderParam.class);
            this.mcu.getMcuShareDate().setWorkOrderParam(param);
        }
        this.mcu.getMcuShareDate().setSpeakerMode(sharedTools.getShareBoolean("mcp.speaker.mode", IPhl.bSpeakerMode));
        this.mcu.getMcuShareDate().setWaitForJoinConfID(sharedTools.getShareString("mcp.wait.join.conf.id", IPhl.waitJoinConfId));
        this.mcu.getMcuShareDate().setWaitJoinConfIDForUserName(sharedTools.getShareString("mcp.wait.join.conf.id.user.name", IPhl.waitJoinConfIdUserName));
        this.mcu.getMcuShareDate().setBroadcastConfStart(sharedTools.getShareBoolean("mcp.broadcast.conf.start", IPhl.bBroadcastConfStart));
        this.mcu.getMcuShareDate().setSupportVideoMeeting(IPhl.bSupportVideoMeeting);
        this.mcu.getMcuShareDate().setWorkOrderPlayBell(sharedTools.getShareBoolean("mcp.workorder.playbell", true));
        this.mcu.getMcuShareDate().setSosAlarmTime(sharedTools.getShareInt("mcu.sos.alarm.time", 10));
        // Motion detection is only replaced when JSON is stored; otherwise the share data keeps
        // its existing param.
        String motionDetectionParamJson = sharedTools.getShareString("mcu.motion.detection.param", "");
        if (!TextUtils.isEmpty(motionDetectionParamJson)) {
            MotionDetectionParam param = gson.fromJson(motionDetectionParamJson, MotionDetectionParam.class);
            this.mcu.getMcuShareDate().setMotionDetectionParam(param);
        }
        this.mcu.getMcuShareDate().setSilentRecord(sharedTools.getShareBoolean("mcp.silent.recording", false));
        this.mcu.getMcuShareDate().setUseAndroidLocation(sharedTools.getShareBoolean("mcp.location.android.v3", IPhl.useAndroidLocation));
        this.mcu.getMcuShareDate().setSilenceModeEnable(sharedTools.getShareBoolean("mcp.silence.mode", false));
        this.mcu.getMcuShareDate().setTransFrameInterval(sharedTools.getShareInt("mcp.trans.frame.interval", IPhl.transFrameInterval));
        this.mpu.getMpuShareDate().setFileUploadProtocol(sharedTools.getShareInt("mpu.file_upload_protocol", 0));
        // The FTP setting is always non-null after this: restored from JSON or freshly
        // constructed. The FTP param below is only set when stored.
        String ftpSettingJson = sharedTools.getShareString("mcp.ftp.setting", "");
        if (!TextUtils.isEmpty(ftpSettingJson)) {
            this.mpu.getMpuShareDate().setFtpSetting(gson.fromJson(ftpSettingJson, FTPSetting.class));
        } else {
            this.mpu.getMpuShareDate().setFtpSetting(new FTPSetting());
        }
        String ftpParamJson = sharedTools.getShareString("mcp.ftp.param", "");
        if (!TextUtils.isEmpty(ftpParamJson)) {
            this.mpu.getMpuShareDate().setFtpParam(gson.fromJson(ftpParamJson, FTPParam.class));
        }

        this.mcu.getMcuShareDate().setShowPressure(sharedTools.getShareBoolean("mcp.show.pressure", false));
        this.mcu.getMcuShareDate().setShowTemperature(sharedTools.getShareBoolean("mcp.show.temperature", false));
        this.mcu.getMcuShareDate().setPttFloatingButtonEnable(sharedTools.getShareBoolean("mcp.ptt.floating.button.enable", IPhl.isPttFloatingButtonEnable));
        this.mcu.getMcuShareDate().setConnectUsbEnterAirplaneModeEnable(sharedTools.getShareBoolean("mcp.connect.ucb.enter.airplane.mode.enable", IPhl.isConnectUsbEnterAirplaneModeEnable));
    }

    /**
     * Builds or restores the 28181 login parameters and loads the 28181 switches. Defaults are
     * placed in memory only and not saved here. Stored JSON from older formats is normalised field
     * by field.
     */
    private void load28181LoginConfig() {
        String login28181ParamJson = sharedTools.getShareString("28181_login_param", null);
        // A missing or empty value gets a full default param. The coding IDs are fixed strings,
        // and the device coding ID is copied from the user name.
        if (TextUtils.isEmpty(login28181ParamJson)) {
            Login28181Param login28181Param = new Login28181Param();
            //填入默认值
            login28181Param.setLocalIp("0.2.3.4");
            login28181Param.setLocalPort(10240);
            login28181Param.setServerId("34020000002000000001");//服务ID
            login28181Param.setServerDomain("3402000000");//SIP服务器域（服务器编码前10位）
            login28181Param.setUserName("34020000001320000003");//客户端用户名
            login28181Param.setAuthenticationId("34020000001320000003");
            login28181Param.setPassWord("123456");
            login28181Param.setTimeout(60000);
            login28181Param.setRegisterValidityPeriod(3600);//客户端注册有效时间
            login28181Param.setHeartbeatCycle(10); //心跳间隔
            login28181Param.setHeartbeatTimeoutCount(3);//心跳超时次数
            login28181Param.setDeviceCodingId(login28181Param.getUserName());//设备编码
            login28181Param.setVideoChannelCodingId("34020000001320000306");//视频通道编码
            login28181Param.setAudioChannelCodingId("34020000001370000306");//音频通道编码
            login28181Param.setAlarmChannelCodingId("34020000001340000306");//报警通道编码
            login28181Param.setProtocolType(1);
            login28181Param.setIntercomProtocolType(0);
            this.mcu.getMcuShareDate().setLogin28181Param(login28181Param);
        } else {
            // None of the compatibility fixes below are saved from here, so they run again on
            // every start until the param is saved with the new values.
            Login28181Param login28181Param = gson.fromJson(login28181ParamJson, Login28181Param.class);
            // An old value of 3,600,000 is replaced by 3600. The default built above uses 3600 for
            // the same field, so both stored forms end up equal.
            if (login28181Param.getRegisterValidityPeriod() == 3600 * 1000) {
                //兼容旧版本数据
                login28181Param.setRegisterValidityPeriod(3600);
            }
            // A stored heartbeat of 60,000 becomes 10, matching the default branch; any other
            // value is kept.
            if (login28181Param.getHeartbeatCycle() == 60 * 1000) {
                //兼容旧版本数据,改为默认间隔10秒
                login28181Param.setHeartbeatCycle(10);
            }
            // Empty audio and alarm channel IDs are filled with the same strings the default
            // branch uses.
            if (TextUtils.isEmpty(login28181Param.getAudioChannelCodingId())) {
                //兼容旧版本数据
                login28181Param.setAudioChannelCodingId("34020000001370000306");
            }
            if (TextUtils.isEmpty(login28181Param.getAlarmChannelCodingId())) {
                //兼容旧版本数据
                login28181Param.setAlarmChannelCodingId("34020000001340000306");
            }
            // An empty device coding ID falls back to the user name, as in the default branch.
            if (TextUtils.isEmpty(login28181Param.getDeviceCodingId())) {//兼容旧版本数据，设备编码默认等于用户名
                login28181Param.setDeviceCodingId(login28181Param.getUserName());
            }
            this.mcu.getMcuShareDate().setLogin28181Param(login28181Param);
        }
        // These 28181 switches are read on both branches, after the login param is set.
        this.mpu.getMpuShareDate().setPttHDX28181Enable(sharedTools.getShareBoolean("ptt.hdx.28181", IPhl.pttHdx28181));
        this.mpu.getMpuShareDate().setAutoSendGps(sharedTools.getShareBoolean("auto.send.gps", false));
        this.mpu.getMpuShareDate().setRefreshRegister(sharedTools.getShareBoolean("enable.refresh.register", true));
        this.mpu.getMpuShareDate().setEnableComStream(sharedTools.getShareBoolean("enable.compound.stream", false));
        this.mpu.getMpuShareDate().setFirstDataType(sharedTools.getShareBoolean("enable.first.data.type", false));
        this.mpu.getMpuShareDate().setUsePsCodeStream28181(sharedTools.getShareBoolean("intercom.use.ps.28181", false));
        this.mpu.getMpuShareDate().setUdpPortReuse28181(sharedTools.getShareBoolean("udp.port.reuse.28181", false));
        this.mpu.getMpuShareDate().setUsePlatformParam28181(sharedTools.getShareBoolean("use.platform.encode.28181", false));//使用平台参数
        this.mpu.getMpuShareDate().setEnableAudioAlarmChannel28181(sharedTools.getShareBoolean("enable.audio.alarm.channel.28181", false));//告警是否使用音频
        this.mpu.getMpuShareDate().setUse28181VersionLogo(sharedTools.getShareBoolean("use.2022.version.logo.28181", false));//2022版标识
        this.mpu.getMpuShareDate().setEnablePSAudioMerge(sharedTools.getShareBoolean("enable.ps.audio.merge.28181", false));//PS封装时候的音频是否混合封装
        this.mpu.getMpuShareDate().setEnable28181TimeAdjustment(sharedTools.getShareBoolean("enable.time.adjustment.28181", IPhl.timeAdjustment));
    }


    /**
     * Main-menu entry visibility. Most entries default to visible; file retrieval, special group,
     * attendance and face manager default to hidden, and the USB-disk and brand entries take IPhl
     * defaults.
     */
    private void loadPrimaryItemVisibleConfig() {
        this.mcu.getMcuShareDate().setLoginItemVisible(sharedTools.getShareBoolean("mcu_primary_login_item_visible", true));
        this.mcu.getMcuShareDate().setReplayItemVisible(sharedTools.getShareBoolean("mcu_primary_replay_item_visible", true));
        this.mcu.getMcuShareDate().setPreviewItemVisible(sharedTools.getShareBoolean("mcu_primary_preview_item_visible", true));
        this.mcu.getMcuShareDate().setFileretrievalItemVisible(sharedTools.getShareBoolean("mcu_primary_fileretrieval_item_visible", false));
        this.mcu.getMcuShareDate().setMapItemVisible(sharedTools.getShareBoolean("mcu_primary_map_item_visible", true));
        this.mcu.getMcuShareDate().setSettingItemVisible(sharedTools.getShareBoolean("mcu_primary_setting_item_visible", true));
        this.mcu.getMcuShareDate().setDispatchItemVisible(sharedTools.getShareBoolean("mcu_primary_dispatch_item_visible", true));
        this.mcu.getMcuShareDate().setSpecialGroupItemVisible(sharedTools.getShareBoolean("mcu_primary_special_group_item_visible", false));
        this.mcu.getMcuShareDate().setVideoRecordingItemVisible(sharedTools.getShareBoolean("mcu_primary_video_recording_item_visible", true));
        this.mcu.getMcuShareDate().setFileUploadItemVisible(sharedTools.getShareBoolean("mcu_primary_special_file_upload_visible", true));
        this.mcu.getMcuShareDate().setAttendanceItemVisible(sharedTools.getShareBoolean("mcu_primary_attendance_item_visible", false));
        this.mcu.getMcuShareDate().setUsbFlashDiskModeVisible(sharedTools.getShareBoolean("mcu_usb_flash_disk_mode_item_visible", IPhl.bItemUsbFlashDiskMode));
        this.mcu.getMcuShareDate().setTaskItemVisible(sharedTools.getShareBoolean("mcu_primary_task_item_visible", true));
        this.mcu.getMcuShareDate().setAppsVisible(sharedTools.getShareBoolean("mcu_apps_manager_item_visible", true));
        this.mcu.getMcuShareDate().setBrandItemVisible(sharedTools.getShareBoolean("mcu.brand.item.visible", IPhl.brandItemVisible));
        this.mcu.getMcuShareDate().setFaceManagerVisible(sharedTools.getShareBoolean("mcu_face_manager_item_visible", false));

    }

    /**
     * Call and message dispatch groups use separate keys but identical fallbacks: mode 1, join 32,
     * auto-start 0, auto-agree 128 and an empty password.
     */
    private void loadDispatchDefaultGroup() {
        this.mcu.getMcuShareDate().setDispatchCallDefaultGroupMode(sharedTools.getShareInt("dispatch_call_default_mode", 1));
        this.mcu.getMcuShareDate().setDispatchCallDefaultGroupJoin(sharedTools.getShareInt("dispatch_call_default_join", 32));
        this.mcu.getMcuShareDate().setDispatchCallDefaultGroupAutoStart(sharedTools.getShareInt("dispatch_call_default_auto_start", 0));
        this.mcu.getMcuShareDate().setDispatchCallDefaultGroupAutoAgree(sharedTools.getShareInt("dispatch_call_default_auto_agree", 128));
        this.mcu.getMcuShareDate().setDispatchCallDefaultGroupPassword(sharedTools.getShareString("dispatch_call_default_password", ""));

        this.mcu.getMcuShareDate().setDispatchMessageDefaultGroupMode(sharedTools.getShareInt("dispatch_message_default_mode", 1));
        this.mcu.getMcuShareDate().setDispatchMessageDefaultGroupJoin(sharedTools.getShareInt("dispatch_message_default_join", 32));
        this.mcu.getMcuShareDate().setDispatchMessageDefaultGroupAutoStart(sharedTools.getShareInt("dispatch_message_default_auto_start", 0));
        this.mcu.getMcuShareDate().setDispatchMessageDefaultGroupAutoAgree(sharedTools.getShareInt("dispatch_message_default_auto_agree", 128));
        this.mcu.getMcuShareDate().setDispatchMessageDefaultGroupPassword(sharedTools.getShareString("dispatch_message_default_password", ""));

    }

    private void loadAuthParam() {
        // Without a stored type, the trial auth type is used. The param falls back to the
        // four-letter text "NULL", which is a non-null string.
        this.mcu.getAuthEntity().setAuthType(sharedTools.getShareString("auth.type", AuthEntity.AUTH_TYPE_TRIAL));
        this.mcu.getAuthEntity().setAuthParam(sharedTools.getShareString("auth.param", "NULL"));
    }

    private void loadAecAgcConfig() {
        this.mcu.getMcuShareDate().setAecEnable(this.sharedTools.getShareBoolean("mcu_system_aec_enable", false));
        this.mcu.getMcuShareDate().setAgcEnable(this.sharedTools.getShareBoolean("mcu_agc_enable", false));
        // The stored AGC value (fallback 50) goes into the share data first, then is read back and
        // passed to MediaSettingUtils.
        this.mcu.getMcuShareDate().setAgcParamNum(this.sharedTools.getShareInt("mcu_agc_param_num", 50));
        MediaSettingUtils.updateAgcParam(this.mcu, this.mcu.getMcuShareDate().getAgcParamNum());
    }

    private void loadBVPU_AudioParam() {
        // mpu's audio encode param is changed in place rather than replaced, so anything already
        // holding that object sees the new values.
        BVPU_AudioParam audioParam = this.mpu.getmAudioEncode();
        audioParam.iEncoder = this.sharedTools.getShareInt("mpu.audio_encoder", 0);
        audioParam.iChannelNum = this.sharedTools.getShareInt("mpu.audio_channel_number", 1);
        audioParam.iBitrate = this.sharedTools.getShareInt("mpu.audio_bitrate", 32000);
        audioParam.bAECEnable = this.sharedTools.getShareBoolean("mpu.audio_aec_enable", false);
        audioParam.iAECSuppressionLevel = this.sharedTools.getShareInt("mpu.audio_aec_level", 1);
        audioParam.iAECRoutingMode = this.sharedTools.getShareInt("mpu.audio_aec_mode", 2);
        audioParam.iAECDelay = this.sharedTools.getShareInt("mpu.audio_aec_delay", 150);

        // The native player is enabled exactly when audio does not go over Bluetooth; the flag is
        // read back through mpu after being set.
        boolean shareBoolean = this.sharedTools.getShareBoolean("mpu.audio_via_bluetooth", false);
        mpu.setAudioViaBT(shareBoolean);
        audioParam.bNativePlayerEnable = !mpu.isAudioViaBT();
    }

    /**
     * Restores the snapshot settings, or builds defaults when none are stored.
     */
    private void loadSnapshotParam() {
        BVCU_PUCFG_SnapshotParam snapshotParam;
        String paramJson = sharedTools.getShareString("camera_snapshot_param", null);
        // Only a missing key (null) selects the defaults; any stored string, including an empty
        // one, goes to Gson.
        if (paramJson != null) {
            snapshotParam = gson.fromJson(paramJson, BVCU_PUCFG_SnapshotParam.class);
        } else {
            snapshotParam = new BVCU_PUCFG_SnapshotParam();

            snapshotParam.iImageSizeIndex = 0;
            snapshotParam.iQuality = 80;
            snapshotParam.iSequencePicCount = 1;
            snapshotParam.iSequenceInterval = 3000;
            snapshotParam.iSequenceDelay = 10000;
            snapshotParam.iMaxSequenceCount = 0;

            // Default overlay bits mirror the photo OSD items: bit i is set for each enabled item
            // i. For example, a fresh photo config with only items 0 and 8 enabled gives 1 | 256 =
            // 257. This requires loadOSDConfig to have run first.
            BVPU_OSD_CONFIG photoOsdConfig = mpu.getPhotoOSDConfig();

            for (int i = 0; i < photoOsdConfig.iCount; i++) {
                if (photoOsdConfig.stItem[i].iEnable == 1) {
                    snapshotParam.iOverlay |= (1 << i);
                }
            }
        }
        mpu.setSnapshotParam(snapshotParam);
    }

    /**
     * Always true; nothing in this class reads it.
     */
    public static boolean getDefaultAutoBoot() {
        return true;
    }

    /**
     * Restores or builds the video and photo OSD configs (ten items each), migrates older shorter
     * item arrays, saves both configs, then makes sure the font and config files exist on disk for
     * the native OSD.
     */
    private void loadOSDConfig() {
        // The custom text fallbacks here are the same default text that
        // oldOsdConfig_Add_OSD_ID_ZFY_INFO writes back when the custom flag is off.
        this.mpu.getMpuShareDate().setOsdCustomText(this.sharedTools.getShareBoolean("osd_custom_text", true));
        this.mpu.getMpuShareDate().setOsdCustomEdit(this.sharedTools.getShareString("osd_custom_edit", "123456"));
        this.mpu.getMpuShareDate().setOsdCustomEditPhoto(this.sharedTools.getShareString("osd_custom_edit_photo", "123456"));
        this.mpu.getMpuShareDate().setOsdVideoTextSizeEdit(this.sharedTools.getShareInt("osd.video.text.size", 15));
        this.mpu.getMpuShareDate().setOsdPhotoTextSizeEdit(this.sharedTools.getShareInt("osd.photo.text.size", 25));
        this.mpu.getMpuShareDate().setOsdType(this.sharedTools.getShareInt("osd.type", 0));
        this.mpu.getMpuShareDate().setbUserNameOSDEnable(this.sharedTools.getShareBoolean("enable.user.name.osd", false));
        this.mpu.getMpuShareDate().setbDeviceNameOSDEnable(this.sharedTools.getShareBoolean("enable.device.name.osd", false));
        this.mpu.getMpuShareDate().setbDeviceIdOSDEnable(this.sharedTools.getShareBoolean("enable.device.id.osd", true));
        this.mpu.getMpuShareDate().setbPoliceIdOSDEnable(this.sharedTools.getShareBoolean("enable.police.id.osd", true));

        BVPU_OSD_CONFIG videoOsdConfig;
        // As with the snapshot param, only a missing key selects the defaults.
        String videoOSDConfig = this.sharedTools.getShareString("osd.config", null);


        if (videoOSDConfig != null) {
            videoOsdConfig = gson.fromJson(videoOSDConfig, BVPU_OSD_CONFIG.class);
            // The array length identifies an older layout, and each helper appends exactly one
            // item at the index equal to the old length. For example, length 7 gets battery at 7,
            // device-state list at 8 and address at 9. The call order must match the target index,
            // since each helper writes a fixed slot.
            int configNum = videoOsdConfig.stItem.length;
            if (configNum == 5) {
                oldOsdConfig_Add_OSD_ID_ZFY_INFO(videoOsdConfig, false);
                oldOsdConfig_Add_OSD_ID_STATUS(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_BATTERY(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(videoOsdConfig);
            } else if (configNum == 6) {
                oldOsdConfig_Add_OSD_ID_STATUS(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_BATTERY(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(videoOsdConfig);
            } else if (configNum == 7) {
                oldOsdConfig_Add_OSD_ID_BATTERY(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(videoOsdConfig);
            } else if (configNum == 8) {
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(videoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(videoOsdConfig);
            } else if (configNum == 9) {
                oldOsdConfig_Add_OSD_ID_ADDRESS(videoOsdConfig);
            }
            // The count is set to 10 whatever length was stored.
            videoOsdConfig.iCount = 10;
            // Items 5 and 7 have their text refreshed on every start from the current device info
            // and battery level, so stale stored text is replaced.
            videoOsdConfig.stItem[5].szRenderText = Utils.getZFYInfoOSDText(this.mcu);
            videoOsdConfig.stItem[7].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";
            for (int i = 0; i < videoOsdConfig.iCount; ++i) {
                // Items stored with a zero scale get one computed as a percentage of the current
                // camera size, e.g. posX 640 on a 1280-wide camera gives 50. Non-zero scales are
                // left as stored.
                if (videoOsdConfig.stItem[i].iScaleX == 0) {// 新添加OSD，自适应原配置需要调整iScaleX
                    videoOsdConfig.stItem[i].iScaleX = videoOsdConfig.stItem[i].iPosX * 100 / this.mcu.getCameraParam().width;
                }
                if (videoOsdConfig.stItem[i].iScaleY == 0) {// 新添加OSD，自适应原配置需要调整iScaleY
                    videoOsdConfig.stItem[i].iScaleY = videoOsdConfig.stItem[i].iPosY * 100 / this.mcu.getCameraParam().height;
                }
            }
            this.mpu.setOSDConfig(videoOsdConfig);
        } else {
            // Fresh layout on a 640x480 reference. posY starts at 20+100*i and is then overridden
            // for items 1, 2, 4, 5, 6, 7 and 9, so item 3 stays at 320 and item 8 at 820 before
            // its fixed scale.
            videoOsdConfig = new BVPU_OSD_CONFIG();
            videoOsdConfig.iCount = 10;
            videoOsdConfig.stItem = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.iCount];

            for (int i = 0; i < videoOsdConfig.iCount; i++) {
                videoOsdConfig.stItem[i] = new BVPU_OSD_CONFIG_ITEM();
                videoOsdConfig.stItem[i].iEnable = 0;
                videoOsdConfig.stItem[i].iRenderStyle = 1;
                videoOsdConfig.stItem[i].iPosX = 20;
                videoOsdConfig.stItem[i].iPosY = 20 + 100 * i;
                if (i == 1) {
                    videoOsdConfig.stItem[i].iPosY = 60;
                }
                if (i == 2){
                    videoOsdConfig.stItem[i].iPosY = 440;
                }
                if (i == 4) {
                    videoOsdConfig.stItem[i].iPosY = 360;
                }
                if (i == 5) {
                    videoOsdConfig.stItem[i].iPosX = 640;
                    videoOsdConfig.stItem[i].iPosY = 440;
                }
                if (i == 6) {
                    videoOsdConfig.stItem[i].iPosY = 300;
                }

                if (i == 7) {
                    videoOsdConfig.stItem[i].iPosY = 400;
                }

                if (i == 9) {
                    videoOsdConfig.stItem[i].iPosY = 420;
                }

                // 按 640x480 换算比例位置
                videoOsdConfig.stItem[i].iScaleX = videoOsdConfig.stItem[i].iPosX * 100 / 640;
                // Scales are integer percentages truncated toward zero, e.g. item 9 at posY 420
                // gives 420*100/480 = 87, and item 5 at posX 640 gives 100.
                videoOsdConfig.stItem[i].iScaleY = videoOsdConfig.stItem[i].iPosY * 100 / 480;
                // Item 8 ignores its position: a scale of 100 by 1 marks it as full-width and
                // single-line.
                if (i == 8) {
                    videoOsdConfig.stItem[i].iScaleX = 100;//全部
                    videoOsdConfig.stItem[i].iScaleY = 1; //单行
                }
            }
            // Custom text and font size come from the share data loaded at the top of this method.
            videoOsdConfig.szCustomText = this.mpu.getMpuShareDate().getOsdCustomEdit();
            videoOsdConfig.stItem[5].szRenderText = Utils.getZFYInfoOSDText(this.mcu);
            // Only items 0 and 8 start enabled; the other eight start off.
            videoOsdConfig.stItem[0].iEnable = 1;
            videoOsdConfig.stItem[8].iEnable = 1;
            videoOsdConfig.iFontSize = this.mpu.getMpuShareDate().getOsdVideoTextSizeEdit();
            // Only the video config gets this type text on item 4; the photo default leaves item
            // 4's text unset.
            videoOsdConfig.stItem[4].szRenderText = "video"; //文件类型视频
            videoOsdConfig.stItem[7].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";
            this.mpu.setOSDConfig(videoOsdConfig);
            // Runs after the config is installed on mpu, so the per-build PhlMgr hook acts on the
            // installed object.
            PhlMgr.getChildPhl().defaultVideoOsdConfig();
        }

        BVPU_OSD_CONFIG photoOsdConfig;
        String photoOSDConfig = this.sharedTools.getShareString("photo.osd.config", null);

        if (photoOSDConfig != null) {
            photoOsdConfig = gson.fromJson(photoOSDConfig, BVPU_OSD_CONFIG.class);
            // Same length-based migration as the video config, but with isPhoto true, which
            // changes the vertical offset and the custom flag used for the device-info item.
            int configNum = photoOsdConfig.stItem.length;
            if (configNum == 5) {
                oldOsdConfig_Add_OSD_ID_ZFY_INFO(photoOsdConfig, true);
                oldOsdConfig_Add_OSD_ID_STATUS(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_BATTERY(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(photoOsdConfig);
            } else if (configNum == 6) {
                oldOsdConfig_Add_OSD_ID_STATUS(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_BATTERY(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(photoOsdConfig);
            } else if (configNum == 7) {
                oldOsdConfig_Add_OSD_ID_BATTERY(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(photoOsdConfig);
            } else if (configNum == 8) {
                oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(photoOsdConfig);
                oldOsdConfig_Add_OSD_ID_ADDRESS(photoOsdConfig);
            } else if (configNum == 9) {
                oldOsdConfig_Add_OSD_ID_ADDRESS(photoOsdConfig);
            }
            // Unlike the video branch, stored photo items keep whatever scale values they have; no
            // zero-scale recomputation runs here.
            photoOsdConfig.iCount = 10;
            photoOsdConfig.stItem[5].szRenderText = Utils.getZFYInfoOSDText(this.mcu);
            photoOsdConfig.stItem[7].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";
            this.mpu.setPhotoOSDConfig(photoOsdConfig);
        } else {
            // Photo defaults use explicit positions for items 0, 1, 2, 5 and 9. All others sit at
            // posY 20*i+20, e.g. item 3 at 80 and item 7 at 160.
            photoOsdConfig = new BVPU_OSD_CONFIG();
            photoOsdConfig.iCount = 10;
            photoOsdConfig.stItem = new BVPU_OSD_CONFIG_ITEM[photoOsdConfig.iCount];

            for (int i = 0; i < photoOsdConfig.iCount; i++) {
                photoOsdConfig.stItem[i] = new BVPU_OSD_CONFIG_ITEM();
                photoOsdConfig.stItem[i].iEnable = 0;
                if (i == 0) {
                    photoOsdConfig.stItem[i].iPosX = 20;
                    photoOsdConfig.stItem[i].iPosY = 20;
                } else if (i == 1) {
                    photoOsdConfig.stItem[i].iPosX = 20;
                    photoOsdConfig.stItem[i].iPosY = 60;
                } else if (i == 2) {
                    photoOsdConfig.stItem[i].iPosX = 20;
                    photoOsdConfig.stItem[i].iPosY = 440;
                } else if (i == 9) {
                    photoOsdConfig.stItem[i].iPosX = 20;
                    photoOsdConfig.stItem[i].iPosY = 420;
                }else if (i == 5) {
                    photoOsdConfig.stItem[i].iPosX = 640;
                    photoOsdConfig.stItem[i].iPosY = 440;
                }else {
                    photoOsdConfig.stItem[i].iPosX = 20;
                    photoOsdConfig.stItem[i].iPosY = 20 * i + 20;
                }
                // 按 640x480 换算比例位置
                photoOsdConfig.stItem[i].iScaleX = photoOsdConfig.stItem[i].iPosX * 100 / 640;
                // The same 640x480 percentage maths as the video default, e.g. item 7 at posY 160
                // gives 33.
                photoOsdConfig.stItem[i].iScaleY = photoOsdConfig.stItem[i].iPosY * 100 / 480;
                if (i == 8) {
                    photoOsdConfig.stItem[i].iScaleX = 100;//全部
                    photoOsdConfig.stItem[i].iScaleY = 1; //单行
                }
            }
            photoOsdConfig.stItem[5].szRenderText = Utils.getZFYInfoOSDText(this.mcu);
            photoOsdConfig.stItem[7].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";
            photoOsdConfig.szCustomText = this.mpu.getMpuShareDate().getOsdCustomEditPhoto();
            photoOsdConfig.iFontSize = this.mpu.getMpuShareDate().getOsdPhotoTextSizeEdit();
            photoOsdConfig.stItem[0].iEnable = 1;
            photoOsdConfig.stItem[8].iEnable = 1;
            this.mpu.setPhotoOSDConfig(photoOsdConfig);
            // Runs after the photo config is installed on mpu.
            PhlMgr.getChildPhl().defaultPhotoOsdConfig();

        }
        // Items 8 and 9 always start with empty text in both configs, on either branch.
        this.mpu.getOSDConfig().stItem[8].szRenderText = "";
        this.mpu.getPhotoOSDConfig().stItem[8].szRenderText = "";
        this.mpu.getOSDConfig().stItem[9].szRenderText = "";
        this.mpu.getPhotoOSDConfig().stItem[9].szRenderText = "";

        //保存文件
        MCUSaveConfig.getInstance(mcu).saveOSDConfig();

        //OSD字体
        File fontFile = new File(this.mcu.getFilesDir() + "/font.ttf");
        // A zero-length font file is deleted so the copy below runs again instead of keeping an
        // empty file.
        if (fontFile.exists() && fontFile.length() == 0) {
            fontFile.delete();
        }
        if (!fontFile.exists()) {
            try {
                // The whole asset is read into memory using available() as its size, then written
                // to the files directory. An exception becomes a RuntimeException that ends
                // loadConfig.
                InputStream open = this.context.getResources().getAssets().open("font.ttf");
                byte[] bytes = new byte[open.available()];
                open.read(bytes);
                open.close();

                FileOutputStream fileOutputStream = new FileOutputStream(fontFile);
                fileOutputStream.write(bytes);
                fileOutputStream.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        // The second font follows the same rule: copied only when missing or empty.
        File fontFile2 = new File(this.mcu.getFilesDir() + "/font2.ttf");
        if (fontFile2.exists() && fontFile2.length() == 0) {
            fontFile2.delete();

        }

        if (!fontFile2.exists()) {
            try {
                InputStream open = this.context.getResources().getAssets().open("font2.ttf");
                byte[] bytes = new byte[open.available()];
                open.read(bytes);
                open.close();

                FileOutputStream fileOutputStream = new FileOutputStream(fontFile2);
                fileOutputStream.write(bytes);
                fileOutputStream.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        //OSD字库和配置文件来自 asset 目录
        PUCore.getSDK().initOSD2(this.mcu.getFilesDir() + "/font2.ttf");
        // The OSD engine was handed the font2 path just above. This config file is copied from
        // assets into the cache directory on every start, overwriting any existing copy.
        File configFile = new File(this.mcu.getCacheDir() + "/config.xml");
        try {
            InputStream open = this.context.getResources().getAssets().open("config.xml");
            byte[] bytes = new byte[open.available()];
            open.read(bytes);
            open.close();

            FileOutputStream fileOutputStream = new FileOutputStream(configFile);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Log output flag, retention days and minimum level, each with an IPhl fallback.
     */
    private void loadLogConfig() {
        this.mcu.getMcuShareDate().setOutputLog(this.sharedTools.getShareBoolean("mcu_output_file", IPhl.bOutputLog));
        this.mcu.getMcuShareDate().setLogSaveDay(this.sharedTools.getShareInt("mcu_log_save_day", IPhl.logSaveDay));
        this.mcu.getMcuShareDate().setMinLevelIndex(this.sharedTools.getShareInt("mcu_output_min_level", IPhl.minLevelIndex));
    }

    private void loadZFYInfo() {
        BVCU_PUCFG_ZFYInfo zfyInfo;
        // The empty-string fallback selects the default info object.
        String zfyInfoStr = this.sharedTools.getShareString("zfy_info", "");
        if (zfyInfoStr.equals("")) {
            zfyInfo = new BVCU_PUCFG_ZFYInfo();
            zfyInfo.szCurrentConference = null;
            zfyInfo.szDefaultConference = null;
            zfyInfo.szIMEI_MEID = null;
            zfyInfo.szDevModel = null;
            // Only the serial and user number get values, both from UsbClientTool; every other
            // text field is null.
            zfyInfo.szSerial = UsbClientTool.getDID();
            zfyInfo.szUnitName = null;
            zfyInfo.szUnitNo = null;
            zfyInfo.szUserDescribe = null;
            zfyInfo.szUserName = null;
            zfyInfo.szUserNo = UsbClientTool.getPID();
        } else {
            // Stored JSON replaces the whole object, including serial and user number.
            zfyInfo = gson.fromJson(zfyInfoStr, BVCU_PUCFG_ZFYInfo.class);
        }
        this.mpu.getMpuShareDate().setmZFYInfo(zfyInfo);
    }

    /**
     * Colour controls are kept per camera: front under index 1, back under index 0. Defaults put
     * -1 in all four scales.
     */
    private void loadVideoColorCtl() {
        String videoColorJson = this.sharedTools.getShareString("front_camera_videocolorctl", null);
        BVPU_VIDEO_COLOR videoColor;
        if (videoColorJson != null) {
            videoColor = gson.fromJson(videoColorJson, BVPU_VIDEO_COLOR.class);
        } else {
            videoColor = new BVPU_VIDEO_COLOR();
            videoColor.iScaleBrightness = -1;
            videoColor.iScaleContrast = -1;
            videoColor.iScaleSaturation = -1;
            videoColor.iScaleHue = -1;
        }
        this.mpu.setPhoneCameraColor(1, videoColor);

        String backVideoColorJson = this.sharedTools.getShareString("back_camera_videocolorctl", null);
        BVPU_VIDEO_COLOR backVideoColor;
        if (backVideoColorJson != null) {
            backVideoColor = gson.fromJson(backVideoColorJson, BVPU_VIDEO_COLOR.class);
        } else {
            backVideoColor = new BVPU_VIDEO_COLOR();
            backVideoColor.iScaleBrightness = -1;
            backVideoColor.iScaleContrast = -1;
            backVideoColor.iScaleSaturation = -1;
            backVideoColor.iScaleHue = -1;
            // The PhlMgr hook runs only when the back camera has no stored colours, and before the
            // default colours are installed on mpu.
            PhlMgr.getChildPhl().backCameraVideoColor();
        }
        this.mpu.setPhoneCameraColor(0, backVideoColor);
    }

    /**
     * Restores capture settings for camera slot 2 and the exposure and gain values.
     */
    private void loadBVPU_Extcam_Temp_Param() {

        // Writes into the same slot-2 object that loadSystemConfig filled, replacing its width,
        // height and frame rate; other fields such as bitrates are left alone.
        CameraParam param = this.mcu.getCameraParam(2);

        param.width = this.sharedTools.getShareInt("extcam_temp_width", 1920);
        param.height = this.sharedTools.getShareInt("extcam_temp_height", 1080);
        param.outputFrameRate = this.sharedTools.getShareInt("extcam_temp_frameRate", 30);
        // MJPEG is the source format when nothing is stored.
        param.videoSourceFormat = this.sharedTools.getShareInt("extcam_temp_videoSourceFormat", BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG);

        // Exposure mode, exposure time and gain all fall back to -1.
        this.mpu.getMpuShareDate().setExposureMode(this.sharedTools.getShareInt("extcam_exposure_mode", -1));
        this.mpu.getMpuShareDate().setCurExposureTime(this.sharedTools.getShareInt("extcam_exposure_time", -1));
        this.mpu.getMpuShareDate().setCurGain(this.sharedTools.getShareInt("extcam_gain", -1));

    }

    /**
     * 对老OSD配置添加执法仪信息项
     */
    private void oldOsdConfig_Add_OSD_ID_ZFY_INFO(BVPU_OSD_CONFIG videoOsdConfig, boolean isPhoto) {
        // Scales are computed against the camera param's current size even for the photo config,
        // so a zero width or height here would throw ArithmeticException.
        boolean isCustom;
        CameraParam mCameraParam = this.mcu.getCameraParam();
        int iWidth = mCameraParam.width;
        int iHeight = mCameraParam.height;
        int verticalOffset = 0;
        // The photo config moves the shifted items up by 50 and reads the photo custom flag; the
        // video config moves them down by 35 and reads the OSD custom flag.
        if (isPhoto) {
            isCustom = this.mpu.getMpuShareDate().isPhotoCustom();
            verticalOffset -= 50;
        } else {
            isCustom = this.mpu.getMpuShareDate().isOsdCustomText();
            verticalOffset += 35;
        }
        int newEnable;
        int posX = 20;
        int posY;
        // When item 1 is enabled and no custom text is used, the new info item takes item 1's
        // place. For example, video with item 1 at (20,60): the new item goes to (20,60) enabled,
        // and item 1 moves to (20,95) disabled.
        if (videoOsdConfig.stItem[1].iEnable == 1) {
            if (!isCustom) {
                // 原自定义文字项的位置让给新信息项，自定义文字项下移并关闭
                videoOsdConfig.szCustomText = "123456";
                // The default text is written to both the video and the photo custom edits,
                // whichever config is being migrated.
                this.mpu.getMpuShareDate().setOsdCustomEdit(videoOsdConfig.szCustomText);
                this.mpu.getMpuShareDate().setOsdCustomEditPhoto(videoOsdConfig.szCustomText);
                posX = videoOsdConfig.stItem[1].iPosX;
                posY = videoOsdConfig.stItem[1].iPosY;
                videoOsdConfig.stItem[1].iPosX = 20;
                videoOsdConfig.stItem[1].iPosY = posY + verticalOffset;
                videoOsdConfig.stItem[1].iEnable = 0;
                newEnable = 1;
            } else {
                // With custom text in use, item 1 keeps its place and the new item goes one offset
                // away from it, disabled.
                posY = videoOsdConfig.stItem[1].iPosY + verticalOffset;
                newEnable = 0;
            }
        } else {
            // Item 1 is disabled here, so the new item is placed one offset away and stays
            // disabled.
            posY = videoOsdConfig.stItem[1].iPosY + verticalOffset;
            if (!isCustom) {
                videoOsdConfig.szCustomText = "123456";
                this.mpu.getMpuShareDate().setOsdCustomEdit(videoOsdConfig.szCustomText);
                this.mpu.getMpuShareDate().setOsdCustomEditPhoto(videoOsdConfig.szCustomText);
            }
            newEnable = 0;
        }
        // Item 1's scale is recomputed from its possibly moved position, e.g. posY 95 on a
        // 480-high camera gives 19.
        videoOsdConfig.stItem[1].iScaleX = videoOsdConfig.stItem[1].iPosX * 100 / iWidth;
        videoOsdConfig.stItem[1].iScaleY = videoOsdConfig.stItem[1].iPosY * 100 / iHeight;
        // The array grows by one, and the new slot is index 5 because this helper is only called
        // on five-item arrays.
        BVPU_OSD_CONFIG_ITEM[] osdConfigItems = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.stItem.length + 1];
        System.arraycopy(videoOsdConfig.stItem, 0, osdConfigItems, 0, videoOsdConfig.stItem.length);
        videoOsdConfig.stItem = osdConfigItems;
        videoOsdConfig.stItem[5] = new BVPU_OSD_CONFIG_ITEM();
        videoOsdConfig.stItem[5].iEnable = newEnable;
        videoOsdConfig.stItem[5].iRenderStyle = 1;
        videoOsdConfig.stItem[5].iPosX = posX;
        videoOsdConfig.stItem[5].iPosY = posY;
        // The new item's scale uses the same camera-size percentage as item 1.
        videoOsdConfig.stItem[5].iScaleX = posX * 100 / iWidth;
        videoOsdConfig.stItem[5].iScaleY = posY * 100 / iHeight;
        videoOsdConfig.stItem[5].szRenderText = Utils.getZFYInfoOSDText(this.mcu);
    }

    /**
     * 对老OSD配置添加状态项
     */
    private void oldOsdConfig_Add_OSD_ID_STATUS(BVPU_OSD_CONFIG videoOsdConfig) {

        // Appends the status item at index 6, disabled, at (20,300); only called when the array
        // currently holds six items.
        CameraParam mCameraParam = this.mcu.getCameraParam();
        int iWidth = mCameraParam.width;
        int iHeight = mCameraParam.height;
        BVPU_OSD_CONFIG_ITEM[] osdConfigItems = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.stItem.length + 1];
        System.arraycopy(videoOsdConfig.stItem, 0, osdConfigItems, 0, videoOsdConfig.stItem.length);
        videoOsdConfig.stItem = osdConfigItems;
        videoOsdConfig.stItem[6] = new BVPU_OSD_CONFIG_ITEM();
        videoOsdConfig.stItem[6].iEnable = 0;
        videoOsdConfig.stItem[6].iRenderStyle = 1;
        videoOsdConfig.stItem[6].iPosX = 20;
        videoOsdConfig.stItem[6].iPosY = 300;
        // 2000 and 30000 are the position times 100, e.g. on 1280x720 the scales are 1 and 41.
        videoOsdConfig.stItem[6].iScaleX = 2000 / iWidth;
        videoOsdConfig.stItem[6].iScaleY = 30000 / iHeight;
        // The text is the current battery percentage, the same value loadOSDConfig puts on item 7.
        videoOsdConfig.stItem[6].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";
    }

    /**
     * 对老OSD配置添加电池项
     */
    private void oldOsdConfig_Add_OSD_ID_BATTERY(BVPU_OSD_CONFIG videoOsdConfig) {
        // Appends the battery item at index 7, enabled, at (20,400); only called on seven-item
        // arrays.
        CameraParam mCameraParam = this.mcu.getCameraParam();

        int iWidth = mCameraParam.width;
        int iHeight = mCameraParam.height;
        BVPU_OSD_CONFIG_ITEM[] osdConfigItems = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.stItem.length + 1];
        System.arraycopy(videoOsdConfig.stItem, 0, osdConfigItems, 0, videoOsdConfig.stItem.length);
        videoOsdConfig.stItem = osdConfigItems;
        videoOsdConfig.stItem[7] = new BVPU_OSD_CONFIG_ITEM();
        videoOsdConfig.stItem[7].iEnable = 1;
        videoOsdConfig.stItem[7].iRenderStyle = 1;
        videoOsdConfig.stItem[7].iPosX = 20;
        videoOsdConfig.stItem[7].iPosY = 400;
        // 40000 is posY 400 times 100, e.g. 55 on a 720-high camera.
        videoOsdConfig.stItem[7].iScaleX = 2000 / iWidth;
        videoOsdConfig.stItem[7].iScaleY = 40000 / iHeight;
        videoOsdConfig.stItem[7].szRenderText = BVCommonUtils.getCurrentBatteryValue(context) + "%";

    }

    /**
     * 对老OSD配置添加设备状态列表项
     */
    private void oldOsdConfig_Add_OSD_ID_DEVICE_STATE_LIST(BVPU_OSD_CONFIG videoOsdConfig) {

        // Appends the device-state list at index 8, enabled. It needs no camera size because its
        // scale is the fixed full-width single-line marker.
        BVPU_OSD_CONFIG_ITEM[] osdConfigItems = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.stItem.length + 1];
        System.arraycopy(videoOsdConfig.stItem, 0, osdConfigItems, 0, videoOsdConfig.stItem.length);
        videoOsdConfig.stItem = osdConfigItems;
        videoOsdConfig.stItem[8] = new BVPU_OSD_CONFIG_ITEM();
        videoOsdConfig.stItem[8].iEnable = 1;
        videoOsdConfig.stItem[8].iRenderStyle = 1;
        videoOsdConfig.stItem[8].iPosX = 20;
        videoOsdConfig.stItem[8].iPosY = 410;
        videoOsdConfig.stItem[8].iScaleX = 100;
        videoOsdConfig.stItem[8].iScaleY = 1;//单行
        videoOsdConfig.stItem[8].szRenderText = "";
    }


    /**
     * 对老OSD配置添加地址项
     */
    private void oldOsdConfig_Add_OSD_ID_ADDRESS(BVPU_OSD_CONFIG videoOsdConfig) {
        // Appends the address item at index 9, disabled, at (20,420), giving the final length of
        // 10.
        CameraParam mCameraParam = this.mcu.getCameraParam();
        int iWidth = mCameraParam.width;
        int iHeight = mCameraParam.height;
        BVPU_OSD_CONFIG_ITEM[] osdConfigItems = new BVPU_OSD_CONFIG_ITEM[videoOsdConfig.stItem.length + 1];
        System.arraycopy(videoOsdConfig.stItem, 0, osdConfigItems, 0, videoOsdConfig.stItem.length);
        videoOsdConfig.stItem = osdConfigItems;
        videoOsdConfig.stItem[9] = new BVPU_OSD_CONFIG_ITEM();
        videoOsdConfig.stItem[9].iEnable = 0;
        videoOsdConfig.stItem[9].iRenderStyle = 1;
        videoOsdConfig.stItem[9].iPosX = 20;
        videoOsdConfig.stItem[9].iPosY = 420;
        // 42000 is posY 420 times 100, e.g. 38 on a 1080-high camera.
        videoOsdConfig.stItem[9].iScaleX = 2000 / iWidth;
        videoOsdConfig.stItem[9].iScaleY = 42000 / iHeight;
        videoOsdConfig.stItem[9].szRenderText = "";
    }

    /**
     * Playback delay settings, camera behaviour flags and the preview colour format, with a
     * fallback chosen from what the hardware supports.
     */
    private void loadVideoAudioSetting() {
        //播放效果
        this.mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth = this.sharedTools.getShareInt("mcu_play_effect_fluency", 3);
        // The fallbacks are a maximum delay of 5000 and a minimum of 500, written straight into
        // the network control param object.
        this.mcu.getMcuShareDate().getControlParamNetwork().iDelayMax = this.sharedTools.getShareInt("mcu_play_effect_max_delay", 5000);
        this.mcu.getMcuShareDate().getControlParamNetwork().iDelayMin = this.sharedTools.getShareInt("mcu_play_effect_min_delay", 500);
        this.mcu.getMcuShareDate().setbBackCameraAutoFocus(this.sharedTools.getShareBoolean("mcu_camera_auto_focus", true));
        this.mcu.getMcuShareDate().setPhoneCameraDegreeFix(this.sharedTools.getShareBoolean("mcu_phone_camera_degree_fix", IPhl.bPhoneCameraDegreeFix));
        this.mcu.getMcuShareDate().setbWhetherUserCamera2(this.sharedTools.getShareBoolean("mcu_whether_to_use_camera2", IPhl.useCamera2));//是否使用Camera2
        this.mcu.getMcuShareDate().setVideoStabilizationType(this.sharedTools.getShareString("mcp.video_stabilization.type", IPhl.videoStabilizationType));//录像防抖类型
        // The flag is read back from the share data just set above.
        if (!this.mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            //如果不是camera2那么录像分辨率就等于预览分辨率
            CameraParam param = this.mcu.getCameraParam();
            // Applies to the object returned by getCameraParam() and only in memory; the back
            // camera JSON saved earlier keeps its own record size.
            param.recordWidth = param.width;
            param.recordHeight = param.height;
        }

        // The fallback is 1 unless the supported list is empty or includes 19, in which case it is
        // 0; a stored value overrides either.
        int previewColorFormatDefault = 1;
        ArrayList<Integer> colorFormatList = CameraUtils.getSupportColorFormatList();
        // 未获取到支持列表或支持 YUV420Planar(19) 时默认 0
        if (colorFormatList.isEmpty() || colorFormatList.contains(19)) {
            previewColorFormatDefault = 0;
        }
        //预览颜色
        this.mcu.getMcuShareDate().setPreviewColorFormat(this.sharedTools.getShareInt("mcu_preview_color_format", previewColorFormatDefault));
        //USB音频
        this.mcu.getMcuShareDate().setbUseUSBAudio(this.sharedTools.getShareBoolean("mcu_use_usb_audio", false));
    }

    //声音回声参数
    private void loadApmParam() {
        // The APM param held in the share data is changed field by field; echo cancellation and
        // gain control fall back to on, and noise suppression falls back to the IPhl default.
        BVCU_ApmParam param = this.mcu.getMcuShareDate().getApmParam();
        param.bAecEnable = this.sharedTools.getShareBoolean("apm.aec.enable", true);
        param.bAgcEnable = this.sharedTools.getShareBoolean("apm.agc.enable", true);
        param.bNsEnable = this.sharedTools.getShareBoolean("apm.ns.enable.20260807", IPhl.apmNsEnable); //噪音抑制
        param.iAecDelay = this.sharedTools.getShareInt("apm.aec.delay", 100);
        param.iAecMode = this.sharedTools.getShareInt("apm.aec.mode", 2);
        // The stored value is an int, and the fallback of 10 is assigned to the fAgcDb field.
        param.fAgcDb = this.sharedTools.getShareInt("apm.agc.db", 10);
        param.iNsMode = this.sharedTools.getShareInt("apm.ns.mode", 2);
        param.iVadMode = this.sharedTools.getShareInt("apm.vad.mode", 2);


    }


    /**
     * 加载告警类型配置
     */
    private void loadAlarmTypeParam() {
        // Alarm type bit masks are filled from storage with IPhl or literal fallbacks. The two
        // key-action and storage-full masks may then gain one extra bit.
        AlarmTypeEntity entity = mcu.getMcuShareDate().getAlarmTypeEntity();
        // Storage-full and key-action fall back to IPhl masks; face and car fall back to 3.
        entity.iStorageFull = this.sharedTools.getShareInt("mcu.alarm.type.storage.full", IPhl.storageFullAlarmType);
        entity.iKeyAction = this.sharedTools.getShareInt("mcu.alarm.type.key.action", IPhl.iKeyAction);
        entity.iFace = this.sharedTools.getShareInt("mcu.alarm.type.face", 3);
        entity.iCar = this.sharedTools.getShareInt("mcu.alarm.type.car", 3);
        entity.iExtCameraMiss = this.sharedTools.getShareInt("mcu.alarm.type.external.camera.video.missing", 0);
        entity.networkTransfer = this.sharedTools.getShareInt("mcu.alarm.type.network.transfer", IPhl.networkTransferAlarmType);
        entity.crashDetection = this.sharedTools.getShareInt("mcu.alarm.type.crash.detection", 0);
        entity.crashDetectionSensitivityLevel = this.sharedTools.getShareInt("mcu.alarm.type.crash.detection.sensitivity.level", 0);
        //当前配置只有位 2 而没有 8、0x10、4 中任何一位时，按默认配置补上其中一位并重新保存
        if (sharedTools.getShareInt("mcu.alarm.type.key.action", -1) != -1) {//非首次启动
            // This runs only when the key is really stored, with -1 standing for absent. A mask
            // with bit 2 but none of 8, 0x10 or 4 gets one bit added: 8 if the IPhl default has
            // it, else 4, else 0x10. For example, stored 2 with an IPhl default of 6 becomes 6.
            // The result is saved, so the change happens once.
            if ((entity.iKeyAction & 2) == 2) {
                if ((entity.iKeyAction & 8) != 8) {
                    if ((entity.iKeyAction & 0x10) != 16) {
                        if ((entity.iKeyAction & 4) != 4) {
                            // The IPhl default decides which bit is added, not the stored value.
                            if ((IPhl.iKeyAction & 8) == 8) {
                                entity.iKeyAction |= 8;
                            } else if ((IPhl.iKeyAction & 4) == 4) {
                                entity.iKeyAction |= 4;
                            } else {
                                entity.iKeyAction |= 0x10;
                            }
                            //重新保存
                            sharedTools.setShareInt("mcu.alarm.type.key.action", entity.iKeyAction);
                        }
                    }
                }
            }
        }

        // The same rule applied to the storage-full mask, using the IPhl storage-full default to
        // pick the added bit.
        if (sharedTools.getShareInt("mcu.alarm.type.storage.full", -1) != -1) {//非首次启动
            if ((entity.iStorageFull & 2) == 2) {
                if ((entity.iStorageFull & 8) != 8) {
                    if ((entity.iStorageFull & 0x10) != 16) {
                        if ((entity.iStorageFull & 4) != 4) {
                            // As above, 8 is preferred, then 4, with 0x10 used when the default
                            // has neither.
                            if ((IPhl.storageFullAlarmType & 8) == 8) {
                                entity.iStorageFull |= 8;
                            } else if ((IPhl.storageFullAlarmType & 4) == 4) {
                                entity.iStorageFull |= 4;
                            } else {
                                entity.iStorageFull |= 0x10;
                            }
                            //重新保存
                            sharedTools.setShareInt("mcu.alarm.type.storage.full", entity.iStorageFull);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plate recognition flags go into the share data's existing param object. Only the upload flag
     * takes an IPhl fallback.
     */
    private void loadCarLicensePlateParam() {
        LocalCarLicensePlateParam param = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        param.bEnable = this.sharedTools.getShareBoolean("mcu.car.license.plate.enable", false);
        param.bUpload = this.sharedTools.getShareBoolean("mcu.car.license.plate.upload", IPhl.carUpload);
        param.bUploadAll = this.sharedTools.getShareBoolean("mcu.car.license.plate.upload.all", false);
        param.bAutoMode = this.sharedTools.getShareBoolean("mcu.car.license.plate.auto.mode", true);
        param.bManualMode = this.sharedTools.getShareBoolean("mcu.car.license.plate.manual.mode", false);
    }

    //连拍 BFTD
    public void loadBurstModeBFTD() {
        // Reads through mcu.getSharedTools() rather than the cached field; the maximum burst count
        // falls back to 5.
        boolean burstModeOpen = mcu.getSharedTools().getShareBoolean("mcu_burst_mode", false);//连拍
        mpu.getMpuShareDate().setBurstShotMode(burstModeOpen);
        int burstMaxNum = mcu.getSharedTools().getShareInt("mcu_burst_NUM", 5);//连拍最大数量
        mpu.getMpuShareDate().setBurstNum(burstMaxNum);//连拍最大数量
    }

    /**
     * The JSON config name, job and last icon path all fall back to empty strings.
     */
    public void loadConfigJsonConfig() {
        this.mcu.getMcuShareDate().setConfigJsonName(sharedTools.getShareString("mcp.config.json.name", ""));
        this.mcu.getMcuShareDate().setConfigJsonJob(sharedTools.getShareString("mcp.config.json.job", ""));
        this.mcu.getMcuShareDate().setLastIconFilePath(sharedTools.getShareString("mcp.last.icon.file.path", ""));
    }

    public void loadRTKConfig() {
        // An RTK param is set only when JSON is stored. The use-RTK flag is loaded separately and
        // can be on with no param restored.
        String rtkParamJson = sharedTools.getShareString("mcp.rtk.param", "");
        if (!TextUtils.isEmpty(rtkParamJson)) {
            RTKParam param = gson.fromJson(rtkParamJson, RTKParam.class);
            this.mcu.getMcuShareDate().setRtkParam(param);
        }
        this.mcu.getMcuShareDate().setUseRTK(sharedTools.getShareBoolean("mcp.use.rtk", false));
    }

    public void checkUpdate() {
        // The update-check flag falls back to off and the backup server type to 0.
        this.mpu.getMpuShareDate().setCheckUpdate(sharedTools.getShareBoolean("mcu_check_update", false));
        this.mpu.getMpuShareDate().setBackupServerType(sharedTools.getShareInt("backup_server_type", 0));
    }

    /**
     * The brand param comes from JSON when stored; otherwise it is built from the IPhl brand
     * defaults. It is not saved back.
     */
    public void loadBrandParam() {
        String brandParamJson = sharedTools.getShareString("mcp.brand.param", "");
        BrandParam brandParam = null;
        if (!TextUtils.isEmpty(brandParamJson)) {
            brandParam = gson.fromJson(brandParamJson, BrandParam.class);
        } else {
            brandParam = new BrandParam();
            brandParam.setEnable(IPhl.brandEnable);
            brandParam.setDisplayInterval(IPhl.brandDisplayInterval);
            brandParam.setBrightness(IPhl.brandBrightness);
            brandParam.setSetupType(IPhl.brandSetupType);
            brandParam.setBackground(IPhl.brandBackground);
        }
        // Gson returns null for JSON text that is the literal null. In that case the share data
        // keeps its previous brand param.
        if (brandParam != null) {
            this.mcu.getMcuShareDate().setBrandParam(brandParam);
        }
    }


}
