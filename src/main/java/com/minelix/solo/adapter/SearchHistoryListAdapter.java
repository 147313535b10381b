/*
 * Feeds a ListView with search-history rows: CONTENT items show a past query with a delete button,
 * and a BOTTOM item shows a clear-all button. getView reuses a recycled row only when the
 * ViewHolder stored in its tag has the same item type, otherwise it inflates the matching layout
 * and wires its buttons once. Button clicks go to the OnButtonClickListener, and delete reports
 * the row position kept in the button's tag. refresh swaps in a new list and redraws.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class SearchHistoryListAdapter extends ComplexListAdapter {
    static class ViewHolder
    {
        ListItemType type;
        TextView name;
        ImageButton deleteBtn;
        Button clearAllBtn;
    }

    private Context  context;
    private List<? extends SearchHistoryListItemInfo> list;

    public void refresh(List<? extends SearchHistoryListItemInfo> list){
        this.list = list;
        this.notifyDataSetChanged();
    }

    public SearchHistoryListAdapter(Context context, List<? extends SearchHistoryListItemInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Callbacks for the row buttons: onClickDelete gets the adapter position of the tapped history
     * row, and clearAllClick fires from the bottom row's button.
     */
    public interface OnButtonClickListener{
        void onClickDelete(int position);
        void clearAllClick();
    }

    OnButtonClickListener mOnButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener l) {
        mOnButtonClickListener = l;
    }

    /* 在Adapter中必须实现 */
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SearchHistoryListItemInfo item = list.get(position);
        if (convertView != null) // 有可重用的view
        {
            holder = (ViewHolder) convertView.getTag(); // 取出holder
            // Reuse is limited to rows built for the same item type, because history and bottom
            // rows use different layouts and holder fields.
            if (item.type != holder.type) // 类型不同，不能重用
                convertView = null;
        }

        if (convertView == null) {
            if (item.type == ListItemType.CONTENT) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_history_item_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.type = item.type;
                holder.name = (TextView) convertView.findViewById(R.id.history_content_tv);
                holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.history_delete_btn);
                // The delete handler is attached to every inflated row. It looks up the listener
                // at click time, so a listener set after inflation is still used.
                if (holder.deleteBtn != null) {
                    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = ((Integer) view.getTag()).intValue();
                            if(mOnButtonClickListener != null) {
                                mOnButtonClickListener.onClickDelete(pos);
                            }
                        }
                    });
                }
                // A focusable button inside a list row stops the row from receiving item clicks,
                // so the button is made non-focusable.
                holder.deleteBtn.setFocusable(false);
            }

            if (item.type == ListItemType.BOTTOM) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_history_bottom_view, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.clearAllBtn = (Button) convertView.findViewById(R.id.histroy_clearall_btn);

                holder.clearAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When no listener is set the adapter clears its own list, which is the
                        // caller's list held by reference, and redraws.
                        if(mOnButtonClickListener != null){
                            mOnButtonClickListener.clearAllClick();
                        }else{
                            list.clear();
                            SearchHistoryListAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else // 有可重用的
        {
            holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder
        }

        if (item.type == ListItemType.CONTENT) {
            // The tag is rewritten on every bind because the click handler is created only once at
            // inflation and a reused row can now stand for another position.
            holder.deleteBtn.setTag(new Integer(position));
            holder.name.setText(item.name);
        }

        return convertView;
    }
}
