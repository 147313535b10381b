/*
 * Binds a device list of four row kinds (TOP, INDEX, CONTENT and BOTTOM) to list views, choosing a
 * layout for each row from its item's type. getView recycles a row view only when its cached
 * ViewHolder matches the item's type, otherwise inflating a fresh layout and caching its children.
 * Each bind writes the row position into button tags, shows the device name and a paired icon, or
 * a footer count from getBottomText. Button clicks forward the tagged position to the current
 * OnButtonClickListener; refresh replaces the list and triggers a redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class DevicesListAdapter extends ComplexListAdapter {
	private Context context;
	/**
	 * Stored by reference, so callers that change it should call refresh afterwards.
	 */
	private List<? extends DevicesListItemInfo> list;
	/**
	 * Color state list resource id for the name text; 0 means keep layout colors.
	 */
	private int textcolorid;

	private int selectedid;
	
	public DevicesListAdapter(Context context, List<? extends DevicesListItemInfo> list) {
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
		// Positions serve as ids, so an id follows the row's place rather than the device.
		return position;
	}
	
	public void refresh(List<? extends DevicesListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Callbacks get the row position read from the clicked button's tag.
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
		DevicesListItemInfo item = list.get(position);
        if(item.type == ListItemType.TOP) {
        	return true;
        } else if(item.type == ListItemType.INDEX) {
        	return false;
        } else if(item.type == ListItemType.CONTENT) {
        	return true;
        } else if(item.type == ListItemType.BOTTOM) {
        	return false;
        }
        return true;
	}

	/**
	 * Per-row cache of child views; type tells which layout the view was inflated from, and fields
	 * that layout lacks stay null.
	 */
	static class ViewHolder {
		ListItemType type;
		View btnPlayAll;
		Button btnAdd;
		Button btnEdit;
		TextView name;
		ImageView paired;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
    	DevicesListItemInfo item = list.get(position);
        ViewHolder holder = null;
        if(convertView != null) {
        	holder = (ViewHolder)convertView.getTag();
        	// A recycled view from a different row type lacks the needed children, so it is
        	// discarded and a matching one inflated.
        	if(item.type != holder.type) {
        		convertView = null;
        	}
        }
        if(convertView == null) {
	        if(item.type == ListItemType.TOP) {
		        convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
		        holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
		
		        holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
		        // Attached once per inflated view; the position comes from the tag at click time,
		        // so recycling does not leave stale positions.
		        holder.btnPlayAll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}
						
					}
				});
		        
				// Here the edit control is cast to Button, so both the TOP and the CONTENT layouts
				// must supply a Button with this id.
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
	        } else if(item.type == ListItemType.INDEX) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
		        holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
		
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
	        } else if(item.type == ListItemType.CONTENT) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wifi, null);
		        holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
		
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.paired = (ImageView) convertView.findViewById(R.id.img_paired);
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
	        } else if(item.type == ListItemType.BOTTOM) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
		        holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
		
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
	        }
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // Tags are refreshed on every bind so reused buttons report their current row.
        if(item.type == ListItemType.TOP) {
        	holder.btnPlayAll.setTag(new Integer(position));
        	holder.btnEdit.setTag(new Integer(position));
        } else if(item.type == ListItemType.INDEX) {
        } else if(item.type == ListItemType.CONTENT) {
        	holder.btnEdit.setTag(new Integer(position));
        } else if(item.type == ListItemType.BOTTOM) {
        }
        if(item.type == ListItemType.TOP) {
        } else if(item.type == ListItemType.INDEX) {
        	holder.name.setText(item.name);
        } else if(item.type == ListItemType.CONTENT) {
        	holder.name.setText(item.name);
        	// Both branches set visibility so a recycled row never keeps the previous device's
        	// icon state; INVISIBLE keeps the icon's space so names stay aligned.
        	if(item.paired){
        		holder.paired.setVisibility(View.VISIBLE);
        	} else {
        		holder.paired.setVisibility(View.INVISIBLE);
        	}
        } else if(item.type == ListItemType.BOTTOM) {
        	// For example total 3 shows "3 items".
        	holder.name.setText(getBottomText(item.total));
        }
        
	    // Only the name is colored; TOP rows have no name view, hence the null check.
	    if(textcolorid != 0 && holder.name != null) {
	    	holder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
	    }
		return convertView;
	}

    /**
     * Plain concatenation with no pluralising: total 1 gives "1 items".
     */
    public String getBottomText(int total) {
    	return total+ " items";
    }
}
