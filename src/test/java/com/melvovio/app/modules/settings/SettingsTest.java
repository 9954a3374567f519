package com.melvovio.app.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' per-event push switches and the device requirements pager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private BaseLauncher start() throws Exception {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        return launcher;
    }

    @Test
    public void pushSwitchesTurnAnEventsPushOffOnTheServer() throws Exception {
        BaseLauncher launcher = start();
        DatabaseHelper.deleteAllRows("pushtoken"); // the server's choices of an earlier run came with the event
        ContentValues token = new ContentValues();
        token.put("id", "PT2");
        token.put("eventid", "3001");
        token.put("token", "device-token");
        token.put("enabled", "1");
        DatabaseHelper.insertRow("pushtoken", token);
        TCActivity screen = Robolectric.buildActivity(TCActivity.class, Navigator.intentFor(launcher, new Intent(), Navigator.PUSH_SETTINGS, "Push")).setup().get();
        ListView list = screen.getContentFragment().getView().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Melvovio Expo 2026", ((TextView) row.findViewById(R.id.text)).getText().toString());
        SwitchCompat push = row.findViewById(R.id.switchView);
        assertTrue(push.isChecked());
        push.setChecked(false);
        waitFor(() -> DatabaseHelper.findFirst("pushtoken", "id", "PT2").get("enabled").equals("0"));
        assertTrue(server.rows("pushtoken").stream().anyMatch(t -> t.optString("id").equals("PT2") && t.optString("isdisabled").equals("1")));
    }

    @Test
    public void aModuleNeedingBluetoothAsksToTurnItOn() throws Exception {
        BaseLauncher launcher = start();
        ContentValues needs = new ContentValues();
        needs.put("bluetoothrequired", "1");
        DatabaseHelper.updateWhere("launchers", needs, "id = '6001'");
        PermissionPagerFragment.launchSettingsIfNeeded(launcher, "3001");
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.DEVICE_SETTINGS, next.getStringExtra("clazz"));
        TCActivity screen = Robolectric.buildActivity(TCActivity.class, next).setup().get();
        View root = screen.getContentFragment().getView();
        assertEquals(View.GONE, root.findViewById(R.id.pager).getVisibility());
        androidx.viewpager.widget.ViewPager pages = root.findViewById(R.id.viewerpager);
        assertEquals(1, pages.getAdapter().getCount());
        pages.getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
