/*
 * Builds the rows of a track list for a ListView: a TOP header with a large cover, play-all, edit
 * and a multi-select action bar, INDEX and BOTTOM text rows, and one CONTENT row per track.
 * getView picks a layout from each item's ListItemType and reuses a recycled view only when its
 * holder has the same type. It then binds per-position tags and data. Clicks are forwarded to an
 * OnButtonClickListener, with the row position read from the tag on the clicked view. A static
 * multi-select flag is set by the header's edit button and cleared by cancleMChose or close. It
 * swaps the header's menu bars and shows check icons on content rows, and each switch that calls
 * notifyDataSetChanged makes every row rebind.
 */
package com.minelix.solo.adapter;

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
import com.minelix.solo.fragment.BaseSupportFragment;

import java.util.List;

/**
 * Subclasses must implement getBottomText, which turns a BOTTOM item's total into that row's
 * label.
 */
public abstract class HifiTrackListAdapter extends ComplexListAdapter {
	private String TAG = "XiamiTrackListAdapter";

	/**
	 * Used both to inflate layouts through getActivity() and as the lifecycle owner for Glide
	 * loads.
	 */
	private BaseSupportFragment context;
	/**
	 * Held by reference; getCount, getItem and getView index straight into it, and refresh
	 * replaces it.
	 */
	private List<? extends HifiTrackListItemInfo> list;

    /**
     * Set to true when a TOP row is inflated, and nothing here sets it back. From then on, CONTENT
     * rows use the second layout, which shows a number instead of a cover thumbnail.
     */
    private boolean mIsShowTopCover = false;
    private boolean mIsCoverDetail = false;

	OnButtonClickListener mOnButtonClickListener;
	/**
	 * Holder of the TOP row created last. Header listeners and the public cancleMChose act through
	 * it.
	 */
	private  ViewHolder finalHolder;
    /**
     * Stored for callers only; nothing in this class reads it.
     */
    private int selectedid;

	/**
	 * Static, so one flag is shared by every instance of this adapter and its subclasses.
	 */
	private static boolean isMChose=false;//是否多选

