package com.melvovio.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;

public class TCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(getToolbar());
        showLaunchers();
        TCApplication.getInstance().loadEvent(this::showLaunchers);
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    public ListView getNavigationMenu() {
        return findViewById(R.id.navigation_menu);
    }

    /** The current event's name as title and its active launchers (modules) as the menu. */
    private void showLaunchers() {
        ArrayAdapter<String> titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        String eventId = Event.getInstance().getId();
        if (eventId != null) {
            getSupportActionBar().setTitle(Event.getInstance().getName(this));
            for (DbRow launcher : DatabaseHelper.queryRows("launchers", "eventid = ? AND active != '0'", new String[] { eventId }, "order_value + 0")) {
                titles.add(launcher.get("title"));
            }
        }
        getNavigationMenu().setAdapter(titles);
    }
}
