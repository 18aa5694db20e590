/*
 * Keeps a list of IPC address, port and connect-flag rows in the wifiIPC_mcu table of the database
 * opened through MCUDBHelper. Updates and single deletes match rows by address. The readers
 * rebuild WifiIPCInfoEntity objects from column positions 0, 1 and 2. close() closes the handle
 * held by this object, so no other method should be called on it afterwards.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.entity.WifiIPCInfoEntity;

import java.util.ArrayList;

public class WifiIPCDBTools {
    /**
     * Opened once in the constructor and used by every method until close().
     */
    private SQLiteDatabase db;

    public WifiIPCDBTools(MCUDBHelper helper) {
        db = helper.getWritableDatabase();
    }

    /**
     * add record
     */
    public void insert(WifiIPCInfoEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("wifiIPCaddr", entity.getWifiIPCAddr());
        cv.put("wifiIPCport", entity.getIPCPort());
        cv.put("bconnect", entity.getConnect());
        db.insert("wifiIPC_mcu", null, cv);
    }

    /**
     * empty all the data
     */
    public void deleteAll() {
        db.delete("wifiIPC_mcu", null, null);
    }

    /**
     * update record
     */
    public void update(WifiIPCInfoEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("wifiIPCaddr", entity.getWifiIPCAddr());
        cv.put("wifiIPCport", entity.getIPCPort());
        cv.put("bconnect", entity.getConnect());
        // Rows are matched on the entity's own address, so the address itself cannot be changed
        // this way. If no row has that address, nothing is written, because update does not
        // insert.
        db.update("wifiIPC_mcu", cv, "wifiIPCaddr=?", new String[]{entity.getWifiIPCAddr()});
    }

    /**
     * get last record
     */
    public WifiIPCInfoEntity getLastWifiIPCInfoEntity() {
        WifiIPCInfoEntity entity = null;
        // The offset subquery skips all rows but the final one in table order; for example, with 3
        // rows the offset is 2 and only the third row comes back.
        Cursor cursor = db.rawQuery("select * from wifiIPC_mcu limit 1 offset (select count(*) - 1  from wifiIPC_mcu)", null);
        WifiIPCInfoEntity item = new WifiIPCInfoEntity();
        // When no row comes back, the method returns null rather than an empty entity.
        if (cursor.moveToLast()) {
            // Columns are read by position, so the table must keep address, port and connect flag
            // as its first three columns.
            String wifiIPCAddr = cursor.getString(0);
            int wifiIPCPort = cursor.getInt(1);
            int bconnect = cursor.getInt(2);
            item.setWifiIPCAddr(wifiIPCAddr);
            item.setIPCPort(wifiIPCPort);
            item.setConnect(bconnect);
            entity = item;
        }
        cursor.close();
        return entity;
    }

    /**
     * get all the list
     */
    public ArrayList<WifiIPCInfoEntity> getAllWifiIPCInfo() {
        ArrayList<WifiIPCInfoEntity> wifiIPCInfos = new ArrayList<WifiIPCInfoEntity>();
        Cursor cursor = db.rawQuery("select * from wifiIPC_mcu", null);
        // An empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            String wifiIPCAddr = cursor.getString(0);
            int wifiIPCPort = cursor.getInt(1);
            int bconnect = cursor.getInt(2);
            WifiIPCInfoEntity entity = new WifiIPCInfoEntity();
            entity.setWifiIPCAddr(wifiIPCAddr);
            entity.setIPCPort(wifiIPCPort);
            entity.setConnect(bconnect);
            wifiIPCInfos.add(entity);
        }
        cursor.close();
        return wifiIPCInfos;
    }

    /**
     * delete using ipc address
     */
    public void delete(String wifiIPCAddr) {
        String where = "wifiIPCaddr=?";
        String[] values = {wifiIPCAddr};
        db.delete("wifiIPC_mcu", where, values);
    }

    public void close() {
        db.close();
    }

}
