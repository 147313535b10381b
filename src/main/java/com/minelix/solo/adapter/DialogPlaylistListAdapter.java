/*
 * Feeds a list of playlist names to a ListView, one platform single-line text row per name;
 * refresh swaps in a new list and asks the view to redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * "保存到播放列表"弹窗里的播放列表名称
 */
public class DialogPlaylistListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, and may be null; refresh replaces it.
     */
    private List<String> mPlaylistNames;

    public DialogPlaylistListAdapter(Context context, List<String> playlistNames) {
        mContext = context;
        mPlaylistNames = playlistNames;
    }

    public void refresh(List<String> playlistNames) {
        mPlaylistNames = playlistNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, for example when the adapter was built with null.
        return mPlaylistNames == null ? 0 : mPlaylistNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylistNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a recycled row only gets its text
            // replaced.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mPlaylistNames.get(position));
        return convertView;
    }
}
