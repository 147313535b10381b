/*
 * Reply type of getDayPlay, holding a return code, a message and a DayPlayInfo.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class DayPlayInfos implements Serializable{
    public int retcode;
    public String msg;
    public DayPlayInfo data;
}
