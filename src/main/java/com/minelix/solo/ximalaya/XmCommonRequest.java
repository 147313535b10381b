/*
 * Uploads play records to two fixed HTTP endpoints. The setters on the shared instance store
 * client identity values in static fields. Each upload copies those values into the caller's
 * params and then starts an XmRequestThread that posts the params as the body. The thread's JSON
 * is decoded into Result with a shared Gson. Success and failure are passed to an ExecutorDelivery
 * built on a Handler for the main looper.
 */
package com.minelix.solo.ximalaya;

import android.os.Handler;
import android.os.Looper;

import com.minelix.library.dilivery.ExecutorDelivery;
import com.minelix.library.dilivery.IDataCallback;
import com.minelix.solo.ximalaya.data.Result;
import com.minelix.solo.ximalaya.util.XmRequestThread;
import com.google.gson.Gson;

import java.util.HashMap;

public class XmCommonRequest {
	private final String TAG = "XmCommonRequest";
	private static XmCommonRequest singleton;
    protected static Gson mGson = new Gson();
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private static ExecutorDelivery delivery = new ExecutorDelivery(mHandler);
    /**
     * These static values are shared by every instance and both upload methods. The setters must
     * run before an upload, or the params get null values.
     */
    private static String app_key;
    private static String pack_id;
    private static String device_id;
    private static String sdk_version;
    private static String client_os_type;

    /**
     * 构造方法
     */
    public XmCommonRequest() {
    	
	}
	
	/**
	 * 获取共用的XmCommonRequest实例
	 */
	public static XmCommonRequest getInstance() {
		// Creates the instance once, with a double check under the class lock. The constructor is
		// public, so other instances can still be made, but they share the same static settings.
		if (singleton == null) {
			synchronized (XmCommonRequest.class) {
				if (singleton == null) {
					singleton = new XmCommonRequest();
				}
			}
	    }
		return singleton;
	}
	
	public void setAppkey(String app_id){
	    app_key = app_id;
	}

	public void setClientOsType(String os_type){
	   client_os_type = os_type;
	}

	public void setDeviceId(String id) {
	   device_id = id;
	}

	public void setPackId(String id) {
	    pack_id = id;
	}

	public void setSdkVersion(String version){
	   sdk_version = version;
	}
	
	/**
     * 喜马拉雅声音播放记录上传接口
     * @param params 上传参数
     * @param callback 回调
     */
    public static void uploadTrackData(HashMap<String, Object> params, IDataCallback<Result> callback) {
        // Writes into the caller's map, which must be non-null. The map gains these five keys, and
        // an existing key with the same name is overwritten.
        params.put("app_key", app_key);
        params.put("pack_id", pack_id);
        params.put("device_id", device_id);
        params.put("sdk_version", sdk_version);
        params.put("client_os_type", client_os_type);
        // Sends no query and no headers; the params become the POST body.
        XmRequestThread mXmCommonRequest = new XmRequestThread("http://play.ximalaya.com/openapi/tracks/record", null, true, null, params) {
    		@Override
    		public void onProcessJsonString(String strJson) {
    			Result response = mGson.fromJson(strJson, Result.class);
				delivery.postSuccess(callback, response);
    		}

    		@Override
			public void onFailure(final int errorCode, final String strErrorMessage) {
    			delivery.postError(errorCode, strErrorMessage, callback);
			}
    	};
    	mXmCommonRequest.start();
    }
    
    /**
     * 喜马拉雅电台播放记录上传接口
     * @param params 上传参数
     * @param callback 回调
     */
    public static void uploadRadioData(HashMap<String, Object> params, IDataCallback<Result> callback) {
        // Follows the same flow as uploadTrackData and differs only in the endpoint path.
        params.put("app_key", app_key);
        params.put("pack_id", pack_id);
        params.put("device_id", device_id);
        params.put("sdk_version", sdk_version);
        params.put("client_os_type", client_os_type);
        XmRequestThread mXmCommonRequest = new XmRequestThread("http://play.ximalaya.com/openapi/live/record", null, true, null, params) {
    		@Override
    		public void onProcessJsonString(String strJson) {
    			Result response = mGson.fromJson(strJson, Result.class);
				delivery.postSuccess(callback, response);
    		}

    		@Override
			public void onFailure(final int errorCode, final String strErrorMessage) {
    			delivery.postError(errorCode, strErrorMessage, callback);
			}
    	};
    	mXmCommonRequest.start();
    }
}
