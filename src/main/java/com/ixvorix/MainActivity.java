/*
 * Main screen that swaps one container, mainContent, between a tabbed pager and an editor for a
 * single song. The song list reports a pick through onSongSelected, which builds a
 * SongEditFragment from the title, artist and file path and pushes it onto the back stack.
 * mIsSongsView records which of the two is showing, and onBackPressed and the up button use it to
 * pop back and restore the action bar. The options menu opens a store page, an about dialog or a
 * licenses dialog; each dialog is built on first use and then reused.
 */
package com.ixvorix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvorix.fragments.ViewPagerFragment;
import com.ixvorix.songs.SongEditFragment;
import com.ixvorix.songs.SongListFragment;

import de.psdev.licensesdialog.LicensesDialog;

public class MainActivity extends ActionBarActivity implements SongListFragment.SongsCallbacks {
    SongEditFragment mSongEditFragment;
    SongListFragment mSongListFragment;
    private ViewPagerFragment mViewPagerFragment;
    private boolean mIsSongsView;
    private LicensesDialog mLicense;
    private MaterialDialog mAboutUsDialog;
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        mSongListFragment = new SongListFragment();
        mSongEditFragment = new SongEditFragment();
        mViewPagerFragment = new ViewPagerFragment();
        getSupportActionBar().setElevation(0);
        // Replaces without a back stack entry, so back from the pager falls through to the default
        // behaviour and leaves the activity.
        switchToViewPager();
        // A screen view hit is sent on every onCreate, including when the activity is re-created
        // after a configuration change.
        Tracker t = ((MApplication) getApplication()).getTracker(MApplication.TrackerName.APP_TRACKER);
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void switchToViewPager() {
        if (mViewPagerFragment == null)
            mViewPagerFragment = new ViewPagerFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.mainContent, mViewPagerFragment);
        transaction.commit();
        mIsSongsView = true;
    }

    private void switchToEditView(String songTitle, String songArtist, String songFile) {
        getSupportActionBar().setTitle(songTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A fresh fragment is made for each selection, so each edit screen gets only its own
        // arguments.
        mSongEditFragment = new SongEditFragment();
        Bundle args = new Bundle();
        args.putString(SongEditFragment.SONG_FILE_PATH, songFile);
        args.putString(SongEditFragment.SONG_TITLE, songTitle);
        args.putString(SongEditFragment.SONG_ARTIST, songArtist);
        mSongEditFragment.setArguments(args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.mainContent, mSongEditFragment);
        // Needed so that popBackStack in onBackPressed can undo this replace and bring the pager
        // back.
        transaction.addToBackStack("EditF");
        transaction.commit();
        mIsSongsView = false;
    }

    @Override
    public void onSongSelected(String title, String artist, String fileName) {
        switchToEditView(title, artist, fileName);
    }

    @Override
    public void onBackPressed() {
        boolean donePopping = false;

        // In the editor, back pops to the pager, resets the title, hides the up arrow and restores
        // zero elevation, and it skips super so the activity stays open.
        if (!mIsSongsView) {
            mFragmentManager.popBackStack();
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setElevation(0);
            // Chained assignment: both flags become true, marking the pager as shown again.
            donePopping = mIsSongsView = true;
        }

        if (!donePopping)
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            // The up arrow shown in the editor runs the same back logic.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_review_us:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                        ".com/store/apps/details?id=com.ringtoneme"));
                startActivity(browserIntent);
                break;
            case R.id.action_about_us:
                showAboutUsDialog();
                break;
            case R.id.action_licenses:
                showLicensesDialog();
                break;
            default:
                // Returning false leaves unknown items to other handlers.
                itemHandled = false;
        }
        return itemHandled;
    }

    public void showLicensesDialog() {
        if (mLicense == null)
            mLicense = new LicensesDialog.Builder(this)
                    .setNotices(R.raw.open_source_licenses)
                    .build();
        mLicense.show();
    }

    public void showAboutUsDialog() {
        if (mAboutUsDialog == null) {
            // Stays empty if the lookup below fails, and the [V] token is then replaced by
            // nothing.
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo("com.ringtoneme", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mAboutUsDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.about_us, false)
                    .positiveText(R.string.close)
                    .positiveColor(getResources().getColor(R.color.colorPrimaryDark))
                    .build();
            // The placeholder is filled in only once, when the dialog is first built; later calls
            // show the same dialog with the same text.
            TextView aboutUsView = (TextView) mAboutUsDialog.getCustomView().findViewById(R.id.aboutUsText);
            String aboutUsText = aboutUsView.getText().toString();
            aboutUsText = aboutUsText.replace("[V]", versionName);
            aboutUsView.setText(aboutUsText);
        }
        mAboutUsDialog.show();
    }
}
