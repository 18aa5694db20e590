/*
 * Keeps device-number and key pairs in the decrypt_key_mcu table, with overloads that take either
 * an entity or two strings. Reads go by column position, with 0 as the device number and 1 as the
 * key.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.common.DecryptKeyEntity;

import java.util.ArrayList;

public class DecryptKeyDBTools {
    private SQLiteDatabase db;

    public DecryptKeyDBTools(MCUDBHelper helper) {
        db = helper.getWritableDatabase();
    }

    /**
     * No check is made for an existing device number; changing the key of a known device goes
     * through update.
     */
    public void insert(DecryptKeyEntity entity) {
        ContentValues values = new ContentValues();
        values.put("deviceNumber", entity.getDeviceNumber());
        values.put("decryptKey", entity.getDecryptKey());
        db.insert("decrypt_key_mcu ", null, values);
    }

    public void insert(String deviceNumber, String decryptKey) {
        ContentValues values = new ContentValues();
        values.put("deviceNumber", deviceNumber);
        values.put("decryptKey", decryptKey);
        db.insert("decrypt_key_mcu ", null, values);
    }

    public void update(DecryptKeyEntity entity) {
        ContentValues values = new ContentValues();
        values.put("decryptKey", entity.getDecryptKey());
        // Only the key column changes, in every row matching the device number. A device with no
        // row is not created.
        db.update("decrypt_key_mcu ", values, "deviceNumber=?", new String[]{entity.getDeviceNumber()});
    }

    public void update(String deviceNumber, String decryptKey) {
        ContentValues values = new ContentValues();
        values.put("decryptKey", decryptKey);
        db.update("decrypt_key_mcu ", values, "deviceNumber=?", new String[]{deviceNumber});
    }

    public DecryptKeyEntity query(String deviceNumber) {
        // A null device number returns null instead of running the query.
        if (deviceNumber == null) {
            return null;
        }
        // When no row matches, the caller gets this entity with its fields unset rather than null.
        // When several rows match, the last one read wins.
        DecryptKeyEntity entity = new DecryptKeyEntity();
        Cursor mCursor = db.query("decrypt_key_mcu", null, "deviceNumber=?", new String[]{deviceNumber}, null, null, null);
        while (mCursor.moveToNext()) {
            entity.setDeviceNumber(mCursor.getString(0));
            entity.setDecryptKey(mCursor.getString(1));
        }
        mCursor.close();
        return entity;
    }

    public ArrayList<DecryptKeyEntity> queryAll() {
        ArrayList<DecryptKeyEntity> entityArrayList = new ArrayList<DecryptKeyEntity>();
        // Each row becomes its own entity in cursor order. An empty table gives an empty list.
        Cursor mCursor = db.query("decrypt_key_mcu", null, null, null, null, null, null);
        while (mCursor.moveToNext()) {
            DecryptKeyEntity entity = new DecryptKeyEntity();
            entity.setDeviceNumber(mCursor.getString(0));
            entity.setDecryptKey(mCursor.getString(1));
            entityArrayList.add(entity);
        }
        mCursor.close();
        return entityArrayList;
    }
    public void close() {
        db.close();
    }
}
