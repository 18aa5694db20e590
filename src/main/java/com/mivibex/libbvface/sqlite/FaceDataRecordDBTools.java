/*
 * Maps a file uid to its local path, file type and size in the face_data_record table.
 * FaceAlarmRecordDBTools reads these records back, looking them up by each alarm resource's
 * fileId. Each instance takes a database reference in its constructor and returns it in close().
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.libbvface.entity.FaceDataRecord;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FaceDataRecordDBTools implements Closeable {

    private static final String TABLE_NAME = "face_data_record";
    /**
     * uid is NOT NULL but not unique; this class never writes reserve.
     */
    public static final String createFaceDataRecordTableSqlString =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uid TEXT NOT NULL, " +
                    "localPath TEXT, " +
                    "fileType INTEGER, " +
                    "fileSize INTEGER, " +
                    "reserve TEXT)";

    private final SQLiteDatabase db;

    public FaceDataRecordDBTools(FaceDBHelper helper) {
        db = helper.getReadableDatabase();
        // Each tool holds its own reference to the helper's shared database, so close() below
        // releases only that reference and never closes the database under another tool.
        db.acquireReference();
    }

    /**
     * 插入FaceDataRecord记录，注意不支持fileId为空的记录插入
     *
     * @param item FaceDataRecord对象
     * @return 新记录的行ID，失败时为-1
     */
    public int insert(FaceDataRecord item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", item.getUid());
        contentValues.put("localPath", item.getLocalPath());
        contentValues.put("fileType", item.getFileType());
        contentValues.put("fileSize", item.getFileSize());
        // SQLiteDatabase.insert returns -1 instead of throwing on failure, for example when a null
        // uid breaks the NOT NULL rule; the long row id is narrowed to int.
        long insert = db.insert(TABLE_NAME, null, contentValues);
        return (int) insert;
    }

    /**
     * 获取FaceDataRecord记录
     *
     * @param uid 文件ID
     * @return FaceDataRecord对象
     */
    public FaceDataRecord get(String uid) {
        Cursor query = db.query(TABLE_NAME,
                new String[]{"uid", "localPath", "fileType", "fileSize"},
                "uid = ?",
                new String[]{uid}, null, null, null);
        FaceDataRecord item = null;
        // Only the first row for the uid is read; no row gives null.
        if (query.moveToNext()) {
            item = new FaceDataRecord();
            item.setUid(query.getString(0));
            item.setLocalPath(query.getString(1));
            item.setFileType(query.getInt(2));
            item.setFileSize(query.getLong(3));
        }
        query.close();
        return item;
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite yields.
     */
    public List<FaceDataRecord> getAll() {
        List<FaceDataRecord> result = new ArrayList<>();
        Cursor query = db.query(TABLE_NAME,
                new String[]{"uid", "localPath", "fileType", "fileSize"},
                null, null, null, null, null);
        while (query.moveToNext()) {
            FaceDataRecord item = new FaceDataRecord();
            item.setUid(query.getString(0));
            item.setLocalPath(query.getString(1));
            item.setFileType(query.getInt(2));
            item.setFileSize(query.getLong(3));
            result.add(item);
        }
        query.close();
        return result;
    }

    /**
     * Removes every row with this uid and returns how many were removed; alarm rows that refer to
     * this uid keep their fileIds.
     */
    public int delete(String uid) {
        return db.delete(TABLE_NAME, "uid = ?", new String[]{uid});
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        db.close();
    }
}
