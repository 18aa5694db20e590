/*
 * Keeps a local SQLite record for each added person image. The potentially large parameter JSON is
 * written to its own file under the app's files directory, and only that file's absolute path goes
 * into the paramJson column. Insert writes the file first and then the row. Reads of that column
 * go through chunked SUBSTR queries, and every delete path finds and removes the file before
 * removing the row. The uploaded flag drives the filtered cleanup and the pending-upload check,
 * and each instance must be closed to release its database reference.
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonParser;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.libbvface.entity.LocalAddPersonImageInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalAddPersonImageInfoDBTools implements Closeable {

    private static final String TAG = "LocalAddPersonImageInfo";
    private static final String TABLE_NAME = "local_add_person_image_info";

    private final SQLiteDatabase db;

    /**
     * insert and setUploaded bind the uploaded boolean as 1 or 0. getAll treats only 1 as
     * uploaded, deleteAllUploaded treats any non-zero value as uploaded, and hasNotUploadInfo
     * treats 0 as pending.
     */
    public static final String createLocalAddPersonImageInfoTableSqlString = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uid TEXT NOT NULL, " +
            "url TEXT, " +
            "paramJson TEXT, " +
            "saveTime INTEGER, " +
            "uploaded BOOLEAN, " +
            "reserve TEXT" +
            ")";

    public LocalAddPersonImageInfoDBTools(FaceDBHelper dbHelper) {
        db = dbHelper.getReadableDatabase();
        // Each tool holds its own reference to the helper's shared database, so close() below
        // releases only that reference and never closes the database under another tool.
        db.acquireReference();
    }

    public long insert(Context ctx, LocalAddPersonImageInfo info) {
        File file = new File(ctx.getFilesDir(), "Face/local_add_person_image_entity");
        String uuid = UUID.randomUUID().toString();
        // Takes the first unused name among uuid_0.dat, uuid_1.dat, and so on; with a fresh random
        // UUID the first candidate is normally free, and the loop only steps past an existing
        // file.
        int i = 0;
        File paramJsonFile = new File(file, uuid + "_" + i + ".dat");
        while (paramJsonFile.exists()) {
            ++i;
            paramJsonFile = new File(file, uuid + "_" + i + ".dat");
        }
        // Creating the directory after choosing the name still works, because exists() is simply
        // false while the directory is missing; it must happen before FileWriter opens the file.
        file.mkdirs();
        try (FileWriter fileWriter = new FileWriter(paramJsonFile)) {
            fileWriter.write(info.getParamJson());
            fileWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "write param json file failed: ", e);
            // No row is inserted, and the return matches the -1 that SQLiteDatabase.insert gives
            // on failure, so callers test a single sentinel.
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("url", info.getUrl());
        // The column holds the file path, not the JSON text itself.
        values.put("paramJson", paramJsonFile.getAbsolutePath());
        values.put("saveTime", info.getSaveTime());
        values.put("uploaded", info.isUploaded());
        values.put("reserve", info.getReserve());
        long id = db.insert(TABLE_NAME, null, values);
        // Only a successful insert writes the new row id back into the caller's object.
        if (id >= 0) {
            info.setId(id);
        }
        return id;
    }

    /**
     * Returns null when the row is missing or the column is NULL, and an empty string when the
     * stored text has length 0. Otherwise it returns the full column value, assembled slice by
     * slice.
     */
    public String getParamJsonById(long id) {
        final int chunkSize = 1024 * 1024;
        int length = 0;
        try (Cursor cursor = db.rawQuery("SELECT LENGTH(paramJson) FROM " + TABLE_NAME + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                length = cursor.getInt(0);
            } else {
                return null;
            }
        }
        if (length <= 0) return "";

        StringBuilder result = new StringBuilder(length);
        // SUBSTR is 1-based, so offsets run 1, 1+chunkSize, and so on. A length of 2,500,000 gives
        // three queries at 1, 1048577 and 2097153, and the last returns the remaining 402,848
        // characters, keeping each cursor row small.
        for (int i = 1; i <= length; i += chunkSize) {
            try (Cursor cursor = db.rawQuery(
                    "SELECT SUBSTR(paramJson, ?, ?) FROM " + TABLE_NAME + " WHERE id = ?",
                    new String[]{
                            String.valueOf(i),
                            String.valueOf(chunkSize),
                            String.valueOf(id),
                    })) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    String part = cursor.getString(0);
                    if (part != null) result.append(part);
                }
            }
        }
        return result.toString();
    }

    /**
     * paramJson is left out of the projection, so listing never loads it; callers fetch it by id.
     */
    public List<LocalAddPersonImageInfo> getAll() {
        List<LocalAddPersonImageInfo> infoList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                "id",
                "uid",
                "url",
                "saveTime",
                "uploaded"
        }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            LocalAddPersonImageInfo info = new LocalAddPersonImageInfo();
            info.setId(cursor.getLong(0));
            info.setUid(cursor.getString(1));
            info.setUrl(cursor.getString(2));
            info.setSaveTime(cursor.getLong(3));
            info.setUploaded(cursor.getInt(4) == 1);
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    public void setUploaded(long id, boolean uploaded) {
        ContentValues values = new ContentValues();
        values.put("uploaded", uploaded);
        db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public int delete(long id) {
        // The file must go first, because its path is read from the row that the next line
        // deletes.
        deleteParamJsonFile(id);
        return db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        // Visits every row's id to remove each stored file, then deletes all rows in one
        // statement.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            deleteParamJsonFile(id);
        }
        cursor.close();

        db.delete(TABLE_NAME, null, null);
    }

    public void deleteAllUploaded() {
        // Uses the same filter as the delete below, so only files belonging to rows about to be
        // removed are deleted.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "uploaded != ?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            deleteParamJsonFile(id);
        }
        cursor.close();

        db.delete(TABLE_NAME, "uploaded != ?", new String[]{"0"});
    }

    /**
     * The column may hold either inline JSON object text or a file path. Only a value that does
     * not parse as a JSON object is treated as a path and deleted, with parse errors counted as
     * not an object. Any other failure is logged and swallowed, so the row delete still runs.
     */
    private void deleteParamJsonFile(long id) {
        try {
            String paramJsonStr = getParamJsonById(id);
            if (paramJsonStr != null && !paramJsonStr.isEmpty()) {
                boolean isJsonObject = false;
                try {
                    isJsonObject = JsonParser.parseString(paramJsonStr).isJsonObject();
                } catch (Exception ignore) {
                }
                if (!isJsonObject) {
                    FileUtils.deleteFile(paramJsonStr);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get param json str failed: ", e);
        }
    }

    /**
     * True as soon as one row has uploaded equal to 0; only the first match is read.
     */
    public boolean hasNotUploadInfo() {
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "uploaded = ?", new String[]{"0"}, null, null, null);
        boolean hasData = cursor.moveToNext();
        cursor.close();
        return hasData;
    }

    @Override
    public void close() {
        db.close();
    }

}
