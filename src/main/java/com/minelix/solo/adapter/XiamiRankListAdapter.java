/*
 * Binds chart entries to a ListView with four row types: a header with play-all and edit buttons,
 * an index label on a winered background, a chart row showing cover, update date and up to four
 * song lines, and a white footer whose text comes from getBottomText. A recycled view is reused
 * only if its ViewHolder type matches the item. Header button clicks reach the
 * OnButtonClickListener with the position stored in each button's tag. refresh replaces the
 * backing list and asks the view to redraw.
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

public abstract class XiamiRankListAdapter extends ComplexListAdapter {
	
	public interface OnButtonClickListener {
		public void onClickEdit(int position);
		public void onClickPlayAll(int position);
		public void onClickAdd(int position);
		public void onCoverDrawableNull(int position);
	}

	private Context context;
	/**
	 * Held by reference; getCount, getItem and getView index into it directly.
	 */
	private List<? extends XiamiRankListItemInfo> list;
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;

	public XiamiRankListAdapter(Context context,
			List<? extends XiamiRankListItemInfo> playList) {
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
		Button btnPlayAll;
		Button btnEdit;
		ImageView coverImage;
		TextView updateDate;
		TextView songList;
		TextView songList2;
		TextView songList3;
		TextView songList4;
	}
	
	public void refresh(List<? extends XiamiRankListItemInfo> playList)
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
		// Index and footer rows are disabled for clicks; header, chart rows and any other type are
		// enabled.
		XiamiRankListItemInfo info = list.get(position);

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
		XiamiRankListItemInfo item = list.get(position);
		
		// Drop a recycled view whose layout belongs to another item type
		if( v != null)
		{
			viewHolder = (ViewHolder) v.getTag();
			if(item.type != viewHolder.type)
			{
				v = null;
			}
		}
		
		if (v == null) {
			if (item.type == ListItemType.TOP) {
				v = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_top_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				// The cast requires btn_playall in this layout to be a Button or a subclass of it.
				viewHolder.btnPlayAll = (Button)v.findViewById(R.id.btn_playall);
				// Created once per inflated header; it reads the row position from the button tag
				// at click time because a recycled header can move to another position.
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
						R.layout.xiami_tracklist_item_index_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.name = (TextView) v.findViewById(R.id.text_name);
				View view = v.findViewById(R.id.layout_view);
				// The background is set once at inflation; a recycled index row keeps it because
				// it is only reused for index items.
				view.setBackgroundResource(R.color.winered);
			} else if (item.type == ListItemType.CONTENT) {
				v = LayoutInflater.from(context).inflate(
						R.layout.xiami_ranklist_item_view, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);
				viewHolder.type = item.type;
				viewHolder.name = (TextView) v.findViewById(R.id.text_name);
				viewHolder.coverImage = (ImageView) v.findViewById(R.id.img_cover);
				viewHolder.updateDate = (TextView) v.findViewById(R.id.text_update_date);
				viewHolder.songList = (TextView) v.findViewById(R.id.text_song_list);
				viewHolder.songList2 = (TextView) v.findViewById(R.id.text_song_list2);
				viewHolder.songList3 = (TextView) v.findViewById(R.id.text_song_list3);
				// All four song-line views are looked up here because every bind either fills or
				// clears each of them.
				viewHolder.songList4 = (TextView) v.findViewById(R.id.text_song_list4);
			} else if (item.type == ListItemType.BOTTOM) {
				v = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_bottom_view_white, null);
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
			// Positions are re-tagged on each bind for the click listeners above.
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
			// Glide shows icon_music until the cover URL loads.
			Glide.with(context).load(v_fullURL).placeholder(R.drawable.icon_music).into(viewHolder.coverImage);
			viewHolder.updateDate.setText(item.updateDate);
			// Preview of up to the first four songs of the chart
			if(item.songList != null)
			{
				if(item.songList.size()>0)
					viewHolder.songList.setText("0."+item.songList.get(0).getSongName()+" - "+item.songList.get(0).getArtistName()+"\n");
				else
					viewHolder.songList.setText(null);
				if(item.songList.size()>1)
					viewHolder.songList2.setText("1."+item.songList.get(1).getSongName()+" - "+item.songList.get(1).getArtistName()+"\n");
				else
					viewHolder.songList2.setText(null);
				if(item.songList.size()>2)
					viewHolder.songList3.setText("2."+item.songList.get(2).getSongName()+" - "+item.songList.get(2).getArtistName()+"\n");
				else
					viewHolder.songList3.setText(null);
				if(item.songList.size()>3)
					viewHolder.songList4.setText("3."+item.songList.get(3).getSongName()+" - "+item.songList.get(3).getArtistName()+"\n");
				else
					viewHolder.songList4.setText(null);
			}
			else
			{
				// A null song list clears all four lines for the same recycling reason.
				viewHolder.songList.setText(null);
				viewHolder.songList2.setText(null);
				viewHolder.songList3.setText(null);
				viewHolder.songList4.setText(null);
			}
		}
		else if(item.type == ListItemType.BOTTOM)
		{
			// Subclasses format the footer from the item's total.
			viewHolder.name.setText(getBottomText(item.total));
		}

		return v;
	}
	
	/**
	 * Called on each bind of a footer row with the total the item carries.
	 */
	public abstract String getBottomText(int total);

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across refresh.
		return position;
	}

}
