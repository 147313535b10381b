/*
 * Keeps one shared, app-wide object for a phone app that controls a networked music device. It
 * holds connection parameters (device and phone addresses, query and MPD ports, Wi-Fi names),
 * playback flags and a set of helper managers. init(Context) must run before any context-dependent
 * call: it stores the context, resets connection state through detectInit, builds the managers in
 * dependency order and gives the MPD and BCS request layers one listener that binds their sockets
 * to the Wi-Fi network. The four connection managers are paused, reset with a delay or stopped as
 * a group, and connection fields round-trip through a Bundle.
 */
package com.minelix.dms500;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.SendNetworkConfigThreadBase;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.util.BcsRequestThread;
import com.minelix.dms500.mpc.DirectoryList;
import com.minelix.dms500.mpc.Song;
import com.minelix.dms500phone.upnp.Md5Config;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.OnGetSocketFactoryListener;
import com.minelix.library.mpd.data.AudioBalance;
import com.minelix.library.mpd.data.AudioDelay;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.text.Str;
import com.minelix.library.util.UpgradeBase;
import com.minelix.solo.BaseSimpleSupportFragmentActivity;
import com.minelix.solo.ErrorMessageActivity;
import com.minelix.solo.alipay.AlipayManager;
import com.minelix.solo.fileManageTask.NormalOperationTask;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.FirstPage;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.BcsPingManager;
import com.minelix.solo.util.ChConfig;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.CurrentSongManager;
import com.minelix.solo.util.DownloadSongManager;
import com.minelix.solo.util.DownloadedFileManager;
import com.minelix.solo.util.FavoriteManager;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.HifiAccountState;
import com.minelix.solo.util.HifiInfoManager;
import com.minelix.solo.util.HifiPlayUrlCache;
import com.minelix.solo.util.HifiRenewStatusUploadManager;
import com.minelix.solo.util.HifiUnfinishedRenewManager;
import com.minelix.solo.util.HeartbeatManager;
import com.minelix.solo.util.HifiUpdatePlayurlManager;
import com.minelix.solo.util.LocationManager;
import com.minelix.solo.util.MpdGetPlaylistManager;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.MpdUpdateDatabaseManager;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.PendingAfterLineinManager;
import com.minelix.solo.util.PendingPlayManager;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.PhonePlaylistManager;
import com.minelix.solo.util.PubInterface;
import com.minelix.solo.util.SearchFilterManager;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.util.UploadPlayDataAgent;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.XiamiArtistUpdateManager;
import com.minelix.solo.util.XiamiPlayUrlCache;
import com.minelix.solo.xiami.cache.XiamiArtistDatabase;
import com.ximalaya.ting.android.opensdk.httputil.Config;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

import com.minelix.solo.BuildConfig;
import smart.gw.solo.R;

/**
 * Fields marked transient are skipped by Java serialization. clone() is a shallow copy, so a clone
 * shares every manager, collection and the stored Context with the original.
 */
public class AppContext implements Serializable, Cloneable {
	private static final String TAG = "AppContext";

	static public String FTP_USER = "ftpuser";
	static public String FTP_PASSWD = "FTP_PASSWORD";
	static public int FTP_PORT = 21;
	/**
	 * Single instance created on the first getInstance call.
	 */
	private static AppContext appContext;  

	transient public List<Song> CurrentSongList;
	public boolean mIsNeedShowLossConnectDialog;
	transient public DirectoryList CurrentDirlist;
	transient public byte[] data;
	/**
	 * Created in init; release() sets its exit flag to true and rawInit sets it back to false.
	 */
	public PendingPlayManager mPendingPlayManager;//正在队列播放
	public boolean mLineinPlay;//正在AUX播放
	public List<com.minelix.library.mpd.data.Song> mMpdQueueList;
	public com.minelix.library.mpd.data.Song mCurrentSong;
	public Status status = new Status();
	public MpdIdleManager mMpdIdleManager;
	public MpdStatusManager mMpdStatusManager;
	public PowerManager.WakeLock mWakeLock;
	public BcsIdleManager mBcsIdleManager;
	public BcsPingManager mBcsPingManager;
	public XiamiPlayUrlCache mXiamiPlayUrlCache;
	public HifiPlayUrlCache mHifiPlayUrlCache;
	public MusicScanManager mMusicScanManager;// 媒体扫描
	public PhonePlaylistManager mPhonePlaylistManager;
	public MpdGetPlaylistManager mMpdGetPlaylistManager;
	public PendingAfterLineinManager mPendingAfterLineinManager;
	public Md5Config mMd5Config;//MD5缓存
	public FavoriteManager mFavoriteManager;
	public DownloadedFileManager mDownloadedFileManager;
	public DownloadSongManager mDownloadSongManager;
	public XiamiArtistDatabase mXiamiArtistDatabase;
	public XiamiArtistUpdateManager mXiamiArtistUpdateManager;
	public FileOperationManager mFileOperation;
	public MpdUpdateDatabaseManager mMpdUpdateDatabaseManager;
	public AlipayManager mAlipayManager;
	public AppConfig mAppConfig;
	public HifiUpdatePlayurlManager mHifiUpdatePlayurlManager;
	public HifiInfoManager mHifiInfoManager;
	public HifiAccountState mHifiAccountState;
	public UploadPlayDataAgent mUploadPlayDataAgent;
	public HifiUnfinishedRenewManager mHifiUnfinishedRenewManager;
	public HifiRenewStatusUploadManager mHifiRenewStatusUploadManager;
	public LocationManager mLocationManager;
	public HeartbeatManager mHeartbeatManager;
	transient public HashMap<String, Drawable> mDrawableCache = new HashMap<String, Drawable>();
	public CurrentSongManager mCurrentSongManager;
	public SearchFilterManager mSearchFilterManager;


	/**
	 * Reset to false by detectInit and carried through onSaveInstanceState/onRestoreInstanceState.
	 */
	public boolean mIsConnectionStable;
	public InetAddress mAddrPhone = null;
	public InetAddress mAddrDevice = null;

	public static int QUERY_TIMEOUT_DEFAULT = 15 * 1000;

	/**
	 * Starts at the default address, is reset to it by detectInit and is replaced by the device
	 * host address in updateDeviceConnectParam.
	 */
	public String mQueryIpAddr = DEFAULT_QueryIpAddr;
	static final public int DEFAULT_QueryPort = 3331;
	public static int mQueryPort = DEFAULT_QueryPort;

