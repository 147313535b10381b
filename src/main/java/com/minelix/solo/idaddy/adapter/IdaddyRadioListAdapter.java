/*
 * Renders a mixed radio list for an Android list view, where each entry's type picks a header,
 * section title, content or footer layout, and the footer text comes from a subclass. A recycled
 * row is reused only when the type in its holder matches the entry's type. Header buttons, and the
 * edit button on each content row, report taps to an optional listener, using the row position
 * stored in the button's tag on every bind. The buttons are made non-focusable so that the rows
 * can still be clicked. refresh swaps the list and redraws.
 */
package com.minelix.solo.idaddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ComplexListAdapter;
import com.minelix.solo.adapter.ListItemType;

import java.util.List;

/**
 * 电台列表适配器
 */
public abstract class IdaddyRadioListAdapter extends ComplexListAdapter {
	
	private Context context;	
	/**
	 * Holds the caller's list by reference, and every adapter method indexes straight into it.
	 */
	private List<? extends IdaddyRadioListItemInfo> list;
	
	/**
	 * Only onClickPlayAll and onClickEdit are ever called here. Edit can come from either a header
	 * row or a content row, so the position is the only way to tell them apart.
	 */
	public  interface OnButtonClickListener
	{
		 void onClickPlayAll(int position);
		 void onClickEdit(int position);
		 void onClickAdd(int position);
		 void onCoverDrawableNull(int position);
	};
	/**
	 * Optional; every click handler checks it for null and ignores the tap when no listener is
	 * set.
	 */
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * Only stored and returned; rendering does not use it.
	 */
	private int selectedid;

	public IdaddyRadioListAdapter(Context context,List<? extends IdaddyRadioListItemInfo> objects) {
		this.context = context;
		this.list = objects;
	}
	
	/**
	 * Caches child views and the entry type the row was built for. btnEdit is a plain View here,
	 * because both the header button and the content row's button are bound to it.
	 */
	static class ViewHolder{
		ListItemType type;
		TextView name;
		ImageView coverImage;
		TextView intro;
		TextView playCount;
		View btnPlayAll;
		View btnEdit;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id is not stable across refresh.
		return position;
	}

	/**
	 * Swaps the list reference and redraws the visible rows from it.
	 */
	public void refresh(List<? extends IdaddyRadioListItemInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener l) {
		mOnButtonClickListener = l;
	}

	public void SetSelectedId(int id){
	    selectedid = id;
    }
    public int GetSelectedId(){
	    return selectedid;
    }
	@Override
	public boolean isEnabled(int position)
	{
		// Index and footer rows are not selectable; every other type falls through to true.
		IdaddyRadioListItemInfo itemInfo = this.list.get(position);
		if (itemInfo.type == ListItemType.TOP)
		{
			return true;
		}
		else if (itemInfo.type == ListItemType.INDEX)
		{
			return false;//目录项不可选
		}
		else if (itemInfo.type== ListItemType.CONTENT)
		{
			return true;
		}	
		else if (itemInfo.type == ListItemType.BOTTOM)
		{
			return false;//底部不可选
		}	
		
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {			
		ViewHolder holder = null;
		IdaddyRadioListItemInfo itemInfo = this.list.get(position);
		// A recycled row built for another type lacks this type's child views, so it is dropped
		// and a matching row is inflated below.
		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();
			if (itemInfo.type != holder.type) {
				convertView = null;
			}
		}
		
		if (convertView == null) {
			if (itemInfo.type == ListItemType.TOP)
			{
		    	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);	
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
	    		holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);	
				// In a list view, a focusable child stops the row itself from taking item clicks.
				// Making the button non-focusable keeps both the row and the button clickable.
				holder.btnPlayAll.setFocusable(false);
				// Attached once at inflation; the position is read from the tag when the button is
				// clicked, so a reused row reports the position it currently shows.
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int tagPosition = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(tagPosition);
						}
					}					
				});
	    		holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int tagPosition = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(tagPosition);
						}
					}					
				});
			}
			else if (itemInfo.type == ListItemType.INDEX)
			{
		    	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);	
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
				holder.name = (TextView)convertView.findViewById(R.id.text_name);
			}
			else if (itemInfo.type == ListItemType.CONTENT)
			{
		    	convertView = LayoutInflater.from(context).inflate(R.layout.xm_radiolist_item_view, null);		    		    	
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
				holder.name = (TextView)convertView.findViewById(R.id.text_name);
				holder.coverImage = (ImageView)convertView.findViewById(R.id.img_cover);
				holder.intro = (TextView)convertView.findViewById(R.id.text_intro);
				holder.playCount = (TextView)convertView.findViewById(R.id.text_play_count);
				// Content rows get their own edit button. Its tap reaches onClickEdit with the
				// content row's position.
				holder.btnEdit = convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int tagPosition = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickEdit(tagPosition);
						}
					}			});
			}
			else if (itemInfo.type == ListItemType.BOTTOM)
			{
		    	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
				holder.name = (TextView)convertView.findViewById(R.id.text_name);
			}				
		} else {
	        if (itemInfo.type == ListItemType.TOP)
	        {
		    	holder = (ViewHolder)convertView.getTag();
	        }
	        else if (itemInfo.type== ListItemType.INDEX)
	        {   	    
		    	holder = (ViewHolder)convertView.getTag();
	    	}
	        else if (itemInfo.type == ListItemType.CONTENT)
	        {
		    	holder = (ViewHolder)convertView.getTag();
	    	}	
	        else if (itemInfo.type== ListItemType.BOTTOM)
	        {
		    	holder = (ViewHolder)convertView.getTag();
	    	}	
		}

		// Tags are rewritten on every bind for each row type that has buttons. Otherwise a reused
		// row would report the position it had when it was first built.
		if (itemInfo.type == ListItemType.TOP)
		{
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}
		else if (itemInfo.type== ListItemType.INDEX)
		{
		}
		else if (itemInfo.type == ListItemType.CONTENT)
		{
			holder.btnEdit.setTag(new Integer(position));
		}	
		else if (itemInfo.type== ListItemType.BOTTOM)
		{
		}
	
		if (itemInfo.type == ListItemType.TOP)
		{

		}
		else if (itemInfo.type== ListItemType.INDEX)
		{
			holder.name.setText(itemInfo.name);			
		}
		else if (itemInfo.type == ListItemType.CONTENT)
		{
			holder.name.setText(itemInfo.name);
			// Glide loads the cover URL into this row's ImageView, with the music icon shown until
			// the image is ready.
			Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);
			holder.intro.setText(itemInfo.intro);
			// The play count string is followed by the txt_idaddy_age resource text. Unlike the
			// cover list, no track count is shown.
			holder.playCount.setText(itemInfo.playCount+context.getResources().getString(R.string.txt_idaddy_age));
		}	
		else if (itemInfo.type== ListItemType.BOTTOM)
		{	
			// The subclass turns the footer entry's total into its label.
			holder.name.setText(getBottomText(itemInfo.total));
		}		
		
		return convertView;
	}
	
	/**
	 * Subclasses build the footer text from the count they are given.
	 */
	public abstract String getBottomText(int count);
}
