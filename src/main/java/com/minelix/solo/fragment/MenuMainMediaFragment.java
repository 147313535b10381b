/*
 * Shows a list of four media sources and opens the matching fragment when one is tapped. Each
 * entry is a TagInfo whose anonymous subclass overrides getFragment to build that source's
 * fragment. A tap builds a new instance and passes it to showMenuItemFragment, which either adds
 * it through the fragment manager or, if a fragment with the same name already exists, clears the
 * others and shows that one.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.adapter.MenuMainMediaListAdapter;

import java.util.ArrayList;

public class MenuMainMediaFragment extends BaseSupportFragment{
	private static final String CLASS_NAME = "MenuMainMediaFragment";
	private static final String TAG = CLASS_NAME;
	private boolean first;
	/**
	 * Rebuilt in every InitAllView; the clear keeps a recreated view from doubling the entries.
	 */
	ArrayList<TagInfo> mTagInfoList = new ArrayList<TagInfo>();
	
	@Override
	protected boolean hasMpd(){
		return false;
	}
	@Override
	public void initViews(View view) {
		super.initViews(view);
		InitAllView(view);
	}
	protected ListView  list_menu;
	
	/**
	 * The base getFragment returns null, and showMenuItemFragment then only shows the content.
	 * Every entry built here overrides it.
	 */
	public class TagInfo {
		public static final String TAG_FAVORITES = "favorites";
		public static final String TAG_PHONE = "phone";
		public static final String TAG_DEVICE = "device";
		public static final String TAG_NETMUSIC = "netmusic";
		public String name;
		public int icon_resId;
		/**
		 * InitAllView passes a dimension resource id here, not a pixel count.
		 */
		public int paddingLeft;
		public boolean enabled;
		public String strTag;

		/**
		 * This form always marks the entry as enabled.
		 */
		public TagInfo(String name,int icon_resId,int paddingLeft,String strTag){
			this.name = name;
			this.icon_resId = icon_resId;
			this.paddingLeft = paddingLeft;
			enabled = true;
			this.strTag = strTag;
		}
		
		public TagInfo(String name,int icon_resId,int paddingLeft,boolean enabled,String strTag){
			this.name = name;
			this.icon_resId = icon_resId;
			this.paddingLeft = paddingLeft;
			this.enabled = enabled;
			this.strTag = strTag;
		}
		
		public BaseSupportFragment getFragment(){
			return null;
		}
	};
	
	protected void InitAllView(View rootView){
		first = true;
		list_menu = (ListView) rootView.findViewById(R.id.medialist);
		mTagInfoList.clear();
		
		// The add order sets the list positions used in onItemClick: 0 favorites, 1 phone, 2
		// device, 3 net music.
		mTagInfoList.add(new TagInfo(getResources().getString(R.string.favorites),R.drawable.sbtn_source_favorites,R.dimen.source_icon_dim1,TagInfo.TAG_FAVORITES){
			public BaseSupportFragment getFragment(){
				return new FavoriteTrackListFragment();
			}
		});
		mTagInfoList.add(new TagInfo(getResources().getString(R.string.source_phone),R.drawable.sbtn_source_phone,R.dimen.source_icon_dim1,TagInfo.TAG_PHONE){
			public BaseSupportFragment getFragment(){
				return new PhoneMainFragment();
			}
		});
		mTagInfoList.add(new TagInfo(getResources().getString(R.string.source_device),R.drawable.sbtn_source_device,R.dimen.source_icon_dim1,TagInfo.TAG_DEVICE){
			public BaseSupportFragment getFragment(){
				return new DeviceMainListFragment();
			}
		});
		mTagInfoList.add(new TagInfo(getResources().getString(R.string.source_netmusic),R.drawable.icon_netmusic,R.dimen.source_icon_dim1,TagInfo.TAG_NETMUSIC){
			public BaseSupportFragment getFragment(){
				return new FirstPageFragment();
			}
		});
		
		MenuMainMediaListAdapter adapter = new MenuMainMediaListAdapter(getActivity(),mTagInfoList);
		list_menu.setAdapter(adapter);
		list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "position = "+position);
				// Each tap creates a fresh fragment, even for a source that is already open.
				BaseSupportFragment fragment = mTagInfoList.get(position).getFragment();
				showMenuItemFragment(fragment);

			}});
	}
	
	private void showMenuItemFragment(BaseSupportFragment fragment){
		if (fragment != null) {
			// Existence is checked by getFragmentName, so the new instance stands in for an
			// existing one that has the same name.
			if (!mSupportFragmentManage.isFragmentExist(fragment.getFragmentName())) {
				replaceNewFragment(fragment);
				
			} else {
				mSupportFragmentManage.clearFragmentExcept(fragment);
				showUniqueFragment(fragment);
			}
		}
		// Runs even when the fragment is null.
		mSupportFragmentManage.showContent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(first ){
			first = false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public int getFragmentLayoutResId() {
		return R.layout.view_menu;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	} 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
