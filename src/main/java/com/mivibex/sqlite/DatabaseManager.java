package com.mivibex.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared handle on the app database for every DBTools class. Each getReadableDatabase must be
 * paired with one closeDatabase: the handle is opened by the first user and closed when the last
 * one lets go, so one tool closing does not pull the database from under another.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private final SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    /**
     * Later calls return the same manager while the database is in use; once every user has let
     * go, the helper given last is taken over.
     */
    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null || (instance.mOpenCounter.get() == 0 && instance.mDatabaseHelper != helper)) {
            instance = new DatabaseManager(helper);
        }
        return instance;
    }

    /**
     * The handle can be written too: the tools insert and update through it.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() <= 0) {
            mOpenCounter.set(0);
            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
        }
    }
}
