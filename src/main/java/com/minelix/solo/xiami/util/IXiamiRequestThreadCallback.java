/*
 * Receives a request's outcome: parsed data or an error code and message.
 */
package com.minelix.solo.xiami.util;

import com.google.gson.JsonElement;

public interface IXiamiRequestThreadCallback {
	public void onResponse(JsonElement data);
	
	public void onFailure(final int errorCode, final String strErrorMessage);
}
