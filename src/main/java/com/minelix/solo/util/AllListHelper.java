/*
 * Copies the playlists of an AllList into a new ArrayList, and returns an empty list when the
 * AllList is null.
 */
package com.minelix.solo.util;

import com.minelix.library.mpd.data.AllList;

import java.util.ArrayList;

public class AllListHelper {
    public static ArrayList<String> getValidPlaylist(AllList allList){
        ArrayList<String> arrayList = new ArrayList<String>();
        if(allList != null) {
            for (String item : allList.playlists) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }
}
