/*
 * Builds the rows of a track list in which each item carries a row kind: a TOP header with cover,
 * description and action buttons, INDEX and BOTTOM text rows, and CONTENT track rows. getView
 * inflates a separate layout for each kind, reuses a recycled view only when its holder was built
 * for the same kind, and then binds the item's data. Buttons report clicks through
 * OnButtonClickListener with a position, most of them read from view tags refreshed at each bind.
 * A static multi-select flag is shared by every instance: the TOP row's edit button turns it on,
 * while cancleMChose and close turn it off, and each change that redraws shows CONTENT rows with
 * check icons instead of indexes. Subclasses supply only the BOTTOM row text.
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
 * The list is held by reference, not copied, and is read on every getCount and getView call, so it
 * must not be null.
 */
public abstract class XmTrackListAdapter extends ComplexListAdapter {
	/**
	 * Caches the views of one inflated row. Which fields are filled depends on the row kind it was
	 * built for.
	 */
	static class ViewHolder {
		TextView titleName;
		TextView name;
		ImageView coverImage;
		TextView index;
		TextView updateAt;
		TextView playCount;
		TextView duration;
		TextView commentCount;
		View btnPlayAll;
		View btnEdit;
		ImageView topCoverImage;
		ImageButton imgBtnDetail;
		TextView tvDetailInfo;

		LinearLayout ll_prandom, ll_addque;// 随机播放/加入队列按钮
		RelativeLayout rl_menu;// 按钮块
		RelativeLayout rl_mchosemenu;// 多选块
		TextView tv_cancle;// 取消按钮
		TextView tv_all;// 全选按钮
		Button bt_play, bt_add, bt_love, bt_down;
		LinearLayout ll_hifiitem;
		ImageView img_icon;
		/**
		 * The row kind this holder's view was inflated for. It is compared against the item's kind
		 * before a convertView is reused.
		 */
		ListItemType type;
	}

	OnButtonClickListener mOnButtonClickListener;
	private BaseSupportFragment context;
	private List<? extends XmTrackListItemInfo> list;
	/**
	 * Turned on the first time a TOP row is inflated and never cleared in this class, so from then
	 * on every TOP bind loads its cover through Glide.
	 */
	private boolean mIsShowTopCover = false;
	/**
	 * Whether the TOP item being bound has non-empty detail text. It is recomputed on each TOP
	 * bind.
	 */
	private boolean mIsCoverDetail = false; // show cover detail textview
	/**
	 * The holder of the most recently inflated TOP row. Click handlers read this field at click
	 * time, and so does the public cancleMChose().
	 */
	private ViewHolder finalHolders;// 传holder的数据源
	/**
	 * 1 prints the position number in CONTENT rows. Any other value shows the cover image instead.
	 */
	private int showType = 0;// 列表显示类型
	private int selectedid;
	private static final String TAG = "XmTrackListAdapter";
	/**
	 * Static, so multi-select mode is shared by every instance of this adapter and outlives any
	 * one adapter.
	 */
	private static boolean isMChose = false;

