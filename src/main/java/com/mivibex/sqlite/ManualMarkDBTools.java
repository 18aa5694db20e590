/*
 * Reads and writes rows of the manual_mark_mcu table, where each row pairs an origin file with its
 * mark file. MCUDBHelper runs the public CREATE constant both when the database is created and in
 * its upgrade step. An instance takes its database from the shared DatabaseManager in the
 * constructor and releases it through close.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.bigwheel.entity.ManualMarkFileInfo;

/**
 *  主动标注数据库操作类.
 */
public class ManualMarkDBTools {
    /**
     * Fetched once in the constructor and used by every method, the writes included.
     */
    private final SQLiteDatabase db;
    private final String TABLE_NAME = "manual_mark_mcu";
    // 创建表的SQL语句
    public static final String  createTableSqlString = "CREATE TABLE IF NOT EXISTS manual_mark_mcu (id integer primary key autoincrement, originFilePath text, markFilePath text, originFileName text, markFileName text, fileType integer, originUploadStatus integer)";

    private final DatabaseManager databaseManager;

    public ManualMarkDBTools(MCUDBHelper mcuDBHelper) {
        databaseManager = DatabaseManager.getInstance(mcuDBHelper);
        db = databaseManager.getReadableDatabase();
    }

    public void close() {
        databaseManager.closeDatabase();
    }

    /**
     * 插入数据.
     * @param manualMarkFileInfo
     * 插入的数据
     */
    public void insert(final ManualMarkFileInfo manualMarkFileInfo){
        // A null argument is ignored without error; the row id that db.insert returns (-1 on
        // failure) is not used.
        if(manualMarkFileInfo == null){
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("originFilePath", manualMarkFileInfo.originFilePath);
        cv.put("markFilePath", manualMarkFileInfo.markFilePath);
        cv.put("originFileName", manualMarkFileInfo.originFileName);
        cv.put("markFileName", manualMarkFileInfo.markFileName);
        cv.put("fileType", manualMarkFileInfo.fileType);
        cv.put("originUploadStatus", manualMarkFileInfo.originUploadStatus);
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * 根据标注文件目录及文件名获取符合的记录.
     * @param markFilePath
     * @param markFileName
     * @return 标注记录
     */
    public ManualMarkFileInfo queryFileInfoByFilePathAndName(final String markFilePath, final String markFileName){
        // Besides path and name, only rows whose fileType is 1 can match; when several match only
        // the first row the cursor yields is returned, and null means none matched.
        Cursor cursor  = db.query(TABLE_NAME, new String[]{
                "originFilePath", "markFilePath", "originFileName", "markFileName", "fileType", "originUploadStatus"}, "markFilePath=? and markFileName=? and fileType=?", new String[]{ markFilePath, markFileName, "1" }, null, null, null);
        if(cursor.moveToNext()){
            ManualMarkFileInfo manualMarkFileInfo = new ManualMarkFileInfo();
            manualMarkFileInfo.originFilePath = cursor.getString(0);
            manualMarkFileInfo.markFilePath = cursor.getString(1);
            manualMarkFileInfo.originFileName = cursor.getString(2);
            manualMarkFileInfo.markFileName = cursor.getString(3);
            manualMarkFileInfo.fileType = cursor.getInt(4);
            manualMarkFileInfo.originUploadStatus = cursor.getInt(5);
            // The cursor is closed on both the found and the not-found path before returning.
            cursor.close();
            return manualMarkFileInfo;
        }
        cursor.close();
        return null;
    }

    /**
     * 根据标注原始目录及标注文件目录删除数据库记录.
     * @param manualMarkFileInfo
     */
    public void deleteManualMarkInfo(final ManualMarkFileInfo manualMarkFileInfo){
        // Removes every row with this origin and mark path pair, whatever its file names or type.
        db.delete(TABLE_NAME, "originFilePath=? and markFilePath=?", new String[]{ manualMarkFileInfo.originFilePath, manualMarkFileInfo.markFilePath});
    }
}
