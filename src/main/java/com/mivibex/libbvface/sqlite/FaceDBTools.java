/*
 * Stores face registration data in bv_face_register: name, feature blob, MD5, file path, gender
 * code, ID type and number, server index, labels and person ID. Writes build ContentValues by
 * column name. The read methods select all columns and map them by position into FaceRegisterInfo,
 * so they depend on the column order of the CREATE statement. Labels are kept as a JSON array
 * string; on read, an empty value becomes an empty list and plain text becomes a one-element list.
 * Single lookups go by PersonID or ServerIndex and return the last matching row.
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.libbvface.entity.FaceRegisterInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FaceDBTools {

    /**
     * Reads fetch every column and index them 0 to 10 in this order (id, name, featureData, MD5,
     * filePath, GenderCode, IDType, IDNumber, ServerIndex, LabelName, PersonID), so new columns
     * belong at the end. id is an integer primary key without AUTOINCREMENT, and SQLite assigns it
     * on insert.
     */
    public static final String faceRegisterTableSqlString = "CREATE TABLE IF NOT EXISTS bv_face_register (id integer primary key, name varchar(256), featureData Blob, MD5 varchar(256), filePath varchar(256), GenderCode integer, IDType varchar(128), IDNumber varchar(256), ServerIndex integer,LabelName varchar(256),PersonID varchar(256))";

    private SQLiteDatabase db;
    private final String TABLE_NAME = "bv_face_register";
    private Gson gson;

    /**
     * Passed as the ORDER BY text to getAllRegisterDataOrderBy, which puts the highest ServerIndex
     * first.
     */
    public static final String ORDER_BY_SERVER_INDEX_DESC = "ServerIndex desc";

    public FaceDBTools(FaceDBHelper openHelper) {
        // Writable database; every read and write of this class goes through this handle.
        db = openHelper.getWritableDatabase();
        // Each tool holds its own reference to the helper's shared database, so close() releases
        // only that reference and never closes the database under another tool.
        db.acquireReference();
        gson = new Gson();
    }

    /**
     * 插入人脸特征数据
     */
    public void insert(FaceRegisterInfo ri) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", ri.getName());
        contentValues.put("featureData", ri.getFeatureData());
        contentValues.put("MD5", ri.getMD5());
        contentValues.put("filePath", ri.getFilePath());
        contentValues.put("GenderCode", ri.getGenderCode());
        contentValues.put("IDType", ri.getIDType());
        contentValues.put("IDNumber", ri.getIDNumber());
        contentValues.put("ServerIndex", ri.getServerIndex());
        // A null or empty label list is stored as "", not "[]"; a list such as VIP and staff is
        // stored as its Gson JSON array. The read methods map "" back to an empty list.
        String label = "";
        if (ri.getLabelNameList() != null && ri.getLabelNameList().size() > 0) {
            label = gson.toJson(ri.getLabelNameList());
        }
        contentValues.put("LabelName", label);
        contentValues.put("PersonID", ri.getPersonID());
        // Nothing here checks for an existing PersonID or ServerIndex, so repeated inserts add
        // repeated rows.
        db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * 获取所有人脸特征数据
     */
    public ArrayList<FaceRegisterInfo> getAllRegisterData() {
        FaceRegisterInfo ri;
        // A null projection returns every column in table order, and the positional reads below
        // rely on that order.
        Cursor query = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<FaceRegisterInfo> ris = new ArrayList<>();
        while (query.moveToNext()) {
            ri = new FaceRegisterInfo();
            ri.setId(query.getInt(0));
            ri.setName(query.getString(1));
            ri.setFeatureData(query.getBlob(2));
            ri.setMD5(query.getString(3));
            ri.setFilePath(query.getString(4));
            ri.setGenderCode(query.getInt(5));
            ri.setIDType(query.getString(6));
            ri.setIDNumber(query.getString(7));
            ri.setServerIndex(query.getInt(8));
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList list = new ArrayList<>();
            String localLabels = query.getString(9);
            // Label normalization: null or "" becomes "[]" and so an empty list. Text that
            // BVCommonUtils.isJson rejects, such as VIP, is wrapped into ["VIP"] and so becomes a
            // one-element list. Any other value goes to Gson as it is.
            if (TextUtils.isEmpty(localLabels)) {
                localLabels = gson.toJson(list);
            } else if (!BVCommonUtils.isJson(localLabels)) {
                list.add(localLabels);
                localLabels = gson.toJson(list);
            }
            ri.setLabelNameList((ArrayList) gson.fromJson(localLabels, type));
            ri.setPersonID(query.getString(10));
            ris.add(ri);
        }
        query.close();
        return ris;
    }

    /**
     * 获取所有人脸特征数据，根据指定字段排序
     *
     * @param orderBy 排序字段
     * @return List<FaceRegisterInfo>
     */
    public ArrayList<FaceRegisterInfo> getAllRegisterDataOrderBy(String orderBy) {
        FaceRegisterInfo ri;
        // A null orderBy gives the same unsorted result as getAllRegisterData; otherwise the text
        // goes into the SQL ORDER BY clause exactly as given.
        Cursor query = db.query(TABLE_NAME, null, null, null, null, null, orderBy);
        ArrayList<FaceRegisterInfo> ris = new ArrayList<>();
        while (query.moveToNext()) {
            ri = new FaceRegisterInfo();
            ri.setId(query.getInt(0));
            ri.setName(query.getString(1));
            ri.setFeatureData(query.getBlob(2));
            ri.setMD5(query.getString(3));
            ri.setFilePath(query.getString(4));
            ri.setGenderCode(query.getInt(5));
            ri.setIDType(query.getString(6));
            ri.setIDNumber(query.getString(7));
            ri.setServerIndex(query.getInt(8));
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList list = new ArrayList<>();
            String localLabels = query.getString(9);
            if (TextUtils.isEmpty(localLabels)) {
                localLabels = gson.toJson(list);
            } else if (!BVCommonUtils.isJson(localLabels)) {
                list.add(localLabels);
                localLabels = gson.toJson(list);
            }
            ri.setLabelNameList((ArrayList) gson.fromJson(localLabels, type));
            ri.setPersonID(query.getString(10));
            ris.add(ri);
        }
        query.close();
        return ris;
    }

    /**
     * 获取人脸特征数据
     */
    public FaceRegisterInfo getRegisterData(String personID) {
        // A null or empty personID returns null without touching the database.
        if (TextUtils.isEmpty(personID))
            return null;

        FaceRegisterInfo info = null;
        Cursor query = db.query(TABLE_NAME, null, "PersonID = ?", new String[]{personID}, null, null, null);
        // Each row overwrites info, so when several rows share the PersonID, the last one the
        // cursor yields is returned; no match returns null.
        while (query.moveToNext()) {
            info = new FaceRegisterInfo();
            info.setId(query.getInt(0));
            info.setName(query.getString(1));
            info.setFeatureData(query.getBlob(2));
            info.setMD5(query.getString(3));
            info.setFilePath(query.getString(4));
            info.setGenderCode(query.getInt(5));
            info.setIDType(query.getString(6));
            info.setIDNumber(query.getString(7));
            info.setServerIndex(query.getInt(8));
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList list = new ArrayList<>();
            String localLabels = query.getString(9);
            if (TextUtils.isEmpty(localLabels)) {
                localLabels = gson.toJson(list);
            } else if (!BVCommonUtils.isJson(localLabels)) {
                list.add(localLabels);
                localLabels = gson.toJson(list);
            }
            info.setLabelNameList((ArrayList) gson.fromJson(localLabels, type));
            info.setPersonID(query.getString(10));
        }
        query.close();
        return info;
    }

    /**
     * 获取人脸特征数据
     */
    public FaceRegisterInfo getRegisterDataForKeyID(int keyId) {
        FaceRegisterInfo info = null;
        // Matches on ServerIndex, not on the id primary key. The int is bound as text and compared
        // numerically through the column's INTEGER affinity. As above, the last matching row wins.
        Cursor query = db.query(TABLE_NAME, null, "ServerIndex = ?", new String[]{keyId + ""}, null, null, null);
        while (query.moveToNext()) {
            info = new FaceRegisterInfo();
            info.setId(query.getInt(0));
            info.setName(query.getString(1));
            info.setFeatureData(query.getBlob(2));
            info.setMD5(query.getString(3));
            info.setFilePath(query.getString(4));
            info.setGenderCode(query.getInt(5));
            info.setIDType(query.getString(6));
            info.setIDNumber(query.getString(7));
            info.setServerIndex(query.getInt(8));
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList list = new ArrayList<>();
            String localLabels = query.getString(9);
            if (TextUtils.isEmpty(localLabels)) {
                localLabels = gson.toJson(list);
            } else if (!BVCommonUtils.isJson(localLabels)) {
                list.add(localLabels);
                localLabels = gson.toJson(list);
            }
            info.setLabelNameList((ArrayList) gson.fromJson(localLabels, type));
            info.setPersonID(query.getString(10));
        }
        query.close();
        return info;
    }


    /**
     * 更新人脸特征数据
     */
    public void updateFromPersonID(FaceRegisterInfo item) {
        // Only name, GenderCode, IDType, IDNumber and LabelName are rewritten; featureData, MD5,
        // filePath and ServerIndex keep their values. Every row with this PersonID is updated.
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", item.getName());
        // 性别
        contentValues.put("GenderCode", item.getGenderCode());
        // 证件类型
        contentValues.put("IDType", item.getIDType());
        // 证件号
        contentValues.put("IDNumber", item.getIDNumber());
        // Same rule as insert: an empty or null list sets the column to "".
        String label = "";
        if (item.getLabelNameList() != null && item.getLabelNameList().size() > 0) {
            label = gson.toJson(item.getLabelNameList());
        }
        contentValues.put("LabelName", label);
        db.update(TABLE_NAME, contentValues, " PersonID=?", new String[]{item.getPersonID()});
    }

    public void deleteFromPersonID(String personID, String filePath) {
        // Both values must match, so a person with several rows is removed one file path at a
        // time.
        db.delete(TABLE_NAME, "PersonID=? and filePath=?", new String[]{personID, filePath});
    }

    public int deleteFromServerKeyID(int serverKeyID) {
        // Returns the number of rows removed for this ServerIndex.
        return db.delete(TABLE_NAME, "ServerIndex=?", new String[]{String.valueOf(serverKeyID)});
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    public void close() {
        db.close();
    }
}