	public XmTrackListAdapter(BaseSupportFragment context, List<? extends XmTrackListItemInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * 关掉多选窗口
	 */
	public void close() {
		// Only clears the flag. It neither swaps the TOP row's blocks back nor redraws, unlike
		// cancleMChose.
		isMChose = false;
	}

	/**
	 * 设定要显示的类型
	 * 
	 * @param type 1:显示序号，其他:显示封面
	 */
	public void setShowType(int type) {
		showType = type;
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
		// Positions double as ids, so an item's id changes when rows shift.
		return position;
	}

	public void refresh(List<? extends XmTrackListItemInfo> list) {
		// Replaces the list reference and redraws. The static multi-select flag is left as it is.
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	/**
	 * 设置默认选中项
	 * 
	 * @param mSelectedid
	 */
	public void SetSelectedId(int mSelectedid) {
		this.selectedid = mSelectedid;
	}

	/**
	 * 获取默认选中项
	 * 
	 * @return
	 */
	public int GetSelectedId() {
		return selectedid;
	}

	@Override
	public boolean isEnabled(int position) {
		// INDEX and BOTTOM rows are disabled so the list ignores taps on them. TOP, CONTENT and
		// any other kind stay enabled.
		XmTrackListItemInfo item = list.get(position);
		if (item.type == ListItemType.TOP)
			return true;
		else if (item.type == ListItemType.INDEX)
			return false;
		else if (item.type == ListItemType.CONTENT)
			return true;
		else if (item.type == ListItemType.BOTTOM)
			return false;
		else
			return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		XmTrackListItemInfo item = list.get(position);
		ViewHolder holder = null;
		View v = null;
		// This is set when a TOP row is inflated in this call. For a reused TOP view it is looked
		// up again before binding.
		ViewGroup llayoutCoverDetail = null;
		// Each kind has different child views, so a recycled view is kept only if its holder
		// matches this item's kind. Otherwise a new layout is inflated below.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			if (item.type == holder.type) {
				v = convertView;
			}

		}
		if (v == null) {
			final ViewHolder finalHolder;
			if (item.type == ListItemType.TOP) {
				holder = new ViewHolder();
				mIsShowTopCover = true;
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_top_cover_view, null);

				holder.topCoverImage = (ImageView) v.findViewById(R.id.image_view_cover_tracklist_item_top_cover_view);
				holder.titleName = (TextView) v.findViewById(R.id.title_name);
				holder.imgBtnDetail = (ImageButton) v.findViewById(R.id.imgbtn_show_detail);
				holder.tvDetailInfo = (TextView) v.findViewById(R.id.tv_cover_detail_info);
				llayoutCoverDetail = (ViewGroup) v.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);

				finalHolder = holder;

				// Each TOP view keeps its own flag. The first tap lifts the ellipsis and
				// single-line limit to show the whole text, the next restores two lines ending in
				// an ellipsis, and further taps keep alternating.
				llayoutCoverDetail.setOnClickListener(new View.OnClickListener() {

					boolean flag = true;

					@Override
					public void onClick(View v) {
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

				if (item.getmCoverDetailInfo() == null || item.getmCoverDetailInfo().isEmpty()) {

				} else {
					// Set again from the row's own detail each time a TOP row is bound.
					mIsCoverDetail = true;
				}

				// Runs once after the first layout pass, when the cover has a size. It unregisters
				// itself, using the JELLY_BEAN API name or the older one, and sets the cover
				// height to half the screen height, for example 960 px on a 1920 px tall screen.
				// Without screen metrics the current height is kept. The cast requires the cover's
				// parent to be a FrameLayout.
				finalHolder.topCoverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							finalHolder.topCoverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							finalHolder.topCoverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						if (isFirst) {
							isFirst = false;
							Log.i(TAG, "mImageViewCovers Width:" + finalHolder.topCoverImage.getMeasuredWidth() + "  Height:"
									+ finalHolder.topCoverImage.getMeasuredHeight());
							FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) finalHolder.topCoverImage.getLayoutParams();
							finalHolder.topCoverImage.getWidth();
							int nHeight = finalHolder.topCoverImage.getHeight();
							int nHeight2 = nHeight;
							if (AppContext.getInstance().mScreenMetrics != null) {
								nHeight2 = (AppContext.getInstance().mScreenMetrics.heightPixels) / 2;
							}
							layoutParam.height = nHeight2;
							finalHolder.topCoverImage.setLayoutParams(layoutParam);

						}
					}
				});

