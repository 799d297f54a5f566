/*
 * Launches the main activity under Robolectric and checks what a start sets up: the four output
 * folders, the two pager tabs, the storage toast, the menu actions and the cached analytics
 * trackers.
 */
package com.ixvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.analytics.Tracker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {

    @Test
    public void launchMakesTheFoldersAndShowsBothTabs() {
        // With storage mounted, every output folder is expected to exist by the time the activity
        // is shown.
        MainActivity activity = TestHelper.start(true);
        for (String folder : new String[]{MApplication.RINGTONE_PATH, MApplication.NOTIFICATIONS_PATH,
                MApplication.ALARM_PATH, MApplication.MUSIC_PATH})
            assertTrue(folder, new File(folder).isDirectory());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Tab titles come from the pager adapter, Songs first and Output second.
        assertEquals("Songs", pager.getAdapter().getPageTitle(0));
        assertEquals("Output", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void launchWithoutStorageToasts() {
        TestHelper.start(false);
        // Storage reported as removed should produce a toast asking the user to check it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please make sure"));
    }

    @Test
    public void menuOpensTheStorePageAboutUsWithTheVersionAndLicenses() {
        MainActivity activity = TestHelper.start(true);
        shadowOf(activity).clickMenuItem(R.id.action_review_us);
        // The review item must start a view intent for the app's store page rather than open a
        // dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ringtoneme", store.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_about_us);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) about.getCustomView().findViewById(R.id.aboutUsText)).getText().toString();
        // The about text has to begin with the app name and version line, read from the dialog's
        // custom view.
        assertTrue(text, text.startsWith("RingtoneMe 1.0\n"));

        shadowOf(activity).clickMenuItem(R.id.action_licenses);
        Dialog licenses = ShadowDialog.getLatestDialog();
        // The licenses item must open a new dialog, not reuse the about dialog.
        assertNotSame(about, licenses);
        assertTrue(licenses.isShowing());
    }

    @Test
    public void eachTrackerIsMadeOnceAndKept() {
        MApplication app = (MApplication) TestHelper.start(true).getApplication();
        Tracker appTracker = app.getTracker(MApplication.TrackerName.APP_TRACKER);
        Tracker global = app.getTracker(MApplication.TrackerName.GLOBAL_TRACKER);
        Tracker ecommerce = app.getTracker(MApplication.TrackerName.ECOMMERCE_TRACKER);
        // getTracker is expected to build each named tracker once and return that same instance
        // afterwards, while different names give different trackers.
        assertSame(appTracker, app.getTracker(MApplication.TrackerName.APP_TRACKER));
        assertSame(global, app.getTracker(MApplication.TrackerName.GLOBAL_TRACKER));
        assertNotSame(appTracker, global);
        assertNotSame(global, ecommerce);
    }
}
