/*
 * One category entry, used in AudioInfoCats.cats and AudioContent.cats; a Serializable record of
 * public fields with no logic.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class AudioCatInfo implements Serializable{
    public String cat_name;
    public int cat_id;
    public String cat_icon_url;
    public String cat_group_age_scope;
    public int cat_parent;
    public int cat_count;
}
