package com.ixvorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as Android does, with the media-store stand-in, and drives its lists. */
public class TestHelper {

    /** Mounts storage (or not) before MApplication starts, registers the media store and launches MainActivity. */
    public static MainActivity start(boolean mounted) {
        // Must be set before the app starts, since the application loads lazily on launch.
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        // MediaStore content URIs use the "media" authority, so queries and inserts reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Every player source reports a length of 10000 ms, so the edit screen's bars run from 0
        // to 10000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted, such as loader starts.
        idle();
        return activity;
    }

    public static Uri addSound(String title, String artist, String path, String typeColumn) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        // Sets one type flag to 1; the other flags stay unset.
        values.put(typeColumn, 1);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the loaders' background work has made the condition true. */
    public static void until(BooleanSupplier condition) {
        // Tries up to 500 times with a 10 ms sleep, about 5 s, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The fragment that the pager shows at the position. */
    public static Fragment page(MainActivity activity, int position) {
        // The pager lives in the fragment inside mainContent, and FragmentPagerAdapter tags its
        // pages "android:switcher:<pager id>:<position>".
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    public static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** Taps a row as the user does; returns the row's view. */
    public static View click(ListView list, int position) {
        // Builds a fresh row from the adapter rather than using the one on screen.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return row;
    }
}
