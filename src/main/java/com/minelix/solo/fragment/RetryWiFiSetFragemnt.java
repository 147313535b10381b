/*
 * Shows a retry screen in the Wi-Fi setup flow. The retry button starts SetupMusicSysInitActivity
 * and marks the shared app context for direct Wi-Fi setup, while the bottom bar's Prev action
 * opens ConnectOtherDeviceActivity. The base fragment calls initViews with the inflated layout,
 * which hands off to initAllView to wire both controls.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysInitActivity;

public class RetryWiFiSetFragemnt extends SetupMusicSysBaseSupportFragment {

    private static String CLASS_NAME = "RetryWiFiSetFragemnt";

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_retry_wifiset;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initAllView(view);
    }

    public void initAllView(View view) {
        Button btnStart = (Button) view.findViewById(R.id.btn_retry_ap);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStartApActivity();
            }
        });

        // Next is both hidden and disabled, so the user moves on through retry or Prev; the Next
        // and Ok callbacks below do nothing.
        if (mBottonBar != null) {
            mBottonBar.setNextBtnVisible(false);
            mBottonBar.setNextBtnEnabled(false);
        }
        mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
            @Override
            public void onClickPrev() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ConnectOtherDeviceActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onClickNext() {

            }

            @Override
            public void onClickOk() {

            }
        });
    }

    private void openConnectOtherDeviceActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ConnectOtherDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the setup activity from this fragment and records on the shared mAppContext that
     * setup was entered this way.
     */
    private void openStartApActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SetupMusicSysInitActivity.class);
        startActivity(intent);
        mAppContext.WifiSetFormDirectLink = true;//表示直接WIFI设置的方式
    }
}
