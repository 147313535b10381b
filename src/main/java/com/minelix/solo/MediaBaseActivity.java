/*
 * Watches the device link for every screen built on this activity and, on request, searches the
 * local network again for the last connected device. A ping listener registered in onCreate reacts
 * to a lost link or a timeout by pausing the device connection and opening
 * ConnectOtherDeviceActivity. findDevice starts FindDeviceThread, which restores the phone's
 * previous Wi-Fi or hotspot, waits for a local address, and sends UDP queries to each local
 * broadcast address and then to the all-hosts multicast group. Replies are matched against the
 * last device name, and the result is posted back to the main thread either to reconnect or to
 * leave for ConnectOtherDeviceActivity. The volatile mEnableProcessThread flag cancels the worker,
 * and mFindingDevice stops a second search from starting.
 */
package com.minelix.solo;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.ams501lib.communicate.util.BcsParser;
import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.framework.SupportFragmentManageBaseActivity;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.network.AddrUtil;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.solo.fragment.BusyDialogFragment;
import com.minelix.solo.fragment.InfoDialogFragment;
import com.minelix.solo.util.BcsPingManager;
import com.minelix.solo.util.ConnectToWifiAgent;
import com.minelix.solo.util.Constants;
import com.minelix.solo.util.L;
import com.minelix.solo.util.WifiConnectHelper;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class MediaBaseActivity extends BaseSimpleSupportFragmentActivity {
	private final String TAG = "MediaBaseActivity";
	private AppConfig mAppConfig;
	BusyDialogFragment mDialogBusy;

	/**
	 * Created while the activity is constructed on the main thread, so the worker thread's posts
	 * run on the main thread.
	 */
	public Handler mHandler = new Handler();

	WifiManager mWifiManager;
	/**
	 * Set by findDevice and cleared only in the main-thread runnables posted on success or by
	 * exitFind.
	 */
	boolean mFindingDevice = false;
	FindDeviceThread mFindDeviceThread;
	/**
	 * Written on the main thread and read by the worker at each step. Clearing it ends the search
	 * at the next check and turns pending posted runnables into no-ops.
	 */
	volatile boolean mEnableProcessThread = false;
	InfoDialogFragment mLossConnectDialog;

	BcsPingManager.OnBcsPingListener mOnBcsPingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		mAppConfig = AppConfig.getAppConfig(this);
		mWifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		
		// The listener is registered only when a device address is already known. onDestroy still
		// calls remove with whatever this field holds.
		if (mAppContext.mAddrDevice != null) {
			mOnBcsPingListener = new MyOnBcsPingListener(this);
			mAppContext.mBcsPingManager.addOnBcsPingListener(mOnBcsPingListener);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		mAppContext.mBcsPingManager.removeOnBcsPingListener(mOnBcsPingListener);
		// Stops a running FindDeviceThread and makes its queued success or exit runnables return
		// without acting.
		mEnableProcessThread = false;
	}

	/**
	 * While paused this re-posts itself every second until the activity resumes or is destroyed.
	 * Only then does it open the reconnect screen with show_disconnect_view set.
	 */
	public void showLossConnectDialog() {
		// 判断是否需要显示
		if (!mAppContext.mIsNeedShowLossConnectDialog) {
			return;
		}
		// 如果在onPause之后，不显示了，并延时1秒等待
		if (mIsPaused) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mIsDestroyed) {
						return;
					}

					showLossConnectDialog();
				}
			}, 1000);
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("show_disconnect_view", true);
		intent.setClass(this, ConnectOtherDeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * A repeat call while a search is running returns at once. Otherwise it shows the busy dialog,
	 * enables the flag and starts one worker.
	 */
	public void findDevice() {
		if (mFindingDevice) {
			return;
		}
		mFindingDevice = true;
		showDialogBusy();
		mEnableProcessThread = true;
		mFindDeviceThread = new FindDeviceThread();
		mFindDeviceThread.start();
	}

	/**
	 * Nothing is shown while paused, so dismissDialogBusy has to cope with a null dialog. The
	 * dialog is created once, its destroy listener clears the field so a later call creates a new
	 * one, and the text is refreshed on every call.
	 */
	public void showDialogBusy() {
		if (mIsPaused) {
			return;
		}
		if (mDialogBusy == null) {
			mDialogBusy = new BusyDialogFragment();
			mDialogBusy
					.setOnDialogDestroyListener(new OnDialogDestroyListener() {

						@Override
						public void onDestroy() {
							mDialogBusy = null;
						}
					});
			mDialogBusy.show(mFragmentManager);
		}
		mDialogBusy.setContent(getString(R.string.reconnecting_device) + "...");
	}

	public void dismissDialogBusy() {
		if (mDialogBusy != null) {
			mDialogBusy.dismissAllowingStateLoss();
			mDialogBusy = null;
		}
	}

	/**
	 * Adapts BcsParser so that each key/value pair found by parseLine is handed to a DeviceInfo2.
	 * The boolean that DeviceInfo2 returns goes back to the parser.
	 */
	class DeviceInfo3 extends BcsParser {
		DeviceInfo2 mDeviceInfo2 = new DeviceInfo2();

		@Override
		protected boolean onReceivePair(String key, String value) {
			return mDeviceInfo2.parse(key, value);
		}
	}

	class FindDeviceThread extends Thread {
		final int MAX_DISCONNECT_COUNT = 30;// 最大断线次数
		/**
		 * Up to 30 address lookups with a one-second pause after each failure, so about 30 seconds
		 * at most.
		 */
		final int GET_WIFI_ADDR_RETRY_COUNT = 30;
		/**
		 * Number of query rounds. Each round broadcasts on every local subnet and then multicasts
		 * once.
		 */
		final int QUERY_WIFI_BROADCAST_ADDR_RETRY_COUNT = 6;
		/**
		 * These are shared between run and the WifiConnectHelper callbacks; connected is set only
		 * by onConnectMatch.
		 */
		long mTimeStartScan = 0;
		boolean findWifi = false;
		boolean connected = false;

		/**
		 * Replies are first collected until the receive window closes and parsed afterwards, so
		 * each packet is kept together with its own buffer.
		 */
		class ReceivedData {
			DatagramPacket packet;
			byte[] message;

			public ReceivedData(DatagramPacket p, byte[] m) {
				packet = p;
				message = m;
			}
		}

		/**
		 * Interruption is ignored; the search stops only through mEnableProcessThread.
		 */
		void sleep(int delay) {
			try {
				Thread.sleep(delay);
			} catch (Exception e) {

			}
		}

		@Override
		public void run() {
			try {
				App app = (App) getApplication();
				boolean isLastPhoneConnectWifi = mAppConfig
						.getIsLastPhoneConnectWifi();
				boolean isLastPhoneAsAp = mAppConfig.getIsLastPhoneAsAp();

				InetAddress addr;
				if (!mEnableProcessThread) {
					return;
				}

				// This branch is taken when the phone was last on Wi-Fi. The phone must end up
				// joined to the stored network, or the search ends.
				if (isLastPhoneConnectWifi) {
					// 如果wifi异常关闭了，重开一下
					if (!mWifiManager.isWifiEnabled()) {
						Log.d(TAG, "wifi not enabled,enable wifi here");
						mWifiManager.setWifiEnabled(true);
						sleep(2000);
						if (!mEnableProcessThread) {
							return;
						}
					}

					// getSSID may report the name wrapped in double quotes. The three comparisons
					// accept the stored name with or without them: stored Home matches a reported
					// "Home" (with the quotes).
					if (mWifiManager.getConnectionInfo() == null
							|| (!Str.isEqual(mAppContext.mStrWifiName,
									mWifiManager.getConnectionInfo().getSSID())
									&& !Str.isEqual("\""
											+ mAppContext.mStrWifiName + "\"",
											mWifiManager.getConnectionInfo()
													.getSSID()) && !Str
										.isEqual(
												mAppContext.mStrWifiName,
												"\""
														+ mWifiManager
																.getConnectionInfo()
																.getSSID() + "\""))) {
						Log.d(TAG, "wifi been switched,connect wifi to "
								+ mAppContext.mStrWifiName);
						// The join result is only logged; either way the thread waits 1.5 s and
						// lets the helper below verify the connection.
						if (connectToHotpot(
										mAppContext.mStrWifiName,
										mAppContext.mStrWifiPassword)) {
							sleep(1500);
							if (!mEnableProcessThread) {
								return;
							}
						} else {
							Log.d(TAG, "connot connect to last wifi");

							sleep(1500);
							if (!mEnableProcessThread) {
								return;
							}
						}
					}

					// The timestamp makes onCheckingOk wait at least 3 s after a scan before it
					// reads the results.
					mWifiManager.startScan();
					mTimeStartScan = System.currentTimeMillis();
					findWifi = false;
					connected = false;
					WifiConnectHelper wifiConnectHelper = new WifiConnectHelper(
							MediaBaseActivity.this);
					wifiConnectHelper.setTargetWifiName(mAppContext.mStrWifiName);
					wifiConnectHelper.setOnConnectListener(new WifiConnectHelper.OnConnectListener() {
						
						@Override
						public boolean isValid() {
							// Lets the helper stop once the activity is destroyed or the search is
							// cancelled.
							return !mIsDestroyed && mEnableProcessThread;
						}
						
						@Override
						public void onShowStatus(int resId, String info) {
							
						}
						
						@Override
						public void onRetryTimeout() {
							// Timeout, failure and mismatch all retry the join only when the
							// latest scan saw the target network; otherwise they just log.
							if (findWifi) {
								connectToHotpot(
										mAppContext.mStrWifiName,
										mAppContext.mStrWifiPassword);
								return;
							}
							
							Log.d(TAG, "not found wifi");
						}
						
						@Override
						public void onFailed() {
							if (findWifi) {
								connectToHotpot(
										mAppContext.mStrWifiName,
										mAppContext.mStrWifiPassword);
								return;
							}
							
							Log.d(TAG, "not found wifi");
						}
						
						@Override
						public void onConnectMatch() {
							Log.i(TAG, "wifi name match");
							connected = true;
						}
						
						@Override
						public void onConnectMismatch() {
							if (findWifi) {
								connectToHotpot(
										mAppContext.mStrWifiName,
										mAppContext.mStrWifiPassword);
								return;
							}
							
							Log.d(TAG, "not found wifi");
						}
						
						@Override
						public boolean onCheckingOk() {
							// Example: with a scan at t=0, a check at 2 s does nothing and returns
							// true, while a check at 3.5 s reads the results. A null or empty
							// result list changes nothing. If the target is absent, the search
							// exits and false is returned. If it is present, a new scan resets the
							// 3-second wait.
							if (System.currentTimeMillis() > mTimeStartScan + 3000) {
								List<ScanResult> results = mWifiManager
										.getScanResults();
								if (results != null && results.size() > 0) {
									findWifi = false;

									for (ScanResult result : results) {
										if (("\"" + mAppContext.mStrWifiName + "\"")
												.equals(result.SSID)
												|| mAppContext.mStrWifiName
														.equals(result.SSID)) {
											findWifi = true;
											Log.d(TAG, "wifi connection match");
											break;
										}
									}

									if (!findWifi) {
										Log.i(TAG, "target wifi not exist,SSID="+mAppContext.mStrWifiName);
										exitFind();
										return false;
									}

									// 有在扫描结果里，但可能不能连上
									mWifiManager.startScan();
									mTimeStartScan = System.currentTimeMillis();
									Log.d(TAG, "wifi scan");
								}
							}
							
							return true;
						}
					});
					
					wifiConnectHelper.startConnectCheck();

					// Read right after startConnectCheck returns. Without a reported match, the
					// search ends here.
					if (!connected) {
						exitFind();
						return;
					}
				}

				// Wi-Fi is switched off before the saved hotspot configuration is enabled. The
				// time of this operation is stored in mTimeOperateAp.
				if (isLastPhoneAsAp && !app.isWifiApEnabled()) {
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
					}
					app.setWifiApEnabled(true,
							app.getSavedWifiApConfiguration());
					mAppContext.mTimeOperateAp = System.currentTimeMillis();
					sleep(1500);
				}

				InetAddress addrBroadcast = null;
				int maxCount = GET_WIFI_ADDR_RETRY_COUNT;
				// Ends at the first address that yields a broadcast address. A null address or
				// broadcast address costs one second and one of the 30 tries.
				while (maxCount > 0) {
					maxCount--;
					if (!mEnableProcessThread) {
						break;
					}

					addr = AddrUtil.getIpAddress();

					Log.i(TAG, "maxCount = "
							+ (maxCount));
					Log.i(TAG, "addr = " + addr);

					if (addr == null) {
						sleep(1000);
						continue;
					}
					addrBroadcast = AddrUtil.getBroadcastAddr(addr);

					Log.i(TAG, "addrBroadcast = "
							+ addrBroadcast);

					if (addrBroadcast == null) {
						sleep(1000);
						continue;
					}

					break;
				}

				// No usable subnet was found, or the search was cancelled before one was.
				if (addrBroadcast == null) {
					exitFind();
					return;
				}

				MulticastSocket socket = new MulticastSocket();/* 创建套接字 */
				// A time-to-live of 4 limits how many hops the multicast query may travel.
				socket.setTimeToLive(4);
				int retryCount = QUERY_WIFI_BROADCAST_ADDR_RETRY_COUNT;
				boolean find = false;
				DatagramPacket datagramPacket;
				// The fixed query payload, sent unchanged in every broadcast and multicast packet.
				byte[] bytes = new byte[] { 'g', 'o', 'l', 'd', 'h', 'o', 'r',
						'n' };
				processBroadcast: while (retryCount > 0) {
					retryCount--;
					if (!mEnableProcessThread) {
						break;
					}
					List<InetAddress> addrs = AddrUtil.getIpAddressList();
					// An empty address list uses up a round without sleeping, so all six rounds
					// can pass almost at once.
					if (addrs.size() == 0) {
						continue;
					}

					// 依次向每个本机地址对应的广播地址发送查询
					for (InetAddress phoneAddr : addrs) {
						if (!mEnableProcessThread) {
							break;
						}

						addrBroadcast = AddrUtil.getBroadcastAddr(phoneAddr);
						if (addrBroadcast == null) {
							continue;
						}
						Log.i(TAG, "mAddrBroadcast="
								+ addrBroadcast.getHostName());
						
						datagramPacket = new DatagramPacket(bytes,
								bytes.length, addrBroadcast, Constants.BROAD_CAST_PORT);

						if (mEnableProcessThread) {
							if (SupportFragmentManageBaseActivity.DEBUG) {
								Log.i(TAG,
										String.format(
												"send broadcast[%d]",
												retryCount));
							}
							try {
								socket.send(datagramPacket);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							// Each receive blocks for at most one second, and every reply restarts
							// that wait. The window therefore lasts until one second of silence or
							// another receive error.
							socket.setSoTimeout(1000);// 设置接收等待时间，避免一直收不到广播时的阻塞读取

							List<ReceivedData> listReceivedData = new ArrayList<FindDeviceThread.ReceivedData>();

							// 接收到超时为止
							while (mEnableProcessThread) {
								try {
									// A new buffer is needed for each packet because ReceivedData
									// keeps a reference to it.
									byte[] receivedBytes = new byte[1024];
									datagramPacket = new DatagramPacket(
											receivedBytes,
											receivedBytes.length);
									socket.receive(datagramPacket);// 接收返回
									listReceivedData
											.add(new ReceivedData(
													datagramPacket,
													receivedBytes));
								} catch (SocketTimeoutException e) {
									// timeout exception.
									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}

							if (!mEnableProcessThread) {
								break;
							}
							for (ReceivedData receivedData : listReceivedData) {
								if (!mEnableProcessThread) {
									break;
								}
								try {
									// The first matching reply sets find. The local address whose
									// subnet broadcast reached the device is recorded as the phone
									// address.
									if (!(find = processReceived(
											receivedData.message,
											receivedData.packet))) {
										continue;
									}

									try {
										mAppContext.mAddrPhone = phoneAddr;
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}

							// Leaves the per-address loop; the check after it ends the rounds.
							if (find) {
								break;
							}
						}
					}
					
					if (find) {
						break;
					}
					
					InetAddress group = InetAddress.getByName("224.0.0.1");
					datagramPacket = new DatagramPacket(bytes, bytes.length,
							group, Constants.BROAD_CAST_PORT);// 数据报，目的端地址为组地址

					if (mEnableProcessThread) {
						if (SupportFragmentManageBaseActivity.DEBUG) {
							Log.i(TAG,
									String.format("send multicast[%d]", retryCount));
						}
						try {
							socket.send(datagramPacket);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						socket.setSoTimeout(1000);// 设置接收等待时间，避免一直收不到广播时的阻塞读取

						List<ReceivedData> listReceivedData = new ArrayList<FindDeviceThread.ReceivedData>();

						// 接收到超时为止
						while (mEnableProcessThread) {
							try {
								byte[] receivedBytes = new byte[1024];
								datagramPacket = new DatagramPacket(
										receivedBytes, receivedBytes.length);
								socket.receive(datagramPacket);// 接收返回
								listReceivedData.add(new ReceivedData(datagramPacket, receivedBytes));
							} catch (SocketTimeoutException e) {
								// timeout exception.
								break;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}

						for (ReceivedData receivedData : listReceivedData) {
							try {
								if (!(find = processReceived(
										receivedData.message,
										receivedData.packet))) {
									continue;
								}

								try {
									String addrDev = mAppContext.mAddrDevice
											.getHostAddress();
									String ipFirstThreeStr = addrDev
											.substring(
													0,
													addrDev.lastIndexOf("."));
									find = false;
									for (InetAddress addrPhone : addrs) {
										if (addrPhone.getHostAddress()
												.indexOf(ipFirstThreeStr) != 0) {
											continue;
										}

										find = true;
										mAppContext.mAddrPhone = addrPhone;
										Log.d(TAG, "find match Phone Addr = "
												+ addrPhone.getHostAddress());
										break;
									}

									// When no local address shares the prefix, an error listing
									// the device IP and all phone IPs is shown on the main thread.
									if (!find) {

										String msg = "没找到匹配的本机ip\n"
												+ "Device ip="
												+ mAppContext.mAddrDevice
														.getHostAddress()
												+ "\n";
										String phoneIpList = "phone ip list=\n";
										for (InetAddress addrPhone : addrs) {
											phoneIpList += addrPhone
													.getHostAddress() + "\n";
										}
										msg += phoneIpList;

										mHandler.post(new EasyRunnable(msg) {
											@Override
											public void run() {
												String msg = (String) mObject1;
												mAppContext
														.showErrorMessage(
																"错误", msg);
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// 已找到设备，本机ip未匹配时同样继续连接
								find = true;
								break;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}

						if (find) {
							break;
						}
					}
				}

				// Reached after all rounds end, a match is found or the search is cancelled.
				// Exceptions skip this line and go to the outer catch.
				socket.close();

				if (!mEnableProcessThread) {
					return;
				}

				if (!find) {
					exitFind();
					return;
				}

				// On success, the main thread dismisses the busy dialog, clears the search state,
				// suppresses the loss dialog and asks AppContext to reconnect.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mIsDestroyed) {
							return;
						}

						if (!mEnableProcessThread) {
							return;
						}

						dismissDialogBusy();
						mFindDeviceThread = null;
						mFindingDevice = false;
						mAppContext.mIsNeedShowLossConnectDialog = false;
						mAppContext.reconnectToDevice();
					}
				});
			} catch (Exception e) {
				if (SupportFragmentManageBaseActivity.DEBUG) {
					Log.e("MulticastSocket", "S: Error", e);
				}
				exitFind();
			}
		}

		/**
		 * Runs on the main thread, and only if the activity is alive and the search was not
		 * cancelled. It opens ConnectOtherDeviceActivity without the disconnect extra and clears
		 * the search state.
		 */
		void exitFind() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mIsDestroyed) {
						return;
					}

					if (!mEnableProcessThread) {
						return;
					}

					dismissDialogBusy();
					Intent intent = new Intent();
					intent.setClass(MediaBaseActivity.this,
							ConnectOtherDeviceActivity.class);
					startActivity(intent);
					mFindDeviceThread = null;
					mFindingDevice = false;
				}
			});
		}

		/**
		 * Decodes the reply up to its first NUL or newline as UTF-8 and parses that single line.
		 * It accepts the reply only if parsing succeeds and the device name equals a non-empty
		 * stored last device name. On a match, it stores the sender's address and device info and
		 * points the MPD and BCS request singletons at that address. Decoding errors are swallowed
		 * and leave the parser's result unchanged.
		 */
		boolean processReceived(byte[] receivedBytes, DatagramPacket datagramPacket) {
			if (SupportFragmentManageBaseActivity.DEBUG) {
				Log.i("MulticastSocket", "get SOCKET_IP="
						+ datagramPacket.getAddress());
			}

			InetAddress deviceInetAddr = datagramPacket.getAddress();

			DeviceInfo3 deviceInfo = new DeviceInfo3();

			int i = 0;
			try {
				for (; receivedBytes[i] != '\0' && receivedBytes[i] != '\n'
						&& i < 1024; i++)
					;
				deviceInfo.parseLine(new String(receivedBytes, 0, i, "UTF-8"));
			} catch (Exception e) {

			}

			if (deviceInfo.result == BcsParser.PARSER_RESULT.OK) {
				DeviceInfo2 deviceInfo2 = deviceInfo.mDeviceInfo2;
				DeviceInfo2 deviceInfo2Current = mAppContext.mDeviceInfo2;
				Log.i(TAG, "find device name=" + deviceInfo2.devicename);
				String devNameLast = mAppConfig.getLastConnectDeviceName();
				Log.i(TAG, "LastConnectDevname=" + devNameLast);
				Log.i(TAG, "isEqual="
						+ Str.isEqual(devNameLast, deviceInfo2.devicename));
				if (!Str.isEmpty(devNameLast)
						&& Str.isEqual(devNameLast, deviceInfo2.devicename)) {
					Log.i(TAG, "find match ip=" + deviceInetAddr);
					mAppContext.mAddrDevice = deviceInetAddr;
					mAppContext.mQueryIpAddr = deviceInetAddr.getHostAddress();
					mAppContext.mDeviceInfo2 = deviceInfo2;
					if (mAppContext.mAddrDevice != null) {
						MpdCommonRequest.getInstance().setIpPort(
								mAppContext.mAddrDevice.getHostAddress(),
								AppContext.mMpdPort);
						BcsCommonRequest.getInstance().setIpPort(
								mAppContext.mAddrDevice.getHostAddress(),
								AppContext.mQueryPort);
					}
					return true;
				}
			} else {
				Log.i(TAG, "find other ip=" + deviceInetAddr);
			}
			
			return false;
		}

		/**
		 * Only tryConnect's return value is used, because the result callback is empty.
		 */
		public boolean connectToHotpot(String strSsid, String strSccode) {
			ConnectToWifiAgent agent = new ConnectToWifiAgent(mWifiManager
					, strSsid, strSccode) {
				@Override
				protected void onConnectResult(boolean bResult) {

				}

			};

			return agent.tryConnect();
		}

		/**
		 * With the hotspot enabled, this uses the default query address from AppContext; otherwise
		 * it uses the subnet broadcast of addr. A failed lookup returns null.
		 */
		protected InetAddress getBroadcastAddr(InetAddress addr,
				boolean isApEnabled) {
			InetAddress addrBroadcast = null;
			if (isApEnabled) {
				try {
					addrBroadcast = InetAddress.getByName(AppContext.DEFAULT_QueryIpAddr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				addrBroadcast = AddrUtil.getBroadcastAddr(addr);
			}
			return addrBroadcast;
		}
	}

	/**
	 * Holds the activity through a WeakReference so that registration with the ping manager does
	 * not keep a destroyed activity in memory.
	 */
	static class MyOnBcsPingListener implements BcsPingManager.OnBcsPingListener {
		WeakReference<MediaBaseActivity> mRef;

		public MyOnBcsPingListener(MediaBaseActivity mediaBaseActivity) {
			mRef = new WeakReference<MediaBaseActivity>(mediaBaseActivity);
		}

		@Override
		public void onGetPing(DeviceResultInfo deviceResultInfo) {
			MediaBaseActivity activity = mRef.get();
			if (activity == null) {
				return;
			}
		}

		@Override
		public void onLossConnect() {
			L.e("connect state", "loss connect");
			MediaBaseActivity activity = mRef.get();
			if (activity == null) {
				return;
			}

			// 断开后跳转到连接设备界面
			activity.mAppContext.mIsNeedShowLossConnectDialog = true;
			activity.mAppContext.pauseConnectToDevice();
			activity.showLossConnectDialog();
		}

		@Override
		public void onConnectTimeout() {
			L.e("connect stateloss connect");
			MediaBaseActivity activity = mRef.get();
			if (activity == null) {
				return;
			}
			
			// 断开后跳转到连接设备界面
			activity.mAppContext.mIsNeedShowLossConnectDialog = true;
			activity.mAppContext.pauseConnectToDevice();
			activity.showLossConnectDialog();
		}
	}
}
