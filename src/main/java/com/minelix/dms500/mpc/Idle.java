/*
 * Parks a connection in the server's idle wait and turns each reported change into an Android
 * broadcast. runIdleCommand sends one idle command while holding the connection lock, then reads
 * lines until OK. Each "changed" pair sends the action com.minelix.solo.mpc.MPD_IDLE, with the
 * subsystem name in IDLE_EVENT. IDLE lists the subsystem names, and tocmd maps text to them.
 */
package com.minelix.dms500.mpc;

import android.content.Context;
import android.content.Intent;

import com.minelix.library.basis.Log;

import java.io.IOException;

public class Idle extends Connection {
	
	public enum IDLE {
		none,
		database,
		stored_playlist,
		playlist,
		player,
		mixer,
		output,
		options,
		sticker,
		update,
		subscription,
		message,
		neighbor,
		mount,
		dms_source,
		dms_volume,
		dms_SRC,
		dms_tube,
		dms_rate,
		dms_bluetooth;
		/**
		 * Unknown or null names give none instead of throwing.
		 */
		public static IDLE tocmd(String cmd) {
			try {
				return IDLE.valueOf(cmd);
			} catch (Exception ex) {
			}
			return IDLE.none;
		}
	};
	private static final String TAG = "Idle";
	
	public Context mContext;	
	public Idle(Context context){
		mContext = context;
	}

	/**
	 * Blocks until the server ends the reply. Returns true only when OK ends it; missing streams,
	 * a write error, a read failure or an unexpected line all give false.
	 */
	public boolean runIdleCommand() {
		if (mOut == null || mIn == null)
			return false;
		mLock.lock();
	    clearInBuffer();		
		mOut.print("idle"+"\n"); 
		Log.d(TAG, "send:idle");
		boolean error = false;
		if (mOut.checkError()) {
			error = true;
		}
		try {
			while (!error&&mIn != null) {
				String idleresp = null;
			    idleresp =readLine(); 
		        Log.d(TAG, "idle read="+idleresp);
			    mParser=Parser.parserFeed(idleresp);
			    // A null or empty line counts as a lost connection: the method pauses one second,
			    // then returns false.
			    if(mParser==null){
			    	error = true;
			    	try {
						Log.d(TAG, "idle sleep");
						Thread.sleep(1000);	
					} catch (InterruptedException e) {
					    break;
					}	
			    	break;
			    }
	            if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	            	Log.d(TAG, "idle is ok");
					break;
	            }else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	            	if(mParser.mName.compareTo("changed")==0){
   			         	Intent intent = new Intent("com.minelix.solo.mpc.MPD_IDLE");
	      			    intent.putExtra("IDLE_EVENT", mParser.mValue);  
   			    	    mContext.sendBroadcast(intent);
   			    	    Log.d(TAG, "idle received:" +mParser.mName+" "+ mParser.mValue);
	            	}else{
	            		Log.d(TAG, "idle received err "+mParser.mName+" "+mParser.mValue);
	            		error = true;
	            	}
	            }else{
	            	Log.d(TAG, "idle is null");
	            	error = true;
	            	break;
	            }
			}

		} catch (IOException e) {
            e.printStackTrace();
            error = true;					
		}
		// The lock is released before the result is returned, so other commands can use the
		// connection again.
		mLock.unlock();
		if(error){
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return "idle";
	}
}
