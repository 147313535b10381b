/*
 * Reads a JSON array from the asset "province.json" and turns each object's "name" and "value"
 * into a TagInfo. For each TagInfo it builds one pager page and one radio button in a horizontal
 * title strip, and keeps the two in step. Both lists are filled in the same order in initViews
 * before InitAllView runs, so list position, TagInfo.index and pager position all agree. Selecting
 * a page checks its button and scrolls the strip to center it, and clicking a checked button moves
 * the pager to that tag's index. onResume shows the title and bottom bars, and replaces the title
 * when asked to.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.minelix.library.file.Assets;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmRadioProvinceFragment extends BaseSupportFragment {

	private static final String TAG = "XmRadioProvinceFragment";
	
	/**
	 * One entry parsed from the asset: code comes from "value", index is the pager position, and
	 * btn stays null until addTitleButtonView creates the button.
	 */
	public class TagInfo {
		public TagInfo(String tagName, int code, int index) {
			super();
			this.tagName = tagName;
			this.code = code;
			this.index = index;
		}
		public String tagName;
		public int code;
		public int index;
		public RadioButton btn;
	}
	/**
	 * Holds what the pager adapter needs to build a page: the province code passed to the list
	 * fragment, plus the display name.
	 */
	class FragmentInfo {
		public FragmentInfo(int code, String title) {
			super();
			this.code = code;
			this.title = title;
		}
		public int code;
		public String title;
	}
	ViewPager mViewPagerMedia;
	MediaPagerAdapter mMediaPagerAdapter;
	
	ViewGroup mParentTitle;
	HorizontalScrollView mScrollTitle;

	List<TagInfo> mListTagInfo;
	List<FragmentInfo> mListFragmentInfo;
	
	PostToast mPostToast;
	
	private boolean first = true;
	private boolean mIfNeedChangeMainTile;
	private String mMainTitle;
	
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		mListTagInfo = new ArrayList<XmRadioProvinceFragment.TagInfo>();
		mListFragmentInfo = new ArrayList<XmRadioProvinceFragment.FragmentInfo>();
		mPostToast = new PostToast(getActivity());
		
		Assets assets = new Assets(getActivity());
		String provinceInfos = assets.getAsString("province.json");
		if(provinceInfos != null) {
			JSONArray jarr = null;
			try {
				jarr = new JSONArray(provinceInfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jarr != null) {
				int idx = 0;
				for(int i=0;i<jarr.length();i++) {
					JSONObject jobj = jarr.optJSONObject(i);
					if (jobj != null) {
						// idx counts only elements that are objects, so a skipped element leaves
						// no gap: index always equals the entry's position in mListTagInfo.
						mListTagInfo.add(new TagInfo(jobj.optString("name"), jobj.optInt("value"), idx++));
					}
				}
			}
		}
		
		for (TagInfo tag : mListTagInfo) {
			XmRadioListFragment fragment = new XmRadioListFragment();
			fragment.setProvinceCode(tag.code);
			fragment.setRadioType(XmRadioListFragment.RADIO_TYPE_Province);
			fragment.setIsUnderViewPager(true);
			// Added once per tag in tag order, so mListFragmentInfo.get(i) describes the same
			// province as mListTagInfo.get(i).
			mListFragmentInfo.add(new FragmentInfo(tag.code, tag.tagName));
		}

		InitAllView(rootView);

		
	}
	
	protected void InitAllView(View rootView) {
		
		mMediaPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
		
		mViewPagerMedia = (ViewPager) rootView.findViewById(R.id.pager_media);
		
		mParentTitle = (ViewGroup) rootView.findViewById(R.id.parent_title);
		mScrollTitle = (HorizontalScrollView) rootView.findViewById(R.id.scroll_title);
		
		mViewPagerMedia.setAdapter(mMediaPagerAdapter);
		mViewPagerMedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// btn is set for every tag by the loop below, which runs before the pager can
				// report any selection.
				mListTagInfo.get(position).btn.setChecked(true);
				
				//调整scrollview位置
				int width = mScrollTitle.getRight() - mScrollTitle.getLeft();
				int width_item = mListTagInfo.get(position).btn.getRight() - mListTagInfo.get(position).btn.getLeft();
				
				// Centers the button in the strip; e.g. strip width 400, button left 500 and width
				// 100 give 500 - 200 + 50 = 350, placing the button's center (550) at 350 + 200.
				int scrollTo = mListTagInfo.get(position).btn.getLeft() - width/2 + width_item/2;
				// Buttons near the start would give a negative offset, so the scroll is clamped to
				// the strip's left edge.
				if (scrollTo < 0) {
					scrollTo = 0;
				}
				
				mScrollTitle.smoothScrollTo(scrollTo, 0);
				
			}
		});
		for (TagInfo tagInfo: mListTagInfo) {
			addTitleButtonView(tagInfo);
		}
		if (mListTagInfo.size() > 0) {
			// The pager starts on page 0, so its button is checked by hand to match the initial
			// page.
			mListTagInfo.get(0).btn.setChecked(true);
		}
	}
	
	public void setIfNeedChangeMainTile(boolean ifNeedChangeMainTile) {
		this.mIfNeedChangeMainTile = ifNeedChangeMainTile;
	}
	
	public void setMainTitle(String title) {
		this.mMainTitle = title;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When isShowed() is false the bars are left as they are.
		if (!isShowed()) {
			return;
		}
		if (first) {
			first = false;
		}
		if (mSupportFragmentManage.getTitleBar() != null) {
			// mMainTitle is used only when setIfNeedChangeMainTile(true) was called; otherwise the
			// bar keeps its current title.
			if (mIfNeedChangeMainTile) {
				mSupportFragmentManage.getTitleBar().setTitle(mMainTitle,0);
			}
			mSupportFragmentManage.getTitleBar().setVisible(true);
		}
		if (mSupportFragmentManage.getBottomBar() != null) {
			mSupportFragmentManage.getBottomBar().setVisible(true);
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
		return R.layout.fragment_xm_radio_province;
	}


	@Override
	public String getFragmentName() {
		return TAG;
	}

	void addTitleButtonView(TagInfo tag) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuButtonView = inflater.inflate(R.layout.xm_viewpager_title_item,
				mParentTitle, false);
		RadioButton button = (RadioButton) menuButtonView;
		tag.btn = button;
		menuButtonView.setTag(tag);
		button.setText(tag.tagName);
		button.setTag(tag);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click handler reads the TagInfo stored on the button and moves the pager
				// only when the button is checked.
				if (((RadioButton)v).isChecked()) {
					TagInfo tab = (TagInfo) v.getTag();
					mViewPagerMedia.setCurrentItem(tab.index);
				}
			}
		});
		mParentTitle.addView(menuButtonView);
	}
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
			// Builds a new list fragment from the stored code each time the adapter asks for a
			// page.
			FragmentInfo info = mListFragmentInfo.get(position);
			XmRadioListFragment fragment = new XmRadioListFragment();
			fragment.setProvinceCode(info.code);
			fragment.setRadioType(XmRadioListFragment.RADIO_TYPE_Province);
			fragment.setIsUnderViewPager(true);
			return fragment;
		}

	}

}
