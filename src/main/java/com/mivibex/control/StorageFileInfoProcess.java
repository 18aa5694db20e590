/*
 * Turns storage callbacks about recording files into database rows and follow-up actions. A create
 * event (status 1) fills in device, GPS, marking and trigger data, inserts the row and remembers
 * the file as current. A finish event (status 0) renames ordinary recordings with mark,
 * work-order, manual-name and encryption parts, then updates the row. It then queues FTP or
 * platform uploads and notifies the media scanner, dialogs and listeners. Files under the
 * customize or common paths skip renaming and only get their end time normalised. The static
 * current name is set on create and cleared on finish, and getFileName exposes it.
 */
package com.mivibex.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.adapter.BVCU_ServerParam;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.DialogBroadCast;
import com.mivibex.common.EventBusCustom;
import com.mivibex.common.FTPManager;
import com.mivibex.common.MCUPath;
import com.mivibex.common.UsbClientTool;
import com.mivibex.common.Utils;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.conf.IMControl;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.ICameraFeature;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.pu.storage.StorageCallback;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.StorageFileDBTools;

import java.io.File;

/**
 * 文件存储信息处理类
 * 存储信息更新至数据库
 *
 */
public class StorageFileInfoProcess implements StorageCallback {
	
	private static final String TAG = "StorageFileInfoProcess";
	/**
	 * Static, so getFileName can read it without an instance; it holds the name while a recording
	 * is open and is empty after one finishes.
	 */
	private static String currentFileName;     //当前正在操作的文件名
	private Context context;
	private MCUApplication mcu;
	private MPUApplication mpu;
	
	private MCUDBHelper helper;
	private StorageFileDBTools dbTools;
	
	/**
	 * The file's final name after a finish event: the renamed name, or the original name if
	 * renaming failed. Later steps query the database by it.
	 */
	private String fileName = "";
	private BVDB_StorageFileInfo queryFileInfo;
	
	public StorageFileInfoProcess(Context context) {
		super();
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		mpu = mcu.getMPUApplication();
		helper = new MCUDBHelper(context);
	}

