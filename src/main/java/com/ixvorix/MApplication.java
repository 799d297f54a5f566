/*
 * Application subclass that, when the process starts, sets up ACRA crash reporting and, if
 * external storage is mounted writable, creates the app's folder tree on it; otherwise it only
 * shows a toast. The path constants are built once, when the class loads, from the external
 * storage root. Google Analytics trackers are handed out through getTracker, which creates each
 * kind at most once and caches it in mTrackers for the life of the process.
 */
package com.ixvorix;

import android.app.Application;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are posted to the form URI, and the user is told by a toast showing the
 * error_message string.
 */
@ReportsCrashes(formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID", mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.error_message)
public class MApplication extends Application {

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Resolved once at class load; every folder path here ends with a slash, so a file name can be
     * appended directly.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/RingtoneMe/";
    public static final String MUSIC_PATH = APP_DIR + "Music/";
    public static final String RINGTONE_PATH = APP_DIR + "Ringtones/";
    public static final String NOTIFICATIONS_PATH = APP_DIR + "Notifications/";
    public static final String ALARM_PATH = APP_DIR + "Alarm/";
    public static int GENERAL_TRACKER = 0;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private Tracker mTracker;
    /**
     * Holds one tracker per TrackerName, filled lazily by getTracker and guarded by that method's
     * lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);

        // Folders are created only on writable storage; a read-only mount also falls into the
        // toast branch.
        if (isStorageReady()) {
            initAppFolders();
        } else
            Toast.makeText(this, "Please make sure that external storage is not mounted" + APP_DIR, Toast.LENGTH_LONG).show();
    }

    private void initAppFolders() {
        // Each folder is checked and created on its own, and mkdirs also creates missing parents,
        // so a failure on one folder shows a toast and the rest are still tried.
        File dir = new File(APP_DIR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, getResources().getText(R.string.failed_to_create) + APP_DIR,
                        Toast.LENGTH_SHORT).show();
            }
        }
        dir = new File(RINGTONE_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, getResources().getText(R.string.failed_to_create) + RINGTONE_PATH,
                        Toast.LENGTH_SHORT).show();
            }
        }
        dir = new File(NOTIFICATIONS_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, getResources().getText(R.string.failed_to_create) + NOTIFICATIONS_PATH,
                        Toast.LENGTH_SHORT).show();
            }
        }
        dir = new File(ALARM_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, getResources().getText(R.string.failed_to_create) + ALARM_PATH,
                        Toast.LENGTH_SHORT).show();
            }
        }
        dir = new File(MUSIC_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(this, getResources().getText(R.string.failed_to_create) + MUSIC_PATH,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Checks if external storage is available for read and write */
    boolean isStorageReady() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // Only MEDIA_MOUNTED sets both flags; MEDIA_MOUNTED_READ_ONLY sets just the first, so the
        // method returns false for it, as it does for any other state.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * synchronized so two callers asking for the same missing tracker cannot both create it; every
     * later call returns the cached instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t;
            // APP_TRACKER is built from the property ID, GLOBAL_TRACKER from its XML config, and
            // any other name, here ECOMMERCE_TRACKER, from the ecommerce XML.
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(PROPERTY_ID);
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else t = analytics.newTracker(R.xml.ecommerce_tracker);

            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
