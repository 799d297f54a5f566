/*
 * Stand-in for Android's media store, which is part of the device and which Robolectric lacks:
 * a ContentProvider for the authority "media" keeping the audio rows of both volumes in one
 * SQLite table. Tests and the start register it; it is not part of the app.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, _data TEXT, mime_type TEXT, is_music INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
        return true;
    }

    /** Narrows the selection to the row that the uri names, if it names one. */
    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(id))
            return selection;
        return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(TABLE, where(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app doesn't update the media store");
    }
}
