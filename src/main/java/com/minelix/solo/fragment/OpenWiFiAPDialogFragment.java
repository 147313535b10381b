/*
 * Dialog that asks the user to turn on the phone's Wi-Fi hotspot and waits until it is on. The OK
 * button opens the system tethering settings screen, and Cancel notifies the listener and
 * dismisses. A runnable on the main looper checks every second whether the hotspot is enabled.
 * While the dialog is paused it only reschedules itself. Once the hotspot is on it calls
 * onHotspotOpend, shows a toast and dismisses. onDestroy removes the runnable, so polling ends
 * with the dialog.
 */
package com.minelix.solo.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.dms500phone.OnInsideDestroyListener;
import com.minelix.library.basis.Log;
import com.minelix.solo.App;
import com.minelix.solo.R;

public class OpenWiFiAPDialogFragment extends BaseDialogFragment {

    private String TAG = "OpenWiFiAPDialogFragment";

    private OnInsideDestroyListener mOnInsideDestroyListener;
    public void setOnHotspotListener(OnHotspotListener onHotspotListener){
        this.mOnHotspotListener = onHotspotListener;
    }

    OnHotspotListener mOnHotspotListener;

    public interface OnHotspotListener{
        void onHotspotOpend();
        void onCanceled();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        InitAllView(view);
    }

    protected void InitAllView(View view) {
        TextView textView = (TextView)view.findViewById(R.id.txt_title);
        textView.setText(getString(R.string.open_phone_hotspot));

        Button buttonOk = (Button)view.findViewById(R.id.btn_ok);
        buttonOk.setVisibility(View.VISIBLE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action given to the constructor is replaced by the VIEW action below, and
                // the explicit component names the settings app's tethering screen.
                Intent intent = new Intent("/");
                ComponentName cm = new ComponentName("com.android.settings","com.android.settings.TetherSettings");
                intent.setComponent(cm);
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);
            }
        });

        Button buttonCancel = (Button)view.findViewById(R.id.btn_cancel);
        buttonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnHotspotListener != null) {
                    mOnHotspotListener.onCanceled();
                }

                OpenWiFiAPDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // Polling starts one second after the views are built and continues until the hotspot is
        // on or the dialog is destroyed.
        mHandler.postDelayed(mRunnableCheckHotspotOpened,1000);
    }

    /**
     * Set in onPause and onDestroy and cleared in onResume; the polling runnable reads it to skip
     * checks while the dialog is not in the foreground.
     */
    private boolean isPause = false;

    @Override
    public void onResume() {
        isPause = false;

        super.onResume();
    }

    @Override
    public void onPause() {
        isPause = true;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Marked paused before the callback is removed, so a run that is already executing
        // reschedules instead of touching the activity.
        isPause = true;
        mHandler.removeCallbacks(mRunnableCheckHotspotOpened);
        super.onDestroy();
    }

    Handler mHandler = new Handler(Looper.getMainLooper());

    Runnable mRunnableCheckHotspotOpened = new Runnable() {
        @Override
        public void run() {
            // Skipping the check but reposting keeps the loop alive, so after resume the hotspot
            // is checked again within about a second.
            if (isPause) {
                mHandler.postDelayed(mRunnableCheckHotspotOpened,1000);
                return;
            }
            // The cast requires the application object to be App, which provides isWifiApEnabled.
            if( ((App)getActivity().getApplication()).isWifiApEnabled() ) {
                if (mOnHotspotListener != null) {
                    mOnHotspotListener.onHotspotOpend();
                }

                Toast(mAppContext.getString(R.string.hotspot_has_opened));

                Log.d(TAG,"热点已打开");
                // No repost happens on this path, so the polling loop ends here.
                OpenWiFiAPDialogFragment.this.dismissAllowingStateLoss();
            } else {
                mHandler.postDelayed(mRunnableCheckHotspotOpened, 1000);
            }
        }
    };

    @Override
    public int getDialogWidth() {
        // The base width is scaled by 1.2 and truncated, so a base of 500 gives 600.
        return (int)((double)super.getDialogWidth() * 1.2);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_info;
    }

    @Override
    public String getFragmentName() {
        return "OpenWiFiAPDialogFragment";
    }
}
