/*
 * Does the same connect, welcome, send and receive cycle as MpdRequestThread, with the same
 * failure codes. Reply lines are read one byte at a time straight from the socket's InputStream by
 * readLine(Socket), with no buffered reader in between. Because nothing is read ahead, each pair
 * callback also gets that stream and can consume raw bytes that follow the line before the next
 * line is read. Empty lines are skipped rather than parsed. Call the setters before start();
 * tryStop() closes the connection early from another thread.
 */
package com.minelix.library.mpd.util;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Like MpdRequestThread, but reads lines directly from the socket stream
 * and hands that stream to the callback with each name/value pair.
 */
public class MpdRequestThread2 extends Thread {
	private final String TAG = "MpdRequestThread2";
	public IMpdRequestThreadCallback2 callback = null;
	public String mIp;
	public int mPort;
	public int mTimeoutWelcome;
	public int mTimeout;
	public Socket mSocket;
	public PrintStream mOut;
	public String mStrCmd;
	public boolean mRepeat = false;
	/**
	 * Static, so it affects every instance: new threads fail at once with code 1000, and running
	 * loops stop at their next check.
	 */
	public static boolean mForceQuit = false;
	public boolean mDebug = false;
	public boolean mRunning = true;
	public String mVersion;
	public int mSleepTime = 0;
	public Parser mParser;
	/**
	 * Shared by all instances; set it before start() so that each new socket is passed to it.
	 */
	private static OnGetSocketFactoryListener mOnGetSocketFactoryListener = null;
	
	public MpdRequestThread2(String strCmd, String Ip, int port, int TimeoutWelcome, int Timeout,
							 IMpdRequestThreadCallback2 callback) {
		mIp = Ip;
		mPort = port;
		mTimeoutWelcome = TimeoutWelcome;
		mTimeout = Timeout;
		mStrCmd = strCmd;
		this.callback = callback;
	}
	public void setRepeat(boolean repeat) {
		mRepeat = repeat;
	}
	public void setDebug(boolean debug) {
		mDebug = debug;
	}
	public void setSleepTime(int sleepTime) {
		mSleepTime = sleepTime;
	}
	public static void setOnGetSocketFactoryListener(OnGetSocketFactoryListener listener) {
		mOnGetSocketFactoryListener = listener;
	}

	protected void clearInBuffer(){
	}

