/*
 * Main screen of the player: hosts a sliding source menu, title and bottom bar fragments, and a
 * content area, and keeps the app connected to one networked playback device. onCreate sets up the
 * content SDK singletons, starts and binds MusicService and registers the broadcast receiver. It
 * then queues MSG_setFirstConfig and MSG_FinishOtherActivity, which chains to initMainMediaState
 * and initState; initState points the MPD and BCS requests at the device address and attaches
 * weak-reference listeners to the shared AppContext managers. Those listeners feed playback
 * status, device idle events and the current song into AppContext and into the notification drawn
 * by MusicService; onDestroy detaches and stops the same managers. Wi-Fi changes are checked
 * against the saved network, and a ConnectionThread waits up to ten seconds before sending the
 * user back to ConnectOtherDeviceActivity.
 */
package com.minelix.solo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500phone.upnp.UPnPGlobal;
import com.minelix.dms500phone.upnp.utils.MD5Util;
import com.minelix.dms500phone.upnp.utils.NanoHTTPD;
import com.minelix.dms500phone.upnp.utils.NetworkUtils;
import com.minelix.dms500phone.upnp.utils.StringUtils;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.ourams.EasyOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.Result;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.UpgradeBase;
import com.minelix.solo.adapter.MainMediaMenuListAdapter;
import com.minelix.solo.fileManageUnity.FileOperationManager;
import com.minelix.solo.fragment.BaseSupportFragment;
import com.minelix.solo.fragment.BottomBarFragment;
import com.minelix.solo.fragment.DeviceMainListFragment;
import com.minelix.solo.fragment.FavoriteTrackListFragment;
import com.minelix.solo.fragment.HifiMainFragment;
import com.minelix.solo.fragment.HifiMainPageFragment;
import com.minelix.solo.fragment.InfoDialogFragment;
import com.minelix.solo.fragment.PhoneMainFragment;
import com.minelix.solo.fragment.PhoneTrackListFragment;
import com.minelix.solo.fragment.PromptModeDialogFragment;
import com.minelix.solo.fragment.QuitAppDialog;
import com.minelix.solo.fragment.SettingsFragment;
import com.minelix.solo.fragment.TitleBarFragment;
import com.minelix.solo.fragment.UpgradeDialogFragment;
import com.minelix.solo.fragment.XiamiMainFragment;
import com.minelix.solo.fragment.XmMainFragment;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.service.MusicService;
import com.minelix.solo.service.RemoteViewInfo;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.ChConfig;
import com.minelix.solo.util.CheckPlayObject;
import com.minelix.solo.util.CurrentSongManager;
import com.minelix.solo.util.Constants;
import com.minelix.solo.util.FavoriteTrack;
import com.minelix.solo.util.FavoriteTrackList;
import com.minelix.solo.util.HifiCheckAccountAgent;
import com.minelix.solo.util.LocationManager;
import com.minelix.solo.util.MpdGetPlaylistManager;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.PendingPlayObject;
import com.minelix.solo.util.PendingPlaySong;
import com.minelix.solo.util.PendingPlaySongList;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.SystemBarTintManager;
import com.minelix.solo.util.TRACK_TYPE;
import com.minelix.solo.util.Upgrade;
import com.minelix.solo.util.UpgradeDevice;
import com.minelix.solo.util.UpgradeDeviceInternal;
import com.minelix.solo.util.UpgradeDeviceV2;
import com.minelix.solo.util.UrlParse;
import com.minelix.solo.util.UtilHelp;
import com.minelix.solo.util.UtilWifi;
import com.minelix.solo.util.SOURCE_TYPE;
import com.minelix.solo.xiami.XiamiCommonRequest;
import com.minelix.solo.ximalaya.XmCommonRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面Activity，使用SlidingMenu;
 *
 * 除UI逻辑和用户交互逻辑外，还处理轮询状态、轮询queue等逻辑。
 *
 */

public class MainMediaActivity extends MediaBaseActivity {

	private final String TAG = "MainMediaActivity";

	/**
	 * Message codes handled by mHandler, together with MSG_FinishOtherActivity, which onCreate
	 * sends to start the initialisation chain.
	 */
	static final int MSG_InitMainMediaActivityState = 7;
	static final int MSG_checkNewVersionDeviceApp = 6;

	static final int MSG_setFirstConfig = 3;
	static final int MSG_TEST = 8;

	/**
	 * Static, so it is shared by every instance of this activity; it is handed to the title bar
	 * and to the first page fragment through setTintSystemBar.
	 */
	static SystemBarTintManager mTintManager;

	boolean TEST = false;

	private AppConfig mAppConfig;

	/**
	 * Written by the broadcast receiver on the main thread and read by ConnectionThread's polling
	 * loop, hence volatile. True means the current Wi-Fi or hotspot matches the saved connection;
	 * false lets a running ConnectionThread count down toward a disconnect.
	 */
	private volatile boolean mConnectState = true;
	/**
	 * At most one checker thread runs at a time; it is created and cleared only while holding the
	 * lock on this activity, and the thread clears the field itself when it ends.
	 */
	private ConnectionThread mCheckConnectionThread = null;

	/**
	 * Id shared by updateRemoteViews2 and deleteRemoteViews, so the second replaces or cancels the
	 * notification posted by the first.
	 */
	public int mNotificationId = Constants.NOTIFICATION_ID_PLAY;

	private TitleBarFragment mTitleBarFragment;
	private BottomBarFragment mBottomBarFragment;
	private SlidingMenu menu;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; updateRemoteViews
	 * keeps retrying once a second while it is null.
	 */
	MusicService mMyMusicService;

	// 网络服务
	private NanoHTTPD mHttpd;
	/**
	 * initMainMediaState stores the local HTTP server's port in mPort, and generatePlayUrl reads
	 * it back to build URLs the device can fetch.
	 */
	private UPnPGlobal mUPnPGlobal = UPnPGlobal.getInstance();

	private Mpdp mMpdp;
	private Context mContext;
	CoverManager mCoverManager;
	WifiManager mWifiManager;
	RemoteViewInfo mRemoteViewInfo;
	/**
	 * Deadline set to now plus 1000 ms when the notification play button is pressed; until it
	 * passes, updateStatusUi keeps the optimistic icon instead of overwriting it with a device
	 * status that predates the command.
	 */
	long mTimeSetRemotePlayState;
	ActivityManager mActivityManager;
	private NotificationManager mNotificationManager;
	Notification mNotification;

