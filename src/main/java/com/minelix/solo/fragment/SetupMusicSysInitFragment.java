/*
 * Shows a setup tips page with an animated tip image, where Prev leaves the activity and Next
 * opens SetupMusicSysDeviceInfoActivity. A Timer started in initAllView ticks every 250 ms on its
 * own thread and posts to mSwitchImageHandler, which swaps the image on the handler's thread.
 * onDestroy cancels the timer. In the direct-link flow the title and warning text change.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysDeviceInfoActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SetupMusicSysInitFragment extends SetupMusicSysBaseSupportFragment{
    private static final String CLASS_NAME = "SetupMusicSysInitFragment";


    private static String TAG = CLASS_NAME;

    private static final int MSG_FINISH = 1;
    /**
     * Message codes that release removes from mHandler.
     */
    private static final int[] ARRAY_HANDLER_MSG = new int[]{MSG_FINISH};
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FINISH) {
                getActivity().finish();
            }
        }
    };
    private ImageView mImageView;
    private Timer mTimer = new Timer();
    /**
     * Runs on the Timer's background thread, so it only posts a message and the image change
     * happens in mSwitchImageHandler; that handler ignores the what code.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = MSG_FINISH;
            mSwitchImageHandler.sendMessage(message);
        }
    };

    // Cycles through the tip images on each timer tick
    private Handler mSwitchImageHandler = new Handler(){
        private int index = 0;
        private int[] mImages = new int[]{
                R.drawable.press_wifi_connect_key_nomal,
                R.drawable.press_direct_connect_key_half_red,
                R.drawable.press_direct_connect_key_full_red,
                R.drawable.press_direct_connect_key_half_red
        };
        @Override
        public void handleMessage(Message msg) {
            // The index wraps before use: ticks 0 to 3 show the four images in order and tick 4
            // resets to index 0. At 250 ms per tick, one full cycle takes one second.
            if(index >= mImages.length){
                index = 0;
            }
            mImageView.setImageResource(mImages[index]);
            index++;
            super.handleMessage(msg);
        }
    };

    private TextView mTitle;
    private TextView mTip;

    public SetupMusicSysInitFragment() {
        Log.i(TAG, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        initAllView(root);
    }

    public void initAllView(View root) {
        Log.i(TAG, "initViews");
        mImageView = (ImageView) root.findViewById(R.id.img_setup_direct_con_step_init_tips);

        // The first tick fires at once, and the timer keeps ticking until onDestroy cancels it.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 250);

        // Next starts the next activity without finishing this one, so returning from it lands
        // back here.
        if (mBottonBar != null) {
            mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
                @Override
                public void onClickPrev() {
                    getActivity().finish();
                }

                @Override
                public void onClickNext() {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SetupMusicSysDeviceInfoActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onClickOk() {

                }
            });
        }

        mTitle = (TextView) root.findViewById(R.id.title);
        mTip = (TextView) root.findViewById(R.id.phonedirect_warn_tv);

        // In the direct-link flow the title is replaced and the warning is hidden; INVISIBLE keeps
        // its space in the layout.
        if(mAppContext.WifiSetFormDirectLink){
            mTitle.setText(getString(R.string.wireless_set));
            mTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further ticks from reaching mSwitchImageHandler once the page is
        // going away.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    void release() {
        super.release();
        clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
    }

    @Override
    public boolean processBackKey() {
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_device_openhotpot_tips;
    }
}
