/*
 * Drives the app's agenda, favourites, speaker and rating screens through the launcher menu and
 * the detail screens, checking both the views and the rows that reach the local database and the
 * server. Most tests first write a signed-in user into the usersession preferences, then open a
 * menu entry, which builds a new launcher each time. Screens the launcher starts are hosted by
 * handing the started intent to host. Background work is awaited with waitFor conditions on
 * database counts, loaders, tab state or view text. Tests that add or delete server rows clear or
 * restore them at the end, so later tests see the sample data.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.confbag.BagListFragment;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.personalprogram.PersonalProgramFragment;
import com.melvovio.app.modules.rating.RatingFragment;
import com.melvovio.app.modules.rating.RatingResultsFragment;
import com.melvovio.app.modules.rating.RatingSubmitter;
import com.melvovio.app.modules.speakerdetail.SpeakerDetailActivity;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My agenda, favourites, speaker detail and rating, from the app's home menu against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AgendaSpeakerRatingTest extends AppTest {

    /**
     * Set by openMenu and openSpeaker; later steps in a test use it as the context for Navigator
     * intents.
     */
    private BaseLauncher launcher;
    /**
     * Set only by openMenu, so a test can pause and resume that launcher; openSpeaker leaves it
     * unchanged.
     */
    private org.robolectric.android.controller.ActivityController<BaseLauncher> controller;

    /**
     * Stores user 10001 of event 3001 with commit, so the value is written before the next
     * activity reads it; tests that skip this run signed out.
     */
    private void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\": \"10001\", \"eventid\": \"3001\", \"firstname\": \"Dirk\", \"name\": \"Wouters\"}")
                .putString("logintype", "loginenabled").commit();
    }

    /**
     * Builds a TCActivity from an intent another screen started, then idles the main looper so
     * work posted during setup has run before the caller inspects the screen.
     */
    private TCActivity host(Intent intent) throws InterruptedException {
        TCActivity host = Robolectric.buildActivity(TCActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /**
     * Builds a new launcher on each call, replacing launcher and controller, and clicks each entry
     * whose text equals title, passing the position as id; with no match nothing is clicked and
     * the launcher's home is returned.
     */
    private TCActivity openMenu(String title) throws InterruptedException {
        controller = Robolectric.buildActivity(BaseLauncher.class).setup();
        launcher = controller.get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    private static BagListFragment sessionsTab(TCActivity host) throws InterruptedException {
        // The content fragment must be the agenda's PersonalProgramFragment, else this cast
        // throws.
        PersonalProgramFragment agenda = (PersonalProgramFragment) host.getContentFragment();
        ViewPager pager = agenda.getView().findViewById(R.id.pager);
        // my program's sync (started on resume) makes the tab anew when it answers: take the tab after that
        java.util.concurrent.Future<Void> synced = queuedTasksDone();
        // Requiring one page and one child fragment makes get(0) below the tab made after the
        // sync, not one the sync is about to replace.
        waitFor(() -> synced.isDone() && pager.getAdapter().getCount() == 1 && agenda.getChildFragmentManager().getFragments().size() == 1);
        return (BagListFragment) agenda.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Calls the long-click listener directly, with no row view and the position as id; its return
     * value is ignored here.
     */
    private static void longPress(BagListFragment tab, int position) {
        ListView list = tab.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Removing a session (after asking) takes it from the server, my agenda and my program; its day goes once empty. */
    @Test
    public void myAgendaListsMySessionsAndRemovesOneAfterAsking() throws Exception {
        signIn();
        // Copies the server's persprog rows so the end of the test can put back the program entry
        // it deletes.
        java.util.List<JSONObject> program = new java.util.ArrayList<>(server.rows("persprog"));
        openMenu("My agenda");
        // Opens session 9003's detail with isFromAgenda set; launcher is the one the openMenu call
        // above built.
        TCActivity detail = host(Navigator.intentFor(launcher, new Intent().putExtra("id", "9003").putExtra("isFromAgenda", true), Navigator.SESSION_DETAIL, "Session"));
        // The agenda icon adds the session; the agenda is reopened only after the local myagenda
        // row exists and the detail's loaders have stopped.
        detail.getContentFragment().getView().findViewById(R.id.iv_agenda).performClick();
        waitFor(() -> DatabaseHelper.countWhere("myagenda", "sessionid", "9003") == 1 && !detail.getSupportLoaderManager().hasRunningLoaders());
        // openMenu builds a new launcher, so the agenda is read again from the updated database.
        BagListFragment tab = sessionsTab(openMenu("My agenda"));
        ListView list = tab.getListView();
        // The 5 rows are a day header with two sessions, then a second day header with session
        // 9003 alone, which is why it sits at position 4.
        assertEquals(5, list.getAdapter().getCount()); // each day's header, then its sessions
        assertEquals("Building event apps", ((com.melvovio.app.utils.Attendee) list.getItemAtPosition(4)).getTitle());

        longPress(tab, 4);
        // button1 is the dialog's positive button, confirming the removal the long press asked
        // about.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3); // the session and its day
        // The removal reaches the server's agendaregistrations and both local tables, myagenda and
        // persprog.
        assertTrue(server.rows("agendaregistrations").isEmpty());
        assertEquals(0, DatabaseHelper.countWhere("myagenda", "sessionid", "9003"));
        assertEquals(0, DatabaseHelper.countWhere("persprog", "sessionid", "9003"));

        // The keynote may be at 1 or 2 under the day header at 0, so its position is read from its
        // title.
        int keynote = "Opening keynote".equals(((com.melvovio.app.utils.Attendee) list.getItemAtPosition(1)).getTitle()) ? 1 : 2;
        longPress(tab, keynote);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The count of 2 is the first day's header and session 9002; that day stays because it is
        // not empty.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(server.rows("persprog").stream().noneMatch(row -> "9001".equals(row.optString("sessionid"))));
        assertEquals(0, DatabaseHelper.countWhere("persprog", "sessionid", "9001"));
        assertEquals(1, DatabaseHelper.countWhere("persprog", "sessionid", "9002"));
        // Puts back the saved rows so later tests find the keynote on the server again.
        server.rows("persprog").clear();
        server.rows("persprog").addAll(program);
    }

    /**
     * True only when some row is an Attendee with exactly that title; rows of any other type are
     * passed over.
     */
    private static boolean lists(BagListFragment tab, String title) {
        ListView list = tab.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.melvovio.app.utils.Attendee && title.equals(((com.melvovio.app.utils.Attendee) item).getTitle())) return true;
        }
        return false;
    }

    @Test
    public void aSessionAddedToMyAgendaOnItsDetailIsInTheTabUntilRemoved() throws Exception {
        signIn();
        openMenu("My agenda");
        TCActivity detail = host(Navigator.intentFor(launcher, new Intent().putExtra("id", "9003").putExtra("isFromAgenda", true), Navigator.SESSION_DETAIL, "Session"));
        View star = detail.getContentFragment().getView().findViewById(R.id.iv_agenda);
        star.performClick();
        // The star's content description turning into the localized remove label shows the add has
        // finished, so the agenda opened next must include the session.
        waitFor(() -> com.melvovio.app.utils.localization.LocalizedText.getLocalized("general_label_remove_agenda").equals(String.valueOf(star.getContentDescription())));
        assertTrue(lists(sessionsTab(openMenu("My agenda")), "Building event apps"));

        // The same star now removes the session, and unlike adding it shows a dialog first.
        star.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // removing asks first
        // Both the local row must be gone and the detail's loaders stopped before the agenda is
        // built again.
        waitFor(() -> DatabaseHelper.countWhere("myagenda", "sessionid", "9003") == 0 && !detail.getSupportLoaderManager().hasRunningLoaders());
        assertFalse(lists(sessionsTab(openMenu("My agenda")), "Building event apps"));
    }

    @Test
    public void myAgendaSyncsMyProgramWhenShownAgain() throws Exception {
        signIn();
        TCActivity host = openMenu("My agenda");
        // Waiting for the tab also waits for the sync started on the first resume, so the row
        // upserted below can only arrive through a later sync.
        sessionsTab(host);
        JSONObject added = server.upsert("personal_download", new JSONObject().put("id", "15002").put("eventid", "3001")
                .put("registrantid", "10001").put("table_value", "sessions").put("tableid", "9003").put("timestamplastupdate", "2"));
        // Pausing and resuming the launcher starts my program's sync again, which must bring the
        // new row into the local personal_download table.
        controller.pause().resume();
        waitFor(() -> DatabaseHelper.countWhere("personal_download", "tableid", "9003") == 1);
        // Removes the added row so other tests see the original server data.
        server.rows("personal_download").remove(added);
    }

    @Test
    public void mandatoryAndReadOnlyAgendaRowsAreNotRemoved() throws Exception {
        signIn();
        TCActivity host = openMenu("My agenda");
        BagListFragment tab = sessionsTab(host);
        ListView list = tab.getListView();
        // The mandatory session is at 1 or 2; the other session is then at 3 - mandatory, so 1
        // gives 2 and 2 gives 1.
        int mandatory = "Data in the hall".equals(((com.melvovio.app.utils.Attendee) list.getItemAtPosition(1)).getTitle()) ? 1 : 2;
        // The listener must decline the mandatory row by returning false.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, mandatory, mandatory));

        android.content.ContentValues readOnly = new android.content.ContentValues();
        readOnly.put("myagendareadonly", "1");
        // Marking the event's personalsettings read-only must make the listener decline the other,
        // ordinary row as well.
        DatabaseHelper.updateWhere("personalsettings", readOnly, "eventid = 3001");
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 3 - mandatory, 3 - mandatory));
        // Both rows of user 10001 are still in persprog, so neither long press removed anything.
        assertEquals(2, DatabaseHelper.countWhere("persprog", "attendeeid", "10001"));
    }

    @Test
    public void removingAFavouriteMarksItDeletedForTheNextSync() throws Exception {
        // Runs signed out; openMenu is needed here only to set launcher, which hosts the bag
        // fragment below.
        openMenu("My agenda");
        android.content.ContentValues favourite = new android.content.ContentValues();
        favourite.put("id", "1");
        favourite.put("table_value", "exhibitors");
        favourite.put("tableid", "4001");
        // The favourite row for exhibitor 4001 is inserted without deleted or synced values, so
        // the values checked at the end come from the removal.
        DatabaseHelper.insertRow("personal", favourite);
        java.util.List<Object> items = new java.util.ArrayList<>();
        items.add(new com.melvovio.app.utils.Attendee("4001", "Melvovio booth", null, null, null));
        // The bag's single Attendee has id 4001, the same as the favourite's tableid.
        BagListFragment bag = BagListFragment.newInstance(new com.melvovio.app.utils.Attendee.TCListObjectAdapter(launcher, items, 0),
                BagListFragment.Type.Exhibitor, BagListFragment.BagType.ConferenceBag);
        launcher.showFragment(bag, true);
        ShadowLooper.idleMainLooper();

        longPress(bag, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The item leaves the list at once, with no waiting.
        assertEquals(0, bag.getListView().getAdapter().getCount());
        // The row stays in personal with deleted 1 and synced 0, so a later sync can still send
        // the removal.
        DbRow row = DatabaseHelper.findFirst("personal", "tableid", "4001");
        assertEquals("1", row.get("deleted"));
        assertEquals("0", row.get("synced"));
    }

    @Test
    public void requestMeetingOpensTheMeetingsModule() throws Exception {
        signIn();
        TCActivity host = openMenu("My agenda");
        // Signed in, the agenda shows the request-meeting button.
        View fab = host.getContentFragment().getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The meetings screen is started for a result; request is null when no activity was
        // started, and assertOpened then expects the not-in-build toast.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertOpened(request == null ? null : request.intent, Navigator.ADD_MEETING_REQUEST);
        // The title extra is checked only when an activity was started.
        if (request != null) assertEquals("Meetings", request.intent.getStringExtra("title"));
    }

    @Test
    public void withoutSigningInRequestMeetingAsksToSignIn() throws Exception {
        TCActivity host = openMenu("My agenda");
        // Signed out, the agenda's tab has no rows.
        assertEquals(0, sessionsTab(host).getListView().getAdapter().getCount());
        host.getContentFragment().getView().findViewById(R.id.fab).performClick();
        // Instead of the meetings screen, the Login activity is started for a result.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(com.melvovio.app.modules.launcher.Login.class.getName(), login.getComponent().getClassName());
    }

    /**
     * Builds its own launcher instead of calling openMenu, so controller keeps its earlier value;
     * closeAd is called before the speaker detail is opened through Navigator and its started
     * intent is hosted.
     */
    private TCActivity openSpeaker(String id) throws InterruptedException {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        Intent intent = new Intent();
        intent.putExtra("id", id);
        Navigator.open(launcher, intent, Navigator.SPEAKER_DETAIL, "Speaker");
        return host(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void speakerDetailShowsFieldsAndOpensSessionsMailNotesAndQuestions() throws Exception {
        signIn();
        TCActivity host = openSpeaker("7004");
        View view = host.getContentFragment().getView();
        // Speaker 7004 has a single session, so the sessions field shows that session's title
        // instead of a count.
        assertEquals("Dana Willems", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals("Host", ((TextView) view.findViewById(R.id.function)).getText().toString());
        assertEquals("Opening keynote", ((TextView) view.findViewById(R.id.sessions)).getText().toString());

        // the session, notes and questions screens are other modules' (a toast says when one is not in the build)
        view.findViewById(R.id.sessions).performClick();
        // A tap on a single session opens that session's detail route.
        assertOpened(host, Navigator.SESSION_DETAIL);

        view.findViewById(R.id.email).performClick();
        // Mail goes out as an ACTION_SENDTO intent, not a module route, so it is checked directly.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(host).getNextStartedActivity().getAction());

        view.findViewById(R.id.notes).performClick();
        assertOpened(host, Navigator.NOTES);
        view.findViewById(R.id.askquestion).performClick();
        assertOpened(host, Navigator.ASK_QUESTION);
    }

    private static void assertOpened(TCActivity host, String route) {
        assertOpened(shadowOf(host).getNextStartedActivity(), route);
    }

    /**
     * A started intent's clazz extra must equal the route; with no intent, the latest toast must
     * read the fixed prefix plus the route's text after its last dot, so a route a.b.Notes gives
     * "Not in the build yet: Notes", and a route with no dot is used whole.
     */
    private static void assertOpened(Intent next, String route) {
        if (next != null) assertEquals(route, next.getStringExtra("clazz"));
        else assertEquals("Not in the build yet: " + route.substring(route.lastIndexOf('.') + 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakerWithTwoSessionsOpensTheirList() throws Exception {
        TCActivity host = openSpeaker("7001");
        View view = host.getContentFragment().getView();
        // Run signed out: speaker 7001 shows neither mail nor follow.
        assertEquals(View.GONE, view.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.follow).getVisibility());
        // With two sessions the field shows a count, and a tap opens a list rather than one
        // session's detail.
        assertEquals("Sessions (2)", ((TextView) view.findViewById(R.id.sessions)).getText().toString());
        view.findViewById(R.id.sessions).performClick();
        TCActivity sessions = host(shadowOf(host).getNextStartedActivity()); // the speaker's sessions, first day
        // The list starts with a day header, which titles prints as its String.valueOf text.
        assertEquals("[Day 1, Opening keynote]", titles(sessions.findViewById(android.R.id.list)));
    }

    /**
     * Uses an Attendee's title and String.valueOf for any other row, and returns List.toString's
     * bracketed, comma-separated form.
     */
    private static String titles(ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(String.valueOf(list.getItemAtPosition(i) instanceof com.melvovio.app.utils.Attendee ? ((com.melvovio.app.utils.Attendee) list.getItemAtPosition(i)).getTitle() : list.getItemAtPosition(i)));
        return titles.toString();
    }

    @Test
    public void speakersMenuListsTheEventsSpeakersAndOpensOnesDetail() throws Exception {
        TCActivity list = openMenu("Speakers");
        ListView speakers = list.getContentFragment().getView().findViewById(android.R.id.list);
        // The expected order follows the second word of each name, not the first.
        assertEquals("[Bram Janssens, Clara Maes, Ann Peeters, Dana Willems]", titles(speakers));
        // Position 2 is the third name, whose detail is checked next.
        speakers.performItemClick(null, 2, 2);
        TCActivity detail = host(shadowOf(list).getNextStartedActivity());
        assertEquals("Ann Peeters", ((TextView) detail.getContentFragment().getView().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void followAndUnfollowASpeaker() throws Exception {
        signIn();
        TCActivity host = openSpeaker("7004");
        TextView follow = host.getContentFragment().getView().findViewById(R.id.follow);
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        // The label turning to Unfollow shows the server call has answered.
        waitFor(() -> "Unfollow".equals(follow.getText().toString()));
        // The first tap creates a speakerfollowings row with following set to 1.
        JSONObject following = server.rows("speakerfollowings").get(0);
        assertEquals("7004", following.getString("speakerid"));
        assertEquals("1", following.getString("following"));

        follow.performClick();
        waitFor(() -> "Follow".equals(follow.getText().toString()));
        // The second tap updates that same row to following 0 instead of adding one, so there is
        // still a single row.
        assertEquals(1, server.rows("speakerfollowings").size());
        assertEquals("0", server.rows("speakerfollowings").get(0).getString("following"));
        // Clears the row so later follow tests start from none.
        server.rows("speakerfollowings").clear();
    }

    @Test
    public void rateAndReviewASessionThenSeeResultsAndReviews() throws Exception {
        signIn();
        TCActivity list = openMenu("Rating");
        ListView sessions = list.getContentFragment().getView().findViewById(android.R.id.list);
        sessions.performItemClick(null, 0, 0);
        TCActivity formHost = host(shadowOf(list).getNextStartedActivity());
        RatingFragment form = (RatingFragment) formHost.getContentFragment();
        // The form's KEY_ID argument is the id the local reviews row is stored under.
        String sessionId = form.getArguments().getString("KEY_ID");
        View view = form.getView();
        ((RatingBar) view.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) view.findViewById(R.id.review)).setText("Clear and short");
        // The form closes once the server accepts the rating, which is what isFinishing waits on.
        view.findViewById(R.id.submit).performClick();
        waitFor(() -> formHost.isFinishing());
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        // The RatingBar's 4 is stored as the text 4.0.
        assertEquals("4.0", DatabaseHelper.findFirst("reviews", "reviewid", sessionId).get("score"));

        // The closing form started the results screen, which is hosted here.
        TCActivity resultsHost = host(shadowOf(formHost).getNextStartedActivity());
        RatingResultsFragment results = (RatingResultsFragment) resultsHost.getContentFragment();
        TextView average = results.getView().findViewById(R.id.average);
        // The average is filled in after loading, so it is awaited; one rating of 4 gives 4.0.
        waitFor(() -> "4.0".equals(average.getText().toString()));
        // The first child of the reviews container is the only review, shown as the reviewer's
        // full name, a colon and the text.
        TextView review = (TextView) ((android.view.ViewGroup) results.getView().findViewById(R.id.reviews)).getChildAt(0);
        assertEquals("Dirk Wouters: Clear and short", review.getText().toString());

        // a second rating of the same session is refused by the server: the app says so and stays
        TCActivity again = host(Navigator.intentFor(launcher, new Intent().putExtras(form.getArguments()), Navigator.RATING_ROUTE, "Rate"));
        // The same arguments reopen the form for the session just rated.
        again.getContentFragment().getView().findViewById(R.id.submit).performClick();
        waitFor(() -> "Already rated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // Clears the rating so other tests can rate the same session again.
        server.rows("ratingreviews").clear();
    }

    @Test
    public void offlineRatingIsNotSentAndTheStoredRatingIsShown() throws Exception {
        signIn();
        openMenu("Rating");
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RatingSubmitter submitter = new RatingSubmitter();
        submitter.submitRating(launcher, "2", "9003", "3001", 5, "Great");
        // Offline, addRating must return null rather than a result.
        assertNull(submitter.addRating(launcher, "2", "9003", true, true, false, 5, "Great", false));
        // After both calls the stored tally counts one rate, in the rated_5 bucket for a score of
        // 5, with its review text.
        DbRow stored = submitter.fetchRating(launcher, "2", "9003");
        assertEquals("1", stored.get("numberofrates"));
        assertEquals("1", stored.get("rated_5"));
        assertEquals("Great", submitter.fetchReview(launcher, "2", "9003").get("review"));
    }

    /**
     * Depth-first search for the first view, in child order, whose text equals text exactly; null
     * when none matches, which the tests read as absent.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFavouriteAddedAndRemovedOnASessionWaitsToBeSentSoLogoutAsksFirst() throws Exception {
        signIn();
        openMenu("My agenda");
        TCActivity detail = host(Navigator.intentFor(launcher, new Intent().putExtra("id", "9002").putExtra("isFromAgenda", true), Navigator.SESSION_DETAIL, "Session"));
        View root = detail.getContentFragment().getView();
        ((View) withText(root, "Add to favourites").getParent().getParent()).performClick(); // the cell
        // Tapping the favourite cell writes a personal row of table sessions for 9002, marked
        // unsynced, and the cell's label flips to the remove text.
        DbRow favourite = DatabaseHelper.findFirst("personal", "tableid", "9002");
        assertEquals("sessions", favourite.get("table_value"));
        assertEquals("0", favourite.get("synced"));
        assertTrue(withText(root, "Remove from favourites") != null);

        // the logout of the profile and settings asks first while it waits to be sent (as for check-ins)
        assertFalse(com.melvovio.app.receiver.NetworkChangeReceiver.isSynced(detail));

        ((View) withText(root, "Remove from favourites").getParent().getParent()).performClick();
        // Removing keeps the row and sets deleted to 1, and the label flips back.
        assertEquals("1", DatabaseHelper.findFirst("personal", "tableid", "9002").get("deleted"));
        assertTrue(withText(root, "Add to favourites") != null);
    }

    @Test
    public void aSpeakersRatingGoesWithTheSpeakersId() throws Exception {
        signIn();
        openMenu("Rating");
        // Passing "1" with speaker 7004, where the offline test passes "2" with session 9003,
        // sends a speaker rating; addRating is expected to report STATUS_SUCCESS.
        DbRow sent = new RatingSubmitter().addRating(launcher, "1", "7004", true, true, false, 5, "Clear speaker", false);
        assertEquals("STATUS_SUCCESS", sent.get("KEY_STATUS"));
        JSONObject rating = server.rows("ratingreviews").get(0);
        assertEquals("7004", rating.getString("speakerid"));
        // The server row carries speakerid and has no sessionid key.
        assertFalse(rating.has("sessionid"));
        // Clears the rating so other tests start with no ratings on the server.
        server.rows("ratingreviews").clear();
    }
}
