/*
 * Builds a dialog in which the user picks a file name, a title and one of four types for saving
 * audio; the type selects the target folder. The name is checked against existing files while it
 * is typed and whenever the type changes, and only an error text is shown. OK passes path, title
 * and type index to Callbacks. With a recognised extension the name is shown without it and the
 * full path is rebuilt on save; otherwise the raw typed name is passed.
 */
package com.ixvorix.songs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvorix.MApplication;
import com.ixvorix.R;
import com.ixvorix.Utils;

import java.io.File;
import java.util.ArrayList;

public class SaveRingtoneOptions implements TextWatcher {

	private final TextView mErrorText;
	private final EditText mTitleEdit;

	private EditText mFileNameEdit;
	private Spinner mTypeSpinner;
	private MaterialDialog mSaveOptionsDialog;
	private String mTargetPath;
	private ArrayList<String> mTypeArray;
	private int mSelectedType;

	private String mExtension;
	/**
	 * True only when the default name ends in one of the listed audio extensions, compared
	 * case-insensitively.
	 */
	private boolean mIsValidExt;

	private Callbacks mCallbacks;

	public SaveRingtoneOptions(String defaultName, String title,
							   Activity activity, Callbacks callbacks) {

		// The extension is kept even when unrecognised, because validation still appends it.
		mExtension = Utils.getExtensionFromFilename(defaultName);
		String ext = mExtension.toLowerCase();
		if ( ext.equals(".mp3") || ext.equals(".aac") ||
				ext.equals(".wav") || ext.equals(".amr" ) ||
				ext.equals(".m4a") || ext.equals(".3gp") ||
				ext.equals(".3gpp") ) {
			mIsValidExt = true;
			defaultName = Utils.getPlainFilename(defaultName);
		}

		mCallbacks = callbacks;

		mSaveOptionsDialog = new MaterialDialog.Builder(activity)
				.customView(R.layout.file_save, false)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.positiveColor(activity.getResources().getColor(R.color.colorPrimaryDark))
				.negativeColor(activity.getResources().getColor(R.color.colorPrimaryDark))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// A recognised extension yields folder + name + extension; otherwise only
						// the typed name goes out, with no folder added.
						if ( mIsValidExt )
							mCallbacks.onSave(getTargetPath(),
									mTitleEdit.getText().toString(), mSelectedType);
						else
							mCallbacks.onSave(mFileNameEdit.getText().toString(),
									mTitleEdit.getText().toString(), mSelectedType);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						//Do nothing
					}
				})
				.build();

		View view = mSaveOptionsDialog.getCustomView();

		// Order must match the positions handled in onItemSelected, since the position doubles as
		// the saved type.
		mTypeArray = new ArrayList<String>();
		mTypeArray.add(activity.getResources().
				getString(R.string.type_ringtone));
		mTypeArray.add(activity.getResources().
				getString(R.string.type_notification));
		mTypeArray.add(activity.getResources().
				getString(R.string.type_alarm));
		mTypeArray.add(activity.getResources().
				getString(R.string.type_music));

		mErrorText = (TextView) view.findViewById(R.id.txtError);
		mErrorText.setVisibility(View.GONE);

		// Matches the spinner's first entry and must be set before setText below, which triggers
		// the first validation.
		mTargetPath = MApplication.RINGTONE_PATH;

		mFileNameEdit = (EditText) view.findViewById(R.id.filename);
		// The listener is added before the text is set, so the default name is validated at once.
		mFileNameEdit.addTextChangedListener(this);
		mFileNameEdit.setText(defaultName);
		mTitleEdit = (EditText) view.findViewById(R.id.title);
		mTitleEdit.setText(title);

		ArrayAdapter<String> typeSpinnerAdapter = new ArrayAdapter<String>(
				activity,
				android.R.layout.simple_spinner_item,
				mTypeArray);
		typeSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		mTypeSpinner = (Spinner) view.findViewById(R.id.typeSpinner);
		mTypeSpinner.setAdapter(typeSpinnerAdapter);

		mTypeSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		validateTargetPath(charSequence);
	}

	private void validateTargetPath(CharSequence sequence) {
		// Plain string joining, e.g. RINGTONE_PATH + "bell" + ".mp3"; an existing file only
		// reveals the error and does not block OK.
		File file = new File(mTargetPath + sequence + mExtension);
		if (file.exists()) {
			mErrorText.setVisibility(View.VISIBLE);
		} else {
			mErrorText.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	public void show() {
		this.mSaveOptionsDialog.show();
	}

	public void dismiss() {
		this.mSaveOptionsDialog.dismiss();
	}

	public String getTargetPath() {
		StringBuilder path = new StringBuilder(mTargetPath);
		path.append(mFileNameEdit.getEditableText().toString());
		path.append(mExtension);
		return path.toString();
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			// Positions beyond 3 keep the previous folder while still changing the type.
			mSelectedType = pos;
			switch (mSelectedType) {
			case 0:
				mTargetPath = MApplication.RINGTONE_PATH;
				break;
			case 1:
				mTargetPath = MApplication.NOTIFICATIONS_PATH;
				break;
			case 2:
				mTargetPath = MApplication.ALARM_PATH;
				break;
			case 3:
				mTargetPath = MApplication.MUSIC_PATH;
				break;
			default:
				break;
			}
			// The same name may already exist in the newly chosen folder, so it is checked again.
			validateTargetPath(mFileNameEdit.getText());
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	public interface Callbacks {
		void onSave(String path, String title, int type);
	}
}
