/*
 * Feeds the play-queue list view with top, index, track and bottom rows, chosen by each item's
 * type. Track rows show a title, an artist and an indicator image. The indicator is visible only
 * on the item whose id equals the index set through setIndicatorIndex. Layouts are recycled per
 * row kind, position tags route button taps to the registered listener, and an optional text
 * colour resource is applied to name views.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class QueueListAdapter extends ComplexListAdapter {
  private Context context;
  private List<? extends QueueListItemInfo> list; //控件要显示的list
  /**
   * -1 is the default, so no indicator shows until an index is set, unless an item carries id -1.
   */
  private int mIndicatorIndex = -1;
  private int selectedid;
  private int textcolorid;

  public QueueListAdapter(Context context, List<? extends QueueListItemInfo> list) {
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

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void refresh(List<? extends QueueListItemInfo> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
    mOnButtonClickListener = onButtonClickListener;
  }

  public void SetSelectedId(int id) {
    selectedid = id;
  }

  public int GetSelectedId() {
    return selectedid;
  }

  /**
   * Compared with item ids, not list positions, in getView; the marker moves only when rows are
   * next rebound, for example after refresh.
   */
  public void setIndicatorIndex(int id) {
    mIndicatorIndex = id;
  }

  public int getIndicatorIndex() {
    return mIndicatorIndex;
  }

  public void SetTextColor(int id) {
    textcolorid = id;
  }

  /**
   * Index headers and the bottom total row are not clickable; top rows, track rows and any other
   * type are.
   */
  @Override
  public boolean isEnabled(int position) {

    QueueListItemInfo info = list.get(position);

    if (info.type == ListItemType.TOP) {
      return true;
    } else if (info.type == ListItemType.INDEX) {
      return false;
    } else if (info.type == ListItemType.CONTENT) {
      return true;
    } else if (info.type == ListItemType.BOTTOM) {
      return false;
    }

    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    QueueListItemInfo info = list.get(position);

    ViewHolder viewHolder = null;

    // A recycled view is reused only when its holder type matches this item's type, because each
    // row kind has its own layout and holder fields.
    if (convertView != null) {
      viewHolder = (ViewHolder) convertView.getTag();
      if (info.type != viewHolder.type) {
        convertView = null;    // 重新创建新的view
      }
    }

    if (convertView == null) {
      if (info.type == ListItemType.TOP) {
        convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_top_view, null);

        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);

        viewHolder.type = info.type;

        viewHolder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
        // A focusable button inside a list row would take focus from the row and stop item clicks,
        // so both top-row buttons are made non-focusable.
        viewHolder.btnPlayAll.setFocusable(false);
        viewHolder.btnPlayAll.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            // The position comes from the tag set during binding, so it stays correct after the
            // view is recycled.
            int pos = (Integer) v.getTag();
            if (mOnButtonClickListener != null) {
              mOnButtonClickListener.onClickPlayAll(pos);
            }
          }
        });

        viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
        viewHolder.btnEdit.setFocusable(false); // not cut item selection
        viewHolder.btnEdit.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (mOnButtonClickListener != null) {
              mOnButtonClickListener.onClickEdit(pos);
            }
          }
        });

      } else if (info.type == ListItemType.INDEX) {
        convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_index_view, null);

        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);

        viewHolder.type = info.type;

        viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);

      } else if (info.type == ListItemType.CONTENT) {
        convertView = LayoutInflater.from(context).inflate(R.layout.queue_list_item_view, null);

        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);

        viewHolder.type = info.type;

        viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
        viewHolder.artist = (TextView) convertView.findViewById(R.id.artist_name);
        viewHolder.imgIndicator = convertView.findViewById(R.id.img_indicator);
        viewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
        viewHolder.btnEdit.setFocusable(false); // not cut item selection
        viewHolder.btnEdit.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (mOnButtonClickListener != null) {
              mOnButtonClickListener.onClickEdit(pos);
            }
          }
        });

      } else if (info.type == ListItemType.BOTTOM) {
        convertView = LayoutInflater.from(context).inflate(R.layout.tracklist_item_bottom_view_white, null);

        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);

        viewHolder.type = info.type;

        viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
      }
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Re-tagging on every bind keeps the recycled buttons pointing at the row they now display.
    if (info.type == ListItemType.TOP) {
      viewHolder.btnPlayAll.setTag(new Integer(position));
      viewHolder.btnEdit.setTag(new Integer(position));
    } else if (info.type == ListItemType.INDEX) {
    } else if (info.type == ListItemType.CONTENT) {
      viewHolder.btnEdit.setTag(new Integer(position));
    } else if (info.type == ListItemType.BOTTOM) {
    }


    if (info.type == ListItemType.TOP) {
    } else if (info.type == ListItemType.INDEX) {
      viewHolder.name.setText(info.name);
    } else if (info.type == ListItemType.CONTENT) {
      // Visibility is set in both branches because a recycled row may still show the marker from
      // its previous item; INVISIBLE keeps the image's space, so rows stay aligned.
      if (mIndicatorIndex == info.id) {
        viewHolder.imgIndicator.setVisibility(View.VISIBLE);
      } else {
        viewHolder.imgIndicator.setVisibility(View.INVISIBLE);
      }
    viewHolder.name.setText(info.name);
      viewHolder.artist.setText(info.strArtist);
    } else if (info.type == ListItemType.BOTTOM) {
      int total = info.total;
      // The total is followed by a fixed literal suffix rather than a resource string.
      viewHolder.name.setText(total + "首歌曲");
    }

    // Zero means no colour is set; top rows have no name view, which the null check skips.
    if (textcolorid != 0 && viewHolder.name != null) {
      viewHolder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
    }

    return convertView;
  }

  /**
   * Per-row cache of child views; type is checked in getView before reuse, and only the fields of
   * the inflated layout are set.
   */
  static class ViewHolder {
    ListItemType type;

    TextView artist;
    TextView name;

    View btnAdd;
    View imgIndicator;

    View btnEdit;

    View btnPlayAll; // just for TOP
  }

  OnButtonClickListener mOnButtonClickListener;

  public interface OnButtonClickListener {
    void onClickPlayAll(int pos);

    void onClickEdit(int pos);

    void onClickAdd(int pos);
  }
}
