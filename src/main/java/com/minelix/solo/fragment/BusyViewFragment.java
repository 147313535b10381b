/*
 * Shows an embedded loading view: a frame animation on an image plus two tip lines. Tip text set
 * before the view exists is kept in mText1 and mText2 and applied in initViews. The animation
 * drawable is loaded in a runnable posted from initViews. Start and stop requests travel as
 * messages through the same mHandler, so all of them run in queue order on one thread. onResume
 * queues a start and onStop queues a stop, tying the animation to the fragment's visible lifetime.
 */
package com.minelix.solo.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

public class BusyViewFragment extends BaseSupportFragment {
    private static final String CLASS_NAME = "BusyViewFragment";
    private static final String TAG = "BusyViewFragment";
    private static final int MSG_START_ANIM = 1;
    private static final int MSG_STOP_ANMI = 2;

    public interface IBusyViewFragment {
        public void onBusyViewFragmentBackKey();
    }

    private AnimationDrawable mAnimDrawable = null;
    /**
     * Orders animation start and stop after the drawable load posted from initViews, since all
     * three go through this handler's queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_ANIM: {
                    startAnim();
                    break;
                }
                case MSG_STOP_ANMI: {
                    stopAnim();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ImageView mImageViewBusy = null;
    private TextView mTextView1 = null;
    private TextView mTextView2 = null;
    private String mText1 = "";
    private String mText2 = "";

    boolean mIsStartAnim = false;
    @Override
    public void initViews(View view) {
        super.initViews(view);
        mImageViewBusy = (ImageView) view.findViewById(R.id.layout_busy_imgview_busy);
        mTextView1 = (TextView) view.findViewById(R.id.tip1_fragment_busy_view);
        mTextView1.setText(mText1);
        mTextView2 = (TextView) view.findViewById(R.id.tip2_fragment_busy_view);
        mTextView2.setText(mText2);

        // Posted rather than called directly. The start message queued later by onResume is
        // handled after this load, so startAnim finds mAnimDrawable set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAnim();
            }
        });
    }

    private void loadAnim() {
        // The background is cast to AnimationDrawable, so this resource has to be an animation
        // list or the cast throws.
        mImageViewBusy.setBackgroundResource(R.drawable.publicloading_anim);
        mAnimDrawable = (AnimationDrawable) mImageViewBusy.getBackground();
    }

    public void setProgressText1(String text) {
        // Stored so initViews can apply it if the view is created later.
        mText1 = text;
        if (mTextView1 != null) {
            mTextView1.setText(text);
        }
    }

    public void setProgressText2(String text) {
        mText2 = text;
        if (mTextView2 != null) {
            mTextView2.setText(text);
        }
    }


    public void setTextSize(float sizeDP) {
        // Only the first tip line is resized. TextView.setTextSize(float) reads the value as
        // scaled pixels.
        mTextView1.setTextSize(sizeDP);
    }

    public void startBusyViewAnim() {
        // Queued rather than run at once, so it waits for any pending drawable load.
        mHandler.sendEmptyMessage(MSG_START_ANIM);
    }

    public void stopBusyViewAnim() {
        mHandler.sendEmptyMessage(MSG_STOP_ANMI);
    }

    private void startAnim() {
        // Guards against starting twice and against a request that arrives before loadAnim has
        // run.
        if (mAnimDrawable != null && !mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }
    }

    private void stopAnim() {
        // Only stops a running animation; a stop that arrives before loading is ignored.
        if (mAnimDrawable != null && mAnimDrawable.isRunning()) {
            mAnimDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBusyViewAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopBusyViewAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_busy_view;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }
}
