/*
 * Binds DeviceSearchTrackListItemInfo rows to a ListView for search results, using one layout per
 * row kind (TOP, INDEX, CONTENT, BOTTOM). Recycled views are reused only when their ViewHolder was
 * built for the same kind; new views get button listeners once. Each getView pass re-tags the
 * buttons with the current position and binds the row text. For CONTENT rows, the title and the
 * artist/album line go through TextUtils.highlight once a keyword and a highlight color have both
 * been set. An optional text color override is applied last, and button clicks reach the caller's
 * OnButtonClickListener with the row position.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelix.solo.R;
import com.minelix.solo.util.TextUtils;

import java.util.List;

public class DeviceSearchTrackListAdapter extends ComplexListAdapter {

    private Context context;
    private List<? extends DeviceSearchTrackListItemInfo> list;
    OnButtonClickListener mOnButtonClickListener;
    private int selectedid;
    private int textcolorid;

    private String mHighLightKeyWord;
    /**
     * -1 means no highlight color; highlighting needs this set and a non-null keyword.
     */
    private int mHighlightColorId = -1;

    public DeviceSearchTrackListAdapter(Context context, List<? extends DeviceSearchTrackListItemInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setHighlightColorId(int highlightColorId) {
        this.mHighlightColorId = highlightColorId;
    }

    /**
     * Read only inside getView, so rows already on screen keep their old text until the list
     * redraws.
     */
    public void setHighLightKeyWord(String highLightKeyWord) {
        this.mHighLightKeyWord = highLightKeyWord;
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

    public void refresh(List<? extends DeviceSearchTrackListItemInfo> list) {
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
        DeviceSearchTrackListItemInfo info = list.get(position);
        if (info.type == ListItemType.INDEX || info.type == ListItemType.BOTTOM) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DeviceSearchTrackListItemInfo info = list.get(position);
        // A recycled view is discarded when its holder was built for a different row kind, because
        // its layout lacks the children this kind needs.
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
                        // The position comes from the button tag, which getView refreshes on every
                        // pass, so a reused row reports its current position.
                        int position = (Integer) v.getTag();
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onClickPlayAll(position);
                        }
                    }
                });
                // The cast needs btn_edit in tracklist_item_top_view to be an ImageButton; any
                // other view class throws ClassCastException here.
                holder.btnEdit = (ImageButton) convertView
                        .findViewById(R.id.btn_edit);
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
                        R.layout.device_search_tracklist_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = info.type;
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
                holder.artist = (TextView) convertView.findViewById(R.id.text_artist);
                // The same ImageButton requirement holds for btn_edit in
                // device_search_tracklist_item_view.
                holder.btnEdit = (ImageButton) convertView
                        .findViewById(R.id.btn_edit);
                // An unfocusable button lets the row itself still receive ListView item clicks.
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

        // Tags are rewritten for reused and new views alike, so clicks always report the position
        // being drawn.
        if (info.type == ListItemType.TOP) {
            holder.btnPlayAll.setTag(new Integer(position));
            holder.btnEdit.setTag(new Integer(position));
        } else if (info.type == ListItemType.INDEX) {

        } else if (info.type == ListItemType.CONTENT) {
            // Every CONTENT row gets the tag here, with no condition on the item's URL.
            holder.btnEdit.setTag(new Integer(position));
        } else if (info.type == ListItemType.BOTTOM) {

        }

        if (info.type == ListItemType.TOP) {

        } else if (info.type == ListItemType.INDEX) {
            holder.name.setText(info.name);
        } else if (info.type == ListItemType.CONTENT) {
            // With both a keyword and a color, the title and the joined artist/album text are
            // passed to TextUtils.highlight; if either is missing, the plain strings are set.
            if (mHighLightKeyWord != null && mHighlightColorId != -1) {
                holder.name.setText(TextUtils.highlight(info.name, mHighLightKeyWord, mHighlightColorId));
                // Artist and album are joined by the middle_dot string resource.
                String artistAlbum = info.artist  + context.getResources().getString(R.string.middle_dot) + info.album;
                holder.artist.setText(TextUtils.highlight(artistAlbum, mHighLightKeyWord, mHighlightColorId));
            }
            else {
                holder.name.setText(info.name);
                holder.artist.setText(info.artist  + context.getResources().getString(R.string.middle_dot) + info.album);
            }
        } else if (info.type == ListItemType.BOTTOM) {
            // The footer shows the count followed by " songs", so a total of 7 reads "7 songs".
            holder.name.setText(info.total+" songs");
        }

        // TOP rows have null name and artist holders, so the override recolors nothing on them.
        if (textcolorid != 0) {
            ColorStateList colors = context.getResources().getColorStateList(textcolorid);
            if (holder.name != null) {
                holder.name.setTextColor(colors);
            }
            if (holder.artist != null) {
                holder.artist.setTextColor(colors);
            }
        }

        return convertView;
    }

    public interface OnButtonClickListener {
        public void onClickPlayAll(int position);
        public void onClickEdit(int position);
        public void onClickAdd(int position);
    }

    /**
     * Per-row view cache plus the row kind it was inflated for; btnEdit is typed ImageButton,
     * matching the casts above.
     */
    static class ViewHolder {
        TextView name;
        TextView artist;
        View btnPlayAll;
        ImageButton btnEdit;
        Button btnAdd;
        ListItemType type;
    }

}
