/*
 * Checks the save options dialog that SaveRingtoneOptions opens for a song file: the name its
 * filename field starts with, when its error line shows, and which path and type reach the save
 * callback after OK. Each test opens the dialog through show and confirms it through ok. Both act
 * on the latest dialog Robolectric recorded, so ok must follow show.
 */
package com.ixvorix.songs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvorix.MApplication;
import com.ixvorix.MainActivity;
import com.ixvorix.R;
import com.ixvorix.TestHelper;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveRingtoneOptionsTest {
	/**
	 * Set by the save callback, and left null and 0 unless OK leads to a save.
	 */
	private String mSavedPath;
	private int mSavedType;

	private View show(MainActivity activity, String songFile) {
		new SaveRingtoneOptions(songFile, "Title", activity, (path, title, type) -> {
			mSavedPath = path;
			mSavedType = type;
		}).show();
		return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
	}

	private void ok() {
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	@Test
	public void knownExtensionIsKeptAndAnExistingFileInTheTypesFolderShowsTheError() throws IOException {
		MainActivity activity = TestHelper.start(true);
		// The dialog starts on the ringtone folder, so a file of the same name already there makes
		// the error line visible.
		new File(MApplication.RINGTONE_PATH + "song.mp3").createNewFile();
		View view = show(activity, "song.mp3");
		assertEquals("song", ((EditText) view.findViewById(R.id.filename)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.txtError).getVisibility());

		Spinner types = (Spinner) view.findViewById(R.id.typeSpinner);
		// Calls the spinner listener directly with position 3. The expected path shows this choice
		// targets the music folder, which holds no song.mp3, so the error hides.
		types.getOnItemSelectedListener().onItemSelected(types, null, 3, 3);
		assertEquals(View.GONE, view.findViewById(R.id.txtError).getVisibility());
		ok();
		assertEquals(MApplication.MUSIC_PATH + "song.mp3", mSavedPath);
		assertEquals(3, mSavedType);
	}

	@Test
	public void aacExtensionIsKnownToo() {
		View view = show(TestHelper.start(true), "song.aac");
		assertEquals("song", ((EditText) view.findViewById(R.id.filename)).getText().toString());
		ok();
		assertEquals(MApplication.RINGTONE_PATH + "song.aac", mSavedPath);
	}

	@Test
	public void unknownExtensionSavesTheNameAsTyped() {
		View view = show(TestHelper.start(true), "song.xyz");
		assertEquals("song.xyz", ((EditText) view.findViewById(R.id.filename)).getText().toString());
		ok();
		// Unlike the known extensions above, this one yields the bare name with no folder, and
		// type 0.
		assertEquals("song.xyz", mSavedPath);
		assertEquals(0, mSavedType);
	}
}