	@Override
	public void OnUpdateFileInfo(BVDB_StorageFileInfo fileInfo) {
		
		//Store in Database
		if (TextUtils.isEmpty(fileInfo.szFileName)) {
			Log.w(TAG, "OnUpdateFileInfo info.szFileName is null. return.");
			return;
		}

		// A new StorageFileDBTools is made on each callback and closed at the end of the method.
		dbTools = new StorageFileDBTools(helper);
		if (fileInfo.iFileStatus == 0) {
			if (TextUtils.isEmpty(fileInfo.szFileName)) {
				Log.e(TAG, "Error. File done, but szFileName is empty.");
				BVLog.Info(BVLog.MessageType.STATUS, "Error. File done, but szFileName is empty.");
				return;
			}

			File file = new File(fileInfo.szFilePath + "/" + fileInfo.szFileName);
			fileName = fileInfo.szFileName;
			// Only files outside the customize and common folders are renamed and uploaded; the
			// other files take the else branch below.
			if (!fileInfo.szFilePath.contains(MCUPath.MCU_PATH_CUSTOMIZE) && !fileInfo.szFilePath.contains(MCUPath.MCU_PATH_COMMON)) { // this is not other record file

				Log.i(TAG, "File Record End:" + fileInfo.szFileName);

				// Assumes a four-character extension such as ".mp4" or ".aac"; a name shorter than
				// four characters makes substring throw.
				String rightName = fileInfo.szFileName.substring(0, fileInfo.szFileName.length() - 4);
				String suffix = fileInfo.szFileName.substring(fileInfo.szFileName.length() - 4);

				queryFileInfo = dbTools.queryInfoForFileName(fileInfo.szFileName);
				String filePrefix = "";
				String fileSuffix = "";
				// The mark flag is read from the row inserted at file creation, because the
				// incoming finish event may not carry it.
				if (queryFileInfo.bFileMark) {
					filePrefix = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FILE_MARK_PREFIX, "IMP_");
					fileSuffix = DeviceManager.getOtherGlobalFeature(IOtherFeature.KEY_FILE_MARK_SUFFIX, "");
					fileInfo.bFileMark = true;
				}

				String workOrdNumPrefix = filePrefix + WorkOrderManager.getInstance(mcu).getWorkOrderPrefix(queryFileInfo);
				if (mpu.getMpuShareDate().isPreRecord()) { // if enable prebuffer record,append the remote manualAudioFileName to fileName
					String manualRecordFileName = mcu.getMcuShareDate().getRemoteManualRecordFileName(); // take it as the manualAudioFileName if exists
					// Scan text or custom-name text is used only when no remote manual name was
					// set.
					if ((mcu.getMcuShareDate().isScanRecord() || mcu.getMcuShareDate().isCustomRecordFileName()) && TextUtils.isEmpty(manualRecordFileName)) {
						manualRecordFileName = mcu.getMcuShareDate().getScanRecordText(); // add user scan or  customNameStr
					}

					if (!TextUtils.isEmpty(manualRecordFileName)) {
						String manualRecord = manualRecordFileName + "_";
						workOrdNumPrefix += manualRecord;
					}
				}

				// With an empty work-order prefix and no manual name, a marked, encrypted
				// "ABC.mp4" with the default "IMP_" prefix and empty suffix becomes "IMP_" + "ABC"
				// + "_ENC" + ".mp4" = "IMP_ABC_ENC.mp4".
				fileName = workOrdNumPrefix + rightName + (fileInfo.iFileEncryption == 1 ? fileSuffix + "_ENC" : fileSuffix) + suffix;
				Log.i(TAG, "new file name:" + fileName);
				File newFile = new File(fileInfo.szFilePath + "/" + fileName);

				if (file.renameTo(newFile)) {
					//Update Database, mark file
					dbTools.updateAndMarkByFileName(fileInfo, fileName);
					BVLog.Info(BVLog.MessageType.ACTION, "Record End,Rename Success", fileInfo.szFilePath + "/" + fileName);
				} else {
					// If renaming fails, the original name is kept so the database update, the
					// upload and the later queries still point at the file on disk.
					fileName = fileInfo.szFileName;
					//Update Database
					dbTools.updateByFileName(fileInfo);
                    Log.e(TAG, newFile + "new file rename false");
					newFile = file;
					BVLog.Info(BVLog.MessageType.ACTION, "Record End,Rename Failed", fileInfo.szFilePath + "/" + fileInfo.szFileName);
				}
				if (newFile.exists()) {
					if (mpu.getMpuShareDate().isFTPUpload() && mpu.getMpuShareDate().getFtpSetting().isAutoUpload() && mpu.getMpuShareDate().getFtpParam() != null) {
						FTPManager.getInstance(context).addToUploadQueue(newFile, fileInfo.iFileType);
						FTPManager.getInstance(context).startUpload();
					}

					// Upload to the platform happens when auto sync is 2, or when it is 1 and the
					// file is marked. The row is flagged with upload status 1 before message 301
					// is sent to the connection handler.
					if (mpu.getMpuShareDate().isMiviBexUpload() && mcu.getConnection() != null
							&& (mpu.getMpuShareDate().getAutoAudioVideoSync() == 2
							|| (fileInfo.bFileMark && mpu.getMpuShareDate().getAutoAudioVideoSync() == 1))) {
						// 更新数据库上传状态为 1
						dbTools.updateUploadStatus(fileName, 1);
						//上传文件
						BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), 301, newFile);
					}
				} else {
					BVLog.Info(BVLog.MessageType.ACTION, "File Not Exist", fileInfo.szFilePath + "/" + fileInfo.szFileName);
				}
				// The last argument is 1 for a finished audio file and 2 for any other file; the
				// create branch sends -1 and -2.
				DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SEND_BROADCAST, fileName, fileInfo.szFileName.endsWith(".aac") ? 1 : 2);
				// Because && binds tighter than ||, this reads as (video finished and video
				// recording stopped) or (audio finished and audio recording stopped). Only then
				// are the mark flag and scan case index reset for the next recording.
				if ((fileInfo.szFileName.endsWith(".mp4") || fileInfo.szFileName.endsWith(".mkv")) && !mpu.getMpuShareDate().isRecord() || fileInfo.szFileName.endsWith(".aac") && !mpu.getMpuShareDate().isAudio()) {
					mpu.setStorageFileMark(false);
					mpu.setScanCaseIndex("");
				}
				mcu.getMcuShareDate().setRemoteManualRecordFileName("");
			} else {
				if (fileInfo.szEndTime != null) {
					// Dashes are removed and spaces become underscores, so "12-34 56" becomes
					// "1234_56".
					fileInfo.szEndTime = fileInfo.szEndTime.trim().replace("-", "").trim().replace(" ", "_");
				}
				dbTools.updateByFileName(fileInfo);
				BVLog.Info(BVLog.MessageType.ACTION, "Record Other's File End", fileInfo.szFilePath + "/" + fileInfo.szFileName);
			}

			// Uses the final name, because after a successful rename the row is keyed by the new
			// name.
			queryFileInfo = dbTools.queryInfoForFileName(fileName);
			WorkOrderManager.getInstance(context).checkAndAddWorkOrderFile(queryFileInfo);

            // Both the new path and the old path are scanned, so the media index drops the old
            // entry and adds the renamed file.
            Utils.scanFolder(context, fileInfo.szFilePath + "/" + fileName);
			Utils.scanFolder(context, file.getAbsolutePath());
			//更新状态
			mpu.setStorageFileInfo(null);
			DialogBroadCast.sendDialogBroadCast("showSDCapacity", context);
			//录视频文件结束后发送事件
			if(fileInfo.szFileName.endsWith(".mkv")
					|| fileInfo.szFileName.endsWith(".mp4")){
				EventBusCustom.post(3210,fileInfo.szFilePath + "/" + fileName);
			}
			currentFileName = "";
		} else if (fileInfo.iFileStatus == 1) { // File Create, Update the Database.
			Log.i(TAG, "File Record Start:" + fileInfo.szFileName);
			if (fileInfo.szFileName.endsWith(".mkv") || fileInfo.szFileName.endsWith(".mp4")) {
				mpu.getMpuShareDate().getAllRecordFileSavePath().szVideoPath = fileInfo.szFilePath + "/" + fileInfo.szFileName;
				BVLog.Info(BVLog.MessageType.ACTION, "Record Start", fileInfo.szFilePath + "/" + fileInfo.szFileName);
			} else if (fileInfo.szFileName.endsWith(".aac")) {
				BVLog.Info(BVLog.MessageType.ACTION, "Audio Start", fileInfo.szFilePath + "/" + fileInfo.szFileName);
				mpu.getMpuShareDate().getAllRecordFileSavePath().szAudioPath = fileInfo.szFilePath + "/" + fileInfo.szFileName;
			}
			// Unlike the finish branch, this passes the fileName field, which still holds the name
			// from the previous finish event.
			DeviceManager.interceptCameraAction(ICameraFeature.Action.CUSTOM_SEND_BROADCAST, fileName, fileInfo.szFileName.endsWith(".aac") ? -1 : -2);
			IMControl.sendPuRecordStatusChangeNotifyCmd();
			fileInfo.szPUNAME = mcu.getMcuShareDate().getDeviceName();
			fileInfo.szPUID = mcu.getMcuShareDate().getDeviceID() + "";

			// For type 1 files, the scan case index and the USB client PID are stored in the two
			// description fields.
			if (fileInfo.iFileType == 1) {
				fileInfo.szDesc1 = mpu.getScanCaseIndex();
				fileInfo.szDesc2 = UsbClientTool.getPID();
			}
			if (mpu.getStorageFileMark()) {
				Log.i(TAG, "mark file");
				fileInfo.bFileMark = true;
			}

			if (fileInfo.szFilePath.contains(MCUPath.MCU_PATH_CUSTOMIZE) || fileInfo.szFilePath.contains(MCUPath.MCU_PATH_COMMON)) { // this is other Record file

				if (fileInfo.szBeginTime != null) {
					fileInfo.szBeginTime = fileInfo.szBeginTime.trim().replace("-", "").trim().replace(" ", "_");
				}
			}

			if (mpu.isLocatedGPS()) {
				fileInfo.Latitude = mpu.getGPSData().iLatitude;
				fileInfo.Longitude = mpu.getGPSData().iLongitude;
			} else {
				// The fixed value 2000000000 is written to both coordinates when no GPS fix is
				// available.
				fileInfo.Latitude = 2000000000;
				fileInfo.Longitude = 2000000000;
			}

			// The trigger ID is filled from the server user name only for platform index 0, and
			// only when server parameters exist.
			if (mcu.getMcuShareDate().getPlatformIndex() == 0) {
				BVCU_ServerParam serverParam = mcu.getServerParam();
				if (serverParam != null) {
					fileInfo.szTriggerID = serverParam.szUserName;
				}
			}

			//更新存储文件状态
			dbTools.insert(fileInfo);
			// The current file info is kept on the MPU application until the matching finish event
			// sets it back to null.
			mpu.setStorageFileInfo(fileInfo);
			currentFileName = fileInfo.szFileName;
		}
		dbTools.close();
	}

	public static String getFileName() {
		return currentFileName;
	}
}
