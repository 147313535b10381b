/*
 * Renders a sectioned album list in which each XiamiAlbumListItemInfo's ListItemType picks the row
 * layout. TOP rows get play-all and edit buttons, INDEX rows a header name, CONTENT rows an album
 * with cover, artist, grade, category and publish date, and BOTTOM rows a summary line. getView
 * reuses a recycled row only when its ViewHolder was built for the same type; otherwise it
 * inflates the matching layout and caches that layout's child views. Clicks on the top row's
 * buttons reach the listener given to setOnButtonClickListener, together with the row position.
 * Subclasses supply the bottom row's wording through getBottomText.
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

import java.util.Date;
import java.util.List;

public abstract class XiamiAlbumListAdapter extends ComplexListAdapter {
    /**
     * Rows in display order; refresh replaces this with the caller's own list rather than a copy.
     */
    private List<? extends XiamiAlbumListItemInfo> list;
    private Context context;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid=0;

    public XiamiAlbumListAdapter(Context context, List<? extends XiamiAlbumListItemInfo> list) {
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
     * notifyDataSetChanged makes the list ask for its rows again against the new source.
     */
    public void refresh(List<? extends XiamiAlbumListItemInfo> source) {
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
        XiamiAlbumListItemInfo item = list.get(position);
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
        XiamiAlbumListItemInfo info = list.get(position);
        // Discard a recycled view whose layout belongs to another item type
        ViewHolder holder = null;
        if (convertView != null)
        {
            holder = (ViewHolder)convertView.getTag();
            // Example: a recycled INDEX row offered for a CONTENT item fails this check and is
            // dropped, so the CONTENT branch below inflates the album layout instead.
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
                // The listener is attached once per inflated row and reads the position from the
                // button's tag at click time, so a recycled row reports the position it currently
                // shows rather than the one it was built for.
                holder.btnPlayAll
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unboxes the Integer that getView stores on the button further
                                // down on every bind.
                                int group = (int)v.getTag();
                                if (null != mOnButtonClickListener) {
                                    mOnButtonClickListener.onClickPlayAll(group);
                                }
                            }
                        });
                holder.btnEdit = convertView.findViewById(R.id.btn_edit);
                // Keeps the button from taking focus, so the list can still receive clicks on the
                // row itself.
                holder.btnEdit.setFocusable(false);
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
                convertView = LayoutInflater.from(context).inflate(R.layout.xiami_albumlist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = convertView.findViewById(R.id.text_name);
                holder.coverImage = convertView.findViewById(R.id.img_cover);
                holder.artistName = convertView.findViewById(R.id.text_artist);
                holder.grade = convertView.findViewById(R.id.text_grade);
                holder.category = convertView.findViewById(R.id.text_category);
                holder.gmtPublish = convertView.findViewById(R.id.text_gmt_publish);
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
            // Set on every bind, whether the row is new or reused, because a recycled row may now
            // stand at a different position.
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
            Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);
            holder.artistName.setText(info.artistName);
            // Concatenating with an empty string turns the Number into text; an unset grade prints
            // as "null".
            holder.grade.setText("" + info.grade);
            holder.category.setText(info.category);
            // gmtPublish is treated as seconds, and the multiplication by 1000L runs in long
            // arithmetic, so the conversion to milliseconds cannot overflow an int.
            Date date = new Date(info.gmtPublish * 1000L);
            // Date's getters give years since 1900 and zero-based months, hence the offsets; for
            // example, 1262304000 seconds gives "2010-01-01" in a UTC time zone.
            String strDate = String.format("%d-%02d-%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
            holder.gmtPublish.setText(strDate);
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
     * Caches one inflated row's child views; type records which layout the row belongs to, so
     * getView can reject a recycled row of another type, and fields that layout lacks stay null.
     */
    static class ViewHolder {
        TextView name;
        ImageView coverImage;
        TextView artistName;
        TextView grade;
        TextView category;
        TextView gmtPublish;
        Button btnEdit;
        View btnPlayAll;
        ListItemType type;
    }
}
