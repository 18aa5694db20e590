/*
 * Starts and stops pre-recording, audio recording and audio/video recording. Each one fills a
 * parameter object from the MCU and MPU shared settings and passes it to the MPU connection;
 * preview recording instead sends JSON to the MCU connection. Each start raises the AudioHelper
 * record counter and turns capture on before the connection call, and each stop turns capture off
 * and lowers the counter. Closing an AV recording reopens pre-recording when pre-record is
 * enabled. Pre-record and AV transitions also post event 3367, and AV recording updates the
 * on-screen record resolution entry.
 */
package com.mivibex.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivibex.adapter.BVPU_AudioRecordParam;
import com.mivibex.adapter.BVPU_StorageParam;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.camera.CameraParam;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.MCUPath;
import com.mivibex.common.SharedTools;
import com.mivibex.entity.OsdDeviceStateListEnum;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

public class RecordControl
{
	private final static String TAG = "RecordControl";
	
	private static final int RECORD_TYPE_SAV = 0;
	private static final int RECORD_TYPE_SYSTEM = 1;
	private int recordType = RECORD_TYPE_SAV;
	
	/**
	 * Static, so every instance shares it. closePreRecord releases capture and the counter only
	 * when this is set, and only openPreRecord sets it.
	 */
	private static boolean bPreRecordFlag = false;
	
	private MCUApplication mcu = null;
	private MPUApplication mpu = null;
	private SharedTools sharedTools = null;
	private FileNameFormat fileNameFormat = null;
	private Context context = null;
	
	public RecordControl(Context context)
	{
		this.context = context;
		this.mcu = (MCUApplication)(context.getApplicationContext());
		this.mpu = mcu.getMPUApplication();
		this.sharedTools = new SharedTools(context);
		this.fileNameFormat = new FileNameFormat(context);
	}
	
	/**
	 * Uses the configured camera record bitrate, cut to two thirds when the MPU record encode
	 * setting is 1. Multiplying before dividing keeps integer precision: 3000 gives 3000 * 2 / 3 =
	 * 2000, and 1000 gives 666.
	 */
	public int getVideoRecordBitrate() {
		CameraParam param = mcu.getCameraParam();
		if (mpu.getMpuShareDate().getRecordEncode() == 1)
		{
			return param.recordBitrate * 2 / 3;
		}
		return param.recordBitrate;
	}

	/**
	 * 获取参数文件中的容器类型
	 * 
	 * @return 容器类型
	 */
	private int getContainerType()
	{
		return mpu.getMpuShareDate().isRecordContainer();
	}

