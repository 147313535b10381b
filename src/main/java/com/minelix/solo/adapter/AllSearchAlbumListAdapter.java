/*
 * Feeds a list view of album search results made of four row kinds: a top row with play-all and
 * edit buttons, index headers, album rows and a bottom summary row. getView inflates a layout for
 * each row kind and caches its child views in a ViewHolder stored as the view's tag. It reuses a
 * recycled view only when the holder's kind matches. Button taps report the row position to an
 * optional OnButtonClickListener, and subclasses supply the bottom row's text. refresh swaps in a
 * new list and rebinds everything.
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

public abstract class AllSearchAlbumListAdapter  extends ComplexListAdapter
{
    private String TAG = "AllSearchAlbumListAdapter";
    private Context context;
    private List<? extends AllSearchAlbumListItemInfo> list;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    private int textcolorid;
    private Drawable mDrawableCover;

    /**
     * Keeps a reference to the caller's list rather than copying it. Later changes to that list
     * show up once notifyDataSetChanged runs.
     */
    public AllSearchAlbumListAdapter(Context context,  List<? extends AllSearchAlbumListItemInfo > list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Replaces the whole list and asks the list view to rebind every visible row.
     */
    public void refresh( List<? extends AllSearchAlbumListItemInfo> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener)
    {
        this.mOnButtonClickListener = listener;
    }

    public void SetSelectedId(int id)
    {
        selectedid = id;
    }

    public int GetSelectedId()
    {
        return  selectedid;
    }

    public void SetTextColor(int colorid)
    {
        this.textcolorid = colorid;
    }

    public void setDefaultCoverDrawable(Drawable drawableCover) {
        this.mDrawableCover = drawableCover;
    }

    /**
     * Index headers and the bottom row cannot be tapped. Top rows, album rows and items of any
     * other type, including a null type, can.
     */
    @Override
    public boolean isEnabled(int position) {
        AllSearchAlbumListItemInfo it = list.get(position);

        if (it.type == ListItemType.TOP) {
            return true;
        } else if (it.type == ListItemType.INDEX) {
            return false;
        } else if (it.type == ListItemType.CONTENT) {
            return true;
        } else if (it.type == ListItemType.BOTTOM) {
            return false;
        }

        return true;
    }

    /**
     * getView finds or creates a view for the row's kind, stamps the position into the top row's
     * buttons, then fills the text and images that row kind shows.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        final AllSearchAlbumListItemInfo it = list.get(position);


        // 如果要显示的view已经存在，获取该view, 并判断显示的类型是否相同
        if (view != null)
        {
            // A recycled view's holder records the kind it was inflated for. The layouts differ
            // between kinds, so a mismatch forces a fresh inflate instead of a rebind.
            holder = (ViewHolder) view.getTag();
            if (it.type != holder.type)
            {
                // 如果显示的类型与当前要显示的类型不相同， 则重新创建view
                view = null;
            }
        }

        if (view == null) {
            if (it.type == ListItemType.TOP)
            {
                // Inflating with a null parent means the list does not apply the layout's root
                // layout parameters.
                view = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.btnPlayAll = view.findViewById(R.id.btn_playall);
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position comes from the button's tag, which is rewritten on every
                        // bind. One listener set at inflate time therefore still reports the right
                        // row after the view is recycled.
                        int tag = (Integer)(v.getTag());
                        if (AllSearchAlbumListAdapter.this.mOnButtonClickListener != null)
                            AllSearchAlbumListAdapter.this.mOnButtonClickListener.onClickPlayAll(tag);
                    }
                });
                holder.btnEdit = (Button)view.findViewById(R.id.btn_edit);
                // A focusable button inside a list row would take focus away from the row and
                // block the row's own item clicks.
                holder.btnEdit.setFocusable(false);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer)(v.getTag());
                        if (AllSearchAlbumListAdapter.this.mOnButtonClickListener != null)
                            AllSearchAlbumListAdapter.this.mOnButtonClickListener.onClickEdit(tag);
                    }
                });

            }
            else if (it.type == ListItemType.INDEX)
            {
                view = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.name = (TextView)view.findViewById(R.id.text_name);

            }
            else if (it.type == ListItemType.CONTENT)
            {
                view = LayoutInflater.from(context).inflate(R.layout.allsearch_albumlist_item_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.name = (TextView)view.findViewById(R.id.text_name);
                holder.coverImage = (ImageView)view.findViewById(R.id.img_cover);
                holder.sourceImage = (ImageView)view.findViewById(R.id.img_src);
                holder.artistName = (TextView)view.findViewById(R.id.text_artist);
                holder.grade = (TextView)view.findViewById(R.id.text_grade);
                holder.category = (TextView)view.findViewById(R.id.text_category);
                holder.gmtPublish = (TextView)view.findViewById(R.id.text_gmt_publish);
            }
            else if (it.type == ListItemType.BOTTOM)
            {
                view = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.name = (TextView)view.findViewById(R.id.text_name);
            }



        }
        else
        {
            // Reached only when the recycled view's kind matched. The holder was already read
            // above and is read again here.
            holder = (ViewHolder) view.getTag();
        }

        if (it.type == ListItemType.TOP)
        {
            // Set on every bind, not only at inflate, because a recycled top row may now sit at a
            // different position.
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));

        }
        else if (it.type == ListItemType.INDEX)
        {

        }
        else if (it.type == ListItemType.CONTENT)
        {

        }
        else if (it.type == ListItemType.BOTTOM)
        {

        }



        if (it.type == ListItemType.INDEX)
        {
            holder.name.setText(it.name);
        }
        else if (it.type == ListItemType.CONTENT)
        {
            // Only a positive resource id sets the source icon. With zero, the image view is left
            // as it was.
            if (it.srcImagId > 0) {
                holder.sourceImage.setImageResource(it.srcImagId);
            }
            // Glide shows the placeholder icon until the cover URL has loaded into the image view.
            Glide.with(context).load(list.get(position).coverUrl).placeholder(R.drawable.icon_music).into(holder.coverImage);

            holder.name.setText(it.name);
            // grade is a Number, so any numeric type prints through its string form. Null empties
            // the text, which a recycled row may still hold from another album.
            holder.grade.setText(it.grade != null ? "" + it.grade : "");
            holder.category.setText(it.category);

            // The inner container's tag does two jobs. A null tag marks a view that has no layout
            // listener yet. The tag is then set to the current holder on every bind, so the one
            // listener always resizes the name of the row now using this view.
            final View parentView = view.findViewById(R.id.album_image_page);
            boolean firstBind = parentView.getTag() == null;
            parentView.setTag(holder);

            // 根据父布局宽度限制名称的最大宽度
            if (firstBind)
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Starts at 0, so the first layout pass with a nonzero width always applies a
                // limit. Later passes act only when the width changes.
                int mOldWidth;

                @Override
                public void onGlobalLayout() {
                    int width = parentView.getRight() - parentView.getLeft();
                    if (mOldWidth != width)
                    {
                        ViewHolder holder = (ViewHolder)parentView.getTag();
                        Drawable d = AllSearchAlbumListAdapter.this.context.getResources().getDrawable(R.drawable.icon_xmly);
                        int dWidth = d.getIntrinsicWidth();
                        // The name may use the container width minus the icon's intrinsic width
                        // and 5 more pixels. For example, 600 wide with a 48-pixel icon gives 547.
                        holder.name.setMaxWidth(width - dWidth - 5);
                        mOldWidth = width;
                    }
                }
            });

        }
        else if (it.type == ListItemType.BOTTOM)
        {
            // The subclass turns the row's total into the summary text.
            holder.name.setText(getBottomText(it.total));
        }

        return view;
    }

    /**
     * Only the fields that belong to the holder's row kind are filled in. The other fields stay
     * null.
     */
    static class ViewHolder {
        ListItemType type;
        View btnPlayAll;
        Button btnEdit;
        TextView name;
        ImageView coverImage;
        ImageView sourceImage;
        TextView artistName;
        TextView grade;
        TextView category;
        TextView gmtPublish;
    }

    /**
     * Each index passed is the list position read from the tapped button's tag.
     */
    public interface OnButtonClickListener
    {
        void onClickPlayAll(int index);
        void onClickEdit(int index);
        void onClickAdd(int index);
        void onCoverDrawableNull(int index);
    }


    public abstract String getBottomText(int total);

}
