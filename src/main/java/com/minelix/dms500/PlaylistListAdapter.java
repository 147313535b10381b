/*
 * Backs a list of playlist rows, each showing a name, a selection arrow and load, delete and
 * rename buttons. getView inflates or reuses a row, and each button reads the row position from
 * its own tag at click time and passes it to the OnButtonClickListener, so the tags must be reset
 * on every bind. The selected position and an optional text color resource are held by the adapter
 * and applied on each bind. Once per adapter, after an inflated row is laid out, the row width
 * left beside the three buttons is passed to OnItemLayout.
 */
package com.minelix.dms500;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.dms500phone.SortableListItemInfo;

import java.util.List;

import smart.gw.solo.R;

public class PlaylistListAdapter extends AbsSortableListAdapter
{
	private Context context;
	private List<SortableListItemInfo> list;
	/**
	 * Position of the row that shows the arrow; it starts at 0, so row 0 is marked until
	 * SetSelectedId changes it, unless its name is the playall string.
	 */
	private int selectedid;
	/**
	 * Color state list resource for the row text; 0 means the layout's own colors are left in
	 * place.
	 */
	private int textcolorid;
	public PlaylistListAdapter(Context context, List<SortableListItemInfo> list)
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
		// Ids are just positions, so they change when the list is reordered or refreshed.
		return position;
	}

	public void refresh(List<SortableListItemInfo> list)
	{
		// Only the reference is swapped; getView reads whichever list is held, so later changes to
		// that same list also show on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Each callback gets the row position taken from the clicked button's tag, not a stored
	 * playlist id.
	 */
	public interface OnButtonClickListener
	{
		public void onLoadClick(int id);
		public void onDeleteClick(int id);
		public void onRenameClick(int id);
	}
	/**
	 * Receives the row width minus the widths of the load, delete and rename buttons.
	 */
	public interface OnItemLayout
	{
		public void onLayoutFinished(int poswidth);
	}

	OnButtonClickListener mOnButtonClickListener;
	OnItemLayout mOnItemLayout = null;
	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		mOnButtonClickListener = listener;
	}
	public void setOnItemLayout(OnItemLayout listener)
	{
		mOnItemLayout = listener;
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
		final View finalConvertView;
		final ViewHolder finalHolder;

		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout params of the XML root are not applied from the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlistlist_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.groupItem = (TextView) convertView
					.findViewById(R.id.groupItem);
			holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
			
			holder.btnLoad = (Button)convertView.findViewById(R.id.btn_load);
			holder.btnLoad.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
			        // The position comes from the tag set on each bind, so a recycled row reports
			        // the row it currently shows.
			        int id = (Integer)v.getTag();
		    		if (null != mOnButtonClickListener)
		    		{
		    			mOnButtonClickListener.onLoadClick(id);
		    		}
			    }
			});
			holder.btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
			holder.btnDelete.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
			        int id = (Integer)v.getTag();
		    		if (null != mOnButtonClickListener)
		    		{
		    			mOnButtonClickListener.onDeleteClick(id);
		    		}
			    }
			});
			holder.btnRename = (Button)convertView.findViewById(R.id.btn_rename);
			holder.btnRename.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
			        int id = (Integer)v.getTag();
		    		if (null != mOnButtonClickListener)
		    		{
		    			mOnButtonClickListener.onRenameClick(id);
		    		}
			    }
			});
			finalConvertView = convertView;
			finalHolder = holder;
			// Reports the width left for the item text once the first row has been laid out
			convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					// isFirst belongs to the adapter, not the row, so only one report is made; if
					// mOnItemLayout is not set yet, the flag stays true and a later layout pass
					// can still report.
					if (PlaylistListAdapter.this.isFirst && null != PlaylistListAdapter.this.mOnItemLayout)
					{
						PlaylistListAdapter.this.isFirst = false;
						// Example: a 720 px row with buttons of 120, 100 and 140 px gives 360.
						int poswidth = finalConvertView.getWidth();
						poswidth -= finalHolder.btnLoad.getWidth();
						poswidth -= finalHolder.btnDelete.getWidth();
						poswidth -= finalHolder.btnRename.getWidth();
						PlaylistListAdapter.this.mOnItemLayout.onLayoutFinished(poswidth);
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.groupItem.setText(list.get(position).name);
		// Tags are rewritten on every bind because a reused row may now sit at another position.
		holder.btnLoad.setTag(new Integer(position));
		holder.btnDelete.setTag(new Integer(position));
		holder.btnRename.setTag(new Integer(position));
		if(0 != this.textcolorid)
		{
    		ColorStateList colorStateList = context.getResources().getColorStateList(this.textcolorid);
    		holder.groupItem.setTextColor(colorStateList);
    		holder.arrow.setTextColor(colorStateList);
		}
		// Row 0 gets no arrow when its name equals the playall string resource, even if selected;
		// with selectedid 3, row 3 shows the arrow whatever its name.
		if(position == this.selectedid && (0 != position || 0 != list.get(position).name.compareTo(context.getResources().getString(R.string.playall))))
		{
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE is set explicitly because a recycled row may still show the arrow from its
			// previous position.
			holder.arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder
	{
		TextView groupItem;
		TextView arrow;
		
		Button btnLoad;
		Button btnDelete;
		Button btnRename;
	}
	/**
	 * Cleared by the first layout pass that reports a width; shared by all rows.
	 */
	private boolean isFirst = true;
}