	static final public int DEFAULT_MPDPORT = 6600;
	public static int mMpdPort = DEFAULT_MPDPORT;
	/**
	 * Read from the system property "device.ap.address"; the literal is used only when that
	 * property is unset.
	 */
	public static final String DEFAULT_QueryIpAddr = System.getProperty("device.ap.address", "192.168.8.1");
	public final int DEFAULT_COVER = R.raw.icon_music;
	public int TryWifiSettingCount = 0;
	public WifiConfiguration mOldWifiConfiguration;
	public boolean WifiSetFormDirectLink = false;
	/**
	 * Keyed by device name; putCurrentNetWorkMusicSysDev replaces any entry with the same name.
	 */
	public Map<String, DeviceInfo2Link> mMapCurrentNetWorkDevice = new HashMap<String, DeviceInfo2Link>();
	public String Idaddy_device_token = "";

	public DisplayMetrics mScreenMetrics = null;
	public String mStrDeviceName = null;

	public boolean mShowTreeFile = true;
	// hotspot and wifi state
	public boolean mIsHostpotEnabledAtFirst = false;
	public boolean mIsWifiEnabledAtFirst = false;
	public String mWifiNameAtFirst = null;
	public long mTimeOperateAp = 0;

	public DeviceInfo2 mDeviceInfo2 = null;//当前存储的设备信息(设备ssid，type)
	public boolean mXiamiCollectionIsLoadFromSearch = false;
	public String mXiamiCollectionKeyWord = "";
	/**
	 * Reset to none by rawInit, so both detectInit and deinit clear it.
	 */
	public DeviceIdleInfo.LINEIN_MODE mLineinMode = DeviceIdleInfo.LINEIN_MODE.none;
	public String mStrWifiName;//当前连接的Wifi
	public String mStrWifiPassword;//当前连接的Wifi密码
	public boolean mIsTestInternal = false;

	final int MSG_TOAST_SHORT = 0x1000;
	final int MSG_TOAST_LONG = 0x1001;

	/**
	 * 来自状态管理器的播放状态
	 */
	transient public Status statusFromManager = new Status();
	public boolean mUpgradeChecked;

	/**
	 * Set only by init. Every method that reads resources, inflates views, queries system services
	 * or starts an activity dereferences it, so those methods need init to have run.
	 */
	private Context mContext;
	/**
	 * Each of the two Toast objects is reused by every call of its family: toast() variants always
	 * reconfigure mToast and alert() variants always reconfigure mAlert. That lets cancelToast and
	 * cancelAlert each target the latest one.
	 */
	private Toast mToast;
	private Toast mAlert;
	public long mHifiAccountNo = 0;
	public final String mDeviceWifiPassword = "";
	public boolean mDevicePhoneCall;
	public boolean mHasUsbInsert = false;
	public final int TIMEOUT_OPERATE_PLAY = 5 * 1000;
	public long mTimeOperatePlay = 0;
	public Lock mLockXiamiArtistDatabase = new ReentrantLock();
	public AudioBalance mAudioBalance = new AudioBalance();
	public AudioDelay mAudioDelay = new AudioDelay();
	public boolean mUsbStateChange = false;
	public HashMap<String, Integer> usbStateMap = new HashMap<String, Integer>();
	public FirstPage mHiFiFirstPageData = new FirstPage();
	/**
	 * Value type of mMapCurrentNetWorkDevice: pairs a device's info with the device address and
	 * the phone's own address on that network.
	 */
	public static class DeviceInfo2Link {
		public DeviceInfo2 mDeviceInfo2;
		public InetAddress mInetAddr;
		public InetAddress mPhoneAddr;

	}

	/**
	 * The query address changes only when mInetAddr is non-null. With a null address, mAddrDevice
	 * becomes null but mQueryIpAddr keeps its previous value.
	 */
	public void updateDeviceConnectParam(DeviceInfo2 Device2, InetAddress mInetAddr)
	{
		mDeviceInfo2 = Device2;
		mAddrDevice = mInetAddr;
		if(null!=mAddrDevice)
			mQueryIpAddr = mAddrDevice.getHostAddress();

	}

	/**
	 * Null until the first addOpenActivity call, which is why removeOpenActivity and
	 * finishOtherOpenActivity check for null.
	 */
	private Set<BaseSimpleSupportFragmentActivity> mSetOpenActitivy;
	public boolean mIsDirectConnectToDevice = false;
	public boolean mIsNoInternet = false;
	/**
	 * A null activity is ignored. Being a set, adding the same activity twice keeps a single
	 * entry.
	 */
	public void addOpenActivity(BaseSimpleSupportFragmentActivity activity) {
		if(null!=activity)
		{
			if(null==mSetOpenActitivy)
			{
				mSetOpenActitivy = new HashSet<BaseSimpleSupportFragmentActivity>();
			}
			mSetOpenActitivy.add(activity);
		}

	}

	public void removeOpenActivity(BaseSimpleSupportFragmentActivity activity) {
		if(null!=mSetOpenActitivy)
		{
			mSetOpenActitivy.remove(activity);
		}
	}

	/**
	 * Finishes every tracked activity except the one passed in, compared by reference. If the
	 * argument is not in the set, all tracked activities are finished and the set ends up empty.
	 */
	public void finishOtherOpenActivity(Activity activity) {
		if (null==mSetOpenActitivy) {
			return;
		}
		Iterator<BaseSimpleSupportFragmentActivity> iter = mSetOpenActitivy.iterator();
		while(iter.hasNext()){
			BaseSimpleSupportFragmentActivity tActivity = iter.next();

			if(tActivity!=activity)
			{	
				// Removal goes through the iterator because removing from the HashSet directly
				// inside this loop would make the next iter.next() throw
				// ConcurrentModificationException.
				iter.remove();
				if (null!=tActivity) {
					tActivity.finish();
				}
			}
		}
	}

