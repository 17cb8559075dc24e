/*
 * Maps a data-center row to an object and back. toContantValues builds the values for an insert or
 * update, and cursorRowToMetaData reads the cursor's current row. Both use the same column-name
 * constants, so renaming a column means changing only these.
 */
package com.yunos.datacenter.database.utils;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of a data-center table: an item key, when it was last used, and its data as bytes.
 */
public class MetaData {
    public static final String COL_ID = "_id";
    public static final String COL_KEY = "key";
    public static final String COL_LAST_TIME = "last_time";
    public static final String COL_BIN_DATA = "bin_data";

    private long id;
    private String key;
    private long lastTime;
    private byte[] binData;

    public MetaData() {
    }

    public MetaData(String key, long lastTime, byte[] binData) {
        this.key = key;
        this.lastTime = lastTime;
        this.binData = binData;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public long getLastTime() {
        return lastTime;
    }

    public byte[] getBinData() {
        return binData;
    }

    /** The row's values (the id is left to the table). */
    public ContentValues toContantValues() {
        // The id is left out so the table can assign it; an object built here keeps id 0 until it
        // is read back from a cursor.
        ContentValues v = new ContentValues();
        v.put(COL_KEY, key);
        v.put(COL_LAST_TIME, lastTime);
        v.put(COL_BIN_DATA, binData);
        return v;
    }

    /** The current row of a cursor; columns it lacks stay at their defaults. */
    public static MetaData cursorRowToMetaData(Cursor c) {
        MetaData d = new MetaData();
        // getColumnIndex gives -1 for a column the query did not select; e.g. a projection of key
        // and last_time leaves id 0 and binData null.
        int i = c.getColumnIndex(COL_ID);
        if (i != -1) {
            d.id = c.getLong(i);
        }
        i = c.getColumnIndex(COL_KEY);
        if (i != -1) {
            d.key = c.getString(i);
        }
        i = c.getColumnIndex(COL_LAST_TIME);
        if (i != -1) {
            d.lastTime = c.getLong(i);
        }
        i = c.getColumnIndex(COL_BIN_DATA);
        if (i != -1) {
            d.binData = c.getBlob(i);
        }
        return d;
    }

    @Override
    public String toString() {
        // Neither the id nor the bytes are printed.
        return "MetaData[" + key + ", " + lastTime + "]";
    }
}
