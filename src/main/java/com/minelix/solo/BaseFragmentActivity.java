package com.minelix.solo;

import android.os.Bundle;

import com.minelix.library.framework.SupportFragmentManageBaseActivity;
import com.minelix.solo.fragment.BaseSupportFragment;

/**
 * Base class for activity with fragment manager
 *
 */
abstract public class BaseFragmentActivity extends SupportFragmentManageBaseActivity<BaseSupportFragment> implements SupportFragmentManage {
    /**
     * Log tag. The interface methods are left to the base class or subclasses.
     */
    private static final String TAG = "SupportFgManageAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 第一个打开的 Activity 让 App 做本次会话的初始化
        ((App) getApplication()).addOpenedActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((App) getApplication()).removeOpenedActivity();
    }
}
