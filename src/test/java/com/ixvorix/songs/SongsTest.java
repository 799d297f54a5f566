/*
 * Drives the songs tab of MainActivity against a media store filled in startWithSongs, covering
 * listing and search, opening a song's edit screen and leaving it, and playing a chosen part. Each
 * test begins from the two-song list that the setup waits for. Private fields of the page and the
 * edit fragment are read by reflection.
 */
package com.ixvorix.songs;

import static com.ixvorix.TestHelper.click;
import static com.ixvorix.TestHelper.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvorix.MainActivity;
import com.ixvorix.R;
import com.ixvorix.TestHelper;
import com.ixvorix.fragments.ViewPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SongsTest {

	/**
	 * Set anew before each test; mList is the first page's list as found at start.
	 */
	private MainActivity mActivity;
	private ListView mList;

	/** Launches with two songs and a notification sound in the media store. */
	@Before
	public void startWithSongs() {
		mActivity = TestHelper.start(true);
		TestHelper.addSound("Yesterday", "The Beatles", "/music/yesterday.mp3", MediaStore.Audio.Media.IS_MUSIC);
		TestHelper.addSound("Hey Jude", "The Beatles", "/music/hey_jude.mp3", MediaStore.Audio.Media.IS_MUSIC);
		// A notification sound, so the wait below for two rows shows that only music is listed.
		TestHelper.addSound("Beep", "Phone", "/system/beep.ogg", MediaStore.Audio.Media.IS_NOTIFICATION);
		mList = list(TestHelper.page(mActivity, 0));
		// Rows load asynchronously, so without this wait tests would see an empty list.
		TestHelper.until(() -> mList.getCount() == 2);
	}

	@Test
	public void songsTabListsTheMusicByTitleAndSearchFiltersIt() {
		// Row 0 is "Hey Jude" although it was added second, so the list is ordered by title.
		SongItemView first = (SongItemView) mList.getAdapter().getView(0, null, mList);
		assertEquals("Hey Jude", first.getSongModel().Title);
		assertEquals("The Beatles", ((TextView) first.findViewById(R.id.txtArtist)).getText().toString());
		// addSound was given no album, so "Album" comes from TestHelper.
		assertEquals("Album", ((TextView) first.findViewById(R.id.txtAlbum)).getText().toString());

		MenuItem searchItem = ReflectionHelpers.getField(TestHelper.page(mActivity, 0), "mSearchItem");
		SearchView search = (SearchView) searchItem.getActionView();
		// Passing false applies the query without submitting it. "yes" matches only "Yesterday",
		// and the filter also runs asynchronously, hence the wait.
		search.setQuery("yes", false);
		TestHelper.until(() -> mList.getCount() == 1
				&& ((SongItemView) mList.getAdapter().getView(0, null, mList)).getSongModel().Title.equals("Yesterday"));
	}

	@Test
	public void openingASongShowsItsEditScreenAndBackOrUpReturns() {
		// Under title ordering, row 1 is "Yesterday".
		click(mList, 1);
		assertEquals("Yesterday", mActivity.getSupportActionBar().getTitle());
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof SongEditFragment);
		assertEquals("The Beatles", ((TextView) mActivity.findViewById(R.id.txtArtist)).getText().toString());

		shadowOf(mActivity).clickMenuItem(android.R.id.home);
		TestHelper.idle();
		assertEquals("RingtoneMe", mActivity.getSupportActionBar().getTitle());
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof ViewPagerFragment);

		// After the edit screen replaced the pager, the list is looked up again from the page
		// instead of reusing mList.
		click(list(TestHelper.page(mActivity, 0)), 0);
		mActivity.onBackPressed();
		TestHelper.idle();
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof ViewPagerFragment);
	}

	@Test
	public void editScreenPlaysThePartFromStartToEndAndStopsOnSecondPress() {
		click(mList, 0);
		SongEditFragment edit = (SongEditFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
		SeekBar start = (SeekBar) mActivity.findViewById(R.id.seekStart);
		SeekBar end = (SeekBar) mActivity.findViewById(R.id.seekEnd);
		// The seek bars count milliseconds, so a max of 10000 shows as "0:10" in minutes and
		// seconds.
		assertEquals(10000, end.getMax());
		assertEquals("0:10", ((TextView) mActivity.findViewById(R.id.txtEnd)).getText().toString());
		start.setProgress(2000);
		end.setProgress(5000);
		assertEquals("0:02", ((TextView) mActivity.findViewById(R.id.txtStart)).getText().toString());

		MediaPlayer player = ReflectionHelpers.getField(edit, "mPlayer");
		mActivity.findViewById(R.id.btnPlay).performClick();
		TestHelper.idle();
		assertTrue(player.isPlaying());
		// Play seeks to the start bar's 2000 ms before playing.
		assertEquals(2000, player.getCurrentPosition());
		mActivity.findViewById(R.id.btnPlay).performClick();
		assertFalse(player.isPlaying());

		mActivity.findViewById(R.id.btnPlay).performClick();
		// Idling the 3000 ms between start 2000 and end 5000 lets playback stop by itself at the
		// end mark.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
	}
}
