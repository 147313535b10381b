/*
 * Backs a list view whose rows are one of four kinds (TOP, INDEX, CONTENT, BOTTOM), taken from
 * each ModelListItemInfo's type. getView inflates one layout per kind and caches its child views
 * in a ViewHolder stored as the row's tag. A recycled row is dropped when its holder's kind
 * differs from the item's. Buttons read the row position from their own tag, rewritten on every
 * bind, and pass it to the OnButtonClickListener if one is set. refresh swaps in a new list and
 * asks the list view to redraw, and a nonzero SetTextColor id recolours the texts on each bind.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class ModelListAdapter extends ComplexListAdapter
{
	private Context context;
	private List<? extends ModelListItemInfo> list;
	private int selectedid;
	private int textcolorid;
	OnButtonClickListener mOnButtonClickListener;
	
	static class ViewHolder
	{
		ListItemType type;
		
		View btnPlayAll;
		Button btnEdit;
		
		Button btnAdd;
				
		TextView name;
		TextView otherValue;
	}
	
	/**
	 * Every callback gets the adapter position of the tapped row, counting headers and the top
	 * row, not an index among content rows only; for example, a content row after one TOP row and
	 * one INDEX header is reported as 2.
	 */
	public interface OnButtonClickListener
	{
		public void onClickPlayAll(int index);
		public void onClickAdd(int index);
		public void onClickEdit(int index);
	}
	
	public ModelListAdapter(Context context, List<? extends ModelListItemInfo> list)
	{
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// INDEX and BOTTOM rows cannot be tapped or selected; TOP, CONTENT and any other type stay
		// enabled.
		ModelListItemInfo info = list.get(position);
		if(info.type == ListItemType.TOP)
		{
			return true;
		}
		else if(info.type == ListItemType.INDEX)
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
	
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	
	public void refresh(List<? extends ModelListItemInfo> list)
	{
		// The caller's list is kept by reference, so later changes to it appear only after another
		// notifyDataSetChanged.
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		this.mOnButtonClickListener = onButtonClickListener;
	}
	
	public void SetSelectedId(int selectedid)
	{
		this.selectedid = selectedid;
	}
	
	public int GetSelectedId()
	{
		return this.selectedid;
	}
	
	/**
	 * id is a colour-state-list resource id; 0 keeps the layout's own colours, because getView
	 * skips recolouring when the field is 0.
	 */
	public void SetTextColor(int id)
	{
		this.textcolorid = id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ModelListItemInfo info = list.get(position);
		ViewHolder holder = null;
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
			// A row inflated for another kind lacks the child views this kind needs (a TOP row has
			// no name text), so it is discarded and a fresh view is inflated below.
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
				// The listener is attached once per inflated view and reads the position from the
				// tag only at click time, so after recycling it reports the row now shown.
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
				convertView = LayoutInflater.from(context).inflate(R.layout.device_simplelist_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = info.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.otherValue = (TextView) convertView.findViewById(R.id.text_sub_counts);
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

		// Tags are written on every bind, including reused views, which keeps click positions
		// current.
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
			holder.btnEdit.setTag(new Integer(position));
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
			holder.name.setText(info.name);
			// For example, otherValue 12 shows as "12 songs".
			holder.otherValue.setText(info.otherValue + " songs");
		}
		else if (info.type == ListItemType.BOTTOM)
		{
			holder.name.setText(getBottomText(info.total));
		}
		// The null checks are needed because TOP rows fill neither text field and INDEX and BOTTOM
		// rows fill no otherValue.
		if(textcolorid != 0)
		{
			ColorStateList colors = context.getResources().getColorStateList(textcolorid);
			if (holder.name != null)
			{
				holder.name.setTextColor(colors);
			}
			if (holder.otherValue != null)
			{
				holder.otherValue.setTextColor(colors);
			}
		}
		return convertView;
	}

	public String getBottomText(int total)
	{
		// For example, total 40 gives "40 items".
		return total + " items";
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change when rows are inserted or removed by
		// refresh.
		return position;
	}

}
