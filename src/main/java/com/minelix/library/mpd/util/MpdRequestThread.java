/*
 * Runs one MPD command over its own TCP connection on a background thread. run() connects, checks
 * the "OK MPD " welcome, sends mStrCmd and feeds each reply line to Parser.parserFeed, reporting
 * each pair, the closing OK or a numbered failure to the IMpdRequestThreadCallback. With
 * setRepeat(true) the same command is sent again on the same socket, round after round and paced
 * by mSleepTime, until tryStop clears mRunning, the static mForceQuit is set or a send fails. Call
 * the setters before start(), since run() reads the fields directly; the streams and socket are
 * closed when run() ends.
 */
package com.minelix.library.mpd.util;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * one protocol exchange a time,then close socket
 */
public class MpdRequestThread extends Thread {
	private final String TAG = "MpdRequestThread";
	final String MPD_WELCOME_MESSAGE = "OK MPD ";
	public IMpdRequestThreadCallback callback = null;
	public String mIp;
	public int mPort;
	public int mTimeoutWelcome;
	public int mTimeout;
	public Socket mSocket;
	public BufferedReader mIn;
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

	public MpdRequestThread(String strCmd, String Ip, int port, int TimeoutWelcome, int Timeout,
			IMpdRequestThreadCallback callback) {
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

	/**
	 * Reads and drops whole lines while the reader reports buffered input; any exception is
	 * printed and ignored.
	 */
	protected void clearInBuffer() {
		try {
			if (mIn != null) {
				while (mIn != null && mIn.ready()) {
					if (mIn != null) {
						mIn.readLine();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setOnGetSocketFactoryListener(OnGetSocketFactoryListener listener) {
		mOnGetSocketFactoryListener = listener;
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
		boolean isSocketConnected = false;
		try {
			// connect
			mSocket = new Socket(); // 创建Socket对象
			// mTimeoutWelcome bounds reads only, here the welcome line; connect() below uses the
			// overload without a timeout.
			mSocket.setSoTimeout(mTimeoutWelcome); // 设置超时
			if (mOnGetSocketFactoryListener != null) {
				// The listener gets the socket before it is connected, so anything it sets up
				// applies to the connection below.
				mOnGetSocketFactoryListener.bindSocket(mSocket);
			}
			SocketAddress sockaddr = new InetSocketAddress(mIp, mPort);
			mSocket.connect(sockaddr); // 与服务器连接
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "utf-8"));
			mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");

			// wait for welcome
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			// A null line, where the server closed the connection, or any line not starting with
			// "OK MPD " gives code 1001, and the command is never sent.
			String strRep = mIn.readLine();
			isSocketConnected = parseWelcome(strRep);
			if (!isSocketConnected) {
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
		if (isSocketConnected)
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
					Log.d(TAG, "send " + mStrCmd);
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
							if (mIn != null) {
								strRep = mIn.readLine();
							}
							if (mDebug) {
								Log.d(TAG, "receive: " + strRep);
							}
							if (!mRunning || mForceQuit) {
								break;
							}
							// Without repeat, a null line (end of stream) still reaches
							// parserFeed, which returns null and gives code 1007. In repeat mode a
							// null line ends the round with success false and no onFailure.
							if (!mRepeat || strRep != null) {
								mParser = Parser.parserFeed(strRep);

								// end
								if (mParser == null) {
									setError(1007, "mParser is null");
									success = false;
									break;
								}
								// process
								if (mParser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
									if (callback != null) {
										callback.onReceiveSuccess();
									}
									break;
								} else if (mParser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {
									if (callback != null) {
										// The callback's return value decides whether reading goes
										// on; false reports 1005 with the pair that was rejected
										// and ends this round.
										success = callback.onReceivePair(mParser.mName, mParser.mValue);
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
							//当前缓存中暂无数据时，先等待一会再继续读
							//让出时间片
							if (mIn != null && !mIn.ready()) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
							if (mIn == null || !success) {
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
					setError(1009, "\u5e94\u7528\u9000\u51fa");
					break;
				}
				if (success) {
					if (callback != null) {
						callback.onFinish();
					}
				}
				// Paces rounds to about mSleepTime ms from start to start. With 1000 and a round
				// that took 300 ms it sleeps 700; if the round took 1200 ms it sleeps only 10.
				if (mSleepTime != 0) {
					//limit time
					long endTime = System.currentTimeMillis();
					long cost = endTime - startTime;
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
				if (mRepeat) {
					if (!mRunning) {
						// without callback
						break;
					} else{
						continue;
					}
				} else {
					break;
				}
			}
		}
		try {
			if (mIn != null) {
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

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	private void setError(int id, String str) {
		if (callback != null) {
			callback.onFailure(id, str);
		}
	}

	public boolean parseWelcome(String feed) {
		boolean value = false;
		if (feed != null) {
			/* Welcome message from MPD
			 * ex. "OK MPD x.x.x" */
			if (feed.startsWith(MPD_WELCOME_MESSAGE)) {
				value = true;
				// For example, "OK MPD x.y.z" stores "x.y.z" as mVersion.
				mVersion = feed.substring(MPD_WELCOME_MESSAGE.length());
			}
		}
		if (!value) {
			Log.e(TAG, "not player=" + feed);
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
			if (mIn != null) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
