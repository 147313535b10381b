/*
 * Runs a client session to a music-player server: one shared instance owns a Connection for
 * request/response commands, an Idle session for server events, and a HandlerThread whose Handler
 * runs every queued command one at a time, in the order posted. The public methods pack their
 * arguments into a Message (what is a CMD_ code, arg1 an int, obj a payload) and post it;
 * handleMessage passes each one to runCommandThread, which calls the matching Connection method
 * and broadcasts INTENT_MPD_cmd_receive with the command code, a result flag and any data.
 * setupConnection starts two polling threads that share mConnectionRunning and the ping counters:
 * one reconnects and broadcasts status every 500 ms, the other keeps the idle session open. close
 * stops both threads, and release also ends the handler thread and drops the shared instance.
 */
package com.minelix.dms500.mpc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;

import java.io.Serializable;
import java.util.List;

public class Mpdp {
    private final String TAG = "MPD";
    /**
     * Looper thread and its Handler; every command method posts here, so commands never run on the
     * caller's thread and run strictly in the order posted.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Thread that opens the Idle session and keeps calling runIdleCommand on it; created by
     * setupConnection and cleared by close.
     */
    private Thread mIdleThread;
    /**
     * Loop flag read by both polling threads on every pass; set by setupConnection, cleared by
     * close and by checkToStopConnect, which ends both loops.
     */
    private volatile boolean mConnectionRunning = false;
    /**
     * Polls left before the connection thread reconnects: reset to RETRY_COUNT on a good status
     * poll, decremented on each failed one, and a value of 0 or less triggers a fresh
     * setupConnection on the next pass.
     */
    private volatile int mPingTimeoutCount;
    /**
     * Result of the last Connection.setupConnection attempt; isConnected also requires the live
     * Connection state.
     */
    private volatile boolean mIsConnected;
    /**
     * Idle counterpart of mPingTimeoutCount, but only the connection thread decrements it; the
     * idle thread watches it to decide when to drop and reopen its session.
     */
    private volatile int mIdlePingTimeoutCount;
    /**
     * Whether the last Idle.setupConnection succeeded; written by the idle thread and reset by
     * close.
     */
    private boolean mIdleIsConnected;
    /**
     * Failed polls allowed before a reconnect; with 2 and a 500 ms sleep, two failed polls in a
     * row (about one second) lead to a reconnect.
     */
    int RETRY_COUNT = 2;
    /**
     * Static, so it applies to every instance; the constructor sets it to true. When false,
     * checkToStopConnect stops both loops instead of letting them reconnect.
     */
    public static boolean mIsAutoReconnect = false;
    private Context mContext;
    /**
     * Latest result of the connection thread's status poll; it is overwritten every pass, so it is
     * null after a failed poll.
     */
    public Status mStatus;
    public String mIp;
    public int mPort;
    /**
     * Connect timeout in seconds; the connection thread multiplies it by 1000, while the Idle
     * session is opened with 0.
     */
    public int mTimeout;
    private Connection mConnection;
	private Idle mIdle;
    private Thread mConnectionThread;
    private Thread mIdleConnectThread;
    
	/**
	 * Action for the broadcast sent after each command: KEY_CMD holds the command code, KEY_result
	 * the boolean outcome, and the command's data keys come from the extras bundle.
	 */
	public static final String INTENT_MPD_cmd_receive		= "com.minelix.solo.mpc.MPD_CMD_RECEIVE";
	public final static String INTENT_MPD_idle				= "com.minelix.solo.mpc.MPD_IDLE";
    /**
     * Action sent by the connection thread after each good status poll, with the Status under
     * KEY_status.
     */
    public static final String INTENT_MPD_status = "com.minelix.solo.mpc.MPD_STATUS";
    /**
     * Action sent after every connect attempt, successful or not, carrying KEY_connect, KEY_port
     * and KEY_ip.
     */
    public static final String INTENT_MPD_connect = "com.minelix.solo.mpc.MPD_CONNECT";
    /**
     * Action sent once, without extras, when checkToStopConnect ends the polling loops.
     */
    public static final String INTENT_MPD_StopAutoConnect = "com.minelix.solo.mpc.StopAutoConnect";
    
    /**
     * Shared instance handed out by getMpdp and torn down by release.
     */
    private static Mpdp mMpdp = null;
    

    /**
     * Writes the static flag, so it affects threads that are already running, starting from their
     * next failed poll.
     */
    public void setAutoReconnect(boolean set) {
        mIsAutoReconnect = set;
    }

    /**
     * Queued like any other command; the boolean travels as arg1 (1 or 0) and is turned back into
     * a boolean in runCommandThread.
     */
    public void setNoConnectMode(boolean set) {
        Message cmd = new Message();
        cmd.what = CMD_setNoConnectMode;
        cmd.arg1 = set?1:0;
        mHandler.sendMessage(cmd);
    }

