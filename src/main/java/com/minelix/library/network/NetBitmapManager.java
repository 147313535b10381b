/*
 * Runs image downloads one at a time. tryDownload queues a request, and checkAndDownload starts a
 * single worker thread while mIsDownloadLocked is held. The worker looks in a URL-keyed cache of
 * soft-referenced bitmaps and not-found markers, fetches over HTTP when the cache has nothing, and
 * records the result. Listener callbacks are posted to the main thread through
 * NetBitmapExecutorDelivery. When the worker ends, it releases the lock and posts checkAndDownload
 * to the main looper, so the next queued request starts.
 */
package com.minelix.library.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

public class NetBitmapManager{

	/**
	 * Only gates the log written when a delivery has no listener.
	 */
	public static final boolean DEBUG = true;
	
   private static final String TAG = "NetBitmapManager";
   private static NetBitmapManager mSingleton;
   private static NetBitmapExecutorDelivery mExecutorDelivery;
   /**
    * Bound to the main looper, so every posted listener callback and every queue re-check run on
    * the UI thread.
    */
   public static Handler mHandler = new Handler(Looper.getMainLooper());   
 
   /**
    * Keyed by URL string. A failed URL is stored with notFound set, so later requests for it skip
    * the network. A bitmap is held softly, so the garbage collector may clear it under memory
    * pressure.
    */
   private HashMap<String, CacheInfo> mDrawableCache = new HashMap<String, CacheInfo>();

   /**
    * First in, first out. A duplicate URL gets its own pass, and the later pass is normally
    * answered from the cache.
    */
   Queue<NetBitmapInfo> mListNetBitmapInfo = new LinkedList<NetBitmapInfo>();
   /**
    * Set while a worker thread is running, so a second download cannot start until that worker
    * clears it.
    */
   private boolean mIsDownloadLocked = false;
   
   /**
    * Timeouts are in milliseconds and are read when a worker opens its connection, so a change
    * affects only downloads that connect afterward.
    */
   private int mConnectTimeOut = 5000;
   private int mReadTimeOut = 5000;
   
   public static NetBitmapManager getInstance(){
	   if(mSingleton == null){
		   mSingleton = new NetBitmapManager();
		   // The delivery helper is created only here, and worker threads post every result
		   // through it.
		   mExecutorDelivery = mSingleton.new NetBitmapExecutorDelivery(mHandler);
	   }
	   return mSingleton;
   }

   /**
    * Polls the next request under the lock and releases the lock at once if the queue is empty.
    * The started callback is invoked directly on the calling thread rather than posted.
    */
   private void checkAndDownload(){
	   if(!mIsDownloadLocked){
		   mIsDownloadLocked = true;
		   NetBitmapInfo info = mListNetBitmapInfo.poll();
		   Log.d(TAG, "queue poll="+info);
		   if(info != null){
			   // 开始下载
			   if(info.getListener() != null)
				   info.getListener().onNetBitmapDownloadStarted(info);
			   // The worker now owns the lock until the end of its run.
			   new GetUrlBitmapThread(mHandler, info).start();
		   }else{
			   mIsDownloadLocked = false;
		   }
	   }
   }
   
   public void tryDownload(NetBitmapInfo info){
		   Log.d(TAG, "queue offer="+info);
		   mListNetBitmapInfo.offer(info);
		   // If a download is already running, this request waits until that worker's posted
		   // re-check picks it up.
		   checkAndDownload();
   }
   
   public void clear(){
		   // Drops pending requests only; a download already running still finishes and notifies
		   // its listener.
		   mListNetBitmapInfo.clear();
   }
   
   public void setConnectTimeout(int timeoutMilliSecond){
	   this.mConnectTimeOut = timeoutMilliSecond;
   }
   
   public int getConnectTimeout(){
	   return mConnectTimeOut;
   }
   
   public void setReadTimeout(int timeoutMilliSecond){
	   this.mReadTimeOut = timeoutMilliSecond;
   }
   
   public int getReadTimeout(){
	   return mReadTimeOut;
   }
   
   class GetUrlBitmapThread extends Thread{

	   public static final int MSG_GetUrlBitmap = 1;
	   
	   Handler mHandlerGetUrlBirmap;
	   NetBitmapInfo mNetBitmapInfo;
	   
	   public GetUrlBitmapThread(Handler handler, NetBitmapInfo info){
		   mHandlerGetUrlBirmap = handler;
		   mNetBitmapInfo = info;
	   }
	   
