/*
 * Hosts a ViewPager of child fragments with a row of dot indicators below it. initViews fills
 * mListFragmentInfo before InitAllView, which builds the adapter from that list and adds one
 * ImageView dot per entry. On each page change the listener highlights the dot whose index matches
 * the selected page. Page order, dot order and list order are therefore the same.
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

public class ModalPagerFragment extends BaseSupportFragment {
	private static final String TAG = "ModalPagerFragment";
	private boolean first = true;

	ViewPager mViewPagerMedia;
	
	List<ImageView> mImageViewsList = new ArrayList<ImageView>();

	MediaPagerAdapter mMediaPagerAdapter;
	
	 
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		
		// The list has to be filled before InitAllView, because both the page count and the dot
		// count come from its size. The clear stops it growing when the view is recreated. Here
		// there are two AudioEqFragment instances, so there are two pages and two dots.
		mListFragmentInfo.clear();
		mListFragmentInfo.add(new FragmentInfo(new AudioEqFragment(), "Eq"));
		mListFragmentInfo.add(new FragmentInfo(new AudioEqFragment(), "Eq"));

		InitAllView(rootView);

	}
	protected void InitAllView(View rootView){
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		mViewPagerMedia = (ViewPager)rootView.findViewById(R.id.pager_media);
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		
		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				//imageView是动态初始化的，此处的id含义不大
				int i = 0;
				// Example: selecting page 1 of two sets dot 0 to the plain oval and dot 1 to the
				// focused one.
				for (ImageView view : mImageViewsList) {
					if (arg0 != i) {
						view.setImageResource(R.drawable.oval_indicator);
					} else {
						view.setImageResource(R.drawable.oval_indicator_focused);
					}
					i++;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
		
		ViewGroup mPageIndicatorViewGroup = (ViewGroup) rootView.findViewById(R.id.parent_indicator);
		mImageViewsList.clear();
		int i = 0;
		for(FragmentInfo mFragmentInfo:mListFragmentInfo){
			ImageView mImageView = new ImageView(getActivity());
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Equal horizontal padding on both sides spaces the dots apart.
			mImageView.setPadding(getResources().getDimensionPixelSize(R.dimen.span_page_indicator), 0, getResources().getDimensionPixelSize(R.dimen.span_page_indicator), 0);
			// The first dot starts focused because the pager opens on page 0.
			if(i==0){
				mImageView.setImageResource(R.drawable.oval_indicator_focused);
			}
			else{
				mImageView.setImageResource(R.drawable.oval_indicator);
			}
			mImageViewsList.add(mImageView);
			mPageIndicatorViewGroup.addView(mImageView);
			i++;
		}
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(first){
			first = false;
		}
	}
	
	class FragmentInfo {
		public FragmentInfo(Fragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}
		
		public Fragment fragment;
		public String title;
	}
	
	List<FragmentInfo> mListFragmentInfo = new ArrayList<FragmentInfo>();
	
	class MediaPagerAdapter extends FragmentPagerAdapter {

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mListFragmentInfo.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance stored in the list. FragmentPagerAdapter asks for it only when
			// its fragment manager does not already hold that page.
			return mListFragmentInfo.get(position).fragment;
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
	
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_audio_main;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
