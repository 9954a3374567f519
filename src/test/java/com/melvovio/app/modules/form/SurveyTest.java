/*
 * Drives the survey form end to end under Robolectric. openMenu starts a launcher and clicks a
 * menu entry by its title. field polls the form-screen fragment until a FormView with the wanted
 * id shows up, and choose clicks an option by its content description. The tests walk the screens
 * with the next button and check that an empty field shows its error and keeps the screen. They
 * then submit and compare the server's formsubmissions rows and the local formsubmissionV1 table.
 * fillSurvey leaves a launcher on the last screen and is shared by the picture and offline tests.
 */
package com.melvovio.app.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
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
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.melvovio.app.shadows.ShadowContentUriImageView;

/** The survey (a launcher with a form): screens, required fields, branching, sticky values, submit. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTest {

    /**
     * Builds and sets up a new launcher on every call and waits until its navigation menu has
     * entries. It then clicks each item whose string form equals the title. With no match nothing
     * is clicked and the launcher is returned as it is.
     */
    static BaseLauncher openMenu(String title) throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        AdapterView<?> menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // The loop does not stop at a match, so duplicate titles would each be clicked; the
            // click passes a null view.
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        return launcher;
    }

    /**
     * Null until the form has put a fragment into the form-screen container.
     */
    static Fragment screen(BaseLauncher launcher) {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
    }

    /** The field of the shown screen with the id (waits for the screen to show it). */
    static FormView field(BaseLauncher launcher, String id) throws InterruptedException {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand the found view back.
        FormView[] found = new FormView[1];
        waitFor(() -> {
            Fragment screen = screen(launcher);
            // The fields are the children of the first child of the fragment's root view. A
            // missing fragment or view gives null, the loop is skipped, and waitFor polls again.
            ViewGroup fields = screen == null || screen.getView() == null ? null : (ViewGroup) ((ViewGroup) screen.getView()).getChildAt(0);
            for (int i = 0; fields != null && i < fields.getChildCount(); i++) {
                View v = fields.getChildAt(i);
                // If two FormViews share the id, the last one wins.
                if (v instanceof FormView && id.equals(((FormView) v).getFieldId())) found[0] = (FormView) v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches descriptions that contain the text, ignoring
     * case. The grandparent of the first match is clicked, so the clickable option row sits two
     * levels up. An option with no match throws on get(0).
     */
    static void choose(FormView field, String option) {
        ArrayList<View> boxes = new ArrayList<>();
        field.findViewsWithText(boxes, option, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) boxes.get(0).getParent().getParent()).performClick();
    }

    @Test
    public void surveyFollowsBranchingBlocksOnRequiredFieldsAndSubmits() throws Exception {
        BaseLauncher launcher = openMenu("Survey");
        FormView name = field(launcher, "7201");
        // Clicking next with the name still empty must show the field's error and leave field 7201
        // on screen.
        launcher.findViewById(R.id.bt_next).performClick();
        assertEquals(View.VISIBLE, name.findViewById(R.id.tv_error).getVisibility());
        assertEquals("7201", field(launcher, "7201").getFieldId());

        ((EditText) name.findViewById(R.id.et_input)).setText("Ann Example");
        // Answering Yes on 7203 is the branch this test expects to reach the screen that holds
        // field 7212.
        choose(field(launcher, "7203"), "Yes");
        launcher.findViewById(R.id.bt_next).performClick();
        field(launcher, "7212");
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.bt_submit).getVisibility());

        launcher.findViewById(R.id.bt_submit).performClick();
        // Peeking leaves the started intent in the queue, so the next line can still take it.
        waitFor(() -> { closeAd(launcher); return shadowOf(launcher).peekNextStartedActivity() != null; }); // the home's ad may open meanwhile
        // getNextStartedActivity removes the intent that peekNextStartedActivity only looked at.
        Intent success = shadowOf(launcher).getNextStartedActivity();
        // Robolectric does not start the activity itself, so the success intent is hosted in a new
        // TCActivity to read its content fragment.
        TCActivity host = Robolectric.buildActivity(TCActivity.class, success).setup().get();
        assertTrue(host.getContentFragment() instanceof FormSuccessFragment);
        assertEquals("Thank you for taking part!", ((TextView) host.findViewById(R.id.tv_form_success)).getText().toString());

        // The newest server row is taken to be this submission.
        JSONObject sent = server.rows("formsubmissions").get(server.rows("formsubmissions").size() - 1);
        assertEquals("7001", sent.getString("formid"));
        // The fields are compared as raw text: the value is form-encoded, so the space in the
        // typed name is sent as +.
        assertTrue(sent.getString("fields").contains("{\"formfieldid\":\"7201\",\"value\":\"Ann+Example\"}"));
        // After the submit, the typed name must come back as the sticky value of field 7201.
        assertEquals("Ann Example", new FormSubmitter().getStickyValue(launcher, "7201"));
    }

    /** The survey filled up to its last screen (the picture), the launcher it runs in. */
    private static BaseLauncher fillSurvey(String name) throws Exception {
        BaseLauncher launcher = openMenu("Survey");
        ((EditText) field(launcher, "7201").findViewById(R.id.et_input)).setText(name);
        choose(field(launcher, "7203"), "Yes");
        launcher.findViewById(R.id.bt_next).performClick();
        field(launcher, "7212");
        return launcher;
    }

    /**
     * With no rows the index is -1 and get throws.
     */
    private JSONObject lastSubmission() {
        return server.rows("formsubmissions").get(server.rows("formsubmissions").size() - 1);
    }

    @Test
    @Config(shadows = ShadowContentUriImageView.class)
    public void aChosenPictureFillsThePictureFieldAndIsSent() throws Exception {
        BaseLauncher launcher = fillSurvey("Picture Taker");
        // The storage permissions are granted before the tap, so the picker opens instead of a
        // permission request.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormView picture = field(launcher, "7212");
        picture.findViewById(R.id.ll_picture_field_info).performClick();
        // Tapping the info block starts an activity for result; its intent is kept so the result
        // can be returned to it later.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 40 by 30 PNG is written to external storage to be the picked file.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/chosen.png"); // a picture of the gallery
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // FileProvider's private static cache is reached by reflection so it can be emptied.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // FileProvider keeps the folders of an earlier test's sandbox
        // Returns RESULT_OK with the file's URI to the pending pick request.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The image view turns visible only once the picture has loaded; the info block must then
        // be gone.
        waitFor(() -> picture.findViewById(R.id.iv_image_field).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, picture.findViewById(R.id.ll_picture_field_info).getVisibility());

        launcher.findViewById(R.id.bt_submit).performClick();
        // The upload runs asynchronously, so the test polls until a submission that carries this
        // run's name arrives.
        waitFor(() -> lastSubmission().optString("fields").contains("Picture+Taker"));
        // Only checks that field 7212 was sent with a value, not what the value holds.
        assertTrue(lastSubmission().optString("fields").contains("\"formfieldid\":\"7212\",\"value\":\""));
    }

    @Test
    public void aSurveySentOfflineIsKeptAndSentWhenTheNetworkIsBack() throws Exception {
        BaseLauncher launcher = fillSurvey("Offline Visitor");
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = server.rows("formsubmissions").size();
        launcher.findViewById(R.id.bt_submit).performClick();
        // Offline, the submission is kept as exactly one formsubmissionV1 row with submitted 0,
        // and the server count stays the same.
        waitFor(() -> DatabaseHelper.countWhere("formsubmissionV1", "submitted", "0") == 1);
        assertEquals(sent, server.rows("formsubmissions").size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast is what triggers the kept rows to be sent. The test then
        // expects no unsubmitted rows and exactly one new server row.
        launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> DatabaseHelper.countWhere("formsubmissionV1", "submitted", "0") == 0);
        assertEquals(sent + 1, server.rows("formsubmissions").size());
        assertTrue(lastSubmission().optString("fields").contains("Offline+Visitor"));
    }

    @Test
    public void aSurveySentOnlineLeavesOneKeptOfflinePending() throws Exception {
        BaseLauncher launcher = fillSurvey("Offline Visitor");
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launcher.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> DatabaseHelper.countWhere("formsubmissionV1", "submitted", "0") == 1);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // fillSurvey builds a second launcher for the online run.
        fillSurvey("Online Visitor").findViewById(R.id.bt_submit).performClick();
        // Sending online marks only the new row as submitted; the offline row must still be
        // pending afterwards.
        waitFor(() -> DatabaseHelper.countWhere("formsubmissionV1", "submitted", "1") == 1);
        assertTrue(lastSubmission().optString("fields").contains("Online+Visitor"));
        assertEquals(1, DatabaseHelper.countWhere("formsubmissionV1", "submitted", "0"));
    }
}
