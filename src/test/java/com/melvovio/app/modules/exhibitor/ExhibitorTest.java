/*
 * Checks the exhibitor screens: the search narrows the list and opens a detail whose call and mail
 * buttons start tel: and mailto: intents. A picker opened for a result lists fewer exhibitors and
 * returns the chosen one's id. Both tests open the Exhibitors menu first, which sets launcher.
 */
package com.melvovio.app.modules.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest extends ModuleTest {

    @Test
    public void searchOpensTheDetailWithItsActions() throws InterruptedException {
        openMenu("Exhibitors");
        ExhibitorSearchFragment list = (ExhibitorSearchFragment) launcher.getContentFragment();
        assertEquals(3, list.getListView().getCount());
        // Calls the listener with the text and its length 4 instead of typing; idling the looper
        // then applies the filter before the count is read.
        new SearchTextListener(list).onTextChanged("acme", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getListView().getCount());

        list.getListView().performItemClick(null, 0, 0);
        // next builds the detail activity from the intent that the item click started.
        TCActivity detail = next(launcher);
        assertEquals("Acme Stands", ((TextView) detail.findViewById(R.id.name)).getText());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.documents)).getChildCount());
        detail.findViewById(R.id.call).performClick();
        assertEquals("tel:+3291234567", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.mail).performClick();
        assertEquals("mailto:info@acme.example", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickerReturnsTheChosenExhibitorsId() throws InterruptedException {
        openMenu("Exhibitors");
        // The picker is opened for a result with request code 7, so its intent is read through
        // getNextStartedActivityForResult.
        Navigator.openForResult(launcher, new Intent().putExtra("eventid", "3001"), ExhibitorListFragment.class.getName(), "Pick", 7);
        TCActivity picker = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        ListView list = ((ExhibitorListFragment) picker.getContentFragment()).getListView();
        // The picker shows 2 entries while the searchable list above starts with 3.
        assertEquals("only exhibitors placed on a floor plan", 2, list.getCount());
        list.performItemClick(null, 0, 0);
        // Clicking the first entry sets RESULT_OK and puts the chosen exhibitor's id in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("11003", shadowOf(picker).getResultIntent().getStringExtra("id"));
    }
}
