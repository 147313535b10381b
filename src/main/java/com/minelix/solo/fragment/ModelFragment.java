/*
 * A minimal page fragment with a fixed layout and name; it reports no MPD use and sets its first
 * flag in initViews, which the first onResume clears.
 */
package com.minelix.solo.fragment;

import android.view.View;

import com.minelix.solo.R;

public class ModelFragment extends BaseSupportFragment{
	private static final String TAG = "ModelFragment";
	private boolean first;
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		first = true;
		InitAllView(view);
	}
	/**
	 * Empty hook, called once from initViews after the first flag is set.
	 */
	protected void InitAllView(View rootView){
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
		return R.layout.fragment_medialiblist;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	} 
	@Override
	public boolean hasMpd() {
		return false;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
