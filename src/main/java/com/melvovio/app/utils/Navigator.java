package com.melvovio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.messages.MessageListFragment;

/**
 * Opens the app's screens. A route is the class name of the fragment it shows; the fragment is hosted by
 * {@link TCActivity}, which reads it from the intent's {@code clazz} extra and hands the intent's extras to
 * it as arguments. Routes of screens that are not in the build yet name their class all the same: the
 * module that brings the class in needs no change here.
 */
public class Navigator {

    private static final String MODULES = "com.melvovio.app.modules.";

    // sessions (eventtimeline)
    public static final String SESSION_DETAIL = MODULES + "eventtimeline.SessionDetailFragment";
    /**
     * An alias holds the very string of the route it names, so equals() and requestCodeOf treat
     * both as one route. Moving a screen moves all its aliases.
     */
    public static final String REQUEST_SESSION_DETAIL = SESSION_DETAIL;
    public static final String SESSION = SESSION_DETAIL;
    public static final String SESSION_TITLE = SESSION_DETAIL;
    public static final String SPEAKER_SESSIONS = MODULES + "eventtimeline.SessionFragment";
    public static final String SPEAKER_SESSIONS_V2 = SPEAKER_SESSIONS;
    // speakers
    public static final String SPEAKER_DETAIL = MODULES + "speakerdetail.SpeakerDetailActivity";
    public static final String SPEAKER = SPEAKER_DETAIL;
    public static final String SPEAKERS_LIST = MODULES + "speakerdetail.SpeakerListFragment";
    // attendees
    public static final String ATTENDEE_DETAIL = MODULES + "attendees.AttendeeDetailFragment";
    public static final String ATTENDEE = ATTENDEE_DETAIL;
    public static final String attendeeDetail = ATTENDEE_DETAIL;
    public static final String REQUEST_DETAIL = ATTENDEE_DETAIL;
    public static final String ATTENDEE_SCREEN = MODULES + "messages.NewMessageFragment";
    public static final String ATTENDEES_LIST = MODULES + "attendees.AttendeeListFragment";
    public static final String CALLER_CLASS = ATTENDEES_LIST;
    public static final String INVITEES = MODULES + "invites.InviteesFragment";
    // exhibitors, catalog and groups
    public static final String EXHIBITOR_DETAIL = MODULES + "exhibitor.ExhibitorDetailFragment";
    public static final String EXHIBITOR = EXHIBITOR_DETAIL;
    public static final String CATALOG_DETAIL = MODULES + "content.GeneralDetailFragment";
    public static final String CATALOG = CATALOG_DETAIL;
    public static final String DETAIL = CATALOG_DETAIL;
    public static final String GROUP = MODULES + "groupitems.GroupListFragment";
    public static final String CATEGORIES = MODULES + "groupitems.MultipleChoiceListFragment";
    public static final String REQUEST_CATEGORIES = CATEGORIES;
    public static final String LAUNCHER = MODULES + "content.LauncherListFragment";
    public static final String launcherScreen = LAUNCHER;
    // places and floor plans
    public static final String PLACE_DETAIL = MODULES + "places.PlaceDetailFragment";
    public static final String PLACE = PLACE_DETAIL;
    public static final String MAP_LIST = MODULES + "places.PlaceTabsFragment";
    public static final String REQUEST_FILTER = MODULES + "filter.FilterFragment";
    public static final String MAP = MODULES + "floorplans.indoor.FloorplanFragment";
    public static final String FLOORPLAN = MAP;
    public static final String REQUEST_FLOORPLAN = MAP;
    // web pages
    public static final String WEB_PAGE = MODULES + "web.WebPageFragment";
    public static final String WEB = WEB_PAGE;
    public static final String WEBSITE = WEB_PAGE;
    public static final String WEBVIEW = WEB_PAGE;
    public static final String WEB_SCREEN = WEB_PAGE;
    public static final String REQUEST_PRIVACY = WEB_PAGE;
    public static final String PDF = MODULES + "web.PdfFragment";
    // notes
    public static final String NOTES = MODULES + "notes.NotesFragment";
    public static final String ADD_NOTE = MODULES + "notes.NoteFragment";
    public static final String NOTE_DETAIL = ADD_NOTE;
    public static final String REQUEST_NOTES = NOTES;
    public static final String NOTES_REQUEST = NOTES;
    // profile and settings
    public static final String SETTINGS_PAGE = MODULES + "settings.SettingsFragment";
    public static final String DEVICE_SETTINGS = MODULES + "settings.PermissionPagerFragment";
    public static final String PUSH_SETTINGS = MODULES + "settings.PushSwitchesFragment";
    public static final String MODULE_STATUS = MODULES + "profile.StatusFragment";
    public static final String INTERESTS = MODULES + "profile.InterestsFragment";
    public static final String REQUEST_TITLE = MODULES + "profile.EditProfileFragment";
    public static final String TRAVEL_DETAILS_PAGE = MODULES + "info.TravelDetailsFragment";
    public static final String VENUE_INFO = MODULES + "info.VenueInfoFragment";
    // rating, questions, voting
    public static final String SESSION_RATING = MODULES + "rating.RatingFragment";
    public static final String RATING_ROUTE = SESSION_RATING;
    public static final String RESULTS_ROUTE = MODULES + "rating.RatingResultsFragment";
    public static final String ASK_QUESTION = MODULES + "questions.QuestionsFragment";
    public static final String POLL_VOTE = MODULES + "voting.PollQuestionFragment";
    public static final String POLL_RESULT = MODULES + "voting.PollAnswerFragment";
    public static final String POLL_RESULTS = POLL_RESULT;
    // messages, chat, inbox
    public static final String CONVERSATION = MODULES + "conversation.ConversationFragment";
    public static final String CONVERSATION_DETAIL = CONVERSATION;
    public static final String REQUEST_NEW_CONVERSATION = CONVERSATION;
    public static final String REQUEST_CONVERSATION_INFO = MODULES + "conversation.ParticipantsFragment";
    public static final String NEW_CHAT = MODULES + "conversation.NewChatFragment";
    public static final String SEND_MESSAGE = MODULES + "messages.NewMessageFragment";
    public static final String NEW_GROUP_CHAT = MODULES + "conversation.ParticipantPickerFragment";
    public static final String SCREEN_CREATE_GROUP = MODULES + "conversation.CreateGroupFragment";
    public static final String detailScreen = MODULES + "notifications.MessageDetailFragment";
    public static final String EVENT_TARGET = BaseLauncher.class.getName(); // a push's event home, which forwards its intent
    // meetings and agenda
    public static final String moduleType107Screen = MODULES + "personalprogram.PersonalProgramFragment";
    public static final String ADD_MEETING_REQUEST = MODULES + "invites.AddMeetingRequestFragment";
    public static final String EDIT_REQUEST = ADD_MEETING_REQUEST;
    public static final String REQUEST_DECLINE = MODULES + "invites.DeclineMeetingFragment";
    // leads, scanning, forms, info screens
    public static final String SCANNER = MODULES + "leadtracking.LeadScannerFragment";
    public static final String VCARD_DETAIL = MODULES + "leadtracking.AttendeeDetailFragment";
    public static final String REGISTRANT_DETAIL = MODULES + "attendeedetail.AttendeeDetailFragment";
    public static final String LEAD_DETAIL = CATALOG_DETAIL;
    public static final String SCREEN_FORM = MODULES + "form.FormFragment";
    public static final String LEAD_FORM = MODULES + "web.FormFragment"; // the legacy lead form: formid, barcode
    public static final String CONFIRMATION_REQUEST = MODULES + "form.FormSuccessFragment";
    public static final String INFO_SCREEN = MODULES + "leaderboard.LeaderboardInfoFragment";
    public static final String SCREEN_INFO = MODULES + "help.HelpFragment";

