/*
 * Shows a bottom-anchored, full-width dialog with favourite and download buttons. A click on
 * either is passed to an OnClickBtnListener, then the dialog closes. Button state is set through
 * setters that store it in fields and apply it only when the views exist. InitAllView reapplies
 * the stored state, so a caller may set it before or after the dialog is shown.
 */
package com.minelix.solo.fragment;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minelix.solo.R;

public class EditNetworkDialog extends BaseDialogFragment
{
	private static final String TAG = "EditNetworkDialog";

	private boolean first;

    View mParentDownload;
	Button mBtnFavorite;
	Button mBtnDownload;
	Button mButtonNextPlay;

    /**
     * Stored button state, defaulting to unchecked, enabled and visible, and reapplied when the
     * views are created.
     */
    boolean mIsBtnFavoriteChecked = false;
    boolean mIsBtnDownloadEnabled = true;
    boolean mIsBtnDownloadVisible = true;

	@Override
	public void initViews(View view)
	{
		super.initViews(view);

		first = true;

		InitAllView(view);
	}

	protected void InitAllView(View view)
	{
        mParentDownload = view.findViewById(R.id.parent_download);
		mBtnFavorite = (Button) view.findViewById(R.id.btn_favorite);
		mBtnFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is optional; the dialog closes after either button whether or not
				// one is set.
				if (mOnClickBtnListener != null)
				{
					mOnClickBtnListener.onClickBtnFavorite();
				}
				dismissAllowingStateLoss();
			}
		});
        mBtnDownload = (Button) view.findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickBtnListener != null)
                {
                    mOnClickBtnListener.onClickBtnDownload();
                }
                dismissAllowingStateLoss();
            }
        });

        setBtnFavoriteChecked(mIsBtnFavoriteChecked);
        setBtnDownloadEnable(mIsBtnDownloadEnabled);
        setBtnDownloadVisible(mIsBtnDownloadVisible);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Set on each resume so the dialog sits at the bottom of the screen.
		getDialog().getWindow().setGravity(Gravity.BOTTOM);

		if (first)
		{
			first = false;
		}
	}

	public void setNextPlayBtnShow(boolean show)
	{
		mNextPlayBtnShow = show;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public interface OnClickBtnListener
	{
		public void onClickBtnDownload();

		public void onClickBtnFavorite();

	}

	OnClickBtnListener mOnClickBtnListener;

	public void setOnClickBtnListener(OnClickBtnListener listener)
	{
		this.mOnClickBtnListener = listener;
	}

	private boolean mNextPlayBtnShow = false;

	@Override
	public int getFragmentLayoutResId()
	{
		return R.layout.dialog_edit_network;
	}

	@Override
	public String getFragmentName()
	{
		return TAG;
	}

	@Override
	public boolean isNotTouchModal()
	{
		return false;
	}

	@Override
	public int getDialogWidth()
	{
		return LinearLayout.LayoutParams.MATCH_PARENT;
	}


    public void setBtnFavoriteChecked(boolean checked){
        mIsBtnFavoriteChecked = checked;

        if(mBtnFavorite == null)
            return;

        // Checked means the item is already a favourite, so the button shows the unfavourite label
        // and icon to offer its removal.
        if(checked) {
            mBtnFavorite.setText(R.string.unfavorite);
            Drawable timehField = getResources().getDrawable(R.drawable.sbtn_unfavorite_big);
            // setCompoundDrawables draws with the drawable's own bounds, so these are first set to
            // its intrinsic size; the icon goes above the text.
            timehField.setBounds(0, 0, timehField.getIntrinsicWidth(), timehField.getIntrinsicHeight());
            mBtnFavorite.setCompoundDrawables(null, timehField, null, null);
        }
        else {
            mBtnFavorite.setText(R.string.favorite);
            Drawable timehField = getResources().getDrawable(R.drawable.sbtn_favorite_big);
            timehField.setBounds(0, 0, timehField.getIntrinsicWidth(), timehField.getIntrinsicHeight());
            mBtnFavorite.setCompoundDrawables(null, timehField, null, null);
        }

    }

    public void setBtnDownloadEnable(boolean enable){
        mIsBtnDownloadEnabled = enable;

        if(mBtnDownload == null)
            return;

        mBtnDownload.setEnabled(enable);
    }

    public void setBtnDownloadVisible(boolean visible){
        mIsBtnDownloadVisible = visible;

        if(mParentDownload == null)
            return;

        // GONE hides the whole download container and frees its space, unlike INVISIBLE.
        mParentDownload.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
