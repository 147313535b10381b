/*
 * Runs one signed HTTP GET or POST on a background thread, saves the response to a file, and
 * reports the result through two abstract callbacks. run first requires HttpUtil's static device
 * number and secret key. Then, under a lock shared by every instance of this class, it configures
 * an HttpUtil, asks it for a signed URL and sends the request. A saved file goes to
 * onFileDownloaded, and failures become a numeric code and message passed to onFailure.
 */
package com.minelix.solo.hifi.util;

import com.minelix.library.network.HttpUtilBase;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class HifiDownloadThread extends Thread{
    protected String mUrlBase;
    protected HashMap<String, Object> mQuery;
    /**
     * Optional target file name; call setFileName before start, because run reads it only while
     * configuring the request.
     */
    protected String mFileName;
    protected boolean mIsHttpPost = false;


    HashMap<String, Object> mHttpHead;
    HashMap<String, Object> mHttpBody;


    /**
     * Static, so downloads from all instances of this class run one at a time; the device number
     * and key checks at the start of run happen before it is taken.
     */
    private static Lock mLock = new ReentrantLock();

    public HifiDownloadThread(String urlBase, HashMap<String, Object> query,boolean isHttpPost, HashMap<String, Object> httpHead, HashMap<String, Object> httpBody) {
        mUrlBase = urlBase;
        mQuery = query;
        this.mIsHttpPost = isHttpPost;
        this.mHttpHead = httpHead;
        this.mHttpBody = httpBody;
    }

    public void setFileName(String filename) {
        mFileName = filename;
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
                protected void processFileSaved(String fileName) {
                    onFileDownloaded(fileName);
                }
            };
            httpUtil.setUrlBase(mUrlBase);
            httpUtil.setQuery(mQuery);
            httpUtil.setHttpHead(mHttpHead);
            httpUtil.setHttpBody(mHttpBody);
            httpUtil.setProcessType(HttpUtilBase.PROCESS_TYPE.PROCESS_TYPE_FILE);
            httpUtil.setFileName(mFileName);
            String finallyUrl = null;
            try {
                // Throws when the base URL, key or device number is missing or the query holds
                // apikey or signature; finallyUrl then stays null, the request is skipped and only
                // 1008 is reported.
                finallyUrl = httpUtil.generatorUrl();
            } catch (Exception e) {
                finallyUrl = null;
                e.printStackTrace();
                setError(1008, "访问网址生成错误");
            }
            if (finallyUrl != null) {
                httpUtil.setFinallyUrl(finallyUrl);

                HttpUtilBase.ERROR ret;
                if (mIsHttpPost) {
                    ret = httpUtil.post();
                }else {
                    ret = httpUtil.get();
                }
                // Maps each HttpUtilBase.ERROR value to a fixed code: 1001 to 1006 for the known
                // kinds and 1007 for any other value.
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
            // Any other exception is reported as 1007.
            setError(1007, "未知错误");
        }
        finally {
            mLock.unlock();
        }
    }

    public abstract void onFileDownloaded(String fileName);

    /**
     * Receives 10 or 11 when the device number or key is missing, and 1001 to 1008 otherwise.
     */
    public abstract void onFailure(int errorNo, String strError);

    private void setError(int errorNo, String strError) {

        onFailure(errorNo, strError);
    }
}