	// reads one line byte by byte; null at end of stream, "" for an empty line
	private String readLine(Socket socket) throws Exception
	{
		// Set to 0 once read() reports end of stream; the method then returns null and drops any
		// bytes already gathered for this line.
		int isHavelength = 1;
		InputStream in = socket.getInputStream();
		// Reading a single byte per call means the stream is never consumed past the line
		// terminator, which is what lets callbacks read the data that follows.
		byte one[] = new byte[1];
		int defaultLength = 80;
		byte[] tmp = new byte[defaultLength];
		int howlong = 0;
		while(true)
		{
			try
			{
				// Doubles the buffer when it is full, copying what was collected: it grows from 80
				// to 160 bytes, then to 320.
				if (howlong >= defaultLength)
				{
					defaultLength = defaultLength * 2;
					byte[] bigger = new byte[defaultLength];
					System.arraycopy(tmp, 0, bigger, 0, tmp.length);
					tmp = bigger;
				}
				int ret = in.read(one);
				if(ret != -1 && ret != 0)
				{
					// The char cast serves only the CR/LF test. The raw bytes are kept and decoded
					// as UTF-8 at the end, and no byte of a multi-byte UTF-8 character equals CR
					// or LF, so no character is split.
					char s = (char) one[0];
					if(s == '\r' || s == '\n')
					{
						// A CRLF ending returns the line first and then an empty string on the
						// next call, which run() skips.
						break;
					}
					else
					{
						tmp[howlong] = one[0];
						howlong++;
					}
				}
				else
				{
					//读到数据流的末尾
					isHavelength=0;
					break;
				}
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}
		if(isHavelength == 0)
		{
			return null;
		}
		else{
			if (howlong == 0) {
				return "";
			} else {
				return new String(tmp, 0, howlong, "utf-8");
			}
		}

	}

	@Override
	public void run() {
		if (mForceQuit) {
			// 强制退出，
			Log.d(TAG, "ForceQuit mpd,cmd =  " + mStrCmd);
			setError(1000, "\u5f3a\u5236\u9000\u51fa");
			return;
		}

		// 1、connect to mpd
		// 2、receive welcome
		boolean valid = false;
		try {
			// connect
			mSocket = new Socket(); // 创建Socket对象
			// mTimeoutWelcome bounds reads only, here the welcome line; connect() below uses the
			// overload without a timeout.
			mSocket.setSoTimeout(mTimeoutWelcome); // 设置超时

			if (mOnGetSocketFactoryListener != null) {
				mOnGetSocketFactoryListener.bindSocket(mSocket);
			}

			SocketAddress sockaddr = new InetSocketAddress(mIp, mPort);
			mSocket.connect(sockaddr); // 与服务器连接
			mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");

			// wait for welcome
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			// A null line or any line not starting with "OK MPD " gives code 1001, and the command
			// is never sent.
			String strRep = "";
			strRep = readLine(mSocket);
			valid = parseWelcome(strRep);
			if(!valid)
			{
				setError(1001, "not Player");
			}
		} catch (UnknownHostException ce) {
			ce.printStackTrace();
			setError(1002, "Error UnknownHostException");
		} catch (Exception e) {
			e.printStackTrace();
			setError(1003, "Error Exception");
		}

		//repeat parse
		if (valid)
		{
			try {
				if (mSocket != null) {
					// Replies are read with mTimeout from here on; a read that takes longer throws
					// and ends the round with code 1008.
					mSocket.setSoTimeout(mTimeout);// 设置超时
				}
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			while (!mForceQuit) {
				long startTime = System.currentTimeMillis();
				//send
				if (mOut != null) {
					mOut.print(mStrCmd);
				}
				if (mDebug) {
					Log.d(TAG, "send "+mStrCmd);
				}
				boolean success = true;
				if (mOut != null) {
					// PrintStream swallows IOExceptions, so checkError() is the only sign of a
					// failed send; this ends the whole loop, even in repeat mode.
					boolean error = mOut.checkError();
					success = !error;
					if (!success) {
						setError(1004, "cannot send");
						break;
					}
				}
				//receive
				if (success) {
					try {
						while (true) {
							String strRep = null;
							if (mSocket != null) {
								strRep = readLine(mSocket);
							}
							if (mDebug) {
								Log.d(TAG, "receive: " + strRep);
							}
							if (!mRunning || mForceQuit) {
								break;
							}
							// readLine returns the literal "" for an empty line, so such lines
							// skip parsing and the loop reads the next one.
							if (strRep != "") {
								// Without repeat, a null line reaches parserFeed, which returns
								// null and gives 1007. In repeat mode a null line ends the round
								// with success false and no onFailure.
								if (!mRepeat || strRep != null) {
									mParser = Parser.parserFeed(strRep);

									// end
									if (mParser == null) {
										setError(1007, "mParser is null");
										success = false;
										break;
									}
									// process
									//mpd的返回：多个键值对后跟OK，或者错误
									if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
										if (callback != null) {
											callback.onReceiveSuccess();
										}
										break;
									}
									if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
										if (callback != null) {
											// The pair comes with the socket stream, so a callback
											// can read a payload that follows this line, and the
											// next readLine starts after whatever it consumed.
											// Returning false reports 1005.
											success = callback.onReceivePair(mParser.mName, mParser.mValue, mSocket.getInputStream());
										}
										if (!success) {
											setError(1005, "parse pair error,name=" + mParser.mName + ",value="
													+ mParser.mValue);
											// without callback
											break;
										}
									} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_MALFORMED) {
										setError(1010, "malformed");
										success = false;
										break;
									} else {
										setError(1006, "" + mParser.mMessage);
										// without callback
										success = false;
										break;
									}
								} else {
									// end
									success = false;
									break;
								}
							}
							// After a pair that was accepted, the next line is read at once, with
							// no pause while the input is idle.
							if (!success) {
								break;
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						setError(1008, "Error Exception");
						success = false;
					}
				}
				//return conditions
				if (!mRunning) {
					// After tryStop the loop ends here with code 1009, possibly after a 1008 from
					// the read that was cut off.
					setError(1009, "\u5e94\u7528\u9000\u51fa");
					break;
				}
				if (success) {
					if (callback != null) {
						callback.onFinish();
					}
				}
				// Paces rounds to about mSleepTime ms from start to start: with 1000 and a 300 ms
				// round it sleeps 700, with a 1200 ms round only 10.
				if (mSleepTime != 0) {
					//limit time
					long endTime = System.currentTimeMillis();
					long cost = endTime-startTime;
					long sleepTime = 10;
					if (mSleepTime > cost) {
						sleepTime = mSleepTime - cost;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
				}
				// In repeat mode a failed receive round does not stop the loop; the command is
				// simply sent again.
				if (mRepeat){
					if (!mRunning) {
						break;
					} else {
						continue;
					}
				} else {
					break;
				}
			}
		}

		//关闭所有接口
		try {
			// Only mOut and the socket are closed here; input is read straight from the socket,
			// whose input stream closes with it.
			if (mOut != null) {
				mOut.close();
				mOut = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	private void setError(int id, String str) {
		if (callback != null) {
			callback.onFailure(id, str);
		}
	}

	final String MPD_WELCOME_MESSAGE = "OK MPD ";
	public boolean parseWelcome(String feed) {
		boolean value = false;
		if (feed != null) {
			/* Welcome message from MPD ex. "OK MPD x.x.x" */
			if (feed.startsWith(MPD_WELCOME_MESSAGE)) {
				value = true;
				// For example, "OK MPD x.y.z" stores "x.y.z" as mVersion.
				mVersion = feed.substring(MPD_WELCOME_MESSAGE.length());
			}
		}
		if(!value){
			Log.e(TAG,"not player="+feed);
		}
		return value;

	}

	public void tryStop() {
		mRunning = false;
		// Shutting down and closing the socket unblocks a readLine waiting in run(), so the loop
		// can see that mRunning is false.
		rawClose();
	}

	protected void rawClose() {
		try {
			if (mSocket != null) {
				mSocket.shutdownInput();
			}
			if (mSocket != null) {
				mSocket.shutdownOutput();
			}
			if (mOut != null) {
				mOut.close();
				mOut = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
