/*
 * Maps list positions to index sections by the first character of each SortModel's sort letters.
 */
package com.minelix.dms500;

import android.widget.BaseAdapter;

import com.minelix.library.sortlistview.SortModel;

/**
 * 可支持排序的Adapter
 */
public abstract class AbsSortableListAdapter extends BaseAdapter {

    public int getSectionForPosition(int position) {
        // Uses the character code as the section, without upper-casing.
        return ((SortModel) getItem(position)).getSortLetters().charAt(0);
    }

    /**
     * Returns the first item whose upper-cased initial equals section, otherwise the item after
     * the last smaller initial, clamped to the end. With initials A, C, D, section 'B' gives 1 and
     * 'Z' gives 2; an empty list gives -1.
     */
    public int getPositionForSection(int section) {
        int temp = -1;
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((SortModel) getItem(i)).getSortLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar < section)
                temp =  i;
            if (firstChar == section)
                return i;
        }
        temp++;
        if (temp < getCount())
            return temp;
        else
            return temp - 1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


    public Object[] getSections() {
        return null;
    }
}
