/*
 * Caches address text for coordinate pairs in the location_mcu table, so an address looked up once
 * can be found again by latitude and longitude. Lookups and updates match both coordinates
 * exactly. The handle comes from the shared DatabaseManager, and close() passes closing back to
 * it.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.entity.LocationEntity;

public class LocationDBTools {

    private final DatabaseManager databaseManager;
    private final SQLiteDatabase db;

    private static final String TABLE_NAME = "location_mcu";

    public LocationDBTools(MCUDBHelper mcuDBHelper)
    {
        databaseManager = DatabaseManager.getInstance(mcuDBHelper);
        db= databaseManager.getReadableDatabase();
    }

    public void close()
    {
        databaseManager.closeDatabase();
    }


    public void insert(LocationEntity location) {

        ContentValues cv = new ContentValues();

        cv.put("address", location.address);
        cv.put("lat", location.lat);
        cv.put("lng", location.lng);


        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Updates every row at exactly these coordinates. If none match, nothing changes and no row is
     * inserted.
     */
    public void updateByLatAndLng(double lat, double lng,String address){
        ContentValues cv = new ContentValues();
        cv.put("address", address);

        db.update(TABLE_NAME,cv,"lat=? and lng=?",new String[]{String.valueOf(lat), String.valueOf(lng)});
    }

    /**
     * Returns null when no row matches, otherwise the first matching row.
     */
    public LocationEntity queryByLatAndLng(double lat, double lng){

        Cursor cursor = db.query(TABLE_NAME,new String[]{"address", "lat", "lng"},
                "lat=? and lng=?",new String[]{String.valueOf(lat), String.valueOf(lng)},
                null,null,null);
        LocationEntity location = null;
        if(cursor.moveToNext()) {
            location = new LocationEntity();
            location.address = cursor.getString(0);
            location.lat = cursor.getDouble(1);
            location.lng = cursor.getDouble(2);
        }
        cursor.close();
        return location;
    }


    /**
     * Schema for TABLE_NAME. queryByLatAndLng names its columns in the query, so its indexes
     * follow that list rather than this table order.
     */
    public static final String createTableSqlString = "CREATE TABLE IF NOT EXISTS location_mcu (id integer primary key autoincrement, address varchar(256), lat double, lng double)";


}
