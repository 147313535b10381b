/*
 * Collects constants shared by the app: intent action and broadcast names, notification ids, data
 * and log directory names, charset names, preference keys, reply result strings, timeouts, retry
 * counts and the line-in delay range. Being static final primitives and strings, they are inlined
 * into the classes that use them, so changing a value means those classes must be rebuilt as well.
 */
package com.minelix.solo.util;

public class Constants
{
    /** 
     * 是否测试模式，
     * 测试模式 测试专用tip控件，便于统计个各tip控件的出现频率
     */
    public static final boolean TEST_TOAST = false;
    /** 
     * 构建渠道
     */
    public static final String BUILD_FLAVOR_Normal = "solo_normal";

    /**
     * Action names share the app's package prefix so they don't clash with other apps' actions;
     * the string value, not the constant name, is what senders and receivers match on, e.g.
     * ACTION_CONTENT_TO_PROGRESS carries ACTION_FILE_PROGRESS.
     */
    public static final String ACTION_CONTENT_TO_DOWNLOAD = "com.minelix.solo.ACTION_CONTENT_TO_DOWNLOAD";
    public static final String ACTION_CONTENT_TO_PROGRESS = "com.minelix.solo.ACTION_FILE_PROGRESS";
    public static final String ACTION_CONTENT_TO_FRONT = "com.minelix.solo.ACTION_CONTENT_TO_FRONT";

    public static final String ACTION_CONTROL_PLAY_PAUSE = "com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE";
    public static final String ACTION_CONTROL_DELETE = "com.minelix.solo.ACTION_CONTROL_DELETE";
    public static final String ACTION_CONTROL_PLAY_NEXT = "com.minelix.solo.ACTION_CONTROL_PLAY_NEXT";
    public static final String ACTION_CONTROL_VENDER_LOGO = "com.minelix.solo.ACTION_CONTROL_VENDER_LOGO";

    public static final String NOTIFICATION_DELETED_ACTION = "com.minelix.solo.ACTION_DELETE_CONTENT";
    /**
     * The four ids must stay distinct, because Android replaces a posted notification that has the
     * same id, so a shared id would make one notification overwrite another.
     */
    public static final int NOTIFICATION_ID_FILEPROGRESS = 31415926;
    public static final int NOTIFICATION_ID_DOWNLOADPROGRESS = 31415927;
    public static final int NOTIFICATION_ID_PLAY = 31415928;
    public static final int NOTIFICATION_ID_PLAY_SERVICE = 31415929;
    /**
     * Directory names are plain relative names with no separators; FILE_SUFIX_LRC has the same
     * text as DIR_DATA_LRC but names a file suffix, not a folder.
     */
    public static final String DIR_DATA_TMP = "tmp";
    public static final String DIR_DATA_SONG = "song";
    public static final String DIR_DATA_LRC = "lrc";
    public static final String DIR_LOG_RESTART = "restartlog";
    public static final String FILE_SUFIX_LRC = "lrc";
    public static final String DIR_LOG_CRASH = "crashlog";
    public static final String BROADCAST_UPDATE_DEVICE_NICKNAME = "com.minelix.solo.TitleBarFragment.UpdateDeviceNickname";
    public static final String BROADCAST_HifiAccountStateChange = "com.minelix.solo.hifi.AccountStateChange";

    public static final String DIR_DATA_FILE_RECV = "filerecv";
    public static final String GB2312 = "GB2312";
    public static final String UTF_8 = "utf-8";
    public static final String KEY_ROUTE_SSID = "KEY_ROUTE_SSID";
    public static final String KEY_ROUTE_PWD = "KEY_ROUTE_PWD";
    public static final String BROADCAST_LossConnect = "com.minelix.solo.LossConnect";

    public static final String RES_RESULT_OK = "ok";
    public static final String RES_RESULT_BUSY = "busy";

    public static final String RES_RESULT_FAILED = "failed";

    public static final String GH_BOX_KEY = "GHA8";
    public static final String KEY_GH = "GH";

    public static final String KEY_RES_RESULT = "result";

    /**
     * 设置专业模式成功后给设备设置的连接热点密码
     */
    public static final String PASSWORD_SET_PROFESSION_EQ = "12345678";
    public static final int NORMAL_SOCKET_REQUEST_TIMEOUT = 5000;
    public static final int TIP_WAIT_MILLTIME = 2000;

    /**
     * 检测Application是否处于活动状态的广播
     */
    public static final String BROADCAST_CheckActivityExist = "com.minelix.solo.order.CheckActivityExist";

    /**
     * linein最小延迟时间
     */
    public final static int LINEIN_DELAY_MIN = 5;
    /**
     * linein最大延迟时间
     */
    public final static int LINEIN_DELAY_MAX = 20;
    /**
     * linein默认延迟时间
     */
    public final static int LINEIN_DELAY_DEFAULT = 8;
    /** 广播发送端口号 */
    public static final int BROAD_CAST_PORT = 8888;
    /** 更新状态的时间间隔 */
    public static final int TIME_DELAY_UPDATE_STATUS = 1000;

    public static final int COMMUNICATION_TRY_TIMES = 5;
    
    public static final int FIND_DEVICE_TRYTIMES = 2;
}
