/*
 * Downloads a URL to a local file on a background thread and reports the result through the
 * Handler given at construction. Each downloadFile call starts its own DownloadThread, optionally
 * with request headers. The thread opens an HttpURLConnection with the overridable timeouts,
 * streams the body into the file, and sends a progress message after each written chunk. It then
 * sends a finish message whose obj is an ERROR value. The caller chooses the what codes for both
 * message kinds, and every thread shares mHandler, so it must be set before downloading.
 */
package com.minelix.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.minelix.library.basis.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadBase
{
    private final static String TAG = "DownloadBase";

    protected Context mContext = null;
    /**
     * Receives every progress and finish message from threads started by this object; the handler
     * runs them on its own looper thread, not the download thread.
     */
    protected Handler mHandler = null;

    public DownloadBase( Context context, Handler handler )
    {
        super();
        mContext = context;
        mHandler = handler;
    }

    /**
     * Returns at once; the outcome arrives only as messages carrying the two given codes.
     */
    public void downloadFile(String strFileServer, String strFileLocal, int MSG_DownloadProgress, int MSG_DownloadFinish)
    {
        new DownloadThread(strFileServer, strFileLocal, MSG_DownloadProgress, MSG_DownloadFinish, null).start();
    }

    /**
     * The finish message carries one of these in obj; none means the file was written completely.
     */
    public enum ERROR {none,
            ERROR_WebFileNotExist,
            ERROR_Other,
            ERROR_webFileIsEmpty,
            ERROR_cannotOpenOutputFIle,
            ERROR_downloadUnfinish,
            ERROR_outOfSpace,
            ERROR_UnknownHost,
            ERROR_lengthError
    }

    public void downloadFile(String strFileServer, String strFileLocal, int MSG_DownloadProgress, int MSG_DownloadFinish,
                             HashMap<String, Object> head )
    {
        new DownloadThread(strFileServer, strFileLocal, MSG_DownloadProgress, MSG_DownloadFinish, head).start();
    }

    /**
     * Only 200, 302 and 307 count; for example 201, 206 and 404 all return false.
     */
    public static boolean urlExists(int responseCode)
    {
        // 200, 307 (temporary redirect), 302
        if ( responseCode == HttpURLConnection.HTTP_OK ||
                responseCode == 307 ||
                responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Timeouts are in milliseconds; the read timeout limits each blocking read, not the whole
     * download. Subclasses override these to change them.
     */
    protected int getConnectionTimeout()
    {
        return (5 * 1000);
    }

    protected int getSoTimeout()
    {
        return (10 * 1000);
    }

    public class DownloadThread extends Thread {


        String mFileServer = null;
        String mFileLocal = null;
        int MSG_DownloadProgress = -1;
        int MSG_DownloadFinish = -1;
        /**
         * Values are turned into header text with toString; a null value throws inside
         * convertMapToList and ends as ERROR_Other.
         */
        HashMap<String, Object> head = null;
        public DownloadThread(String strFileServer, String strFileLocal, int msg_DownloadProgress, int msg_DownloadFinish,
                              HashMap<String, Object> head)
        {
            mFileServer = strFileServer;
            mFileLocal = strFileLocal;
            MSG_DownloadProgress = msg_DownloadProgress;
            MSG_DownloadFinish = msg_DownloadFinish;
            this.head = head;
        }
        public void run()
        {
            ERROR _error = ERROR.none;
            HttpURLConnection uc = null;
            InputStream inputStream = null;

            try {
                URL url = new URL( mFileServer );
                uc = (HttpURLConnection) url.openConnection();

                uc.setConnectTimeout( getConnectionTimeout() );
                uc.setReadTimeout( getSoTimeout() );
                if ( head!=null )
                {
                    // Headers must be set before getInputStream, because that call sends the
                    // request and a connected HttpURLConnection rejects new request properties.
                    ArrayList<InnerKeyValue> list = convertMapToList( head );
                    for( InnerKeyValue kv: list )
                    {
                        uc.setRequestProperty( kv.key, kv.value );
                    }
                }
                // For error statuses such as 404, HttpURLConnection throws here before the status
                // check, so those downloads end as ERROR_Other.
                inputStream = uc.getInputStream();
                int responseCode = uc.getResponseCode();
                if ( !urlExists(responseCode) ) {

                    Log.i(TAG, String.format("faild: HTTP status code =%d ", responseCode));
                    // A status outside 200/302/307 is reported as ERROR_webFileIsEmpty.
                    _error = ERROR.ERROR_webFileIsEmpty;
                }
                else
                {
                    int contentLength = uc.getContentLength();
                    Log.i(TAG, "length=" + contentLength);
                    // getContentLength is -1 when the server sends no length, as with chunked
                    // replies, and 0 for an empty body. Both cases take the ERROR_lengthError
                    // branch.
                    if (contentLength > 0) {

                        // Opening the file sits outside the inner try, so a failure here reaches
                        // the outer catch as ERROR_Other. An existing file is truncated.
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileLocal);
                        byte[] buf = new byte[8 * 1024];
                        int len;
                        int lenSum = 0;
                        try {
                        // A read timeout throws out of this loop to the outer catch as
                        // ERROR_Other; the finally below still closes the file.
                        while ((len = inputStream.read(buf)) != -1) {
                            try {
                                fileOutputStream.write(buf, 0, len);
                                lenSum += len;
                            } catch (Exception e) {
                                // Any write failure is reported as outOfSpace whatever its cause,
                                // and no progress message is sent for that chunk.
                                _error = ERROR.ERROR_outOfSpace;
                                break;
                            }


                            {

                                // arg1 holds the bytes written so far and arg2 the total. For a
                                // 20000-byte body read in full 8 KiB chunks, the messages are
                                // 8192/20000, 16384/20000 and 20000/20000.
                                Message msg = new Message();
                                msg.what = MSG_DownloadProgress;
                                msg.arg1 = lenSum;
                                msg.arg2 = contentLength;
                                mHandler.sendMessage(msg);


                            }
                        }
                        fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }

                        // If the stream ends early, for example at 16384 of 20000 bytes, the
                        // result becomes downloadUnfinish and the partial file stays on disk; an
                        // earlier outOfSpace is not overwritten.
                        if ( _error == ERROR.none &&
                                lenSum < contentLength )
                        {
                            _error = ERROR.ERROR_downloadUnfinish;
                        }
                    }
                    else
                    {
                        Log.i(TAG, String.format("error:length not right"));
                        _error = ERROR.ERROR_lengthError;
                    }
                }
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
                _error = ERROR.ERROR_UnknownHost;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                _error = ERROR.ERROR_Other;
            }
            finally {
                if ( uc!=null )
                {
                    uc.disconnect();
                }

            }

            // The finish message is sent after the connection is disconnected, whichever path set
            // _error.
            Message msg = new Message();
            msg.what = MSG_DownloadFinish;
            msg.obj = _error;
            mHandler.sendMessage(msg);


        }

        /**
         * Each value becomes text through toString, so a null value throws a NullPointerException.
         */
        protected ArrayList<InnerKeyValue> convertMapToList(HashMap<String, Object> map)
        {
            ArrayList<InnerKeyValue> list = new ArrayList<InnerKeyValue>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object valueObj = entry.getValue();
                list.add( new InnerKeyValue(key, valueObj.toString()) );
            }
            return list;
        }
        class InnerKeyValue
        {
            public String key;
            public String value;
            public InnerKeyValue( String k, String v )
            {
                key = k;
                value = v;
            }
        }
    }


}
