/*
 * Base for track list screens. It keeps a cover image, a cover URL and detail text, and paints a
 * blurred copy of the cover as the screen background. changeBackgroundTopCoverImage picks a
 * drawable, turns it into a bitmap and passes it to changeBackground, which blurs it and sets it
 * on the back_image view. Subclass layouts therefore need a view with that id.
 */
package com.minelix.solo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.minelix.library.basis.Log;
import com.minelix.library.graphic.ChGraphic;
import com.minelix.solo.R;
import com.minelix.solo.util.UtilHelp;

import java.lang.ref.SoftReference;

public abstract class TrackListFragmentBase  extends BaseSupportFragment {

    protected Drawable mTopCoverImage = null;
    protected String mCoverUrl = "";
    protected String mCoverDetailInfo;

    public Drawable getmTopCoverImage() {
        return mTopCoverImage;
    }

    public String getmCoverUrl() {
        return mCoverUrl;
    }

    public void setmCoverUrl(String url) {
        mCoverUrl = url;
    }

    public String getmCoverDetailInfo() {
        return mCoverDetailInfo;
    }

    public void setmCoverDetailInfo(String coverDetailInfo) {
        mCoverDetailInfo = coverDetailInfo;
    }

    public void setmTopCoverImage(Drawable topCoverImage) {
        this.mTopCoverImage = topCoverImage;
    }

    // get default cover image drawable
    protected Drawable getDefaultCoverImage() {
        if (getActivity() == null)
            return null;

        Drawable defaultimage = null;
        defaultimage = getResources().getDrawable(R.drawable.icon_music);
        return defaultimage;
    }

    /**
     * Uses no drawable while the fragment is invalid or not shown. Otherwise it prefers
     * mTopCoverImage and falls back to the default icon, and a null bitmap from the conversion
     * leaves the background as it was.
     */
    protected void changeBackgroundTopCoverImage() {
        Drawable coverdrawable = null;
        if (!isFragmentValid() || !isShowed()) {
            coverdrawable = null;
        } else if (mTopCoverImage != null) {
            coverdrawable = mTopCoverImage;
        } else {
            coverdrawable = getDefaultCoverImage();
        }

        if (coverdrawable != null) {
            Bitmap albumart = ChGraphic.drawableToBitmap(coverdrawable);
            if (albumart != null) {
                changeBackground(albumart);
            }
        }
    }

    protected void changeBackground(Bitmap albumart) {
        if(albumart==null)return;
        // Returns early when the manager is missing or the fragment is invalid, because getView
        // and getActivity are used below.
        if (mSupportFragmentManage == null || !isFragmentValid()) {
            return;
        }
        if (albumart != null && !albumart.isRecycled()) {
            albumart = UtilHelp.blurBitmap(getActivity(), albumart);
            View backImage = getView().findViewById(R.id.back_image);
            int sdk = Build.VERSION.SDK_INT;
            // setBackground exists from API 16 (Jelly Bean) onward, so older versions go through
            // setBackgroundDrawable.
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                SoftReference<Drawable> softWeakBitmap = new SoftReference<Drawable>(UtilHelp.bitmapToDrawble(getActivity(), albumart));
                backImage.setBackground(softWeakBitmap.get());
            } else {
                backImage.setBackgroundDrawable(new BitmapDrawable(albumart));
            }
        } else {
            Log.i("TrackListFragmentBase","changeBackground NULL");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
