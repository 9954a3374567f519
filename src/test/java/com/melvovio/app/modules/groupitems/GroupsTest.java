/*
 * Browses group lists opened from the menu. titles reads each list item as an Attendee and
 * collects its title, and tap clicks an item by its title. The test follows each started intent
 * into a new TCActivity, down to an item whose route is checked in the clazz extra.
 */
package com.melvovio.app.modules.groupitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.attendees.AttendeesTest;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Groups (GROUP): browsing the sample event's group tree; an item opens its screen's route. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Every item is cast to Attendee; an item of any other type throws ClassCastException.
        for (int i = 0; i < list.getCount(); i++) titles.add(((Attendee) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    private static void tap(ListView list, String title) {
        // A missing title gives position -1.
        int position = titles(list).indexOf(title);
        // getChildAt counts from the first visible row, so child and position only agree while the
        // list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void sponsorsShowTheirGroupAndItemsOpenTheirRoutes() throws InterruptedException {
        TCActivity partners = AttendeesTest.openFromMenu("Sponsors");
        ListView groups = partners.getContentFragment().getView().findViewById(android.R.id.list);
        assertEquals("[Gold partners]", titles(groups).toString()); // the sponsors' group (Partners), not the event's top groups

        tap(groups, "Gold partners");
        TCActivity gold = AttendeesTest.open(shadowOf(partners).getNextStartedActivity());
        ListView items = gold.getContentFragment().getView().findViewById(android.R.id.list);
        assertTrue(titles(items).containsAll(java.util.Arrays.asList("Data Lab", "Peeters", "Dirk Wouters")));

        tap(items, "Data Lab");
        // The route is read from the clazz extra of the started intent.
        assertEquals(Navigator.EXHIBITOR_DETAIL, shadowOf(gold).getNextStartedActivity().getStringExtra("clazz"));
    }
}
