/*
 * Stores local face registrations in SQLite. Each row keeps the uid, url, face feature bytes and
 * upload state, while the registration entity is serialized with Gson to a separate file whose
 * absolute path goes in the entity column. Readers fetch that column in chunks, then either parse
 * it directly when it already holds a JSON object or load the file it points to. Bulk listings
 * skip the entity and the feature, and getAllWithFeature runs one extra query per row to attach
 * the feature. Deletes remove the entity file before the row, and close releases the reference
 * taken in the constructor.
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mivibex.bigwheel.file.FileUtils;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostFacePersonEntity;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalFaceRegisterInfoDBTools implements Closeable {

    private static final String TAG = "LocalFaceRegisterInfo";
    private static final String TABLE_NAME = "local_face_register_info";
    /**
     * A single Gson instance writes entities in insert and parses them in getRegisterEntity.
     */
    private final Gson gson = new Gson();

    private final SQLiteDatabase db;

    /**
     * insert and setUploaded bind the uploaded boolean as 1 or 0. getAll treats only 1 as
     * uploaded, deleteAllUploaded treats any non-zero value as uploaded, and hasNotUploadInfo
     * treats 0 as pending.
     */
    public static final String createLocalFaceRegisterInfoTableSqlString = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "uid TEXT NOT NULL, " +
            "url TEXT, " +
            "entity TEXT, " +
            "faceFeature BLOB, " +
            "saveTime INTEGER, " +
            "uploaded BOOLEAN, " +
            "reserve TEXT" +
            ")";

    public LocalFaceRegisterInfoDBTools(FaceDBHelper dbHelper) {
        db = dbHelper.getReadableDatabase();
        // Each tool holds its own reference to the helper's shared database, so close() below
        // releases only that reference and never closes the database under another tool.
        db.acquireReference();
    }

    /**
     * Picks an unused uuid_N.dat name, creates the directory, writes the JSON and then inserts the
     * row. A write failure returns -1 and adds no row; a successful insert writes the new id back
     * into info.
     */
    public long insert(Context ctx, LocalFaceRegisterInfo info) {
        File file = new File(ctx.getFilesDir(), "Face/local_register_face_entity");
        String uuid = UUID.randomUUID().toString();
        int i = 0;
        File entityFile = new File(file, uuid + "_" + i + ".dat");
        while (entityFile.exists()) {
            ++i;
            entityFile = new File(file, uuid + "_" + i + ".dat");
        }
        file.mkdirs();
        try (FileWriter fileWriter = new FileWriter(entityFile)) {
            // The file holds Gson JSON of the entity, which getRegisterEntity later reads back as
            // PostFacePersonEntity.
            fileWriter.write(gson.toJson(info.getEntity()));
            fileWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "write entity file failed: ", e);
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("url", info.getUrl());
        // The column stores the file path, not the JSON.
        values.put("entity", entityFile.getAbsolutePath());
        // The feature bytes go straight into the BLOB column, where getFaceFeature reads them
        // back.
        values.put("faceFeature", info.getFaceFeature());
        values.put("saveTime", info.getSaveTime());
        values.put("uploaded", info.isUploaded());
        long id = db.insert(TABLE_NAME, null, values);
        if (id >= 0) {
            info.setId(id);
        }
        return id;
    }

    /**
     * Returns null for a missing row or NULL column, an empty string for zero length, and
     * otherwise the whole value read in 1 MiB character slices. For example, a 3,000,000-character
     * value takes queries at offsets 1, 1048577 and 2097153, and the last returns 902,848
     * characters.
     */
    public String getLargeEntityById(long id) {
        final int chunkSize = 1024 * 1024;
        int length = 0;
        try (Cursor cursor = db.rawQuery("SELECT LENGTH(entity) FROM " + TABLE_NAME + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                length = cursor.getInt(0);
            } else {
                return null;
            }
        }
        if (length <= 0) return "";

        StringBuilder result = new StringBuilder(length);
        for (int i = 1; i <= length; i += chunkSize) {
            try (Cursor cursor = db.rawQuery(
                    "SELECT SUBSTR(entity, ?, ?) FROM " + TABLE_NAME + " WHERE id = ?",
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
     * Accepts both forms the column can hold. Text that parses as a JSON object is decoded
     * directly; anything else is treated as a file path and read only if the file exists and is
     * under 10 MiB (10,485,760 bytes). Returns null for a missing row, an empty value, a missing
     * or oversized file, or any logged error.
     */
    public PostFacePersonEntity getRegisterEntity(long id) {
        try {
            String entityStr = getLargeEntityById(id);

            if (entityStr != null && !entityStr.isEmpty()) {
                boolean isJsonObject = false;
                try {
                    isJsonObject = JsonParser.parseString(entityStr).isJsonObject();
                } catch (Exception ignore) {
                }
                if (isJsonObject) {
                    return gson.fromJson(entityStr, PostFacePersonEntity.class);
                } else {
                    File file = new File(entityStr);
                    if (file.exists() && file.length() < 10 * 1024 * 1024) {
                        entityStr = FileUtils.readStringFile(entityStr);
                        return gson.fromJson(entityStr, PostFacePersonEntity.class);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get entity str failed: ", e);
        }
        return null;
    }

    /**
     * Null when no row has that id; otherwise the column's BLOB, which is itself null when the
     * column is NULL.
     */
    public byte[] getFaceFeature(long id) {
        Cursor cursor = db.query(TABLE_NAME, new String[]{"faceFeature"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        byte[] faceFeature = null;
        if (cursor.moveToNext()) {
            faceFeature = cursor.getBlob(0);
        }
        cursor.close();
        return faceFeature;
    }

    /**
     * The projection omits entity and faceFeature, so listing never loads the large values.
     */
    public List<LocalFaceRegisterInfo> getAll() {
        List<LocalFaceRegisterInfo> infoList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                "id",
                "uid",
                "url",
                "saveTime",
                "uploaded"
        }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            LocalFaceRegisterInfo info = new LocalFaceRegisterInfo();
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

    /**
     * Runs a separate query per row to fetch the feature. Rows whose feature is missing or empty
     * are logged and left out, so the result can be shorter than getAll.
     */
    public List<LocalFaceRegisterInfo> getAllWithFeature() {
        List<LocalFaceRegisterInfo> infoList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                "id",
                "uid",
                "url",
                "saveTime",
                "uploaded"
        }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            LocalFaceRegisterInfo info = new LocalFaceRegisterInfo();
            info.setId(cursor.getLong(0));
            info.setUid(cursor.getString(1));
            info.setUrl(cursor.getString(2));
            info.setSaveTime(cursor.getLong(3));
            info.setUploaded(cursor.getInt(4) == 1);
            byte[] faceFeature = getFaceFeature(info.getId());
            if (faceFeature == null || faceFeature.length == 0) {
                Log.e(TAG, "register info no face feature, id: " + info.getId());
                continue;
            }
            info.setFaceFeature(faceFeature);
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    public int delete(long id) {
        // File removal must come first, because the path is read from the row that the next line
        // deletes.
        deleteEntityFile(id);
        return db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
    }

    public void setUploaded(long id, boolean uploaded) {
        ContentValues values = new ContentValues();
        values.put("uploaded", uploaded);
        db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes each row's entity file first, then clears the table in one statement.
     */
    public void deleteAll() {
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            deleteEntityFile(id);
        }
        cursor.close();

        db.delete(TABLE_NAME, null, null);
    }

    public void deleteAllUploaded() {
        // Uses the same filter as the delete below, so only files of rows being removed are
        // deleted.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id"}, "uploaded != ?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            deleteEntityFile(id);
        }
        cursor.close();

        db.delete(TABLE_NAME, "uploaded != ?", new String[]{"0"});
    }

    /**
     * Deletes only when the column value fails to parse as a JSON object, meaning it is a path;
     * inline JSON has no file to clean up. Errors are logged and swallowed so the row delete still
     * runs.
     */
    private void deleteEntityFile(long id) {
        try {
            String entityStr = getLargeEntityById(id);
            if (entityStr != null && !entityStr.isEmpty()) {
                boolean isJsonObject = false;
                try {
                    isJsonObject = JsonParser.parseString(entityStr).isJsonObject();
                } catch (Exception ignore) {
                }
                if (!isJsonObject) {
                    FileUtils.deleteFile(entityStr);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get entity str failed: ", e);
        }
    }

    /**
     * True when any row still has uploaded equal to 0; at most the first match is read.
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
