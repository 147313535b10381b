/*
 * Non-cancelable dialog that shows library statistics while the music database updates, asking for
 * fresh stats every two seconds. onStart registers for the MPD broadcasts and requests stats. Each
 * stats broadcast goes to updateUI, which fills the counters and queues runnable to ask again. The
 * loop ends when updating_db reports -1 for the second time, or when a cancel-update command
 * arrives. Both exits remove the queued runnable, dismiss the dialog and set isdismiss, which
 * isDismiss exposes.
 */
package com.minelix.dms500phone;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Stats;
import com.minelix.library.basis.Log;

import smart.gw.solo.R;

public class UpdateStateFragment extends DialogFragment {
	private TextView txt_artist;
	private TextView txt_album;
	private TextView txt_alltime;
	private AppContext mAppContext;
	protected static final String TAG = "UpdateStateFragment";
	private Mpdp mMpdp;
	private TextView txt_track;
	private ImageView spaceshipImage;
	/**
	 * Counts replies with updating_db == -1 until the dialog closes; replies with other values do
	 * not reset it.
	 */
	private int latetimeshow = 0;
	private boolean isdismiss = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		View view = inflater.inflate(R.layout.fragment_updatestate,
						container, false);
		mMpdp = Mpdp.getMpdp(getActivity());
		mAppContext = AppContext.getInstance();
		initViews(view);

		return view;
	}

	private void initViews(View view) {
		spaceshipImage =(ImageView) view.findViewById(R.id.img);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation); 
		txt_artist = (TextView) view.findViewById(R.id.artist);
		txt_album = (TextView) view.findViewById(R.id.album);
		txt_track = (TextView) view.findViewById(R.id.track);
		txt_alltime = (TextView) view.findViewById(R.id.alltime);
		// 设置点击返回键dialog不消失
		this.setCancelable(false);
	}

	Handler handler = new Handler();
	
	/**
	 * Does not queue itself again; only updateUI queues the next poll, so a request that throws
	 * ends the loop.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
				try {
					mMpdp.stats();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
		}
	};


	public void updateUI(Stats stats) {
		Log.d(TAG, "updateUI");
	
		// Trace: the first -1 reply moves latetimeshow from 0 to 1 and still refreshes the views
		// and queues a poll; the second sees 1, dismisses and resets the counter to 0.
		if(stats.updating_db==-1){
		// 之前已出现过-1时关闭对话框
		if(latetimeshow++>=1){
			handler.removeCallbacks(runnable);  
			dismiss();
			latetimeshow = 0;
			isdismiss = true;
			return;
			
		}
		}
			// Counters are shown raw; only the play time is formatted, and the next poll is queued
			// two seconds after each refresh.
			txt_artist.setText("Artist:" + stats.artistsNumber);
			txt_album.setText("Album:" + stats.albumsNumber);
			txt_track.setText("Song:" + stats.songsNumber);
			txt_alltime.setText("Total Time:"
					+ convertPlaytimeToString(stats.dbPlayTime));
			// 发送延迟消息两秒后发送请求查询
			handler.postDelayed(runnable, 2000);
			isdismiss = false;
		
	}
	


	/**
	 * 音乐播放时间转换转换
	 */
	private String convertPlaytimeToString(long ss) {
		// Seconds to clock text: above one hour gives h:mm:ss (3725 gives 1:02:05), above ten
		// minutes gives mm:ss (754 gives 12:34), otherwise m:ss (65 gives 1:05); exactly 3600
		// takes the middle branch and shows 60:00.
		if (ss > 60L * 60L) {
			return String.format("%d:%02d:%02d", ss / (60L * 60L),
					(ss % (60L * 60L)) / 60L, ss % 60L);
		} else if (ss > 10L * 60L) {
			return String.format("%02d:%02d", ss / 60L, ss % 60L);
		} else {
			return String.format("%d:%02d", ss / 60L, ss % 60L);
		}
	}


	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minelix.solo.mpc.MPD_CONNECT");
		filter.addAction("com.minelix.solo.mpc.MPD_CMD_RECEIVE");
		// The receiver is registered before stats are requested so that the reply broadcast has a
		// listener.
		getActivity().registerReceiver(mMyBroadcastReceiver, filter);
		mMpdp.stats();
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		getActivity().unregisterReceiver(mMyBroadcastReceiver);

	}

	private BroadcastReceiver mMyBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.minelix.solo.mpc.MPD_CMD_RECEIVE".equals(action)) {
				int cmd = intent.getIntExtra("CMD", 0);
				Log.d(TAG, "cmd " + cmd);
				switch (cmd) {
				case Mpdp.CMD_stats:
					// Stats travel as a Serializable extra under the key STATS.
					Stats stats = (Stats) intent.getSerializableExtra("STATS");
					updateUI(stats);
					break;
				// A cancel closes the dialog at once, whatever latetimeshow holds.
				case Mpdp.CMD_cancelupdate:
					handler.removeCallbacks(runnable);
					UpdateStateFragment.this.dismiss();
					isdismiss = true;
					break;
				}

			}

		}
	};

	public boolean isDismiss() {
		return isdismiss;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
}
