/*
 * Reads a "version" value into a major number, a minor number and the trailing text: "3.12 build"
 * gives 3, 12 and "build". Without a dot, "7" gives 7, -1 and an empty string. Other keys return
 * true unchanged.
 */
package com.minelix.dms500.mpc;

import com.minelix.library.basis.Log;

import java.io.Serializable;

public class Version implements Serializable {
    public int versionMajor;
    public int versionSub;
    public String date;

    public boolean parse(String cmd, String param) {
        if (cmd == null) return false;
        if (cmd.compareTo("version") == 0) {
            int index1 = param.indexOf(".");
            if (index1 < 0) index1 = param.length();
            versionMajor = Utils.toInt(param.substring(0, index1).trim(),-1);
            int index2 = param.indexOf(" ",index1);
            if (index2 < 0) index2 = param.length();
            versionSub = Utils.toInt(param.substring(Math.min(index1+1, index2),index2),-1);
            date = param.substring(index2).trim();
            Log.d("Version", String.format("version=%d.%d", versionMajor, versionSub));
            Log.d("Version", String.format("date=%s", date));
        }
        return true;
    }
}
