/*
 * Keeps the device's recording, photo, OSD, camera, streaming, battery, upgrade and upload
 * settings in memory for the running app, as plain fields behind getters and setters. The
 * constructor takes the Context, casts its application context to MCUApplication and builds a
 * SharedTools, so both are ready before any setter runs. Three setters (setRecord, setAudio,
 * setPreRecord) also call startAlarm on the application's connection service when one exists.
 * Three others (setGpsEnable, setBaseStation, setNightVisionIndex) also write their value through
 * sharedTools. setRestartStatus and getRestartStatus pack the record, audio and storage-mark flags
 * into one int kept in shared storage, so they survive a restart.
 */
package com.mivibex.common;

import android.content.Context;

import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.entity.AllRecordFileSavePath;
import com.mivibex.entity.FTPParam;
import com.mivibex.entity.FTPSetting;
import com.mivibex.entity.KeyCodeConfigEntity;
import com.mivibex.entity.UpgradeStateEntity;
import com.mivibex.service.MCUApplication;

/**
 * Turns off unused-member warnings for the whole class, so getters and setters that nothing calls
 * raise no warnings.
 */
@SuppressWarnings("unused")
public class MPUShareDate {

    /**
     * Three auto-sync levels as plain ints. Nothing in this class checks that autoAudioVideoSync
     * holds one of them, so setAutoAudioVideoSync stores any int as given.
     */
    public static final int AUTO_SYNC_NONE = 0;
    public static final int AUTO_SYNC_KEY_FILES = 1;
    public static final int AUTO_SYNC_ALL_FILES = 2;

    /**
     * Values compared against fileUploadProtocol by isMiviBexUpload and isFTPUpload.
     */
    public static final int FILE_UPLOAD_PROTOCOL_SMART_EYE = 0;
    /**
     * Any fileUploadProtocol other than 0 or 1 makes isMiviBexUpload and isFTPUpload both return
     * false.
     */
    public static final int FILE_UPLOAD_PROTOCOL_FTP = 1;

    /**
     * The first four flags are set to false explicitly. Fields below with no initializer get Java
     * defaults: false, 0 or null.
     */
    private boolean bRecord = false;
    private boolean bAudio = false;
    private boolean bPhoto = false;
    private boolean isTimePhoto = false;
    private boolean bPreRecord;
    private boolean bExtendRecord;
    private boolean bEnhancePhoto;
    private int iVideoEncoderType;
    private int recordContainer;
    private int extendRecordTime;
    private int storageTime;
    private int preRecordTime;
    private int remainStorageSpaceAlarmValue;
    private boolean burstShot;
    private int burstNum;
    private boolean bCirculatingStorage;
    private int nightVisionIndex;
    private boolean osdCustomText;
    private String osdCustomEdit;
    private String osdCustomEditPhoto;
    private int osdVideoTextSizeEdit;
    private int osdPhotoTextSizeEdit;
    private boolean photoCustom;
    private int osdType;
    /**
     * Starts null and is only created by getAllRecordFileSavePath. Code in this class must go
     * through that getter, not read the field directly.
     */
    private AllRecordFileSavePath allRecordFileSavePath;
    private boolean autoVideo;
    private boolean autoAudio;
    private boolean bAutoExtendRecord;
    /**
     * Until a battery update arrives, getBatteryValue returns 100 and getBatteryStatus returns -1,
     * so callers can't tell a real full battery from the starting value by the level alone.
     */
    private int batteryValue = 100;
    private int batteryStatus = -1;
    private boolean gpsRecord;
    private boolean autoPhotoSync;
    private int autoAudioVideoSync;
    /**
     * Set only in the constructor from the application context. The three notifying setters read
     * it, so it is non-null by the time they can be called.
     */
    private MCUApplication mcu;
    private boolean autoReUpload;
    private boolean pttHDXEnable;
    private boolean syncFileDelete;
    private int frontCameraRotateIndex;
    private int backCameraRotateIndex;
    private int wifiCameraRotateIndex;
    private boolean systemPreview;
    /**
     * Created eagerly, so getmZFYInfo returns a usable object before any setter runs, unless
     * setmZFYInfo is later given null.
     */
    private BVCU_PUCFG_ZFYInfo mZFYInfo = new BVCU_PUCFG_ZFYInfo();

