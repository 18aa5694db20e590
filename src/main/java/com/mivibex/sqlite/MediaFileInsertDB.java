/*
 * Brings the storage file table in line with files already on disk. On one background thread it
 * scans the video, audio and image folders and the log folder, inserts a record for each file
 * whose name is not yet stored, and deletes .dat files that have no matching .mp4 or .mkv. After
 * closing its StorageFileDBTools it asks FileRepairClass to check interrupted videos, so that
 * check always follows the inserts. A single BVDB_StorageFileInfo object is reused for every
 * insert, so each loop sets all the fields it needs before calling insert. dbThreadStart can be
 * called only once, because a Java Thread cannot be started twice.
 */
package com.mivibex.sqlite;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.FileRepairClass;
import com.mivibex.common.MCUPath;
import com.mivibex.common.WorkOrderManager;
import com.mivibex.service.MCUApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类用于判断文件夹中是否有未录入的与数据库不对应的记录，并补录到数据库
 */
public class MediaFileInsertDB {
	private String TAG = this.getClass().getSimpleName();
	private StorageFileDBTools dbTools;
	private MCUDBHelper helper;
	private BVDB_StorageFileInfo fileInfo;
	private String puID, puName; // 将要保存到数据库中的设备id和名称
	private MCUApplication mcu;

	
	public MediaFileInsertDB(Context context) {
		mcu = (MCUApplication) context.getApplicationContext();
		helper = new MCUDBHelper(context);
		fileInfo = new BVDB_StorageFileInfo();

		// Device id and name are read once here, so every record this instance inserts carries the
		// values current at construction.
		puID = "" + mcu.getMcuShareDate().getDeviceID();
		puName = mcu.getMcuShareDate().getDeviceName();
	}

	/**
	 * 启动数据库处理线程
	 */
	public void dbThreadStart() {
		dbProcessThread.start();
	}

	// 插入文件信息到数据库的线程
	private Thread dbProcessThread = new Thread(new Runnable() {
		// dbTools is created and closed inside this run method, so within this class only this
		// thread uses it; the six media folders are scanned before the two log passes.
		@Override
		public void run() {
			// 初始化数据库插入操作
			dbTools = new StorageFileDBTools(helper);

			// 1.先扫描当前的视频,音频,截图文件夹中文件是否和数据库对应
			insertFileInfoToDB(MCUPath.MPU_PATH_VIDEO);
			insertFileInfoToDB(MCUPath.MPU_PATH_VIDEO_MCU);
			insertFileInfoToDB(MCUPath.MPU_PATH_AUDIO);
			insertFileInfoToDB(MCUPath.MPU_PATH_AUDIO_MCU);
			insertFileInfoToDB(MCUPath.MPU_PATH_IMAGE);
			insertFileInfoToDB(MCUPath.MPU_PATH_IMAGE_MCU);

			//2.Crash日志插入到数据库
			insertCrashLogToDB();
			
			//3.Info Debug日志插入到数据库
			insertInfoDebugLogToDB();
			
			dbTools.close();
			
			
			//4.检测中断视频
			FileRepairClass repairClass=FileRepairClass.getInstance(mcu);
			repairClass.checkInterruptVideoFile();
		}
	});

