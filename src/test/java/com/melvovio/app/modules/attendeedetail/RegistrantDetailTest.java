/*
 * Drives the registrant detail screen end to end under Robolectric. The test starts the launcher
 * and waits until the navigation menu is filled and registrant 10002's meta values are in the
 * local database. It then opens the detail through Navigator and builds the activity from the
 * intent the launcher started. cellWithText walks the view tree to find a label and climbs to its
 * clickable ancestor, so the assertions can reach and tap rows by their visible text instead of by
 * id.
 */
package com.melvovio.app.modules.attendeedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registrant detail (REGISTRANT_DETAIL): the downloaded registrant's fields and meta values; its e-mail acts. */
@RunWith(RobolectricTestRunner.class)
public class RegistrantDetailTest extends AppTest {

    /**
     * Depth-first search in child order for a TextView whose text equals the string exactly. The
     * match is lifted to the nearest ancestor, or itself, that has a click listener; if none does,
     * the topmost View ancestor is returned. Returns null when nothing below view matches.
     */
    private static View cellWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View cell = view;
            while (!cell.hasOnClickListeners() && cell.getParent() instanceof View) cell = (View) cell.getParent();
            return cell;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cellWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheRegistrantWithMetaValuesAndItsActionsStartIntents() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // A filled menu does not by itself mean the meta values are stored. This wait holds until
        // at least one registrantmetavalue row for registrant 10002 exists, which the meta-value
        // assertion below relies on.
        waitFor(() -> DatabaseHelper.countWhere("registrantmetavalue", "registrantid", "10002") > 0);
        Intent intent = new Intent();
        intent.putExtra("id", "10002");
        Navigator.open(launcher, intent, Navigator.REGISTRANT_DETAIL, "Registrant");
        // Navigator.open only records a started activity on the launcher, so the test takes that
        // intent from the shadow and builds the TCActivity itself.
        TCActivity screen = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        View root = screen.getContentFragment().getView();

        assertTrue(screen.getContentFragment() instanceof AttendeeDetailFragment);
        assertEquals("Eva Claes", ((TextView) root.findViewById(com.dabpumps.d_events.R.id.name)).getText().toString());
        // The subtitle keeps a leading space, so the expected string starts with one.
        assertEquals(" Gentech", ((TextView) root.findViewById(com.dabpumps.d_events.R.id.sub)).getText().toString());
        assertTrue(cellWithText(root, "diet: vegetarian") != null);

        // The row is found by its address text; tapping it must start an intent whose data is the
        // mailto URI of that address.
        cellWithText(root, "eva@gentech.example").performClick();
        assertEquals("mailto:eva@gentech.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
