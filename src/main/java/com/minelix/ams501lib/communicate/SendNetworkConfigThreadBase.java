/*
 * Runs one command exchange on its own thread. It opens a TCP socket to mIp:mPort, writes mStrCmd
 * as one UTF-8 line, optionally reads the reply lines through a BcsParser, then calls the hooks
 * and closes the socket. A static lock, held for the body of run(), serializes these exchanges
 * across instances. Subclasses override hasFeedback to have the reply read, parseValuePair to
 * receive each parsed pair, processAfterGetObject for success handling and sendMessage for
 * reporting, with failure details in strErrorMessage.
 */
package com.minelix.ams501lib.communicate;

import com.minelix.ams501lib.communicate.util.BcsParser;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SendNetworkConfigThreadBase extends Thread {

	private final static String TAG = "SendThreadBase";
	private static OnGetSocketFactoryListener mOnGetSocketFactoryListener = null;

	/**
	 * Shared by every instance; run() takes it before opening the socket and releases it after
	 * closing.
	 */
	static Lock mLock = new ReentrantLock();
	static int globalThreadId = 0;
	/**
	 * Each new instance takes the current counter value and bumps it, giving 0, 1, 2 and so on.
	 */
	int threadId = globalThreadId++;

	public BufferedReader mIn;
	public PrintStream mOut;
	Socket mSocket;

	boolean isRunning = true;

	protected String mIp;
	protected int mPort;
	protected int mTimeout;
	protected String mStrCmd;
	protected String strErrorMessage = null;
	protected String strText = "";

	/**
	 * Stores the connection parameters; the socket is opened in run().
	 */
	public SendNetworkConfigThreadBase(String ip, int port, int timeout,
									   String strCmd) {
		mIp = ip;
		mPort = port;
		mTimeout = timeout;
		mStrCmd = strCmd;
	}

	/**
	 * Sets the listener used to bind newly created sockets.
	 */
	public static void setOnGetSocketFactoryListener(
			OnGetSocketFactoryListener onGetSocketFactoryListener) {
		mOnGetSocketFactoryListener = onGetSocketFactoryListener;
	}

	@Override
	public void run() {

		boolean isConnected = false;
		boolean isSend = false;
		mLock.lock();
		try {
			mSocket = new Socket();
			// The read timeout is set before connecting, so each later readLine throws once it
			// expires instead of waiting without end.
			mSocket.setSoTimeout(mTimeout);
			if (mOnGetSocketFactoryListener != null) {
				// The listener gets the socket while it is still unconnected, so any binding it
				// applies is in effect for the connect below.
				mOnGetSocketFactoryListener.bindSocket(mSocket);
			}
			// mTimeout bounds the connect as well as each read.
			mSocket.connect(new InetSocketAddress(mIp, mPort), mTimeout);

			mSocket.setKeepAlive(false);

			mIn = new BufferedReader(new InputStreamReader(
					mSocket.getInputStream(), "utf-8"));

			mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
			isConnected = true;
		} catch (UnknownHostException e) {
			// UnknownHostException is a subclass of IOException, so it has to be caught before the
			// general clause below to get its own message.
			strErrorMessage = "unknown host";
			e.printStackTrace();
		} catch (Exception e) {
			strErrorMessage = "connot connect to " + mIp;
			e.printStackTrace();
		} finally {
			strText = "finally 1";
		}

		if (isConnected) {
			// The newline ends the command so the peer can read it as a single line.
			mOut.print(mStrCmd + "\n");
			mOut.flush();
			Log.i(TAG, "send:" + mStrCmd);

			// PrintStream does not throw on write failures; checkError is the only way to see that
			// the send failed.
			isSend = !mOut.checkError();
			if (!isSend) {
				strErrorMessage = "cannot flush";
			}

			if (hasFeedback()) {
				try {
					// At least one line is read; after that the loop goes on only while data is
					// already buffered, so it stops at the first pause. A null line means the peer
					// closed the connection.
					while (true) {// parse all the line
						String str = mIn.readLine();
						Log.i(TAG, "read:" + str);

						if (str == null) {
							break;
						}

						// A new parser is used for each line; its onReceivePair hands every pair
						// to this thread's parseValuePair.
						MyBcsParser parser = new MyBcsParser();
						parser.parseLine(str);
						// A bad line marks the exchange as failed but reading goes on, so the last
						// error seen is the one kept.
						if (parser.result == BcsParser.PARSER_RESULT.BAD_FORMAT) {
							isSend = false;
							strErrorMessage = parser.errorMessage;
						} else if (parser.result == BcsParser.PARSER_RESULT.BAD_VALUE_PAIR) {
							isSend = false;
							strErrorMessage = parser.errorMessage;
						}

						if (!mIn.ready()) {
							break;
						}
					}
				} catch (Exception e) {
					// A read timeout or I/O error during the reply also marks the exchange as
					// failed.
					e.printStackTrace();
					isSend = false;
					strErrorMessage = "IOException2";
				} finally {
					strText = "finally 2";
				}

				// This runs only when the write succeeded and no reply line failed to parse.
				if (isSend) {
					processAfterGetObject();
				}
			}
		}
		// Called on every path, including a failed connect, so overrides learn about failures from
		// strErrorMessage.
		sendMessage();
		rawClose();
		mLock.unlock();
	}

	private void clearInBuffer() {
		try {
			while (mIn.ready()) {
				mIn.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With the default false, no reply is read and processAfterGetObject is not called.
	 */
	public boolean hasFeedback() {
		return false;
	}

	public void processAfterGetObject() {
	}

	public void sendMessage() {
	}

	/**
	 * Closes the reader, the writer and then the socket, setting each to null so that a repeated
	 * call skips it.
	 */
	public void rawClose() {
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default accepts every pair; the result is returned to BcsParser from onReceivePair.
	 */
	public boolean parseValuePair(String cmd, String param) {
		return true;
	}

	/**
	 * An inner class rather than a static one, so that it can call this thread's parseValuePair.
	 */
	class MyBcsParser extends BcsParser {
		@Override
		protected boolean onReceivePair(String key, String value) {
			return parseValuePair(key, value);

		}
	}

}
