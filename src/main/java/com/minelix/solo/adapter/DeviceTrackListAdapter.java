/*
 * Binds a list of track rows of four kinds (TOP, INDEX, CONTENT and BOTTOM) to list views,
 * choosing a layout for each row from its item's type. getView recycles a row view only when its
 * cached ViewHolder matches the item's type, else inflates a new one and caches its children. It
 * then writes the row position into button tags and fills in title, artist/album line or footer
 * count. Button clicks read that position back from the tag and forward it to the current
 * OnButtonClickListener; refresh swaps the list and triggers a redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class DeviceTrackListAdapter extends ComplexListAdapter {
	private Context context;
	/**
	 * Kept by reference; counts and binds read it directly, so changes should be followed by
	 * refresh.
	 */
	private List<? extends DeviceTrackListItemInfo> list;
	/**
	 * Color state list resource id for row text; 0 leaves the layouts' colors as they are.
	 */
	private int textcolorid;

	private int selectedid;

	public DeviceTrackListAdapter(Context context, List<? extends DeviceTrackListItemInfo> list) {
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

	@Override
	public long getItemId(int position) {
		// Ids equal positions and so are not stable when the list changes.
		return position;
	}

	public void refresh(List<? extends DeviceTrackListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public interface OnButtonClickListener {
		void onClickPlayAll(int position);
		void onClickAdd(int position);
		void onClickEdit(int position);
	}

	OnButtonClickListener mOnButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener l) {
		mOnButtonClickListener = l;
	}

	public void SetSelectedId(int id) {
		selectedid = id;
	}

	public int GetSelectedId() {
		return selectedid;
	}

	public void SetTextColor(int id) {
		textcolorid = id;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only INDEX headers and the BOTTOM footer are disabled; TOP, CONTENT and any other type
		// remain clickable.
		DeviceTrackListItemInfo item = list.get(position);
		if (item.type == ListItemType.TOP) {
			return true;
		} else if (item.type == ListItemType.INDEX) {
			return false;
		} else if (item.type == ListItemType.CONTENT) {
			return true;
		} else if (item.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}

	/**
	 * Buttons are kept as plain View here, so any view type in the layouts can serve as a button;
	 * fields a layout lacks stay null.
	 */
	static class ViewHolder {
		ListItemType type;
		View btnPlayAll;
		View btnAdd;
		View btnEdit;
		TextView name;
		TextView artist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceTrackListItemInfo item = list.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			// A view built for another row type has a different layout and holder fields, so it is
			// discarded rather than rebound.
			if (item.type != holder.type) {
				convertView = null;
			}
		}
		if (convertView == null) {
			if (item.type == ListItemType.TOP) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				// The click handler is attached once at inflate time and takes the position from
				// the tag, which each bind updates.
				holder.btnPlayAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}

					}
				});

				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			} else if (item.type == ListItemType.INDEX) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			} else if (item.type == ListItemType.CONTENT) {
				convertView = LayoutInflater.from(context).inflate(R.layout.device_tracklist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.artist = (TextView) convertView.findViewById(R.id.text_artist);
				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				// Non-focusable so taps on the rest of the row still reach the list's item click
				// handling.
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			} else if (item.type == ListItemType.BOTTOM) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind so recycled buttons report the row they now show, not the one
		// they showed before.
		if (item.type == ListItemType.TOP) {
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		} else if (item.type == ListItemType.INDEX) {
		} else if (item.type == ListItemType.CONTENT) {
			holder.btnEdit.setTag(new Integer(position));
		} else if (item.type == ListItemType.BOTTOM) {
		}
		if (item.type == ListItemType.TOP) {
		} else if (item.type == ListItemType.INDEX) {
			holder.name.setText(item.name);
		} else if (item.type == ListItemType.CONTENT) {
			holder.name.setText(item.name);
			// Builds one line as artist, the middle dot string, then album; a null artist or album
			// appears as "null" through string concatenation.
			holder.artist.setText(item.artist + context.getResources().getString(R.string.middle_dot) + item.album);
		} else if (item.type == ListItemType.BOTTOM) {
			// For example total 40 shows "40" followed by the songs unit text.
			holder.name.setText(item.total + context.getResources().getString(R.string.songs_unit));
		}

		// name is null in TOP rows and artist exists only in CONTENT rows, so each is checked
		// before coloring.
		if (textcolorid != 0) {
			ColorStateList colors = context.getResources().getColorStateList(textcolorid);
			if (holder.name != null) {
				holder.name.setTextColor(colors);
			}
			if (holder.artist != null) {
				holder.artist.setTextColor(colors);
			}
		}
		return convertView;
	}
}
