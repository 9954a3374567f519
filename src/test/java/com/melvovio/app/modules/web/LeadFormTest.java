/*
 * Tests the lead form screen opened through Navigator with a form id and a scanned code. A submit
 * with the required company empty must send nothing. After the company is typed, a second submit
 * must reach the server with the lead code, the form id and the typed value. It must also leave no
 * local formsubmission row and finish the screen. type finds a field by its label text.
 */
package com.melvovio.app.modules.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.forms.FormField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The legacy lead form (web/FormFragment, module 99): opened with a scanned lead's code, sent by ContextHost. */
@RunWith(RobolectricTestRunner.class)
public class LeadFormTest extends AppTest {

    /**
     * Finds views showing the label and takes the first; an unknown label fails with an exception.
     * It walks up the parents to the enclosing FormField and types into that field's edittext.
     */
    private static void type(View form, String label, String text) {
        ArrayList<View> found = new ArrayList<>();
        form.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ViewParent field = found.get(0).getParent();
        while (!(field instanceof FormField)) field = field.getParent();
        ((EditText) ((View) field).findViewById(R.id.edittext)).setText(text);
    }

    @Test
    public void theLeadFormOpensWithTheScannedCodeAndIsSentWithLeadformSubmit() throws Exception {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        Navigator.open(launcher, new Intent().putExtra("formid", "7002").putExtra("barcode", "REG10002"), FormFragment.class, "Lead form");
        TCActivity host = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        View form = host.getContentFragment().getView();
        // Counted before the test, because the server list may already hold rows; later checks are
        // relative to this number.
        int sent = server.rows("formsubmissions").size();

        form.findViewById(R.id.submit).performClick(); // the required company is empty
        assertEquals(sent, server.rows("formsubmissions").size());
        type(form, "Company", "Acme");
        form.findViewById(R.id.submit).performClick(); // "Send a brochure" is not required: left unticked
        // Waits for the new server row and for the local formsubmission table to be empty, so the
        // submission has left the device's queue.
        waitFor(() -> server.rows("formsubmissions").size() == sent + 1 && DatabaseHelper.countRows("formsubmission") == 0);
        // Index sent is the row this test added.
        JSONObject submission = server.rows("formsubmissions").get(sent);
        assertEquals("REG10002", submission.getString("leadcode"));
        assertEquals("7002", submission.getString("formid"));
        assertTrue(submission.getString("fields"), submission.getString("fields").contains("Acme"));
        assertTrue(host.isFinishing());
    }
}
