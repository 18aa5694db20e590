/*
 * Stores and reads download records in the mcu_download_file_info table, turning
 * DownloadFileInfoEntity objects into rows and back. insert works out the stored file name and
 * channel from the remote path. The two update methods change the percent or the status of rows
 * matched by that stored name. The select methods either fill a list the caller passes in or
 * return a single entity. Every reader maps columns by fixed index, so all of them depend on the
 * table's column order. The database handle comes once from DatabaseManager in the constructor,
 * and close() passes closing back to that manager.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.view.FileRetrievalTreeListView.DownloadFileInfoEntity;

import java.util.List;

public class DownloadFileDBTools {

	/**
	 * Handle taken from DatabaseManager in the constructor; every query and write below goes
	 * through it, and it is never reacquired.
	 */
	private  SQLiteDatabase database;	
	
	private DatabaseManager databaseManager;

	public DownloadFileDBTools(MCUDBHelper dbHelper) {
		
		databaseManager = DatabaseManager.getInstance(dbHelper);
		database = databaseManager.getReadableDatabase();
	}

	
	/**
	 * Builds one row from the entity. The fileName column holds only the last path segment, so
	 * updates and lookups by fileName must pass that segment, not the full path.
	 */
	public void insert(DownloadFileInfoEntity downloadFileInfoEntity)
	{		
		String fileRealName = null;
		String fileChannel = null;
		
		ContentValues cv = new ContentValues();    
		cv.put("fileSourceID",downloadFileInfoEntity.getSzSourceID());  

		// Splits on "/" and keeps the last element, so "a/b/name.mp4" gives "name.mp4". A path
		// with no slash gives the whole path, and "a/b/" gives "b" because split drops trailing
		// empty strings.
		String[] fileNames=downloadFileInfoEntity.getSzFilePath().split("/");
		fileRealName = fileNames[fileNames.length-1];
		cv.put("fileName", fileRealName);
		
		// The channel is characters 12 and 13 of the file name, since the end index 14 is
		// exclusive. A name shorter than 14 characters makes substring throw
		// StringIndexOutOfBoundsException, and nothing is inserted.
		fileChannel = fileRealName.substring(12,14);
		cv.put("fileChannel", fileChannel);
		
		cv.put("fileType",downloadFileInfoEntity.getiFileType());  
		cv.put("fileDownloadPercent",downloadFileInfoEntity.getDownLoadPercent());  
		cv.put("fileSize",downloadFileInfoEntity.getiFileSize());  
		cv.put("fileStoragePath",downloadFileInfoEntity.getSzFilePath());  
		cv.put("fileRecordType",downloadFileInfoEntity.getiRecordType());
		cv.put("fileStartTime",downloadFileInfoEntity.getiTimeBegin());
		cv.put("fileEndTime", downloadFileInfoEntity.getiTimeEnd());
		cv.put("fileTimeRecord", downloadFileInfoEntity.getiTimeRecord());
		cv.put("fileDescription1", downloadFileInfoEntity.getSzDesc1());
		cv.put("fileDescription2", downloadFileInfoEntity.getSzDesc2());
		cv.put("fileDownLoadStatus",downloadFileInfoEntity.getDownLoadStatus());
		cv.put("localStoragePath",downloadFileInfoEntity.getLocalStoragePath());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on error; that value is not used
		// here.
		database.insert("mcu_download_file_info ", null, cv);
		
	}
	
	/**
	 * Sets the percent on every row whose fileName equals the given name. If no row matches, the
	 * table is left unchanged.
	 */
	public void updateDownloadPercent(String fileName,int newPercent)
	{
			ContentValues cv = new ContentValues();
			cv.put("fileDownloadPercent", newPercent);
			database.update("mcu_download_file_info", cv, "fileName = ?", new String[]{fileName});
	}
	
	/**
	 * Same matching as updateDownloadPercent, but it writes the status column.
	 */
	public void updateDownloadStatus(String fileName,int newStatus)
	{
			ContentValues cv = new ContentValues();
			cv.put("fileDownLoadStatus", newStatus);
			database.update("mcu_download_file_info", cv, "fileName = ?", new String[]{fileName});			
	}
	
	/**
	 * Appends to the caller's list without clearing it. It adds each row with the given file type
	 * and status 3, and when filePath is non-null it keeps only rows whose storage path contains
	 * it.
	 */
	public void selectFinishedFromDownloadFileTable(List<DownloadFileInfoEntity> downloadFileInfoEntityList,int file_Type,String filePath)
	{
		Cursor cursor = null;

		if(filePath==null){
			cursor = database.query(
					"mcu_download_file_info",
					null,
					"fileType = ? and fileDownLoadStatus = ? ",
					new String[]{file_Type+"","3"},
					null,
					null,
					null);
		}
		else
		{
			// The path is wrapped in % for a substring LIKE match. Any "%" or "_" inside filePath
			// also acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters.
			cursor = database.query(
					"mcu_download_file_info",
					null,
					"fileType = ? and fileDownLoadStatus = ? and fileStoragePath LIKE ? ",
					new String[]{file_Type+"","3","%"+filePath+"%"},
					null,
					null,
					null);
		}
				
		while (cursor.moveToNext()) {

			DownloadFileInfoEntity downloadFileInfoEntity = new DownloadFileInfoEntity();

			// Columns 0, 2 and 3 are not read, so those entity fields keep their defaults. Each
			// index assumes the table's column order.
			downloadFileInfoEntity.szSourceID = cursor.getString(1);
			downloadFileInfoEntity.iFileType = cursor.getInt(4);
			downloadFileInfoEntity.downLoadPercent = cursor.getInt(5);
			downloadFileInfoEntity.iFileSize = cursor.getInt(6);
			downloadFileInfoEntity.szFilePath = cursor.getString(7);
			downloadFileInfoEntity.iRecordType = cursor.getInt(8);
			downloadFileInfoEntity.iTimeBegin = cursor.getInt(9);
			downloadFileInfoEntity.iTimeEnd = cursor.getInt(10);
			downloadFileInfoEntity.iTimeRecord = cursor.getInt(11);
			downloadFileInfoEntity.szDesc1 = cursor.getString(12);
			downloadFileInfoEntity.szDesc2 = cursor.getString(13);
			downloadFileInfoEntity.downLoadStatus = cursor.getInt(14);
			downloadFileInfoEntity.localStoragePath = cursor.getString(15);
			
			downloadFileInfoEntityList.add(downloadFileInfoEntity);
		}
		
		cursor.close();
	}
	
	/**
	 * Appends rows whose status is 2 or 1, with no file-type filter. The same optional path filter
	 * applies.
	 */
	public void selectUnFinishedFromDownloadFileTable(List<DownloadFileInfoEntity> downloadFileInfoEntityList,String filePath)
	{
		
		Cursor cursor = null;
		
		if(filePath==null){
			cursor = database.query(
					"mcu_download_file_info",
					null,
					"fileDownLoadStatus = ? or fileDownLoadStatus = ?",
					new String[]{"2","1"},
					null,
					null,
					null);
		}
		else
		{
			// The parentheses keep the OR grouped, so the LIKE filter applies to both statuses
			// rather than only to status 1.
			cursor = database.query(
					"mcu_download_file_info",
					null,
					"(fileDownLoadStatus = ? or fileDownLoadStatus = ?) and fileStoragePath LIKE ? ",
					new String[]{"2","1","%"+filePath+"%"},
					null,
					null,
					null);
		}
			
		while (cursor.moveToNext()) {

			DownloadFileInfoEntity downloadFileInfoEntity = new DownloadFileInfoEntity();

			downloadFileInfoEntity.szSourceID = cursor.getString(1);
			downloadFileInfoEntity.iFileType = cursor.getInt(4);
			downloadFileInfoEntity.downLoadPercent = cursor.getInt(5);
			downloadFileInfoEntity.iFileSize = cursor.getInt(6);
			downloadFileInfoEntity.szFilePath = cursor.getString(7);
			downloadFileInfoEntity.iRecordType = cursor.getInt(8);
			downloadFileInfoEntity.iTimeBegin = cursor.getInt(9);
			downloadFileInfoEntity.iTimeEnd = cursor.getInt(10);
			downloadFileInfoEntity.iTimeRecord = cursor.getInt(11);
			downloadFileInfoEntity.szDesc1 = cursor.getString(12);
			downloadFileInfoEntity.szDesc2 = cursor.getString(13);
			downloadFileInfoEntity.downLoadStatus = cursor.getInt(14);
			downloadFileInfoEntity.localStoragePath = cursor.getString(15);
			
			downloadFileInfoEntityList.add(downloadFileInfoEntity);
		}
		
		cursor.close();
	}
	
	/**
	 * Always returns a new entity. If no row matches, every field stays at its default. If several
	 * rows share the name, each row overwrites the previous one, so the last row read wins.
	 */
	public DownloadFileInfoEntity selectFileInfoEntityByFileName(String fileName)
	{
		Cursor cursor = database.query(
				"mcu_download_file_info",
				null,
				"fileName = ? ",
				new String[]{fileName},
				null,
				null,
				null);
		
		DownloadFileInfoEntity downloadFileInfoEntity = new DownloadFileInfoEntity();
		while (cursor.moveToNext()) {

			downloadFileInfoEntity.szSourceID = cursor.getString(1);
			downloadFileInfoEntity.iFileType = cursor.getInt(4);
			downloadFileInfoEntity.downLoadPercent = cursor.getInt(5);
			downloadFileInfoEntity.iFileSize = cursor.getInt(6);
			downloadFileInfoEntity.szFilePath = cursor.getString(7);
			downloadFileInfoEntity.iRecordType = cursor.getInt(8);
			downloadFileInfoEntity.iTimeBegin = cursor.getInt(9);
			downloadFileInfoEntity.iTimeEnd = cursor.getInt(10);
			downloadFileInfoEntity.iTimeRecord = cursor.getInt(11);
			downloadFileInfoEntity.szDesc1 = cursor.getString(12);
			downloadFileInfoEntity.szDesc2 = cursor.getString(13);
			downloadFileInfoEntity.downLoadStatus = cursor.getInt(14);
			downloadFileInfoEntity.localStoragePath = cursor.getString(15);
		}
		
		cursor.close();
		
		return downloadFileInfoEntity;
	}
	
	/**
	 * Returns {percent, status} for the named row, read from columns 5 and 14. It gives {0, 0}
	 * when nothing matches and the last row's values when several match. synchronized makes
	 * concurrent calls on the same instance run one at a time.
	 */
	public synchronized int[] getDownloadPercentandStatusByFileName(String fileName)
	{
		Cursor cursor = database.query(
				"mcu_download_file_info",null,
				"fileName = ?",
				new String[]{fileName},
				null,
				null,
				null);
		
		int downloadPercentAndStatus[] = new int[2];
		while(cursor.moveToNext())
		{
			downloadPercentAndStatus[0] = cursor.getInt(5);
			downloadPercentAndStatus[1] = cursor.getInt(14);
			
		}
		
		cursor.close();
		
		return downloadPercentAndStatus;
	}


	/**
	 * Appends every row of the table, in query order, using the same index mapping as the other
	 * readers.
	 */
	public void selectAllFileInfoEntity(List<DownloadFileInfoEntity> downloadFileInfoEntityList) {
		Cursor cursor = null;

		cursor = database.query(
				"mcu_download_file_info",
				null,
				null,
				null,
				null,
				null,
				null);
				
		while (cursor.moveToNext()) {

			DownloadFileInfoEntity downloadFileInfoEntity = new DownloadFileInfoEntity();

			downloadFileInfoEntity.szSourceID = cursor.getString(1);
			downloadFileInfoEntity.iFileType = cursor.getInt(4);
			downloadFileInfoEntity.downLoadPercent = cursor.getInt(5);
			downloadFileInfoEntity.iFileSize = cursor.getInt(6);
			downloadFileInfoEntity.szFilePath = cursor.getString(7);
			downloadFileInfoEntity.iRecordType = cursor.getInt(8);
			downloadFileInfoEntity.iTimeBegin = cursor.getInt(9);
			downloadFileInfoEntity.iTimeEnd = cursor.getInt(10);
			downloadFileInfoEntity.iTimeRecord = cursor.getInt(11);
			downloadFileInfoEntity.szDesc1 = cursor.getString(12);
			downloadFileInfoEntity.szDesc2 = cursor.getString(13);
			downloadFileInfoEntity.downLoadStatus = cursor.getInt(14);
			downloadFileInfoEntity.localStoragePath = cursor.getString(15);
			
			downloadFileInfoEntityList.add(downloadFileInfoEntity);
		}
		
		cursor.close();
	}
	
	
	
	/**
	 * Passes closing to DatabaseManager rather than closing the handle here.
	 */
	public void close()
	{
		databaseManager.closeDatabase();
	}

}
