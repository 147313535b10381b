/*
 * Client for a remote HTTP service whose static methods each start a new request thread for one
 * endpoint and return at once. When the thread reports a JSON body, the shared Gson parses it into
 * that endpoint's result type and the shared delivery object passes it to the caller's callback;
 * failures pass through with their code and message. The delivery object is built on a Handler
 * bound to the main looper. Device number and secret key are set through the singleton instance
 * but stored statically in OuramsHttpUtil, so every caller sees the same values.
 */
package com.minelix.library.ourams;

import android.os.Handler;
import android.os.Looper;

import com.minelix.library.ourams.data.AccountPassword;
import com.minelix.library.ourams.data.ActivateStatus;
import com.minelix.library.ourams.data.AlipaySign;
import com.minelix.library.ourams.data.HifiOffcarPassword;
import com.minelix.library.ourams.data.PhoneNumberList;
import com.minelix.library.ourams.data.PurchasedSong;
import com.minelix.library.ourams.data.RenewRecordList;
import com.minelix.library.ourams.data.Result;
import com.minelix.library.ourams.data.WeixinOrderInfo;
import com.minelix.library.ourams.data.WeixinResult;
import com.minelix.library.ourams.util.OuramsAlipayRequestThread;
import com.minelix.library.ourams.util.OuramsExecutorDelivery;
import com.minelix.library.ourams.util.OuramsHttpUtil;
import com.minelix.library.ourams.util.OuramsRequestThread;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class OuramsCommonRequest {
    private final String TAG = "OuramsCommonRequest";
    /**
     * Lazily created by getInstance; the instance holds no state of its own.
     */
    private static OuramsCommonRequest singleton = null;
    /**
     * One Gson shared by every request thread; Gson instances can be used from several threads at
     * once, which matters because requests run in parallel.
     */
    protected static Gson mGson = new Gson();
    /**
     * Built from Looper.getMainLooper(), so it targets the main thread no matter which thread
     * first loads this class.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Every success and error in this class goes through this one object, which is given the
     * main-looper handler.
     */
    private static OuramsExecutorDelivery delivery = new OuramsExecutorDelivery(mHandler);
    /**
     * The outer null check skips locking once the instance exists; the inner check under the class
     * lock stops two threads that both saw null from creating two instances.
     */
    public static OuramsCommonRequest getInstance()
    {
        if (singleton == null)
            synchronized(OuramsCommonRequest.class)
            {
                if (singleton == null)
                {
                    singleton = new OuramsCommonRequest();
                }
            }

        return singleton;
    }

    /**
     * Empty and public, so separate instances can be made, but they all share the static state
     * below.
     */
    public OuramsCommonRequest() {

    }

    /**
     * Writes static state in OuramsHttpUtil, so the value applies to every instance and every
     * caller, not only to this object.
     */
    public void setDeviceNo(String deviceNo) { OuramsHttpUtil.setDeviceNo(deviceNo); }
    public void setPassword(String password) { OuramsHttpUtil.setSecretKey(password); }

    /**
     * Static, so it reads the shared value without needing getInstance.
     */
    public static String getDeviceNo() { return OuramsHttpUtil.getDeviceNo(); }

    /**
     * Request map goes in the second constructor slot with the flag false; the response is parsed
     * as AccountPassword.
     */
    public static void getAccountPassword(HashMap<String, Object> reqMap, final IOuramsDataCallback<AccountPassword> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/account.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                // If the body is not valid JSON, Gson throws here and postSuccess is never
                // reached, so this method does not notify the callback.
                AccountPassword serverRes = mGson.fromJson(jsonString,AccountPassword.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                // Code and message are forwarded unchanged; no retry is made.
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Same shape as getAccountPassword, but the response is parsed as a plain Result.
     */
    public static void activateAccount(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/activate.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Same endpoint, constructor arguments and parsing as getAccountPassword, so both give the
     * same outcome for the same map.
     */
    public static void testGetAccountPassword(HashMap<String, Object> reqMap, final IOuramsDataCallback<AccountPassword> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/account.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                AccountPassword serverRes = mGson.fromJson(jsonString,AccountPassword.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Sends the caller's map and a separate numbered-id map together, with the flag true.
     */
    public static void sendPurchasedSong(HashMap<String, Object> reqMap, List<Long> ids, final IOuramsDataCallback<Result> callback) {
        // song ids are sent as numbered fields ID0, ID1, ...
        HashMap<String, Object> setIdMap = new HashMap<>();
        // Index counts from zero in list order, so ids [7, 42] become ID0=7 and ID1=42; duplicate
        // ids still get separate keys, an empty list yields an empty map, and a null list throws
        // before any thread starts.
        int index = 0;
        for (long id : ids) {
            setIdMap.put("ID" + index, id);
            index++;
        }
        // Unlike most methods here, both the caller's map and the id map are passed, in the second
        // and fifth slots.
        new OuramsRequestThread("http://server.example/if/ams501/setID.php", reqMap ,true, null, setIdMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Builds ids the same way as sendPurchasedSong but calls the read endpoint and parses
     * PurchasedSong.
     */
    public static void getPurchasedSong(HashMap<String, Object> reqMap, List<Long> ids, final IOuramsDataCallback<PurchasedSong> callback) {
        // song ids are sent as numbered fields ID0, ID1, ...
        HashMap<String, Object> getIdMap = new HashMap<>();
        // Same numbering as above: the key for each id is ID plus its zero-based position.
        int index = 0;
        for (long id : ids) {
            getIdMap.put("ID" + index, id);
            index++;
        }
        new OuramsRequestThread("http://server.example/if/ams501/getID.php", reqMap ,true, null, getIdMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                PurchasedSong serverRes = mGson.fromJson(jsonString,PurchasedSong.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Query map in the second slot with the flag false; the reply is a plain Result.
     */
    public static void login(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/login.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * The response is parsed as PhoneNumberList; any list shape comes from that type's fields.
     */
    public static void getAfterMarketPhone(HashMap<String, Object> reqMap, final IOuramsDataCallback<PhoneNumberList> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/getPhone.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                PhoneNumberList serverRes = mGson.fromJson(jsonString,PhoneNumberList.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Here the map moves to the fifth slot, the second slot is null and the flag is true, matching
     * the other write-style calls below.
     */
    public static void setRenewStatus(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/setRenewStatus.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Query map in the second slot with the flag false; the response is parsed as RenewRecordList.
     */
    public static void getRenewRecord(HashMap<String, Object> reqMap, final IOuramsDataCallback<RenewRecordList> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/getRenewRecord.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                RenewRecordList serverRes = mGson.fromJson(jsonString,RenewRecordList.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Each call starts a fresh thread with nothing to track one still in flight, so a caller that
     * repeats this faster than the server replies gets overlapping requests.
     */
    public static void heartbeat(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        OuramsRequestThread thread = new OuramsRequestThread("http://server.example/if/ams501/heartBeat.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);

                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        };
        // Keeping the thread in a local changes nothing; it starts just as the others do.
        thread.start();
    }

    /**
     * The map goes in the fifth slot with the flag true; only a Result comes back.
     */
    public static void setHifiOffcarPassword(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/setHiFiOffCarPassword.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Reads back via the second slot with the flag false and parses HifiOffcarPassword.
     */
    public static void getHifiOffcarPassword(HashMap<String, Object> reqMap, final IOuramsDataCallback<HifiOffcarPassword> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/getHiFiOffCarPassword.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                HifiOffcarPassword serverRes = mGson.fromJson(jsonString,HifiOffcarPassword.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * The only method using OuramsAlipayRequestThread, and its endpoint sits under a different
     * path from the others.
     */
    public static void alipaySign(HashMap<String, Object> reqMap, final IOuramsDataCallback<AlipaySign> callback) {
        new OuramsAlipayRequestThread("http://server.example/zhifubao/sign_url.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                AlipaySign serverRes = mGson.fromJson(jsonString,AlipaySign.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * The map goes in the fifth slot with the flag true; the reply is parsed as WeixinOrderInfo.
     */
    public static void weixinOrder(HashMap<String, Object> reqMap, final IOuramsDataCallback<WeixinOrderInfo> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/weixinOrder.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                WeixinOrderInfo serverRes = mGson.fromJson(jsonString,WeixinOrderInfo.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Same slot layout as weixinOrder; the reply is parsed as WeixinResult.
     */
    public static void weixinCheckOrder(HashMap<String, Object> reqMap, final IOuramsDataCallback<WeixinResult> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/weixinCheckOrder.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                WeixinResult serverRes = mGson.fromJson(jsonString,WeixinResult.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Same slot layout as weixinOrder; only a Result comes back.
     */
    public static void setWeixinOrderDetail(HashMap<String, Object> reqMap, final IOuramsDataCallback<Result> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/setWXDetail.php", null ,true, null, reqMap) {
            @Override
            public void onProcessJsonString(String jsonString) {
                Result serverRes = mGson.fromJson(jsonString,Result.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }

    /**
     * Query map in the second slot with the flag false; the response is parsed as ActivateStatus.
     */
    public static void getActivateStatus(HashMap<String, Object> reqMap, final IOuramsDataCallback<ActivateStatus> callback) {
        new OuramsRequestThread("http://server.example/if/ams501/getActivateStatus.php", reqMap ,false, null, null) {
            @Override
            public void onProcessJsonString(String jsonString) {
                // An empty body makes Gson return null, which would then be delivered to onSuccess
                // as null.
                ActivateStatus serverRes = mGson.fromJson(jsonString, ActivateStatus.class);
                delivery.postSuccess(callback, serverRes);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
                delivery.postError(errorCode, errorString, callback);
            }
        }.start();
    }
}