				// The tag must be set before the view is returned, so that a later getView can
				// read the holder back from convertView.
				v.setTag(holder);
				holder.type = item.type;
				holder.btnPlayAll = v.findViewById(R.id.btn_playall);
				holder.btnPlayAll.setFocusable(false);
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the position from the tag that is refreshed at each bind, so a
						// recycled TOP view reports its current position.
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				holder.btnEdit = v.findViewById(R.id.btn_edit);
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
				holder.rl_menu = (RelativeLayout) v.findViewById(R.id.rl_menu);
				holder.rl_mchosemenu = (RelativeLayout) v.findViewById(R.id.rl_mchosemenu);

				// 多选状态
				if (isMChose) {
					holder.rl_menu.setVisibility(View.GONE);
					holder.rl_mchosemenu.setVisibility(View.VISIBLE);
				} else {
					holder.rl_menu.setVisibility(View.VISIBLE);
					holder.rl_mchosemenu.setVisibility(View.GONE);
				}

				// 按钮块
				holder.ll_prandom = (LinearLayout) v.findViewById(R.id.ll_prandom);
				holder.ll_addque = (LinearLayout) v.findViewById(R.id.ll_addque);
				// 多选块
				holder.tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
				holder.tv_all = (TextView) v.findViewById(R.id.tv_all);
				holder.bt_play = (Button) v.findViewById(R.id.bt_play);
				holder.bt_add = (Button) v.findViewById(R.id.bt_add);
				holder.bt_love = (Button) v.findViewById(R.id.bt_love);
				holder.bt_down = (Button) v.findViewById(R.id.bt_down);
				finalHolders = holder;

