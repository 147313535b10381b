/*
 * Backs a sectioned ListView of collection search results, building one of four row layouts from
 * each AllSearchCollectListItemInfo according to its type: a header with play-all and edit
 * buttons, an index label, a content row with cover, counts, tags and author, or a footer whose
 * text a subclass supplies through getBottomText. getView reuses a recycled row only when the
 * ViewHolder in its tag was built for the same type, otherwise it inflates a fresh layout, and
 * then binds the item's data. Header button clicks go to the OnButtonClickListener set by the
 * caller, with the row position read back from the button's tag. refresh swaps in a whole new list
 * and asks the ListView to redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;

import java.util.List;

public abstract class AllSearchCollectListAdapter extends ComplexListAdapter {
    private Context context;
    /**
     * The caller's list is held by reference, not copied, and every position the ListView passes
     * in indexes straight into it.
     */
    private List<? extends AllSearchCollectListItemInfo> list;
    private String TAG = "AllSearchCollectListAdapter";

    /**
     * May be null; both click handlers check it before calling, so taps made before
     * setOnButtonClickListener are simply dropped.
     */
    OnButtonClickListener mOnButtonClickListener;

    public AllSearchCollectListAdapter(Context context, List<? extends AllSearchCollectListItemInfo> list) {
        super();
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
     * Replaces the list and notifies observers so the ListView re-reads the count and rebinds
     * visible rows; positions captured earlier refer to the old list.
     */
    public void refresh(List<? extends AllSearchCollectListItemInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Caches the child views of one inflated row so rebinding skips findViewById; type records
     * which layout the row came from, and only the fields that layout fills are set.
     */
    static class ViewHolder {
        ListItemType type;
        ImageView coverImage;
        View btnPlayAll;
        Button btnEdit;
        TextView name;
        TextView description;
        TextView playCount;
        TextView tagArray;
        TextView userName;
        ImageView author_avatar;
        ImageView sourceImage;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever refresh reorders or resizes the list.
        return position;
    }

    private int selectedid;
    private int textcolorid;

    public void SetSelectedId(int selectedid) {
        this.selectedid = selectedid;
    }

    public int GetSelectedId() {
        return selectedid;
    }

    public void setDefaultCoverDrawable(Drawable drawableCover) {
        mDrawableCover = drawableCover;
    }

    public void SetTextColor(int textcolorid) {
        this.textcolorid = textcolorid;
    }

    @Override
    public boolean isEnabled(int position) {
        // TOP and CONTENT rows can be clicked; INDEX and BOTTOM rows are reported as disabled, and
        // any other type falls back to enabled.
        AllSearchCollectListItemInfo itemInfo = list.get(position);
        if (itemInfo.type == ListItemType.TOP) {
            return true;
        } else if (itemInfo.type == ListItemType.INDEX) {
            return false;
        } else if (itemInfo.type == ListItemType.CONTENT) {
            return true;
        } else if (itemInfo.type == ListItemType.BOTTOM) {
            return false;
        }
        return true;
    }

    private Drawable mDrawableCover;

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        AllSearchCollectListItemInfo itemInfo = list.get(position);

        // A recycled row is kept only if its holder matches the item's type, because each type's
        // holder fills different views; on a mismatch the row is discarded and a new layout is
        // inflated below.
        if (rowView != null) {
            holder = (ViewHolder) rowView.getTag();
            if (itemInfo.type != holder.type) {
                rowView = null;
            }
        }

        if (rowView == null) {
            // 使用xml布局文件完成item中View的实例化，这样就不用手工写代码创建View了
            if (itemInfo.type == ListItemType.TOP) {
                // Each branch stores the holder in the row's tag right after inflating, which the
                // recycle check above and later binds rely on.
                rowView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
                holder = new AllSearchCollectListAdapter.ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.btnPlayAll = rowView.findViewById(R.id.btn_playall);
                // The listeners are attached once per inflated row and so cannot capture a
                // position; they read it from the button's tag, which is rewritten on every bind.
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }

                    }
                });
                holder.btnEdit = (Button) rowView.findViewById(R.id.btn_edit);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(position);
                        }

                    }
                });

            } else if (itemInfo.type == ListItemType.INDEX) {
                rowView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
                holder = new AllSearchCollectListAdapter.ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.name = (TextView) rowView.findViewById(R.id.text_name);
            } else if (itemInfo.type == ListItemType.CONTENT) {
                rowView = LayoutInflater.from(context).inflate(R.layout.allsearch_collectlist_item_view, null);
                holder = new AllSearchCollectListAdapter.ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;


                holder.name = (TextView) rowView.findViewById(R.id.text_name);
                holder.coverImage = (ImageView) rowView.findViewById(R.id.img_cover);
                holder.sourceImage = (ImageView) rowView.findViewById(R.id.img_src);
                holder.playCount = (TextView) rowView.findViewById(R.id.text_play_count);
                holder.description = (TextView) rowView.findViewById(R.id.text_description);
                holder.tagArray = (TextView) rowView.findViewById(R.id.text_tag_array);
                holder.userName = (TextView) rowView.findViewById(R.id.text_user_name);
                holder.author_avatar = rowView.findViewById(R.id.img_author_avatar);

            } else if (itemInfo.type == ListItemType.BOTTOM) {
                rowView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
                holder = new AllSearchCollectListAdapter.ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.name = (TextView) rowView.findViewById(R.id.text_name);
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (itemInfo.type == ListItemType.TOP) {
            // Re-tag the header buttons on every bind, since a recycled header may last have been
            // shown at a different position.
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        }

        if (itemInfo.type == ListItemType.INDEX) {
            holder.name.setText(itemInfo.name);
        } else if (itemInfo.type == ListItemType.CONTENT) {
            // The source icon is set only for a positive resource id.
            if (itemInfo.srcImagId > 0) {
                holder.sourceImage.setImageResource(itemInfo.srcImagId);
            }

            holder.name.setText(itemInfo.name);

            // Glide loads the cover URL into the row's image with the music icon as placeholder; a
            // later load into the same view replaces the earlier request when the row is recycled.
            Glide.with(context)
                    .load(list.get(position).coverUrl)
                    .placeholder(R.drawable.icon_music)
                    .into(holder.coverImage);


            // Counts of ten thousand or more are shown in units of ten thousand with integer
            // division, so 123456 becomes 12 followed by the unit string, while 9999 prints as
            // 9999.
            if(itemInfo.playCount >= 10000) {
                holder.playCount.setText(itemInfo.playCount/10000 + context.getResources().getString(R.string.count_unit_10_thousand));
            } else {
                holder.playCount.setText(itemInfo.playCount + "");
            }

            holder.description.setText(itemInfo.description);

            // Tags are joined with a space after each one, so ["pop", "rock"] shows as "pop rock
            // "; a null list clears the text so a recycled row shows no earlier tags.
            if (itemInfo.tagArray != null) {
                String tagarray = "";
                for (int i = 0; i < itemInfo.tagArray.size(); i++) {
                    tagarray += itemInfo.tagArray.get(i) + " ";
                }
                holder.tagArray.setText(tagarray);
            } else {
                holder.tagArray.setText(null);
            }

            holder.userName.setText(itemInfo.userName);

            // The author avatar loads the same way as the cover, with the same placeholder.
            Glide.with(context)
                    .load(list.get(position).coverAvatarUrl)
                    .placeholder(R.drawable.icon_music)
                    .into(holder.author_avatar);

            // Limit the name width to the row width minus the source icon once the row is laid out
            final View parentView = rowView.findViewById(R.id.album_image_page);
            // The listener attached below reads the holder from this tag on each layout pass.
            parentView.setTag(holder);
            // A keyed tag on the view marks that it already has a layout listener, so rebinding a
            // recycled row does not stack a second one.
            if (parentView.getTag(R.id.album_image_page) == null) {
            parentView.setTag(R.id.album_image_page, Boolean.TRUE);
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Width last applied by this listener; starting at 0 lets the first non-zero
                // layout apply the limit.
                int mOldWidth = 0;

                @Override
                public void onGlobalLayout() {
                    int width = parentView.getRight() - parentView.getLeft();
                    // Global layout callbacks fire for any layout in the tree, so the work runs
                    // only when this view's width has changed.
                    if (mOldWidth != width) {
                        ViewHolder holder = (ViewHolder) parentView.getTag();
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_xmly);
                        int imgwidth = drawable.getIntrinsicWidth();
                        // Max name width is the row width minus the icon's intrinsic width minus 5
                        // pixels, e.g. 600 - 48 - 5 = 547.
                        holder.name.setMaxWidth(width - imgwidth - 5);
                        mOldWidth = width;
                    }
                }
            });
            }
        } else if (itemInfo.type == ListItemType.BOTTOM) {
            // The footer text comes from the subclass, given the total carried by the footer item.
            String text = getBottomText(itemInfo.total);
            holder.name.setText(text);
        }

        return rowView;
    }

    /**
     * Subclasses build the footer line from the count stored on the BOTTOM item.
     */
    abstract public String getBottomText(int playListCount);

    /**
     * Row button callbacks; this adapter calls only onClickPlayAll and onClickEdit, each with the
     * position tagged on the tapped button.
     */
    public interface OnButtonClickListener {
        void onClickPlayAll(int position);

        void onClickEdit(int position);

        void onClickAdd(int position);

        void onCoverDrawableNull(int position);
    }
}
