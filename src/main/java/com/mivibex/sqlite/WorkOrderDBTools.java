/*
 * Stores one row per work-order file in the task_data_mcu table and answers queries about those
 * rows. The database handle comes from the shared DatabaseManager for the given helper, and
 * close() goes back through that manager instead of closing the handle directly. A file row is
 * located by its path, server IP and work order UID. Status 0 marks the rows returned by both
 * queryAllNotSyncInfos overloads, and the status updaters can move rows out of that set. Readers
 * map columns by their position in the projection they request.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.common.WorkOrderFileInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderDBTools {
    private static final String TABLE_NAME = "task_data_mcu";
    /**
     * Public schema statement. The autoincrement id is never read or written in this class, and
     * the schema puts no uniqueness on path, server IP or work order UID, so duplicate rows are
     * possible.
     */
    public static final String createTableSqlString = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "id integer primary key autoincrement" + ", " +
            "filePath text" + ", " +
            "fileSipUid varchar(128)" + ", " +
            "serverIP varchar(64)" + ", " +
            "workOrderUid varchar(128)" + ", " +
            "workOrderType varchar(64)" + ", " +
            "status integer" + ", " +
            "szDesc text" +
            ")";

    private final SQLiteDatabase db;
    private final DatabaseManager databaseManager;

    public WorkOrderDBTools(MCUDBHelper helper) {
        this.databaseManager = DatabaseManager.getInstance(helper);
        // The handle from getReadableDatabase is also used for every insert, update and delete
        // below.
        this.db = databaseManager.getReadableDatabase();
    }

    /**
     * Hands the handle back to DatabaseManager; the db field is not cleared, so this object should
     * not be used after close.
     */
    public void close() {
        databaseManager.closeDatabase();
    }

    /**
     * Inserts without checking for an existing row; isExistFileInfo can be called first to avoid a
     * duplicate.
     */
    public void insert(WorkOrderFileInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("filePath", info.filePath);
        cv.put("fileSipUid", info.fileSipUid);
        cv.put("serverIP", info.serverIP);
        cv.put("workOrderUid", info.workOrderUid);
        cv.put("workOrderType", info.workOrderType);
        cv.put("status", info.status);
        cv.put("szDesc", info.szDesc);
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Returns every row whose status is 0, in table order; with no such rows the list is empty
     * rather than null.
     */
    public List<WorkOrderFileInfo> queryAllNotSyncInfos() {
        List<WorkOrderFileInfo> fileInfos = new ArrayList<WorkOrderFileInfo>();
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "filePath",
                        "fileSipUid",
                        "serverIP",
                        "workOrderUid",
                        "workOrderType",
                        "status",
                        "szDesc"
                },
                "status=?",
                new String[]{"0"},
                null, null, null);
        while (cursor.moveToNext()) {
            WorkOrderFileInfo fileInfo = new WorkOrderFileInfo();
            // Indexes follow the projection array above, not the table schema, so the two must
            // change together.
            fileInfo.filePath = cursor.getString(0);
            fileInfo.fileSipUid = cursor.getString(1);
            fileInfo.serverIP = cursor.getString(2);
            fileInfo.workOrderUid = cursor.getString(3);
            fileInfo.workOrderType = cursor.getString(4);
            fileInfo.status = cursor.getInt(5);
            fileInfo.szDesc = cursor.getString(6);
            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    public List<WorkOrderFileInfo> queryAllNotSyncInfos(String ip) {
        List<WorkOrderFileInfo> fileInfos = new ArrayList<WorkOrderFileInfo>();
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "filePath",
                        "fileSipUid",
                        "serverIP",
                        "workOrderUid",
                        "workOrderType",
                        "status",
                        "szDesc"
                },
                "status=? and serverIP=?",
                new String[]{"0", ip},
                null, null, null);
        while (cursor.moveToNext()) {
            WorkOrderFileInfo fileInfo = new WorkOrderFileInfo();
            fileInfo.filePath = cursor.getString(0);
            fileInfo.fileSipUid = cursor.getString(1);
            fileInfo.serverIP = cursor.getString(2);
            fileInfo.workOrderUid = cursor.getString(3);
            fileInfo.workOrderType = cursor.getString(4);
            fileInfo.status = cursor.getInt(5);
            fileInfo.szDesc = cursor.getString(6);
            fileInfos.add(fileInfo);
        }
        cursor.close();
        return fileInfos;
    }

    /**
     * Looks a file up by path, server IP and work order UID and ignores workOrderType. When
     * several rows match, only the first is returned; when none match, the result is null.
     */
    public WorkOrderFileInfo queryFileInfo(String path, String ip, String workOrderUid) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "filePath",
                        "fileSipUid",
                        "serverIP",
                        "workOrderUid",
                        "workOrderType",
                        "status",
                        "szDesc"
                },
                "filePath=? and serverIP=? and workOrderUid=?",
                new String[]{path, ip, workOrderUid},
                null, null, null);
        if (cursor.moveToNext()) {
            WorkOrderFileInfo fileInfo = new WorkOrderFileInfo();
            fileInfo.filePath = cursor.getString(0);
            fileInfo.fileSipUid = cursor.getString(1);
            fileInfo.serverIP = cursor.getString(2);
            fileInfo.workOrderUid = cursor.getString(3);
            fileInfo.workOrderType = cursor.getString(4);
            fileInfo.status = cursor.getInt(5);
            fileInfo.szDesc = cursor.getString(6);
            cursor.close();
            return fileInfo;
        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Unlike queryFileInfo, this also requires workOrderType to match, so a row with the same
     * path, IP and UID but a different type counts as absent.
     */
    public boolean isExistFileInfo(WorkOrderFileInfo info) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "filePath"
                },
                "filePath=? and serverIP=? and workOrderUid=? and workOrderType=?",
                new String[]{
                        info.filePath,
                        info.serverIP,
                        info.workOrderUid,
                        info.workOrderType
                },
                null, null, null);
        boolean it = cursor.moveToNext();
        cursor.close();
        return it;
    }

    /**
     * True if any row, for any server or work order, has exactly this path.
     */
    public boolean isExistFileInfo(String filePath) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "filePath"
                },
                "filePath=?",
                new String[]{
                        filePath
                },
                null, null, null);
        boolean it = cursor.moveToNext();
        cursor.close();
        return it;
    }

    public int deleteByFilePath(String filePath) {
        String where = "filePath=?";
        String[] values = {filePath};
        // Returns the number of rows removed, which is 0 when the path is unknown.
        return db.delete(TABLE_NAME, where, values);
    }

    /**
     * Runs one separate delete per UID with no transaction, so an exception partway leaves the
     * earlier UIDs already deleted. An empty array deletes nothing.
     */
    public void deleteAllByFileSipUid(String[] fileSipUids) {
        for (String fileSipUid : fileSipUids) {
            String where = "fileSipUid=?";
            String[] values = {fileSipUid};
            db.delete(TABLE_NAME, where, values);
        }
    }

    /**
     * Removes this work order's rows across all servers, unlike updateAllStatusByWorkOrderUid,
     * which is limited to one server IP.
     */
    public void deleteAllByWorkOrderUid(String workOrderUid) {
        String where = "workOrderUid=?";
        String[] values = {workOrderUid};
        db.delete(TABLE_NAME, where, values);
    }

    /**
     * Uses the same three-column key as queryFileInfo, so every duplicate row for that key gets
     * the new status.
     */
    public void updateStatus(String filePath, String ip, String workOrderUid, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update(TABLE_NAME, cv, "filePath=? and serverIP=? and workOrderUid=?", new String[]{filePath, ip, workOrderUid});
    }

    public void updateAllStatusByWorkOrderUid(String ip, String workOrderUid, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update(TABLE_NAME, cv, "serverIP=? and workOrderUid=?", new String[]{ip, workOrderUid});
    }

    /**
     * Renames the path in every row holding oldFilePath, whatever its server or work order, and
     * returns how many rows changed.
     */
    public int updateFilePath(String oldFilePath, String newFilePath) {
        ContentValues cv = new ContentValues();
        cv.put("filePath", newFilePath);
        return db.update(TABLE_NAME, cv, "filePath=?", new String[]{oldFilePath});
    }
}
