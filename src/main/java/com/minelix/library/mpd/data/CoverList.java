/*
 * Splits a response holding several covers into Cover objects. A Type line starts a new Cover, and
 * every other line, including the Data payload read from the stream, goes to the most recent one.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.io.InputStream;
import java.util.ArrayList;

public class CoverList extends MpdResponse {
    private static final String TAG = "CoverList";

    
    public ArrayList<Cover> mList=new ArrayList<Cover>();

    @Override
    public boolean parse(String key, String value, InputStream inputStream) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("Type") == 0) {
            Cover cover = new Cover();
            if (!cover.parse(key, value, inputStream)) {
                return false;
            }
            mList.add(cover);
        }else {
            // Lines arriving before any Type line go to a fresh Cover, so they are not dropped.
            if (mList.size() == 0) {
                mList.add(new Cover());
            }
            Cover cover = mList.get(mList.size() - 1);
            return cover.parse(key, value, inputStream);
        }

        return true;
    }
}
