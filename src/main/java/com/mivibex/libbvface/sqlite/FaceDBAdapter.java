/*
 * Keeps one process-wide handle on a SQLite file under the app's files directory that holds
 * people, vehicles, labels, images and face features, and mirrors parts of it in memory. Opening
 * the file reads the sync position from data_sync_ids, then builds three caches: people keyed by
 * uid, decoded face features keyed by feature uid, and locally registered entries read through
 * LocalFaceRegisterInfoDBTools. Sync calls replay SQL statements with ids above the stored last id
 * and write the new last id back to the file. Lookups either query the file directly or read the
 * caches under read locks, while cache rebuilds swap in whole new maps under write locks.
 */
package com.mivibex.libbvface.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivibex.libbvface.entity.CarRegisterInfoV2;
import com.mivibex.libbvface.entity.FaceRegisterInfoV2;
import com.mivibex.libbvface.entity.FeatureInfo;
import com.mivibex.libbvface.entity.LabelInfo;
import com.mivibex.libbvface.entity.LocalFaceRegisterInfo;
import com.mivibex.libbvface.entity.PostSqliteUpdateResultEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FaceDBAdapter {
    private static final String TAG = "FaceDBAdapter";
    public static final int version = 1;    // 数据库版本号
    /**
     * Set in getInstance before the constructor runs, so loadSqliteDB can rely on it from the
     * first call on.
     */
    private static String sqlitePath = "";  // sqlite数据库文件路径

    /**
     * Holds -1 until a data_sync_ids row has been read; deleteAll puts it back to -1.
     */
    private static int sqliteDBVersion = -1;  // sqlite数据库版本号
    /**
     * Highest sync statement id applied so far. Updates with an id at or below it are skipped, it
     * is written to data_sync_ids.last_id after each update, and deleteAll resets it to 0.
     */
    private static int sqliteDBLastID = 0;      // sqlite数据库里保存的ID号，用于更新
    /**
     * Set once the caches are built; loadFaceRegisterInfos(false) returns early while it is true,
     * and deleteAll clears it.
     */
    private static boolean isloadData = false;
    /**
     * Serializes both updateSqliteDB overloads and the close in deleteAll, so the handle cannot be
     * closed in the middle of a batch.
     */
    private final Lock updateFBLock = new ReentrantLock();  // sqliteDB的更新使用锁
    private final Context context;
    /**
     * Null means the file is not open or failed to open; most readers then return an empty list or
     * null instead of querying.
     */
    private SQLiteDatabase sqliteDB;    // 外部SQLite数据库实例

    // 所有注册人员的数据、内存切换锁
    private Map<String, FaceRegisterInfoV2> infoV2Map = new HashMap<>();
    /**
     * Guards infoV2Map. A rebuild replaces the map reference under the write lock, so readers see
     * either the old map or the new one, never a half-filled one.
     */
    private final ReentrantReadWriteLock infoMapLock = new ReentrantReadWriteLock();
    /**
     * Feature uid to FeatureInfo with the decoded feature bytes; it is filled only by
     * loadPersonImages during a full cache build.
     */
    private Map<String, FeatureInfo> featureInfoMap = new HashMap<>();
    private final ReentrantReadWriteLock featureMapLock = new ReentrantReadWriteLock();
    // 本地注册人员信息
    private Map<Long, LocalFaceRegisterInfo> localRegisterInfoMap = new HashMap<>();
    /**
     * Guards localRegisterInfoMap, which is keyed by the local entry id.
     */
    private final ReentrantReadWriteLock localRegisterMapLock = new ReentrantReadWriteLock();

    /**
     * Visitor used by the three cache iterators; returning true ends the walk early.
     */
    public interface Foreach<T> {
        /**
         * 遍历用foreach，如果返回true则停止遍历
         */
        boolean foreach(final T t);
    }

    /**
     * On corruption this handler only logs; it neither deletes nor recreates the file.
     */
    private final DatabaseErrorHandler sqliteDBErrorHandler = new DatabaseErrorHandler() {
        public void onCorruption(SQLiteDatabase dbObj) {
            Log.e(TAG, "sqliteDB open error");
        }
    };

    // 单例模式
    private static FaceDBAdapter instance = null;

    /**
     * Keeps the application context so the singleton does not hold on to a shorter-lived context.
     * It opens the file and builds the caches right away, so construction does disk I/O.
     */
    private FaceDBAdapter(Context context) {
        this.context = context.getApplicationContext();
        loadSqliteDB();
    }

    /**
     * The path comes from the context passed on the first call only; later calls return the
     * existing instance and ignore their argument.
     */
    public static FaceDBAdapter getInstance(Context context) {
        if (null == instance) {
            sqlitePath = context.getFilesDir().getAbsolutePath() + "/databases/sqlite.db";
            instance = new FaceDBAdapter(context);
        }

        return instance;
    }

    // 加载sqlite数据库
    // 返回错误字符串
    public String loadSqliteDB() {
        File sqliteFile = new File(sqlitePath);
        // A missing file, or a directory at that path, returns an error before the current handle
        // is touched, so an already open database stays open.
        if (!sqliteFile.exists() || sqliteFile.isDirectory()) {
            return "db file error";
        }

        try {
            // Closes any previous handle first, so reloading after a new file has been put in
            // place does not leave the old one open.
            close();
            sqliteDB = SQLiteDatabase.openDatabase(sqlitePath, null, SQLiteDatabase.OPEN_READWRITE, sqliteDBErrorHandler);

            // Only the first row of data_sync_ids is read. If the table is empty, the previous
            // static values stay as they were.
            String[] columns_data_sync_ids = {"last_id", "data_version"};
            Cursor cursor = sqliteDB.query("data_sync_ids", columns_data_sync_ids, null, null, null, null, null);
            if (cursor.moveToNext()) {
                sqliteDBLastID = cursor.getInt(0);
                sqliteDBVersion = cursor.getInt(1);
            }
            cursor.close();

            // Passes false, so caches already built earlier in this process are kept and not
            // rebuilt here.
            loadFaceRegisterInfos(false);

        } catch (Exception e) {
            // Any failure while opening, reading the sync row or building the caches deletes the
            // file and leaves sqliteDB null, so hasLocalDB reports false. The exception text is
            // returned; success returns an empty string.
            Log.e(TAG, "load sqlite db error:", e);
            close();
            sqliteFile.delete();
            sqliteDB = null;
            return e.toString();
        }
        return "";
    }

    public int getSqliteDBVersion() {
        return sqliteDBVersion;
    }

    public int getSqliteDBLastID() {
        return sqliteDBLastID;
    }

    // 更新sqliteDB
    public void updateSqliteDB(ArrayList<PostSqliteUpdateResultEntity.DataInfo> sqliteDataList) {
        // A null list returns without touching the database or the stored last id.
        if (null == sqliteDataList) {
            return;
        }

        // Sorts by ascending id so statements run in server order and the last id only moves
        // forward. With ids 7, 5, 6 and a last id of 4, the statements run as 5, 6, 7 and the last
        // id ends at 7. Entries with a null id compare as equal and are skipped in the loop below
        // anyway.
        Collections.sort(sqliteDataList, new Comparator<PostSqliteUpdateResultEntity.DataInfo>() {
            @Override
            public int compare(PostSqliteUpdateResultEntity.DataInfo lhs, PostSqliteUpdateResultEntity.DataInfo rhs) {
                if (null == lhs.id || null == rhs.id) {
                    return 0;
                }
                return lhs.id - rhs.id;
            }
        });

        // Statements run outside any transaction, so each one commits on its own. The in-memory
        // caches are not refreshed here; they change only when loadFaceRegisterInfos runs.
        updateFBLock.lock();
        try {
        for (PostSqliteUpdateResultEntity.DataInfo dataInfo : sqliteDataList) {
            // tab_name and crud_type are only checked for presence; the statement itself comes
            // entirely from sql and vars.
            if (null == dataInfo.id || null == dataInfo.tab_name ||
                    null == dataInfo.crud_type || null == dataInfo.sql) {
                continue;
            }

            // Ids already applied are skipped, so receiving the same batch again does not run its
            // statements twice.
            if (dataInfo.id > sqliteDBLastID) {
                try {
                    Log.d(TAG, dataInfo.id.toString() + ":" + dataInfo.sql + ";" + dataInfo.vars);

                    // vars is a JSON array whose elements are bound to the statement's
                    // placeholders in order. Under Gson's default object mapping, JSON numbers
                    // arrive as Double.
                    if (null != dataInfo.vars) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Object[]>() {
                        }.getType();
                        Object[] objVar = gson.fromJson(dataInfo.vars, type);
                        sqliteDB.execSQL(dataInfo.sql, objVar);
                    } else {
                        sqliteDB.execSQL(dataInfo.sql);
                    }

                    // The last id advances only after the statement has run without an exception.
                    sqliteDBLastID = dataInfo.id;
                } catch (Exception e) {
                    Log.e(TAG, "update sqlite db error:" + e.toString());
                    // Stop at the failed statement, so the last id stays before it and the next sync fetches it again.
                    break;
                }
            }
        }

        // 更新data_sync_ids表最后位置的id
        ContentValues newValues = new ContentValues();
        // The null where clause rewrites last_id in every row of data_sync_ids. After a failure
        // this stores the id of the last success: with a last id of 4 and a batch of 5, 6, 7 where
        // 6 fails, only 5 is applied and 5 is stored.
        newValues.put("last_id", sqliteDBLastID);
        sqliteDB.update("data_sync_ids", newValues, null, null);
        } finally {
            updateFBLock.unlock();
        }
    }

    public void updateSqliteDB(PostSqliteUpdateResultEntity.DataInfo dataInfo) {
        // A null entry, or one missing any required field, returns without taking the lock.
        if (null == dataInfo) {
            return;
        }

        if (null == dataInfo.id || null == dataInfo.tab_name||
                null == dataInfo.crud_type || null == dataInfo.sql) {
            return;
        }

        updateFBLock.lock();
        try {
        // Unlike the batch form, a failing statement is only logged. last_id is still rewritten,
        // but with its unchanged value, so a later call with the same id retries the statement.
        if (dataInfo.id > sqliteDBLastID) {
            try {
                Log.d(TAG, dataInfo.id.toString() + ":" + dataInfo.sql + ";" + dataInfo.vars);
                if (null != dataInfo.vars) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Object[]>(){}.getType();
                    Object[] objVar = gson.fromJson(dataInfo.vars, type);
                    sqliteDB.execSQL(dataInfo.sql, objVar);
                } else {
                    sqliteDB.execSQL(dataInfo.sql);
                }
                sqliteDBLastID = dataInfo.id;
            } catch (Exception e) {
                    Log.e(TAG, "update sqlite db error:" + e.toString());
            }
            // 更新data_sync_ids表最后位置的id
            ContentValues newValues = new ContentValues();
            newValues.put("last_id", sqliteDBLastID);
            sqliteDB.update("data_sync_ids", newValues, null, null);
        }
        } finally {
            updateFBLock.unlock();
        }
    }

    /**
     * Reads straight from the file, not the cache, so it reflects statements applied since the
     * last cache build. Each person costs extra label and image queries, and feature bytes are not
     * decoded here; only feature uids are set.
     */
    public List<FaceRegisterInfoV2> getFaceRegisterInfos() {
        List<FaceRegisterInfoV2> faceRegisterInfos = new ArrayList<FaceRegisterInfoV2>();
        if (null == sqliteDB) { // 数据库未准备好
            return faceRegisterInfos;
        }

        // The index-based getters below depend on this column order.
        String[] columns_people = {"people.uid", "people.name", "people.id_type", "people.id_number", "people.gender_code", "people.household_register_address",
                "people.address", "people.phone", "people.email", "people.qq", "people.info"};
        Cursor cursor = sqliteDB.query("people", columns_people, null, null, null, null, null);
        while (cursor.moveToNext()) {
            FaceRegisterInfoV2 faceRegisterInfo = new FaceRegisterInfoV2();
            faceRegisterInfo.setPersonUid(cursor.getString(0));
            faceRegisterInfo.setName(cursor.getString(1));
            faceRegisterInfo.setIDType(cursor.getString(2));
            faceRegisterInfo.setIDNumber(cursor.getString(3));
            faceRegisterInfo.setGenderCode(cursor.getInt(4));
            faceRegisterInfo.setHouseholdRegistration(cursor.getString(5));
            faceRegisterInfo.setAddress(cursor.getString(6));
            faceRegisterInfo.setPhoneNumber(cursor.getString(7));
            faceRegisterInfo.setEmail(cursor.getString(8));
            faceRegisterInfo.setQQ(cursor.getString(9));
            faceRegisterInfo.setInfo(cursor.getString(10));
            // A person with an empty uid gets no labels or images set.
            if (!TextUtils.isEmpty(faceRegisterInfo.getPersonUid())) {
                faceRegisterInfo.setLabelInfos(getPersonLabels(faceRegisterInfo.getPersonUid()));
                faceRegisterInfo.setImageInfos(getPersonImages(faceRegisterInfo.getPersonUid()));
            }

            faceRegisterInfos.add(faceRegisterInfo);
        }
        cursor.close();

        return faceRegisterInfos;
    }

    // 将所有的人员信息写入缓存，可以加快人员查询速度
    // notifyDB：为true时即使已加载过也重新加载
    public synchronized void loadFaceRegisterInfos(boolean notifyDB) {
        // The method is synchronized, so two rebuilds, or a rebuild and deleteAll, cannot
        // interleave. A null handle, or caches already built with notifyDB false, returns before
        // any query.
        if (null == sqliteDB) { // 数据库未准备好
            return;
        }

        if (isloadData && !notifyDB) {
            return;
        }

        String[] columns_people = {"people.uid", "people.name", "people.id_type", "people.id_number", "people.gender_code", "people.household_register_address",
                "people.address", "people.phone", "people.email", "people.qq", "people.info"};
        Cursor cursor = sqliteDB.query("people", columns_people, null, null, null, null, null);
        // The new maps are filled outside the locks, so readers keep using the old caches during
        // the slow queries. If several rows share a uid, the later row replaces the earlier one.
        Map<String, FaceRegisterInfoV2> infoV2s = new HashMap<>();
        Map<String, FeatureInfo> infoFeatureMap = new HashMap<>();
        while (cursor.moveToNext()) {
            FaceRegisterInfoV2 faceRegisterInfo = new FaceRegisterInfoV2();
            faceRegisterInfo.setPersonUid(cursor.getString(0));
            faceRegisterInfo.setName(cursor.getString(1));
            faceRegisterInfo.setIDType(cursor.getString(2));
            faceRegisterInfo.setIDNumber(cursor.getString(3));
            faceRegisterInfo.setGenderCode(cursor.getInt(4));
            faceRegisterInfo.setHouseholdRegistration(cursor.getString(5));
            faceRegisterInfo.setAddress(cursor.getString(6));
            faceRegisterInfo.setPhoneNumber(cursor.getString(7));
            faceRegisterInfo.setEmail(cursor.getString(8));
            faceRegisterInfo.setQQ(cursor.getString(9));
            faceRegisterInfo.setInfo(cursor.getString(10));
            if (!TextUtils.isEmpty(faceRegisterInfo.getPersonUid())) {
                faceRegisterInfo.setLabelInfos(getPersonLabels(faceRegisterInfo.getPersonUid()));
                // loadPersonImages also fills infoFeatureMap. Badly encoded feature data throws
                // here, and when the call comes from loadSqliteDB that exception reaches its
                // catch, which deletes the file.
                faceRegisterInfo.setImageInfos(loadPersonImages(faceRegisterInfo.getPersonUid(), infoFeatureMap));
            }
            infoV2s.put(faceRegisterInfo.getPersonUid(), faceRegisterInfo);
        }
        cursor.close();

        // 读取sqlite本地的注册特征信息
        LocalFaceRegisterInfoDBTools tool = new LocalFaceRegisterInfoDBTools(FaceDBHelper.getInstance(context));
        List<LocalFaceRegisterInfo> list = tool.getAllWithFeature();
        tool.close();

        // The locks are taken in the order info, feature, local and released in reverse. deleteAll
        // takes info before feature in the same way, and keeping one order stops these two paths
        // from deadlocking.
        infoMapLock.writeLock().lock();
        featureMapLock.writeLock().lock();
        localRegisterMapLock.writeLock().lock();
        // The old maps are emptied before the fresh ones replace them.
        infoV2Map.clear();
        featureInfoMap.clear();
        infoV2Map = infoV2s;
        featureInfoMap = infoFeatureMap;
        isloadData = true;

        // 保存到map里
        localRegisterInfoMap.clear();
        for (LocalFaceRegisterInfo info : list) {
            localRegisterInfoMap.put(info.getId(), info);
        }
        localRegisterMapLock.writeLock().unlock();

        featureMapLock.writeLock().unlock();
        infoMapLock.writeLock().unlock();
    }


    /**
     * 仅加载本地注册特征信息，不会去加载其他
     */
    public synchronized void loadLocalRegisterInfo() {
        // Refreshes only the local registration cache. It does not need sqliteDB and leaves the
        // person and feature caches and isloadData unchanged; the list is read before the write
        // lock is taken.
        LocalFaceRegisterInfoDBTools tool = new LocalFaceRegisterInfoDBTools(FaceDBHelper.getInstance(context));
        List<LocalFaceRegisterInfo> list = tool.getAllWithFeature();
        tool.close();

        localRegisterMapLock.writeLock().lock();
        localRegisterInfoMap.clear();
        for (LocalFaceRegisterInfo info : list) {
            localRegisterInfoMap.put(info.getId(), info);
        }
        localRegisterMapLock.writeLock().unlock();
    }



    /**
     * 车辆管理
     *
     * @return 注册的车辆人员信息
     */
    public List<CarRegisterInfoV2> getCarRegisterInfos() {
        // Reads every row of vehicles directly from the file; the id column is read as a string,
        // and labels are fetched only for vehicles with a non-empty uid.
        List<CarRegisterInfoV2> carInfos = new ArrayList<CarRegisterInfoV2>();
        if (null == sqliteDB) { // 数据库未准备好
            return carInfos;
        }

        String[] columns_vehicles = {"id", "uid", "plate_number", "plate_class", "plate_color", "plate_describe",
                "vehicle_class", "vehicle_brand", "vehicle_model", "vehicle_length", "vehicle_width", "vehicle_height",
                "vehicle_color", "vehicle_color_depth"};
        Cursor cursor = sqliteDB.query("vehicles", columns_vehicles, null, null, null, null, null);
        while (cursor.moveToNext()) {
            CarRegisterInfoV2 carInfo = new CarRegisterInfoV2();
            carInfo.setCarID(cursor.getString(0));
            carInfo.setCarUID(cursor.getString(1));
            carInfo.setPlateNumber(cursor.getString(2));
            carInfo.setPlateClass(cursor.getString(3));
            carInfo.setPlateColor(cursor.getInt(4));
            carInfo.setPlateDescribe(cursor.getString(5));
            carInfo.setVehicleClass(cursor.getString(6));
            carInfo.setVehicleBrand(cursor.getString(7));
            carInfo.setVehicleModel(cursor.getString(8));
            carInfo.setVehicleLength(cursor.getInt(9));
            carInfo.setVehicleWidth(cursor.getInt(10));
            carInfo.setVehicleHeight(cursor.getInt(11));
            carInfo.setVehicleColor(cursor.getInt(12));
            carInfo.setVehicleColorDepth(cursor.getString(13));
            if (!TextUtils.isEmpty(carInfo.getCarUID())) {
                carInfo.setLabelInfos(getVehicleLabels(carInfo.getCarUID()));
            }

            carInfos.add(carInfo);
        }
        cursor.close();

        return carInfos;
    }

    /**
     * Joins person_with_labels to labels on the label uid (== is equality in SQLite). Each link
     * row gives one LabelInfo whose withUID is the link row's own uid. A person with no links gets
     * an empty list.
     */
    public List<LabelInfo> getPersonLabels(String personUID) {
        List<LabelInfo> labelInfos = new ArrayList<LabelInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return labelInfos;
        }

        String[] columns_with_labels = {"person_with_labels.uid", "labels.uid", "labels.name", "labels.info"};
        String selection = "person_with_labels.fk_person_uid == ? AND person_with_labels.fk_label_uid == labels.uid";
        String[] selectionArgs = {personUID};
        Cursor cursor = sqliteDB.query("person_with_labels, labels", columns_with_labels, selection,
                selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.setWithUID(cursor.getString(0));
            labelInfo.setLabelUID(cursor.getString(1));
            labelInfo.setName(cursor.getString(2));
            labelInfo.setInfo(cursor.getString(3));
            labelInfos.add(labelInfo);
        }
        cursor.close();

        return labelInfos;
    }

    /**
     * Same join as getPersonLabels, but through vehicle_with_labels.
     */
    public List<LabelInfo> getVehicleLabels(String vehicleUID) {
        List<LabelInfo> labelInfos = new ArrayList<LabelInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return labelInfos;
        }

        String[] columns_with_labels = {"vehicle_with_labels.uid", "labels.uid", "labels.name", "labels.info"};
        String selection = "vehicle_with_labels.fk_vehicle_uid == ? AND vehicle_with_labels.fk_label_uid == labels.uid";
        String[] selectionArgs = {vehicleUID};
        Cursor cursor = sqliteDB.query("vehicle_with_labels, labels", columns_with_labels, selection,
                selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.setWithUID(cursor.getString(0));
            labelInfo.setLabelUID(cursor.getString(1));
            labelInfo.setName(cursor.getString(2));
            labelInfo.setInfo(cursor.getString(3));
            labelInfos.add(labelInfo);
        }
        cursor.close();

        return labelInfos;
    }

    /**
     * withUID is left unset because no link table is involved.
     */
    public List<LabelInfo> getAllLabels() {
        List<LabelInfo> labelInfos = new ArrayList<LabelInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return labelInfos;
        }

        String[] columns_labels = {"labels.uid", "labels.name", "labels.info"};
        Cursor cursor = sqliteDB.query("labels", columns_labels, null,
                null, null, null, null);

        while (cursor.moveToNext()) {
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.setLabelUID(cursor.getString(0));
            labelInfo.setName(cursor.getString(1));
            labelInfo.setInfo(cursor.getString(2));
            labelInfos.add(labelInfo);
        }
        cursor.close();

        return labelInfos;
    }

    // 根据标签id获取标签信息,没有返回null
    public LabelInfo getLabelInfo(String labelUid) {
        // Stays null when the file is not open or no label matches; with several matches only the
        // first row is used.
        LabelInfo labelInfo = null;

        if (null == sqliteDB) { // 数据库未准备好
            return labelInfo;
        }

        String[] columns_labels = {"labels.uid", "labels.name", "labels.info"};
        Cursor cursor = sqliteDB.query("labels", columns_labels, "labels.uid = ?",
                new String[]{labelUid}, null, null, null);

        if (cursor.moveToNext()) {
            labelInfo = new LabelInfo();
            labelInfo.setLabelUID(cursor.getString(0));
            labelInfo.setName(cursor.getString(1));
            labelInfo.setInfo(cursor.getString(2));
        }
        cursor.close();

        return labelInfo;
    }


    /**
     * Walks person_images, then person_image_subs per image, then person_image_sub_features per
     * sub image. Only feature uids are set and the feature column is not decoded.
     */
    public List<FaceRegisterInfoV2.ImageInfo> getPersonImages(String personUID) {
        List<FaceRegisterInfoV2.ImageInfo> imageInfos = new ArrayList<FaceRegisterInfoV2.ImageInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return imageInfos;
        }

        String[] columns_person_images = {"uid", "third_image_uid"};
        String selection = "fk_person_uid == ? ";
        String[] selectionArgs = {personUID};
        Cursor cursor = sqliteDB.query("person_images", columns_person_images, selection, selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            FaceRegisterInfoV2.ImageInfo imageInfo = new FaceRegisterInfoV2.ImageInfo();
            imageInfo.setImageUid(cursor.getString(0));
            imageInfo.setThirdImageUid(cursor.getString(1));

            // An image with an empty uid gets no sub-image list set.
            if (!TextUtils.isEmpty(imageInfo.getImageUid())) {
                List<FaceRegisterInfoV2.SubImageInfo> subImageInfos = new ArrayList<FaceRegisterInfoV2.SubImageInfo>();
                String[] columns_person_subs = {"uid", "third_image_uid"};
                Cursor cursor1 = sqliteDB.query("person_image_subs", columns_person_subs,
                        "fk_person_image_uid == ? ", new String[]{imageInfo.getImageUid()}, null, null, null);

                while (cursor1.moveToNext()) {
                    FaceRegisterInfoV2.SubImageInfo subImageInfo = new FaceRegisterInfoV2.SubImageInfo();
                    subImageInfo.setSubImageUid(cursor1.getString(0));
                    subImageInfo.setThirdImageUid(cursor1.getString(1));
                    subImageInfo.setPersonImageUid(imageInfo.getImageUid());

                    if (!TextUtils.isEmpty(subImageInfo.getSubImageUid())) {
                        Cursor cursor2 = sqliteDB.query("person_image_sub_features",
                                new String[]{"uid", "feature"},
                                "fk_person_sub_image_uid == ? ", new String[]{subImageInfo.getSubImageUid()}, null, null, null);

                        // Only the first feature row of a sub image is used.
                        if (cursor2.moveToNext()) {
                            subImageInfo.setFeatureUid(cursor2.getString(0));
                        }
                        cursor2.close();
                    }
                    subImageInfos.add(subImageInfo);
                }
                imageInfo.setSubImageInfos(subImageInfos);
                cursor1.close();
            }
            imageInfos.add(imageInfo);
        }
        cursor.close();

        return imageInfos;
    }

    /**
     * Does the same walk as getPersonImages, and also decodes each feature from Base64 into a
     * FeatureInfo tied to the person and sub image. It adds that FeatureInfo to the caller's map,
     * so a repeated feature uid replaces the earlier entry.
     */
    private List<FaceRegisterInfoV2.ImageInfo> loadPersonImages(String personUID, Map<String, FeatureInfo> infoFeatureMap) {
        List<FaceRegisterInfoV2.ImageInfo> imageInfos = new ArrayList<FaceRegisterInfoV2.ImageInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return imageInfos;
        }

        String[] columns_person_images = {"uid", "third_image_uid"};
        String selection = "fk_person_uid == ? ";
        String[] selectionArgs = {personUID};
        Cursor cursor = sqliteDB.query("person_images", columns_person_images, selection, selectionArgs, null, null, null);

        while (cursor.moveToNext()) {
            FaceRegisterInfoV2.ImageInfo imageInfo = new FaceRegisterInfoV2.ImageInfo();
            imageInfo.setImageUid(cursor.getString(0));
            imageInfo.setThirdImageUid(cursor.getString(1));

            if (!TextUtils.isEmpty(imageInfo.getImageUid())) {
                List<FaceRegisterInfoV2.SubImageInfo> subImageInfos = new ArrayList<FaceRegisterInfoV2.SubImageInfo>();
                String[] columns_person_subs = {"uid", "third_image_uid"};
                Cursor cursor1 = sqliteDB.query("person_image_subs", columns_person_subs,
                        "fk_person_image_uid == ? ", new String[]{imageInfo.getImageUid()}, null, null, null);

                while (cursor1.moveToNext()) {
                    FaceRegisterInfoV2.SubImageInfo subImageInfo = new FaceRegisterInfoV2.SubImageInfo();
                    subImageInfo.setSubImageUid(cursor1.getString(0));
                    subImageInfo.setThirdImageUid(cursor1.getString(1));
                    subImageInfo.setPersonImageUid(imageInfo.getImageUid());

                    if (!TextUtils.isEmpty(subImageInfo.getSubImageUid())) {
                        Cursor cursor2 = sqliteDB.query("person_image_sub_features",
                                new String[]{"uid", "feature"},
                                "fk_person_sub_image_uid == ? ", new String[]{subImageInfo.getSubImageUid()}, null, null, null);

                        if (cursor2.moveToNext()) {
                            subImageInfo.setFeatureUid(cursor2.getString(0));
                            FeatureInfo featureInfo = new FeatureInfo(personUID, subImageInfo.getSubImageUid(),
                                    cursor2.getString(0), Base64.decode(cursor2.getString(1), Base64.DEFAULT));
                            infoFeatureMap.put(cursor2.getString(0), featureInfo);
                        }
                        cursor2.close();
                    }
                    subImageInfos.add(subImageInfo);
                }
                imageInfo.setSubImageInfos(subImageInfos);
                cursor1.close();
            }
            imageInfos.add(imageInfo);
        }
        cursor.close();

        return imageInfos;
    }

    /**
     * Returns every sub image across all people as a flat list, without feature uids.
     */
    public List<FaceRegisterInfoV2.SubImageInfo> getAllSubImageInfo() {
        List<FaceRegisterInfoV2.SubImageInfo> imageInfos = new ArrayList<FaceRegisterInfoV2.SubImageInfo>();

        if (null == sqliteDB) { // 数据库未准备好
            return imageInfos;
        }

        String[] columns_person_images = {"uid", "fk_person_image_uid", "third_image_uid"};
        Cursor cursor = sqliteDB.query("person_image_subs", columns_person_images, null, null, null, null, null);

        while (cursor.moveToNext()) {
            FaceRegisterInfoV2.SubImageInfo imageInfo = new FaceRegisterInfoV2.SubImageInfo();
            imageInfo.setSubImageUid(cursor.getString(0));
            imageInfo.setPersonImageUid(cursor.getString(1));
            imageInfo.setThirdImageUid(cursor.getString(2));
            imageInfos.add(imageInfo);
        }
        cursor.close();

        return imageInfos;
    }


    // 获取人员的具体注册信息
    // strPersonUID 人员注册时的唯一ID，用于唯一标识人员
    // 返回null表示未找到人员
    public FaceRegisterInfoV2 getFaceRegisterInfo(String strPersonUID) {
        // Reads only the cache, so it returns null before the first cache build, for an unknown
        // uid, or for an empty uid, which is rejected without taking the lock.
        if (TextUtils.isEmpty(strPersonUID)) {
            return null;
        }
        infoMapLock.readLock().lock();
        FaceRegisterInfoV2 faceRegisterInfo = infoV2Map.get(strPersonUID);
        infoMapLock.readLock().unlock();

        return faceRegisterInfo;
    }

    /**
     * Returns null when the file is not open, and otherwise the uid of the first image row, or the
     * initial empty value when the person has no image.
     */
    public String getImageUidByPersonUid(String strPersonUID) {
        if (null == sqliteDB) {
            Log.w(TAG, "getImageUidByPersonUid failed. sqlite db is null");
            return null;
        }

        String[] columns_person_images = {"person_images.uid"};
        Cursor cursor = sqliteDB.query("person_images", columns_person_images, "fk_person_uid = ?",
                new String[]{strPersonUID}, null, null, null);

        String strImageUID = "";
        if (cursor.moveToNext()) {
            strImageUID = cursor.getString(0);
        }
        cursor.close();

        return strImageUID;
    }


    // 从数据库获取人员的具体注册信息
    // strPersonUID 人员注册时的唯一ID，用于唯一标识人员
    // 返回null表示未找到人员
    public FaceRegisterInfoV2 getFaceRegisterInfoFromDB(String strPersonUID) {
        // Bypasses the cache, so it sees rows applied by updateSqliteDB since the last cache
        // build; it returns null when the file is not open or the uid has no row.
        FaceRegisterInfoV2 faceRegisterInfo = null;
        if (null == sqliteDB) { // 数据库未准备好
            return faceRegisterInfo;
        }

        String[] columns_people_images = {"people.uid", "people.name", "people.id_type", "people.id_number", "people.gender_code", "people.household_register_address",
                "people.address", "people.phone", "people.email", "people.qq", "people.info"};
        String selection = "people.uid == ? ";
        String[] selectionArgs = {strPersonUID};
        Cursor cursor = sqliteDB.query("people", columns_people_images, selection,
                selectionArgs, null, null, null);

        if (cursor.moveToNext()) {
            faceRegisterInfo = new FaceRegisterInfoV2();
            faceRegisterInfo.setPersonUid(cursor.getString(0));
            faceRegisterInfo.setName(cursor.getString(1));
            faceRegisterInfo.setIDType(cursor.getString(2));
            faceRegisterInfo.setIDNumber(cursor.getString(3));
            faceRegisterInfo.setGenderCode(cursor.getInt(4));
            faceRegisterInfo.setHouseholdRegistration(cursor.getString(5));
            faceRegisterInfo.setAddress(cursor.getString(6));
            faceRegisterInfo.setPhoneNumber(cursor.getString(7));
            faceRegisterInfo.setEmail(cursor.getString(8));
            faceRegisterInfo.setQQ(cursor.getString(9));
            faceRegisterInfo.setInfo(cursor.getString(10));
            if (!TextUtils.isEmpty(faceRegisterInfo.getPersonUid())) {
                faceRegisterInfo.setLabelInfos(getPersonLabels(faceRegisterInfo.getPersonUid()));
                faceRegisterInfo.setImageInfos(getPersonImages(faceRegisterInfo.getPersonUid()));
            }
        }
        cursor.close();

        return faceRegisterInfo;
    }

    public boolean hasLocalDB() {
        return null != sqliteDB;
    }

    /**
     * Reads the map size without taking infoMapLock.
     */
    public boolean hasLocalPersonData() {
        return infoV2Map != null && infoV2Map.size() > 0;
    }

    /**
     * Only checks whether any people row matches both values; all columns are fetched but only the
     * row's existence is used.
     */
    public boolean isExist(String idType, String idNumber) {
        if (TextUtils.isEmpty(idType) || TextUtils.isEmpty(idNumber)) {
            return false;
        }
        if (null == sqliteDB) { // 数据库未准备好
            return false;
        }
        Cursor cursor = sqliteDB.query("people", null, "id_type = ? AND id_number = ?", new String[]{idType, idNumber}, null, null, null);
        boolean retult = cursor.moveToNext();
        cursor.close();
        return retult;
    }


    /**
     * Closing under updateFBLock waits for a running sync to finish. The sync position and the
     * person and feature caches are then reset, with isloadData cleared so the next load rebuilds.
     * The method returns true when no file exists, and otherwise the result of deleting it.
     */
    public synchronized boolean deleteAll() {
        // 删除sqlite文件
        updateFBLock.lock();
        try {
            close();
        } finally {
            updateFBLock.unlock();
        }
        boolean result = true;
        sqliteDBVersion = -1;
        sqliteDBLastID = 0;

        infoMapLock.writeLock().lock();
        featureMapLock.writeLock().lock();
        infoV2Map.clear();
        featureInfoMap.clear();
        isloadData = false;
        featureMapLock.writeLock().unlock();
        infoMapLock.writeLock().unlock();
        File sqliteFile = new File(sqlitePath);
        if (!sqliteFile.exists()) {
            return result;
        }

        result = sqliteFile.delete();

        return result;
    }

    /**
     * Setting the field to null is what the other methods check to see that the database is not
     * ready.
     */
    private void close() {
        if (null != sqliteDB) {
            sqliteDB.close();
            sqliteDB = null;
        }
    }

    /**
     * 遍历特征缓存，回调返回true时停止遍历并返回true
     */
    public boolean onFeatureMapForeach(Foreach<FeatureInfo> fe) {
        // The read lock is held for the whole walk, and the order follows the HashMap. A callback
        // that triggers loadFaceRegisterInfos on this thread would block forever, because the
        // write lock cannot be taken while the same thread holds the read lock.
        boolean result = false;
        featureMapLock.readLock().lock();
        Log.d(TAG, "featureInfoMap size: "+ featureInfoMap.size());
        for (Map.Entry<String, FeatureInfo> e : featureInfoMap.entrySet()) {
            if (fe.foreach(e.getValue())) {
                result = true;
                break;
            }
        }
        featureMapLock.readLock().unlock();
        return result;
    }

    /**
     * 遍历本地注册信息缓存，回调返回true时停止遍历
     */
    public void onLocalRegisterInfoForeach(Foreach<LocalFaceRegisterInfo> fe) {
        // Holds the read lock for the whole walk, so loadLocalRegisterInfo and full rebuilds wait
        // until it ends.
        localRegisterMapLock.readLock().lock();
        Log.d(TAG, "localRegisterInfoMap size: "+ localRegisterInfoMap.size());
        for (Map.Entry<Long, LocalFaceRegisterInfo> e : localRegisterInfoMap.entrySet()) {
            if (fe.foreach(e.getValue())) {
                break;
            }
        }
        localRegisterMapLock.readLock().unlock();
    }

    /**
     * 遍历人员信息缓存，回调返回true时停止遍历
     */
    public void onInfoMapForeach(Foreach<FaceRegisterInfoV2> fe) {
        // Holds the read lock for the whole walk, so a rebuild waits until the callback stops or
        // every person has been visited.
        infoMapLock.readLock().lock();
        for (Map.Entry<String, FaceRegisterInfoV2> e : infoV2Map.entrySet()) {
            if (fe.foreach(e.getValue())) {
                break;
            }
        }
        infoMapLock.readLock().unlock();
    }
}
