/*
 * Holds two extra fields of an item, a type string and a program schedule id, and is Serializable;
 * with Gson the id is written and read under the JSON key "program_schedule_id" and the type under
 * "type", and the constructor or setters can change either.
 */
package com.minelix.library.mpd.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XimalayaExtra implements Serializable {

    public final static String TYPE_TRACK = "track";
    public final static String TYPE_RADIO = "radio";

    @SerializedName("program_schedule_id")
    private long programScheduleId;

    private String type;

    public XimalayaExtra(String type, long programScheduleId) {
        this.programScheduleId = programScheduleId;
        this.type = type;
    }
    public long getProgramScheduleId() {
        return programScheduleId;
    }

    public void setProgramScheduleId(long programScheduleId) {
        this.programScheduleId = programScheduleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
