/*
 * Runs one synchronous HTTP request on the caller's thread, taking its URL, response handling and
 * body from setters and overridable hooks. sendHttpRequest opens the connection with timeouts and
 * lets an InnerProcess set the method and headers and then write the body. It next reads the
 * response: string mode passes the whole body to processResponseBuffer, and file mode saves it to
 * mStrFileName and then calls processFileSaved. get and post supply the two InnerProcess variants,
 * and subclasses customise the request by overriding getPostString, preparePostConnection,
 * processJsonString and processFileSaved. Call setFinallyUrl, and setFileName for file mode,
 * before get or post.
 */
package com.minelix.library.network;

import com.minelix.library.basis.Log;
import com.minelix.library.util.StreamTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;

public abstract class HttpUtilBase {
    private final static String TAG = "HttpUtilThreadBase";
    public enum PROCESS_TYPE {none, PROCESS_TYPE_STRING, PROCESS_TYPE_FILE };
    public enum ERROR {none, ERROR_UrlNull, ERROR_UnknownHost, ERROR_WebFileNotExist, ERROR_Json, ERROR_Other, ERROR_lengthError };
    /**
     * Reset at the start of every request and set only when processJsonString accepts a
     * string-mode response; in file mode it stays false.
     */
    public boolean mIsGetResponseOK = false;

    /**
     * If this is null, sendHttpRequest returns ERROR_UrlNull without touching the network.
     */
    protected String mFinallyUrl = null;

    /**
     * String mode is the default; file mode also needs mStrFileName.
     */
    protected PROCESS_TYPE mProcessType = PROCESS_TYPE.PROCESS_TYPE_STRING;
    protected String mStrFileName = null;

    public void setFinallyUrl(String url)
    {
        mFinallyUrl = url;
    }

    public void setProcessType( PROCESS_TYPE processType )
    {
        mProcessType = processType;
    }

    public void setFileName( String strFileName )
    {
        mStrFileName = strFileName;
    }

