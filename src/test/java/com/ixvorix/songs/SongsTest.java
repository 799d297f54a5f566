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

	private MainActivity startWithSongs() {
		MainActivity activity = TestHelper.start(true);
		TestHelper.addSound("Yesterday", "The Beatles", "/music/yesterday.mp3", MediaStore.Audio.Media.IS_MUSIC);
		TestHelper.addSound("Hey Jude", "The Beatles", "/music/hey_jude.mp3", MediaStore.Audio.Media.IS_MUSIC);
		TestHelper.addSound("Beep", "Phone", "/system/beep.ogg", MediaStore.Audio.Media.IS_NOTIFICATION);
		return activity;
	}

	@Test
	public void songsTabListsTheMusicByTitleAndSearchFiltersIt() {
		MainActivity activity = startWithSongs();
		final ListView list = list(TestHelper.page(activity, 0));
		TestHelper.until(() -> list.getCount() == 2);
		SongItemView first = (SongItemView) list.getAdapter().getView(0, null, list);
		assertEquals("Hey Jude", first.getSongModel().Title);
		assertEquals("The Beatles", ((TextView) first.findViewById(R.id.txtArtist)).getText().toString());
		assertEquals("Album", ((TextView) first.findViewById(R.id.txtAlbum)).getText().toString());

		MenuItem searchItem = ReflectionHelpers.getField(TestHelper.page(activity, 0), "mSearchItem");
		SearchView search = (SearchView) searchItem.getActionView();
		search.setQuery("yes", false);
		TestHelper.until(() -> list.getCount() == 1
				&& ((SongItemView) list.getAdapter().getView(0, null, list)).getSongModel().Title.equals("Yesterday"));
	}

	@Test
	public void openingASongShowsItsEditScreenAndBackOrUpReturns() {
		MainActivity activity = startWithSongs();
		final ListView list = list(TestHelper.page(activity, 0));
		TestHelper.until(() -> list.getCount() == 2);
		click(list, 1);
		assertEquals("Yesterday", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof SongEditFragment);
		assertEquals("The Beatles", ((TextView) activity.findViewById(R.id.txtArtist)).getText().toString());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		TestHelper.idle();
		assertEquals("RingtoneMe", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof ViewPagerFragment);

		click(list(TestHelper.page(activity, 0)), 0);
		activity.onBackPressed();
		TestHelper.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof ViewPagerFragment);
	}

	@Test
	public void editScreenPlaysThePartFromStartToEndAndStopsOnSecondPress() {
		MainActivity activity = startWithSongs();
		final ListView list = list(TestHelper.page(activity, 0));
		TestHelper.until(() -> list.getCount() == 2);
		click(list, 0);
		SongEditFragment edit = (SongEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
		SeekBar start = (SeekBar) activity.findViewById(R.id.seekStart);
		SeekBar end = (SeekBar) activity.findViewById(R.id.seekEnd);
		assertEquals(10000, end.getMax());
		assertEquals("0:10", ((TextView) activity.findViewById(R.id.txtEnd)).getText().toString());
		start.setProgress(2000);
		end.setProgress(5000);
		assertEquals("0:02", ((TextView) activity.findViewById(R.id.txtStart)).getText().toString());

		MediaPlayer player = ReflectionHelpers.getField(edit, "mPlayer");
		activity.findViewById(R.id.btnPlay).performClick();
		TestHelper.idle();
		assertTrue(player.isPlaying());
		assertEquals(2000, player.getCurrentPosition());
		activity.findViewById(R.id.btnPlay).performClick();
		assertFalse(player.isPlaying());

		activity.findViewById(R.id.btnPlay).performClick();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertFalse(player.isPlaying());
	}
}
