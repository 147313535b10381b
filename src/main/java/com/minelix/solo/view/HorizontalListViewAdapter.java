/*
 * Feeds a horizontal list with one row per title, inflating a layout with an image and a text view
 * and filling only the text. setTitles replaces the list and setSelectIndex marks one position as
 * selected. Neither calls notifyDataSetChanged, so the list shows the change only when it next
 * rebinds its rows.
 */
package com.minelix.solo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> mTitles = new ArrayList<String>();;
    private int selectIndex = -1;
	
	
	public HorizontalListViewAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	
	public void setTitles(ArrayList<String> titles) {
		mTitles = titles;
	}
	
	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the title, so item lookups yield an Integer.
		return position;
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
			convertView = mInflater.inflate(
					R.layout.horizontal_list_item, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.img_list_item);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.text_list_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views keep their previous selected state, so it is reset on every bind. The
		// default of -1 matches no position.
		if(position == selectIndex)
		{
			convertView.setSelected(true);
		}
		else
		{
			convertView.setSelected(false);
		}
		holder.mTitle.setText(mTitles.get(position));
		return convertView;
	}
	
	public void setSelectIndex(int i){
		selectIndex = i;
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
	}

}
