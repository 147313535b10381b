package com.minelix.solo;

import com.minelix.library.framework.SupportFragmentManageBaseActivity;
import com.minelix.solo.fragment.BaseSupportFragment;

/**
 * Base class for activity with fragment manager
 *
 */
abstract public class SupportFragmentManageActivity extends SupportFragmentManageBaseActivity<BaseSupportFragment> implements SupportFragmentManage {
    /**
     * Log tag. The class body adds nothing else, so the interface methods are left to the base
     * class or subclasses.
     */
    private static final String TAG = "SupportFgManageAct";
}
