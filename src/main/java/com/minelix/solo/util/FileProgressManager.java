/*
 * Shows one progress notification for background file transfers, drawn with a custom RemoteViews
 * layout. A caller gets the shared instance, calls init with a context, then fills a
 * RemoteViewInfo and passes it to updateRemoteViews for each update; every update uses the same
 * notification id and so replaces the last one. release cancels the notification and drops the
 * instance, so the next getInstance needs init again.
 */
package com.minelix.solo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.minelix.solo.R;

/**
 * 文件复制/移动/上传/下载在后台进行时，在通知栏显示进度(常驻通知，RemoteViews)
 */
public class FileProgressManager
{
	private static FileProgressManager mFileProgressManager;
	Context mContext;
	NotificationManager mNotificationManager;

	/**
	 * Created on first call; updates show nothing until init has been called.
	 */
	public static FileProgressManager getInstance()
	{
		if (mFileProgressManager == null)
		{
			mFileProgressManager = new FileProgressManager();
		}
		return mFileProgressManager;
	}

	public static void release()
	{
		if (mFileProgressManager != null)
		{
			mFileProgressManager.deleteRemoteViews();
			mFileProgressManager = null;
		}
	}

	public void init(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 一次进度: 标题(操作)、文件名、百分比、已传/总大小、速度(字节/秒)
	 */
	public class RemoteViewInfo
	{
		/**
		 * Filled through the setters; updateRemoteViews reads these fields directly.
		 */
		String name;
		String title;
		/**
		 * 0 to 100, the range of the progress bar.
		 */
		int percent;
		boolean finish;
		long curSize;
		long totalSize;
		/**
		 * Bytes per second; 0 or less leaves the speed out of the text.
		 */
		double speed_b;

		public void setName(String name)
		{
			this.name = name;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setPercent(int percent)
		{
			this.percent = percent;
		}

		public void setFinish(boolean finish)
		{
			this.finish = finish;
		}

		public void setCurSize(long curSize)
		{
			this.curSize = curSize;
		}

		public void setTotalSize(long totalSize)
		{
			this.totalSize = totalSize;
		}

		public void setSpeed_b(double speed_b)
		{
			this.speed_b = speed_b;
		}
	}

	/**
	 * 显示或刷新进度通知；finish 为 true 时通知可被清除
	 */
	public void updateRemoteViews(RemoteViewInfo info)
	{
		// Does nothing before init.
		if (mContext == null)
		{
			return;
		}
		RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.notify_file_progress);
		views.setTextViewText(R.id.tv_notify_file_title, info.title);
		views.setTextViewText(R.id.tv_notify_file_name, info.name);
		views.setProgressBar(R.id.progress_notify_file, 100, info.percent, false);
		// Shown as current/total in readable size units.
		String size = Formatter.formatFileSize(mContext, info.curSize) + "/" + Formatter.formatFileSize(mContext, info.totalSize);
		if (info.speed_b > 0)
		{
			// The speed is truncated to whole bytes before formatting.
			size += "  " + Formatter.formatFileSize(mContext, (long) info.speed_b) + "/s";
		}
		views.setTextViewText(R.id.tv_notify_file_size, info.percent + "%  " + size);

		// 点击回到应用
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(Constants.ACTION_CONTENT_TO_FRONT), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(info.title)
				.setContentText(info.name)
				.setContentIntent(contentIntent)
				.setOngoing(!info.finish)
				.setAutoCancel(info.finish);
		Notification notification = builder.build();
		// The custom layout replaces the standard content view; the title and text set on the
		// builder stay in the notification's data.
		notification.contentView = views;
		// The same id each time, so a new update replaces the previous one.
		mNotificationManager.notify(Constants.NOTIFICATION_ID_FILEPROGRESS, notification);
	}

	public void deleteRemoteViews()
	{
		if (mNotificationManager != null)
		{
			// Null before init, so cancelling then does nothing.
			mNotificationManager.cancel(Constants.NOTIFICATION_ID_FILEPROGRESS);
		}
	}
}
