/*
 * Lets the user view and change a device's 15-band equaliser, its on/off switch, its mute state
 * and its volume, and keeps the sliders and buttons in step with the device. On the first resume
 * it reads the current bands, the switch and three stored modes from the device in a chain, and
 * each step posts the next one on a Handler. Releasing a slider or pressing a preset button sends
 * band values through MpdCommonRequest, and then turns the equaliser on if polled status shows it
 * off. Polled status arrives through a MpdStatusManager listener that is registered in initViews
 * and removed in onDestroyView. Short deadlines stop that status from overwriting a change the
 * user has just made. Saving copies the slider positions, balance and delay into one of four
 * EqSaveValueList objects, stores the list in the app config and asks the device to save the mode.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.EasyMpdDataCallback;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Eq;
import com.minelix.library.mpd.data.EqSelfDefineMode;
import com.minelix.library.mpd.data.EqSwitch;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.oemview.view.VerticalSeekbar;
import com.minelix.library.text.Str;
import com.minelix.library.util.CopyUtil;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.util.EqSaveValue;
import com.minelix.solo.util.EqSaveValueList;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.UtilHelp;
import com.minelix.solo.util.ChConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioEqFragment extends BaseSupportFragment {
	private static final String TAG = "AudioEqFragment";
	SeekBar mBarVolume;
	ImageButton mBtnSwitch, mBtnMute;
	PostToast mPostToast;
	int[] mEqValue = new int [15];
	/**
	 * One label per band, in the order the bars are built, so mEqText[i] names the bar whose tag
	 * is i.
	 */
	String[] mEqText = {"20Hz", "40Hz", "63Hz", "100Hz", "160Hz", "250Hz", "400Hz", "630Hz", "1kHz", "1.6kHz",
			"2.5kHz", "4kHz", "6.3kHz", "10kHz", "16kHz"};

	/**
	 * Preset band values in equaliser units, one per band from 20Hz to 16kHz. All of them lie
	 * within -15..15, so mapEqValueToViewValue never clamps them.
	 */
	final int[] mBandClassic = {8, 6, 4, 1, -3, -5, -7, -8, -7, -5, -3, 0, 2, 5, 5};	//古典	
	final int[] mBandJazz = {-2, -1, 0, 2, 2, 2, 2, 0, 2, 1, 2, 4, 3, 2, 1}; 			//爵士	

	final int[] mBandPopular = {3, 2, -1, -4, -1, 0, 2, 1, 2, 1, -1, -1, 1, 2, 2};		//流行
	final int[] mBandRock = {6, 5, 5, 4, 3, -2, -5, -5, -3, -1, 1, 3, 4, 5, 5};			//摇滚

	/**
	 * The protected slot the password dialog saves into: 1 for mEqOem1 and 2 for mEqOem2. It is
	 * set just before the dialog opens and read in mOnConnectListener.
	 */
	int mSaveBtnIndex;
	/**
	 * True from initViews until the first onResume, so the device read chain runs once per view
	 * rather than on every resume.
	 */
	private boolean first;

	/**
	 * Local copy of the band values. Slider releases and preset buttons write into it, and the
	 * preset buttons send its band array as a whole with setEqAll.
	 */
	Eq mEq = new Eq();
	/**
	 * Serves as both the band count and the minimum length of each saved list, so every list index
	 * from 0 to 14 that the loops below use exists.
	 */
	final int EQ_MAX_LEVEL = 15;
	final int EQ_MAX_BAND_COUNT = EQ_MAX_LEVEL;
	/**
	 * Four saved settings lists: two user slots and two slots guarded by the password dialog.
	 * mEqOem1 also feeds the professional preset button.
	 */
	EqSaveValueList mEqSelfDefine, mEqSelfDefine2, mEqOem1, mEqOem2;
	ArrayList<ViewHolder> mViewHolderList;
	/**
	 * Fires when a band bar is released. The bar's tag gives the band index, and the position is
	 * turned into an equaliser value, stored in mEq and sent to the device as a single band.
	 * checkOpenEq runs right after the request is made, without waiting for the reply. For
	 * example, releasing bar 3 at position 11 sends index 3 with value -4.
	 */
	VerticalSeekbar.OnVerticalSeekbarChangeListener mOnVerticalSeekbarChangeListener = new VerticalSeekbar.OnVerticalSeekbarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekbar seekbar) {
			int index = (Integer) seekbar.getTag();
			Log.d(TAG, "index=" + index);
			Log.d(TAG, "seekBar.getProgress()=" + mapViewValueToEqValue(seekbar.getProgress()));
			mEq.setBandValue(index, mapViewValueToEqValue(seekbar.getProgress()));

			HashMap<String, Object> requestData = new HashMap<String, Object>();
			requestData.put("index", index);
			requestData.put("value", mapViewValueToEqValue(seekbar.getProgress()));
			MpdCommonRequest.setEqSingle(requestData, new IMpdDataCallback<MpdResponse>() {
				@Override
				public void onSuccess(MpdResponse data) {
					if (isViewDestroyed()) {
						return;
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					if (isViewDestroyed()) {
						return;
					}
					mSupportFragmentManage.toast("无法设置EQ,错误码=" + errorCode + ",消息=" + message);
				}
			});
			checkOpenEq();
		}

		@Override
		public void onProgressChanged(VerticalSeekbar seekbar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekbar seekbar) {
		}
	};
	/**
	 * Built at the end of InitAllView. The save dialog's two password buttons hand it to
	 * SimpleSecurityKeyDialog.
	 */
	SimpleSecurityKeyDialog.OnConnectListener mOnConnectListener;

	/**
	 * Local switch state. The switch button flips it, and polled status or getEqSwitch overwrite
	 * it.
	 */
	boolean mIsSwitchOn;
	/**
	 * True while the volume bar is being dragged, so polled volume does not move the bar under the
	 * finger.
	 */
	boolean mDargingVolume = false;
	/**
	 * Times in milliseconds before which polled volume, mute and switch state are ignored. Each
	 * one is set to one second after the user's own change.
	 */
	long mTimeUpdateVolume;
	long mTimeUpdateMute;
	/**
	 * The mute state the button shows. updateBtnMute is the only writer, and the mute button
	 * builds its request from this value.
	 */
	boolean mIsMute;
	long mTimeUpdateEqSwitch;
	ViewGroup mParentScroll;
	/**
	 * Bound to the looper of the thread that creates the fragment. Each step of the read chain
	 * posts the next runnable here.
	 */
	Handler mHandler = new Handler();

	/**
	 * Holds one band's bar. mViewHolderList keeps one holder per band in index order, because
	 * addEqBar appends them for bands 0 to 14.
	 */
	class ViewHolder {
		public VerticalSeekbar seekbar;
		public ViewHolder(VerticalSeekbar seekbar) {
			this.seekbar = seekbar;
		}
	}

	/**
	 * Receives polled device status and passes it to updateStatusUi. Loss of connection and
	 * timeouts are ignored here.
	 */
	MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener = new MpdStatusManager.OnMpdStatusListener() {

		@Override
		public void onGetStatus(Status status) {
			updateStatusUi(status);
		}

		@Override
		public void onLossConnect() {
		}

		@Override
		public void onConnectTimeout() {
		}
	};

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Arms the one-time device read in onResume.
		first = true;
		// Starts from the manager's last known mute state, so the first mute tap toggles the right
		// way.
		mIsMute = mAppContext.statusFromManager.mute;
		mViewHolderList = new ArrayList<AudioEqFragment.ViewHolder>();
		mPostToast = new PostToast(getActivity());

		// Each list is padded with default entries up to 15, so later code can call get(i) for any
		// band without a size check. Lists that are already longer are kept as they are.
		mEqSelfDefine = mAppConfig.getEqSelfDefine();
		if (mEqSelfDefine.getEqs().size() < EQ_MAX_LEVEL) {
			for (int i = mEqSelfDefine.getEqs().size(); i < EQ_MAX_LEVEL; ++i) {
				mEqSelfDefine.getEqs().add(new EqSaveValue());
			}
		}
		mEqSelfDefine2 = mAppConfig.getEqSelfDefine2();
		if (mEqSelfDefine2.getEqs().size() < EQ_MAX_LEVEL) {
			for (int i = mEqSelfDefine2.getEqs().size(); i < EQ_MAX_LEVEL; ++i) {
				mEqSelfDefine2.getEqs().add(new EqSaveValue());
			}
		}

		mEqOem1 = mAppConfig.getEqOem1();
		if (mEqOem1.getEqs().size() < EQ_MAX_LEVEL) {
			for (int i = mEqOem1.getEqs().size(); i < EQ_MAX_LEVEL; ++i) {
				mEqOem1.getEqs().add(new EqSaveValue());
			}
		}
		mEqOem2 = mAppConfig.getEqOem2();
		if (mEqOem2.getEqs().size() < EQ_MAX_LEVEL) {
			for (int i = mEqOem2.getEqs().size(); i < EQ_MAX_LEVEL; ++i) {
				mEqOem2.getEqs().add(new EqSaveValue());
			}
		}

		// Registered here and removed in onDestroyView, so the listener lives only as long as the
		// view.
		mAppContext.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
		InitAllView(view);
	}

	protected void InitAllView(View view) {

		mBarVolume = (SeekBar)view.findViewById(R.id.bar_volume);

		view.findViewById(R.id.btn_back_fragment_audio_eq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSupportFragmentManage.removeFragment(AudioEqFragment.this);
			}
		});
		mBtnSwitch = (ImageButton) view.findViewById(R.id.btn_switch);
		mBtnSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button image and the local state change at once. The one-second deadline
				// keeps the next poll from flipping them back before the device reports the
				// change.
				mIsSwitchOn = !mIsSwitchOn;
				updateBtnSwitch(mIsSwitchOn);
				setEqSwitch(mIsSwitchOn);
				mTimeUpdateEqSwitch = System.currentTimeMillis() + 1000;
			}
		});

		// 保存EQ
		view.findViewById(R.id.btn_save_as).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EqSaveAsDialogFragment dialog = new EqSaveAsDialogFragment();
				dialog.setOnClickBtnListener(new EqSaveAsDialogFragment.OnClickBtnListener() {
					@Override
					public void onClickBtnSelfDefine() {
						// The values are stored locally and in the config first. The device is
						// then asked to save the mode. On success, the mode is read back so the
						// local list holds what the device stored. Errors show a toast.
						setValueToEqSaveValueList(mEqSelfDefine);
						mAppConfig.setEqSelfDefine(mEqSelfDefine);

						HashMap<String, Object> requestData = new HashMap<String, Object>();
						requestData.put("mode", "SelfDefine1");
						MpdCommonRequest.saveEqSelfDefineMode(requestData, new IMpdDataCallback<MpdResponse>() {
							@Override
							public void onSuccess(MpdResponse data) {
								GetEqSelfDefine1FromDevice(null);
							}

							@Override
							public void onError(int errorCode, String message) {
								if (isViewDestroyed()) {
									return;
								}
								mSupportFragmentManage.toast("无法保存EQ,错误码=" + errorCode + ",消息=" + message);
							}
						});
					}

					@Override
					public void onClickBtnSelfDefine2() {
						// Same flow as the first user slot, but for mEqSelfDefine2 and device mode
						// SelfDefine2.
						setValueToEqSaveValueList(mEqSelfDefine2);
						mAppConfig.setEqSelfDefine2(mEqSelfDefine2);

						HashMap<String, Object> requestData = new HashMap<String, Object>();
						requestData.put("mode", "SelfDefine2");
						MpdCommonRequest.saveEqSelfDefineMode(requestData, new IMpdDataCallback<MpdResponse>() {
							@Override
							public void onSuccess(MpdResponse data) {
								GetEqSelfDefine2FromDevice(null);
							}

							@Override
							public void onError(int errorCode, String message) {
								if (isViewDestroyed()) {
									return;
								}
								mSupportFragmentManage.toast("无法保存EQ,错误码=" + errorCode + ",消息=" + message);
							}
						});
					}

					@Override
					public void onClickBtnSave1() {
						// Only records the target slot. Nothing is saved until the password dialog
						// returns a matching key.
						mSaveBtnIndex = 1;
						SimpleSecurityKeyDialog dialog = new SimpleSecurityKeyDialog();
						dialog.setOnConnectListener(mOnConnectListener);
						dialog.show(mFragmentManager);
					}

					@Override
					public void onClickBtnSave2() {
						mSaveBtnIndex = 2;
						SimpleSecurityKeyDialog dialog = new SimpleSecurityKeyDialog();
						dialog.setOnConnectListener(mOnConnectListener);
						dialog.show(mFragmentManager);
					}
				});
				dialog.show(mFragmentManager);
			}
		});

		//流行流派按钮
		view.findViewById(R.id.btn_popular).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For each band, the slider is moved to the preset value (3 becomes position 18)
				// and mEq keeps the value. All bands are then sent in one request, and the
				// equaliser is turned on if polled status shows it off.
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					int eqValue = mBandPopular[i];
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//摇滚流派
		view.findViewById(R.id.btn_rock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					int eqValue = mBandRock[i];
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//爵士流派按钮
		view.findViewById(R.id.btn_jazz).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					int eqValue = mBandJazz[i];
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//古典按钮
		view.findViewById(R.id.btn_classic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					int eqValue = mBandClassic[i];
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//专业
		view.findViewById(R.id.btn_profession).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					// Loads the band values last stored in mEqOem1, which the read chain refreshes
					// from device mode Professional.
					int eqValue = mEqOem1.getEqs().get(i).getEq();
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//自定义
		view.findViewById(R.id.btn_self_define).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					// Uses mEqSelfDefine, which initViews padded, so all 15 entries exist even
					// before any save or read.
					int eqValue = mEqSelfDefine.getEqs().get(i).getEq();
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//自定义2
		view.findViewById(R.id.btn_self_define2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					int eqValue = mEqSelfDefine2.getEqs().get(i).getEq();
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		//复位
		view.findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
					// Reset sends a flat curve: every band at 0, which is slider position 15, the
					// middle of 0..30.
					int eqValue = 0;
					mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eqValue));
					mEq.band[i] = eqValue;
				}
				setEqAll(mEq.band);
				checkOpenEq();
			}
		});

		mBtnMute = (ImageButton)view.findViewById(R.id.btn_mute);
		mBtnMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> requestData = new HashMap<String, Object>();
				// The toggle starts from the state the button shows, so quick taps alternate.
				requestData.put("mute", !mIsMute);

				MpdCommonRequest.mute(requestData, new IMpdDataCallback<MpdResponse>() {
					@Override
					public void onSuccess(MpdResponse data) {
						if (isViewDestroyed()) {
							return;
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						if (isViewDestroyed()) {
							return;
						}
						mSupportFragmentManage.toast("无法设置静音,错误码=" + errorCode + ",消息=" + message);
					}
				});

				// The button is flipped at once. Polled mute state is
				// ignored for the next second.
				updateBtnMute(!mIsMute);
				mTimeUpdateMute = System.currentTimeMillis() + 1000;	//1秒后更新
			}
		});

		// The bar works in the device's volume units up to VOLUME_LEVEL_MAX, and its raw position
		// is sent on release.
		mBarVolume.setMax(ChConfig.VOLUME_LEVEL_MAX);
		mBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				HashMap<String, Object> requestData = new HashMap<String, Object>();
				requestData.put("volume", seekBar.getProgress());

				MpdCommonRequest.setVolumeWithValue(requestData, new IMpdDataCallback<MpdResponse>() {
					@Override
					public void onSuccess(MpdResponse data) {
						if (isViewDestroyed()) {
							return;
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						if (isViewDestroyed()) {
							return;
						}
						mSupportFragmentManage.toast("无法设置音量,错误码=" + errorCode + ",消息=" + message);
					}
				});

				// Polled volume is ignored for one second and dragging ends, so a poll taken
				// before the device reports the new level does not jump the bar back to the old
				// one.
				mTimeUpdateVolume = System.currentTimeMillis() + 1000; //1秒后更新
				mDargingVolume = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Blocks polled volume updates until the finger is lifted.
				mDargingVolume = true;
			};

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			};
		});

		// Bars are added in band order, so the list position, the tag and the label index all
		// match.
		ViewGroup parent = (ViewGroup)view.findViewById(R.id.parent_bar);
		for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
			addEqBar(parent, i);
		}
		mParentScroll = (ViewGroup)view.findViewById(R.id.parent_scroll);

		mOnConnectListener = new SimpleSecurityKeyDialog.OnConnectListener() {
			@Override
			public void onClickOk(String securityKey) {
				// The entered key is compared with a fixed string. A mismatch shows a toast and
				// leaves every list unchanged.
				if(!Str.isEqual(securityKey, "12345678")) {
					mSupportFragmentManage.Toast("密码错误",0);
				} else {
					if (mSaveBtnIndex == 1) {
						// Slot 1 stores the slider positions, balance and delay in mEqOem1, then
						// writes the list to the config, then asks the device to save mode
						// Professional and reads it back on success. Errors are dropped without a
						// toast.
						setValueToEqSaveValueList(mEqOem1);
						mAppConfig.setEqOem1(mEqOem1);

						HashMap<String, Object> requestData = new HashMap<String, Object>();
						requestData.put("mode", "Professional");
						MpdCommonRequest.saveEqSelfDefineMode(requestData, new IMpdDataCallback<MpdResponse>() {
							@Override
							public void onSuccess(MpdResponse data) {
								GetEqOem1FromDevice(null);
							}

							@Override
							public void onError(int errorCode, String message) {
							}
						});
					} else if (mSaveBtnIndex == 2) {
						// Slot 2 stores only the band values in mEqOem2 and keeps its balance and
						// delay as they were.
						for (int i = 0; i < EQ_MAX_LEVEL; ++i) {
							int viewValue = mViewHolderList.get(i).seekbar.getProgress();
							int eqValue = mapViewValueToEqValue(viewValue);
							mEqOem2.getEqs().get(i).setEq(eqValue);
						}
						mAppConfig.setEqOem2(mEqOem2);

						HashMap<String, Object> requestData = new HashMap<String, Object>();
						requestData.put("mode", "Professional");
						MpdCommonRequest.saveEqSelfDefineMode(requestData, new IMpdDataCallback<MpdResponse>() {
							@Override
							public void onSuccess(MpdResponse data) {
								GetEqOem1FromDevice(null);
							}

							@Override
							public void onError(int errorCode, String message) {
							}
						});
					}
				}
			}
			
			@Override
			public void onClickCancel(String securityKey) {
				
			}
		};
	}

	/**
	 * Decides from the manager's polled status, not from mIsSwitchOn, whether to send a switch-on
	 * request. If the equaliser is already on, nothing is sent.
	 */
	protected void checkOpenEq() {
		if (!mAppContext.statusFromManager.mEqSwitch) {
			//如果当前EQ没有打开
			setEqSwitch(true);
		}
	}

	@Override
	protected IntentFilter getIntentFilter() {
		return super.getIntentFilter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The chain runs in this order: bands, switch, Professional, SelfDefine1, SelfDefine2. The
		// first two steps post the next step only on valid data, so an error or an invalid reply
		// there stops the chain. The last three also post it on error, but not on an invalid
		// reply.
		if (first) {
			first = false;
			getEq(new Runnable() {
				@Override
				public void run() {
					getEqSwitch(new Runnable() {
						@Override
						public void run() {
							GetEqOem1FromDevice(new Runnable() {
								@Override
								public void run() {
									GetEqSelfDefine1FromDevice(new Runnable() {
										@Override
										public void run() {
											GetEqSelfDefine2FromDevice(null);
										}
									});
								}
							});
						}
					});
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		// Undoes the listener registration made in initViews.
		mAppContext.mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Inflates one bar with its label and appends it. The bar's tag is its band index, which the
	 * release listener reads back. Its text shows the equaliser value rather than the raw
	 * position, so position 20 shows as 5.
	 */
	void addEqBar(ViewGroup parent, int index) {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		ViewGroup item = (ViewGroup)inflater.inflate(R.layout.eq_bar_item, parent, false);
		VerticalSeekbar seekbar = (VerticalSeekbar)item.findViewById(R.id.bar);
		seekbar.setTag(index);
		seekbar.setOnTextFormat(new VerticalSeekbar.OnTextFormat() {
			@Override
			public String onFromat(int progress) {
				return "" + mapViewValueToEqValue(progress);
			}
		});
		seekbar.setOnVerticalSeekbarChangeListener(mOnVerticalSeekbarChangeListener);

		TextView text = (TextView)item.findViewById(R.id.text_item);
		text.setText(mEqText[index]);
		parent.addView(item);
		mViewHolderList.add(new ViewHolder(seekbar));
	}

	/**
	 * Shifts an equaliser value into the 0..30 slider range by adding 15, so -15 becomes 0 and 0
	 * becomes 15. Only the top is clamped: 20 gives 35, which becomes 30.
	 */
	public int mapEqValueToViewValue(int eqValue) {
		int viewValue = eqValue + 15;
		if(viewValue > 30) {
			viewValue = 30;
		}
		return viewValue;
	}

	/**
	 * Inverse of the shift above, with no clamping: position 0 gives -15 and position 30 gives 15.
	 */
	public int mapViewValueToEqValue(int viewValue) {
		return viewValue - 15;
	}

	/**
	 * Each part of the status is applied only after its deadline has passed. For example, a mute
	 * tap at time t sets the deadline to t+1000, so a poll at t+400 leaves the button as the user
	 * set it. Volume is also skipped while the bar is being dragged.
	 */
	public void updateStatusUi(Status status) {
		if (System.currentTimeMillis() > mTimeUpdateMute) {
			updateBtnMute(status.mute);
		}

		if (System.currentTimeMillis() > mTimeUpdateEqSwitch) {
			updateBtnSwitch(status.mEqSwitch);
			mIsSwitchOn = status.mEqSwitch;
		}
		if(mDargingVolume) {
			Log.d(TAG, "mIsDargingVolume");
		} else {
			if (System.currentTimeMillis() > mTimeUpdateVolume) {
				mBarVolume.setProgress(UtilHelp.mapVolumeValueToViewValue(status.volume));
			}
		}
	}

	/**
	 * Moves every slider to the given bands without touching mEq. The band array must have at
	 * least as many entries as there are bars. A null Eq is ignored.
	 */
	public void updateEq(Eq eq) {
		if(eq == null) {
			return;
		}
		for(int i=0; i<mViewHolderList.size(); ++i) {
			mViewHolderList.get(i).seekbar.setProgress(mapEqValueToViewValue(eq.band[i]));
		}
	}

	/**
	 * The null check covers calls made before InitAllView has found the button.
	 */
	void updateBtnSwitch(boolean isOn) {
		if (mBtnSwitch != null) {
			if (isOn) {
				mBtnSwitch.setImageResource(R.drawable.sbtn_eq_on);
			} else {
				mBtnSwitch.setImageResource(R.drawable.sbtn_eq_off);
			}
		}
	}

	/**
	 * Sends all bands in one request. The runnable is carried in the callback's first object and
	 * is posted on the Handler only after a success while the view still exists. The preset
	 * buttons pass mEq.band itself as the array.
	 */
	public void setEqAll(int[] eq, final Runnable runnable) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("data", eq);
		requestData.put("count", EQ_MAX_BAND_COUNT);
		MpdCommonRequest.setEqAll(requestData, new EasyMpdDataCallback<MpdResponse>(runnable) {
			@Override
			public void onSuccess(MpdResponse data) {
				if (isViewDestroyed()) {
					return;
				}
				Runnable runnable = (Runnable)mObject1;
				if (runnable != null) {
					mHandler.post(runnable);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.toast("无法设置EQ,错误码=" + errorCode + ",消息=" + message);
			}
		});
	}

	public void setEqAll(int[] eq) {
		setEqAll(eq, null);
	}

	/**
	 * Reads the current bands. A valid reply is passed with mEq.band to CopyUtil.copy and drawn on
	 * the sliders before the next step is posted. An invalid reply only shows a toast and stops
	 * the chain there.
	 */
	public void getEq(final Runnable runnable) {
		MpdCommonRequest.getEq(null, new EasyMpdDataCallback<Eq>(runnable) {
			@Override
			public void onSuccess(Eq data) {
				if (isViewDestroyed()) {
					return;
				}

				Runnable runnable = (Runnable)mObject1;
				Eq eq = data;
				if (eq.isValid()) {
					CopyUtil.copy(mEq.band, eq.band);
					updateEq(eq);
					if (runnable != null) {
						mHandler.post(runnable);
					}
				} else {
					mSupportFragmentManage.toast("获取的EQ值无效");
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.toast("无法获取EQ值,错误码=" + errorCode + ",消息=" + message);
			}
		});
	}

	/**
	 * A success changes no local state. The button follows from the caller or from the next poll
	 * once its deadline has passed.
	 */
	protected void setEqSwitch(boolean isOpen) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("status", isOpen);
		MpdCommonRequest.setEqSwitch(requestData, new IMpdDataCallback<MpdResponse>() {
			@Override
			public void onSuccess(MpdResponse data) {
				if (isViewDestroyed()) {
					return;
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.toast("无法设置EQ开关,错误码=" + errorCode + ",消息=" + message);
			}
		});
	}

	/**
	 * A valid reply sets mIsSwitchOn and the button image before the next step is posted. An
	 * invalid reply ends quietly, with no toast.
	 */
	public void getEqSwitch(final Runnable runnable) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		MpdCommonRequest.getEqSwitch(requestData, new EasyMpdDataCallback<EqSwitch>(runnable) {
			@Override
			public void onSuccess(EqSwitch data) {
				if (isViewDestroyed()) {
					return;
				}
				Runnable runnable = (Runnable)mObject1;
				EqSwitch eqSwitch = data;

				if (eqSwitch.isValid()) {
					mIsSwitchOn = eqSwitch.isOn;
					updateBtnSwitch(mIsSwitchOn);
					if (runnable != null) {
						mHandler.post(runnable);
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if (isViewDestroyed()) {
					return;
				}
				mSupportFragmentManage.toast("无法获取EQ开关,错误码=" + errorCode + ",消息=" + message);
			}
		});
	}

	/**
	 * Also records the state, so the next mute tap sends the opposite of what the button shows.
	 */
	public void updateBtnMute(boolean isMute) {
		mIsMute = isMute;
		if (isMute) {
			mBtnMute.setImageResource(R.drawable.sbtn_mute_player);
		} else {
			mBtnMute.setImageResource(R.drawable.sbtn_unmute_player);
		}
	}

	/**
	 * On a valid reply, reads mode Professional into mEqOem1. It does not redraw the sliders, so
	 * the new values show only when the professional button is pressed.
	 */
	protected void GetEqOem1FromDevice (final Runnable runnable) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("mode", "Professional");
		MpdCommonRequest.getEqSelfDefineMode(requestData, new EasyMpdDataCallback<EqSelfDefineMode>(runnable) {
			@Override
			public void onSuccess(EqSelfDefineMode data) {
				Runnable runnable = (Runnable)mObject1;
				EqSelfDefineMode eqSelfDefineMode = data;

				if (eqSelfDefineMode.isValid()) {
					getValueFromEqSelfDefineMode (mEqOem1, eqSelfDefineMode);
					if (runnable != null) {
						mHandler.post(runnable);
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Runnable runnable = (Runnable)mObject1;
				// On error, mEqOem1 is left as it was, and the chain still goes on.

				if (runnable != null) {
					mHandler.post(runnable);
				}
			}
		});
	}

	/**
	 * Same as above, for mode SelfDefine1 into mEqSelfDefine. The save flow calls it with no
	 * runnable to refresh the list after the device has stored the mode.
	 */
	protected void GetEqSelfDefine1FromDevice (final Runnable runnable) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("mode", "SelfDefine1");
		MpdCommonRequest.getEqSelfDefineMode(requestData, new EasyMpdDataCallback<EqSelfDefineMode>(runnable) {
			@Override
			public void onSuccess(EqSelfDefineMode data) {
				Runnable runnable = (Runnable)mObject1;
				EqSelfDefineMode eqSelfDefineMode = data;

				if (eqSelfDefineMode.isValid()) {
					getValueFromEqSelfDefineMode (mEqSelfDefine, eqSelfDefineMode);
					if (runnable != null) {
						mHandler.post(runnable);
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Runnable runnable = (Runnable)mObject1;
				// On error, the list is left as it was and the chain still
				// goes on.

				if (runnable != null) {
					mHandler.post(runnable);
				}
			}
		});
	}

	/**
	 * Last step of the read chain, called with no runnable, for mode SelfDefine2 into
	 * mEqSelfDefine2.
	 */
	protected void GetEqSelfDefine2FromDevice (final Runnable runnable) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("mode", "SelfDefine2");
		MpdCommonRequest.getEqSelfDefineMode(requestData, new EasyMpdDataCallback<EqSelfDefineMode>(runnable) {
			@Override
			public void onSuccess(EqSelfDefineMode data) {
				Runnable runnable = (Runnable)mObject1;
				EqSelfDefineMode eqSelfDefineMode = data;

				if (eqSelfDefineMode.isValid()) {
					getValueFromEqSelfDefineMode (mEqSelfDefine2, eqSelfDefineMode);
					if (runnable != null) {
						mHandler.post(runnable);
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Runnable runnable = (Runnable)mObject1;
				// On error, the list is left as it was; the next runnable
				// is posted anyway.

				if (runnable != null) {
					mHandler.post(runnable);
				}
			}
		});
	}


	/**
	 * Copies balance, the four delays and the bands from a device mode into a list. The bands stop
	 * at the shorter of 15 and the reply's band array, so a reply with 10 bands updates entries 0
	 * to 9 and leaves 10 to 14 as they were. The list must already hold 15 entries.
	 */
	void getValueFromEqSelfDefineMode (EqSaveValueList mEqSaveValueList, EqSelfDefineMode eqSelfDefineMode) {
		mEqSaveValueList.setBalanceX(eqSelfDefineMode.mBalance.balancex);
		mEqSaveValueList.setBalanceY(eqSelfDefineMode.mBalance.balancey);

		mEqSaveValueList.setDelayFl(eqSelfDefineMode.mDelay.delayfl);
		mEqSaveValueList.setDelayFr(eqSelfDefineMode.mDelay.delayfr);
		mEqSaveValueList.setDelayRl(eqSelfDefineMode.mDelay.delayrl);
		mEqSaveValueList.setDelayRr(eqSelfDefineMode.mDelay.delayrr);

		for (int i = 0; i < EQ_MAX_LEVEL && i < eqSelfDefineMode.mEq.band.length; ++i) {
			mEqSaveValueList.getEqs().get(i).setEq(eqSelfDefineMode.mEq.getBandValue(i));
		}
	}

	/**
	 * Takes the bands from the slider positions rather than from mEq, so position 12 is saved as
	 * -3. Balance and delay come from the app context's current values.
	 */
	void setValueToEqSaveValueList(EqSaveValueList mEqSaveValueList) {
		for (int i = 0; i < EQ_MAX_BAND_COUNT; i++) {
			int viewValue = mViewHolderList.get(i).seekbar.getProgress();
			int eqValue = mapViewValueToEqValue(viewValue);
			mEqSaveValueList.getEqs().get(i).setEq(eqValue);
		}
		mEqSaveValueList.setBalanceX(mAppContext.mAudioBalance.balancex);
		mEqSaveValueList.setBalanceY(mAppContext.mAudioBalance.balancey);

		mEqSaveValueList.setDelayFl(mAppContext.mAudioDelay.delayfl);
		mEqSaveValueList.setDelayFr(mAppContext.mAudioDelay.delayfr);
		mEqSaveValueList.setDelayRl(mAppContext.mAudioDelay.delayrl);
		mEqSaveValueList.setDelayRr(mAppContext.mAudioDelay.delayrr);
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_audio_eq;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
