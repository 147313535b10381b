/*
 * A fragment shell with a fixed layout and name that sets its first flag when the view is built
 * and clears it on the first resume.
 */
package com.minelix.solo.fragment;

import android.view.View;

import com.minelix.solo.R;

public class ModelDialogFragment extends BaseDialogFragment {
	private static final String TAG = "ModelDialogFragment";
	private boolean first;
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		InitAllView(view);
	}
	protected void InitAllView(View rootView){
		// Set here and cleared on the first onResume.
		first = true;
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
	public void onDestroy() {
		super.onDestroy();
	}
}
