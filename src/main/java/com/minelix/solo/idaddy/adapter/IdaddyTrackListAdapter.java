/*
 * Feeds a list with track rows of four kinds (TOP header, INDEX, CONTENT and BOTTOM footer), each
 * inflated from its own layout and cached in a ViewHolder stored as the row view's tag. getView
 * first builds a new row or reuses a recycled one, then binds the item's data to it. Taps on
 * buttons in the header and content rows are passed to an OnButtonClickListener, with the row
 * position read back from view tags. A multi-select mode is held in the static isMChose flag: the
 * header edit button turns it on, swapping the header menu and showing check icons on content
 * rows, and cancleMChose or close turns it off. Subclasses only supply the footer text through
 * getBottomText.
 */
package com.minelix.solo.idaddy.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.util.Time;
import com.minelix.solo.R;
import com.minelix.solo.adapter.ComplexListAdapter;
import com.minelix.solo.adapter.ListItemType;
import com.minelix.solo.fragment.BaseSupportFragment;

import java.util.List;

public abstract class IdaddyTrackListAdapter extends ComplexListAdapter {
    private final static String TAG = "IdaddyTrackListAdapter";
    /**
     * Fragment used to reach the activity for inflating, as the Glide load scope, and for string
     * resources.
     */
    private BaseSupportFragment context;
    private List<? extends IdaddyTrackListItemInfo> list;
    /**
     * Set once any TOP row is inflated and never cleared here; it gates loading the header cover
     * image.
     */
    private boolean mIsShowTopCover = false;
    /**
     * Set when an inflated TOP item has non-empty detail text and never cleared here, so it stays
     * true for later headers as well.
     */
    private boolean mIsCoverDetail = false;
    OnButtonClickListener mOnButtonClickListener;
    /**
     * A value of 1 shows a numeric index on content rows instead of a cover image; any other value
     * shows the cover.
     */
    private int showType = 0;
    /**
     * Static, so the multi-select state is shared by every instance of this adapter and outlives
     * any one of them.
     */
    private static boolean isMChose = false;
    private int selectedid;
    /**
     * Holder of the most recently inflated TOP row; the cancleMChose methods use it to restore the
     * header menus and do nothing while it is still null.
     */
    private ViewHolder finalHolders;

    /**
     * Only clears the shared multi-select flag; it neither restores the header menus nor redraws
     * the list.
     */
    public void close() {
        isMChose = false;
    }

