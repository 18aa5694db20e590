/*
 * Holds the media-side state of the app: camera colours and rotation, OSD and snapshot settings,
 * GPS data, storage and upload flags, and external camera capability lists, most of it behind
 * plain getters and setters. The constructor requires a Context whose application context is an
 * MCUApplication. Many reads go back through that object for the current camera index, camera
 * parameters or shared settings, so what they return depends on its state at call time. The nested
 * Connection binder forwards render, record, pre-record, audio record, OSD and file transfer calls
 * to the PUCore and BVCU SDK singletons. getEncode and getExtCamCaptureParam build a new parameter
 * object from the current CameraParam on each call.
 */
package com.mivibex.service;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_PUCFG_Snapshot;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_AudioParam;
import com.mivibex.adapter.BVPU_AudioRecordParam;
import com.mivibex.adapter.BVPU_ExtCamCapabilities;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_StorageParam;
import com.mivibex.adapter.BVPU_VIDEO_COLOR;
import com.mivibex.adapter.BVPU_VideoControl_Encode;
import com.mivibex.adapter.BVPU_VideoControl_Render;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.ExtCamTempEntity;
import com.mivibex.common.MPUShareDate;
import com.mivibex.common.Utils;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.pucore.PUCoreHandler;
import com.mivibex.mcu.R;
import com.mivibex.pu.PUCore;
import com.mivibex.pu.ScreenshotCallback;
import com.mivibex.pu.storage.StorageCallback;
import com.mivibex.sdk.BVCU;
import com.mivibex.storage.GPSRecord;

import java.util.ArrayList;

public class MPUApplication {
	private final String TAG = getClass().getSimpleName();
    private MCUApplication mcu;
    private GPSRecord mGPSRecord;
    private MPUShareDate mpuShareDate;
    private BVPU_OSD_CONFIG mOSDConfig = null;
    private BVPU_OSD_CONFIG photoOSDConfig = null;
    private BVCU_PUCFG_SnapshotParam snapshotParam;
    /**
     * Four slots, so getbAutoOpenCamera and setbAutoOpenCamera accept only indexes 0 to 3; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] bAutoOpenCamera = new boolean[4];
    private BVCU_PUCFG_GPSData gps = null;
    private String addrStr = null;
    private BVDB_StorageFileInfo storageFileInfo;
    private boolean isImpFile = false;
    private String scanCaseIndex = "";
    private BVCU_PUCFG_Snapshot snapshot;
    private boolean isUploading = false;
    private BVPU_AudioParam mAudioEncode = new BVPU_AudioParam();
    private boolean isAudioViaBT = false;
    private BVPU_VIDEO_COLOR[] phoneCameraColor = new BVPU_VIDEO_COLOR[2];//采集输出颜色
    private boolean bSupporImageExposure = false;//当前的USB外摄是否支持曝光补偿的调节
    private BVPU_ExtCamCapabilities camCapabilities = null;//外摄设备支持的所有格式和帧率

    private ArrayList<ExtCamTempEntity> extcamTypeEntity;//外摄实体类
    private ArrayList<ExtCamTempEntity> extcamResolutionEntity;//分辨率实体类
    private ArrayList<ExtCamTempEntity> extcamFpsEntity;//帧率实体类

    private boolean hasExtCamera = false;//有USB外摄或无线摄像头
    private boolean hasWirelessCamera = false;//有无线摄像头
    private boolean bGPSLocated = false;//GPS是否有效
    private Context context;
    /**
     * The cast throws ClassCastException unless the application context is an MCUApplication; the
     * MPUShareDate created here is the settings source read by getEncode and getCameraRotateIndex.
     */
    MPUApplication(Context context) {
    	mcu = (MCUApplication)context.getApplicationContext();
    	this.context = context;
    	mpuShareDate = new MPUShareDate(context);
	}
    
    /**
     * Only slots 0 and 1 exist, so any other index is silently ignored; index 2 leaves both stored
     * colours unchanged.
     */
    public void setPhoneCameraColor(int index, BVPU_VIDEO_COLOR color) {
        if (index == 0 || index == 1) {
            this.phoneCameraColor[index] = color;
        }
    }
    
