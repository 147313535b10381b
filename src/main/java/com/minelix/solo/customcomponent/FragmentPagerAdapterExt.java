/*
 * Feeds a ViewPager from a caller-supplied list of BaseSupportFragment: position N is element N
 * and the count is the list size. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop its current pages and request them again.
 * clearFragment removes every listed fragment from the FragmentManager, with one transaction per
 * fragment.
 */
package com.minelix.solo.customcomponent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.minelix.solo.fragment.BaseSupportFragment;

import java.util.ArrayList;

public class FragmentPagerAdapterExt extends FragmentPagerAdapter {

	private ArrayList<BaseSupportFragment> fragmentList = null;
    private FragmentManager mFm = null;

	public FragmentPagerAdapterExt(FragmentManager fm,
			ArrayList<BaseSupportFragment> fragmentList) {
		super(fm);
		// Held by reference, so changes the caller makes to the list show after
		// notifyDataSetChanged.
		this.fragmentList = fragmentList;
        mFm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	public void clearFragment() {
        if(mFm != null) {
            // Nothing is removed once the manager is destroyed; commitAllowingStateLoss lets each
            // commit go through even after state has been saved.
            if(!mFm.isDestroyed()) {
                for(BaseSupportFragment fragment : fragmentList) {
                    FragmentTransaction ft = mFm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        }
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
