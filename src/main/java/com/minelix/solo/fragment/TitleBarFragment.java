/*
 * Drives the title bar shown above the app's screens. It shows the connected device's nickname, or
 * a generic audio label, in a drop-down that does not respond to taps, and it hosts a return
 * button and a search button. initViews registers an idle listener with the shared BcsIdleManager,
 * and onDestroyView removes it again. The return button either pops a fragment or opens the menu,
 * depending on the fragment list held by mSupportFragmentManage. fakeAudioSwitch chains two MPD
 * requests, an add and then a play by the returned id, and reports the outcome with toasts.
 */
package com.minelix.solo.fragment;

import android.view.View;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.solo.R;
import com.minelix.solo.customcomponent.DropDownListView;
import com.minelix.solo.util.BcsIdleManager;

import java.util.HashMap;

public class TitleBarFragment extends BaseSupportFragment
{
    private static final String TAG = "TitleBarFragment";

    long mTimePressBackKey = 0;
    int mSourceType = 0;


    private DropDownListView mDropDownListView;

    private View mParentTitleBar;
    private boolean first;

    public int mTitle_normal_bg_color = R.color.grey_r;
    public int mTitle_transparent_bg_color = R.color.transparent;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Balanced by removeOnBcsIdleListener in onDestroyView, so the manager stops calling back
        // into this fragment once its view is torn down.
        mAppContext.mBcsIdleManager.addOnBcsIdleListener(mOnBcsIdleListener);
        InitAllView(view);
    }

    BcsIdleManager.OnBcsIdleListener mOnBcsIdleListener = new BcsIdleManager.OnBcsIdleListener() {
        @Override
        public void onGetIdle(DeviceIdleInfoList deviceIdleInfoList) {
            for (DeviceIdleInfo deviceIdleInfo : deviceIdleInfoList.mIdleList) {
                DeviceIdleInfo.TYPE type = deviceIdleInfo.type;
                DeviceIdleInfo.TYPE lineinType = DeviceIdleInfo.TYPE.TYPE_LineinMode;
            }
        }
    };

    protected void InitAllView(View view) {
        first = true;
        mParentTitleBar = view.findViewById(R.id.parent_title_bar);

        mDropDownListView = (DropDownListView) view.findViewById(R.id.nickname_drop_down_list_view);
        // Clickable and enabled are both switched off, so the drop-down works only as a label for
        // the device name and ignores taps.
        mDropDownListView.setClickable(false);
        mDropDownListView.setEnabled(false);

        // Called only after mDropDownListView is assigned, because updateDeviceName does nothing
        // while that field is null.
        updateDeviceName();

        view.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the manager reports the back key as consumed, the click ends here with no pop
                // and no menu.
                int listNum = mSupportFragmentManage.getFragmentList().size();
                if (mSupportFragmentManage.isBackKeyConsumed()) {
                    return;
                }

                boolean flag_startfromhome = false;

                // The flag becomes true once any entry in the fragment list passes the comparison
                // against all of the top-level screen names below. With an empty list it stays
                // false.
                for (int i = 0; i < listNum; i++) {
                    String fragmentname = mSupportFragmentManage.getFragmentList().get(i).getFragmentName();
                    if(fragmentname!="FavoriteTrackListFragment"&&
                        fragmentname!="FirstPageFragment"&&
                        fragmentname!="PhoneMainFragment"&&
                        fragmentname!="DeviceMainListFragment"&&
                        fragmentname!="HifiMainFragment"&&
                        fragmentname!="XiamiMainFragment"&&
                        fragmentname!="XmMainFragment"
                            ){//从非首级界面进入
                        flag_startfromhome=true;
                    }
                }

                // A true flag pops the current fragment to go back one level. A false one opens
                // the menu instead.
                if (flag_startfromhome) {
                    mSupportFragmentManage.onFragmentPop();
                } else {
                    mSupportFragmentManage.showMenu();
                }
            }
        });
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new instance is built first to get its fragment name. Any entry under that
                // name is removed before the new search result screen is shown.
                AllSearchResultFragment searchFragment=new AllSearchResultFragment();
                mSupportFragmentManage.removeFragment(searchFragment.getFragmentName());
                showNewFragment(searchFragment);

            }
        });
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_title_bar;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (first) {
            first = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAppContext.mBcsIdleManager.removeOnBcsIdleListener(mOnBcsIdleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Makes the drop-down visible again and replaces its text. A later updateDeviceName call
     * overwrites this text.
     */
    public void setTitle(String title, int source_type) {
        mDropDownListView.setVisibility(View.VISIBLE);
        mDropDownListView.setCurrentText(title);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the title bar also gives up its layout space while
     * hidden.
     */
    public void setVisible(boolean bvisible) {
        mParentTitleBar.setVisibility(bvisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Skipped while the drop-down is not yet bound. It falls back to the audio string when there
     * is no device info or the nickname is empty.
     */
    public void updateDeviceName() {
        if (mDropDownListView != null) {
            if (mAppContext.mDeviceInfo2 != null && !mAppContext.mDeviceInfo2.nickname.isEmpty()) {
                mDropDownListView.setCurrentText(mAppContext.mDeviceInfo2.nickname);
            } else {
                mDropDownListView.setCurrentText(getString(R.string.audio));
            }

        }
    }

    public void setSourceType(int source_type) {
        mSourceType = source_type;
    }

    public void fakeAudioSwitch() {

        HashMap<String,Object> mAddParams = new HashMap<String,Object>();
        mAddParams.put("URL","alsa://hw:0,1");

        MpdCommonRequest.addonce(mAddParams, new IMpdDataCallback<SongId>() {

            @Override
            public void onSuccess(SongId data) {
                // Each callback returns early once the view is destroyed, because a reply arriving
                // after teardown would otherwise use the views and manager of a fragment that is
                // gone.
                if (isViewDestroyed()) {
                    return;
                }
                if (data.isValid()) {
                    mSupportFragmentManage.Toast(R.string.addsuccess, "Track: "+"alsa://hw:0,1",R.drawable.icon_toast);

                    HashMap<String,Object> mPlayParams = new HashMap<String,Object>();
                    // The play request needs the id returned by the add, so the two requests must
                    // run in this order.
                    mPlayParams.put("ID", data.getSongId());

                    MpdCommonRequest.playid(mPlayParams, new IMpdDataCallback<MpdResponse>() {

                        @Override
                        public void onSuccess(MpdResponse data) {
                            if (isViewDestroyed()) {
                                return;
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (isViewDestroyed()) {
                                return;
                            }
                            mSupportFragmentManage.Toast("无法发送播放命令", R.drawable.icon_toast);
                        }

                    });
                } else {
                    // 无效ID
                    mSupportFragmentManage.Toast("无效歌曲ID", R.drawable.icon_toast);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (isViewDestroyed()) {
                    return;
                }
                //无法获取到addid
                mSupportFragmentManage.toast("无法获取歌曲ID,错误码=" + code + ",消息=" + message);
            }

        });
    }
}