	/**
	 * 遍历所有文件加入数据库，如果数据库中已存在文件，则跳过。
	 * 
	 * @param szFilePath
	 *            文件路径
	 */
	private void insertFileInfoToDB(String szFilePath) {
		try {
			File path = new File(szFilePath); // 获得文件路径
			if (!path.isDirectory()) {
				return;
			}
			File[] fileList = path.listFiles(); // 获取文件夹中的所有文件
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss"); // 时间格式

			for (File file : fileList) { // 遍历文件
				// Per-file logs in this loop use the tag FileRepairClass, while the .dat deletion
				// log uses the class's own TAG field.
				String TAG = "FileRepairClass";
				Log.i(TAG, "checkFile:" + file.getName());
				// The lookup is by file name only, so a name already recorded from another folder
				// is skipped as well.
				if (dbTools.queryFileInfoIsExistByFileName(file.getName())) { // 看文件是否存在已录入数据库
					Log.i(TAG, file.getName() + " exist");
					continue; // 如果数据库中存在该文件了, 则继续检查下一个文件
				}
				// 如果数据不存在该文件信息
				if (file.getName().endsWith("mkv")
						|| file.getName().endsWith("mp4"))
					fileInfo.iFileType = 1;
				else if (file.getName().endsWith("aac"))
					fileInfo.iFileType = 8;
				else if (file.getName().endsWith("jpg"))
					fileInfo.iFileType = 2;
				else if (file.getName().endsWith("dat")) {
					// 没有对应的mp4和mkv文件时，就可以删除该dat文件
					File mp4File = new File(file.getAbsolutePath().substring(
							0, file.getAbsolutePath().length() - 3)+"mp4");
					// For clip.dat the last three characters are replaced, giving clip.mp4 and
					// then clip.mkv; the .dat file is deleted only when neither exists, and it is
					// never inserted.
					if (!mp4File.exists()) {
						File mkvFile = new File(file.getAbsolutePath()
								.substring(
										0,
										file.getAbsolutePath().length() - 3)
								+ "mkv");
						if (!mkvFile.exists()) {
							file.delete();
							Log.i(this.TAG, "delete dat file:" + file.getName());
						}
					}
					continue;
				} else {
					continue;
				}
				//获取标注文件
				fileInfo.bFileMark = file.getName().contains("IMP")?true:false;
				// Status starts at 0 and is set to 1 further down only for a video that has a
				// matching .dat file.
				fileInfo.iFileStatus = 0;
				// 获取文件类型(录像或者录音)
				fileInfo.iRecordType = 1;

				fileInfo.szPUID = puID;
				fileInfo.szPUNAME = puName;
				// Stores the scanned folder path, not the file's own absolute path.
				fileInfo.szFilePath = szFilePath;
				fileInfo.szFileName = file.getName();

				Date beginTime = getBeginTime(file.getName(),
						fileInfo.iFileType); // 解析文件名来获取开始时间
				fileInfo.szBeginTime = sdf.format(beginTime); // 添加开始时间字段

				// 如果为视频或者录音文件, 还需要获取结束时间
				if (fileInfo.iFileType == 1
						|| fileInfo.iFileType == 8) {
					// When the name is too short to hold a time stamp, the begin time is the
					// current time, which is later than the last-modified time, so the end time is
					// set equal to it.
					Date endTime = new Date(file.lastModified()); // 最后修改时间早于开始时间时,
																	// 把文件结束时间换成开始时间
					if (endTime.before(beginTime))
						endTime = beginTime;
					fileInfo.szEndTime = sdf.format(endTime); // 添加结束时间字段
				} else {
					fileInfo.szEndTime = fileInfo.szBeginTime;
				}

				// 添加上传状体
				fileInfo.iUpLoadStatus = 0;
				// Both coordinates get 2000000000 in every insert path of this class.
				fileInfo.Latitude = 2000000000;
				fileInfo.Longitude = 2000000000;
				//检查并添加工单文件
				WorkOrderManager manager=WorkOrderManager.getInstance(mcu);
				// Runs before the .dat check below, so it sees iFileStatus 0 even for a video that
				// is then marked 1.
				manager.checkAndAddWorkOrderFile(fileInfo);

				if (file.getAbsolutePath().endsWith("mkv")
						|| file.getAbsolutePath().endsWith("mp4")) {
					// clip.mp4 becomes clip.dat; if that file exists, the video record gets status
					// 1.
					File datFile = new File(file.getAbsolutePath().substring(
							0, file.getAbsolutePath().length() - 3)
							+ "dat");
					if (datFile.exists()) {
						// 有损坏文件存在
						Log.i(TAG, file.getName() + " need to repair");
						// 录像文件标识为修复中
						fileInfo.iFileStatus = 1;
					} else {
						Log.i(TAG, "Dat File not exist");
					}
				}
				dbTools.insert(fileInfo);
			}
		} catch (Exception e) {
			// The try covers the whole loop, so one exception, such as a null file list or a name
			// without a dot in getBeginTime, stops the rest of this folder's scan, and the thread
			// moves on to the next folder.
			e.printStackTrace();
		}
	}

