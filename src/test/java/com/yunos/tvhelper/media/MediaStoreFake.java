/*
 * Backs the ContentResolver in tests with an in-memory SQLite database whose tables carry the
 * media store columns the app reads. Every call maps its URI to a table name through table() and
 * passes the selection, arguments and sort to SQLiteDatabase, so queries run as real SQL over the
 * rows the tests insert. onCreate must run before any other call, because it makes the database
 * and all four tables.
 */
package com.yunos.tvhelper.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test double of the platform media store (authority "media"): an in-memory database with one
 * table per kind (images, video, audio, albums), queried with the caller's own selection and sort.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // create(null) gives a database with no file behind it, so every row is gone once the
        // provider is dropped.
        mDb = SQLiteDatabase.create(null);
        // Columns that images, video and audio share; each CREATE below appends its own kind's
        // columns.
        String common = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, date_modified INTEGER, duration INTEGER";
        mDb.execSQL("CREATE TABLE images (" + common + ", bucket_id TEXT, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE video (" + common + ", artist TEXT, resolution TEXT)");
        mDb.execSQL("CREATE TABLE audio (" + common + ", artist TEXT, album TEXT, album_id INTEGER, is_music INTEGER)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        return true;
    }

    /** content://media/external/<kind>/media and content://media/external/audio/albums */
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // The albums URI also has audio at index 1, so it is tested first; otherwise album rows
        // would go to the audio table.
        if (seg.size() >= 3 && "audio".equals(seg.get(1)) && "albums".equals(seg.get(2))) {
            return "albums";
        }
        // A URI with fewer than two path segments yields null as the table name.
        return seg.size() >= 2 ? seg.get(1) : null;
    }

    /**
     * A null selection stays null, so every row matches; the projection and sort order are used
     * exactly as the caller gives them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // the platform's provider puts the caller's selection in parentheses
        return mDb.query(table(uri), projection, null == selection ? null : "(" + selection + ")", selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's URI, so inserting the first row through
        // .../audio/media returns .../audio/media/1.
        long id = mDb.insert(table(uri), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }
}