	public HifiTrackListAdapter(BaseSupportFragment context, List<? extends HifiTrackListItemInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}
	/**
	 * Clears the flag only; header views are not switched back and no redraw is requested.
	 */
	public void close() {
		isMChose=false;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position, so ids do not follow items across refresh.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public void refresh(List<? extends HifiTrackListItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.mOnButtonClickListener = l;
	}

    // 选中列表项
    public void SetSelectedId(int index) {
        selectedid = index;
    }
    public int GetSelectedId() {
        return  selectedid;
    }
	/**
	 * INDEX and BOTTOM rows cannot be selected or clicked in the ListView. TOP, CONTENT and any
	 * other type can.
	 */
	@Override
	public boolean isEnabled(int position) {
		HifiTrackListItemInfo item = list.get(position);
		if( item.type == ListItemType.TOP) {
			return true;
		}else if( item.type == ListItemType.INDEX) {
			return false;			
		}else if( item.type == ListItemType.CONTENT) {
			return true;
		}else if( item.type == ListItemType.BOTTOM) {
			return false;
		}
		return true;
	}
	/**
	 * Works in three passes: get or inflate a view of the right type, set position tags, then fill
	 * text and images.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		HifiTrackListItemInfo item = list.get(position);
		ViewHolder h = null;
		ViewGroup llayoutCoverDetail = null;
		if (convertView != null) {
			h = (ViewHolder)convertView.getTag();
			if (item.type != h.type) {
				//"item.type != h.type" means convertView is not matched, so we create a new one
				v = null;
			} else {
				v = convertView;
			}
		}

		if (v == null) {
			// Cleared so that the holder of an unmatched recycled view is never reused for the new
			// view.
			h = null;
			if( item.type == ListItemType.TOP) {

                h = new ViewHolder();

                // Reset so that detail state from an earlier header does not carry over. It
                // becomes true below only if the cleaned detail text is non-empty.
                mIsCoverDetail = false;
                mIsShowTopCover = true;
                v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_top_cover_view, null);
                h.topCoverImage = (ImageView) v.findViewById(R.id.image_view_cover_tracklist_item_top_cover_view);
                h.imgBtnDetail = (ImageButton)v.findViewById(R.id.imgbtn_show_detail);
                h.watermarkImage = (ImageView)v.findViewById(R.id.watermark_img);

                // Decided only at inflation, so a recycled TOP view keeps the watermark state it
                // was created with.
                if (item.isHifi) {
                    h.watermarkImage.setBackgroundResource(R.drawable.hifi_logo_horizon);
                    h.watermarkImage.setVisibility(View.VISIBLE);
                } else {
                    h.watermarkImage.setVisibility(View.GONE);
                }
                h.tvDetailInfo = (TextView) v.findViewById(R.id.tv_cover_detail_info);

                TextView text_artist = (TextView) v.findViewById(R.id.text_artist);
                text_artist.setText(item.artistName);
                TextView text_album = (TextView) v.findViewById(R.id.text_album);
                text_album.setText(item.name);

                // A local that is assigned only on this inflation path. The detail panel's
                // visibility below is therefore updated only for a freshly inflated header.
                llayoutCoverDetail = (ViewGroup) v.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);

                finalHolder = h;
                llayoutCoverDetail.setOnClickListener(new View.OnClickListener() {
                    // Per-listener toggle. The first click removes the ellipsis and allows several
                    // lines. The next click goes back to two lines ending in an ellipsis, and so
                    // on.
                    boolean flag = true;

                    @Override
                    public void onClick(View v) {//根据 TextView 收缩/展开功能
                        Log.i("tv.getLineCount()", finalHolder.tvDetailInfo.getHeight() + "");
                        if (flag) {
                            flag = false;
                            finalHolder.tvDetailInfo.setEllipsize(null);
                            finalHolder.tvDetailInfo.setSingleLine(flag);
                        } else {
                            flag = true;
                            finalHolder.tvDetailInfo.setEllipsize(TextUtils.TruncateAt.END);
                            finalHolder.tvDetailInfo.setLines(2);
                        }
                    }
                });

                // Tags are stripped before entities are replaced. For example,
                // "<p>A&ldquo;B&rdquo;</p>" becomes "A“B”". Lists other than an album's have no
                // detail text.
                if (item.getmCoverDetailInfo() != null) {
                    // The cleaned text is written back into the item, so a later inflation starts
                    // from text that is already cleaned.
                    item.setmCoverDetailInfo(item.getmCoverDetailInfo().replaceAll("<[^>]*>", ""));
                    item.setmCoverDetailInfo(item.getmCoverDetailInfo().replaceAll("&nbsp", ""));
                    item.setmCoverDetailInfo(item.getmCoverDetailInfo().replaceAll("&ldquo;", "“"));
                    item.setmCoverDetailInfo(item.getmCoverDetailInfo().replaceAll("&rdquo;", "”"));
                }

                // Text that cleans down to nothing, such as "<p></p>" becoming "", leaves the
                // panel hidden.
                if (item.getmCoverDetailInfo() != null && !item.getmCoverDetailInfo().isEmpty())
                    mIsCoverDetail = true;

                //首次布局后把封面高度设为屏幕高度的一半
                h.topCoverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    // The listener also removes itself on its first call, so this is a second
                    // guard against resizing twice.
                    boolean isFirst = true;

                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older
                        // releases only have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finalHolder.topCoverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            finalHolder.topCoverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        if (isFirst) {
                            isFirst = false;

                            Log.i(TAG, "mImageViewCovers Width:" + finalHolder.topCoverImage.getMeasuredWidth() + "  Height:" + finalHolder.topCoverImage.getMeasuredHeight());

                            // The cast requires the cover image's parent in the layout to be a
                            // FrameLayout.
                            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) finalHolder.topCoverImage.getLayoutParams();

                            int width = finalHolder.topCoverImage.getWidth();
                            int height = finalHolder.topCoverImage.getHeight();

                            // With heightPixels 1920, the cover becomes 960 pixels high. Without
                            // screen metrics it keeps its current height.
                            linearParams.height = AppContext.getInstance().mScreenMetrics != null ?
                                    AppContext.getInstance().mScreenMetrics.heightPixels / 2 : height;

                            finalHolder.topCoverImage.setLayoutParams(linearParams);
                        }
                    }
                });
                v.setTag(h);
				h.type = item.type;
				h.btnPlayAll = v.findViewById(R.id.btn_playall);
				h.btnPlayAll.setFocusable(false);
				// Reports the Integer position that the binding pass stores in this button's tag.
				h.btnPlayAll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(index);
						}
					}
				});
				h.rl_menu = (RelativeLayout) v.findViewById(R.id.rl_menu);
				h.rl_mchosemenu = (RelativeLayout) v.findViewById(R.id.rl_mchosemenu);
				// The menu bar is picked from the static flag at inflation. Later switches are
				// made by the edit button and cancleMChose.
				if(isMChose){
					h.rl_menu.setVisibility(View.GONE);
					h.rl_mchosemenu.setVisibility(View.VISIBLE);
				}else{
					h.rl_menu.setVisibility(View.VISIBLE);
					h.rl_mchosemenu.setVisibility(View.GONE);
				}
				h.ll_prandom = (LinearLayout) v.findViewById(R.id.ll_prandom);//随机播放
				h.ll_addque = (LinearLayout) v.findViewById(R.id.ll_addque);//批量入队
				h.tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);//退出多选
				h.tv_all = (TextView) v.findViewById(R.id.tv_all);//全选
				h.bt_play = (Button) v.findViewById(R.id.bt_play);//播放
				h.bt_add = (Button) v.findViewById(R.id.bt_add);//入队
				h.bt_love = (Button) v.findViewById(R.id.bt_love);//喜欢
				h.bt_down = (Button) v.findViewById(R.id.bt_down);//下载
				finalHolder = h;
				// Random play and batch enqueue leave multi-select and then notify, but only when
				// a listener is set.
				h.ll_prandom.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							cancleMChose(finalHolder);
							mOnButtonClickListener.onRandPlay();
						}						
					}
					
				});
				h.ll_addque.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							cancleMChose(finalHolder);
							mOnButtonClickListener.onClickAddQue();
						}						
					}
					
				});
				h.tv_all.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The label text drives the toggle. "全选" means the next click selects all,
						// and the other label undoes it.
						if("全选".equals(finalHolder.tv_all.getText().toString())){
							finalHolder.tv_all.setText("取消全选");
							if(mOnButtonClickListener != null) {
								mOnButtonClickListener.onAllChoseClick(true);
							}
						}else{
							finalHolder.tv_all.setText("全选");
							if(mOnButtonClickListener != null) {
								mOnButtonClickListener.onAllChoseClick(false);
							}
						}
						
					}
					
				});
				
				// Play, add, love and download pass the position captured when this header was
				// inflated. Each leaves multi-select after notifying the listener.
				h.bt_play.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onPlayClick(position);
							cancleMChose(finalHolder);
							
						}
					}	
				});
				h.bt_add.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickAdd(position);
							cancleMChose(finalHolder);
						}
					}	
				});
				h.bt_love.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onLovaClick(position);
							cancleMChose(finalHolder);
						}
					}	
				});
				h.bt_down.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onDownClick(position);
							cancleMChose(finalHolder);
						}
					}	
				});
				// Unlike the other buttons, cancel leaves multi-select even when no listener is
				// set.
				h.tv_cancle.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						cancleMChose(finalHolder);
						if(mOnButtonClickListener != null) {
							mOnButtonClickListener.onCancleClick();
						}
						
					}
					
				});
				h.btnEdit = v.findViewById(R.id.btn_edit);
				h.btnEdit.setFocusable(false);
				h.btnEdit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Entering multi-select calls notifyDataSetChanged, so content rows rebind
						// and show their check icons.
						isMChose=true;
						finalHolder.rl_menu.setVisibility(View.GONE);
						finalHolder.rl_mchosemenu.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
					}
					
				});
				
			} else if( item.type == ListItemType.INDEX) {
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_index_view, null);
				h = new ViewHolder();
				v.setTag(h);
				h.type = item.type;				
				h.name = (TextView) v.findViewById(R.id.text_name);
				
			} else if( item.type == ListItemType.CONTENT) {
                // The layout is chosen by whether a header has been inflated before this row.
                v = mIsShowTopCover ?
                        LayoutInflater.from(context.getActivity()).inflate(R.layout.hifi_tracklist_item_view2, null) :
                        LayoutInflater.from(context.getActivity()).inflate(R.layout.hifi_tracklist_item_view, null);
                h = new ViewHolder();
				v.setTag(h);
				h.type = item.type;
				
				h.index = (TextView)v.findViewById(R.id.text_index);
				h.coverImage = (ImageView)v.findViewById(R.id.img_cover);
				h.img_icon = (ImageView)v.findViewById(R.id.img_icon);
				h.ll_hifiitem=(LinearLayout)v.findViewById(R.id.ll_hifiitem);
				// Reads the position tag set during binding. It calls onClick in normal mode and
				// onMClick in multi-select mode.
				h.ll_hifiitem.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						int index=(Integer)v.getTag();
						if(!isMChose){
							android.util.Log.d("HifiTrackListAdapter", "单选"+index);
							if(mOnButtonClickListener != null) {
								mOnButtonClickListener.onClick(index);

							}
						}else{		
							android.util.Log.d("HifiTrackListAdapter", "多选"+index);
							if(mOnButtonClickListener != null) {
								mOnButtonClickListener.onMClick(index);

							}
						}
						
					}
					
				});
				h.name = (TextView)v.findViewById(R.id.text_name);
				h.artistName = (TextView)v.findViewById(R.id.text_artist_name);
				h.duration = (TextView)v.findViewById(R.id.text_duration);

                h.btnEdit = v.findViewById(R.id.btn_edit);
				h.btnEdit.setFocusable(false);
				h.btnEdit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Position comes from the tag that the binding pass sets on this button.
						int index=(Integer)v.getTag();
						if(mOnButtonClickListener != null) {							

							mOnButtonClickListener.onClickEdit(index);
								
							
						}
					}
					
				});
			} else if( item.type == ListItemType.BOTTOM) {
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_bottom_view, null);
				h = new ViewHolder();
				v.setTag(h);
				h.type = item.type;				
				h.name = (TextView) v.findViewById(R.id.text_name);
			}
		} else {
			// The recycled view matched the item's type, so its holder already has that layout's
			// fields.
			h = (ViewHolder) v.getTag();
		}
		
		if( item.type == ListItemType.TOP) {
			// Tags are set again on every bind, so a reused view reports its current position.
			h.btnPlayAll.setTag(new Integer(position));
			h.btnEdit.setTag(new Integer(position));

            // Prefers the large cover and falls back to coverUrl when the large URL is null or
            // empty.
            if (!TextUtils.isEmpty(item.coverUrlBig)) {
                Glide.with(context).load(item.coverUrlBig) .into(h.topCoverImage);
            } else {
                Glide.with(context).load(item.coverUrl) .into(h.topCoverImage);

            }
            // Non-null only when the header was inflated in this call, so a reused header keeps
            // its panel state.
            if (mIsCoverDetail && llayoutCoverDetail != null) {
                llayoutCoverDetail.setVisibility(View.VISIBLE);
                h.tvDetailInfo.setText(item.mCoverDetailInfo);
            } else if (llayoutCoverDetail != null) {
                llayoutCoverDetail.setVisibility(View.GONE);
            }
			// 只要有一个item被选中，就可以使用四个button，否则都不可用
			boolean isAble = false;
			// Scans the whole list on each header bind; one checked item is enough to enable the
			// actions.
			for(HifiTrackListItemInfo info : list){
				if(info.isChecked){
					isAble = true;
					break;
				}
			}
			// The four buttons are always switched together, so bt_play's state stands for all of
			// them. Nothing is changed when that state already matches.
			if((isAble && !h.bt_play.isEnabled())||(!isAble && h.bt_play.isEnabled())){
				h.bt_play.setEnabled(isAble);
				h.bt_add.setEnabled(isAble);
				h.bt_love.setEnabled(isAble);
				h.bt_down.setEnabled(isAble);
			}
		} else if( item.type == ListItemType.INDEX) {
			
		} else if( item.type == ListItemType.CONTENT) {
			h.btnEdit.setTag(new Integer(position));
			h.ll_hifiitem.setTag(new Integer(position));
			
			
		} else if( item.type == ListItemType.BOTTOM) {
			
		}
		
		if( item.type == ListItemType.TOP) {

		} else if( item.type == ListItemType.INDEX) {
			h.name.setText(item.name);
		} else if( item.type == ListItemType.CONTENT) {
			// The index shows the raw list position, so the count includes the header and any
			// index rows.
			if (mIsShowTopCover) {
                h.index.setVisibility(View.VISIBLE);
                h.coverImage.setVisibility(View.GONE);
                h.index.setText(position+"");
            } else {
                h.index.setVisibility(View.GONE);
                h.coverImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.coverUrl) .placeholder(R.drawable.icon_music) .into(h.coverImage);
            }

            h.name.setText(item.name);
			if(isMChose){
				h.img_icon.setVisibility(View.VISIBLE);
				h.index.setVisibility(View.GONE);
				// Image level 1 shows the checked drawable state and level 0 the unchecked one.
				if(item.isChecked){
					h.img_icon.setImageLevel(1);	
				}else{
					h.img_icon.setImageLevel(0);
				}
			}else{
				h.img_icon.setVisibility(View.GONE);
				// Restores the index visibility to match cover mode, undoing the multi-select hide
				// on a reused row.
				h.index.setVisibility(mIsShowTopCover ? View.VISIBLE : View.GONE);
			}

			h.artistName.setText(item.artistName);
			h.duration.setText(Time.durationToString(item.duration));
		} else if( item.type == ListItemType.BOTTOM) {
			Log.d(TAG, "info.total = " + item.total);
			// The label text comes from the subclass.
			h.name.setText(getBottomText(item.total));
		}
		
		return v;
	}

	abstract public String getBottomText(int total);

	/**
	 * Positions passed to these callbacks are adapter positions taken from view tags or captured
	 * when the view was inflated.
	 */
	public interface OnButtonClickListener {
		public void onClickPlayAll(int position);
		public void onClickAdd(int position);
		public void onClickEdit(int position);
		public void onMClick(int position);
		public void onRandPlay();
		public void onClickAddQue();
		public void onClick(int position);
		public void onAllChoseClick(boolean IsAllChose);
		public void onPlayClick(int position);
		public void onLovaClick(int position);
		public void onDownClick(int position);
        public void onCancleClick();
        public void onCoverDrawableNull(int position);

    }
	/**
	 * One holder per inflated row. type records which layout it belongs to, for the recycling
	 * check, and only the fields of that layout are filled.
	 */
	static class ViewHolder {
		ListItemType type;
		LinearLayout ll_prandom;//随机播放
		LinearLayout ll_addque;//批量入队
		LinearLayout ll_hifiitem;//item条
		Button bt_play;//播放
		Button bt_add;//入队
		Button bt_love;//喜欢
		Button bt_down;//下载
		TextView tv_cancle;//取消
		TextView tv_all;//全选
		RelativeLayout rl_menu;
		RelativeLayout rl_mchosemenu;
		View btnPlayAll;
		View btnEdit;
		View album_image_page;
		ImageView coverImage;

        ImageView topCoverImage; //大封面
        TextView tvDetailInfo;     //关于专辑页面
		TextView index;
		TextView name;
		TextView artistName;
		TextView duration;
        ImageView img_icon;//多选框图片
        ImageButton imgBtnDetail; //显示详细信息
        ImageView watermarkImage; //图片水印
	}

    /**
     * Updates the holder it is given. The finalHolder check only requires that some header has
     * been inflated. Clearing the flag and redrawing removes the check icons from content rows.
     */
    private void cancleMChose(ViewHolder h) {
    	if(finalHolder != null){
        	HifiTrackListAdapter.isMChose=false;
        	h.rl_menu.setVisibility(View.VISIBLE);
			h.rl_mchosemenu.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
	}
    // 对外提供取消多选功能
    public void cancleMChose() {
        // Does nothing until a header has been inflated.
        if (finalHolder != null){
            HifiTrackListAdapter.isMChose = false;
            finalHolder.rl_menu.setVisibility(View.VISIBLE);
            finalHolder.rl_mchosemenu.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }
}
