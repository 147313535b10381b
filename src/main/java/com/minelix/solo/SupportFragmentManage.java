package com.minelix.solo;

import android.graphics.Bitmap;

import com.minelix.library.framework.SupportFragmentManageBase;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.BottomBarFragment;
import com.minelix.solo.fragment.TitleBarFragment;

/**
 * Methods delegated to Activity in order to support Fragment manager
 */
public interface SupportFragmentManage extends SupportFragmentManageBase<BaseSupportFragment> {
    /**
     * show Content fragment
     */
    void showContent();

    /**
     * show Menu fragment
     */
    void showMenu();

    /**
     * show a short message
     */
    void toast(String msg);

    /**
     * change background image
     */
    void changeBackgroundImage(Bitmap newImage);
    /**
     * Resource id variant. SetupMusicSysBaseActivity applies it to the view with id root and does
     * nothing if that view is absent.
     */
    void changeBackgroundImage(int resID);

    /**
     * These overloads take a string resource, a text, or both, plus a duration.
     */
    void Toast(int strID, int duration);
    void Toast(String text, int duration);
    void Toast(int strID, String text, int duration);

    BottomBarFragment getBottomBar();
    TitleBarFragment getTitleBar();
}
