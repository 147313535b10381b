/*
 * Builds MPD-style text commands from caller-supplied parameter maps and sends each one on its own
 * MpdRequestThread to the host and port stored by setIpPort, reporting the outcome through an
 * IMpdDataCallback. Nearly every method follows one pattern: an anonymous
 * IMpdRequestThreadCallback feeds each reply key/value pair into a fresh data object, then
 * onFinish or onFailure hands that object or the error to the shared MpdExecutorDelivery, which
 * wraps a Handler on the main Looper. Free text is passed through escapeArg or stripLineBreaks
 * before it goes into a command, and batch operations wrap many lines between command_list_begin
 * and command_list_end. The singleton instance also owns two long-lived repeating threads, one for
 * idle and one polling status, which release stops. setIpPort must run before any request, because
 * each thread receives the address when it is constructed.
 */
package com.minelix.library.mpd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.data.AlbumList;
import com.minelix.library.mpd.data.AllList;
import com.minelix.library.mpd.data.ArtistList;
import com.minelix.library.mpd.data.AudioBalance;
import com.minelix.library.mpd.data.AudioDelay;
import com.minelix.library.mpd.data.AudioSwitch;
import com.minelix.library.mpd.data.ComposerList;
import com.minelix.library.mpd.data.CoverList;
import com.minelix.library.mpd.data.Eq;
import com.minelix.library.mpd.data.EqSelfDefineMode;
import com.minelix.library.mpd.data.EqSwitch;
import com.minelix.library.mpd.data.GenreList;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.OtherStatus;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.SongIdList;
import com.minelix.library.mpd.data.SongList;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.IMpdRequestThreadCallback;
import com.minelix.library.mpd.util.IMpdRequestThreadCallback2;
import com.minelix.library.mpd.util.MpdExecutorDelivery;
import com.minelix.library.mpd.util.MpdRequestThread;
import com.minelix.library.mpd.util.MpdRequestThread2;
import com.minelix.library.mpd.util.MpdResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most request methods are static and read only static state, so they can be called without an
 * instance. The instance carries setIpPort, setOnGetSocketFactoryListener and the idle and status
 * threads, and the first two of those write static state that every caller shares.
 */
public class MpdCommonRequest {
    private static final String TAG = "MpdCommonRequest";
    /**
     * Repeating status poller started by openStatusThread. It is null whenever no poller is
     * running, and closeStatusThread and refreshStatusThread test for that before touching it.
     */
    MpdRequestThread mThreadStatus;
    /**
     * Repeating idle thread started by openIdleThread. It is null when none is running. release
     * reaches it through the singleton, so a thread opened on that instance is stopped there.
     */
    MpdRequestThread mThreadIdle;
    /**
     * Built lazily by getInstance and reset to null by release. The next getInstance after a
     * release builds a new instance whose two thread fields start out null.
     */
    private static MpdCommonRequest singleton = null;
    /**
     * Passed as the welcome timeout, the fourth constructor argument, to every request thread in
     * this class, including the idle and status threads. The value is written as 15*1000, which is
     * 15000.
     */
    private static int TIMEOUT_WELCOME = 15*1000;
    /**
     * Second timeout, used only by the one-shot getStatus and by the repeating status thread.
     * Ordinary requests pass TIMEOUT_CONTENT in that slot, and the idle thread passes 0.
     */
    private static int TIMEOUT_STATUS = 15*1000;
    private static int TIMEOUT_CONTENT_LONG = 30*1000;
    /**
     * Second timeout given to every ordinary command and list request here, 15*1000 = 15000.
     */
    private static int TIMEOUT_CONTENT = 15*1000;
    /**
     * Static host read by every request method when it constructs its thread. A later setIpPort
     * call affects only requests started afterwards, while running threads keep the values they
     * were built with.
     */
    private static String mIp;
    private static int mPort;

    /**
     * Codes reported only by moveid, for a missing ID or a missing POS. Other methods report the
     * literal codes 1110, 1111 and 1112 instead.
     */
    private static int ERROR_WRONG_ID = 10001;
    private static int ERROR_WRONG_POS = 10002;

    /**
     * Double-checked lazy creation. The unlocked null test avoids taking the class lock once an
     * instance exists, and the second test inside the lock keeps two racing first callers from
     * each building an instance.
     */
    public static MpdCommonRequest getInstance()
    {
        if (singleton == null)
        {
            synchronized (MpdCommonRequest.class)
            {
                if (singleton == null)
                {
                    singleton = new MpdCommonRequest();
                }
            }
        }
        return singleton;
    }

    public static void release()
    {
        // The idle and status threads are stopped before the shared reference is dropped.
        if (singleton != null) {
            // Threads are stopped through the instance that owns them, since the fields are per
            // instance and would otherwise be unreachable after the reference is dropped.
            singleton.closeIdleThread();
            singleton.closeStatusThread();
        }
        singleton = null;
    }

    public void init(Context context) {
    }

    /**
     * Installs the listener through the static setters of both thread classes. It therefore
     * applies to every later request of either kind, including getCoverImage, the one method here
     * that runs on MpdRequestThread2.
     */
    public void setOnGetSocketFactoryListener(OnGetSocketFactoryListener listener)
    {
        MpdRequestThread.setOnGetSocketFactoryListener(listener);
        MpdRequestThread2.setOnGetSocketFactoryListener(listener);
    }

    /**
     * An instance method that writes static fields, so the address it stores is used by every
     * static request method. If it has not run, threads are built with the field defaults: a null
     * host and port 0.
     */
    public void setIpPort(String ip, int port)
    {
        Log.i(TAG, "setIpPort MpdCommonRequest,ip=" + ip + ",port=" + port);
        mIp = ip;
        mPort = port;
    }