	/**
	 * 开启预录
	 */
	public void openPreRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "PreRecord Start");
		bPreRecordFlag = true;
		AudioHelper.GetAudioHelper().startRecordByCounter();
		BVPU_StorageParam storageParam = new BVPU_StorageParam();
		storageParam.szFileName = fileNameFormat.getNamePrefix();
		storageParam.szFilePath = MCUPath.MPU_PATH_VIDEO;
		// The pre-record length comes from the pre-record time setting, not from the storage time
		// used for normal video and audio files.
		storageParam.iFileLenInSeconds = mpu.getMpuShareDate()
				.getPreRecordTime();
		// Bitrate and frame rate are written onto the encode object returned by getEncode,
		// replacing its values with the record bitrate and a fixed 25 fps; startAVRecord does the
		// same.
		storageParam.stVideoEncode = mpu.getEncode();
		storageParam.stVideoEncode.iBitrate = getVideoRecordBitrate();
		storageParam.stVideoEncode.iFramerate = 25;
		storageParam.iContainerFormat = getContainerType();
		if (mcu.getMcuShareDate().isFileEncryption())
		{
			storageParam.iFileEncryption = 1;
		}
		else
		{
			storageParam.iFileEncryption = 0;
		}
		AudioHelper.GetAudioHelper().CaptureControl(true);
		mpu.getmConnection().startPreRecord(storageParam);
		EventBusCustom.post(3367);
	}

	/**
	 * 关闭预录
	 */
	public void closePreRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "PreRecord Stop");
		// The connection is closed first. The audio side is released only when the flag is set, so
		// a close with no earlier open leaves capture and the counter alone.
		mpu.getmConnection().closePreRecord();
		if(bPreRecordFlag){
			AudioHelper.GetAudioHelper().CaptureControl(false);
			AudioHelper.GetAudioHelper().stopRecordByCounter();
		}
		EventBusCustom.post(3367);
	}

	/**
	 * 开启音频录音
	 */
	public void startAudioRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "Audio Start");
		AudioHelper.GetAudioHelper().startRecordByCounter();
		BVPU_AudioRecordParam audioRecordParam = new BVPU_AudioRecordParam();
		audioRecordParam.szFileName = fileNameFormat.getNamePrefix();
		audioRecordParam.iRecordDuration = mpu.getMpuShareDate()
				.getStorageTime();
		audioRecordParam.szFilePath = MCUPath.MPU_PATH_AUDIO;
		if (mcu.getMcuShareDate().isFileEncryption())
		{
			audioRecordParam.iFileEncryption = 1;
		}
		else
		{
			audioRecordParam.iFileEncryption = 0;
		}
		AudioHelper.GetAudioHelper().CaptureControl(true);
		mpu.getmConnection().startAudioRecord(audioRecordParam);
	}

	/**
	 * 关闭音频录音
	 */
	public void endAudioRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "Audio Stop");
		AudioHelper.GetAudioHelper().CaptureControl(false);
		AudioHelper.GetAudioHelper().stopRecordByCounter();
		mpu.getmConnection().closeAudioRecord();
	}

	/**
	 * 开启音视频录像
	 */
	public void startAVRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "Record Start");
		AudioHelper.GetAudioHelper().startRecordByCounter();

		BVPU_StorageParam videoRecordParam = new BVPU_StorageParam();
		String scanRecordName = mcu.getMcuShareDate().getRemoteManualRecordFileName();

		// 扫描录像,自定义文件名称
		if ((mcu.getMcuShareDate().isScanRecord())
				|| mcu.getMcuShareDate().isCustomRecordFileName())
		{
			if (TextUtils.isEmpty(scanRecordName))
			{
				videoRecordParam.szFileName = mcu.getMcuShareDate()
						.getScanRecordText();
			}
			else
			{
				videoRecordParam.szFileName = fileNameFormat.getNamePrefix();
			}
		}
		else
		{
			videoRecordParam.szFileName = fileNameFormat.getNamePrefix();
		}

		videoRecordParam.szFilePath = MCUPath.MPU_PATH_VIDEO;
		videoRecordParam.iFileLenInSeconds = mpu.getMpuShareDate()
				.getStorageTime();
		videoRecordParam.stVideoEncode = mpu.getEncode();
		videoRecordParam.stVideoEncode.iBitrate = getVideoRecordBitrate();
		videoRecordParam.stVideoEncode.iFramerate = 25;
		videoRecordParam.iContainerFormat = getContainerType();
		if (mcu.getMcuShareDate().isFileEncryption())
		{
			videoRecordParam.iFileEncryption = 1;
		}
		else
		{
			videoRecordParam.iFileEncryption = 0;
		}

		recordType = RECORD_TYPE_SAV;
		
		AudioHelper.GetAudioHelper().CaptureControl(true);
		mpu.getmConnection().startRecord(videoRecordParam);
		// Publishes the record resolution to the OSD state map as width x height, for example 1920
		// and 1080 give "1920x1080"; endAVRecord removes the same key.
		mcu.getOsdDeviceStateListMap().putWithNotify(
				OsdDeviceStateListEnum.RESOLUTION_RECORD.getValue(),  videoRecordParam.stVideoEncode.iWidth + "x" + videoRecordParam.stVideoEncode.iHeight);
		
		// Turns the custom scan record camera action on for the length of the recording;
		// endAVRecord passes false to turn it off.
		DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SCAN_RECORD_ACTION, true);
		EventBusCustom.post(3367);
	}

	/**
	 * 关闭录像
	 */
	public void endAVRecord()
	{
		BVLog.Info(BVLog.MessageType.ACTION, "Record Stop");
		AudioHelper.GetAudioHelper().CaptureControl(false);
		mpu.getmConnection().closeRecord();
		// With pre-record enabled, the counter is lowered and openPreRecord runs before the final
		// counter decrement, so pre-recording resumes right after the recording closes.
		if (mpu.getMpuShareDate().isPreRecord())
		{
			AudioHelper.GetAudioHelper().stopRecordByCounter();
			openPreRecord();
		}
		AudioHelper.GetAudioHelper().stopRecordByCounter();
		mcu.getOsdDeviceStateListMap().removeWithNotify(
				OsdDeviceStateListEnum.RESOLUTION_RECORD.getValue());
		DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SCAN_RECORD_ACTION, false);
		
		EventBusCustom.post(3367);
	}

	/**
	 * 开始预览录音/录像
	 * 
	 * @param iStorageType
	 *            存储类型
	 * @param szFilePath
	 *            文件路径
	 * @param iFileLenInSeconds
	 *            文件时长
	 * @param szPrefix
	 *            文件前缀
	 */
	public void startPreviewRecord(int iStorageType, String szFilePath,
			int iFileLenInSeconds, String szPrefix)
	{
		BVCU_StorageParam storageParam = new BVCU_StorageParam();
		storageParam.szFilePath = szFilePath; // 存储地址
		storageParam.iFileLenInSeconds = iFileLenInSeconds; // 时长
		storageParam.szPrefix = szPrefix; // 前缀

		// The parameters travel as JSON text together with the storage type; endPreviewRecord
		// sends null for the same type to stop it.
		Gson gson = new Gson();
		String param = gson.toJson(storageParam, BVCU_StorageParam.class);
		mcu.getConnection().StorageControl(param, iStorageType);
	}

	/**
	 * 结束预览录音/录像
	 * 
	 * @param iStorageType
	 *            存储类型
	 */
	public void endPreviewRecord(int iStorageType)
	{
		mcu.getConnection().StorageControl(null, iStorageType);
	}

}
