/*
 * Stand-in for the online audio service SDK's ProgramList (com.ximalaya.ting.android.opensdk.model.live.program),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.live.program;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class ProgramList extends XimalayaResponse {
	private List<Program> programList;

	public List<Program> getmProgramList() {
		return programList;
	}
}
