/*
 * Turns MediaStore audio rows into song records: PROJECTION fixes the column order that
 * cursorToSongModel reads by index, and getSongInfo looks up a single file's row by its path.
 */
package com.ixvorix.songs;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class SongModel {
	/**
	 * Order matters: cursorToSongModel reads positions 0 to 4, so every cursor passed to it must
	 * use this projection or the same column order.
	 */
	static final String[] PROJECTION = new String[]{MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.DATA};

	public String Title;
	public String Artist;
	public String Album;
	public String FilePath;
	public Integer SongID;

	/**
	 * Reads the cursor's current row, so the caller must already have moved it onto a valid row.
	 */
	static SongModel cursorToSongModel(Cursor cursor) {
		SongModel song = new SongModel();
		song.SongID = cursor.getInt(0);
		song.Title = cursor.getString(1);
		song.Artist = cursor.getString(2);
		song.Album = cursor.getString(3);
		song.FilePath = cursor.getString(4);
		return song;
	}

	/**
	 * Loads the MediaStore row of the given file, or null when MediaStore doesn't know it.
	 */
	public static SongModel getSongInfo(Context context, String filePath) {
		SongModel song = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.getContentUriForPath(filePath), PROJECTION,
				MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, null);
		if (cursor != null) {
			// Only the first matching row is used; a null cursor or an empty result returns null.
			if (cursor.moveToFirst())
				song = cursorToSongModel(cursor);
			cursor.close();
		}
		return song;
	}
}
