/*
 * Answers platform queries for device parameters and status. OnSessionQueryCmd picks a private
 * builder by sub-method. The builder reads state from the MCU and MPU application objects, Android
 * system services and stored settings, puts one payload object into stCommand.stMsgContent and
 * returns a result code. The dispatcher then replies once through the connection's HandleCmd. The
 * GPS-parameter builder sends its own reply, so the dispatcher returns before the common reply.
 * Camera-dependent queries start the camera (Camera2 proxy or counted Camera1 preview) before
 * building. The timer fields and the inner timerTask hold a pending command and satellite masks
 * for a delayed GPS reply, armed by startNmeaTimerTask and torn down by stopNmeaTimerTask.
 */
package com.mivibex.framework.bvcu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.google.gson.Gson;
import com.mivibex.adapter.BVCU_CHANNEL_DEV_CONNECT_TYPE;
import com.mivibex.adapter.BVCU_CmdMsgContent;
import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_DayTimeSlice;
import com.mivibex.adapter.BVCU_FTP_RecordFileInfo;
import com.mivibex.adapter.BVCU_ImagePos;
import com.mivibex.adapter.BVCU_ImageSize;
import com.mivibex.adapter.BVCU_PUCFG_AudioDecoderParam;
import com.mivibex.adapter.BVCU_PUCFG_AudioEncoderParam;
import com.mivibex.adapter.BVCU_PUCFG_AudioIn;
import com.mivibex.adapter.BVCU_PUCFG_AudioOut;
import com.mivibex.adapter.BVCU_PUCFG_AudioVqe;
import com.mivibex.adapter.BVCU_PUCFG_CMOSChannelConfig;
import com.mivibex.adapter.BVCU_PUCFG_CMOSChannelInfo;
import com.mivibex.adapter.BVCU_PUCFG_ChannelDevConnectCfg;
import com.mivibex.adapter.BVCU_PUCFG_Config;
import com.mivibex.adapter.BVCU_PUCFG_EncoderChannel;
import com.mivibex.adapter.BVCU_PUCFG_EncoderParam;
import com.mivibex.adapter.BVCU_PUCFG_EncoderStreamParam;
import com.mivibex.adapter.BVCU_PUCFG_GPSParam;
import com.mivibex.adapter.BVCU_PUCFG_IPChannelConfig;
import com.mivibex.adapter.BVCU_PUCFG_ImageExposure;
import com.mivibex.adapter.BVCU_PUCFG_Language;
import com.mivibex.adapter.BVCU_PUCFG_NTPServer;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControl;
import com.mivibex.adapter.BVCU_PUCFG_OnlineControlOne;
import com.mivibex.adapter.BVCU_PUCFG_Power;
import com.mivibex.adapter.BVCU_PUCFG_RadioNetwork;
import com.mivibex.adapter.BVCU_PUCFG_RecordStatus;
import com.mivibex.adapter.BVCU_PUCFG_RegisterServer;
import com.mivibex.adapter.BVCU_PUCFG_SATELLITE;
import com.mivibex.adapter.BVCU_PUCFG_Servers;
import com.mivibex.adapter.BVCU_PUCFG_SnapshotParam;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Media;
import com.mivibex.adapter.BVCU_PUCFG_Storage_Rule;
import com.mivibex.adapter.BVCU_PUCFG_TimeSource;
import com.mivibex.adapter.BVCU_PUCFG_UpdateStatus;
import com.mivibex.adapter.BVCU_PUCFG_UploadConfig;
import com.mivibex.adapter.BVCU_PUCFG_VideoColorCtl;
import com.mivibex.adapter.BVCU_PUCFG_VideoIn;
import com.mivibex.adapter.BVCU_PUCFG_Wifi;
import com.mivibex.adapter.BVCU_PUCFG_WifiGeneral;
import com.mivibex.adapter.BVCU_PUCFG_ZFYInfo;
import com.mivibex.adapter.BVCU_PU_ONLINE_TRIGGER;
import com.mivibex.adapter.BVCU_RADIONETWORK_TYPE;
import com.mivibex.adapter.BVCU_RATECONTROL;
import com.mivibex.adapter.BVCU_Result;
import com.mivibex.adapter.BVCU_STORAGEMEDIATYPE;
import com.mivibex.adapter.BVCU_Search_FileInfo;
import com.mivibex.adapter.BVCU_Search_Request;
import com.mivibex.adapter.BVCU_Search_Response;
import com.mivibex.adapter.BVCU_SubMethod;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.adapter.BVPU_ExtCamDiscretes;
import com.mivibex.adapter.BVPU_ExtCamPixelFormats;
import com.mivibex.adapter.BVPU_ExtCam_CaptureParam;
import com.mivibex.adapter.BVPU_OSD_CONFIG;
import com.mivibex.adapter.BVPU_VIDEO_COLOR;
import com.mivibex.adapter.SAVCodec_ID;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.camera.Camera2Proxy;
import com.mivibex.camera.CameraHolder;
import com.mivibex.camera.CameraParam;
import com.mivibex.camera.CameraUtils;
import com.mivibex.common.BrandUtils;
import com.mivibex.common.MCULanguage;
import com.mivibex.common.MCUPath;
import com.mivibex.common.MediaSettingUtils;
import com.mivibex.common.NetworkStatsHelper;
import com.mivibex.common.SchemaGeneratorGsonNoFile;
import com.mivibex.common.SharedTools;
import com.mivibex.common.UsbClientTool;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoCodec;
import com.mivibex.entity.AllRecordFileSavePath;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.framework.system.CNetwork;
import com.mivibex.framework.system.SysMgr;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.mcu.StorageInfo;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.ftpserver.util.FtpUtils;

/**
 * PU端获取参数同步命令处理类
 */
public class BVCU_SessionQueryCmd {
	/**
	 * Application object behind the reply connection, the camera, server and device parameters and
	 * the shared MCU settings; the constructor obtains mpu from it.
	 */
	private MCUApplication mcu;
	/**
	 * Holds the shared MPU state (recording flags, GPS data, OSD and snapshot settings, battery
	 * and storage values) that most builders read.
	 */
	private MPUApplication mpu;
	private Context context;
	/**
	 * Used to log the search request and to deep-copy the main stream parameters into the record
	 * stream entry by a JSON round trip.
	 */
	private Gson gson;
	/**
	 * Bound to the application; the storage-media query reads the stored "record_path" through it.
	 */
	private SharedTools mSharedTools;
	/**
	 * Read by the audio-out query to turn the music stream volume into a percentage.
	 */
	private final AudioManager mAudioManager;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Created lazily by startNmeaTimerTask as a daemon timer; stopNmeaTimerTask cancels it and
	 * sets it back to null, because a cancelled Timer cannot schedule again.
	 */
	private Timer gpsTimer = null;
	/**
	 * The one-shot task currently scheduled on gpsTimer; a new start cancels the previous task
	 * before replacing it.
	 */
	private TimerTask gpsNmeaTask = null;
	/**
	 * Pending command answered by timerTask; while it is null, the task's run returns without
	 * sending anything.
	 */
	private BVCU_Command command = null;
	/**
	 * User data passed back to HandleCmd together with the pending command when timerTask replies.
	 */
	private int pUserData = 0;
	private GpsStatus.NmeaListener nmea = null;
	/**
	 * Satellite masks that timerTask copies into the pending GPS payload just before it replies.
	 */
	private int supportSatelliteSignal = 0;
	private int setupSatelliteSignal = 0;

