/*
 * Builds the dialog shown after an audio file is saved, which offers to make the file a default
 * system sound, share it, or delete it. The constructor looks up the song with
 * SongModel.getSongInfo and builds a MediaStore content URI from its ID. It then wires all three
 * buttons to that URI. If the lookup fails, only a toast appears and no dialog is built, so show()
 * does nothing. The type argument chooses the Set action: 0 ringtone, 1 notification, 2 alarm, 3
 * hides the button.
 */
package com.ixvorix.songs;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvorix.R;

import java.io.File;

public class AfterSaveDialog {

	private Uri mUri;
	private int mType;

	private Button mSetButton;
	private Button mShareButton;
	private Button mDeleteButton;

	private MaterialDialog mDialog = null;
	private Activity mActivity;

	public AfterSaveDialog(final String filePath, int type, Activity activity) {
		mActivity = activity;
		String id = null;
		SongModel sm = SongModel.getSongInfo(activity, filePath);
		if (null != sm)
			id = sm.SongID.toString();
		// id is null when the song info could not be loaded
		if (id == null) {
			if (null != mActivity) {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.after_save_load_info_failed),
						Toast.LENGTH_SHORT).show();
			}
		} else {

			// Appends the song ID to the MediaStore audio collection URI for the file's volume, so
			// ID 42 gives a URI ending in /42. Set, Share and Delete all act on this URI.
			mUri = Uri.withAppendedPath(MediaStore.Audio.Media.
					getContentUriForPath(filePath), id);

			mType = type;

			// autoDismiss(false) keeps the dialog open after Set or Share is pressed; only the
			// Delete handler dismisses it.
			mDialog = new MaterialDialog.Builder(activity)
					.customView(R.layout.after_save, false)
					.autoDismiss(false)
					.build();

			View view = mDialog.getCustomView();

			mSetButton = (Button) view.findViewById(R.id.btnSet);
			mShareButton = (Button) view.findViewById(R.id.btnShare);
			mDeleteButton = (Button) view.findViewById(R.id.btnDelete);

			// A type outside 0–3 keeps the layout's own button text, and a click then does nothing
			// because index stays -1.
			if (mType == 3) {
				// Hide "Set" button
				mSetButton.setVisibility(View.GONE);
			} else if (mType == 0) {
				mSetButton.setText(R.string.set_default_ringtone);
			} else if (mType == 1) {
				mSetButton.setText(R.string.set_default_notification);
			} else if (mType == 2) {
				mSetButton.setText(R.string.set_default_alarm);
			}

			mSetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// -1 means no sound type was chosen, and the check below then skips the
					// settings call and the toast.
					int index = -1;
					int msgId = -1;
					switch (mType) {
						case 0:
							index = RingtoneManager.TYPE_RINGTONE;
							msgId = R.string.ringtone_success;
							break;
						case 1:
							index = RingtoneManager.TYPE_NOTIFICATION;
							msgId = R.string.notification_success;
							break;
						case 2:
							index = RingtoneManager.TYPE_ALARM;
							msgId = R.string.alarm_success;
							break;
						default:
							break;
					}
					if (-1 != index) {
						// Makes the saved file the system default for the chosen sound type,
						// referenced through its content URI rather than its path.
						RingtoneManager.setActualDefaultRingtoneUri(mActivity,
								index,
								mUri);
						if (msgId != -1) {
							Toast.makeText(mActivity, msgId,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			mShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("audio/*");
					// The stream is the content URI, not the file path.
					shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);

					// Start the "chooser" dialog
					mActivity.startActivity(Intent.createChooser(
							shareIntent,
							mActivity.getResources().getString(
									(R.string.share_sound_file))));
				}
			});

			mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the MediaStore row first, then the file on disk. Neither result is
					// checked, and the dialog closes either way.
					mActivity.getContentResolver().delete(mUri, null, null);
					new File(filePath).delete();
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * mDialog stays null when the song info could not be loaded, so this call is then a no-op.
	 */
	public void show() {
		if (null != mDialog) {
			mDialog.show();
		}
	}
}
