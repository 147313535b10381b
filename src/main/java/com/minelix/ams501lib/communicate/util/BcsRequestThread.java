/*
 * Opens a TCP connection, reads a welcome line, then sends mStrCmd and reads the reply lines. Each
 * line is parsed as key=value pairs and passed to callback.onReceivePair, and errors are reported
 * once through onFailure with a numeric code. onFinish marks each round that ends without error,
 * and with mRepeat the round runs again, paced by mSleepTime. tryStop, called from another thread,
 * clears mRunning and closes the socket to unblock a pending read.
 */
package com.minelix.ams501lib.communicate.util;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.OnGetSocketFactoryListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class BcsRequestThread extends Thread {
    public String mStrCmd;
    public boolean mRepeat = false;
    public boolean mDebug = false;
    public volatile boolean mRunning = true;
    /**
     * Static, so setting it stops every instance at its next check.
     */
    public static volatile boolean mForceQuit;
    public int mSleepTime = 0;
    private int mSendCount;
    public boolean mRepeatSend = true;
    public String mIp;
    public int mPort;
    public int mTimeout;
    public IBcsRequestThreadCallback callback;
    private final String TAG = "BcsRequestThread";
    /**
     * These are volatile because rawClose closes and nulls them from another thread; run copies
     * them to locals before use.
     */
    public volatile Socket mSocket;
    public volatile PrintStream mOut;
    public volatile BufferedReader mIn;
	public String mVersion;
    final String MPD_WELCOME_MESSAGE = "productname=A8";
	/**
	 * Shared by all instances and applied to each new socket before connect.
	 */
	private static OnGetSocketFactoryListener mOnGetSocketFactoryListener;

    public BcsRequestThread(String cmd, String ip, int port, int timeout,
            IBcsRequestThreadCallback callback) {
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
        mStrCmd = cmd;
        this.callback = callback;
        mSendCount = 0;
    }

    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setSleepTime(int time) {
        mSleepTime = time;
    }
    
    public void setRepeatSend(boolean repeat) {
        mRepeatSend = repeat;
    }

	public static void setOnGetSocketFactoryListener(OnGetSocketFactoryListener listener) {
		mOnGetSocketFactoryListener = listener;
	}
	
	/**
	 * Returns true only for a non-null line starting with MPD_WELCOME_MESSAGE; run calls it only
	 * to log the line.
	 */
	public boolean parseWelcome(String welcome) {
        boolean ret;
        ret = welcome != null && welcome.startsWith(MPD_WELCOME_MESSAGE);
        Log.e(TAG, "parseWelcome = " + welcome);
        return ret;
    }

    @Override
    public void run() {
        if (mForceQuit)
            return;

        String result;
        boolean connected = false;
        try{
            mSocket = new Socket();
            // A short read timeout for the welcome phase; it is replaced by mTimeout once the
            // welcome is handled.
            mSocket.setSoTimeout(2000);
			if(mOnGetSocketFactoryListener != null){
				mOnGetSocketFactoryListener.bindSocket(mSocket);
			}
            mSocket.connect(new InetSocketAddress(mIp, mPort),3000);
            mIn = new BufferedReader(new InputStreamReader(
                    mSocket.getInputStream(), "utf-8"));
            mOut = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
            //读第一行，为欢迎消息
            try{
                String welcomeMessage;
                welcomeMessage = mIn.readLine();
                parseWelcome(welcomeMessage);
                clearInBuffer();//防止默认发了多行
                Thread.sleep(100);
            }
            catch (Exception e) {
            }

            mSocket.setSoTimeout(mTimeout);
            connected = true;
        } catch (UnknownHostException e) {
            connected = false;
            e.printStackTrace();
            setError(1002, "无法连接");
        } catch (Exception e) {
            connected = false;
            e.printStackTrace();
            setError(1003, "无法连接");
        }

        if (connected){
            while (true && !mForceQuit) {
                long beforeSendTime = System.currentTimeMillis();
                PrintStream out = mOut;
                if (out != null){
                    // print adds no line terminator, so mStrCmd must carry its own.
                    out.print(mStrCmd);
                }
                ++mSendCount;
                if (mDebug) {
                    Log.d(TAG, "send " + mStrCmd);
                }
                boolean noError;
                // checkError flushes the stream and reports whether any write has failed.
                if (out != null){
                    noError = !out.checkError();
                }
                else {
                    noError = true;
                }
                if (!noError) {
                    setError(1004, "无法发送");
                    break;
                }
                try {
                    BufferedReader in = mIn;
                    // Reads one line per pass and keeps going while more input is ready, so a
                    // reply may span several lines. Each line is parsed separately.
                    do {
                        if (in != null){
                            result = in.readLine();
                        }
                        else{
                            result = null;
                        }
                        if (mDebug) {
                            Log.d(TAG, "recevice: " + result);
                        }

                        // A stop during a blocking read leaves quietly, without reporting an
                        // error.
                        if (!mRunning || mForceQuit){
                            break;
                        }
                        // A null line means the peer closed the stream.
                        if(result == null){
                            noError = false;
                            setError(1009, "无法读取");
                            break;
                        }
                        // Pairs before a bad one have already reached the callback when the error
                        // is reported.
                        MyBcsParser myBcsParser = new MyBcsParser(callback);
                        myBcsParser.parseLine(result);
                        if (myBcsParser.result != BcsParser.PARSER_RESULT.OK) {
                            if (myBcsParser.result == BcsParser.PARSER_RESULT.BAD_FORMAT) {
                                noError = false;
                                setError(1005, myBcsParser.errorMessage);
                            } else if (myBcsParser.result == BcsParser.PARSER_RESULT.BAD_VALUE_PAIR) {
                                noError = false;
                                setError(1006, myBcsParser.errorMessage);
                            }
                        }

                        //检查是否还有数据要接收
                        if (in != null && !in.ready()){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    } while (in != null && in.ready() && noError);
                } catch (Exception e){
                    // Read errors, including a timeout after mTimeout, are reported as 1008
                    // unless tryStop was called.
                    e.printStackTrace();
                    noError = false;
                    if (mRunning) {
                        setError(1008, "网络异常");
                    }
                }
                // onFinish is skipped for rounds that end in error or by tryStop.
                if (!mRunning || !noError) {
                    break;
                }
                if (callback != null) {
                    callback.onFinish();
                }
                // Pads each round to mSleepTime measured from the send. For example, with
                // mSleepTime 1000 and a 300 ms round it sleeps 700 ms; with a 1200 ms round it
                // sleeps only 10 ms.
                if (mSleepTime != 0){
                    long time;
                    long curTime = System.currentTimeMillis();
                    if (mSleepTime > (curTime - beforeSendTime)){
                        time = mSleepTime - (curTime - beforeSendTime);
                    }
                    else {
                        time = 10;
                    }
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Without mRepeat the thread sends once and exits.
                if (!mRepeat || !mRunning) {
                    break;
                }
            }
        }
        // Reached on every path, including a failed connect, so the streams and socket are closed
        // when run returns.
        try {
            if (mIn != null){
                mIn.close();
                mIn = null;
            }
            if (mOut != null){
                mOut.close();
                mOut = null;
            }
            if (mSocket != null){
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setError(int code, String msg){
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * Discards every line already buffered, so extra welcome lines are not read as a reply.
     */
    protected void clearInBuffer()  {
        try {
            if (mIn != null) {
                while (mIn.ready()) {
                    mIn.readLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * mRunning is cleared before closing, so the exception this causes in a blocked read is not
     * reported as 1008.
     */
    public void tryStop() {
        mRunning = false;
        rawClose();
    }

    /**
     * Shutting down input first makes a readLine blocked in run return or throw.
     */
    protected void rawClose()  {
        try {
            if (mSocket != null){
                mSocket.shutdownInput();
            }
            if (mSocket != null){
                mSocket.shutdownOutput();
            }
            if (mIn != null){
                mIn.close();
                mIn = null;
            }
            if (mOut != null){
                mOut.close();
                mOut = null;
            }
            if (mSocket != null){
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyBcsParser extends BcsParser {
        IBcsRequestThreadCallback callback;

        public MyBcsParser(IBcsRequestThreadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected boolean onReceivePair(String name, String value) {
            // With no callback, every pair is accepted.
            if (callback != null) {
                return callback.onReceivePair(name, value);
            } else {
                return true;
            }
        }
    }
}