    public int getBackupServerType() {
        return backupServerType;
    }

    public void setBackupServerType(int backupServerType) {
        this.backupServerType = backupServerType;
    }

    public int getHeartbeatPeriod() {
        return heartbeatPeriod;
    }

    public void setHeartbeatPeriod(int heartbeatPeriod) {
        this.heartbeatPeriod = heartbeatPeriod;
    }

    /**
     * Declared below their accessors, which Java allows. Both start at 0 until set.
     */
    private int backupServerType;
    private int heartbeatPeriod;

    public boolean isRecord() {
        return bRecord;
    }

    /**
     * The flag is stored before the service is notified, so a read of isRecord during startAlarm
     * on the same thread already sees the new value. When getConnection returns null, only the
     * flag changes and no alarm call is made.
     */
    public void setRecord(boolean bRecord) {
        this.bRecord = bRecord;
        if (mcu.getConnection() != null)
            mcu.getConnection().getService().startAlarm();
    }

    public boolean isAudio() {
        return bAudio;
    }

    /**
     * Same pattern as setRecord: store the flag first, then call startAlarm only if a connection
     * exists.
     */
    public void setAudio(boolean bAudio) {
        this.bAudio = bAudio;
        if (mcu.getConnection() != null)
            mcu.getConnection().getService().startAlarm();
    }

    public boolean isPhoto() {
        return bPhoto;
    }

    /**
     * Unlike setRecord and setAudio, this only stores the flag and triggers no service call.
     */
    public void setPhoto(boolean photo) {
        bPhoto = photo;
    }

    public boolean isTimePhoto() {
        return isTimePhoto;
    }

    public void setTimePhoto(boolean isTimePhoto) {
        this.isTimePhoto = isTimePhoto;
    }

    public boolean isPreRecord() {
        return bPreRecord;
    }

    /**
     * Like setRecord, this notifies the service through startAlarm after storing the flag, but
     * only when a connection exists.
     */
    public void setPreRecord(boolean preRecord) {
        bPreRecord = preRecord;
        if (mcu.getConnection() != null)
            mcu.getConnection().getService().startAlarm();
    }

    public boolean isExtendRecord() {
        return bExtendRecord;
    }

    public void setExtendRecord(boolean bExtendRecord) {
        this.bExtendRecord = bExtendRecord;
    }

    public void setRecordContainer(int recordContainer) {
        this.recordContainer = recordContainer;
    }

    /**
     * Returns the int stored by setRecordContainer. Despite the is-prefix, it is not a boolean
     * test.
     */
    public int isRecordContainer() {
        return recordContainer;
    }

    public int getiVideoEncoderType() {
        return iVideoEncoderType;
    }

    /**
     * The parameter is named for codec type but is stored as-is into iVideoEncoderType. Getter and
     * setter share that one field.
     */
    public void setiVideoEncoderType(int iVideoCodecType) {
        this.iVideoEncoderType = iVideoCodecType;
    }

    public int getExtendRecordTime() {
        return extendRecordTime;
    }

    public void setExtendRecordTime(int extendRecordTime) {
        this.extendRecordTime = extendRecordTime;
    }

    public int getStorageTime() {
        return storageTime;
    }

    public void setStorageTime(int storageTime) {
        this.storageTime = storageTime;
    }

    public int getPreRecordTime() {
        return preRecordTime;
    }

    public void setPreRecordTime(int preRecordTime) {
        this.preRecordTime = preRecordTime;
    }

    public int getRemainStorageSpaceAlarmValue() {
        return remainStorageSpaceAlarmValue;
    }

