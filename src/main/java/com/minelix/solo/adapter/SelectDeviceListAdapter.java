/*
 * Feeds a ListView with a sectioned device list built from SelectDeviceListItemInfo: a TOP row
 * with play-all and edit buttons, INDEX headings, CONTENT rows showing a device name, and a BOTTOM
 * row showing a count. getView reuses a recycled row only when its holder records the same item
 * type, otherwise it inflates the layout for that type. It then stores the position in the TOP
 * buttons' tags and fills the text. An optional color-state-list resource recolors the name text,
 * and refresh swaps in a new list and redraws.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class SelectDeviceListAdapter extends ComplexListAdapter {
    static class ViewHolder {
        ListItemType type;
        TextView name;
        View btnPlayAll;
        View btnEdit;
        View btnAdd;
    }

    private Context context;
    private List<? extends SelectDeviceListItemInfo> list;
    private int textcolorid;
    private int selectedid;
    public void refresh(List<? extends  SelectDeviceListItemInfo> list)
    {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public SelectDeviceListAdapter(Context context, List<? extends SelectDeviceListItemInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Button callbacks receive the adapter position taken from the clicked button's tag; the TOP
     * row's play-all and edit buttons call onClickPlayAll and onClickEdit.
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
        // The position doubles as the row id, so ids change when rows shift.
        return position;
    }

    public void SetSelectedId(int id) {
        selectedid = id;
    }

    public int GetSelectedId() {
        return selectedid;
    }

    /**
     * Takes a color-state-list resource id, not a color value, since getView resolves it with
     * getColorStateList; 0 leaves the layout's own colors.
     */
    public void SetTextColor(int color) {
        textcolorid = color;
    }

    @Override
    public boolean isEnabled(int position) {
        SelectDeviceListItemInfo info = list.get(position);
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
        SelectDeviceListItemInfo item = list.get(position);
        if (convertView != null) // 有可重用的view
        {
            holder = (ViewHolder) convertView.getTag(); // 取出holder
            // A recycled row built for another type lacks the holder fields this type needs, so it
            // is dropped and a new one is inflated.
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
                // Click handlers are attached once at inflation; they read the position from the
                // view's tag at click time.
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = ((Integer) view.getTag()).intValue();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(pos);
                        }
                    }
                });
                holder.btnEdit = convertView.findViewById(R.id.btn_edit);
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
                        R.layout.select_device_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);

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
            // Tags are refreshed on every bind so a reused TOP row reports its current position.
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (item.type == ListItemType.INDEX) {
        } else if (item.type == ListItemType.CONTENT) {
        } else if (item.type == ListItemType.BOTTOM) {

        }

        if (item.type == ListItemType.TOP) {
        } else if (item.type == ListItemType.INDEX) {
            holder.name.setText(item.name);
        } else if (item.type == ListItemType.CONTENT) {
            holder.name.setText(item.name);
        } else if (item.type == ListItemType.BOTTOM) {
            // The BOTTOM row shows the count followed by the songs_unit string, e.g. total 12
            // gives "12" plus that string.
            holder.name.setText(item.total + context.getResources().getString(R.string.songs_unit));
        }

        if (textcolorid != 0) {

            ColorStateList clrStateList = context.getResources().getColorStateList(textcolorid);
            // TOP rows have no name view, so the null check keeps the recolor from failing on
            // them.
            if (holder.name != null) {
                holder.name.setTextColor(clrStateList);
            }
        }

        return convertView;
    }
}
