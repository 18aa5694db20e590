/*
 * Persists face alarm records in the face_alarm_record table and rebuilds them on read. On insert,
 * the remote alarm entity is turned into a Gson tree, the "data" member of every object under its
 * images, videos and raws arrays is removed, and the rest is stored as JSON beside the local alarm
 * entity's JSON. On read, both JSON columns are parsed back. resumeDataList then uses each
 * resource's fileId to look up face_data_record rows through a short-lived FaceDataRecordDBTools
 * on the same helper, and attaches the matches. Each instance takes a database reference in its
 * constructor that close() gives back.
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivibex.libbvface.entity.FaceAlarmRecord;
import com.mivibex.libbvface.entity.FaceDataRecord;
import com.mivibex.libbvface.entity.LocalFaceAlarmEntity;
import com.mivibex.libbvface.entity.WebSocketAlarmEntity;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceAlarmRecordDBTools implements Closeable {

    private static final String TAG = "FaceAlarmRecordDBTools";

    private static final String TABLE_NAME = "face_alarm_record";
    /**
     * FaceDBHelper runs this both when it creates the database and when it upgrades from version
     * 1. uid is NOT NULL but not unique, so several rows may share one uid; id is assigned by
     * AUTOINCREMENT, and reserve is never written here.
     */
    public static final String createFaceAlarmRecordTableSqlString =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uid TEXT NOT NULL, " +
                    "source INTEGER, " +
                    "createTime INTEGER, " +
                    "entityJson TEXT, " +
                    "localAlarmJson TEXT, " +
                    "reserve TEXT)";

    private final SQLiteDatabase db;
    private final Gson gson;
    /**
     * Kept only so resumeDataList can open a FaceDataRecordDBTools over the same database.
     */
    private final FaceDBHelper helper;

    public FaceAlarmRecordDBTools(FaceDBHelper helper) {
        gson = new Gson();
        this.helper = helper;
        db = helper.getReadableDatabase();
        // Each tool holds its own reference to the helper's shared database, so close() below
        // releases only that reference and never closes the database under another tool.
        db.acquireReference();
    }

    /**
     * 插入报警记录
     *
     * @param item 报警实体
     * @return 是否插入成功
     */
    public boolean insert(FaceAlarmRecord item) {
        // id is left to AUTOINCREMENT and reserve stays NULL; entityJson and localAlarmJson stay
        // NULL when the matching entity is null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", item.getAlarmUid());
        contentValues.put("source", item.getSource());
        contentValues.put("createTime", item.getCreateTime());

        if (item.getRemoteEntity() != null) {
            try {
                // toJsonTree builds a separate tree, so removing members from it leaves the
                // caller's entity untouched. getAsJsonObject throws if the entity does not
                // serialize to an object, and that lands in the catch below.
                JsonObject jsonObject = gson.toJsonTree(item.getRemoteEntity()).getAsJsonObject();
                // Gson leaves out null fields by default. An entity with null resources therefore
                // has no "resources" member, so an empty object stands in and nothing is stripped.
                JsonObject resources = jsonObject.has("resources") ? jsonObject.get("resources").getAsJsonObject() : new JsonObject();
                // Only the "data" member of each object element is removed and its other members
                // are kept, so the field that deserializes to fileId survives for resumeDataList;
                // null and non-object elements are passed over. Example: an images array of two
                // objects, each with a fileId and data, is stored as two objects that keep only
                // the fileId.
                if (resources.has("images")) {
                    JsonArray images = resources.get("images").getAsJsonArray();
                    for (JsonElement image : images) {
                        if (image != null && image.isJsonObject()) {
                            JsonObject imageObj = image.getAsJsonObject();
                            if (imageObj.has("data")) {
                                imageObj.remove("data");
                            }
                        }
                    }
                }
                // Videos and raws get the same removal; getAsJsonArray throws when a member exists
                // but is not an array, which also ends in the catch.
                if (resources.has("videos")) {
                    JsonArray videos = resources.get("videos").getAsJsonArray();
                    for (JsonElement video : videos) {
                        if (video != null && video.isJsonObject()) {
                            JsonObject videoObj = video.getAsJsonObject();
                            if (videoObj.has("data")) {
                                videoObj.remove("data");
                            }
                        }
                    }
                }
                if (resources.has("raws")) {
                    JsonArray raws = resources.get("raws").getAsJsonArray();
                    for (JsonElement raw : raws) {
                        if (raw != null && raw.isJsonObject()) {
                            JsonObject rawObj = raw.getAsJsonObject();
                            if (rawObj.has("data")) {
                                rawObj.remove("data");
                            }
                        }
                    }
                }
                contentValues.put("entityJson", jsonObject.toString());
            } catch (Exception e) {
                // Returning here skips db.insert, so a serialization failure leaves no row at all.
                Log.e(TAG, "entityJson parse error: " + e.getMessage());
                return false;
            }
        }
        if (item.getLocalEntity() != null) {
            // The local entity is written whole, with nothing removed.
            contentValues.put("localAlarmJson", gson.toJson(item.getLocalEntity()));
        }
        // The method returns true once this call is reached; the row id that insert returns is not
        // read, so true reflects only that the JSON step succeeded.
        db.insert(TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * 获取报警记录
     *
     * @param uid 报警记录UID
     * @return FaceAlarmRecord
     */
    public FaceAlarmRecord get(String uid) {
        // The projection order fixes the column indexes 0 to 4 read below.
        Cursor query = db.query(TABLE_NAME,
                new String[]{"uid", "source", "createTime", "entityJson", "localAlarmJson"},
                "uid = ?",
                new String[]{uid}, null, null, null);
        FaceAlarmRecord item = null;
        // Only the first matching row is read, so when a uid repeats the other rows are passed
        // over; no match returns null.
        if (query.moveToNext()) {
            item = new FaceAlarmRecord();
            item.setAlarmUid(query.getString(0));
            item.setSource(query.getInt(1));
            item.setCreateTime(query.getLong(2));
            String entityJson = query.getString(3);
            // A parse failure is logged and the record is still returned without its remote entity
            // being set, in which case resumeDataList returns early; the local JSON is parsed
            // either way.
            try {
                if (!TextUtils.isEmpty(entityJson)) {
                    WebSocketAlarmEntity entity = gson.fromJson(entityJson, WebSocketAlarmEntity.class);
                    item.setRemoteEntity(entity);
                }
            } catch (Exception e) {
                Log.e(TAG, "get entity failed: " + e.getMessage() + ", entityJson: " + entityJson);
            }
            String localAlarmJson = query.getString(4);
            try {
                if (!TextUtils.isEmpty(localAlarmJson)) {
                    LocalFaceAlarmEntity entity = gson.fromJson(localAlarmJson, LocalFaceAlarmEntity.class);
                    item.setLocalEntity(entity);
                }
            } catch (Exception e) {
                Log.e(TAG, "get local entity failed: " + e.getMessage() + ", localAlarmJson: " + localAlarmJson);
            }
            // Costs one extra face_data_record query per non-empty fileId, all made before this
            // cursor is closed.
            resumeDataList(item);
        }
        query.close();
        return item;
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite yields; each row is decoded
     * exactly as in get, including a resumeDataList lookup per record.
     */
    public List<FaceAlarmRecord> getAll() {
        Cursor query = db.query(TABLE_NAME,
                new String[]{"uid", "source", "createTime", "entityJson", "localAlarmJson"},
                null, null, null, null, null);
        List<FaceAlarmRecord> itemList = new ArrayList<>();
        while (query.moveToNext()) {
            FaceAlarmRecord item = new FaceAlarmRecord();
            item.setAlarmUid(query.getString(0));
            item.setSource(query.getInt(1));
            item.setCreateTime(query.getLong(2));
            String entityJson = query.getString(3);
            try {
                if (!TextUtils.isEmpty(entityJson)) {
                    WebSocketAlarmEntity entity = gson.fromJson(entityJson, WebSocketAlarmEntity.class);
                    item.setRemoteEntity(entity);
                }
            } catch (Exception e) {
                Log.e(TAG, "get entity failed: " + e.getMessage() + ", entityJson: " + entityJson);
            }
            String localAlarmJson = query.getString(4);
            try {
                if (!TextUtils.isEmpty(localAlarmJson)) {
                    LocalFaceAlarmEntity entity = gson.fromJson(localAlarmJson, LocalFaceAlarmEntity.class);
                    item.setLocalEntity(entity);
                }
            } catch (Exception e) {
                Log.e(TAG, "get local entity failed: " + e.getMessage() + ", localAlarmJson: " + localAlarmJson);
            }
            resumeDataList(item);
            itemList.add(item);
        }
        query.close();
        return itemList;
    }

    /**
     * Removes every row with this uid and returns how many were removed.
     */
    public int delete(String uid) {
        return db.delete(TABLE_NAME, "uid = ?", new String[]{uid});
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * The comparison is strict: with time 1000, a row at 999 is removed and a row at 1000 stays.
     * The argument is bound as text, and SQLite applies the column's INTEGER affinity to it, so
     * the comparison is numeric. face_data_record rows that the removed alarms refer to are not
     * touched.
     */
    public void deleteBeforeTime(long time) {
        db.delete(TABLE_NAME, "createTime < ?", new String[]{String.valueOf(time)});
    }

    /**
     * Lookups run over images, then videos, then raws, so the attached list keeps that order. A
     * fileId with no face_data_record row is skipped, and the list is set only when at least one
     * record was found.
     */
    private void resumeDataList(FaceAlarmRecord item) {
        if (item == null || item.getRemoteEntity() == null || item.getRemoteEntity().resources == null) {
            return;
        }
        // 恢复FaceDataRecord列表
        WebSocketAlarmEntity entity = item.getRemoteEntity();
        // This instance takes its own database reference and gives it back at tools.close() below.
        FaceDataRecordDBTools tools = new FaceDataRecordDBTools(helper);
        List<FaceDataRecord> dataRecordList = new ArrayList<>();
        if (entity.resources.images != null) {
            for (WebSocketAlarmEntity.Resource image : entity.resources.images) {
                // Null or empty fileIds are skipped; tools.get returns the first row for a fileId,
                // or null.
                if (!TextUtils.isEmpty(image.fileId)) {
                    FaceDataRecord record = tools.get(image.fileId);
                    if (record != null) {
                        dataRecordList.add(record);
                    }
                }
            }
        }
        if (entity.resources.videos != null) {
            for (WebSocketAlarmEntity.Resource video : entity.resources.videos) {
                if (!TextUtils.isEmpty(video.fileId)) {
                    FaceDataRecord record = tools.get(video.fileId);
                    if (record != null) {
                        dataRecordList.add(record);
                    }
                }
            }
        }
        if (entity.resources.raws != null) {
            for (WebSocketAlarmEntity.Resource raw : entity.resources.raws) {
                if (!TextUtils.isEmpty(raw.fileId)) {
                    FaceDataRecord record = tools.get(raw.fileId);
                    if (record != null) {
                        dataRecordList.add(record);
                    }
                }
            }
        }
        if (!dataRecordList.isEmpty()) {
            item.setDataRecordList(dataRecordList);
        }
        tools.close();
    }

    @Override
    public void close() throws IOException {
        db.close();
    }
}