    /**
     * Picks the slot that matches the current camera index; any other index gives null, and so
     * does a slot that was never set.
     */
    public BVPU_VIDEO_COLOR getPhoneCameraColor() {
    	int cameraIndex = mcu.getCameraIndex();

        if (cameraIndex == 0) {
            return this.phoneCameraColor[0];
        }
        else if (cameraIndex == 1) {
            return this.phoneCameraColor[1];
        }
        return null;
    }
    
    /**
     * One Connection is created with this object, and getmConnection returns that same instance on
     * every call.
     */
    private Connection mConnection = new Connection();
    /**
     * Inner (non-static) Binder, so its methods can use the enclosing object's mcu and TAG; each
     * method delegates straight to an SDK singleton.
     */
    public class Connection extends Binder {
        public void extcamSnapshot(ScreenshotCallback callback) {
            // Screenshot of channel 0; the result arrives through the callback, not as a return
            // value.
            PUCore.getSDK().screenshot(0, callback);
        }

        public void openRender(BVPU_VideoControl_Render render){
            PUCoreHandler.getInst().render(render);
            // The published resolution comes from the current CameraParam, not from the render
            // argument; width 1280 and height 720 give "1280x720".
            mcu.getOsdDeviceStateListMap().putWithNotify(OsdDeviceStateListEnum.RESOLUTION_TRANS.getValue(),
                    mcu.getCameraParam().width + "x" + mcu.getCameraParam().height);
        }
        public void closeRender(){
            PUCore.getSDK().closeRender(0);//渲染id为0
        }		
		public void startRecord(BVPU_StorageParam recordParam){
			int res = PUCore.getSDK().getStorage().openRecord(recordParam);
			// A negative SDK result counts as failure: it is logged and shown as a toast with the
			// code appended after "=", and no exception is thrown; zero or positive results pass
			// without notice.
			if(res < 0){
				Log.i(TAG, "startRecord fail, res = " + res);
				ToastUtils.showToast(mcu, mcu.getString(R.string.VideoRecord)+mcu.getString(R.string.Dispatch_operation_failed)+"="+res);
			}
		}
		public void closeRecord(){
			PUCore.getSDK().getStorage().closeRecord();
		}
		public void startPreRecord(BVPU_StorageParam recordParam){
			int res = PUCore.getSDK().getStorage().startPreRecord(recordParam);
			// Same failure handling as startRecord: a negative result is logged and shown as a
			// toast with its code.
			if(res < 0){
				Log.i(TAG, "startPreRecord fail, res = " + res);
				ToastUtils.showToast(mcu, mcu.getString(R.string.pre_record)+mcu.getString(R.string.Dispatch_operation_failed)+"="+res);
			}						
		}
		public void closePreRecord(){
			PUCore.getSDK().getStorage().stopPreRecord();					
		}
		
		public void startAudioRecord(BVPU_AudioRecordParam audioParam){
			// The return value of openAudioRecord is discarded, so a failure here is not reported.
			PUCore.getSDK().getStorage().openAudioRecord(audioParam);
		}
		public void closeAudioRecord(){
			PUCore.getSDK().getStorage().closeAudioRecord();					
		}		
		public void setStorageCallback(StorageCallback storageCallback) {
			PUCore.getSDK().getStorage().setCallback(storageCallback);
		}
		
       /**
    	 * 配置OSD
    	 */
    	public void initOSD(BVPU_OSD_CONFIG cfg, String renderString){
    		// initOSD runs before configOSD so the render string is in place before the
    		// configuration is applied.
    		PUCore.getSDK().initOSD(renderString);
    		PUCore.getSDK().configOSD(cfg);
    	}
		
		public int openFileTransfer(String type, int iEndPointID, String remoteFileName, String localFileName){
			// The SDK takes the type last, so the arguments are reordered here; the SDK result is
			// returned unchanged.
			return BVCU.getSDK().openFileTransfer(iEndPointID, remoteFileName, localFileName, type);
		}
    }
    
