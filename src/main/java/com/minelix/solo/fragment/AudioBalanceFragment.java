/*
 * Lets the user view and set the player's two-axis audio balance through MpdCommonRequest. On the
 * first resume it reads the balance from the player into the Balance view. Releasing the control
 * sends the new x and y and stores them in mAppContext.mAudioBalance, and the reset button does
 * the same with 0 and 0. An MPD idle listener, added in initViews and removed in onDestroyView,
 * reloads the balance when the options subsystem changes.
 */
package com.minelix.solo.fragment;

import android.view.View;
import android.widget.Toast;

import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.AudioBalance;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.oemview.view.Balance;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.R;
import com.minelix.solo.util.MpdIdleManager;

import java.util.HashMap;

public class AudioBalanceFragment extends BaseSupportFragment {

	private final static String TAG = "AudioBalanceFragment";
	PostToast mPostToast;
	Balance mBalanceView;
	/**
	 * Makes only the first onResume after view creation fetch the balance; initViews sets it again
	 * for each new view.
	 */
	private boolean first;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		first = true;
		mPostToast = new PostToast(getActivity());
		InitAllView(view);

		mAppContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
	}


	protected void InitAllView(View view) {

		mBalanceView = (Balance) view.findViewById(R.id.balance);


        // Dragging does nothing; only onStopTrackingTouch sends a value, so one gesture gives one
        // request.
        mBalanceView.setOnBalanceChangeListener(new Balance.OnBalanceChangeListener() {
            @Override
            public void onBalanceChanged(Balance balance, int balancex, int balancey, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(Balance balance) {

            }

            @Override
            public void onStopTrackingTouch(Balance balance) {
                // The shared copy is updated before the request is sent, and an error callback
                // does not restore the old value.
                mAppContext.mAudioBalance.balancex = balance.getBalanceX();
                mAppContext.mAudioBalance.balancey = balance.getBalanceY();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("balancex", balance.getBalanceX());
				map.put("balancey", balance.getBalanceY());
				IMpdDataCallback<MpdResponse> callback = new IMpdDataCallback<MpdResponse>() {

					@Override
					public void onSuccess(MpdResponse data) {
						if(isViewDestroyed()){
							return ;
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						if(isViewDestroyed()){
							return ;
						}
						// A failure shows a short toast with the error code and message; success
						// needs no action because the view already shows the new value.
						mSupportFragmentManage.Toast("无法设置平衡值,错误码=" + errorCode + ",消息="
								+ message, Toast.LENGTH_SHORT);
					}
				};
				MpdCommonRequest.setBalance(map, callback);
            }
        });
		view.findViewById(R.id.btn_reset).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reset changes the shared copy, the view and the player together, so all
						// three end at 0, 0.
						mAppContext.mAudioBalance.balancex = 0;
		                mAppContext.mAudioBalance.balancey = 0;
						mBalanceView.setBalanceX(0);
						mBalanceView.setBalanceY(0);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("balancex", 0);
						map.put("balancey", 0);
						IMpdDataCallback<MpdResponse> callback = new IMpdDataCallback<MpdResponse>() {

							@Override
							public void onSuccess(MpdResponse data) {
								if(isViewDestroyed()){
									return ;
								}
							}

							@Override
							public void onError(int errorCode, String message) {
								if(isViewDestroyed()){
									return ;
								}
								mSupportFragmentManage.Toast(
										"无法设置平衡值,错误码=" + errorCode + ",消息="
												+ message, Toast.LENGTH_SHORT);
							}
						};
						MpdCommonRequest.setBalance(map, callback);
					}
				});
	}

	@Override
	public int getFragmentLayoutResId() {
		return R.layout.fragment_audio_balance;
	}

	@Override
	public String getFragmentName() {
		return "AudioBalanceFragment";
	}

	@Override
	public void onResume() {
		super.onResume();

		if (first) {
			first = false;
			getBalance();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mAppContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests the balance with no parameters. A valid result is shown in the view, and an invalid
	 * result or an error shows a toast. It updates only the view, not mAppContext.mAudioBalance.
	 */
	public void getBalance() {
		IMpdDataCallback<AudioBalance> callback = new IMpdDataCallback<AudioBalance>() {

			@Override
			public void onSuccess(AudioBalance data) {
				if(isViewDestroyed()){
					return ;
				}
				if (data.isValid()) {
					mBalanceView.setBalanceX(data.balancex);
					mBalanceView.setBalanceY(data.balancey);
				} else {
					mSupportFragmentManage.Toast("获取的平衡值无效", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				if(isViewDestroyed()){
					return ;
				}
				mSupportFragmentManage.Toast("无法获取平衡值,错误码=" + errorCode
						+ ",消息=" + message, Toast.LENGTH_SHORT);
			}
		};
		MpdCommonRequest.getBalance(null, callback);
	}


	// Reload the balance whenever the player reports an options change.
	MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {
		
		@Override
		public void onGetIdle(Idle idle) {
			// The loop stops at the first options entry, so one idle event triggers at most one
			// reload; events with no options entry, including an empty list, cause none.
			boolean changed = false;

			for (Idle.SUBSYSTEM subsystem : idle.mSubSystemList) {
				if (subsystem == Idle.SUBSYSTEM.options) {
					changed = true;
					break;
				}
			}

			if(changed){
				getBalance();
			}
		}
	};
}
