/*
 * Collects genre names from MPD key/value lines. Each Genre line adds its value in arrival order,
 * keeping duplicates; other keys are skipped.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.util.ArrayList;

public class GenreList extends MpdResponse {
    
    public ArrayList<String> list=new ArrayList<String>();

    public boolean valid=true;
    @Override
    public boolean parse(String key, String value) {
        
        // A null key is the only input rejected; unknown keys report success.
        if (key == null) {
            return false;
        }
        if(key.compareTo("Genre")==0
                ){
            list.add(value);
        }
        return true;
    }

    /**
     * A size is never negative, so this reports true even when no Genre line arrived.
     */
    public boolean isValid() {
        return list.size()>=0?true:false;
    }

    public String toString() {
        String all = "GenreList=[\n";
        all += "size:"+ list.size() +"\n";
        all+="]\n";
        return all;
    }
    
}
