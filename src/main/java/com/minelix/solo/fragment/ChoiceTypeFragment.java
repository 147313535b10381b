/*
 * Offers two setup choices on one screen. Each choice sends a stereo setting to the device and,
 * once the device accepts it, opens OpenExistMusicSysActivity. The two buttons differ only in the
 * "stereo" value, 0 or 1, written into the request map. The device address comes from
 * mAppContext.mQueryIpAddr, with the shared port and default timeout from AppContext. onResume
 * hides the title and bottom bars of the hosting fragment manager.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;

import java.util.HashMap;
import java.util.Map;

public class ChoiceTypeFragment extends BaseSupportFragment {

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        ((ImageButton) rootView.findViewById(R.id.btn_choicetype1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request body for the first choice: stereo 0.
                Map<String, Object> queryObj = new HashMap<String, Object>();
                queryObj.put("stereo", 0);

                BcsCommonRequest.setStereo(new BcsConfig(mAppContext.mQueryIpAddr,AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), queryObj
                        , new IBcsDataCallback<DeviceResultInfo>() {
                            @Override
                            public void onSuccess(DeviceResultInfo result) {
                                // Navigation happens only on success. onError is empty, so a
                                // failed request leaves this page in place.
                                jumpMainPage();
                            }
                            @Override
                            public void onError(int errcode, String errmsg) {
                            }
                        });
            }
        });
        ((ImageButton) rootView.findViewById(R.id.btn_choicetype2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> queryObj = new HashMap<String, Object>();
                // Same request as the first button, but with stereo 1.
                queryObj.put("stereo", 1);

                BcsCommonRequest.setStereo(new BcsConfig(mAppContext.mQueryIpAddr,AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), queryObj
                        , new IBcsDataCallback<DeviceResultInfo>() {
                            @Override
                            public void onSuccess(DeviceResultInfo result) {
                                jumpMainPage();
                            }
                            @Override
                            public void onError(int errcode, String errmsg) {
                            }
                        });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each bar is optional; a null bar is skipped.
        if (mSupportFragmentManage.getTitleBar() != null) {
            mSupportFragmentManage.getTitleBar().setVisible(false);
        }
        if (mSupportFragmentManage.getBottomBar() != null) {
            mSupportFragmentManage.getBottomBar().setVisible(false);
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_choicetype;
    }

    @Override
    public String getFragmentName() {
        return "ChoiceTypeFragment";
    }

    private void jumpMainPage() {
        Intent intent = new Intent();
        // Asks the activity to open in OPEN_MODE_DEFAULT.
        intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_DEFAULT);
        intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
        // Started from the host activity with request code 1, so the result goes to the activity's
        // onActivityResult rather than to this fragment.
        getActivity().startActivityForResult(intent, 1);
    }
}
