/*
 * Backs a list of rows that each show a name, a selection arrow and one remove button. getView
 * inflates or reuses a row and stores the row position in the button's tag on every bind, and the
 * click handler passes that position to onRemoveClick. The selected position and text color
 * resource are held by the adapter and applied on each bind.
 */
package com.minelix.dms500;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.dms500phone.SortableListItemInfo;

import java.util.List;

import smart.gw.solo.R;

public class RemoveableListAdapter extends AbsSortableListAdapter
{
	private Context context;
	private List<SortableListItemInfo> list;
	/**
	 * Position whose arrow is shown; 0 by default, so row 0 is marked unless its name is the
	 * playall string.
	 */
	private int selectedid;
	/**
	 * 0 leaves the inflated layout's text colors in place.
	 */
	private int textcolorid;
	public RemoveableListAdapter(Context context, List<SortableListItemInfo> list)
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
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so they shift when rows are removed.
		return position;
	}

	public void refresh(List<SortableListItemInfo> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}
	
	public interface OnButtonClickListener
	{
		/**
		 * Gets the position of the row whose button was pressed, read from that button's tag.
		 */
		public void onRemoveClick(int position);
	}

	OnButtonClickListener mOnButtonClickListener;
	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		mOnButtonClickListener = listener;
	}

	public void SetSelectedId(int selectedid)
	{
		this.selectedid = selectedid;
	}
	public int GetSelectedId()
	{
		return selectedid;
	}
	public void SetTextColor(int colorid)
	{
		this.textcolorid = colorid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.removeablelist_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.groupItem = (TextView) convertView
					.findViewById(R.id.groupItem);
			holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
			// btnAdd holds the view with id btn_remove, the only button in this row.
			holder.btnAdd = (Button)convertView.findViewById(R.id.btn_remove);
			holder.btnAdd.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
			        // Read at click time, so a recycled row reports the position it was last bound
			        // to.
			        int id = (Integer)v.getTag();
		    		if (null != mOnButtonClickListener)
		    		{
		    			mOnButtonClickListener.onRemoveClick(id);
		    		}
			    }
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupItem.setText(list.get(position).name);
		// Rewritten on every bind since the row may be reused for another position.
		holder.btnAdd.setTag(new Integer(position));
		if(0 != this.textcolorid)
		{
    		ColorStateList colorStateList = context.getResources().getColorStateList(this.textcolorid);
    		holder.groupItem.setTextColor(colorStateList);
    		holder.arrow.setTextColor(colorStateList);
		}
		// Row 0 gets no arrow when its name equals the playall string resource, even if it is
		// selected.
		if(position == this.selectedid && (0 != position || 0 != list.get(position).name.compareTo(context.getResources().getString(R.string.playall))))
		{
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView groupItem;
		TextView arrow;
		
		Button btnAdd;
	}
}
