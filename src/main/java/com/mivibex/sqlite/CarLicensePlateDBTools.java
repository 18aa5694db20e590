/*
 * Stores CarRegisterInfo records in the bv_car_register table. insert and updateByCarID copy
 * fields into named columns, while the three read methods rebuild objects by column position 0 to
 * 15, in the order the schema string declares. The readers differ only in filtering by ServerIndex
 * or ordering the result. Deletion works by CarID, by ServerIndex or for the whole table. Only the
 * first label of a record is stored, so a list of labels comes back as a single-element list.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.carlicenseplate.CarRegisterInfo;

import java.util.ArrayList;

public class CarLicensePlateDBTools {
    /**
     * Column order here sets the cursor indexes used by the readers, so adding or reordering
     * columns means updating every getInt or getString index. id is an INTEGER PRIMARY KEY, which
     * SQLite assigns automatically when insert leaves it out.
     */
    final public static String carRegisterTableSqlString = "CREATE TABLE IF NOT EXISTS bv_car_register" +
            " (id integer primary key, ServerIndex integer, CarID varchar(256), " +
            "PlateClass varchar(32), PlateColor integer, PlateNo varchar(32), PlateDescribe varchar(256), " +
            "VehicleClass varchar(32)," +
            " VehicleBrand varchar(64), VehicleModel varchar(64)," +
            "VehicleLength integer," +
            "VehicleWidth integer," +
            "VehicleHeight integer," +
            "VehicleColor integer," +
            "VehicleColorDepth varchar(64)," +
            "LabelName varchar(256))";

    /**
     * Pass this to getAllRegisterDataOrderBy to get the highest ServerIndex first.
     */
    final public static String ORDER_BY_SERVER_INDEX_DESC = "ServerIndex desc";
    private final String TABLE_NAME = "bv_car_register";
    private SQLiteDatabase db;

    public CarLicensePlateDBTools(MCUDBHelper helper) {
        db = helper.getWritableDatabase();
    }

    /**
     * 插入车辆注册信息
     * @param registerInfo
     */
    public void insert(CarRegisterInfo registerInfo) {
        // id is not put, so SQLite assigns the next row id.
        ContentValues values = new ContentValues();
        values.put("ServerIndex", registerInfo.getServerIndex());
        values.put("CarID", registerInfo.getCarID());
        values.put("PlateClass", registerInfo.getPlateClass());
        values.put("PlateColor", registerInfo.getPlateColor());
        values.put("PlateNo", registerInfo.getPlateNo());
        values.put("PlateDescribe", registerInfo.getPlateDescribe());
        values.put("VehicleClass", registerInfo.getVehicleClass());
        values.put("VehicleBrand", registerInfo.getVehicleBrand());
        values.put("VehicleModel", registerInfo.getVehicleModel());
        values.put("VehicleLength", registerInfo.getVehicleLength());
        values.put("VehicleWidth", registerInfo.getVehicleWidth());
        values.put("VehicleHeight", registerInfo.getVehicleHeight());
        values.put("VehicleColor", registerInfo.getVehicleColor());
        values.put("VehicleColorDepth", registerInfo.getVehicleColorDepth());
        // Only element 0 is stored. A null or empty label list is stored as "", so the labels
        // ["a","b"] are saved as "a".
        values.put("LabelName", (registerInfo.getLabelNameList() != null && registerInfo.getLabelNameList().size() > 0) ? registerInfo.getLabelNameList().get(0) : "");
        db.insert(TABLE_NAME, null, values);
    }

    public ArrayList<CarRegisterInfo> getAllRegisterData() {
        ArrayList<CarRegisterInfo> registerInfoList = new ArrayList<CarRegisterInfo>();
        // A null column list selects every column in table order, which makes index 0 id, 1
        // ServerIndex and so on through 15 LabelName.
        Cursor mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (mCursor.moveToNext()) {
            CarRegisterInfo registerInfo = new CarRegisterInfo();
            registerInfo.setId(mCursor.getInt(0));
            registerInfo.setServerIndex(mCursor.getInt(1));
            registerInfo.setCarID(mCursor.getString(2));
            registerInfo.setPlateClass(mCursor.getString(3));
            registerInfo.setPlateColor(mCursor.getInt(4));
            registerInfo.setPlateNo(mCursor.getString(5));
            registerInfo.setPlateDescribe(mCursor.getString(6));
            registerInfo.setVehicleClass(mCursor.getString(7));
            registerInfo.setVehicleBrand(mCursor.getString(8));
            registerInfo.setVehicleModel(mCursor.getString(9));
            registerInfo.setVehicleLength(mCursor.getInt(10));
            registerInfo.setVehicleWidth(mCursor.getInt(11));
            registerInfo.setVehicleHeight(mCursor.getInt(12));
            registerInfo.setVehicleColor(mCursor.getInt(13));
            registerInfo.setVehicleColorDepth(mCursor.getString(14));
            // The label column is always wrapped in a one-element list, so a row stored with ""
            // reads back as [""], not as an empty list.
            ArrayList<String> list = new ArrayList<>();
            list.add(mCursor.getString(15));
            registerInfo.setLabelNameList(list);
            registerInfoList.add(registerInfo);
        }
        mCursor.close();
        return registerInfoList;
    }

    public ArrayList<CarRegisterInfo> getAllRegisterDataForKeyID(int KeyID) {
        ArrayList<CarRegisterInfo> registerInfoList = new ArrayList<CarRegisterInfo>();
        String whereCause = "ServerIndex = ?";
        // The bound argument is text, but because ServerIndex has integer affinity, SQLite
        // converts "5" to 5 before comparing, so integer rows match.
        Cursor mCursor = db.query(TABLE_NAME, null, whereCause, new String[]{KeyID + ""}, null, null, null);
        while (mCursor.moveToNext()) {
            CarRegisterInfo registerInfo = new CarRegisterInfo();
            registerInfo.setId(mCursor.getInt(0));
            registerInfo.setServerIndex(mCursor.getInt(1));
            registerInfo.setCarID(mCursor.getString(2));
            registerInfo.setPlateClass(mCursor.getString(3));
            registerInfo.setPlateColor(mCursor.getInt(4));
            registerInfo.setPlateNo(mCursor.getString(5));
            registerInfo.setPlateDescribe(mCursor.getString(6));
            registerInfo.setVehicleClass(mCursor.getString(7));
            registerInfo.setVehicleBrand(mCursor.getString(8));
            registerInfo.setVehicleModel(mCursor.getString(9));
            registerInfo.setVehicleLength(mCursor.getInt(10));
            registerInfo.setVehicleWidth(mCursor.getInt(11));
            registerInfo.setVehicleHeight(mCursor.getInt(12));
            registerInfo.setVehicleColor(mCursor.getInt(13));
            registerInfo.setVehicleColorDepth(mCursor.getString(14));
            ArrayList<String> list = new ArrayList<>();
            list.add(mCursor.getString(15));
            registerInfo.setLabelNameList(list);
            registerInfoList.add(registerInfo);

        }
        mCursor.close();
        return registerInfoList;
    }

    public ArrayList<CarRegisterInfo> getAllRegisterDataOrderBy(String orderBy) {
        ArrayList<CarRegisterInfo> registerInfoList = new ArrayList<CarRegisterInfo>();
        // orderBy is used verbatim as the ORDER BY clause, for example ORDER_BY_SERVER_INDEX_DESC.
        // With null, the row order is not specified.
        Cursor mCursor = db.query(TABLE_NAME, null, null, null, null, null, orderBy);
        while (mCursor.moveToNext()) {
            CarRegisterInfo registerInfo = new CarRegisterInfo();
            registerInfo.setId(mCursor.getInt(0));
            registerInfo.setServerIndex(mCursor.getInt(1));
            registerInfo.setCarID(mCursor.getString(2));
            registerInfo.setPlateClass(mCursor.getString(3));
            registerInfo.setPlateColor(mCursor.getInt(4));
            registerInfo.setPlateNo(mCursor.getString(5));
            registerInfo.setPlateDescribe(mCursor.getString(6));
            registerInfo.setVehicleClass(mCursor.getString(7));
            registerInfo.setVehicleBrand(mCursor.getString(8));
            registerInfo.setVehicleModel(mCursor.getString(9));
            registerInfo.setVehicleLength(mCursor.getInt(10));
            registerInfo.setVehicleWidth(mCursor.getInt(11));
            registerInfo.setVehicleHeight(mCursor.getInt(12));
            registerInfo.setVehicleColor(mCursor.getInt(13));
            registerInfo.setVehicleColorDepth(mCursor.getString(14));
            ArrayList<String> list = new ArrayList<>();
            list.add(mCursor.getString(15));
            registerInfo.setLabelNameList(list);
            registerInfoList.add(registerInfo);
        }
        mCursor.close();
        return registerInfoList;
    }

    /**
     * Every row whose CarID equals info's CarID is rewritten. CarID, ServerIndex and id are left
     * unchanged.
     */
    public void updateByCarID(CarRegisterInfo info) {
        ContentValues values = new ContentValues();
        values.put("PlateClass", info.getPlateClass());
        values.put("PlateColor", info.getPlateColor());
        values.put("PlateNo", info.getPlateNo());
        values.put("PlateDescribe", info.getPlateDescribe());
        values.put("VehicleClass", info.getVehicleClass());
        values.put("VehicleBrand", info.getVehicleBrand());
        values.put("VehicleModel", info.getVehicleModel());
        values.put("VehicleLength", info.getVehicleLength());
        values.put("VehicleWidth", info.getVehicleWidth());
        values.put("VehicleHeight", info.getVehicleHeight());
        values.put("VehicleColor", info.getVehicleColor());
        values.put("VehicleColorDepth", info.getVehicleColorDepth());
        // Same first-label rule as insert: a null or empty list writes "".
        values.put("LabelName", (info.getLabelNameList() != null && info.getLabelNameList().size() > 0) ? info.getLabelNameList().get(0) : "");
        db.update(TABLE_NAME, values, " CarID=?", new String[]{info.getCarID()});
    }

    public void deleteFromCarID(String carID) {
        db.delete(TABLE_NAME, "CarID=?", new String[]{carID});
    }

    public int deleteFromServerKeyID(int serverIndex) {
        // Returns the number of rows removed, which is 0 when no row has that ServerIndex.
        return db.delete(TABLE_NAME, "ServerIndex=?", new String[]{String.valueOf(serverIndex)});
    }

    public void deleteAll() {
        // A null WHERE clause removes every row.
        db.delete(TABLE_NAME, null, null);
    }

    public void close() {
        db.close();
    }

}
