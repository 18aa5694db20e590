/*
 * SQLite helper for the database MCUShareSQLite. When the database file is first created, it
 * builds the share_data table and inserts one row seeded from the app's SharedTools preferences.
 * LocalProvider opens it and later updates that row in place.
 */
package com.mivibex.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivibex.common.SharedTools;
import com.mivibex.service.MCUApplication;

public class LocalDB extends SQLiteOpenHelper {

	/**
	 * Schema version passed to SQLiteOpenHelper; because onUpgrade does nothing, raising it leaves
	 * existing tables as they are.
	 */
	public static final int version = 1;
	private MCUApplication mcu;
	private static final String name = "MCUShareSQLite";
	public static final String TAG = "MCULocalDB";
	public static final String TABLE_SHARE_DATA = "share_data";

	public LocalDB(Context context) {
		super(context, name, null, version);
		// Kept so that onCreate, which runs lazily when the database is first opened, can build
		// SharedTools from the application.
		mcu = (MCUApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		String sql = "CREATE TABLE IF NOT EXISTS share_data (" + "mcp_share_path"
				+ " varchar(256),VideoSize int)";

		db.execSQL(sql);
		// This runs only on first creation, so the share path (default "") and VideoSize (default
		// -1) are copied once. Later preference changes reach the row only through updates such as
		// LocalProvider's.
		SharedTools sharedTools = new SharedTools(mcu);
		String sharePath = sharedTools.getShareString(FieldDefine.MPU_SHARE_KEY_SHARE_PATH, "");
		int videoSize = sharedTools.getShareInt("VideoSize", -1);
		ContentValues values = new ContentValues();
		values.put("mcp_share_path", sharePath);
		values.put("VideoSize", videoSize);
		db.insert("share_data", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
