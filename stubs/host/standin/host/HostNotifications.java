package standin.host;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The phone's status bar for runs (not app code): Robolectric's NotificationManager shadow that
 * also prints each progress notification the app posts (title, text, progress) and its removal,
 * as a user sees them come and go. Used through @Config(shadows = HostNotifications.class).
 */
@Implements(NotificationManager.class)
public class HostNotifications extends ShadowNotificationManager {
	@Override
	@Implementation
	protected void notify(String tag, int id, Notification notification) {
		super.notify(tag, id, notification);
		if (hasProgress(notification)) {
			System.out.println("== notification " + id + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " (progress "
					+ (notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? "unknown"
					: notification.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX)) + ")");
		}
	}

	@Override
	@Implementation
	protected void cancel(String tag, int id) {
		if (getNotification(tag, id) != null && hasProgress(getNotification(tag, id))) {
			System.out.println("== notification " + id + " removed");
		}
		super.cancel(tag, id);
	}

	private static boolean hasProgress(Notification notification) {
		return notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0;
	}
}
