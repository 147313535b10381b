/*
 * Supplies ListView rows from a list of radio items. Each item has a row kind (top, index, content
 * or bottom), and that kind picks the row's layout and which views get filled. getView reuses a
 * recycled row only when its ViewHolder records the same kind. It then writes the row position
 * onto the button tags, so the click listeners can report the pressed row to the
 * OnButtonClickListener the caller set. refresh swaps in a new list and redraws. Subclasses supply
 * the footer text from the item's total.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;

import java.util.List;

public abstract class XmRadioListAdapter extends ComplexListAdapter 
{
	/**
	 * Row count, items and row kinds all come from this list, so getCount throws while it is null.
	 */
	private List<? extends XmRadioListItemInfo> list;
	private Context context;
	
	public XmRadioListAdapter(Context context, List<? extends XmRadioListItemInfo> list)
	{
		this.context = context;
		this.list = list;
	}

	/**
	 * Text for a BOTTOM row, built by the subclass from that item's total.
	 */
	public abstract String getBottomText(int total);
	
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

	@Override
	public long getItemId(int position) 
	{
		// Row ids are just positions, so they do not follow an item when refresh passes a
		// reordered list.
		return position;
	}

	/**
	 * Replaces the list reference rather than editing its contents, then notifyDataSetChanged
	 * makes the ListView call getCount and getView again.
	 */
	public void refresh(List<? extends XmRadioListItemInfo> album)
	{
		list = album;
		this.notifyDataSetChanged();
	}

	/**
	 * Every call made in this adapter passes the row position read from the pressed button's tag,
	 * not an item id.
	 */
	public interface OnButtonClickListener 
	{
		public abstract void onClickPlayAll(int id);
		public abstract void onClickAdd(int id);
		public abstract void onClickEdit(int id);
		public abstract void onCoverDrawableNull(int id);
	}

	OnButtonClickListener mOnButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener l) 
	{
		mOnButtonClickListener = l;
	}

	/**
	 * Only stored and returned here; drawing the rows never reads it.
	 */
	private int selectedid; 

	public void SetSelectedId(int i)
	{
		selectedid = i;
	}

	public int GetSelectedId()
	{
		return selectedid; 
	}

	/**
	 * INDEX and BOTTOM rows are disabled, so they cannot be clicked or selected; TOP, CONTENT and
	 * any other kind stay enabled.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		XmRadioListItemInfo item = list.get(position);
		if (item.type == ListItemType.TOP)
		{
			return true;
		}
		else if (item.type == ListItemType.INDEX)
		{
			return false;
		}
		else if (item.type == ListItemType.CONTENT)
		{
			return true;
		}
		else if (item.type == ListItemType.BOTTOM)
		{
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		XmRadioListItemInfo item = list.get(position);

		// 检验是否存在重用
		// 检查重用对象的类型跟当前的是否一致，如果不一致，要重新生成
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
			if (item.type != holder.type)
			{
				convertView = null;
			}
		}

		// Each kind inflates its own layout and holder, and the holder stores the kind so the
		// check above can reject a mismatched recycled row.
		if (convertView == null)
		{
			if (item.type == ListItemType.TOP)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				// Keeping the button unfocusable lets the row itself still receive list item
				// clicks.
				holder.btnPlayAll.setFocusable(false);
				holder.btnPlayAll.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// The listener is attached once per inflated view, so the position comes
						// from the tag rewritten on every bind below.
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});

				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			}
			else if (item.type == ListItemType.INDEX)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
			else if (item.type == ListItemType.CONTENT)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.xm_radiolist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.intro = (TextView) convertView.findViewById(R.id.text_intro);
				holder.playCount = (TextView) convertView.findViewById(R.id.text_play_count);

				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			}
			else if (item.type == ListItemType.BOTTOM)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;

				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are set on every call because a recycled view may now stand for a different
		// position.
		if (item.type == ListItemType.TOP)
		{
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}
		else if (item.type == ListItemType.INDEX)
		{
		}
		else if (item.type == ListItemType.CONTENT)
		{
			holder.btnEdit.setTag(new Integer(position));
		}
		else if (item.type == ListItemType.BOTTOM)
		{
		}

		if (item.type == ListItemType.TOP)
		{
		}
		else if (item.type == ListItemType.INDEX)
		{
			holder.name.setText(item.name);
		}
		else if (item.type == ListItemType.CONTENT)
		{
			holder.name.setText(item.name);
			// Glide shows the icon_music placeholder until the image at coverUrl loads into the
			// reused ImageView.
			Glide.with(context).load(list.get(position).coverUrl).
							placeholder(R.drawable.icon_music).into(holder.coverImage);
			holder.intro.setText(context.getResources().getString(R.string.radio_now_playing) + item.intro);

			// Counts of 10000 or more are shown in units of ten thousand using integer division,
			// so 25300 becomes "2" plus the unit string; smaller counts print as is with a
			// trailing space.
			if(item.playCount >= 10000)
			{
				holder.playCount.setText((item.playCount / 10000) + context.getResources().getString(R.string.count_unit_10_thousand));
			}
			else
			{
				holder.playCount.setText(item.playCount + " ");
			}
		}
		else if (item.type == ListItemType.BOTTOM)
		{
			holder.name.setText(getBottomText(item.total));
		}

		return convertView;
	}


	/**
	 * Caches the child views of one inflated row; fields its kind does not use stay null.
	 */
	static class ViewHolder 
	{
		ListItemType type;
		
		TextView name;
		
		ImageView coverImage;
		TextView intro;
		TextView playCount;
		
		View btnPlayAll;
		View btnEdit;
	}  
	
}
