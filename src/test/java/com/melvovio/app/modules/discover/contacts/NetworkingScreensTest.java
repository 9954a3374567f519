package com.melvovio.app.modules.discover.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The networking screens from the app's start: the contacts panel (menu entry Networking), discover, requests, contact detail. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingScreensTest extends AppTest {

    private BaseLauncher launcher;

    /** The signed-in sample user opens Networking from the home menu: the panel lists the contacts. */
    private ContactsPanel openPanel() throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        ListView menu = launcher.getNavigationMenu();
        waitFor(() -> menu.getCount() > 0);
        UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Networking".equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
        }
        waitFor(() -> launcher.getContentFragment() instanceof ContactsPanel);
        ContactsPanel panel = (ContactsPanel) launcher.getContentFragment();
        waitFor(() -> cellCount(panel.getView().findViewById(R.id.recyclerViewMyContact)) > 0);
        return panel;
    }

    /** Waits with the clock going on (animations, delayed posts). */
    private static void waitWithTime(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int cellCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The cell of the contact named {@code name} in a laid-out list. */
    private static View cell(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvContactName);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void discoveredPeopleAppearAndAreSentARequest() throws Exception {
        ContactsPanel panel = openPanel();
        View view = panel.getView();
        assertEquals("1", ((TextView) view.findViewById(R.id.tvContactRequestCount)).getText().toString());
        SlidingUpPanelLayout sliding = view.findViewById(R.id.slidingLayout);
        view.findViewById(R.id.discoverButton).performClick();
        waitWithTime(() -> {
            sliding.computeScroll();
            return launcher.getContentFragment() instanceof DiscoveredContactsFragment;
        });
        RecyclerView discovered = launcher.getContentFragment().getView().findViewById(R.id.recyclerViewDiscoveredContact);
        waitFor(() -> cellCount(discovered) == 3);
        try {
            cell(discovered, "Frank Goossens").findViewById(R.id.btnContactStatus).performClick();
            waitFor(() -> server.rows("contactrequests").stream().anyMatch(r -> r.optString("fromid").equals("10001") && r.optString("toid").equals("10003")));
            waitFor(() -> "networking_label_request_sent".contentEquals(((TextView) cell(discovered, "Frank Goossens").findViewById(R.id.btnContactStatus)).getText()));
        } finally {
            server.rows("contactrequests").removeIf(r -> r.optString("fromid").equals("10001") && r.optString("toid").equals("10003"));
        }
    }
}
