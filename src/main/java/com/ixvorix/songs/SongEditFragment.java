/*
 * Lets the user pick a start and end time in one song, preview that span and save it as a new
 * sound. View setup prepares a MediaPlayer to learn the duration, which bounds both seek bars;
 * play seeks to the start bar and posts mStopAtEnd to pause at the end bar. Save opens
 * SaveRingtoneOptions, whose onSave callback asks SongCutter for the clip, registers it in
 * MediaStore and shows AfterSaveDialog. onDestroyView releases the player, so nothing may use it
 * afterwards.
 */
package com.ixvorix.songs;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvorix.R;

import java.io.File;
import java.io.IOException;

public class SongEditFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, SaveRingtoneOptions.Callbacks {

	public static final String SONG_FILE_PATH = "song_file_path";
	public static final String SONG_TITLE = "song_title";
	public static final String SONG_ARTIST = "song_artist";

	private String mFilePath;
	private String mTitle;
	private String mArtist;

	private SeekBar mStartSeekBar;
	private SeekBar mEndSeekBar;
	private TextView mStartText;
	private TextView mEndText;

	private MediaPlayer mPlayer;
	private final Handler mHandler = new Handler();
	/**
	 * Pauses playback once the chosen end is reached; stop removes it again so a pending pause
	 * from an earlier play can't cut a later one short.
	 */
	private final Runnable mStopAtEnd = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		mFilePath = args.getString(SONG_FILE_PATH);
		mTitle = args.getString(SONG_TITLE);
		mArtist = args.getString(SONG_ARTIST);

		View view = inflater.inflate(R.layout.fragment_song_edit, container, false);
		((TextView) view.findViewById(R.id.txtArtist)).setText(mArtist);
		mStartSeekBar = (SeekBar) view.findViewById(R.id.seekStart);
		mEndSeekBar = (SeekBar) view.findViewById(R.id.seekEnd);
		mStartText = (TextView) view.findViewById(R.id.txtStart);
		mEndText = (TextView) view.findViewById(R.id.txtEnd);
		view.findViewById(R.id.btnPlay).setOnClickListener(this);
		view.findViewById(R.id.btnSave).setOnClickListener(this);

		int duration = 0;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFilePath);
			// Prepared synchronously because the duration is needed right away; on failure the
			// duration stays 0, both bars collapse to 0:00 and play is disabled.
			mPlayer.prepare();
			duration = mPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.song_open_failed, Toast.LENGTH_SHORT).show();
			view.findViewById(R.id.btnPlay).setEnabled(false);
		}
		mStartSeekBar.setMax(duration);
		mEndSeekBar.setMax(duration);
		mEndSeekBar.setProgress(duration);
		// Sets the time labels by hand, since the listeners are attached only afterwards; with a
		// 10000 ms song the end label reads 0:10.
		onProgressChanged(mStartSeekBar, 0, false);
		onProgressChanged(mEndSeekBar, duration, false);
		mStartSeekBar.setOnSeekBarChangeListener(this);
		mEndSeekBar.setOnSeekBarChangeListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		TextView timeText = seekBar == mStartSeekBar ? mStartText : mEndText;
		// Minutes and zero-padded seconds, dropping the milliseconds: 75500 ms gives 1:15.
		timeText.setText(String.format("%d:%02d", progress / 60000, progress / 1000 % 60));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnPlay) {
			if (mPlayer.isPlaying()) {
				stop();
			} else {
				int start = mStartSeekBar.getProgress();
				mPlayer.seekTo(start);
				mPlayer.start();
				// The pause is due after the span's length in milliseconds; an end bar at or
				// before the start gives a delay of zero or less, so the pause is due at once.
				mHandler.postDelayed(mStopAtEnd, mEndSeekBar.getProgress() - start);
			}
		} else {
			stop();
			// Playback is stopped first; the file name and title seed the options dialog, and this
			// fragment receives the user's choice in onSave.
			new SaveRingtoneOptions(new File(mFilePath).getName(), mTitle, getActivity(), this).show();
		}
	}

	@Override
	public void onSave(String path, String title, int type) {
		// The cut uses the bars as they stand when the dialog is confirmed; a null mime type means
		// nothing was written, so no MediaStore row is made.
		String mimeType = SongCutter.cut(mFilePath, path, mStartSeekBar.getProgress(), mEndSeekBar.getProgress());
		if (mimeType == null) {
			Toast.makeText(getActivity(), R.string.cut_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, mArtist);
		values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
		// Types as SaveRingtoneOptions numbers them: 0 ringtone, 1 notification, 2 alarm, 3 music
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 0);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 1);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == 2);
		values.put(MediaStore.Audio.Media.IS_MUSIC, type == 3);
		getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		new AfterSaveDialog(path, type, getActivity()).show();
	}

	private void stop() {
		mHandler.removeCallbacks(mStopAtEnd);
		if (mPlayer.isPlaying())
			mPlayer.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stop();
		mPlayer.release();
		mPlayer = null;
	}
}
