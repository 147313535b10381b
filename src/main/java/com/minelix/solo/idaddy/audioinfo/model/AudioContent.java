/*
 * One audio item, as carried in AudioInfoCats.contents. It nests its categories in cats and its
 * chapters in chapters. AudioCatInfo and AudioChapter are both Serializable, so a whole item can
 * be serialized as long as the list instances themselves are serializable.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;
import java.util.List;

public class AudioContent implements Serializable{
    public String icon;
    public String id;
    public String name;
    public String taxonomys;
    public String author;
    public String performer;
    public String description;
    public String audio_name;
    public String rank;
    public String editor_comment;
    public int age_from;
    public int age_to;
    public String price;
    public int duration;
    public String play_url;
    public String md5_file;
    public int filesize;
    public String lyrics;
    public String audio_id;
    public String audio_filename;
    public String audio_price;
    public String bitrate;
    public String md5;
    public List<AudioCatInfo> cats;
    public List<AudioChapter> chapters;
    public int chapter_count;
    public int has_chapter;
    public int is_multichapter;
}
