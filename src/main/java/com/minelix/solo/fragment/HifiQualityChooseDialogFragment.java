/*
 * Shows a bottom-anchored dialog for choosing between a high-quality and a normal download
 * quality. It marks the current choice and notifies a listener when a row is tapped. initViews
 * builds the views, reapplies the stored enable flag and current quality, and wires both rows,
 * then asks the player for the current song. When that song's file parses as a HIFI URL, its flac
 * and mp3 sizes are stored and posted as megabyte labels. Every tap that acts calls the listener
 * first and then dismisses the dialog.
 */
package com.minelix.solo.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Song;
import com.minelix.solo.R;
import com.minelix.solo.util.UrlParse;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Description:hifi下载音质 选择帮助窗口
 */
public class HifiQualityChooseDialogFragment extends BaseDialogFragment {
    ImageView mHQChooseImageView;
    ImageView mNormalChooseImageView;
    OnClickBtnListener mOnClickBtnListener;
    /**
     * Any value other than "normal" selects the high-quality marker in initAllView. It is read
     * only there, so it must be set before the views are built.
     */
    String mCurrentQuality = "normal";
    TextView mTvHqTitle = null;
    /**
     * Stored so that a setHighQualityEnable call made before the views exist still takes effect
     * when initAllView runs.
     */
    boolean mIsHighQualityEnabled = false;

    TextView mTvNormalSize;
    TextView mTvHqSize;
    double mPrice;
    int mHqSize;
    int mNormalSize;


    public interface OnClickBtnListener
    {
        public void onClickBtnHighQuality();
        public void onClickBtnNormal();
    }

    public void setmOnClickBtnListener(OnClickBtnListener mOnClickBtnListener)
    {
        this.mOnClickBtnListener = mOnClickBtnListener;
    }

    public void setmCurrentQuality(String mCurrentQuality) {
        this.mCurrentQuality = mCurrentQuality;

    }

    @Override
    public void initViews(View view)
    {
        super.initViews(view);

        initAllView(view);
    }

    public void initAllView(View view){
        /*设置Imageview上的图标*/
        mHQChooseImageView = (ImageView)view.findViewById(R.id.sq_choose_imageview);
        mNormalChooseImageView = (ImageView)view.findViewById(R.id.normal_choose_imageview);
        if(mCurrentQuality.equals("normal"))
        {
            mNormalChooseImageView.setVisibility(View.VISIBLE);
            mHQChooseImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mHQChooseImageView.setVisibility(View.VISIBLE);
            mNormalChooseImageView.setVisibility(View.INVISIBLE);
        }

        // mTvHqTitle must be found before the setHighQualityEnable call below, which returns early
        // while it is null.
        mTvHqTitle = (TextView) view.findViewById(R.id.hq_title_tv);
        mTvHqSize= (TextView) view.findViewById(R.id.sq_song_size_tv);
        mTvNormalSize = (TextView) view.findViewById(R.id.normal_song_size_tv);

        // This runs after the marker setup above, so a disabled high-quality row forces the normal
        // marker even when mCurrentQuality asked for high quality.
        setHighQualityEnable(mIsHighQualityEnabled);



        view.findViewById(R.id.hq_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The title's enabled state acts as the gate: while it is disabled, taps on the
                // high-quality row do nothing and the dialog stays open.
                if(mTvHqTitle!=null&&mTvHqTitle.isEnabled())
                {
                    mHQChooseImageView.setVisibility(View.VISIBLE);
                    mNormalChooseImageView.setVisibility(View.INVISIBLE);
                    if (mOnClickBtnListener != null) {
                        mOnClickBtnListener.onClickBtnHighQuality();
                    }
                    dismissAllowingStateLoss();
                }

            }
        });
        view.findViewById(R.id.normal_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mHQChooseImageView.setVisibility(View.INVISIBLE);
                mNormalChooseImageView.setVisibility(View.VISIBLE);
                if (mOnClickBtnListener != null) {
                    mOnClickBtnListener.onClickBtnNormal();
                }
                dismissAllowingStateLoss();
            }
        });
        // The fetch starts only after the size labels are bound, because its callback writes into
        // mTvNormalSize and mTvHqSize.
        getCurrentSongInfo();
    }

    public void setHighQualityEnable(boolean IsHighQualityEnabled){
        mIsHighQualityEnabled=IsHighQualityEnabled;

        // Before initAllView only the flag is stored, and initAllView applies the view changes
        // later.
        if(mTvHqTitle==null)
            return;
        mTvHqTitle.setEnabled(IsHighQualityEnabled);
        mTvHqTitle.setTextColor(IsHighQualityEnabled? getResources().getColor(R.color.white) : getResources().getColor(R.color.dark_grey));
        mTvHqSize.setVisibility(IsHighQualityEnabled?View.VISIBLE:View.INVISIBLE);
        if(!IsHighQualityEnabled)
        {
            mNormalChooseImageView.setVisibility(View.VISIBLE);
            mHQChooseImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Anchors the dialog window to the bottom of the screen with the editDialogStyle
        // animations on each resume.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.editDialogStyle);
    }



    /**
     * Description: 获取当前歌曲信息
     */
    private void getCurrentSongInfo(){
        HashMap<String,Object> params = new HashMap<String,Object>();

        MpdCommonRequest.getCurrentSong(params, new IMpdDataCallback<Song>(){
            @Override
            public void onSuccess(Song song) {
                if(song != null){
                    // Sizes are read only for URL_TYPE_HIFI. For any other type they keep their earlier
                    // values (0 at first), and the labels stay as laid out.
                    if(UrlParse.parse(song.file).type == UrlParse.URL_TYPE_HIFI)
                    {
                        mHqSize = song.songComment.getFlacsize();
                        mNormalSize = song.songComment.getMp3size();
                    }
                    // The label updates are posted to mHandler rather than set directly inside the
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sizes are divided by 1024 and shown with two decimals, e.g. 5120
                            // gives "(5.00M)". A size of 0 or less leaves its label unchanged.
                            DecimalFormat df = new DecimalFormat("0.00");
                            if (mNormalSize > 0)
                                mTvNormalSize.setText("("+df.format(mNormalSize / (double) 1024) + "M)");
                            if (mHqSize > 0)
                                mTvHqSize.setText("("+df.format(mHqSize / (double) 1024) + "M)");
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public int getDialogWidth() {
        // Requests a dialog as wide as its parent.
        return LinearLayout.LayoutParams.FILL_PARENT;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.hifi_quality_choose_layout;
    }

    @Override
    public String getFragmentName() {
        return "HifiQualityChooseDialogFragment";
    }

}
