package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.melvovio.app.views.NavigationMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

/** The app's activity: toolbar, navigation menu and a content frame that hosts the screen (fragment) its
 *  intent names in the {@code clazz} extra, with the intent's extras as the fragment's arguments. */
public class TCActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(getToolbar());
        // Only an intent naming a screen gets one shown, and for it the navigation menu is hidden.
        if (getIntent().hasExtra("clazz")) {
            getNavigationMenu().setVisibility(View.GONE);
            setTitle(getIntent().getStringExtra("title"));
            // On recreation the fragment manager restores the shown fragment, so a new one is made
            // only on first start; it is kept off the back stack, so back leaves the activity.
            if (savedInstanceState == null) showFragment(Navigator.createFragment(this, getIntent()), false);
        }
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    public NavigationMenu getNavigationMenu() {
        return findViewById(R.id.navigation_menu);
    }

    /** Shows {@code fragment} in the content frame; with {@code addToBackStack}, back returns to the screen before. */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A toolbar action that would show by its icon alone shows its title beside the icon, and acts as the icon does. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Skips items that are not shown in the toolbar, that lack an icon or a title, or that
            // already have an action view; the last check keeps repeated prepares from replacing
            // the view.
            if (!(item instanceof MenuItemImpl) || !((MenuItemImpl) item).requestsActionButton() && !((MenuItemImpl) item).requiresActionButton()
                    || item.getIcon() == null || TextUtils.isEmpty(item.getTitle()) || item.getActionView() != null) continue;
            TextView action = new TextView(this);
            action.setText(item.getTitle());
            action.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            action.setTextColor(LocalizedText.getInt("navigationColor"));
            action.setCompoundDrawablePadding(ViewHelper.toPx(4));
            action.setGravity(Gravity.CENTER_VERTICAL);
            action.setPadding(ViewHelper.toPx(8), 0, ViewHelper.toPx(8), 0);
            // Routes the tap through the menu so it reaches onOptionsItemSelected as a plain tap
            // would.
            action.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
            item.setActionView(action);
        }
        return show;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getContentFragment();
        // A BaseFragment that returns true has handled back; anything else gets the default (pop
        // the back stack or finish).
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) super.onBackPressed();
    }

    /** Results of screens opened with the activity's own request codes reach the screen it shows. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getContentFragment();
        // Codes sent from a fragment carry its index above the low 16 bits: 0x00010001 >> 16 is 1
        // and is skipped, while 5 >> 16 is 0 and reaches the content fragment.
        if ((requestCode >> 16) == 0 && fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }
}
