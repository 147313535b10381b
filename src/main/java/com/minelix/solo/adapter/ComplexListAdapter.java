/*
 * Maps rows to alphabet sections for sortable list adapters, using the first sort letter of
 * CONTENT and INDEX items. TOP and BOTTOM rows are skipped in both directions.
 */
package com.minelix.solo.adapter;

import com.minelix.dms500.AbsSortableListAdapter;

public abstract class ComplexListAdapter extends AbsSortableListAdapter {

	@Override
	public int getSectionForPosition(int position) {
		
        ComplexListItemInfo info = (ComplexListItemInfo)getItem(position);
        if (info.type == ListItemType.CONTENT
                || info.type == ListItemType.INDEX) {
            // The section is the char code of the first sort letter, taken without upper-casing.
            // Other row kinds return section 0.
            return info.getSortLetters().charAt(0);
        }
        return 0;
	}
	
    @Override
    public int getPositionForSection(int section) {
        int lastIndex = -1;
        for (int i = 0; i < getCount(); i++) {
            ComplexListItemInfo info = (ComplexListItemInfo)getItem(i);
            if (info.type == ListItemType.CONTENT
                    || info.type == ListItemType.INDEX) {
                char firstChar = info.getSortLetters().toUpperCase().charAt(0);
                // lastIndex ends at the last row whose letter sorts before the wanted section.
                if (firstChar < section) {
                    lastIndex = i;
                }
                if (firstChar == section) {
                    return i;
                }
            }
        }
        // If no row has the letter, the answer is the row after the last smaller one, kept within
        // the list. For letters A, C, D at rows 0 to 2, section 'B' gives 1, and section 'E' gives
        // 2. An empty list gives -1.
        if (lastIndex + 1 < getCount()) {
            return lastIndex + 1;
        }
        return lastIndex;
    }
}
