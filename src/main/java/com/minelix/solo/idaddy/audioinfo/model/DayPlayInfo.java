/*
 * Payload of the getDayPlay reply, reached through DayPlayInfos.data.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class DayPlayInfo implements Serializable {
    public int day_play;
}