	// 将Crash日志文件插入到数据库
	private void insertCrashLogToDB() {
		File path = new File(MCUPath.MCU_PATH_LOG); // 获得文件路径
		if (!path.isDirectory()) {
			return;
		}
		try {
			File[] fileList = path.listFiles(); // 获取文件夹中的所有文件

			for (File file : fileList) { // 遍历文件
				boolean isExist = dbTools.queryFileInfoIsExistByFileName(file.getName()); // 看文件是否存在已录入数据库
				// The existence lookup runs for every file in the log folder, including files that
				// the prefix test then skips.
				if (!file.getName().startsWith("crash-") || isExist)
					continue; // 如果数据库中存在该文件了, 则继续检查下一个文件

				// 如果数据不存在该文件信息
				fileInfo.iFileType = 16; 
				fileInfo.bFileMark = false;
				fileInfo.iFileStatus = 0;
				// 获取文件类型(录像或者录音)
				fileInfo.iRecordType = 1;

				fileInfo.szPUID = puID;
				fileInfo.szPUNAME = puName;
				// Log records get upload status 2 where media records get 0, and their begin and
				// end times are the same string taken from the name.
				fileInfo.szFilePath = MCUPath.MCU_PATH_LOG;
				fileInfo.szFileName = file.getName();

				// 添加上传状体
				fileInfo.iUpLoadStatus = 2;
				// crash-20151218_0002.log
				fileInfo.szBeginTime = fileInfo.szEndTime = file.getName().replace("crash-", "").replace(".log", "");
				fileInfo.Latitude = 2000000000;
				fileInfo.Longitude = 2000000000;
				
				dbTools.insert(fileInfo);
			}
		} catch (Exception e) {
			Log.w(TAG, "insertCrashLogToDB error = " + e.getMessage());
		}
	}

	// 将Info Debug日志文件插入到数据库
	private void insertInfoDebugLogToDB() {
		File path = new File(MCUPath.MCU_PATH_LOG); // 获得文件路径
		if (!path.isDirectory()) {
			return;
		}
		try {
			File[] fileList = path.listFiles(); // 获取文件夹中的所有文件

			for (File file : fileList) { // 遍历文件
				boolean isExist = dbTools.queryFileInfoIsExistByFileName(file.getName()); // 看文件是否存在已录入数据库
				if ((!file.getName().endsWith("_info.txt") && !file.getName().endsWith("_debug.txt")) || isExist)
					continue; // 如果数据库中存在该文件了, 则继续检查下一个文件

				// 如果数据不存在该文件信息
				fileInfo.iFileType = 16; 
				fileInfo.bFileMark = false;
				fileInfo.iFileStatus = 0;
				// 获取文件类型(录像或者录音)
				fileInfo.iRecordType = 1;

				fileInfo.szPUID = puID;
				fileInfo.szPUNAME = puName;
				fileInfo.szFilePath = MCUPath.MCU_PATH_LOG;
				fileInfo.szFileName = file.getName();

				// 添加上传状体
				fileInfo.iUpLoadStatus = 2;
				// For run_info.txt both begin and end time become run; files with any other ending
				// were skipped above.
				fileInfo.szBeginTime = fileInfo.szEndTime = file.getName().replace("_info.txt", "").replace("_debug.txt", "");
				fileInfo.Latitude = 2000000000;
				fileInfo.Longitude = 2000000000;
				
				dbTools.insert(fileInfo);
			}
		} catch (Exception e) {
			Log.w(TAG, "insertInfoDebugLogToDB error = " + e.getMessage());
		}
	}

	/**
	 * 获取文件录制开始时间
	 * 
	 * @param fileName
	 *            文件名称
	 * @param iFileType
	 *            文件类型(用于解析文件名)
	 * @return 返回的文件录制开始时间
	 */
	private Date getBeginTime(String fileName, int iFileType) {
		// Falls back to the current time when the name is too short. Example:
		// ab_yyyyMMdd_HHmmss.jpg gives time of length 18 and pos 18, so characters 3 to 17 are
		// parsed; with _ENC before the dot the length is 22, pos drops to 18, and the same 15
		// characters are taken.
		Date beginTimeDate = new Date();

		 // 去掉扩展名后，文件名末尾15位为开始时间
		 String time = fileName.substring(0, fileName.lastIndexOf("."));
		int pos = time.length();
		if(time.endsWith("_ENC")){
			pos -= 4; // 去掉加密信息
		}
		 if(pos >= 15){
			 // Indexes fileName rather than time, which works because time is a prefix of
			 // fileName, so the positions are the same.
			 beginTimeDate = BVTimeUtils.changeFormatTimeToDate(fileName.substring(pos - 15, pos),"yyyyMMdd_HHmmss");
		 }

		return beginTimeDate;
	}


	// 获取文件时长
	private long getDuration(String filePath) {
		// Returns MediaPlayer's duration in milliseconds, or 0 when the source cannot be set or
		// prepared.
		double duration = 0;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.prepare();
			duration = player.getDuration();
			player.release();
		} catch (Exception e) {
			duration = 0;
		}
		return (long) duration;
	}
}
