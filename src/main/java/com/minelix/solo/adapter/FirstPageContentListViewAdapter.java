/*
 * Feeds a ListView of titled items, each row showing a title and an image loaded with Glide from
 * the URL at the same position. The titles list sets the row count, so the image URL list needs an
 * entry at every title position. Both lists are swapped in by reference through the setters, and
 * the row at selectIndex is drawn in the selected state.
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

import java.util.ArrayList;

public class FirstPageContentListViewAdapter extends BaseAdapter{
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * -1 matches no position, so no row shows as selected until this value changes.
	 */
	private int selectIndex=-1;
	public FirstPageContentListViewAdapter(Context context) {
		this.mContext=context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Only swaps the reference; the list view does not redraw until the adapter is notified
	 * elsewhere.
	 */
	public void setTitles(ArrayList<String> titles){
		mTitles=titles;
	}
	public void setImageUrls(ArrayList<String> imageurls){
		mImageUrls=imageurls;
	}
	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a title, so callers must look up mTitles or
		// mImageUrls themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.firstpage_content_list_item, null);
			holder.mImage=(ImageView) convertView.findViewById(R.id.img_list_item);
	        holder.mTitle=(TextView) convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row may still carry the selected state from
		// the position it last showed.
		if(position==selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);
		}
		
        holder.mTitle.setText(mTitles.get(position));
    	// icon_music shows until the image arrives; on a reused row Glide replaces the earlier
    	// request for the same ImageView, so the previous row's image does not land here.
    	Glide.with(mContext).load(mImageUrls.get(position)).placeholder(R.drawable.icon_music).into(holder.mImage);
		return convertView;
	}
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
	}

}