    public Connection getmConnection() {
		return mConnection;
	}


	// 编码透传
    public BVPU_VideoControl_Encode getEncode() {
        CameraParam cameraParam = mcu.getCameraParam();
        BVPU_VideoControl_Encode encode = new BVPU_VideoControl_Encode();
        encode.iBitrate = cameraParam.transBitrate;
        int tempFrameRate = cameraParam.outputFrameRate;
        int outputFrameRate;
        //帧率上下限制
        int maxOutputFrameRate = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_MAX_FPS_LIMIT,30).intValue();
        int minOutputFrameRate = DeviceManager.getCameraGlobalFeature(ICameraFeature.KEY_MIN_FPS_LIMIT,1).intValue();
        if (tempFrameRate > maxOutputFrameRate){
            tempFrameRate = maxOutputFrameRate;
        }
        if(tempFrameRate < minOutputFrameRate) {
            tempFrameRate = minOutputFrameRate;
        }
        outputFrameRate = tempFrameRate;
        encode.iFramerate = outputFrameRate;
        encode.iColorFormat = CameraParam.encodeColorFormat;
        //Camera2 下手机摄像头及索引4的摄像头使用录像分辨率编码
        int cameraIndex = mcu.getCameraIndex();
        // Camera indexes 0, 1 and 4 with Camera2 enabled take the record size; every other case
        // takes the capture width and height.
        if((cameraIndex ==0 || cameraIndex ==1 || cameraIndex==4) && mcu.getMcuShareDate().isbWhetherUserCamera2()) {
            // On rotation, width and height swap; a record size of 1920x1080 is encoded as width
            // 1080 and height 1920.
            if(Utils.needRotateWidthAndHeight(mcu)){
                encode.iWidth = cameraParam.recordHeight;
                encode.iHeight = cameraParam.recordWidth;
            }else{
                encode.iHeight = cameraParam.recordHeight;
                encode.iWidth = cameraParam.recordWidth;
            }
        } else {
            if(Utils.needRotateWidthAndHeight(mcu)){
                encode.iHeight = cameraParam.width;
                encode.iWidth = cameraParam.height;
            }else{
                encode.iHeight = cameraParam.height;
                encode.iWidth = cameraParam.width;
            }
        }
        encode.iYUVConvert = cameraParam.encodeCovertIndex;
        int recordEncode = mpuShareDate.getRecordEncode();
        // A stored value of 2 becomes encoder type 0; any other value passes through, so 1 stays
        // 1.
        encode.iEncoderType = recordEncode == 2 ? 0 : recordEncode;
        encode.iBitrateMode = mpuShareDate.getRecordBitrateMode();
        return encode;
    }
    
	/**
	 * Copies the capture fields as they are; unlike getEncode, the frame rate is not clamped and
	 * width and height are never swapped.
	 */
	public BVPU_ExtCam_CaptureParam getExtCamCaptureParam() {
		CameraParam cameraParam = mcu.getCameraParam();
    	BVPU_ExtCam_CaptureParam extCam = new BVPU_ExtCam_CaptureParam();
    	extCam.iDeviceIndex = cameraParam.videoIndex;
        extCam.iFrameRate = cameraParam.outputFrameRate;
        extCam.iHeight = cameraParam.height;
        extCam.iWidth = cameraParam.width;
        extCam.iPixelFormat = cameraParam.videoSourceFormat;
        return extCam;
	}
    
    public BVPU_OSD_CONFIG getOSDConfig() {
        return mOSDConfig;
    }

    public void setOSDConfig(BVPU_OSD_CONFIG OSDConfig) {
        this.mOSDConfig = OSDConfig;
    }
    public String getOSDConfigString(){
    	// Gson serialises the current config and yields the text "null" when no config has been
    	// set; the same holds for the photo and snapshot variants.
    	Gson gson = new Gson();
    	return gson.toJson(this.mOSDConfig, BVPU_OSD_CONFIG.class);
    }
    public String getPhotoOSDConfigString(){
    	Gson gson = new Gson();
    	return gson.toJson(this.photoOSDConfig, BVPU_OSD_CONFIG.class);
    }
    
    public BVPU_OSD_CONFIG getPhotoOSDConfig() {
        return photoOSDConfig;
    }

    public void setPhotoOSDConfig(BVPU_OSD_CONFIG photoOSDConfig) {
        this.photoOSDConfig = photoOSDConfig;
    }
    
    public BVCU_PUCFG_GPSData getGPSData() {
        // Loaded once and cached. On the first call it takes the JSON saved under "gps.valid.save"
        // by setGPSData, or an empty object when nothing is saved.
        if(gps == null){
        	gps = new BVCU_PUCFG_GPSData();
        	Gson gson = new Gson();
        	String gpsString = mcu.getSharedTools().getShareString("gps.valid.save", null);
        	if(gpsString != null){
        		gps = gson.fromJson(gpsString, BVCU_PUCFG_GPSData.class);
        	}
        }   
        
        // When both coordinates are 0, the cached object itself is set to 2000000000 for each
        // coordinate with antenna state 0, so later calls return those values too.
        if(gps.iLatitude == 0 && gps.iLongitude == 0){
            gps.iLatitude = 2000000000;
            gps.iLongitude = 2000000000;
            gps.bAntennaState = 0;
        }
        
        return gps;
    }
    
    //GPS是否有效
    public boolean isLocatedGPS(){
        return bGPSLocated;
    }
    
    public void setGPSData(BVCU_PUCFG_GPSData gps, Gson gson) {
        // Data with both coordinates 0 is dropped entirely and the previous cache stays. Otherwise
        // the data is persisted for getGPSData, cached, and marked as located; nothing in this
        // class sets the flag back to false.
        if (gps.iLongitude != 0 || gps.iLatitude != 0) {
            mcu.getSharedTools().setShareString("gps.valid.save", gson.toJson(gps, BVCU_PUCFG_GPSData.class));
            bGPSLocated = true;
            this.gps = gps;
        }
    }

    public String getAddrStrFromGPS() {
        return addrStr;
    }

    public void setAddrStrFormGPS(String addrStr) {
        this.addrStr = addrStr;
    }
	public GPSRecord getmGPSRecord() {
		// Created lazily on the first call with the stored context and reused after that.
		if(mGPSRecord==null){
			mGPSRecord = new GPSRecord(context);
		}
		return mGPSRecord;
	}

    public BVCU_PUCFG_SnapshotParam getSnapshotParam() {
        return snapshotParam;
    }

    public void setSnapshotParam(BVCU_PUCFG_SnapshotParam snapshotParam) {
        this.snapshotParam = snapshotParam;
    }

    public String getSnapshotParamString(){
        Gson gson = new Gson();
        return gson.toJson(this.snapshotParam, BVCU_PUCFG_SnapshotParam.class);
    }

	public MPUShareDate getMpuShareDate() {
		return mpuShareDate;
	}

	public void setMPuShareDate(MPUShareDate mpuShareDate) {
		this.mpuShareDate = mpuShareDate;
	}


    public BVDB_StorageFileInfo getStorageFileInfo() {
        return storageFileInfo;
    }

    public void setStorageFileInfo(BVDB_StorageFileInfo pucfgStorageFileInfo) {
        this.storageFileInfo = pucfgStorageFileInfo;
    }

    public boolean getStorageFileMark() {
        return isImpFile;
    }

    public void setStorageFileMark(boolean mark) {
        this.isImpFile = mark;
    }

	public String getScanCaseIndex() {
		return scanCaseIndex;
	}
  public void setScanCaseIndex(String scanCaseIndex) {
		this.scanCaseIndex = scanCaseIndex;
	}
	public BVCU_PUCFG_Snapshot getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(BVCU_PUCFG_Snapshot snapshot) {
		this.snapshot = snapshot;
	}

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

	public BVPU_AudioParam getmAudioEncode() {
	    // Every call resets precision and sample rate on the shared instance before returning it,
	    // so values a caller wrote into these fields do not last.
	    mAudioEncode.iSamplePrecision = 16;//语音对讲发送采样精度此处固定为16
        mAudioEncode.iSampleRate = 8000;//语音对讲发送采样率此处固定为8000
		return mAudioEncode;
	}
    
    public boolean isAudioViaBT() {
        return isAudioViaBT;
    }

    public void setAudioViaBT(boolean audioViaBT) {
        isAudioViaBT = audioViaBT;
        // Keeps native playback as the inverse of Bluetooth audio: true here disables the native
        // player.
        mAudioEncode.bNativePlayerEnable = !isAudioViaBT;
    }
    

	public boolean getbAutoOpenCamera(int index) {
		return bAutoOpenCamera[index];
	}
	
	public void setbAutoOpenCamera(int index, boolean bAutoOpen) {
		bAutoOpenCamera[index] = bAutoOpen;
	}

	public boolean isbSupporImageExposure() {
		return bSupporImageExposure;
	}

	public void setbSupporImageExposure(boolean bSupporImageExposure) {
		this.bSupporImageExposure = bSupporImageExposure;
	}
	
	public BVPU_ExtCamCapabilities getCamCapabilities() {
		return camCapabilities;
	}

	public void setCamCapabilities(BVPU_ExtCamCapabilities camCapabilities) {
		this.camCapabilities = camCapabilities;
	}
	
	public ArrayList<ExtCamTempEntity> getExtcamTypeEntity() {
		return extcamTypeEntity;
	}

	public void setExtcamTypeEntity(ArrayList<ExtCamTempEntity> extcamTypeEntity) {
		this.extcamTypeEntity = extcamTypeEntity;
	}

	public ArrayList<ExtCamTempEntity> getExtcamResolutionEntity() {
		return extcamResolutionEntity;
	}

	public void setExtcamResolutionEntity(ArrayList<ExtCamTempEntity> extcamResolutionEntity) {
		this.extcamResolutionEntity = extcamResolutionEntity;
	}

	public ArrayList<ExtCamTempEntity> getExtcamFpsEntity() {
		return extcamFpsEntity;
	}

	public void setExtcamFpsEntity(ArrayList<ExtCamTempEntity> extcamFpsEntity) {
		this.extcamFpsEntity = extcamFpsEntity;
	}

	public boolean isHasExtCamera() {
		return hasExtCamera;
	}
	
	public void setHasExtCamera(boolean hasExtCamera){
		this.hasExtCamera = hasExtCamera;
	}

	public boolean isHasWirelessCamera() {
		return hasWirelessCamera;
	}
	
	public void setHasWirelessCamera(boolean hasWirelessCamera){
		this.hasWirelessCamera = hasWirelessCamera;
	}
	
	//视频旋转
	public int getCameraRotateIndex(){
		if (mcu.getCameraIndex() == 1){ //前置
			return mpuShareDate.getFrontCameraRotateIndex();
		} else if (mcu.getCameraIndex() == 0){  //后置
			return mpuShareDate.getBackCameraRotateIndex();
		} else if (mcu.getCameraIndex() == 3){  //有线
			return mpuShareDate.getExtcamCameraRotateIndex();
		} else if (mcu.getCameraIndex() == 2){//无线
			return mpuShareDate.getWifiCameraRotateIndex();
		} else if (mcu.getCameraIndex() == 4){//AF
            return mpuShareDate.getAfCameraRotateIndex();
        }
		return 0;
	}
	/**
	 * Mutable holder for one snapshot request: the command, its handle, a flag and the JPEG path,
	 * all public fields.
	 */
	public class SnapshotOne {
        public BVCU_Command command;
        public int hCmd;
        public boolean isSnapshot;
        public String jpgPath;
	}
	
	/**
	 * Created up front, so getSnapshotOne returns an object unless setSnapshotOne is passed null.
	 */
	private SnapshotOne snapshotOne = new SnapshotOne();

    public SnapshotOne getSnapshotOne() {
        return snapshotOne;
    }
    public void setSnapshotOne(SnapshotOne snapshotOne){
    	this.snapshotOne = snapshotOne;
    }
}
