/*
 * Renders a sectioned list in which each XiamiCollectListItemInfo's ListItemType picks the row
 * layout. TOP rows get play-all and edit buttons, INDEX rows a header name, and BOTTOM rows a
 * summary line. CONTENT rows show a cover, name, play count, description, tags, user name and
 * author avatar. getView reuses a recycled row only when its ViewHolder matches the item's type;
 * otherwise it inflates the right layout and caches the child views. Top-row button clicks reach
 * the listener set through setOnButtonClickListener with the row position, and subclasses word the
 * bottom row through getBottomText.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;

import java.util.List;

public abstract class XiamiCollectListAdapter extends ComplexListAdapter {
    /**
     * Rows in display order; refresh swaps in the caller's own list rather than a copy.
     */
    private List<? extends XiamiCollectListItemInfo> list;
    private Context context;
    OnButtonClickListener mOnButtonClickListener;
   private int selectedid=0;

    public XiamiCollectListAdapter(Context context, List<? extends XiamiCollectListItemInfo> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * notifyDataSetChanged makes the list rebuild its rows from the new source.
     */
    public void refresh(List<? extends XiamiCollectListItemInfo> source) {
        list = source;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener){
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Callbacks for the top row's buttons; the int passed is the adapter position of the row whose
     * button was pressed.
     */
    public  interface OnButtonClickListener
    {
        void onClickPlayAll(int group);
        void onClickEdit(int group);
        void onClickAdd(int position);
        void onCoverDrawableNull(int position);
    }

    public void SetSelectedId(int id)
    {
        this.selectedid=id;
    }

    public int GetSelectedId()
    {
        return this.selectedid;
    }

    /**
     * INDEX headers and BOTTOM rows cannot be clicked, while TOP, CONTENT and any other type can.
     */
    @Override
    public boolean isEnabled(int position) {
        XiamiCollectListItemInfo item = list.get(position);
        if(item.type == ListItemType.TOP) {
           return true;
       } else if(item.type == ListItemType.INDEX) {
           return false;
        } else if(item.type == ListItemType.CONTENT) {
            return true;
        } else if(item.type == ListItemType.BOTTOM) {
           return false;
        } else {
           return true;
       }
    }

    @Override
    public long getItemId(int position) {
       return position;
   }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       XiamiCollectListItemInfo info = list.get(position);
       // Discard a recycled view whose layout belongs to another item type
       ViewHolder holder = null;
       if (convertView != null)
       {
            holder = (ViewHolder)convertView.getTag();
           // Example: a recycled INDEX row offered for a CONTENT item fails this check and is
           // dropped, so the content layout, with its extra views, is inflated below.
           if(info.type != holder.type) {
               convertView = null;
            }
       }
       if (convertView == null) {
            if(info.type == ListItemType.TOP) {
               convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_top_view, null);
               holder = new ViewHolder();
               convertView.setTag(holder);
               holder.type = info.type;
               holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
               // Each listener reads the row position from the button's tag at click time, so a
               // recycled top row reports the position it now shows.
               holder.btnPlayAll
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                          public void onClick(View v) {
                               int group =(int)v.getTag();
                                if (null != mOnButtonClickListener) {
                                   mOnButtonClickListener.onClickPlayAll(group);
                               }
                           }
                        });
               holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
               holder.btnEdit
                       .setOnClickListener(new View.OnClickListener() {
                           @Override
                          public void onClick(View v) {
                               int group = (int)v.getTag();
                              if (null != mOnButtonClickListener) {
                                   mOnButtonClickListener.onClickEdit(group);
                              }
                          }
                       });
            } else if(info.type == ListItemType.INDEX) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = convertView.findViewById(R.id.text_name);
            } else if(info.type == ListItemType.CONTENT) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xiami_collectlist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = convertView.findViewById(R.id.text_name);
                holder.coverImage = convertView.findViewById(R.id.img_cover);
                holder.playCount = convertView.findViewById(R.id.text_play_count);
                holder.description = convertView.findViewById(R.id.text_description);
                holder.tagArray = convertView.findViewById(R.id.text_tag_array);
                holder.userName = convertView.findViewById(R.id.text_user_name);
                holder.author_avatar = convertView.findViewById(R.id.img_author_avatar);
            } else if(info.type == ListItemType.BOTTOM) {
               convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
               holder = new ViewHolder();
               convertView.setTag(holder);
               holder.type = info.type;
               holder.name = convertView.findViewById(R.id.text_name);
           }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Store the position on the buttons for the click listeners
        if(info.type == ListItemType.TOP) {
           // Refreshed on every bind because a reused row may now sit at another position.
           holder.btnPlayAll.setTag(new Integer(position));
           holder.btnEdit.setTag(new Integer(position));
        } else if(info.type == ListItemType.INDEX) {
       } else if(info.type == ListItemType.CONTENT) {
        } else if(info.type == ListItemType.BOTTOM) {
       }
       // Bind the item data
       if (info.type == ListItemType.TOP) {

        } else if(info.type == ListItemType.INDEX) {
            holder.name.setText(info.name);
        } else if(info.type == ListItemType.CONTENT) {
           holder.name.setText(info.name);
           // The cover comes from coverUrl, with the music icon shown until it loads or if it
           // fails.
           Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);
           // Counts below 10000 are shown in full; larger counts are divided by 10000 and followed
           // by the ten-thousand unit string.
           if(info.playCount < 1E4) {
               holder.playCount.setText("" + info.playCount);
           } else {
               holder.playCount.setText("" + info.playCount/10000 + context.getResources().getString(R.string.count_unit_10_thousand));
           }
          holder.description.setText(info.description);
          // A null tag list clears the text, so a recycled row does not keep the tags of the item
          // it showed before.
          if(info.tagArray != null) {
              String text = "";
              for(int i=0; i<info.tagArray.size(); i++) {
                  // Each tag is followed by a space, so the tags ["rock", "live"] give "rock live
                  // " with a trailing space.
                  text += "" + info.tagArray.get(i) + " ";
              }
              holder.tagArray.setText(text);
          } else {
              holder.tagArray.setText(null);
          }
          holder.userName.setText(info.userName);
            // The avatar loads from coverAvatarUrl into its own ImageView, using the same
            // placeholder as the cover.
            Glide.with(context).load(list.get(position).coverAvatarUrl).placeholder(R.drawable.icon_music).into(holder.author_avatar);
       } else if(info.type == ListItemType.BOTTOM) {
           holder.name.setText(getBottomText(info.total));
       }

        return convertView;
    }

    /**
     * Supplies the BOTTOM row's text from the total carried by that item.
     */
    public abstract String getBottomText(int total);

    /**
     * Caches one inflated row's child views; type records the layout it was built for so
     * mismatched recycled rows are rejected, and fields that layout lacks stay null.
     */
    static class ViewHolder {
        TextView name;
        ImageView coverImage;
        TextView playCount;
        TextView description;
        TextView tagArray;
        TextView userName;
        ImageView author_avatar;
        Button btnEdit;
       View btnPlayAll;
        ListItemType type;
    }
}
