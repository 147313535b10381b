/*
 * Backs a list of search-result tracks whose rows come in four kinds (TOP, INDEX, CONTENT,
 * BOTTOM), each with its own layout. getView inflates a row per kind and stores a ViewHolder in
 * the view's tag. It reuses a recycled view only when the holder's kind matches the item's kind.
 * Button rows keep their position in the button's tag, so a click reports the position of the last
 * bind. refresh swaps the backing list and redraws. Subclasses supply the footer text through
 * getBottomText.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public abstract class AllSearchTrackListAdapter extends ComplexListAdapter{

	private List<? extends AllSearchTrackListItemInfo>list;
	private Context context;
	private int selectedid;
	private int textcolorid;
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * The list is held by reference, not copied. Later changes to it show only after refresh or
	 * notifyDataSetChanged.
	 */
	public AllSearchTrackListAdapter(Context context,List<? extends AllSearchTrackListItemInfo>list){
		this.context=context;
		this.list = list;
	}
	
	private Drawable mDrawableCover;
	
	public void setDefaultCoverDrawable(Drawable drawable) {
		mDrawableCover = drawable;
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
		// The id is the position itself, so ids are not stable across refresh.
		return position;
	}
	

	private boolean mIsSearchResult = false;
	public void setSearchResult() {
		mIsSearchResult = true;
	}
	/**
	 * Replaces the whole backing list and asks the list view to rebind every visible row.
	 */
	public void refresh(List<? extends AllSearchTrackListItemInfo> list) {
	    this.list = list;
	    notifyDataSetChanged();
	}
	public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
	}
	/**
	 * Only stores the value. Nothing in this adapter reads it except GetSelectedId.
	 */
	public void SetSelectedId(int id){
	
		selectedid = id;
	}
	
	public int GetSelectedId(){
	
		return selectedid;
	}
	
	/**
	 * A colour resource id of 0 means no override. Any other id is applied to every row that has a
	 * name text view.
	 */
	public void SetTextColor(int colorid){
		
		textcolorid = colorid;
	}
	
	@Override
	public boolean isEnabled(int position) {
		AllSearchTrackListItemInfo item = (AllSearchTrackListItemInfo)list.get(position);
		if(item.type == ListItemType.TOP){	
			return true;
		}else if(item.type == ListItemType.INDEX){
			return false;
		}else if(item.type == ListItemType.CONTENT){	
			return true;
		}else if(item.type == ListItemType.BOTTOM){	
			return false;
		}
		return true;
	}
	
	private String TAG = "AllSearchTrackListAdapter";
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View v = view;
		ViewHolder holder = null;
		AllSearchTrackListItemInfo item = (AllSearchTrackListItemInfo)list.get(position);
		// A recycled view inflated for another row kind has different child views, so it is
		// dropped and a fresh one is inflated below.
		if(v != null){
			holder = (ViewHolder)v.getTag();
			if(item.type != holder.type){
				v = null;
			}
		}
		if(v == null){
			if(item.type == ListItemType.TOP){
				v = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.btnPlayAll = v.findViewById(R.id.btn_playall);
				// Keeping the buttons unfocusable lets the row itself still receive list item
				// clicks.
				holder.btnPlayAll.setFocusable(false);
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from the button's tag, which is rewritten on every
						// bind, not from the position captured when the listener was created.
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener != null){
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				holder.btnEdit = v.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener != null){
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			}else if(item.type == ListItemType.INDEX){
				v = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView)v.findViewById(R.id.text_name);
			}else if(item.type == ListItemType.CONTENT){
				v = LayoutInflater.from(context).inflate(R.layout.allsearch_tracklist_item_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.sourceImage=(ImageView) v.findViewById(R.id.img_src);
				holder.name = (TextView)v.findViewById(R.id.text_name);
				holder.artistName = (TextView)v.findViewById(R.id.text_artist_name);
				holder.btnEdit = v.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener != null){
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			}else if(item.type == ListItemType.BOTTOM){
				v = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView)v.findViewById(R.id.text_name);
			}
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		// Tags are set on every bind, including recycled views, so the shared click listeners
		// always see the current position.
		if(item.type == ListItemType.TOP){
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}else if(item.type == ListItemType.INDEX){
		}else if(item.type == ListItemType.CONTENT){
			holder.btnEdit.setTag(new Integer(position));
		}else if(item.type == ListItemType.BOTTOM){
		}
		if(item.type == ListItemType.TOP){
		}else if(item.type == ListItemType.INDEX){
			holder.name.setText(item.name);
		}else if(item.type == ListItemType.CONTENT){
			holder.name.setText(item.name);
			// Only positive resource ids are applied. Otherwise the ImageView is cleared.
			if(item.srcImagId > 0)
				holder.sourceImage.setImageResource(item.srcImagId);
			else
				holder.sourceImage.setImageDrawable(null);
			
			// The subtitle is the artist, a middle dot, then the album. A null album is replaced
			// by the noalbum string.
			holder.artistName.setText(item.artistName
					+context.getResources().getString(R.string.middle_dot)
					+(item.albumName==null?context.getString(R.string.noalbum):item.albumName));
			
            final View parentView = v.findViewById(R.id.album_image_page);
            // The listener is added once per row, on the first bind after inflate.
            final boolean needsListener = parentView.getTag() != holder;
            // Tagging the container with the current holder gives the layout listener the holder
            // to update each time it fires.
            parentView.setTag(holder);
			// Limit the title width whenever the row width changes so the source icon stays visible
			if (needsListener)
			parentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						// Starts at 0, so the first layout with a nonzero width always applies a
						// limit.
						int mOldWidth;
						
						@Override
						public void onGlobalLayout() {
							int newWidth = parentView.getRight() - parentView.getLeft();
							if (mOldWidth != newWidth) {
								ViewHolder newHolder = (ViewHolder) parentView.getTag();
								int coverWidth = context.getResources().getDrawable(R.drawable.icon_xmly)
										.getIntrinsicWidth();
								// The title may use the container width less the icon_xmly
								// intrinsic width and 5 more pixels. For example, a 720 px row
								// with a 48 px icon gives 720 - 48 - 2 - 3 = 667.
								newHolder.name.setMaxWidth(newWidth - coverWidth - 2 - 3);
								mOldWidth = newWidth;
							}
						}
					});
		}else if(item.type == ListItemType.BOTTOM){
			// The footer wording is up to the subclass. The adapter passes only the item's total.
			String text=getBottomText(item.total);
			holder.name.setText(text);
		}
		
		if(textcolorid != 0){
			// TOP rows have no name view, so the colour is skipped for them.
			if(holder.name != null)
				holder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
			
		}
		
		return v;
	}
	
	static class ViewHolder{
		
		ListItemType type;
		
		ImageView sourceImage;
		TextView name;
		TextView artistName;
		View btnPlayAll;
		View btnEdit;
	}
	
	/**
	 * The adapter itself calls only onClickEdit and onClickPlayAll, from the TOP and CONTENT
	 * buttons.
	 */
	public static interface OnButtonClickListener {
        void onClickAdd(int position);
		void onClickEdit(int position);
		void onClickPlayAll(int position);
		void onCoverDrawableNull(int position);
	}
	
	
	public abstract String getBottomText(int total);

}