    public IdaddyTrackListAdapter(BaseSupportFragment context, List<? extends IdaddyTrackListItemInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Takes effect on the next redraw, since the value is only read while binding CONTENT rows.
     */
    public void setShowType(int type){
        showType = type;
    }

    @Override
    public int getCount() {
        // Counts every row, including the header, index and footer rows, because they all live in
        // the same list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across a refresh.
        return position;
    }

    /**
     * Swaps in the new list reference and redraws; the old list is no longer read.
     */
    public void refresh(List<? extends IdaddyTrackListItemInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Stored for callers only; nothing in this adapter reads it apart from GetSelectedId.
     */
    public void SetSelectedId(int selectedid) {
        this.selectedid = selectedid;
    }

    public int GetSelectedId() {
        return selectedid;
    }


    @Override
    public boolean isEnabled(int position) {
        // INDEX and BOTTOM rows cannot be clicked; TOP, CONTENT and any other type are enabled.
        IdaddyTrackListItemInfo itemInfo = (IdaddyTrackListItemInfo) list.get(position);
        if(itemInfo.type == ListItemType.TOP) {
            return true;
        } else if(itemInfo.type == ListItemType.INDEX) {
            return false;
        } else if(itemInfo.type == ListItemType.CONTENT) {
            return true;
        } else if(itemInfo.type == ListItemType.BOTTOM) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Works in two phases: first get a row view that matches the item type (reusing one or
        // inflating one), then bind the item's current data to it.
        IdaddyTrackListItemInfo itemInfo = (IdaddyTrackListItemInfo) list.get(position);
        ViewHolder holders = null;
        ViewGroup coverDlGroup = null;
        if(view != null) {
            holders = (ViewHolder) view.getTag();
            // A recycled view made for another row type, such as an INDEX view offered for a
            // CONTENT position, is dropped so a matching layout is inflated below.
            if(itemInfo.type != holders.type) {
                view = null;
            }
        }

        if(view == null) {
            if(itemInfo.type == ListItemType.TOP) {
                // finalHolder is an effectively final copy of the new holder, so the anonymous
                // listeners below can capture it.
                final ViewHolder finalHolder = holders = (new ViewHolder());
                mIsShowTopCover = true;
                view = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_top_cover_view, null);
                holders.topCoverImage = (ImageView) view.findViewById(R.id.image_view_cover_tracklist_item_top_cover_view);
                holders.titleName = (TextView) view.findViewById(R.id.title_name);
                holders.imgBtnDetail = (ImageButton) view.findViewById(R.id.imgbtn_show_detail);
                holders.tvDetailInfo = (TextView) view.findViewById(R.id.tv_cover_detail_info);
                coverDlGroup = (ViewGroup) view.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);
                // The flag starts true, so the first tap expands the detail text to its full
                // length and the second tap clamps it back to two lines ending in an ellipsis.
                coverDlGroup.setOnClickListener(new View.OnClickListener() {
                    boolean flag = true;
                    @Override
                    public void onClick(View view) {
                        Log.i("tv.getLineCount()", finalHolder.tvDetailInfo.getHeight() + "");
                        if(flag) {
                            flag = false;
                            finalHolder.tvDetailInfo.setEllipsize(null); // 展开
                            finalHolder.tvDetailInfo.setSingleLine(flag);
                        } else {
                            flag = true;
                            finalHolder.tvDetailInfo.setEllipsize(TextUtils.TruncateAt.END); // 收缩
                            finalHolder.tvDetailInfo.setLines(2);
                        }
                    }
                });
                if(itemInfo.getmCoverDetailInfo() != null && !itemInfo.getmCoverDetailInfo().isEmpty()) {
                    mIsCoverDetail = true;
                }
                // Waits for the first layout pass to resize the cover; before that the view has no
                // measured size.
                finalHolder.topCoverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirst = true;

                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself on its first call, using the older removal
                        // method below API 16; isFirst also guards against a second run.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finalHolder.topCoverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            finalHolder.topCoverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (isFirst) {
                            isFirst = false;
                            Log.i(TAG, "mImageViewCovers Width:" + finalHolder.topCoverImage.getMeasuredWidth()
                                    + "  Height:" + finalHolder.topCoverImage.getMeasuredHeight());
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) finalHolder.topCoverImage.getLayoutParams();
                            int width = finalHolder.topCoverImage.getWidth();
                            int height = finalHolder.topCoverImage.getHeight();
                            // With metrics present the cover gets half the screen height, for
                            // example 1920 px giving 960 px; without them it keeps its current
                            // height.
                            if(AppContext.getInstance().mScreenMetrics != null) {
                                height = AppContext.getInstance().mScreenMetrics.heightPixels / 2;
                            }
                            layoutParams.height = height;
                            finalHolder.topCoverImage.setLayoutParams(layoutParams);
                        }

                    }
                });
                // Tagging here lets a later getView call recognise and reuse this header.
                view.setTag(holders);
                holders.type = itemInfo.type;
                holders.btnPlayAll = view.findViewById(R.id.btn_playall);
                holders.btnPlayAll.setFocusable(false);
                holders.btnPlayAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the tag set during binding, so it reflects the
                        // header's current position.
                        int position = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }
                    }
                });
                holders.btnEdit = view.findViewById(R.id.btn_edit);
                holders.btnEdit.setFocusable(false);
                holders.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(position);
                        }
                    }
                });
                holders.rl_menu = (RelativeLayout) view.findViewById(R.id.rl_menu);
                holders.rl_mchosemenu = (RelativeLayout) view.findViewById(R.id.rl_mchosemenu);
                // The header is created showing whichever menu matches the current multi-select
                // state.
                if (isMChose) {
                    holders.rl_menu.setVisibility(View.GONE);
                    holders.rl_mchosemenu.setVisibility(View.VISIBLE);
                } else {
                    holders.rl_menu.setVisibility(View.VISIBLE);
                    holders.rl_mchosemenu.setVisibility(View.GONE);
                }
                holders.ll_prandom = (LinearLayout) view.findViewById(R.id.ll_prandom);
                holders.ll_addque = (LinearLayout) view.findViewById(R.id.ll_addque);
                holders.tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                holders.tv_all = (TextView) view.findViewById(R.id.tv_all);
                holders.bt_play = (Button) view.findViewById(R.id.bt_play);
                holders.bt_add = (Button) view.findViewById(R.id.bt_add);
                holders.bt_love = (Button) view.findViewById(R.id.bt_love);
                holders.bt_down = (Button) view.findViewById(R.id.bt_down);
                // The download button is always hidden in the header, although it is still enabled
                // and disabled along with the others.
                holders.bt_down.setVisibility(View.GONE);
                // Remembered so the menu listeners and the public cancleMChose act on this
                // header's menus.
                finalHolders = holders;
                holders.ll_prandom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            // Leaves multi-select before asking for random play; nothing happens
                            // at all when no listener is set.
                            cancleMChose(finalHolders);
                            mOnButtonClickListener.onRandPlay();
                        }
                    }
                });
                holders.ll_addque.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            cancleMChose(finalHolders);
                            mOnButtonClickListener.onClickAddQue();
                        }
                    }
                });
                holders.tv_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label text itself holds the state: "全选" switches to "取消全选" and
                        // reports true to the listener, and any other label switches back and
                        // reports false.
                        if ("全选".equals(finalHolders.tv_all.getText().toString())) {
                            finalHolders.tv_all.setText("取消全选");
                            if (mOnButtonClickListener != null) {
                                mOnButtonClickListener.onAllChoseClick(true);
                            }
                        } else {
                            finalHolders.tv_all.setText("全选");
                            if (mOnButtonClickListener != null) {
                                mOnButtonClickListener.onAllChoseClick(false);
                            }
                        }

                    }
                });

                holders.bt_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            // Forwards the position from the getView call that created this
                            // header, then leaves multi-select.
                            mOnButtonClickListener.onPlayClick(position);
                            cancleMChose(finalHolders);
                        }
                    }
                });

                holders.bt_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickAdd(position);
                            cancleMChose(finalHolders);

                        }
                    }
                });

                holders.bt_love.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onLovaClick(position);
                            cancleMChose(finalHolders);

                        }
                    }
                });
                holders.bt_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onDownClick(position);
                            cancleMChose(finalHolders);

                        }
                    }
                });


                holders.tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleMChose(finalHolders);
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onCancleClick();
                        }
                    }
                });
                // A view holds only one click listener, so this replaces the one set above;
                // tapping edit in the header therefore enters multi-select and no longer calls
                // onClickEdit.
                holders.btnEdit = view.findViewById(R.id.btn_edit);
                holders.btnEdit.setFocusable(false);
                holders.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the shared flag before redrawing, so every content row binds again
                        // with its check icon showing.
                        isMChose = true;
                        finalHolders.rl_menu.setVisibility(View.GONE);
                        finalHolders.rl_mchosemenu.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                });
            } else if(itemInfo.type == ListItemType.INDEX) {
                view = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_index_view, null);
                holders = (new ViewHolder());
                view.setTag(holders);
                holders.type = itemInfo.type;
                holders.name = (TextView) view.findViewById(R.id.text_name);
            } else if(itemInfo.type == ListItemType.CONTENT) {
                view = LayoutInflater.from(context.getActivity()).inflate(R.layout.xm_tracklist_item_view, null);
                holders = (new ViewHolder());
                view.setTag(holders);
                holders.type = itemInfo.type;
                holders.name = (TextView) view.findViewById(R.id.text_name);
                holders.coverImage = (ImageView) view.findViewById(R.id.img_cover);
                holders.img_icon = (ImageView) view.findViewById(R.id.img_icon);
                holders.ll_hifiitem = (LinearLayout) view.findViewById(R.id.ll_hifiitem);
                holders.ll_hifiitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position tag is set during binding of CONTENT rows; the current
                        // multi-select flag decides whether the tap counts as a single pick or a
                        // toggle in multi-select.
                        int position = ((Integer) v.getTag()).intValue();
                        if (!isMChose) {

                            android.util.Log.d("HifiTrackListAdapter", "单选" + position);
                            if (mOnButtonClickListener != null) {
                                mOnButtonClickListener.onClick(position);
                            }
                        } else {
                            android.util.Log.d("HifiTrackListAdapter", "多选" + position);
                            if (mOnButtonClickListener != null) {
                                mOnButtonClickListener.onMClick(position);
                            }
                        }
                    }
                });
                holders.index = (TextView) view.findViewById(R.id.text_index);
                holders.updateAt = (TextView) view.findViewById(R.id.text_update_at);
                holders.duration = (TextView) view.findViewById(R.id.text_duration);
                holders.commentCount = (TextView) view.findViewById(R.id.text_comment_count);
                holders.btnEdit = view.findViewById(R.id.btn_edit);
                holders.btnEdit.setFocusable(false);
                holders.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = ((Integer) view.getTag()).intValue();

                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(position);
                        }
                    }
                });
            } else if(itemInfo.type == ListItemType.BOTTOM) {
                view = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_bottom_view_white, null);
                holders = (new ViewHolder());
                view.setTag(holders);
                holders.type = itemInfo.type;
                holders.name = (TextView) view.findViewById(R.id.text_name);
            }
        } else {
            // Reached only when the recycled view already matches the item type.
            holders = (ViewHolder) view.getTag();
        }

        if(itemInfo.type == ListItemType.TOP) {
            // The tags are refreshed on every bind, because a reused header may now sit at another
            // position.
            holders.btnPlayAll.setTag(new Integer(position));
            holders.btnEdit.setTag(new Integer(position));
            holders.titleName.setText(itemInfo.getName());
            if (mIsShowTopCover) {
                Glide.with(context).load(list.get(position).coverUrl)
                        .placeholder(R.drawable.icon_music)
                        .into(holders.topCoverImage);
            }
            // coverDlGroup is non-null only when this call inflated the header, so a reused header
            // keeps its earlier detail visibility and text.
            if(mIsCoverDetail && coverDlGroup != null) {
                coverDlGroup.setVisibility(View.VISIBLE);
                // The detail group is shown with the item's detail text.
                holders.tvDetailInfo.setText(itemInfo.getmCoverDetailInfo());
            } else {
                if(coverDlGroup != null) {
                    coverDlGroup.setVisibility(View.GONE);
                }
            }
            boolean isBtnEnable = false;
            // The action buttons are enabled when at least one item in the list is checked.
            for (IdaddyTrackListItemInfo item : list) {
                if (item.isChecked) {
                    isBtnEnable = true;
                    break;
                }
            }
            // The enabled state changes only when it differs from what bt_play shows, for example
            // enabling all four buttons when an item is checked and bt_play is still disabled.
            if (isBtnEnable && holders.bt_play.isEnabled() == false
                    || isBtnEnable == false && holders.bt_play.isEnabled()) {
                holders.bt_play.setEnabled(isBtnEnable);
                holders.bt_add.setEnabled(isBtnEnable);
                holders.bt_love.setEnabled(isBtnEnable);
                holders.bt_down.setEnabled(isBtnEnable);
            }
        } else if(itemInfo.type == ListItemType.INDEX) {
        } else if(itemInfo.type == ListItemType.CONTENT) {
            // Both tags must be updated on every bind so the click listeners report the row's
            // current position.
            holders.btnEdit.setTag(new Integer(position));
            holders.ll_hifiitem.setTag(new Integer(position));
        } else if(itemInfo.type == ListItemType.BOTTOM) {
        }
        if(itemInfo.type == ListItemType.TOP) {
        } else if(itemInfo.type == ListItemType.INDEX) {
            holders.name.setText(itemInfo.name);
        } else if(itemInfo.type == ListItemType.CONTENT) {
            holders.name.setText(itemInfo.name);
            if(showType == 1){
                holders.index.setVisibility(View.VISIBLE);
                holders.coverImage.setVisibility(View.GONE);
                // Shows the raw list position, which counts the header and index rows, so the
                // first content row after one header and one index row shows 2.
                holders.index.setText(position + "");
            }else{
                holders.index.setVisibility(View.GONE);
                holders.coverImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(list.get(position).coverUrl)
                        .placeholder(R.drawable.icon_music)
                        .into(holders.coverImage);
            }
            android.util.Log.d(TAG, "isMChose:" + isMChose);
            // In multi-select the check icon replaces the index, using image level 1 for checked
            // items and 0 for unchecked ones.
            if (isMChose) {
                holders.img_icon.setVisibility(View.VISIBLE);
                holders.index.setVisibility(View.GONE);
                if (itemInfo.isChecked) {
                    holders.img_icon.setImageLevel(1);
                } else {
                    holders.img_icon.setImageLevel(0);
                }
            } else {
                holders.img_icon.setVisibility(View.GONE);
                // Outside multi-select the index visibility goes back to what showType asks for.
                holders.index.setVisibility(showType == 1 ? View.VISIBLE : View.GONE);
            }

            // The update time is always hidden on content rows.
            holders.updateAt.setVisibility(View.GONE);
            // A has_chapter of 1 shows text built from netSongId and the chapter-count string in
            // place of the formatted duration.
            if (itemInfo.has_chapter == 1){
                holders.commentCount.setVisibility(View.VISIBLE);
                holders.commentCount.setText(""+ itemInfo.netSongId +context.getString(R.string.txt_chapter_count));
                holders.duration.setVisibility(View.GONE);
            }else {
                holders.commentCount.setVisibility(View.GONE);
                holders.duration.setVisibility(View.VISIBLE);
                holders.duration.setText(Time.durationToString(itemInfo.duration));
            }
        } else if(itemInfo.type == ListItemType.BOTTOM) {
            // The footer text is built by the subclass from the item's total.
            holders.name.setText(getBottomText(itemInfo.total));
        }

        return view;
    }

    /**
     * Leaves multi-select and shows the normal header menu again; a null holder leaves everything
     * unchanged, flag included.
     */
    private void cancleMChose(ViewHolder finalHolders) {
        if (finalHolders != null) {
            isMChose = false;
            finalHolders.rl_menu.setVisibility(View.VISIBLE);
            finalHolders.rl_mchosemenu.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }


    /**
     * Public form of the method above, acting on the most recently inflated header.
     */
    public void cancleMChose() {
        if (finalHolders != null) {
            isMChose = false;
            finalHolders.rl_menu.setVisibility(View.VISIBLE);
            finalHolders.rl_mchosemenu.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the child views of one row; which fields are set depends on the row type, so only the
     * fields for that type may be read.
     */
    static class ViewHolder {
        /**
         * Row type the layout was built for, compared in getView to decide whether a recycled view
         * can be reused.
         */
        ListItemType type;
        TextView name;
        ImageView topCoverImage;
        TextView titleName;
        ImageView coverImage;
        ImageView img_icon;
        TextView index;
        TextView updateAt;
        TextView duration;
        TextView commentCount;
        View btnPlayAll;
        View btnEdit;

        //蒙版按钮
        RelativeLayout rl_menu;
        RelativeLayout rl_mchosemenu;
        TextView tv_cancle;
        LinearLayout ll_prandom;
        LinearLayout ll_addque;
        TextView tv_all;
        Button bt_play;
        Button bt_add;
        Button bt_down;
        Button bt_love;

        ImageButton imgBtnDetail;
        TextView tvDetailInfo;
        LinearLayout ll_hifiitem;
    }

    /**
     * Callbacks for row and header taps; the position arguments are list positions taken from view
     * tags or captured when a header was created.
     */
    public interface OnButtonClickListener {
        void onClickPlayAll(int pos);


        void onClick(int pos);

        void onClickEdit(int position);

        void onMClick(int pos);

        void onRandPlay();

        void onClickAddQue();

        void onAllChoseClick(boolean isAll);

        void onPlayClick(int pos);

        void onClickAdd(int pos);

        void onLovaClick(int pos);

        void onDownClick(int pos);

        void onCancleClick();

        void onCoverDrawableNull(int pos);
    }

    /**
     * Supplies the footer text from the total row count carried by the BOTTOM item.
     */
    public abstract String getBottomText(int total);
}
