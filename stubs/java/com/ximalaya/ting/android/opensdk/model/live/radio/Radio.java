/*
 * Stand-in for the online audio service SDK's Radio (com.ximalaya.ting.android.opensdk.model.live.radio),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class Radio {
	private String radioName;
	private long radioPlayCount;
	private String programName;
	private String coverUrlLarge;
	private String rate64AacUrl;
	private String rate24AacUrl;
	private long dataId;
	private long scheduleID;
	private String radioDesc;

	public String getRadioName() {
		return radioName;
	}

	public long getRadioPlayCount() {
		return radioPlayCount;
	}

	public String getProgramName() {
		return programName;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public String getRate64AacUrl() {
		return rate64AacUrl;
	}

	public String getRate24AacUrl() {
		return rate24AacUrl;
	}

	public long getDataId() {
		return dataId;
	}

	public long getScheduleID() {
		return scheduleID;
	}

	public String getRadioDesc() {
		return radioDesc;
	}
}
