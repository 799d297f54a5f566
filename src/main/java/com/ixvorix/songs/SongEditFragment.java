package com.ixvorix.songs;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvorix.R;

import java.io.IOException;

public class SongEditFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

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
			mPlayer.prepare();
			duration = mPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mStartSeekBar.setMax(duration);
		mEndSeekBar.setMax(duration);
		mEndSeekBar.setProgress(duration);
		onProgressChanged(mStartSeekBar, 0, false);
		onProgressChanged(mEndSeekBar, duration, false);
		mStartSeekBar.setOnSeekBarChangeListener(this);
		mEndSeekBar.setOnSeekBarChangeListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		TextView timeText = seekBar == mStartSeekBar ? mStartText : mEndText;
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
				mHandler.postDelayed(mStopAtEnd, mEndSeekBar.getProgress() - start);
			}
		}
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
