/*
 * Hosts the Eq, Balance and Delay audio pages in a ViewPager, with a row of dot indicators that
 * follows the selected page. initViews fills mListFragmentInfo first; then InitAllView builds the
 * adapter over that list and creates one dot per entry, so page index and dot index match. On
 * resume, when the fragment is shown, it makes the title bar visible with its title and hides the
 * bottom bar.
 */
package com.minelix.solo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

public class AudioMainFragment extends BaseSupportFragment {
    private final static String TAG = "AudioMainFragment";

    ViewPager mViewPagerMedia;
    MediaPagerAdapter mMediaPagerAdapter;

    List<ImageView> mImageViewsList = new ArrayList<ImageView>();

    /**
     * Ordered page list; its order is both the pager order and the dot order, and the adapter
     * reads it directly.
     */
    List<FragmentInfo> mListFragmentInfo = new ArrayList<FragmentInfo>();

    private boolean first = true;

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_audio_main;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        mListFragmentInfo.add(new FragmentInfo(new AudioEqFragment(), "Eq"));
        mListFragmentInfo.add(new FragmentInfo(new AudioBalanceFragment(), "Balance"));
        mListFragmentInfo.add(new FragmentInfo(new AudioDelayFragment(), "Delay"));

        InitAllView(view);
    }

    protected void InitAllView(View view) {
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPagerMedia = (ViewPager)view.findViewById(R.id.pager_media);
        mViewPagerMedia.setAdapter(mMediaPagerAdapter);

        mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // x tracks each dot's index. Only the dot at the selected index i gets the focused
                // drawable and every other dot is reset; for example, selecting page 2 focuses the
                // third dot and clears the first two.
                int x = 0;
                for(ImageView imageView : mImageViewsList) {
                    if(i == x) {
                        imageView.setImageResource(R.drawable.oval_indicator_focused);
                    } else {
                        imageView.setImageResource(R.drawable.oval_indicator);
                    }

                    x += 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // One page indicator dot per page
        ViewGroup vg = (ViewGroup)view.findViewById(R.id.parent_indicator);
        int x = 0;
        for(FragmentInfo fragmentInfo : mListFragmentInfo) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Equal left and right padding from span_page_indicator spaces the dots apart; top and
            // bottom padding stay zero.
            imageView.setPadding(getResources().getDimensionPixelSize(R.dimen.span_page_indicator),0,
                    getResources().getDimensionPixelSize(R.dimen.span_page_indicator),0);

            // The first dot starts focused to match the pager's initial page, index 0.
            if(x == 0) {
                imageView.setImageResource(R.drawable.oval_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.oval_indicator);
            }
            mImageViewsList.add(imageView);
            vg.addView(imageView);

            x += 1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // While this fragment is not the one shown, it returns before touching the title and
        // bottom bars, so a hidden instance leaves them alone.
        if(!isShowed()) {
            return;
        }
        if(first) {
            first = false;
        }

        // Both bars are null-checked because the manager may return no bar.
        if(mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setVisible(true);
            mSupportFragmentManage.getTitleBar().setTitle("音效", 0);
        }
        if(mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves pages straight from mListFragmentInfo, so getItem returns the same instance for a
     * given position each time and the count follows the list size.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mListFragmentInfo.get(i).fragment;
        }

        @Override
        public int getCount() {
            return mListFragmentInfo.size();
        }
    }

    /**
     * Pairs a page fragment with its label; the adapter here uses only the fragment.
     */
    class FragmentInfo
    {
        public Fragment fragment;
        public String title;

        public FragmentInfo(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

}
