package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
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
 * Steps also: "key VOLUME_UP" (a hardware key), "screen" (report now), "mpd status" (a command
 * line sent to the device stand-in's player port, its reply printed), "device stop" and
 * "device start" (the device goes away, comes back). Services the app starts run too; their
 * binders reach the app's bound connections.
 * Start: mvn -B test -Dtest=RunApp [-Drun.steps="wait 5; click btn_x; item list_devices 0; ..."]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final File mScreens = new File("target/screens");
	private int mShot = 0;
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
			case "click":
				find(a[1]).performClick();
				break;
			case "item": {
				AdapterView<?> list = (AdapterView<?>) find(a[1]);
				int pos = Integer.parseInt(a[2]);
				View child = list.getChildAt(pos - list.getFirstVisiblePosition());
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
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
				System.out.println("   device: " + mpd(step.substring(3).trim()));
				return;
			case "screen":
				report("asked");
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
			case "restart":
				// a second start: every activity closes, then the launcher starts again
				for (int i = mStack.size() - 1; i >= 0; i--) {
					mStack.get(i).get().finish();
				}
				settle(1);
				launch();
				return;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
		settle(Double.parseDouble(System.getProperty("run.stepSettle", "3")));
	}

	/** A view by its id name: in the showing dialog first, then in the top activity. */
	private View find(String idName) {
		int id = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = null;
		if (dialog != null && dialog.isShowing()) {
			v = dialog.getWindow().getDecorView().findViewById(id);
		}
		if (v == null) {
			v = top().getWindow().getDecorView().findViewById(id);
		}
		if (v == null) {
			throw new IllegalStateException("no view " + idName + " on " + top().getClass().getName());
		}
		return v;
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	private void startActivity(Intent intent) {
		try {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: mApp.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			if (!mStack.isEmpty() && !top().isFinishing()) {
				mStack.get(mStack.size() - 1).pause().stop();
			}
			System.out.println("== start: " + name);
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (Exception e) {
			System.out.println("== cannot start " + intent + ": " + e);
			e.printStackTrace(System.out);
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
			follow();
		}
	}

	private void follow() {
		Intent next;
		while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && !next.getComponent().getPackageName().equals(mApp.getPackageName())) {
				System.out.println("== outside the app: " + next);
				continue;
			}
			report("before " + next.getComponent());
			startActivity(next);
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == mStack.size() - 1;
				if (wasTop) {
					report("finishing " + c.get().getClass().getSimpleName());
				}
				c.pause().stop().destroy();
				mStack.remove(i);
				System.out.println("== finished: " + c.get().getClass().getName());
				if (wasTop && !mStack.isEmpty()) {
					mStack.get(mStack.size() - 1).start().resume();
				}
			}
		}
		followServices();
		Host.answerPermissions(mStack.isEmpty() ? null : top());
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

	/** Sends one command line to the device stand-in's player port; its reply on one line. */
	private static String mpd(String command) throws Exception {
		try (Socket socket = new Socket(Host.DEVICE, 6600)) {
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			in.readLine();
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
			StringBuilder out = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null && !line.equals("OK") && !line.startsWith("ACK")) {
				out.append(line).append("; ");
			}
			return out + (line == null ? "" : line);
		}
	}

	/** Saves PNGs of the top activity and a showing dialog, prints fragments and visible texts. */
	private void report(String why) {
		if (mStack.isEmpty()) {
			return;
		}
		Activity a = top();
		String name = a.getClass().getSimpleName();
		System.out.println("== screen (" + why + "): " + a.getClass().getName());
		if (a instanceof FragmentActivity) {
			printFragments(((FragmentActivity) a).getSupportFragmentManager().getFragments(), "   ");
		}
		shot(a.getWindow().getDecorView(), name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			shot(dialog.getWindow().getDecorView(), name + "-dialog");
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

	private void collectTexts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static void main(String[] args) {
		Result r = new JUnitCore().run(RunApp.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
