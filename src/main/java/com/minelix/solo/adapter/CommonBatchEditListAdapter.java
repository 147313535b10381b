/*
 * Backs a batch-edit track list with the same four row kinds as the search list. CONTENT rows show
 * a checkbox icon that reflects each item's isChecked flag. getView reuses a recycled view only
 * when its holder's kind matches the item's kind. Otherwise it inflates the layout for that kind
 * and stores a new ViewHolder in the view's tag. Only the TOP row's buttons carry a position tag
 * and report clicks to the listener.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class CommonBatchEditListAdapter extends ComplexListAdapter {

	private List<? extends CommonBatchEditListItemInfo>list;
	private Context context;
	private int selectedid;
	private int textcolorid;
	OnButtonClickListener mOnButtonClickListener;
	/**
	 * The list is kept by reference. After changing it, call refresh or notifyDataSetChanged.
	 */
	public CommonBatchEditListAdapter(Context context,List<? extends CommonBatchEditListItemInfo>list){
		this.context=context;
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
		return position;
	}
	
	/**
	 * Swaps the backing list and redraws. This is also how toggled isChecked flags get shown.
	 */
	public void refresh(List<? extends CommonBatchEditListItemInfo> list) {
	    this.list = list;
	    notifyDataSetChanged();
	}
	public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
	}
	public void SetSelectedId(int id){
	
		selectedid = id;
	}
	
	public int GetSelectedId(){
	
		return selectedid;
	}
	
	public void SetTextColor(int colorid){
		
		textcolorid = colorid;
	}
	
	@Override
	public boolean isEnabled(int position) {
		CommonBatchEditListItemInfo item = (CommonBatchEditListItemInfo)list.get(position);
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View v = view;
		ViewHolder holder = null;
		CommonBatchEditListItemInfo item = (CommonBatchEditListItemInfo)list.get(position);
		if(v != null){
			holder = (ViewHolder)v.getTag();
			// A view inflated for another kind lacks the child views this kind needs, so it is
			// thrown away.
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
				// Unlike the search adapter, these buttons stay focusable.
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click reads the position from the button tag, which each bind
						// rewrites.
						int position = (Integer)v.getTag();
						if(mOnButtonClickListener != null){
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				holder.btnEdit = v.findViewById(R.id.btn_edit);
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
				v = LayoutInflater.from(context).inflate(R.layout.commonbatcheditlist_item_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView)v.findViewById(R.id.text_name);
                holder.artist = (TextView)v.findViewById(R.id.text_artist);
                holder.icon = (ImageView)v.findViewById(R.id.img_icon);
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
		
		// Only TOP rows have buttons, so only they need position tags.
		if(item.type == ListItemType.TOP){
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		}else if(item.type == ListItemType.INDEX){
		}else if(item.type == ListItemType.CONTENT){
		}else if(item.type == ListItemType.BOTTOM){
		}
		
		if(item.type == ListItemType.TOP){
		}else if(item.type == ListItemType.INDEX){
		    holder.name.setText(item.name);
		}else if(item.type == ListItemType.CONTENT){
		    holder.name.setText(item.name);
		    // A null artist shows unknown_artist alone. Otherwise the text is the artist, a middle
		    // dot, then the album or unknown_album when it is null.
		    holder.artist.setText(item.artist == null ? context.getString(R.string.unknown_artist)
                    : item.artist
                            + context.getResources()
                                    .getString(R.string.middle_dot)
                            + (item.album == null ? context
                                    .getString(R.string.unknown_album)
                                    : item.album));
            // The icon is reset both ways on each bind, so a recycled row never keeps the previous
            // item's checkbox state.
            if (item.isChecked) {
                holder.icon.setImageResource(R.drawable.sbtn_checkbox_checked);
            } else {
                holder.icon.setImageResource(R.drawable.sbtn_checkbox_unchecked);
            }
		}else if(item.type == ListItemType.BOTTOM){
			// The footer shows the total followed by the songs_unit string.
			holder.name.setText(item.total+context.getResources().getString(R.string.songs_unit));
		}
		
		if(textcolorid != 0){
			// TOP rows have no name view, so their colour is not changed.
			if(holder.name != null){
				holder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
			}
		}
		
		return v;
	}
	
	static class ViewHolder{
		TextView name;
		TextView artist;
		View btnAdd;
		View btnPlayAll;
		View btnEdit;
        ImageView icon;
        ListItemType type;
	}
	
	public static interface OnButtonClickListener {
		void onClickAdd(int position);
		void onClickEdit(int position);
		void onClickPlayAll(int position);
	}
}
