package standin.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's broadcast delivery for runs (host code, not app code): as on Android, a broadcast
 * reaches a receiver only while it is registered. Robolectric picks the receivers when the
 * broadcast is sent and calls them later, also one that a page unregistered in between (a page
 * the menu replaces, in its onPause).
 */
@Implements(BroadcastReceiver.class)
public class HostBroadcasts extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver mReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == mReceiver) {
				super.onReceive(context, intent, abort);
				return;
			}
		}
	}
}
