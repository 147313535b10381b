/*
 * Base activity that turns the hardware volume keys into directional volume commands for the
 * connected MPD device and shows a self-closing volume dialog while they are pressed. Key handling
 * applies only while hasMpd() is true; otherwise keys go to the superclass. Two listeners feed the
 * activity from AppContext's managers, and each holds only a weak reference to it. The status
 * listener is registered lazily by checkRegisterStatus and refreshes the dialog and the cached
 * volume. The idle listener opens the dialog on mixer changes, and mTimeOperateVolume keeps a
 * status reply that arrives just after a press from overwriting the locally stepped volume.
 */
package com.minelix.solo;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.minelix.dms500.AppContext;
import com.minelix.dms500phone.OnInsideDestroyListener;
import com.minelix.dms500phone.VolumeShowDialog;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Idle;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.widget.PostToast;
import com.minelix.solo.util.MpdIdleManager;
import com.minelix.solo.util.MpdStatusManager;
import com.minelix.solo.util.VolumeMap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class KeyboardBaseFragmentActivity extends BaseFragmentActivity {
	private static final String TAG = "KeyboardBaseFragAct";
	MpdStatusManager.OnMpdStatusListener mOnMpdStatusListener;
	MpdIdleManager.OnMpdIdleListener mMyOnMpdIdleListener;
	/**
	 * Guards against registering the status listener twice; it is set before the add in
	 * checkRegisterStatus and cleared in onDestroy after removal.
	 */
	boolean mIsStatusRegistered = false;

	private static final int DOWN = 0;
	private static final int UP = 1;
	static final int MAX_VOLUME_SETP = 1;

	PostToast mPostToast;
	Handler mHandler = new Handler();

	private VolumeShowDialog volumeshowdialog;
	private boolean hasMpd = true;
	/**
	 * Counts key-down events since the last volume key-up, auto-repeats included; only odd counts
	 * send a command.
	 */
	private int volume_count = 0;
	/**
	 * Last known volume, or -1 until a status callback supplies one; while it is -1 key presses
	 * show the dialog but send nothing.
	 */
	int mVolume = -1;
	/**
	 * Time until which status callbacks may not overwrite mVolume: press time plus
	 * TIME_OPERATE_VOLUME, so a press at t=10000 blocks updates until t=11500.
	 */
	long mTimeOperateVolume;
	final long TIME_OPERATE_VOLUME = 1500;
	
	static class MyOnMpdIdleListener implements MpdIdleManager.OnMpdIdleListener
	{ 
		WeakReference<KeyboardBaseFragmentActivity> mRef;
		
		public MyOnMpdIdleListener(KeyboardBaseFragmentActivity activity)
		{
			mRef = new WeakReference<>(activity);
		}

		@Override
		public void onGetIdle(Idle idle) {
			KeyboardBaseFragmentActivity mainActivity = mRef.get(); 
			if(mainActivity == null)
				return;

			// Only a mixer subsystem change matters; one mixer entry in the list is enough to show
			// the dialog and request a status refresh.
			boolean volIdle = false;
			for(Idle.SUBSYSTEM system : idle.mSubSystemList) {
				if(system == Idle.SUBSYSTEM.mixer) {
					volIdle = true;
					break;
				}
			}
			
			if(volIdle) { 
				mainActivity.showVolumeShowDialog();
				mainActivity.needUpdateVolume();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPostToast = new PostToast(this);
		
		// Registration is posted to the handler, so it runs on the main thread after onCreate has
		// returned.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				checkRegisterStatus();
				AppContext context = AppContext.getInstance(); 

				mMyOnMpdIdleListener = new MyOnMpdIdleListener(KeyboardBaseFragmentActivity.this);
				context.mMpdIdleManager.
						addOnMpdIdleListener(mMyOnMpdIdleListener);
			}			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no device attached the key falls through, so the system handles volume in its usual
		// way.
		if (!hasMpd()) {// 未连接设备
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.d(TAG, "volume_count = " + volume_count);
			volume_count++;

			// Makes sure status updates start arriving; the first press after creation may still
			// find mVolume at -1.
			checkRegisterStatus();
			// Sends a step only on odd counts, so holding the key through down events 1,2,3,4
			// changes the volume at 1 and 3. The dialog must already exist, so a press that finds
			// no dialog only opens it.
			if (volume_count % 2 == 1 && volumeshowdialog != null && mVolume != -1) {
				// mVolume here is a local prediction, since setVolume sends only the direction;
				// the server value replaces it once the window ends.
				mVolume = VolumeMap.volumeUp(mVolume);
				mTimeOperateVolume = System.currentTimeMillis() + TIME_OPERATE_VOLUME;
				setVolume(UP);
			}
			showVolumeShowDialog();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.d(TAG, "volume_count = " + volume_count);
			volume_count++;

			checkRegisterStatus();
			if (volume_count % 2 == 1 && volumeshowdialog != null && mVolume != -1) {
				mVolume = VolumeMap.volumeDown(mVolume);
				mTimeOperateVolume = System.currentTimeMillis() + TIME_OPERATE_VOLUME;
				setVolume(DOWN);
			}
			showVolumeShowDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!hasMpd()) {// 未连接设备
			return super.onKeyUp(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (volume_count % 2 == 1) {
			}
			// Resetting to 0 makes the next press count as 1, so that press always sends a step.
			volume_count = 0;
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (volume_count % 2 == 1) {
			}
			volume_count = 0;
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Back is consumed only when a subclass overrides isFragmentActivityProcessKeyBack
				// to return true; the default false passes it to the superclass.
				if (isFragmentActivityProcessKeyBack()) {
					return true;
				}
			}
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	protected boolean isFragmentActivityProcessKeyBack() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The status listener exists only if checkRegisterStatus ran, hence the flag check; the
		// idle listener is removed unconditionally.
		if(mIsStatusRegistered) {
			AppContext.getInstance().mMpdStatusManager.removeOnMpdStatusListener(mOnMpdStatusListener);
			mIsStatusRegistered = false;
		}
		AppContext.getInstance().mMpdIdleManager.
		removeOnMpdIdleListener(mMyOnMpdIdleListener);
	}

	void checkRegisterStatus() {
		if(mIsStatusRegistered == false) {
			mIsStatusRegistered = true;
			AppContext context = AppContext.getInstance();

			mOnMpdStatusListener = new MyOnMpdStatusListener(this);
			context.mMpdStatusManager.addOnMpdStatusListener(mOnMpdStatusListener);
		}
	}

	static class MyOnMpdStatusListener implements MpdStatusManager.OnMpdStatusListener {
		WeakReference<KeyboardBaseFragmentActivity> mRef;
		public MyOnMpdStatusListener(KeyboardBaseFragmentActivity activity) {
			mRef = new WeakReference<>(activity);
		}

		@Override
		public void onGetStatus(Status status) {
			KeyboardBaseFragmentActivity mainActivity = mRef.get(); 
			if(mainActivity == null)
				return;

			// Every status refreshes the dialog with the mapped volume, but mVolume is replaced
			// only while the dialog is open and the press window has passed.
			if (mainActivity.volumeshowdialog != null) {
				mainActivity.volumeshowdialog.Refresh(status.mute, VolumeMap.mapBig(status.volume));
				if(System.currentTimeMillis() > mainActivity.mTimeOperateVolume) {
					mainActivity.mVolume = status.volume;
				}
			}

		}

		@Override
		public void onLossConnect() {
			KeyboardBaseFragmentActivity mainActivity = mRef.get(); 
			if(mainActivity == null)
				return;
			AppContext context = AppContext.getInstance(); 
			// After a lost connection the status manager is asked to reset with a delay of 2000,
			// but only while the activity still exists.
			context.mMpdStatusManager.resetDelayed(2000);
		}

		@Override
		public void onConnectTimeout() {
			KeyboardBaseFragmentActivity mainActivity = mRef.get(); 
			if(mainActivity == null)
				return;

			AppContext context = AppContext.getInstance(); 
			context.mMpdStatusManager.resetDelayed(2000);
		}
	}

	public void showVolumeShowDialog() {
		// mIsStopped comes from the superclass, and a stopped activity shows no dialog.
		if(mIsStopped) {
			return;
		}
		
		// A new dialog is created only once the manager holds a volume of 0 or more; before that
		// the call does nothing.
		if((volumeshowdialog == null) && (AppContext.getInstance() != null) && (AppContext.getInstance().statusFromManager.volume >= 0)) {
			volumeshowdialog = new VolumeShowDialog();
			// The destroy callback clears the field, so the next press builds a fresh dialog
			// instead of reusing a closed one.
			volumeshowdialog.setOnInsideDestroyListener(new OnInsideDestroyListener() {

				@Override
				public void onDestroy() {
					volumeshowdialog = null;
				}
				
			});
			volumeshowdialog.setSelfDestroy(1000);
			try
			{
			volumeshowdialog.show(getSupportFragmentManager(), "VolumeShowDialog");
			} catch(Exception e) {
				volumeshowdialog = null;
			}
			
			MpdCommonRequest.getInstance().refreshStatusThread();
		}
		else {
			if(volumeshowdialog != null) {
				// An open dialog has its self-destroy delay restarted at 1000, which keeps it up
				// while keys keep arriving.
				volumeshowdialog.setSelfDestroy(1000);
			}
		}
	}

	protected boolean hasMpd() {
		return hasMpd;
	}

	//上下调节音量
	public void setVolume(final int direction) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// Any direction other than UP or DOWN leaves the parameter map empty.
		if (direction == UP) {
			params.put("voldirection", "up");
		} else if (direction == DOWN) {
			params.put("voldirection", "down");
		}

		MpdCommonRequest.setVolumeWithDirection(params,
				new IMpdDataCallback<MpdResponse>() {

			@Override
			public void onSuccess(MpdResponse value) {
				// A successful change triggers a status refresh, which then updates the dialog
				// through the status listener.
				AppContext.getInstance().mMpdStatusManager.refresh();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mPostToast.toast("无法设置音量,错误码=" + errorCode + ",消息=" + errorMessage);
			}
		});
	}
	
	void needUpdateVolume() {
		// During the press window no refresh is requested here, because setVolume's success
		// handler already requests one.
		if(System.currentTimeMillis() > mTimeOperateVolume) {
			AppContext.getInstance().mMpdStatusManager.refresh();
		}
	}

	public void setHasMpd(boolean hasMpd) {
		this.hasMpd = hasMpd;
	}


}
