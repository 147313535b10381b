/*
 * Stand-in for the online audio service SDK's Program (com.ximalaya.ting.android.opensdk.model.live.program),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.live.program;

public class Program {
	private long programId;

	public long getProgramId() {
		return programId;
	}
}
