package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.ads.FullscreenAdFragment;
import com.melvovio.app.modules.eventlist.EventListFragment;
import com.melvovio.app.modules.splash.SplashFragment;
import com.melvovio.app.utils.DataSync;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home activity. It starts on the splash; once the app's events are loaded ({@link #onEventsLoaded}) it
 * shows the event list when there are several, else the event's home: the menu of the event's modules
 * ({@code launchers} rows, {@link #showLaunchers}), each opening its module's first screen in the content frame.
 */
public class BaseLauncher extends BaseActivity implements LauncherDrawer {

    /**
     * Request code for the sign-in screen, matched in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 415;

    private final List<DbRow> launchers = new ArrayList<>();
    /**
     * Position i of the navigation menu is menuRows entry i. fillMenu fills both together.
     */
    private final List<DbRow> menuRows = new ArrayList<>();
    private List<DbRow> events = new ArrayList<>();
    private DbRow event;
    private boolean recreated; // from a saved state (the device turned): the ad was shown on the first creation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recreated = savedInstanceState != null;
        getNavigationMenu().setOnItemClickListener((parent, view, position, id) -> openModule(menuRows.get(position)));
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Once the last module screen is popped, the home menu shows again.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) showHome();
        });
        getNavigationMenu().setVisibility(View.GONE);
        // On recreation the fragment manager restores the shown fragment, so the splash is added
        // only on the first creation.
        if (savedInstanceState == null) showFragment(new SplashFragment(), false);
        TCApplication.getInstance().loadEvent(() -> {
            // Launchers are set before the events, because selectEvent fills the menu from them.
            showLaunchers(DatabaseHelper.queryRows("launchers", "active != '0'", null, "order_value + 0"));
            onEventsLoaded(DatabaseHelper.queryRows("events", null, null, "order_value + 0"));
            // opened for a tapped push (Navigator.EVENT_TARGET): the event's home, then the screen the push forwards to
            Intent forward = getIntent().getParcelableExtra("forwardIntent");
            // Skipped on recreation, since the forwarded screen was already started the first
            // time.
            if (forward != null && !recreated) startActivity(forward);
        });
    }

    /** The app's events are loaded: the list to pick from when there are several, else the one event's home. */
    public void onEventsLoaded(List<DbRow> events) {
        this.events = events;
        getNavigationMenu().setVisibility(View.GONE);
        // With no events, the splash stays and no event is selected.
        if (events.size() > 1) {
            setTitle(null);
            showFragment(new EventListFragment(), false);
        } else if (events.size() == 1) {
            selectEvent(events.get(0));
        }
    }

    public List<DbRow> getEvents() {
        return events;
    }

    /** The modules ({@code launchers} rows) of the app's events; the menu shows those of the current event. */
    public void showLaunchers(List<DbRow> rows) {
        launchers.clear();
        launchers.addAll(rows);
        reload();
    }

    /** The event to show: its home, after signing in when the event is not public. */
    public void selectEvent(DbRow event) {
        this.event = event;
        // Must come before fillMenu, which keeps only the launchers of
        // Event.getInstance().getId().
        Event.getInstance().setEventId(this, event.get("id"));
        DataSync.syncEvent(getApplicationContext(), event.get("id"));
        fillMenu();
        if (loginRequired() && !UserSession.isLoggedIn(this, event.get("id"))) {
            openLogin(null);
        } else {
            goHome();
            // The ad shows only on the first creation, not after the device turns.
            if (!recreated) showAd();
        }
    }

    /** The event's home has loaded: its full-screen ad, when the event has one ({@code ad} row). */
    private void showAd() {
        DbRow ad = DatabaseHelper.findFirst("ad", "eventid", event.get("id"));
        // A row without an id means the event has no ad.
        if (ad.has("id")) Navigator.open(this, new Intent().putExtra("adid", ad.get("id")), FullscreenAdFragment.class, null);
    }

    private boolean loginRequired() {
        // A missing "permissions" value counts as public. With no event selected, no sign-in is
        // needed.
        return event != null && !"public".equals(event.getString("permissions", "public"));
    }

    public void openLogin(Bundle extras) {
        Intent intent = Login.createIntent(this);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            goHome();
            if (loginRequired()) showAd(); // the home loads only now for an event that needs signing in
        }
    }

    /** Fills the menu anew with the current event's modules and shows home. */
    public void reload() {
        fillMenu();
        if (event != null) goHome();
    }

    private void fillMenu() {
        menuRows.clear();
        List<String> titles = new ArrayList<>();
        for (DbRow launcher : launchers) {
            // Launchers without an eventid appear for every event.
            if (launcher.get("eventid") == null || launcher.get("eventid").equals(Event.getInstance().getId())) {
                menuRows.add(launcher);
                titles.add(launcher.get("title"));
            }
        }
        getNavigationMenu().setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    /** The user signed out: the sign-in screen when the event needs it, else home. */
    public void onLoggedOut(Bundle extras) {
        if (loginRequired()) {
            openLogin(extras);
        } else {
            goHome();
        }
    }

    /** Back to the event's home: the menu of its modules. */
    public void goHome() {
        // Pops every back-stack entry. The content fragment shown without the back stack (splash
        // or event list) is then removed at once, so home is shown over an empty frame.
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getContentFragment() != null) getSupportFragmentManager().beginTransaction().remove(getContentFragment()).commitNow();
        showHome();
    }

    private void showHome() {
        // Uses the event's "name", falling back to its "title".
        setTitle(event == null ? null : event.getString("name", event.get("title")));
        getNavigationMenu().setVisibility(View.VISIBLE);
    }

    /** Opens the module of a menu row on its first screen, in the content frame (back returns home). */
    public void openModule(DbRow launcher) {
        Intent intent = ModuleLauncher.intentFor(launcher);
        String screen = intent.getStringExtra("clazz");
        // Modules whose screen is not in this build are not opened. Without a "clazz" extra, a
        // text naming the module type is checked instead.
        if (!Navigator.isInBuild(this, screen != null ? screen : "module type " + launcher.get("moduletypeid"))) return;
        setTitle(launcher.get("title"));
        // Added to the back stack, so back pops it and the listener in onCreate shows home.
        showFragment(Navigator.createFragment(this, intent), true);
        setFragmentContext();
    }

    @Override
    public void setFragmentContext() {
        getNavigationMenu().setVisibility(View.GONE);
    }
}
