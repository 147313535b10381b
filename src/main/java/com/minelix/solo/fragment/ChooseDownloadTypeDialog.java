/*
 * Shows a bottom-anchored dialog for picking between a high-quality and a normal download of
 * mCurrentSong. The current choice is held only by which of two check-mark images is visible. The
 * row click handlers and setHighQualityEnable toggle those images, and the download button reads
 * them back to call the matching OnClickBtnListener method before dismissing. Setters called
 * before the view exists keep their values in fields, and InitAllView reapplies them once the
 * layout is inflated. When a hifi account number is set, the remaining download count is fetched
 * asynchronously and shown through updateInfo. Each onResume recomputes the sizes shown next to
 * the two options.
 */
package com.minelix.solo.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.library.mpd.data.Song;
import com.minelix.solo.R;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.util.UrlParse;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ChooseDownloadTypeDialog extends BaseDialogFragment {
    String mStrAccountName;

    /**
     * Whichever of these two images is visible marks the selected quality.
     */
    ImageView mHQChooseImageView;
    ImageView mNormalChooseImageView;
    TextView mTvHqTitle;

    TextView mTvHqSize;
    TextView mTvNormalSize;
    View mParentHighQuality;
    double mPrice;
    /**
     * -1 means the remaining count is not known yet, and updateInfo shows nothing for it.
     */
    int mLeftCount = -1;
    Button mBtnHighQuality;
    Button mBtnNormal;
    private static final String TAG = "ChooseDownloadTypeDialog";
    private Song mCurrentSong = null;
    /**
     * Filled from the song comment for hifi URLs and divided by 1024 for display.
     */
    int mNormalSize;
    int mHqSize;

    public void setmCurrentSong(Song mCurrentSong) {
        this.mCurrentSong = mCurrentSong;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        first = true;
        InitAllView(view);
    }

    /**
     * Set with setOnClickBtnListener; while it is null, the download button only dismisses the
     * dialog.
     */
    OnClickBtnListener mOnClickBtnListener;
    public interface OnClickBtnListener {
        public void onClickBtnHighQuality();
        public void onClickBtnNormal();
    }

    protected void InitAllView(View view) {

        mHQChooseImageView = (ImageView)view.findViewById(R.id.sq_choose_imageview);
        mNormalChooseImageView = (ImageView)view.findViewById(R.id.normal_choose_imageview);
        view.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The high-quality mark is checked first, and isShown also needs every ancestor to
                // be visible. If neither mark is shown, no callback runs, but the dialog still
                // closes.
                if (mHQChooseImageView.isShown()) {
                    if (mOnClickBtnListener != null) {
                        mOnClickBtnListener.onClickBtnHighQuality();
                    }
                } else if (mNormalChooseImageView.isShown()) {
                    if (mOnClickBtnListener != null) {
                        mOnClickBtnListener.onClickBtnNormal();
                    }
                }
                dismissAllowingStateLoss();
            }
        });

        mTvHqTitle = (TextView)view.findViewById(R.id.hq_title_tv);
        mTextViewSqOtherInfo = (TextView)view.findViewById(R.id.sq_other_info);

        mTvHqSize = (TextView)view.findViewById(R.id.sq_song_size_tv);
        mTvNormalSize = (TextView)view.findViewById(R.id.normal_song_size_tv);

        view.findViewById(R.id.hq_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The high-quality row is selectable only while setHighQualityEnable has left its
                // title enabled.
                if (mTvHqTitle != null && mTvHqTitle.isEnabled()) {
                    mHQChooseImageView.setVisibility(View.VISIBLE);
                    mNormalChooseImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        view.findViewById(R.id.normal_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHQChooseImageView.setVisibility(View.INVISIBLE);
                mNormalChooseImageView.setVisibility(View.VISIBLE);
            }
        });

        // Reapplies values given before the view existed; each of these setters touches views only
        // when they are present.
        setHighQualityEnable(mIsHighQualityEnabled);
        setPrice(mPrice);
        setAccountName(mAppContext.mHifiInfoManager.getDeviceName());
        // An account number of zero sends no request, so the count stays at -1 and no count text
        // is shown.
        if (mAppContext.mHifiAccountNo != 0) {
            Map<String, Object> query = new HashMap<String, Object>();
            query.put("accountNo", mAppContext.mHifiAccountNo);
            HifiCommonRequest.getAccountInfo(query, new IHifiDataCallback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo result) {
                    // Arrives asynchronously; updateInfo then writes the count into the
                    // high-quality info line. On error the earlier text stays.
                    setLeftCount(result.getLeftCount());
                }
                @Override
                public void onError(int errcode, String errmsg) {

                }
            });
        }
    }

    private boolean first;

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.editDialogStyle);
        if (first) {  
            first = false;  
        }
        // Refreshes the size labels on every resume, so a song passed to setmCurrentSong before
        // showing is picked up.
        getCurrentSongInfo();
    }

    private void getCurrentSongInfo() {
        if (mCurrentSong != null) {
            // type 8: song served from the hifi http source
            if ( UrlParse.parse(mCurrentSong.file).type == UrlParse.URL_TYPE_HIFI) {
                // For other URL types the sizes keep their earlier values, 0 at first, and the
                // size texts below are then left unchanged.
                mHqSize = mCurrentSong.songComment.getFlacsize();
                mNormalSize = mCurrentSong.songComment.getMp3size();
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            mTvNormalSize.setVisibility(View.VISIBLE);
            mTvHqSize.setVisibility(mIsHighQualityEnabled ? View.VISIBLE : View.GONE);
            if (mNormalSize > 0) {
                // Example: a size of 3584 becomes 3584 / 1024 = 3.5, shown as "(3.50M)" by the
                // 0.00 pattern.
                double kM = (double)mNormalSize / 1024;
                mTvNormalSize.setText("(" + decimalFormat.format(kM) + "M)");
            }
            if (mHqSize > 0) {
                double kM = (double)mHqSize / 1024;
                mTvHqSize.setText("(" + decimalFormat.format(kM) + "M)");
            }
        } else {
            // Without a song both size labels are hidden but keep their layout space, because
            // INVISIBLE is used rather than GONE.
            mTvNormalSize.setVisibility(View.INVISIBLE);
            mTvHqSize.setVisibility(View.INVISIBLE);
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
    public boolean isNotTouchModal() {
        return false;
    }

    public void setOnClickBtnListener(OnClickBtnListener listener) {
        mOnClickBtnListener = listener;
    }

    boolean mIsHighQualityEnabled = false;

    public void setHighQualityEnable(boolean enable) {
        mIsHighQualityEnabled = enable;
        // Before InitAllView runs, the flag is only stored; InitAllView applies it later.
        if (mTvHqTitle == null) {
            return;
        }
        mTvHqTitle.setEnabled(enable);
        mTvHqTitle.setTextColor(getResources().getColor(enable ? R.color.white : R.color.dark_grey));
        mTvHqSize.setVisibility(enable ? View.VISIBLE : View.GONE);
        mTextViewSqOtherInfo.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Disabling forces the normal option. Enabling preselects high quality, overriding any
        // earlier row click.
        if (!enable) {
            mNormalChooseImageView.setVisibility(View.VISIBLE);
            mHQChooseImageView.setVisibility(View.INVISIBLE);
        } else {
            mHQChooseImageView.setVisibility(View.VISIBLE);
            mNormalChooseImageView.setVisibility(View.INVISIBLE);
        }
    }

    TextView mTextViewSqOtherInfo;
    protected void updateInfo() {
        if (mTextViewSqOtherInfo != null) {
            String result = "";
            // With mLeftCount 5 the text becomes 可下载数:5 once the trailing newline is cut; with -1
            // the text is empty.
            if (mLeftCount != -1) {
                result += "可下载数:" + mLeftCount + "\n";
            }
            // Strips the single trailing newline added above so the view shows no blank last line.
            if (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
                result = result.substring(0, result.length() - 1);
            }
            mTextViewSqOtherInfo.setText(result);
        }
    }

    public void setPrice(double price) {
        mPrice = price;
        updateInfo();
    }

    public void setLeftCount(int leftCount) {
        mLeftCount = leftCount;
        updateInfo();
    }

    public void setAccountName(String name) {
        mStrAccountName = name;
        updateInfo();
    }

    @Override
    public int getDialogWidth() {
        // Spans the full screen width, which suits the bottom gravity set in onResume.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_choose_download_type;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
