/*
 * Base adapter for a list of albums built from HifiAlbumListItemInfo entries, with four row kinds
 * chosen by each entry's type: a header with play-all and edit buttons, an index label, an album
 * row with cover, name and artist, and a footer. Subclasses supply only getBottomText, which
 * getView calls for the footer's count. getView reuses a recycled row only when its holder type
 * matches the entry and otherwise inflates the matching layout. Header button clicks reach the
 * registered listener with the position read from the button tag, and refresh swaps the list and
 * triggers a redraw.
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

public abstract class HifiAlbumListAdapter extends ComplexListAdapter {

	/**
	 * Row button callbacks; in this adapter getView wires only onClickPlayAll and onClickEdit,
	 * both to header buttons.
	 */
	public interface OnButtonClickListener {
		void onClickPlayAll(int position);
		void onClickEdit(int position);
		void onClickAdd(int position);
		void onCoverDrawableNull(int pos);
	}
	
	/**
	 * Held by reference; all reads go through this list, so a refresh replaces it wholesale.
	 */
	private List<? extends HifiAlbumListItemInfo> list = null;
	private Context context;
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;
	public HifiAlbumListAdapter(Context context, List<? extends HifiAlbumListItemInfo> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Replaces the backing list and notifies the list view so every visible row is bound again
	 * through getView.
	 */
	public void refresh(List<? extends HifiAlbumListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {
		mOnButtonClickListener = l;
    }
	
	public void SetSelectedId(int p) {
		selectedid = p;
	}
	
	public int GetSelectedId() {
		return selectedid;
	}
	
	@Override
    public long getItemId(int position) {
        return position;
    }

	/**
	 * Called once per footer bind with that footer's total; the returned string is shown as is.
	 */
	public abstract String getBottomText(int total);
	
	@Override
	public boolean isEnabled(int position) { 
		HifiAlbumListItemInfo itemInfo = list.get(position);
		if (itemInfo.type == ListItemType.TOP || itemInfo.type == ListItemType.CONTENT) {  
			return true;  
		} else if (itemInfo.type == ListItemType.INDEX || itemInfo.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HifiAlbumListItemInfo info = (HifiAlbumListItemInfo) list.get(position);
		ViewHolder viewHolder = null;
		// Reuse is tied to the holder's type because each layout has different children; a row
		// built for another type is discarded so the right layout is inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			if (info.type != viewHolder.type) {
				convertView = null;
			}
		}
		if (convertView == null) {
			if (info.type == ListItemType.TOP) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_top_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.type = info.type;
				viewHolder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				// Attached once per inflated header and kept when the row is reused, so it reads
				// the current position from the tag rather than a captured value.
				viewHolder.btnPlayAll.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				viewHolder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				// Non-focusable so the button does not take focus from the header row, which keeps
				// the list's own item click working.
				viewHolder.btnEdit.setFocusable(false);
				viewHolder.btnEdit.setOnClickListener(new View.OnClickListener(){
		
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			} else if (info.type == ListItemType.INDEX) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_index_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.type = info.type;
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
			} else if (info.type == ListItemType.CONTENT) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hifi_albumlist_item_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.type = info.type;
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
				viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
				viewHolder.artistName = (TextView)convertView.findViewById(R.id.text_artist_name);
			} else if (info.type == ListItemType.BOTTOM) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_bottom_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.type = info.type;
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Buttons carry their list position as tag
		if (info.type == ListItemType.TOP) {
			// Set on every bind so a reused header reports its new slot; for example a header
			// inflated at 0 and reused at 2 makes onClickEdit receive 2.
			viewHolder.btnPlayAll.setTag(new Integer(position));
			viewHolder.btnEdit.setTag(new Integer(position));
		}

		// Header rows need no data; index rows show the label and the footer shows the subclass
		// text for total.
		if (info.type == ListItemType.TOP) {
			//顶部列表项不需要设置
		} else if (info.type == ListItemType.INDEX) {
			//索引栏
			viewHolder.name.setText(info.name);
		} else if (info.type == ListItemType.CONTENT) {
			//设置曲目列表内容
			viewHolder.name.setText(info.name);
			// icon_music shows while the cover loads; Glide drops the earlier request for this
			// ImageView, so a recycled row does not end up with the previous album's cover.
			Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(viewHolder.coverImage);
			viewHolder.artistName.setText(info.artistName);
		} else if (info.type == ListItemType.BOTTOM) {
			//设置列表末尾
			viewHolder.name.setText(getBottomText(info.total));
		}
		
		return convertView;
	}
	
	/**
	 * Child views of one inflated row and the type it was built for; views its layout lacks stay
	 * null.
	 */
	static class ViewHolder {
		ListItemType type;
		TextView name;
		ImageView coverImage;
		TextView artistName;
		Button btnEdit;
		View btnPlayAll;
	}

}
