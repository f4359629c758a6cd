package com.brivelia.live.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's live database: the live channels (id, number, name) and the saved channel
 * categories of ChannelDao.
 */
public class MainLiveDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "main_live.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_LIVE = "live_channel";
    public static final String TABLE_CHANNEL = "channel_category";

    public MainLiveDBHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LIVE + " (vid TEXT PRIMARY KEY, num INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (id INTEGER PRIMARY KEY, name TEXT, hidden INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The channel whose name the key holds (the key may be a whole sentence), the longest name
     * first; null when there is none.
     */
    public static String getLiveId(Context context, String key) {
        return queryVid(context, "SELECT vid FROM " + TABLE_LIVE
                + " WHERE name <> '' AND instr(?, name) > 0 ORDER BY length(name) DESC LIMIT 1", key);
    }

    public static String getLiveIdByNum(Context context, int num) {
        return queryVid(context, "SELECT vid FROM " + TABLE_LIVE + " WHERE num = ? LIMIT 1", String.valueOf(num));
    }

    private static String queryVid(Context context, String sql, String arg) {
        if (arg == null) {
            return null;
        }
        MainLiveDBHelper helper = new MainLiveDBHelper(context);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            helper.close();
        }
    }
}
