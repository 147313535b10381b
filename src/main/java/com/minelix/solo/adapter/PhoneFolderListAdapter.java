/*
 * Feeds a list view of phone folders whose rows come in four kinds, read from each item's type: a
 * top row with play-all and edit buttons, index headers, folder rows with name, song count and
 * cover image, and a bottom total row. The caller supplies the item list and can swap it with
 * refresh. getView picks and fills a layout for each kind. Button taps go to the registered
 * OnButtonClickListener along with the row position.
 */
package com.minelix.solo.adapter;

import android.content.Context;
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

public class PhoneFolderListAdapter extends ComplexListAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; getCount, getItem, isEnabled and getView all read it, so the
	 * caller's later changes show after notifyDataSetChanged.
	 */
	private List<? extends PhoneFolderListItemInfo> list; //控件要显示的list

    private int selectedid;
    private int textcolorid;
    
	public PhoneFolderListAdapter(Context context, List<? extends PhoneFolderListItemInfo> list) {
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
	 * The position serves as the id, so ids follow list order and change when items are inserted
	 * or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the backing list and asks the list view to redraw, so every visible row is rebound
	 * from the new items.
	 */
	public void refresh(List<? extends PhoneFolderListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		mOnButtonClickListener = onButtonClickListener;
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
	
	/**
	 * Index headers and the bottom total row cannot be selected or clicked; top and folder rows
	 * can, and so can any other type through the final return.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		PhoneFolderListItemInfo info = list.get(position);
		
		if(info.type == ListItemType.TOP) {
			return true;
		} else if(info.type == ListItemType.INDEX) {
    		return false;
    	} else if(info.type == ListItemType.CONTENT) {
    		return true;
    	} else if(info.type == ListItemType.BOTTOM) {
    		return false;
    	}
		
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PhoneFolderListItemInfo info = list.get(position);
				
		ViewHolder viewHolder = null;
		
		// A recycled view is reused only when its holder was built for the same row kind, because
		// each kind has its own layout and holder fields. For example, a folder row handed back
		// for an index position fails the type check, so a fresh index layout is inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			if(info.type != viewHolder.type){
				convertView = null;    // 重新创建新的view
			}
		}
		
		if (convertView == null) {
			
			if (info.type == ListItemType.TOP) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.type = info.type;
				
				viewHolder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
				viewHolder.btnPlayAll.setOnClickListener(new OnClickListener() { 
					
					@Override
					public void onClick(View v) {
						// The position is read from the button's tag at tap time rather than
						// captured here, because this listener stays attached while the view is
						// recycled for other positions.
						int pos = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(pos);
						}
					}
				});
				
				viewHolder.btnEdit = (ImageButton)convertView.findViewById(R.id.btn_edit);
				viewHolder.btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(pos);
						}
					}
				});
			
			} else if (info.type == ListItemType.INDEX) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.type = info.type;
				
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
				
			} else if (info.type == ListItemType.CONTENT) {
				convertView = LayoutInflater.from(context).inflate(R.layout.phone_folderlist_item_view, null);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.type = info.type;
				
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
				viewHolder.subCounts = (TextView)convertView.findViewById(R.id.text_sub_counts);
				
				viewHolder.coverImage = (ImageView)convertView.findViewById(R.id.img_cover);
				
				viewHolder.btnEdit = (ImageButton)convertView.findViewById(R.id.btn_edit);
				viewHolder.btnEdit.setFocusable(false); // not cut item selection
				viewHolder.btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(pos);
						}
					}
				});
				
			} else if (info.type == ListItemType.BOTTOM) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.type = info.type;
				
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
			}
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Tags are reset on every call, for fresh and recycled views alike, so a reused row
		// reports its current position to the click listeners.
		if (info.type == ListItemType.TOP) {
			viewHolder.btnPlayAll.setTag(new Integer(position));
			viewHolder.btnEdit.setTag(new Integer(position));
		} else if (info.type == ListItemType.INDEX) {
		} else if (info.type == ListItemType.CONTENT) {
			viewHolder.btnEdit.setTag(new Integer(position));
		} else if (info.type == ListItemType.BOTTOM) {
		}
		
		
		if(info.type == ListItemType.TOP) {
		} else if(info.type == ListItemType.INDEX) {
    		viewHolder.name.setText(info.name);
    	} else if(info.type == ListItemType.CONTENT) {
    		viewHolder.name.setText(info.name);
    		// The count text is the integer followed by the unit string from resources; a folder
    		// with 12 songs shows 12 directly followed by that unit.
    		viewHolder.subCounts.setText(info.subCounts + context.getResources().getString(R.string.songs_unit));
    		viewHolder.coverImage.setBackgroundResource(info.imageResId);
    	} else if(info.type == ListItemType.BOTTOM) {
    		int total = info.total;
    		// The bottom row shows the total given to the item's int constructor, followed by the
    		// folder unit string.
    		viewHolder.name.setText(total + context.getResources().getString(R.string.folders_unit));
    	}

		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row. type records which layout the holder belongs to
	 * for the reuse check, and only the fields that layout has are filled in.
	 */
	static class ViewHolder {
		ListItemType type;
		
		TextView name;
		TextView subCounts;
		
		Button btnAdd;
		
		ImageButton btnEdit;
		
		ImageView coverImage;
		
		View btnPlayAll; // just for TOP
	}
	
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * Receives button taps together with the adapter position of the row whose button was tapped.
	 */
	public interface OnButtonClickListener {
		void onClickPlayAll(int pos);
		void onClickEdit(int pos);
		void onClickAdd(int pos);
	}
}
