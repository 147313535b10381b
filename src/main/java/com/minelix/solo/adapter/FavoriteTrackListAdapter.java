/*
 * Feeds a ListView of favorite tracks from a flat list of FavoriteTrackListItemInfo entries, where
 * each entry's type picks one of four row layouts: a header with play-all and edit buttons, an
 * index label, a track row with an edit button, and a footer with a song count. getView reuses a
 * recycled row only when its ViewHolder was built for the same type, and otherwise inflates a
 * fresh layout. Button clicks reach the listener set through setOnButtonClickListener, with the
 * row position read from the clicked button's tag, and a click with no listener set is ignored.
 * refresh swaps in a new list and triggers a redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class FavoriteTrackListAdapter extends ComplexListAdapter {

	/**
	 * Row button callbacks; each gets the position held in the clicked button's tag at click time.
	 */
	public interface OnButtonClickListener {
		void onClickPlayAll(int position);
		void onClickEdit(int position);
		void onClickAdd(int position);
	}
	
	/**
	 * Held by reference, not copied, so the caller's list is what getCount, getItem and getView
	 * read.
	 */
	private List<? extends FavoriteTrackListItemInfo> list = null;
	private Context context;
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;
	/**
	 * Color state list resource id for row names; 0 leaves the names' text color alone.
	 */
	private int textcolorid;
	public FavoriteTrackListAdapter(Context context, List<? extends FavoriteTrackListItemInfo> list) {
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
	 * Replaces the backing list and notifies the list view, which then calls getCount and getView
	 * again for the new entries.
	 */
	public void refresh(List<? extends FavoriteTrackListItemInfo> list) {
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

	public void SetTextColor(int p) {
		textcolorid = p;
	}
	
	/**
	 * The position doubles as the id, so an id names a slot in the current list rather than a
	 * particular track.
	 */
	@Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public boolean isEnabled(int position) { 
		FavoriteTrackListItemInfo itemInfo = list.get(position);
		if (itemInfo.type == ListItemType.TOP || itemInfo.type == ListItemType.CONTENT) {  
			return true;  
		} else if (itemInfo.type == ListItemType.INDEX || itemInfo.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavoriteTrackListItemInfo info = (FavoriteTrackListItemInfo) list.get(position);
		ViewHolder viewHolder = null;
		// A recycled row is kept only if its holder was built for the same item type; each layout
		// has different child views, so a mismatch is dropped and the right layout is inflated
		// below.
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
				// The listener is attached once per inflated row and outlives position changes
				// when the row is reused, so it reads the position from the tag when clicked
				// instead of capturing it here.
				viewHolder.btnPlayAll.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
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
						R.layout.favoritelist_item_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.type = info.type;
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
				viewHolder.artist = (TextView)convertView.findViewById(R.id.text_artist);
				viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
				// A focusable child inside a ListView row would take focus from the row and block
				// the list's own item click, so the edit button is made non-focusable.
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
			// Tags are reset on every bind, new view or recycled; for example a header row
			// inflated at position 0 and reused for a header at position 3 then reports 3 to
			// onClickPlayAll.
			viewHolder.btnPlayAll.setTag(new Integer(position));
			viewHolder.btnEdit.setTag(new Integer(position));
		} else if (info.type == ListItemType.CONTENT) {
			viewHolder.btnEdit.setTag(new Integer(position));
		}

		// Header rows carry no data; index rows show the label, track rows the title and subtitle,
		// and the footer shows total followed by the songs_unit string.
		if (info.type == ListItemType.TOP) {
			//顶部列表项不需要设置
		} else if (info.type == ListItemType.INDEX) {
			//索引栏
			viewHolder.name.setText(info.name);
		} else if (info.type == ListItemType.CONTENT) {
			//设置曲目列表内容
			viewHolder.name.setText(info.name);
			// The subtitle is artist, the middle_dot string, then album; with a null artist the
			// separator is dropped as well, so only the album shows.
			String artist = info.artist != null ? info.artist+context.getResources().getString(R.string.middle_dot) : "";
			String album = artist + info.album;
			viewHolder.artist.setText(album);
		} else if (info.type == ListItemType.BOTTOM) {
			//设置列表末尾
			viewHolder.name.setText(info.total+context.getResources().getString(R.string.songs_unit));
		}
		
		// Only rows with a name view get the color; header rows never fill name, so they are
		// skipped by the null check.
		if (textcolorid != 0) {
			if (viewHolder.name != null) {
				viewHolder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
			}
		}
		
		return convertView;
	}
	
	/**
	 * Child views of one inflated row plus the item type it was built for, which getView compares
	 * on reuse; fields the layout does not use stay null.
	 */
	static class ViewHolder {
		ListItemType type;
		TextView name;
		TextView artist;
		View btnPlayAll;
		View btnEdit;
		View btnAdd;
	}
}
