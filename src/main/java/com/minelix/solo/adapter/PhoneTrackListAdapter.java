/*
 * Feeds a list view of phone tracks made of top, index, content and bottom rows, recycling layouts
 * per row kind like the folder adapter, but with a title line and an artist-album line. When both
 * a keyword and a highlight colour are set, getView passes the content text through
 * TextUtils.highlight. When a text colour resource is set, every row's name view gets that colour.
 * Button taps reach the registered listener with the tapped row's position.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;
import com.minelix.solo.util.TextUtils;

import java.util.List;

public class PhoneTrackListAdapter extends ComplexListAdapter {
	private Context context;
	private List<? extends PhoneTrackListItemInfo> list; //控件要显示的list
	/**
	 * -1 means no highlight colour is set; either this value or a null keyword turns highlighting
	 * off.
	 */
	private int mHighlightColorId = -1;
	private String mHighLightKeyWord;

    private int selectedid;
    private int textcolorid;
	public PhoneTrackListAdapter(Context context, List<? extends PhoneTrackListItemInfo> list) {
		this.context = context;
		this.list = list;
	}
	/**
	 * Only rows bound after this call use the new value, so callers refresh or notify to redraw
	 * the visible rows.
	 */
	public void setHighlightColorId(int mHighlightColorId) {
		this.mHighlightColorId = mHighlightColorId;
	}
	public void setHighLightKeyWord(String mHighLightKeyWord) {
		this.mHighLightKeyWord = mHighLightKeyWord;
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
	
	public void refresh(List<? extends PhoneTrackListItemInfo> list) {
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
	 * Index headers and the bottom total row are not clickable; top rows, track rows and any other
	 * type are.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		PhoneTrackListItemInfo info = list.get(position);
		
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
		
		PhoneTrackListItemInfo info = list.get(position);
				
		ViewHolder viewHolder = null;
		
		// A recycled view is kept only if its holder's type matches this item's type; otherwise a
		// layout for the new kind is inflated, since the holder fields differ per kind.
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
						// The position is read from the tag at tap time because this listener
						// outlives the row it was created for when views are recycled.
						int pos = (Integer)v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(pos);
						}
					}
				});
				
				viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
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
				convertView = LayoutInflater.from(context).inflate(R.layout.device_search_tracklist_item_view, null);
				
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				
				viewHolder.type = info.type;
				
				viewHolder.name = (TextView)convertView.findViewById(R.id.text_name);
				viewHolder.artist = (TextView)convertView.findViewById(R.id.text_artist);
				
				viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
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
		
		// Positions are re-tagged on every bind so that recycled buttons report the row they now
		// show.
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
    		// Highlighting needs both a keyword and a colour; with either one missing the plain
    		// text is set. The second line is the artist, then the middle-dot string, then the
    		// album; for artist A and album B it reads A, the dot, B.
    		if ((mHighLightKeyWord == null) || (mHighlightColorId == -1)) {
        		viewHolder.name.setText(info.name);
        		viewHolder.artist.setText(info.artist + context.getResources().getString(R.string.middle_dot) + info.album);
    		} else {
    			viewHolder.name.setText(TextUtils.highlight(info.name, mHighLightKeyWord, mHighlightColorId));
    			String text = info.artist + context.getResources().getString(R.string.middle_dot) + info.album;
    			viewHolder.artist.setText(TextUtils.highlight(text, mHighLightKeyWord, mHighlightColorId));
    		}

    	} else if(info.type == ListItemType.BOTTOM) {
    		int total = info.total;
    		// The bottom row shows the total from the int constructor, followed by the songs unit
    		// string.
    		viewHolder.name.setText(total + context.getResources().getString(R.string.songs_unit));
    	}
		
		// Zero means no colour is set. The null check skips top rows, whose holder has no name
		// view. The colour is applied on each bind, so recycled rows get it too.
		if (textcolorid != 0 && viewHolder.name != null)  {
			viewHolder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
		}

		return convertView;
	}
	
	/**
	 * Per-row cache of child views. type drives the reuse check in getView, and each layout fills
	 * only its own fields.
	 */
	static class ViewHolder {
		ListItemType type;
		
		TextView artist;
		TextView name;
		
		View btnAdd;
		
		View btnEdit;
		
		View btnPlayAll; // just for TOP
	}
	
	OnButtonClickListener mOnButtonClickListener;
	public interface OnButtonClickListener {
		void onClickPlayAll(int pos);
		void onClickEdit(int pos);
		void onClickAdd(int pos);
	}
}