	/**
	 * A null device, an empty device name or a null server address is silently ignored. The phone
	 * address is not checked, so an entry may hold a null mPhoneAddr.
	 */
	public void putCurrentNetWorkMusicSysDev(DeviceInfo2 device, InetAddress serverInetAddress, InetAddress phoneInetAddress)
	{
		if(null==device || device.devicename.isEmpty() ||null==serverInetAddress)
			return;
		String key = device.devicename;
		// The map is created at declaration, but the field is public and may have been set to
		// null.
		if(null==mMapCurrentNetWorkDevice)
			mMapCurrentNetWorkDevice = new HashMap<String, DeviceInfo2Link>();
		DeviceInfo2Link link = new DeviceInfo2Link();
		link.mDeviceInfo2 = device;
		link.mInetAddr = serverInetAddress;
		link.mPhoneAddr = phoneInetAddress;
		mMapCurrentNetWorkDevice.put(key, link);
	}

	public void clearCurrentNetWorkMusicSysDev()
	{
		if(null!=mMapCurrentNetWorkDevice)
			mMapCurrentNetWorkDevice.clear();
		return;
	}
	/**
	 * Order matters. mContext is set first because detectInit and later steps use it. detectInit
	 * runs before the managers exist, so rawInit's null check skips mPendingPlayManager on the
	 * first call. Each manager is built after any manager it receives.
	 */
	public void init(Context context)
	{
		mContext = context;
		ChConfig.reloadConfig();
		detectInit();

		//获取wake lock
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here, not acquired; whoever calls acquire() must also
		// release it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AMS501");
		UpgradeBase.setAuthoritiesString("smart.gw.solo.fileprovider");

		mToast = new Toast(context);
		mAlert = new Toast(context);

		// Both request layers, and the network-config thread below, get the same listener, so
		// their sockets come from the Wi-Fi network whenever getWifiNetwork finds one.
		MpdCommonRequest.getInstance().init(context);
		MpdCommonRequest.getInstance().setOnGetSocketFactoryListener(mOnGetSocketFactoryListener);

		mMpdIdleManager = new MpdIdleManager();
		mMpdStatusManager = new MpdStatusManager();

		BcsCommonRequest.getInstance().init(context);
		BcsRequestThread.setOnGetSocketFactoryListener(mOnGetSocketFactoryListener);
		SendNetworkConfigThreadBase.setOnGetSocketFactoryListener(mOnGetSocketFactoryListener);
		mBcsIdleManager = new BcsIdleManager();
		mBcsPingManager = new BcsPingManager();
		// The exit flag starts false so queued play requests are processed; release() sets it to
		// true.
		mPendingPlayManager = new PendingPlayManager(this);
		mPendingPlayManager.setExitCurrentTask(false);
		mXiamiPlayUrlCache = new XiamiPlayUrlCache();
		mHifiPlayUrlCache = new HifiPlayUrlCache();
		mMusicScanManager = new MusicScanManager(context);
		mMpdGetPlaylistManager = new MpdGetPlaylistManager();
		// Needs mMpdGetPlaylistManager, so it must stay after that assignment.
		mPhonePlaylistManager = new PhonePlaylistManager(context, mMpdGetPlaylistManager);
		mPendingAfterLineinManager = new PendingAfterLineinManager(context,this);
		mMd5Config = new Md5Config(context);
		// Hands the same Md5Config instance to MD5Util, so the app-wide MD5 cache and this field
		// are one object.
		MD5Util.setMd5Config(mMd5Config);
		mFavoriteManager = new FavoriteManager(context);
		// Both download managers receive mFavoriteManager, and DownloadSongManager also receives
		// mDownloadedFileManager, which fixes this construction order.
		mDownloadedFileManager = new DownloadedFileManager(context, mFavoriteManager);
		mDownloadSongManager = new DownloadSongManager(context, mFavoriteManager, mDownloadedFileManager);
		mXiamiArtistDatabase = new XiamiArtistDatabase(context);
		mXiamiArtistUpdateManager = new XiamiArtistUpdateManager(context,mXiamiArtistDatabase);
		mFileOperation = FileOperationManager.getInstance(context);
		// DownloadedFileManager gets its FileOperationManager only here, after construction, so it
		// is unset between these two lines.
		mDownloadedFileManager.setFileOperationManager(mFileOperation);
		mMpdUpdateDatabaseManager = new MpdUpdateDatabaseManager();
		mAlipayManager = new AlipayManager();
		// Must be assigned before the two renew managers and SearchFilterManager, which receive
		// it, and before getHifiDefaultQuality or recordBoardSupportHifi dereference it.
		mAppConfig = AppConfig.getAppConfig(context);
		mHifiUpdatePlayurlManager = new HifiUpdatePlayurlManager();
		mHifiInfoManager = new HifiInfoManager(context);
		mHifiAccountState = new HifiAccountState();
		mUploadPlayDataAgent = new UploadPlayDataAgent(this);
		mHifiUnfinishedRenewManager = new HifiUnfinishedRenewManager(this,mAppConfig);
		mHifiRenewStatusUploadManager = new HifiRenewStatusUploadManager(this,mAppConfig);
		mLocationManager = new LocationManager();
		mHeartbeatManager = new HeartbeatManager();
		mCurrentSongManager = new CurrentSongManager();
		mSearchFilterManager = new SearchFilterManager(mAppConfig);
	}

	/**
	 * Precondition: init has run; the four managers are null before that and this would throw.
	 */
	public void pauseConnectToDevice() {
		mBcsPingManager.pause();
		mBcsIdleManager.pause();
		mMpdStatusManager.pause();
		mMpdIdleManager.pause();		
	}

	/*
	 * 功能说明： 更新WiFi连接名称和密码
	 * 输入参数： wifiName：WiFi名称
	 * 		                          wifiPsw：WiFi密码
	 * 返回值：
	 */
	public void updateCurrentConnectWifiInfo(String wifiName, String wifiPsw) {
		mStrWifiName = wifiName;
		mStrWifiPassword = wifiPsw;
	}

	/*
	 * 功能说明： 发起一次重连
	 * 输入参数： 
	 * 返回值：
	 */
	public void reconnectToDevice() {
		// All four managers get the same value, 300 + 1200 = 1500, passed to resetDelayed.
		mBcsPingManager.resetDelayed(300 + 1200);
		mBcsIdleManager.resetDelayed(300 + 1200);
		mMpdStatusManager.resetDelayed(300 + 1200);
		mMpdIdleManager.resetDelayed(300 + 1200);
	}
	/**
	 * The returned instance is not usable for context-based calls until init(Context) has been
	 * called on it.
	 */
	static public AppContext getInstance(){
		if (appContext == null) {
			appContext = new AppContext();
		}
		return appContext;
	}

