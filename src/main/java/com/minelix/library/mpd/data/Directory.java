/*
 * Holds one directory entry parsed from key/value lines. The directory key sets the path and
 * derives its last segment as the name, and Last-Modified stores the time as text.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

public class Directory extends MpdResponse {
    
    public Directory() {
        super();
        directory=null;
        modeifiedtime=null;
    }
    public Directory(String directory,String directoryName) {
        super();
        this.directory=directory;
        this.directoryName=directoryName;
    }
    public  String directory;
    public  String directoryName;
    String modeifiedtime;

    @Override
    public boolean parse(String key, String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if(key.compareTo("directory")==0){
            directory = value;
            // Keeps the text after the last slash: music/rock gives rock. A path without a slash
            // is kept whole, since lastIndexOf returns -1.
            directoryName=directory.substring(directory.lastIndexOf("/")+1);
        }else if (key.compareTo("Last-Modified") == 0) {
            modeifiedtime = value;
        }else {
          // Unlike the list responses, an unknown key fails the parse.
          return false;
        }
        return true;
    }
    public String toString(){
        return "Directory="+directory+"\n";
        
    }
    
}
