/*
 * Dialog that shows a loading animation. Once showAlreadyUpdatePage is called, it swaps the
 * animation for an already-updated hint with an OK button that dismisses the dialog. The animation
 * is started while the views are bound and stopped in onDestroy.
 */
package com.minelix.solo.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.minelix.solo.R;
import com.minelix.solo.util.Upgrade;
import com.minelix.solo.util.UpgradeDevice;

/**
 * 通知用户是否需要更新固件
 */
public class UpgradeInfoDialogFragment extends BaseDialogFragment {
    public final String FRAGMENT_NAME = "UpgradeInfoDialogFrament";

    private UpgradeDevice mUpgradeDevice;
    private Upgrade mUpgrade;
    private View mLoadingPageView, mAlreadyUpdateHintPageView;
    private Button mBtn_OK;
    private ImageView mImageViewLoading = null;
    private AnimationDrawable mLoadingAnim = null;

    @Override
    public void initViews(View view) {
        initAllView(view);
        super.initViews(view);
    }

    /**
     * The loading image's background must be an AnimationDrawable for the cast to succeed. A
     * missing background leaves mLoadingAnim null, and the start and stop calls are then skipped.
     */
    public void initAllView(View view) {
        mLoadingPageView = view.findViewById(R.id.loading_page);
        mAlreadyUpdateHintPageView = view.findViewById(R.id.alreadyupdated_hint_page);

        mBtn_OK = (Button) view.findViewById(R.id.btn_ok);

        mImageViewLoading = (ImageView) view.findViewById(R.id.imageview_loading_fragment_connect_device);
        mLoadingAnim = (AnimationDrawable) mImageViewLoading.getBackground();
        if (mLoadingAnim != null) {
            mLoadingAnim.start();
        }
        mBtn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Requires initAllView to have run first, because it uses the views bound there.
     */
    void showAlreadyUpdatePage() {
        mLoadingPageView.setVisibility(View.GONE);
        mAlreadyUpdateHintPageView.setVisibility(View.VISIBLE);
        mBtn_OK.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Stopped before the base teardown so the animation does not keep running after the dialog
        // is gone.
        if (mLoadingAnim != null) {
            mLoadingAnim.stop();
        }
        super.onDestroy();
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.upgrade_info_fragment;
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }
}
