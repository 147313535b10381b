/*
 * Feeds a ListView with hotspot rows built from ThirdHotspotListItemInfo: a TOP row with play-all
 * and edit buttons, INDEX headings, CONTENT rows with a name, lock icon, signal icon and edit
 * button, and a BOTTOM row showing a count. getView reuses a recycled row only when its holder has
 * the same item type, otherwise it inflates the layout for that type and wires its buttons once.
 * Each bind writes the position into the button tags, which the click handlers read to report the
 * row through OnButtonClickListener. An optional color-state-list resource recolors the name text.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class ThirdHotspotListAdapter extends ComplexListAdapter {
    static class ViewHolder {
        ListItemType type;
        TextView name;
        ImageView locked;
        ImageView signalLevel;
        View btnPlayAll;
        Button btnEdit;
        Button btnAdd;
    }

    private Context context;
    private List<? extends ThirdHotspotListItemInfo> list;
    private int textcolorid;
    private int selectedid;
    public void refresh(List<? extends ThirdHotspotListItemInfo> list)
    {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public ThirdHotspotListAdapter(Context context, List<? extends ThirdHotspotListItemInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Each method gets the adapter position from the tapped button's tag; onClickEdit fires from
     * both the TOP row and CONTENT rows, so the receiver checks the item at that position to tell
     * them apart.
     */
    public interface OnButtonClickListener {
        void onClickPlayAll(int position);
        void onClickEdit(int position);
        void onClickAdd(int position);
    }

    OnButtonClickListener mOnButtonClickListener;
    public void setOnButtonClickListener(OnButtonClickListener l) {
        mOnButtonClickListener = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /* 在Adapter中必须实现 */
    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids follow list order.
        return position;
    }

    public void SetSelectedId(int id) {
        selectedid = id;
    }

    public int GetSelectedId() {
        return selectedid;
    }

    /**
     * Takes a color-state-list resource id, resolved in getView through getColorStateList; 0 keeps
     * the colors set by each layout.
     */
    public void SetTextColor(int color) {
        textcolorid = color;
    }

    @Override
    public boolean isEnabled(int position) {
        ThirdHotspotListItemInfo info = list.get(position);
        if(info.type == ListItemType.TOP)
            return true;
        else if(info.type == ListItemType.INDEX)
            return false;
        else if(info.type == ListItemType.CONTENT)
        {
            return true;
        }
        else if(info.type == ListItemType.BOTTOM)
            return false;
        else
            return true;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ThirdHotspotListItemInfo item = list.get(position);
        if (convertView != null) // 有可重用的view
        {
            holder = (ViewHolder) convertView.getTag(); // 取出holder
            // Holders differ by type, e.g. only TOP rows fill btnPlayAll, so a recycled row of
            // another type is discarded and a fresh one inflated.
            if (item.type != holder.type) // 类型不同，不能重用
                convertView = null;
        }

        if (convertView == null) {
            if (item.type == ListItemType.TOP) {
                convertView  = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.btnPlayAll = convertView.findViewById(R.id.btn_playall);
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(pos);
                        }
                    }
                });
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(pos);
                        }
                    }
                });
            } else if (item.type == ListItemType.INDEX) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_index_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
            } else if (item.type == ListItemType.CONTENT) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_third_hotspot, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
                holder.locked = (ImageView) convertView.findViewById(R.id.img_locked);
                holder.signalLevel = (ImageView) convertView.findViewById(R.id.img_signal_level);
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                // The CONTENT edit handler is created once per inflated row, so it takes its
                // position from the tag written at bind time.
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(pos);
                        }
                    }
                });
            } else if (item.type == ListItemType.BOTTOM) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_bottom_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
            }
        } else // 有可重用的
        {
            holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder
        }

        if (item.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (item.type == ListItemType.INDEX) {
        } else if (item.type == ListItemType.CONTENT) {
            // Rewritten on each bind because a recycled hotspot row may now show a different
            // position.
            holder.btnEdit.setTag(new Integer(position));
        } else if (item.type == ListItemType.BOTTOM) {

        }

        if (item.type == ListItemType.TOP) {
        } else if (item.type == ListItemType.INDEX) {
            holder.name.setText(item.name);
        } else if (item.type == ListItemType.CONTENT) {
            holder.name.setText(item.name);
            if (item.locked) {
                holder.locked.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the lock icon's space, so names and signal icons line up whether
                // or not a hotspot is locked.
                holder.locked.setVisibility(View.INVISIBLE);
            }

            // Levels map to three icons: 1 or below (including 0 or negative values) gives
            // icon_wifi1, 2 gives icon_wifi2, and 3 or more gives icon_wifi3; e.g. 4 shows
            // icon_wifi3.
            if (item.signalLevel <= 1) {
                holder.signalLevel.setBackgroundResource(R.drawable.icon_wifi1);
            } else if (item.signalLevel <= 2){
                holder.signalLevel.setBackgroundResource(R.drawable.icon_wifi2);
            } else {
                holder.signalLevel.setBackgroundResource(R.drawable.icon_wifi3);
            }
        } else if (item.type == ListItemType.BOTTOM) {
            // The count text comes from getBottomText, e.g. total 7 shows "7 items".
            holder.name.setText(getBottomText(item.total));
        }

        if (textcolorid != 0) {

            ColorStateList clrStateList = context.getResources().getColorStateList(textcolorid);
            // TOP rows never set a name view, so the null check skips them.
            if (holder.name != null) {
                holder.name.setTextColor(clrStateList);
            }
        }

        return convertView;
    }

    /**
     * Returns the number followed by " items", e.g. 3 gives "3 items".
     */
    public String getBottomText(int total) {
        return total + " items";
    }
}