	/**
	 * These three delegate to the context stored by init and throw NullPointerException if init
	 * has not run.
	 */
	public String getString(int id) {
		return mContext.getResources().getString(id);
	}
	public Drawable getDrawable(int id) {
		return mContext.getResources().getDrawable(id);
	}
	public void sendBroadcast(Intent i) {
		mContext.sendBroadcast(i);
	}

	/**
	 * The song list and MPD queue are cleared in place rather than set to null, so any other
	 * holder of the same list also sees it empty. Only mToast is cancelled; mAlert is left alone.
	 * Needs init for mPendingPlayManager.
	 */
	public void release()
	{
		if (null != CurrentSongList) {
			CurrentSongList.clear();
		}
		data = null;

		//这个时候清除正在后台播放的
		mPendingPlayManager.setExitCurrentTask(true);

		if(null!=mMpdQueueList)
			mMpdQueueList.clear();
		cancelToast();
	}

	//恢复初始的状态变量
	private void rawInit()
	{
		// Shared by detectInit and deinit. Unlike release(), this drops CurrentSongList to null,
		// and it re-enables the pending-play manager only when init has already created it.
		CurrentSongList = null;
		mIsNeedShowLossConnectDialog = false;
		if(null!=mPendingPlayManager)
			mPendingPlayManager.setExitCurrentTask(false);
		mLineinMode = DeviceIdleInfo.LINEIN_MODE.none;
		mUpgradeChecked = false;
		mDevicePhoneCall = false;
	}

	/**
	 * On top of rawInit, this resets connection-level state: stability off, query address back to
	 * default, the internal-test flag recomputed from the build flavor and the account number set
	 * to 0. deinit skips these.
	 */
	public void detectInit()
	{
		rawInit();
		mIsConnectionStable = false;
		mQueryIpAddr = DEFAULT_QueryIpAddr;
		mIsTestInternal = isTestInternalVersion();
		mHifiAccountNo = 0;
	}
	
	public void deinit()
	{
		rawInit();
	}

	//长时间显示
	public void toastHandlerLong(final String msg) {
		// Both handlers pass image id 0, so the toast shows no icon.
		toast(msg, 0, Toast.LENGTH_LONG);
	}

	//短时间显示
	public void toastHandlerShort(final String msg) {
		toast(msg, 0, Toast.LENGTH_SHORT);
	}

	/**

    功能说明：Toast消息显示，短时间显示

    输入参数：msg：要显示的消息
    返回值：

	 */
	public void toast(String msg) {
		toast(msg,0,Toast.LENGTH_SHORT);
	}

	/**

    功能说明：Toast消息显示，短时间显示,带图片信息图标提示

    输入参数：msg：要显示的消息
		resId：图片resId
    返回值：

	 */
	public void toast(String msg, int resId) {
		toast(msg, resId, Toast.LENGTH_SHORT);
	}

	/**

    功能说明：Toast消息显示，短时间显示,带图片信息图标提示

    输入参数：resIDmsg：要显示的消息对应ID
		resId：图片resId
    返回值：

	 */
	public void toast(int resIDmsg, int resId) {
		// Resolves the string resource, then goes through toast(String, int), which always uses
		// LENGTH_SHORT.
		String msg = mContext.getResources().getString(resIDmsg);
		toast(msg, resId);
	}

	/**

    功能说明：Toast消息显示，短时间显示

    输入参数：resIDmsg：要显示的消息对应ID
		compostion:组成消息的后面部分
		resId：图片resId
    返回值：

	 */
	public void toast(int resIDmsg,String composition, int resId) {
		// The resource text is used as a format pattern and composition fills its first
		// placeholder. For example, "Connected to %s" with "Kitchen" shows "Connected to Kitchen".
		String msg = String.format(mContext.getResources().getString(resIDmsg), composition);
		toast(msg, resId);
	}

	/**

    功能说明：取消现有Toast

	 */
	public void cancelToast( ) {
		// Cancels only mToast; alerts use the separate mAlert and need cancelAlert.
		if(null==mToast)
			return;
		mToast.cancel();
	}