    /**
     * The fragment's onRequestPermissionsResult receives this code from requestStoragePermission.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 80;

    /** How a screen is shown: in its own hosting activity, or in a box over the caller (same host here). */
    public enum OpenType {
        /**
         * Every overload that takes an OpenType ignores it and animate, so both values open the
         * screen the same way.
         */
        Activity, ContextBox
    }

    /** A resolved in-app link: the screen to open, the intent that carries its extras and its title. */
    public static class NavigationObject {
        public final String target, type;
        public final Intent intent;
        public final String id, path;
        public final String options, extra, title;

        public NavigationObject(String target, Intent intent, String title) {
            // Fields share values: target and type hold the route; id and path the intent's "id"
            // extra; options, extra and title the title. The intent must not be null.
            this.target = this.type = target;
            this.intent = intent;
            this.id = this.path = intent.getStringExtra("id");
            this.options = this.extra = this.title = title;
        }
    }

    /**
     * One pending value for the whole process. setOrigin sets it, and the next intentFor takes and
     * clears it, whatever route that call builds.
     */
    private static String origin;

    /** The intent that shows {@code route} in the fragment host, with {@code title} in its toolbar. */
    public static Intent intentFor(Context context, Intent intent, String route, String title) {
        Intent result = new Intent(context, TCActivity.class);
        // Extras are copied before clazz is set, so a clazz extra in the caller's intent is
        // overwritten and the route argument always wins.
        if (intent != null && intent.getExtras() != null) result.putExtras(intent.getExtras());
        result.putExtra("clazz", route);
        // With a null title, a title extra copied from the caller's intent stays.
        if (title != null) result.putExtra("title", title);
        if (origin != null) {
            result.putExtra("origin", origin);
            origin = null;
        }
        return result;
    }

