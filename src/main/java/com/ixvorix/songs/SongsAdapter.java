/*
 * Displays songs from a cursor set after construction, filling one SongItemView per row through
 * SongModel.cursorToSongModel.
 */
package com.ixvorix.songs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public class SongsAdapter extends CursorAdapter {

	public SongsAdapter(Activity context) {
		// With no cursor at first, the list stays empty until one is swapped in.
		super(context, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return new SongItemView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((SongItemView) view).setSongModel(SongModel.cursorToSongModel(cursor));
	}
}