    protected ERROR sendHttpRequest( InnerProcess innerProcess )
    {
        ERROR _error = ERROR.none;
        String strFinallyUrl = mFinallyUrl;
        mIsGetResponseOK = false;

        if( strFinallyUrl==null )
        {
            return ERROR.ERROR_UrlNull;
        }

        HttpURLConnection uc = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(strFinallyUrl);
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout( getConnectionTimeout() );
            uc.setReadTimeout( getSoTimeout() );
            // The hooks run in this order, method and headers first and then the body, and both
            // run before getInputStream sends the request.
            if ( innerProcess!=null )
            {
                innerProcess.prepareHttpUrlConnection( uc );
            }
            if ( innerProcess!=null )
            {
                innerProcess.doOutput( uc );
            }

            // Error statuses such as 404 make getInputStream throw, so they end as ERROR_Other.
            // ERROR_WebFileNotExist is reached only for statuses that do not throw here and are
            // not 200, 302 or 307, such as 204.
            inputStream = uc.getInputStream();
            int responseCode = uc.getResponseCode();
            if ( urlExists( responseCode ) ) {

                if( mProcessType==PROCESS_TYPE.PROCESS_TYPE_STRING )
                {
                    // The whole body is read into memory; a null buffer is treated as length 0 and
                    // gives ERROR_lengthError.
                    byte[] buffer = StreamTool.readInputStream(inputStream);
                    int contentLength = 0;
                    if (buffer != null) {
                        contentLength = buffer.length;
                    }
                    if (contentLength > 0) {

                        try {
                            processResponseBuffer( buffer );
                        } catch (JSONException e) {
                            e.printStackTrace();
                            _error = ERROR.ERROR_Json;
                        }

                    }
                    else
                    {
                        Log.i(TAG, String.format("error:length not right"));
                        _error = ERROR.ERROR_lengthError;
                    }
                }
                else if( mProcessType==PROCESS_TYPE.PROCESS_TYPE_FILE )
                {
                    long lengthSaved = StreamTool.saveInputStreamToFile( inputStream, mStrFileName );
                    // A saved file under 1024 bytes counts as a failure; for example an 800-byte
                    // reply gives ERROR_lengthError and processFileSaved is not called, but the
                    // file stays written.
                    if (lengthSaved < 1024) {
                        Log.i(TAG, String.format("error:length not right"));
                        _error = ERROR.ERROR_lengthError;
                    }
                    else
                    {
                        processFileSaved( mStrFileName );
                    }
                }
                else
                {
                    // This is reached when mProcessType is none or null.
                    Log.i(TAG, String.format("process type unknown"));
                    _error = ERROR.ERROR_Other;
                }


            } else {
                Log.i(TAG, String.format("faild: HTTP status code =%d ", responseCode));
                _error = ERROR.ERROR_WebFileNotExist;
            }
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
            _error = ERROR.ERROR_UnknownHost;

        } catch (Exception e) {
            e.printStackTrace();
            _error = ERROR.ERROR_Other;
        } finally {
            if ( uc!=null )
            {
                uc.disconnect();
            }
        }
        return _error;
    }


    public ERROR get()
    {
        ERROR _error = ERROR.none;

        // If setRequestMethod fails, the exception is only logged and the request goes ahead with
        // HttpURLConnection's default GET. preparePostConnection runs for GET too, so subclass
        // headers apply to both methods.
        _error =  sendHttpRequest( new InnerProcess() {
            @Override
            public void prepareHttpUrlConnection(HttpURLConnection urlConnection) {
                try {
                    urlConnection.setRequestMethod("GET");
                    preparePostConnection( urlConnection );
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doOutput(HttpURLConnection urlConnection) {

            }

        } );
        return _error;
    }

    public ERROR post()
    {
        ERROR _error = ERROR.none;

        _error =  sendHttpRequest( new InnerProcess() {
            @Override
            public void prepareHttpUrlConnection(HttpURLConnection urlConnection) {
                try {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // getPostData is evaluated here and again in doOutput, so getPostString runs
                    // twice per post and must return the same text both times for Content-Length
                    // to match the bytes written.
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(getPostData().length));
                    // For POST the connect timeout is set again from getConnectionTimeout.
                    urlConnection.setConnectTimeout(getConnectionTimeout());
                    preparePostConnection( urlConnection );
                } catch (Exception e) {
                    // Failures while preparing are only logged, and the request still proceeds.
                    e.printStackTrace();
                }
            }

            @Override
            public void doOutput(HttpURLConnection urlConnection) {
                try {
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write( getPostData() );
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The IOException is rethrown unchecked so it reaches sendHttpRequest's
                    // general catch and becomes ERROR_Other.
                    throw new RuntimeException(e);
                }
            }

        } );
        return _error;
    }

    /**
     * A null post string or an unsupported encoding yields an empty array; "a=1" in UTF-8 gives 3
     * bytes.
     */
    protected byte[] getPostData()
    {
        byte[] postData = new byte[0];
        String postString = getPostString();
        if ( postString!=null )
        {
            try {
                postData = postString.getBytes( getPostEncoding() );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return postData;
    }

    protected String getPostString()
    {
        return "";
    }

    protected int getConnectionTimeout()
    {
        return (5 * 1000);
    }

    protected int getSoTimeout()
    {
        return (10 * 1000);
    }

    protected void preparePostConnection( HttpURLConnection urlConnection )
    {
    }

    protected void processResponseBuffer( byte[] buffer ) throws Exception
    {
        // This is null only when getEncoding names a charset Java does not support; the exception
        // thrown below then ends as ERROR_Other.
        String strJson = convertBufferToString(buffer);
        if( strJson==null )
        {
            Log.e(TAG, "响应数据为空");
            throw new Exception("响应数据为空");
        }

        // A false result leaves the returned error at none, so callers must also check
        // mIsGetResponseOK.
        boolean isOk = processJsonString( strJson );
        if( isOk )
        {
            mIsGetResponseOK = true;
        }
    }

    protected String convertBufferToString( byte[] buffer )
    {
        String strJson = null;
        try {

            strJson = new String(buffer, getEncoding() );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * The default accepts any text, so every non-empty string response sets mIsGetResponseOK.
     */
    protected boolean processJsonString( String strJson )
    {
        return true;
    }

    protected void processFileSaved( String strFileName )
    {

    }

    protected static boolean urlExists(int responseCode)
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
     * Names the charset used to decode response bytes, while getPostEncoding names the one used to
     * encode the post body; both must be charsets Java supports.
     */
    protected String getEncoding()
    {
        return "UTF-8";
    }

    protected String getPostEncoding()
    {
        return "UTF-8";
    }

    /**
     * get and post each supply one implementation; sendHttpRequest calls prepareHttpUrlConnection
     * before doOutput.
     */
    protected interface InnerProcess
    {
        void prepareHttpUrlConnection(HttpURLConnection uc );
        void doOutput(HttpURLConnection uc);
    }
}