    public static void open(Context context, Intent intent, String route, String title) {
        // Checked before any intent is built, so a missing class gives a toast here rather than an
        // exception in createFragment.
        if (!isInBuild(context, route)) return;
        // the event's home is an activity of its own, not a screen of the fragment host
        Intent screen = route.equals(EVENT_TARGET) ? new Intent(context, BaseLauncher.class).putExtras(intent) : intentFor(context, intent, route, title);
        // Android throws when an activity is started from a context that is not an Activity
        // without a new task.
        if (!(context instanceof Activity)) screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(screen);
    }

    public static void open(Context context, Intent intent, Class<?> route, String title) {
        open(context, intent, route.getName(), title);
    }

    public static void open(Context context, Intent intent, String route, String title, OpenType type, boolean animate) {
        open(context, intent, route, title);
    }

    /** Shows {@code fragment}'s screen anew (a fresh instance with the same arguments) in its place. */
    public static void open(FragmentActivity activity, Fragment fragment) {
        Intent intent = new Intent();
        // The new instance gets the old one's class and arguments. replace() uses the fragment's
        // id, which is its container's id when it was added to one.
        if (fragment.getArguments() != null) intent.putExtras(fragment.getArguments());
        intent.putExtra("clazz", fragment.getClass().getName());
        // Not added to the back stack, so Back does not return to the old instance. commit()
        // throws once the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(fragment.getId(), createFragment(activity, intent)).commit();
    }

    public static void navigate(Context context, Intent intent, String route, String title) {
        open(context, intent, route, title);
    }

    public static void navigate(Context context, Intent intent, String route, String title, OpenType type, boolean animate) {
        open(context, intent, route, title);
    }

    /** Opens {@code route} for the item {@code id} (a resolved link). */
    public static void navigate(Context context, String route, String id, String title) {
        Intent intent = new Intent();
        // The target screen gets only the "id" extra.
        intent.putExtra("id", id);
        open(context, intent, route, title);
    }

    public static void openScreen(Context context, Intent intent, String route, String title) {
        open(context, intent, route, title);
    }

    public static void openScreen(Context context, Intent intent, Class<?> route, String title) {
        open(context, intent, route.getName(), title);
    }

    public static void openPage(Context context, Intent intent, String route, String title) {
        open(context, intent, route, title);
    }

    public static void openWithTransition(Context context, Intent intent, String route, String title) {
        open(context, intent, route, title);
    }

    public static void openWithTransition(Context context, Intent intent, String route, String title, OpenType type, boolean animate, boolean forResult) {
        open(context, intent, route, title);
    }

