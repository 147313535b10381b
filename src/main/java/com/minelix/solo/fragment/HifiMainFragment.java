/*
 * Shows the hi-fi hub screen with two buttons: one opens HifiFirstPageMainFragment and the other
 * HifiArtistMainFragment. Each child gets a title made of the hi-fi name, a middle dot and the
 * section name, is asked to show that title, and is opened through showNewFragment. Each resume
 * while shown, and each onVisible, puts back the hi-fi title and source type on the title bar and
 * makes the bars visible.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;

import com.minelix.library.view.PressedAllListener;
import com.minelix.solo.R;
import com.minelix.solo.util.HifiCheckAccountAgent;
import com.minelix.solo.util.SOURCE_TYPE;

public class HifiMainFragment extends BaseSupportFragment {
    private static final String TAG = "HifiMainFragment";
    Handler mHandler = new Handler();

    private boolean first = true;

    public HifiMainFragment() {

    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_hifi_main;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        InitAllView(view);
    }

    @Override
    protected boolean hasMpd() {
        return false;
    }

    protected void InitAllView(View view) {

        View recommendFirstPage = view.findViewById(R.id.btn_recommend);
        recommendFirstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HifiFirstPageMainFragment fragment = new HifiFirstPageMainFragment();
                // Example title: hi-fi name, dot, recommend. setIfNeedChangeMainTile makes the
                // child show this text instead of the plain source title when it resumes.
                fragment.setMainTitle(getActivity().getString(R.string.hifi_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.recommend));
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);
            }
        });
        recommendFirstPage.setOnTouchListener(new PressedAllListener());

        View artiestFirstPage = view.findViewById(R.id.btn_artist);
        artiestFirstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HifiArtistMainFragment fragment = new HifiArtistMainFragment();
                fragment.setMainTitle(getActivity().getString(R.string.hifi_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.artist));
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);

            }
        });
        artiestFirstPage.setOnTouchListener(new PressedAllListener());
    }
    @Override
    public String getFragmentName() {
        return "HifiMainFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when isShowed reports false, so the bars are left as they are.
        if (!isShowed()) {
            return;
        }
        if (first) {
            first = false;

        }
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle(getString(R.string.source_hifi), 0);
            mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_HIFI);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    @Override
    protected void onVisible() {
        //设置自己的title
        if (mSupportFragmentManage.getTitleBar() != null) {
            // Restores this screen's title and source type before the base onVisible runs.
            mSupportFragmentManage.getTitleBar().setTitle(getString(R.string.source_hifi), 0);
            mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_HIFI);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        super.onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds an account checker wired to this fragment's manager and the shared support manager,
     * then starts the check with true. The dialog is deferred while the fragment is paused and its
     * view still exists, and is allowed only when not paused.
     */
    void startCheckHifiAccount() {
        HifiCheckAccountAgent checker = new HifiCheckAccountAgent() {
            @Override
            protected boolean isNeedDelayShowDialog() {
                return mIsPaused && !isViewDestroyed();
            }

            @Override
            protected boolean isValidShowDialog() {
                return !mIsPaused;
            }
        };
        checker.setFragmentManager(getFragmentManager());
        checker.setSupportFragmentManage(mSupportFragmentManage);
        checker.startCheckHifiAccount(true);
    }

}
