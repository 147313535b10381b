/*
 * Pages a ViewPager through album entries, each page being the view returned by that entry's
 * getView. getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged makes the
 * pager drop and rebuild all pages. That rebuild is how a list swapped in through setAlbumInfos
 * gets shown.
 */
package com.minelix.solo.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minelix.solo.fragment.FirstPageFragment;

import java.util.ArrayList;

public class PictureAdapter extends PagerAdapter {

    private ArrayList<FirstPageFragment.HifiAlbumInfo> hifiAlbumInfos = null;

    /**
     * Replaces the list without notifying; callers need to call notifyDataSetChanged afterwards
     * for the pager to pick it up.
     */
    public void setAlbumInfos(ArrayList<FirstPageFragment.HifiAlbumInfo> infos) {
        hifiAlbumInfos = infos;
    }

    public PictureAdapter(ArrayList<FirstPageFragment.HifiAlbumInfo> infos) {
        hifiAlbumInfos = infos;
    }

    @Override
    public int getCount() {
        return hifiAlbumInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same entry's view is added and then returned as the page key. isViewFromObject
        // compares by identity, so this relies on getView returning one instance per entry.
        container.addView(hifiAlbumInfos.get(position).getView());
        return hifiAlbumInfos.get(position).getView();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
