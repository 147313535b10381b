/*
 * Holds one shared Gson and checks whether a parsed API response carries usable data; the Xiami
 * request thread uses both to decode and validate each result.
 */
package com.minelix.solo.xiami.util;

import com.minelix.solo.xiami.data.XiamiApiResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class RequestManager {
	private static RequestManager instance;
	
	public static RequestManager getInstance() {
		if(instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}
	
	private Gson mGson;
	
	public Gson getGson() {
		return mGson;
	}
	
	public RequestManager() {
		super();
		mGson = new Gson();
	}
	
	/**
	 * Returns true only when the response exists, its state is 0, and its data is present and not
	 * JSON null; anything else gives false.
	 */
	public boolean isResponseValid(XiamiApiResponse response) {
		boolean isValid = false;
		if(response == null) {
			return isValid;
		}
		if(response.getState() == 0) {//数据正常
			JsonElement data = response.getData();
			if(data != null && !data.isJsonNull()) {
				isValid = true;
			}
		}
		return isValid;
	}
}
