/*
 * Lists songs from a cursor loader, filters them by the action-bar search text, and reports the
 * tapped song to the host activity. onAttach requires the host to implement SongsCallbacks and
 * keeps its application context for building the loader. onCreate makes the adapter and starts
 * loader LOAD_SONGS, whose SongsLoader receives the current search text. Each text change stores
 * the query and restarts the loader; new results reach the adapter through onLoadFinished, and
 * onLoaderReset clears it. onBackPressed lets the host close an open search before leaving.
 */
package com.ixvorix.songs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvorix.R;

public class SongListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	public static final String TAG = "SongListFragment";

	/**
	 * ID of the only loader; every callback ignores other IDs.
	 */
	private final static int LOAD_SONGS = 0;

	/**
	 * Application context taken in onAttach and passed to SongsLoader, so the loader is not tied
	 * to one activity instance.
	 */
	private static Context sContext = null;

	private SongsAdapter mSongsAdapter;

	private Typeface mTypeface;

	private ListView mListView;

	/**
	 * Starts empty, so the first load receives "" as its filter.
	 */
	private String mSearchText = "";

	private MenuItem mSearchItem;

	private SongsCallbacks mCallback;

	private LoaderManager mLoaderMgr;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Unknown IDs return null.
		Loader<Cursor> loader = null;
		switch (id) {
		case LOAD_SONGS:
			loader = new SongsLoader(sContext, mSearchText);
			break;
		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		switch (id) {
		case LOAD_SONGS:
			mSongsAdapter.swapCursor(cursor);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		switch (id) {
		case LOAD_SONGS:
			// Drops the adapter's cursor while the loader's data is being reset, so the list stops
			// reading it.
			mSongsAdapter.swapCursor(null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView's default handling; filtering already
		// happens on each text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Must be stored before restartLoader, because that call runs onCreateLoader, which reads
		// mSearchText.
		mSearchText = newText;
		// mLoaderMgr is set in onCreate; before then the text is only stored.
		if (null != this.mLoaderMgr) {
			this.mLoaderMgr.restartLoader(LOAD_SONGS, null, this);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mSongsAdapter = new SongsAdapter(getActivity());
		mLoaderMgr = getLoaderManager();
		// initLoader reuses an existing loader with this ID if there is one, so results can
		// survive a configuration change.
		mLoaderMgr.initLoader(LOAD_SONGS, null, this);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_main, null, false);

		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setAdapter(mSongsAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checked at attach time so that onItemClick can rely on mCallback.
		if (!(activity instanceof SongsCallbacks))
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		sContext = activity.getApplicationContext();
		mCallback = (SongsCallbacks) activity;
	}

	public Typeface getDefaultTypeface() {
		return mTypeface;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects the adapter's rows to be SongItemView instances, whose models supply
		// the title, artist and path.
		SongItemView itemView = (SongItemView) view;
		mCallback.onSongSelected(itemView.getSongModel().Title,
								 itemView.getSongModel().Artist,
								 itemView.getSongModel().FilePath);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_songs, menu);
		this.mSearchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		// Every change to the query text from now on calls onQueryTextChange.
		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Returns true when the back press was used to collapse an expanded search view, and false to
	 * let the host handle it. mSearchItem is set in onCreateOptionsMenu.
	 */
	public boolean onBackPressed() {
		if (this.mSearchItem.isActionViewExpanded()) {
			mSearchItem.collapseActionView();
			return true;
		}
		return false;
	}

	/**
	 * Implemented by the hosting activity to receive the selected song.
	 */
	public interface SongsCallbacks {

		/**
		 * Called with fields taken from the tapped row's SongModel.
		 */
		public void onSongSelected(String title, String artist, String filePath);
	}
}
