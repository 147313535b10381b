/*
 * Gives InfoDialogFragment fixed settings: false for isNotTouchModal and isNotDimBehide, true for
 * isCanceledOnTouchOutside, and TAG as its fragment name.
 */
package com.minelix.solo.fragment;

public class QuitAppDialog extends InfoDialogFragment {
    private static final String TAG = "QuitAppDialog";

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    public boolean isNotTouchModal() {
        return false;
    }

    @Override
    public boolean isNotDimBehide() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return true;
    }
}
