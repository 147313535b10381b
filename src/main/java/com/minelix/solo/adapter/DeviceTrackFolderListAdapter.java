/*
 * Binds a list of folder rows of four kinds (TOP, INDEX, CONTENT and BOTTOM) to list views,
 * choosing a layout for each row from its item's type. getView recycles or inflates a row view and
 * keeps its child views in a ViewHolder stored as the view's tag. It then writes the row position
 * into the buttons' tags and fills in text and cover image. Button clicks read that position back
 * from the tag and pass it to the current OnButtonClickListener, so the listener can be set or
 * replaced at any time. refresh swaps in a new list and asks the list view to redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class DeviceTrackFolderListAdapter extends ComplexListAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; every count, lookup and bind reads this list directly, so
	 * changes to it should be followed by refresh or notifyDataSetChanged.
	 */
	private List<? extends DeviceTrackFolderListItemInfo> list;
	/**
	 * Color state list resource id applied to row text; 0 means the layouts keep their own colors.
	 */
	private int textcolorid;

	private int selectedid;

	public DeviceTrackFolderListAdapter(Context context, List<? extends DeviceTrackFolderListItemInfo> list) {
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
		// The position doubles as the id, so an item's id changes whenever rows shift after a
		// refresh.
		return position;
	}

	public void refresh(List<? extends DeviceTrackFolderListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Each callback receives the row position read from the clicked button's tag.
	 */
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
		DeviceTrackFolderListItemInfo item = list.get(position);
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
	 * Cached child views of one inflated row; type records which layout it was built for, and only
	 * the fields that layout has are filled, the rest staying null.
	 */
	static class ViewHolder {
		ListItemType type;
		View btnPlayAll;
		Button btnAdd;
		ImageButton btnEdit;
		TextView name;
		TextView subCounts;
		ImageView coverImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceTrackFolderListItemInfo item = list.get(position);
		ViewHolder holder = null;
		// A recycled view is reused only when its holder was built for the same row type, because
		// each type inflates a different layout with different children; otherwise it is dropped
		// and a new one inflated below.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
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
				// Listeners are attached once per inflated view and read the position from the tag
				// at click time, so a recycled view reports the row it currently shows.
				holder.btnPlayAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}

					}
				});

				holder.btnEdit = (ImageButton) convertView.findViewById(R.id.btn_edit);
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
				convertView = LayoutInflater.from(context).inflate(R.layout.phone_folderlist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.subCounts = (TextView) convertView.findViewById(R.id.text_sub_counts);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.btnEdit = (ImageButton) convertView.findViewById(R.id.btn_edit);
				// Keeps the button from taking focus so the surrounding row can still receive list
				// item clicks.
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

		// Tags are rewritten on every bind, recycled or not; without this a reused view's buttons
		// would report the position of the row it showed before.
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
			// The count is joined straight to the unit string, so subCounts 12 gives "12" followed
			// by that string's text with no space added.
			holder.subCounts.setText(item.subCounts + context.getResources().getString(R.string.songs_unit));
			holder.coverImage.setImageResource(item.imageResId);
		} else if (item.type == ListItemType.BOTTOM) {
			// The footer shows the folder total the same way: total 8 gives "8" followed by the
			// folders unit text.
			holder.name.setText(item.total + context.getResources().getString(R.string.folders_unit));
		}

		// The color list is resolved on every bind; holder.name is null for TOP rows and subCounts
		// exists only on CONTENT rows, hence the null checks.
		if (textcolorid != 0) {
			ColorStateList colors = context.getResources().getColorStateList(textcolorid);
			if (holder.name != null) {
				holder.name.setTextColor(colors);
			}
			if (holder.subCounts != null) {
				holder.subCounts.setTextColor(colors);
			}
		}
		return convertView;
	}
}
