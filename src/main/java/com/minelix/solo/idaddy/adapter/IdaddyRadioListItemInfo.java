/*
 * Carries the data for one radio-list row. It adds a cover URL, play URL, net song id, program
 * schedule id, aritst, intro and play count text to the name and type inherited from
 * CoverListItemInfo. The radio adapter shows the name, cover, intro and play count.
 */
package com.minelix.solo.idaddy.adapter;

import android.graphics.drawable.Drawable;

import com.minelix.solo.adapter.CoverListItemInfo;

/**
 * 电台 列表项信息
 */
public class IdaddyRadioListItemInfo extends CoverListItemInfo {

	public String coverUrl;
	public int program_schedule_id;
	public String aritst;
	public String intro;
	public String playCount;
	public String playUrl;
	public long netSongId;

	
	/**
	 * Only this constructor sets the fields declared here. icon goes to the superclass, and
	 * programid is stored in program_schedule_id. The other constructors leave these fields null
	 * or 0.
	 */
	public IdaddyRadioListItemInfo(String name, String aritst, Drawable icon, String playCount, String intro, String coverurl, String
			playurl, long netsongid,
								   int programid) {
		super(name, icon);
		this.aritst = aritst;
		this.playCount = playCount;
		this.intro = intro;
		this.coverUrl = coverurl;
		this.playUrl = playurl;
		this.netSongId = netsongid;
		this.program_schedule_id = programid;
	}


	public IdaddyRadioListItemInfo() {
		super();
	}

    public IdaddyRadioListItemInfo(String name) {
        super(name);
    }

	public IdaddyRadioListItemInfo(int total) {
		super(total);
	}
	
}