    /** Opens {@code route} with its extras and {@code bundle}'s values, title taken from the bundle. */
    public static void startActivity(Context context, Intent intent, String route, Bundle bundle) {
        // Writes the bundle's values into the caller's own intent, which keeps them after the
        // call.
        if (bundle != null) intent.putExtras(bundle);
        open(context, intent, route, bundle == null ? null : bundle.getString("title"));
    }

    /** Opens {@code route}; its {@code setResult} reaches the caller's {@code onActivityResult} with {@code requestCode}. */
    public static void openForResult(Activity activity, Intent intent, String route, String title, int requestCode) {
        if (!isInBuild(activity, route)) return;
        // The result comes back to this activity's onActivityResult.
        activity.startActivityForResult(intentFor(activity, intent, route, title), requestCode);
    }

    public static void openForResult(Activity activity, Intent intent, String route, String title) {
        openForResult(activity, intent, route, title, requestCodeOf(route));
    }

    public static void startForResult(Activity activity, Intent intent, String route, String title, int requestCode) {
        openForResult(activity, intent, route, title, requestCode);
    }

    public static void startForResult(Activity activity, Intent intent, String route, String title) {
        openForResult(activity, intent, route, title);
    }

    /** The request code a route is opened with when the caller names none. */
    public static int requestCodeOf(String route) {
        // Keeps the low 16 bits (0 to 65535), as FragmentActivity requires of request codes; e.g.
        // a hash of -1 gives 65535. Different routes can share a code, and aliases always do.
        return route.hashCode() & 0xffff;
    }

    /** The fragment that the intent's {@code clazz} extra names, with the intent's extras as its arguments. */
    public static Fragment createFragment(Context context, Intent intent) {
        String clazz = intent.getStringExtra("clazz");
        try {
            // The messages list is built with its query. Every other route needs a Fragment class
            // with an accessible no-argument constructor. A missing clazz extra throws
            // NullPointerException before the catch applies.
            Fragment fragment = clazz.equals(ModuleLauncher.firstScreen("65")) ? MessageListFragment.newInstance(ModuleLauncher.MESSAGES_QUERY)
                    : (Fragment) Class.forName(clazz).getDeclaredConstructor().newInstance();
            // This is a copy, so later changes to the intent do not reach the fragment. Without
            // extras, the fragment still gets an empty arguments bundle.
            Bundle arguments = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            fragment.setArguments(arguments);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no screen " + clazz, e);
        }
    }

    /** Whether the route's screen is in the build; says so when it is not. */
    public static boolean isInBuild(Context context, String route) {
        try {
            // Loads and initializes the class, so its static initializers run here.
            Class.forName(route);
            return true;
        } catch (ClassNotFoundException e) {
            Log.w("Navigator", "screen not in the build yet: " + route);
            // Shows the text after the last dot, or the whole route when it has no dot.
            Toast.makeText(context, "Not in the build yet: " + route.substring(route.lastIndexOf('.') + 1), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Leaves the fragment's screen: back to the previous screen of its host, or closes the host. */
    public static void closeFragment(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // Checked first, because getParentFragmentManager throws for a fragment no longer
        // attached.
        if (activity == null) return;
        FragmentManager fm = fragment.getParentFragmentManager();
        // The back stack comes first. At the root, BaseLauncher goes to its home instead of
        // closing.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (activity instanceof BaseLauncher) {
            ((BaseLauncher) activity).goHome();
        } else {
            activity.finish();
        }
    }

    public static void popFragment(Fragment fragment) {
        closeFragment(fragment);
    }

    public static void close(Fragment fragment) {
        closeFragment(fragment);
    }

    public static void finish(Fragment fragment) {
        closeFragment(fragment);
    }

    public static void goBack(Fragment fragment) {
        closeFragment(fragment);
    }

    /** The next screen opened learns which screen it was opened from ({@code origin} extra). */
    public static void setOrigin(Fragment fragment) {
        // The value stays set until the next intentFor takes it, whichever screen that opens.
        origin = fragment.getClass().getName();
    }

    public static void openLogin(Fragment fragment) {
        // With request code 0, the login result reaches this fragment's onActivityResult.
        fragment.startActivityForResult(Login.createIntent(fragment.getActivity()), 0);
    }

    public static void requestStoragePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }
}
