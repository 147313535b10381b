/*
 * Binds a list of CoverListItemInfo rows to a list widget, choosing one of four layouts per row
 * from the item's type: a header with play-all and edit buttons, a non-clickable index label, a
 * content row with a name, cover image and edit button, and a non-clickable footer whose text a
 * subclass supplies through getBottomText. getView reuses a recycled row view only when its
 * holder's type matches the item's type; otherwise it inflates a fresh one. Button clicks read the
 * row position from the button's tag, which every bind refreshes, and pass it to the registered
 * OnButtonClickListener. When a content row has no cover, the listener is asked to load one.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public abstract class CoverListAdapter extends ComplexListAdapter
{

	/**
	 * Callbacks the host registers to receive row positions from the header and content buttons,
	 * plus a request when a content row is bound without a cover image.
	 */
	public interface OnButtonClickListener
	{
		void onClickPlayAll(int position);

		void onClickEdit(int position);

		void onClickAdd(int position);

		void onCoverDrawableNull(int position);
	}

	/**
	 * Null until setOnButtonClickListener runs; each click handler and the missing-cover path
	 * check for null before calling it.
	 */
	OnButtonClickListener mOnButtonClickListener;
	private int selectedid;
	/**
	 * Color state list resource applied to every row's name text in getView; zero, the default,
	 * keeps the layout's own color.
	 */
	private int textcolorid;
	/**
	 * Set as the image of a content row whose cover is null, though that row's ImageView is then
	 * hidden with GONE.
	 */
	private Drawable mDrawableCover;

	private Context context;
	private List<? extends CoverListItemInfo> list;

	public CoverListAdapter(Context context, List<? extends CoverListItemInfo> list)
	{
		this.context = context;
		this.list = list;
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Replaces the list reference and notifies, so visible rows are rebound against the new items.
	 */
	public void refresh(List<? extends CoverListItemInfo> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		mOnButtonClickListener = onButtonClickListener;
	}

	public void SetSelectedId(int resid)
	{
		this.selectedid = resid;
	}

	public int GetSelectedId()
	{
		return this.selectedid;
	}

	public void SetTextColor(int resid)
	{
		this.textcolorid = resid;
	}

	public void setDefaultCoverDrawable(Drawable drawable)
	{
		mDrawableCover = drawable;
	}

	/**
	 * Header and content rows accept clicks, index and footer rows do not, and any other type
	 * falls through to true.
	 */
	public boolean isEnabled(int position)
	{
		CoverListItemInfo item = (CoverListItemInfo) list.get(position);
		if (item.type == ListItemType.TOP)
		{
			return true;
		} else if (item.type == ListItemType.INDEX)
		{
			return false;
		} else if (item.type == ListItemType.CONTENT)
		{
			return true;
		} else if (item.type == ListItemType.BOTTOM)
		{
			return false;
		}
		return true;
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag; type records which layout was
	 * inflated, and views that layout lacks stay null.
	 */
	static class ViewHolder
	{
		public ListItemType type;

		public TextView name;
		public View btnPlayAll;
		public Button btnEdit;
		public Button btnAdd;
		public ImageView coverImage;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CoverListItemInfo item = (CoverListItemInfo) list.get(position);
		ViewHolder holder = null;

		// A recycled view built for another row type lacks the children this item needs, so it is
		// dropped and a new one inflated below, e.g. an index view offered for a content item.
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
			if (item.type != holder.type) // 接受到另外一个类型的view，与当前不一致
			{
				convertView = null;
			}
		}

		if (convertView == null)
		{
			if (item.type == ListItemType.TOP)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_top_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
				holder.btnPlayAll = convertView
						.findViewById(R.id.btn_playall);
				// The listener is created once per inflated view, so it reads the position from
				// the button tag at click time rather than capturing position, which would be
				// stale after the view is recycled.
				holder.btnPlayAll.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickPlayAll(position);
						}
					}
				});
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			} else if (item.type == ListItemType.INDEX)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_index_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			} else if (item.type == ListItemType.CONTENT)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.coverlist_item_view2, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);
				holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.btnEdit.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						int position = (Integer) v.getTag();
						if (mOnButtonClickListener != null)
						{
							mOnButtonClickListener.onClickEdit(position);
						}
					}
				});
			} else if (item.type == ListItemType.BOTTOM)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tracklist_item_bottom_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.type = item.type;
				holder.name = (TextView) convertView.findViewById(R.id.text_name);
			}
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind, reused views included, so the click handlers report the
		// row currently shown.
		if (item.type == ListItemType.TOP)
		{
			holder.btnPlayAll.setTag(new Integer(position));
			holder.btnEdit.setTag(new Integer(position));
		} else if (item.type == ListItemType.INDEX)
		{

		} else if (item.type == ListItemType.CONTENT)
		{
			holder.btnEdit.setTag(new Integer(position));
		} else if (item.type == ListItemType.BOTTOM)
		{

		}

		if (item.type == ListItemType.TOP)
		{

		} else if (item.type == ListItemType.INDEX)
		{
			holder.name.setText(item.name);

		} else if (item.type == ListItemType.CONTENT)
		{
			holder.name.setText(item.name);
			// getCoverImage can return null after the soft reference is cleared, so the image is
			// hidden and the listener asked to reload it; since getView runs each time the row is
			// redrawn, the callback can fire repeatedly for one position until a cover is set.
			if (item.getCoverImage() != null)
			{
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.coverImage.setImageDrawable(item.getCoverImage());
			}
			else{
				holder.coverImage.setVisibility(View.GONE);
				holder.coverImage.setImageDrawable(mDrawableCover);
			}
			// 封面为空时通知外部加载
			if (item.getCoverImage() == null && mOnButtonClickListener != null)
			{
				mOnButtonClickListener.onCoverDrawableNull(position);
			}


		} else if (item.type == ListItemType.BOTTOM)
		{
			holder.name.setText(getBottomText(item.total));
		}

		// Applied after the type-specific binding; header rows never bind a name view, so the null
		// check skips them.
		int textcolorid = this.textcolorid;
		if (textcolorid != 0 && holder.name != null)
		{
			holder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
		}

		return convertView;
	}

	/**
	 * Turns the footer item's total into its display text, letting each subclass word its own
	 * count.
	 */
	public abstract String getBottomText(int total);
}
