/*
 * Offers two buttons: one opens the system Wi-Fi settings through UtilWifi, and the other starts
 * SetupMusicSysInitActivity and clears the shared WifiSetFormDirectLink flag. No other state is
 * kept.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysHotpointSetWiFiActivity;
import com.minelix.solo.SetupMusicSysInitActivity;
import com.minelix.solo.util.UtilWifi;

public class SetupMusicSysNoConnectFragment extends BaseSupportFragment {
    private static String CLASS_NAME = "SetupMusicSysNoConnectFragment";

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        initAllView(root);
    }

    public void initAllView(View root) {

        Button btnConnect = (Button) root.findViewById(R.id.btn_connect_fragment_setup_music_sys_no_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilWifi.getInstance().showWifiSetting(getActivity());
            }
        });

        Button btnStartAp = (Button) root.findViewById(R.id.btn_startap_fragment_setup_music_sys_no_connect);
        btnStartAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStartApActivity();
            }
        });

    }

    private void openSelecRouteActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SetupMusicSysHotpointSetWiFiActivity.class);
        startActivity(intent);
    }

    private void openStartApActivity() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), SetupMusicSysInitActivity.class);
        startActivity(intent);
        // Clearing the flag marks this setup as not started from a direct link; the init and
        // route-setting fragments branch on it to choose their title, tip and SSID prefill.
        mAppContext.WifiSetFormDirectLink = false;
    }


    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_setup_music_sys_no_connect;
    }
}
