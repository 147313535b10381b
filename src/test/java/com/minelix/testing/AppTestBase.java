package com.minelix.testing;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the real App with the device stand-in: the phone is on Wi-Fi, the activities that a
 * test starts are closed after it, and the device list leads to the main screen.
 */
public abstract class AppTestBase extends DeviceTestBase {
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();

    @Before
    public void phoneOnWifi() throws Exception {
        Host.connectWifi(RuntimeEnvironment.getApplication(), "HomeNetwork");
    }

    @After
    public void closeActivities() {
        for (ActivityController<? extends Activity> c : mActivities) {
            c.pause().stop().destroy();
        }
        mActivities.clear();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(c);
        return c.get();
    }

    /** the device list, once it shows the stand-in */
    protected Activity deviceList() throws Exception {
        Activity list = start(ConnectOtherDeviceActivity.class, null);
        idleUntil(() -> {
            AdapterView<?> devices = list.findViewById(R.id.list_devices);
            return devices != null && devices.getChildCount() > 0;
        });
        return list;
    }

    /** the device list finds the stand-in; a tap on it opens the main screen */
    protected MainMediaActivity connect() throws Exception {
        Activity list = deviceList();
        AdapterView<?> devices = list.findViewById(R.id.list_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        return start(MainMediaActivity.class, shadowOf(list).getNextStartedActivity());
    }
}
