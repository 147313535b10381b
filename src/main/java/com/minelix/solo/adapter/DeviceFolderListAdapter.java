/*
 * Binds a list of DeviceFolderListItemInfo rows to a ListView, drawing each of four row kinds
 * (TOP, INDEX, CONTENT, BOTTOM) from its own layout. getView reuses a recycled row only when the
 * ViewHolder in its tag was built for the same kind; otherwise it inflates a new row and attaches
 * the button listeners once. On every pass it then re-tags the buttons with the current position,
 * binds text, cover image and edit-button visibility, and applies an optional text color override.
 * Button clicks go to the caller's OnButtonClickListener, which receives the position read back
 * from the tag.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;

import java.util.List;

public class DeviceFolderListAdapter extends ComplexListAdapter {
	
	private Context context;
	/**
	 * Backing rows, held by reference rather than copied; refresh swaps in a new list.
	 */
	private List<? extends DeviceFolderListItemInfo> list;
	/**
	 * May stay null; the click handlers check for null and then drop the click.
	 */
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;
	/**
	 * Color-state-list resource id set through SetTextColor; 0, the default, leaves the layout's
	 * own text colors untouched.
	 */
	private int textcolorid;
	
	public DeviceFolderListAdapter(Context context, List<? extends DeviceFolderListItemInfo> list) {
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
		// Ids are plain positions, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}

	public void refresh(List<? extends DeviceFolderListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.mOnButtonClickListener = onButtonClickListener;
	}
	
	public void SetSelectedId(int id) {
		selectedid = id;
	}

	public int GetSelectedId() {
		return selectedid;
	}

	public void SetTextColor(int color) {
		textcolorid = color;
	}
	
	@Override
	public boolean isEnabled(int position) {
        // INDEX and BOTTOM rows are not selectable; everything else is.
		DeviceFolderListItemInfo info = list.get(position);
		if (info.type == ListItemType.INDEX || info.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
		DeviceFolderListItemInfo info = list.get(position);
    	// A recycled view is usable only when its holder was built for the same row kind. For
    	// example, an INDEX view arriving for a CONTENT item has no text_artist or img_cover, so
    	// it is discarded and a new one is inflated.
    	if (convertView != null) {
    		holder = (ViewHolder) convertView.getTag();
    		if (info.type != holder.type) {
    			convertView = null;
    		}
        }
    	
        // Each branch stores the holder as the view's tag and records the row kind, which is what
        // the reuse check above compares on later calls.
        if (convertView == null) {
        	if (info.type == ListItemType.TOP) {
        		convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_top_view, null);
    	        holder = new ViewHolder();
    	        convertView.setTag(holder);
    	        holder.type = info.type;
                
                holder.btnPlayAll = convertView
                        .findViewById(R.id.btn_playall);
                // The listener is attached once per inflated view, but that view serves many
                // positions, so the position is read from the button's tag, which is rewritten on
                // every getView.
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                        	mOnButtonClickListener.onClickPlayAll(position);
                        }
                    }
                });
                holder.btnEdit = convertView
                        .findViewById(R.id.btn_edit);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                        	mOnButtonClickListener.onClickEdit(position);
                        }
                    }
                });
        	}
            else if (info.type == ListItemType.INDEX) {
            	convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_index_view, null);
    	        holder = new ViewHolder();
    	        convertView.setTag(holder);
    	        holder.type = info.type;
            	holder.name = (TextView) convertView.findViewById(R.id.text_name);
            }
            else if (info.type == ListItemType.CONTENT) {
            	convertView = LayoutInflater.from(context).inflate(
                        R.layout.device_folderlist_item_view, null);
    	        holder = new ViewHolder();
    	        convertView.setTag(holder);
    	        holder.type = info.type;
            	holder.name = (TextView) convertView.findViewById(R.id.text_name);
            	holder.artist = (TextView) convertView.findViewById(R.id.text_artist);
            	holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
                holder.btnEdit = convertView
                        .findViewById(R.id.btn_edit);
                // An unfocusable button lets the row itself still receive ListView item clicks.
                holder.btnEdit.setFocusable(false);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                        	mOnButtonClickListener.onClickEdit(position);
                        }
                    }
                });
            }
            else if (info.type == ListItemType.BOTTOM) {
            	convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_bottom_view, null);
    	        holder = new ViewHolder();
    	        convertView.setTag(holder);
    	        holder.type = info.type;
            	holder.name = (TextView) convertView.findViewById(R.id.text_name);
            }
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
        // Tags are rewritten on each pass, reused view or not; otherwise a recycled button would
        // report the position it was first drawn for.
        if (info.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        }
        else if (info.type == ListItemType.INDEX) {
        }
        else if (info.type == ListItemType.CONTENT) {
            // The tag is set only for items whose mUrl is not "/", which matches the rule below
            // that shows the edit button only for such items.
            if(!info.mUrl.equals("/")){
                holder.btnEdit.setTag(new Integer(position));
            }
        }
        else if (info.type == ListItemType.BOTTOM) {
        }
        
		if (info.type == ListItemType.TOP) {
			if (!info.needEdit) {
				holder.btnEdit.setVisibility(View.GONE);
			}
			else
			{
				holder.btnEdit.setVisibility(View.VISIBLE);
			}
		}
		else if (info.type == ListItemType.INDEX) {
			holder.name.setText(info.name);
		}
		else if (info.type == ListItemType.CONTENT) {

            // With an artist, the second line reads artist, then the middle_dot string, then
            // album; with no artist, that line is hidden.
            if (info.artist != null) {

            	Log.d("DEVICE", "+info.artist = " + info.artist);
                holder.artist.setVisibility(View.VISIBLE);

                holder.artist.setText(info.artist  +
                		context.getResources().getString(R.string.middle_dot) +
                		info.album);
            } else {
				holder.name.setText(info.name);
            	holder.artist.setVisibility(View.GONE);
            }
			
			holder.name.setText(info.name);
			holder.coverImage.setBackgroundResource(info.imageResId);
			// Edit shows only when both conditions hold, so a "/" item, or one built with needEdit
			// false, gets GONE.
			if (!info.mUrl.equals("/") && info.needEdit) {
				holder.btnEdit.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btnEdit.setVisibility(View.GONE);
			}
		}
		else if (info.type == ListItemType.BOTTOM) {
		}
		
        // Applied after binding so the override wins over layout colors; holder fields are null
        // for row kinds whose layout lacks that TextView.
        if (textcolorid != 0) {
        	ColorStateList colors = context.getResources().getColorStateList(textcolorid);
        	if (holder.name != null) {
        		holder.name.setTextColor(colors);
        	}
        	if (holder.artist != null) {
        		holder.artist.setTextColor(colors);
        	}
        }

        return convertView;
	}

    /**
     * Implemented by the host; each callback receives the adapter position of the row whose button
     * was pressed.
     */
    public interface OnButtonClickListener {
        public void onClickPlayAll(int position);
        public void onClickEdit(int position);
        public void onClickAdd(int position);
    }
	
	/**
	 * Per-row cache of child views plus the row kind it was inflated for; children absent from
	 * that kind's layout stay null.
	 */
	static class ViewHolder {
        TextView name;
        TextView artist;
        View btnPlayAll;
        View btnEdit;
        View btnAdd;
        ImageView coverImage;
        ListItemType type;
    }

}
