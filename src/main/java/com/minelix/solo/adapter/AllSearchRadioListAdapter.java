/*
 * Backs a sectioned ListView of radio search results, building one of four row layouts from each
 * AllSearchRadioListItemInfo according to its type: a header with play-all and edit buttons, an
 * index label, a content row with cover, intro, play count and its own edit button, or a footer
 * whose text a subclass supplies through getBottomText. getView reuses a recycled row only when
 * the ViewHolder in its tag was built for the same type, otherwise it inflates a fresh layout, and
 * then binds the item's data. Button clicks go to the OnButtonClickListener set by the caller,
 * with the row position read back from the button's tag. refresh swaps in a whole new list and
 * asks the ListView to redraw.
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

import com.bumptech.glide.Glide;
import com.minelix.library.basis.Log;
import com.minelix.solo.R;

import java.util.List;

public abstract class AllSearchRadioListAdapter extends ComplexListAdapter {
    private Context context;
    /**
     * The caller's list is held by reference, not copied, and every position the ListView passes
     * in indexes straight into it.
     */
    private List<? extends AllSearchRadioListItemInfo> list;
    private String TAG = "AllSearchRadioListAdapter";

    /**
     * May be null; every click handler checks it before calling, so taps made before
     * setOnButtonClickListener are dropped.
     */
    OnButtonClickListener mOnButtonClickListener;

    public AllSearchRadioListAdapter(Context context, List<? extends AllSearchRadioListItemInfo> list) {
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

    public void refresh(List<? extends AllSearchRadioListItemInfo> list) {
        // Replaces the list and notifies observers so visible rows are rebound; positions captured
        // earlier refer to the old list.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Caches one row's child views; type records which layout was inflated, and only the fields
     * that layout fills are set.
     */
    static class ViewHolder {
        ListItemType type;
        ImageView coverImage;
        View btnPlayAll;
        View btnEdit;
        TextView name;
        TextView intro;
        TextView playCount;
        ImageView sourceImage;
        /**
         * Set once a layout listener has been attached to this row's inner view, so rebinding does
         * not add another.
         */
        boolean layoutListenerAdded;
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

    public void SetTextColor(int textcolorid) {
        this.textcolorid = textcolorid;
    }

    public void setDefaultCoverDrawable(Drawable drawableCover) {
        mDrawableCover = drawableCover;
    }

    @Override
    public boolean isEnabled(int position) {
        // TOP and CONTENT rows can be clicked; INDEX and BOTTOM rows are reported as disabled, and
        // any other type falls back to enabled.
        AllSearchRadioListItemInfo itemInfo = list.get(position);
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
        AllSearchRadioListItemInfo itemInfo = list.get(position);

        // A recycled row is kept only if its holder matches the item's type; otherwise it is
        // discarded and a new layout inflated, since each type's holder fills different views.
        if (rowView != null) {
            holder = (ViewHolder) rowView.getTag();
            if (itemInfo.type != holder.type) {
                rowView = null;
            }
        }

        if (rowView == null) {
            // 使用xml布局文件完成item中View的实例化，这样就不用手工写代码创建View了
            if (itemInfo.type == ListItemType.TOP) {
                rowView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.btnPlayAll = rowView.findViewById(R.id.btn_playall);
                // Buttons inside a ListView row are made non-focusable so that taps elsewhere in
                // the row still reach the list's item click handling.
                holder.btnPlayAll.setFocusable(false);
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The listener is created once per inflated row, so the position comes
                        // from the button tag that each bind rewrites.
                        int position = (Integer) view.getTag();

                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }

                    }
                });
                holder.btnEdit = rowView.findViewById(R.id.btn_edit);
                holder.btnEdit.setFocusable(false);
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
                holder = new ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.name = (TextView) rowView.findViewById(R.id.text_name);
            } else if (itemInfo.type == ListItemType.CONTENT) {
                rowView = LayoutInflater.from(context).inflate(R.layout.allsearch_radiolist_item_view, null);
                holder = new ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.sourceImage = (ImageView) rowView.findViewById(R.id.img_src);
                holder.name = (TextView) rowView.findViewById(R.id.text_name);
                holder.coverImage = (ImageView) rowView.findViewById(R.id.img_cover);
                holder.intro = (TextView) rowView.findViewById(R.id.text_intro);
                holder.playCount = (TextView) rowView.findViewById(R.id.text_play_count);
                // Content rows carry their own edit button, wired to the same onClickEdit callback
                // as the header's.
                holder.btnEdit = rowView.findViewById(R.id.btn_edit);
                holder.btnEdit.setFocusable(false);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();

                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(position);
                        }

                    }
                });
            } else if (itemInfo.type == ListItemType.BOTTOM) {
                rowView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
                holder = new ViewHolder();
                rowView.setTag(holder);
                holder.type = itemInfo.type;

                holder.name = (TextView) rowView.findViewById(R.id.text_name);
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Re-tag every button with the current position on each bind, because a recycled row may
        // last have been shown at another position.
        if (itemInfo.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (itemInfo.type == ListItemType.CONTENT) {
            holder.btnEdit.setTag(new Integer(position));
        }

        if (itemInfo.type == ListItemType.INDEX) {
            holder.name.setText(itemInfo.name);
        } else if (itemInfo.type == ListItemType.CONTENT) {
            // A positive resource id sets the source icon; otherwise the icon is cleared.
            if (itemInfo.srcImagId > 0) {
                holder.sourceImage.setImageResource(itemInfo.srcImagId);
            } else {
                holder.sourceImage.setImageDrawable(null);
            }

            holder.name.setText(itemInfo.name);

            // Glide loads the cover URL with the music icon as placeholder; a later load into the
            // same view replaces the earlier request when the row is recycled.
            Glide.with(context)
                    .load(list.get(position).coverUrl)
                    .placeholder(R.drawable.icon_music)
                    .into(holder.coverImage);


            // The intro is shown after the now-playing label from resources.
            holder.intro.setText(context.getResources().getString(R.string.radio_now_playing) + itemInfo.intro);

            // Counts of ten thousand or more use integer division into units of ten thousand, so
            // 123456 shows as 12 plus the unit string; smaller counts print with a trailing space,
            // e.g. "9999 ".
            if (itemInfo.playCount >= 10000) {
                holder.playCount.setText(itemInfo.playCount / 10000 + context.getResources().getString(R.string.count_unit_10_thousand));
            } else {
                holder.playCount.setText(itemInfo.playCount + " ");
            }

            // Limit the name width to the row width minus the source icon once the row is laid out
            final View parentView = rowView.findViewById(R.id.album_image_page);
            // The listener attached below reads the holder from this tag on each layout pass.
            parentView.setTag(holder);
            if (!holder.layoutListenerAdded) {
            holder.layoutListenerAdded = true;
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
                        Log.d(TAG, "width = " + width);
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

    abstract public String getBottomText(int radioListCount);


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
