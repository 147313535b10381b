/*
 * One chapter of an AudioContent, held in its chapters list; a Serializable record of public
 * fields with no behaviour.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class AudioChapter implements Serializable{
    public String chapter_id;
    public String name;
    public int order_no;
    public int duration;
    public String play_url;
    public String md5;
    public int filesize;
    public String lyrics;
    public int status;
    public int free;
}
