/*
 * Copies settings held in memory by the application's MCU and MPU shared-data objects into
 * key-value storage through SharedTools, one group of settings per public save method. Each method
 * reads the current values from getters and writes them under fixed string keys. Nested objects
 * such as camera parameters, the 28181 login parameters, RTK, brand and path parameters are turned
 * into JSON strings by one shared Gson instance. The application, MPU and SharedTools references
 * are taken once in the constructor, and getInstance caches the first instance in a static field.
 * Nothing is read back here, so each key string must match exactly whatever code later loads it.
 */
package com.mivibex.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.adapter.BVUSB_PUCFG_PathParam;
import com.mivibex.camera.CameraParam;
import com.mivibex.config.LocalProvider;
import com.mivibex.entity.AlarmTypeEntity;
import com.mivibex.entity.LocalCarLicensePlateParam;
import com.mivibex.sdk.bean.BVCU_ApmParam;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class MCUSaveConfig {
    /**
     * Used as the log tag by the two Log.i calls in saveAllPath and saveCheckUpdateConfig.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Cached by getInstance; once set, it is never replaced.
     */
    private static MCUSaveConfig mcuSaveConfig;
    private MCUApplication mcu;
    private MPUApplication mpu;
    private SharedTools sharedTools;
    private final Gson gson = new Gson();

    /**
     * The cast expects the application object to be an MCUApplication; any other application class
     * makes it throw ClassCastException. The MPU object and SharedTools are fetched once here, so
     * this instance keeps whichever objects the application returned at construction time.
     */
    public MCUSaveConfig(Context context) {
        this.mcu = (MCUApplication) context.getApplicationContext();
        this.mpu = mcu.getMPUApplication();
        this.sharedTools = mcu.getSharedTools();
    }

    /**
     * Only the context passed on the first call is used. Later calls return the cached instance
     * and ignore their argument.
     */
    public static MCUSaveConfig getInstance(Context context) {
        if (mcuSaveConfig == null) {
            mcuSaveConfig = new MCUSaveConfig(context);
        }
        return mcuSaveConfig;
    }


    /**************************** 保存MCU配置*************************/

    /**
     * 首页可见配置
     */
    public void savePrimaryItemVisibleConfig() {
        // Each home-page item visibility flag goes under its own key. Key styles are mixed: most
        // use a "mcu_primary_" prefix, some drop "primary", and one uses dots, so readers must
        // copy the exact strings.
        sharedTools.setShareBoolean("mcu_primary_login_item_visible", mcu.getMcuShareDate().isLoginItemVisible());
        sharedTools.setShareBoolean("mcu_primary_replay_item_visible", mcu.getMcuShareDate().isReplayItemVisible());
        sharedTools.setShareBoolean("mcu_primary_preview_item_visible", mcu.getMcuShareDate().isPreviewItemVisible());
        sharedTools.setShareBoolean("mcu_primary_fileretrieval_item_visible", mcu.getMcuShareDate().isFileretrievalItemVisible());
        sharedTools.setShareBoolean("mcu_primary_map_item_visible", mcu.getMcuShareDate().isMapItemVisible());
        sharedTools.setShareBoolean("mcu_primary_setting_item_visible", mcu.getMcuShareDate().isSettingItemVisible());
        sharedTools.setShareBoolean("mcu_primary_dispatch_item_visible", mcu.getMcuShareDate().isDispatchItemVisible());
        sharedTools.setShareBoolean("mcu_primary_special_group_item_visible", mcu.getMcuShareDate().isSpecialGroupItemVisible());
        sharedTools.setShareBoolean("mcu_primary_video_recording_item_visible", mcu.getMcuShareDate().isVideoRecordingItemVisible());
        sharedTools.setShareBoolean("mcu_primary_special_file_upload_visible", mcu.getMcuShareDate().isFileUploadItemVisible());
        sharedTools.setShareBoolean("mcu_primary_attendance_item_visible", mcu.getMcuShareDate().isAttendanceItemVisible());
        sharedTools.setShareBoolean("mcu_usb_flash_disk_mode_item_visible", mcu.getMcuShareDate().isUsbFlashDiskModeVisible());
        sharedTools.setShareBoolean("mcu_primary_task_item_visible", mcu.getMcuShareDate().isTaskItemVisible());
        sharedTools.setShareBoolean("mcu_apps_manager_item_visible", mcu.getMcuShareDate().isAppsVisible());
        sharedTools.setShareBoolean("mcu.brand.item.visible", mcu.getMcuShareDate().isBrandItemVisible());
        sharedTools.setShareBoolean("mcu_face_manager_item_visible", mcu.getMcuShareDate().isFaceManagerVisible());
    }

    /**
     * 保存存储相关配置
     */
    public void saveStorageConfig() {

        //是否自动传偷拍视频
        sharedTools.setShareBoolean("auto_video", mpu.getMpuShareDate().isAutoVideo());
        //是否循环存储
        sharedTools.setShareBoolean("circulating_storage", mpu.getMpuShareDate().isCirculatingStorage());
        //是否预录
        sharedTools.setShareBoolean("pre_record", mpu.getMpuShareDate().isPreRecord());

        //是否开启扩展录像
        sharedTools.setShareBoolean("extend_record", mpu.getMpuShareDate().isExtendRecord());


        //是否自动结束扩展录像
        sharedTools.setShareBoolean("auto_extend_record", mpu.getMpuShareDate().isbAutoExtendRecord());

        //是否输出日志到文件
        sharedTools.setShareBoolean("mcu_output_file", mcu.getMcuShareDate().isOutputLog());

        //日志自动存储天数
        sharedTools.setShareInt("mcu_log_save_day", mcu.getMcuShareDate().getLogSaveDay());

        //输出日志文件的等级
        sharedTools.setShareInt("mcu_output_min_level", mcu.getMcuShareDate().getMinLevelIndex());

        //是否扫码录像
        sharedTools.setShareBoolean("mcu.scan.record", mcu.getMcuShareDate().isScanRecord());

        //扫码录像是否否自定义文件名
        sharedTools.setShareBoolean("mcu.custom.record.file.name", mcu.getMcuShareDate().isCustomRecordFileName());

        //BA280扫码定位是否开启扫码摄像
        sharedTools.setShareBoolean("ba280.mcu.scan.record", mcu.getMcuShareDate().isBa280ScanRecord());

        //录像容器
        sharedTools.setShareInt("record_container", mpu.getMpuShareDate().isRecordContainer());
        //是否只存储在SD卡
        sharedTools.setShareBoolean("mpu_storage_sd_only", mpu.getMpuShareDate().isStorageSDOnly());
        // 视频文件存储格式
        sharedTools.setShareInt("mpu_file_format_type", mpu.getMpuShareDate().getFileFormatType());
        // 视频文件自定义名称
        sharedTools.setShareString("mpu_video_custom_name", mpu.getMpuShareDate().getVideoCustomName());
        // 照片相关存储格式
        sharedTools.setShareInt("mpu_photo_file_format_type", mpu.getMpuShareDate().getPhotoFileFormatType());
        // 照片相关自定义名称
        sharedTools.setShareString("mpu_photo_custom_name", mpu.getMpuShareDate().getPhotoCustomName());

        //是否自动清理文件
        sharedTools.setShareBoolean("mcp.auto.clear", mcu.getMcuShareDate().isAutoCleanFile());


        //文件加密开关
        sharedTools.setShareBoolean("file_encryption", mcu.getMcuShareDate().isFileEncryption());
        //最大容量
        sharedTools.setShareInt("mcp.max.capacity", mcu.getMcuShareDate().getMaxCapacity());
        //文件加密key
        sharedTools.setShareString("file_encryption_key_update2", mcu.getMcuShareDate().getFileEncryptionKey());
    }

    /**
     * 保存Ping配置
     */
    public void savePingConfig() {
        // The ping URL string is passed through unchanged, with no check for null or empty.
        sharedTools.setShareString("mcu.ping.url", mcu.getMcuShareDate().getPingUrl());
    }

    /**
     * Mixes sources: the upload frequency comes from the MCU share data and the GPS record flag
     * from the MPU share data.
     */
    public void saveGpsConfig() {
        //GPS定位上传频率
        sharedTools.setShareInt("gps_location_frequency", mcu.getMcuShareDate().getGpsLocationFrequency());
        //保存GPS录像开关
        sharedTools.setShareBoolean("gps.record", mpu.getMpuShareDate().isGpsRecord());
    }

    /**
     * Reads from both share-data objects. The password-protection flag is stored under the key
     * "password", while the password text goes under a different key, so the two must not be
     * confused when loading.
     */
    public void saveSystemConfig() {
        //手机自动开机
        sharedTools.setShareBoolean("mcu_auto_boot", mcu.getMcuShareDate().isAutoBoot());
        //自动登录
        sharedTools.setShareBoolean("mcu_auto_login", mcu.getMcuShareDate().isAutoLogin());
        //屏幕常亮
        sharedTools.setShareBoolean("mcu_screen_steady_on", mcu.getMcuShareDate().isScreenOn());
        //提示操作来源
        sharedTools.setShareBoolean("mcu_event_source_toast", mcu.getMcuShareDate().isEventSourceToast());
        //是否启动系统预览
        sharedTools.setShareBoolean("mpu_system_preview", mpu.getMpuShareDate().isSystemPreview());
        //断线提示音
        sharedTools.setShareBoolean("mcu_offline_prompt", mcu.getMcuShareDate().isOfflinePrompt());
        //静音模式
        sharedTools.setShareBoolean("mcu_quiet_mode", mcu.getMcuShareDate().isQuiteMode());
        //无光模式
        sharedTools.setShareBoolean("mcu_no_light_mode", mcu.getMcuShareDate().isNoLightMode());
        //红外自动切换
        sharedTools.setShareBoolean("mcu_auto_ircut", mpu.getMpuShareDate().isAutoIrCut());
        //密码保护是否开启
        sharedTools.setShareBoolean("password", mcu.getMcuShareDate().isOpenPasswordProtect());
        //保存登录密码
        sharedTools.setShareString("beso88", mcu.getMcuShareDate().getmPassword());
        //保存悬浮窗开关
        sharedTools.setShareBoolean("floating_function", mcu.getMcuShareDate().isFloatingFunctionSwitch());
        //保存流量统计开关
        sharedTools.setShareBoolean("mcp.flow.statistics", mcu.getMcuShareDate().isFlowStatistics());
        //是否使用新接口设置人脸框参数
        sharedTools.setShareBoolean("mcp.use.new.face.interface", mpu.getMpuShareDate().isUseNewFaceInterface());
    }

    /**
     * 保存设置相关参数
     */
    public void saveSettingConfig() {
        //启动页
        sharedTools.setShareInt("start_activity_index", mcu.getMcuShareDate().getStartActivity());
        //保存夜视模式的选择
        sharedTools.setShareInt("mpu.night.vision", mpu.getMpuShareDate().getNightVisionIndex());
        //本地预览视频横向布局设置
        sharedTools.setShareBoolean("mcu_preview_landscape", mcu.getMcuShareDate().isLandscapePreviewLayout());
    }

    /**
     * The picture upload address is stored as a string and its port as an int, so the pair must be
     * read back with matching getters.
     */
    public void saveOtherSettingConfig() {
        //是否上传图片到指定服务器
        sharedTools.setShareBoolean("upload_picture", mcu.getMcuShareDate().ismUploadPicture());
        //保存图片上传的服务器ipAddress
        sharedTools.setShareString("upload_picture_ip_address", mcu.getMcuShareDate().getmUploadPictureIpAddress());
        //保存图片上传的服务器端口号
        sharedTools.setShareInt("upload_picture_ip_port", mcu.getMcuShareDate().getmUploadPicturePortAddress());
        //保存预览模式的抽帧间隔
        sharedTools.setShareInt("preview_frames_interapte", mcu.getMcuShareDate().getmFrameInterapteNums());
    }

    /**
     * 保存平台接入相关参数
     */
    public void savePlatformConfig() {
        // The audio/video sync setting is stored as an int, while the photo sync setting written
        // next is a boolean, so each needs the matching read type.
        sharedTools.setShareInt("mpu.audio_video.sync", mpu.getMpuShareDate().getAutoAudioVideoSync());
        //保存照片同步开关的状态
        sharedTools.setShareBoolean("mpu.photo.sync", mpu.getMpuShareDate().isAutoPhotoSync());
        //保存是已经选择接入平台
        sharedTools.setShareInt("mcu_platform_index", mcu.getMcuShareDate().getPlatformIndex());
        //保存自动补传开关的状态
        sharedTools.setShareBoolean("mpu.auto.re.upload", mpu.getMpuShareDate().isAutoReUpload());
        //是否支持PTT
        sharedTools.setShareBoolean("mpu.ptt.hdx", mpu.getMpuShareDate().isPttHDXEnable());
        //保存同步删除文件开关的状态
        sharedTools.setShareBoolean("sync.file.delete", mpu.getMpuShareDate().isSyncFileDelete());

        //是否开启服务器转发
        sharedTools.setShareBoolean("transfer_video", mpu.getMpuShareDate().isbVideoTran());
        // Server forwarding of video and of voice are stored as two independent flags.
        sharedTools.setShareBoolean("transfer_voice", mpu.getMpuShareDate().isbVoiceTran());

        //设备心跳包发送间隔
        sharedTools.setShareInt("mpu_heardbeat_period", mpu.getMpuShareDate().getHeartbeatPeriod());

        //音视频启用加密
        sharedTools.setShareBoolean("mpu.platform.audio.video.encryption.enable", mcu.getMcuShareDate().getAudioVideoEncryptionParam().bEnable);
        // The enable flag and the key string come from separate calls to the same accessor and are
        // stored as two separate entries.
        sharedTools.setShareString("mpu.platform.audio.video.encryption.string", mcu.getMcuShareDate().getAudioVideoEncryptionParam().szKey);

        //http上传TCP与UDP连接配置
        sharedTools.setShareInt("dialog_tcp_udp", mcu.getMcuShareDate().getOverTCP());


        //是否启用接入平台TS文字转语音
        sharedTools.setShareBoolean("enable.platform.text.to.speech", mcu.getMcuShareDate().isPlatFormTextToSpeech());
        //是否启用进入基站省电模式
        sharedTools.setShareBoolean("low.power.enable", mpu.getMpuShareDate().isLowPowerEnable());
    }

    /**
     * 保存调度默认群组
     */
    public void saveDispatchDefaultGroup() {
        //保存调度电话默认群组
        sharedTools.setShareInt("dispatch_call_default_mode", mcu.getMcuShareDate().getDispatchCallDefaultGroupMode());
        // The call group's join, auto-start and auto-agree options are stored as ints, and its
        // password as a string.
        sharedTools.setShareInt("dispatch_call_default_join", mcu.getMcuShareDate().getDispatchCallDefaultGroupJoin());
        sharedTools.setShareInt("dispatch_call_default_auto_start", mcu.getMcuShareDate().getDispatchCallDefaultGroupAutoStart());
        sharedTools.setShareInt("dispatch_call_default_auto_agree", mcu.getMcuShareDate().getDispatchCallDefaultGroupAutoAgree());
        // The group password string is written as returned, with no check for null.
        sharedTools.setShareString("dispatch_call_default_password", mcu.getMcuShareDate().getDispatchCallDefaultGroupPassword());


        //保存调度消息默认群组
        sharedTools.setShareInt("dispatch_message_default_mode", mcu.getMcuShareDate().getDispatchMessageDefaultGroupMode());
        // Same five settings as the call group, for the message group, under keys with "message"
        // in place of "call".
        sharedTools.setShareInt("dispatch_message_default_join", mcu.getMcuShareDate().getDispatchMessageDefaultGroupJoin());
        sharedTools.setShareInt("dispatch_message_default_auto_start", mcu.getMcuShareDate().getDispatchMessageDefaultGroupAutoStart());
        sharedTools.setShareInt("dispatch_message_default_auto_agree", mcu.getMcuShareDate().getDispatchMessageDefaultGroupAutoAgree());
        // The message group password is stored as a string, like the call group's.
        sharedTools.setShareString("dispatch_message_default_password", mcu.getMcuShareDate().getDispatchMessageDefaultGroupPassword());
    }

    /**
     * The authentication type and parameter are stored as two plain strings.
     */
    public void saveAuthParam() {
        //对接平台认证参数
        sharedTools.setShareString("auth.type", mcu.getAuthEntity().getAuthType());
        //对接平台认证参数
        sharedTools.setShareString("auth.param", mcu.getAuthEntity().getAuthParam());
    }


    /**
     * 保存音视频参数配置
     */
    public void saveMediaParam() {
        // Camera slots are read by index and stored by name: 0 goes to back, 1 to front, 3 to wifi
        // and 2 to ext. Each object becomes JSON; if a slot returns null, Gson writes the string
        // "null".
        CameraParam cameraParam = mcu.getCameraParam(0);
        sharedTools.setShareString("back_camera_param", gson.toJson(cameraParam));
        // Reuses the same local variable for each slot, so each toJson call must come right after
        // its own getCameraParam call.
        cameraParam = mcu.getCameraParam(1);
        sharedTools.setShareString("front_camera_param", gson.toJson(cameraParam));
        cameraParam = mcu.getCameraParam(3);
        sharedTools.setShareString("wifi_camera_param", gson.toJson(cameraParam));
        cameraParam = mcu.getCameraParam(2);
        sharedTools.setShareString("ext_camera_param", gson.toJson(cameraParam));

        // The chosen camera index is stored as a plain int next to the per-slot JSON entries.
        sharedTools.setShareInt("mpu_camera_index", mcu.getCameraIndex());
        //前摄像头旋转角度
        sharedTools.setShareInt("front_camera_rotate_index", mpu.getMpuShareDate().getFrontCameraRotateIndex());
        //后摄像头旋转角度
        sharedTools.setShareInt("back_camera_rotate_index", mpu.getMpuShareDate().getBackCameraRotateIndex());
        //USB摄像头旋转角度
        sharedTools.setShareInt("wifi_camera_rotate_index", mpu.getMpuShareDate().getWifiCameraRotateIndex());
        //外接摄像头旋转角度
        sharedTools.setShareInt("extcam_camera_rotate_index", mpu.getMpuShareDate().getExtcamCameraRotateIndex());
        //自动对焦摄像头角度
        sharedTools.setShareInt("af_camera_rotate_index", mpu.getMpuShareDate().getAfCameraRotateIndex());
        //视频码率调整建议开启
        sharedTools.setShareBoolean("mpu_suggest_bitrate", mcu.getMcuShareDate().isSuggestBitrate());
        //自动修改比特率
        sharedTools.setShareBoolean("mpu_auto_change_bitrate", mcu.getMcuShareDate().isAutoChangeBitrate());
        //是否开启录像码率调整建议
        sharedTools.setShareBoolean("mpu_record_suggest_bitrate", mcu.getMcuShareDate().isSuggestRecordBitrate());
        //自动增益开关
        sharedTools.setShareBoolean("mcu_agc_enable", mcu.getMcuShareDate().isAgcEnable());
        //保存自动增益
        sharedTools.setShareInt("mcu_agc_param_num", mcu.getMcuShareDate().getAgcParamNum());
        //保存播放流畅度
        sharedTools.setShareInt("mcu_play_effect_fluency", mcu.getMcuShareDate().getControlParamNetwork().iDelayVsSmooth);
        //保存播放实时
        sharedTools.setShareInt("mcu_play_effect_max_delay", mcu.getMcuShareDate().getControlParamNetwork().iDelayMax);
        //保存播放最小延迟
        sharedTools.setShareInt("mcu_play_effect_min_delay", mcu.getMcuShareDate().getControlParamNetwork().iDelayMin);
        // Writes the audio-processing group under its own "apm." keys, in the middle of the media
        // settings.
        saveApmParam();
        // The record, transmit, transmit-audio and RTSP-audio encode settings are all stored as
        // ints under separate keys.
        sharedTools.setShareInt("mcu_record_encode", mpu.getMpuShareDate().getRecordEncode());
        sharedTools.setShareInt("mcu_tran_encode", mpu.getMpuShareDate().getTransEncode());
        sharedTools.setShareInt("mcu_tran_audio_encode", mpu.getMpuShareDate().getTransAudioEncode());
        sharedTools.setShareInt("mcu_rtsp_audio_encode", mpu.getMpuShareDate().getTransAudioEncodeRtsp());

        // The record bitrate mode is stored as an int.
        sharedTools.setShareInt("mcu_record_video_bitrate_mode", mpu.getMpuShareDate().getRecordBitrateMode());

        // The display scale is stored as a string.
        sharedTools.setShareString("display_scale", mpu.getMpuShareDate().getDisplayScale());

        //后置摄像头是否使用AF对焦
        sharedTools.setShareBoolean("mcu_camera_auto_focus", mcu.getMcuShareDate().isbBackCameraAutoFocus());
        //是否开启手机摄像头360度校正
        sharedTools.setShareBoolean("mcu_phone_camera_degree_fix", mcu.getMcuShareDate().isPhoneCameraDegreeFix());

        //是否使用camera2
        sharedTools.setShareBoolean("mcu_whether_to_use_camera2", mcu.getMcuShareDate().isbWhetherUserCamera2());
        //保存确定是否启用随机帧
        sharedTools.setShareBoolean("mpu_random_frame_update", mcu.getMcuShareDate().isRandomFrame());

        //保存预览颜色格式
        sharedTools.setShareInt("mcu_preview_color_format", mcu.getMcuShareDate().getPreviewColorFormat());
    }

    /**
     * 保存OSD配置
     */
    public void saveOSDConfig() {
        // The MPU object already supplies the video and photo OSD settings as strings, so they are
        // stored as-is with no Gson step.
        sharedTools.setShareString("osd.config", mpu.getOSDConfigString());
        // Photo OSD settings are kept apart from video OSD settings under their own key.
        sharedTools.setShareString("photo.osd.config", mpu.getPhotoOSDConfigString());
        //水印显示位置和内容配置
        sharedTools.setShareInt("osd.type", mpu.getMpuShareDate().isOSDType());
        //USER Name OSDEnable状态
        sharedTools.setShareBoolean("enable.user.name.osd", mpu.getMpuShareDate().isbUserNameOSDEnable());
        //Device Name OSDEnable状态
        sharedTools.setShareBoolean("enable.device.name.osd", mpu.getMpuShareDate().isbDeviceNameOSDEnable());
        //Police Id OSDEnable状态
        sharedTools.setShareBoolean("enable.police.id.osd", mpu.getMpuShareDate().isbPoliceIdOSDEnable());
        //Device ID OSDEnable状态
        sharedTools.setShareBoolean("enable.device.id.osd", mpu.getMpuShareDate().isbDeviceIdOSDEnable());
    }


    /**
     * 保存PU参数配置
     */
    public void saveLoginParam() {
        //UA登录
        sharedTools.setShareBoolean("mcu_ua_login_enable", mcu.getMcuShareDate().isUaLoginEnable());
        //是否使用端口号
        sharedTools.setShareBoolean("mcu_default_port", mcu.getMcuShareDate().isbDefaultPort());
        //设置RTSP端口号
        sharedTools.setShareInt("mcu_rtsp_port", mcu.getMcuShareDate().getRtspDefaultPort());
        //设置RTSP推流地址的后缀名
        sharedTools.setShareString("mcu_rtsp_suffix", mcu.getMcuShareDate().getRtspDefaultSuffix());
    }


    /**
     * 保存车机的camera参数
     */
    public void saveExtcamTempParam() {
        // Slot 2 is the same camera that saveMediaParam stores as "ext_camera_param". Here four of
        // its fields are copied out as separate ints. Because the fields are read directly,
        // getCameraParam(2) must not return null.
        CameraParam extcamCameraParam = mcu.getCameraParam(2);
        sharedTools.setShareInt("extcam_temp_width", extcamCameraParam.width);
        sharedTools.setShareInt("extcam_temp_height", extcamCameraParam.height);
        sharedTools.setShareInt("extcam_temp_frameRate", extcamCameraParam.outputFrameRate);
        // The video source format is stored beside the size and frame rate.
        sharedTools.setShareInt("extcam_temp_videoSourceFormat", extcamCameraParam.videoSourceFormat);
        /*车机摄像头选中的曝光模式*/
        sharedTools.setShareInt("extcam_exposure_mode", mpu.getMpuShareDate().getExposureMode());
        //车机摄像头选中的曝光值
        sharedTools.setShareInt("extcam_exposure_time", mpu.getMpuShareDate().getCurExposureTime());

        // The gain is stored next to the exposure mode and time, taken from the MPU share data.
        sharedTools.setShareInt("extcam_gain", mpu.getMpuShareDate().getCurGain());
    }

    /**
     * Turns the info object into JSON under "zfy_info".
     */
    private void saveZFYInfo() {
        BVCU_PUCFG_ZFYInfo mZFYInfo = mpu.getMpuShareDate().getmZFYInfo();
        // Passing the class makes Gson use that declared type's fields rather than those of the
        // runtime class.
        String mZFYInfoString = gson.toJson(mZFYInfo, BVCU_PUCFG_ZFYInfo.class);
        sharedTools.setShareString("zfy_info", mZFYInfoString);
    }


    /**
     * The APM object is read once and its fields are accessed directly, so getApmParam must not
     * return null.
     */
    private void saveApmParam() {
        BVCU_ApmParam apmParam = mcu.getMcuShareDate().getApmParam();
        sharedTools.setShareBoolean("apm.aec.enable", apmParam.bAecEnable);
        sharedTools.setShareBoolean("apm.agc.enable", apmParam.bAgcEnable);
        sharedTools.setShareBoolean("apm.ns.enable.20260807", apmParam.bNsEnable);
        sharedTools.setShareInt("apm.aec.delay", apmParam.iAecDelay);
        sharedTools.setShareInt("apm.aec.mode", apmParam.iAecMode);
        // The float gain is cast to int, which drops the fraction toward zero: 9.7 becomes 9 and
        // -3.5 becomes -3. The fractional part is not stored.
        sharedTools.setShareInt("apm.agc.db", (int) apmParam.fAgcDb);
        sharedTools.setShareInt("apm.ns.mode", apmParam.iNsMode);
        sharedTools.setShareInt("apm.vad.mode", apmParam.iVadMode);

        // This system AEC flag comes from the MCU share data, not from the APM object, so it is
        // kept apart from "apm.aec.enable".
        sharedTools.setShareBoolean("mcu_system_aec_enable", mcu.getMcuShareDate().isAecEnable());
    }


    /**
     * The whole 28181 login parameter object becomes one JSON string, followed by separate 28181
     * flags.
     */
    public void save28181Config() {
        String config = gson.toJson(mcu.getMcuShareDate().getLogin28181Param());
        // If the login parameter is null, the stored value is Gson's "null".
        sharedTools.setShareString("28181_login_param", config);
        //是否使能PTT半双工对讲
        sharedTools.setShareBoolean("ptt.hdx.28181", mpu.getMpuShareDate().isPttHDX28181Enable());
        //是否自动发送GPS中心服务器
        sharedTools.setShareBoolean("auto.send.gps", mpu.getMpuShareDate().isAutoSendGps());
        //28181自动注册
        sharedTools.setShareBoolean("enable.refresh.register", mpu.getMpuShareDate().isRefreshRegister());
        // The first-data-type flag is stored as a boolean.
        sharedTools.setShareBoolean("enable.first.data.type", mpu.getMpuShareDate().isFirstDataType());
        //是否启用复合流
        sharedTools.setShareBoolean("enable.compound.stream", mpu.getMpuShareDate().isEnableComStream());
        //是否使用PS封装推AAC流
        sharedTools.setShareBoolean("intercom.use.ps.28181", mpu.getMpuShareDate().isUsePsCodeStream28181());
        // The UDP port reuse flag for 28181 is stored as a boolean.
        sharedTools.setShareBoolean("udp.port.reuse.28181", mpu.getMpuShareDate().isUdpPortReuse28181());
        //是否使用平台默认编码参数
        sharedTools.setShareBoolean("use.platform.encode.28181", mpu.getMpuShareDate().isUsePlatformParam28181());
        //是否开启音频警情通道
        sharedTools.setShareBoolean("enable.audio.alarm.channel.28181", mpu.getMpuShareDate().isEnableAudioAlarmChannel28181());

        //是否使用28181-2022版本logo
        sharedTools.setShareBoolean("use.2022.version.logo.28181", mpu.getMpuShareDate().isUse28181VersionLogo());
        //是否启用PS流同时传输音频流
        sharedTools.setShareBoolean("enable.ps.audio.merge.28181", mpu.getMpuShareDate().isEnablePSAudioMerge());
        //是否开始时间校准
        sharedTools.setShareBoolean("enable.time.adjustment.28181", mpu.getMpuShareDate().isEnable28181TimeAdjustment());

    }


    /**
     * 报警类型
     */
    public void saveAlarmTypeConfig() {
        // Every alarm type field is an int read directly from the entity, so getAlarmTypeEntity
        // must not return null.
        AlarmTypeEntity alarmTypeEntity = mcu.getMcuShareDate().getAlarmTypeEntity();
        sharedTools.setShareInt("mcu.alarm.type.storage.full", alarmTypeEntity.iStorageFull);
        sharedTools.setShareInt("mcu.alarm.type.key.action", alarmTypeEntity.iKeyAction);
        sharedTools.setShareInt("mcu.alarm.type.face", alarmTypeEntity.iFace);
        sharedTools.setShareInt("mcu.alarm.type.car", alarmTypeEntity.iCar);
        sharedTools.setShareInt("mcu.alarm.type.external.camera.video.missing", alarmTypeEntity.iExtCameraMiss);

        // The network transfer alarm setting is stored as an int.
        sharedTools.setShareInt("mcu.alarm.type.network.transfer", alarmTypeEntity.networkTransfer);

        // Crash detection and its sensitivity level are stored as two separate ints.
        sharedTools.setShareInt("mcu.alarm.type.crash.detection", alarmTypeEntity.crashDetection);
        sharedTools.setShareInt("mcu.alarm.type.crash.detection.sensitivity.level", alarmTypeEntity.crashDetectionSensitivityLevel);
    }

    /**
     * "low.power.enable" is also written by savePlatformConfig, from the same getter, so either
     * method stores the current value under that key.
     */
    public void savePowerConfig() {
        //是否启用进入基站省电模式
        sharedTools.setShareBoolean("low.power.enable", mpu.getMpuShareDate().isLowPowerEnable());
        //进入基站省电模式的抓拍间隔
        sharedTools.setShareInt("low.power.price2", mpu.getMpuShareDate().getLowPowerPrice());
    }


    /**
     * Five plate-recognition flags are read from one object, which must not be null.
     */
    public void saveCarLicensePlateParam() {
        LocalCarLicensePlateParam localCarLicensePlateParam = mcu.getMcuShareDate().getLocalCarLicensePlateParam();
        sharedTools.setShareBoolean("mcu.car.license.plate.enable", localCarLicensePlateParam.bEnable);
        sharedTools.setShareBoolean("mcu.car.license.plate.upload", localCarLicensePlateParam.bUpload);
        sharedTools.setShareBoolean("mcu.car.license.plate.upload.all", localCarLicensePlateParam.bUploadAll);
        sharedTools.setShareBoolean("mcu.car.license.plate.auto.mode", localCarLicensePlateParam.bAutoMode);
        // The manual-mode flag is stored independently of the auto-mode flag, so both can be
        // written as true or both as false.
        sharedTools.setShareBoolean("mcu.car.license.plate.manual.mode", localCarLicensePlateParam.bManualMode);
    }


    /**
     * 保存共享路径
     */
    public void saveAllPath(Context context) {
        // The shared storage path comes from MCUPath and is then packed together with the fixed
        // config and update paths.
        String sharePath = MCUPath.saveAllStoragePath(context);

        // A new object is built on each call; only the three path fields below are set, and any
        // others keep their defaults.
        BVUSB_PUCFG_PathParam bvusb_pucfg_pathParam = new BVUSB_PUCFG_PathParam();

        bvusb_pucfg_pathParam.szZFYConfigPath = MCUPath.MCU_PATH_CONFIG;
        bvusb_pucfg_pathParam.szZFYStoragePath = sharePath;
        bvusb_pucfg_pathParam.szZFYUpdatePath = MCUPath.MCU_PATH_UPDATE;

        // The path JSON is built once and the same string is used for storage, the log line and
        // LocalProvider.
        String pathString = gson.toJson(bvusb_pucfg_pathParam, BVUSB_PUCFG_PathParam.class);
        sharedTools.setShareString("mcp.share.path", pathString);
        // Logs the full path JSON after it has been stored.
        Log.i(TAG, "MCP saveAllPath pathString:" + pathString);
        // Passes the same JSON to LocalProvider after it is stored, so both hold matching text.
        LocalProvider.getInstance().setSharePath(pathString);
    }

    /**
     * 保存自动更新
     */
    public void saveCheckUpdateConfig() {
        //是否启动自动更新
        sharedTools.setShareBoolean("mcu_check_update", mpu.getMpuShareDate().isCheckUpdate());
        //更新服务器类型
        sharedTools.setShareInt("backup_server_type", mpu.getMpuShareDate().getBackupServerType());
        // Calls the getter again, so the logged flag is a separate read from the one stored above.
        Log.i(TAG, "MCPisCheckUpdate()" + mpu.getMpuShareDate().isCheckUpdate());
    }

    /**
     * The RTMP URL is stored as a plain string.
     */
    public void saveRTMP() {
        //RTMP推流
        sharedTools.setShareString("mcu_rtmp_url", mcu.getMcuShareDate().getSzRtmpUrl());
    }

    /**
     * The RTSP authentication switch, the username and the password are stored as three separate
     * entries.
     */
    public void saveOnvifParam() {
        //保存开启onvif显示或不显示自定义参数
        sharedTools.setShareBoolean("mcu_use_rtsp_auth", mcu.getMcuShareDate().isbUseRtspAuth());
        //保存onvif用户名和密码
        sharedTools.setShareString("mcu_rtsp_username", mcu.getMcuShareDate().getRtspUsername());
        // The RTSP password string is written as returned by the getter.
        sharedTools.setShareString("mcu_rtsp_password", mcu.getMcuShareDate().getRtspPassword());
        //保存onvif登录密码
        sharedTools.setShareString("mcp.onvif.user.password", mcu.getMcuShareDate().getOnvifUserPassword());
    }

    /**
     * Only the RTK parameters are stored here, as JSON. The on/off switch is written separately by
     * saveUseRTK, so both calls are needed to store a full RTK change.
     */
    public void saveRTKParam() {
        sharedTools.setShareString("mcp.rtk.param", gson.toJson(mcu.getMcuShareDate().getRtkParam()));
    }

    /**
     * Stores only the RTK switch and leaves the RTK parameter JSON untouched.
     */
    public void saveUseRTK() {
        sharedTools.setShareBoolean("mcp.use.rtk", mcu.getMcuShareDate().isUseRTK());
    }

    /**
     * Turns the brand parameters into one JSON string, which is "null" if the getter returns null.
     */
    public void saveBrandParam() {
        sharedTools.setShareString("mcp.brand.param", gson.toJson(mcu.getMcuShareDate().getBrandParam()));
    }

    /**************************** 保存MPU配置 **********************/

    public void savePhotoConfig() {
        // The MPU object supplies the snapshot parameters as a ready string, which is stored
        // unchanged.
        sharedTools.setShareString("camera_snapshot_param", mpu.getSnapshotParamString());
    }



}
