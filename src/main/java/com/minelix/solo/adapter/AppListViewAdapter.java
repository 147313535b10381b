/*
 * Fills a plain list with an icon and a title per row. The rows are built from two parallel lists:
 * titles decide the row count, and image resource ids are read at the same positions. Views are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.ArrayList;

public class AppListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * mImageIds must hold at least as many entries as mTitles, or getView fails at the first
     * position it lacks.
     */
    private ArrayList<String> mTitles = new ArrayList<String>();
    private ArrayList<Integer> mImageIds = new ArrayList<Integer>();

    private int selectIndex = -1;
    public AppListViewAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for shown rows to
     * change.
     */
    public void setTitles(ArrayList<String> titles) {
        mTitles = titles;
    }
    
    public void setImageIds(ArrayList<Integer> resId) {
        mImageIds = resId;
    }
    
    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the title or the image id.
        return (Object)position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;  
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.app_list_item, null);
            holder.mImage = (ImageView)convertView.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView)convertView.findViewById(R.id.text_list_item);
            convertView.setTag(holder);
        } else {
             holder = (ViewHolder)convertView.getTag();
        }
        
        // The selected state is set on every bind, because a recycled view may still carry the
        // state of the row it last showed. With selectIndex at -1 no row matches.
        if (position == selectIndex) {
            convertView.setSelected(true);
        }   else {
            convertView.setSelected(false);
        }
        
        holder.mTitle.setText(mTitles.get(position));
        holder.mImage.setImageResource(mImageIds.get(position));
        
        
        return convertView;
    }
    
    private static class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
    }

}