    /**
     * Handler bound to the main Looper and shared by the whole class. delivery posts results
     * through it, and getHandler exposes it so callers can post to the same thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Single delivery object used by every callback in this class to hand successes and errors to
     * their IMpdDataCallback, wrapped around mHandler.
     */
    private static MpdExecutorDelivery delivery = new MpdExecutorDelivery(mHandler);

    public static Handler getHandler()
    {
        return mHandler;
    }

    //转义双引号内的参数
    private static String escapeArg(String value)
    {
        // A null argument stays null. A caller that formats it with %s therefore gets the literal
        // text null inside the quotes, as String.format renders a null argument that way.
        if (value == null) {
            return null;
        }
        // Line breaks go first, then backslashes are doubled, then quotes are escaped. The order
        // matters: input a"b\ becomes a"b\\ and then a\"b\\. Escaping quotes first would give
        // a\"b\ and then a\\"b\\, which ends the quoted argument early.
        return stripLineBreaks(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //去除参数中的换行
    private static String stripLineBreaks(String value)
    {
        // Null passes through unchanged, so callers that concatenate the result get the text null.
        if (value == null) {
            return null;
        }
        // Each command here ends at a newline, so removing CR and LF keeps a value from ending the
        // command line early and starting a second one. For example, rock\r\nPop becomes rockPop.
        return value.replace("\r", "").replace("\n", "");
    }

    //获取当前歌曲
    public static void getCurrentSong(HashMap<String, Object> param, IMpdDataCallback<Song> callback)
    {
        // Each call builds its own callback with a fresh Song. Song.parse receives every reply
        // pair and its result is returned to the request thread, and the filled Song is delivered
        // once in onFinish.
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            Song mData = new Song();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        MpdRequestThread mpdRequestThread = new MpdRequestThread("currentsong\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb);
        // An optional Boolean under the "debug" key turns on the thread's debug mode, and a value
        // of another type fails the cast. A null param map is accepted here.
        Object debug =  param != null ? param.get("debug") : null;
        if(debug != null){
            mpdRequestThread.setDebug((Boolean)debug);
        }
        // start comes after setDebug so that the flag is in place before the thread begins talking
        // to the server.
        mpdRequestThread.start();
    }

    /**
     * Queues one URL with a single add command. The reply carries no data, so onReceivePair
     * accepts every pair without storing it and success is posted with a null result.
     */
    public static void add(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // A missing URL key leaves url null. escapeArg passes that through, and the format renders
        // it as the word null between the quotes.
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;
        // Example: URL My Song.mp3 gives add "My Song.mp3" followed by a space and a newline.
        String cmd = String.format("add \"%s\" \n",escapeArg(url));
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Sends every URL in LIST as one command list, so the batch travels in one request and a
     * single onFinish or onFailure covers all of it.
     */
    public static void addlist(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // LIST must be present, because the loop below iterates it directly. An empty list still
        // sends the begin and end markers with nothing between them.
        ArrayList<String> list = param.containsKey("LIST") ? (ArrayList<String>)param.get("LIST") : null;
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        // Example: LIST ["a", "b"] gives command_list_begin, add "a", add "b" and
        // command_list_end, one per line.
        for(String item:list){
            cmdBuilder.append(String.format("add \"%s\"\n", escapeArg(item)));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Adds one URL and returns the new entry's id, parsed into SongId. It accepts any Map, while
     * most methods here require a HashMap.
     */
    public static void addid(Map<String, Object> param, IMpdDataCallback<SongId> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            SongId mData = new SongId();
            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;
        // POS must be an Integer when present. -1 stands for absent, so a position of -1 cannot
        // itself be requested.
        int pos = param.containsKey("POS") ? (Integer) param.get("POS") : -1;
        // Example: URL x with POS 3 gives addid "x" 3. Without POS the position slot is empty,
        // which leaves a space before the newline.
        String cmd = String.format("addid \"%s\" %s\n",escapeArg(url), pos == -1 ? "" : pos);
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Batch form of addid. All reply pairs from the command list are fed into one SongIdList,
     * which is delivered once when the request finishes.
     */
    public static void addidList(HashMap<String, Object> param, IMpdDataCallback<SongIdList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongIdList mData = new SongIdList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        ArrayList<String> list = param.containsKey("LIST") ? (ArrayList<String>)param.get("LIST") : null;
        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        for(String item:list){
            // Items carry no position here, unlike addid, and each url is escaped on its own.
            cmdBuilder.append(String.format("addid \"%s\"\n", escapeArg(item)));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //Add once to the playlist.
    public static void addonce(Map<String, Object> param, IMpdDataCallback<SongId> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            SongId mData = new SongId();
            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;
        // The URL is escaped once here, before formatting, so the format call below inserts it as
        // it is and must not escape it a second time.
        url = escapeArg(url);
        int pos = param.containsKey("POS") ? (Integer) param.get("POS") : -1;
        // Same layout as addid with the addonce command. pos -1 again leaves the position slot
        // empty.
        String cmd = String.format("addonce \"%s\" %s\n",url, pos == -1 ? "" : pos);
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Batch form of addonce: one command list with no per-item position, and every reply pair is
     * parsed into one SongIdList.
     */
    public static void addonceList(HashMap<String, Object> param, IMpdDataCallback<SongIdList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongIdList mData = new SongIdList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // LIST must be present here too, since the loop iterates it without a null test.
        ArrayList<String> list = param.containsKey("LIST") ? (ArrayList<String>)param.get("LIST") : null;


        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        for(String item:list){
            cmdBuilder.append(String.format("addonce \"%s\"\n", escapeArg(item)));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //加载播放列表	load <URL>
    public static void loadPlaylist(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            // Unlike the other commands without data, success carries a freshly built MpdResponse
            // rather than null. It stays unfilled because onReceivePair stores nothing.
            MpdResponse mData = new MpdResponse();
            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;
        // Example: URL party gives load "party" followed by a space and a newline.
        String cmd = String.format("load \"%s\" \n", escapeArg(url));
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //Print information for all songs under the URL, recursively.
    public static void listAllInfo(HashMap<String, Object> param, IMpdDataCallback<SongList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;


        // A missing or null URL is refused before any thread starts. Error 1110 goes to the
        // callback directly on the calling thread rather than through delivery, and nothing is
        // reported when callback is null.
        if(url == null){
            if(callback != null)
                callback.onError(1110, "URL 不能为空");
            return;
        }

        // Example: URL Music/Jazz gives listallinfo "Music/Jazz".
        String cmd = String.format("listallinfo \"%s\"\n", escapeArg(url));
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Same request shape as listAllInfo but uses lsinfo, and it streams: the callback can receive
     * partial SongList posts before the final one.
     */
    public static void listInfo(HashMap<String, Object> param, IMpdDataCallback<SongList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();
            boolean mIsProcessed = false;

            @Override
            public boolean onReceivePair(String key, String value) {
                // The size is checked before the current pair is parsed, so a partial post fires
                // while the list holds exactly 100 or 1000 songs. mIsProcessed keeps the several
                // pairs that arrive at the same size from posting more than once.
                if (mData.list.size() == 100 || mData.list.size() == 1000)
                {
                    if (!mIsProcessed)
                    {
                        mIsProcessed = true;
                        delivery.postSuccess(callback,mData);
                    }
                }
                else
                {
                    // Any other size clears the flag, so each threshold posts once. Example: pairs
                    // seen at sizes 99, 100, 100 and 101 post only at the first 100.
                    mIsProcessed = false;
                }
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                // setIsComplete(true) is called only here, so the final post is the one made after
                // the list is marked complete, while partial posts from onReceivePair are made
                // before that.
                mData.setIsComplete(true);
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String url = param.containsKey("URL") ? (String)param.get("URL") : null;


        // Same null-URL guard and 1110 code as listAllInfo, also reported directly rather than
        // through delivery.
        if(url == null){
            if(callback != null)
                callback.onError(1110, "URL 不能为空");
            return;
        }

        String cmd = String.format("lsinfo \"%s\"\n", escapeArg(url));
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Removes one playlist entry by id. This method reads the lowercase key "id", while playid and
     * the tagging methods read "ID".
     */
    public static void deleteid(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        int id = param.containsKey("id") ?  ((Integer)param.get("id")) : -1;
        // A missing id returns without starting a thread and without calling the callback, so the
        // caller receives no result at all.
        if(id == -1){
            return;
        }
        String cmd = String.format("deleteid %s\n", id);
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    /**
     * Batch removal. It reads a lowercase "list" of Long ids, and a missing list returns silently,
     * the same way deleteid handles a missing id.
     */
    public static void deleteidList(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        ArrayList<Long> list = param.containsKey("list") ?  ((ArrayList<Long>)param.get("list")) : null;
        if(list == null){
            return;
        }
        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        for(Long id:list){
            // Example: list [4, 9] gives deleteid 4 and deleteid 9 between the list markers. An
            // empty list sends only the markers.
            cmdBuilder.append(String.format("deleteid %s\n", id));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    public static void setPrioId(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        int id = param.containsKey("ID") ?  ((Integer)param.get("ID")) : -1;
        int prio = param.containsKey("PRIORITY") ?  ((Integer)param.get("PRIORITY")) : -1;

        // Priorities are limited to 0..255. Outside that range a non-null callback receives 1110
        // directly and no thread is started.
        if((prio < 0 || prio > 255) && callback != null)
        {
            callback.onError(1110,"错误的权限！");
            return;
        }

        // Priority is written before the id. For example, PRIORITY 10 and ID 5 send prioid with 10
        // and then 5.
        String cmd = "prioid  "+prio +" "+id + "\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取艺术家
    public static void getArtistList(HashMap<String, Object> map, IMpdDataCallback<ArtistList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            ArtistList mData = new ArtistList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // list with a tag name asks the server for every value of that tag. Each reply pair is one
        // Artist value that ArtistList.parse collects, and the whole list is delivered in
        // onFinish.
        String cmd = "list Artist\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取专辑
    public static void getAlbumList(HashMap<String, Object> map, IMpdDataCallback<AlbumList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            AlbumList mData = new AlbumList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // Same shape as getArtistList, for the Album tag.
        String cmd = "list Album\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取所有歌曲
    public static void getTrackList(HashMap<String, Object> map, IMpdDataCallback<SongList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            SongList mData = new SongList();
            boolean mIsProcessed = false;

            @Override
            public boolean onReceivePair(String key, String value) {
                // Same threshold logic as listInfo: one partial post at 100 songs and one at 1000,
                // then a final post once the list is marked complete.
                if (mData.list.size() == 100 || mData.list.size() == 1000)
                {
                    if (!mIsProcessed)
                    {
                        mIsProcessed = true;
                        delivery.postSuccess(callback, mData);
                    }
                }
                else
                {
                    mIsProcessed = false;
                }
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                mData.setIsComplete(true);
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // search is a substring match, and the pattern is a dot, so every song whose file path
        // contains a dot is returned, which amounts to the full track list for ordinary file
        // names.
        String cmd = "search file .\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取所有信息
    public static void getAllList(HashMap<String, Object> map, IMpdDataCallback<AllList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            AllList mData = new AllList();
            boolean mIsProcessed = false;

            @Override
            public boolean onReceivePair(String key, String value) {
                // Every reply pair goes into AllList, which is delivered once in onFinish with no
                // partial posts.
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // Default is a bare listall covering the whole database, used when map is null or has
        // neither URL_COUNT nor URL.
        String cmd = "listall ";
        if(map != null) {
            // URL_COUNT switches to a command list with one quoted listall per key URL0, URL1 and
            // so on. The loop stops at the first missing key, so URL_COUNT 3 with only URL0 and
            // URL1 present sends two lines.
            if (map.containsKey("URL_COUNT")) {
                int urlCount = (Integer) map.get("URL_COUNT");
                cmd = "command_list_begin\n";
                for (int i = 0; i < urlCount; i++) {
                    if (map.containsKey("URL" + i)) {
                        cmd = cmd + "listall \"" + escapeArg((String) map.get("URL" + i)) + "\"\n";
                    } else {
                        break;
                    }
                }
                // The end marker gets its newline from the shared append below, the same as the
                // single-command forms.
                cmd = cmd + "command_list_end";
            } else if (map.containsKey("URL")) {
                String URL = (String) map.get("URL");
                cmd = "listall " + (URL != null ? ("\"" + escapeArg(URL) + "\"") : "");
            }
        }
        cmd = cmd + "\n";
        // The finished command is logged before sending, which shows the exact text, escaped paths
        // included.
        Log.d(TAG,"cmd = " + cmd);
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取分类
    public static void getGenreList(HashMap<String, Object> map, IMpdDataCallback<GenreList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            GenreList mData = new GenreList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // Same shape as getArtistList, for the Genre tag.
        String cmd = "list Genre\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取作者
    public static void getComposerList(HashMap<String, Object> map, IMpdDataCallback<ComposerList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            ComposerList mData = new ComposerList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // Same shape as getArtistList, for the Composer tag.
        String cmd = "list Composer\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取艺术家歌曲信息
    public static void getArtistSongList(HashMap<String, Object> map,IMpdDataCallback<SongList> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // find matches the tag exactly, unlike the substring search in searchTracks. The artist
        // value is escaped before it is placed inside the quotes.
        String artist = (String)map.get("artist");
        artist = escapeArg(artist);
        String cmd = "find Artist \"" + artist + "\"\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取专辑歌曲信息
    public static void getAlbumSongList(HashMap<String, Object> map,IMpdDataCallback<SongList> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String album = (String)map.get("album");
        album = escapeArg(album);
        // Exact-match find on the Album tag, using the album key.
        String cmd = "find Album \"" + album + "\"\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取分类歌曲信息
    public static void getGenreSongList(HashMap<String, Object> map,IMpdDataCallback<SongList> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String genre = (String)map.get("genre");
        genre = escapeArg(genre);
        // Logs the value after escaping, so the log shows the text exactly as it is sent.
        Log.i(TAG, "param genre=" + genre);
        String cmd = "find Genre \"" + genre + "\"\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取作者歌曲信息
    public static void getComposerSongList(HashMap<String, Object> map,IMpdDataCallback<SongList> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        String composer = (String)map.get("composer");
        composer = escapeArg(composer);
        // Exact-match find on the Composer tag, using the composer key.
        String cmd = "find Composer \"" + composer + "\"\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //搜索歌曲
    public static void searchTracks(Map<String, Object> param, IMpdDataCallback<SongList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // type defaults to any, which searches across all tags, and a TYPE entry replaces it.
        String key = null,type = "any";
        if(param.containsKey("KEY_WORD")){
            key = (String)param.get("KEY_WORD");
        }
        if(param.containsKey("TYPE")){
            type = (String)param.get("TYPE");

        }
        // A missing keyword fails with 1111 directly on the callback. There is no null test for
        // callback here, so a non-null callback is required.
        if(key == null){
            callback.onError(1111, "搜索关键字不能为空！");
            return;
        }

        // Only the keyword is quoted and escaped. type goes in bare with line breaks removed.
        // Example: TYPE title and KEY_WORD love give search title "love".
        String cmd = "search " + stripLineBreaks(type) + " \"" + escapeArg(key) + "\"\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //播放特定的歌曲
    public static void playid(Map<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        int id = param.containsKey("ID") ? ((Integer)param.get("ID")) : -1;

        // An absent ID and an ID of -1 both report 1112 to a non-null callback, and nothing is
        // sent.
        if(id == -1){
            if(callback != null)
                callback.onError(1112, "错误的ID！！");
            return;
        }

        // Example: ID 12 gives playid 12.
        String cmd = "playid " + id + "\n";
        new MpdRequestThread(cmd,mIp,mPort,TIMEOUT_WELCOME,TIMEOUT_CONTENT,cb).start();
    }

    //为歌曲添加标签
    public static void addtagid(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        int id = param.containsKey("ID") ? ((Integer)param.get("ID")) : -1;
        // Every tag line uses this one id, so it is checked before the command is built. A missing
        // id reports 1112.
        if(id == -1){
            if(callback != null)
                callback.onError(1112, "错误的ID!");
            return;
        }

        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        // Each present, non-null tag adds one line. TITLE and ALBUM alone give two addtagid lines,
        // and with no tags the list holds only the begin and end markers.
        cmdBuilder.append("command_list_begin\n");
        if(param.containsKey("TITLE") && param.get("TITLE") != null){
            cmdBuilder.append(String.format("addtagid %s title \"%s\"\n", id, escapeArg((String)param.get("TITLE"))));
        }
        if(param.containsKey("ARTIST") && param.get("ARTIST") != null){
            cmdBuilder.append(String.format("addtagid %s artist \"%s\"\n", id, escapeArg((String)param.get("ARTIST"))));
        }
        if(param.containsKey("ALBUM") && param.get("ALBUM") != null){
            cmdBuilder.append(String.format("addtagid %s album \"%s\"\n", id, escapeArg((String)param.get("ALBUM"))));
        }
        if(param.containsKey("ALBUMURI") && param.get("ALBUMURI") != null){
            cmdBuilder.append(String.format("addtagid %s AlbumUri \"%s\"\n", id, escapeArg((String)param.get("ALBUMURI"))));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //为多首歌曲添加标签
    public static void addtagidList(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // A missing LIST falls back to an empty list, so the request is still sent, containing
        // only the markers.
        ArrayList<Song> list = param.containsKey("LIST") ? ((ArrayList<Song>)param.get("LIST")) : new ArrayList<Song>();

        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        // Each Song adds up to four lines keyed by its own id, and null fields are skipped. A song
        // with only a title adds one line.
        for(Song item :list){
            if(item.title != null){
                cmdBuilder.append(String.format("addtagid %s title \"%s\"\n", item.id, escapeArg(item.title)));
            }
            if(item.artist != null){
                cmdBuilder.append(String.format("addtagid %s artist \"%s\"\n", item.id, escapeArg(item.artist)));
            }
            if(item.album != null){
                cmdBuilder.append(String.format("addtagid %s album \"%s\"\n", item.id, escapeArg(item.album)));
            }
            if(item.AlbumUri != null){
                cmdBuilder.append(String.format("addtagid %s AlbumUri \"%s\"\n", item.id, escapeArg(item.AlbumUri)));
            }

        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //为歌曲添加标签（addtagidonce）
    public static void addtagidonce(Map<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Same id guard and 1112 code as addtagid.
        int id = param.containsKey("ID") ? ((Integer)param.get("ID")) : -1;
        if(id == -1){
            if(callback != null)
                callback.onError(1112, "错误的ID!");
            return;
        }

        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        if(param.containsKey("TITLE") && param.get("TITLE") != null){
            cmdBuilder.append(String.format("addtagidonce %s title \"%s\"\n", id, escapeArg((String)param.get("TITLE"))));
        }
        if(param.containsKey("ARTIST") && param.get("ARTIST") != null){
            cmdBuilder.append(String.format("addtagidonce %s artist \"%s\"\n", id, escapeArg((String)param.get("ARTIST"))));
        }
        if(param.containsKey("ALBUM") && param.get("ALBUM") != null){
            cmdBuilder.append(String.format("addtagidonce %s album \"%s\"\n", id, escapeArg((String)param.get("ALBUM"))));
        }
        if(param.containsKey("ALBUMURI") && param.get("ALBUMURI") != null){
            cmdBuilder.append(String.format("addtagidonce %s AlbumUri \"%s\"\n", id, escapeArg((String)param.get("ALBUMURI"))));
        }
        // Comment is the one tag this variant sends beyond the four that addtagid handles.
        if(param.containsKey("COMMENT") && param.get("COMMENT") != null){
            cmdBuilder.append(String.format("addtagidonce %s Comment \"%s\"\n", id, escapeArg((String)param.get("COMMENT"))));
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        MpdRequestThread mpdRequestThread = new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb);
        // Optional debug flag, read the same way as in getCurrentSong.
        Object debug =  param != null ? param.get("debug") : null;
        if(debug != null){
            mpdRequestThread.setDebug((Boolean)debug);
        }
        mpdRequestThread.start();
    }

    //为多首歌曲添加标签（addtagidonce）
    public static void addtagidonceList(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // A missing LIST becomes an empty list here too, so the markers are sent on their own.
        ArrayList<Song> list = param.containsKey("LIST") ? ((ArrayList<Song>)param.get("LIST")) : new ArrayList<Song>();

        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        cmdBuilder.append("command_list_begin\n");
        for(Song item :list){
            if(item.title != null){
                cmdBuilder.append(String.format("addtagidonce %s title \"%s\"\n", item.id, escapeArg(item.title)));
            }
            if(item.artist != null){
                cmdBuilder.append(String.format("addtagidonce %s artist \"%s\"\n", item.id, escapeArg(item.artist)));
            }
            if(item.album != null){
                cmdBuilder.append(String.format("addtagidonce %s album \"%s\"\n", item.id, escapeArg(item.album)));
            }
            if(item.AlbumUri != null){
                cmdBuilder.append(String.format("addtagidonce %s AlbumUri \"%s\"\n", item.id, escapeArg(item.AlbumUri)));
            }
            // Comment is sent only when isSongCommentValid approves it. The value is the text from
            // songComment.toJsonString, escaped so that quotes and backslashes inside the JSON
            // stay within the quoted argument.
            if(item.isSongCommentValid()){
                cmdBuilder.append(String.format("addtagidonce %s Comment \"%s\"\n", item.id, escapeArg(item.songComment.toJsonString())));
            }
        }
        cmdBuilder.append("command_list_end\n");
        String cmd = cmdBuilder.toString();
        MpdRequestThread mpdRequestThread = new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb);
        // Optional debug flag, as in getCurrentSong.
        Object debug =  param != null ? param.get("debug") : null;
        if(debug != null){
            mpdRequestThread.setDebug((Boolean)debug);
        }
        mpdRequestThread.start();
    }

    //播放
    public static void play(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback,null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Fixed command with no arguments, and success posts null.
        new MpdRequestThread("play\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //暂停
    public static void pause(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // pause with no argument. Its effect when playback is already paused is decided by the
        // server.
        new MpdRequestThread("pause\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //上一曲
    public static void previous(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Fixed command with no arguments, and success posts null.
        new MpdRequestThread("previous\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //下一曲
    public static void next(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Fixed command with no arguments, and success posts null.
        new MpdRequestThread("next\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置当前时间
    public static void seekcur(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        int time;
        // time is required and must be an Integer. Without it a non-null callback receives 1112
        // and nothing is sent.
        if(param.containsKey("time")){time = (Integer)param.get("time");}else{
            time = -1;
            if(callback != null){
                callback.onError(1112,"参数错误，缺少time");
            }
            return;
        }
        // Example: time 90 gives seekcur 90.
        String cmd = "seekcur " + time + "\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置播放列表项的URL
    public static void playlistSetUrl(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // position must be an Integer and is unboxed directly. The url goes in unquoted, with only
        // line breaks removed. Example: position 2 and url radio.m3u give playlistseturl 2
        // radio.m3u.
        String cmd = "playlistseturl "+((Integer)param.get("position")).intValue() + " " + stripLineBreaks((String)param.get("url")) + "\n";
        MpdRequestThread mpdRequestThread = new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb);
        // Optional debug flag, as in getCurrentSong.
        Object debug =  param != null ? param.get("debug") : null;
        if(debug != null){
            mpdRequestThread.setDebug((Boolean)debug);
        }
        mpdRequestThread.start();
    }

    //获取均衡
    public static void getEq(HashMap<String, Object> param, IMpdDataCallback<Eq> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            Eq mData = new Eq();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Every reply pair goes into Eq.parse, and the filled Eq is delivered in onFinish.
        new MpdRequestThread("amsgeteqvalue\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //设置全部均衡值
    public static void setEqAll(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // data holds the band values and count says how many to send. count must not exceed the
        // array length.
        int[] list = (int[])param.get("data");
        int count = (Integer)param.get("count");

        String cmd = "";
        // Builds index/value pairs. count 3 with data {2, -1, 0} gives amsseteqvalue 0 2 1 -1 2 0
        // with a trailing space, and count 0 sends the command with no pairs.
        for(int i = 0; i < count; i++){
            cmd = cmd + i + " " + list[i] + " ";
        }
        new MpdRequestThread("amsseteqvalue "+cmd+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置单个均衡值
    public static void setEqSingle(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        int index = (Integer)param.get("index");
        int value = (Integer)param.get("value");

        // One index/value pair in the layout setEqAll uses. Example: index 4 and value 6 give
        // amsseteqvalue 4 6.
        String cmd = index + " " + value;
        new MpdRequestThread("amsseteqvalue "+cmd+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置均衡状态
    public static void setEqSwitch(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // status must be present as a Boolean. It is sent as 1 for true and 0 for false.
        boolean status = (boolean)param.get("status");

        String cmd = "" + (status ? "1" : "0");
        new MpdRequestThread("amsseteqstatus "+cmd+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //获取均衡状态
    public static void getEqSwitch(HashMap<String, Object> param, IMpdDataCallback<EqSwitch> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            EqSwitch mData = new EqSwitch();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into EqSwitch and delivered in onFinish.
        new MpdRequestThread("amsgeteqstatus\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }


    //控制播放模式
    public static void setPlayMode(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The mode text is sent unquoted, with only line breaks removed.
        String mode = ""+stripLineBreaks((String)param.get("playmode"));
        new MpdRequestThread("playmode "+mode+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置音量
    public static void setVolumeWithDirection(Map<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // voldirection is a String passed to setvol after line-break removal. setVolumeWithValue
        // sends the same command with an integer.
        String voldirection = ""+stripLineBreaks((String)param.get("voldirection"));
        new MpdRequestThread("setvol " + voldirection + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }
    
    //读取指示灯状态
    public static void readIndicateLightState(HashMap<String, Object> param, IMpdDataCallback<OtherStatus> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            OtherStatus mData = new OtherStatus();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into OtherStatus. getStopPlayerTimers fills the same type.
        new MpdRequestThread("readlightstate \n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }


    //设置睡眠定时
    public static void setStopPlayerTimers(Map<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // time must be an Integer. Example: 30 gives setsleeptime 30.
        String time = ""+((Integer)param.get("time")).intValue();
        new MpdRequestThread("setsleeptime " + time + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //获取剩余睡眠时间
    public static void getStopPlayerTimers(Map<String, Object> param, IMpdDataCallback<OtherStatus> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            OtherStatus mData = new OtherStatus();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into OtherStatus, the type readIndicateLightState also fills.
        new MpdRequestThread("getleftsleeptime \n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //控制指示灯状态
    public static void setIndicateLightState(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // state must be an Integer. Example: 1 gives controlindicatelight 1.
        String state = ""+((Integer)param.get("state")).intValue();
        new MpdRequestThread("controlindicatelight " + state + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置音量
    public static void setVolumeWithValue(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // volume must be an Integer. Example: 40 gives setvol 40.
        String volume = ""+((Integer)param.get("volume")).intValue();
        new MpdRequestThread("setvol " + volume + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //调节音量
    public static void setVolumeUpDown(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Uses the volume command with a signed value rather than setvol. Example: value -5 gives
        // volume -5.
        String value = ""+((Integer)param.get("value")).intValue();
        new MpdRequestThread("volume " + value + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //设置平衡
    public static void setBalance(HashMap<String, Object> param,IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // balancex and balancey must both be Integers, and they are sent in x, y order.
        String balancex = ""+((Integer)param.get("balancex")).intValue();
        String balancey = ""+((Integer)param.get("balancey")).intValue();
        new MpdRequestThread("amssetbalancevalue " + balancex + " " + balancey + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //获取平衡
    public static void getBalance(HashMap<String, Object> param, IMpdDataCallback<AudioBalance> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            AudioBalance mData = new AudioBalance();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into AudioBalance and delivered in onFinish.
        new MpdRequestThread("amsgetbalancevalue\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }
    
    //设置延时
    public static void setAudioDelay(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        //amssetdelayvalue delayfl delayfr delayrl delayrr
        String delayfl = "" + ((Integer) param.get("delayfl")).intValue();
        // Each value is unboxed directly, so a missing key throws before any thread starts.
        String delayfr = "" + ((Integer) param.get("delayfr")).intValue();
        String delayrl = "" + ((Integer) param.get("delayrl")).intValue();
        String delayrr = "" + ((Integer) param.get("delayrr")).intValue();
        new MpdRequestThread("amssetdelayvalue " + delayfl + " " + delayfr + " " + delayrl + " " + delayrr + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取延时
    public static void getAudioDelay(HashMap<String, Object> param, IMpdDataCallback<AudioDelay> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            AudioDelay mData = new AudioDelay();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into AudioDelay and delivered in onFinish.
        new MpdRequestThread("amsgetdelayvalue\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //设置LINEIN开关
    public static void setAudioSwitch(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // isOn must be present as a Boolean. It is sent as 1 or 0.
        boolean status = (boolean)param.get("isOn");

        String cmd = "" + (status ? "1" : "0");

        new MpdRequestThread("amssetlinein "+cmd+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //获取LINEIN开关
    public static void getAudioSwitch(HashMap<String, Object> param, IMpdDataCallback<AudioSwitch> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            AudioSwitch mData = new AudioSwitch();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The reply is parsed into AudioSwitch and delivered in onFinish.
        new MpdRequestThread("amsgetlinein\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }


    //获取播放列表
    public static void getPlayList(HashMap<String, Object> param, IMpdDataCallback<SongList> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            SongList mData = new SongList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // cmdParam starts with a space that separates the command from its arguments. With a null
        // param, or no recognized key, the command is playlistinfo followed by that space.
        String cmdParam = " ";
        if(param != null){
            // start and end form a range. start 0 with end 50 gives 0:50, start alone gives 10:,
            // and end alone gives :50.
            if(param.containsKey("start") || param.containsKey("end")){
                if (param.containsKey("start")) {
                    cmdParam += ((Integer)param.get("start")).intValue();
                }
                cmdParam += ":";
                if (param.containsKey("end")) {
                    cmdParam += ((Integer)param.get("end")).intValue();
                }
            }
            else if(param.containsKey("position"))
            {
                // position is read only when neither range key is present, and it asks for that
                // single entry.
                cmdParam += " " + ((Integer)param.get("position")).intValue();
            }
        }

        MpdRequestThread mpdRequestThread = new MpdRequestThread("playlistinfo" + cmdParam + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb);
        // Optional debug flag, as in getCurrentSong.
        Object debug =  param != null ? param.get("debug") : null;
        if(debug != null){
            mpdRequestThread.setDebug((Boolean)debug);
        }
        mpdRequestThread.start();
    }


    //清除播放列表
    public static void clear(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Fixed command with no arguments, and success posts null.
        new MpdRequestThread("clear\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //清除错误
    public static void clearError(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Fixed command with no arguments, and success posts null.
        new MpdRequestThread("clearerror\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //移动歌曲位置
    public static void moveid(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            SongId mData = new SongId();
            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback,mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // Both checks call onError directly on the calling thread, using the class's ERROR_WRONG_*
        // codes. callback must be non-null to receive them.
        int id = param.containsKey("ID") ? (Integer) param.get("ID") : -1;
        if(id == -1){
            callback.onError(ERROR_WRONG_ID,"moveid Id错误");
            return;
        }

        int pos = param.containsKey("POS") ? (Integer) param.get("POS") : -1;
        if(pos == -1){
            callback.onError(ERROR_WRONG_POS,"moveid pos错误");
            return;
        }

        // Example: ID 7 and POS 0 give moveid "7" 0. Any reply pairs go into SongId, which is
        // delivered even though the result type is MpdResponse.
        String cmd = String.format("moveid \"%s\" %s\n", id, pos);
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //静音
    public static void mute(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // mute must be present as a Boolean. It is sent as 1 or 0.
        boolean status = (boolean)param.get("mute");

        String cmd = "" + (status ? "1" : "0");

        new MpdRequestThread("amsmute "+cmd+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //更新数据
    public static void updateDataBase(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // URL holds a list of paths. A null param or a missing key gives null, and both null and
        // empty lists fall through to a bare update.
        ArrayList<String> list = param != null && param.containsKey("URL") ?  ((ArrayList<String>)param.get("URL")) : null;
        //拼装服务端命令
        StringBuilder cmdBuilder = new StringBuilder("");
        if(list != null && list.size() > 0) {
            cmdBuilder.append("command_list_begin\n");
            for(String s : list){
                String ss = s;
                // One leading // or / is removed before quoting, so //Music and /Music both become
                // Music. A path with three leading slashes keeps one.
                if(s.startsWith("//")){
                    ss = s.replaceFirst("//", "");
                }
                else if(s.startsWith("/")){
                    ss = s.replaceFirst("/", "");
                }
                cmdBuilder.append(String.format("update \"%s\"\n", escapeArg(ss)));
            }
            cmdBuilder.append("command_list_end\n");
        }
        else
        {
            // With no paths, a bare update is sent, leaving the scope of the update to the server.
            cmdBuilder.append("update \n");
        }


        String cmd = cmdBuilder.toString();

        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //开启Idle线程
    public void openIdleThread(HashMap<String, Object> param, IMpdDataCallback<Idle> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            Idle mData = new Idle();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
                // A fresh Idle replaces the one just posted, so the next round of the repeating
                // thread fills a new object instead of the one handed to the callback.
                mData = new Idle();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Closing first keeps at most one idle thread per instance. The previous thread is asked
        // to stop through tryStop.
        closeIdleThread();
        // The idle thread passes 0 where ordinary requests pass TIMEOUT_CONTENT, and
        // setRepeat(true) makes it issue the command again after each round.
        mThreadIdle = new MpdRequestThread("idle\n", mIp, mPort, TIMEOUT_WELCOME, 0, cb);
        mThreadIdle.setRepeat(true);
        mThreadIdle.start();
    }

    //关闭Idle线程
    public void closeIdleThread()
    {
        // The field is nulled after tryStop, so a second close does nothing and openIdleThread can
        // start a new thread.
        if(mThreadIdle != null){
            mThreadIdle.tryStop();
            mThreadIdle = null;
        }
    }

    //获取Status对象
    public static void getStatus(HashMap<String, Object> param, IMpdDataCallback<Status> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            Status mData = new Status();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // One-shot status query, separate from the polling thread, with debug forced off.
        MpdRequestThread mpdRequestThread = new MpdRequestThread("status\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_STATUS, cb);
        mpdRequestThread.setDebug(false);
        mpdRequestThread.start();
    }

    // 开启Status线程
    public void openStatusThread(HashMap<String, Object> param, IMpdDataCallback<Status> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            Status mData = new Status();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
                // A fresh Status replaces the one just posted, so each delivered snapshot is left
                // alone by later rounds of the poller.
                mData = new Status();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Closing first keeps at most one status poller per instance.
        closeStatusThread();
        mThreadStatus = new MpdRequestThread("status\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_STATUS, cb);
        // Repeating mode with debug off and a sleep time of 1000 passed to setSleepTime. Each
        // round delivers its own Status.
        mThreadStatus.setRepeat(true);
        mThreadStatus.setDebug(false);
        mThreadStatus.setSleepTime(1000);
        mThreadStatus.start();
    }

    public void closeStatusThread()
    {
        // The field is nulled after tryStop, so calling this again, or from release, is harmless.
        if(mThreadStatus != null){
            mThreadStatus.tryStop();
            mThreadStatus = null;
        }
    }

    //立即刷新Status线程
    public void refreshStatusThread()
    {
        // Thread.interrupt ends any sleep the poller is in with an InterruptedException. Nothing
        // happens when no status thread is open.
        if(mThreadStatus != null){
            mThreadStatus.interrupt();
        }
    }

    //设置代理
    public static void  setProxy(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // Sends amssetproxy with no arguments, and success posts null.
        new MpdRequestThread("amssetproxy"+"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //保存自定义Eq音效
    public static void saveEqSelfDefineMode(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The mode goes in unquoted, with only line breaks removed. getEqSelfDefineMode sends the
        // same mode text with the get command.
        String mode = stripLineBreaks((String)param.get("mode"));
        new MpdRequestThread("amssetselfmode " + mode + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }

    //获取自定义Eq音效
    public static void getEqSelfDefineMode(HashMap<String, Object> param, IMpdDataCallback<EqSelfDefineMode> callback)
    {
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {

            EqSelfDefineMode mData = new EqSelfDefineMode();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key,value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };
        // The mode text selects which saved setting is read, and the reply is parsed into
        // EqSelfDefineMode.
        String mode = stripLineBreaks((String)param.get("mode"));
        new MpdRequestThread("amsgetselfmode " + mode + "\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb).start();
    }

    //获取封面图片
    public static void getCoverImage(HashMap<String, Object> param, IMpdDataCallback<CoverList> callback)
    {
        // Uses the second callback type, whose onReceivePair also receives the InputStream. This
        // lets CoverList read image data from the stream along with the key and value, and it
        // requires MpdRequestThread2, which drives that callback.
        IMpdRequestThreadCallback2 cb2 = new IMpdRequestThreadCallback2() {

            CoverList mData = new CoverList();

            @Override
            public boolean onReceivePair(String key, String value, InputStream stream) {
                return mData.parse(key,value,stream);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode, message,callback);
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // The url is escaped here and quoted in the readcovers command below.
        String url = "" + escapeArg((String)param.get("url"));

        new MpdRequestThread2("readcovers \"" + url + "\"\n", mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT, cb2).start();
    }

    //设置输入源
    public static void setsource(HashMap<String, Object> param, IMpdDataCallback<MpdResponse> callback){
        IMpdRequestThreadCallback cb = new IMpdRequestThreadCallback() {
            @Override
            public void onFinish() {
                delivery.postSuccess(callback, null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                delivery.postError(errorCode,message, callback);
            }

            @Override
            public boolean onReceivePair(String key, String value) {
                return true;
            }

            @Override
            public void onReceiveSuccess() {

            }
        };

        // source is sent unquoted, with line breaks removed. Example: source usb gives setsource
        // usb.
        String source = stripLineBreaks((String)param.get("source"));

        String cmd = "setsource " + source + "\n";
        new MpdRequestThread(cmd, mIp, mPort, TIMEOUT_WELCOME, TIMEOUT_CONTENT,cb).start();
    }
}
