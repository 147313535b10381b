/*
 * Collects library counters and timing totals from key/value pairs, one per parse call, and
 * returns false for keys it does not recognise. The count and time fields fall back to 0 on a
 * malformed number, while updating_db falls back to -1.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Stats implements Serializable {
    public int artistsNumber;
    public int albumsNumber;
    public int songsNumber;
    public long updatedTime;
    public long dbPlayTime;
    public long dbUpdateTime = 0;
    public long playedTime;
    public int updating_db = -1;

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("artists") == 0) {
            artistsNumber = Utils.toInt(param, 0);
        } else if (cmd.compareTo("albums") == 0) {
            albumsNumber = Utils.toInt(param, 0);
        } else if (cmd.compareTo("songs") == 0) {
            songsNumber = Utils.toInt(param, 0);
        } else if (cmd.compareTo("uptime") == 0) {
            // The "uptime" value is stored in updatedTime; a malformed number stores 0.
            updatedTime = Utils.toLong(param, 0);
        } else if (cmd.compareTo("db_playtime") == 0) {
            dbPlayTime = Utils.toLong(param, 0);
        } else if (cmd.compareTo("db_update") == 0) {
            dbUpdateTime = Utils.toLong(param, 0);
        } else if (cmd.compareTo("playtime") == 0) {
            playedTime = Utils.toLong(param, 0);
        } else if (cmd.compareTo("updating_db") == 0) {
            // updating_db starts at -1 and is set back to -1 when the value is malformed, so -1
            // marks "no usable value" rather than a parsed number.
            updating_db = Utils.toInt(param, -1);
        } else {
            return false;
        }
        return true;
    }
}
