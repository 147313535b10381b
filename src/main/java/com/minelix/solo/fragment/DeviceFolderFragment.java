/*
 * Fragment with no content of its own: layout id zero and null name.
 */
package com.minelix.solo.fragment;

public class DeviceFolderFragment extends BaseSupportFragment {

	@Override
	public int getFragmentLayoutResId() {
		return 0;
	}

	@Override
	public String getFragmentName() {
		return null;
	}

}
