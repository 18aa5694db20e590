/*
 * Wraps the bill_mcu table, storing an expiry minute count, a permission value and a license type.
 * Every update has no WHERE clause, so it writes all rows. Each find method returns the last row's
 * value, or a default when the table is empty.
 */
package com.mivibex.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BillDBTools {
    /**
     * Opened writable in the constructor and kept open until closeDB.
     */
    private SQLiteDatabase db;
    public final static int Permission_IMEI = 10000;
    public final static int Permission_LICENSE = 2;
    public final static int Permission_NULL = 0;

    public BillDBTools(MCUDBHelper helper) {
        db = helper.getWritableDatabase();
    }

    public void updateMinute(int iExpireMinute){
        String sql = "update bill_mcu set iExpireMinute = "+ iExpireMinute;
        db.execSQL(sql);
    }

    public void updatePermission(int iPermission){
        // A value of 0 is ignored, so the stored permission is never reset to 0 through this
        // method.
        if(iPermission !=0){
            String sql = "update bill_mcu set iPermission = "+ iPermission;
            db.execSQL(sql);
        }
    }

    public void updateLicenseType(String licenseType){
        String sql = "update bill_mcu set szLicenseType = ?";
        db.execSQL(sql, new Object[]{licenseType});
    }

    public int findMinute(){
        // -1 is returned when bill_mcu has no rows.
        int iExpireMinute = -1;
        Cursor c = db.rawQuery("select iExpireMinute from bill_mcu " ,null);
        // Each row overwrites the previous value, so if two rows hold 30 and 60, the result is 60.
        while(c.moveToNext()){
            iExpireMinute = c.getInt(0);
        }
        c.close();
        return iExpireMinute;
    }

    public int findPermission(){
        // 0 is returned when there are no rows, the same as Permission_NULL.
        int iPermission = 0;
        Cursor c = db.rawQuery("select iPermission from bill_mcu " ,null);
        while(c.moveToNext()){
            iPermission = c.getInt(0);
        }
        c.close();
        return iPermission;
    }

    public String findLicenseType(){
        // null is returned when there are no rows or the last row's column is NULL.
        String licenseType = null;
        Cursor c = db.rawQuery("select szLicenseType from bill_mcu " ,null);
        while(c.moveToNext()){
            licenseType = c.getString(0);
        }
        c.close();
        return licenseType;
    }



    public void closeDB(){
        db.close();
    }
}
