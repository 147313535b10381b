/*
 * Turns a list of cover items into ListView rows of the kinds TOP, INDEX, CONTENT and BOTTOM. It
 * inflates a row and fills a ViewHolder only when no recycled row of the same kind is offered,
 * then binds the current item to it. CONTENT rows show a cover loaded by URL with a placeholder,
 * an intro, a play count shortened to units of ten thousand, and a track count. TOP play-all and
 * edit clicks reach the OnButtonClickListener with the position stored in each button's tag, and
 * subclasses supply the BOTTOM text.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class XmCoverListAdapter extends ComplexListAdapter {

    /**
     * Used both to inflate the rows and as the Glide context.
     */
    private Context context;
    private List<? extends XmCoverListItemInfo> list;
    /**
     * May be null, in which case button clicks are ignored.
     */
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    /**
     * A weak reference to each CONTENT cover view ever inflated, appended at inflation; the
     * references are weak, so this list does not keep discarded rows' views alive.
     */
    private ArrayList<WeakReference<ImageView>> mImageViewRefList = new ArrayList<WeakReference<ImageView>>();
    
    public XmCoverListAdapter(Context context, List<? extends XmCoverListItemInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

    /**
     * type records the kind of row the holder was built for; only that kind's fields are filled.
     */
    static class ViewHolder {
    	ListItemType type;
        TextView name;
        ImageView coverImage;
        View btnPlayAll;
        Button btnEdit;
        
        TextView intro;
        TextView playCount;
        TextView trackCount;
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

	public void refresh(List<? extends XmCoverListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public abstract String getBottomText(int total);
    public void setOnButtonClickListener(OnButtonClickListener listener) {
    	mOnButtonClickListener = listener;
    }
    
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
     * INDEX and BOTTOM rows are disabled for item clicks and selection; every other type is
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
    	XmCoverListItemInfo info = list.get(position);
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
		XmCoverListItemInfo info = list.get(position);

		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it.
		// Must check the type of the view
		if (convertView != null) { 
			holder = (ViewHolder) convertView.getTag();
			// A recycled row built for another kind has the wrong layout, so a fresh one is
			// inflated instead.
			if(info.type != holder.type) {
				convertView = null;
			}
		} else {
			holder = null;
		}
		
		if (convertView == null) {
			if(info.type == ListItemType.TOP) {
				convertView = LayoutInflater.from(context).inflate(
	            		R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				// Attached once at inflation; the position comes from the tag set at bind time, so
				// it stays correct after recycling.
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(pos);
						}
					}
				});
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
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
				convertView = LayoutInflater.from(context).inflate(
	            		R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			} else if(info.type == ListItemType.CONTENT) {
				convertView = LayoutInflater.from(context).inflate(
	            		R.layout.xm_coverlist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
	            holder.name = (TextView) convertView.findViewById(R.id.text_name);
	            holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
	            mImageViewRefList.add(new WeakReference<ImageView>(holder.coverImage));
	            holder.intro = (TextView)convertView.findViewById(R.id.text_intro);
	            holder.playCount = (TextView)convertView.findViewById(R.id.text_play_count);
	            holder.trackCount = (TextView)convertView.findViewById(R.id.text_track_count);
	        } else if(info.type == ListItemType.BOTTOM) {
				convertView = LayoutInflater.from(context).inflate(
	            		R.layout.tracklist_item_bottom_view, null);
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
			// Only the TOP row's buttons are tagged, since only that row has click listeners.
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		} else if(info.type == ListItemType.INDEX) {
			
		} else if(info.type == ListItemType.CONTENT) {
			
		} else if(info.type == ListItemType.BOTTOM) {
			
		}
		
		if(info.type == ListItemType.TOP) {

		} else if(info.type == ListItemType.INDEX) {
			holder.name.setText(info.name);
		} else if(info.type == ListItemType.CONTENT) {
			holder.name.setText(info.name);
			// The icon placeholder is shown while the cover loads.
			Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);
			holder.intro.setText(info.intro);
			// Large play counts are shown in units of ten thousand
			if(info.playCount >= 10000) {
				// Integer division drops the remainder, so 25300 becomes 2 followed by the unit
				// string. Counts below 10000, such as 950, show the raw number and a space.
				holder.playCount.setText(info.playCount/10000 + context.getResources().getString(R.string.count_unit_10_thousand));
			} else {
				holder.playCount.setText(info.playCount + " ");
			}
			// The count is followed directly by the unit string, with no separator.
			holder.trackCount.setText(info.includeTrackCount + context.getResources().getString(R.string.xm_track_unit));

		} else if(info.type == ListItemType.BOTTOM) {
			// total comes from the item, which the subclass turns into display text.
			holder.name.setText(getBottomText(info.total));
		}

		return convertView;
	}
}