	/**
	 * Keeps a direct reference to MusicService once binding completes, so notification updates can
	 * be pushed straight to it.
	 */
	ServiceConnection mMyMusicServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
			if (binder != null) {
				mMyMusicService = binder.getService();
				Log.d(TAG, "get mMyMusicService");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			mMyMusicService = null;
		}
	};

	static final String XIAMI_KEY = "YOUR_XIAMI_KEY";
	static final String XIAMI_SECRET = "YOUR_XIAMI_SECRET";

	private String XIMALAYA_KEY = "YOUR_XIMALAYA_KEY";
	private String XMSECRET = "YOUR_XIMALAYA_SECRET";

	QuitAppDialog mDialogQuitApp;

	/**
	 * Both values survive recreation through onSaveInstanceState; updateStatusUi clears the flag
	 * and pushes the time to Long.MAX_VALUE once the device reports PLAY after the deadline,
	 * meaning something else already resumed playback.
	 */
	long mTimeNeedRecoverPlayStatusAfterPhone;
	boolean mNeedRecoverPlayStatusAfterPhone;
	InfoDialogFragment mDialogDevicePowerDown;

	/**
	 * Internal broadcast action that makes this activity finish; it is sent by the power-down
	 * dialog, by ConnectionThread and by the notification delete button, and received by
	 * MyBroadcastReceiver.
	 */
	static final String MSG_LossConnect = "com.minelix.solo.LossConnect";

	int mSongId = -1;

	/**
	 * Makes the unfinished-renew and upload resumption in getMpdQueueList run once; it is saved
	 * and restored so a recreated activity does not repeat it.
	 */
	boolean mIsFirstGetQueueList;

	/**
	 * Set by the first run of setFirstConfig. Once true, Wi-Fi change events are checked, later
	 * setFirstConfig runs skip persisting the connection, and a restored activity fetches the play
	 * queue again in onCreate.
	 */
	boolean mIsSaved = false;

	BcsIdleManager.OnBcsIdleListener mOnBcsIdleListener;
	MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener;
	MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener;

	BroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

	/**
	 * Set just before finish when the user confirms the quit dialog.
	 */
	boolean mIsNeedChangeNetconfig = false;

	// 首次进入Activity才执行初始化一些功能
	private boolean mIsFirstInitShow = false;

	/**
	 * Set true when the upgrade check fails, finds nothing newer or unmatched hardware, is
	 * disabled by ChConfig.NerverUpgrade, or when the upgrade dialog is closed.
	 */
	private boolean mIsCheckedDeviceUpgraded = false;// 检查父设备升级才能显示首页

	// 记录TagInfo的集合
	ArrayList<TagInfo> mTagInfoList = new ArrayList<TagInfo>();

	private boolean mIsSelectHifiItem = false;

	Upgrade mUpgrade;

	UpgradeDevice mUpgradeDevice;

	private UpgradeDialogFragment mUpgradeDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu layout is inflated without a parent and later handed to SlidingMenu as the view
		// behind the content.
		setContentView(R.layout.framelayout_menu);
		View view = getLayoutInflater().inflate(R.layout.fragment_menu_main_media, null, false);

		// On KitKat and later the status bar is made translucent so the tinted title bar can draw
		// under it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 设置沉浸式状态栏
		}

		// 设置后台图片模糊
		if (getResources() != null){
			// Decodes the icon_music resource and blurs it to use as the default window
			// background.
			Bitmap bkBitmap = UtilHelp.blurBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_music));
			changeBackgroundImage(bkBitmap);
		}

		Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);

		mContext = this;

		// 虾米SDK
		XiamiCommonRequest.getInstance().init(this, XIAMI_KEY, XIAMI_SECRET);

		// 喜马拉雅
		CommonRequest mXimalaya = CommonRequest.getInstanse();
		// The Ximalaya SDK is initialised first because its SDK version is copied into the
		// XmCommonRequest singleton a few lines below.
		mXimalaya.init(this, XMSECRET);
		XmCommonRequest common = XmCommonRequest.getInstance();
		common.setAppkey(XIMALAYA_KEY);
		common.setPackId(this.getPackageName());
		common.setClientOsType("2");
		common.setSdkVersion(CommonRequest.getInstanse().getSdkVersion());

		// HIFI FM
		HifiCommonRequest.getInstance();

		OuramsCommonRequest our = OuramsCommonRequest.getInstance();
		our.setPassword("YOUR_OURAMS_PASSWORD_MD5");

		// 获取配置参数
		mAppConfig = AppConfig.getAppConfig(this);

		// 获得系统ActivityManager
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		mCoverManager = CoverManager.getInstance();

		// 远程播放信息
		mRemoteViewInfo = new RemoteViewInfo();

		// 获取状态通知栏管理
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		mAppContext = AppContext.getInstance(); // 获取全局变量

		// Runs before anything reads mIsSaved, since the restored flag decides below whether the
		// play queue is fetched again.
		myRestoreData(savedInstanceState);

		mAppContext.mFileOperation.addOnFileChangeListener(mOnFileChangeListener);

		// 在主界面设置上下文
		mAppContext.mAlipayManager.setActivity(this);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Starting the service as well as binding keeps it alive independently of the binding;
		// quitApp is where both the binding and the started service are ended.
		startService(new Intent(this, MusicService.class));
		bindService(new Intent(this, MusicService.class), mMyMusicServiceConnection, Context.BIND_AUTO_CREATE);

		// The filter covers the notification buttons, internal navigation actions, the
		// loss-of-connection action and system Wi-Fi state changes, all handled by
		// MyBroadcastReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.minelix.solo.ACTION_CONTENT_TO_FRONT");
		intentFilter.addAction("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE");
		intentFilter.addAction("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT");
		intentFilter.addAction("com.minelix.solo.ACTION_CONTROL_DELETE");
		intentFilter.addAction("com.minelix.solo.ACTION_CONTENT_TO_DOWNLOAD");
		intentFilter.addAction("com.minelix.solo.TitleBarFragment.UpdateDeviceNickname");
		intentFilter.addAction(MSG_LossConnect);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		registerReceiver(mBroadcastReceiver, intentFilter);

		initMenu(view);

		// Both bars are attached with commitAllowingStateLoss, so the transactions do not throw if
		// state has already been saved.
		mTitleBarFragment = new TitleBarFragment();
		mTitleBarFragment.setTintSystemBar(mTintManager);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.title_bar, mTitleBarFragment);
		transaction.commitAllowingStateLoss();

		mBottomBarFragment = new BottomBarFragment();
		transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.bottom_bar, mBottomBarFragment);
		transaction.commitAllowingStateLoss();

		// 直连设备时进入手机播放界面，否则进入Hifi主页面
		if(AppContext.getInstance().mIsDirectConnectToDevice) {
			replaceNewFragment(new PhoneMainFragment());
		} else {
			replaceNewFragment(new HifiMainFragment());
		}

		Log.i(TAG, "getConnectedIP=" + ((App) this.getApplication()).getConnectedIP()); // 获取连接IP

		mIsFirstInitShow = false;// 首次进入Activity才执行初始化一些功能
		mIsCheckedDeviceUpgraded = false;

		// Delayed by 100 ms so persisting the connection settings and the location, login and
		// heartbeat chain start after onCreate has returned.
		mHandler.sendEmptyMessageDelayed(MSG_setFirstConfig, 100);

		// 数据还原后，重新获取播放队列
		if (mIsSaved) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMpdQueueList();
				}
			}, 100);
		}

		// Starts the init chain: the handler finishes other open activities, then sends
		// MSG_InitMainMediaActivityState, which calls initMainMediaState.
		mHandler.sendEmptyMessage(MSG_FinishOtherActivity);
	}

	/**
	 * Both the behind offset and the behind width are half the window width; for a 1080 px wide
	 * display each is 540, and for 1081 integer division also gives 540.
	 */
	private void initMenu(View contentView) {

		menu = (SlidingMenu) findViewById(R.id.framelayout_menu);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// set the shadow width
		menu.setShadowWidthRes(R.dimen.shadow_width);

		// set the shadow drawable
		menu.setShadowDrawable(R.drawable.shadow);

		// get the window width
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		// set the behind view offset && behind view width
		menu.setBehindOffset(width / 2);
		menu.setBehindWidth(width / 2);

		// set the scroll scale
		menu.setFadeDegree(0.35f);

		// set the behind View
		menu.setMenu(contentView);

		// Opening the menu broadcasts track_edit_dialog_show_state as false and closing it
		// broadcasts true, so a listener can hide its track edit dialog while the menu is open.
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
                Intent intent = new Intent("track_edit_dialog_receive");
                intent.putExtra("track_edit_dialog_show_state", true);
                sendBroadcast(intent);
			}
		});

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
                Intent intent = new Intent("track_edit_dialog_receive");
                intent.putExtra("track_edit_dialog_show_state", false);
                sendBroadcast(intent);
			}
		});

		initMenuView(contentView);
	}

	/**
	 * 初始化 Menu 中的内容
	 * 
	 * @param view
	 */
	private void initMenuView(View view) {
		// Each menu entry is an anonymous TagInfo whose getFragment builds a fresh fragment on
		// every click; list position indexes mTagInfoList directly, so the order of the add calls
		// is the on-screen order.
		ListView list_menu = (ListView) view.findViewById(R.id.medialist);

		mTagInfoList
				.add(new TagInfo(getResources().getString(R.string.favorites),
						R.drawable.sbtn_source_favorites,
						R.dimen.source_icon_dim1, TagInfo.TAG_FAVORITES) {

					@Override
					public BaseSupportFragment getFragment() {
						return new FavoriteTrackListFragment();
					}
				});
		mTagInfoList
				.add(new TagInfo(getResources().getString(
						R.string.source_phone), R.drawable.sbtn_source_phone,
						R.dimen.source_icon_dim1, TagInfo.TAG_PHONE) {

					@Override
					public BaseSupportFragment getFragment() {
						return new PhoneMainFragment();
					}
				});
		mTagInfoList
				.add(new TagInfo(getResources().getString(
						R.string.source_device),
						R.drawable.sbtn_source_device,
						R.dimen.source_icon_dim1, TagInfo.TAG_DEVICE) {

					@Override
					public BaseSupportFragment getFragment() {
						return new DeviceMainListFragment();
					}
				});
		// The hifi entry is the one built with the five-argument constructor and enabled set to
		// false; the others get true from the four-argument constructor.
		mTagInfoList
				.add(new TagInfo(getResources()
						.getString(R.string.source_hifi),
						R.drawable.sbtn_source_hifi, R.dimen.source_icon_dim1,
						false, TagInfo.TAG_HIFI) {

					@Override
					public BaseSupportFragment getFragment() {
						return new HifiMainFragment();
					}
				});
		mTagInfoList
				.add(new TagInfo(getResources()
						.getString(R.string.source_xiami),
						R.drawable.sbtn_source_xiami, R.dimen.source_icon_dim1,
						TagInfo.TAG_XIAMI) {

					@Override
					public BaseSupportFragment getFragment() {
						return new XiamiMainFragment();
					}
				});
		mTagInfoList.add(new TagInfo(getResources().getString(
				R.string.source_ximalaya), R.drawable.sbtn_source_ximalaya,
				R.dimen.source_icon_dim1, TagInfo.TAG_XIMALAYA) {

			@Override
			public BaseSupportFragment getFragment() {
				return new XmMainFragment();
			}
		});
		mTagInfoList.add(new TagInfo(getResources().getString(
				R.string.set), R.drawable.icon_ce_7,
				R.dimen.source_icon_dim1, TagInfo.TAG_SETTING) {
            @Override
            public BaseSupportFragment getFragment() {
                return new SettingsFragment();
            }
        });


		MainMediaMenuListAdapter list_adapter = new MainMediaMenuListAdapter(
				mContext, mTagInfoList);
		list_menu.setAdapter(list_adapter);
		list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转
				Log.d(TAG, "position = " + position);

				// 直接跳转到设置界面
				if (mTagInfoList.get(position).strTag.equals(TagInfo.TAG_SETTING))
				{
					// The setting entry opens SettingsActivity instead of swapping fragments, so
					// its getFragment is not used on this click path.
					Intent mIntent = new Intent();
					mIntent.setClass(mContext,SettingsActivity.class );
					startActivity(mIntent);
				}
				else
                {
                    // 点击条目更新对应的Fragment
                    BaseSupportFragment fragment = mTagInfoList
                            .get(position).getFragment();

					// Replaces the content fragment, then closes the menu so the new page is
					// visible.
					replaceNewFragment(fragment);
					showContent();// 关闭menu
                }
			}
		});
	}

	/**
	 * Menu entry model: display name, icon, left padding resource, enabled flag and a tag string
	 * compared in the click handler. The base getFragment returns null, so every entry that
	 * reaches replaceNewFragment must override it.
	 */
	public class TagInfo {

		public static final String TAG_HIFI = "hifi";
		public static final String TAG_PHONE = "phone";
		public static final String TAG_DEVICE = "device";
		public static final String TAG_XIAMI = "xiami";
		public static final String TAG_XIMALAYA = "ximalaya";
		public static final String TAG_FAVORITES = "favorites";
		public static final String TAG_SETTING = "setting";

        public String name;
        public int icon_resId;
        public int paddingLeft;
        public boolean enabled;
        public String strTag;// 用来判断当前选中的标签

		// 记录条目的属性
		public TagInfo(String name, int icon_resId, int paddingleft, String strTag) {
			this.name = name;
			this.icon_resId = icon_resId;
			this.paddingLeft = paddingleft;
			this.enabled = true;
			this.strTag = strTag;
		}

		public TagInfo(String name, int icon_resId, int paddingleft,
				boolean enabled, String strTag) {
			this.name = name;
			this.icon_resId = icon_resId;
			this.paddingLeft = paddingleft;
			this.enabled = enabled;
			this.strTag = strTag;
		}

        public BaseSupportFragment getFragment()
        {
            return null;
        }
	}

	/**
	 * Runs from MSG_InitMainMediaActivityState, after other activities are finished. It starts the
	 * managers, the hifi account check, and a NanoHTTPD server on port 6620 rooted at "/"; if the
	 * server throws IOException, mHttpd stays null and mUPnPGlobal.mPort keeps its previous value.
	 */
	private void initMainMediaState() {
		initState();

		// 传递上下文和管理，显示充值界面
		mAppContext.mHifiUnfinishedRenewManager.setSupportFragmentManage(this);
		mAppContext.mHifiUnfinishedRenewManager.setFragmentManager(getSupportFragmentManager());

		// Hifi检测账号充值
		startCheckHifiAccount();

		try {
			// http服务
			mHttpd = new NanoHTTPD(6620, new File("/"));
			mUPnPGlobal.mPort = mHttpd.getPort();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		tryConnectToDevice();
	}

	/**
	 * Acquires the shared wake lock only when the screen-wake option is on; onPause releases it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 应用程序进入前台
		if (mAppConfig.getIsScreenWakeLock()) {
			mAppContext.mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		Log.d(TAG, "onPause2");

		// Checks isHeld first because releasing a reference-counted wake lock that is not held
		// throws a RuntimeException.
		if (mAppConfig.getIsScreenWakeLock() && mAppContext.mWakeLock.isHeld()) {
			mAppContext.mWakeLock.release();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		Log.d(TAG, "onStop2");
	}

	/**
	 * Undoes initState: listeners are removed before their managers stop, the connection checker
	 * is interrupted, and the receiver registered in onCreate is unregistered.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		Log.d(TAG, "onDestroy2");

		if (mHttpd != null) {
			mHttpd.stop();
			mHttpd = null;
		}

		mAppContext.mMpdUpdateDatabaseManager.stop();

		mAppContext.mBcsIdleManager.removeOnBcsIdleListener(mOnBcsIdleListener);
		mAppContext.mBcsIdleManager.stop();
		mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
		mAppContext.mMpdIdleManager.stop();
		mAppContext.mMpdStatusManager
				.removeOnMpdStatusListener(mOnMpdStatusListener);

		mAppContext.mMpdStatusManager.stop();
		mAppContext.mBcsPingManager.stop();
		mAppContext.mLocationManager.stop();
		mAppContext.mHeartbeatManager.stop();
		mAppContext.mCurrentSongManager.removeOnCurrentSongListener(mOnCurrentSongListener);
		mAppContext.mCurrentSongManager.stop();

		mAppContext.mFileOperation
				.removeOnFileChangeListener(mOnFileChangeListener);

		if (mCheckConnectionThread != null) {
			mCheckConnectionThread.interrupt();
			mCheckConnectionThread = null;
		}

		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Every finish path, whether the quit dialog, MSG_LossConnect, the power-down dialog or
	 * findDevice, also runs quitApp, so the service and the global AppContext are torn down with
	 * the activity.
	 */
	@Override
	public void finish() {
		super.finish();

		quitApp();
	}

	/**
	 * Called from the init chain and again from onRestoreInstanceState. Managers start only when a
	 * device address is known, and each listener is removed before a new one is added, so a second
	 * call leaves one listener per manager. The upgrade helper is chosen once: the internal test
	 * variant first, else UpgradeDeviceV2 for softwareVersionH 2, else UpgradeDevice.
	 */
	void initState() {
		MpdCommonRequest mpd = MpdCommonRequest.getInstance();
		if (mAppContext.mAddrDevice != null) {
			mpd.setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mMpdPort);

			BcsCommonRequest bcs = BcsCommonRequest.getInstance();
			bcs.setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mQueryPort);

			mAppContext.mBcsIdleManager.start();
			if (mOnBcsIdleListener != null) {
				mAppContext.mBcsIdleManager.removeOnBcsIdleListener(mOnBcsIdleListener);
			}
			mOnBcsIdleListener = new MyOnBcsIdleListener(this);
			mAppContext.mBcsIdleManager.addOnBcsIdleListener(mOnBcsIdleListener);

			mAppContext.mMpdIdleManager.start();
			if (mOnMpdIdleListener != null) {
				mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
			}
			mOnMpdIdleListener = new MyOnMpdIdleListener(this);
			mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);

			mAppContext.mMpdStatusManager.start();
			if (mOnMpdStatusListener != null) {
				mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
			}
			mOnMpdStatusListener = new MyOnMpdStatusListener(this);
			mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);

			mAppContext.mBcsPingManager.start();
			mAppContext.mMpdUpdateDatabaseManager.start();
			mAppContext.mCurrentSongManager.start();
			// The current-song listener is a single field, so removing it first keeps a repeated
			// initState from registering it twice.
			mAppContext.mCurrentSongManager.removeOnCurrentSongListener(mOnCurrentSongListener);
			mAppContext.mCurrentSongManager
					.addOnCurrentSongListener(mOnCurrentSongListener);
		}

		if (mAppContext.mDeviceInfo2 != null) {
			mAppContext.mPhonePlaylistManager
					.setDeviceName(mAppContext.mDeviceInfo2.devicename);
			// With the test-account switch on, the real device name is overwritten by the fixed
			// test name; the same override is repeated below for Hifi, Ourams and Alipay.
			if (ChConfig.TEST_HifiUseTestAccount) {
				mAppContext.mPhonePlaylistManager
						.setDeviceName(ChConfig.HifiTestDeviceName);
			}

			// 自动升级
			if (mAppContext.mIsTestInternal) {// 内部测试升级
				mUpgradeDevice = new UpgradeDeviceInternal(this, mHandler);
			}

			// Hifi
			mAppContext.mHifiInfoManager.setDeviceName(mAppContext.mDeviceInfo2.devicename);

			OuramsCommonRequest ourams = OuramsCommonRequest.getInstance();
			ourams.setDeviceNo(mAppContext.mDeviceInfo2.devicename);
			if (ChConfig.TEST_HifiUseTestAccount) {
				mAppContext.mHifiInfoManager
						.setDeviceName(ChConfig.HifiTestDeviceName);
				ourams.setDeviceNo(ChConfig.HifiTestDeviceName);
			}
		}

		// Skipped when the internal test variant was already created above, and on a repeated
		// initState call once a helper exists.
		if (mUpgradeDevice == null) {
			Log.d(TAG, "mAppContext.mDeviceInfo2 =" + mAppContext.mDeviceInfo2);
			if (mAppContext.mDeviceInfo2 != null) {
				Log.d(TAG, "mAppContext.mDeviceInfo2.softwareVersionH =" + mAppContext.mDeviceInfo2.softwareVersionH);
			}

			if (mAppContext.mDeviceInfo2 != null && mAppContext.mDeviceInfo2.softwareVersionH == 2) {// 版本为2时使用新的方法升级
				mUpgradeDevice = new UpgradeDeviceV2(this, mHandler);
			} else {
				mUpgradeDevice = new UpgradeDevice(this, mHandler);
			}
		}

		if (mAppContext.mDeviceInfo2 != null) {
			mUpgradeDevice.setUpgradeDeviceParam(mAppContext.mDeviceInfo2);
		}

		if (mAppContext.mDeviceInfo2 != null) {
			XmCommonRequest xiamax = XmCommonRequest.getInstance();
			xiamax.setDeviceId(mAppContext.mDeviceInfo2.devicename);
		}
		mCoverManager.setNoInternet(mAppContext.mIsNoInternet); // 根据是否有网络判断是否从网络中获取封面

		if (mAppContext.mDeviceInfo2 != null) {
			mAppContext.mAlipayManager.setDeviceName(mAppContext.mDeviceInfo2.devicename);
		}
		if (ChConfig.TEST_HifiUseTestAccount) {
			mAppContext.mAlipayManager
					.setDeviceName(ChConfig.HifiTestDeviceName);
		}

		mAppContext.mScreenMetrics = UtilHelp.getScreenMetrics(this);

		// Stores the SSID the phone is on now in SetupMusicSysDataMgr.
		String backSSID = UtilWifi.getInstance().getConnectWifiSsid(this);
		SetupMusicSysDataMgr.instance().backCurrentPhoneConnectSSID(backSSID);// 记录当前连接的SSID

		// MSG_TEST is handled as a no-op by mHandler.
		mHandler.sendEmptyMessage(MSG_TEST);
	}

	/**
	 * onCreate already restored from the same bundle; this restores again and reruns initState so
	 * the managers and listeners are rebuilt for the restored AppContext.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复数据
		Log.d(TAG, "onRestoreInstanceState savedInstanceState="
				+ savedInstanceState);
		myRestoreData(savedInstanceState);
		initState();// 恢复状态
	}

	/**
	 * On a fresh start the bundle is null and every field keeps its default; the keys must match
	 * those written in onSaveInstanceState.
	 */
	void myRestoreData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Log.i(TAG, "myRestoreData");
			mAppContext.onRestoreInstanceState(savedInstanceState);
			mIsSaved = savedInstanceState.getBoolean("mIsSaved");
			mTimeNeedRecoverPlayStatusAfterPhone = savedInstanceState
					.getLong("mTimeNeedRecoverPlayStatusAfterPhone");
			mNeedRecoverPlayStatusAfterPhone = savedInstanceState
					.getBoolean("mNeedRecoverPlayStatusAfterPhone");
			mIsFirstGetQueueList = savedInstanceState
					.getBoolean("mIsFirstGetQueueList");
		}
	}

	/**
	 * Saves AppContext's state together with the four fields that myRestoreData reads back under
	 * the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		mAppContext.onSaveInstanceState(outState);
		outState.putBoolean("mIsSaved", mIsSaved);
		outState.putLong("mTimeNeedRecoverPlayStatusAfterPhone",
				mTimeNeedRecoverPlayStatusAfterPhone);
		outState.putBoolean("mNeedRecoverPlayStatusAfterPhone",
				mNeedRecoverPlayStatusAfterPhone);
		outState.putBoolean("mIsFirstGetQueueList", mIsFirstGetQueueList);
	}

	// 获取对应设备信息
	UpgradeDevice.DeviceAppInfo getMatchedDeviceAppInfo() {
		DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
		for (UpgradeDevice.DeviceAppInfo deviceAppInfo : mUpgradeDevice.mDeviceAppInfoList) {
			for (UpgradeDevice.DeviceTypeRange deviceTypeRange : deviceAppInfo.deviceTypeList) {
				if ((deviceInfo2.hardwaretype >= deviceTypeRange.min)
						&& (deviceInfo2.hardwaretype <= deviceTypeRange.max)) {
					return deviceAppInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Compares the matched available version with the device's version part by part: H, then M,
	 * then L. Available 2.1.0 against device 2.0.9 gives 1, because H ties and M is 1 > 0. Equal
	 * parts give 0, an older offer gives -1, and no matched info counts as equal, so no upgrade is
	 * offered.
	 */
	int compareDeviceVersion() {// 0等于1大于-1小于
		UpgradeDevice.DeviceAppInfo matchInfo = getMatchedDeviceAppInfo();
		int ret = 0;
		if (matchInfo == null) {
			ret = 0;// 找不到认为等于
		} else {
			DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
			if (matchInfo.softwareVersionH > deviceInfo2.softwareVersionH) {
				ret = 1;
			} else if (matchInfo.softwareVersionH == deviceInfo2.softwareVersionH) {
				if (matchInfo.softwareVersionM > deviceInfo2.softwareVersionM) {
					ret = 1;
				} else if (matchInfo.softwareVersionM == deviceInfo2.softwareVersionM) {
					if (matchInfo.softwareVersionL > deviceInfo2.softwareVersionL) {
						ret = 1;
					} else if (matchInfo.softwareVersionL == deviceInfo2.softwareVersionL) {
						ret = 0;
					} else {
						ret = -1;
					}
				} else {
					ret = -1;
				}
			} else {
				ret = -1;
			}
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first; otherwise a base-class consumer can take the key. With
		// only one fragment left the quit dialog is shown instead of popping to an empty screen.
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
		} else if (!isBackKeyConsumed()) {
			Log.d(TAG, "mFragmentList.size()=" + mFragmentList.size());
			if (mFragmentList.size() == 1) {
				showQuitAppDialog();
			} else if(mFragmentList.size() == 2) {
				onFragmentPop();
			}else {
				onFragmentPop();
			}
		}
	}

	@Override
	public int getContainerResId() {
		return R.id.content;
	}

	@Override
	public void beforeShowFirstFragment() {
	}

	/**
	 * Runs on the main thread; every message is dropped once the activity is destroyed, so delayed
	 * work posted earlier cannot touch torn-down state.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mIsDestroyed) {
				return;
			}
			switch (msg.what) {
			case MSG_FinishOtherActivity:
				mAppContext.finishOtherOpenActivity(MainMediaActivity.this);
				mHandler.sendEmptyMessage(MSG_InitMainMediaActivityState);
				break;
			case MSG_InitMainMediaActivityState:
				initMainMediaState();
				break;
			case MSG_checkNewVersionDeviceApp:
				// This message is the completion message given to startCheckNewVersion. The dialog
				// appears only when the check succeeded, a hardware match exists and its version
				// is newer; every other outcome marks the check done so the first page can be
				// shown.
				if (mUpgradeDevice.mError != UpgradeBase.ERROR.none) {
					mIsCheckedDeviceUpgraded = true;
				} else {
					UpgradeDevice.DeviceAppInfo appInfo = getMatchedDeviceAppInfo();
					int compareDeviceVersion = compareDeviceVersion();
					if (compareDeviceVersion > 0 && appInfo != null) {
						showUpgradeDialog(mUpgradeDevice);
					} else {
						// 设置软件版本过高或与设备不匹配
						mIsCheckedDeviceUpgraded = true;
					}
				}

				if (mIsCheckedDeviceUpgraded) {
					firstInitShow();
				}
                break;
            case MSG_setFirstConfig:
                setFirstConfig();
                break;
            case MSG_TEST:
                break;
        }
    }
};

	/**
	 * Called by MyOnMpdStatusListener with each polled status; a null status means the read failed
	 * and is only logged.
	 */
	private void updateStatusUi(Status status) {
		if (status == null) {
			Log.i(TAG, "read status fail");
			return;
		}

		mAppContext = AppContext.getInstance();

		// 远程播放信息更改
		if (System.currentTimeMillis() >= mTimeSetRemotePlayState) {
			if (mRemoteViewInfo.playState != status.getPlayState()) {
				mRemoteViewInfo.playState = status.getPlayState();
				// 修改播放状态的图标
				updateRemoteViews();
			}
		}

		if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
			if (System.currentTimeMillis() > mTimeNeedRecoverPlayStatusAfterPhone) {
				Log.d(TAG, "other change playState,no need to recoverPlayStatusAfterPhone");
				mNeedRecoverPlayStatusAfterPhone = false;
				mTimeNeedRecoverPlayStatusAfterPhone = Long.MAX_VALUE;
			}
		}

		if (!mIsFirstInitShow) {// 首次进入Activity才显示模块
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					firstInitShow();
				}
			});
		}
	}

	/**
	 * Reached from status updates, the upgrade check result, the upgrade dialog's exit, and the
	 * path where upgrades are disabled.
	 */
	private void firstInitShow() {
		mIsFirstInitShow = true;

		if (!mIsFirstInitShow && mIsCheckedDeviceUpgraded) {
			mIsFirstInitShow = true;
			BaseSupportFragment f = null;
			if(AppContext.getInstance().mIsDirectConnectToDevice) {
				f = new PhoneMainFragment();
			}else {
				f = new HifiMainPageFragment();
			}

			f.setTintSystemBar(mTintManager);

			showUniqueFragment(f);

		}
	}

	/*
	 * SlideingMenu Interface
	 */

	// 显示SlidingMenu，提供给Fragment使用
	@Override
	public void showMenu() {
		if (menu != null) {
			menu.showMenu();
		}
	}

	@Override
	public void showContent() {
		if (menu != null) {
			menu.showContent();
		}
	}

	/**
	 * Records the connected device's IP in AppConfig; with no address it only logs.
	 */
	public void tryConnectToDevice() {
		if (mAppContext.mAddrDevice != null) {
			Log.d(TAG, "tryConnectToDevice DeviceAddr="
					+ mAppContext.mAddrDevice.getHostAddress());
		} else {
			Log.d(TAG, "tryConnectToDevice DeviceAddr=null");
		}
		if (mAppContext.mAddrDevice != null) {
			mAppConfig.setConnectToIp(mAppContext.mAddrDevice.getHostAddress());
		}
	}

	@Override
	public TitleBarFragment getTitleBar() {
		return mTitleBarFragment;
	}

	@Override
	public BottomBarFragment getBottomBar() {
		return mBottomBarFragment;
	}

	void test() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				testInternal();
			}
		}, 2000);
	}

	void testInternal() {
	}

	/*
	 * 修改背景图 改变背景图片
	 *
	 * @param 图片资源
	 */
	@Override
	public void changeBackgroundImage(int resId) {
		// Does nothing when the layout has no view with id root.
		View v = findViewById(R.id.root);
		if (v != null) {
			v.setBackgroundResource(resId);
		}
	}

	/**
	 * 高斯模糊后设置背景照片
	 * @param resId
     */
	@Override
	public void changeBackgroundBlurImage(int resId) {

		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves the memory of the
		// decoded image before blurring.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream is = this.getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed in finally, so it is released even if decoding throws.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The source bitmap is recycled once the blurred background has been set, and a GC is
		// requested to reclaim its memory.
		if (bitmap != null) {
			Bitmap bkBitmap = UtilHelp.blurBitmap(this, bitmap);

			changeBackgroundImage(bkBitmap);

			bitmap.recycle();
			System.gc();
		}
	}

	/*
	 * 修改背景图 改变背景图片
	 *
	 * @param bitmap
	 */
	@Override
	public void changeBackgroundImage(Bitmap bitmap) {
		View v = findViewById(R.id.root);
		if (v != null && bitmap != null && !bitmap.isRecycled()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(UtilHelp.bitmapToDrawble(this, bitmap));
			} else {
				v.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		} else {
			Log.i(TAG, "not bitmap background");
		}
	}

	/**
	 * Shown only while the activity is not paused. An existing dialog is reused; its destroy
	 * listener clears the field so the next call builds a new one. OK sets mIsNeedChangeNetconfig
	 * and finishes, which also runs quitApp.
	 */
	public void showQuitAppDialog() {
		if (!mIsPaused) {
			if (mDialogQuitApp == null) {
				mDialogQuitApp = new QuitAppDialog();
				mDialogQuitApp.setHasOkButton(true);
				mDialogQuitApp.setHasCancelButton(true);
				mDialogQuitApp.setOnDialogDestroyListener(new OnDialogDestroyListener() {
					@Override
					public void onDestroy() {
						mDialogQuitApp = null;
					}
				});
				mDialogQuitApp.setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
					@Override
					public void onClickBtnOk() {
						mIsNeedChangeNetconfig = true;
						finish();
					}

					@Override
					public void onClickBtnCancel() {
					}
				});
				mDialogQuitApp.show(mFragmentManager);
			}
			// The title and content are set on every call, including when the dialog already
			// exists.
			mDialogQuitApp.setTitle("\n是否退出程序？");
			mDialogQuitApp.setContent(" ");
		}
	}

	public void dismissQuitAppDialog() {
		if (mDialogQuitApp != null) {
			mDialogQuitApp.dismissAllowingStateLoss();
			mDialogQuitApp = null;
		}
	}

	protected void restartMpd() {
		Log.d(TAG, "restartMpd");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("timeout", 30000);
		// Sends a timeout parameter of 30000 with the restart request; success is ignored and
		// failures are shown as a toast with the error code and message.
		BcsCommonRequest.restartMpd(params, new IBcsDataCallback<DeviceResultInfo>() {

			@Override
			public void onSuccess(DeviceResultInfo t) {
			}

			@Override
			public void onError(int errno, String msg) {
				toast("无法重启播放器，错误码=" + errno + "，消息=" + msg);
			}
		});
	}

	/**
	 * Static with a weak reference, so the long-lived manager in AppContext does not keep a
	 * destroyed activity alive. mGetUpgradeStatus makes the upgrade check start at most once per
	 * listener: the first upgrade entry moves it from 0 to 1, and after the loop it moves to 2.
	 */
	static class MyOnBcsIdleListener implements BcsIdleManager.OnBcsIdleListener {
		WeakReference<MainMediaActivity> mRef;
		int mGetUpgradeStatus = 0;// 0初始状态1正在获取2获取完成

		public MyOnBcsIdleListener(MainMediaActivity activity) {
			mRef = new WeakReference<MainMediaActivity>(activity);
		}

		@Override
		public void onGetIdle(DeviceIdleInfoList devIdle) {
			MainMediaActivity activity = mRef.get();
			if (activity != null) {
				DeviceIdleInfo.UPGRADE upgradeStatus = DeviceIdleInfo.UPGRADE.none;

				for (DeviceIdleInfo deviceIdleInfo : devIdle.mIdleList) {
					if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_LineinPlay) {
						activity.mAppContext.mLineinPlay = deviceIdleInfo.lineinPlay;
					} else if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_LineinMode) {
						activity.mAppContext.mLineinMode = deviceIdleInfo.lineinMode;
					} else if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_Upgrade) {
						// Only the first upgrade entry seen by this listener is used; later
						// entries are ignored once the status has left 0.
						if (mGetUpgradeStatus == 0) {
							mGetUpgradeStatus = 1;
							upgradeStatus = deviceIdleInfo.upgrade;
						}
					} else if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_PowerDown) {
						activity.actionDevicePowerDown();
					}
				}

				// If the first upgrade entry reports busy, the status still moves to 2, so no
				// check starts from this listener and firstInitShow is not reached through this
				// path.
				if (mGetUpgradeStatus == 1) {
					mGetUpgradeStatus = 2;
					if (upgradeStatus != DeviceIdleInfo.UPGRADE.busy) {
						if (!ChConfig.NerverUpgrade) {
							activity.mUpgradeDevice
									.startCheckNewVersion(MSG_checkNewVersionDeviceApp);
						} else {
							activity.mIsCheckedDeviceUpgraded = true;
							activity.firstInitShow();
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the device connections first, then shows the dialog that ends the app.
	 */
	public void actionDevicePowerDown() {
		mAppContext.MainLeaveCloseConnections();
		showDialogDevicePowerDown();
	}

	public void showDialogDevicePowerDown() {
		// While paused the dialog is retried every 1000 ms, because committing a fragment dialog
		// after state has been saved throws IllegalStateException.
		if (mIsPaused) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialogDevicePowerDown();// 暂停时延迟重试
				}
			}, 1000);
		} else {
			if (mDialogDevicePowerDown == null) {
				mDialogDevicePowerDown = new PromptModeDialogFragment();
				mDialogDevicePowerDown.setOnDialogDestroyListener(new OnDialogDestroyListener() {
					@Override
					public void onDestroy() {
						mDialogDevicePowerDown = null;
					}
				});
				mDialogDevicePowerDown.setHasOkButton(true);
				mDialogDevicePowerDown.setHasCancelButton(false);
				mDialogDevicePowerDown.setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
					@Override
					public void onClickBtnOk() {
						// OK broadcasts MSG_LossConnect; the receiver reacts by finishing, which
						// runs quitApp.
						sendBroadcast(new Intent(MSG_LossConnect));// 关闭应用程序
					}

					@Override
					public void onClickBtnCancel() {
					}
				});
				// Not cancelable and has only an OK button, so the user cannot dismiss it without
				// closing the app.
				mDialogDevicePowerDown.setCancelable(false);
				mDialogDevicePowerDown.show(mFragmentManager);
			}
			mDialogDevicePowerDown.setTitle("设备已断电");
			mDialogDevicePowerDown.setContent("将关闭应用程序");
		}
	}

	public void dismissDialogDevicePowerDown() {
		if (mDialogDevicePowerDown != null) {
			mDialogDevicePowerDown.dismissAllowingStateLoss();
			mDialogDevicePowerDown = null;
		}
	}

	/**
	 * WifiManager stores a plain SSID wrapped in double quotes, so name MyNet is matched against
	 * "\"MyNet\"". Only the first matching configuration is removed, and nothing happens when the
	 * list is null or has no match.
	 */
	protected void removeNetwork(String name) {
		WifiConfiguration findConfig = null;
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		if (list != null) {
			for (WifiConfiguration wifiConfiguration : list) {
				if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + name + "\"")) {
					findConfig = wifiConfiguration;
					break;
				}
			}
		}

		if (findConfig != null) {
			Log.d(TAG, "removeNetwork name=" + name + ",networkId=" + findConfig.networkId);
			mWifiManager.removeNetwork(findConfig.networkId);
		}
	}

	/**
	 * 开始定位
	 * @param runnable
     */
	protected void tryGetLocation(Runnable runnable) {
		mAppContext.mLocationManager.start(this);
		mAppContext.mLocationManager
				.tryGetLocation(new LocationManager.OnLocationListener() {

					@Override
					public void onGetLocation(LocationManager.LocationInfo locationInfo) {
					}
				});
		mHandler.postDelayed(new EasyRunnable(runnable) {

			@Override
			public void run() {
				Runnable runnable = (Runnable) mObject1;
				if (runnable != null) {
					runnable.run();
				}
			}
		}, 1000);
	}

	/**
	 * Chains location, login and heartbeat in that order, so the heartbeat starts at least 1 s
	 * plus the login round trip after this call.
	 */
	protected void afterConfigSaved() {
		// 定位后登录服务器，再开始heartbeat
		tryGetLocation(new Runnable() {
			@Override
			public void run() {
				tryLoginOurAms(new Runnable() {
					@Override
					public void run() {
						trySendHeartbeat(null);
					}
				});
			}
		});
	}

	/**
	 * Starts the heartbeat manager and runs the optional continuation 300 ms later; a null
	 * runnable is allowed.
	 */
	protected void trySendHeartbeat(Runnable runnable) {
		mAppContext.mHeartbeatManager.start();
		mHandler.postDelayed(new EasyRunnable(runnable) {

			@Override
			public void run() {
				Runnable runnable = (Runnable) mObject1;
				if (runnable != null) {
					runnable.run();
				}
			}
		}, 300);
	}

	// 传递设备序列号登陆服务器
	protected void tryLoginOurAms(Runnable runnable) {
		if (mAppContext.mIsNoInternet == false
				&& mAppContext.mDeviceInfo2 != null) {// 有网络
			DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("serialNumber", deviceInfo2.serialnumber);
			params.put("boardVersion", deviceInfo2.hardwareversion);
			params.put("appVersion", deviceInfo2.softwareversion);
			params.put("kernalVersion", deviceInfo2.kernelversion);
			if (mAppContext.mLocationManager.mLocationInfo != null) {
				String location = mAppContext.mLocationManager.mLocationInfo.getFullAddr();
				if (!Str.isEqual(location, null)) {
					params.put("location", location);
				}
			}
			OuramsCommonRequest.login(params, new EasyOuramsDataCallback<Result>(runnable) {

				@Override
				public void onSuccess(Result result) {
					Log.d(TAG, "login result=" + result);

					Runnable runnable = (Runnable) mObject1;
					if (runnable != null) {
						runnable.run();
					}
				}

				@Override
				public void onError(int errno, String msg) {
					Log.d(TAG, "login失败，错误码=" + errno + ",消息=" + msg);

					Runnable runnable = (Runnable) mObject1;
					if (runnable != null) {
						runnable.run();
					}
				}
			});
		} else {
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	/**
	 * 初始化配置参数
	 */
	protected void setFirstConfig() {
		if (mIsSaved) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					afterConfigSaved();
				}
			}, 200);
		} else {
			mIsSaved = true;
			String deviceName = mAppContext.mStrDeviceName;
			if (!Str.isEmpty(deviceName)) {
				boolean firstConfig = true;
				// A per-device JSON map of first-time flags: a missing key throws JSONException
				// and counts as a first configuration, after which the key is stored as false, so
				// {} with device A becomes {"A":false}.
				JSONObject jsonObject = mAppConfig.getFirstConfigNetwork();
				try {
					firstConfig = jsonObject.getBoolean(deviceName);
				} catch (JSONException e) {
					firstConfig = true;
				}
				if (firstConfig) {
					try {
						jsonObject.put(deviceName, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAppConfig.setFirstConfigNetwork(jsonObject);
				}
			}

			if (mAppContext.mDeviceInfo2 != null) {
				mAppConfig.setLastConnectDeviceMac(mAppContext.mDeviceInfo2.macaddr);
				mAppConfig.setLastConnectDeviceNickName(mAppContext.mDeviceInfo2.nickname);
			}

			// Exactly one of the three last-connection modes is saved as true: phone as hotspot,
			// direct to the device, or shared Wi-Fi. Wi-Fi credentials are saved only outside
			// hotspot mode.
			App application = (App) this.getApplication();
			if (application.isWifiApEnabled()) {
				Log.i(TAG, "setIsLastPhoneAsAp true");
				mAppConfig.setIsLastPhoneAsAp(true);
				mAppConfig.setIsLastPhoneConnectWifi(false);
				mAppConfig.setIsLastPhoneDirectConnectToDevice(false);
			} else {
				if (mAppContext.mIsDirectConnectToDevice) {
					Log.i(TAG, "setIsLastPhoneDirectConnectToDevice");
					mAppConfig.setIsLastPhoneAsAp(false);
					mAppConfig.setIsLastPhoneConnectWifi(false);
					mAppConfig.setIsLastPhoneDirectConnectToDevice(true);
				} else {
					Log.i(TAG, "setIsLastPhoneConnectWifi");
					mAppConfig.setIsLastPhoneAsAp(false);
					mAppConfig.setIsLastPhoneConnectWifi(true);
					mAppConfig.setIsLastPhoneDirectConnectToDevice(false);
				}

				if (!Str.isEqual(mAppContext.mStrWifiName, null)) {
					Log.i(TAG, "saved mStrWifiName=" + mAppContext.mStrWifiName);
					mAppConfig.setLastPhoneConnectWifiName(mAppContext.mStrWifiName);
					mAppConfig.setLastPhoneConnectWifiPassword(mAppContext.mStrWifiPassword);
				}
			}

			mAppContext.mIsConnectionStable = true;

			if (!mAppConfig.getIsConnectDeviceEver()) {
				mAppConfig.setIsConnectDeviceEver(true);
			}

			// Both outcomes schedule the queue fetch 500 ms later; removing the pending runnable
			// first keeps a single fetch queued.
			MpdCommonRequest.setProxy(null, new IMpdDataCallback<MpdResponse>() {

				@Override
				public void onSuccess(MpdResponse t) {
					mHandler.removeCallbacks(mRunnableGetMpdQueueList);
					mHandler.postDelayed(mRunnableGetMpdQueueList, 500);
				}

				@Override
				public void onError(int errno, String msg) {
					mHandler.removeCallbacks(mRunnableGetMpdQueueList);
					mHandler.postDelayed(mRunnableGetMpdQueueList, 500);
				}
			});

			afterConfigSaved();
		}
	}

	/**
	 * A single shared instance lets removeCallbacks debounce requests: several playlist idle
	 * events inside 500 ms collapse into one fetch.
	 */
	Runnable mRunnableGetMpdQueueList = new Runnable() {
		@Override
		public void run() {
			getMpdQueueList();
		}
	};

	/**
	 * Rebuilds the device queue from the saved phone playlist only if at least one track is
	 * playable: a Xiami track needs a non-zero net song id or a URL, any other track needs a URL.
	 * It then queues clear pending, clear play queue, and one song-list request that starts at the
	 * saved play position.
	 */
	void recoverPhonePlaylist() {

		Log.d(TAG, "try recover PhonePlayList");
		// 恢复手机播放列表
		FavoriteTrackList list = mAppContext.mPhonePlaylistManager
				.getPlaylist();
		List<FavoriteTrack> listTrack = list.getFavorites();

		boolean needRebuild = false;

		for (FavoriteTrack favoriteTrack : listTrack) {
			if (favoriteTrack.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
				if (favoriteTrack.getNetSongId() != 0
						|| favoriteTrack.getPlayUrl() != null) {
					needRebuild = true;
					break;
				}
			} else {
				if (favoriteTrack.getPlayUrl() != null) {
					needRebuild = true;
					break;
				}
			}
		}

		Log.d(TAG, "listTrack.size()=" + listTrack.size());

		if (needRebuild) {
			mAppContext.mPendingAfterLineinManager.dropOld();

			mAppContext.mPendingPlayManager
					.addRequest(new PendingPlayObject(PendingPlayObject.TYPE.CLEAR_PENDING));

			mAppContext.mPendingPlayManager.addRequest(new PendingPlayObject(
					PendingPlayObject.TYPE.CLEAR_PLAY_QUEUE));

			PendingPlaySongList param = new PendingPlaySongList();
			param.isGetPlayUrl = true;
			param.isAddToPlayQueue = true;
			param.isAddTag = true;
			param.isSaveToCache = true;
			param.checkPlayObject = new CheckPlayObject();
			param.startPos = mAppContext.mPhonePlaylistManager
					.getPlayPosition();
			Log.d(TAG, "getDeviceName="
					+ mAppContext.mPhonePlaylistManager.getDeviceName());
			Log.d(TAG, "startPos=" + param.startPos);

			ArrayList<PendingPlaySong> pendingPlaySongList = param.pendingPlaySongList;
			// Tracks failing the same playability test are logged and skipped, so the queue can be
			// shorter than the saved list and the start position refers to the original list.
			for (FavoriteTrack favoriteTrack : listTrack) {
				if (favoriteTrack.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_XIAMI) {
					if (favoriteTrack.getNetSongId() == 0
							&& favoriteTrack.getPlayUrl() == null) {
						Log.e(TAG, "xiami getPlayUrl null");
						Log.e(TAG, "info=" + favoriteTrack);
						continue;
					}
				} else {
					if (favoriteTrack.getPlayUrl() == null) {
						Log.e(TAG, "not xiami getPlayUrl null");
						Log.e(TAG, "info=" + favoriteTrack);
						continue;
					}
				}

				PendingPlaySong song = new PendingPlaySong();
				if (favoriteTrack.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_PHONE) {
					// Phone tracks are local files, so they get a URL served by this app's HTTP
					// server; other sources keep their stored URL.
					song.playUrl = generatePlayUrl(favoriteTrack.getPlayUrl());
				} else {
					song.playUrl = favoriteTrack.getPlayUrl();
				}

				if (favoriteTrack.getSourceType() != SOURCE_TYPE.SOURCE_TYPE_DEVICE) {
					song.album = favoriteTrack.getAlbum();
					song.artist = favoriteTrack.getArtist();
					song.track = favoriteTrack.getTrack();
					song.coverUrl = favoriteTrack.getCoverUrl();
					song.netSongId = favoriteTrack.getNetSongId();
				} else if (favoriteTrack.getSourceType() == SOURCE_TYPE.SOURCE_TYPE_DEVICE) {// a file on the device, which has its own tags
					song.album = null;
					song.artist = null;
					song.track = null;
					song.coverUrl = null;
				}
				song.sourceType = favoriteTrack.getSourceType();
				pendingPlaySongList.add(song);
			}
			mAppContext.mPendingPlayManager.addRequest(param);
		}
	}

	private String generatePlayUrl(String filePath) {// 生成本地播放url
		Log.i(TAG, "generatePlayUrl filePath=" + filePath);
		String strPath = "file://" + filePath;
		String url = String.format("http://%s:%d/%s%s", NetworkUtils.getIp(),
				UPnPGlobal.getInstance().mPort,
				MD5Util.string2MD5(StringUtils.getPrefixPath(strPath)),
				StringUtils.getSuffixName(strPath));
		return url;
	}

	/*
	 * 状态栏操作
	 */
	private void initRemoteViews() {// 初始化状态栏

		NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);

		// 点击状态栏返回到主界面，需要拉起app
		Intent mainIntent = new Intent("com.minelix.solo.ACTION_CONTENT_TO_FRONT");
		PendingIntent mainPi = PendingIntent.getBroadcast(mContext, 0,
				mainIntent, 0);

		nb.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.audio) + " apk")
				.setContentIntent(mainPi)// 点击状态栏的通知时发送广播
				.setOngoing(true);// 常驻通知
		mNotification = nb.build();
	}

	/**
	 * Drawing is delegated to MusicService; while the service is not bound yet, the call retries
	 * every 1000 ms until the activity is destroyed.
	 */
	private void updateRemoteViews() {
		if (mMyMusicService == null) {
			if (!mIsDestroyed) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateRemoteViews();
					}
				}, 1000);
			}
		} else {
			mMyMusicService.updateRemoteViews(mRemoteViewInfo);
		}
	}

	private void updateRemoteViews2() {

		if (mNotification == null) {
			initRemoteViews();
		}

		// 通知栏处理操作
		Intent playIntent = new Intent("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE");// 播放按钮事件
		// All three PendingIntents use request code 0 but different actions, so the system keeps
		// them as distinct intents.
		PendingIntent playPi = PendingIntent.getBroadcast(mContext, 0,
				playIntent, 0);

		Intent nextIntent = new Intent("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT");// 下一个按钮事件
		PendingIntent nextPi = PendingIntent.getBroadcast(mContext, 0,
				nextIntent, 0);

		Intent deleteIntent = new Intent("com.minelix.solo.ACTION_CONTROL_DELETE");// 退出状态栏按钮事件
		PendingIntent deletePi = PendingIntent.getBroadcast(mContext, 0,
				deleteIntent, 0);

		RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.notify_show_playmusic);

		mRemoteView.setOnClickPendingIntent(R.id.img_notifyPlayOrPause,
				playPi);
		mRemoteView.setOnClickPendingIntent(R.id.img_notifyNext, nextPi);
		mRemoteView.setOnClickPendingIntent(R.id.img_notifyDelete, deletePi);

		if (mRemoteViewInfo.bitmap != null) {
			mRemoteView.setImageViewBitmap(R.id.img_notifyIcon,
					mRemoteViewInfo.bitmap);
		} else {
			mRemoteView.setImageViewResource(R.id.img_notifyIcon,
					R.drawable.icon_music);
		}
		if (mRemoteViewInfo.track != null) {
			mRemoteView.setTextViewText(R.id.txt_notifyMusicName,
					mRemoteViewInfo.track);
		} else {
			mRemoteView.setTextViewText(R.id.txt_notifyMusicName, null);
		}
		// The subtitle is artist, a middle dot, then album: artist X and album Y give "X·Y", a
		// missing album leaves "X·", and a missing artist gives just the album.
		String str = "";
		if (mRemoteViewInfo.artist != null) {
			str = str + mRemoteViewInfo.artist;
			str = str + getResources().getString(R.string.middle_dot);
		}

		if (mRemoteViewInfo.album != null) {
			str = str + mRemoteViewInfo.album;
		}
		mRemoteView.setTextViewText(R.id.txt_notifyNickName, str);

		// The button shows a pause icon only while playing; paused, stopped or unknown states all
		// show play.
		if (mRemoteViewInfo.playState == Status.PlayState.MPD_STATE_PLAY) {
			mRemoteView.setImageViewResource(R.id.img_notifyPlayOrPause,
					R.drawable.sbtn_small_pause);
		} else if (mRemoteViewInfo.playState == Status.PlayState.MPD_STATE_PAUSE) {
			mRemoteView.setImageViewResource(R.id.img_notifyPlayOrPause,
					R.drawable.sbtn_small_play);
		} else {
			mRemoteView.setImageViewResource(R.id.img_notifyPlayOrPause,
					R.drawable.sbtn_small_play);
		}

		mNotification.contentView = mRemoteView;
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	public void deleteRemoteViews() {
		mNotificationManager.cancel(mNotificationId);
	}

	/**
	 * Can run twice, from the delete action and again through finish, so unbinding and stopping
	 * the service are wrapped in a catch, as unbindService throws when not bound. The saved play
	 * position is the index of the first playlist track whose URL equals the URL parsed from the
	 * current song.
	 */
	public void quitApp() {

		try {
			unbindService(mMyMusicServiceConnection);
			stopService(new Intent(MainMediaActivity.this, MusicService.class));
		} catch (Exception e) {
			;
		}

		// 记住当前播放歌曲的位置
		if (mAppContext.mCurrentSong != null) {
			UrlParse param = UrlParse.parse(mAppContext.mCurrentSong.file);
			if (param.url != null) {
				int pos = 0;
				int i = 0;
				boolean findMatch = false;
				FavoriteTrackList favoriteTrackList = mAppContext.mPhonePlaylistManager
						.getPlaylist();
				for (FavoriteTrack favoriteTrack : favoriteTrackList
						.getFavorites()) {
					if (Str.isEqual(param.url, favoriteTrack.getPlayUrl())) {
						pos = i;
						findMatch = true;
						Log.d(TAG, "find PlayPosition=" + pos);
						break;
					}
					i++;
				}
				if (findMatch) {
					Log.d(TAG, "saved PlayPosition=" + pos);
					mAppContext.mPhonePlaylistManager.setPlayPosition(pos);
				}
			}
		}

		mAppContext.mHifiUpdatePlayurlManager.stop();

		// Teardown is posted so it runs after the current call stack returns; connections are
		// closed before AppContext is released and deinitialised.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAppContext.MainLeaveCloseConnections();// 关闭连接，再回收全局应用
				mAppContext.release();

				mAppContext.deinit();
			}
		}, 1);
	}

	/**
	 * Fetches the device's play queue, stores it in AppContext and hands it to the Hifi play-URL
	 * manager. The first completed fetch in an activity's life also resumes unfinished Hifi
	 * renewals and status uploads.
	 */
	void getMpdQueueList() {
		mAppContext.mMpdGetPlaylistManager
				.start(new MpdGetPlaylistManager.onGetPlayList() {
					@Override
					public void onGetStep(List<Song> list) {
						Log.d(TAG, "onGetStep size=" + list.size());
					}

					@Override
					public void onGetFinished(List<Song> list) {
						Log.d(TAG, "onGetFinished size=" + list.size());
						if (!mIsDestroyed) {

							mAppContext.mMpdQueueList = list;
							mAppContext.mHifiUpdatePlayurlManager.setQueueList(
									mAppContext.mMpdQueueList);

							if (!mIsFirstGetQueueList) {
								mIsFirstGetQueueList = true;
								mAppContext.mHifiUnfinishedRenewManager
										.continueLastUnfinished();
								mAppContext.mHifiRenewStatusUploadManager
										.continueLastUnfinished();
							}
						}
					}

					@Override
					public void onError(int errno, String msg) {
						Log.d(TAG, "获取playlist失败，错误码=" + errno + ",消息=" + msg);
						if (mIsDestroyed) {

						}
					}
				});
	}

	/**
	 * A deleted or moved local file is removed from the device queue; copies leave the source
	 * valid, so they are ignored.
	 */
	FileOperationManager.OnFileChangeListener mOnFileChangeListener = new FileOperationManager.OnFileChangeListener() {

		@Override
		public void onFileDelete(String path) {
			checkDeleteInvalidFileInQueue(path);
		}

		@Override
		public void onFileMove(String srcPath, String desPath) {
			checkDeleteInvalidFileInQueue(srcPath);
		}

		@Override
		public void onFileCopy(String srcPath, String desPath) {
		}

		public void checkDeleteInvalidFileInQueue(String file) {
			if (mAppContext.mMpdQueueList == null || file == null) {
				return;
			}

			String playUrl;
			// A path starting with "//" is taken as a URL and only the slashes are stripped, so
			// "//host/a.mp3" becomes "host/a.mp3"; any other path is turned into this app's HTTP
			// URL.
			if (file.indexOf("//") == 0) {
				playUrl = file.substring(2);
			} else {
				playUrl = generatePlayUrl(file);
			}

			// Only the first queue entry with the same URL is deleted, by its MPD id, and the
			// result of the request is not checked.
			for (Song song : mAppContext.mMpdQueueList) {
				if (Str.isEqual(playUrl, song.file)) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", song.id);
					MpdCommonRequest.deleteid(params, null);
					break;
				}
			}
		}
	};

	/**
	 * Copies the current song into AppContext, the play-data uploader and the notification info; a
	 * null song clears every field, including the cover bitmap.
	 */
	CurrentSongManager.OnCurrentSongListener mOnCurrentSongListener = new CurrentSongManager.OnCurrentSongListener() {

		@Override
		public void onStartGetCurrentSong(Song song) {
		}

		@Override
		public void onGetCurrentSong(Song song) {
			if (song != null) {
				mAppContext.mCurrentSong = song;
				mAppContext.mUploadPlayDataAgent.setSong(song);
				mRemoteViewInfo.artist = song.artist;
				mRemoteViewInfo.album = song.album;
				if (song.songComment != null) {
					mRemoteViewInfo.sourceType = song.songComment.getType();
				} else {
					mRemoteViewInfo.sourceType = null;
				}
				mRemoteViewInfo.track = song.getTitle();
				updateRemoteViews();
			} else {
				mAppContext.mCurrentSong = null;
				mAppContext.mUploadPlayDataAgent.setSong(null);
				mRemoteViewInfo.artist = null;
				mRemoteViewInfo.album = null;
				mRemoteViewInfo.track = null;
				mRemoteViewInfo.bitmap = null;
				updateRemoteViews();
			}
		}

		@Override
		public void onCoverDownloaded(Song song, Bitmap bitmap) {
			// 缩放封面到状态栏图标大小
			Bitmap tempBmp = null;
			// The cover is scaled to a square of remote_small_icon_size pixels. The notification
			// is redrawn only when the bitmap reference changes, so a null cover after a null
			// cover causes no redraw.
			int size = getResources().getDimensionPixelSize(R.dimen.remote_small_icon_size);
			if (bitmap != null) {
				tempBmp = Bitmap.createScaledBitmap(bitmap, size, size, false);
			}
			if (mRemoteViewInfo.bitmap != tempBmp) {
				mRemoteViewInfo.bitmap = tempBmp;
				updateRemoteViews();
			}
		}

		@Override
		public void onCoverNotFound(Song song) {
			if (mRemoteViewInfo.bitmap != null) {
				mRemoteViewInfo.bitmap = null;
				updateRemoteViews();
			}
		}
	};

	/**
	 * Static with a weak reference for the same reason as the BCS listener; a playlist change
	 * schedules the debounced queue fetch 500 ms later.
	 */
	static class MyOnMpdIdleListener implements MpdIdleManager.OnMpdIdleListener {
		WeakReference<MainMediaActivity> mRef;

		public MyOnMpdIdleListener(MainMediaActivity activity) {
			mRef = new WeakReference<MainMediaActivity>(activity);
		}

		@Override
		public void onGetIdle(Idle idle) {
			MainMediaActivity activity = mRef.get();
			if (activity != null) {
				boolean needRefreshPlaylist = false;
				for (Idle.SUBSYSTEM subSystem : idle.mSubSystemList) {
					if (subSystem == Idle.SUBSYSTEM.playlist) {
						needRefreshPlaylist = true;
						break;
					}
				}
				if (needRefreshPlaylist) {
					activity.mHandler.removeCallbacks(activity.mRunnableGetMpdQueueList);
					activity.mHandler.postDelayed(activity.mRunnableGetMpdQueueList, 500);
				}
			}
		}
	}

	/**
	 * Each status is stored in AppContext before the UI is updated; on a lost connection or a
	 * timeout the status manager is reset with resetDelayed(2000) instead of the activity giving
	 * up.
	 */
	static class MyOnMpdStatusListener implements MpdStatusManager.OnMpdStatusListener {
		WeakReference<MainMediaActivity> mRef;

		public MyOnMpdStatusListener(MainMediaActivity activity) {
			mRef = new WeakReference<MainMediaActivity>(activity);
		}

		@Override
		public void onGetStatus(Status status) {
			MainMediaActivity activity = mRef.get();
			if (activity != null) {
				activity.mAppContext.statusFromManager = status;

				activity.updateStatusUi(status);
			}
		}

		@Override
		public void onLossConnect() {
			MainMediaActivity activity = mRef.get();
			if (activity != null) {
				activity.mAppContext.mMpdStatusManager.resetDelayed(2000);
			}
		}

		@Override
		public void onConnectTimeout() {
			MainMediaActivity activity = mRef.get();
			if (activity != null) {
				activity.mAppContext.mMpdStatusManager.resetDelayed(2000);
			}
		}
	}

	/**
	 * Polls up to 20 times at 500 ms, about 10 s in all, for mConnectState to turn true. It then
	 * reads the state and clears the shared field under the activity lock. If the connection is
	 * still lost, it opens ConnectOtherDeviceActivity with SHOW_TIPS_KEY and broadcasts
	 * MSG_LossConnect so this activity finishes; an interrupt during sleep returns without either.
	 */
	class ConnectionThread extends Thread {
		int tryTimes = 20;

		@Override
		public void run() {
			while (tryTimes > 0 && mConnectState == false && isInterrupted() == false) {
				tryTimes--;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			boolean lost;
			synchronized (MainMediaActivity.this) {
				lost = mConnectState == false;
				if (mCheckConnectionThread == this) {
					mCheckConnectionThread = null;
				}
			}
			if (lost) {
				Intent intent_start = new Intent();
				intent_start.putExtra("SHOW_TIPS_KEY", true); // 用来区分是否是连接失败退回的，用于显示提示信息
				intent_start.setClass(mContext, ConnectOtherDeviceActivity.class);
				startActivity(intent_start);

				Intent intent = new Intent(MSG_LossConnect);
				sendBroadcast(intent); // 发送
			}
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// wifi状态变化时检查当前连接
			if (mIsSaved == true && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				if (!checkCurrentConnecttion()) {
					synchronized (MainMediaActivity.this) {
						mConnectState = false;
						// A mismatch only starts a checker if none is running; a later match just
						// sets mConnectState true, which ends the running checker's wait with no
						// disconnect.
						if (mCheckConnectionThread == null) {
							mCheckConnectionThread = new ConnectionThread();
							mCheckConnectionThread.start();
						}
					}
				} else {
					mConnectState = true;
				}
			}

			if (MSG_LossConnect.equals(action)) {
				Log.d(TAG, "receive " + action);
				// Setting the state true while a checker runs makes it finish with lost false, so
				// it does not open the reconnect screen again after this activity has finished.
				if (mCheckConnectionThread != null) {
					mConnectState = true;
				}
				finish();
			}

			if (intent.getAction().equals("com.minelix.solo.ACTION_CONTENT_TO_DOWNLOAD")) {
				Log.d(TAG, "receive " + intent.getAction());
				PhoneTrackListFragment f = new PhoneTrackListFragment();
				f.setTrackType(TRACK_TYPE.TRACK_TYPE_UNDER_FOLDER);
				f.setFolder(mAppContext.getStorageDirectory("song"));
				showNewFragment(f);
			} else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTENT_TO_FRONT")) {
				Log.d(TAG, "receive " + intent.getAction());
				mActivityManager.moveTaskToFront(getTaskId(), 0);
			} else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE")) {
				Log.d(TAG, "receive " + intent.getAction());
				// Play/pause is refused while line-in plays or while mTimeOperatePlay is in the
				// future. Otherwise the icon state flips at once, device status is held off for 1
				// s, and further presses are blocked for 5 s unless the command's callback resets
				// the timestamp to 0 sooner.
				if (mAppContext.mLineinPlay) {
					Toast(getResources().getString(R.string.warning_linein_play), Toast.LENGTH_SHORT);
				} else if (System.currentTimeMillis() < mAppContext.mTimeOperatePlay) {
					toast("忙");
				} else {
					if (mRemoteViewInfo.playState != Status.PlayState.MPD_STATE_PLAY) {
						mRemoteViewInfo.playState = Status.PlayState.MPD_STATE_PLAY;
					} else {
						mRemoteViewInfo.playState = Status.PlayState.MPD_STATE_PAUSE;
					}
					mTimeSetRemotePlayState = System.currentTimeMillis() + 1000;
					mAppContext.mTimeOperatePlay = System
							.currentTimeMillis() + 5000;
					if (mRemoteViewInfo.playState == Status.PlayState.MPD_STATE_PAUSE
							|| mRemoteViewInfo.playState == Status.PlayState.MPD_STATE_STOP) {
						MpdCommonRequest.pause(null, new IMpdDataCallback<MpdResponse>() {
							@Override
							public void onSuccess(MpdResponse t) {
								mAppContext.mTimeOperatePlay = 0;
							}
							@Override
							public void onError(int errno, String msg) {
								mAppContext.mTimeOperatePlay = 0;
								Toast("无法发送暂停命令", Toast.LENGTH_SHORT);
							}
						});
					} else if (mRemoteViewInfo.playState == Status.PlayState.MPD_STATE_PLAY) {
						MpdCommonRequest.play(null, new IMpdDataCallback<MpdResponse>() {

							@Override
							public void onSuccess(MpdResponse t) {
								mAppContext.mTimeOperatePlay = 0;
							}

							@Override
							public void onError(int errno, String msg) {
								mAppContext.mTimeOperatePlay = 0;
								Toast("无法发送播放命令", Toast.LENGTH_SHORT);
							}
						});
					}
					updateRemoteViews();
				}
			} else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT")) {
				Log.d(TAG, "receive " + intent.getAction());
				if (mAppContext.mLineinPlay) {
					Toast(getResources().getString(R.string.warning_linein_play), Toast.LENGTH_SHORT);
				} else if (System.currentTimeMillis() < mAppContext.mTimeOperatePlay) {
					toast("忙");
				} else {
					MpdCommonRequest.next(null, new IMpdDataCallback<MpdResponse>() {

						@Override
						public void onSuccess(MpdResponse t) {
							mAppContext.mTimeOperatePlay = 0;
						}

						@Override
						public void onError(int errno, String msg) {
							mAppContext.mTimeOperatePlay = 0;
							Toast("无法发送下一曲命令", Toast.LENGTH_SHORT);
						}
					});
					// Pressing next at time t blocks further play and next presses until t plus
					// 5000 ms, or until the command's callback sets the timestamp to 0.
					mAppContext.mTimeOperatePlay = System.currentTimeMillis() + 5000;
				}
			} else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_DELETE")) {
				Log.d(TAG, "receive " + intent.getAction());
				// 收到删除指令，退出程序
				Intent intent2 = new Intent(MSG_LossConnect);
				sendBroadcast(intent2);
				quitApp();
			} else if (intent.getAction().equals("com.minelix.solo.TitleBarFragment.UpdateDeviceNickname")) {
				if (mTitleBarFragment != null) {
					mTitleBarFragment.updateDeviceName();
				}
			}
		}
	}
	/**
	 * In hotspot mode it passes only if the hotspot is on and its SSID and key, with quotes
	 * stripped and a null key taken as empty, equal the recorded ones. Otherwise it compares the
	 * current Wi-Fi SSID with the last saved network name.
	 */
	boolean checkCurrentConnecttion() {

		boolean checkpass = false; // 检查连接
		if (SetupMusicSysDataMgr.instance().ismIsPhoneAsAP()) {
			if (UtilWifi.getInstance().isWifiApEnabled(this)) {
				String apSsid = SetupMusicSysDataMgr.instance()
						.getmConnWifiSSID();
				String apPwd = SetupMusicSysDataMgr.instance()
						.getmConnWifiPwd();
				WifiConfiguration apConnection = App.mInstance
						.getWifiApConfiguration();
				String curApSsid = apConnection.SSID.replaceAll("\"", "");
				String curApPwd = apConnection.preSharedKey == null ? ""
						: apConnection.preSharedKey.replaceAll("\"", "");
				if (curApSsid.equals(apSsid) && curApPwd.equals(apPwd)) {
					checkpass = true;
				}
			}
		}
		else {

			String wifiName = mAppConfig.getLastPhoneConnectWifiName();
			String currentWifinName = UtilWifi.getInstance()
					.getConnectWifiSsid(this);
			if (currentWifinName.equals(wifiName)) {
				checkpass = true;
			}
		}

		return checkpass;
	}

    // 当前连接不匹配时，返回连接设备界面
    @Override
    public void findDevice() {

        // When the current network still matches, the base class handles the search; otherwise the
        // user is sent to the device connection screen with the tips flag and this activity
        // finishes.
        if(checkCurrentConnecttion()) {
            super.findDevice();
        } else {
            Intent intent = new Intent();
            intent.putExtra("SHOW_TIPS_KEY", true); // 用来区分是否是连接失败退回的，用于显示提示信息
            intent.setClass(this, ConnectOtherDeviceActivity.class);
            startActivity(intent);
            finish();
        }
    }

	/**
	 * The dialog is created once and kept, and closing it marks the upgrade check done and shows
	 * the first page. An argument of any other type shows an error toast and returns without
	 * showing the dialog.
	 */
	private void showUpgradeDialog(UpgradeBase upgradeBase) {
		if (mUpgradeDialogFragment == null) {
			mUpgradeDialogFragment = new UpgradeDialogFragment();
			mUpgradeDialogFragment
					.setmIUpgradeDialgoFragment(new UpgradeDialogFragment.IUpgradeDialogFragment() {

						@Override
						public void onIUpgradeDialogFragmentExit() {
							mIsCheckedDeviceUpgraded = true;
							firstInitShow();
						}
					});
		}

		if (upgradeBase instanceof Upgrade) {
			Upgrade upgrade = (Upgrade) upgradeBase;
			mUpgradeDialogFragment.setPhoneUpgrade(upgrade);
		}
		else if (upgradeBase instanceof UpgradeDevice) {
			UpgradeDevice upgradeDevice = (UpgradeDevice) upgradeBase;
			mUpgradeDialogFragment.setDeviceUpgrade(upgradeDevice);
		}
		else {// 未知类型，提示错误
			toast(getString(R.string.upgrade) + getString(R.string.error)
					+ "=9999");
			return;
		}
		mUpgradeDialogFragment.setmIsPopDialogModule(true);
		mUpgradeDialogFragment.show(mFragmentManager);
	}

	private void dismissUpgradeDialog() {
		if (mUpgradeDialogFragment != null) {
			mUpgradeDialogFragment.dismissAllowingStateLoss();
			mUpgradeDialogFragment = null;
		}
	}
	/**
	 * The agent is told to delay its dialog while the activity is paused but not destroyed, and to
	 * consider it valid to show only while the activity is not paused.
	 */
	void startCheckHifiAccount() {
		HifiCheckAccountAgent agent = new HifiCheckAccountAgent() {

			@Override
			protected boolean isNeedDelayShowDialog() {
				return mIsPaused && mIsDestroyed == false;
			}

			@Override
			protected boolean isValidShowDialog() {
				return mIsPaused == false;
			}
		};
		agent.setFragmentManager(getSupportFragmentManager());
		agent.setSupportFragmentManage(this);
		agent.startCheckHifiAccount(false);
	}
}
