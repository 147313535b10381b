/*
 * Base for setup-step fragments that share one bottom navigation bar, injected through
 * setBottomBar before any method here uses it. The process hooks all return false by default, and
 * subclasses override the ones they handle.
 */
package com.minelix.solo.fragment;

import android.os.Handler;

public abstract class SetupMusicSysBaseSupportFragment extends BaseSupportFragmentExt {
    protected SetupMusicSysBottomBarFragment mBottonBar;

    public void setBottomBar(SetupMusicSysBottomBarFragment bottonBar) {
        mBottonBar = bottonBar;
    }

    /**
     * After the base shows the selection view, Prev is re-enabled so the user can still step back.
     */
    @Override
    protected void showSelectOperatorFragment(String title, String bodyText, String selectTypeBtnText, int frgDirId) {
        super.showSelectOperatorFragment(title, bodyText, selectTypeBtnText, frgDirId);
        mBottonBar.setPrevBtnEnabled(true);
    }

    /**
     * Puts the bar into a state where only backward navigation is possible.
     */
    protected void resetSetupBtn() {
        mBottonBar.setPrevBtnEnabled(true);
        mBottonBar.setNextBtnEnabled(false);
    }

    public boolean processPrevBtn() {
        return false;
    }

    public boolean processNextBtn() {
        return false;
    }

    public boolean processPrevBtn(Handler handler, int msg, int delay) {
        return false;
    }

    public boolean processNextBtn(Handler handler, int msg, int delay) {
        return false;
    }

    public boolean processBackKey() {
        return false;
    }

}
