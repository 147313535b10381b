/*
 * Holds one TCP connection to an MPD-style server and turns method calls into text commands on it.
 * setupConnection must run first: it opens the socket, wraps it in a UTF-8 reader and an
 * auto-flushing UTF-8 print stream, and accepts the server only if its first line starts with the
 * welcome prefix. Most command methods then follow the same path under mLock: they refuse if the
 * streams are gone, drop input that is already buffered, print one command line, and feed each
 * reply line to Parser.parserFeed until the success line, an unexpected result or a read failure.
 * Reply pairs go into result objects such as Song, Status or Volume, and the last parsed line
 * stays in the shared mParser field. close and rawClose tear the streams down and clear the
 * connected flag.
 */
package com.minelix.dms500.mpc;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Connection {
	/**
	 * The server's first line must start with this prefix, case included. parseWelcome keeps
	 * whatever follows it, so a welcome of "OK MPD x.y" leaves "x.y" in mVersion.
	 */
	final String MPD_WELCOME_MESSAGE = "OK MPD "; 
	
	private static final String TAG = "Connection"; 
	/**
	 * Null before setupConnection and after any close or failed setup. The reader and writer below
	 * are built on it and are torn down together with it.
	 */
	public Socket mSocket;
	public Thread mThread;
	
	/**
	 * In milliseconds, used both as the connect timeout and as the socket read timeout. A reply
	 * that stalls longer makes readLine throw, which ends the command loops.
	 */
	public int mTimeout;
	public String mIp;
	public int mPort;
	
	/**
	 * Most command methods treat a null reader or writer as "not connected" and return false, -1
	 * or null without writing anything.
	 */
	public BufferedReader mIn;
	public PrintStream mOut;
	public String mVersion;
	/**
	 * Holds the last reply line parsed by any command and is overwritten on every read. It is only
	 * meaningful right after a call returns; after a failed runCommand it still holds the error's
	 * mMessage and mCode.
	 */
	public Parser mParser;
	
	/**
	 * Serializes whole command/response exchanges, so two threads never interleave their writes or
	 * read each other's reply lines. rawClose does not take it.
	 */
	protected Lock mLock = new ReentrantLock();
	
	/**
	 * Set from setupConnection's outcome and cleared by close and rawClose. isConnected also
	 * checks the socket.
	 */
	private boolean mIsConnected = false;
	
	private boolean mIsNoConnectMode = false;
	
	/**
	 * Returns true only when the socket connects and the welcome line checks out. Any exception is
	 * printed and leaves bRet false. On failure the reader, writer and socket are closed and
	 * nulled, so the null guards in the command methods reject later calls. The lock is released
	 * before that cleanup, and the connected flag is written last, from bRet.
	 */
	public boolean setupConnection(String ip, int port, int timeout) {
		boolean bRet = false;
		mIp = ip;
		mPort = port;
		mTimeout = timeout;
		
		try {
			mLock.lock();
			// create socket
			OnGetSocketFactoryListener onGetSocketFactoryListener = AppContext.getInstance().mOnGetSocketFactoryListener;
			mSocket = new Socket();
			// The read timeout is set before connecting, so the welcome read below is bounded by
			// mTimeout too.
			mSocket.setSoTimeout(mTimeout);
			if (onGetSocketFactoryListener != null) {
				onGetSocketFactoryListener.bindSocket(mSocket);
			} else {
				// do nothing.
			}
			mSocket.connect(new InetSocketAddress(mIp, mPort), mTimeout);
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "utf-8"));
			// With autoflush on, each print containing '\n' goes out at once. Every command is
			// printed with a trailing newline and its reply is read right after, so this matters.
			mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
			
			// receive welcome message
		    String message = readLine();	
		    
		    // check welcome message 
		    if (parseWelcome(message)) {
		    	bRet = true;
		    }
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
		
		if (!bRet) {
			try {
				if(mIn != null) {
					mIn.close();
					mIn = null;
				}
				
				if (mOut != null) {
					mOut.close();
					mOut = null;
				}
				
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// update connection status.
		mIsConnected = bRet;	
		
		return bRet;
	}
	
	/**
	 * Passing true closes the connection under the lock and stores the flag; passing false only
	 * stores the flag. The result is always true.
	 */
	public boolean setNoConnectMode(boolean isNoConnectMode) {
		mIsNoConnectMode = isNoConnectMode;  
		if (isNoConnectMode) { 
			close();
		} else {
			// do nothing.
		}
		
		return true;
	}
	
	public boolean isConnected() {
		// All three conditions must hold. The flag covers close and failed setups, and the null
		// check covers a nulled socket, because Socket.isConnected stays true once a connection
		// was ever made.
		return (mIsConnected && mSocket != null && mSocket.isConnected());
	}
	
	// clear reveive buffer
	protected void clearInBuffer() {
    	// Reads and discards every line the reader reports as ready. Leftovers from an earlier
    	// exchange are thus not taken as the reply to the next command, such as a reply runkill
    	// never read, or lines after the one a single-line reader stopped at. Lines the server has
    	// not sent yet are not caught. A null reader does nothing, and an IOException is printed
    	// and ignored.
    	try {
			BufferedReader in = mIn;
			if (in != null) {
				while (in.ready()) {
					in.readLine();
				}
			} else {
				// do nothing
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	// reads from the reader in hand, so a rawClose from another thread gives null, not a NullPointerException
	protected String readLine() throws IOException {
		BufferedReader in = mIn;
		return in != null ? in.readLine() : null;
	}
	
	/**
	 * Sends one line and reads exactly one reply line; the result is true only for the success
	 * result. An error result is logged with its message and code and gives false. So do a null
	 * parse, a write error seen by checkError, and an IOException such as the read timeout. A pair
	 * line also gives false, and any further lines wait for the next clearInBuffer.
	 */
	public boolean runCommand(String strCmd) {
		mLock.lock();
		
		// A torn-down connection is refused before anything is written. Each early return here and
		// below unlocks mLock itself, because there is no finally block.
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return false;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    // check command result
	    boolean bRet = false;
	    // checkError flushes and reports any write failure so far. After one, nothing is read and
	    // the result is false.
	    if (!mOut.checkError()) {
	    	String line = null;
	    
			try {
				line = readLine();
				mParser = Parser.parserFeed(line);
				if (mParser == null) {
					Log.e(TAG, "recevice is null");
					mLock.unlock();
					return false;
				} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
					bRet = true;
					Log.d(TAG, "recevice:" + line);
				} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_ERROR) {
					Log.d(TAG, "mParser.mMessage =" + mParser.mMessage + " mParser.mCode = " + mParser.mCode);
				} else {
					// do nothing.
				}
			} catch (IOException e) {
	
			}  
	    } else {
	    	// do nothing.
	    }
	    mLock.unlock();
		return bRet;
	}
	
	/**
	 * Does the same exchange as runCommand but returns the parsed reply itself, so callers can
	 * read mMessage and mCode of an error line. It returns null when the streams are gone or the
	 * read throws.
	 */
	public Parser runCommandError(String strCmd) {
		mLock.lock();
		// This is the default result. It is still this empty Parser when the write fails or the
		// reply is neither a success nor an error line.
		Parser nullparser = new Parser();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			nullparser = null;
			return nullparser;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    

	    if (!mOut.checkError()) {
	    	String line = null;
	    	
			try {
				line = readLine();
				Log.d(TAG, "recevice:" + line);
				mParser = Parser.parserFeed(line);
				if (mParser != null && mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
					nullparser = mParser;
				} else if (mParser != null && mParser.mResult == Parser.ParserResult.MPD_PARSER_ERROR) {
					nullparser = mParser;
					Log.d(TAG, "mParser.mMessage =" + mParser.mMessage + " mParser.mCode = " + mParser.mCode);
				} else {
					// do nothing.
				}
			} catch (IOException e) {
				Log.d(TAG, "runCommandError readline timeout");
				nullparser = null;
			}  
	    } else {
	    	// do nothing.
	    }
	    mLock.unlock();
		return nullparser;
	}
	
	/**
	 * Writes the command and returns true without reading any reply. Whatever the server answers
	 * is dropped by the next command's clearInBuffer, if it has arrived by then.
	 */
	public boolean runkill(String strCmd) {
		mLock.lock();
		clearInBuffer();
		mOut.print(strCmd + "\n");
		mLock.unlock();
		return true;
	}
	
	/**
	 * Wraps strCmd in a command list, optionally preceded by clear, so the server runs the
	 * commands in order and answers with one status line. The result is true only when that line
	 * is the success result. clear must be exactly 1 to empty the queue first; 0, 2 or any other
	 * value adds to what is already queued.
	 */
	public boolean runAddCommand(String strCmd, int clear) {
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return false;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
		mOut.print("command_list_begin\n");
		
		if (clear == 1) {
			mOut.print("clear\n");
		} else {
			// do nothing.
		}
	    mOut.print(strCmd + "\n");
	    mOut.print("command_list_end\n");
	    // Only strCmd is logged, not the list markers or the clear.
	    Log.d(TAG, "send:" + strCmd);
	    
	    // check command result
	    boolean bRet = false;
	    if (!mOut.checkError()) {
	    	String line = null;
	    
			try {
				line = readLine();
				Log.d(TAG, "recevice:" + line);
				mParser = Parser.parserFeed(line);
				if (mParser != null && mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
					bRet = true;
				}
			} catch (IOException e) {
	
			}  
	    } else {
	    	// do nothing.
	    }
	    
		mLock.unlock();
		return bRet;
	}

	/**
	 * Serves as a liveness check: true only when the server answers within mTimeout with the
	 * success line.
	 */
	public boolean ping() {
		return runCommand("ping");
	}
	
	/**
	 * Takes mLock, so it waits for any exchange in progress. It then shuts down both directions
	 * and closes and nulls the reader, writer and socket, so the null guards reject commands until
	 * setupConnection runs again.
	 */
	public void close() {
		mLock.lock();
		
		try {
			if (mSocket != null) {
				mSocket.shutdownInput();
				mSocket.shutdownOutput();
			}
			
			if (mIn != null) {
				mIn.close();
				mIn = null;
			} else {
				// do nothing.
			}
			
			if (mOut != null) {
				mOut.close();
				mOut = null;
			} else {
				// do nothing.
			}
			
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			} else {
				// do nothing.
			}		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// update connection status.
		mIsConnected = false;
		
		mLock.unlock();
	}	

	/**
	 * Does the same teardown as close but without the lock, so another thread can cut the
	 * connection while a command holds the lock and sits in readLine. Shutting down input makes
	 * that blocked read see end of stream; readLine then yields null, which ends the command's
	 * loop. The shutdown checks skip a direction that is already shut down.
	 */
	public void rawClose() {		
		try {
			if (mSocket != null && !mSocket.isInputShutdown()) {
				mSocket.shutdownInput();
			} else {
				// do nothing.
			}
			
			if (mSocket != null && !mSocket.isOutputShutdown()) {
				mSocket.shutdownOutput();
			} else {
				// do nothing.
			}
			
			if (mIn != null) {
				mIn.close();
				mIn = null;
			} else {
				// do nothing.
			}
			
			if (mOut != null) {
				mOut.close();
				mOut = null;
			} else {
				// do nothing.
			}
			
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			} else {
				// do nothing.
			}		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// update connection status.
		mIsConnected = false;
	}
	
	/**
	 * Accepts only a non-null line that starts with the prefix, and stores the rest in mVersion.
	 * On failure mVersion keeps its earlier value.
	 */
	public boolean parseWelcome(String welcome) {
		boolean bRet = false;

		if (welcome != null && welcome.startsWith(MPD_WELCOME_MESSAGE)) {
			bRet = true;
			mVersion = welcome.substring(MPD_WELCOME_MESSAGE.length());
		} else {
			// do nothing.
		}
		
		return bRet;
	}
	
	// Playback Option Commands
	public boolean next() {	
		return runCommand("next");
	}
	
	public boolean pause() {
		return runCommand("pause");
	}
	
	/**
	 * pause(true) sends "pause 1" and pause(false) sends "pause 0"; the overload without an
	 * argument sends a bare "pause".
	 */
	public boolean pause(boolean pause) {
		return runCommand("pause " + (pause ? "1" : "0") );
	}
	
	public boolean play() {
		return runCommand("play");
	}
	
	public boolean play(int pos) {
		return runCommand("play " + String.valueOf(pos));
	}
	
	public boolean playId() {
		return runCommand("playid");
	}
	
	public boolean playId(int id) {
		return runCommand("playid " + String.valueOf(id));
	}
	
	public boolean previous() {
		return runCommand("previous");
	}
	
	public boolean seek(int song, int time) {
		return runCommand("seek " + String.valueOf(song) + " " + String.valueOf(time));
	}
	
	public boolean seekId(int id, int time) {
		return runCommand("seekid " + String.valueOf(id) + " " + String.valueOf(time));
	}
	
	/**
	 * This overload sends seekcur, so time applies to the song that is playing, whereas seek(song,
	 * time) names a queue position.
	 */
	public boolean seek(int time) {
		return runCommand("seekcur " + String.valueOf(time));
	}
	
	public boolean stop() {
		return runCommand("stop");
	}
	
	public boolean consume(boolean consume) {
		return runCommand("consume " + (consume ? "1" : "0"));
	}
	
	public boolean crossfade(int crossfade) {
		return runCommand("crossfade " + String.valueOf(crossfade));
	}
	
	public boolean mixrampdb(int mixrampdb) {
		return runCommand("mixrampdb " + String.valueOf(mixrampdb));
	}
	
	public boolean mixrampdelay(int mixrampdelay) {
		return runCommand("mixrampdelay " + String.valueOf(mixrampdelay));
	}
	
	public boolean random(boolean random) {
		return runCommand("random " + (random ? "1" : "0"));
	}
	
	public boolean repeat(boolean repeat) {
		return runCommand("repeat " + (repeat ? "1" : "0"));
	}
	
	public boolean single(boolean single) {
		return runCommand("single " + (single ? "1" : "0"));
	}	

	public boolean setVolume(int volume) {
		return runCommand("setvol " + String.valueOf(volume));
	}

	/**
	 * The string goes out unquoted after singleLine strips CR and LF; a null value turns into the
	 * text "null" in the command.
	 */
	public boolean setVolume(String volume) {
		return runCommand("setvol " + singleLine(volume));
	}

	// escapes an argument for use inside a double-quoted protocol token
	private static String escapeArg(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r' || c == '\n') {
				continue;
			}
			if (c == '\\' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// keeps an argument on the command line it belongs to
	private static String singleLine(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}
	
	/**
	 * Each constant maps to the lowercase word that setReplayGainMode sends.
	 */
	public static enum REPLAY_GAIN_MODE {
		OFF,
		TRACK,
		ALBUM,
		AUTO
	} 
	
	/**
	 * A null mode matches no branch and returns false without sending anything.
	 */
	public boolean setReplayGainMode(REPLAY_GAIN_MODE replayGainMode) {
		String strReplayGainMode = null;
		if (replayGainMode == REPLAY_GAIN_MODE.OFF) {
			strReplayGainMode =  "off";
		} else if (replayGainMode == REPLAY_GAIN_MODE.TRACK) {
			strReplayGainMode = "track";
		} else if (replayGainMode == REPLAY_GAIN_MODE.ALBUM){
			strReplayGainMode =  "album";
		} else if (replayGainMode == REPLAY_GAIN_MODE.AUTO){
			strReplayGainMode = "auto";
		} else {
			return false;
		}
		return runCommand("replay_gain_mode " + strReplayGainMode);
	}
	
	// TODO: getReplayGainMode
	public REPLAY_GAIN_MODE getReplayGainMode() {
		REPLAY_GAIN_MODE replayGainMode = REPLAY_GAIN_MODE.OFF;
		
		return replayGainMode;
	}

    public boolean add(String songUri) {	
		// The URI is sent quoted and escaped, so spaces and quotes in the path stay inside one
		// argument.
		return runCommand("add \"" + escapeArg(songUri) + "\"");
	}

    public boolean clear() {	
		return runCommand("clear");
	}
    
    public boolean delete(int songPos) {	
		return runCommand("delete " + String.valueOf(songPos));
	}
    
    public boolean delete(int start, int end) {	
		// Sends a start:end range; for example, delete(2, 5) sends "delete 2:5".
		return runCommand("delete " + String.valueOf(start)+":"+String.valueOf(end));
	}
    
    public boolean deleteId(int id) {	
		return runCommand("deleteid " + String.valueOf(id));
	}    

	/**
	 * Builds one Song from a pair reply. Each "file" pair starts a fresh Song that replaces any
	 * earlier one, so when several songs arrive only the last survives. Pairs before the first
	 * "file" are ignored, and the result is null when none arrive. The loop ends on the success
	 * line, a null parse, any non-pair result or an IOException.
	 */
	public Song runSongInfo(String strCmd) {
		Song song = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null || mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			if (mParser.mName.compareTo("file") == 0) {
						song = new Song();
					} else {
						// do nothing.
					}
	    			if (song != null) {
	    				song.parse(mParser.mName, mParser.mValue);	    					
	    			} else {
	    				// do nothing.
	    			}
				}else {
					break;
				}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
	    
		mLock.unlock();
		return song;
	}
	
	/**
	 * Groups a stream of pairs into Songs, one per "file" key. For example, file:a, Title:x,
	 * file:b, Title:y, OK gives two songs: the second "file" pushes song a and the OK pushes song
	 * b. A non-pair, non-success line or a read failure ends the loop without adding the song in
	 * progress, and pairs before the first "file" are dropped. The result is null only when the
	 * streams are gone; otherwise it is a list that may be empty.
	 */
	public List<Song> runSongListInfo(String strCmd) {
		List<Song> listSong = new ArrayList<Song>();;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send " + strCmd);
	    
	    Song song = null;
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			if (song != null) {
	    				listSong.add(song);
	    			} else {
	    				// do nothing.
	    			}	    		  		
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			if (mParser.mName.compareTo("file") == 0) {
	    				if (song != null) {
	    					listSong.add(song);
	    				} else {
	    					// do nothing.
	    				}	    						
	    				song = new Song();
	    			} else {				
	    				// do nothing.
	    			}
	    			
	    			if (song != null) {
	    				song.parse(mParser.mName, mParser.mValue);
	    			}
				} else {
					break;
				}
	    	} catch (IOException e) {
		    		e.printStackTrace();
		    		break;
			}   		
	    }    
	    
		mLock.unlock();
		return listSong;
	}

	
	public List<Song> playlistInfo() {
		return runSongListInfo("playlistinfo");
	}
	
	public Song playlistInfo(int songPos) {
		return runSongInfo("playlistinfo " + String.valueOf(songPos));
	}
	
	public List<Song> playlistInfo(int startPos, int endPos) {
		// Sends the positions as a start:end range, the same way delete(start, end) does.
		return runSongListInfo("playlistinfo " + String.valueOf(startPos) + ":" + String.valueOf(endPos));
	}   
	
	/**
	 * Expects the job's pair first and the closing line second. ret comes from getIntValue on that
	 * first pair, and only when it is above 0 is a second line read, to consume the rest of the
	 * reply. The result stays -1 when the streams are gone, the write fails, the read throws, or
	 * the first line is not a pair.
	 */
	public int runUpdate(String strCmd) {
		int ret = -1;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return -1;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send " + strCmd);
	    
	    // check command result
	    boolean bRet = !mOut.checkError();
	    
	    // get result
	    if (bRet) {
	    	String line = null;
	    
			try {
				line = readLine();
				Log.d(TAG, "received " + line);
				mParser = Parser.parserFeed(line);
				if (mParser == null) {
					// do nothing.
				} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					ret = mParser.getIntValue("updating_db");
				} else {
					// do nothing.
				}
			} catch (IOException e) {

			}  
	    	
	    	if (ret > 0) {
				// get result
			    try {
					line = readLine();
					mParser = Parser.parserFeed(line);
					if (mParser != null && mParser.mResult != Parser.ParserResult.MPD_PARSER_SUCCESS) {
						// error
					} else {
						// do nothing.
					}
				} catch (IOException e) { 

				}  
	    	} else {
	    		// do nothing.
	    	}
	    } else {
	    	// do nothing.
	    }
			
		mLock.unlock();
		return ret;
	}
	
	public int update() {
		return runUpdate("update");
	}
	
	public int update(String inPath) {
		// The path goes quoted and escaped, which limits the update to that part of the library,
		// and the result is again the job value from runUpdate.
		return runUpdate("update \"" + escapeArg(inPath) + "\"");
	}

	public int rescan() {
		return runUpdate("rescan");
	}
	
	public int rescan(String inPath) {
		return runUpdate("rescan \"" + escapeArg(inPath) + "\"");
	}
	
	public boolean searchAllAdd() {
		return runCommand("searchadd file .");		
	}
	
	public List<Song> searchfile() {
		return runSongListInfo("search file .");
	}
	
	public boolean clearError() {
		return runCommand("clearerror");		
	}
	
	public Song currentSong() {
		return runSongInfo("currentsong");
	}
	
	// 设置播放源
	public boolean SetSource(Source.SOURCE mSource) {
		// Sends the enum's toString, which is the constant's name unless Source.SOURCE overrides
		// it.
		return runCommand("dmssource " + mSource.toString());
	}
	
	// 错误信息传递 设置播放源
	public Parser SetSource(String mSource) {
		// Returns the parsed reply instead of a boolean, so callers can read the error message and
		// code. The source is sent unquoted after singleLine.
		return runCommandError("dmssource " + singleLine(mSource));
	}
	
	// 获取播放源
	public Source source() {
		return runSource("dmssource");
	}	
	
	//Volume-Policy
	public boolean setVolumePolicy(VolumePolicy.VOLUME_POLICY mVolumePolicy) {
		// The enum reaches the command text through toString, as in SetSource.
		return runCommand("dmsvolumepolicy " + mVolumePolicy);
	}
	
	public VolumePolicy volumePolicy() {
		return runVolumePolicy("dmsvolumepolicy");
	}
	
	/**
	 * Builds one VolumePolicy from the reply's pairs. It is created on the first pair, so null
	 * means no pair arrived. The parse result feeds bRet: once VolumePolicy.parse returns false,
	 * no further line is read, and the rest wait for the next clearInBuffer. The success line, a
	 * null parse, an error line or an IOException also end the loop.
	 */
	public VolumePolicy runVolumePolicy(String strCmd) {
		VolumePolicy volumePolicy = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (volumePolicy == null) {
						volumePolicy = new VolumePolicy();
					} else {
						// do nothing
					}
	    			bRet = volumePolicy.parse(mParser.mName, mParser.mValue);
	    		} else {
				    Log.d(TAG, String.format("runVolumePolicy error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }   
	    
		mLock.unlock();
		return volumePolicy;
	}
	
	//用户提示音
	public  boolean setUserTips(boolean bTips) {
		return runCommand("dmsusertips " + (bTips ? "1" : "0"));
	}
	
	public UserTips userTips() {
		return runUserTips("dmsusertips");
	}
	
	/**
	 * Runs the same loop as runVolumePolicy but fills a UserTips. Its parse result likewise
	 * decides whether reading goes on, and the result is null when no pair arrived.
	 */
	public UserTips runUserTips(String strCmd) {
		UserTips usertips = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (usertips == null) {
						usertips = new UserTips();
					} else {
						// do nothing
					}
	    			bRet = usertips.parse(mParser.mName, mParser.mValue);
	    		} else {
				    Log.d(TAG, String.format("runVolumePolicy error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }  

		mLock.unlock();
		return usertips;
	}
	
	//红外
	public boolean setIr(Ir.IR ir) {
		return runCommand("dmsir " + ir);
	}
		
	public Ir ir() {
		return runIr("dmsir");
	}
	/**
	 * Runs the same lazily built single-object loop and fills an Ir. A false result from Ir.parse
	 * stops reading before the end line.
	 */
	public Ir runIr(String strCmd) {
		Ir ir = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (ir == null) {
						ir = new Ir();
					} else {
						// do nothing
					}
	    			bRet = ir.parse(mParser.mName, mParser.mValue);
	    		} else {
				    Log.d(TAG, String.format("runVolumePolicy error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }  

		mLock.unlock();
		return ir;
	}
		
	//开机选择
	public boolean setStartup(Startup.STARTUP startup) {
		return runCommand("dmsstartup " + startup);
	}
	
	public Startup startup() {
		return runStartup("dmsstartup");
	}
	
	/**
	 * Runs the same pattern for Startup: the object is created on the first pair, and its parse
	 * result can end the loop early.
	 */
	public Startup runStartup(String strCmd) {
		Startup startup = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (startup == null) {
						startup = new Startup();
					} else {
						// do nothing
					}
	    			bRet = startup.parse(mParser.mName, mParser.mValue);
	    		} else {
				    Log.d(TAG, String.format("runStartup error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }

		mLock.unlock();
		return startup;
	}
	
	
	//读取封面图片
	public CoverList readCovers(String path) {		  
		// The path goes quoted and escaped; runReadCovers reads the reply.
		return runReadCovers("readcovers \"" + escapeArg(path) + "\"");
	}
	
	/**
	 * Unlike the other readers, it reads reply lines byte by byte straight from the socket's
	 * InputStream instead of mIn, and passes that same stream to CoverList.parse with each pair.
	 * Reading one byte at a time never takes bytes past the line end. Whatever follows a line is
	 * therefore still in the socket stream when CoverList.parse gets it, whereas mIn's read-ahead
	 * buffering would already have consumed it. The loop stops on the success line, a null parse,
	 * an unknown result, end of stream, an IOException, or a false result from parse.
	 */
	public CoverList runReadCovers(String strCmd) {
		CoverList coverlist = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
				InputStream mInputStream = mSocket.getInputStream();
				
				// read one line byte by byte, straight from the socket
				byte[] readbuf = new byte[1];
				byte[] readbufTemp = new byte[80];
				int nSize = 80; // 缓存的尺寸
				int i = 0;
				int len = 0;
				// Collects bytes up to the first CR or LF, which is not stored. A read returning
				// -1 (end of stream) or 0 sets bRet false, and the outer loop then stops.
				while(true) {
					len = mInputStream.read(readbuf);
					if(len == -1 || len ==0) {
						bRet = false;
						break;
					} else {
						// do nothing.
					}
					
					if((char) readbuf[0] == '\r' || (char) readbuf[0] == '\n') break; 
					
					// Grows the line buffer by doubling when it is full: 80 bytes at first, 160 at
					// the 81st byte, 320 at the 161st, with the old contents copied over each
					// time.
					if(i >= nSize)
                     { 
                         byte[] readbufTemp2 = new byte[nSize*2]; 
                         System.arraycopy(readbufTemp, 0, readbufTemp2, 0, nSize);//扩大缓冲区大小
                         readbufTemp = readbufTemp2; 
                         nSize*=2;
                     }
					readbufTemp[i++] = readbuf[0];
				}
				if (bRet == false) {
					break;
				} else {
					// do nothing
				}
				
				// An empty line is skipped without parsing, such as the LF after a CR that ended
				// the previous line.
				if (i == 0) {
					// do nothing.
					continue;
				}
				
				// The bytes are decoded as UTF-8 only once the whole line is in, so a multi-byte
				// character is never split.
				line =  new String(readbufTemp, 0, i, "utf-8");
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (coverlist == null) {
						coverlist = new CoverList();
					} else {
						// do nothing
					}
	    			// Each pair also gets the raw socket stream, and a false result ends the loop.
	    			bRet = coverlist.parse(mParser.mName, mParser.mValue, mSocket.getInputStream());
	    		} else {
				    Log.d(TAG, String.format("runReadCovers error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }

		mLock.unlock();
		return coverlist;
	}
	
	//版本信息
	public Version version() {		  
		return runVersion("dmsversion");
	}
	
	/**
	 * Fills a Version with the same single-object loop. The object is made on the first pair, and
	 * parse can stop reading early.
	 */
	public Version runVersion(String strCmd) {
		Version version = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (version == null) {
						version = new Version();
					} else {
						// do nothing
					}
	    			bRet = version.parse(mParser.mName, mParser.mValue);
	    		} else {
				    Log.d(TAG, String.format("runStartup error"));
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }

		mLock.unlock();
		return version;
	}	

	
	//更改输入源
	public boolean SetSRC(String src) {
		// The source name is sent unquoted after singleLine.
		return runCommand("dmssrc " + singleLine(src));
	}
	
	//获取当前源
	public Src.SRC src() {
		return runSRC("dmssrc");
	}	

	//静音
	public boolean mute(int mute) {
		// The int is sent exactly as passed.
		return runCommand("amsmute " + mute);
	}
	
	/**
	 * Fills a Source from the reply's pairs with the same lazy creation and early stop on a false
	 * parse. Here any non-pair, non-success line ends the loop without a log entry.
	 */
	public Source runSource(String strCmd) {
		Source source = null;
		
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "read:" + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (source == null) {
						source = new Source();
					} else {
						// do nothing
					}
	    			bRet = source.parse(mParser.mName, mParser.mValue);
	    		} else {
				    break;
				}
	    	} catch (IOException e) {
	    		break;
	    	}   		
	    }
	    
		mLock.unlock();
		return source;
	}
	/**
	 * Reads a single reply line and, if it is a pair, returns Src.SRC.tocmd of its value. Later
	 * lines are not read here and are left for the next command's clearInBuffer. The result is
	 * null otherwise: no streams, a write error, a read failure, a null parse or a non-pair line.
	 */
	public Src.SRC runSRC(String strCmd) {
		mLock.lock();
		String line = null;
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    boolean bRet = !mOut.checkError();
	    
	    if (bRet) {
		    try {
				line = readLine();
				Log.d(TAG, "read:" + line);
				mParser = Parser.parserFeed(line);
				if (mParser == null) {
					// do nothing.
				} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					// Unlocks before converting, because this return skips the unlock at the end.
					mLock.unlock();
					return Src.SRC.tocmd(mParser.mValue);
				} else {
					// do nothing.
				}
			} catch (IOException e) {
				// do nothing.
			}  
	    } else {
	    	// do nothing.
	    }
	    mLock.unlock();
		return null;
	}	
	
	/**
	 * Fills a Status with the same pair loop. It stops when Status.parse returns false or when the
	 * end line, a null parse or an unexpected result arrives.
	 */
	public Status status() {
		Status status = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("status" + "\n");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (status == null) {
						status = new Status();
					} else {
						// do nothing.
					}
	    			bRet = status.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
		
		mLock.unlock();
		return status;
	}
	
	/**
	 * Unlike status, it ignores the result of Stats.parse, so every pair up to the end line is
	 * read.
	 */
	public Stats stats() {
		Stats stats = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("stats" + "\n");
	    Log.d(TAG, "send:stats");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "received: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (stats == null) {
						stats = new Stats();
					} else {
						// do nothing.
					}
	    			stats.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
		
		mLock.unlock();
		return stats;
	}
	
	/**
	 * Also ignores the parse result, reading every pair into one Listlocals until the end line. An
	 * IOException here ends the loop without being printed.
	 */
	public Listlocals listlocals() {
		Listlocals listlocals = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("listlocals" + "\n");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (listlocals == null) {
						listlocals = new Listlocals();
					} else {
						// do nothing.
					}
	    			listlocals.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
	    		break;
			}   		
	    }
		
		mLock.unlock();
		return listlocals;
	}
	public List<Neighbor> listneighbors() {
		return runListNeighbors();
	}
	
	/**
	 * Uses the same grouping as runSongListInfo, with "neighbor" as the key that starts each
	 * entry. A neighbor in progress is added only when the success line arrives.
	 */
	public List<Neighbor> runListNeighbors() {
		List<Neighbor> listNeighbor = new ArrayList<Neighbor>();;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("listneighbors" + "\n");
	    Log.d(TAG, "send listneighbors");
	    
	    Neighbor nb = null;
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			if (nb != null) {
	    				listNeighbor.add(nb);
	    			} else {
	    				// do nothing.
	    			}	    		  		
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			if (mParser.mName.compareTo("neighbor") == 0) {
	    				if (nb != null) {
	    					listNeighbor.add(nb);
	    				} else {
	    					// do nothing.
	    				}	    						
	    				nb = new Neighbor();
	    			} else {				
	    				// do nothing.
	    			}
	    			
	    			if (nb != null) {
	    				nb.parse(mParser.mName, mParser.mValue);
	    			}
				} else {
					break;
				}
	    	} catch (IOException e) {
		    		e.printStackTrace();
		    		break;
			}   		
	    }    
	    
		mLock.unlock();
		return listNeighbor;		
	}
	
	public List<String> listartist() {
		return runMediaLiblist("list artist");
	}
	
	public List<String> listalbum() {
		return runMediaLiblist("list album");
	}
	
	public List<String> listalbumofartist(String artist) {
		return runMediaLiblist("list album artist \"" + escapeArg(artist) +"\"");
	}
	
	public List<String> listalbumofcomposer(String composer) {
		return runMediaLiblist("list album composer \"" + escapeArg(composer) +"\"");
	}
	public List<String> listgenre() {
		return runMediaLiblist("list genre");
	}
	
	public List<String> listcomposer() {
		return runMediaLiblist("list composer");
	}	

	public List<String> listartistofgenre(String genre) {
		return runMediaLiblist("list artist genre \"" + escapeArg(genre) + "\"");
	}	
	
	public List<Song> listtrackofalbumartist(ArtistAlbum aa) {
		// Both fields of ArtistAlbum go quoted and escaped; a null field reaches the server as the
		// text "null" through escapeArg.
		return runSongListInfo("find album \"" + escapeArg(aa.album) + "\" artist \"" + escapeArg(aa.artist) + "\"");
	}
	
	public List<Song> listtrackofalbumcomposer(ComposerAlbum ca) {
		return runSongListInfo("find album \"" + escapeArg(ca.album) + "\" composer \"" + escapeArg(ca.composer) +"\"");
	}
	

    public List<Song> listtrackofalbum(String album) {
		return runSongListInfo("find album \"" + escapeArg(album) +"\"");
	}      
	
	/**
	 * Every pair's value is added and names are ignored. An error line ends the loop; any other
	 * line that is neither pair nor success is skipped, so the loop ends only on OK, an error,
	 * a null parse or an IOException such as the read timeout.
	 */
	public List<String> runMediaLiblist(String strCmd) {
		List<String> listMedia = new ArrayList<String>();;
		mLock.lock();
		
		// Returning null here tells "not connected" apart from an empty list, which means a reply
		// with no pairs.
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send " + strCmd);
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			listMedia.add(mParser.mValue);
				} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_ERROR) {
					break;
				} else {
					// do nothing.
				}
	    	} catch (IOException e) {
		    		e.printStackTrace();
		    		break;
			}   		
	    }    
	    
		mLock.unlock();
		return listMedia;	
	}		
	
	public DirectoryList lsinfo() {
		return runDirectoryListInfo("lsinfo");		
	}
	
	public DirectoryList lsinfo(String path) {
		return runDirectoryListInfo("lsinfo " + "\"" + escapeArg(path) + "\"");		
	}
	/**
	 * Passes every pair to one DirectoryList and calls its add() only when the success line
	 * arrives, so other endings skip that call. The list is created before the lock is taken, so
	 * the result is null only when the streams are gone.
	 */
	public DirectoryList runDirectoryListInfo(String strCmd) {
		DirectoryList dirList = new DirectoryList();
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send " + strCmd);
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			dirList.add();
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			dirList.parse(mParser.mName, mParser.mValue);
				} else {
					break;
				}
	    	} catch (IOException e) {
		    		e.printStackTrace();
		    		break;
			}   		
	    }    
	    
		mLock.unlock();
		return dirList;	
	}	
	
	public boolean addartist(String artist, int clear) {
		return runAddCommand("findadd artist \"" + escapeArg(artist) + "\"", clear);
	}
	public boolean addalbum(String album, int clear) {
		return runAddCommand("findadd album \"" + escapeArg(album) + "\"", clear);
	}
	public boolean addartistalbum(ArtistAlbum aa, int clear) {
		return runAddCommand("findadd artist \"" + escapeArg(aa.artist) + "\" album \"" + escapeArg(aa.album) + "\"", clear);
	}
	public boolean addgenre(String genre, int clear) {//add the genre to playlist
		return runAddCommand("findadd genre " + "\"" + escapeArg(genre) + "\"", clear);
	}
	public boolean addcomposer(String composer, int clear) {
		return runAddCommand("findadd composer " + "\"" + escapeArg(composer) + "\"", clear);
	}
	public boolean addcomposeralbum(ComposerAlbum ca, int clear) {
		return runAddCommand("findadd composer \"" + escapeArg(ca.composer) + "\" album \"" + escapeArg(ca.album) + "\"", clear);
	}

	public boolean addfolder(String folder, int clear) {
		// Uses plain add inside runAddCommand's command list, so clear and the add run as one list
		// under one status line.
		return runAddCommand("add \"" + escapeArg(folder) + "\"", clear);
	}		
	public boolean saveasplaylist(String playlist) {
		return runCommand("save " + "\"" + escapeArg(playlist) + "\"");		
	}
	/**
	 * Sends rm then save as one command list through runCommand, which appends the last newline,
	 * so one status line answers both. The server stops a command list at its first failing
	 * command, so an error from rm ends the list before save runs.
	 */
	public boolean savetoplaylist(String playlist) {
		String strCmd = "command_list_begin\n" +
						"rm " + "\"" +escapeArg(playlist) + "\"\n" +
						"save " + "\"" +escapeArg(playlist) + "\"\n" +
						"command_list_end";
		return runCommand(strCmd);		
	}
	/**
	 * Uses the same grouping as runSongListInfo, keyed on "playlist". The entry in progress is
	 * added on the success line, and it is lost on any other ending.
	 */
	public List<Playlist> runListPlaylists() {
		List<Playlist> listplaylist = new ArrayList<Playlist>();;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("listplaylists" + "\n");
	    Log.d(TAG, "send listplaylists");
	    
	    Playlist plist = null;
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "recevice: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			if (plist != null) {
	    				listplaylist.add(plist);
	    			} else {
	    				// do nothing.
	    			}	    		  		
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			if (mParser.mName.compareTo("playlist") == 0) {
	    				if (plist != null) {
	    					listplaylist.add(plist);
	    				} else {
	    					// do nothing.
	    				}	    						
	    				plist = new Playlist();
	    			} else {				
	    				// do nothing.
	    			}
	    			
	    			if (plist != null) {
	    				plist.parse(mParser.mName, mParser.mValue);
	    			}
				} else {
					break;
				}
	    	} catch (IOException e) {
		    		e.printStackTrace();
		    		break;
			}   		
	    }    
	    
		mLock.unlock();
		return listplaylist;	
	}
	public List<Playlist> listplaylists() {
		return runListPlaylists();
	}	
	
	public List<Song> listplaylistinfo(String playlist) {
		return runSongListInfo("listplaylistinfo " + "\"" + escapeArg(playlist) + "\"");
	}	
	
	public boolean rmplaylist(String playlist) {
		return runCommand("rm " + "\"" + escapeArg(playlist) + "\"");		
	}
	
	public boolean renameplaylist(RenamePlaylist rnplist) {
		// The old name goes first, then the new name, each quoted and escaped separately.
		return runCommand("rename " + "\"" + escapeArg(rnplist.OldPlaylistName) + "\"" + " " +"\"" + escapeArg(rnplist.NewPlaylistName) +"\"");		
	}
	
	public boolean playlistdelete(String playlist, int pos) {
		// The position goes out bare after the quoted name; for example, playlistdelete("mix", 3)
		// sends playlistdelete "mix" 3.
		return runCommand("playlistdelete " + "\"" + escapeArg(playlist) + "\"" + " " + pos);		
	}	
	
	public boolean load(String playlist) {
		// Clears the queue and loads the stored playlist in one command list, so true means the
		// whole list ended with the success line.
		String strCmd = "command_list_begin\n" +
				"clear\n" +
				"load " + "\"" + escapeArg(playlist) + "\"" + "\n" +
				"command_list_end";
		return runCommand(strCmd);		
	}	
	public int addid(String uri) {
		return runAddID("addid " + "\"" + escapeArg(uri) + "\"");
	}
	/**
	 * Returns the server's Id for the added song, taken from the first "Id" pair. The loop stops
	 * there, leaving the closing line for the next clearInBuffer. A value that is not a number is
	 * logged and leaves -1. Other pairs before the Id are skipped, and a success line with no Id
	 * also gives -1.
	 */
	public int runAddID(String strCmd) {
		int ret = -1;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return -1;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print(strCmd + "\n");
	    Log.d(TAG, "send:" + strCmd);
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "recevice: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
	    			if (mParser.mName.equals("Id")) {
						try {
							ret = Integer.valueOf(mParser.mValue);
						} catch ( Exception e) {
							Log.d(TAG, "add id err " + mParser.mValue);
						}
						break;
					}
	    		} else {
				    break;
				}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }    
		mLock.unlock();
		
		return ret;
	}
	public boolean playid(int id) {
		return runCommand("playid " + id);		
	}
	public boolean playmode(String mode) {
		return runCommand("playmode " + singleLine(mode));		
	}

	/**
	 * Sends dmsvolume and fills a Volume from every pair until the end line, ignoring the parse
	 * result as stats does.
	 */
	public Volume volume() {
		Volume volume = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("dmsvolume" + "\n");
	    Log.d(TAG, "dmsvolume");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "received: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (volume == null) {
						volume = new Volume();
					} else {
						// do nothing.
					}
	    			volume.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
		
		mLock.unlock();
		return volume;
	}


	/**
	 * Sends amsgeteqvalue and fills an Eq from every pair until the end line. The result is null
	 * when no pair arrived.
	 */
	public Eq eq() {
		Eq eq = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("amsgeteqvalue" + "\n");
	    Log.d(TAG, "amsgeteqvalue");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "received: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (eq == null) {
						eq = new Eq();
					} else {
						// do nothing.
					}
	    			eq.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
		
		mLock.unlock();
		return eq;
	}
	/**
	 * strCmd becomes the single unquoted argument of amsseteqvalue after singleLine. The result is
	 * runCommand's one-line success check.
	 */
	public boolean runEq(String strCmd) {
		return runCommand("amsseteqvalue " + singleLine(strCmd));		
	}

	/**
	 * Sends amsgeteqstatus and fills an EqStatus the same way eq fills its Eq, ignoring the parse
	 * result.
	 */
	public EqStatus eqStatus() {
		EqStatus eqStatus = null;
		mLock.lock();
		
		if (mOut == null || mIn == null) {
			// do nothing.
			mLock.unlock();
			return null;			
		} else {
			// do nothing.
		}   
	
		// clean data in buffer pipe
		clearInBuffer();
		
		// send command
	    mOut.print("amsgeteqstatus" + "\n");
	    Log.d(TAG, "amsgeteqstatus");
	    
	    boolean bRet = !mOut.checkError();
	    
	    while (bRet) {
	    	String line = null;
	    	try {
	    		line = readLine();
	    		Log.d(TAG, "received: " + line);
	    		mParser = Parser.parserFeed(line);
	    		if (mParser == null) {
	    			break;
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
	    			// last line
	    	    	break;    			
	    		} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
					if (eqStatus == null) {
						eqStatus = new EqStatus();
					} else {
						// do nothing.
					}
	    			eqStatus.parse(mParser.mName, mParser.mValue);
	    		} else {
	    			break;
	    		}
	    	} catch (IOException e) {
				e.printStackTrace();
				break;
			}   		
	    }
		
		mLock.unlock();
		return eqStatus;
	}
	
	public boolean runEqStatus(String strCmd) {
		// strCmd is sent as the unquoted argument of amsseteqstatus after singleLine.
		return runCommand("amsseteqstatus " + singleLine(strCmd));		
	}

	/**
	 * Returns a fixed label, not the server address or mVersion.
	 */
	public String getName() {
		return "connection";
	}
}
