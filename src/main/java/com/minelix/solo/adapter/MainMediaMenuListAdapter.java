/*
 * Backs the media-source menu ListView with TagInfo entries from MainMediaActivity, each drawn as
 * an icon, a label and a left indent. Disabled entries are reported through isEnabled so the
 * ListView does not treat them as clickable, and getView also dims them. The list is held by
 * reference, so the caller owns it and its contents are read afresh on each call.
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
import com.minelix.solo.MainMediaActivity;

import java.util.ArrayList;

/**
 * 音源菜单: 每行一个图标和名称，enabled 为 false 的行变灰且不能点
 */
public class MainMediaMenuListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MainMediaActivity.TagInfo> mTagInfoList;

    public MainMediaMenuListAdapter(Context context, ArrayList<MainMediaActivity.TagInfo> tagInfoList) {
        mContext = context;
        mTagInfoList = tagInfoList;
    }

    @Override
    public int getCount() {
        return mTagInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTagInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row instead of treating every
        // row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mTagInfoList.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mainmedia_menulist_item, parent, false);
        }
        MainMediaActivity.TagInfo info = mTagInfoList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_menulist_item);
        TextView text = (TextView) convertView.findViewById(R.id.text_menulist_item);
        icon.setImageResource(info.icon_resId);
        text.setText(info.name);
        // paddingLeft 是尺寸资源 id
        int paddingLeft = info.paddingLeft != 0 ? mContext.getResources().getDimensionPixelSize(info.paddingLeft) : 0;
        // Only left padding changes; the other three are read back so the layout's values stay. It
        // is set on every call because a recycled row still carries the previous entry's indent.
        convertView.setPadding(paddingLeft, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        convertView.setEnabled(info.enabled);
        // Alpha 0.4 dims a disabled row; enabled rows are reset to 1 because recycled views keep
        // their old alpha.
        convertView.setAlpha(info.enabled ? 1f : 0.4f);
        return convertView;
    }
}
