package com.ixvorix.songs;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvorix.output.FilesExplorerLoader;

/**
 * Loads the device's music whose title contains the search text; reloads, as its
 * sibling does, when MediaStore changes.
 */
public class SongsLoader extends FilesExplorerLoader {

	private final String mSearchText;

	public SongsLoader(Context context, String searchText) {
		super(context, searchText, null);
		mSearchText = searchText;
	}

	@Override
	public Cursor loadInBackground() {
		// Only music rows are kept. The search text is bound inside % wildcards, so an empty text
		// matches every title.
		return getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				SongModel.PROJECTION,
				MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
				new String[]{"%" + mSearchText + "%"},
				MediaStore.Audio.Media.TITLE + " ASC");
	}
}
