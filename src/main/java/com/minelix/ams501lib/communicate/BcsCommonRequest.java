/*
 * Sends text commands to a networked device and hands the parsed replies to caller callbacks. Each
 * public request method builds an IBcsRequestThreadCallback around a fresh result object whose
 * parse method receives each key/value pair of the reply, then starts a BcsRequestThread with a
 * newline-terminated command, an address and a timeout. On finish or failure, the result or error
 * goes out through the shared BcsExecutorDelivery, which is built around a main-looper Handler.
 * Methods that take a BcsConfig validate it first and use its address and timeout; the others use
 * the static mIp and mPort, which setIpPort has to set beforehand. Two instance methods keep
 * repeating threads, one polling idle state and one sending heartbeats, open until they are closed
 * or release is called.
 */
package com.minelix.ams501lib.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.data.DeviceCarVolume;
import com.minelix.ams501lib.communicate.data.DeviceConnectionInfo;
import com.minelix.ams501lib.communicate.data.DeviceEncriptInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.ams501lib.communicate.data.LineinDelay;
import com.minelix.ams501lib.communicate.data.SSIDInfoList;
import com.minelix.ams501lib.communicate.data.Stereo;
import com.minelix.ams501lib.communicate.util.BcsExecutorDelivery;
import com.minelix.ams501lib.communicate.util.BcsRequestThread;
import com.minelix.ams501lib.communicate.util.IBcsRequestThreadCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用命令请示处理接口实现。<br>
 * 封装不和特定设备组件绑定的请求。<br>
 *
 */
public class BcsCommonRequest {
    final private static String TAG = "BcsCommonRequest";

    /**
     * Lazily created single instance. Only the instance methods need it: setIpPort and the idle
     * and heartbeat thread pairs. Every one-shot request is static.
     */
    private static BcsCommonRequest singleton;
    /**
     * Config used by the overloads that take no BcsConfig parameter (the short
     * getDeviceConnectionInfo and readAll). It is one shared object that setIpPort rewrites in
     * place, so later default-config requests pick up the new address.
     */
    static BcsConfig mDefaultConfig;
    static {
        // Built in the static initializer, so it exists before any setIpPort call. Until
        // updateConfig runs, its fields stay at whatever BcsConfig's constructor gives them, and
        // checkConfig decides whether that state is usable.
        mDefaultConfig = new BcsConfig();
    }
    /**
     * Timeout handed to BcsRequestThread by most one-shot requests. updateConfig also copies it
     * into mDefaultConfig, so the default-config overloads use it too.
     */
    private static int TIMEOUT_CONTENT = 15000;
    private static int TIMEOUT_CONTENT_LONG = 30000;
    /**
     * Timeout for each heartbeat request in openGetDevicePingThread: 5000 against the 15000 of
     * TIMEOUT_CONTENT.
     */
    private static int TIMEOUT_HEARTBEAT = 5000;

    /**
     * Target address for every request that takes no BcsConfig. It is static, so it is shared by
     * all callers and survives release. Until setIpPort is called, mIp is null and mPort is 0, and
     * these values go to BcsRequestThread unchecked.
     */
    private static String mIp;
    private static int mPort;
    /**
     * Handler bound to the main looper and given to delivery. It is public and also returned by
     * getHandler, so callers can post to the same looper.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Single delivery object that every request callback uses to post success data or an error
     * code and message to the caller's IBcsDataCallback.
     */
    private static BcsExecutorDelivery delivery = new BcsExecutorDelivery(mHandler);

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static BcsCommonRequest getInstance() {
        if (singleton == null) {
            synchronized (BcsCommonRequest.class) {
                if (singleton == null) {
                    singleton = new BcsCommonRequest();
                }
            }
        }

        return singleton;
    }

    public static void release() {
        if (singleton != null) {
            // The idle poll and ping threads are stopped before the instance is dropped.
            // The static mIp and mPort outlive release, and the next getInstance
            // builds a new instance that still uses them.
            singleton.closeGetDeviceIdleThread();
            singleton.closeGetDevicePingThread();
            singleton = null;
        }
    }

