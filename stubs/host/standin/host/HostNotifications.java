package standin.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The phone's status bar for runs (not app code): Robolectric's NotificationManager shadow that
 * also prints each progress notification the app posts (title, text, progress) and its removal,
 * as a user sees them come and go, and the texts of the music notification (the one the app's
 * foreground service keeps up, with its own layout) each time the app posts it.
 * Used through @Config(shadows = HostNotifications.class).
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
		} else if (isMusic(notification)) {
			StringBuilder texts = new StringBuilder();
			RunApp.collectTexts(notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())), texts);
			System.out.println("== notification " + id + ": " + texts);
		}
	}

	@Override
	@Implementation
	protected void cancel(String tag, int id) {
		if (getNotification(tag, id) != null && (hasProgress(getNotification(tag, id)) || isMusic(getNotification(tag, id)))) {
			System.out.println("== notification " + id + " removed");
		}
		super.cancel(tag, id);
	}

	/** The music notification showing in the status bar, or null. */
	Notification music() {
		for (Notification n : getAllNotifications()) {
			if (isMusic(n)) {
				return n;
			}
		}
		return null;
	}

	private static boolean isMusic(Notification notification) {
		return notification.contentView != null && (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0;
	}

	private static boolean hasProgress(Notification notification) {
		return notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0;
	}
}