    /**
     * Builds the sessions and starts the command thread but opens no socket; setupConnection has
     * to be called before commands can succeed. It also turns auto-reconnect on for every
     * instance.
     */
    public Mpdp(Context context) {
        mContext = context;
        mConnection = new Connection();
        mIsAutoReconnect = true;
        mIdle = new Idle(context);
        mHandlerThread = new HandlerThread("handler thread");
        mHandlerThread.start();
        // Every message posted to this Handler goes to runCommandThread on the looper thread; its
        // boolean return is discarded here.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runCommandThread(msg);
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * Creates the instance on first use and keeps that caller's Context; the context passed on
     * later calls is ignored until release clears the instance.
     */
    public static Mpdp getMpdp(Context context) {
        if(mMpdp == null) {
			mMpdp = new Mpdp(context);
        }
        return mMpdp;
    }

	/**
	 * close joins both polling threads before the looper is quit, and quit drops any commands
	 * still queued, so nothing runs after this returns. The next getMpdp call builds a fresh
	 * instance.
	 */
	public static void release() {
        if(mMpdp != null) {
            mMpdp.close();
            mMpdp.mHandlerThread.quit();
            mMpdp = null;
        }
	}

    /**
     * Values for Message.what; the switch in runCommandThread dispatches on them, so each must be
     * unique. Numbers are grouped loosely and not contiguous (CMD_clear is 31, CMD_delete 32 and
     * CMD_volume 107).
     */
    public final static int CMD_connect     = 1;
    public final static int CMD_close       = 2;
    public final static int CMD_unconnect   = 3;

    public final static int CMD_play        = 10;
    public final static int CMD_stop        = 12;
    public final static int CMD_previous    = 13;
    public final static int CMD_next        = 14;
    public final static int CMD_pause       = 15;
    public final static int CMD_seek        = 16;

    /**
     * Sets an absolute level from arg1, while CMD_set_volume_updown sends a string and CMD_volume
     * reads the current volume back.
     */
    public final static int CMD_set_volume  = 20;
    public final static int CMD_set_playmode= 21;
    public final static int CMD_single      = 22;
    public final static int CMD_repeat      = 23;
    public final static int CMD_random      = 24;
    public final static int CMD_volume      = 107;

    public final static int CMD_playlist_info    = 33;
    public final static int CMD_search_all_add   = 34;
    
    public final static int CMD_update      = 40;
    public final static int CMD_rescan      = 41;
    public final static int CMD_clear_error = 42;
    public final static int CMD_clear       = 31;
    public final static int CMD_current_song= 43;
    /**
     * CMD_set_source and CMD_set_inputsource take a Source.SOURCE and make the same Connection
     * call; CMD_set_source_network takes a String and returns a Parser.
     */
    public final static int CMD_set_source  = 44;
    public final static int CMD_set_src     = 45;
    public final static int CMD_set_volume_updown  = 46;
    public final static int CMD_mute     	= 47;
    public final static int CMD_get_source  = 48;
    public final static int CMD_get_src  	= 49;
    public final static int CMD_status      = 50;
    public final static int CMD_stats       = 51;
    
    public final static int CMD_listlocals          = 52;
    public final static int CMD_update_source       = 53;
    public final static int CMD_listartist       	= 54;
    public final static int CMD_listalbum       	= 55;
    public final static int CMD_listgenre       	= 56;
    public final static int CMD_listcomposer       	= 58;
    public final static int CMD_listalbumofartist  	= 59;
    public final static int CMD_listtrackofartistalbum   	= 60;
    public final static int CMD_listtrackofalbum   	= 61;
    public final static int CMD_listalbumofcomposer  	= 62;
    
    public final static int CMD_listtrackofcomposeralbum   	= 63;
    public final static int CMD_listartistofgenre  	= 64;
    public final static int CMD_search_file     	= 65;
    public final static int CMD_lsinfo  	= 66;
    public final static int CMD_addartist  	= 67;
    public final static int CMD_addartistalbum    	= 68;
    public final static int CMD_addgenre       	= 69;
    public final static int CMD_addcomposer    	= 70;
    public final static int CMD_addfolder       	= 71;
    public final static int CMD_addcomposeralbum  	= 72;
    public final static int CMD_addalbum       		= 73;
    
    public final static int CMD_saveasplaylist     	= 74;
    public final static int CMD_listplaylists      	= 75;
    public final static int CMD_savetoplaylist     	= 76;
    public final static int CMD_listplaylistinfo   	= 77;
    public final static int CMD_rmplaylist        	= 78;
    public final static int CMD_renameplaylist 		= 79;
    public final static int CMD_listneighbors  		= 80;
    public final static int CMD_get_volumePolicy    = 81;
    public final static int CMD_set_volumePolicy    = 82;
    
    public final static int CMD_get_ir     		  	= 83;
    public final static int CMD_set_ir     		  	= 84;
    public final static int CMD_get_userTips  		= 85;
    public final static int CMD_set_userTips       	= 86;
    public final static int CMD_get_startup         = 87;
    public final static int CMD_set_startup         = 88;
    
    public final static int CMD_set_source_network  = 89;
    public final static int CMD_get_readCovers      = 90;
    public final static int CMD_playlistdelete      = 91;
    
    public final static int CMD_get_version         = 92;
    public final static int CMD_playlist_info_index = 93;
    
    public final static int CMD_load		        = 100;
    public final static int CMD_addid			    = 101;
    public final static int CMD_playid			    = 102;
    public final static int CMD_set_inputsource	    = 103;
    
    /**
     * Firmware transfer sequence: start carries the total size, each data message carries one hex
     * chunk plus its index, and end closes it; the shared queue keeps them in call order.
     */
    public final static int CMD_upgradeM3_start		= 104;
    public final static int CMD_upgradeM3_data		= 105;
    public final static int CMD_upgradeM3_end		= 106;
    public final static int CMD_delete		        = 32;
    public final static int CMD_brightness          = 108;
    
    public final static int CMD_kill                = 109;
    public final static int CMD_poweron             = 110;
    public final static int CMD_cancelupdate        = 111;
    public final static int CMD_addtagid			= 112;
    
    public final static int CMD_scanneighbors		= 113;
    public final static int CMD_setEq		        = 114;
    public final static int CMD_getEq		        = 115;
    public final static int CMD_setEqStatus		    = 116;
    public final static int CMD_getEqStatus		    = 117;
    public final static int CMD_setNoConnectMode    = 118;
    

    //keys for cmd result
    public final static String KEY_CMD 		= "CMD";
    /**
     * Boolean outcome of the command, present on every INTENT_MPD_cmd_receive broadcast.
     */
    public final static String KEY_result 	= "RESULT";
    public final static String KEY_status 	= "STATUS";
    /**
     * Id returned by addid, put directly on the intent; 0 is treated as failure.
     */
    public final static String KEY_ADD_ID 	= "ADD_ID";
    public final static String KEY_IDLE_EVENT = "IDLE_EVENT";
    public final static String KEY_connect 	= "CONNECT";
    public final static String KEY_port 	= "PORT";
    public final static String KEY_ip 		= "IP";
    public final static String KEY_parser 		= "PARSER";
    public final static String KEY_version 		= "VERSION";

    public final static String KEY_currentSong 		= "CURRENT_SONG";
    public final static String KEY_source 		= "SOURCE";
    public final static String KEY_src 			= "SRC";
 
    public final static String KEY_stats 		= "STATS";
    public final static String KEY_playlist 	= "PLAYLIST";
    /**
     * Holds one Song fetched by its playlist index, unlike the full list, which goes to AppContext
     * instead.
     */
    public final static String KEY_playlistInfo = "PLAYLISTINFO";
    /**
     * Shared by CMD_listalbum, CMD_listalbumofartist and CMD_listalbumofcomposer, so receivers
     * tell them apart by KEY_CMD.
     */
    public final static String KEY_listalbum 		= "LISTALBUM";
    /**
     * Shared by CMD_listartist and CMD_listartistofgenre.
     */
    public final static String KEY_listartist 	= "LISTARTIST";
    public final static String KEY_listgenre 	= "LISTGENRE";
    public final static String KEY_listcomposer = "LISTCOMPOSER";
    
    public final static String KEY_listtrack 	= "LISTTRACK";

    public final static String KEY_lsinfo 		= "LSINFO";
    public final static String KEY_listlocals 	= "LISTLOCALS";
    public final static String KEY_listplaylists 	= "LISTPLAYLISTS";
    public final static String KEY_listplaylistinfo 	= "LISTPLAYLISTINFO";
    public final static String KEY_listneighbors 	= "LISTNEIGHBORS";
    public final static String KEY_volumePolicy 	= "VOLUME_POLICY";
    public final static String KEY_ir 			= "IR";
    public final static String KEY_userTips 	= "USER_TIPS";
    public final static String KEY_startup 		= "STARTUP";
    public final static String KEY_readCovers 		= "READ_COVERS";
    public final static String KEY_volume 		= "VOLUME";
    /**
     * Echoes the arg1 index of an upgrade data chunk so the sender can match each result to its
     * frame.
     */
    public final static String KEY_upgradeM3FrameIndex 		= "upgradeM3FrameIndex";

    //keys for cmd extra
    public final static String KEY_eq 			= "EQ";
    /**
     * Extras carrying the Eq and EqStatus objects read by CMD_getEq and CMD_getEqStatus.
     */
    public final static String KEY_eqStatus 	= "EQSTATUS";

    /**
     * Needs both the result of the last connect attempt and the live Connection state, so a
     * dropped socket reads as disconnected before the next reconnect.
     */
    public boolean isConnected() {
        return mIsConnected && mConnection.isConnected();
    }


    /**
     * Stores the target and resets both counters to 0, so each new thread connects on its first
     * pass rather than waiting for failed polls. It always returns true; whether the connect
     * worked is reported only by the INTENT_MPD_connect broadcast.
     */
    public boolean setupConnection(String ip, int port, int timeout) {
        Log.d(TAG, "start new setupConnection");
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
        mPingTimeoutCount = 0;
        mIdlePingTimeoutCount = 0;
        mConnectionThread = new Thread() {
            public void run() {
                while(mConnectionRunning) {
                    // The counter is reset before the attempt, so a failed connect still gets two
                    // more polls before the next try: 0 leads to a connect, then failing polls
                    // take it to 1 and then 0, and the third pass connects again. rawClose drops
                    // any old socket first.
                    if(mPingTimeoutCount <= 0) {
                        Log.i("====", "setup connection");
                        mPingTimeoutCount = RETRY_COUNT;
                        mConnection.rawClose();
                        mIsConnected = mConnection.setupConnection(mIp, mPort, mTimeout*1000);
                        // Sent after every attempt, even a failed one, so listeners see each
                        // retry.
                        Intent intent = new Intent(INTENT_MPD_connect);
                        intent.putExtra(KEY_connect, mIsConnected);
                        intent.putExtra(KEY_port, mPort);
                        intent.putExtra(KEY_ip, mIp);
                        mContext.sendBroadcast(intent);
                    }
                    // Polled on every pass; a good status keeps both counters at RETRY_COUNT, so
                    // neither session is reopened.
                    if(mConnection.isConnected()) {
                        mStatus = mConnection.status();
                        if(mStatus != null) {
                            Intent intent = new Intent(INTENT_MPD_status);
                            intent.putExtra(KEY_status, mStatus);
                            mContext.sendBroadcast(intent);
                            mPingTimeoutCount = RETRY_COUNT;
                            mIdlePingTimeoutCount = RETRY_COUNT;//如果长连接断开，短连接状态查询需要同步断开。
                        } else {
                            // Both counters drop together. As soon as the idle counter is below
                            // RETRY_COUNT, the idle thread's inner loop ends after its current
                            // runIdleCommand returns.
                            mPingTimeoutCount--;
                            mIdlePingTimeoutCount--;
                            Log.d(TAG, "can't get status");
                            Log.d(TAG, "mPingTimeoutCount=" + mPingTimeoutCount);
                            // With auto-reconnect off, the loop stops once the counter reaches 0
                            // instead of reconnecting on the next pass.
                            if(!mIsAutoReconnect) {
                                checkToStopConnect(mPingTimeoutCount);
                            }
                        }
                    } else {
                        mPingTimeoutCount--;
                        mIdlePingTimeoutCount--;
                        Log.d(TAG, "not connected");
                        Log.d(TAG, "mPingTimeoutCount=" + mPingTimeoutCount);
                        if(!mIsAutoReconnect) {
                            checkToStopConnect(mPingTimeoutCount);
                        }
                    }
                    // An interrupt from close ends the loop here without waiting for the flag
                    // check.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        // The flag must be set before start, or the new thread would see it false and exit at
        // once.
        mConnectionRunning = true;
        mConnectionThread.start();

	// Reopens the Idle session only when the connection thread has run the idle counter down to 0
	// or less. A failed runIdleCommand alone ends the inner loop, and the session then stays
	// closed until status polling fails enough times to reach 0.
	mIdleThread = new Thread() {
		public void run() {
			while(mConnectionRunning) {
				if(mIdlePingTimeoutCount <= 0) {
					mIdlePingTimeoutCount = RETRY_COUNT;
					Log.d(TAG, "restart setup idle");
					mIdle.rawClose();
					mIdleIsConnected = mIdle.setupConnection(mIp, mPort, 0);
					// Staying in the loop needs the counter to still equal RETRY_COUNT, so a
					// single failed status poll (counter 1) ends it even while the idle session
					// itself still works.
					while(mIdleIsConnected && (mIdlePingTimeoutCount == RETRY_COUNT) && mConnectionRunning) {
						if(!mIdle.runIdleCommand()) {
							break;
						}
					}
				}
				try {
					// Slower one-second pass; interrupt from close breaks out of the loop here.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};
	mIdleThread.start();

        return true;
    }


    /**
     * Acts only while the loop flag is still set, so the broadcast goes out once even though both
     * failure paths call it. Example: with auto-reconnect off, two failed polls take the counter
     * from 2 to 0 and both loops stop without another connect attempt.
     */
    private void checkToStopConnect(int timeout) {
        if((!mIsAutoReconnect) && (timeout <= 0) && mConnectionRunning) {
            mConnectionRunning =false;
            Log.d(TAG, "mIp=" + mIp);
            Log.d(TAG, "mPort=" + mPort);
            Log.d(TAG, "StopConnect=================");
            Intent intent = new Intent(INTENT_MPD_StopAutoConnect);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * The flag is cleared first so neither loop begins another pass. rawClose and interrupt then
     * end the current pass (interrupt breaks the sleep), and join blocks the caller until the
     * thread has exited, which can take as long as one in-progress connection call.
     */
    public void close() {
        mConnectionRunning = false;
        if(mConnectionThread != null) {
            mConnection.rawClose();
            mConnectionThread.interrupt();
            Log.d(TAG, "try mConnectionThread.close");
            try {
                mConnectionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "mConnectionThread.closed");
            mConnectionThread = null;
        }

        if(mIdleThread != null) {
            mIdle.rawClose();
            mIdleThread.interrupt();
            Log.d(TAG, "try mIdleThread.close");
            try {
                mIdleThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "mIdleThread.closed");
            mIdleThread = null;
        }
	// These resets run even when no threads were running, so the connected flags are false after
	// any close.
	mIdleThread = null;
	mIdleIsConnected = false;

        mConnectionThread = null;
        mIsConnected = false;
    }

    /**
     * Constant true: a command issued while disconnected returns false at once, without a
     * broadcast and without touching the connection, and reconnecting is left to the polling
     * thread.
     */
    public final static boolean UserIdle = true;
    /**
     * Runs on the handler thread for each queued Message. It maps the code to one Connection call,
     * puts any returned object into extra under its KEY_, and broadcasts INTENT_MPD_cmd_receive
     * with KEY_CMD and KEY_result. It returns without broadcasting when disconnected, for unknown
     * codes and for CMD_kill.
     */
    private boolean runCommandThread(Message command) {
        boolean runstatus = false;
        Intent intent = new Intent(INTENT_MPD_cmd_receive);
        Bundle extra = new Bundle();
        intent.putExtra(KEY_CMD, command.what);
        if(!mConnection.isConnected()) {
        	if(UserIdle)return false;
            Log.d(TAG, "MPD isnot Connected");
            mConnection.close();
            // Only reached when UserIdle is false; it restarts polling with the saved AppConfig
            // target when no connection thread is alive.
            if(mConnectionThread == null || !mConnectionThread.isAlive()) {
                Log.e(TAG, "setupConnection Ip = "+ AppConfig.getAppConfig(mContext).getConnectToIp()+" Port = "+AppConfig.getAppConfig(mContext).getConnectToPort());
                setupConnection(AppConfig.getAppConfig(mContext).getConnectToIp(),
                        AppConfig.getAppConfig(mContext).getConnectToPort(),
                        AppConfig.getAppConfig(mContext).getConnectToTimeout());
            }
            return false;
        }

        switch (command.what) {
            case CMD_play:
                // play() posts -1 to call the no-position form; 0 or more plays that position.
                runstatus = command.arg1 >= 0 ? mConnection.play(command.arg1) : mConnection.play();
                break;
            case CMD_stop:
                runstatus = mConnection.stop();
                break;
            case CMD_previous:
                runstatus = mConnection.previous();
                break;
            case CMD_next:
                runstatus = mConnection.next();
                break;
            case CMD_pause:
                // -1 calls the no-argument pause(); 1 passes true and 0 passes false, as posted by
                // pause(boolean).
                runstatus = (command.arg1 >= 0) ? mConnection.pause(command.arg1 == 1 ? true : false) : mConnection.pause();
                break;
            case CMD_seek:
                runstatus = mConnection.seek(command.arg1);
                break;

            case CMD_set_volume:
                runstatus = mConnection.setVolume(command.arg1);
                break;
            case CMD_set_playmode:
                runstatus = mConnection.playmode((String) command.obj);
                break;
            case CMD_single:
                // Any positive arg1 counts as on; 0 or a negative value counts as off.
                runstatus = mConnection.single(command.arg1 > 0 ? true : false);
                break;
            case CMD_repeat:
                runstatus = mConnection.repeat(command.arg1 > 0 ? true : false);
                break;
            case CMD_random:
                runstatus = mConnection.random(command.arg1 > 0 ? true : false);
                break;
            case CMD_volume:
                Volume volume = mConnection.volume();
                extra.putSerializable(KEY_volume, volume);
                runstatus = volume != null;
                break;

            case CMD_playlist_info:
                List<Song> currentSongList = mConnection.playlistInfo();
                // Song lists are stored in AppContext.CurrentSongList rather than in the
                // broadcast, so receivers read that shared field after the result arrives; a
                // failed call stores null there.
                AppContext.getInstance().CurrentSongList = currentSongList;
                runstatus = currentSongList != null;
                break;
            case CMD_search_all_add:
                // The non-short-circuit & means searchAllAdd runs even when clear fails; the
                // result is true only if both succeed.
                runstatus = mConnection.clear() & mConnection.searchAllAdd();
                break;

            case CMD_update:
                // update and rescan return an int; only a value above 0 counts as success.
                runstatus = mConnection.update() > 0;
                break;
            case CMD_rescan:
                runstatus = mConnection.rescan() > 0;
                break;
            case CMD_clear:
                runstatus = mConnection.clear();
                break;
            case CMD_clear_error:
                runstatus = mConnection.clearError();
                break;
            case CMD_current_song:
                Song currentSong = mConnection.currentSong();
                extra.putSerializable(KEY_currentSong, currentSong);
                runstatus = currentSong != null;
                break;
            case CMD_set_source:
                runstatus = mConnection.SetSource((Source.SOURCE)command.obj);
                break;
            case CMD_set_inputsource:
                // Same call as CMD_set_source; the separate code only changes the KEY_CMD value
                // that receivers see.
                runstatus = mConnection.SetSource((Source.SOURCE)command.obj);
                break;
            case CMD_set_source_network:
            {
                // A String source makes the network variant, whose Parser result goes out under
                // KEY_parser.
                Parser parser = mConnection.SetSource((String)command.obj);
                extra.putSerializable(KEY_parser, parser);
                runstatus = parser != null;
                break;
            }
            case CMD_get_source:
                Source source = mConnection.source();
                extra.putSerializable(KEY_source, source);
                runstatus = source != null;
                break;
            case CMD_set_volumePolicy:
                runstatus = mConnection.setVolumePolicy((VolumePolicy.VOLUME_POLICY)command.obj);
                break;
            case CMD_set_ir:
                runstatus = mConnection.setIr((Ir.IR)command.obj);
                break;
            case CMD_set_userTips:
                runstatus = mConnection.setUserTips(command.arg1 != 0 ? true : false);
                break;
            case CMD_set_startup:
                runstatus = mConnection.setStartup((Startup.STARTUP)command.obj);
                break;
            case CMD_playlistdelete:
                runstatus = mConnection.playlistdelete((String)command.obj, command.arg1);
                break;
            case CMD_get_version:
                Version version = mConnection.version();
                // Unlike the other getters, a null Version is left out of the extras rather than
                // stored as null.
                if(version != null) {
                    extra.putSerializable(KEY_version, version);
                }
                runstatus = version != null;
                break;
            case CMD_playlist_info_index:
            {
                int index = command.arg1;
                Song song = mConnection.playlistInfo(index);
                extra.putSerializable(KEY_playlistInfo, song);
                runstatus = song != null;
                break;
            }
            case CMD_get_readCovers:
            {
                CoverList coverList = mConnection.readCovers((String)command.obj);
                if(coverList != null) {
                    // Only the first entry of the returned list is broadcast.
                    extra.putSerializable(KEY_readCovers, coverList.mList.get(0));
                }
                runstatus = coverList != null;
                break;
            }
            case CMD_set_src:
                runstatus = mConnection.SetSRC((String)command.obj);
                break;
            case CMD_set_volume_updown:
                // String form of volume change, posted by setVolume(String), unlike the int form
                // under CMD_set_volume.
                runstatus = mConnection.setVolume((String)command.obj);
                break;				
            case CMD_mute:
                runstatus = mConnection.mute(command.arg1);
                break;
            case CMD_get_src:
                Src.SRC src = mConnection.src();
                extra.putSerializable(KEY_src, src);
                runstatus = src != null;
                break;
            case CMD_status:
                Status status = mConnection.status();
                extra.putSerializable(KEY_status, status);
                runstatus = status != null;
                break;
            case CMD_stats:
                Stats stats = mConnection.stats();
                extra.putSerializable(KEY_stats, stats);
                runstatus = stats != null;
                break;
            case CMD_listlocals:
                Listlocals listlocals = mConnection.listlocals();
                extra.putSerializable(KEY_listlocals, listlocals);
                runstatus = listlocals != null;
                break;
            case CMD_update_source:
                runstatus = mConnection.update((String)command.obj) > 0;
                break;
            case CMD_listartist:
                List<String> listartist = mConnection.listartist();
                extra.putSerializable(KEY_listartist, (Serializable) listartist);
                runstatus = listartist != null;
                break;
            case CMD_listalbum:
                List<String> listalbum = mConnection.listalbum();
                extra.putSerializable(KEY_listalbum, (Serializable) listalbum);
                runstatus = listalbum != null;
                break;
            case CMD_listalbumofartist:
                List<String> listalbumofartist = mConnection.listalbumofartist((String)command.obj);
                extra.putSerializable(KEY_listalbum, (Serializable) listalbumofartist);
                runstatus = listalbumofartist != null;
                break;
            case CMD_listalbumofcomposer:
                List<String> listalbumofcomposer = mConnection.listalbumofcomposer((String)command.obj);
                extra.putSerializable(KEY_listalbum, (Serializable) listalbumofcomposer);
                runstatus = listalbumofcomposer != null;
                break;
            case CMD_listartistofgenre:
                List<String> listartistofgenre = mConnection.listartistofgenre((String)command.obj);
                extra.putSerializable(KEY_listartist, (Serializable) listartistofgenre);
                runstatus = listartistofgenre != null;
                break;
            case CMD_listtrackofartistalbum:
                List<Song> listtrackofartistalbum = mConnection.listtrackofalbumartist((ArtistAlbum)command.obj);
                AppContext.getInstance().CurrentSongList = listtrackofartistalbum;
                runstatus = listtrackofartistalbum != null;
                break;
            case CMD_listtrackofalbum:
                List<Song> listtrackofalbum = mConnection.listtrackofalbum((String)command.obj);
                AppContext.getInstance().CurrentSongList = listtrackofalbum;
                runstatus = listtrackofalbum != null;
                break;
            case CMD_listtrackofcomposeralbum:
                List<Song> listtrackofalbumartist = mConnection.listtrackofalbumcomposer((ComposerAlbum)command.obj);
                AppContext.getInstance().CurrentSongList = listtrackofalbumartist;
                runstatus = listtrackofalbumartist != null;
                break;
                
            case CMD_search_file:
                List<Song> searchfile = mConnection.searchfile();
                AppContext.getInstance().CurrentSongList = searchfile;
                runstatus = searchfile != null;
                break;
            case CMD_lsinfo:
            {
                DirectoryList directoryList;
                // A null obj, as posted by lsinfo(), calls the no-argument form; otherwise the
                // directory string is passed. The result is stored in AppContext.CurrentDirlist,
                // not in the broadcast.
                if(command.obj == null) {
                    directoryList = mConnection.lsinfo();
                } else {
                    directoryList = mConnection.lsinfo((String) command.obj);
                }
                AppContext.getInstance().CurrentDirlist = directoryList;
                runstatus = directoryList != null;
                break;
            }
            case CMD_listcomposer:
                List<String> listcomposer = mConnection.listcomposer();
                extra.putSerializable(KEY_listcomposer, (Serializable) listcomposer);
                runstatus = listcomposer != null;
                break;
            case CMD_listgenre:
                List<String> listgenre = mConnection.listgenre();
                extra.putSerializable(KEY_listgenre, (Serializable) listgenre);
                runstatus = listgenre != null;
                break;
            case CMD_listneighbors:
                List<Neighbor> listneighbors = mConnection.listneighbors();
                extra.putSerializable(KEY_listneighbors, (Serializable) listneighbors);
                runstatus = listneighbors != null;
                break;
            case CMD_get_volumePolicy:
                VolumePolicy volumePolicy = mConnection.volumePolicy();
                extra.putSerializable(KEY_volumePolicy, volumePolicy);
                runstatus = volumePolicy != null;
                break;
            case CMD_get_ir:
                Ir ir = mConnection.ir();
                extra.putSerializable(KEY_ir, ir);
                runstatus = ir != null;
                break;
            case CMD_get_userTips:
                UserTips userTips = mConnection.userTips();
                extra.putSerializable(KEY_userTips, userTips);
                runstatus = userTips != null;
                break;
            case CMD_get_startup:
                Startup startup = mConnection.startup();
                extra.putSerializable(KEY_startup, startup);
                runstatus = startup != null;
                break;
			case CMD_listplaylists:
                List<Playlist> listplaylists = mConnection.listplaylists();
				extra.putSerializable(KEY_listplaylists, (Serializable) listplaylists);
                runstatus = listplaylists != null;
                break;
			case CMD_listplaylistinfo:
                List<Song> listplaylistinfo = mConnection.listplaylistinfo((String)command.obj);
                AppContext.getInstance().CurrentSongList = listplaylistinfo;
                runstatus = listplaylistinfo != null;
                break;
            case CMD_saveasplaylist:
                runstatus = mConnection.saveasplaylist((String)command.obj);
                break;
            case CMD_savetoplaylist:
                runstatus = mConnection.savetoplaylist((String)command.obj);
                break;
            case CMD_rmplaylist:
                runstatus = mConnection.rmplaylist((String)command.obj);
                break;
            case CMD_renameplaylist:
                runstatus = mConnection.renameplaylist((RenamePlaylist)command.obj);
                break;
            case CMD_addartist:
                // For every add command, arg1 carries the append flag as 1 or 0 and is passed
                // through unchanged.
                runstatus = mConnection.addartist((String)command.obj, command.arg1);
                break;
            case CMD_addartistalbum:
                runstatus = mConnection.addartistalbum((ArtistAlbum)command.obj, command.arg1);
                break;
            case CMD_addcomposer:
                runstatus = mConnection.addcomposer((String)command.obj, command.arg1);
                break;
            case CMD_addcomposeralbum:
                runstatus = mConnection.addcomposeralbum((ComposerAlbum)command.obj, command.arg1);
                break;
            case CMD_addgenre:
                runstatus = mConnection.addgenre((String)command.obj, command.arg1);
                break;
            case CMD_addfolder:
                runstatus = mConnection.addfolder((String)command.obj, command.arg1);
                break;
            case CMD_addalbum:
                runstatus = mConnection.addalbum((String)command.obj, command.arg1);
                break;
            case CMD_load:
                runstatus = mConnection.load((String)command.obj);
                break;
            case CMD_addid:
            {
                // 0 is taken as failure; any other id is a success and is broadcast under
                // KEY_ADD_ID.
                int addid = mConnection.addid((String)command.obj);
                intent.putExtra(KEY_ADD_ID, addid);
                if(addid != 0) {
                    runstatus = true;
                }
                break;
            }
            case CMD_playid:
                runstatus = mConnection.playid(command.arg1);
                break;
            case CMD_upgradeM3_start:
                // Example: arg1 4096 sends the line dmsupdate "start 4096".
                runstatus = mConnection.runCommand(String.format("dmsupdate \"start %d\"", command.arg1));
                break;
            case CMD_upgradeM3_data:
                // The hex chunk is appended as is after dmsupdate and a space.
                runstatus = mConnection.runCommand("dmsupdate " + (String)command.obj);
                intent.putExtra(KEY_upgradeM3FrameIndex, command.arg1);
                break;
            case CMD_upgradeM3_end:
                runstatus = mConnection.runCommand(String.format("dmsupdate end"));
                break;
            case CMD_delete:
                runstatus = mConnection.delete(command.arg1);
                break;
            case CMD_brightness:
                // The level string is appended after dmsbrightness and a space without quoting.
                runstatus = mConnection.runCommand("dmsbrightness " + (String)command.obj);
                break;
            case CMD_kill:
                // Returns straight away, so no result broadcast goes out for this command.
                return mConnection.runkill("kill");
            case CMD_poweron:
                runstatus = mConnection.runCommand("poweron " + (String)command.obj);
                break;
            case CMD_cancelupdate:
                runstatus = mConnection.runCommand("cancelupdate");
                break;
            case CMD_addtagid:
            {
                // The tags go out as one command list in a single runCommand call; AlbumUri is left out when there is none.
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again. E.g. AC"DC is sent as "AC\"DC" and a\b as "a\\b".
                Songinfo songinfo = (Songinfo)command.obj;
                // backslashes and quotes are escaped so values stay inside their quoted argument
                runstatus = mConnection.runCommand("command_list_begin\n"
                		+"addtagid "+songinfo.songid+" artist \""+songinfo.artist.replace("\\", "\\\\").replace("\"", "\\\"")+"\"\n"
                		+"addtagid "+songinfo.songid+" album \""+songinfo.album.replace("\\", "\\\\").replace("\"", "\\\"")+"\"\n"
                		+"addtagid "+songinfo.songid+" title \""+songinfo.title.replace("\\", "\\\\").replace("\"", "\\\"")+"\"\n"
                		+(songinfo.albumUri == null ? "" : "addtagid "+songinfo.songid+" AlbumUri \""+songinfo.albumUri.replace("\\", "\\\\").replace("\"", "\\\"")+"\"\n")
                		+"command_list_end");
                break;
            }
            case CMD_scanneighbors:
                // Only starts the scan; the list itself is fetched separately with
                // CMD_listneighbors.
                runstatus = mConnection.runCommand("scanneighbors");
                break;
            case CMD_setEq:
                runstatus = mConnection.runEq((String)command.obj);
                break;
            case CMD_getEq:
                Eq eq = mConnection.eq();
                extra.putSerializable(KEY_eq, eq);
                runstatus = eq != null;
                break;
            case CMD_setEqStatus:
                runstatus = mConnection.runEqStatus((String)command.obj);
                break;
            case CMD_setNoConnectMode:
                runstatus = mConnection.setNoConnectMode(command.arg1 != 0?true:false);
                break;
            case CMD_getEqStatus:
                EqStatus eqStatus = mConnection.eqStatus();
                extra.putSerializable(KEY_eqStatus, eqStatus);
                runstatus = eqStatus != null;
                break;
			// Unknown codes send no broadcast.
			default:
				return false;
        }
		
        // Extras from the bundle are merged last; KEY_ADD_ID and KEY_upgradeM3FrameIndex were
        // already put directly on the intent.
        intent.putExtra(KEY_result, runstatus);
        intent.putExtras(extra);
        mContext.sendBroadcast(intent);
        return runstatus;
    }

    /**
     * arg1 -1 selects the no-position call in runCommandThread.
     */
    public void play() {
        Message cmd = new Message();
        cmd.what = CMD_play;
        cmd.arg1 = -1;
        mHandler.sendMessage(cmd);
    }

    public void play(int pos) {
        Message cmd = new Message();
        cmd.what = CMD_play;
        cmd.arg1 = pos;
        mHandler.sendMessage(cmd);
    }

    public void stop() {
        Message cmd = new Message();
        cmd.what = CMD_stop;
        cmd.arg1 = -1;
        mHandler.sendMessage(cmd);
    }

    public void previous() {
        Message cmd = new Message();
        cmd.what = CMD_previous;
        cmd.arg1 = -1;
        mHandler.sendMessage(cmd);
    }

    public void next() {
        Message cmd = new Message();
        cmd.what = CMD_next;
        cmd.arg1 = -1;
        mHandler.sendMessage(cmd);
    }

    public void pause() {
        Message cmd = new Message();
        cmd.what = CMD_pause;
        cmd.arg1 = -1;
        mHandler.sendMessage(cmd);
    }


    /**
     * true becomes arg1 1 and false becomes arg1 0, which the handler maps back to pause(true) or
     * pause(false).
     */
    public void pause(boolean p) {
        Message cmd = new Message();
        cmd.what = CMD_pause;
        cmd.arg1 = p?1:0;
        mHandler.sendMessage(cmd);
    }

    public void seek(int time) {
        Message cmd = new Message();
        cmd.what = CMD_seek;
        cmd.arg1 = time;
        mHandler.sendMessage(cmd);
    }

    /**
     * Absolute level; the string variant below uses a different command code.
     */
    public void setVolume(int volume) {
        Message cmd = new Message();
        cmd.what = CMD_set_volume;
        cmd.arg1 = volume;
        mHandler.sendMessage(cmd);
    }

    public void setVolume(String volume) {
        Message cmd = new Message();
        cmd.what = CMD_set_volume_updown;
        cmd.obj = volume;
        mHandler.sendMessage(cmd);
    }

    public void setPlaymode(String playmode) {
        Message cmd = new Message();
        cmd.what = CMD_set_playmode;
        cmd.obj = playmode;
        mHandler.sendMessage(cmd);
    }

    public void playlistInfo() {
        Message cmd = new Message();
        cmd.what = CMD_playlist_info;
        mHandler.sendMessage(cmd);
    }

    /**
     * Fetches one song by index; the result comes back under KEY_playlistInfo rather than in
     * AppContext.
     */
    public void playlistInfo(int id) {
        Message cmd = new Message();
        cmd.what = CMD_playlist_info_index;
        cmd.arg1 = id;
        mHandler.sendMessage(cmd);
    }

    public void searchAllAdd() {
        Message cmd = new Message();
        cmd.what = CMD_search_all_add;
        mHandler.sendMessage(cmd);
    }

    public void searchFile() {
        Message cmd = new Message();
        cmd.what = CMD_search_file;
        mHandler.sendMessage(cmd);
    }

    public void update() {
        Message cmd = new Message();
        cmd.what = CMD_update;
        mHandler.sendMessage(cmd);
    }

    public void update(String urilist) {
        Message cmd = new Message();
        cmd.what = CMD_update_source;
        cmd.obj = urilist;
        mHandler.sendMessage(cmd);
    }

    public void rescan() {
        Message cmd = new Message();
        cmd.what = CMD_rescan;
        mHandler.sendMessage(cmd);
    }

    public void clear() {
        Message cmd = new Message();
        cmd.what = CMD_clear;
        mHandler.sendMessage(cmd);
    }

    public void clearError() {
        Message cmd = new Message();
        cmd.what = CMD_clear_error;
        mHandler.sendMessage(cmd);
    }

    public void SetSource(Source.SOURCE source) {
        Message cmd = new Message();
        cmd.what = CMD_set_source;
        cmd.obj = source;
        mHandler.sendMessage(cmd);
    }

    public void SetInputSource(Source.SOURCE source) {
        Message cmd = new Message();
        cmd.what = CMD_set_inputsource;
        cmd.obj = source;
        mHandler.sendMessage(cmd);
    }

    public void SetSource(String source) {
        Message cmd = new Message();
        cmd.what = CMD_set_source_network;
        cmd.obj = source;
        mHandler.sendMessage(cmd);
    }

    /**
     * Same as SetSource(String) but posted to run after 1000 ms; a later status() call does not
     * remove it because it has a different code.
     */
    public void SetSource_delay(String source) {
        Message cmd = new Message();
        cmd.what = CMD_set_source_network;
        cmd.obj = source;
        mHandler.sendMessageDelayed(cmd, 1000);
    }


    public void Source() {
        Message cmd = new Message();
        cmd.what = CMD_get_source;
        mHandler.sendMessage(cmd);
    }

    public void setVolumePolicy(VolumePolicy.VOLUME_POLICY volumePolicy) {
        Message cmd = new Message();
        cmd.what = CMD_set_volumePolicy;
        cmd.obj = volumePolicy;
        mHandler.sendMessage(cmd);
    }

    public void volumePolicy() {
        Message cmd = new Message();
        cmd.what = CMD_get_volumePolicy;
        mHandler.sendMessage(cmd);
    }

    public void setUserTips(boolean boo) {
        Message cmd = new Message();
        cmd.what = CMD_set_userTips;
        cmd.arg1 = boo?1:0;
        mHandler.sendMessage(cmd);
    }

    public void userTips() {
        Message cmd = new Message();
        cmd.what = CMD_get_userTips;
        mHandler.sendMessage(cmd);
    }

    public void setIr(Ir.IR ir) {
        Message cmd = new Message();
        cmd.what = CMD_set_ir;
        cmd.obj = ir;
        mHandler.sendMessage(cmd);
    }

    public void ir() {
        Message cmd = new Message();
        cmd.what = CMD_get_ir;
        mHandler.sendMessage(cmd);
    }

    public void setStartup(Startup.STARTUP startup) {
        Message cmd = new Message();
        cmd.what = CMD_set_startup;
        cmd.obj = startup;
        mHandler.sendMessage(cmd);
    }

    public void startup() {
        Message cmd = new Message();
        cmd.what = CMD_get_startup;
        mHandler.sendMessage(cmd);
    }

    public void readCovers(String directory) {
        Message cmd = new Message();
        cmd.what = CMD_get_readCovers;
        cmd.obj = directory;
        mHandler.sendMessage(cmd);
    }

    public void version() {
        Message cmd = new Message();
        cmd.what = CMD_get_version;
        mHandler.sendMessage(cmd);
    }

    public void currentSong() {
        Message cmd = new Message();
        cmd.what = CMD_current_song;
        mHandler.sendMessage(cmd);
    }

    public void Src() {
        Message cmd = new Message();
        cmd.what = CMD_get_src;
        mHandler.sendMessage(cmd);
    }

    public void SetSRC(String src) {
        Message cmd = new Message();
        cmd.what = CMD_set_src;
        cmd.obj = src;
        mHandler.sendMessage(cmd);
    }
    

    public void mute(int ismute) {
        Message cmd = new Message();
        cmd.what = CMD_mute;
        cmd.arg1 = ismute;
        mHandler.sendMessage(cmd);
    }

    public void listlocals() {
        Message cmd = new Message();
        cmd.what = CMD_listlocals;
        mHandler.sendMessage(cmd);
    }

    public void listneighbors() {
        Message cmd = new Message();
        cmd.what = CMD_listneighbors;
        mHandler.sendMessage(cmd);
    }

    public void listartist() {
        Message cmd = new Message();
        cmd.what = CMD_listartist;
        mHandler.sendMessage(cmd);
    }

    public void listalbum() {
        Message cmd = new Message();
        cmd.what = CMD_listalbum;
        mHandler.sendMessage(cmd);
    }

    public void listgenre() {
        Message cmd = new Message();
        cmd.what = CMD_listgenre;
        mHandler.sendMessage(cmd);
    }

    public void listcomposer() {
        Message cmd = new Message();
        cmd.what = CMD_listcomposer;
        mHandler.sendMessage(cmd);
    }

    public void listalbumartist(String artist) {
        Message cmd = new Message();
        cmd.what = CMD_listalbumofartist;
        cmd.obj = artist;
        mHandler.sendMessage(cmd);
    }
    
    public void listalbumcomposer(String artist) {
        Message cmd = new Message();
        cmd.what = CMD_listalbumofcomposer;
        cmd.obj = artist;
        mHandler.sendMessage(cmd);
    }
    
    public void listtrackalbum(ArtistAlbum artistalbum) {
        Message cmd = new Message();
        cmd.what = CMD_listtrackofartistalbum;
        cmd.obj = artistalbum;
        mHandler.sendMessage(cmd);
    }
    
    public void listtrackalbum(ComposerAlbum composeralbum) {
        Message cmd = new Message();
        cmd.what = CMD_listtrackofcomposeralbum;
        cmd.obj = composeralbum;
        mHandler.sendMessage(cmd);
    }
    
    public void listtrackofalbum(String album) {
        Message cmd = new Message();
        cmd.what = CMD_listtrackofalbum;
        cmd.obj = album;
        mHandler.sendMessage(cmd);
    }
    
    public void listartistofgenre(String genre) {
        Message cmd = new Message();
        cmd.what = CMD_listartistofgenre;
        cmd.obj = genre;
        mHandler.sendMessage(cmd);
    }
    
    public void lsinfo() {
        Message cmd = new Message();
        cmd.what = CMD_lsinfo;
        mHandler.sendMessage(cmd);
    }
    
    public void lsinfo(String directory) {
        Message cmd = new Message();
        cmd.what = CMD_lsinfo;
        cmd.obj = directory;
        mHandler.sendMessage(cmd);
    }
    
    public void addArtist(String artist, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addartist;
        cmd.obj = artist;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addAlbum(String album, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addalbum;
        cmd.obj = album;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addArtistAlbum(ArtistAlbum artistalbum, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addartistalbum;
        cmd.obj = artistalbum;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addGenre(String genre, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addgenre;
        cmd.obj = genre;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addComposer(String composer, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addcomposer;
        cmd.obj = composer;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addComposerAlbum(ComposerAlbum composeralbum, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addcomposeralbum;
        cmd.obj = composeralbum;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    public void addFolder(String folder, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addfolder;
        cmd.obj = folder;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
    /**
     * Posts CMD_addfolder, so adding a file takes the same path as adding a folder and receivers
     * see that code.
     */
    public void addfile(String file, boolean append) {
        Message cmd = new Message();
        cmd.what = CMD_addfolder;
        cmd.obj = file;
        cmd.arg1 = append?1:0;
        mHandler.sendMessage(cmd);
    }
    
	public void savetoplaylist(String name)	{
        Message cmd = new Message();
        cmd.what = CMD_savetoplaylist;
        cmd.obj = name;
        mHandler.sendMessage(cmd);
	}
	
	public void saveasplaylist(String name)	{
        Message cmd = new Message();
        cmd.what = CMD_saveasplaylist;
        cmd.obj = name;
        mHandler.sendMessage(cmd);
	}
	
	public void listplaylists()	{
        Message cmd = new Message();
        cmd.what = CMD_listplaylists;
        mHandler.sendMessage(cmd);
	}
	
	public void listplaylistinfo(String name) {
        Message cmd = new Message();
        cmd.what = CMD_listplaylistinfo;
        cmd.obj = name;
        mHandler.sendMessage(cmd);
	}
	
	public void rmplaylist(String name) {
        Message cmd = new Message();
        cmd.what = CMD_rmplaylist;
        cmd.obj = name;
        mHandler.sendMessage(cmd);
	}
	
	public void renameplaylist(RenamePlaylist renameplaylist) {
        Message cmd = new Message();
        cmd.what = CMD_renameplaylist;
        cmd.obj = renameplaylist;
        mHandler.sendMessage(cmd);
	}
    
    /**
     * removeMessages drops any status requests still queued, including delayed ones from
     * status_delay, so repeated calls collapse into a single request.
     */
    public void status() {
        Message cmd = new Message();
        cmd.what = CMD_status;
        mHandler.removeMessages(CMD_status);
        mHandler.sendMessage(cmd);
    }

    public void volume() {
        Message cmd = new Message();
        cmd.what = CMD_volume;
        mHandler.sendMessage(cmd);
    }

    /**
     * Does not clear earlier requests, so several calls can queue several delayed polls.
     */
    public void status_delay() {
        Message cmd = new Message();
        cmd.what = CMD_status;
        mHandler.sendMessageDelayed(cmd, 1000);
    }
    
    public void playlistdelete(String path, int postion) {
    	Message cmd = new Message();
        cmd.what = CMD_playlistdelete;
        cmd.obj = path;
        cmd.arg1 = postion;
        mHandler.sendMessage(cmd);
    }

    public void load(String playlist) {
    	Message cmd = new Message();
        cmd.what = CMD_load;
        cmd.obj = playlist;
        mHandler.sendMessage(cmd);
    }

    public void addid(String uri) {
    	Message cmd = new Message();
        cmd.what = CMD_addid;
        cmd.obj = uri;
        mHandler.sendMessage(cmd);
    }

    public void playid(int songid) {
    	Message cmd = new Message();
        cmd.what = CMD_playid;
        cmd.arg1 = songid;
        mHandler.sendMessage(cmd);
    }


    /**
     * songpos goes as arg1 to Connection.delete.
     */
    public void delete(int songpos) {
    	Message cmd = new Message();
        cmd.what = CMD_delete;
        cmd.arg1 = songpos;
        mHandler.sendMessage(cmd);
    }

    public void upgradeM3Start(int size) {
        Message cmd = new Message();
        cmd.what = CMD_upgradeM3_start;
        cmd.arg1 = size;
        mHandler.sendMessage(cmd);
    }

    /**
     * index is only echoed back in the broadcast under KEY_upgradeM3FrameIndex; it is not sent to
     * the server.
     */
    public void upgradeM3Data(String hex, int index) {
        Message cmd = new Message();
        cmd.what = CMD_upgradeM3_data;
        cmd.obj = hex;
        cmd.arg1 = index;
        mHandler.sendMessage(cmd);
    }

    public void upgradeM3End() {
        Message cmd = new Message();
        cmd.what = CMD_upgradeM3_end;
        
        mHandler.sendMessage(cmd);
    }

    public void brightness(String level) {
    	Message cmd = new Message();
        cmd.what = CMD_brightness;
        cmd.obj = level;
        mHandler.sendMessage(cmd);
    }

    public void kill() {
    	Message cmd = new Message();
        cmd.what = CMD_kill;
        
        mHandler.sendMessage(cmd);
    }

    public void poweron(String policy) {
    	Message cmd = new Message();
        cmd.what = CMD_poweron;
        cmd.obj = policy;
        mHandler.sendMessage(cmd);
    }
    
    public void stats() {
    	Message cmd = new Message();
        cmd.what = CMD_stats;
        mHandler.sendMessage(cmd);
    }
    
    public void cancelupdate() {
        Message cmd = new Message();
        cmd.what = CMD_cancelupdate;
        mHandler.sendMessage(cmd);
    }

    /**
     * Sent as one command list; the escaping and the optional AlbumUri line are done in
     * runCommandThread.
     */
    public void addtagid(Songinfo songinfo) {
        Message cmd = new Message();
        cmd.what = CMD_addtagid;
        cmd.obj = songinfo;
        mHandler.sendMessage(cmd);
    }
    
    public void scanneighbors() {
        Message cmd = new Message();
        cmd.what = CMD_scanneighbors;
        mHandler.sendMessage(cmd);
    }
    
    public void setEq(String param) {
        Message cmd = new Message();
        cmd.what = CMD_setEq;
        cmd.obj = param;
        mHandler.sendMessage(cmd);
    }
    
    public void getEq() {
        Message cmd = new Message();
        cmd.what = CMD_getEq;
        mHandler.sendMessage(cmd);
    }
    
    public void setEqStatus(String status) {
        Message cmd = new Message();
        cmd.what = CMD_setEqStatus;
        cmd.obj = status;
        mHandler.sendMessage(cmd);
    }
    
    public void getEqStatus() {
        Message cmd = new Message();
        cmd.what = CMD_getEqStatus;
        mHandler.sendMessage(cmd);
    }

    /**
     * Default port from AppContext, independent of the port stored by setupConnection.
     */
    public static int getPort() {
        return AppContext.DEFAULT_MPDPORT;
    }

    /**
     * Constant names double as the accepted text values in tocmd, so renaming one changes which
     * strings it parses.
     */
    public enum Playmode {
        sequence,
        all,
        shuffle,
        single,
        none;

        /**
         * valueOf is exact and case-sensitive, and any exception, including a null argument, falls
         * back to none. Example: "shuffle" gives shuffle, but "Shuffle" or "" gives none.
         */
        public static Playmode tocmd(String text) {
            Playmode playmode;
			try
			{
				playmode = Playmode.valueOf(text);
			}
			catch (Exception e)
			{
				playmode = none;
			}
            return playmode;
        }
    };
}
