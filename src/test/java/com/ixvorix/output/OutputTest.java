/*
 * Drives the Output tab through its folder list: opening a folder, filtering it by search, playing
 * and stopping a file, and the long-press dialog's set, share and delete actions. Setup inserts
 * media rows through TestHelper and waits on the background loaders with until, so each test
 * begins inside the Ringtones folder with the up row and one file. It also checks how a media
 * row's four flags map to a single type number.
 */
package com.ixvorix.output;

import static com.ixvorix.TestHelper.click;
import static com.ixvorix.TestHelper.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvorix.MApplication;
import com.ixvorix.MainActivity;
import com.ixvorix.R;
import com.ixvorix.TestHelper;
import com.ixvorix.songs.AfterSaveDialog;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OutputTest {
	private MainActivity mActivity;
	private Fragment mOutput;
	private ListView mList;
	private String mRingPath;

	/** Launches with two saved sounds and opens the Output tab's Ringtones folder. */
	@Before
	public void openRingtones() throws IOException {
		mActivity = TestHelper.start(true);
		mRingPath = MApplication.RINGTONE_PATH + "ring.mp3";
		// The ringtone file is created empty on disk, so the delete action has a real file to
		// remove; its media row supplies the title and type.
		new File(mRingPath).createNewFile();
		TestHelper.addSound("Ring", "Me", mRingPath, MediaStore.Audio.Media.IS_RINGTONE);
		TestHelper.addSound("Song", "Me", MApplication.MUSIC_PATH + "song.mp3", MediaStore.Audio.Media.IS_MUSIC);
		((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(1);
		mOutput = TestHelper.page(mActivity, 1);
		mList = list(mOutput);
		// The Output root lists four rows, Ringtones first.
		assertEquals(4, mList.getCount());
		assertEquals("Ringtones", mList.getAdapter().getItem(0));
		click(mList, 0);
		// Opening a folder loads in the background; two rows means the up row plus the one
		// ringtone, since the music row lives in another folder.
		TestHelper.until(() -> mList.getCount() == 2);
	}

	private FileExplorerItemView row(int position) {
		// Builds a fresh row view on each call, so it reflects the adapter's current data rather
		// than an earlier view.
		return (FileExplorerItemView) mList.getAdapter().getView(position, null, mList);
	}

	@Test
	public void folderListsItsFilesWithTypeUnderTheUpRowAndSearchFilters() {
		assertEquals("UP", mList.getAdapter().getView(0, null, mList).getTag());
		assertEquals("Ring", row(1).getFileExplorerModel().Title);
		assertEquals(0, row(1).getFileExplorerModel().Type);

		// The search item is a private field, read by reflection so a query can be typed as the
		// user would.
		MenuItem searchItem = ReflectionHelpers.getField(mOutput, "mSearchItem");
		((SearchView) searchItem.getActionView()).setQuery("zzz", false);
		// A query that matches no title leaves only the up row.
		TestHelper.until(() -> mList.getCount() == 1);

		click(mList, 0);
		assertEquals(4, mList.getCount());
	}

	@Test
	public void modelMapsTheMediaStoreFlagsToTheType() {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "artist", "album", "title", "_data",
				"is_music", "is_ringtone", "is_notification", "is_alarm"});
		// Columns go is_music, is_ringtone, is_notification, is_alarm; the first row has both
		// music and ringtone set and must come out as music (3), and a row with no flag must give
		// -1.
		int[][] flags = {{1, 1, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}};
		for (int[] f : flags)
			cursor.addRow(new Object[]{1, "a", "b", "t", "/p", f[0], f[1], f[2], f[3]});
		int[] types = {3, 0, 1, 2, -1};
		for (int type : types) {
			cursor.moveToNext();
			assertEquals(type, FileExplorerModel.cursorToFXModel(cursor, mActivity).Type);
		}
	}

	@Test
	public void tappingAFilePlaysItWithThePauseIconAndTappingAgainStops() {
		click(mList, 1);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.imgPlayPause).getVisibility());
		click(mList, 1);
		assertEquals(View.GONE, row(1).findViewById(R.id.imgPlayPause).getVisibility());
	}

	@Test
	public void tappingAFileThatCannotBeOpenedStartsNoPlayback() {
		ShadowMediaPlayer.addException(DataSource.toDataSource(mRingPath), new IOException("unreadable"));
		// Opening this path now throws, and ASSERT makes any player call in an invalid state fail
		// the test, so the tap must stop using the player after the failed open.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		click(mList, 1);
		assertEquals(View.GONE, row(1).findViewById(R.id.imgPlayPause).getVisibility());
	}

	@Test
	public void afterSaveDialogSetsSharesAndDeletes() {
		mList.getOnItemLongClickListener().onItemLongClick(mList, row(1), 1, 0);
		View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
		// A file typed as ringtone gets the set-default label.
		assertEquals(mActivity.getString(R.string.set_default_ringtone), ((Button) dialog.findViewById(R.id.btnSet)).getText());
		dialog.findViewById(R.id.btnSet).performClick();
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE);
		// The stored default points at the file's media row, whose id is 1 as the first row
		// inserted.
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(mRingPath) + "/1", uri.toString());
		assertEquals(mActivity.getString(R.string.ringtone_success), ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share wraps an intent in a chooser, streaming the same media URI that was set as
		// default.
		assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

		dialog.findViewById(R.id.btnDelete).performClick();
		assertFalse(new File(mRingPath).exists());
		// After the delete, the list reloads down to the up row alone.
		TestHelper.until(() -> mList.getCount() == 1);
	}

	@Test
	public void afterSaveDialogHasNoSetForMusicAndToastsForAFileTheMediaStoreDoesNotKnow() {
		new AfterSaveDialog(MApplication.MUSIC_PATH + "song.mp3", 3, mActivity).show();
		View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
		// Music has no default to set, so the set button is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnSet).getVisibility());

		View row = row(1);
		mActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		// The row is built before every media row is removed; clearing shown dialogs lets the null
		// check prove that no dialog opened after the failed lookup.
		ShadowDialog.reset();
		mList.getOnItemLongClickListener().onItemLongClick(mList, row, 1, 0);
		assertEquals(mActivity.getString(R.string.after_save_load_info_failed), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