	   public void run(){
		   String url = mNetBitmapInfo.getUrl();
		   CacheInfo ci = mDrawableCache.get(url);
		   // A URL cached as not found is reported immediately, without a network call.
		   if(ci != null && ci.notFound){
			   mExecutorDelivery.postNotFound(mNetBitmapInfo.getListener(), mNetBitmapInfo);  
		   }else{
			   // If the garbage collector has cleared the soft reference, get() returns null and
			   // the image is downloaded again.
			   Bitmap cached = (ci != null && ci.bitmap != null) ? ci.bitmap.get() : null;
			   if(cached != null){
				   mNetBitmapInfo.setBitmap(cached);
				   mExecutorDelivery.postDownloaded(mNetBitmapInfo.getListener(), mNetBitmapInfo);  
			   }else{
				   Bitmap bitmap = getBitmapFromUrl(url);
				   mNetBitmapInfo.setBitmap(bitmap);
				   if(bitmap == null)
					   mExecutorDelivery.postNotFound(mNetBitmapInfo.getListener(), mNetBitmapInfo);  
				   else
					   mExecutorDelivery.postDownloaded(mNetBitmapInfo.getListener(), mNetBitmapInfo);  
				   // Failures are cached too: a null bitmap is stored with notFound set to true,
				   // so a second request for the same URL goes straight to postNotFound.
				   mDrawableCache.put(url, new CacheInfo(new SoftReference<Bitmap>(bitmap), bitmap == null));
			   }
		   }
		   
		   // The lock is cleared on the worker thread, but the re-check is posted, so
		   // checkAndDownload itself runs on the main thread.
		   mIsDownloadLocked = false;
		   mHandler.post(new Runnable() { // after net finish, check net download queue
				
				@Override
				public void run() {
					checkAndDownload();
				}
			});
	   }
	   
       /**
        * Returns null on any failure: a malformed URL leaves url null, so openConnection throws
        * and the generic catch handles it. Read errors, undecodable data and OutOfMemoryError also
        * end in null.
        */
       public Bitmap getBitmapFromUrl(String urlString) {
           Bitmap bitmap = null;
           URL url = null;
           try {
               url = new URL(urlString);
           } catch (MalformedURLException e) {
               e.printStackTrace();
           } catch (Exception e) {
               e.printStackTrace();
           }
           HttpURLConnection con = null;
           InputStream is = null;
           try {
               con = (HttpURLConnection) url.openConnection();
               if(con != null){
            	   con.setUseCaches(true);
            	   con.setConnectTimeout(mConnectTimeOut);
            	   con.setReadTimeout(mReadTimeOut);
               }
               con.setDoInput(true);
               con.connect();
               is = con.getInputStream();
               // decodeStream yields null when the response body is not a decodable image.
               bitmap = BitmapFactory.decodeStream(is);
               is.close();
           } catch (IOException e) {
               e.printStackTrace();
           } catch (OutOfMemoryError e) {
               e.printStackTrace();
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               // Runs on every path, so the connection is released even when connect or decode
               // throws.
               if(is != null){
                   try {
                       is.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               if(con != null)
                   con.disconnect();
           }
           return bitmap;
       }
   }
   
   class CacheInfo{
  	   /**
  	    * Holds a soft reference whose bitmap is null for a not-found entry.
  	    */
  	   public SoftReference<Bitmap> bitmap;
  	   public boolean notFound;
  	   
  	   public CacheInfo(SoftReference<Bitmap> bitmap, boolean notFound){
  		   this.bitmap = bitmap;
  		   this.notFound = notFound;
  	   }
	}
   
   class NetBitmapExecutorDelivery {

	   private final Executor mResponsePoster;

       /**
        * Creates a new response delivery interface.
        * @param handler {@link Handler} to post responses on
        */
       public NetBitmapExecutorDelivery(final Handler handler) {
           // Turns each delivery into a handler post, so callbacks arrive on the handler's thread
           // in the order they were posted.
           mResponsePoster = new Executor() {
               @Override
               public void execute(Runnable command) {
                   handler.post(command);
               }
           };
       }

       /**
        * The codes 0, 1 and 2 select downloaded, started and not found in
        * ResponseDeliveryRunnable.run.
        */
       public <T extends NetBitmapInfo> void postDownloaded(NetBitmapDownloadListener c, T t) {
           mResponsePoster.execute(new ResponseDeliveryRunnable(0, t, c));
       }
	   
       public <T extends NetBitmapInfo> void postDownloadStarted(NetBitmapDownloadListener c, T t) {
           mResponsePoster.execute(new ResponseDeliveryRunnable(1, t, c));
       }

       public <T extends NetBitmapInfo> void postNotFound(NetBitmapDownloadListener c, T t) {
           mResponsePoster.execute(new ResponseDeliveryRunnable(2, t, c));
       }

       /**
        * A Runnable used for delivering network responses to a listener on the
        * main thread.
        */
       @SuppressWarnings("rawtypes")
	   private class ResponseDeliveryRunnable<T extends NetBitmapInfo> implements Runnable {
           private NetBitmapDownloadListener callback;
           /** post code: 0-downloaded, 1-downloadStarted, 2-notFound */
           private int postCode;
           private T t;

           @SuppressWarnings("unchecked")
		public ResponseDeliveryRunnable(int postCode, T t, NetBitmapDownloadListener c) {
               this.postCode = postCode;
               this.callback = c;
               this.t = t;
           }

           @SuppressWarnings("unchecked")
		@Override
           public void run() {
               // A request without a listener is simply dropped here.
               if (callback == null) {
            	   if(DEBUG) Log.e(TAG, "Delivery callback empty");
                   return;
               }
               
               if(postCode == 0)
            	   callback.onNetBitmapDownloaded(t);
               else if(postCode == 1)
            	   callback.onNetBitmapDownloadStarted(t);
               else if(postCode == 2)
            	   callback.onNetBitmapNotFound(t);
           }

       }
   }

}
