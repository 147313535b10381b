/*
 * Info dialog with neither OK nor Cancel button that a touch outside cannot dismiss.
 */
package com.minelix.solo.fragment;

public class PromptModeDialogFragment extends InfoDialogFragment {
	private static final String TAG = "PromptModeDialogFragment";

	public PromptModeDialogFragment() {
		mHasOkButton = false;//默认
		mHasCancelButton = false;//默认
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public boolean isCanceledOnTouchOutside() {
		return false;
	}

	@Override
	public boolean isNotTouchModal() {
		return false;
	}
}
