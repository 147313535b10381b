/*
 * Turns a list of track items into ListView rows of four kinds, TOP, INDEX, CONTENT and BOTTOM,
 * each with its own layout. getView works in two stages: it inflates a row and fills a ViewHolder
 * only when no recycled row of the same kind is offered, then binds the current item to it. The
 * TOP row has a cover sized once to half the screen, an expandable detail text, and play-all and
 * edit buttons. CONTENT rows show either a cover or a number, as setShowType chooses. Button
 * clicks reach the OnButtonClickListener with the position stored in the button's tag at bind
 * time, and subclasses supply only the BOTTOM text.
 */
package com.minelix.solo.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.util.Time;
import com.minelix.solo.R;
import com.minelix.solo.fragment.BaseSupportFragment;

import java.util.List;

public abstract class XiamiTrackListAdapter extends ComplexListAdapter {

	private String TAG = "XiamiTrackListAdapter";
	/**
	 * Set true whenever a TOP row is inflated and never cleared in this class, so the cover image
	 * is loaded at bind time once this adapter has inflated any TOP row.
	 */
	private boolean mIsShowTopCover = false;
	/**
	 * Whether the TOP item being bound has non-empty detail text; it is recomputed on every TOP
	 * bind, so its value only matters right after that check.
	 */
	private boolean mIsCoverDetail = false;
    /**
     * Host fragment: its activity inflates the rows, and it is passed to Glide, which ties the
     * image loads to the fragment's lifecycle.
     */
    private BaseSupportFragment context;
    /**
     * Rows in display order; each item's type field picks its layout and binding. The whole list
     * is replaced by refresh.
     */
    private List<? extends XiamiTrackListItemInfo> list;
    /**
     * May be null, in which case button clicks are ignored.
     */
    OnButtonClickListener mOnButtonClickListener;
    /**
     * Only stored and returned by SetSelectedId and GetSelectedId; row rendering never reads it.
     */
    private int selectedid;
    /**
     * A value of 1 shows a number in CONTENT rows instead of the cover; any other value, including
     * the default 0, shows the cover.
     */
    private int showType = 0;
    
    public XiamiTrackListAdapter(BaseSupportFragment context, List<? extends XiamiTrackListItemInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}
    
    public  void setShowType(int type){
    	showType = type;
    }

    /**
     * Holds the child views of one inflated row. type records which kind of row it was built for,
     * so getView can tell whether a recycled row fits; only the fields for that kind are filled
     * and the rest stay null.
     */
    static class ViewHolder {
    	ListItemType type;
        TextView name;
        TextView index;
        ImageView coverImage;
        View btnPlayAll;
        View btnEdit;
        View album_image_page;
        TextView artistName;        
        TextView duration;
        
