/*
 * Sends a text to a device as sound, then waits for the device to answer over the network.
 * startConfig splits the text into numbered, checksummed chunks, starts playing them through
 * SinVoicePlayer, and starts a receiver thread on BROADCAST_PORT. The player's end-of-play
 * callback starts each next chunk and wraps back to the first until isConnectSuccess is set. The
 * receiver thread sets that flag through releaseResource when the reply arrives, and it reports
 * CONNECT_SUCCESS, CONNECT_TIMEOUT or CONNECT_FAIL to the caller's Handler.
 */
package com.minelix.solo.sinvoice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.minelix.solo.wifisimpleconfig.BroadcastClient;
import com.libra.sinvoice.SinVoicePlayer;

import java.io.UnsupportedEncodingException;

public class SinVoiceConfig {
	static {
		// The native library is loaded once, when the class is initialised, before startConfig can
		// create a SinVoicePlayer.
		System.loadLibrary("sinvoice");
	}
	
	private static final int BROADCAST_PORT = 6666;
	
	private String[] mSendArray;
	private SinVoicePlayer mSinVoicePlayer;	
	/**
	 * Chunk size in characters; it is public and not final, so changing it affects every later
	 * startConfig call.
	 */
	public static int MXA_LENGTH = 20;
	private BroadcastRcvThread mBroadcaseRcvThread;
	public static final int CONNECT_SUCCESS = 0;
	public static final int CONNECT_TIMEOUT = 1;
	public static final int CONNECT_FAIL = 2;
	public static final int EMPTY_MESSAGE = 3;	
	private Handler mHandlerCaller;
	private boolean isTimeout = false;
	private boolean isConnectSuccess = false;
	/**
	 * Counts the chunks whose playback has started in the current pass; onSinVoicePlayEnd uses it
	 * as the index of the next chunk.
	 */
	private int mCount = 0;
	
	public void startConfig(@Nullable String text, Context context, Handler handleCaller) {
		mSinVoicePlayer = new SinVoicePlayer();
		mSinVoicePlayer.init(context);
		mHandlerCaller = handleCaller;
		int count = text.length();
		// Ceiling division: 45 characters give (45 + 19) / 20 = 3 chunks, covering 0-20, 20-40 and
		// 40-45; an empty text gives 0 chunks.
		count = (count + MXA_LENGTH - 1) / MXA_LENGTH;
		mSendArray = new String[count];
		for(int i = 0; i < count; ++i) {
			if(0 == i) {
				// Math.min keeps a text shorter than one chunk from overrunning; when count is 1
				// the first chunk is also the last.
				mSendArray[i] = text.substring(0, Math.min(MXA_LENGTH, text.length()));
			} else if(i == (count - 1)) {
				mSendArray[i] = text.substring(i *  MXA_LENGTH, text.length());
			} else {
				mSendArray[i] = text.substring(i *  MXA_LENGTH, (i + 1) * MXA_LENGTH);
			}
		}

		if(1 == count) {
			mSendArray[0] = "?:" + mSendArray[0];
		} else {
			for(int i = 0; i < count; ++i) {
				// Multi-chunk headers carry the position and the total, e.g. the second of three
				// chunks becomes ?,2/3: followed by its text.
				mSendArray[i] =  "?," + (i + 1) + "/" + count + ":" + mSendArray[i];
			}
		}
		
		// append a checksum to every chunk
		for(int i = 0; i < count; ++i) {
			String str = mSendArray[i];
			String addStr = generateSuffix(str);
			mSendArray[i] = str + addStr;
		}
		
		startPlay();
		
		mBroadcaseRcvThread = new BroadcastRcvThread(BROADCAST_PORT, 120);
		mBroadcaseRcvThread.start();
	}
	