    /**
     * No range check is made here. The value is stored exactly as passed and read back unchanged
     * by the getter.
     */
    public void setRemainStorageSpaceAlarmValue(int remainStorageSpaceAlarmValue) {
        this.remainStorageSpaceAlarmValue = remainStorageSpaceAlarmValue;
    }

    public boolean isBurstShotMode() {
        return burstShot;
    }

    public void setBurstShotMode(boolean burstShot) {
        this.burstShot = burstShot;
    }

    public int getBurstNum() {
        return burstNum;
    }

    /**
     * Zero or negative counts are stored as given. Any limit must be enforced by the caller.
     */
    public void setBurstNum(int burstNum) {
        this.burstNum = burstNum;
    }

    public boolean isCirculatingStorage() {
        return bCirculatingStorage;
    }

    public void setCirculatingStorage(boolean bCirculatingStorage) {
        this.bCirculatingStorage = bCirculatingStorage;
    }

    public boolean isOsdCustomText() {
        return osdCustomText;
    }

    public void setOsdCustomText(boolean osdCustomText) {
        this.osdCustomText = osdCustomText;
    }

    public String getOsdCustomEdit() {
        return osdCustomEdit;
    }

    public void setOsdCustomEdit(String osdCustomEdit) {
        this.osdCustomEdit = osdCustomEdit;
    }

    public String getOsdCustomEditPhoto() {
        return osdCustomEditPhoto;
    }

    public void setOsdCustomEditPhoto(String osdCustomEditPhoto) {
        this.osdCustomEditPhoto = osdCustomEditPhoto;
    }

    public int getOsdVideoTextSizeEdit() {
        return osdVideoTextSizeEdit;
    }

    public void setOsdVideoTextSizeEdit(int osdVideoTextSizeEdit) {
        this.osdVideoTextSizeEdit = osdVideoTextSizeEdit;
    }

    public int getOsdPhotoTextSizeEdit() {
        return osdPhotoTextSizeEdit;
    }

    public void setOsdPhotoTextSizeEdit(int osdPhotoTextSizeEdit) {
        this.osdPhotoTextSizeEdit = osdPhotoTextSizeEdit;
    }

    public boolean isPhotoCustom() {
        return photoCustom;
    }

    public void setPhotoCustom(boolean photoCustom) {
        this.photoCustom = photoCustom;
    }

    public boolean isAutoVideo() {
        return autoVideo;
    }

    public void setAutoVideo(boolean autoVideo) {
        this.autoVideo = autoVideo;
    }

    public boolean isAutoAudio() {
        return autoAudio;
    }

    public void setAutoAudio(boolean autoAudio) {
        this.autoAudio = autoAudio;
    }

    public boolean isbAutoExtendRecord() {
        return bAutoExtendRecord;
    }

