/*
 * Reads and writes rows of the channel_category table through one MainLiveDBHelper.
 * queryHiddenChannels lists the rows flagged hidden, and saveChannel upserts a row by id with its
 * name, hidden flag and time. Each call opens the database and closes the helper again when done,
 * so calls hold no connection between them.
 */
package com.brivelia.live.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Saves the hidden flag of channel categories in the live database.
 */
public class ChannelDao {
    /**
     * One helper per DAO. It is closed after each call, and the next get…Database reopens it.
     */
    private final MainLiveDBHelper helper;

    public ChannelDao(Context context) {
        helper = new MainLiveDBHelper(context);
    }

    public ArrayList<ChannelEntry> queryHiddenChannels() {
        ArrayList<ChannelEntry> list = new ArrayList<>();
        // Only rows whose hidden is 1 come back, so every entry here is marked hidden.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT id, name FROM "
                + MainLiveDBHelper.TABLE_CHANNEL + " WHERE hidden = ?", new String[]{"1"})) {
            while (cursor.moveToNext()) {
                ChannelEntry entry = new ChannelEntry();
                entry.id = cursor.getInt(0);
                entry.name = cursor.getString(1);
                entry.hidden = true;
                list.add(entry);
            }
        } finally {
            // The helper is closed even when the query throws.
            helper.close();
        }
        return list;
    }

    /**
     * Inserts the entry, or replaces the one with the same id.
     */
    public void saveChannel(int id, String name, boolean hidden, long time) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("hidden", hidden ? 1 : 0);
        values.put("time", time);
        try {
            // id is the primary key, so CONFLICT_REPLACE overwrites the whole row of an existing
            // id, time included.
            helper.getWritableDatabase().insertWithOnConflict(MainLiveDBHelper.TABLE_CHANNEL, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }
}
