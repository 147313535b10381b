/*
 * Shows a list of strings where at most one row, the index set with setmCurrentSelect, shows its
 * marker image. getView inflates a row only when none is recycled, keeps the image and text views
 * in a Wrapper stored as the row tag, then sets the text and toggles the image.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.List;

public class SelectListItemImageViewAdapter extends ArrayAdapter<String> {
    private Context mContext = null;
    private List<String> mListData = null;
    private Wrapper wrapper;
    /**
     * -1 matches no position, so no row shows the marker until one is chosen.
     */
    private int mCurrentSelect = -1;

    public SelectListItemImageViewAdapter(
            Context context,
            int resource,
            int textViewResourceId,
            List<String> objects) {
        super(context,0,0,objects);
        mContext = context;
        mListData = objects;
    }

    public void setListData(List<String> list) {
        mListData = list;
    }

    /**
     * Only stores the index; visible rows change when getView next runs, e.g. after
     * notifyDataSetChanged.
     */
    public void setmCurrentSelect(int currentSelect) {
        this.mCurrentSelect = currentSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            row = inflater.inflate(R.layout.list_item_select_imageview, null);
            wrapper = new Wrapper();
            wrapper.mImgview = (ImageView) row.findViewById(R.id.imgview_list_item_select_imageview);
            wrapper.mTvInfo = (TextView) row.findViewById(R.id.tv1_list_item_select_imageview);
            row.setTag(wrapper);
        } else {
            wrapper = (Wrapper) row.getTag();
        }

        wrapper.mTvInfo.setText(mListData.get(position));
        if (mCurrentSelect == position) {
            wrapper.mImgview.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so text stays aligned whether or
            // not a row is selected.
            wrapper.mImgview.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    class Wrapper {
        private ImageView mImgview = null;
        private TextView mTvInfo = null;
    }
}
