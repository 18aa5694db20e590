/*
 * Single SQLiteOpenHelper for the BVFaceSQLite database, passed to the DB tools classes; onCreate
 * builds all five tables, and an upgrade from version 1 adds every table except bv_face_register.
 */
package com.mivibex.libbvface.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FaceDBHelper extends SQLiteOpenHelper {

    private static FaceDBHelper instance;
    private static final String name = "BVFaceSQLite";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    private static final int version = 2;

    /**
     * synchronized so that concurrent first calls still build a single helper; the context passed
     * on later calls is ignored.
     */
    public static synchronized FaceDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FaceDBHelper(context);
        }
        return instance;
    }

    private FaceDBHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(FaceDBTools.faceRegisterTableSqlString);
        sqLiteDatabase.execSQL(FaceDataRecordDBTools.createFaceDataRecordTableSqlString);
        sqLiteDatabase.execSQL(FaceAlarmRecordDBTools.createFaceAlarmRecordTableSqlString);
        // These two tables are defined inline here and again in onUpgrade, so both copies must
        // stay identical.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS local_face_register_info (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, url TEXT, entity TEXT, faceFeature BLOB, saveTime INTEGER, uploaded BOOLEAN, reserve TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS local_add_person_image_info (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, url TEXT, paramJson TEXT, saveTime INTEGER, uploaded BOOLEAN, reserve TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a version 1 database is changed; IF NOT EXISTS makes each statement harmless when
        // the table already exists.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL(FaceDataRecordDBTools.createFaceDataRecordTableSqlString);
            sqLiteDatabase.execSQL(FaceAlarmRecordDBTools.createFaceAlarmRecordTableSqlString);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS local_face_register_info (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, url TEXT, entity TEXT, faceFeature BLOB, saveTime INTEGER, uploaded BOOLEAN, reserve TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS local_add_person_image_info (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, url TEXT, paramJson TEXT, saveTime INTEGER, uploaded BOOLEAN, reserve TEXT)");
        }
    }
}
