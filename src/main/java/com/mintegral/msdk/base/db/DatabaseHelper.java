/*
 * Owns the SQLite file that holds the report table, which is created on first open and gets one
 * row per recorded download outcome. getInstance hands out one shared helper.
 */
package com.mintegral.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "reward_resource.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Wraps the application context, so the shared helper never keeps hold of an activity
            // that happened to be passed in first.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE report (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, network_type INTEGER,"
                + " result INTEGER, campaign_id TEXT, request_id TEXT, url TEXT, reason TEXT, unit_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, rows included, and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS report");
        onCreate(db);
    }
}