	/**
	 * Sums the UTF-8 bytes into a wrapping byte and prints it as two hex digits: for ?:ab the sum
	 * 63+58+97+98 = 316 wraps to 60, giving 3c. %x prints a negative Byte as unsigned, so the
	 * result is still two digits.
	 */
	private String generateSuffix(@Nullable String str) {
		try {
			byte[] buffer = str.getBytes("UTF8");
			byte checkSum = 0;
			for(int index = 0; index < buffer.length; ++index) {
				checkSum += buffer[index];
			}
			return String.format("%02x", checkSum);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void startPlay() {
		// Resets the pass counter so a new startConfig starts counting at the first chunk.
		mCount = 0;
		try {
			mSinVoicePlayer.setListener(new SinVoicePlayer.Listener() {
				@Override
				public void onSinVoicePlayStart() {
					++mCount;
				}
				
				@Override
				public void onSinVoicePlayEnd() {
					// loop over all chunks until the device answers
					if(mCount >= mSendArray.length) {
						// Once every chunk in the pass has started, the loop stops for good if
						// releaseResource has run; otherwise a new pass starts at chunk 0.
						if(isConnectSuccess) {
							return;
						}
						mCount = 0;
						realPlay(mSendArray[0]);
					} else {
						realPlay(mSendArray[mCount]);
					}
				}
				
				@Override
				public void onSinToken(int[] tokens) {
				}
			});

			// Starts the first chunk directly; every later chunk is started from
			// onSinVoicePlayEnd. With no chunks this throws, and the catch below handles it.
			realPlay(mSendArray[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void realPlay(String str) {
		try {			
			byte[] buffer = str.getBytes("UTF8");
			if (buffer != null) {
				int nCodes[] = new int[buffer.length];
				int maxEncodeIndex = mSinVoicePlayer.getMaxEncoderIndex();
                for(int i = 0; i < buffer.length; ++i) {
                	// When the encoder has fewer than 255 symbols, each byte becomes its index in
                	// this alphabet (-1 if absent); otherwise the raw byte value is sent.
                	if(maxEncodeIndex < 255) {
                		nCodes[i] = new String("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\"").indexOf((char) buffer[i]);
        			} else {
        				nCodes[i] = buffer[i];
        			}
                }
                
                // Checked again here because an end-of-play callback can still arrive after
                // releaseResource.
                if(!isConnectSuccess) {
                	mSinVoicePlayer.play(nCodes, nCodes.length, false, 2000);
                }
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	public void releaseResource() {
		// Set before the player stops, so end-of-play callbacks still pending neither wrap nor
		// play another chunk.
		isConnectSuccess = true;
		mSinVoicePlayer.stop();
		mSinVoicePlayer.uninit();
	}
	
	private class BroadcastRcvThread extends Thread {
		BroadcastClient broadcastClient = null;
		int port;
		int timeout_s;
		volatile boolean isEndOfThread = false;
		
		public BroadcastRcvThread(int port, int timeout_s) {
			this.port = port;
			this.timeout_s = timeout_s;
		}
		
		@Override
		public void run() {
			String message = "";
			// One Message is used for the whole run, and each exit path sends it at most once.
			Message msg = new Message();
			
			try {
				broadcastClient = new BroadcastClient(port);
			} catch (Exception e) {
				mSinVoicePlayer.stop();
				msg.what = CONNECT_FAIL;
				mHandlerCaller.sendMessage(msg); 
				isEndOfThread = true;
				return;
			}
			
			// wait for the device's reply
			for(;!message.equals("goldhorn");) {
				// Waits up to timeout_s (120 here) for a packet; an empty result ends the attempt
				// as a timeout.
				message = broadcastClient.rcvPackage(timeout_s);
				if(message.isEmpty() || isTimeout) {
					mSinVoicePlayer.stop();
					// No CONNECT_TIMEOUT is sent when the wait ended through interrupt().
					if(!broadcastClient.isInterrupted()) {
						msg.what = CONNECT_TIMEOUT;
						mHandlerCaller.sendMessage(msg);
					}
					broadcastClient.close();
					isEndOfThread = true;
					return;
				}
			}
			
			// The sound loop stops before the caller is told of success.
			releaseResource();
			
			msg.what = CONNECT_SUCCESS;
			msg.obj = broadcastClient.getHostAddress();
			broadcastClient.close();
			mHandlerCaller.sendMessage(msg);
			
			isEndOfThread = true;
		}
		
		@Override 
		public void interrupt() { 
			// Unblocks the pending receive, then spins until run has set isEndOfThread, and only
			// then interrupts the thread itself.
			if(broadcastClient != null) {
				broadcastClient.interrupt();
			}
			
			while(isEndOfThread != true);
			
		    super.interrupt(); 
		} 
	}

}