	/**

    功能说明： 短时间显示提示框

    输入参数：msg：显示的信息内容
		resId:图片内容
    返回值：

	 */
	public void toast_msg_short(final String msg,int resId)
	{
		//每次都生成View
		View toastRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
		((TextView)toastRoot.findViewById(R.id.txt_info)).setText(msg);
		// The view is freshly inflated each call, so a resId of 0 explicitly sets a null drawable
		// instead of keeping whatever the layout defines.
		if(0!=resId)
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageResource(resId);
		}
		else
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageDrawable(null);
		}

		// Same display as toast(msg, resId, LENGTH_SHORT) but without the debug log line.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(toastRoot);
		mToast.show();
	}

	/**

    功能说明：提示框

    输入参数：msg：显示的信息内容
		resId:图片内容
		duration：显示时长
    返回值：

	 */
	public void toast(final String msg,int resId, int duration)
	{
		// Every toast variant ends here. The message is logged, a new view is inflated and the
		// single mToast gets gravity, duration and view reset before show().
		Log.d("toast", msg);

		//每次都生成View
		View toastRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
		((TextView)toastRoot.findViewById(R.id.txt_info)).setText(msg);
		if(0!=resId)
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageResource(resId);
		}
		else
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageDrawable(null);
		}

		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(duration);
		mToast.setView(toastRoot);
		mToast.show();
	}

	/**

    功能说明：取消现有alert

	 */
	public void cancelAlert( ) {
		// Affects only mAlert, so an ordinary toast stays visible.
		if(null==mAlert)
			return;
		mAlert.cancel();
	}


	/**

    功能说明：Alert消息显示，短时间显示

    输入参数：msg：要显示的消息
    返回值：

	 */
	public void alert(String msg) {
		alert(msg,0,Toast.LENGTH_SHORT);
	}

	/**

    功能说明：Alert消息显示，短时间显示,带图片信息图标提示

    输入参数：msg：要显示的消息
		resId：图片resId
    返回值：

	 */
	public void alert(String msg, int resId) {
		alert(msg, resId, Toast.LENGTH_SHORT);
	}

	/**

    功能说明：Alert消息显示,带图片信息图标提示

    输入参数：resIDmsg：要显示的消息对应ID
		duration：图片resId
    返回值：

	 */
	public void alert(int resIDmsg, int duration) {
		// The second argument is forwarded to alert(String, int), where it becomes the image
		// resource id; the display time is LENGTH_SHORT.
		String msg = mContext.getResources().getString(resIDmsg);
		alert(msg, duration);
	}

	/**

    功能说明：Alert消息显示

    输入参数：resIDmsg：要显示的消息对应ID
		compostion:组成消息的后面部分
		duration：图片resId
    返回值：

	 */
	public void alert(int resIDmsg,String composition, int duration) {
		// As with alert(int, int), the last argument reaches alert(String, int) as the image id.
		// The shown text is the formatted resource, e.g. "%s failed" with "Upload" gives "Upload
		// failed".
		String msg = String.format(mContext.getResources().getString(resIDmsg), composition);
		alert(msg, duration);
	}
	/**

    功能说明：提示框

    输入参数：msg：显示的信息内容
		resId:图片内容
		duration：显示时长
    返回值：

	 */
	public void alert(final String msg,int resId, int duration)
	{
		// Mirrors toast(String, int, int) but on mAlert, so an alert and a toast can be on screen
		// at the same time.
		Log.d("alert", msg);

		//每次都生成View
		View toastRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
		((TextView)toastRoot.findViewById(R.id.txt_info)).setText(msg);
		if(0!=resId)
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageResource(resId);
		}
		else
		{
			((ImageView)toastRoot.findViewById(R.id.img_info)).setImageDrawable(null);
		}

		mAlert.setGravity(Gravity.CENTER, 0, 0);
		mAlert.setDuration(duration);
		mAlert.setView(toastRoot);
		mAlert.show();
	}
	//显示错误码给内部调试用的
	public void alert(String msg, int e_code, String e_extraString, int duration)
	{
		// Only the internal-test flavor gets the details. For example, msg "Play failed", code 12,
		// extra "timeout" becomes "Play failed,错误码=12,消息=timeout"; other flavors show msg
		// unchanged. No icon is shown.
		if(isTestInternalVersion())
			msg+=",错误码="+e_code + ",消息="+e_extraString;
		alert(msg,0,duration);
	}
	//显示错误码给内部调试用的
	public void alert(String msg, int e_code, String e_extraString)
	{
		// Same as the four-argument form with LENGTH_SHORT.
		alert(msg,e_code,e_extraString,Toast.LENGTH_SHORT);
	}


	/**

    功能说明：加载数据showdialog

    输入参数：msg：给用户的消息提示
    返回值：Dialog

	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		// Static and built from the given context, not mContext, so it works before init.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		// Returned without being shown; the caller must show and dismiss it.
		return loadingDialog;

	}

	/**

    功能说明：检测SD卡是否存在

    输入参数：
    返回值：boolean

	 */
	public boolean isExistSDCard() {
		// Returns true only for MEDIA_MOUNTED. Read-only or absent storage returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**

    功能说明：根据参数在存储器根目录下创建相应的目录

    输入参数：
				directory：需要创建的目录名称
    返回值：目录路径＋文件夹

	 */
	public String getStorageDirectory(String directory) {
		// 如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
		if (isExistSDCard() == false) {
		}

		// Path = external storage root + separator + the app_root_dir string, plus "/" + directory
		// when directory is non-null and non-empty. For example, "lrc" gives
		// "<root>/<app_root_dir>/lrc"; null gives the app root itself.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mContext.getResources().getString(R.string.app_root_dir);
		if (null != directory && !directory.isEmpty())
			dir += File.separator + directory;

		File dirPath = new File(dir);

		try {
			if (dirPath.exists() == false) {
				// mkdirs also creates the app root on first use. Its boolean result is ignored, so
				// the path is returned whether or not the directory now exists.
				dirPath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dir;
	}

	/*
	 * LRC目录
	 */
	public String getLrcFilePath() {
		// Unlike the other directory getters, this one ends with a separator so a file name can be
		// appended directly.
		return getStorageDirectory("lrc") + File.separator;

	}
	/*
	 * 文件接收目录
	 */
	public String getFileReceiveDirectory() {
		return getStorageDirectory("filerecv");

	}

	/*
	 * 设备音乐目录导入
	 */
	public String getDeviceMusicDirectory() {
		// The directory name comes from a string resource and is created by a NormalOperationTask
		// running CMD_MKDIR with no callback. The path is returned without any result from that
		// task.
		String sDirectory = mContext.getString(R.string.device_music_dir);
		NormalOperationTask task = new NormalOperationTask(null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dir_path",sDirectory);
		task.execute(Integer.valueOf(NormalOperationTask.CMD_MKDIR),map);

		return sDirectory;
	}

	/*
	 * 获取设备USB目录内容
	 */
	public void getUsbDirectorys(NormalOperationTask.NormalOperationCallback nc) {
		// Returns nothing; results reach the caller only through nc. Single-path commands pass
		// their path under the "dir_path" key.
		String sDirectory = mContext.getString(R.string.usb_folder);
		NormalOperationTask task = new NormalOperationTask(nc);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dir_path",sDirectory);
		task.execute(Integer.valueOf(NormalOperationTask.CMD_CHECK_USB_DIR),map);
	}

	/*
	 * 批量校验文件夹中是否存在音乐文件
	 */
	public void checkDirHasMusic(ArrayList<String> sDirectorys,NormalOperationTask.NormalOperationCallback nc) {
		// The whole list goes under "dir_path_array", unlike the single "dir_path" key used by the
		// other commands.
		NormalOperationTask task = new NormalOperationTask(nc);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dir_path_array",sDirectorys);
		task.execute(Integer.valueOf(NormalOperationTask.CMD_CHECK_DIR_TRACKS),map);
	}


	/*
	 * 判断测试文件是否存在
	 */
	public boolean isTestFileExist() {
		// Looks for a fixed file name directly in the app root. Building the path goes through
		// getStorageDirectory, which creates the root directory if it is missing.
		String file =  getStorageDirectory(null) + File.separator + "smart040609-test.txt" ;

		Log.d(TAG,"file=" + getStorageDirectory(null) + File.separator + "smart040609-test.txt") ;

		File fileObject = new File(file);

		if (fileObject.exists() == true) {
			Log.d(TAG,"test file exist") ;
			return true;
		}
		Log.d(TAG,"test file not exist") ;
		return false;
	}

	public boolean isTestInternalVersion()
	{
		// True only when the build flavor equals "solo_internal". detectInit caches the result in
		// mIsTestInternal, but the error-code alert calls this method directly.
		String internalTestVersion = "solo_internal";
		if(internalTestVersion.equals(BuildConfig.FLAVOR))
			return true;
		return false;
	}

	/*
	 * 异常记录目录
	 */
	public String getCurshRecordDirectory() {
		return getStorageDirectory("crashlog");
	}

	/*
	 * 重启记录目录
	 */
	public String getRestartRecordDirectory() {
		return getStorageDirectory("restartlog");
	}


	protected void removeNetwork(String name) {
		// Configured networks store SSIDs wrapped in double quotes, so the name is quoted before
		// comparing; for example, MyBox is compared as "\"MyBox\"". Only the first match is
		// removed. A null list or no match does nothing.
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		WifiConfiguration wc = null;
		if (list != null) {
			for (WifiConfiguration i : list) {
				if (i.SSID != null && i.SSID.equals("\"" + name + "\"")) {
					wc = i;
					break;
				}
			}
		}
		if (wc != null) {
			Log.d(TAG, "removeNetwork name=" + name + ",networkId=" + wc.networkId);
			wifiManager.removeNetwork(wc.networkId);
		}
	}

	/**
	 * Uses the stored device name as the SSID to forget, and does nothing when no device or name
	 * is stored.
	 */
	public void removeRemeberedDeviceWifiConfig() {
		if (mDeviceInfo2 != null) {
			if (mDeviceInfo2.devicename != null) {
				//删除wifi
				removeNetwork(mDeviceInfo2.devicename);
			}
		}
	}


	/*
	 * 离开主页面关闭所有Device socket连接
	 */
	public void MainLeaveCloseConnections() {
		// Calls stop() on the same four managers that pauseConnectToDevice pauses and
		// reconnectToDevice resets.
		mBcsIdleManager.stop();
		mBcsPingManager.stop();
		mMpdStatusManager.stop();
		mMpdIdleManager.stop();
	}

	/**
	 * Keys equal the field names that onRestoreInstanceState reads back. Addresses and DeviceInfo2
	 * go in as Serializable and the Wi-Fi configuration as a Parcelable. A null bundle is ignored.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			return;
		}
		outState.putString("mQueryIpAddr", mQueryIpAddr);
		outState.putSerializable("mAddrDevice", mAddrDevice);
		outState.putString("mStrDeviceName", mStrDeviceName);
		outState.putParcelable("mOldWifiConfiguration", mOldWifiConfiguration);
		outState.putBoolean("mIsConnectionStable", mIsConnectionStable);
		outState.putBoolean("mIsHostpotEnabledAtFirst", mIsHostpotEnabledAtFirst);
		outState.putBoolean("mIsWifiEnabledAtFirst", mIsWifiEnabledAtFirst);
		outState.putSerializable("mDeviceInfo2", mDeviceInfo2);
		outState.putBoolean("mIsWifiEnabledAtFirst", mIsWifiEnabledAtFirst);
		outState.putString("mWifiNameAtFirst", mWifiNameAtFirst);
		outState.putBoolean("mIsHostpotEnabledAtFirst", mIsHostpotEnabledAtFirst);
		outState.putString("mStrWifiName", mStrWifiName);
		outState.putString("mStrWifiPassword", mStrWifiPassword);
		outState.putLong("mTimeOperateAp", mTimeOperateAp);
		outState.putSerializable("mAddrPhone", mAddrPhone);
		outState.putBoolean("mUpgradeChecked", mUpgradeChecked);
		outState.putBoolean("mIsNeedShowLossConnectDialog",mIsNeedShowLossConnectDialog);
		outState.putBoolean("mIsDirectConnectToDevice",mIsDirectConnectToDevice);
		outState.putBoolean("mIsNoInternet",mIsNoInternet);
	}

	/**
	 * Every field is overwritten. Keys missing from the bundle give null, false or 0, so
	 * mQueryIpAddr becomes null rather than returning to its default.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState==null)
			return;
		Log.d(TAG,"onRestoreInstanceState bundle="+savedInstanceState);
		mQueryIpAddr = savedInstanceState.getString("mQueryIpAddr");
		mAddrDevice = (InetAddress)savedInstanceState.getSerializable("mAddrDevice");
		mStrDeviceName = savedInstanceState.getString("mStrDeviceName");
		mOldWifiConfiguration = savedInstanceState.getParcelable("mOldWifiConfiguration");
		mIsConnectionStable = savedInstanceState.getBoolean("mIsConnectionStable");
		mIsHostpotEnabledAtFirst = savedInstanceState.getBoolean("mIsHostpotEnabledAtFirst");
		mIsWifiEnabledAtFirst = savedInstanceState.getBoolean("mIsWifiEnabledAtFirst");
		mDeviceInfo2 = (DeviceInfo2)savedInstanceState.getSerializable("mDeviceInfo2");
		mIsWifiEnabledAtFirst = savedInstanceState.getBoolean("mIsWifiEnabledAtFirst");
		mWifiNameAtFirst = savedInstanceState.getString("mWifiNameAtFirst");
		mIsHostpotEnabledAtFirst = savedInstanceState.getBoolean("mIsHostpotEnabledAtFirst");
		mStrWifiName = savedInstanceState.getString("mStrWifiName");
		mStrWifiPassword = savedInstanceState.getString("mStrWifiPassword");
		mTimeOperateAp = savedInstanceState.getLong("mTimeOperateAp");
		mAddrPhone = (InetAddress)savedInstanceState.getSerializable("mAddrPhone");
		mUpgradeChecked = savedInstanceState.getBoolean("mUpgradeChecked");
		mIsNeedShowLossConnectDialog = savedInstanceState.getBoolean("mIsNeedShowLossConnectDialog");
		mIsDirectConnectToDevice = savedInstanceState.getBoolean("mIsDirectConnectToDevice");
		mIsNoInternet = savedInstanceState.getBoolean("mIsNoInternet");
	}

	@Override
	public AppContext clone() {
		AppContext o = null;
		try {
			// Because the class implements Cloneable, super.clone() does not throw here. The copy
			// is shallow, sharing all references with the original.
			o = (AppContext)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Each call builds a new default Config, so callers can change it without affecting others.
	 */
	public Config getXmShortConfig() {
		Config config = new Config();
		return config;
	}

	public Config getXmDefaultConfig() {
		Config config = new Config();
		return config;
	}


	/**
	 * Passes title and body as the "title" and "content" extras. FLAG_ACTIVITY_NEW_TASK is
	 * required because mContext is not necessarily an Activity, and starting an activity from a
	 * non-Activity context needs it.
	 */
	public void showErrorMessage(String title, String body)
	{
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", body);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(mContext,ErrorMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);
	}


	/**
	 * Returns false on SDK 26 (O) and above. On SDK 25 (N_MR1) it returns false only for devices
	 * whose Build.MODEL starts with the fixed prefix and a space. For example, SDK 25 with such a
	 * model gives false, SDK 24 gives true.
	 */
	public static boolean isPhoneCanReadApSettings()
	{
		if (getSdkVersionNumber() >= getAndroid8_0_SdkVersionNumber()) {
			return false;
		}
		else if (getSdkVersionNumber() >= getAndroid7_1_SdkVersionNumber()){
			if (android.os.Build.MODEL.matches("vivo " + ".*")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * These getters return the platform constants M, N, N_MR1 and O, API levels 23, 24, 25 and 26.
	 */
	public static int getAndroid6_0_SdkVersionNumber()
	{
		return Build.VERSION_CODES.M;
	}
	public static int getAndroid7_0_SdkVersionNumber()
	{
		//7.0 = Build.VERSION_CODES.N
		return Build.VERSION_CODES.N;
	}
	public static int getAndroid7_1_SdkVersionNumber()
	{
		//7.1 = Build.VERSION_CODES.N_MR1
		return Build.VERSION_CODES.N_MR1;
	}

	public static int getAndroid8_0_SdkVersionNumber()
	{
		return Build.VERSION_CODES.O;
	}

	/**
	 * Falls back to 0 if reading SDK_INT throws.
	 */
	public static int getSdkVersionNumber(){
		int sdkVersionNumber = 0;
		try{
			sdkVersionNumber = Build.VERSION.SDK_INT;
		}catch(Exception e){
		}
		return sdkVersionNumber;
	}

	public boolean isBoardSupportHifi()
	{
		return true;
	}

	/**
	 * Returns null below API 23. Otherwise it returns the first network in getAllNetworks whose
	 * NetworkInfo type is TYPE_WIFI, or null when there is none.
	 */
	public Network getWifiNetwork() {
	    if(getSdkVersionNumber()<getAndroid6_0_SdkVersionNumber())
	        return null;
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = new Network[0];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			networks = cm.getAllNetworks();
		}
        Network networkWifi=null;
        if(null==networks)
        {
            return null;
        }
        for(Network network:networks)
        {
            NetworkInfo info = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				info = cm.getNetworkInfo(network);
			}
            if(null!=info && info.getType()==ConnectivityManager.TYPE_WIFI)
            {
                networkWifi = network;
                break;
            }
        }
        if(null==networkWifi)
        {
            Log.d(TAG,"cannot find networkWifi");
            return null;
        }
        return networkWifi;
    }

	/**
	 * A socket factory from a specific Network creates sockets bound to that network, so traffic
	 * goes over Wi-Fi even when another network is the default. Null when no Wi-Fi network is
	 * found.
	 */
	private SocketFactory getSocketFactoryOri() {
		Network network = getWifiNetwork();
		
		if (null != network) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return network.getSocketFactory();
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Looks the Wi-Fi network up again on every call rather than caching it, so it follows network
	 * changes.
	 */
	public SocketFactory getSocketFactory()
	{
		return getSocketFactoryOri();

	}

	/**
	 * Shared listener handed to the MPD and BCS layers in init. Both methods look up the Wi-Fi
	 * network on each call. bindSocket does nothing without Wi-Fi, and any exception from
	 * Network.bindSocket, such as for an already connected socket, is printed and swallowed,
	 * leaving the socket on the default route.
	 */
	public OnGetSocketFactoryListener mOnGetSocketFactoryListener = new OnGetSocketFactoryListener() {
		@Override
		public SocketFactory onGetSocketFactory() {
			return getSocketFactory();
		}

		@Override
		public void bindSocket(Socket socket) {
			Network wifiNetwork = getWifiNetwork();
			if (null != wifiNetwork) {
				try {
					wifiNetwork.bindSocket(socket);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * True only when a device is stored and its hardwaretype equals 3.
	 */
	public boolean hasLineinModeAux()
	{
		if(null==mDeviceInfo2)
			return false;
		return (3==mDeviceInfo2.hardwaretype);
	}

	private Dialog WaitDialog = null;
	/**
	 * Both flags always move together: entering direct connection sets no-internet as well, and
	 * leaving it clears both.
	 */
	public void setDirectConnectToDevice(boolean iOn){
		mIsDirectConnectToDevice = iOn;
		mIsNoInternet = iOn;
	}
	/**
	 * On a cache hit the callback runs immediately on the calling thread. On a miss, the details
	 * are requested with the "id" parameter. The response is cached, then passed to mObject1 cast
	 * back to IHifiDataCallback<SongDetail>, the outer callback having been given to the
	 * EasyHifiDataCallback constructor. Errors are forwarded without caching.
	 */
	public void getHifiSongDetail(long netSongId, final IHifiDataCallback<SongDetail> callback)
	{
		SongDetail songDetail = mHifiPlayUrlCache.get(netSongId);
		if (songDetail != null) 
		{
			callback.onSuccess(songDetail);
			
		} else 
		{
			final Map<String, Object> songDetailParams = new HashMap<String, Object>();
			Log.d("AppContext","getHifiSongDetail netSongId="+netSongId);
			songDetailParams.put("id", netSongId);
			HifiCommonRequest.getSongDetails(songDetailParams, new EasyHifiDataCallback<SongDetail>(callback) {

				@Override
				public void onSuccess(SongDetail songDetail) 
				{
					Log.d("AppContext","songDetail="+songDetail);
					// The cache key is the id in the response, not the requested netSongId.
					long netSongId = songDetail.getId();
					mHifiPlayUrlCache.put(netSongId, songDetail);
					((IHifiDataCallback<SongDetail>) mObject1).onSuccess(songDetail);					
				}

				@Override
				public void onError(int code, String message) {
					((IHifiDataCallback<SongDetail>) mObject1).onError(code, message);			
				}
			});
		}				
	}
	/**
	 * Trims, strips at most one leading and one trailing double quote, and rejects an empty result
	 * at each stage. Then it accepts three SSID shapes. For example, "\"GHA8ab12cd\"" reduces to
	 * GHA8ab12cd and matches; GHA8ab12cd-1a2b matches the suffixed form; a lone quote reduces to
	 * empty and returns false.
	 */
	static public boolean isNameMatchDevice(String ssid)
	{
		if(null==ssid)
		{
			return false;
		}
		ssid = ssid.trim();
		int iLen = ssid.length();
		if(iLen<1)
			return false;
		if('\"'==ssid.charAt(0))
		{
			ssid = ssid.substring(1);
			iLen = ssid.length();
			if(iLen<1)
			{
				return false;
			}
		}
		// iLen was updated after the leading strip, so this checks the last character of the
		// shortened string.
		if('\"'==ssid.charAt(iLen-1))
		{
			ssid = ssid.substring(0,iLen-1);
			iLen = ssid.length();
			if(iLen<1)
			{
				return false;
			}
		}
		if(ssid.matches("GHA8"+"[a-zA-Z0-9]"+"{6}"))
			return true;
		if(ssid.matches("music_box"+".*"))
			return true;
		if(ssid.matches("GHA8"+"[a-zA-Z0-9]"+"{6}"+"-"+"[a-zA-Z0-9]"+"{4}"))
			return true;
		return false;
	}

	/**
	 * Writes to mAppConfig only when the stored value differs from result.
	 */
	private void recordBoardSupportHifi(boolean result)
	{
		if(mAppConfig.getIsBoardSupportHifi() != result)
		{
			mAppConfig.setIsBoardSupportHifi(result);
		}
	}
	
	public String getHifiDefaultQuality()
	{
		//无损音质权限不足时改用普通音质
		String quality = mAppConfig.getHifiDefaultQulity();
		// A default of "streamQuality" is downgraded to "normal" unless the account state is 6.
		// Any other stored value is returned as is.
		if(Str.isEqual(quality,"streamQuality")&&(mHifiAccountState.getSate()!=6)) {
			quality = "normal";
		}	
		return quality;
	}
	
	/**
	 * Returns null for a null song, for URLs parsed as URL_TYPE_OtherNetwork, and for unrecognised
	 * types, which are also logged. The track keeps the parsed url rather than the raw file, and
	 * netSongId stays 0 unless the song comment is valid.
	 */
	static public FavoriteTrack mapFavoriteTrack(com.minelix.library.mpd.data.Song song) {
		if(null==song)
			return null;
    	UrlParse urlParse = UrlParse.parse(song.file);
        int resourceTypeId = 0;
        if (urlParse.type == UrlParse.URL_TYPE_XIAMI) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_XIAMI;
        }else if(urlParse.type == UrlParse.URL_TYPE_HIFI) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_HIFI;
        }else if(urlParse.type == UrlParse.URL_TYPE_XM_Music ||
        		urlParse.type == UrlParse.URL_TYPE_XM_Radio) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_XM;
        }else if(urlParse.type == UrlParse.URL_TYPE_DEVICE) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_DEVICE;
        }else if(urlParse.type == UrlParse.URL_TYPE_PHONE) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_PHONE;
        }else if(urlParse.type == UrlParse.URL_TYPE_IDADDY) {
        	resourceTypeId = SOURCE_TYPE.SOURCE_TYPE_IDADDY;
        }else if(urlParse.type == UrlParse.URL_TYPE_OtherNetwork) { 
        	return null;
        }else {
        	Log.w(TAG,"error :url="+song.file);
        	Log.w(TAG,"error :parse.type="+urlParse.type);
        	return null;
        }
        String urlTrack = urlParse.url;
        long netSongId = 0;
        if (song.isSongCommentValid()) 
        {
        	netSongId = song.songComment.getNetSongId();
        }
        FavoriteTrack favoriteTrack = new FavoriteTrack(song.artist, song.album, song.getTitle(),
        		urlTrack, song.AlbumUri, resourceTypeId,netSongId);
        return favoriteTrack;
	}

	//播放单首歌曲
	public void doActionPlaySingle(PubInterface.ISetPendingPlaySong iSetPendingPlaySong)
	{
		if(null==iSetPendingPlaySong)//check null
			return;
		// Builds a one-song request: fetch the play URL, add to the queue, tag, cache and update
		// the phone playlist, starting at index 0.
		PendingPlaySongList pendingPlaySongList = new PendingPlaySongList();
		pendingPlaySongList.isGetPlayUrl = true;
		pendingPlaySongList.isAddToPlayQueue = true;//加入播放列表
		pendingPlaySongList.isAddTag = true;
		pendingPlaySongList.isSaveToCache = true;
		pendingPlaySongList.startPos = 0;//播放列表第一首歌曲
		pendingPlaySongList.isUpdatePhonePlaylist = true;
		pendingPlaySongList.checkPlayObject = new CheckPlayObject();
		ArrayList<PendingPlaySong> pendingPlaySongArrayList = pendingPlaySongList.pendingPlaySongList;
		PendingPlaySong pendingPlaySong = new PendingPlaySong();
		// The caller's callback fills the song synchronously before it is added. The same list
		// object then goes to both the pending-play manager and the phone playlist manager.
		iSetPendingPlaySong.OnSetPendingPlaySong(pendingPlaySong);//具体设置这个Object的方式由外部调用界面设置
		pendingPlaySongArrayList.add(pendingPlaySong);
		mPendingPlayManager.addRequest(pendingPlaySongList);
		mPhonePlaylistManager.setPlaylist(pendingPlaySongList);
	}
	public String genHifiPlayurl(String hifiPlayurl) {
		// URLs already containing "?" or "accountNo" come back unchanged. Others are rebuilt by
		// genPlayurl from the url and the current mHifiAccountNo, which is 0 after detectInit.
		if(hifiPlayurl.contains("?") || hifiPlayurl.contains("accountNo")) {
			Log.e("rawPlayurl",hifiPlayurl);
			return hifiPlayurl;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", hifiPlayurl);
		params.put("accountNo", mHifiAccountNo);
		//播放地址生成接口（接入层封装）
		hifiPlayurl = HifiCommonRequest.genPlayurl(params);
		return hifiPlayurl;		
	}
}
