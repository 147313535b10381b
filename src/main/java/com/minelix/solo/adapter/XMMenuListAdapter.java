/*
 * Supplies rows for an Android list from two parallel string lists, showing a title and a
 * Glide-loaded image for each position. Callers fill the lists through setTitles and setImageUrls,
 * and the row count follows the titles alone. Each row is inflated once and then recycled, with
 * its child views cached in a ViewHolder kept in the view's tag.
 */
package com.minelix.solo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minelix.solo.R;
import com.minelix.solo.fragment.BaseSupportFragment;

import java.util.ArrayList;

public class XMMenuListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> mTitles = new ArrayList<String>();
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private int selectIndex = -1;
    private BaseSupportFragment mContext;

    public XMMenuListAdapter(BaseSupportFragment context){
        this.mContext = context;
        // The inflater comes from the fragment's activity, so the fragment must already be
        // attached when the adapter is created.
        mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setTitles(ArrayList<String> titles){
        this.mTitles = titles;
    }

    public void setImageUrls(ArrayList<String> urls){
        this.mImageUrls = urls;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    /**
     * Returns the position itself rather than the title at that position.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.xm_menulist_item, null);

            holder.mImage = view.findViewById(R.id.img_list_item);
            holder.mTitle = view.findViewById(R.id.text_list_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Only the row at selectIndex is marked selected; with its initial value of -1 no row
        // matches.
        if(i == selectIndex){
            view.setSelected(true);
        }else {
            view.setSelected(false);
        }
        holder.mTitle.setText(mTitles.get(i));
        // The URL list is read at the same position as the title, so it needs at least as many
        // entries as mTitles.
        Glide.with(mContext).load(mImageUrls.get(i)).placeholder(R.drawable.icon_xm_menu_list_default).into(holder.mImage);
        return view;
    }
    private static class ViewHolder{
        private ImageView mImage;
        private TextView mTitle;
    }

}
