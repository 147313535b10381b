/*
 * Binds SimpleListItemInfo rows to a ListView, giving each row kind (TOP, INDEX, CONTENT, BOTTOM)
 * its own layout. getView reuses a recycled view only when the ViewHolder in its tag matches the
 * row kind; otherwise it inflates a new view and wires the button listeners once. It then re-tags
 * the buttons with the current position and binds a single name line per row. The footer text
 * comes from getBottomText, and an optional color override recolors the name. Button clicks reach
 * the caller's OnButtonClickListener with the position taken from the tag.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class DeviceSimpleListAdapter extends ComplexListAdapter {

    private Context context;
    private List<? extends SimpleListItemInfo> list;
    /**
     * May remain null; the click handlers then ignore presses.
     */
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    /**
     * Color-state-list resource id; 0 keeps the layout colors.
     */
    private int textcolorid;

    public DeviceSimpleListAdapter(Context context, List<? extends SimpleListItemInfo> list) {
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

    public void refresh(List<? extends SimpleListItemInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public void SetSelectedId(int id) {
        selectedid = id;
    }

    public int GetSelectedId() {
        return selectedid;
    }

    public void SetTextColor(int color) {
        textcolorid = color;
    }

    @Override
    public boolean isEnabled(int position) {
        // INDEX and BOTTOM rows are not selectable; everything else is.
        SimpleListItemInfo info = list.get(position);
        if (info.type == ListItemType.INDEX || info.type == ListItemType.BOTTOM) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SimpleListItemInfo info = list.get(position);
        // A view built for another row kind is dropped so that the matching layout is inflated
        // below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (info.type != holder.type) {
                convertView = null;
            }
        }

        if (convertView == null) {
            if (info.type == ListItemType.TOP) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;

                holder.btnPlayAll = convertView
                        .findViewById(R.id.btn_playall);
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the row position from the tag rather than a captured variable,
                        // because this listener outlives any single position as the view is
                        // recycled.
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }
                    }
                });
                holder.btnEdit = convertView
                        .findViewById(R.id.btn_edit);
                // Both TOP and CONTENT edit buttons are made unfocusable so the row can still take
                // ListView item clicks.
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
            } else if (info.type == ListItemType.INDEX) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_index_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
            } else if (info.type == ListItemType.CONTENT) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.device_simplelist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
                holder.btnEdit = convertView
                        .findViewById(R.id.btn_edit);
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
            } else if (info.type == ListItemType.BOTTOM) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_bottom_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rewritten on every pass so a reused button never keeps a stale position.
        if (info.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (info.type == ListItemType.INDEX) {

        } else if (info.type == ListItemType.CONTENT) {

            holder.btnEdit.setTag(new Integer(position));

        } else if (info.type == ListItemType.BOTTOM) {

        }

        if (info.type == ListItemType.TOP) {

        } else if (info.type == ListItemType.INDEX) {
            holder.name.setText(info.name);
        } else if (info.type == ListItemType.CONTENT) {

            // CONTENT rows bind only the name; this layout has no artist line.
            holder.name.setText(info.name);

        } else if (info.type == ListItemType.BOTTOM) {
            // The footer wording is delegated to getBottomText, so changing that method changes
            // the footer without touching getView.
            holder.name.setText(getBottomText(info.total));

        }

        // Only the name is recolored, because this ViewHolder holds no other TextView.
        if (textcolorid != 0 && holder.name != null) {
            holder.name.setTextColor(context.getResources().getColorStateList(textcolorid));
        }

        return convertView;
    }

    /**
     * Appends the literal suffix to the count, so 12 gives "12首歌"; being public and non-final, it
     * can be overridden by a subclass.
     */
    public String getBottomText(int iTotal) {
        return iTotal + "首歌";
    }

    public interface OnButtonClickListener {
        public void onClickPlayAll(int position);
        public void onClickEdit(int position);
        public void onClickAdd(int position);
    }

    /**
     * Per-row view cache plus the row kind used by the reuse check; fields not present in a kind's
     * layout stay null.
     */
    static class ViewHolder {
        TextView name;
        View btnPlayAll;
        View btnEdit;
        View btnAdd;
        ListItemType type;
    }

}
