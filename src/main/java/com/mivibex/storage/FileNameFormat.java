/*
 * Builds the prefixes and names for recorded files from the naming types in the shared MPU data
 * and the device details in the shared MCU data. getNamePrefix picks a prefix for video or audio
 * recordings. getPhotoName takes a caller-supplied prefix, wraps it according to the photo naming
 * type and the encryption flag, and prepends the work order prefix. Both results are also kept in
 * fields that each call overwrites.
 */
package com.mivibex.storage;

import android.content.Context;
import android.text.TextUtils;

import com.mivibex.common.MPUDefaultDevice;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

/**功能描述：
 * 【1】MCU定义了四种类型文件命名方法：默认、PU编号、Pu名字、用户自定义
 * 【2】这四种命名方法对应不同内容的文件名前缀
 *
 */

public class FileNameFormat {

	/**
	 * These four values are compared against both the video naming type and the photo naming type
	 * settings.
	 */
	public static final int FORMAT_TYPE_Default		=			0;		                 //默认
	public static final int FORMAT_TYPE_DeviceID	=			1;						//PU编号
	public static final int FORMAT_TYPE_DeviceName	=			2;                      //PU名字
	public static final int FORMAT_TYPE_UserDefined	=			3;                      //用户自定义类型
	
	
	private String puID;
	private String fileNamePrefix;
	private MPUDefaultDevice defaultDevice;
	
	private MCUApplication mcu;
	private MPUApplication mpu;
	
	/**
	 * The application context must be an MCUApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	public FileNameFormat(Context context){
		defaultDevice = new MPUDefaultDevice(context);
		mcu=(MCUApplication)context.getApplicationContext();
		this.mpu=mcu.getMPUApplication();
	}
	
	/**
	 * 获取录制视频(音)文件名前缀
	 * @return			文件名前缀
	 */
	public String getNamePrefix(){

		//按照视频文件命名类型来获取文件名前缀字符串
		if (mpu.getMpuShareDate().getFileFormatType() == FileNameFormat.FORMAT_TYPE_Default) {
			fileNamePrefix = "";
		} else if (mpu.getMpuShareDate().getFileFormatType() == FileNameFormat.FORMAT_TYPE_DeviceID) {
			puID = mcu.getMcuShareDate().getDeviceID().toUpperCase();
			// For example, a device ID of ab12 gives the prefix PU_AB12_00.
			fileNamePrefix = "PU_" + puID + "_00";
		} else if (mpu.getMpuShareDate().getFileFormatType() == FileNameFormat.FORMAT_TYPE_DeviceName) {
			fileNamePrefix = mcu.getMcuShareDate().getDeviceName();
		} else if (mpu.getMpuShareDate().getFileFormatType() == FileNameFormat.FORMAT_TYPE_UserDefined) {
			// An empty or null custom name falls back to the empty prefix used by the default
			// type.
			if (TextUtils.isEmpty(mpu.getMpuShareDate().getVideoCustomName())) {
				fileNamePrefix = "";
			} else {
				fileNamePrefix = mpu.getMpuShareDate().getVideoCustomName();
			}
		}
		//如果远程启动录像附带了文件名称，则使用远程启动的文件名称作为文件前缀
		if (mcu.getMcuShareDate().getRemoteManualRecordFileName() != null && !"".equals(mcu.getMcuShareDate().getRemoteManualRecordFileName())) {
			fileNamePrefix = mcu.getMcuShareDate().getRemoteManualRecordFileName();
		}
	
		// If the stored type matches none of the four values and no remote name is set, the field
		// still holds the previous call's prefix, or null on the first call.
		return fileNamePrefix;
	}
	
	private String photoFileName;

	/**
	 * 获取照片文件名称
	 * @return			文件名
	 */
	public String getPhotoName(String fileNamePrefix) {
		
		// Fetched before the naming branches and prepended at the end, so it leads the name under
		// every naming type.
		String workOrderPrefix = WorkOrderManager.getInstance(mcu).getWorkOrderPrefix(fileNamePrefix);
		
		if (mpu.getMpuShareDate().getPhotoFileFormatType() == FileNameFormat.FORMAT_TYPE_Default) {//如果照片命名类型为默认命名方式
			if (mcu.getMcuShareDate().isFileEncryption()) {
				photoFileName = fileNamePrefix + "_ENC.jpg";
			} else {
				photoFileName = fileNamePrefix + ".jpg";
			}
		} else if (mpu.getMpuShareDate().getPhotoFileFormatType() == FileNameFormat.FORMAT_TYPE_DeviceID) {//如果照片命名类型为PU编号命名方式
			puID = mcu.getMcuShareDate().getDeviceID().toUpperCase();
			if (mcu.getMcuShareDate().isFileEncryption()) {
				photoFileName = "PU_" + puID + "_00_" + fileNamePrefix + "_ENC.jpg";
			} else{
				photoFileName = "PU_" + puID + "_00_" + fileNamePrefix + ".jpg";
			}	
		} else if (mpu.getMpuShareDate().getPhotoFileFormatType() == FileNameFormat.FORMAT_TYPE_DeviceName) {//如果照片命名类型为PU名称命名方式
			if (mcu.getMcuShareDate().isFileEncryption()) {
				// For example, device name Cam1, prefix 0815 and encryption on give
				// Cam1_0815_ENC.jpg before the work order prefix is added.
				photoFileName = mcu.getMcuShareDate().getDeviceName() + "_" + fileNamePrefix + "_ENC.jpg";
			} else{
				photoFileName = mcu.getMcuShareDate().getDeviceName() + "_" + fileNamePrefix + ".jpg";
			}
		} else if (mpu.getMpuShareDate().getPhotoFileFormatType() == FileNameFormat.FORMAT_TYPE_UserDefined) {//如果照片命名类型为用户自定义命名方式
			// Without a custom photo name, the result is the same as under the default type.
			if (TextUtils.isEmpty(mpu.getMpuShareDate().getPhotoCustomName())) {
				if (mcu.getMcuShareDate().isFileEncryption()) {
					photoFileName = fileNamePrefix + "_ENC.jpg";
				} else {
					photoFileName = fileNamePrefix + ".jpg";
				}
			} else {
				if (mcu.getMcuShareDate().isFileEncryption()) {
					photoFileName = mpu.getMpuShareDate().getPhotoCustomName() + "_" + fileNamePrefix + "_ENC.jpg";
				} else{
					photoFileName = mpu.getMpuShareDate().getPhotoCustomName() + "_" + fileNamePrefix + ".jpg";
				}
			}
		}
		// If the photo type matches none of the four values, the previous call's name is reused
		// here; on a first call, string concatenation turns the null field into the text null.
		photoFileName = workOrderPrefix + photoFileName;
		
		return photoFileName;
	}
}
