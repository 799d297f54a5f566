/*
 * Plays two roles: an instance built with a Context queries MediaStore for audio files, and
 * instances filled by cursorToFXModel carry one row's fields for display. getSongs filters by the
 * folder and search text set beforehand through the synchronized setters, and sorts by title.
 * cursorToFXModel reads columns by index in the order of the getSongs projection, and the observer
 * methods watch the same external audio URI the query reads.
 */
package com.ixvorix.output;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvorix.MApplication;

import java.util.ArrayList;
import java.util.List;

public class FileExplorerModel {
    private static final String TAG = "FXModel";
    /**
     * Name of the title column, which the adapter uses to find the column its alphabet indexer
     * works on; it is also the sort key of getSongs.
     */
    public static String SONG_TITLE_COL = MediaStore.Audio.Media.TITLE;
    public String Title;
    public String Album;
    public String Artist;
    public String FilePath;
    public Integer SongID;
    public int Type;

    private String mSearchText = "";
    private String Folder = MApplication.APP_DIR;
    /**
     * Stays null with the no-argument constructor, so getSongs and the observer methods need an
     * instance built with a Context.
     */
    private ContentResolver mContentResolver;

    public FileExplorerModel() {

    }

    public FileExplorerModel(Context context) {
        mContentResolver = context.getContentResolver();
    }

    public Cursor getSongs() {
        String[] projection = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM};

        String selection = null;
        List<String> selectionArgs = new ArrayList<>();
        // The folder filter is a substring LIKE on the file path: folder "Music" gives "%Music%",
        // which matches that text anywhere in the path.
        if (Folder != null && !Folder.isEmpty()) {
            selection = MediaStore.Audio.Media.DATA + " LIKE ?";
            selectionArgs.add("%" + Folder + "%");
        }

        // With both filters set the selection reads "_data LIKE ? AND title LIKE ?", and the
        // argument list is filled in the same order.
        if (!getSearchText().isEmpty()) {
            if (selection != null)
                selection += " AND ";
            else
                selection = "";
            selection += MediaStore.Audio.Media.TITLE + " LIKE ?";
            selectionArgs.add("%" + getSearchText() + "%");
        }
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

        // With neither filter, the selection is null and the argument array is empty, so every
        // external audio row is returned.
        return mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs.toArray(new String[selectionArgs.size()]),
                sortOrder
        );
    }

    public static FileExplorerModel cursorToFXModel(Cursor cursor, Context context) {
        FileExplorerModel newFileExplorer = new FileExplorerModel(context);
        // Indexes 0 to 8 follow the projection order in getSongs, so that array and these reads
        // must change together. The flags are tested music first, so a file marked as both music
        // and ringtone gets type 3.
        newFileExplorer.SongID = cursor.getInt(0);
        newFileExplorer.Artist = cursor.getString(1);
        newFileExplorer.Album = cursor.getString(2);
        newFileExplorer.Title = cursor.getString(3);
        newFileExplorer.FilePath = cursor.getString(4);
        // Type: 0 ringtone, 1 notification, 2 alarm, 3 music, -1 unknown
        if (cursor.getInt(5) == 1)
            newFileExplorer.Type = 3;
        else if (cursor.getInt(6) == 1)
            newFileExplorer.Type = 0;
        else if (cursor.getInt(7) == 1)
            newFileExplorer.Type = 1;
        else if (cursor.getInt(8) == 1)
            newFileExplorer.Type = 2;
        else newFileExplorer.Type = -1;
        return newFileExplorer;
    }

    public void registerContentObserver(ContentObserver observer) {
        // notifyForDescendants is false, so only changes reported for this exact URI reach the
        // observer.
        mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observer);
    }

    public void unregisterContentObserver(ContentObserver observer) {
        mContentResolver.unregisterContentObserver(observer);
    }

    /**
     * Synchronized so a value set on one thread is seen by the loader's background query.
     */
    public synchronized void setSearchText(String searchTxt) {
        mSearchText = searchTxt;
    }

    public synchronized String getSearchText() {
        return mSearchText;
    }

    public synchronized void setFolderPath(String curFolder) {
        Folder = curFolder;
    }
}
