package com.mivibex.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LocalProvider extends ContentProvider {

	static final Uri BASE_URI = Uri.parse("content://com.mivibex.mcu.LocalProvider");
	public static final String AUTOHORITY = "com.mivibex.mcu.LocalProvider";
	public static final int share_data = 1;
	private LocalDB mLocalDB = null;
	private SQLiteDatabase mDB = null;
	private static final UriMatcher mMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static LocalProvider mLocalProvider;

	static {
		// Maps the share_data path to code 1; any other URI gives NO_MATCH, and getTableName then
		// returns null.
		mMatcher.addURI(AUTOHORITY, LocalDB.TABLE_SHARE_DATA, 1);
	}

	/**
	 * Returns the instance saved by onCreate. If this is called before the system has created the
	 * provider, it builds a new one whose mDB is still null, because onCreate has not run on it.
	 */
	public static LocalProvider getInstance() {
		if (mLocalProvider == null)
			mLocalProvider = new LocalProvider();
		return mLocalProvider;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		mLocalDB = new LocalDB(this.getContext());
		mDB = mLocalDB.getWritableDatabase();
		mLocalProvider = this;
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {
		// A null table name means the URI did not match, so the call is rejected with
		// IllegalArgumentException before the database is touched.
		String tableName = getTableName(uri);
		if (tableName == null)
			throw new IllegalArgumentException("非法Uri：" + uri);
		Cursor cursor = this.mDB.query(tableName, projection,
				selection, selectionArgs, null, null, sortOrder,
				null);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		String tableName = getTableName(uri);
		if (tableName == null)
			throw new IllegalArgumentException("非法Uri：" + uri);
		int count = this.mDB.update(tableName, values, selection,
				selectionArgs);
		// Observers registered on BASE_URI are notified after each update made through this
		// method.
		getContext().getContentResolver().notifyChange(BASE_URI, null);
		return count;
	}

	private String getTableName(Uri uri) {
		String tableName = null;
		switch (mMatcher.match(uri)) {
		case share_data:
			tableName = LocalDB.TABLE_SHARE_DATA;
		}
		return tableName;
	}

	/**
	 * Updates every row, since there is no selection, which here is the one row LocalDB inserts.
	 * Any exception, including one from a null mDB, is caught and printed, and no change
	 * notification is sent.
	 */
	public void setVideoSize(int videoSize) {
		try {
			ContentValues values = new ContentValues();
			values.put(FieldDefine.SHARE_KEY_VIDEO_SIZE, videoSize);
			mDB.update(LocalDB.TABLE_SHARE_DATA, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same whole-table update for the share path column, skipped when the database has not been
	 * opened.
	 */
	public void setSharePath(String path) {
		ContentValues values = new ContentValues();
		values.put(FieldDefine.SHARE_KEY_SHARE_PATH, path);
		if (mDB != null) mDB.update(LocalDB.TABLE_SHARE_DATA, values, null,
				null);
	}
}
