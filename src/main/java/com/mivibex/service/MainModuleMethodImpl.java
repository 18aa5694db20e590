/*
 * Implements the main-module method interface registered under a router path, so other modules can
 * reach storage-file and manual-mark database records, action logging and upload queueing. init
 * must run first: it sets the context, database helper and application references that every
 * method except test and writeActionInfo depends on. Each database method opens a short-lived
 * tools object on the shared helper and closes it after one query or update.
 */
package com.mivibex.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mivibex.bigwheel.arouter.RouterPath;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.entity.ManualMarkFileInfo;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.bigwheel.util.IBVMainModuleMethod;
import com.mivibex.sqlite.MCUDBHelper;
import com.mivibex.sqlite.ManualMarkDBTools;
import com.mivibex.sqlite.StorageFileDBTools;
import com.mivibex.sync.FileSyncUtils;

import java.io.File;

@Route(path = RouterPath.PATH_MCU_PROVIDER)
public class MainModuleMethodImpl implements IBVMainModuleMethod {

	private MCUDBHelper helper;
	private MCUApplication mcu;
	private MPUApplication mpu;
	private Context context;
	
	@Override
	public void init(Context context) {
		this.context = context;
		helper = new MCUDBHelper(context);
		mcu = (MCUApplication) context.getApplicationContext();
		mpu = mcu.getMPUApplication();
	}
	@Override
	public String test(String arg) {
		return "receive method test = " + arg;
	}
	@Override
	public boolean isCanMark(String fileName) {
		StorageFileDBTools fileDB = new StorageFileDBTools(helper);
		BVDB_StorageFileInfo info = fileDB.queryInfoForFileName2(fileName);
		fileDB.close();
		// A file can be marked only when its record exists with file type 1 and status 0 and is
		// not already marked; a missing record gives false.
		if(info != null && info.iFileType == 1 && info.iFileStatus == 0 
				&& info.bFileMark == false)
			return true;
		else{
			return false;
		}	
	}
	@Override
	public void updateFileNameAndMark(String sorceFileName, String fileName, boolean isImpFile) {
		StorageFileDBTools fileDB = new StorageFileDBTools(helper);
		fileDB.updateFileNameAndMark(sorceFileName, fileName, isImpFile);
		fileDB.close();
	}
	@Override
	public void writeActionInfo(String actionInfo, Object... args) {
		BVLog.Info(BVLog.MessageType.ACTION, actionInfo, args);
	}
	@Override
	public void addToUploadQueue(File file, boolean is1080pFile) {
		// Does nothing when no service connection exists yet.
		if(mcu.getConnection() == null){
			return;
		}else {
			// Queues the file when the auto-sync setting is 2, or when it is 1 and the file is
			// 1080p; any other setting leaves the file alone.
			if(mpu.getMpuShareDate().getAutoAudioVideoSync() == 2
					|| (is1080pFile && mpu.getMpuShareDate().getAutoAudioVideoSync() == 1)){
				BVLog.Info(BVLog.MessageType.ACTION, "Video Mark File Add To Upload Queue", file.getAbsolutePath());	
				
				StorageFileDBTools storageFileDB = new StorageFileDBTools(helper);
				// The upload status is set to 1 in the database before the upload message is
				// posted to the connection's handler, with the file as payload.
				storageFileDB.updateUploadStatus(file.getName(), 1);
				storageFileDB.close();
				BVHandlerUtils.sendMessage(mcu.getConnection().getHandler(), MainService.UPLOAD_IMP_VIDEO, file);
			}
		}
	}
	
	@Override
	public void insertManualMarkDB(ManualMarkFileInfo manualMarkFileInfo) {
		ManualMarkDBTools manualMarkDB = new ManualMarkDBTools(helper);
		manualMarkDB.insert(manualMarkFileInfo);
		manualMarkDB.close();
	}
	
	@Override
	public void deleteManualMarkInfo(ManualMarkFileInfo manualMarkFileInfo) {
		ManualMarkDBTools manualMarkDB = new ManualMarkDBTools(helper);
		manualMarkDB.deleteManualMarkInfo(manualMarkFileInfo);
		manualMarkDB.close();
	}
	
	@Override
	public int getFileUploadStatus(String fileName) {
		StorageFileDBTools fileDB = new StorageFileDBTools(helper);
		int fileUploadStatus = fileDB.queryFileUploadStatus(fileName);
		fileDB.close();
		return fileUploadStatus;
	}
	
	@Override
	public boolean isCanHandlerMark(String fileName) {
		// True only when the file is neither waiting in the upload queue nor the path currently
		// being uploaded.
		return !FileSyncUtils.getFileSyncUtilsInstance(context).bInUploadQueue(fileName) 
				&& !FileSyncUtils.getFileSyncUtilsInstance(context).getUploadingFilePath().equals(fileName);
	}

}
