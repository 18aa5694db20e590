/*
 * Keeps GPS fixes in the gpsdata_mcu table together with an upload result, so fixes not marked as
 * uploaded can be read back for another try. insert stores the fix time as text with 8 added to
 * the hour, and getGpsData subtracts 8 hours when rebuilding the time. The two update methods
 * write 1 or -1 into UploadResult, either for the last inserted row or for a given id. getGpsData
 * returns the rows still at 0 or -1. deleteGpsData removes rows older than 30 days by parsing each
 * stored time in Java.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivibex.adapter.BVCU_PUCFG_GPSData;
import com.mivibex.adapter.BVCU_WallTime;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.GpsDataInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GPSDataDBTools {

    private DatabaseManager databaseManager;
    private SQLiteDatabase db;

    private String TABLE_NAME = "gpsdata_mcu";


    public GPSDataDBTools(MCUDBHelper mcuDBHelper) {
        super();
        databaseManager = DatabaseManager.getInstance(mcuDBHelper);
        db = databaseManager.getReadableDatabase();
    }


    public void insert(BVCU_PUCFG_GPSData gpsData,int iUpLoadResult) {

        ContentValues cv = new ContentValues();
        // The fields are joined without zero padding, so a month of 3 is written as "3". The hour
        // has 8 added before formatting, and getGpsData subtracts the same 8 hours on read.
        String gpsTime = String.valueOf(gpsData.stTime.iYear) + "-" + String.valueOf(gpsData.stTime.iMonth) + "-" + String.valueOf(gpsData.stTime.iDay)
                + " " + String.valueOf(gpsData.stTime.iHour+8) + ":" + String.valueOf(gpsData.stTime.iMinute) + ":" + String.valueOf(gpsData.stTime.iSecond);

        cv.put("Time", gpsTime);
        cv.put("Longitude", gpsData.iLongitude);
        cv.put("Latitude", gpsData.iLatitude);
        cv.put("Height", gpsData.iHeight);
        cv.put("Angle", gpsData.iAngle);
        cv.put("Speed", gpsData.iSpeed);
        cv.put("StarCount", gpsData.iStarCount);
        cv.put("AntennaState", gpsData.bAntennaState);
        cv.put("OrientationState", gpsData.bOrientationState);
        cv.put("SatelliteSignal", gpsData.iSatelliteSignal);
        cv.put("UploadResult", iUpLoadResult);


        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Marks only the row whose id equals last_insert_rowid(), so it belongs right after insert on
     * the same connection. true writes 1 and false writes -1.
     */
    public void updateUploadResult(boolean bUploadResult) {
        ContentValues cv = new ContentValues();
        if (bUploadResult) {
            cv.put("UploadResult", 1);
        } else {
            cv.put("UploadResult", -1);
        }

        int id = -1;
        // last_insert_rowid() does not depend on the table; selecting it from the table returns
        // that same value once per row. An empty table yields no row, so id stays -1, which no
        // autoincrement id equals, and nothing is updated.
        String maxIdSql = "select last_insert_rowid() from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(maxIdSql, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        db.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(id)});

        cursor.close();
    }

    /**
     * Same 1 or -1 mapping, applied to an explicit id such as GpsDataInfo.id from getGpsData.
     */
    public void updateFailDataState(int id, boolean bUploadResult) {
        ContentValues cv = new ContentValues();
        if (bUploadResult) {
            cv.put("UploadResult", 1);
        } else {
            cv.put("UploadResult", -1);
        }

        db.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(id)});
    }

    public void getGpsData(ArrayList<GpsDataInfo> gpsDataInfoList) {
        // Returns rows whose UploadResult is 0 or -1, newest id first; rows set to 1 are left out.
        String sql = "select * from " + TABLE_NAME + " where UploadResult = 0 or UploadResult = -1 order by id desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            GpsDataInfo gpsDataInfo = new GpsDataInfo();
            gpsDataInfo.id = cursor.getInt(0);

            BVCU_WallTime Time = new BVCU_WallTime();
            BVCU_PUCFG_GPSData gpsData = new BVCU_PUCFG_GPSData();
            // Parses the stored text into milliseconds, then subtracts 8 hours through Calendar so
            // the day and month roll back too. For example, a stored hour of 3 becomes hour 19 of
            // the previous day.
            long stamp = BVTimeUtils.getMilliseconds(cursor.getString(1), "yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(stamp);
            cal.add(Calendar.HOUR_OF_DAY, -8);
            Time.iYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            Time.iMonth = cal.get(Calendar.MONTH) + 1;
            Time.iDay = cal.get(Calendar.DAY_OF_MONTH);
            Time.iHour = cal.get(Calendar.HOUR_OF_DAY);
            Time.iMinute = cal.get(Calendar.MINUTE);
            Time.iSecond = cal.get(Calendar.SECOND);
            gpsData.stTime = Time;
            // These indexes follow the column order in gpsDataInfo: 0 is id, 1 is Time, and 2
            // (Longitude) through 11 (UploadResult) follow in that order.
            gpsData.iLongitude = cursor.getInt(2);
            gpsData.iLatitude = cursor.getInt(3);
            gpsData.iHeight = cursor.getInt(4);
            gpsData.iAngle = cursor.getInt(5);
            gpsData.iSpeed = cursor.getInt(6);
            gpsData.iStarCount = cursor.getInt(7);
            gpsData.bAntennaState = cursor.getInt(8);
            gpsData.bOrientationState = cursor.getInt(9);
            gpsData.iSatelliteSignal = cursor.getInt(10);
            gpsDataInfo.GpsData = gpsData;
            gpsDataInfo.UploadResult = cursor.getInt(11);
            gpsDataInfoList.add(gpsDataInfo);
        }
        cursor.close();
    }

    public void close() {
        databaseManager.closeDatabase();
    }

    /**
     * Schema for TABLE_NAME; the index-based reads in getGpsData and deleteGpsData depend on this
     * column order.
     */
    public static String gpsDataInfo = "CREATE TABLE IF NOT EXISTS " +
            "gpsdata_mcu (id integer primary key autoincrement, " +
            "Time char(64), " +
            "Longitude integer, " +
            "Latitude integer, " +
            "Height integer, " +
            "Angle integer, " +
            "Speed integer, " +
            "StarCount integer, " +
            "AntennaState integer, " +
            "OrientationState integer," +
            "SatelliteSignal integer," +
            "UploadResult integer)";

    /**
     * Returns the current local time minus the given number of days, unpadded like insert's time
     * string. Setting DATE below 1 relies on Calendar's lenient mode: day 5 minus 30 sets DATE to
     * -25, which Calendar resolves into the previous month.
     */
    public static String getDeleteDateTime(int day)
    {
        Date date = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(date);
        rightNow.set(Calendar.DATE, rightNow.get(Calendar.DATE) - day);
        return String.valueOf(rightNow.get(Calendar.YEAR)) + "-" + String.valueOf(rightNow.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(rightNow.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.valueOf(rightNow.get(Calendar.MINUTE)) + ":" + String.valueOf(rightNow.get(Calendar.SECOND));
    }

    public void deleteGpsData() {

        long thirtyDaysago = BVTimeUtils.getMilliseconds(getDeleteDateTime(30), "yyyy-MM-dd HH:mm:ss");

        List<Integer> ids = new ArrayList<>();
        // The stored text has no zero padding, so comparing it as strings in SQL would misorder
        // it. Each Time is parsed and compared here instead, and ids older than the cutoff are
        // collected.
        Cursor cursor = db.rawQuery("select id, Time from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            if (BVTimeUtils.getMilliseconds(cursor.getString(1), "yyyy-MM-dd HH:mm:ss") < thirtyDaysago) {
                ids.add(cursor.getInt(0));
            }
        }
        cursor.close();
        deleteGpsDataForIDList(ids);
    }

    /**
     * Deletes the listed ids in one statement and returns how many rows were removed. An empty
     * list produces "id IN ()", which SQLite accepts and which deletes nothing.
     */
    public int deleteGpsDataForIDList(List<Integer> IDs){

        String whereClause = "id IN (" + TextUtils.join(",", IDs) + ")";
        return db.delete(TABLE_NAME, whereClause, null);
    }

}
