/*
 * Main menu for the music service, with four buttons that each open a section fragment. Each
 * section gets a title made of the service name, a middle dot and the section name, and is told to
 * put that title on the title bar. When the views are built, the artist update manager is started
 * if at least an hour has passed since the stored update time. Each resume, while the fragment is
 * shown, sets up the title bar with the logo and source type and makes the bottom bar visible.
 */
package com.minelix.solo.fragment;

import android.os.Handler;
import android.view.View;

import com.minelix.library.view.PressedAllListener;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.util.SOURCE_TYPE;

//虾米主界面
public class XiamiMainFragment extends BaseSupportFragment {
    private static final String TAG = "XiamiMainFragment";

    //region 变量定义
    PostToast mPostToast;
    //endregion

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Created once per view build; nothing in this code uses it further.
        mPostToast = new PostToast(getActivity());

        // The shared update manager comes from mAppContext, so this fragment starts it but does
        // not own it.
        mXiamiArtistUpdateManager = mAppContext.mXiamiArtistUpdateManager;
        //先比较一下是否开始更新
        long lastUpdateTime = mAppConfig.getXiamiArtistUpdateTime();
        long curMillis = System.currentTimeMillis();
        // 3600*1000 is 3,600,000 ms, one hour. With a stored time of 1,000,000 ms, an update
        // starts only once the clock passes 4,600,000 ms.
        if (curMillis > (lastUpdateTime + 3600*1000)) {
            //一小时更新一次
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stored time is taken when the task runs, before startUpdate, so a later
                    // view build within the hour skips the update.
                    mAppConfig.setXiamiArtistUpdateTime(System.currentTimeMillis());
                    //这一刻启用更新
                    mXiamiArtistUpdateManager.startUpdate();
                }
            });
        }

        InitAllView(v);
    }

    protected void InitAllView(View v) {
        //已收藏
        View btnCollection = v.findViewById(R.id.btn_collection);
        btnCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the other buttons: build the section fragment, give it the
                // combined title and ask it to apply that title, then push it with
                // showNewFragment.
                XiamiCollectionMainFragment fragment = new XiamiCollectionMainFragment();
                String mainTitle = getActivity().getString(R.string.xiami_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.collection);
                fragment.setMainTitle(mainTitle);
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);
            }
        });
        // Each button gets its own PressedAllListener as a touch listener, alongside the click
        // listener.
        btnCollection.setOnTouchListener(new PressedAllListener());
        //排行榜
        View btnRank = v.findViewById(R.id.btn_rank);
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XiamiRankListFragment fragment = new XiamiRankListFragment();
                String mainTitle = getActivity().getString(R.string.xiami_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.rank);
                fragment.setMainTitle(mainTitle);
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);
            }
        });
        btnRank.setOnTouchListener(new PressedAllListener());
        //艺人
        View btnArtist = v.findViewById(R.id.btn_artist);
        btnArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XiamiMusicMainFragment fragment = new XiamiMusicMainFragment();
                String mainTitle = getActivity().getString(R.string.xiami_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.artist);
                fragment.setMainTitle(mainTitle);
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);

            }
        });
        btnArtist.setOnTouchListener(new PressedAllListener());
        //电台
        View btnRadio = v.findViewById(R.id.btn_radio);
        btnRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XiamiRadioMainFragment fragment = new XiamiRadioMainFragment();
                String mainTitle = getActivity().getString(R.string.xiami_music) + getActivity().getString(R.string.middle_dot)
                        + getActivity().getString(R.string.radio);
                fragment.setMainTitle(mainTitle);
                fragment.setIfNeedChangeMainTile(true);
                showNewFragment(fragment);
            }
        });
        btnRadio.setOnTouchListener(new PressedAllListener());

        //电台
        v.findViewById(R.id.parent_radio);
    }

    private boolean first = true;


    XiamiArtistUpdateManager mXiamiArtistUpdateManager;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it.
     */
    Handler mHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();

        // Returns early when isShowed is false, so this fragment does not reset the title or
        // bottom bar while it is not on screen.
        if (!isShowed()){
            return;
        }

        if (first) {
            first = false;
        }

        // Either bar can be null, so each one is checked before use. The title bar gets the
        // service name, the logo and the matching source type.
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setTitle(getString(R.string.xiami_music), R.drawable.icon_xiami_logo);
            mSupportFragmentManage.getTitleBar().setSourceType(SOURCE_TYPE.SOURCE_TYPE_XIAMI);
            mSupportFragmentManage.getTitleBar().setVisible(true);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_xiami_main;
    }

    @Override
    public String getFragmentName() {
        return "XiamiMainFragment";
    }
}
