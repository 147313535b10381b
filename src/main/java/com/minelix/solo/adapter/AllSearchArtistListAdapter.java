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
import com.minelix.solo.util.SOURCE_TYPE;

import java.util.List;

/**
 * Feeds a list view of artist search results. It uses the same four row kinds, ViewHolder caching
 * and type-matched recycling as the album adapter. Artist rows format the name and a count
 * differently depending on the result's source type. Taps on the top row's buttons report the row
 * position to an optional OnButtonClickListener, and subclasses supply the bottom text. refresh
 * swaps in a new list and rebinds everything.
 */
public abstract class AllSearchArtistListAdapter  extends ComplexListAdapter
{
    private String TAG = "AllSearchArtistListAdapter";
    private Context context;
    private List<? extends AllSearchArtistListItemInfo> list;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    private int textcolorid;
    private Drawable mDrawableCover;

    /**
     * Keeps a reference to the caller's list rather than copying it. Later changes show up after
     * notifyDataSetChanged.
     */
    public AllSearchArtistListAdapter(Context context, List<? extends AllSearchArtistListItemInfo > list)
    {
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

    public void refresh( List<? extends AllSearchArtistListItemInfo> list)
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

    public void setDefaultCoverDrawable(Drawable drawableCover) {
        this.mDrawableCover = drawableCover;
    }

    public void SetTextColor(int colorid)
    {
        this.textcolorid = colorid;
    }

    /**
     * Index headers and the bottom row cannot be tapped. Top rows, artist rows and any other type,
     * including null, can.
     */
    @Override
    public boolean isEnabled(int position) {
        AllSearchArtistListItemInfo it = list.get(position);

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
     * getView finds or creates a view for the row's kind, stamps positions into the top row's
     * buttons, then fills in the text and images for that kind.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        final AllSearchArtistListItemInfo it = list.get(position);


        // 如果要显示的view已经存在，获取该view, 并判断显示的类型是否相同
        if (view != null)
        {
            // The holder records which layout the recycled view came from. A different row kind
            // needs a different layout, so the view is discarded.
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
                view = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.btnPlayAll = view.findViewById(R.id.btn_playall);
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read from the tag written on each bind, so the listener
                        // stays correct after the view is recycled.
                        int tag = (Integer)(v.getTag());
                        if (AllSearchArtistListAdapter.this.mOnButtonClickListener != null)
                            AllSearchArtistListAdapter.this.mOnButtonClickListener.onClickPlayAll(tag);
                    }
                });
                holder.btnEdit = (Button)view.findViewById(R.id.btn_edit);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer)(v.getTag());
                        if (AllSearchArtistListAdapter.this.mOnButtonClickListener != null)
                            AllSearchArtistListAdapter.this.mOnButtonClickListener.onClickEdit(tag);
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
                view = LayoutInflater.from(context).inflate(R.layout.allsearch_artistlist_item_view, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.type = it.type;

                holder.sourceImage = (ImageView)view.findViewById(R.id.img_src);
                holder.name = (TextView)view.findViewById(R.id.text_name);
                holder.coverImage = (ImageView)view.findViewById(R.id.img_cover);
                holder.countLikes = (TextView)view.findViewById(R.id.text_count_likes);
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
            holder = (ViewHolder) view.getTag();
        }

        if (it.type == ListItemType.TOP)
        {
            // Rewritten on every bind because a recycled top row may now be at another position.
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
            // The source icon is set only for a positive resource id. With zero, the image view is
            // left as it was.
            if (it.srcImagId > 0) {
                holder.sourceImage.setImageResource(it.srcImagId);
            }

            // Xiami results show the name followed by the English name in parentheses. Phone,
            // device and hi-fi results show the plain name. No other source type sets the name.
            if(it.src_type == SOURCE_TYPE.SOURCE_TYPE_XIAMI){
                holder.name.setText(it.name+"("+it.englishName+")");
            }else if (it.src_type == SOURCE_TYPE.SOURCE_TYPE_PHONE || it.src_type == SOURCE_TYPE.SOURCE_TYPE_DEVICE || it.src_type == SOURCE_TYPE.SOURCE_TYPE_HIFI){
                holder.name.setText(it.name);
            }

            Glide.with(context).load(list.get(position).coverUrl)
                    .placeholder(R.drawable.icon_music)//未在缓存列表中显示的图片
                    .into(holder.coverImage);
            if (it.src_type == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
                // Counts of 10000 or more are shown in units of ten thousand using integer
                // division. For example, 25300 becomes "2" followed by the unit string and the
                // fans label. Smaller counts are shown as they are.
                if(it.countLikes >=10000){
                    holder.countLikes.setText(it.countLikes/10000+context.getResources().getString(R.string.count_unit_10_thousand)+context.getResources().getString(R.string.fans));
                }else {
                    holder.countLikes.setText(it.countLikes +context.getResources().getString(R.string.fans));
                }
            }else if (it.src_type == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
                if(it.countLikes >=10000){
                    holder.countLikes.setText(it.countLikes/10000+context.getResources().getString(R.string.count_unit_10_thousand)+context.getResources().getString(R.string.songs_unit));
                }else {
                    holder.countLikes.setText(it.countLikes +context.getResources().getString(R.string.songs_unit));
                }
            }else{
                // Other sources clear the count, so a recycled row does not keep another artist's
                // text.
                holder.countLikes.setText("");
            }

            final View parentView = view.findViewById(R.id.album_image_page);
            // A newly inflated view's container has no holder tag yet, so each view gets exactly
            // one layout listener. The tag is then updated on every bind so the listener sizes the
            // current row's name.
            boolean hasLayoutListener = parentView.getTag() instanceof ViewHolder;
            parentView.setTag(holder);

            // 根据父布局宽度限制名称的最大宽度
            if (!hasLayoutListener) parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Starts at 0, so the first layout pass with a real width sets the limit. After
                // that, only width changes re-apply it.
                int mOldWidth;

                @Override
                public void onGlobalLayout() {
                    int width = parentView.getRight() - parentView.getLeft();
                    if (mOldWidth != width)
                    {
                        ViewHolder holder = (ViewHolder)parentView.getTag();
                        Drawable d = AllSearchArtistListAdapter.this.context.getResources().getDrawable(R.drawable.icon_xmly);
                        int dWidth = d.getIntrinsicWidth();
                        // The name's width limit is the container width minus the icon's intrinsic
                        // width and 5 more pixels. For example, 600 and 48 give 547.
                        holder.name.setMaxWidth(width - dWidth - 5);
                        mOldWidth = width;
                    }
                }
            });

        }
        else if (it.type == ListItemType.BOTTOM)
        {
            // The subclass formats the row's total into the summary line.
            holder.name.setText(getBottomText(it.total));
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed before it.
        return position;
    }

    /**
     * Each holder keeps only the child views its row kind's layout provides. The rest stay null.
     */
    static class ViewHolder {
        ListItemType type;
        View btnPlayAll;
        Button btnEdit;
        TextView name;
        ImageView coverImage;
        ImageView sourceImage;
        TextView countLikes;
    }

    public interface OnButtonClickListener
    {
        void onClickPlayAll(int index);
        void onClickEdit(int index);
        void onClickAdd(int index);
        void onCoverDrawableNull(int index);
    }


    public abstract String getBottomText(int total);

}
