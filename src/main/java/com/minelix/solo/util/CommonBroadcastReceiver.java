/*
 * Stops MusicService when a broadcast arrives with the delete-control action; broadcasts with any
 * other action are ignored.
 */
package com.minelix.solo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minelix.library.basis.Log;
import com.minelix.solo.service.MusicService;

public class CommonBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = "CommonBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action must match this full string exactly, and the service is stopped through the
		// context that received the broadcast.
		if(intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_DELETE")) {
			Log.d(TAG, "receive "+intent.getAction());
			Intent intentService = new Intent(context, MusicService.class);
			context.stopService(intentService);
		}
	}

}
