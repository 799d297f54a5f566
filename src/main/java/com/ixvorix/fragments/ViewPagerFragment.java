/*
 * Fragment that shows two tabbed pages, the song list and the output list, in a ViewPager linked
 * to a tab strip. onAttach stores the host activity and runs before onCreateView, so getAdapter
 * can use it as the context for creating the pages.
 */
package com.ixvorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ixvorix.MainActivity;
import com.ixvorix.R;
import com.ixvorix.output.OutputListFragment;
import com.ixvorix.songs.SongListFragment;

import java.util.List;
import java.util.Vector;

public class ViewPagerFragment extends Fragment {
    private ViewPager mViewPager;
    private MainActivity mMainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View fragmentView = inflater.inflate(R.layout.fragment_songs, null, false);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.pager);
        mViewPager.setAdapter(getAdapter());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setTextColorResource(R.color.white_translucent);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a MainActivity.
        mMainActivity = (MainActivity) activity;
    }

    private ViewPagerAdapter getAdapter() {
        List<Fragment> fragList = new Vector<>();
        fragList.add(Fragment.instantiate(mMainActivity, SongListFragment.class.getName()));
        fragList.add(Fragment.instantiate(mMainActivity, OutputListFragment.class.getName()));
        // Uses the child fragment manager because the pages are nested inside this fragment; a new
        // adapter and new page fragments are made each time the view is created.
        return new ViewPagerAdapter(getChildFragmentManager(), fragList, getResources().
                getStringArray(R.array.sections));
    }
}
