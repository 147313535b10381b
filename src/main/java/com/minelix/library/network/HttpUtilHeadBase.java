/*
 * Extends HttpUtilBase so that request headers and a form body can be given as maps. mHttpHead
 * entries become request properties in preparePostConnection, which both get and post call.
 * mHttpBody becomes URL-encoded key=value pairs joined by "&" in getPostString, which post sends
 * as its body. Callers fill the maps through the setters, then call setFinallyUrl and get or post.
 */
package com.minelix.library.network;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpUtilHeadBase extends HttpUtilBase {
    private final static String TAG = "HttpUtil";

    protected String mUrlBase = null;

    protected HashMap<String, Object> mQuery = null;
    protected HashMap<String, Object> mHttpHead = null;
    protected HashMap<String, Object> mHttpBody = null;

    public void setUrlBase(String url)
    {
        mUrlBase = url;
    }

    public void setQuery( HashMap<String, Object> query )
    {
        mQuery = query;
    }

    public void setHttpHead( HashMap<String, Object> head )
    {
        mHttpHead = head;
    }

    public void setHttpBody( HashMap<String, Object> httpBody )
    {
        mHttpBody = httpBody;
    }

    protected ArrayList<InnerKeyValue> convertMapToList(HashMap<String, Object> map) {
        ArrayList<InnerKeyValue> list = new ArrayList<InnerKeyValue>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object valueObj = entry.getValue();
            // A null value is kept as null instead of throwing, so callers can skip or pass it on.
            list.add( new InnerKeyValue(key, valueObj==null ? null : valueObj.toString()) );
        }
        return list;
    }

    public class InnerKeyValue
    {
        public String key;
        public String value;
        public InnerKeyValue( String k, String v )
        {
            key = k;
            value = v;
        }
    }

    /**
     * Every mHttpHead entry becomes a request property through toString; a null value is passed on as null.
     */
    @Override
    protected void preparePostConnection( HttpURLConnection urlConnection )
    {
        if ( mHttpHead==null )
        {
            return;
        }
        ArrayList<InnerKeyValue> lstKeyValue = convertMapToList( mHttpHead );
        for( InnerKeyValue keyValue : lstKeyValue )
        {
            urlConnection.setRequestProperty(keyValue.key, keyValue.value);
        }
    }

    @Override
    protected String getPostString()
    {
        if ( mHttpBody==null )
        {
            return "";
        }
        StringBuilder sBuilder = new StringBuilder();
        ArrayList<InnerKeyValue> lstKeyValue = convertMapToList( mHttpBody );
        // This becomes true once the first pair with a value has been written.
        boolean bAppened = false;
        for( InnerKeyValue keyValue : lstKeyValue )
        {
            // The separator goes only before the second and later pairs that have a value.
            if ( bAppened==false )
            {

            }
            else if( keyValue.value!=null )
            {
                sBuilder.append("&");
            }
            // Entries with a null value are dropped, key included. For example, {a:"1", b:null,
            // c:"x y"} gives "a=1&c=x+y" in HashMap iteration order; keys are not encoded, and
            // URLEncoder turns spaces into "+".
            if( keyValue.value!=null )
            {
                sBuilder.append(keyValue.key).append("=");
                Object objVal = keyValue.value;
                String strVal = objVal.toString();
                try {
                    // If encoding fails, strVal keeps the raw text.
                    strVal = URLEncoder.encode(strVal, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sBuilder.append( strVal );
                bAppened = true;
            }
        }
        return sBuilder.toString();
    }
}
