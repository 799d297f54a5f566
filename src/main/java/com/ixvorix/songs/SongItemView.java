/*
 * A checkable list row that shows one song's title, artist and album. Every constructor runs
 * initViews, which inflates song_item_view into this layout and binds the text views. setSongModel
 * stores the model and copies its fields into those views. The list's click handler reads the
 * model back through getSongModel.
 */
package com.ixvorix.songs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvorix.R;
import com.ixvorix.views.CheckableLinearLayout;

public class SongItemView extends CheckableLinearLayout {

	/**
	 * The model of the song contained in this view.
	 */
	private SongModel mSongModel;

	private TextView mTitle;

	private TextView mArtist;

	private TextView mAlbum;

	private TextView mType;

	private Context mContext;

	private Typeface mTypeFace;

	public SongItemView(Context context) {
		super(context);
		initViews(context);
	}

	public SongItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SongItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SongItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// attachToRoot is true, so the result is this layout itself and findViewById searches the
		// newly inflated children.
		View view = inflater.inflate(R.layout.song_item_view, this, true);
		mTitle = (TextView)view.findViewById(R.id.txtTitle);
		mArtist = (TextView)view.findViewById(R.id.txtArtist);
		mAlbum = (TextView)view.findViewById(R.id.txtAlbum);
	}

	private void adjustView() {
		// A null model leaves the texts as they were before the call.
		if ( mSongModel != null ) {
			mTitle.setText(mSongModel.Title);
			mArtist.setText(mSongModel.Artist);
			mAlbum.setText(mSongModel.Album);
		}
	}

	/**
	 * The text views are bound in the constructors, so this can be called any time after
	 * construction.
	 */
	public void setSongModel(SongModel songModel) {
		mSongModel = songModel;
		adjustView();
	}

	public SongModel getSongModel() {
		return  mSongModel;
	}
}
