/*
 * Shows the name of each SearchHotWordItemInfo as a centered, one-line cell; refresh swaps the
 * backing list and asks the view to redraw.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 热门搜索词格子
 */
public class SearchHotWordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference and may be null; refresh replaces it.
     */
    private List<SearchHotWordItemInfo> mList;

    public SearchHotWordAdapter(Context context, List<SearchHotWordItemInfo> list) {
        mContext = context;
        mList = list;
    }

    public void refresh(List<SearchHotWordItemInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero cells instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Centering and single-line mode are applied only when a cell is first inflated;
            // recycled cells already carry them, so afterwards only the text is updated.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
            ((TextView) convertView.findViewById(android.R.id.text1)).setSingleLine(true);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).name);
        return convertView;
    }
}
