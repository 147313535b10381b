/*
 * Renders a sectioned artist list in which each XiamiArtistListItemInfo's ListItemType picks the
 * row layout. TOP rows get play-all and edit buttons, INDEX rows a header name, CONTENT rows an
 * artist with cover, name with English name, and a line of fan and recommendation counts, and
 * BOTTOM rows a summary line. getView reuses a recycled row only when its ViewHolder was built for
 * the same type; otherwise it inflates the matching layout and caches its child views. Top-row
 * button clicks reach the listener set through setOnButtonClickListener with the row position, and
 * subclasses word the bottom row through getBottomText.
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

public abstract class XiamiArtistListAdapter extends ComplexListAdapter {
    /**
     * Rows in display order; refresh swaps in the caller's own list rather than a copy.
     */
    private List<? extends XiamiArtistListItemInfo> list;
    private Context context;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid=0;

    public XiamiArtistListAdapter(Context context, List<? extends XiamiArtistListItemInfo> list) {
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
    public void refresh(List<? extends XiamiArtistListItemInfo> source) {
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
        XiamiArtistListItemInfo item = list.get(position);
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
        XiamiArtistListItemInfo info = list.get(position);
        // Discard a recycled view whose layout belongs to another item type
        ViewHolder holder = null;
        if (convertView != null)
        {
            holder = (ViewHolder)convertView.getTag();
            // Example: a recycled BOTTOM row offered for a CONTENT item fails this check and is
            // dropped, so the artist layout is inflated below instead.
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
                // The click listener reads the position from the button's tag when clicked, so a
                // recycled row reports its current position.
                holder.btnPlayAll
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int group = (int)v.getTag();
                                if (null != mOnButtonClickListener) {
                                    mOnButtonClickListener.onClickPlayAll(group);
                                }
                            }
                        });
                holder.btnEdit = convertView.findViewById(R.id.btn_edit);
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
                convertView = LayoutInflater.from(context).inflate(R.layout.xiami_artistlist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = convertView.findViewById(R.id.text_name);
                holder.coverImage = convertView.findViewById(R.id.img_cover);
                holder.countLikes = convertView.findViewById(R.id.text_count_likes);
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
            // Example: name "X" with englishName "Y" shows as "X(Y)"; a null englishName prints as
            // "null".
            holder.name.setText(info.name + "(" + info.englishName + ")");
            Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);

            String text = "";
            // The long is compared against the double 1E4, so counts up to 9999 are shown in full,
            // followed by the fans string.
            if(info.countLikes < 1E4) {
                text += info.countLikes + context.getResources().getString(R.string.fans);
            } else {
                // Long division drops the remainder: 25300 likes become "2", then the ten-thousand
                // unit, then the fans string.
                text += info.countLikes/10000 + context.getResources().getString(R.string.count_unit_10_thousand) + context.getResources().getString(R.string.fans);
            }
            // Separates the fan count from the recommendation count on the same line.
            text += "--";
            if(info.recommends < 1E4) {
                // Recommendations use the same 10000 cut-off but end in a literal label rather
                // than a string resource.
                text += info.recommends + "推荐";
            } else {
                text += info.recommends/10000 + context.getResources().getString(R.string.count_unit_10_thousand) + "推荐";
            }
            holder.countLikes.setText(text);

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
        TextView countLikes;
        Button btnEdit;
        View btnPlayAll;
        ListItemType type;
    }
}
