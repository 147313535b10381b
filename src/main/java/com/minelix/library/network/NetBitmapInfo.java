/*
 * Carries one image request: the URL to fetch, an optional download listener and caller tag, and
 * the decoded bitmap once a download has filled it in.
 */
package com.minelix.library.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.minelix.library.text.Str;

public class NetBitmapInfo{
    
	private static final String TAG = "NetBitmapInfo";
	
	private Bitmap bitmap;
	private String url;
	private Object tag;
	private NetBitmapDownloadListener mNetBitmapDownloadListener;
	
	public NetBitmapInfo(){
		
	}
	
	public NetBitmapInfo(String url){
		this.url = url;
	}
	
	public NetBitmapInfo(String url, NetBitmapDownloadListener l){
		this.url = url;
		mNetBitmapDownloadListener = l;
	}
	
	public void setListener(NetBitmapDownloadListener l){
		mNetBitmapDownloadListener = l;
	}
	
	public NetBitmapDownloadListener getListener(){
		return mNetBitmapDownloadListener;
	}
	
	/**
	 * A request counts as valid only when Str.isEmpty rejects the URL as empty.
	 */
	public boolean isValid(){
		if(Str.isEmpty(url))
			return false;
		return true;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public Drawable getDrawable(){
		// Returns null until a bitmap has been set, for instance after a failed download sets it
		// to null.
		if(bitmap == null)
			return null;
		Drawable drawable = new BitmapDrawable(bitmap);  
		// The bounds are set to the intrinsic size so callers can draw the drawable without sizing
		// it first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
	
	public String getUrl(){
		return url;
	}

	public void setTag(Object obj){
		tag = obj;
	}
	
	public Object getTag(){
		return tag;
	}
}