        TextView titleName;
        ImageView topCoverImage;
        ImageButton imgBtnDetail;
        TextView tvDetailInfo;
    }
    
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the given list reference itself rather than a copy, then makes the ListView query the
	 * count and rows again.
	 */
	public void refresh(List<? extends XiamiTrackListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Text for the BOTTOM row, given that row's total; called on every BOTTOM bind.
	 */
	public abstract String getBottomText(int total);
    public void setOnButtonClickListener(OnButtonClickListener listener) {
    	mOnButtonClickListener = listener;
    }
    
    /**
     * onClickPlayAll is called from the TOP row, and onClickEdit from TOP and CONTENT rows, each
     * with the adapter position of the row.
     */
    public interface OnButtonClickListener {
    	void onClickPlayAll(int position);
    	void onClickAdd(int position);
    	void onClickEdit(int position);
    	void onCoverDrawableNull(int position);
    }
    
    public void SetSelectedId(int id) {
    	selectedid = id;
    }
    
    public int GetSelectedId() {
    	return selectedid;
    }
    
    /**
     * INDEX and BOTTOM rows report themselves disabled, so the ListView sends no item clicks or
     * selection to them; TOP, CONTENT and any other type are enabled.
     */
    @Override
    public boolean isEnabled(int position) {
    	XiamiTrackListItemInfo info = list.get(position);
    	if(info.type == ListItemType.TOP) {
    		return true;
		} else if(info.type == ListItemType.INDEX) {
			return false;
		} else if(info.type == ListItemType.CONTENT) {
			return true;
		} else if(info.type == ListItemType.BOTTOM) {
			return false;
		} else {
			return true;
    	}
    }
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unnecessary calls to findViewById() on each row.
		ViewHolder holder;
		ViewGroup albumContents = null;
		final XiamiTrackListItemInfo info = list.get(position);

		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it.
		// Must check the type of the view
		if (convertView != null) { 
			holder = (ViewHolder) convertView.getTag();
			// A recycled row built for another kind has the wrong children, so it is dropped and a
			// fresh one is inflated below; for example, a BOTTOM row offered for a CONTENT
			// position.
			if(info.type != holder.type) {
				convertView = null;
			}
		} else {
			holder = null;
		}
		
		if (convertView == null) {
			if(info.type == ListItemType.TOP) {
				holder = new ViewHolder();		
				// These flags live on the adapter, not the holder, so they hold the state of the
				// last TOP row inflated and are read again at bind time, where the detail flag is
				// recomputed for the row being bound.
				mIsCoverDetail = false;
				mIsShowTopCover = true; 
				convertView = LayoutInflater.from(context.getActivity()).inflate(
	            		R.layout.tracklist_item_top_cover_view, null);
				holder.titleName = (TextView) convertView
						.findViewById(R.id.title_name);
				holder.topCoverImage = (ImageView) convertView
						.findViewById(R.id.image_view_cover_tracklist_item_top_cover_view);
				holder.imgBtnDetail = (ImageButton) convertView
						.findViewById(R.id.imgbtn_show_detail);
				holder.tvDetailInfo = (TextView) convertView.findViewById(R.id.tv_cover_detail_info);
				albumContents = (ViewGroup) convertView.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);
				final ViewHolder finalHolder = holder;
				// Tapping the detail area toggles the detail text. flag lives in this listener, so
				// each inflated TOP view keeps its own state: the first tap sets it false, clears
				// ellipsizing and turns off single-line so every line shows, and the next tap
				// restores the END ellipsis on two lines.
				albumContents.setOnClickListener(new View.OnClickListener() {
					boolean flag = true;
					@Override
					public void onClick(View v) {
						Log.i("tv.getLineCount()", finalHolder.tvDetailInfo.getHeight()+"");
						if(flag) {
							flag = false;
							finalHolder.tvDetailInfo.setEllipsize(null);
							finalHolder.tvDetailInfo.setSingleLine(flag);
						} else {
							flag = true;
							finalHolder.tvDetailInfo.setEllipsize(TextUtils.TruncateAt.END);
							finalHolder.tvDetailInfo.setLines(2);
						}
					}
					
				});
				
				if(info.getmCoverDetailInfo() != null && !info.getmCoverDetailInfo().isEmpty()){
					mIsCoverDetail = true;
				} 
				// Fires after the cover's first layout, when its real size is known, to resize it
				// once.
				holder.topCoverImage.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							
							private boolean isFirst = true;
							
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
															
								// removeOnGlobalLayoutListener exists from API 16; older versions
								// only have the deprecated removeGlobalOnLayoutListener. Removing
								// the listener first keeps later layouts, including the one caused
								// by setLayoutParams below, from calling back.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									finalHolder.topCoverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								} else {
									finalHolder.topCoverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
								if(isFirst) {
									isFirst = false;
									Log.i(TAG, "mImageViewCovers Width:" + finalHolder.topCoverImage.getMeasuredWidth() + "  Height:" + finalHolder.topCoverImage.getMeasuredHeight());
									// Only the height changes. For example, a 1920-pixel-tall
									// screen gives a 960-pixel cover, and when no metrics are set
									// the current height is kept. The cast requires the cover's
									// parent to be a FrameLayout.
									final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)finalHolder.topCoverImage.getLayoutParams();
									int w = finalHolder.topCoverImage.getWidth();
									int h = finalHolder.topCoverImage.getHeight();
									// Cover takes half the screen height when the screen metrics are known
									layoutParams.height = ((AppContext.getInstance().mScreenMetrics != null) ? AppContext.getInstance().mScreenMetrics.heightPixels/2 : h);
									finalHolder.topCoverImage.setLayoutParams(layoutParams);
								}
							}
						});
				
				convertView.setTag(holder);
				holder.type = info.type;
				holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				// A focusable child in a ListView row takes the row's item clicks, so the button
				// is made non-focusable to leave them with the row.
				holder.btnPlayAll.setFocusable(false);  
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag holds the position last bound to this view, so a recycled row
						// reports its current position rather than the one it was inflated for.
						int pos = (Integer)v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(pos);
						}
					}
				});
				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(pos);
						}
					}
				});
			} else if(info.type == ListItemType.INDEX) {
				convertView = LayoutInflater.from(context.getActivity()).inflate(
	            		R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			} else if(info.type == ListItemType.CONTENT) {
	            convertView = LayoutInflater.from(context.getActivity()).inflate(
	            		R.layout.xiami_tracklist_item_view, null);
	            holder = new ViewHolder();
	            convertView.setTag(holder);
	            holder.type = info.type;
	            holder.album_image_page = convertView.findViewById(R.id.album_image_page);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.index = (TextView) convertView.findViewById(R.id.text_index);
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.artistName = (TextView) convertView.findViewById(R.id.text_artist_name);
				holder.duration = (TextView) convertView.findViewById(R.id.text_duration);
				// CONTENT rows have only the edit button, with the same tag-based position lookup
				// as the TOP row.
				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(pos);
						}
					}
				});	            
	        } else if(info.type == ListItemType.BOTTOM) {
				convertView = LayoutInflater.from(context.getActivity()).inflate(
	            		R.layout.tracklist_item_bottom_view_white, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(info.type == ListItemType.TOP) {
			// The click listeners were attached once at inflation, so the tags are refreshed on
			// every bind.
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
			
			if(holder.titleName != null) {
				holder.titleName.setText(info.getName() == null ? "" : info.getName());
			}
			if(mIsShowTopCover) {
				// Glide drops any earlier request on the same view, so a recycled TOP row does not
				// end up showing a stale cover.
				Glide.with(context).load(info.coverUrl).into(holder.topCoverImage);
			} 
			// Looked up again because albumContents is only set when this same call inflated the
			// row.
			albumContents = (ViewGroup) convertView.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);
			// The detail area is shown only for non-null, non-empty text; a null or empty value
			// hides it entirely.
			mIsCoverDetail = info.getmCoverDetailInfo() != null && !info.getmCoverDetailInfo().isEmpty();
			if(mIsCoverDetail && albumContents != null) {
				albumContents.setVisibility(View.VISIBLE);
				holder.tvDetailInfo.setText(info.mCoverDetailInfo);
			} else if(albumContents != null) {
				albumContents.setVisibility(View.GONE);
			}
		} else if(info.type == ListItemType.INDEX) {
			
		} else if(info.type == ListItemType.CONTENT) {
			holder.btnEdit.setTag(new Integer(position));
		} else if(info.type == ListItemType.BOTTOM) {
			
		}
		
		if(info.type == ListItemType.TOP) {
			
		} else if(info.type == ListItemType.INDEX) {
			holder.name.setText(info.name);
		} else if(info.type == ListItemType.CONTENT) {
			// The number is the adapter position, which counts every row before it. For example,
			// if the list starts with one TOP row and one INDEX row, the first track shows 2.
			if(1 == showType){
				holder.index.setVisibility(View.VISIBLE);
				holder.coverImage.setVisibility(View.GONE);
				holder.index.setText(position + "");
			} else {
				holder.index.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.VISIBLE);
				Glide.with(context).load(info.coverUrl).into(holder.coverImage);
			}
			holder.name.setText(info.name);
			holder.artistName.setText(info.artistName);
			holder.duration.setText(Time.durationToString(info.duration));
			
		} else if(info.type == ListItemType.BOTTOM) {
			Log.d(TAG , "info.total = " + info.total);
			// total comes from the item, set by the XiamiTrackListItemInfo(int) constructor.
			holder.name.setText(getBottomText(info.total));
		}

		return convertView;
	}

}