    /**
     * 设置用于通信的IP和Port信息
     * @param ip
     * @param port
     */
    public void setIpPort(String ip, int port) {
        // Both fields are static, so the new address applies to all static requests as well as to
        // threads opened later. A thread that is already running keeps the String and int values
        // it was constructed with.
        mIp = ip;
        mPort = port;
        // Mirrors the address into mDefaultConfig, so the overloads that use the default config
        // follow setIpPort as well.
        updateConfig();
    }

    /**
     * 获取Handler
     * @return Handler
     */
    public static Handler getHandler() {
        // Returns the shared main-looper handler used by delivery.
        return mHandler;
    }

    /**
     * Throws a RuntimeException on a null or invalid config before any callback or thread is
     * created, so the error reaches the caller as an exception and never through
     * callback.onFailure. No caller uses the true return value.
     */
    private static boolean checkConfig(BcsConfig config) {
        if (config == null) {
            throw new RuntimeException("config为空");
        }
        if (config.isValid() == false) {
            throw new RuntimeException("config无效");
        }
        return true;
    }

    private static void updateConfig() {
        mDefaultConfig.setIp(mIp);
        mDefaultConfig.setPort(mPort);
        // Each address change also resets the shared config's timeout to TIMEOUT_CONTENT,
        // replacing any timeout set on it before.
        mDefaultConfig.setTimeout(TIMEOUT_CONTENT);
    }

    private static BcsConfig getDefaultConfig() {
        return mDefaultConfig;
    }

    /**
     * Removes every carriage return and line feed from a value before it is spliced into a
     * command, because each command ends with "\n". For example, "Home\r\nNet" becomes "HomeNet".
     * A null value passes through, and string concatenation then writes it into the command as the
     * text null.
     */
    private static String stripLineBreaks(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\r", "").replace("\n", "");
    }

    /**
     * 查询设备连接到网络的状态
     * @param inParam
     * @param callback
     */
    public static void getDeviceConnectionInfo(HashMap<String, Object> inParam,
                                               final IBcsDataCallback<DeviceConnectionInfo> callback) {
        // Uses the shared mDefaultConfig, so the request goes to whatever address setIpPort last
        // wrote. checkConfig throws if that config is not valid.
        getDeviceConnectionInfo(getDefaultConfig(), inParam, callback);
    }

