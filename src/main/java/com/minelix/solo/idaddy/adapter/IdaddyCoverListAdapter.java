/*
 * Renders a mixed list for an Android list view, where each entry's type picks one of four row
 * layouts: a header with play-all and edit buttons, a section title, a content row with cover,
 * name, intro, play count and track count, and a footer whose text a subclass supplies through
 * getBottomText. getView reuses a recycled row only when the type stored in its holder matches the
 * entry's type; otherwise it inflates a new row. Header button taps go to an optional listener,
 * which gets the row position from the button's tag. That tag is rewritten on every bind. refresh
 * swaps in a new list and redraws.
 */
package com.minelix.solo.idaddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ComplexListAdapter;
import com.minelix.solo.adapter.ListItemType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 */
public abstract class IdaddyCoverListAdapter extends ComplexListAdapter {
	
	private Context context;	
	/**
	 * Holds the caller's list by reference, not a copy; getCount, getItem, isEnabled and getView
	 * all index straight into it.
	 */
	private List<? extends IdaddyCoverListItemInfo> list;
	
	/**
	 * Callbacks for row buttons; this adapter only calls onClickPlayAll and onClickEdit, and only
	 * from the header row.
	 */
	public  interface OnButtonClickListener
	{
		 void onClickPlayAll(int position);
		 void onClickEdit(int position);
		 void onClickAdd(int position);
		 void onCoverDrawableNull(int position);
	};
	/**
	 * Optional; each click handler checks it for null, so taps made before
	 * setOnButtonClickListener is called do nothing.
	 */
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * Only stored and returned by SetSelectedId and GetSelectedId; nothing in row rendering here
	 * depends on it.
	 */
	private int selectedid;

    /**
     * 封面图片的弱引用列表
     */
    private ArrayList<WeakReference<ImageView>> mImageViewRefList = new ArrayList<WeakReference<ImageView>>();

    public IdaddyCoverListAdapter(Context context,List<? extends IdaddyCoverListItemInfo> objects) {
		this.context = context;
		this.list = objects;
	}
	
	/**
	 * Caches a row's child views plus the entry type the row was built for; getView compares that
	 * type before reusing the row.
	 */
	static class ViewHolder{
		ListItemType type;
		TextView name;
		ImageView coverImage;
		TextView intro;
		TextView playCount;
		TextView trackCount;
		View btnPlayAll;
		Button btnEdit;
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
		// Ids are positions, so an id names a slot rather than an entry and can point at different
		// data after refresh.
		return position;
	}

	/**
	 * Replaces the list reference, then asks the list view to rebuild its visible rows from the
	 * new data.
	 */
	public void refresh(List<? extends IdaddyCoverListItemInfo> list) {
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
		// Index and footer rows cannot be selected; header rows, content rows and any other type
		// can, through the final return true.
		IdaddyCoverListItemInfo itemInfo = this.list.get(position);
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
		IdaddyCoverListItemInfo itemInfo = this.list.get(position);
		// A recycled row built for another type lacks the views this type needs. For example, a
		// footer row reused for a content entry has no cover ImageView, so it is dropped and a new
		// row is inflated below.
		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();
			if (itemInfo.type != holder.type) {
				convertView = null;
			}
		}
		
		if (convertView == null) {
			if (itemInfo.type == ListItemType.TOP)
			{
		    	// Inflating with a null parent means the root layout parameters from the XML are
		    	// not applied to the row.
		    	convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);	
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
	    		holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);	
				// The listener is attached once per inflated row and reads the position from the
				// button's tag at click time, because a reused row can later stand for another
				// position.
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int tagPosition = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(tagPosition);
						}
					}					
				});
	    		holder.btnEdit = (Button)convertView.findViewById(R.id.btn_edit);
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
		    	convertView = LayoutInflater.from(context).inflate(R.layout.xm_coverlist_item_view, null);		    		    	
		    	holder = new ViewHolder();
		    	convertView.setTag(holder);
				holder.type = itemInfo.type;
				holder.name = (TextView)convertView.findViewById(R.id.text_name);
				holder.coverImage = (ImageView)convertView.findViewById(R.id.img_cover);
				// One weak reference is added per inflated content row, not per item; weak
				// references do not stop the ImageViews from being garbage collected.
				mImageViewRefList.add(new WeakReference<>(holder.coverImage));
				holder.intro = (TextView)convertView.findViewById(R.id.text_intro);
				holder.playCount = (TextView)convertView.findViewById(R.id.text_play_count);
				holder.trackCount = (TextView)convertView.findViewById(R.id.text_track_count);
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

		if (itemInfo.type == ListItemType.TOP)
		{
			// Rewriting both tags on every bind keeps a reused header reporting its current
			// position to the click handlers, which cast the tag back to Integer.
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}
		else if (itemInfo.type== ListItemType.INDEX)
		{
		}
		else if (itemInfo.type == ListItemType.CONTENT)
		{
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
			// Glide loads the entry's cover URL into this row's ImageView and shows the music icon
			// until the image is ready.
			Glide.with(context)
					.load(list.get(position).coverUrl)
					.placeholder(R.drawable.icon_music)
					.into(holder.coverImage);
			holder.intro.setText(itemInfo.intro);
			// Shows the playCount string followed by the txt_idaddy_age resource text. The next
			// line appends the xm_track_unit text to the numeric track count.
			holder.playCount.setText(itemInfo.playCount+context.getResources().getString(R.string.txt_idaddy_age));
			holder.trackCount.setText((itemInfo.includeTrackCount)+context.getResources().getString(R.string.xm_track_unit));
		}	
		else if (itemInfo.type== ListItemType.BOTTOM)
		{	
			// The footer text comes from the subclass, which is passed the entry's total.
			holder.name.setText(getBottomText(itemInfo.total));
		}		
		
		return convertView;
	}
	
	/**
	 * Subclasses turn the footer entry's count into the text shown in the bottom row.
	 */
	public abstract String getBottomText(int count);
}
