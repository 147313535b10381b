/*
 * Lets the user view and change four audio delay values, delayfl, delayfr, delayrl and delayrr,
 * each on its own Spin control. Values are read from the server with
 * MpdCommonRequest.getAudioDelay on the first resume. They are read again whenever an idle notice
 * reports that the options subsystem changed. Any spin change, and the reset button, copy all four
 * values into the shared mAppContext.mAudioDelay and send all four together with setAudioDelay.
 * Every server callback returns early once the view is destroyed, and the idle listener is
 * registered from initViews until onDestroyView.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.Toast;

import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AudioDelay;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.oemview.view.Spin;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.util.MpdIdleManager;

import java.util.HashMap;

public class AudioDelayFragment extends BaseSupportFragment {
    private final static String TAG = "AudioDelayFragment";

    Spin mSpinfl;
    Spin mSpinfr;
    Spin mSpinrl;
    Spin mSpinrr;

    /**
     * Set true in initViews and cleared on the first onResume, so the server read happens once per
     * created view rather than on every resume.
     */
    private boolean first;

    PostToast mPostToast;

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_audio_delay;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
    
    @Override
    public void initViews(View view) {
        super.initViews(view);
        
        mPostToast = new PostToast(getActivity());
        first = true;

        InitAllView(view);

        // Registered here and removed in onDestroyView; the pair must stay matched so the listener
        // does not outlive the spins it updates.
        mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
    }

    /**
     * Looks up the four Spin controls, gives all of them the same change listener and formatter,
     * and wires the reset button. All four ids must exist in the layout, since each lookup result
     * is dereferenced at once.
     */
    protected void InitAllView(View view) {
        mSpinfl = (Spin) view.findViewById(R.id.spin_fl);
        mSpinfr = (Spin) view.findViewById(R.id.spin_fr);
        mSpinrl = (Spin) view.findViewById(R.id.spin_rl);
        mSpinrr = (Spin) view.findViewById(R.id.spin_rr);

        mSpinfl.setOnSpinChangeListener(mOnSpinChangeListener);
        mSpinfr.setOnSpinChangeListener(mOnSpinChangeListener);
        mSpinrl.setOnSpinChangeListener(mOnSpinChangeListener);
        mSpinrr.setOnSpinChangeListener(mOnSpinChangeListener);

        mSpinfl.setOnSpinFormat(mOnSpinFormat);
        mSpinfr.setOnSpinFormat(mOnSpinFormat);
        mSpinrl.setOnSpinFormat(mOnSpinFormat);
        mSpinrr.setOnSpinFormat(mOnSpinFormat);

        // Reset zeroes the shared model, then the spins, then the server; the request always
        // carries all four keys, so no channel keeps an old delay.
        view.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppContext.mAudioDelay.delayfl = 0;
                mAppContext.mAudioDelay.delayfr = 0;
                mAppContext.mAudioDelay.delayrl = 0;
                mAppContext.mAudioDelay.delayrr = 0;

                mSpinfl.setValue(0);
                mSpinfr.setValue(0);
                mSpinrl.setValue(0);
                mSpinrr.setValue(0);

                HashMap<String, Object> options = new HashMap<String, Object>();
                options.put("delayfl", 0);
                options.put("delayfr", 0);
                options.put("delayrl", 0);
                options.put("delayrr", 0);

                MpdCommonRequest.setAudioDelay(options, new IMpdDataCallback<MpdResponse>() {
                    @Override
                    public void onSuccess(MpdResponse mpdResponse) {
                        if(isViewDestroyed()) {
                            return;
                        }
                    }

                    @Override
                    public void onError(int i, String msg) {
                        if(isViewDestroyed()) {
                            return;
                        }
                        // On failure only a toast is shown; the local model and spins stay at
                        // zero, so they can differ from the server until the next read.
                        mSupportFragmentManage.Toast("无法设置延时,错误码="+i+",消息="+msg, Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Later server-side changes arrive through mOnMpdIdleListener, so a fetch on every resume
        // is not needed.
        if(first) {
            first = false;
            getAudioDelay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by all four spins: whichever one changes, the handler reads every spin and sends the
     * full set, so a request never carries a partial update. Neither index nor fromUser is
     * checked, so any change the Spin reports is sent, whatever its source.
     */
    Spin.OnSpinChangeListener mOnSpinChangeListener = new Spin.OnSpinChangeListener(){
        @Override
        public void onSpinChanged(Spin s, int index, boolean fromUser) {
            mAppContext.mAudioDelay.delayfl = mSpinfl.getValue();
            mAppContext.mAudioDelay.delayfr = mSpinfr.getValue();
            mAppContext.mAudioDelay.delayrl = mSpinrl.getValue();
            mAppContext.mAudioDelay.delayrr = mSpinrr.getValue();
            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("delayfl", mSpinfl.getValue());
            options.put("delayfr", mSpinfr.getValue());
            options.put("delayrl", mSpinrl.getValue());
            options.put("delayrr", mSpinrr.getValue());

            MpdCommonRequest.setAudioDelay(options, new IMpdDataCallback<MpdResponse>() {
                @Override
                public void onSuccess(MpdResponse mpdResponse) {
                    if(isViewDestroyed()) {
                        return;
                    }
                }
                @Override
                public void onError(int i, String msg) {
                    if(isViewDestroyed()) {
                        return;
                    }
                    mSupportFragmentManage.Toast("无法设置延时,错误码="+i+",消息="+msg, Toast.LENGTH_SHORT);
                }
            });
        }
    };

    MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {
        @Override
        public void onGetIdle(Idle idle) {
            // Reload the delays only when the options subsystem changed
            boolean bFound = false;
            for (Idle.SUBSYSTEM subsystem : idle.mSubSystemList) {
                if(subsystem == Idle.SUBSYSTEM.options) {
                    bFound = true;
                    break;
                }
            }
            if(!bFound) {
                return;
            }

            getAudioDelay();
        }
    };

    // Spin values are in tenths; shown with one decimal digit when not whole
    Spin.OnSpinFormat mOnSpinFormat = new Spin.OnSpinFormat() {
        @Override
        public String onFromat(int i) {
            // Example: 30 formats as 3, while 25 splits into 25/10 = 2 and 25%10 = 5 and formats
            // as 2.5.
            if(i % 10 == 0) {
                return String.format("%d", (i/10) );
            } else {
                return String.format("%d.%d", (i/10), (i%10) );
            }
        }

        @Override
        public String onLongestFromat(int minValue, int maxValue) {
            // Uses the formatted maxValue - 1 as the widest label; with maxValue 100 that is 99,
            // shown as 9.9. minValue is not used.
            return onFromat(maxValue - 1);
        }
    };

    /**
     * Asks the server for the current delays and, if the reply is valid, pushes them into the four
     * spins. Invalid data or an error only shows a toast and leaves the spins as they were. Unlike
     * the change path, this method does not write mAppContext.mAudioDelay itself.
     */
    public void getAudioDelay() {
        MpdCommonRequest.getAudioDelay(null, new IMpdDataCallback<AudioDelay>() {
            @Override
            public void onSuccess(AudioDelay audioDelay) {
                if(isViewDestroyed()) {
                    return;
                }
                if (audioDelay.isValid()) {
                    mSpinfl.setValue(audioDelay.delayfl);
                    mSpinfr.setValue(audioDelay.delayfr);
                    mSpinrl.setValue(audioDelay.delayrl);
                    mSpinrr.setValue(audioDelay.delayrr);
                } else {
                    mSupportFragmentManage.Toast("获取的延时无效", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int i, String msg) {
                if(isViewDestroyed()) {
                    return;
                }
                mSupportFragmentManage.Toast("无法获取延时,错误码="+i+",消息="+msg, Toast.LENGTH_SHORT);
            }
        });
    }

}
