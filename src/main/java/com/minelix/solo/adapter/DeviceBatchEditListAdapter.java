/*
 * Renders the same four row types as the cover list, but lets the user tick content rows and keeps
 * the checks in a map keyed by position. A checkbox click toggles the map entry through setchecked
 * and then calls the listener's onChecked; getView reads the map back so check state survives view
 * recycling. selectAll, selectNone, getSelectedItemCount and isAllSelected all work over that map,
 * and getSeletedItems turns checked positions into TrackFileInfo objects marked as device tracks
 * or folders. Because keys are positions, they stay tied to positions, not items, when refresh
 * swaps in a new list.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.solo.R;
import com.minelix.solo.fileManageUnity.TrackFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备端批量编辑模式列表
 *
 */
public class DeviceBatchEditListAdapter extends ComplexListAdapter {

    public interface OnButtonClickListener {
        void onClickPlayAll(int position);

        void onClickEdit(int position);

        void onClickAdd(int position);

        void onChecked(int position);
    }

    /**
     * Position to checked flag; a missing key reads as unchecked, and selectAll and selectNone
     * only add positions of CONTENT rows.
     */
    Map<Integer, Boolean> mSelectedMap;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    private int textcolorid;
    private boolean mHasBottom = false;
    private String TAG = "PhoneBatchEditListAdapter";


    private Context context;
    private List<? extends DeviceBatchEditListItemInfo> list;

