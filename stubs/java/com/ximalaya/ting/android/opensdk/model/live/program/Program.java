/*
 * Stand-in for the online audio service SDK's Program (com.ximalaya.ting.android.opensdk.model.live.program),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.live.program;

public class Program {
	private long programId;

	public long getProgramId() {
		return programId;
	}
}
