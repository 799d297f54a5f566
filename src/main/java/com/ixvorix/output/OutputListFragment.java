/*
 * Shows a fixed list of four output folders and, once one is tapped, swaps the same ListView to a
 * cursor-backed list of that folder's files, filtered by the search text and reloaded through the
 * LoaderManager. Tapping a file plays it on one shared MediaPlayer, tapping the playing row again
 * pauses it, and row 0 of the file list leads back to the folders. Long-pressing a file pauses
 * playback and opens AfterSaveDialog for it. Playback state is cleared on every pause, completion
 * and folder change, and the player is released in onDestroy.
 */
package com.ixvorix.output;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvorix.MApplication;
import com.ixvorix.R;
import com.ixvorix.songs.AfterSaveDialog;

import java.io.File;
import java.io.IOException;

public class OutputListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = "OutputListFragment";

	/**
	 * Loader id for the file list; it is the only id for which onCreateLoader builds a loader.
	 */
	private final static int LOAD_CONTENT = 0;

	/**
	 * Set in onAttach to the application context and used to build each loader; being static, it
	 * is shared by every instance.
	 */
	private static Context sContext = null;

	private ListView mListView;

	private LoaderManager mLoaderMgr;

	private MenuItem mSearchItem;

	/**
	 * Starts empty, so the first load is unfiltered; every query change overwrites it.
	 */
	private String mSearchText = "";

	private ArrayAdapter<String> mFoldersAdapter;

	private FileExplorerAdapter mFileExplorerAdapter;

	/**
	 * Chosen from the folder row tapped in onItemClick and passed to each new loader.
	 */
	private String mCurFolder;

	/**
	 * Decides which adapter the ListView holds and how click positions are read.
	 */
	private boolean mIsFoldersView;

	/**
	 * List position of the row now playing, or -1 for none; play compares it with the tapped
	 * position to spot a second tap on the same row.
	 */
	private int mCurPlayPosition = -1;
	private boolean mIsPlaying;
	private MediaPlayer mPlayer;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOAD_CONTENT:
			// The search text and folder are read only here, so a new filter or folder takes
			// effect only through restartLoader.
			loader = new FilesExplorerLoader(sContext, mSearchText, mCurFolder);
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
		case LOAD_CONTENT:
			mFileExplorerAdapter.swapCursor(cursor);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		switch (id) {
		case LOAD_CONTENT:
			// Drops the adapter's hold on the old cursor, which the loader is about to close.
			mFileExplorerAdapter.swapCursor(null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already happens on each text change, so submit is left to the SearchView's
		// default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		mSearchText = newText;
		// Restarts only once onCreate has stored the loader manager.
		if (null != this.mLoaderMgr) {
			this.mLoaderMgr.restartLoader(LOAD_CONTENT, null, this);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mIsFoldersView) {
			// Positions follow the order of the output_folders string array; for example position
			// 2 picks ALARM_PATH, and any other position keeps the previous folder.
			switch (position) {
			case 0:
				mCurFolder = MApplication.RINGTONE_PATH;
				break;
			case 1:
				mCurFolder = MApplication.NOTIFICATIONS_PATH;
				break;
			case 2:
				mCurFolder = MApplication.ALARM_PATH;
				break;
			case 3:
				mCurFolder = MApplication.MUSIC_PATH;
				break;
			default:
				break;
			}
			setFoldersViewEnabled(false);
		} else {
			// Row 0 of the file list is the way back, so it also stops whatever is playing.
			if (position == 0) {
				setFoldersViewEnabled(true);
				handlePause();
			} else {
				FileExplorerItemView itemView = (FileExplorerItemView) view;
				// play returns false for a second tap on the playing row or a failed prepare, so
				// the row is marked only when new playback began.
				boolean isPlaying = play(position, itemView.getFileExplorerModel().FilePath);
				if ( isPlaying) {
					mFileExplorerAdapter.setSongPlaying(position, itemView);
				}

			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Folder rows and row 0 carry no file, so those long presses are not consumed.
		if ( !mIsFoldersView && position != 0 ) {
			handlePause();
			FileExplorerItemView itemView = (FileExplorerItemView)view;
			FileExplorerModel model = itemView.getFileExplorerModel();
			new AfterSaveDialog(model.FilePath, model.Type, getActivity()).show();
			return true;
		}
		return false;
	}

	/**
	 * Fast scroll and the search menu exist only in the file view; entering it restarts the loader
	 * so the list shows the folder just chosen.
	 */
	private void setFoldersViewEnabled(boolean value) {
		if (value) {
			mListView.setFastScrollEnabled(false);
			setHasOptionsMenu(false);
			mListView.setAdapter(this.mFoldersAdapter);
			mIsFoldersView = true;
		} else {
			mListView.setFastScrollEnabled(true);
			mListView.setAdapter(this.mFileExplorerAdapter);
			setHasOptionsMenu(true);
			mLoaderMgr.restartLoader(LOAD_CONTENT, null, this);
			mIsFoldersView = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mFoldersAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.folder_item_view, R.id.txtFolderName);
		this.mFoldersAdapter.addAll(getResources().getStringArray(
				R.array.output_folders));
		this.mFileExplorerAdapter = new FileExplorerAdapter(getActivity());
		this.mLoaderMgr = getLoaderManager();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Every newly created view starts on the folder list.
		setFoldersViewEnabled(true);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		String name = activity.getLocalClassName();
		Log.d(TAG, name);
		sContext = activity.getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_output, menu);
		this.mSearchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Returns true when it consumed the back press by collapsing an expanded search field.
	 */
	public boolean onBackPressed() {
		if (this.mSearchItem.isActionViewExpanded()) {
			mSearchItem.collapseActionView();
			return true;
		}
		return false;
	}

	/**
	 * Pauses instead of stopping so the player can be reused, and clears the highlight and
	 * position so the next tap on any row starts afresh.
	 */
	private synchronized void handlePause() {
		if (null != mPlayer) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
		mFileExplorerAdapter.setSongPlaying(-1, null);
		mCurPlayPosition = -1;
		mIsPlaying = false;
	}

	/**
	 * Example: row 3 playing, tap row 5: prevPlayPos is 3, playback pauses, 3 differs from 5, so
	 * row 5 starts and true is returned; tapping row 5 again pauses and returns false.
	 */
	private synchronized boolean play(int position, String filePath) {
		boolean result = true;
		int prevPlayPos = mCurPlayPosition;
		if (mIsPlaying) {
			handlePause();
		}
		if (prevPlayPos == position) {
			result = false;
		} else {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			// Reset brings a reused player back to idle, where setDataSource is allowed.
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mPlayer.setDataSource(new File(filePath).getAbsolutePath());
				// Prepares synchronously, blocking until the file is ready; on IOException nothing
				// starts and false is returned.
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// Completion clears the state, so tapping the finished row plays it again.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public synchronized void onCompletion(MediaPlayer mediaPlayer) {
					handlePause();
				}
			});

			mIsPlaying = true;
			mPlayer.start();
			mCurPlayPosition = position;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		handlePause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mPlayer){
			// Nulled so a later play would build a new player.
			mPlayer.release();
			mPlayer = null;
		}
	}

	public interface SongsCallbacks {
		public void onSongSelected(String title, String artist, String filePath);
	}
}