    public DeviceBatchEditListAdapter(Context context, List<? extends DeviceBatchEditListItemInfo> list) {
        this.context = context;
        this.list = list;
        mSelectedMap = new HashMap<>();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: the first call for position 3 stores true, the second false, the third true again.
     * It does not notify the adapter, so a caller other than the checkbox handler must rebind
     * views itself.
     */
    public void setchecked(int position) {
        // 已有记录则切换选中状态，否则设为选中
        if (mSelectedMap.containsKey(position)) {
            boolean selected = mSelectedMap.get(position);
            mSelectedMap.put(position,!selected);
        } else {
            mSelectedMap.put(position, true);
        }
    }

    public void refresh(List<? extends DeviceBatchEditListItemInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public void SetSelectedId(int resid) {
        this.selectedid = resid;
    }

    public int GetSelectedId() {
        return this.selectedid;
    }

    public void SetTextColor(int resid) {
        this.textcolorid = resid;
    }

    /**
     * Header and content rows accept clicks, index and footer rows do not, and any other type
     * falls through to true.
     */
    public boolean isEnabled(int position) {
        DeviceBatchEditListItemInfo item = list.get(position);
        if (item.type == ListItemType.TOP) {
            return true;
        } else if (item.type == ListItemType.INDEX) {
            return false;
        } else if (item.type == ListItemType.CONTENT) {
            return true;
        } else if (item.type == ListItemType.BOTTOM) {
            return false;
        }
        return true;
    }

    /**
     * Sets every CONTENT position true without clearing first or notifying; other rows are skipped
     * but still advance the counter so keys match list indexes, e.g. types TOP, INDEX, CONTENT,
     * CONTENT give keys 2 and 3.
     */
    public void selectAll() {
        int position = 0;
        for (DeviceBatchEditListItemInfo item : list) {
            if (item.type == ListItemType.CONTENT) {
                mSelectedMap.put(position, true);
            }
            position++;
        }
    }

    /**
     * Clears the map, then writes false for each CONTENT position, so getSelectedItemCount becomes
     * 0 while those keys stay present.
     */
    public void selectNone() {
        mSelectedMap.clear();
        int position = 0;
        for (DeviceBatchEditListItemInfo item : list) {
            if (item.type == ListItemType.CONTENT) {
                mSelectedMap.put(position, false);
            }
            position++;
        }
    }

    /**
     * Walks the map in HashMap order, so the result is not guaranteed to follow list order. Each
     * true entry becomes a TrackFileInfo built from that item's url and name, as a device track
     * when src_type is TYPE_TRACK and as a device folder otherwise.
     */
    public ArrayList<TrackFileInfo> getSeletedItems() {
        ArrayList<TrackFileInfo> selectedItems = new ArrayList<TrackFileInfo>();
        for (Map.Entry<Integer, Boolean> entry : mSelectedMap.entrySet()) {
            Integer position = entry.getKey();
            boolean selected = entry.getValue();
            if (selected) {
                if (list.get(position).src_type == DeviceBatchEditListItemInfo.TYPE_TRACK) {
                    selectedItems.add(new TrackFileInfo(TrackFileInfo.SRC_DEVICE_TRACK, list.get(position).mUrl, list.get(position).name));
                } else {
                    selectedItems.add(new TrackFileInfo(TrackFileInfo.SRC_DEVICE_FOLDER, list.get(position).mUrl, list.get(position).name));
                }
            }

        }
        return selectedItems;
    }

    /**
     * Counts CONTENT rows in the current list; isAllSelected compares the checked count against
     * this total.
     */
    private int getContentCount() {
        int count = 0;
        for (DeviceBatchEditListItemInfo item : list) {
            if (item.type == ListItemType.CONTENT) {
                count++;
            }

        }

        return count;
    }

    /**
     * Compares counts, not positions; with no content rows and nothing checked it returns true.
     */
    public boolean isAllSelected() {
        return getContentCount() == getSelectedItemCount();
    }

    /**
     * Counts only true values, so the false entries left by selectNone or by toggling off do not
     * count.
     */
    public int getSelectedItemCount() {
        int count = 0;
        for (Map.Entry<Integer, Boolean> entry : mSelectedMap.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Per-row cache of child views stored as the row's tag; only the fields the inflated layout
     * binds are set, and type tells getView whether a recycled view fits the current item.
     */
    static class ViewHolder {
        public ListItemType type;

        public CheckBox item;
        public TextView artist;

        public TextView content;
        public Button btnAdd;
        public TextView name;
        public View btnPlayAll;
        public Button btnEdit;
        public ImageView coverImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceBatchEditListItemInfo item = list.get(position);
        ViewHolder holder = null;

        // A recycled view from another row type lacks the needed children, so it is dropped and a
        // matching layout is inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (item.type != holder.type) // 接受到另外一个类型的view，与当前不一致
            {
                convertView = null;
            }
        }

        // Each type inflates its own layout and caches only the views it uses; content rows get a
        // checkbox layout instead of an edit button.
        if (convertView == null) {
            if (item.type == ListItemType.TOP) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_top_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.btnPlayAll = convertView
                        .findViewById(R.id.btn_playall);
                // Reads the position from the tag at click time, because this listener outlives
                // the row it was created for when the view is recycled.
                holder.btnPlayAll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }
                    }
                });
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickEdit(position);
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
                        R.layout.batcheditlist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.item = (CheckBox) convertView.findViewById(R.id.checkbox_item);
                // The checkbox flips its own checked state before this handler runs; setchecked
                // mirrors that flip in the map, and the two stay in step because getView sets the
                // box from the map on every bind.
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        setchecked(position);
                        if (mOnButtonClickListener != null) {
                            Log.d(TAG, "set OnChecked");
                            mOnButtonClickListener.onChecked(position);
                        }
                    }
                });
                holder.content = (TextView) convertView.findViewById(R.id.batch_info_tv);
                holder.artist = (TextView) convertView.findViewById(R.id.batch_info_artist_tv);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.img_cover);

            } else if (item.type == ListItemType.BOTTOM) {
                mHasBottom = true;
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tracklist_item_bottom_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (item.type == ListItemType.INDEX) {

        } else if (item.type == ListItemType.CONTENT) {
            // Reset on every bind so a reused checkbox reports the row it currently shows.
            holder.item.setTag(new Integer(position));
        } else if (item.type == ListItemType.BOTTOM) {

        }

        if (item.type == ListItemType.TOP) {

        } else if (item.type == ListItemType.INDEX) {
            holder.name.setText(item.name);

        } else if (item.type == ListItemType.CONTENT) {
            // With an artist, the secondary line shows the artist, the middle dot string, then the
            // album; without one, that line is hidden and only the name is shown.
            if (item.artist != null) {
                holder.artist.setVisibility(View.VISIBLE);
                holder.artist.setText(item.artist + context.getResources().getString(R.string.middle_dot) + item.album);

                holder.content.setText(item.name);
            } else {
                holder.content.setText(item.name);
                holder.artist.setVisibility(View.GONE);
            }
            holder.coverImage.setImageResource(item.imageResId);

            // A missing key counts as unchecked; the box is set in both cases because a recycled
            // view still holds the previous row's check state.
            if (mSelectedMap.containsKey(position) && mSelectedMap.get(position)) {
                holder.item.setChecked(true);
            } else {
                holder.item.setChecked(false);
            }

        } else if (item.type == ListItemType.BOTTOM) {
            // Footer text is the total followed by the unit string, e.g. a total of 12 gives 12
            // then the unit.
            holder.name.setText(item.total + context.getResources().getString(R.string.songs_unit));
        }

        int textcolorid = this.textcolorid;

        return convertView;
    }
}
