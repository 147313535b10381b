/*
 * Backs a checkbox list for picking phone tracks in bulk, with TOP, INDEX, CONTENT and BOTTOM rows
 * and the same view-holder recycling. Check state lives in mSelectedMap, keyed by adapter
 * position, not in the recycled CheckBox views, and getView reapplies it on each bind. A checkbox
 * tap toggles the map through setchecked, then calls onChecked. selectAll and selectNone write
 * every CONTENT position. The selection readers and counters read the map's positions against the
 * current list, which is why refresh clears the map when a different list object arrives.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.TrackFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBatchEditListAdapter extends ComplexListAdapter
{
	private String TAG = "PhoneBatchEditListAdapter";
	private Context context;
	private List<? extends PhoneBatchEditListItemInfo> list;
	private int textcolorid;
	/**
	 * Maps position to checked state. A missing key means unchecked, and false entries stay after
	 * a toggle-off or selectNone, so readers must test the value, not just the key.
	 */
	Map<Integer, Boolean> mSelectedMap;

	OnButtonClickListener mOnButtonClickListener;

	static class ViewHolder
	{
		CheckBox item;
		ListItemType type;

		View btnPlayAll;
		Button btnEdit;

		Button btnAdd;

		TextView name;
		TextView content;
		TextView artist;
	}

	public interface OnButtonClickListener
	{
		public void onClickPlayAll(int index);

		public void onClickAdd(int index);

		public void onClickEdit(int index);

		public void onChecked(int index);
	}

	public PhoneBatchEditListAdapter(Context context, List<? extends PhoneBatchEditListItemInfo> list)
	{
		this.context = context;
		this.list = list;
		mSelectedMap = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	public void setchecked(final int position)
	{
		// Toggles the entry: a missing key becomes true, and a present one flips. Tapping position
		// 3 twice gives {3:true}, then {3:false}.
		if (mSelectedMap.containsKey(position))
		{
			boolean ischeck = mSelectedMap.get(position);
			mSelectedMap.put(position, !ischeck);
		}
		else
		{
			mSelectedMap.put(position, true);
		}
	}

	/**
	 * The selection map is cleared when a new list comes, because its position keys do not apply
	 * to it; a refresh with the same list (after select all/none) keeps it.
	 */
	public void refresh(List<? extends PhoneBatchEditListItemInfo> list)
	{
		if (list != this.list) mSelectedMap.clear();
		this.list = list;
		Log.d(TAG, "refresh now !!,list size = " + list.size());
		this.notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		this.mOnButtonClickListener = onButtonClickListener;
	}

	public void SetTextColor(int id)
	{
		this.textcolorid = id;
	}

	@Override
	public boolean isEnabled(int position)
	{
		PhoneBatchEditListItemInfo info = list.get(position);
		if (info.type == ListItemType.TOP)
		{
			return true;
		}
		else if (info.type == ListItemType.INDEX)
		{
			return false;
		}
		else if (info.type == ListItemType.CONTENT)
		{
			return true;
		}
		else if (info.type == ListItemType.BOTTOM)
		{
			return false;
		}
		return true;
	}

	/**
	 * Only CONTENT positions enter the map, so afterwards getSelectedItemCount equals
	 * getContentCount. Nothing is redrawn here; the caller must call refresh with the same list,
	 * which keeps the map.
	 */
	public void selectAll()
	{
		int index = 0;
		for (PhoneBatchEditListItemInfo info : list)
		{
			if (info.type == ListItemType.CONTENT)
			{
				mSelectedMap.put(index, true);
			}
			index++;
		}
	}

	/**
	 * Writes false rather than removing keys, leaving every CONTENT position present but
	 * unchecked.
	 */
	public void selectNone()
	{
		int index = 0;;
		for (PhoneBatchEditListItemInfo info : list)
		{
			if (info.type == ListItemType.CONTENT)
			{
				mSelectedMap.put(index, false);
			}
			index++;
		}
	}

	public ArrayList<PhoneBatchEditListItemInfo> getSeletedItems()
	{
		ArrayList<PhoneBatchEditListItemInfo> items = new ArrayList<PhoneBatchEditListItemInfo>();
		// Results follow HashMap iteration order, not list order.
		for (Map.Entry<Integer, Boolean> entry : mSelectedMap.entrySet())
		{
			Object o = entry.getKey();
			if (entry.getValue() == true)
			{
				items.add(list.get((Integer) o));
			}
		}
		return items;
	}

	public ArrayList<TrackFileInfo> getSeletedItemsInfo()
	{
		ArrayList<TrackFileInfo> items = new ArrayList<TrackFileInfo>();
		for (Map.Entry<Integer, Boolean> entry : mSelectedMap.entrySet())
		{
			Object o = entry.getKey();
			if (entry.getValue() == true)
			{
				// Each checked row becomes a TrackFileInfo marked as a phone track, built from the
				// row's url and name.
				items.add(new TrackFileInfo(TrackFileInfo.SRC_PHONE_TRACK, list.get((Integer) o).url, list.get((Integer) o).name));
			}
		}
		return items;
	}

	private int getContentCount()
	{
		int count = 0;
		for (PhoneBatchEditListItemInfo info : list)
		{
			if (info.type == ListItemType.CONTENT)
			{
				count++;
			}
		}
		return count;
	}

	public boolean isAllSelected()
	{
		// This compares counts only. With 5 content rows and 5 true entries it returns true, and
		// an empty list gives 0 == 0, which is also true.
		if (getContentCount() == getSelectedItemCount())
		{
			return true;
		}
		return false;
	}

	public int getSelectedItemCount()
	{
		int count = 0;
		for (Map.Entry<Integer, Boolean> entry : mSelectedMap.entrySet())
		{
			if (entry.getValue() == true)
			{
				count++;
			}
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		PhoneBatchEditListItemInfo info = list.get(position);
		ViewHolder holder = null;
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row of another kind lacks this kind's child views (a TOP row has no
			// CheckBox), so a fresh view is inflated.
			if (info.type != holder.type)
			{
				convertView = null;
			}
		}
		if (convertView == null)
		{
			if (info.type == ListItemType.TOP)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int index = (Integer) view.getTag();
						if (null != mOnButtonClickListener)
						{
							mOnButtonClickListener.onClickPlayAll(index);
						}
					}
				});
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index = (Integer) v.getTag();
						if (null != mOnButtonClickListener)
						{
							mOnButtonClickListener.onClickEdit(index);
						}
					}
				});
			}
			else if (info.type == ListItemType.INDEX)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
			else if (info.type == ListItemType.CONTENT)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.batcheditlist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.item = (CheckBox) convertView.findViewById(R.id.checkbox_item);
				holder.content = (TextView) convertView.findViewById(R.id.batch_info_tv);
				holder.artist = (TextView) convertView.findViewById(R.id.batch_info_artist_tv);
				// The CheckBox flips its own visual state on click, and setchecked flips the map
				// to match, so the two stay in step until the next bind.
				holder.item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index = (Integer) v.getTag();
						setchecked(index);

						if (null != mOnButtonClickListener)
						{
							Log.d(TAG, "set OnChecked");
							// the tag holds the current row; the view may have been recycled
							mOnButtonClickListener.onChecked(index);
						}
					}

				});
			}
			else if (info.type == ListItemType.BOTTOM)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (info.type == ListItemType.TOP)
		{
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}
		else if (info.type == ListItemType.INDEX)
		{
		}
		else if (info.type == ListItemType.CONTENT)
		{
			// The tag is rewritten on every bind so the click handler toggles the row currently
			// shown.
			holder.item.setTag(new Integer(position));
		}
		else if (info.type == ListItemType.BOTTOM)
		{
		}

		if (info.type == ListItemType.TOP)
		{
		}
		else if (info.type == ListItemType.INDEX)
		{
			holder.name.setText(info.name);
		}
		else if (info.type == ListItemType.CONTENT)
		{
			holder.content.setText(info.name);
			// The artist line shows only when artist is non-null; for example, artist A and album
			// B are joined by the middle_dot string.
			if (info.artist != null)
			{
				holder.artist.setVisibility(View.VISIBLE);
				holder.artist.setText(info.artist + context.getResources().getString(R.string.middle_dot) + info.album);
			}
			else
			{
				holder.artist.setVisibility(View.GONE);
			}
			// The checkbox is set both ways because a recycled view may still show the previous
			// row's state.
			if (mSelectedMap.containsKey(position) && mSelectedMap.get(position) == true)
			{
				holder.item.setChecked(true);
			}
			else
			{
				holder.item.setChecked(false);
			}
		}
		else if (info.type == ListItemType.BOTTOM)
		{
			// For example, total 40 is followed by the songs_unit string.
			holder.name.setText(info.total + context.getResources().getString(R.string.songs_unit));
		}
		return convertView;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

}
