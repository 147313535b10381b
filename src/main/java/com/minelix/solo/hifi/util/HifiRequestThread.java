/*
 * Runs one signed HTTP GET or POST on a background thread and passes the response text to
 * onProcessJsonString, reporting failures to onFailure. run checks HttpUtil's static device number
 * and secret key first. Then, under a lock shared by all instances of this class, it builds a
 * signed URL through HttpUtil and sends the request. Failure codes follow the same numbering as
 * the download thread.
 */
package com.minelix.solo.hifi.util;

import com.minelix.library.network.HttpUtilBase;
import com.minelix.solo.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class HifiRequestThread extends Thread{
    protected String mUrlBase;
    protected HashMap<String, Object> mQuery;
    protected boolean mIsHttpPost = false;


    HashMap<String, Object> mHttpHead;
    HashMap<String, Object> mHttpBody;


    /**
     * Static, so requests from every instance of this class are serialized, independently of the
     * download thread's separate lock.
     */
    private static Lock mLock = new ReentrantLock();


    /**
     * Copies each non-null map into a new HashMap, so later changes to the caller's maps do not
     * affect the request; a null map stays null.
     */
    public HifiRequestThread(String urlBase,Map<String, ?> query,boolean isHttpPost,Map<String, ?> httpHead,Map<String, ?> httpBody) {
        mUrlBase = urlBase;
        mQuery = query == null ? null : new HashMap<String, Object>(query);
        this.mIsHttpPost = isHttpPost;
        this.mHttpHead = httpHead == null ? null : new HashMap<String, Object>(httpHead);
        this.mHttpBody = httpBody == null ? null : new HashMap<String, Object>(httpBody);

    }

    @Override
    public void run() {
        /*
        检查设备号，设备密钥是否已设置
         */
        if (HttpUtil.mDeviceNo == null) {
            setError(10, "Hifi设备号未设置");
            return;
        }
        if (HttpUtil.mSecretKey == null) {
            setError(11, "Hifi秘钥未设置");
            return;
        }

        mLock.lock();
        try {
            HttpUtil httpUtil = new HttpUtil() {
                @Override
                protected boolean processJsonString(String json) {
                    onProcessJsonString(json);
                    return true;
                }
            };
            httpUtil.setUrlBase(mUrlBase);
            httpUtil.setQuery(mQuery);
            httpUtil.setHttpHead(mHttpHead);
            httpUtil.setHttpBody(mHttpBody);
            String finallyUrl = null;
            try {
                // Fails for a missing base URL, key or device number, or for a reserved apikey or
                // signature key in the query; finallyUrl then stays null and no request is sent.
                finallyUrl = httpUtil.generatorUrl();
            } catch (Exception e) {
                finallyUrl = null;
                e.printStackTrace();
                setError(1008, "访问网址生成错误");
            }
            if (finallyUrl != null) {
                httpUtil.setFinallyUrl(finallyUrl);
                L.e("Api",finallyUrl);

                HttpUtilBase.ERROR ret;
                if (mIsHttpPost) {
                    ret = httpUtil.post();
                }else {
                    ret = httpUtil.get();
                }
                // Codes match the download thread: 1001 to 1006 for the known error kinds and 1007
                // for anything else.
                if (ret != HttpUtilBase.ERROR.none) {
                    switch (ret) {
                        case ERROR_UrlNull:
                            setError(1001, "地址为空");
                            break;
                        case ERROR_UnknownHost:
                            setError(1002, "未知主机");
                            break;
                        case ERROR_WebFileNotExist:
                            setError(1003, "网页不存在");
                            break;
                        case ERROR_Json:
                            setError(1004, "JSON格式错误");

                            break;
                        case ERROR_Other:
                            setError(1005, "其他错误");

                            break;
                        case ERROR_lengthError:
                            setError(1006, "长度为0");

                            break;
                        default:
                            setError(1007, "未知错误");
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any other exception is reported as 1005.
            setError(1005, "其他错误");
        }
        finally {
            mLock.unlock();
        }
    }

    public abstract void onProcessJsonString(String json);
    public abstract void onFailure(int errorNo, String strError);

    private void setError(int errorNo, String strError) {
        onFailure(errorNo, strError);
    }
}
