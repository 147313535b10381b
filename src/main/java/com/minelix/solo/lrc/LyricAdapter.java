/*
 * Feeds lyric sentences to a list as centered text rows, coloring the row at the current index
 * yellow and every other row grey. setLyric and setCurrentSentenceIndex only store values and do
 * not notify the list, so the view redraws only after notifyDataSetChanged or another refresh.
 */
package com.minelix.solo.lrc;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelix.solo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词列表，当前句高亮
 */
public class LyricAdapter extends BaseAdapter
{
	private Context mContext;
	private List<LyricSentence> mLyric = new ArrayList<LyricSentence>();
	/**
	 * -1 matches no row, so nothing is highlighted until an index is set.
	 */
	private int mCurrentSentenceIndex = -1;

	public LyricAdapter(Context context)
	{
		mContext = context;
	}

	/**
	 * null 清空
	 */
	public void setLyric(List<LyricSentence> lyric)
	{
		// The list is kept as passed, not copied, so later changes to it show on the next redraw.
		mLyric = lyric == null ? new ArrayList<LyricSentence>() : lyric;
	}

	public void setCurrentSentenceIndex(int index)
	{
		mCurrentSentenceIndex = index;
	}

	@Override
	public int getCount()
	{
		return mLyric.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mLyric.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are cast back to TextView, which works because every row is created below
		// as one.
		TextView textView = (TextView) convertView;
		if (textView == null)
		{
			textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mContext.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		textView.setText(mLyric.get(position).getContentText());
		// The color is set on every bind because a recycled row may still carry the highlight from
		// its previous position.
		textView.setTextColor(mContext.getResources().getColor(position == mCurrentSentenceIndex ? R.color.yellow : R.color.grey_r));
		return textView;
	}
}