    /**
     * 查询设备连接到网络的状态
     * @param config
     * @param inParam
     * @param callback
     */
    public static void getDeviceConnectionInfo(BcsConfig config, HashMap<String, Object> inParam,
                                               final IBcsDataCallback<DeviceConnectionInfo> callback) {
        // Runs on the caller's thread, so a bad config stops the call before any network work
        // starts.
        checkConfig(config);

        // This callback pattern repeats in every method below. Each callback owns one result
        // object and passes each key/value pair it is handed to that object's parse method,
        // returning parse's boolean to the request thread. onFinish posts the filled object, and
        // onFailure posts the error code and message.
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceConnectionInfo mData = new DeviceConnectionInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The command text is fixed, and address and timeout come from the supplied config.
        // Results reach the caller only through callback, because the method itself returns
        // nothing.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "a read=connection:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 设置Linein工作模式
     * @param inParam {"mode"=>模式}
     * @param callback
     */
    public static void setDeviceLineinMode(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        // Unlike the config overloads, this uses the static mIp, mPort and TIMEOUT_CONTENT and
        // runs no config check.
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // A "mode" value that is not a String throws ClassCastException here, on the caller's
        // thread, before any thread starts. Example: mode "2" builds "e setlineinmode=2:\n".
        String mode = stripLineBreaks((String)inParam.get("mode"));

        BcsRequestThread thread =
                new BcsRequestThread(
                        "e setlineinmode=" + mode + ":\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 重置设备网络设置
     * @param inParam
     * @param callback
     */
    public static void clearDeviceNetworkConfig(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The command is a bare "c" plus newline with no key=value part, and inParam is never
        // read.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "c\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * Handle of the running idle poll. It is held per instance so closeGetDeviceIdleThread can
     * stop it and a second open can replace it.
     */
    BcsRequestThread mThreadIdle;
    /**
     * 轮询查询设备当前是否处于空闲状态
     * @param inParam
     * @param callback
     */
    public void openGetDeviceIdleThread(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceIdleInfoList> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceIdleInfoList mData = new DeviceIdleInfoList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
                // After each posted round, a fresh list replaces mData. The object already handed
                // to delivery is therefore never filled by the next round's pairs, and each round
                // reports only its own entries.
                mData = new DeviceIdleInfoList();
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Stopping any earlier poll first means this instance references at most one idle thread
        // at a time.
        closeGetDeviceIdleThread();
        // Built with timeout 0 and with the static address as it stands now, so a later setIpPort
        // does not redirect this poll.
        mThreadIdle =
                new BcsRequestThread(
                        "g read=idle:\n",
                        mIp, mPort,
                        0, // 超时
                        httpCallback);
        // 支持重复
        mThreadIdle.setRepeat(true);
        // Repeat is on and repeat-send is off here, whereas the heartbeat thread turns both on.
        mThreadIdle.setRepeatSend(false);
        mThreadIdle.start();
    }

    /**
     * 轮询查询设备当前是否处于空闲状态 关闭轮询空闲查询
     */
    public void closeGetDeviceIdleThread() {
        // Does nothing when no poll is open. Clearing the field lets openGetDeviceIdleThread and
        // release call this unconditionally.
        if (mThreadIdle != null) {
            mThreadIdle.tryStop();
            mThreadIdle = null;
        }
    }

    /**
     * Handle of the running heartbeat thread, managed the same way as mThreadIdle.
     */
    BcsRequestThread mThreadPing;
    /**
     * 发送心跳包
     * @param inParam
     * @param callback
     */
    public void openGetDevicePingThread(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
                // As in the idle poll, each round's result is posted and then replaced, so every
                // heartbeat reply reaches callback as its own DeviceResultInfo.
                mData = new DeviceResultInfo();
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Closing first keeps at most one heartbeat thread referenced by this instance.
        closeGetDevicePingThread();
        // The command has two spaces after "o" and is sent exactly as written. It uses
        // TIMEOUT_HEARTBEAT rather than TIMEOUT_CONTENT.
        mThreadPing =
                new BcsRequestThread(
                        "o  heartbeat=1:\n",
                        mIp, mPort,
                        TIMEOUT_HEARTBEAT, // 心跳超时
                        httpCallback);
        // 支持重复
        mThreadPing.setDebug(false);
        // Repeat and repeat-send are both on, and a sleep time of 1000 is set. Debug is turned off
        // for this thread only.
        mThreadPing.setRepeat(true);
        mThreadPing.setRepeatSend(true);
        mThreadPing.setSleepTime(1000);
        mThreadPing.start();
    }

    /**
     * 关闭发送心跳包
     */
    public void closeGetDevicePingThread() {
        // Does nothing when no heartbeat is open. release calls this together with
        // closeGetDeviceIdleThread.
        if (mThreadPing != null) {
            mThreadPing.tryStop();
            mThreadPing = null;
        }
    }

    /**
     * 发送设备升级命令
     * @param inParam
     * @param callback
     */
    public static void startDeviceUpgrade(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The command has a fixed value of 1, and inParam is never read. The reply goes through
        // DeviceResultInfo.parse like the other result-only commands.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "h upgrade=1:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 发送重新启动Mpd命令。
     * @param inParam {"timeout"=>重新启动Mpd之前的等待时间}
     * @param callback
     */
    public static void restartMpd(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The "timeout" entry must be an Integer. A missing key throws NullPointerException on
        // unboxing and any other type throws ClassCastException, both on the caller's thread
        // before any thread starts. Example: timeout 5 builds "i restartmpd=5:\n".
        final String cmd = "i restartmpd="
                + ((Integer)inParam.get("timeout")).intValue() + ":\n";
        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 设置设备的硬件类型
     * @param inParam {"type"=>类型整数}
     * @param callback
     */
    public static void setHardwareType(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The same Integer rules apply to "type". Example: type 3 builds "n hardwaretype=3:\n".
        final String cmd = "n hardwaretype="
                + ((Integer)inParam.get("type")).intValue() + ":\n";
        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 查询设备大部分参数信息
     * @param config
     * @param inParam
     * @param callback
     */
    public static void getDeviceInfo2(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceInfo2> callback) {
        // Alias that forwards unchanged to readAll with the caller's config.
        readAll(config, inParam, callback);
    }

    /**
     * 查询设备大部分参数信息
     * @param inParam
     * @param callback
     */
    public static void readAll(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceInfo2> callback) {
        // Default-config overload, so it follows the address last set by setIpPort, with
        // checkConfig as the gate.
        readAll(getDefaultConfig(), inParam, callback);
    }

    /**
     * 查询设备大部分参数信息
     * @param config
     * @param inParam
     * @param callback
     */
    public static void readAll(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceInfo2> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceInfo2 mData = new DeviceInfo2();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };
        // Takes the config's timeout, which for mDefaultConfig is TIMEOUT_CONTENT once
        // updateConfig has run.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "9 read=all:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 退出配置状态
     * @param callback
     */
    public static void exitSimpleConfig(final IBcsDataCallback<DeviceEncriptInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceEncriptInfo mData = new DeviceEncriptInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };
        // Takes no inParam and parses the reply into DeviceEncriptInfo, the same result type that
        // getDeviceEncriptInfo delivers.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "B exit_simpleconfig:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 查询设备加密信息
     * @param inParam
     * @param callback
     */
    public static void getDeviceEncriptInfo(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceEncriptInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceEncriptInfo mData = new DeviceEncriptInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Uses the static address with no config check, so it depends on setIpPort having been
        // called.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "Z read=id:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 설정 전화 통화 상태
     * @param inParam
     * @param callback
     */
    public static void setPhoneCallState(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // "state" must be a non-null Integer. Example: state 1 builds "q phonecall=1:\n".
        final String cmd = "q phonecall="
                + ((Integer)inParam.get("state")).intValue() + ":\n";
        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 설정 차량 볼륨
     * @param inParam
     * @param callback
     */
    public static void setCarVolume(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // "volume" must be a non-null Integer. Example: volume 20 builds "r setcarvol=20:\n".
        final String cmd = "r setcarvol="
                + ((Integer)inParam.get("volume")).intValue() + ":\n";

        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 차량 볼륨을 읽습니다
     * @param inParam
     * @param callback
     */
    public static void getCarVolume(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceCarVolume> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceCarVolume mData = new DeviceCarVolume();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The reply is parsed into DeviceCarVolume rather than DeviceResultInfo, so callback
        // receives the volume data.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "s read=carvol:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 설정 Lineindelay
     * @param inParam
     * @param callback
     */
    public static void setLineinDelay(HashMap<String, Object> inParam, final IBcsDataCallback<LineinDelay> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            LineinDelay mData = new LineinDelay();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // "time" must be a non-null Integer. Example: 100 builds "u setlineindelay=100:\n". The
        // reply is parsed into LineinDelay, the same type getLineinDelay delivers, not
        // DeviceResultInfo.
        final String cmd = "u setlineindelay="
                + ((Integer)inParam.get("time")).intValue() + ":\n";

        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 获取 Lineindelay
     * @param inParam
     * @param callback
     */
    public static void getLineinDelay(HashMap<String, Object> inParam, final IBcsDataCallback<LineinDelay> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            LineinDelay mData = new LineinDelay();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Read-only counterpart of setLineinDelay, and also static-address based.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "v read=lineindelay:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 공장 설정 복원
     * @param inParam
     * @param callback
     */
    public static void restoreFactorySettings(HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                // Parses by hand instead of calling DeviceResultInfo.parse. Only the pair
                // factoryreset=1 sets result to ok; any other pair is ignored, and true is
                // returned for every pair. If that pair never arrives, the result keeps
                // DeviceResultInfo's initial value.
                if (key.equals("factoryreset")
                        && value.equals("1")) {
                    mData.result = DeviceResultInfo.RESULT.ok;
                }
                return true;
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        BcsRequestThread thread =
                new BcsRequestThread(
                        "1 factory_rest:\n",
                        mIp, mPort,
                        TIMEOUT_CONTENT, // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 핫스팟 닫기
     * @param config
     * @param inParam
     * @param callback
     */
    public static void closeHotspot(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        // Config-based, so it can target a device other than the one at the static address.
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        BcsRequestThread thread =
                new BcsRequestThread(
                        "s closeHostAp:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * WIFI 설정 읽기
     * @param config
     * @param inParam
     * @param callback
     */
    public static void readSettingWifi(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The reply is parsed into DeviceResultInfo, the same type the write commands use.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "d read=settingwifi:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 设置设备名称
     * @param config
     * @param inParam {"name"=>设备名字符串}
     * @param callback
     */
    public static void setNickName(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Line breaks are removed so a name cannot split the command. Example: "Kitchen\nSpeaker"
        // builds "t setNickname=KitchenSpeaker:\n".
        String name = stripLineBreaks((String)inParam.get("name"));

        BcsRequestThread thread =
                new BcsRequestThread(
                        "t setNickname=" + name + ":\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * Set Wifi
     * @param config
     * @param inParam {"ssid"=>wifi ssid, "password"=>wifi password, "security"=>wifi security type}
     * @param callback
     */
    public static void setWifi(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Line breaks are removed from each value. Only the password gets a default: a missing one
        // becomes "", which yields "psk=:".
        String ssid = stripLineBreaks((String)inParam.get("ssid"));
        String password = stripLineBreaks((String)inParam.get("password"));
        if (password == null) {
            password = "";
        }
        // Fields are joined with ":" in a fixed order. Example: ssid "Home", password "pw" and
        // security "2" build "3 ssid=Home:psk=pw:scy=2:\n".
        BcsRequestThread thread =
                new BcsRequestThread(
                        "3 ssid=" + ssid
                                + ":psk=" + password
                                + ":scy=" + stripLineBreaks((String)inParam.get("security")) + ":\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * Receive all SSID list
     * @param config
     * @param inParam
     * @param callback
     */
    public static void getSSIDList(BcsConfig config, HashMap<String, Object> inParam, final IBcsDataCallback<SSIDInfoList> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            SSIDInfoList mData = new SSIDInfoList();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // The whole reply goes into a single SSIDInfoList, which is posted once when the thread
        // finishes.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "z getssidlist:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * Set Stereo
     * @param config
     * @param inParam {"stereo"=>整数}
     * @param callback
     */
    public static void setStereo(BcsConfig config, Map<String, Object> inParam, final IBcsDataCallback<DeviceResultInfo> callback) {
        // Accepts any Map, unlike the HashMap used elsewhere. "stereo" must be a non-null Integer.
        // Example: 1 builds "S stereo=1:\n".
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            DeviceResultInfo mData = new DeviceResultInfo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        final String cmd = "S stereo="
                + ((Integer)inParam.get("stereo")).intValue() + ":\n";
        BcsRequestThread thread =
                new BcsRequestThread(
                        cmd,
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * Receive Stereo
     * @param config
     * @param callback
     */
    public static void getStereo(BcsConfig config, final IBcsDataCallback<Stereo> callback) {
        checkConfig(config);

        IBcsRequestThreadCallback httpCallback = new IBcsRequestThreadCallback() {
            Stereo mData = new Stereo();

            @Override
            public boolean onReceivePair(String key, String value) {
                return mData.parse(key, value);
            }

            @Override
            public void onFinish() {
                delivery.postSuccess(callback, mData);
            }

            @Override
            public void onFailure(int error, String message) {
                delivery.postError(error, message, callback);
            }
        };

        // Takes no inParam and parses the reply into Stereo, the read counterpart of setStereo.
        BcsRequestThread thread =
                new BcsRequestThread(
                        "T read=stereo:\n",
                        config.getIp(), config.getPort(),
                        config.getTimeout(), // 超时
                        httpCallback);
        thread.start();
    }

    /**
     * 初始化
     * @param context Context
     */
    public void init(Context context) {

    }
}
