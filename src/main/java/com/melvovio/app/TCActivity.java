package com.melvovio.app;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dabpumps.d_events.R;

public class TCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(getToolbar());
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    public ListView getNavigationMenu() {
        return findViewById(R.id.navigation_menu);
    }
}