				// 设置监听
				holder.ll_prandom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 随机播放
						if (mOnButtonClickListener != null) {
							// Leaves multi-select before random play starts. Nothing happens if no
							// listener is set.
							cancleMChose(finalHolders);
							mOnButtonClickListener.onRandPlay();
						}

					}
				});
				holder.ll_addque.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 加入队列
						if (mOnButtonClickListener != null) {
							cancleMChose(finalHolders);
							mOnButtonClickListener.onClickAddQue();
						}
					}
				});
				holder.tv_all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The label text doubles as the state. '全选' switches the label to '取消全选'
						// and reports true; any other text switches it back and reports false.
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
				holder.bt_play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnButtonClickListener != null) {
							// position here is the one this TOP row was inflated at, captured by
							// the handler rather than read from a tag. The listener is told first,
							// and then multi-select ends.
							mOnButtonClickListener.onPlayClick(position);
							cancleMChose(finalHolders);
						}
					}
				});
				holder.bt_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onClickAdd(position);
							cancleMChose(finalHolders);
						}
					}
				});
				holder.bt_love.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onLovaClick(position);
							cancleMChose(finalHolders);
						}
					}
				});
				// The download button starts hidden, although its handler and enabled state are
				// still kept in step with the other action buttons.
				holder.bt_down.setVisibility(View.GONE);
				holder.bt_down.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onDownClick(position);
							cancleMChose(finalHolders);
						}
					}
				});
				holder.tv_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancleMChose(finalHolders);
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onCancleClick();
						}
					}
				});

				holder.btnEdit = v.findViewById(R.id.btn_edit);
				holder.btnEdit.setFocusable(false);
				// Enters multi-select: it sets the shared flag, swaps the newest TOP row to the
				// multi-select block, and redraws so that CONTENT rows show their check icons.
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isMChose = true;
						finalHolders.rl_menu.setVisibility(View.GONE);
						finalHolders.rl_mchosemenu.setVisibility(View.VISIBLE);
						notifyDataSetChanged();

					}
				});
			} else if (item.type == ListItemType.INDEX) {
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) v.findViewById(R.id.text_name);

			} else if (item.type == ListItemType.CONTENT) {
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.xm_tracklist_item_view, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) v.findViewById(R.id.text_name);
				holder.coverImage = (ImageView) v.findViewById(R.id.img_cover);
				holder.img_icon = (ImageView) v.findViewById(R.id.img_icon);
				holder.ll_hifiitem = (LinearLayout) v.findViewById(R.id.ll_hifiitem);

				holder.ll_hifiitem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position comes from the tag set at each bind. The shared flag
						// decides whether the tap is a single choice (onClick) or toggles a pick
						// (onMClick).
						int position = (Integer) v.getTag();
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
				holder.index = (TextView) v.findViewById(R.id.text_index);
				holder.updateAt = (TextView) v.findViewById(R.id.text_update_at);
				holder.playCount = (TextView) v.findViewById(R.id.text_play_count);
				holder.duration = (TextView) v.findViewById(R.id.text_duration);
				holder.commentCount = (TextView) v.findViewById(R.id.text_comment_count);
				holder.btnEdit = v.findViewById(R.id.btn_edit);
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

			} else if (item.type == ListItemType.BOTTOM) {
				v = LayoutInflater.from(context.getActivity()).inflate(R.layout.tracklist_item_bottom_view_white, null);

				holder = new ViewHolder();
				v.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) v.findViewById(R.id.text_name);
			}
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (item.type == ListItemType.TOP) {
			// Tags are refreshed on every bind so that click handlers reading them see this row's
			// current position.
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
			holder.titleName.setText(item.getName());

			if (mIsShowTopCover) {
				Glide.with(context).load(item.coverUrl).into(holder.topCoverImage);
			}

			if (llayoutCoverDetail == null) {
				llayoutCoverDetail = (ViewGroup) v.findViewById(R.id.llayout_cover_detail_tracklist_list_item_top_cover_view);
			}
			mIsCoverDetail = item.getmCoverDetailInfo() != null && !item.getmCoverDetailInfo().isEmpty();
			if (mIsCoverDetail && llayoutCoverDetail != null) {
				llayoutCoverDetail.setVisibility(View.VISIBLE);
				holder.tvDetailInfo.setText(item.mCoverDetailInfo);
			} else if (llayoutCoverDetail != null) {
				llayoutCoverDetail.setVisibility(View.GONE);
			}

			// Any checked item anywhere in the list enables the four action buttons; with none
			// checked they are disabled, for example right after multi-select starts. bt_play's
			// state stands for all four, so the buttons are changed only when it differs.
			boolean hasCheck = false;
			for (XmTrackListItemInfo ite : list) {
				if (ite.isChecked) {
					hasCheck = true;
					break;
				}
			}
			if (hasCheck && !holder.bt_play.isEnabled()) {
				holder.bt_play.setEnabled(true);
				holder.bt_add.setEnabled(true);
				holder.bt_love.setEnabled(true);
				holder.bt_down.setEnabled(true);
			} else if (!hasCheck && holder.bt_play.isEnabled()) {
				holder.bt_play.setEnabled(false);
				holder.bt_add.setEnabled(false);
				holder.bt_love.setEnabled(false);
				holder.bt_down.setEnabled(false);
			}
		} else if (item.type == ListItemType.INDEX) {

		} else if (item.type == ListItemType.CONTENT) {
			holder.btnEdit.setTag(new Integer(position));
			holder.ll_hifiitem.setTag(new Integer(position));
		} else if (item.type == ListItemType.BOTTOM) {

		}

		if (item.type == ListItemType.TOP) {
		} else if (item.type == ListItemType.INDEX) {
			holder.name.setText(item.name);
		} else if (item.type == ListItemType.CONTENT) {
			holder.name.setText(item.name);

			// Prints the raw adapter position, so rows above this one, such as a TOP header, count
			// toward the number.
			if (showType == 1) {
				holder.index.setVisibility(View.VISIBLE);
				holder.coverImage.setVisibility(View.GONE);
				holder.index.setText("" + position);
			} else {
				holder.index.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.VISIBLE);
				Glide.with(context).load(list.get(position).coverUrl).into(holder.coverImage);

			}
			// This runs after the showType branch, so its index visibility wins. Outside
			// multi-select the index shows again only where showType 1 put it.
			if (isMChose) {
				holder.img_icon.setVisibility(View.VISIBLE);
				holder.index.setVisibility(View.GONE);
				// Image level 1 marks a checked row and level 0 an unchecked one. The drawable
				// decides what each level looks like.
				if (item.isChecked) {
					holder.img_icon.setImageLevel(1);
				} else {
					holder.img_icon.setImageLevel(0);
				}
			} else {
				holder.img_icon.setVisibility(View.GONE);
				holder.index.setVisibility(showType == 1 ? View.VISIBLE : View.GONE);
			}

			// Counts whole days since updateAt, truncated: 400 days shows 1 year, 45 days shows 1
			// month, and 3 days shows '3天前'. Under a day it falls through to whole hours, so 5.5 h
			// shows '5小时前'. An updateAt in the future gives a negative count and lands in the
			// hours branch.
			long days = (System.currentTimeMillis() - item.updateAt) / 1000 / 60 / 60 / 24;
			if (days >= 365) {
				holder.updateAt.setText((days / 365) + context.getResources().getString(R.string.xm_update_year_unit));
			} else if (days >= 30) {
				holder.updateAt.setText(days / 30 + context.getResources().getString(R.string.xm_update_month_unit));
			} else if (days >= 1) {
				holder.updateAt.setText(days + "天前");
			} else {
				long hours = (System.currentTimeMillis() - item.updateAt) / 1000 / 60 / 60;
				holder.updateAt.setText(hours + "小时前");
			}
			// Counts from 10000 up are shown in ten-thousands, truncated, so 25000 shows 2 plus
			// the unit string. Smaller counts are shown as they are, with a trailing space.
			if (item.playCount >= 10000) {
				holder.playCount.setText(item.playCount / 10000 + context.getResources().getString(R.string.count_unit_10_thousand));
			} else {
				holder.playCount.setText(item.playCount + " ");
			}
			holder.duration.setText(Time.durationToString(item.duration));
			holder.commentCount.setText(item.commentCount + " ");

		} else if (item.type == ListItemType.BOTTOM) {
			// The subclass builds the footer text from the item's total.
			holder.name.setText(getBottomText(item.total));
		}

		return v;
	}

	/**
	 * 取消多选
	 */
	private void cancleMChose(ViewHolder holders) {
		// Does nothing when no holder is given. Otherwise it leaves multi-select, shows the normal
		// button block again, and redraws so that CONTENT rows drop their check icons.
		if (holders != null) {
			isMChose = false;
			holders.rl_menu.setVisibility(View.VISIBLE);
			holders.rl_mchosemenu.setVisibility(View.GONE);
			notifyDataSetChanged();
		}

	}

	/**
	 * 供外部调用取消多选
	 */
	public void cancleMChose() {
		// Does nothing until a TOP row has been inflated, since finalHolders is null before then.
		// After that it acts on the newest TOP row.
		if (finalHolders != null) {
			isMChose = false;
			finalHolders.rl_menu.setVisibility(View.VISIBLE);
			finalHolders.rl_mchosemenu.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
	}

	abstract public String getBottomText(int total);

	/**
	 * 列表按钮点击事件接口
	 */
	public interface OnButtonClickListener {
		void onClickPlayAll(int position);

		void onClickEdit(int position);

		void onDownClick(int position);

		// 单选点击
		void onClick(int position);

		// 多选点击
		void onMClick(int position);

		void onCoverDrawableNull(int position);

		// 随机
		void onRandPlay();

		// 加入队列
		void onClickAddQue();

		// 取消编辑状态
		void onCancleClick();

		// 播放
		void onPlayClick(int position);

		// 收藏到
		void onClickAdd(int position);

		// 喜欢
		void onLovaClick(int position);

		/**
		 * 全选接口
		 * @param b true:全选, false:取消全选
		 */
		void onAllChoseClick(boolean b);

	}
}
