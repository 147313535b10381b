/*
 * Binds a list of radio entries to a ListView, inflating one of four layouts by each item's
 * ListItemType: a header with play-all and edit buttons, an index label, a content row with cover
 * and listener count, and a footer whose text subclasses supply through getBottomText. A recycled
 * view is reused only if its ViewHolder carries the same type as the item. Header button clicks
 * reach the registered OnButtonClickListener with the row position read from the button's tag.
 * refresh swaps the backing list and asks the view to redraw.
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

import java.util.List;

public abstract class XiamiRadioListAdapter extends ComplexListAdapter {
	
	public interface OnButtonClickListener {
		public void onClickEdit(int position);
		public void onClickPlayAll(int position);
		public void onClickAdd(int position);
		public void onCoverDrawableNull(int position);
	}

	private Context context;
	/**
	 * Held by reference, not copied; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	private List<? extends XiamiRadioListItemInfo> list;
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;

	public XiamiRadioListAdapter(Context context,
			List<? extends XiamiRadioListItemInfo> playList) {
		this.context = context;
		this.list = playList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	static class ViewHolder {
		ListItemType type;
		TextView name;
		View btnPlayAll;
		Button btnEdit;
		ImageView coverImage;
		TextView playCount;
	}
	
	public void refresh(List<? extends XiamiRadioListItemInfo> playList)
	{
		this.list = playList;
		notifyDataSetChanged();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}
	
	public void SetSelectedId(int selectedid) {
		this.selectedid = selectedid;
	}
	
	public int GetSelectedId() {
		return selectedid;
	}

	@Override
	public boolean isEnabled(int position) {
		// Index and footer rows are not clickable; header, content and any other type are.
		XiamiRadioListItemInfo info = list.get(position);

		if (info.type == ListItemType.TOP) {
			return true;
		} else if (info.type == ListItemType.INDEX) {
			return false;
		} else if (info.type == ListItemType.CONTENT) {
			return true;
		} else if (info.type == ListItemType.BOTTOM) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;
		XiamiRadioListItemInfo item = list.get(position);
		
		// Drop a recycled view whose layout belongs to another item type
		if( v != null)
		{
			viewHolder = (ViewHolder) v.getTag();
			if(item.type != viewHolder.type)
			{
				v = null;
			}
		}
		
		// Each branch creates a ViewHolder stamped with the item type so later recycling can
		// compare types.
		if (v == null) {
			if (item.type == ListItemType.TOP) {
				v = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_top_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.btnPlayAll = v.findViewById(R.id.btn_playall);
				// The listener is created once per inflated header and kept when the view is
				// recycled, so it reads the position from the button tag at click time instead of
				// capturing it.
				viewHolder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener!=null)
						{
							mOnButtonClickListener.onClickPlayAll(position);
						}
	        		}
				});
				viewHolder.btnEdit = (Button)v.findViewById(R.id.btn_edit);
				viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener!=null)
						{
							mOnButtonClickListener.onClickEdit(position);
						}
	        		}
				});
			} else if (item.type == ListItemType.INDEX) {
				v = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_index_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.name = (TextView) v.findViewById(R.id.text_name);
			} else if (item.type == ListItemType.CONTENT) {
				v = LayoutInflater.from(context).inflate(
						R.layout.xiami_radiolist_item_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.name = (TextView) v.findViewById(R.id.text_name);
				viewHolder.coverImage = (ImageView) v.findViewById(R.id.img_cover);
				viewHolder.playCount = (TextView) v.findViewById(R.id.text_play_count);
			} else if (item.type == ListItemType.BOTTOM) {
				v = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_bottom_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.name = (TextView) v.findViewById(R.id.text_name);
			}
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		if(item.type == ListItemType.TOP)
		{
			// Re-tagged on every bind because a recycled header may now sit at a different
			// position.
			viewHolder.btnPlayAll.setTag(new Integer(position));
			viewHolder.btnEdit.setTag(new Integer(position));
		}
		else if(item.type == ListItemType.INDEX)
		{
		}
		else if(item.type == ListItemType.CONTENT)
		{
		}
		else if(item.type == ListItemType.BOTTOM)
		{
		}

		if(item.type == ListItemType.TOP)
		{
			
		}
		else if(item.type == ListItemType.INDEX)
		{
			viewHolder.name.setText(item.name);
		}
		else if(item.type == ListItemType.CONTENT)
		{
			viewHolder.name.setText(item.name);
			String v_fullURL = list.get(position).coverUrl;
			// Glide shows icon_music until the cover URL loads into the ImageView.
			Glide.with(context).load(v_fullURL).placeholder(R.drawable.icon_music).into(viewHolder.coverImage);
			
			// Counts of 10000 or more are shown in units of ten thousand with one truncated
			// decimal: 123456 gives 123456/10000 = 12 and 123456/1000%10 = 3, so "12.3" followed
			// by the unit string and the listener suffix; 9999 is printed as is.
			if(item.playCount>=10000)
			{
				viewHolder.playCount.setText(item.playCount/10000+"."+item.playCount/1000%10+context.getResources().getString(R.string.count_unit_10_thousand)+"人收听");
			}
			else
			{
				viewHolder.playCount.setText(item.playCount+" 人收听");
			}
		}
		else if(item.type == ListItemType.BOTTOM)
		{
			viewHolder.name.setText(getBottomText(item.total));
		}

		return v;
	}
	
	/**
	 * Subclasses build the footer text from the item's total.
	 */
	public abstract String getBottomText(int total);

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id can point at a different item after refresh.
		return position;
	}

}