	/**
	 * The application context must be an MCUApplication, otherwise the cast throws
	 * ClassCastException; mpu, the Gson instance, SharedTools and the audio service are all fixed
	 * here for the object's lifetime.
	 */
	public BVCU_SessionQueryCmd(Context context) {
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		mpu = mcu.getMPUApplication();
		gson = new Gson();
		mSharedTools = new SharedTools(mcu);
		mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 查询相关命令处理
	 * @param msgHandler  回传给HandleCmd的用户数据
	 * @param stCommand   命令对象
	 * @return
	 */
	public int OnSessionQueryCmd(final int msgHandler, BVCU_Command stCommand) {
		Log.i(TAG, "OnSessionQueryCmd iSubMethod: " + stCommand.iSubMethod);
		int ret = BVCU_Result.BVCU_RESULT_E_FAILED;
		// Each case stores its handler's result in ret. Only the PU_GPS case leaves the method
		// early. Every other path, including exceptions caught inside the camera cases, falls
		// through to the single HandleCmd call after the switch.
		switch (stCommand.iSubMethod) {
			/* GPS数据 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPSDATA: {
			// Fails when the MPU holds no GPS data, yet the reply still carries a content object
			// whose pData is null.
			ret = subMethodGPSDataCmd(stCommand);
		}
			break;
		case BVCU_SubMethod.BVCU_SUBMETHOD_USER_CMP: {
			/* 把包直接扔给UI处理 */
			BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 303, stCommand.stMsgContent.pData);
			ret = 0;
		}
			break;
			/* 录像状态 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RECORDSTATUS: {
			ret = subMethodPuRecordStatus(stCommand);
		}
			break;
			/* 版本更新状态 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPDATESTATUS: {
			ret = subMethodUpdateStatus(stCommand);
		}
			break;
			/* WIFI数据 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_WIFI: {
			ret = subMedthodWIFIDataCmd(stCommand);
		}
			break;
			/* 搜索存储文件 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_SEARCH_LIST: {
			// The request payload is cast to BVCU_Search_Request; any other payload type throws
			// ClassCastException, which nothing here catches.
			ret = subMethodSearchFile(stCommand, (BVCU_Search_Request) stCommand.stMsgContent.pData);
		}
			break;
			/* 搜索存储介质 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_MEDIA: {
			// Uses stCommand.iTargetIndex to choose which available storage to describe.
			ret = subMethodSearchStorageMedia(stCommand);
		}
			break;
			/* 查询网络 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_RADIONETWORK: {
			ret = subMethodSearchNetWork(stCommand);
		}
			break;
			/* 查询服务器参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERVERS: {
			ret = subMethodServersCmd(stCommand);
		}
			break;
			/* 查询存储介质参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_STORAGE_RULE: {
			ret = subMethodQueryStorageRule(stCommand);
		}
			break;
		case BVCU_SubMethod.BVCU_SUBMETHOD_REGION_LIST:
		case BVCU_SubMethod.BVCU_SUBMETHOD_REGION_GET: {
			// Region queries are answered with success and no payload of their own.
			ret = 0;
		}
			break;
			/* 查询编码通道参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ENCODERCHANNEL: {
			// Under Camera2 the proxy's camera is started before the encoder parameters are built;
			// the VIDEOIN and SNAPSHOTPARAM branches do the same.
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				Camera2Proxy.getInstance().startCameraToGetData();
			}
			// The target index serves as both the video input index and the audio input index of
			// the encoder channel.
			ret = subMethodEncoderChannelCmd(stCommand, stCommand.iTargetIndex);
		}
			break;
			/* 查询GPS通道参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPS: {
			// subMethodGPSParamCmd already called HandleCmd for this command, so returning here
			// keeps the shared reply after the switch from answering it a second time.
			ret = subMethodGPSParamCmd(stCommand, msgHandler);
			return ret;
		}
			/* 查询音频通道参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOIN: {
			ret = subMethodAudioInCmd(stCommand);
		}
			break;
			/* 查询音频输出参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_AUDIOOUT: {
			ret = subMethodAudioOutCmd(stCommand);
		}
			break;
			/* 查询视频通道参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN: {
			// Camera2 only needs the proxy started. Camera1 raises the preview counter before
			// building and lowers it afterwards. The builder's exceptions are caught in between,
			// so the counter stays balanced; on an exception ret stays the generic failure.
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				Camera2Proxy.getInstance().startCameraToGetData();
				try {
					ret = subMethodVideoInCmd(stCommand);
				} catch (Exception e) {
					Log.w(TAG, "subMethodVideoInCmd error = " + e.toString());
				}
			} else {
				// startPreviewByCounter and stopPreviewByCounter must stay paired, because a
				// missing stop would leave the counter raised after this query.
				CameraHolder.getCameraHolder(context).startPreviewByCounter();
				try {
					ret = subMethodVideoInCmd(stCommand);
				} catch (Exception e) {
					Log.w(TAG, "subMethodVideoInCmd error = " + e.toString());
				}
				CameraHolder.getCameraHolder(context).stopPreviewByCounter();
			}
		}
			break;
			/* 查询电源信息参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_POWER: {
			ret = subMethodPowerCmd(stCommand);
		}
			break;
			/* 查询抓拍参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SNAPSHOTPARAM: {
			// Same camera preparation as the VIDEOIN case, because the snapshot sizes are read
			// from the open camera (Camera2 picture sizes or the Camera1 camera object).
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				Camera2Proxy.getInstance().startCameraToGetData();
				try {
					ret = subMethodSnapshotParamCmd(stCommand);
				} catch (Exception e) {
					Log.w(TAG, "subMethodSnapshotParamCmd error = " + e.toString());
				}
			} else {
				// Counted Camera1 preview around the snapshot builder, with the builder's
				// exceptions caught in between so the stop still runs.
				CameraHolder.getCameraHolder(context).startPreviewByCounter();
				try {
					ret = subMethodSnapshotParamCmd(stCommand);
				} catch (Exception e) {
					Log.w(TAG, "subMethodSnapshotParamCmd error = " + e.toString());
				}
				CameraHolder.getCameraHolder(context).stopPreviewByCounter();
			}
		}
			break;
			/* 查询网络连接方式 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ONLINECONTROL: {
			ret = subMethodOnlineControlCmd(stCommand);
		}
			break;
			/* 查询视频通道曝光参数 */
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_VIDEOIN_CMOS: {
			// 0 is the value the builder returns when exposure is supported and handled.
			ret = subMethodVideoInCMOSCmd(stCommand, 0);
		}
			break;
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SENSORDATA:
			// Always yields BVCU_RESULT_E_UNSUPPORTED, which is then sent with the request content
			// unchanged.
			ret = subMethodSensorDataCmd(stCommand);
			break;
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_ZFYINFO:
			ret = this.subMethodZFYInfoCmd(stCommand);
			break;

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_UPLOAD:
			ret = subMethodPuUploadConfigCmd(stCommand);
			break;

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_CONFIG:
			ret = subMethodPUConfigDataCmd(stCommand);
			break;

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_LANGUAGE:
			ret = subMethodPULanguageCmd(stCommand);
			break;

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_PTZATTR:
			// Nothing is done for PU_PTZATTR, so ret stays -65536 and the command is answered as a
			// failure.
			break;

		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_SERIALPORT:
		case BVCU_SubMethod.BVCU_SUBMETHOD_PU_GPSSPEEDLIMIT:
			ret = 0;
			break;

		default:
			// Unknown sub-methods are still answered, with the unsupported code, by the HandleCmd
			// call below.
			ret = BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
			break;
		}
		// Every other branch replies exactly once here, with whatever payload its handler left in
		// stCommand.stMsgContent. That includes failures and unknown sub-methods. Branches that
		// set no payload (REGION_LIST, REGION_GET, PU_SERIALPORT, PU_GPSSPEEDLIMIT and
		// USER_CMP) answer with the request content unchanged.
		mcu.getConnection().HandleCmd(stCommand, msgHandler, ret);
		return ret;
	}

	/**
	 * GPS数据
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodGPSDataCmd(BVCU_Command stCommand) {
		int ret;
		// The content object is replaced before the null check, so a failed reply sends an empty
		// payload rather than the request content.
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = mpu.getGPSData();
		if (mpu.getGPSData() == null) {
			ret = BVCU_Result.BVCU_RESULT_E_FAILED;
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * WIFI数据
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMedthodWIFIDataCmd(BVCU_Command stCommand) {
		int ret;
		BVCU_PUCFG_Wifi data = new BVCU_PUCFG_Wifi();
		// Network type 1 is the Wi-Fi case here, the same value subMethodSearchNetWork treats as
		// Wi-Fi. Any other type replies with a default BVCU_PUCFG_Wifi whose fields are left
		// unset, still with result 0.
		final CNetwork network = (CNetwork) SysMgr.getInst().getUnit(CNetwork.class.getName());
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (network.getNetworkType() == 1) {
			// wifi
			data.bEnable = 1;
			data.iMode = BVCommonUtils.getWifiModel(wifiManager);
			data.iSignalLevel = BVCommonUtils.getWiFiRssi(wifiManager);
			BVCU_PUCFG_WifiGeneral stGeneral = new BVCU_PUCFG_WifiGeneral();
			// Only mode 0 fills the general settings. Other modes attach a BVCU_PUCFG_WifiGeneral
			// whose fields stay at their defaults.
			if (data.iMode == 0) {
				stGeneral.szIP = BVCommonUtils.getWiFiIpAddress(wifiManager);
				stGeneral.szSSID = BVCommonUtils.getWiFiSSID(wifiManager);
				stGeneral.szGateway = BVCommonUtils.getWifiGateWayIpAddress(wifiManager);
				stGeneral.szNetMask = BVCommonUtils.getWiFiNetMaskAddress(wifiManager);
				// A true result sets bDHCP and bAutoDNS to 0 and copies an explicit DNS list. A
				// false result sets both to 1 and leaves szDNS unset.
				if (BVCommonUtils.isOpenDhcpAndAutomaticDns(wifiManager)) {
					stGeneral.bDHCP = 0;
					stGeneral.bAutoDNS = 0;
					stGeneral.szDNS = BVCommonUtils.getDnsArray(wifiManager);
				} else {
					stGeneral.bDHCP = 1;
					stGeneral.bAutoDNS = 1;
				}
				stGeneral.iSecurityType = network.getWifiSecurityType();
				stGeneral.iCryptType = network.getWifiCryptType();
			}
			data.stGeneral = stGeneral;
		}
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = data;
		// This builder has no failure path; result 0 is returned in every case.
		ret = 0;
		return ret;
	}

	private int subMethodPuUploadConfigCmd(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_UploadConfig uploadConfig = new BVCU_PUCFG_UploadConfig();
		// Boolean settings become 1 or 0. The audio/video auto-upload value is passed through as
		// the stored integer.
		uploadConfig.snapshotAutoUpload = mpu.getMpuShareDate().isAutoPhotoSync() ? 1 : 0;
		uploadConfig.iFileAutoUpload = mpu.getMpuShareDate().getAutoAudioVideoSync();
		uploadConfig.delUploadedFile = mpu.getMpuShareDate().isSyncFileDelete() ? 1 : 0;

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = uploadConfig;

		return ret;

	}

	/**
	 * 版本更新状态
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodUpdateStatus(BVCU_Command stCommand) {

		int ret = 0;
		BVCU_PUCFG_UpdateStatus mUpdateStatus = new BVCU_PUCFG_UpdateStatus();
		// Percent and error value come from the shared upgrade state entity; the version is the
		// installed app's version name.
		mUpdateStatus.iPercent = mpu.getMpuShareDate().getUpgradeStateEntity().getDownloadPercent();
		mUpdateStatus.iSpeed = mpu.getMpuShareDate().getUpgradeStateEntity().getError();
		mUpdateStatus.szSoftwareVersion = BVCommonUtils.getVersionName(mcu);

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = mUpdateStatus;

		return ret;
	}

	/**
	 * 获取执法仪基本信息
	 * @param stCommand
	 * @return
	 */
	private int subMethodZFYInfoCmd(BVCU_Command stCommand) {

		// With the feature switch off, the failure code is returned and the dispatcher replies
		// with the request content untouched.
		if (!DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_SUPPORT_ZFY_INFO_CMD, false)) {
			return BVCU_Result.BVCU_RESULT_E_FAILED;
		}

		int ret = 0;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// The shared ZFY info object is filled in place, so serial, user number, conference, model
		// and IMEI remain stored in the MPU state after the reply.
		BVCU_PUCFG_ZFYInfo zfyInfo = mpu.getMpuShareDate().getmZFYInfo();
		zfyInfo.szSerial = UsbClientTool.getDID();
		zfyInfo.szUserNo = UsbClientTool.getPID();

		// The conference ID is null when no base info exists for the last group conference ID.
		BVCU_Conf_BaseInfo vo = PrimaryActivity.getBaseInfoForID(mcu.getLastGroupConfID());
		zfyInfo.szCurrentConference = vo != null ? vo.szID : null;

		zfyInfo.szDevModel = Build.MODEL;

		// Without READ_PHONE_STATE the IMEI/MEID field keeps whatever value the shared object
		// already held.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			zfyInfo.szIMEI_MEID = tm.getDeviceId();
		}

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = zfyInfo;

		return ret;
	}

	/**
	 * 音频输入参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodAudioInCmd(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_AudioIn stAudioIn = new BVCU_PUCFG_AudioIn();

		BVCU_PUCFG_ChannelDevConnectCfg stConfig = new BVCU_PUCFG_ChannelDevConnectCfg();
		// Four option slots, of which only the first is set (to analog); the others stay 0.
		stConfig.szChannelConnectTypeOption = new int[4];
		stConfig.szChannelConnectTypeOption[0] = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_ANALOG;

		stConfig.iChannelConnectType = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_ANALOG;
		// The current tag packs index 0 and the analog type through Utils.fillOrder, the same
		// helper that builds the video input's connect tag.
		stConfig.iCurrentConnectTag = Utils.fillOrder(0, stConfig.iChannelConnectType, 0);
		stConfig.stParam = null;

		stAudioIn.stChannelDevConnectCfg = stConfig;
		stAudioIn.iInput = 0;

		stAudioIn.iChannelCount = 1;
		// The capture format is fixed at mono, 8000 Hz, 16 bits per sample and volume 100; only
		// the half-duplex flag comes from settings.
		stAudioIn.iSamplesPerSec = 8000;
		stAudioIn.iBitsPerSample = 16;
		stAudioIn.iVolume = 100;

		stAudioIn.stVqe = new BVCU_PUCFG_AudioVqe();
		stAudioIn.stVqe.iNoiseLevel = new byte[4];
		stAudioIn.stVqe.iEnableNoise = 0;
		stAudioIn.stVqe.iNoiseLevelIndex = 0;
		stAudioIn.iEnableHalfDuplex = mpu.getMpuShareDate().isPttHDXEnable() ? 1 : 0;

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stAudioIn;

		return ret;
	}

	/**
	 * 音频输出参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodAudioOutCmd(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_AudioOut stAudioOut = new BVCU_PUCFG_AudioOut();
		BVCU_PUCFG_AudioDecoderParam stADParam = new BVCU_PUCFG_AudioDecoderParam();
		stADParam.bEnable = 0;
		// Four codec slots, all left 0, with the decoder reported as disabled and index 0.
		stADParam.iAudioCodecAll = new int[4];
		stADParam.iAudioCodecIndex = 0;

		stAudioOut.stADParam = stADParam;
		stAudioOut.iChannelCount = 1;
		stAudioOut.iSamplesPerSec = 8000;
		stAudioOut.iBitsPerSample = 16;

		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The float division keeps the fraction before scaling and the int cast truncates; for
		// example current 7 and max 15 give 7/15 = 0.4667, times 100 = 46.67, reported as 46.
		int volumePercentage = (int) ((currentVolume / (float) maxVolume) * 100);
		Log.i(TAG, "currentVolume = " + currentVolume + ", maxVolume = " + maxVolume + ", volumePercentage = " + volumePercentage);

		stAudioOut.iVolume = volumePercentage;

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stAudioOut;

		return ret;
	}

	/**
	 * 视频输入参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodVideoInCmd(BVCU_Command stCommand) {
		BVCU_PUCFG_VideoIn stVideoIn = new BVCU_PUCFG_VideoIn();

		BVPU_OSD_CONFIG osdconfig = mpu.getOSDConfig();
		BVPU_VIDEO_COLOR phoneCameraColor = mpu.getPhoneCameraColor();
		int curInputType = mcu.getCameraIndex();

		// Cameras are counted through the Camera1 API in both camera modes, and the same count
		// sizes the CMOS channel list below.
		int cameraNumber = Camera.getNumberOfCameras();
		boolean mHasExtCam = mpu.isHasExtCamera();

		stVideoIn.stChannelDevConnectCfg = new BVCU_PUCFG_ChannelDevConnectCfg();
		stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption = new int[4];
		stVideoIn.stChannelDevConnectCfg.stParam = new Object[4];

		// Option slots: with an external camera and built-in cameras, CMOS goes in slot 0 and USB
		// in slot 1. With only an external camera, USB goes in slot 0. Otherwise CMOS goes in slot
		// 0. Unused slots stay 0.
		if (mHasExtCam && cameraNumber > 0) {
			stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption[0] = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS;
			stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption[1] = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB;

		} else if (mHasExtCam) {
			stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption[0] = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB;

		} else {
			stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption[0] = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS;
		}

		// Camera index 0, 1 and 4 report CMOS, 3 reports USB, and anything else reports UNKNOWN.
		// In the loop below, index 1 picks the front camera and 0 the back camera. For 4 neither
		// matches, so connectIndex stays -1.
		if (curInputType == 1 || curInputType == 0 || mcu.getCameraIndex() == 4) {
			stVideoIn.stChannelDevConnectCfg.iChannelConnectType = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS;
		} else if (curInputType == 3) {
			stVideoIn.stChannelDevConnectCfg.iChannelConnectType = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_USB;
		} else {
			stVideoIn.stChannelDevConnectCfg.iChannelConnectType = BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_UNKNOWN;
		}
		int connectType = stVideoIn.stChannelDevConnectCfg.iChannelConnectType;
		int connectIndex = -1;
		// Only CMOS and IP options get a parameter object; USB and empty slots get null.
		// iConnectIndex ends at the last camera whose facing matches. connectIndex carries that index
		// into the connect tag and stays -1 if none matched.
		for (int i = 0; i < 4; i++) {
			int type = stVideoIn.stChannelDevConnectCfg.szChannelConnectTypeOption[i];
			if (type == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_CMOS) {
				BVCU_PUCFG_CMOSChannelConfig stCMOSConfig = new BVCU_PUCFG_CMOSChannelConfig();
				stCMOSConfig.iConnectIndex = -1;
				stCMOSConfig.iCMOSCount = cameraNumber;
				// The list has one entry per camera; with zero cameras it is empty, and both
				// iConnectIndex and connectIndex stay -1.
				stCMOSConfig.pstCMOSChannelList = new BVCU_PUCFG_CMOSChannelInfo[stCMOSConfig.iCMOSCount];
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int j = 0; j < cameraNumber; j++) {
					// A single CameraInfo object is refilled for each camera index rather than
					// allocated per camera.
					Camera.getCameraInfo(j, cameraInfo);
					stCMOSConfig.pstCMOSChannelList[j] = new BVCU_PUCFG_CMOSChannelInfo();
					stCMOSConfig.pstCMOSChannelList[j].iCMOSIndex = j;
					// facing 1 is Camera.CameraInfo.CAMERA_FACING_FRONT. Any other facing is
					// labelled the back camera.
					if (1 == cameraInfo.facing) {
						// front
						stCMOSConfig.pstCMOSChannelList[j].stName = "front-camera";
						if (curInputType == 1) {
							stCMOSConfig.iConnectIndex = j;
							connectIndex = stCMOSConfig.iConnectIndex;
						}
					} else {
						// back
						stCMOSConfig.pstCMOSChannelList[j].stName = "back-camera";
						if (curInputType == 0) {
							stCMOSConfig.iConnectIndex = j;
							connectIndex = stCMOSConfig.iConnectIndex;
						}
					}
				}
				stVideoIn.stChannelDevConnectCfg.stParam[i] = stCMOSConfig;
			} else if (type == BVCU_CHANNEL_DEV_CONNECT_TYPE.BVCU_CHANNEL_DEV_CONNECT_IP) {
				BVCU_PUCFG_IPChannelConfig stIPConfig = new BVCU_PUCFG_IPChannelConfig();
				stVideoIn.stChannelDevConnectCfg.stParam[i] = stIPConfig;
			} else {
				stVideoIn.stChannelDevConnectCfg.stParam[i] = null;
			}
		}
		// Built after the loop so it uses the last matching camera index; for example with the
		// back camera selected (index 0) and cameras 0=back and 1=front, the tag packs index 0
		// with the CMOS type.
		stVideoIn.stChannelDevConnectCfg.iCurrentConnectTag = Utils.fillOrder(connectIndex, connectType, 0);

		// color
		if (phoneCameraColor != null) {
			BVPU_VIDEO_COLOR videoColor = CameraUtils.getCameraVideoColorCtl(context);

			// Two day slices, 06:00:01 to 20:00:00 and 20:00:00 to 06:00:00, carry identical
			// brightness, contrast, saturation and hue values.
			stVideoIn.stVCC = new BVCU_PUCFG_VideoColorCtl[2];
			for (int i = 0; i < 2; i++) {
				stVideoIn.stVCC[i] = new BVCU_PUCFG_VideoColorCtl();
				stVideoIn.stVCC[i].stTime = new BVCU_DayTimeSlice();
				if (i == 0) {
					stVideoIn.stVCC[i].stTime.cHourBegin = 6;
					stVideoIn.stVCC[i].stTime.cMinuteBegin = 0;
					stVideoIn.stVCC[i].stTime.cSecondBegin = 1;
					stVideoIn.stVCC[i].stTime.cHourEnd = 20;
					stVideoIn.stVCC[i].stTime.cMinuteEnd = 0;
					stVideoIn.stVCC[i].stTime.cSecondEnd = 0;
				} else if (i == 1) {
					stVideoIn.stVCC[i].stTime.cHourBegin = 20;
					stVideoIn.stVCC[i].stTime.cMinuteBegin = 0;
					stVideoIn.stVCC[i].stTime.cSecondBegin = 0;
					stVideoIn.stVCC[i].stTime.cHourEnd = 6;
					stVideoIn.stVCC[i].stTime.cMinuteEnd = 0;
					stVideoIn.stVCC[i].stTime.cSecondEnd = 0;
				}

				stVideoIn.stVCC[i].cBrightness = videoColor.cBrightness;
				stVideoIn.stVCC[i].cContrast = videoColor.cContrast;
				stVideoIn.stVCC[i].cSaturation = videoColor.cSaturation;
				stVideoIn.stVCC[i].cHue = videoColor.cHue;
			}
		}

		stVideoIn.iVideoFormatIndex = 0;
		stVideoIn.iOSDIcon = -1;
		// Without an OSD config, the title, time, GPS and name positions and font sizes stay
		// unset, while the format index and icon are still written.
		if (osdconfig != null) {
			stVideoIn.szOSDTitle = osdconfig.szCustomText;

			// osd position;
			stVideoIn.stOSDTitlePos = new BVCU_ImagePos();
			// OSD items store positions as percentages of the image, so pixels = scale * size /
			// 100 with integer truncation. For example iScaleX 10 on a width of 1280 gives 128.
			// Items 1, 0, 2 and 4 give the title, time, GPS and name positions, so stItem must
			// hold at least five entries.
			stVideoIn.stOSDTitlePos.iLeft = osdconfig.stItem[1].iScaleX * mcu.getCameraParam().width / 100;
			stVideoIn.stOSDTitlePos.iTop = osdconfig.stItem[1].iScaleY * mcu.getCameraParam().height / 100;
			stVideoIn.iOSDTitleFontSize = mpu.getOSDConfig().iFontSize;
			// time;
			stVideoIn.cOSDTime = 1;
			stVideoIn.cOSDTimeSplitChar = 0x2F;
			stVideoIn.iOSDTimeFontSize = mpu.getOSDConfig().iFontSize;

			stVideoIn.stOSDTimePos = new BVCU_ImagePos();
			stVideoIn.stOSDTimePos.iLeft = osdconfig.stItem[0].iScaleX * mcu.getCameraParam().width / 100;
			stVideoIn.stOSDTimePos.iTop = osdconfig.stItem[0].iScaleY * mcu.getCameraParam().height / 100;

			// gps;
			stVideoIn.stOSDGPSPos = new BVCU_ImagePos();
			stVideoIn.stOSDGPSPos.iLeft = osdconfig.stItem[2].iScaleX * mcu.getCameraParam().width / 100;
			stVideoIn.stOSDGPSPos.iTop = osdconfig.stItem[2].iScaleY * mcu.getCameraParam().height / 100;

			// name;
			stVideoIn.stOSDNamePos = new BVCU_ImagePos();
			stVideoIn.stOSDNamePos.iLeft = osdconfig.stItem[4].iScaleX * mcu.getCameraParam().width / 100;
			stVideoIn.stOSDNamePos.iTop = osdconfig.stItem[4].iScaleY * mcu.getCameraParam().height / 100;

			stVideoIn.iOSDGPSFontSize = mpu.getOSDConfig().iFontSize;
			stVideoIn.iOSDNameFontSize = mpu.getOSDConfig().iFontSize;
		}

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stVideoIn;

		Log.i(TAG, "subMethodVideoInCmd done.");
		return 0;
	}

	/**
	 * 编码通道参数
	 * @param stCommand  命令对象
	 * @param iVideoInIndex
	 * @return
	 */
	private int subMethodEncoderChannelCmd(BVCU_Command stCommand, int iVideoInIndex) {

		CameraParam cameraParam = mcu.getCameraParam();
		// A separate SharedTools persists the codec fallback chosen below, so the stored setting
		// matches what is reported.
		SharedTools sharedTools = new SharedTools(context);
		BVCU_PUCFG_EncoderChannel stEncChannel = new BVCU_PUCFG_EncoderChannel();

		stEncChannel.szName = mcu.getBvpuServerParam().szChannelName;
		stEncChannel.iCount = 1;
		if (mcu.getMcuShareDate().isbWhetherUserCamera2() && mcu.isPhoneCamera()) {
			// A second stream entry is announced when Camera2 is in use with the phone camera.
			stEncChannel.iCount += 1;
		}
		stEncChannel.iVideoInIndex = iVideoInIndex;
		stEncChannel.iAudioInIndex = iVideoInIndex;
		// Sized from iCount, so the slot for the record stream exists only under Camera2 with the
		// phone camera.
		stEncChannel.pParams = new BVCU_PUCFG_EncoderStreamParam[stEncChannel.iCount];

		/* 主码流 */
		BVCU_PUCFG_EncoderStreamParam stMainStreamParam = new BVCU_PUCFG_EncoderStreamParam();
		stEncChannel.pParams[0] = stMainStreamParam;
		stMainStreamParam.iCount = 1;
		// The main stream reports type 1; the record copy built later is switched to type 0.
		stMainStreamParam.iStreamType = 1;
		stMainStreamParam.bEnableTransfer = 1;

		stMainStreamParam.pstParams = new BVCU_PUCFG_EncoderParam[1];
		BVCU_PUCFG_EncoderParam stMainEncParam = new BVCU_PUCFG_EncoderParam();
		stMainStreamParam.pstParams[0] = stMainEncParam;
		stMainEncParam.stTime = new BVCU_DayTimeSlice();
		stMainEncParam.stTime.cHourBegin = 0; // 0时0分0秒开始
		stMainEncParam.stTime.cMinuteBegin = 0;
		stMainEncParam.stTime.cSecondBegin = 0;

		stMainEncParam.stTime.cHourEnd = 23; // 23时59分59秒结束
		stMainEncParam.stTime.cMinuteEnd = 59;
		stMainEncParam.stTime.cSecondEnd = 59;

		// Bit value 1 of iMediaDir gates video and bit value 4 gates audio further down. For
		// example iMediaDir 5 enables both, and 4 enables only audio.
		stMainEncParam.bVideoEnable = ((mcu.getBvpuServerParam().iMediaDir & 1) == 0) ? 0 : 1;
		stMainEncParam.iVideoCodecAll = new int[4];

		// H264 always occupies codec slot 0. H265 takes slot 1 only when an H265 encoder exists
		// and the current size allows it, so index 1 selects H265.
		stMainEncParam.iVideoCodecAll[0] = SAVCodec_ID.SAVCODEC_ID_H264;
		if (VideoCodec.isSupportH265Encoder() && !MediaSettingUtils.is1080pNotSupportH265(cameraParam.width, cameraParam.height)) {
			stMainEncParam.iVideoCodecAll[1] = SAVCodec_ID.SAVCODEC_ID_H265;
		}
		// Trans-encode 0 picks H264 and 1 picks H265. When H265 is requested for a size that
		// cannot use it, H264 is reported and 0 is written back to shared data and to
		// "mcu_tran_encode". Other values leave the index at its default.
		if (mpu.getMpuShareDate().getTransEncode() == 0) {
			stMainEncParam.iVideoCodecIndex = 0;
		} else if (mpu.getMpuShareDate().getTransEncode() == 1) {
			if (MediaSettingUtils.is1080pNotSupportH265(cameraParam.width, cameraParam.height)) {
				stMainEncParam.iVideoCodecIndex = 0;
				mpu.getMpuShareDate().setTransEncode(0);
				sharedTools.setShareInt("mcu_tran_encode", 0);
			} else {
				stMainEncParam.iVideoCodecIndex = 1;
			}
		}
		stMainEncParam.iRateControl = BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR;
		stMainEncParam.iRateControlAll = new int[] { BVCU_RATECONTROL.BVCU_RATECONTROL_CVBR };
		CameraParam mParam = mcu.getCameraParam();
		// All eight size slots get objects up front, so unused slots are reported as zero-sized
		// entries rather than null.
		stMainEncParam.iImageSizeAll = new BVCU_ImageSize[8];

		for (int i = 0; i < 8; i++) {
			stMainEncParam.iImageSizeAll[i] = new BVCU_ImageSize();
		}
		if (mcu.isPhoneCamera()) {
			// indexOf maps each size to its position in the list, so the list may hold at most
			// eight sizes before iImageSizeAll runs out. The size equal to the current camera
			// width and height becomes the selected index.
			List<Size> optimalPreviewSizes = MediaSettingUtils.getCameraResolutions(context);

			for (Size size : optimalPreviewSizes) {
				int index = optimalPreviewSizes.indexOf(size);
				stMainEncParam.iImageSizeAll[index].iWidth = size.getWidth();
				stMainEncParam.iImageSizeAll[index].iHeight = size.getHeight();
				if (mParam.width == size.getWidth() && mParam.height == size.getHeight()) {
					stMainEncParam.iImageSizeIndex = index;
				}
			}
			// The frame rate is sent scaled by 1000, so 30 fps is reported as 30000. The key-frame
			// interval equals the frame rate, which gives one key frame per second of video.
			stMainEncParam.iFramesPerSec = mParam.outputFrameRate * 1000;

			stMainEncParam.iKeyFrameInterval = mParam.outputFrameRate;
		} else if (mcu.getCameraType() == 2) {
			// Camera type 2 maps the capture format to a pixel-format name (YUYV or MJPG), and
			// device "EMPIA" uses H264. An unmatched format leaves fmt_desc null, so no pixel
			// format matches and no sizes are filled.
			String fmt_desc = null;
			if (mParam.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_YUYV) {
				fmt_desc = "YUYV";
			} else if (mParam.videoSourceFormat == BVPU_ExtCam_CaptureParam.V4L2_PIX_FMT_MJPEG) {
				fmt_desc = "MJPG";
			}
			if (mpu.getCamCapabilities().szDevice.equals("EMPIA")) {
				fmt_desc = "H264";
			}
			// Only the first pixel format with a matching name is used, and at most eight of its
			// discrete sizes are copied.
			for (BVPU_ExtCamPixelFormats pix : mpu.getCamCapabilities().stPixelFormats) {
				if (pix.szPixelFormat.equals(fmt_desc)) {
					BVPU_ExtCamDiscretes[] ds = pix.stDiscretes;
					int j = 0;
					for (BVPU_ExtCamDiscretes size : ds) {
						// max 8
						if (j >= 8) {
							break;
						}
						stMainEncParam.iImageSizeAll[j].iWidth = size.iWidth;
						stMainEncParam.iImageSizeAll[j].iHeight = size.iHeight;
						if (mParam.width == size.iWidth && size.iHeight == mParam.height) {
							stMainEncParam.iImageSizeIndex = j;
						}
						j++;
					}
					break;
				}
			}
			stMainEncParam.iFramesPerSec = mParam.outputFrameRate * 1000;
			stMainEncParam.iKeyFrameInterval = mParam.outputFrameRate;
		}
		stMainEncParam.iImageQuality = 6;// 清晰度
		stMainEncParam.iKbpsLimitMin = new int[6];
		for (int in = 0; in < stMainEncParam.iKbpsLimitMin.length; in++) {
			// Six minimum-bitrate choices start at width*height/2/1000 and grow in steps of 100.
			// For 1280x720 that is 921600/2/1000 = 460, giving 460, 560, 660, 760, 860 and 960.
			stMainEncParam.iKbpsLimitMin[in] = mParam.width * mParam.height / 2 / 1000 + in * 100;
		}
		stMainEncParam.iKbpsLimitMax = 10 * 1000; // 此处kps，不可能超过10M
		boolean flag = mcu.getMcuShareDate().isSuggestBitrate();
		// A suggested bitrate is reported in iKbpsLimitCurrent and a user bitrate in iKbpsCustom.
		// transBitrate is divided by 1000, so 2000000 becomes 2000.
		if (flag) {
			stMainEncParam.iKbpsLimitCurrent = (mParam.transBitrate / 1000);// 单位是kb，
		} else {
			stMainEncParam.iKbpsCustom = (mParam.transBitrate / 1000);// 单位是kb

		}

		int overlay = 0;
		// Each enabled OSD item among the first ten sets its own bit; for example items 0 and 2
		// enabled give binary 101, that is 5. The OSD config must hold at least ten items.
		for (int i = 0; i < 10; i++) {
			if (mpu.getOSDConfig().stItem[i].iEnable == 1) {
				overlay = overlay | (1 << i);
			}
		}
		stMainEncParam.iOverlay = overlay;

		// encoder audio param;
		stMainEncParam.bAudioEnable = ((mcu.getBvpuServerParam().iMediaDir & 4) == 0) ? 0 : 1;

		// Going by iCodecID, slot 0 holds G711A, slot 1 holds G726 and slot 2 holds AAC, and slot
		// 3 stays null. Each entry offers 32000 bit/s, 16-bit, mono, 8000 Hz.
		stMainEncParam.iAudioCodecAll = new BVCU_PUCFG_AudioEncoderParam[4];

		BVCU_PUCFG_AudioEncoderParam stAACInfo = new BVCU_PUCFG_AudioEncoderParam();
		stAACInfo.iCodecID = SAVCodec_ID.SAVCODEC_ID_G711A;
		stAACInfo.iBitRate = new int[8];
		stAACInfo.iBitRate[0] = 32000;
		stAACInfo.iBitRateIndex = 0;
		stAACInfo.iBitsPerSample = new int[4];
		stAACInfo.iBitsPerSample[0] = 16;
		stAACInfo.iBitsPerSampleIndex = 0;
		stAACInfo.iChannelCount = new int[4];
		stAACInfo.iChannelCount[0] = 1;
		stAACInfo.iChannelCountIndex = 0;
		stAACInfo.iSamplesPerSec = new int[8];
		stAACInfo.iSamplesPerSec[0] = 8000;
		stAACInfo.iSamplesPerSecIndex = 0;

		BVCU_PUCFG_AudioEncoderParam stG711AInfo = new BVCU_PUCFG_AudioEncoderParam();
		stG711AInfo.iCodecID = SAVCodec_ID.SAVCODEC_ID_AAC;
		stG711AInfo.iBitRate = new int[8];
		stG711AInfo.iBitRate[0] = 32000;
		stG711AInfo.iBitRateIndex = 0;
		stG711AInfo.iBitsPerSample = new int[4];
		stG711AInfo.iBitsPerSample[0] = 16;
		stG711AInfo.iBitsPerSampleIndex = 0;
		stG711AInfo.iChannelCount = new int[4];
		stG711AInfo.iChannelCount[0] = 1;
		stG711AInfo.iChannelCountIndex = 0;
		stG711AInfo.iSamplesPerSec = new int[8];
		stG711AInfo.iSamplesPerSec[0] = 8000;
		stG711AInfo.iSamplesPerSecIndex = 0;

		BVCU_PUCFG_AudioEncoderParam stG711UInfo = new BVCU_PUCFG_AudioEncoderParam();
		stG711UInfo.iCodecID = SAVCodec_ID.SAVCODEC_ID_G726;
		stG711UInfo.iBitRate = new int[8];
		stG711UInfo.iBitRate[0] = 32000;
		stG711UInfo.iBitRateIndex = 0;
		stG711UInfo.iBitsPerSample = new int[4];
		stG711UInfo.iBitsPerSample[0] = 16;
		stG711UInfo.iBitsPerSampleIndex = 0;
		stG711UInfo.iChannelCount = new int[4];
		stG711UInfo.iChannelCount[0] = 1;
		stG711UInfo.iChannelCountIndex = 0;
		stG711UInfo.iSamplesPerSec = new int[8];
		stG711UInfo.iSamplesPerSec[0] = 8000;
		stG711UInfo.iSamplesPerSecIndex = 0;

		stMainEncParam.iAudioCodecAll[0] = stAACInfo;
		stMainEncParam.iAudioCodecAll[1] = stG711UInfo;
		stMainEncParam.iAudioCodecAll[2] = stG711AInfo;
		// Audio trans-encode values 0, 1 and 2 select those slots directly. Any other value leaves
		// the index at its default.
		if (mpu.getMpuShareDate().getTransAudioEncode() == 0) {
			stMainEncParam.iAudioCodecIndex = 0;
		} else if (mpu.getMpuShareDate().getTransAudioEncode() == 1) {
			stMainEncParam.iAudioCodecIndex = 1;
		} else if (mpu.getMpuShareDate().getTransAudioEncode() == 2) {
			stMainEncParam.iAudioCodecIndex = 2;
		}

		// pParams has a second slot only when Camera2 is in use with the phone camera, and slot 1
		// is filled under the same condition.
		if (mcu.getMcuShareDate().isbWhetherUserCamera2() && mcu.isPhoneCamera()) {
			// 录像码流：复制主码流参数后按录像配置修改
			stEncChannel.pParams[1] = gson.fromJson(gson.toJson(stMainStreamParam), BVCU_PUCFG_EncoderStreamParam.class);
			stEncChannel.pParams[1].iStreamType = 0;
			BVCU_PUCFG_EncoderParam pSubEncParam = stEncChannel.pParams[1].pstParams[0];
			// Same codec choice and fallback as the main stream, but checked against the record
			// width and height and persisted under "mcu_record_encode".
			if (mpu.getMpuShareDate().getRecordEncode() == 0) {
				pSubEncParam.iVideoCodecIndex = 0;
			} else if (mpu.getMpuShareDate().getRecordEncode() == 1) {
				if (MediaSettingUtils.is1080pNotSupportH265(cameraParam.recordWidth, cameraParam.recordHeight)) {
					pSubEncParam.iVideoCodecIndex = 0;
					mpu.getMpuShareDate().setRecordEncode(0);
					sharedTools.setShareInt("mcu_record_encode", 0);
				} else {
					pSubEncParam.iVideoCodecIndex = 1;
				}
			}

			CameraParam mRecordParam = mcu.getCameraParam();
			// The record stream reuses the resolution list and selects the entry equal to the
			// record width and height, overwriting the sizes copied from the main stream.
			List<Size> optimalPreviewSizes = MediaSettingUtils.getCameraResolutions(context);
			for (Size size : optimalPreviewSizes) {
				int index = optimalPreviewSizes.indexOf(size);
				pSubEncParam.iImageSizeAll[index].iWidth = size.getWidth();
				pSubEncParam.iImageSizeAll[index].iHeight = size.getHeight();
				if (mRecordParam.recordWidth == size.getWidth() && mRecordParam.recordHeight == size.getHeight()) {
					pSubEncParam.iImageSizeIndex = index;
				}
			}
			flag = mcu.getMcuShareDate().isSuggestRecordBitrate();
			// Exactly one of iKbpsLimitCurrent and iKbpsCustom carries the record bitrate in
			// kilobits and the other is zeroed, because the copied main-stream values would
			// otherwise remain.
			if (flag) {
				pSubEncParam.iKbpsLimitCurrent = (mRecordParam.recordBitrate / 1000);// 单位是kb，
				pSubEncParam.iKbpsCustom = 0;
			} else {
				pSubEncParam.iKbpsCustom = (mRecordParam.recordBitrate / 1000);// 单位是kb
				pSubEncParam.iKbpsLimitCurrent = 0;
			}
		}

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stEncChannel;
		Log.i(TAG, "subMethodEncoderChannelCmd done.");
		return 0;
	}

	/**
	 * GPS参数，结果在此处直接回复
	 * @param stCommand 命令对象
	 * @param iUserData
	 * @return
	 */
	private int subMethodGPSParamCmd(BVCU_Command stCommand, int iUserData) {
		BVCU_PUCFG_GPSParam stGPSParam = new BVCU_PUCFG_GPSParam();
		// The payload is attached first, so both the success and the failure reply below carry
		// this object.
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stGPSParam;
		if (mcu.getMcuShareDate().isUseAndroidLocation()) {
			stGPSParam.szName = "AndroidLocation";
		} else {
			stGPSParam.szName = "Location";
		}
		// The report interval comes from the stored location frequency; distance-based reporting
		// is fixed at 0.
		stGPSParam.iReportInterval = mcu.getMcuShareDate().getGpsLocationFrequency();
		stGPSParam.iReportDistance = 0;
		Log.d(TAG, "gps.iReportInterval = " + stGPSParam.iReportInterval);
		try {
			LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// A missing location service reports GPS disabled; otherwise bEnable follows whether
			// the GPS provider is enabled.
			if (mLocationManager == null) {
				stGPSParam.bEnable = 0;
			} else {
				boolean gpsIsOpened = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				stGPSParam.bEnable = gpsIsOpened ? 1 : 0;
			}

			// 所有支持的卫星信号
			stGPSParam.iSupportSatelliteSignal = BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GPS | BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_BDS
					| BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GLONASS | BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GALILEO
					| BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_QZSS | BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_CELLTOWER;
			// 启用的卫星信号
			stGPSParam.iSetupSatelliteSignal = BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GPS | BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_BDS
					| BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GLONASS | BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_GALILEO
					| BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_QZSS;

			// 开启基站定位时加上基站信号
			if (mpu.getMpuShareDate().isBaseStation()) {
				// Cell tower positioning is supported in every reply, but it is marked as set up
				// only when base-station location is on.
				stGPSParam.iSetupSatelliteSignal |= BVCU_PUCFG_SATELLITE.BVCU_PUCFG_SATELLITE_CELLTOWER;
			}
			// The reply is sent from inside this method, which is why the dispatcher returns right
			// after calling it.
			mcu.getConnection().HandleCmd(stCommand, iUserData, 0);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// On any exception the masks and the enable flag are cleared before the failure reply.
			// The method still returns 0 in both cases.
			stGPSParam.iSetupSatelliteSignal = 0;
			stGPSParam.iSupportSatelliteSignal = 0;
			stGPSParam.bEnable = 0;
			mcu.getConnection().HandleCmd(stCommand, iUserData, BVCU_Result.BVCU_RESULT_E_FAILED);
		}
		return 0;
	}

	/**
	 * 视频输入CMOS曝光参数
	 * @param stCommand  命令对象
	 * @param ret 成功时的返回值
	 * @return
	 */
	private int subMethodVideoInCMOSCmd(BVCU_Command stCommand, int ret) {
		int result = BVCU_Result.BVCU_RESULT_E_FAILED;
		// Without exposure support the failure code is returned and the dispatcher replies with
		// the request content unchanged.
		if (mpu.isbSupporImageExposure()) {
			CameraParam mParam = mcu.getCameraParam();
			BVCU_PUCFG_ImageExposure exposure = new BVCU_PUCFG_ImageExposure();
			if (mcu.isPhoneCamera()) {
				// The last entry of the preview fps list divided by 1000 gives the minimum
				// shutter; for example 30000 becomes 30. An empty list throws
				// IndexOutOfBoundsException, which is not caught in this method.
				ArrayList<Integer> fps = CameraUtils.getUpdatePreviewFps(context);
				exposure.iGain = 300;
				exposure.iMaxGain = 200;
				exposure.iMinGain = 222;
				exposure.iMaxIris = 0;
				exposure.iShutter = mParam.outputFrameRate;// 默认就是当前的输出帧率
				exposure.iMaxShutter = 30;
				Log.d(TAG, fps.toString());
				exposure.iMinShutter = fps.get(fps.size() - 1) / 1000;
				exposure.iMode = 3;
				stCommand.stMsgContent = new BVCU_CmdMsgContent();
				stCommand.stMsgContent.iDataCount = 1;
				stCommand.stMsgContent.pData = exposure;
			} else if (mcu.getCameraType() == 2) {
				// Camera type 2 is answered with failure. Any other non-phone camera returns ret
				// without attaching a payload.
				return result;
			}

			result = ret;
		}
		return result;
	}

	/**
	 * 服务器参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodServersCmd(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_Servers pStServers = new BVCU_PUCFG_Servers();

		pStServers.stRegisterServer = new BVCU_PUCFG_RegisterServer();
		// Address, port, user name and password are copied from the stored server parameters. The
		// protocol is fixed at 0 and the NTP update interval at 60; other fields keep their
		// defaults.
		pStServers.stRegisterServer.szAddr = mcu.getServerParam().szServerAddr;
		pStServers.stRegisterServer.iPort = mcu.getServerParam().iServerPort;
		pStServers.stRegisterServer.iProto = 0;
		pStServers.stRegisterServer.szUserName = mcu.getServerParam().szUserName;
		pStServers.stRegisterServer.szPassword = mcu.getServerParam().szPassword;

		pStServers.stTimeSource = new BVCU_PUCFG_TimeSource();
		pStServers.stTimeSource.stNTPServer = new BVCU_PUCFG_NTPServer();
		pStServers.stTimeSource.stNTPServer.iUpdateInterval = 60;/* 自动同步网络时间间隔 */

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = pStServers;
		Log.i(TAG, "subMethodServersCmd done.");
		return ret;
	}

	/**
	 * 电池电源参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodPowerCmd(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_Power stPower = new BVCU_PUCFG_Power();
		stPower.iTurnOffDelay = 0;// 0表示不关机
		stPower.bEnableTimer = 0; // 定时开关机 1打0关

		int[] dimension = new int[] { 7, 6 };
		// Array.newInstance with dimensions {7, 6} creates a BVCU_DayTimeSlice[7][6] grid. The
		// loop below fills all 42 slots with zeroed time slices, because the timer is reported as
		// disabled.
		stPower.stTurnOn = (BVCU_DayTimeSlice[][]) Array.newInstance(BVCU_DayTimeSlice.class, dimension);

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stPower.stTurnOn[i][j] = new BVCU_DayTimeSlice();
				stPower.stTurnOn[i][j].cHourBegin = 0;
				stPower.stTurnOn[i][j].cMinuteBegin = 0;
				stPower.stTurnOn[i][j].cSecondBegin = 0;
				stPower.stTurnOn[i][j].cHourEnd = 0;
				stPower.stTurnOn[i][j].cMinuteEnd = 0;
				stPower.stTurnOn[i][j].cSecondEnd = 0;
			}
		}

		// Battery and low-power values are stored as plain numbers and sent multiplied by 1000;
		// for example 85 becomes 85000.
		stPower.iBatteryPower = mpu.getMpuShareDate().getBatteryValue() * 1000;
		// Only battery status 2 is reported as 1; every other status is reported as 0.
		if (2 == mpu.getMpuShareDate().getBatteryStatus()) {
			stPower.iBatteryStatus = 1;
		} else {
			stPower.iBatteryStatus = 0;
		}

		if (mpu.getMpuShareDate().isLowPowerEnable()) {
			stPower.bLowPowerAlarm = 1;// 低电量提醒
		} else {
			stPower.bLowPowerAlarm = 0;
		}

		stPower.iMinPowerAlarm = mpu.getMpuShareDate().getLowPowerPrice() * 1000; // 低电量值

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stPower;
		Log.i(TAG, "subMethodPowerCmd done. iBatteryPower: " + stPower.iBatteryPower + " iBatteryStatus: " + stPower.iBatteryStatus);
		return ret;
	}

	/**
	 * 快拍参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodSnapshotParamCmd(BVCU_Command stCommand) {
		// The MPU's shared snapshot object is modified in place and sent as the payload. Its size
		// list is replaced by a fresh eight-slot array, and slots beyond the copied sizes stay
		// null.
		BVCU_PUCFG_SnapshotParam snapshotParam = mpu.getSnapshotParam();
		// 配置照片大小
		int len = 0;
		BVPU_OSD_CONFIG config = mpu.getPhotoOSDConfig();
		snapshotParam.iImageSizeAll = new BVCU_ImageSize[8];
		if (mcu.isPhoneCamera()) {
			if (mcu.getMcuShareDate().isbWhetherUserCamera2()) {
				// At most eight photo sizes are copied, in the order returned by DeviceManager,
				// which also receives the enhanced-photo setting.
				List<Size> sizes = DeviceManager.getCamera2PhotoResolution(Camera2Proxy.getInstance().getTakePictureSizes(),
						mpu.getMpuShareDate().isbEnhancePhoto());
				len = Math.min(sizes.size(), 8);
				for (int j = 0; j < len; j++) {
					snapshotParam.iImageSizeAll[j] = new BVCU_ImageSize();
					snapshotParam.iImageSizeAll[j].iWidth = sizes.get(j).getWidth();
					snapshotParam.iImageSizeAll[j].iHeight = sizes.get(j).getHeight();
				}
			} else {
				List<Camera.Size> sizes = DeviceManager
						.getCamera1PhotoResolution(CameraHolder.getCameraHolder(context).getCamera(), mpu.getMpuShareDate().isbEnhancePhoto());
				len = Math.min(sizes.size(), 8);
				for (int j = 0; j < len; j++) {
					snapshotParam.iImageSizeAll[j] = new BVCU_ImageSize();
					snapshotParam.iImageSizeAll[j].iWidth = sizes.get(j).width;
					snapshotParam.iImageSizeAll[j].iHeight = sizes.get(j).height;
				}
			}
		} else {
			// Non-phone cameras report a single size equal to the current camera parameters.
			snapshotParam.iImageSizeAll[0] = new BVCU_ImageSize();
			snapshotParam.iImageSizeAll[0].iWidth = mcu.getCameraParam().width;
			snapshotParam.iImageSizeAll[0].iHeight = mcu.getCameraParam().height;
		}
		// The log line reads the selected slot. If iImageSizeIndex points at a slot left null, a
		// NullPointerException results, and the dispatcher's catch turns it into a failure reply.
		Log.d(TAG, snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iWidth + " * " + snapshotParam.iImageSizeAll[snapshotParam.iImageSizeIndex].iHeight);
		// Each enabled photo OSD item sets bit i of iOverlay; for example items 1 and 3 enabled
		// add binary 1010, that is 10.
		for (int i = 0; i < config.iCount; i++) {
			if (config.stItem[i].iEnable == 1) {
				snapshotParam.iOverlay = snapshotParam.iOverlay | (1 << i);
			}
		}
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = snapshotParam;
		Log.i(TAG, "subMethodSnapshotParamCmd done.");
		return 0;
	}

	/**
	 * 查询网络
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodSearchNetWork(BVCU_Command stCommand) {
		int ret;
		BVCU_PUCFG_RadioNetwork mNetworkInfo = new BVCU_PUCFG_RadioNetwork();
		NetworkStatsHelper mHelper = NetworkStatsHelper.getInstance(context);
		mNetworkInfo.bEnable = mHelper.getMobileEnable(context) ? 1 : 0;

		// After the two overwrites below, the type list reads AUTO, GSM, 3GTDSCDMA, 4GLTE, and
		// those four positions line up with the signal-level slots.
		mNetworkInfo.iTypeAll = new int[] { BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_AUTO, BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_GSM,
				BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_3GWCDMA, BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_4GLTE };
		mNetworkInfo.iTypeAll[1] = BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_GSM;
		mNetworkInfo.iTypeAll[2] = BVCU_RADIONETWORK_TYPE.BVCU_RADIONETWORK_TYPE_3GTDSCDMA;
		mNetworkInfo.iSignalLevel = new int[] { 0, 0, 0, 0 };

		final CNetwork network = (CNetwork) SysMgr.getInst().getUnit(CNetwork.class.getName());
		int type = network.getNetworkType();
		int subType = network.getSubType();
		// The mobile signal level is scaled by 20, so level 3 is reported as 60.
		int signalGPRS = network.getGprsSignal() * 20;

		if (type == 1) {
			mNetworkInfo.iTypeIndex = 0;
			int level = network.getWifiSignal();
			// A positive Wi-Fi level is raised by one before scaling, so level 3 gives 80. Level 0
			// gives 0.
			level = level > 0 ? level + 1 : level;
			mNetworkInfo.iSignalLevel[0] = level * 20;
		} else if (type == 0 && subType == 2) {
			mNetworkInfo.iTypeIndex = 1;
			mNetworkInfo.iSignalLevel[1] = signalGPRS;

		} else if (type == 0 && subType == 3) {
			mNetworkInfo.iTypeIndex = 2;
			mNetworkInfo.iSignalLevel[2] = signalGPRS;
		} else if (type == 0 && subType == 4) {
			mNetworkInfo.iTypeIndex = 3;
			mNetworkInfo.iSignalLevel[3] = signalGPRS;
		}
		mNetworkInfo.szModuleName = "";
		mNetworkInfo.szUserName = "";
		mNetworkInfo.szPassword = "";

		mNetworkInfo.szAPN = "";
		mNetworkInfo.szAccessNum = "";
		mNetworkInfo.szCardNum = "";
		mNetworkInfo.bOnline = Utils.isMobileConnected(context) ? 1 : 0;
		mNetworkInfo.iOnlineTime = -1;
		mNetworkInfo.iSpeedDownload = 0;
		mNetworkInfo.iSpeedUpload = 0;
		mNetworkInfo.iTrafficYear = 0;
		// Traffic figures come from NetworkStatsHelper only when flow statistics are enabled;
		// otherwise all four are reported as 0.
		if (mcu.getMcuShareDate().isFlowStatistics()) {
			mNetworkInfo.iTrafficDownload = mHelper.getAllMB(context, 1);
			mNetworkInfo.iTrafficUpload = mHelper.getAllMB(context, 2);
			mNetworkInfo.iTrafficMonth = mHelper.getAllMonthOrDayMobile(context, 2);
			mNetworkInfo.iTrafficDay = mHelper.getAllMonthOrDayMobile(context, 1);
		} else {
			mNetworkInfo.iTrafficDownload = 0;
			mNetworkInfo.iTrafficUpload = 0;
			mNetworkInfo.iTrafficMonth = 0;
			mNetworkInfo.iTrafficDay = 0;
		}
		mNetworkInfo.iTrafficLastTime = 0;

		BVCU_WallTime stRightNow = new BVCU_WallTime();
		Calendar mRightNow = Calendar.getInstance();

		stRightNow.iYear = (short) mRightNow.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. The hour is rebuilt from the 12-hour HOUR
		// field plus 12 in the afternoon, so 3 PM gives 15 and 11 AM gives 11.
		stRightNow.iMonth = (char) (mRightNow.get(Calendar.MONTH) + 1);
		stRightNow.iDay = (char) mRightNow.get(Calendar.DAY_OF_MONTH);
		if (mRightNow.get(Calendar.AM_PM) == Calendar.AM) {
			stRightNow.iHour = (char) mRightNow.get(Calendar.HOUR);
		} else if (mRightNow.get(Calendar.AM_PM) == Calendar.PM) {
			stRightNow.iHour = (char) (mRightNow.get(Calendar.HOUR) + 12);
		}
		stRightNow.iMinute = (char) mRightNow.get(Calendar.MINUTE);
		stRightNow.iSecond = (char) mRightNow.get(Calendar.SECOND);
		mNetworkInfo.stLastTime = stRightNow;

		// default
		mNetworkInfo.iMonthDay = 1;
		mNetworkInfo.bRebootAfterDialingFatalErr = 0;

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = mNetworkInfo;
		ret = 0;
		Log.i(TAG, "subMethodSearchNetWork done.");
		return ret;
	}

	/**
	 * 搜索储存介质参数：目前是挂载的sdcard
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodSearchStorageMedia(BVCU_Command stCommand) {

		int ret = 0;
		// Storages with zero blocks are skipped, and i only advances on kept entries. The three
		// arrays are therefore packed from index 0, with trailing entries left null when something
		// was skipped.
		List<StorageInfo> list = MCUPath.listAvailableStorage(context);

		int length = list.size();
		String[] str = new String[length];
		Double[] allSpace = new Double[length];
		Double[] freeSpace = new Double[length];
		int i = 0;
		for (StorageInfo info : list) {

			String path = info.getPath();
			StatFs stat1 = new StatFs(path);
			if (stat1.getBlockCount() == 0) {
				continue;
			}
			long blockSize = stat1.getBlockSize();
			long totalBlocks1 = stat1.getBlockCount();
			long availableBlocks = stat1.getAvailableBlocks();

			// Sizes are computed in megabytes with two decimals under Locale.US so Double.valueOf
			// can parse them. For example 1000000 blocks of 4096 bytes give 3906.25.
			String totalSize = String.format(Locale.US, "%3.2f", totalBlocks1 * (double) blockSize / 1024 / 1024);
			String freeSize = String.format(Locale.US, "%3.2f", availableBlocks * (double) blockSize / 1024 / 1024);

			str[i] = info.getPath();
			allSpace[i] = Double.valueOf(totalSize);
			freeSpace[i] = Double.valueOf(freeSize);
			i++;
		}

		BVCU_PUCFG_Storage_Media mDevice = new BVCU_PUCFG_Storage_Media();
		try {

			// An out-of-range target index or a null trailing entry throws. The catch then reports
			// an invalid media type with an empty name, while ret stays 0.
			mDevice.szMediaName = str[stCommand.iTargetIndex];

			mDevice.szFSName = "AndroidFS";
			mDevice.iStorageMediaType = BVCU_STORAGEMEDIATYPE.BVCU_STORAGEMEDIATYPE_SDCARD;
			// DecimalFormat("0") rounds to a whole number using half-even rounding, so 3906.25
			// becomes 3906 and 2.5 becomes 2 before parsing to int.
			mDevice.iTotalSpace = Integer.parseInt(new DecimalFormat("0").format(allSpace[stCommand.iTargetIndex]));
			mDevice.iFreeSpace = Integer.parseInt(new DecimalFormat("0").format(freeSpace[stCommand.iTargetIndex]));
			mDevice.bFormated = 0;

			String mCon = mSharedTools.getShareString("record_path", "");

			// The media counts as enabled (bDisable 0) only when its path equals the stored record
			// path. An empty stored path marks every media disabled.
			if (mCon.equals(mDevice.szMediaName)) {
				mDevice.bDisable = 0;
			} else {
				mDevice.bDisable = 1;
			}
			Log.i(TAG, "path = " + mCon);
			mDevice.iReserved = new int[2];
		} catch (Exception e) {
			mDevice.szMediaName = "";
			mDevice.szFSName = "AndroidFS";
			mDevice.iStorageMediaType = BVCU_STORAGEMEDIATYPE.BVCU_STORAGEMEDIATYPE_INVALID;
			mDevice.iReserved = new int[2];
			Log.w(TAG, "subMethodSearchStorageMedia error = ", e);
		}
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = mDevice;
		Log.i(TAG, "subMethodSearchStorageMedia done.");
		return ret;
	}

	/**
	 * 在线控制参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodOnlineControlCmd(BVCU_Command stCommand) {
		int ret;
		BVCU_PUCFG_OnlineControl stOnlineControl = new BVCU_PUCFG_OnlineControl();

		stOnlineControl.bPowerOnOnline = 1;// 上电自动连接

		// The connection type is read once and applied to all 42 schedule slots, each with a
		// manual trigger and a zeroed time slice.
		int through = Utils.getConnectedType(context);

		stOnlineControl.stWeek = (BVCU_DayTimeSlice[][]) Array.newInstance(BVCU_DayTimeSlice.class, new int[] { 7, 6 });
		stOnlineControl.stRCO = (BVCU_PUCFG_OnlineControlOne[][]) Array.newInstance(BVCU_PUCFG_OnlineControlOne.class, new int[] { 7, 6 });
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				stOnlineControl.stWeek[i][j] = new BVCU_DayTimeSlice();
				stOnlineControl.stWeek[i][j].cHourBegin = 0;
				stOnlineControl.stWeek[i][j].cMinuteBegin = 0;
				stOnlineControl.stWeek[i][j].cSecondBegin = 0;
				stOnlineControl.stWeek[i][j].cHourEnd = 0;
				stOnlineControl.stWeek[i][j].cMinuteEnd = 0;
				stOnlineControl.stWeek[i][j].cSecondEnd = 0;

				stOnlineControl.stRCO[i][j] = new BVCU_PUCFG_OnlineControlOne();
				stOnlineControl.stRCO[i][j].iTrigger = BVCU_PU_ONLINE_TRIGGER.BVCU_PU_ONLINE_TRIGGER_MANUAL;
				stOnlineControl.stRCO[i][j].iThrough = through;
			}
		}
		ret = 0;
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = stOnlineControl;
		Log.i(TAG, "subMethodOnlineControlCmd done.");
		return ret;
	}

	/**
	 * 搜索存储文件
	 * @param stCommand 命令对象
	 * @param pStSearchReq 搜索请求
	 * @return
	 */
	private int subMethodSearchFile(BVCU_Command stCommand, BVCU_Search_Request pStSearchReq) {
		int ret;
		Log.i(TAG, "subMethodSearchFile request: " + gson.toJson(pStSearchReq));
		MCUDBHelper mcuDatabaseHelper = new MCUDBHelper(context);
		// The request's filter is modified in place. A non-empty PUID loses its first three
		// characters. An empty one becomes the device ID in lowercase hex, so 255 becomes "ff".
		if (!pStSearchReq.stFileFilter.szPUID.equals("")) {
			pStSearchReq.stFileFilter.szPUID = pStSearchReq.stFileFilter.szPUID.substring(3);
		} else {
			pStSearchReq.stFileFilter.szPUID = Integer.toHexString(mcu.getBvpuServerParam().iDeviceID);
		}
		StorageFileDBTools DBTools = new StorageFileDBTools(mcuDatabaseHelper);
		ArrayList<BVDB_StorageFileInfo> al = new ArrayList<>();
		DBTools.queryStorageFileInfoByFilter(al, pStSearchReq.stFileFilter);
		// All matching records are loaded into memory before paging, and the database tools are
		// closed before the response is built.
		DBTools.close();
		BVCU_Search_Response rsp = new BVCU_Search_Response();
		// The response shares the request's stSearchInfo object, so the clamping below also
		// changes the request.
		rsp.stSearchInfo = pStSearchReq.stSearchInfo;
		// Clamps the page to the available results. With 10 results, position 8 and count 5, the
		// sum 13 exceeds 10 and count becomes 2. A position of 12 gives max(0, -2) = 0.
		if (rsp.stSearchInfo.iCount + rsp.stSearchInfo.iPostition > al.size()) {
			rsp.stSearchInfo.iCount = Math.max(0, al.size() - rsp.stSearchInfo.iPostition);
		}
		rsp.stSearchInfo.iTotalCount = al.size();
		rsp.iCount = rsp.stSearchInfo.iCount;
		Log.i(TAG, "rsp.iCount=" + rsp.iCount);
		rsp.pFileInfo = new BVCU_Search_FileInfo[rsp.iCount];
		for (int j = 0; j < rsp.iCount; j++) {
			BVCU_FTP_RecordFileInfo info = FtpUtils.storageInfo2FtpInfo(al.get(rsp.stSearchInfo.iPostition + j));
			rsp.pFileInfo[j] = new BVCU_Search_FileInfo();
			rsp.pFileInfo[j].iFileType = info.iFileType;
			rsp.pFileInfo[j].iRecordType = info.iRecordType;
			// Begin and end times are divided by 1000000 before sending. The file size is cast to
			// int, so values above Integer.MAX_VALUE wrap.
			rsp.pFileInfo[j].iTimeBegin = info.iTimeBegin / 1000000L;
			rsp.pFileInfo[j].iTimeEnd = info.iTimeEnd / 1000000L;
			rsp.pFileInfo[j].iFileSize = (int) info.iFileSize;
			rsp.pFileInfo[j].szDesc1 = al.get(rsp.stSearchInfo.iPostition + j).szDesc1;
			rsp.pFileInfo[j].szDesc2 = al.get(rsp.stSearchInfo.iPostition + j).szDesc2;
			// The reported path joins the record's folder with the name built by
			// Utils.getFixName2ForUpload from the file name and PUID.
			rsp.pFileInfo[j].szFilePath = info.szFilePath + "/" + Utils.getFixName2ForUpload(info.szFileName, info.szPUID);
			rsp.pFileInfo[j].iLatitude = al.get(rsp.stSearchInfo.iPostition + j).Latitude;
			rsp.pFileInfo[j].iLongitude = al.get(rsp.stSearchInfo.iPostition + j).Longitude;
			Log.i(TAG, "fixFileName: " + Utils.getFixName2ForUpload(info.szFileName, info.szPUID));
		}
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = rsp;
		ret = 0;
		Log.i(TAG, "subMethodSearchFile done.");
		return ret;
	}

	/**
	 * 录制视频状态参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodPuRecordStatus(BVCU_Command stCommand) {
		int ret;
		BVCU_PUCFG_RecordStatus mRecordStatus = new BVCU_PUCFG_RecordStatus();
		updateRecordStatusEntity(mpu, mRecordStatus);

		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = mRecordStatus;
		ret = 0;
		Log.i(TAG, "subMethodPuRecordStatus done.");
		return ret;
	}

	/**
	 * Sets only the flags that are active and leaves the others at the object's defaults. The
	 * active paths are joined with commas; for example video and photo active gives
	 * "videoPath,photoPath".
	 */
	public static void updateRecordStatusEntity(MPUApplication mpu, BVCU_PUCFG_RecordStatus mRecordStatus) {
		AllRecordFileSavePath allPath = mpu.getMpuShareDate().getAllRecordFileSavePath();
		String fileNames = "";
		if (mpu.getMpuShareDate().isRecord()) {
			mRecordStatus.bRecordVideo = 1; // 录像标识,是否在录
			fileNames += allPath.szVideoPath + ",";
		}

		if (mpu.getMpuShareDate().isAudio()) {
			mRecordStatus.bRecordAudio = 1; // 录音标识
			fileNames += allPath.szAudioPath + ",";
		}

		if (mpu.getMpuShareDate().isGpsRecord()) {
			mRecordStatus.bRecordGPS = 1; // GPS 录制标识
			fileNames += allPath.szGpsPath + ",";
		}

		if (mpu.getMpuShareDate().isPhoto()) {
			mRecordStatus.bRecordImage = 1; // 抓拍标识
			fileNames += allPath.szPhotoPath + ",";
		}

		// Strips the trailing comma; with nothing active, pFileNames is the empty string.
		mRecordStatus.pFileNames = fileNames.endsWith(",") ? fileNames.substring(0, fileNames.length() - 1) : fileNames;
	}

	/**
	 * 传感器数据参数，暂不支持
	 * @param stCommand
	 * @return
	 */
	private int subMethodSensorDataCmd(BVCU_Command stCommand) {
		return BVCU_Result.BVCU_RESULT_E_UNSUPPORTED;
	}

	/**
	 * gps信号数据定时任务
	 */
	private void startNmeaTimerTask(int iInterval) {
		// The existing timer is reused and only its previous task is cancelled. A new timer is
		// created only after a stop has cleared it.
		if (gpsTimer != null) {
			if (gpsNmeaTask != null) {
				gpsNmeaTask.cancel();
			}
		} else {
			gpsTimer = new Timer(true);
		}
		gpsNmeaTask = new timerTask();
		// Runs once after iInterval milliseconds on the timer's daemon thread; it is not a
		// repeating schedule.
		gpsTimer.schedule(gpsNmeaTask, iInterval);
		startNmeaListener(context);
	}

	/**
	 * 停止计时器
	 */
	private void stopNmeaTimerTask() {

		// The timer is set to null after cancel so that a later startNmeaTimerTask builds a new
		// one. A cancelled Timer rejects further schedule calls.
		if (gpsTimer != null) {
			gpsTimer.cancel();
			gpsTimer = null;
		}
		if (gpsNmeaTask != null) {
			gpsNmeaTask.cancel();
			gpsNmeaTask = null;
		}
		stopNmeaListener(context);
	}

	private int subMethodQueryStorageRule(BVCU_Command stCommand) {
		int ret = 0;
		BVCU_PUCFG_Storage_Rule query = new BVCU_PUCFG_Storage_Rule();
		// Circular storage is reported as rule 1, otherwise 0.
		if (mpu.getMpuShareDate().isCirculatingStorage()) {
			query.iNoSpaceRule = 1;
		} else {
			query.iNoSpaceRule = 0;
		}
		query.iAlarmSpace = mpu.getMpuShareDate().getRemainStorageSpaceAlarmValue();
		// The stored storage time is multiplied by 60, so 10 becomes 600.
		query.iRecordFileLength = mpu.getMpuShareDate().getStorageTime() * 60;
		if (mpu.getMpuShareDate().isGpsRecord()) {
			query.bRecordGPS = 1;
		} else {
			query.bRecordGPS = 0;
		}
		// File format type 3 is sent as rule 4 together with the custom name. Any other type is
		// passed through unchanged with an empty name. Pictures follow the same mapping.
		if (mpu.getMpuShareDate().getFileFormatType() == 3) {
			query.iVideoFileNameRule = 4;
			query.szVideoFileName = mpu.getMpuShareDate().getVideoCustomName();
		} else {
			query.iVideoFileNameRule = mpu.getMpuShareDate().getFileFormatType();
			query.szVideoFileName = "";
		}

		if (mpu.getMpuShareDate().getPhotoFileFormatType() == 3) {
			query.iPicFileNameRule = 4;
			query.szPicFileName = mpu.getMpuShareDate().getPhotoCustomName();
		} else {
			query.iPicFileNameRule = mpu.getMpuShareDate().getPhotoFileFormatType();
			query.szPicFileName = "";
		}
		stCommand.stMsgContent = new BVCU_CmdMsgContent();
		stCommand.stMsgContent.iDataCount = 1;
		stCommand.stMsgContent.pData = query;
		return ret;
	}

	/**
	 * 查询消息相关参数
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodPUConfigDataCmd(BVCU_Command stCommand) {
		int ret;
		// Without a loaded schema the query fails and the dispatcher replies with the request
		// content unchanged.
		if (TextUtils.isEmpty(MCUApplication.configSchemaJson)) {
			ret = BVCU_Result.BVCU_RESULT_E_FAILED;
		} else {

			String paramDataJson = SchemaGeneratorGsonNoFile.getNetworkTransferConfigJson(mcu, "");
			// The one-element array lets the intercepting feature replace the JSON; the replaced
			// value is used only when the interceptor reports that it acted.
			String[] newConfig = new String[] { paramDataJson };
			boolean isUse = DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_PU_CONFIG_QUERY_CMD, new Object[] { newConfig });
			if (isUse) {
				paramDataJson = newConfig[0];
			}
			// The brand helper gets the final configuration JSON after any interception, and the
			// schema is sent alongside it unchanged.
			String json = BrandUtils.getBrandParamJson(mcu, paramDataJson);
			BVCU_PUCFG_Config config = new BVCU_PUCFG_Config();
			config.pJsonConfig = json;
			config.pJsonSchema = MCUApplication.configSchemaJson;
			Log.i(TAG, "subMethodPUConfigDataCmd pJsonConfig = " + config.pJsonConfig);
			Log.i(TAG, "subMethodPUConfigDataCmd pJsonSchema = " + config.pJsonSchema);
			stCommand.stMsgContent = new BVCU_CmdMsgContent();
			stCommand.stMsgContent.iDataCount = 1;
			stCommand.stMsgContent.pData = config;
			ret = 0;
		}
		return ret;
	}

	/**
	 * 语言查询
	 * @param stCommand 命令对象
	 * @return
	 */
	private int subMethodPULanguageCmd(BVCU_Command stCommand) {
		int ret;
		try {
			BVCU_PUCFG_Language mLang = new BVCU_PUCFG_Language();
			mLang.szLanguages = MCULanguage.languageArr;
			// The stored language is an index string defaulting to "0". A non-numeric or
			// out-of-range value throws inside the try and the query replies with failure.
			String mipad_language = mcu.getSharedTools().getShareString(mcu.getString(R.string.KeyLanguage), "0");
			int languageIndex = Integer.parseInt(mipad_language);
			mLang.szLanguage = mLang.szLanguages[languageIndex];
			Log.i(TAG, "query language and rsp = " + new Gson().toJson(mLang));
			stCommand.stMsgContent = new BVCU_CmdMsgContent();
			stCommand.stMsgContent.iDataCount = 1;
			stCommand.stMsgContent.pData = mLang;
			ret = 0;
		} catch (Exception e) {
			Log.e(TAG, "subMethodPULanguageCmd error ", e);
			ret = BVCU_Result.BVCU_RESULT_E_FAILED;
		}
		return ret;
	}

	private void startNmeaListener(Context context) {
	}

	private void stopNmeaListener(Context context) {
	}

	/**
	 * 定时回复GPS参数查询结果（附带卫星信号配置）
	 */
	private class timerTask extends TimerTask {

		@Override
		public void run() {
			if (command == null) {
				return;
			}

			if (command.stMsgContent != null && command.stMsgContent.pData != null) {
				// The pending payload must be a BVCU_PUCFG_GPSParam; any other type throws
				// ClassCastException on the timer thread.
				BVCU_PUCFG_GPSParam pGPS = (BVCU_PUCFG_GPSParam) command.stMsgContent.pData;
				pGPS.iSupportSatelliteSignal = supportSatelliteSignal;
				pGPS.iSetupSatelliteSignal = setupSatelliteSignal;
				mcu.getConnection().HandleCmd(command, pUserData, 0);
				stopNmeaTimerTask();
			} else {
				mcu.getConnection().HandleCmd(command, pUserData, BVCU_Result.BVCU_RESULT_E_FAILED);
			}
		}
	}
}
