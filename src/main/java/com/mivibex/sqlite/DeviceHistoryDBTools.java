/*
 * Stores device number and card number pairs in the dev_history_mcu table. Rows are matched by
 * device number for update and delete, and read back by position into DeviceInfoEntity objects.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.common.DeviceInfoEntity;

import java.util.ArrayList;

public class DeviceHistoryDBTools {
    private SQLiteDatabase db;

    public DeviceHistoryDBTools(MCUDBHelper helper) {
        db = helper.getWritableDatabase();
    }

    public long insert(DeviceInfoEntity deviceInfoEntity) {
        ContentValues values = new ContentValues();
        values.put("deviceNumber", deviceInfoEntity.getDeviceNumber());
        values.put("cardNumber", deviceInfoEntity.getCardNumber());
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return db.insert("dev_history_mcu", null, values);
    }

    public void update(DeviceInfoEntity deviceInfoEntity) {
        ContentValues values = new ContentValues();
        // The device number is written back to the same value it is matched on, so in effect only
        // the card number changes.
        values.put("deviceNumber", deviceInfoEntity.getDeviceNumber());
        values.put("cardNumber", deviceInfoEntity.getCardNumber());
        db.update("dev_history_mcu", values, "deviceNumber=?", new String[]{deviceInfoEntity.getDeviceNumber()});
    }

    public void delete(DeviceInfoEntity deviceInfoEntity) {
        // Removes every row with this entity's device number and ignores its card number.
        db.delete("dev_history_mcu", "deviceNumber=?", new String[]{deviceInfoEntity.getDeviceNumber()});
    }

    public ArrayList<DeviceInfoEntity> getAllDeviceInfo() {
        ArrayList<DeviceInfoEntity> entityArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from dev_history_mcu", null);
        while (cursor.moveToNext()){
            String deviceNumber = cursor.getString(0);
            // Column 1 is the column that insert fills from getCardNumber, and it goes in as the
            // entity constructor's second argument.
            String height = cursor.getString(1);
            DeviceInfoEntity entity = new DeviceInfoEntity(deviceNumber,height);
            entityArrayList.add(entity);
        }
        cursor.close();
        return entityArrayList;
    }

    public void deleteAll(){
        // A null WHERE clause clears the whole table.
        db.delete("dev_history_mcu", null, null);
    }
    public void close(){
        db.close();
    }

}
