package standin.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.device.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run (not app code): the phone is the Robolectric environment. Starts the
 * stand-ins, sets the phone's Wi-Fi state, starts the manifest's launcher activity, follows each
 * activity the app starts, keeps the main looper running in step with real time, answers
 * permission requests as the user would, carries out the user's steps given in run.steps, and
 * after each step saves a PNG of every screen under target/screens and prints the activity, its
 * fragments and the visible texts.
 * Steps also: "key VOLUME_UP" (a hardware key), "screen" or "shot" (report now), "mpd status" (a command
 * line sent to the device stand-in's player port, its reply printed), "device stop" and
 * "device start" (the device goes away, comes back). Services the app starts run too; their
 * binders reach the app's bound connections.
 * Start: mvn -B test -Dtest=RunApp [-Drun.steps="wait 5; click btn_x; item list_devices 0; ..."]
 * Host steps: "apscan SSID,SSID,..." (the networks the phone sees), "hotspot on|off", "shot" (a
 * screenshot now), "phone add FILE" (a music file copied onto the phone's Music folder),
 * "source linein|dlna|airplay|none" (the device's source changes under the app).
 * Gestures: "item LIST POSITION" taps a row of any list (a ListView, GridView, RecyclerView, the
 * horizontal list or a pull-to-refresh list; a row of a list that takes no row clicks gets a finger
 * on its middle), "drag ID DX DY" drags a finger from the middle of a
 * view by DX, DY dp (a pull-to-refresh list pulled down reloads), "seek ID VALUE" drags a seek
 * bar's thumb to VALUE, "ime ID" presses the keyboard's action key (search, done...) on a text field.
 * "click ID N" clicks the Nth (from 0) of the showing views with that id (a row's own button);
 * "click" and "item" tap no view (or row) that is not shown or not enabled, and say so.
 * "notification [ID]" taps the app's music notification in the status bar: its body, or the view
 * ID of its layout (the pending intent the app set on it is sent).
 * Views are looked up in the topmost window first (a popup, a dialog, then the activity), among
 * those showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {HostWifi.class, HostMediaStore.Scanner.class, HostGeocoder.class, HostBroadcasts.class, HostNotifications.class, RunApp.Tasks.class})
public class RunApp {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	/** activities below the top, already paused and stopped */
	private final List<ActivityController<? extends Activity>> mStopped = new ArrayList<>();
	private final File mScreens = new File("target/screens");
	private int mShot = 0;
	private int mToasts = 0;
	/** the view last dragged: its scroll goes on as frames would draw it (a pager settles on its page) */
	private View mDragged;
	/** activities started for a result, with the intent that started them */
	private final Map<Activity, Intent> mForResult = new HashMap<>();
	private Application mApp;
	private Host mHost;
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private final Set<ServiceConnection> mServed = new HashSet<>();

	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mHost = Host.start(mApp);
		try {
			mScreens.mkdirs();
			launch();
			String steps = System.getProperty("run.steps", "");
			if (!steps.trim().isEmpty()) {
				report("started");
			}
			for (String step : steps.split(";")) {
				step = step.trim();
				if (!step.isEmpty()) {
					doStep(step);
				}
			}
			settle(Double.parseDouble(System.getProperty("run.settle", "6")));
			report("end");
		} finally {
			mHost.stop();
		}
	}

	private void launch() {
		Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		startActivity(intent);
		settle(Double.parseDouble(System.getProperty("run.settle", "6")));
	}

	private void doStep(String step) throws Exception {
		System.out.println("== step: " + step);
		String[] a = step.split("\\s+", 3);
		Activity top = mStack.isEmpty() ? null : top();
		switch (a[0]) {
			case "wait":
				settle(Double.parseDouble(a[1]));
				return;
			case "click": {
				// "click ID N": the Nth (from 0) of the views showing with that id, as a row's own button
				View v = find(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
				if (tappable(v, a[1])) {
					v.performClick();
				}
				break;
			}
			case "item": {
				View list = find(a[1], 0);
				if (tappable(list, a[1])) {
					tapItem(list, Integer.parseInt(a[2]));
				}
				break;
			}
			case "notification": {
				// the user pulls the status bar down and taps the music notification: its body, or a view of its layout
				Notification n = ((HostNotifications) Shadow.extract(mApp.getSystemService(NotificationManager.class))).music();
				if (n == null) {
					System.out.println("   (no music notification)");
				} else if (a.length < 2) {
					n.contentIntent.send();
				} else {
					View v = n.contentView.apply(mApp, new FrameLayout(mApp)).findViewById(mApp.getResources().getIdentifier(a[1], "id", mApp.getPackageName()));
					if (v == null) {
						System.out.println("   (no view " + a[1] + " in the notification)");
					} else if (tappable(v, a[1])) {
						v.performClick(); // the pending intent the app set on it is sent, as the status bar sends it
					}
				}
				break;
			}
			case "drag": {
				View v = find(a[1]);
				mDragged = v;
				float density = v.getResources().getDisplayMetrics().density;
				drag(v, v.getWidth() / 2f, v.getHeight() / 2f,
						Float.parseFloat(a[2].split("\\s+")[0]) * density, Float.parseFloat(a[2].split("\\s+")[1]) * density);
				break;
			}
			case "seek": {
				// the thumb is dragged from where it is to the value
				AbsSeekBar bar = (AbsSeekBar) find(a[1]);
				float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
				float from = bar.getPaddingLeft() + track * (bar.getProgress() - bar.getMin()) / (bar.getMax() - bar.getMin());
				float to = bar.getPaddingLeft() + track * (Integer.parseInt(a[2]) - bar.getMin()) / (bar.getMax() - bar.getMin());
				drag(bar, from, bar.getHeight() / 2f, to - from, 0);
				break;
			}
			case "ime": {
				// the keyboard's action key: the action the field asks for, "done" when it names none
				TextView field = (TextView) find(a[1]);
				int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
				field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
				break;
			}
			case "key": {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				settle(0.5);
				return;
			}
			case "mpd":
				System.out.println("   device: " + String.join("; ", Host.mpd(step.substring(3).trim())));
				return;
			case "bcs":
				System.out.println("   device: " + Host.bcs(step.substring(3).trim()));
				return;
			case "device":
				if (a[1].equals("stop")) {
					mHost.mDevice.stop();
				} else {
					mHost.mDevice = new DeviceStandIn(new File(System.getProperty("run.musicDir", "target/device-music")), Host.DEVICE).start();
				}
				break;
			case "type":
				((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
				break;
			case "back":
				top.onBackPressed();
				break;
			case "apscan":
				// the networks the phone sees from now on
				HostWifi.scan(mApp, a[1].split(","));
				break;
			case "shot":
			case "screen":
				// a screenshot of what is showing now
				report("shot");
				return;
			case "source":
				// the device's source changes under the app: linein, dlna, airplay or none
				mHost.mDevice.source(a[1]);
				break;
			case "hotspot":
				// the user turns the phone's hotspot on or off in the system settings
				HostWifi.hotspot(mApp, a[1].equals("on"));
				break;
			case "phone":
				// "phone add FILE": the user copies a music file onto the phone's Music folder
				System.out.println("   phone: added " + HostMediaStore.add(new File(a[2]), "Music"));
				break;
			case "restart":
				// a second start: every activity closes, then the launcher starts again
				for (int i = mStack.size() - 1; i >= 0; i--) {
					mStack.get(i).get().finish();
				}
				settle(1);
				launch();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
		settle(Double.parseDouble(System.getProperty("run.stepSettle", "3")));
		report("after " + step);
	}

	/**
	 * A view by its id name: the first one showing, in the topmost window first (a popup, a
	 * dialog, then the top activity); else one that the top activity holds but does not show.
	 */
	private View find(String idName) {
		View v = find(idName, 0);
		if (v == null) {
			throw new IllegalStateException("no view " + idName + " on " + top().getClass().getName());
		}
		return v;
	}

	/** The Nth showing view with that id, else the first that the top activity holds, else null. */
	private View find(String idName, int n) {
		int id = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
		for (View root : windows()) {
			List<View> found = new ArrayList<>();
			showing(root, id, found);
			if (found.size() > n) {
				return found.get(n);
			}
		}
		View v = top().getWindow().getDecorView().findViewById(id);
		if (v != null) {
			System.out.println("   (" + idName + " is not showing)");
		}
		return v;
	}

	private static void showing(View v, int id, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v.getGlobalVisibleRect(new Rect())) {
			found.add(v); // on the screen (not a pager's page beside the current one)
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				showing(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** The showing windows of the app above the activities below the top one, the topmost first. */
	private List<View> windows() {
		List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
		Collections.reverse(roots);
		List<View> out = new ArrayList<>();
		for (View root : roots) {
			boolean below = false;
			for (ActivityController<? extends Activity> c : mStack) {
				below |= c.get() != top() && c.get().getWindow().peekDecorView() == root;
			}
			if (!below && root.isShown() && root.getWidth() > 0) {
				out.add(root);
			}
		}
		return out;
	}

	/** A view a finger can tap: there, shown and enabled; else the step says so and taps nothing. */
	private static boolean tappable(View v, String name) {
		if (v == null) {
			System.out.println("   (" + name + " is not there: not tapped)");
			return false;
		}
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				System.out.println("   (" + name + " is not shown: not tapped)");
				return false;
			}
		}
		if (!v.isEnabled()) {
			System.out.println("   (" + name + " is not enabled: not tapped)");
			return false;
		}
		return true;
	}

	/** A tap on a list's row, as a user taps it: scrolled into view first. */
	private void tapItem(View v, int pos) {
		if (v instanceof PullToRefreshBase) {
			v = ((PullToRefreshBase<?>) v).getRefreshableView();
		}
		if (v instanceof RecyclerView) {
			RecyclerView list = (RecyclerView) v;
			list.scrollToPosition(pos);
			settle(0.3);
			RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
			if (tappable(row == null ? null : row.itemView, "row " + pos)) {
				row.itemView.performClick();
			}
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		boolean touch = list.getOnItemClickListener() == null;
		if (list instanceof AbsListView && (touch || pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())) {
			list.setSelection(pos);
			settle(0.3);
		}
		View child = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (!tappable(child, "row " + pos)) {
			return;
		}
		if (touch) {
			// a list that takes no row clicks: the finger lands on the row's own views (the row scrolled to the top)
			drag(child, child.getWidth() / 2f, child.getHeight() / 2f, 0, 0);
			return;
		}
		list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
	}

	/** A finger put down at x, y of the view, moved by dx, dy in steps, and lifted. */
	private void drag(View v, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		x += at[0];
		y += at[1];
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			settle(0.02);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	private boolean startActivity(Intent intent) {
		try {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: mApp.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			if (!mStack.isEmpty() && !top().isFinishing()) {
				mStack.get(mStack.size() - 1).pause().stop();
				mStopped.add(mStack.get(mStack.size() - 1));
			}
			System.out.println("== start: " + name);
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			return true;
		} catch (Exception e) {
			System.out.println("== cannot start " + intent + ": " + e);
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Runs the main looper for the given seconds of real time, following the app's activities. */
	private void settle(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (mDragged != null) {
				// a phone draws a frame here, which moves a scrolling view on; nothing draws here
				mDragged.computeScroll();
			}
			follow();
		}
	}

	private void follow() {
		Intent next;
		while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
			// the same start in the list that keeps request codes
			ShadowActivity.IntentForResult started = mStack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
			int requestCode = started != null ? started.requestCode : -1;
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				continue; // the system's permission question: Host.answerPermissions answers it
			}
			if (!inApp(next)) {
				System.out.println("== outside the app: " + next + (next.getData() != null ? " " + next.getData() : ""));
				if (requestCode >= 0) {
					// the user looks at the outside page and comes back without a change
					System.out.println("== back from outside the app: result canceled, request " + requestCode);
					shadowOf(top()).receiveResult(next, Activity.RESULT_CANCELED, null);
				}
				continue;
			}
			report("before " + next.getComponent());
			if (startActivity(next) && requestCode >= 0) {
				mForResult.put(top(), next);
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == mStack.size() - 1;
				if (wasTop) {
					report("finishing " + c.get().getClass().getSimpleName());
				}
				if (!mStopped.remove(c)) {
					c.pause().stop();
				}
				c.destroy();
				mStack.remove(i);
				System.out.println("== finished: " + c.get().getClass().getName());
				Intent request = mForResult.remove(c.get());
				if (request != null && i > 0) {
					// the result goes back to the activity that asked for it
					shadowOf(mStack.get(i - 1).get()).receiveResult(request,
							shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (wasTop && !mStack.isEmpty()) {
					if (mStopped.remove(mStack.get(mStack.size() - 1))) {
						mStack.get(mStack.size() - 1).start().resume();
					}
				}
			}
		}
		if (ShadowToast.shownToastCount() > mToasts) {
			mToasts = ShadowToast.shownToastCount();
			Toast toast = ShadowToast.getLatestToast();
			StringBuilder texts = new StringBuilder();
			if (toast.getView() != null) {
				collectTexts(toast.getView(), texts);
			} else {
				texts.append('[').append(ShadowToast.getTextOfLatestToast()).append(']');
			}
			System.out.println("== toast: " + texts);
		}
		followServices();
		Host.answerPermissions(mStack.isEmpty() ? null : top());
	}

	/** An activity of this app (an intent that only other apps or the system answer is not). */
	private boolean inApp(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getPackageName().equals(mApp.getPackageName());
		}
		ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo.packageName.equals(mApp.getPackageName());
	}

	/** Runs the services the app starts (their binders go to its new bound connections), stops them. */
	private void followServices() {
		Intent s;
		while ((s = shadowOf(mApp).getNextStartedService()) != null) {
			String name = s.getComponent().getClassName();
			ServiceController<? extends Service> c = mServices.get(name);
			try {
				if (c == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					c = Robolectric.buildService(cls, s).create();
					mServices.put(name, c);
					System.out.println("== service started: " + name);
				}
				c.startCommand(0, 1);
				IBinder binder = c.get().onBind(s);
				for (ServiceConnection conn : shadowOf(mApp).getBoundServiceConnections()) {
					if (mServed.add(conn)) {
						conn.onServiceConnected(s.getComponent(), binder);
					}
				}
			} catch (Exception e) {
				System.out.println("== cannot start service " + s + ": " + e);
			}
		}
		while ((s = shadowOf(mApp).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = mServices.remove(s.getComponent().getClassName());
			if (c != null) {
				c.destroy();
				System.out.println("== service stopped: " + s.getComponent().getClassName());
			}
		}
		mServed.removeAll(shadowOf(mApp).getUnboundServiceConnections());
	}

	/** Saves PNGs of the top activity and a showing dialog, prints fragments and visible texts. */
	private void report(String why) {
		if (mStack.isEmpty()) {
			System.out.println("== screen (" + why + "): none, the app has closed");
			return;
		}
		Activity a = top();
		String name = a.getClass().getSimpleName();
		System.out.println("== screen (" + why + "): " + a.getClass().getName());
		if (a instanceof FragmentActivity) {
			printFragments(((FragmentActivity) a).getSupportFragmentManager().getFragments(), "   ");
		}
		ViewGroup content = a.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() == 0) {
			System.out.println("   (the activity sets no content view: nothing to show)");
		} else {
			shot(a.getWindow().getDecorView(), name);
		}
		// the dialogs and popups above it, the lowest first
		List<View> above = windows();
		Collections.reverse(above);
		for (View root : above) {
			if (root != a.getWindow().peekDecorView()) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				boolean isDialog = dialog != null && dialog.getWindow().peekDecorView() == root;
				System.out.println(isDialog ? "   dialog:" : "   popup:");
				shot(root, name + (isDialog ? "-dialog" : "-popup"));
			}
		}
	}

	private void printFragments(List<Fragment> fragments, String indent) {
		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				System.out.println(indent + "fragment " + f.getClass().getName() + (f.isHidden() ? " (hidden)" : ""));
				printFragments(f.getChildFragmentManager().getFragments(), indent + "  ");
			}
		}
	}

	private void shot(View root, String name) {
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("   texts: " + texts);
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(mScreens, String.format("%02d-%s.png", ++mShot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			System.out.println("   screenshot: " + file);
		} catch (Exception e) {
			System.out.println("   screenshot failed: " + e);
		}
	}

	static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText().toString().trim().replace("\n", " / ")).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The system's side of the app moving its task to the front (a tap on its notification's body does). */
	@Implements(ActivityManager.class)
	public static class Tasks extends ShadowActivityManager {
		@Implementation
		protected void moveTaskToFront(int taskId, int flags, Bundle options) {
			System.out.println("== the app's task to the front");
		}
	}

	public static void main(String[] args) {
		Result r = new JUnitCore().run(RunApp.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
