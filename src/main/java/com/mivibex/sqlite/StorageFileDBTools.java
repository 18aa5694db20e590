/*
 * Reads and writes the "storagefile_mua" SQLite table, which holds one row per stored media file:
 * its name, directory, time span, type, status, mark, upload state and device details. Every
 * method shares one database handle, opened once in the constructor through DatabaseManager and
 * released by close(). Updates and deletes find rows by FileName. Most queries start from the
 * FileType clause built by selectFileTypeBeforeQuerySQL, add status, time or caller-supplied
 * conditions, and copy cursor columns by index into BVDB_StorageFileInfo objects, usually appended
 * to a list the caller passes in. Upload tracking works in two steps: an upload status value, then
 * a comma-separated UploadedIP list that addUploadedIP keeps within 255 characters.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.adapter.BVCU_Search_FileFilter;
import com.mivibex.adapter.BVDB_StorageFileInfo;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.control.StorageFileInfoProcess;
import com.mivibex.service.MPUApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageFileDBTools {
	
	/**
	 * Handle taken from getReadableDatabase, yet every insert, update and delete below also goes
	 * through it; it is obtained once and never replaced.
	 */
	private SQLiteDatabase db;
	private DatabaseManager databaseManager;
	/**
	 * Gets the shared DatabaseManager for dbHelper and opens the handle here, so the object can be
	 * used as soon as it is constructed; close() hands the handle back to the manager.
	 */
	public StorageFileDBTools(MCUDBHelper dbHelper) {  
		databaseManager = DatabaseManager.getInstance(dbHelper);
		db = databaseManager.getReadableDatabase();
	}

	/**
	 * Copies every field of the record into one new row. FileMark is stored as 1 or 0, which the
	 * read methods turn back into a boolean by comparing with 1. The row id returned by db.insert
	 * is discarded.
	 */
	public void insert(BVDB_StorageFileInfo pstFileInfo) {  	
		ContentValues values = new ContentValues();  
		values.put("PUID", pstFileInfo.szPUID);  
		values.put("PUNAME", pstFileInfo.szPUNAME); 		
		values.put("ChannelIndex", pstFileInfo.iChannelIndex); 
		values.put("FileName", pstFileInfo.szFileName);
		values.put("FilePath", pstFileInfo.szFilePath);
		values.put("BeginTime", pstFileInfo.szBeginTime);
		values.put("EndTime", pstFileInfo.szEndTime);
		values.put("FileDuration", pstFileInfo.iFileDuration);
		values.put("FileType", pstFileInfo.iFileType);
		values.put("FileStatus", pstFileInfo.iFileStatus);
		values.put("FileMark", pstFileInfo.bFileMark?1:0);
		values.put("FileSecrecy", pstFileInfo.bFileSecrecy);
		values.put("FileProduceType",pstFileInfo.iRecordType);
		values.put("TriggerID",pstFileInfo.szTriggerID);
		values.put("UploadStatus",pstFileInfo.iUpLoadStatus);
		values.put("ResolutionWidth", pstFileInfo.iResolutionWidth);
		values.put("ResolutionHeight", pstFileInfo.iResolutionHeight);
		values.put("EncoderType", pstFileInfo.iEncoderType);
		values.put("FileEncryption", pstFileInfo.iFileEncryption);
		values.put("UploadedIP", pstFileInfo.szUploadedIP);
		values.put("Latitude", pstFileInfo.Latitude);
		values.put("Longitude", pstFileInfo.Longitude);
		values.put("Desc1", pstFileInfo.szDesc1);
		values.put("Desc2", pstFileInfo.szDesc2);			
		db.insert("storagefile_mua", null, values);
	}
	
	//update新产生的录像信息
	public void updateByFileName(BVDB_StorageFileInfo pstFileInfo) {   
		// Changes only EndTime and FileStatus. It changes every row whose FileName equals
		// szFileName, and changes nothing when no row matches.
		String[] args = {pstFileInfo.szFileName};  
		ContentValues values = new ContentValues();  
		values.put("EndTime", pstFileInfo.szEndTime);  
		values.put("FileStatus", pstFileInfo.iFileStatus);  	
		db.update("storagefile_mua", values,"FileName=?", args);
	}
	
	/**
	 * Sets TriggerID on every row whose FileName equals szFileName.
	 */
	public void updateTriggerIDByFileName(String szFileName,String szTriId){
		String[] args={szFileName};
		ContentValues contentValues = new ContentValues();
		contentValues.put("TriggerID", szTriId);
		db.update("storagefile_mua", contentValues, "FileName=?", args);
	}
	
	//update文件名称和文件标记
	public void updateAndMarkByFileName(BVDB_StorageFileInfo pstFileInfo, String szNewFileName) {
		// Rows are matched on the record's current szFileName before FileName is set to
		// szNewFileName, so pstFileInfo must still carry the old name when this is called.
		String[] args={pstFileInfo.szFileName};
		ContentValues values = new ContentValues();
		values.put("FileName", szNewFileName);//文件名称
		values.put("EndTime", pstFileInfo.szEndTime);
		values.put("FileStatus", pstFileInfo.iFileStatus);
		values.put("FileMark", pstFileInfo.bFileMark?1:0);  //文件标记
		db.update("storagefile_mua", values, "FileName=?", args);
	}			

	
	/**
	 * Renames the file and sets its mark in one statement, using szOldFileName as the key; the
	 * mark is stored as 1 or 0.
	 */
	public void updateFileNameAndMark(String szOldFileName,String szNewFileName, boolean bFileMark) {
		ContentValues values = new ContentValues();
		values.put("FileName", szNewFileName);//文件名称
		values.put("FileMark", bFileMark?1:0);  //文件标记
		db.update("storagefile_mua", values, "FileName=?", new String[]{szOldFileName});
	}
	
	/**
	 * Returns how many rows were renamed, the int from db.update widened to long; 0 means no row
	 * had szOldFileName.
	 */
	public long updateNewFileName(String szOldFileName,String szNewFileName) {
		ContentValues values = new ContentValues();
		values.put("FileName", szNewFileName);//文件名称
		return db.update("storagefile_mua", values, "FileName=?", new String[]{szOldFileName});
	}
	/* 查询本地文件是否存在数据库中
	 */
	public boolean queryFileInfoIsExistByFileName(String szFileName) {  
		// The selection already limits rows to this name. The first row whose name equals
		// szFileName exactly makes the result true and ends the loop; with no rows the result
		// stays false.
		boolean bIsExist=false;
		String[] args = {szFileName};  
		Cursor cursor = db.query("storagefile_mua", new String[] {"FileName"}, "FileName=?", args, null, null, "BeginTime ASC");
		while(cursor.moveToNext()) {			
			String temp=cursor.getString(0);
			if (temp.equals(szFileName))
			{
				bIsExist=true;
				break;
			}else
			{
				bIsExist=false;
			}			
		}
		cursor.close();
		return bIsExist;
	}
	
	/** 删除：根据文件名称
	 */
	public void deleteByFileName(BVDB_StorageFileInfo pst) {  
		// Deletes every row whose FileName equals pst.szFileName; only that field of pst is read.
		String[] args = {pst.szFileName};  
		db.delete("storagefile_mua", "FileName=?", args);  
	}
	
	public void deleteByFileName(String szFileName) {  
		String[] args = {szFileName};  
		db.delete("storagefile_mua", "FileName=?", args);  
	}
	
		
	/** 删除：根据目录
	 */
	public void deleteByDirectoryName(String szFileName) {  
		// Compares the argument with FilePath for exact equality, so rows stored in subdirectories
		// have a different FilePath and are kept.
		String[] args = {szFileName};  
		db.delete("storagefile_mua", "FilePath=?", args);  
	}
	 	 
	/** 按过滤条件获取本地文件
	 * @param arrFileInfo
	 * @param Filter
	 */
	public void queryStorageFileInfoByFilter(ArrayList<BVDB_StorageFileInfo> arrFileInfo, BVCU_Search_FileFilter Filter) {   
		// Returns without changing anything if the list or the filter is null. Results are
		// appended, so entries already in the list stay.
		if (arrFileInfo == null || Filter == null)  
			return;  
		// Filter times are in seconds and are multiplied by 1000 to get milliseconds; the 1000L
		// keeps the product in long. In the yyyyMMdd_HHmmss form, string order equals time order,
		// which the BeginTime and EndTime comparisons below rely on.
		String szStartTime=BVTimeUtils.getFormatTime(1000L*Filter.iTimeBegin,"yyyyMMdd_HHmmss");
		String szEndTime=BVTimeUtils.getFormatTime(1000L*Filter.iTimeEnd,"yyyyMMdd_HHmmss");

		// An empty clause means the mask has none of the bits 1, 2, 4, 8 or 16 and is not 0; the
		// query is skipped and the list is left unchanged.
		String sql =selectFileTypeBeforeQuerySQL(Filter.iFileType);
		if("".equals(sql)){
			return;
		}
		
		if(!TextUtils.isEmpty(Filter.szFileName)){
			// 转义单引号，避免拼接进SQL字符串字面量时被注入
			sql +=" and FileName LIKE ".concat("'%"+Filter.szFileName.replace("'", "''")+"%'");
		}
		
		// A negative channel index leaves out the channel condition, so every channel matches.
		if (Filter.iChannelIndex >= 0)
			sql +=" and ChannelIndex=".concat(String.valueOf(Filter.iChannelIndex));

		//查询开始时间点和结束时间段内所有录像文件
		String [] szColumn = {"PUID, PUNAME, ChannelIndex, FileName, FilePath, BeginTime, EndTime, " +
				"FileDuration, FileType, FileProduceType, ResolutionWidth, ResolutionHeight, " +
				"EncoderType, FileEncryption, UploadedIP", "Latitude", "Longitude", "Desc1", "Desc2"};  
		
		// Overlap test: a file is kept if it starts at or before the range end and ends at or
		// after the range start. For a range of 10:00 to 11:00, a file from 09:50 to 10:05 passes
		// because 09:50 <= 11:00 and 10:05 >= 10:00. PUID is compared without regard to case.
		sql += " and PUID=? collate nocase and FileStatus=? and (BeginTime <= ?) and (EndTime >= ?)";
		// The arguments must follow the order of the placeholders: PUID, FileStatus 0, then the
		// range end, then the range start.
		String[] szValue = {Filter.szPUID, String.valueOf(0), szEndTime, szStartTime};  

		Cursor cursor = db.query("storagefile_mua", szColumn, sql, szValue, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {  
			BVDB_StorageFileInfo Info = new BVDB_StorageFileInfo();	
			Info.szPUID=cursor.getString(0).toUpperCase();
			Info.szPUNAME=cursor.getString(1);		
			Info.iChannelIndex=cursor.getInt(2);
			Info.szFileName=cursor.getString(3);
			Info.szFilePath=cursor.getString(4);
			Info.szBeginTime=cursor.getString(5);
			Info.szEndTime=cursor.getString(6);
			Info.iFileDuration=cursor.getInt(7);
			Info.iFileType=cursor.getInt(8);
			Info.iRecordType=cursor.getInt(9);	
			Info.iResolutionWidth=cursor.getInt(10);
			Info.iResolutionHeight=cursor.getInt(11);
			Info.iEncoderType=cursor.getInt(12);
			Info.iFileEncryption=cursor.getInt(13);
			Info.szUploadedIP = cursor.getString(14);
			Info.Latitude= cursor.getInt(15);
			Info.Longitude= cursor.getInt(16);
			Info.szDesc1=cursor.getString(17);
			Info.szDesc2=cursor.getString(18);
			
			// File.length() returns 0 both for a missing path and for an empty file, so this one
			// test leaves out rows whose file is absent or empty on disk.
			String szFileFullPath=Info.szFilePath+"/"+Info.szFileName;
			File mFile = new File(szFileFullPath);
			if (mFile.length() > 0) {
				arrFileInfo.add(Info);  
			}
		}  
		cursor.close();  
	}
	/**
	 * In this overload the times arrive already formatted. A file must lie wholly inside the
	 * range, PUID uses the default comparison, results are sorted oldest first, only ten fields
	 * are filled, and the disk is not checked.
	 */
	public void queryStorageFileInfoByFilter(ArrayList<BVDB_StorageFileInfo> vctFileInfo, 
			String szStartTime, String szEndTime, String szPUID,int iChannelIndex,int iFileType) {  
		if (vctFileInfo == null)  
			return;

		String sql =selectFileTypeBeforeQuerySQL(iFileType);
		if("".equals(sql)){
			return;
		}
		//查询开始时间点和结束时间段内所有录像文件
		String [] szColumn = {"PUID, PUNAME, ChannelIndex, FileName, FilePath, BeginTime, EndTime, FileDuration, FileType, FileProduceType"};  
		// Containment test: for a range of 10:00 to 11:00, a file from 09:50 to 10:05 is left out
		// because its BeginTime of 09:50 is earlier than 10:00.
		String szSelection = sql + " and PUID=? and FileStatus=? and (BeginTime >= ?) and (EndTime <= ?)";  
		String[] szValue = {szPUID, String.valueOf(0), szStartTime, szEndTime};  
		// The channel condition adds a placeholder after PUID, so the whole selection and its
		// argument array are replaced together to keep the count and order of placeholders
		// matched.
		if (iChannelIndex >= 0)  
		{  
			szSelection = sql + " and PUID=? and ChannelIndex=? and FileStatus=? and (BeginTime >= ?) and (EndTime <= ?)";  
			String  szValue1[] = {szPUID, String.valueOf(iChannelIndex), String.valueOf(0), szStartTime, szEndTime};  
			szValue=szValue1;
		}  
		Cursor cursor = db.query("storagefile_mua", szColumn, szSelection, szValue, null, null, "BeginTime ASC");
		while(cursor.moveToNext()) {  
			BVDB_StorageFileInfo Info = new BVDB_StorageFileInfo();			
			Info.szPUID=cursor.getString(0);
			Info.szPUNAME=cursor.getString(1);		
			Info.iChannelIndex=cursor.getInt(2);
			Info.szFileName=cursor.getString(3);
			Info.szFilePath=cursor.getString(4);
			Info.szBeginTime=cursor.getString(5);
			Info.szEndTime=cursor.getString(6);
			Info.iFileDuration=cursor.getInt(7);
			Info.iFileType=cursor.getInt(8);
			Info.iRecordType=cursor.getInt(9);			
			vctFileInfo.add(Info);
		}  
		cursor.close();  
	}
	
	/**
	 * Replaces "/MCU/" with "/MCP/" in every stored FilePath that contains it, updating by
	 * FileName while the cursor is still open. Only table rows change; no file on disk is touched.
	 * One info object is reused because only its two fields are needed.
	 */
	public void queryAndChangeFilePath() {
		BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
		String[] szColumn = {"FileName,FilePath"};  	
		Cursor cursor = db.query("storagefile_mua", szColumn, null, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {  
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.szFilePath=cursor.getString(1);
			if(pstFileInfo.szFilePath.contains("/MCU/")){
				pstFileInfo.szFilePath = pstFileInfo.szFilePath.replace("/MCU/", "/MCP/");
				String[] args = {pstFileInfo.szFileName};  
				ContentValues values = new ContentValues();  
				values.put("FilePath", pstFileInfo.szFilePath);  
				db.update("storagefile_mua", values,"FileName=?", args);
				Log.i("MCUPath", "update file path:" + pstFileInfo.szFilePath + "/" + pstFileInfo.szFileName);
			}
		}
		cursor.close();
	}
		
	/*** 查找所有存储文件
	 * @param arrFileInfo
	 */
	public void queryAllStoargeFilePath(List<BVDB_StorageFileInfo> arrFileInfo, int iFileType, String sqlApp) {

		// sqlApp is appended as it stands, so it must be empty or begin with a space and a
		// conjunction, for example " and PUID='x'".
		String sql = selectFileTypeBeforeQuerySQL(iFileType);
		
		//查询所有尚未上传成功的文件名称
		String[] szColumn = {"FileName,UploadStatus,FilePath"};  	
		// Takes upload states -1, 0 and 1 and leaves out 2, the value updateUploadSuccessInfo
		// writes, along with any other value. Only rows with FileStatus 0 are included.
		Cursor cursor = db.query("storagefile_mua", szColumn, sql + " and " +
				"(UploadStatus=-1 or UploadStatus=0 or UploadStatus=1) " +
				"and FileStatus=0" + sqlApp, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {  
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.iUpLoadStatus=cursor.getInt(1);
			pstFileInfo.szFilePath=cursor.getString(2);
			arrFileInfo.add(pstFileInfo);
		}
		cursor.close();
	}

	/**
	 * @注释 查询FileStatus为1的录像文件信息
	 * @pm ArrayList<BVDB_StorageFileInfo> arrFileInfo
	 * */
	public void queryDamagedFileInfo(ArrayList<BVDB_StorageFileInfo> arrFileInfo) {

		//查询FileStatus为1的录像文件信息
		String sql = "FileType=1 and FileStatus=1";
		// Oldest first, for video rows (FileType 1) whose FileStatus is 1.
		String orderBY = "BeginTime ASC";
		String[] szColumn = {"FileName,FilePath"};
		Cursor cursor = db.query("storagefile_mua",szColumn, sql, null, null, null, orderBY);
		while (cursor.moveToNext()) {
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.szFilePath=cursor.getString(1);
			//排除正在录制的文件
			if (!pstFileInfo.szFileName.equals(StorageFileInfoProcess.getFileName())) {
				arrFileInfo.add(pstFileInfo);
			}
		}
		cursor.close();
	}

	/**
	 * 根据文件名查询文件名称、开始时间、文件标记、加密类型和路径
	 */
	public BVDB_StorageFileInfo queryNeedInfoForFileName(String szFileName) {
		// Always returns an object, never null. If no row matches or the query throws, its fields
		// keep the defaults of a new BVDB_StorageFileInfo. If several rows share the name, each
		// one overwrites the last, so the latest BeginTime wins.
		BVDB_StorageFileInfo pst=new BVDB_StorageFileInfo();

		Cursor cursor=null;
		try {
			String[] szColumn = { "FileName","BeginTime","FileMark","FileEncryption","FilePath"};
			String szSelection = "FileName=?";
			String[] szValue = { szFileName};
			cursor = db.query("storagefile_mua", szColumn, szSelection,
					szValue, null, null, "BeginTime ASC");
			while (cursor.moveToNext()) {
				pst.szFileName=cursor.getString(0);
				pst.szBeginTime=cursor.getString(1);
				// Any stored value other than 1, including NULL read as 0, becomes false.
				pst.bFileMark=cursor.getInt(2)==1?true:false;
				pst.iFileEncryption=cursor.getInt(3);
				pst.szFilePath=cursor.getString(4);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursor!=null){
				cursor.close();
			}

		}

		return pst;
	}
	
	/**
	 * 查询时间段录像
	 */
	public void queryVideoFileInTime(ArrayList<BVDB_StorageFileInfo> arrFileInfo,long lMilliStartTime,long lMilliEndTime) {
		
		// Mask 1 gives "(FileType=1)", so only video rows are searched.
		String sql =selectFileTypeBeforeQuerySQL(1);
		
		String [] szColumn = {"ChannelIndex", "FileName", "PUID", "FileType", "BeginTime", "EndTime", "Desc1",
				"PUNAME", "FilePath", "FileDuration", "FileStatus", "FileProduceType", 
				"TriggerID", "UploadStatus", "ResolutionWidth", "ResolutionHeight", "EncoderType", 
				"FileEncryption", "UploadedIP", "Latitude", "Longitude", "Desc2"};  
		// Strict overlap: for a range of 10:00 to 11:00, a file from 09:00 to 10:00 is left out
		// because its EndTime is not later than 10:00. Only rows with FileStatus 0 are included.
		String szSelection = sql + " and BeginTime < ?"+ " and EndTime > ?" + " and FileStatus=0";
		// The range end comes first, then the start, to match the placeholder order. These are
		// milliseconds and are formatted directly, unlike the seconds used by the filter overload.
		String[] szValue = {BVTimeUtils.getFormatTime(lMilliEndTime,"yyyyMMdd_HHmmss"), 
				BVTimeUtils.getFormatTime(lMilliStartTime,"yyyyMMdd_HHmmss")};  
		Cursor cursor = db.query("storagefile_mua", szColumn, szSelection, szValue, null, null, "BeginTime ASC");
		while(cursor.moveToNext()) {
			try {
				// Index 8 is FilePath and index 1 is FileName. The existence check runs before any
				// object is built, so rows for deleted files are skipped, and an exception during
				// the check skips the row as well.
				File mFile = new File(cursor.getString(8) + "/" + cursor.getString(1));
				if (!mFile.exists()) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			BVDB_StorageFileInfo Info = new BVDB_StorageFileInfo();
			Info.iChannelIndex=cursor.getInt(0);
			Info.szFileName=cursor.getString(1);
			Info.szPUID=cursor.getString(2);
			Info.iFileType=cursor.getInt(3);
			Info.szBeginTime=cursor.getString(4);
			Info.szEndTime=cursor.getString(5);
			Info.szDesc1=cursor.getString(6);
			Info.szPUNAME=cursor.getString(7);
			Info.szFilePath=cursor.getString(8);
			Info.iFileDuration=cursor.getInt(9);
			Info.iFileStatus=cursor.getInt(10);
			Info.iRecordType=cursor.getInt(11);
			Info.szTriggerID=cursor.getString(12);
			Info.iUpLoadStatus=cursor.getInt(13);
			Info.iResolutionWidth=cursor.getInt(14);
			Info.iResolutionHeight=cursor.getInt(15);
			Info.iEncoderType=cursor.getInt(16);
			Info.iFileEncryption=cursor.getInt(17);
			Info.szUploadedIP = cursor.getString(18);
			Info.Latitude= cursor.getInt(19);
			Info.Longitude= cursor.getInt(20);
			Info.szDesc2=cursor.getString(21);
			arrFileInfo.add(Info);
		}
		cursor.close();		
	}

	/*** 查找所有存储文件
	 * @param arrFileInfo
	 */
	public void queryAllFilePath(ArrayList<BVDB_StorageFileInfo> arrFileInfo, int iFileType, String sqlApp) {
		// Same rule for sqlApp as in queryAllStoargeFilePath. Every upload state is included, only
		// FileStatus 0 rows, newest first.
		String sql = selectFileTypeBeforeQuerySQL(iFileType);

		String[] szColumn = {"FileName,UploadStatus,FilePath,BeginTime,EndTime"};
		Cursor cursor = db.query("storagefile_mua", szColumn, sql +
				" and FileStatus=0" + sqlApp, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.iUpLoadStatus=cursor.getInt(1);
			pstFileInfo.szFilePath=cursor.getString(2);
			pstFileInfo.szBeginTime=cursor.getString(3);
			pstFileInfo.szEndTime=cursor.getString(4);
			arrFileInfo.add(pstFileInfo);
		}
		cursor.close();
	}

	/***
	 * 根据条件查找文件
	 * @param arrFileInfo 文件信息存储列表
	 * @param iFileType 文件类型 0 所有类型 1视频文件 2图片文件 4语音文件 8事件文件 16历史抓拍文件
	 * @param sqlQuery 查询的补充条件语句，第一个字符串需要满足上下文逻辑，即表示用户的sql as 需要用空格分开
	 * @param selectionArgs 查询条件参数
	 */
	public void queryAllFilePath(ArrayList<BVDB_StorageFileInfo> arrFileInfo, int iFileType, String sqlQuery, String[] selectionArgs) {

		// The selection is built as the type clause, then " AND FileStatus=0", then the caller's
		// clause. A trimmed clause starting with "and" or "AND" is appended as it stands;
		// otherwise " AND " is added first, so "BeginTime > ?" becomes "... AND FileStatus=0 AND
		// BeginTime > ?".
		StringBuilder builder = new StringBuilder();
		builder.append(selectFileTypeBeforeQuerySQL(iFileType));
		builder.append(" AND FileStatus=0");
		if (!TextUtils.isEmpty(sqlQuery)) {
			String query = sqlQuery.trim();
			if (query.startsWith("and") || query.startsWith("AND")) {
				builder.append(" ");
				builder.append(query);
			} else {
				builder.append(" AND ");
				builder.append(sqlQuery);
			}
		} else {
			// With no extra clause there are no placeholders, so any arguments are dropped.
			// Otherwise selectionArgs must match the "?" count in sqlQuery.
			selectionArgs=null;
		}

		// A single string holding six names, read below as indices 0 to 5 in the order written.
		String[] szColumn = {"FileName,FilePath,BeginTime,EndTime,UploadStatus,FileMark"};
		Cursor cursor = db.query("storagefile_mua", szColumn, builder.toString(), selectionArgs, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.szFilePath=cursor.getString(1);
			pstFileInfo.szBeginTime=cursor.getString(2);
			pstFileInfo.szEndTime=cursor.getString(3);
			pstFileInfo.iUpLoadStatus=cursor.getInt(4);
			pstFileInfo.bFileMark = cursor.getInt(5) == 1;
			arrFileInfo.add(pstFileInfo);
		}
		cursor.close();
	}

	/*** 查找待上传存储文件
	 * @param arrFileInfo
	 */
	public void queryWaitingUploadStoargeFilePath(List<BVDB_StorageFileInfo> arrFileInfo, int iFileType, String sqlApp) {

		String sql = selectFileTypeBeforeQuerySQL(iFileType);

		// Only rows with upload state 1 and FileStatus 0, newest first; sqlApp follows the same
		// rule as in the other methods.
		String[] szColumn = {"FileName,UploadStatus,FilePath,FileType"};
		Cursor cursor = db.query("storagefile_mua", szColumn,  sql + " and " +
				"UploadStatus=1 and FileStatus=0" + sqlApp, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.iUpLoadStatus=cursor.getInt(1);
			pstFileInfo.szFilePath=cursor.getString(2);
			pstFileInfo.iFileType=cursor.getInt(3);
			arrFileInfo.add(pstFileInfo);
		}
		cursor.close();
	}

	/**  查找待上传存储文件和失败存储文件
	 * @param arrFileInfo
	 */
	public void queryWaitingAndFailUploadStoargeFilePath(List<BVDB_StorageFileInfo> arrFileInfo, int iFileType, String sqlApp) {

		String sql = selectFileTypeBeforeQuerySQL(iFileType);

		String[] szColumn = {"FileName,UploadStatus,FilePath,FileType"};
		// Rows with upload state 1 or -1 and FileStatus 0, newest first.
		Cursor cursor = db.query("storagefile_mua", szColumn,  sql + " and " +
				"(UploadStatus=1 or UploadStatus=-1) and FileStatus=0" + sqlApp, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {
			BVDB_StorageFileInfo pstFileInfo=new BVDB_StorageFileInfo();
			pstFileInfo.szFileName=cursor.getString(0);
			pstFileInfo.iUpLoadStatus=cursor.getInt(1);
			pstFileInfo.szFilePath=cursor.getString(2);
			pstFileInfo.iFileType=cursor.getInt(3);
			arrFileInfo.add(pstFileInfo);
		}
		cursor.close();
	}

	/**
	 * 根据文件名查询文件信息，未找到时返回空信息对象
	 */
	public BVDB_StorageFileInfo queryInfoForFileName(String szFileName) {
		// Never returns null. A name with no row gives an object holding only default values, and
		// when several rows match, the last one in BeginTime order wins.
		BVDB_StorageFileInfo pst=new BVDB_StorageFileInfo();

		// Desc1 is requested twice, at indices 6 and 22. Both reads go into szDesc1, and the later
		// read at index 22 is the one that remains; FileMark is at index 23.
		String [] szColumns = {"ChannelIndex", "FileName", "PUID", "FileType", "BeginTime", "EndTime", "Desc1",
				"PUNAME", "FilePath", "FileDuration", "FileStatus", "FileProduceType",
				"TriggerID", "UploadStatus", "ResolutionWidth", "ResolutionHeight", "EncoderType",
				"FileEncryption", "UploadedIP", "Latitude", "Longitude", "Desc2", "Desc1", "FileMark"};
		String szSelection = "FileName=?";
		String[] szValue = { szFileName};
		Cursor cursor = db.query("storagefile_mua", szColumns, szSelection,
				szValue, null, null, "BeginTime ASC");
		while (cursor.moveToNext()) {
			pst.iChannelIndex=cursor.getInt(0);
			pst.szFileName=cursor.getString(1);
			pst.szPUID=cursor.getString(2);
			pst.iFileType=cursor.getInt(3);
			pst.szBeginTime=cursor.getString(4);
			pst.szEndTime=cursor.getString(5);
			pst.szDesc1=cursor.getString(6);
			pst.szPUNAME=cursor.getString(7);
			pst.szFilePath=cursor.getString(8);
			pst.iFileDuration=cursor.getInt(9);
			pst.iFileStatus=cursor.getInt(10);
			pst.iRecordType=cursor.getInt(11);
			pst.szTriggerID=cursor.getString(12);
			pst.iUpLoadStatus=cursor.getInt(13);
			pst.iResolutionWidth=cursor.getInt(14);
			pst.iResolutionHeight=cursor.getInt(15);
			pst.iEncoderType=cursor.getInt(16);
			pst.iFileEncryption=cursor.getInt(17);
			pst.szUploadedIP = cursor.getString(18);
			pst.Latitude= cursor.getInt(19);
			pst.Longitude= cursor.getInt(20);
			pst.szDesc2=cursor.getString(21);
			pst.szDesc1=cursor.getString(22);
			pst.bFileMark=cursor.getInt(23)==1?true:false;
		}
		cursor.close();
		return pst;
	}

	/**
	 * 根据文件名查询文件信息，未找到时返回null
	 */
	public BVDB_StorageFileInfo queryInfoForFileName2(String szFileName) {
		// Uses only the first row, the one with the earliest BeginTime. Returns null when the name
		// is absent, and closes the cursor on both paths.
		String [] szColumns = {"ChannelIndex", "FileName", "PUID", "FileType", "BeginTime", "EndTime", "Desc1",
				"PUNAME", "FilePath", "FileDuration", "FileStatus", "FileProduceType",
				"TriggerID", "UploadStatus", "ResolutionWidth", "ResolutionHeight", "EncoderType",
				"FileEncryption", "UploadedIP", "Latitude", "Longitude", "Desc2", "Desc1", "FileMark"};
		String szSelection = "FileName=?";
		String[] szValue = { szFileName};
		Cursor cursor = db.query("storagefile_mua", szColumns, szSelection,
				szValue, null, null, "BeginTime ASC");
		if (cursor.moveToNext()) {
			BVDB_StorageFileInfo pst = new BVDB_StorageFileInfo();
			pst.iChannelIndex=cursor.getInt(0);
			pst.szFileName=cursor.getString(1);
			pst.szPUID=cursor.getString(2);
			pst.iFileType=cursor.getInt(3);
			pst.szBeginTime=cursor.getString(4);
			pst.szEndTime=cursor.getString(5);
			pst.szDesc1=cursor.getString(6);
			pst.szPUNAME=cursor.getString(7);
			pst.szFilePath=cursor.getString(8);
			pst.iFileDuration=cursor.getInt(9);
			pst.iFileStatus=cursor.getInt(10);
			pst.iRecordType=cursor.getInt(11);
			pst.szTriggerID=cursor.getString(12);
			pst.iUpLoadStatus=cursor.getInt(13);
			pst.iResolutionWidth=cursor.getInt(14);
			pst.iResolutionHeight=cursor.getInt(15);
			pst.iEncoderType=cursor.getInt(16);
			pst.iFileEncryption=cursor.getInt(17);
			pst.szUploadedIP = cursor.getString(18);
			pst.Latitude= cursor.getInt(19);
			pst.Longitude= cursor.getInt(20);
			pst.szDesc2=cursor.getString(21);
			pst.szDesc1=cursor.getString(22);
			pst.bFileMark=cursor.getInt(23)==1?true:false;
			cursor.close();
			return pst;
		} else {
			cursor.close();
			return null;
		}

	}

	public int queryFileUploadStatus(String filename) {
		String [] szColumns = {"UploadStatus"};
		Cursor cursor = db.query("storagefile_mua", szColumns,
				"FileName=?", new String[]{filename}, null, null, null);
		// -1 is returned both when no row has this name and when the stored status is -1.
		int status = -1;
		if (cursor.moveToNext()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}
	
	/**
	 * 根据文件名更新文件上传状态
	 * @param szFileName 文件名
	 * @param iUploadStatus 上传状态
	 * @return
	 */
	public int updateUploadStatus(String szFileName,int iUploadStatus) {
		// Returns the number of rows updated; 0 means no row had this name.
		ContentValues cv = new ContentValues();  
		cv.put("UploadStatus", iUploadStatus);  
		String where = "FileName = ?";  
		String[] whereValue = { szFileName };  
		return db.update("storagefile_mua", cv, where, whereValue);  
	}
	
	/**
	 * 根据文件名更新上传成功信息
	 * @param szFileName 文件名
	 * @param szIP IP地址
	 */
	public void updateUploadSuccessInfo(String szFileName, String szIP) {
		// Writes status 2, then appends szIP through addUploadedIP. These are two separate
		// statements and are not wrapped in a transaction.
		ContentValues cv = new ContentValues();  
		cv.put("UploadStatus", 2);  
		String where = "FileName = ?";  
		String[] whereValue = { szFileName };  
		db.update("storagefile_mua", cv, where, whereValue);
		addUploadedIP(szFileName, szIP);
	}

	/**
	 * 更新MCP启动之前录制的文件的文件状态，录制时间
	 */
	public void updateErrorFileStatus(MPUApplication mpuServer) {
		// Resets video rows left at FileStatus 1 to status 0 and sets EndTime to BeginTime, giving
		// each a zero-length span. The exception is the row whose full path equals the current
		// recording path.
		String sql = "FileStatus=1 and FileType=1";
		//查询FileStatus为1的录像文件信息
		String [] szColumn = {"FileName,FilePath,BeginTime"};
		Cursor cursor = db.query("storagefile_mua", szColumn, sql, null, null, null, "BeginTime DESC");
		while(cursor.moveToNext()) {
			String fileName = cursor.getString(0);
			String filePath = cursor.getString(1);
			String beginTime = cursor.getString(2);

			//当前正在录制文件不用改状态
			String recordVideoPath = mpuServer.getMpuShareDate().getAllRecordFileSavePath().szVideoPath;
			if (!TextUtils.isEmpty(recordVideoPath) && (filePath+"/"+fileName).equals(recordVideoPath)) {
				continue;
			}

			Log.i("StorageFileDBTools", "发现错误状态文件 = "+filePath+"/"+fileName);
			ContentValues cv = new ContentValues();
			cv.put("FileStatus", 0);
			cv.put("EndTime", beginTime);
			String where = "FileName = ?";
			String[] whereValue = { fileName };
			db.update("storagefile_mua", cv, where, whereValue);
		}
		cursor.close();
	}

	/**
	 * 查询指定类型的所有未标记文件信息
	 * @param fileList
	 */
	public void queryAllStorageFileInfo(ArrayList<BVDB_StorageFileInfo> fileList, int iFileType) {
		if (fileList == null) {
			return;
		}

		String sql = selectFileTypeBeforeQuerySQL(iFileType);
		// Matches only unmarked rows, FileMark 0, of the selected types, whatever their
		// FileStatus.
		String selection = sql + " and FileMark=?";
		String[] selectionArgs = {"0"};
		Cursor cursor = db.query("storagefile_mua", new String[]{"FileName, FilePath"},
				selection, selectionArgs, null, null, "BeginTime ASC");
		while(cursor.moveToNext()) {
			BVDB_StorageFileInfo fileInfo = new BVDB_StorageFileInfo();
			fileInfo.szFileName = cursor.getString(0);
			fileInfo.szFilePath = cursor.getString(1);
			fileList.add(fileInfo);
		}
		cursor.close();
	}

	/**
	 * 查询所有已上传过的IP地址列表
	 * @param szFileName
	 * @return
	 */
	public List<String> getUploadedIPs(String szFileName) {
		// Reads UploadedIP from the newest row with this name and splits it on commas. Returns an
		// empty list when no row matches or the value is empty.
		List<String> uploadedIPs = new ArrayList<String>();
		String[] szColumn = {"UploadedIP"};
		String where = "FileName = ?";
		String[] wherValue = {szFileName};
		Cursor cursor = db.query("storagefile_mua", szColumn, where, wherValue, null, null, "BeginTime DESC");
		if(cursor.moveToNext()) {
			String uploadedIP = cursor.getString(0);
			if (!TextUtils.isEmpty(uploadedIP)) {
				String[] szIPs = uploadedIP.split(",");
				uploadedIPs.addAll(Arrays.asList(szIPs));
			}

		}
		cursor.close();
		return uploadedIPs;
	}
	/**
	 * An empty IP, or one longer than 255 characters, is ignored because it could never fit the
	 * 255-character limit on the list.
	 */
	public void addUploadedIP(String szFileName, String szIP) {
		if (TextUtils.isEmpty(szIP) || szIP.length() > 255) {
			return;
		}
		List<String> uploadedIPs = getUploadedIPs(szFileName);

		// 从最新的IP往前累计长度，保留的IP加上新IP总长度不超过255
		int iNum = szIP.length();
		int iKeepCount;
		for (iKeepCount = 0; iKeepCount < uploadedIPs.size(); ++iKeepCount) {
			String szTmpIP = uploadedIPs.get(uploadedIPs.size() - 1 - iKeepCount);
			if (TextUtils.isEmpty(szTmpIP)) {
				continue;
			}
			// If the IP is already present among the entries visited before the limit is reached,
			// the row is left unchanged.
			if (szTmpIP.equals(szIP)) {
				return;
			}
			iNum += szTmpIP.length()+1;
			if (iNum > 255) {
				break;
			}
		}

		StringBuilder stringBuilder = new StringBuilder();
		// Writes the kept tail, oldest first, and puts the new IP last. Empty entries count toward
		// iKeepCount but are not written.
		for (int i = uploadedIPs.size() - iKeepCount; i < uploadedIPs.size(); ++i) {
			if (!TextUtils.isEmpty(uploadedIPs.get(i))) {
				stringBuilder.append(uploadedIPs.get(i)).append(",");
			}
		}
		stringBuilder.append(szIP);
		Log.i("StorageFileDBTools", "UploadTAG, update UploadedIP: "+stringBuilder.toString());
		ContentValues cv = new ContentValues();
		cv.put("UploadedIP", stringBuilder.toString());
		String where = "FileName = ?";
		String[] whereValue = {szFileName};
		db.update("storagefile_mua", cv, where, whereValue);

	}

	/**
	 * 查询状态正常的文件数
	 * @return
	 */
	public int queryDataLength () {
		// Counts rows of all five types with FileStatus 0 by stepping through two cursors, one for
		// mark 0 and one for mark 1. Rows whose FileMark is anything else are not counted.
		String sql =selectFileTypeBeforeQuerySQL(0);
		int iDataSize = 0;
		Cursor cursor1 = db.query("storagefile_mua", new String[]{"FileName, FilePath"},
				sql + " and FileStatus=? and FileMark=?", new String[]{"0", "0"}, null, null, "BeginTime ASC");
		while(cursor1.moveToNext()) {
			iDataSize++;
		}
		cursor1.close();
		Cursor cursor2 = db.query("storagefile_mua", new String[]{"FileName, FilePath"},
				sql + " and FileStatus=? and FileMark=?", new String[]{"0", "1"}, null, null, "BeginTime ASC");
		while(cursor2.moveToNext()) {
			iDataSize++;
		}
		cursor2.close();

		return iDataSize;
	}

	/**
	 * Hands the handle back through databaseManager; the db field itself is not cleared.
	 */
	public void close() {
		databaseManager.closeDatabase();
	}

	/**
	 * A mask of 0 selects all five types. Otherwise each set bit among 1, 2, 4, 8 and 16 adds
	 * "FileType=n", joined with " or ". For example, 6 gives "(FileType=2 or FileType=4)". Higher
	 * bits are ignored, and a mask such as 32 gives "".
	 */
	private String selectFileTypeBeforeQuerySQL(int iFileType) {

		String sql = "";
		if (iFileType == 0) {
			sql = "(FileType=1 or FileType=2 or " +
					"FileType=4 or FileType=8 or FileType=16)";
		} else {
			if ((iFileType & 1) == 1) {
				sql += "FileType=1";
			}
			if ((iFileType & 2) == 2) {
				if (!TextUtils.isEmpty(sql)) {
					sql += " or ";
				}
				sql += "FileType=2";
			}
			if ((iFileType & 4) == 4) {
				if (!TextUtils.isEmpty(sql)) {
					sql += " or ";
				}
				sql += "FileType=4";
			}
			if ((iFileType & 8) == 8) {
				if (!TextUtils.isEmpty(sql)) {
					sql += " or ";
				}
				sql += "FileType=8";
			}
			if ((iFileType & 16) == 16) {
				if (!TextUtils.isEmpty(sql)) {
					sql += " or ";
				}
				sql += "FileType=16";
			}

			// The parentheses are needed because callers append " and ..." and AND binds tighter
			// than OR. Without them, "FileType=1 or FileType=2 and FileStatus=0" would admit every
			// FileType=1 row.
			if (sql.contains("FileType")) {
				sql = "(" + sql + ")";
			}
		}
		return sql;
	}

	/**
	 * 查询最近一个存在的未加密图片或视频文件路径
	 * @return
	 */
	public String queryLastVideoOrPhotoFilePath() {
		// Goes from newest to oldest over unencrypted video or photo rows with FileStatus 0 and
		// returns the first path that exists on disk. path is reset after each miss, so "" is
		// returned when none exists.
		String path = "";
		String sql = "(FileType=1 or FileType=2) and FileEncryption=0 and FileStatus=0";
		Cursor cursor = db.query("storagefile_mua", new String[]{"FilePath", "FileName"},
				sql, null, null, null, "BeginTime DESC");
		while (cursor.moveToNext()) {
			String szPath = cursor.getString(cursor.getColumnIndex("FilePath"));
			String szName = cursor.getString(cursor.getColumnIndex("FileName"));
			path = szPath+"/"+szName;
			File file = new File(path);
			if (file.exists()) {
				break;
			}
			path = "";
		}
		cursor.close();

		return path;
	}

	/**
	 * 查询指定文件名之前最近一个存在的未加密图片或视频文件路径
	 * @param szFileName
	 * @return
	 */
	public String queryLastVideoOrPhotoFilePath(String szFileName) {
		// First looks up the named file's BeginTime and returns "" if that row is missing. It then
		// runs the same newest-first scan limited to strictly earlier BeginTime values, so files
		// with the same start time are left out.
		String time = null;
		String[] selectionArgs = new String[]{ szFileName };
		Cursor cursor1 = db.query("storagefile_mua", new String[]{"BeginTime"},
				"FileName=?", selectionArgs, null, null, null);
		if (cursor1.moveToNext()) {
			time = cursor1.getString(0);
		}
		cursor1.close();
		if (time == null) {
			return "";
		}

		String path = "";
		String sql = "(FileType=1 or FileType=2) and FileEncryption=0 and FileStatus=0 and " +
				"BeginTime < ?";
		selectionArgs = new String[]{ time };
		Cursor cursor2 = db.query("storagefile_mua", new String[]{"FilePath", "FileName"},
				sql, selectionArgs, null, null, "BeginTime DESC");
		while (cursor2.moveToNext()) {
			String szPath = cursor2.getString(cursor2.getColumnIndex("FilePath"));
			String szName = cursor2.getString(cursor2.getColumnIndex("FileName"));
			path = szPath+"/"+szName;
			File file = new File(path);
			if (file.exists()) {
				break;
			}
			path = "";
		}
		cursor2.close();

		return path;
	}

}
