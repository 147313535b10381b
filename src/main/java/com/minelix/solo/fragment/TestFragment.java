/*
 * Hosts a ViewPager whose pages come from mListFragmentInfo, which holds a single
 * PhoneTrackListFragment titled "Track". Pages are nested through the child fragment manager, and
 * every page is kept alive off screen.
 */
package com.minelix.solo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

public class TestFragment extends BaseSupportFragment {

    private static final String TAG = "TestFragment";

    private boolean first = true;

    ViewPager mViewPagerMedia;
    MediaPagerAdapter mMediaPagerAdapter;

    /**
     * Pairs a page fragment with a title; MediaPagerAdapter reads only the fragment.
     */
    class FragmentInfo
    {
        public Fragment fragment;

        public String title;

        public FragmentInfo(Fragment fragment, String title)
        {
            this.fragment = fragment;
            this.title = title;
        }
    }

    List<FragmentInfo> mListFragmentInfo = new ArrayList<FragmentInfo>();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Filled only once, so a recreated view reuses the existing page list.
        if (mListFragmentInfo.isEmpty()) {
            FragmentInfo fragmentInfo = new FragmentInfo(new PhoneTrackListFragment(), "Track");
            mListFragmentInfo.add(fragmentInfo);
        }

        InitAllView(view);
    }

    protected void InitAllView(View view) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager)view.findViewById(R.id.pager_media);
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);

        // The limit equals the page count, 1 here, so no page is torn down when the user swipes
        // away from it.
        mViewPagerMedia.setOffscreenPageLimit(mListFragmentInfo.size());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (first)
        {
            // Cleared on the first resume; no other code depends on it.
            first = false;


        }

    }

    @Override
    public void onPause()
    {

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.activity_test;
    }

    @Override
    public String getFragmentName() {
        return "TestFragment";
    }


    class MediaPagerAdapter extends FragmentPagerAdapter
    {
        public MediaPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return mListFragmentInfo.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the stored instance; FragmentPagerAdapter calls getItem only when its
            // manager holds no fragment for that position yet.
            return mListFragmentInfo.get(position).fragment;
        }
    }

}
