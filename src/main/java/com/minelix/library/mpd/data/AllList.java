/*
 * Sorts the entries of an MPD directory listing into three lists by key. The file, playlist and
 * directory values each go to their own list in arrival order, and any other key is ignored.
 * toString prints the file count, then the files, then the playlists.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.util.ArrayList;

/**
 * 返回mpd中目录下的内容。 
 *
 */
public class AllList extends MpdResponse {
    
    public ArrayList<String> files=new ArrayList<String>();
    public ArrayList<String> playlists=new ArrayList<String>();
    public ArrayList<String> directorys=new ArrayList<String>();

    public boolean valid=true;
    @Override
    public boolean parse(String key, String value) {
        // Only a null key fails; unknown keys still return true, so parsing continues.
        if (key == null) {
            return false;
        }

        if (key.compareTo("file") == 0) {
            files.add(value);
        }else if (key.compareTo("playlist") == 0) {
            playlists.add(value);
        }else if (key.compareTo("directory") == 0) {
            directorys.add(value);
        }
        return true;
    }

    /**
     * Each size is at least zero, so this is true for an empty listing too.
     */
    public boolean isValid() {
        return (directorys.size()>=0 ||playlists.size()>=0 || files.size()>=0)?true:false;
    }

    public String toString() {
        String all = "AllList=[\n";
        all += "size:"+ files.size() +"\n";
        all+="]\n";
        all+="[file=\n";
        for ( String file : files) {
            all += file + "\n";
        }
        all+="]\n";
        all+="[playlists=\n";
        for ( String list : playlists) {
            all += list + "\n";
        }
        all+="]";
        return all;
    }
    
}
