/*
 * Runs a sticky foreground service whose ongoing notification shows playback info and control
 * buttons. onCreate builds a plain notification, enters the foreground state, and registers one
 * receiver for the notification button actions plus a separate prioritized restart check. A client
 * that binds through the binder can then call updateRemoteViews with a RemoteViewInfo to swap in
 * the custom layout. Button taps come back as broadcasts to that same receiver, and onDestroy
 * undoes the foreground state and the registration.
 */
package com.minelix.solo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.data.Status;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class MusicService extends Service
{
    private final String TAG = "MusicService";

    /**
     * Both startForeground and notify use this id, so each update replaces the one foreground
     * notification instead of posting a second.
     */
    final int mNotificationId = Constants.NOTIFICATION_ID_PLAY_SERVICE;
    Notification mNotification;
    NotificationManager mNotificationManager;

    MusicServiceBinder mBinder;
    Handler     mHandler = new Handler();
    BroadcastReceiver   mBroadcastReceiver = new MyBroadcastReceiver();

    Thread mThread;
    /**
     * The thread loop checks this after each sleep; onDestroy clears it so the loop ends.
     */
    boolean mRunning = true;
	public MusicService()
	{
		super();

	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed for memory,
        // which keeps the notification controls available.
        super.onStartCommand(intent, Service.START_STICKY,startId);
        return Service.START_STICKY;
    }

	@Override
	public void onCreate()
	{
		super.onCreate();

		mBinder = new MusicServiceBinder();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This must run before the flag assignments below, because it is what creates
        // mNotification.
        initRemoteViews();
        // The ongoing and no-clear flags stop the user from swiping the notification away while
        // the service lives.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Any Error thrown while setting the priority is swallowed, so the service still reaches
        // startForeground.
        try
        {
            mNotification.priority = Notification.PRIORITY_MAX;
        }
        catch (Error error) {
        }
        startForeground(mNotificationId, mNotification);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.solo.ACTION_CONTENT_TO_FRONT");
        filter.addAction("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE");
        filter.addAction("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT");
        filter.addAction("com.minelix.solo.ACTION_CONTROL_DELETE");
        filter.addAction("com.minelix.solo.ACTION_CONTROL_VENDER_LOGO");
        registerReceiver(mBroadcastReceiver, filter);
        // A second filter is needed because priority applies per filter. Priority 200 lets this
        // receiver get the ordered restart check before lower-priority receivers, and
        // abortBroadcast then cuts those receivers off.
        IntentFilter filter1 = new IntentFilter();
        filter1.setPriority(200);
        filter1.addAction("com.minelix.solo.order.CheckActivityExist");
        registerReceiver(mBroadcastReceiver, filter1);

        // When run, the loop logs a counter, sleeps 3 seconds, then logs the id, name and state of
        // every thread found from the root group. Exceptions from sleeping or listing are ignored,
        // and the loop exits only after an iteration sees mRunning false.
        mThread = new Thread()
        {
            int count = 0;
            @Override
            public void run()
            {
                while (true)
                {
                    Log.d(TAG, "run count=" + count ++);
                    try
                    {
                        Thread.sleep(3000);
                        Thread threads[] =  findAllThreads();
                        int n = 0;
                        for (Thread t : threads)
                        {
                            Log.d(TAG, "["+n ++ +"]:id="+ t.getId() + "name="+t.getName()+ "state="+ t.getState());
                        }

                    }
                    catch (Exception e)
                    {

                    }

                    if (!mRunning)
                    {
                        break;
                    }
                }
                Log.d(TAG, "thread finished");
            }
        }
        ;
        mThread.setName("my_server_thread");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

        // Passing true removes the foreground notification along with the foreground state.
        stopForeground(true);
        // One call unregisters the receiver for both filters registered in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        mRunning = false;
        mThread = null;
	}

	/**
	 * Returns a snapshot of the live threads in the whole process tree, not just those in the
	 * caller's group.
	 */
	protected Thread[] findAllThreads() {
        ThreadGroup origin = Thread.currentThread().getThreadGroup();
        // walk up to the root thread group
        ThreadGroup top = origin;
        // The walk stops at the group whose parent is null, which is the root.
        while (top != null  &&  top.getParent() != null) {
            top = top.getParent();
        }
        // activeCount is only an estimate, and enumerate silently drops threads that do not fit,
        // so the array is doubled. With 10 active threads the array holds 20; if enumerate returns
        // 12, the result has 12 entries.
        Thread[] threads = new Thread[2*top.activeCount()];
        int n = top.enumerate(threads);

        Thread[] result = new Thread[n];
        System.arraycopy(threads, 0, result, 0, n);

        return result;
    }


	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public class MusicServiceBinder extends Binder
	{  
		/**
		 * Lets a client that bound locally call updateRemoteViews directly on this instance.
		 */
		public MusicService getService()
		{
			return MusicService.this;
		}
	}
	
	/**
	 * Builds the initial plain notification. Tapping it broadcasts ACTION_CONTENT_TO_FRONT, which
	 * the receiver only logs.
	 */
	private void initRemoteViews()
	{
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.minelix.solo.ACTION_CONTENT_TO_FRONT"), 0);
        builder.setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.audio) + " apk").setContentIntent(contentIntent).setOngoing(true);
        mNotification = builder.build();
    }

    /**
     * Rebuilds the whole custom layout on every call and reposts it. It requires onCreate to have
     * set mNotification and mNotificationManager, and a null argument throws on the first field
     * read.
     */
    public void updateRemoteViews(RemoteViewInfo remoteViewInfo)
    {
        // All four use request code 0, but their actions differ, so the system treats them as
        // separate PendingIntents rather than reusing one.
        PendingIntent aboutToPlayIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE"), 0);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT"), 0);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.minelix.solo.ACTION_CONTROL_DELETE"), 0);
        PendingIntent vendorLogoIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.minelix.solo.ACTION_CONTROL_VENDER_LOGO"), 0);
        //创建RemoteViews
        RemoteViews views = new RemoteViews(getPackageName(),R.layout.notify_show_playmusic);

        //为各个点击事件设置PendingIntent
        views.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, aboutToPlayIntent);
        views.setOnClickPendingIntent(R.id.img_notifyNext, nextIntent);
        views.setOnClickPendingIntent(R.id.img_notifyDelete, closeIntent);
        views.setOnClickPendingIntent(R.id.venderLogoView, vendorLogoIntent);
        // A missing or recycled bitmap cannot be drawn, so a bundled icon is used instead, chosen
        // by source type.
        if ((remoteViewInfo.bitmap == null) || remoteViewInfo.bitmap.isRecycled())
        {
            if ((remoteViewInfo.sourceType != null) && (remoteViewInfo.sourceType == "xiami"))
            {
                views.setImageViewResource(R.id.img_notifyIcon, R.drawable.icon_xiami_corner);
            }
            else
            {
                views.setImageViewResource(R.id.img_notifyIcon, R.drawable.icon_music);
            }

        }
        else
        {
            views.setImageViewBitmap(R.id.img_notifyIcon, remoteViewInfo.bitmap);
        }

        if (remoteViewInfo.track != null)
        {
            views.setTextViewText(R.id.txt_notifyMusicName, remoteViewInfo.track);
        }
        else
        {
            views.setTextViewText(R.id.txt_notifyMusicName, null);
        }

        // Builds the subtitle from the artist plus the middle_dot separator, then the album unless
        // the special source type matched. Artist A and album B give A, the separator, then B. A
        // null artist with album B gives just B, and both null give an empty string.
        String mixItem = "";
        if (remoteViewInfo.artist != null)
        {
			mixItem += remoteViewInfo.artist;

            String splitString = getResources().getString(R.string.middle_dot);
            mixItem += splitString;
        }

        // For the matching source type, the vendor logo is shown and the album is left out of the
        // subtitle; every other case hides the logo.
        if ((remoteViewInfo.sourceType != null) && (remoteViewInfo.sourceType == "xiami"))
        {
            views.setImageViewResource(R.id.venderLogoView, R.drawable.icon_xiami_logo);
            views.setViewVisibility(R.id.venderLogoView, View.VISIBLE);
        }
        else
        {
            if (remoteViewInfo.album != null)
            {
                mixItem += remoteViewInfo.album;

                views.setImageViewResource(R.id.venderLogoView, R.drawable.icon_xiami_logo);
                views.setViewVisibility(R.id.venderLogoView, View.GONE);
            }
            else
            {
                views.setImageViewResource(R.id.venderLogoView, R.drawable.icon_xiami_logo);
                views.setViewVisibility(R.id.venderLogoView, View.GONE);
            }
        }

        views.setTextViewText(R.id.txt_notifyNickName, mixItem);

        // Only the playing state shows the pause image; paused, stopped or any other state shows
        // play.
        if (remoteViewInfo.playState == Status.PlayState.MPD_STATE_PLAY)
        {
            views.setImageViewResource(R.id.img_notifyPlayOrPause, R.drawable.sbtn_small_pause);
        }
        else if (remoteViewInfo.playState == Status.PlayState.MPD_STATE_PAUSE)
        {
            views.setImageViewResource(R.id.img_notifyPlayOrPause, R.drawable.sbtn_small_play);
        }
        else
        {
            views.setImageViewResource(R.id.img_notifyPlayOrPause, R.drawable.sbtn_small_play);
        }

        // Setting contentView on the same notification object and notifying with the same id
        // replaces what startForeground posted.
        mNotification.contentView = views;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Handles the actions from both filters registered in onCreate by comparing the action string.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            AppContext appContext = AppContext.getInstance();

            if (intent.getAction().equals("com.minelix.solo.ACTION_CONTENT_TO_FRONT"))
            {
                Log.d(TAG, "receive " + intent.getAction());

            }
            else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_PLAY_PAUSE"))
            {
                Log.d(TAG, "receive " + intent.getAction());
                // In car line-in mode the play/pause tap is ignored; otherwise this branch also
                // does nothing beyond logging.
                if (appContext.mLineinPlay && (appContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car))
                {
                    return;
                }
            }
            else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_PLAY_NEXT"))
            {
                Log.d(TAG, "receive " + intent.getAction());
                if (appContext.mLineinPlay && (appContext.mLineinMode == DeviceIdleInfo.LINEIN_MODE.car))
                {
                    return;
                }
            }
            else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_DELETE"))
            {
                Log.d(TAG, "receive " + intent.getAction());
            }
            else if (intent.getAction().equals("com.minelix.solo.ACTION_CONTROL_VENDER_LOGO"))
            {
                Log.d(TAG, "receive " + intent.getAction());
                // The launch is posted to the handler created with the service, so it runs on the
                // main thread. NEW_TASK is required when starting an activity from a non-activity
                // context.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Uri uri = Uri.parse("http://m.selvanix.com/dl");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browserIntent);
                    }
                });
            }
            else if (intent.getAction().equals("com.minelix.solo.order.CheckActivityExist"))
            {
                Log.d(TAG, "receive " + intent.getAction());

                String restartDirectory = appContext.getRestartRecordDirectory() + File.separator;
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1: January gives 0, which becomes 1 and
                // is formatted as 01.
                String fileName = restartDirectory + String.format("restart_%04d-%02d-%02d-%02d:%02d:%02d:.txt",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
                FileOutputStream fileOutputStream = null;
                try
                {
                    fileOutputStream = new FileOutputStream(fileName);
                    // The file's content is its own path. A write failure is only printed, and the
                    // activity launch below still happens.
                    fileOutputStream.write(fileName.getBytes());
                    fileOutputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Stops the ordered broadcast so lower-priority receivers do not also get it.
                abortBroadcast();
                Intent intent1 = new Intent(context,
                        MainMediaActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        }
    }

}
