package com.melvovio.app.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;

import org.json.JSONObject;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The survey (a launcher with a form): screens, required fields, branching, sticky values, submit. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTest {

    static BaseLauncher openMenu(String title) throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        AdapterView<?> menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        return launcher;
    }

    static Fragment screen(BaseLauncher launcher) {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
    }

    /** The field of the shown screen with the id (waits for the screen to show it). */
    static FormView field(BaseLauncher launcher, String id) throws InterruptedException {
        FormView[] found = new FormView[1];
        waitFor(() -> {
            Fragment screen = screen(launcher);
            ViewGroup fields = screen == null || screen.getView() == null ? null : (ViewGroup) ((ViewGroup) screen.getView()).getChildAt(0);
            for (int i = 0; fields != null && i < fields.getChildCount(); i++) {
                View v = fields.getChildAt(i);
                if (v instanceof FormView && id.equals(((FormView) v).getFieldId())) found[0] = (FormView) v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void choose(FormView field, String option) {
        ArrayList<View> boxes = new ArrayList<>();
        field.findViewsWithText(boxes, option, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) boxes.get(0).getParent().getParent()).performClick();
    }

    @Test
    public void surveyFollowsBranchingBlocksOnRequiredFieldsAndSubmits() throws Exception {
        BaseLauncher launcher = openMenu("Survey");
        FormView name = field(launcher, "7201");
        launcher.findViewById(R.id.bt_next).performClick();
        assertEquals(View.VISIBLE, name.findViewById(R.id.tv_error).getVisibility());
        assertEquals("7201", field(launcher, "7201").getFieldId());

        ((EditText) name.findViewById(R.id.et_input)).setText("Ann Example");
        choose(field(launcher, "7203"), "Yes");
        launcher.findViewById(R.id.bt_next).performClick();
        field(launcher, "7212");
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.bt_submit).getVisibility());

        launcher.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent success = shadowOf(launcher).getNextStartedActivity();
        TCActivity host = Robolectric.buildActivity(TCActivity.class, success).setup().get();
        assertTrue(host.getContentFragment() instanceof FormSuccessFragment);
        assertEquals("Thank you for taking part!", ((TextView) host.findViewById(R.id.tv_form_success)).getText().toString());

        JSONObject sent = server.rows("formsubmissions").get(server.rows("formsubmissions").size() - 1);
        assertEquals("7001", sent.getString("formid"));
        assertTrue(sent.getString("fields").contains("{\"formfieldid\":\"7201\",\"value\":\"Ann+Example\"}"));
        assertEquals("Ann Example", new FormSubmitter().getStickyValue(launcher, "7201"));
    }
}