    public void setbAutoExtendRecord(boolean bAutoExtendRecord) {
        this.bAutoExtendRecord = bAutoExtendRecord;
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    /**
     * The level is not clamped, so values outside 0 to 100 pass straight through to
     * getBatteryValue.
     */
    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public boolean isGpsRecord() {
        return gpsRecord;
    }

    public void setGpsRecord(boolean gpsRecord) {
        this.gpsRecord = gpsRecord;
    }

    public boolean isAutoPhotoSync() {
        return autoPhotoSync;
    }

    public void setAutoPhotoSync(boolean autoPhotoSync) {
        this.autoPhotoSync = autoPhotoSync;
    }

    public int getAutoAudioVideoSync() {
        return autoAudioVideoSync;
    }

    public void setAutoAudioVideoSync(int autoAudioVideoSync) {
        this.autoAudioVideoSync = autoAudioVideoSync;
    }

    public boolean isAutoReUpload() {
        return autoReUpload;
    }

    public void setAutoReUpload(boolean autoReUpload) {
        this.autoReUpload = autoReUpload;
    }

    public boolean isPttHDXEnable() {
        return pttHDXEnable;
    }

    public void setPttHDXEnable(boolean pttHDXEnable) {
        this.pttHDXEnable = pttHDXEnable;
    }

    public boolean isSyncFileDelete() {
        return syncFileDelete;
    }

    public void setSyncFileDelete(boolean syncFileDelete) {
        this.syncFileDelete = syncFileDelete;
    }

    public int getFrontCameraRotateIndex() {
        return frontCameraRotateIndex;
    }

    public void setFrontCameraRotateIndex(int frontCameraRotateIndex) {
        this.frontCameraRotateIndex = frontCameraRotateIndex;
    }

    public int getBackCameraRotateIndex() {
        return backCameraRotateIndex;
    }

    public void setBackCameraRotateIndex(int backCameraRotateIndex) {
        this.backCameraRotateIndex = backCameraRotateIndex;
    }

    public int getWifiCameraRotateIndex() {
        return wifiCameraRotateIndex;
    }

    public void setWifiCameraRotateIndex(int wifiCameraRotateIndex) {
        this.wifiCameraRotateIndex = wifiCameraRotateIndex;
    }

    private int extcamCameraRotateIndex;

    public int getExtcamCameraRotateIndex() {
        return extcamCameraRotateIndex;
    }

    public void setExtcamCameraRotateIndex(int extcamCameraRotateIndex) {
        this.extcamCameraRotateIndex = extcamCameraRotateIndex;
    }

    private int afCameraRotateIndex;

    public int getAfCameraRotateIndex() {
        return afCameraRotateIndex;
    }

    public void setAfCameraRotateIndex(int afCameraRotateIndex) {
        this.afCameraRotateIndex = afCameraRotateIndex;
    }

    public boolean isSystemPreview() {
        return systemPreview;
    }

    public void setSystemPreview(boolean systemPreview) {
        this.systemPreview = systemPreview;
    }

    /**
     * The field name starts with a capital letter; setAutoIrCut assigns it directly, since the
     * parameter name differs only in case.
     */
    private boolean AutoIrCut;
    private int recordEncode;
    private int transEncode;
    private int transAudioEncodeRtsp;
    private int transAudioEncode;
    private int recordBitrateMode; // 录制推流码流控制

    public BVCU_PUCFG_ZFYInfo getmZFYInfo() {
        return mZFYInfo;
    }

    /**
     * Replaces the reference held here, so later getmZFYInfo calls return the new object. Passing
     * null is accepted and makes getmZFYInfo return null.
     */
    public void setmZFYInfo(BVCU_PUCFG_ZFYInfo info) {
        this.mZFYInfo = info;
    }

    public boolean isAutoIrCut() {
        return AutoIrCut;
    }

    public void setAutoIrCut(boolean autoIrCut) {
        AutoIrCut = autoIrCut;
    }

    private boolean gpsEnable;
    /**
     * Created in the constructor from the same Context. setGpsEnable, setBaseStation and
     * setNightVisionIndex rely on it being non-null.
     */
    private SharedTools sharedTools;

    public boolean isGpsEnable() {
        return gpsEnable;
    }

    /**
     * Updates the in-memory flag, then persists it under the key "open_gps". isGpsEnable returns
     * only the field, so a new instance starts at false until something sets it again.
     */
    public void setGpsEnable(boolean gpsEnable) {
        this.gpsEnable = gpsEnable;
        sharedTools.setShareBoolean("open_gps", gpsEnable);
    }

    private boolean baseStation;

    public boolean isBaseStation() {
        return baseStation;
    }

    /**
     * Same write-through as setGpsEnable, using the key "base_station". The getter never reads the
     * stored value back.
     */
    public void setBaseStation(boolean baseStation) {
        this.baseStation = baseStation;
        sharedTools.setShareBoolean("base_station", baseStation);
    }

    // 曝光模式
    private int exposureMode;
    // 手动模式下曝光时间
    private int curExposureTime;
    // 手动模式下增益模式
    private int curGain;

    private boolean useNewFaceInterface;

    public boolean isUseNewFaceInterface() {
        return useNewFaceInterface;
    }

    public void setUseNewFaceInterface(boolean useNewFaceInterface) {

        this.useNewFaceInterface = useNewFaceInterface;
    }

    private boolean showHttpRemind;

    public boolean isShowHttpRemind() {
        return showHttpRemind;
    }

    public void setShowHttpRemind(boolean showHttpRemind) {
        this.showHttpRemind = showHttpRemind;
    }

    public int getRecordEncode() {
        return recordEncode;
    }

    public void setRecordEncode(int recordEncode) {
        this.recordEncode = recordEncode;
    }

    public int getTransEncode() {
        return transEncode;
    }

    public void setTransEncode(int transEncode) {
        this.transEncode = transEncode;
    }

    public int getTransAudioEncodeRtsp() {
        return transAudioEncodeRtsp;
    }

    public void setTransAudioEncodeRtsp(int transAudioEncodeRtsp) {
        this.transAudioEncodeRtsp = transAudioEncodeRtsp;
    }

    public int getTransAudioEncode() {
        return transAudioEncode;
    }

    public void setTransAudioEncode(int transAudioEncode) {
        this.transAudioEncode = transAudioEncode;
    }

    public int getRecordBitrateMode() {
        return recordBitrateMode;
    }

    public void setRecordBitrateMode(int recordBitrateMode) {
        this.recordBitrateMode = recordBitrateMode;
    }

    public int getExposureMode() {
        return exposureMode;
    }

    public void setExposureMode(int exposureMode) {
        this.exposureMode = exposureMode;
    }

    public int getCurExposureTime() {
        return curExposureTime;
    }

    public void setCurExposureTime(int curExposureTime) {
        this.curExposureTime = curExposureTime;
    }

    public int getCurGain() {
        return curGain;
    }

    public void setCurGain(int curGain) {
        this.curGain = curGain;
    }

    public boolean isbEnhancePhoto() {
        return bEnhancePhoto;
    }

    public void setbEnhancePhoto(boolean bEnhancePhoto) {
        this.bEnhancePhoto = bEnhancePhoto;
    }

    /**
     * All three start at false or 0 and are stored without checks, so the two levels are not
     * compared against each other here.
     */
    private boolean isLowPowerEnable;// 低电量待机
    private int lowPowerPrice;// 低电量待机时电量
    private int nearElectricAlarmPrice;// 电池电量告警值

    public boolean isLowPowerEnable() {
        return isLowPowerEnable;
    }

    public void setLowPowerEnable(boolean isLowPowerEnable) {
        this.isLowPowerEnable = isLowPowerEnable;
    }

    public int getLowPowerPrice() {
        return lowPowerPrice;
    }

    public void setLowPowerPrice(int lowPowerPrice) {
        this.lowPowerPrice = lowPowerPrice;
    }

    public int getNearElectricAlarmPrice() {
        return nearElectricAlarmPrice;
    }

    public void setNearElectricAlarmPrice(int nearElectricAlarmPrice) {
        this.nearElectricAlarmPrice = nearElectricAlarmPrice;
    }

    /**
     * Video and voice transfer start as true, unlike the other flags, which default to false.
     */
    private boolean bVideoTran = true;
    private boolean bVoiceTran = true;// 是否传送语音
    private String displayScale;

    public boolean isbVideoTran() {
        return bVideoTran;
    }

    public void setbVideoTran(boolean bVideoTran) {
        this.bVideoTran = bVideoTran;
    }

    public boolean isbVoiceTran() {
        return bVoiceTran;
    }

    public void setbVoiceTran(boolean bVoiceTran) {
        this.bVoiceTran = bVoiceTran;
    }

    public String getDisplayScale() {
        return displayScale;
    }

    public void setDisplayScale(String displayScale) {
        this.displayScale = displayScale;
    }

    /**
     * Creates the object on first call and returns that same instance afterwards. With no setter,
     * callers change save paths through the returned object, and those changes are visible to
     * every later caller.
     */
    public AllRecordFileSavePath getAllRecordFileSavePath() {
        if (allRecordFileSavePath == null) {
            allRecordFileSavePath = new AllRecordFileSavePath();
        }
        return allRecordFileSavePath;
    }

    private boolean storageSDOnly;// 只能存储到sd card

    public boolean isStorageSDOnly() {
        return storageSDOnly;
    }

    public void setStorageSDOnly(boolean storageSDOnly) {
        this.storageSDOnly = storageSDOnly;
    }

    /**
     * The two format types start at 0 and the custom names at null until set. Video and photo
     * settings are kept separately.
     */
    private int iFileFormatType;
    private String videoCustomName;
    private int photoFileFormatType;
    private String photoCustomName;

    public int getFileFormatType() {
        return iFileFormatType;
    }

    public void setFileFormatType(int fileFormatType) {
        this.iFileFormatType = fileFormatType;
    }

    public String getVideoCustomName() {
        return videoCustomName;
    }

    public void setVideoCustomName(String videoCustomName) {
        this.videoCustomName = videoCustomName;
    }

    public int getPhotoFileFormatType() {
        return photoFileFormatType;
    }

    public void setPhotoFileFormatType(int photoFileFormatType) {
        this.photoFileFormatType = photoFileFormatType;
    }

    public String getPhotoCustomName() {
        return photoCustomName;
    }

    public void setPhotoCustomName(String photoCustomName) {
        this.photoCustomName = photoCustomName;
    }

    public int getNightVisionIndex() {
        return nightVisionIndex;
    }

    /**
     * Stores the index in memory and persists it under "mpu.night.vision". The getter returns only
     * the in-memory copy.
     */
    public void setNightVisionIndex(int nightVisionIndex) {
        this.nightVisionIndex = nightVisionIndex;
        sharedTools.setShareInt("mpu.night.vision", nightVisionIndex);
    }

    /**
     * Created eagerly, so getKeyCodeConfigEntity is non-null unless setKeyCodeConfigEntity is
     * given null.
     */
    private KeyCodeConfigEntity keyCodeConfigEntity = new KeyCodeConfigEntity();
    private boolean pttHDX28181Enable;

    public KeyCodeConfigEntity getKeyCodeConfigEntity() {
        return keyCodeConfigEntity;
    }

    public void setKeyCodeConfigEntity(KeyCodeConfigEntity keyCodeConfigEntity) {
        this.keyCodeConfigEntity = keyCodeConfigEntity;
    }

    public boolean isPttHDX28181Enable() {
        return pttHDX28181Enable;
    }

    public void setPttHDX28181Enable(boolean pttHDX28181Enable) {
        this.pttHDX28181Enable = pttHDX28181Enable;
    }

    private boolean autoSendGps;

    public boolean isAutoSendGps() {
        return autoSendGps;
    }

    public void setAutoSendGps(boolean autoSendGps) {
        this.autoSendGps = autoSendGps;
    }

    private boolean enableComStream;

    public boolean isEnableComStream() {
        return enableComStream;
    }

    public void setEnableComStream(boolean enableComStream) {
        this.enableComStream = enableComStream;
    }

    private boolean refreshRegister;

    public boolean isRefreshRegister() {
        return refreshRegister;
    }

    public void setRefreshRegister(boolean refreshRegister) {
        this.refreshRegister = refreshRegister;
    }

    private boolean firstDataType;

    public boolean isFirstDataType() {
        return firstDataType;
    }

    public void setFirstDataType(boolean firstDataType) {
        this.firstDataType = firstDataType;
    }

    private boolean usePsCodeStream28181;// 是否以国标方式推送码流

    public boolean isUsePsCodeStream28181() {
        return usePsCodeStream28181;
    }

    public void setUsePsCodeStream28181(boolean usePsCodeStream28181) {
        this.usePsCodeStream28181 = usePsCodeStream28181;
    }

    private boolean udpPortReuse28181;// 是否udp端口复用

    public boolean isUdpPortReuse28181() {
        return udpPortReuse28181;
    }

    public void setUdpPortReuse28181(boolean udpPortReuse28181) {
        this.udpPortReuse28181 = udpPortReuse28181;
    }

    private boolean usePlatformParam28181;// 是否使用平台参数

    public boolean isUsePlatformParam28181() {
        return usePlatformParam28181;
    }

    public void setUsePlatformParam28181(boolean usePlatformParam28181) {
        this.usePlatformParam28181 = usePlatformParam28181;
    }

    private boolean enableAudioAlarmChannel28181;// 开启28181音频报警通道

    public boolean isEnableAudioAlarmChannel28181() {
        return enableAudioAlarmChannel28181;
    }

    public void setEnableAudioAlarmChannel28181(boolean enableAudioAlarmChannel28181) {
        this.enableAudioAlarmChannel28181 = enableAudioAlarmChannel28181;
    }

    private boolean use28181VersionLogo;// 是否使用客户版本的28181版本号

    public boolean isUse28181VersionLogo() {
        return use28181VersionLogo;
    }

    public void setUse28181VersionLogo(boolean use28181VersionLogo) {
        this.use28181VersionLogo = use28181VersionLogo;
    }

    private boolean enablePSAudioMerge;// 是否启用28181 ps 音视频混合流

    public boolean isEnablePSAudioMerge() {
        return enablePSAudioMerge;
    }

    public void setEnablePSAudioMerge(boolean enablePSAudioMerge) {
        this.enablePSAudioMerge = enablePSAudioMerge;
    }

    private boolean enable28181TimeAdjustment;// 是否启用28181 校时功能

    public boolean isEnable28181TimeAdjustment() {
        return enable28181TimeAdjustment;
    }

    public void setEnable28181TimeAdjustment(boolean enable28181TimeAdjustment) {
        this.enable28181TimeAdjustment = enable28181TimeAdjustment;
    }

    /**
     * Created once with this object. clearUpgradeStateEntity resets it in place instead of
     * replacing it, so references callers already hold stay valid.
     */
    private UpgradeStateEntity upgradeStateEntity = new UpgradeStateEntity();

    public UpgradeStateEntity getUpgradeStateEntity() {
        return upgradeStateEntity;
    }

    /**
     * Resets the shared upgrade state to error 0, download percent -1 and an empty APK path.
     * Because the same instance is changed, any holder of getUpgradeStateEntity sees the reset at
     * once.
     */
    public void clearUpgradeStateEntity() {
        upgradeStateEntity.setError(0);
        upgradeStateEntity.setDownloadPercent(-1);
        upgradeStateEntity.setSzApkPath("");
    }

    private boolean checkUpdate;

    public boolean isCheckUpdate() {
        return checkUpdate;
    }

    public void setCheckUpdate(boolean checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    /**
     * Returns the int osdType set by setOsdType. Despite the is-prefix, it is not a boolean.
     */
    public int isOSDType() {
        return osdType;
    }

    public void setOsdType(int osdType) {
        this.osdType = osdType;
    }

    private Context context;

    /**
     * Must run before any setter that uses mcu or sharedTools. Java guarantees this, since both
     * are only assigned here.
     */
    public MPUShareDate(Context context) {
        this.context = context;
        // The application context must be an MCUApplication; otherwise this cast throws
        // ClassCastException and the object is never built.
        mcu = (MCUApplication) context.getApplicationContext();
        sharedTools = new SharedTools(context);
    }

    private boolean bUserNameOSDEnable;
    private boolean bDeviceIdOSDEnable;

    private boolean bDeviceNameOSDEnable;

    private boolean bPoliceIdOSDEnable;

    public boolean isbUserNameOSDEnable() {
        return bUserNameOSDEnable;
    }

    public void setbUserNameOSDEnable(boolean bUserNameOSDEnable) {
        this.bUserNameOSDEnable = bUserNameOSDEnable;
    }

    public boolean isbDeviceIdOSDEnable() {
        return bDeviceIdOSDEnable;
    }

    public void setbDeviceIdOSDEnable(boolean bDeviceIdOSDEnable) {
        this.bDeviceIdOSDEnable = bDeviceIdOSDEnable;
    }

    public boolean isbDeviceNameOSDEnable() {
        return bDeviceNameOSDEnable;
    }

    public void setbDeviceNameOSDEnable(boolean bDeviceNameOSDEnable) {
        this.bDeviceNameOSDEnable = bDeviceNameOSDEnable;
    }

    public boolean isbPoliceIdOSDEnable() {
        return bPoliceIdOSDEnable;
    }

    public void setbPoliceIdOSDEnable(boolean bPoliceIdOSDEnable) {
        this.bPoliceIdOSDEnable = bPoliceIdOSDEnable;
    }

    /**
     * Holds the last value written or read. getRestartStatus overwrites it from storage, so it is
     * only a cache of the stored int.
     */
    private int restartStatus = 0;

    /**
     * Builds a bit mask: 1 for recording, 2 for audio, 4 for the storage file mark. For example,
     * recording on, audio off and the mark set give 1 + 4 = 5. When recordUnable is true, all
     * three checks are skipped and 0 is stored. The parameter named context is an MCUApplication;
     * its own SharedTools is used, not this object's.
     */
    public void setRestartStatus(MCUApplication context, boolean recordUnable) {

        restartStatus = 0;
        if (!recordUnable) {
            if (isRecord()) {
                restartStatus += 1;
            }
            if (isAudio()) {
                restartStatus += 2;
            }
            // The third bit comes from the MPU application's storage file mark, not from a field
            // of this class.
            if (context.getMPUApplication().getStorageFileMark()) {
                restartStatus += 4;
            }
        }
        // Always written, even when the mask is 0, so a stale value from an earlier run is
        // cleared.
        context.getSharedTools().setShareInt("restart.state", restartStatus);
    }

    /**
     * Reads "restart.state", using 0 when nothing is stored, and refreshes the cached field.
     * Callers decode the bits: 6 means audio (2) plus storage mark (4), with no video recording.
     */
    public int getRestartStatus(MCUApplication context) {
        restartStatus = context.getSharedTools().getShareInt("restart.state", 0);
        return restartStatus;
    }

    private boolean audioNotInterruptRecord;// 音频录制时不中断视频录制

    public boolean isAudioNotInterruptRecord() {
        return audioNotInterruptRecord;
    }

    public void setAudioNotInterruptRecord(boolean audioNotInterruptRecord) {
        this.audioNotInterruptRecord = audioNotInterruptRecord;
    }

    private int httpType;

    public int getHttpType() {
        return httpType;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    /**
     * Starts at 0, which equals FILE_UPLOAD_PROTOCOL_SMART_EYE. A new instance therefore reports
     * isMiviBexUpload true until another protocol is set.
     */
    private int fileUploadProtocol;           //上传服务器类型
    private FTPSetting ftpSetting;            //上传服务器设置
    private FTPParam ftpParam;                //FTP参数

    public int getFileUploadProtocol() {
        return fileUploadProtocol;
    }

    public void setFileUploadProtocol(int fileUploadProtocol) {
        this.fileUploadProtocol = fileUploadProtocol;
    }

    /**
     * True only for protocol 0. It is checked by exact equality, so other values never count as
     * this protocol.
     */
    public boolean isMiviBexUpload() {
        return fileUploadProtocol == FILE_UPLOAD_PROTOCOL_SMART_EYE;
    }

    /**
     * True only for protocol 1. Both checks read the same field, so at most one of them is true at
     * a time.
     */
    public boolean isFTPUpload() {
        return fileUploadProtocol == FILE_UPLOAD_PROTOCOL_FTP;
    }

    /**
     * Null until setFtpSetting is called. This class does not create a default, unlike the upgrade
     * and key-code entities.
     */
    public FTPSetting getFtpSetting() {
        return ftpSetting;
    }

    public void setFtpSetting(FTPSetting ftpSetting) {
        this.ftpSetting = ftpSetting;
    }

    public FTPParam getFtpParam() {
        return ftpParam;
    }

    public void setFtpParam(FTPParam ftpParam) {
        this.ftpParam = ftpParam;
    }

}
