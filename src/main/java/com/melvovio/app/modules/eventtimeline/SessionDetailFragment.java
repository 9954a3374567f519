package com.melvovio.app.modules.eventtimeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaRequest;
import com.melvovio.app.modules.agenda.AgendaRequestObject;
import com.melvovio.app.modules.checkin.scan.CheckinUi;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.rating.RatingSubmitter;
import com.melvovio.app.modules.voting.PollAdapter;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.modules.voting.VotingDataLoader;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ConfbagHelper;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ImagePagerAdapter;
import com.melvovio.app.utils.LinkUtils;
import com.melvovio.app.utils.LinkedItemsHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.ModuleSettings;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.RegistrationHelper;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.network.AsyncInputLoader;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.StatusLabel;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment showing one session. It also acts as the click listener for its own rating, review,
 * star and accept/decline views, and as the loader callback for every agenda request it starts;
 * onLoadFinished separates the replies by loader id. The unchecked-cast warnings it suppresses
 * come from the casts of loader results and tags to DbRow.
 */
@SuppressWarnings("unchecked")
public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Holds the first comma-separated entry of the registrant's reg_roles column, or
	 * Constants.NO_ROLE when that column is missing or empty; addQuestionButton may downgrade
	 * ALL_ROLE to NO_ROLE when the user is not a speaker of this session.
	 */
	private String registrantRoles = Constants.NO_ROLE;
	/**
	 * The current session row. It is reloaded in onCreateView, toggleAgenda, onCreateOptionsMenu
	 * and onLoadFinished, sometimes from the plain sessions table and sometimes from the agenda
	 * query, so whether it carries agenda-only columns such as ismyagenda depends on which path
	 * loaded it last.
	 */
	DbRow sessionRow;
	/**
	 * Built once in onCreateView and reused while non-null; onDestroyView clears it, so the next
	 * onCreateView rebuilds every cell from scratch.
	 */
	View rootView;
	/**
	 * Created only when the session allows adding to the confbag or the screen was opened from the
	 * agenda; onResume refreshes it only when it exists.
	 */
	private ConfbagHelper confbagHelper;
	/**
	 * Created only when the session has at least one non-meeting child session; onResume fills it
	 * and skips the whole step while it is null.
	 */
	LinearLayout subsessionsLayout;
	/**
	 * Chooses the agenda-style layout and agenda-style cells. onCreateView forces it to false for
	 * meeting rows on the first load, so meetings always use the plain layout.
	 */
	boolean fromAgenda;
	/**
	 * When true, onCreateView leaves out the check-in cell.
	 */
	private boolean fromAgendaMeeting;
	/**
	 * Exists only after addPollsView found at least one poll; refreshPolls and onDestroy check it
	 * for null first.
	 */
	PollAdapter pollAdapter;

	/**
	 * Horizontal list of polls built by addPollsView; cleared in onDestroyView.
	 */
	private RecyclerView pollList;
	/**
	 * Last poll list loaded from the votingpolls table for this session and the current event.
	 */
	private List<PollObject> polls = new ArrayList<>();

	/**
	 * True only when the session's registrationrequired column is "1" and AgendaManager allows
	 * registering. It decides whether local add/remove and loader replies update the registration
	 * labels or the star icon.
	 */
	boolean registrationRequired;
	/**
	 * Star icon of the agenda layout (iv_agenda); only the agenda layout inflates it, so it stays
	 * null in the plain layout.
	 */
	ImageView starImage;
	/**
	 * In agenda mode the launcher of module type 107 for the current event, otherwise the
	 * agenda-module launcher of the session's event; used for the confbag helper and for the deep
	 * link built in onActivityResult.
	 */
	private volatile String launcherId;
	/**
	 * inMyAgenda starts from the "myagenda" argument and is overwritten by the ismyagenda column
	 * whenever the agenda query returns this session; moduleAgenda suppresses the initial server
	 * reload in onCreateView; childAgenda is read from the "isChildAgenda" argument.
	 */
	private boolean inMyAgenda,moduleAgenda,childAgenda;
	/**
	 * Set once the agenda has been changed and reported, so that onBackPressed does not then
	 * report a second result with refresh set to false.
	 */
	boolean agendaUpdated = false;
	/**
	 * True when at least one launcher of module type 105 exists for the current event; it enables
	 * the polls view and the poll reload in onResume.
	 */
	private boolean hasVoting;
	/**
	 * Container of the star in the agenda layout; it is hidden when the agenda is read-only or
	 * when registration replaces the star.
	 */
	private LinearLayout addToAgendaLayout;
	/**
	 * Agenda layout only; showLoading uses its presence to decide whether to block touches.
	 */
	private ProgressBar loadingBar;
	/**
	 * registerButton and unregisterButton are assigned in setupRegistration, and only when the
	 * registration block is shown; later label updates reuse them.
	 */
	TextView registerButton;
	TextView unregisterButton;
	/**
	 * Tag row for status labels, assigned in setupRegistration; updateRequiredLabel,
	 * updateRegisteredLabel and onLoadFinished rebuild its children.
	 */
	LinearLayout tagContainer;
	/**
	 * fullColor, requiredColor and registeredColor are each passed as both text and background
	 * color of the StatusLabel built for the full, registration-required and registered states
	 * respectively.
	 */
	private int fullColor = Color.rgb(231, 76, 60);
	private int requiredColor = Color.rgb(243, 156, 18);
	private int registeredColor = Color.rgb(46, 204, 113);
	/**
	 * Invitee list cell of a meeting; showAttendees empties the previous one before adding a new
	 * cell on each call.
	 */
	private Cell meetingCell;
	/**
	 * AgendaRequest's query narrowed to this single session by replacing the top-level-session
	 * condition with an id match; onCreateOptionsMenu and the 100034 loader reply re-run it to
	 * refresh sessionRow and inMyAgenda.
	 */
	private String agendaQuery;

	/**
	 * Returns the invitees of a session with their persprog meetingstatus, ordered by first name
	 * and then name; the list is empty when nobody is linked.
	 */
	List<DbRow> getAttendees(String sessionId) {
		String attQuery = "SELECT attendees.*, persprog.meetingstatus FROM attendees INNER JOIN persprog ON attendees.id == persprog.attendeeid WHERE persprog.sessionid == %1$s ORDER BY firstname, name";
		// The id is turned into a quoted SQL literal before it replaces %1$s, so quotes inside it
		// cannot end the string.
		attQuery = String.format(attQuery, sqlLiteral(sessionId));
		return DatabaseHelper.rawQueryList(attQuery);
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, e.g. O'Hara becomes
	 * 'O''Hara'. String.valueOf turns a null id into the text null, which is then quoted and
	 * compared as a string rather than as SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Restarts the rating or review fetch in the current ratingMode. The argument is passed on as
	 * the session id of startRatingTask. The event-level flags it checks are the fields loaded in
	 * onCreateView; they stay empty, and nothing restarts, unless module 106 was active for a
	 * non-meeting session.
	 */
	private void maybeStartRating(String type) {
		boolean allowsessionrating = false;
		if (sessionRow.hasValue("allowSessionRating")) {
			// A missing column leaves the flag false; only the exact text "1" enables it.
			allowsessionrating = sessionRow.getValue("allowSessionRating").equals("1") ? true : false;
		}
		boolean allowsessionreview = false;
		if (sessionRow.hasValue("allowsessionreview")) {
			allowsessionreview = sessionRow.getValue("allowsessionreview").equals("1") ? true : false;
		}
		// Because && binds tighter than ||, this reads as (session allows rating and event allows
		// rating) or (session allows review and event allows review).
		if (allowsessionrating && allowSessionRatings.equals("1")
				|| allowsessionreview && allowSessionReviews.equals("1")) {
			startRatingTask(ratingMode, type);
		}
	}

	/**
	 * The two final menu ids are fixed here. onCreateOptionsMenu adds the share item under
	 * shareMenuId, and onOptionsItemSelected compares against both ids.
	 */
	public SessionDetailFragment(){
		notesMenuId = 5344;
		shareMenuId = 498;
	}

	/**
	 * Reports an agenda change. The argument becomes the refresh flag, and the current inMyAgenda
	 * becomes the status. The same intent is set as the activity result and handed to
	 * deliverResult, both under code 6989, which onActivityResult also recognises when a child
	 * screen forwards it.
	 */
	final void finishWithResult(boolean b) {
		Intent i = new Intent();
		i.putExtra("AGENDA_KEY_REFRESH_DATA", b);
		i.putExtra("AGENDA_KEY_STATUS", inMyAgenda);
		getActivity().setResult(6989, i);
		deliverResult(6989, i);
	}

	/**
	 * Loads this session's polls and, when there is at least one, appends a separator and a
	 * horizontal RecyclerView to a new linear layout created on rootView. With no polls nothing is
	 * added and pollAdapter stays null, which is what refreshPolls and onDestroy test.
	 */
	private void addPollsView() {
		polls = loadPolls();
		if (polls.size() <= 0)
			return;

		pollList = new RecyclerView(getActivity());
		RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		pollList.setLayoutParams(rlp);
		// The margins are changed on the same params object already set on the list, so they still
		// apply at the next layout pass.
		rlp.setMargins(0, 0, 0, 12);
		pollList.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
		// Auto-measure lets the wrap_content list take the height of its items inside the
		// surrounding LinearLayout.
		mLayoutManager.setAutoMeasureEnabled(true);
		pollList.setLayoutManager(mLayoutManager);
		pollList.setPadding(8, 0, 8, 0);

		View separator = new View(getActivity());
		// The separator is 1dp high with a 2dp bottom margin, both converted to pixels by
		// ViewHelper.toPx.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.toPx(1));
		lp.setMargins(0, 0, 0, ViewHelper.toPx(2));
		separator.setLayoutParams(lp);
		separator.setBackgroundColor(Color.parseColor("#f4f6f8"));

		LinearLayout ll = ViewHelper.createLinearLayout(rootView);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(12, 6, 12, 6);
		ll.setLayoutParams(lp1);
		ll.addView(separator);
		ll.addView(pollList);
		pollAdapter = new PollAdapter(polls, getActivity(), getActivity(), "10", true);
		// The snap helper makes a fling stop with one poll aligned, so the horizontal list pages
		// poll by poll.
		new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(pollList);
		// The scroll listener gets this fragment, not the list, and is attached before the adapter
		// is set.
		pollList.addOnScrollListener(new PollScrollListener(this));
		pollList.setAdapter(pollAdapter);
	}

	/**
	 * Both title colors are read from LocalizedText in setupRegistration and color the
	 * plain-layout register buttons and status labels.
	 */
	private int titleFontColor;
	private int titleBackgroundColor;
	/**
	 * Both handlers run their callbacks on the thread that creates the fragment; each callback
	 * object is given this fragment.
	 */
	Handler ratingHandler = new Handler(new ProgressHandlerCallback(this));
	Handler sessionHandler = new Handler(new RegistrationErrorHandler(this));
	/** Opens this session again from the intent that opened it (after a registration changed it). */
	final void handleIntent(Intent intent) {
		// A copy of the intent is handed over, so the caller's own intent stays unchanged whatever
		// Navigator does with it.
		Navigator.open(getActivity(), new Intent(intent), Navigator.SESSION_DETAIL, intent.getStringExtra("title"));
	}

	/**
	 * Opens the login screen when an agenda action needs a logged-in user. The activity, not the
	 * fragment, starts it with request code 0, so the result goes to the activity's own
	 * onActivityResult.
	 */
	final void openLogin() {
		Intent intent = Login.createIntent(getActivity());
		intent.putExtra("homebutton", true);
		intent.putExtra("restart", true);
		getActivity().startActivityForResult(intent, 0);
	}

	/**
	 * Event-level rating and review switches; they default to empty text so every equals("1")
	 * check fails until onCreateView loads the event settings.
	 */
	private String allowSessionRatings = "", allowSessionReviews="";
	/**
	 * Shows the invitees of a meeting as one spanned cell, one line per person, each prefixed with
	 * an icon for their response. Nothing is shown for non-meeting rows or meetings without
	 * invitees.
	 */
	final void showAttendees( ){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		List<DbRow> listAttendee = getAttendees(sessionId);

		if (sessionRow.getValueOrDefault("meeting","0").equals("1") && listAttendee.size() > 0) {

			Drawable accepted = getContext().getResources().getDrawable(R.drawable.meeting_accepted);
			// Bounds are required for an ImageSpan drawable; each icon is drawn 48 by 48 pixels.
			accepted.setBounds(0, 0, 48, 48);

			Drawable declined = getContext().getResources().getDrawable(R.drawable.meeting_declined);
			declined.setBounds(0, 0, 48, 48);

			Drawable awaiting_response = getContext().getResources().getDrawable(R.drawable.meeting_pending);
			awaiting_response.setBounds(0, 0, 48, 48);

			CharSequence listString = "";
			for (int i = 0, l = listAttendee.size(); i < l; i++) {
				DbRow attendee = listAttendee.get(i);
				String fullname = StringUtils.fullName(attendee.getValue("firstname"), attendee.getValue("name"));
				// The two leading spaces let the span replace the first one with the icon while
				// the second separates the icon from the name.
				SpannableString spanTxt = new SpannableString("  " + fullname);
				ImageSpan symbol = null;
				// confirmed and declined get their own icons; any other status, including awaiting
				// response, gets the pending icon.
				if (attendee.getValue("meetingstatus").equals("confirmed")) {
					symbol = new ImageSpan(accepted, ImageSpan.ALIGN_BOTTOM);
				} else if (attendee.getValue("meetingstatus").equals("declined")){
					symbol = new ImageSpan(declined, ImageSpan.ALIGN_BOTTOM);
				} else {
					symbol = new ImageSpan(awaiting_response, ImageSpan.ALIGN_BOTTOM);
				}
				spanTxt.setSpan(symbol, 0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				// The first entry is used as is and later ones are appended after a newline, e.g.
				// three invitees give icon Ann, newline, icon Bob, newline, icon Cy.
				listString = listString.equals("") ? spanTxt : TextUtils.concat(listString,"\n",spanTxt);
			}
			// The cell from an earlier call (onResume runs this every time the screen returns) is
			// emptied before a new cell is added.
			if (meetingCell != null) {
				meetingCell.removeAllViews();
			}
			// The click listener gets the same invitee list shown in the text, so tapping works on
			// the rows that are displayed.
			meetingCell = ViewHelper.addSpannedActionCell(rootView, new SpannableString(listString), new AttendeeClickListener(this, listAttendee), 0, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_contact, LocalizedText.getInt("actionImageOverlayColor")) );
			meetingCell.setBackgroundDrawable(ViewHelper.getCellBackground());
			meetingCell.setLayoutParams(lp);
		}
	}

	/**
	 * Queries votingpolls with bound arguments for this session and the current event, converts
	 * the rows through PollObject.listFromCursor and closes the cursor before returning.
	 */
	private List<PollObject> loadPolls() {
		List<PollObject> polls = new ArrayList<>();
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM votingpolls WHERE sessionid = ? and votingpolls.eventid == ?",
				new String[] { String.valueOf(sessionId), String.valueOf(Event.getCurrent().getId()) });
		PollObject pollObject = new PollObject();
		polls = pollObject.listFromCursor(cursor);
		cursor.close();
		return polls;
	}

	/**
	 * Restores touch input even when there is no loading bar, so a block set by showLoading is
	 * always lifted.
	 */
	final void hideLoading() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Adds or removes this session from the personal agenda. The row is reloaded first so the
	 * date, times and full flag are current. In local mode the change goes to the myagenda table;
	 * otherwise it needs a network connection and a logged-in user and is sent through loader
	 * 100020. Branches that open a confirmation dialog or refuse a full local session return
	 * early; every other path ends by reporting a refresh through finishWithResult.
	 */
	final void toggleAgenda() {
		sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
		showLoading();

		String sessionDate = sessionRow.getValue("date");
		String sessionStartTime = sessionRow.getValue("starttime");
		String sessionEndTime = sessionRow.getValue("endtime");
		// Only "1", in any case, counts as full; a missing value would not match.
		boolean isSessionFull = sessionRow.getValue("isfull").equalsIgnoreCase("1");


		// Local mode keeps the agenda only on the device, so none of this branch needs the
		// network.
		if (AgendaManager.getInstance().isLocalMode()) {

			if (AgendaManager.getInstance().isAgendaReadOnly()) {
				hideLoading();
				Toast t = Toast.makeText(getActivity(),
						LocalizedText.getLocalized("agenda_info_msg_not_allow_to_perform_this_action"),
						Toast.LENGTH_LONG);
				t.show();
			} else {
				if (!inMyAgenda) {
					// When conflicts are not allowed, a clash opens a dialog offering to replace
					// the clashing sessions, and the method returns so the dialog's listener
					// decides what happens next.
					if (!AgendaManager.getInstance().allowsConflicts()) {
						if (AgendaManager.getInstance().hasConflict(sessionDate,
								sessionStartTime, sessionEndTime)) {
							confirmAgendaAction(AgendaManager.getInstance().getConflicts(
									sessionDate,sessionStartTime,sessionEndTime), true,
									LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session_delete_prev"),
									sessionRow);
							return;
						}
					}

					// In local mode a full session is refused here and the loading state is lifted
					// before returning.
					if (isSessionFull) {
						Toast.makeText(getActivity(),
								LocalizedText.getLocalized("session_label_full"),
								Toast.LENGTH_LONG).show();
						hideLoading();
						return;
					}
					// This check can only be true when conflicts are allowed, because otherwise
					// the method has already returned; the clash is only reported and the add goes
					// ahead.
					if (AgendaManager.getInstance().hasConflict(sessionDate,
							sessionStartTime, sessionEndTime)) {
						Toast t = Toast.makeText(
								getActivity(),
								LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session"),
								Toast.LENGTH_LONG);
						t.show();
					}

					addAgendaLocally(sessionRow, false);
				} else {
					// Removal asks for confirmation first; the single session is wrapped in a list
					// because confirmAgendaChange takes several.
					List<DbRow> sessions = new ArrayList<DbRow>();
					sessions.add(sessionRow);

					confirmAgendaChange(sessions, true,
							LocalizedText.getLocalized("agenda_remove_alert_message"), false, null);
				}
			}
		} else {
			if (NetworkUtils.isOnline(getActivity())) {
				if (AgendaManager.getInstance().isAgendaReadOnly()) {
					hideLoading();
					Toast t = Toast.makeText(getActivity(),
							LocalizedText.getLocalized("agenda_info_msg_not_allow_to_perform_this_action"),
							Toast.LENGTH_LONG);
					t.show();
				} else {
					// A user row without an id counts as not logged in and leads to the login
					// screen.
					if (UserSession.getUser(getActivity()) != null && UserSession.getUser(getActivity()).getValue("id") != null) {
						if (!inMyAgenda) {
							if (!AgendaManager.getInstance().allowsConflicts()) {
								if (AgendaManager.getInstance().hasConflict(sessionDate,
										sessionStartTime, sessionEndTime)) {
									confirmAgendaAction(AgendaManager.getInstance().getConflicts(
											sessionDate, sessionStartTime, sessionEndTime), false,
											LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session_delete_prev"),
											sessionRow);
									return;
								}
							}

							// In server mode this toast does not end the method: the add request
							// below is still sent, and a capacity error in the reply is handled in
							// onLoadFinished.
							if (isSessionFull) {
								Toast.makeText(getActivity(),
										LocalizedText.getLocalized("session_label_full"),
										Toast.LENGTH_LONG).show();
								hideLoading();
							}
							if (AgendaManager.getInstance().hasConflict(sessionDate,
									sessionStartTime, sessionEndTime)) {
								Toast t = Toast.makeText(
										getActivity(),
										LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session"),
										Toast.LENGTH_LONG);
								t.show();
							}

							// Sends the add through loader 100020; the reply updates the star and
							// labels in onLoadFinished.
							requestAddToAgenda(sessionRow);
						} else {
							List<DbRow> sessions = new ArrayList<>();
							sessions.add(sessionRow);
							confirmAgendaChange(sessions,false, LocalizedText.getLocalized("agenda_remove_alert_message"),false,null);
						}
					} else {
						openLogin();
						hideLoading();
					}
				}
			} else {
				hideLoading();
				Toast t = Toast.makeText(getActivity(),
						LocalizedText.getLocalized(Constants.NO_NETWORK_KEY),
						Toast.LENGTH_LONG);

				t.show();
			}
		}
		// Also reached after the read-only and offline toasts, so those paths report a refresh as
		// well.
		agendaUpdated = true;
		finishWithResult(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ratingTask != null) {
			ratingTask.cancel(true);
			ratingTask = null;
		}
		if(pollAdapter != null){
			pollAdapter.cancelRefresh();
			pollAdapter.stopTimer();
		}
		pollAdapter = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pollList = null;
		rootView = null;
		subsessionsLayout = null;
		confbagHelper = null;
		progressDialog = null;
		meetingCell = null;
		cachedView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		String query;


		showAttendees();

		// The extra conditions are carried in the column argument, which ends with attendeeid, so
		// the current attendee id is the value compared against that last column.
		DbRow checkAwaitingResponse = DatabaseHelper.findFirst("persprog", "meetingstatus == 'awaiting response' AND sessionid == " + sqlLiteral(sessionId) + " AND attendeeid", UserSession.getAttendeeId(getActivity()));

		// A row without sessionid means no invitation is waiting for this user, and the
		// accept/decline bar is hidden.
		if (checkAwaitingResponse.hasValue("sessionid")) {
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);
			TextView accept = (TextView) rootView.findViewById(R.id.accept);
			LocalizedText.setLocalizedText(accept, "inbox_action_accept");
			accept.setOnClickListener(this);
			TextView decline = (TextView) rootView.findViewById(R.id.decline);
			LocalizedText.setLocalizedText(decline, "inbox_action_decline");
			decline.setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
		}


		List<DbRow> sessionDbRowList = new ArrayList<>();
		// Reuses the agenda query for child sessions by replacing its top-level-session condition
		// with a parentid match, e.g. the condition becomes sessions.parentid='42'; if the query
		// lacks that exact text it is run unchanged.
		query = AgendaRequest.getQuery() + "  ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
		if (query.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)"))
			query = query.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", " sessions.parentid=" + sqlLiteral(sessionId));

		if (fromAgenda) {
			sessionDbRowList = DatabaseHelper.rawQueryList(query);
		} else {
			// Outside the agenda, children are non-meeting sessions with this parent; the left
			// join fills the premium column only for rows listed in the premium table, which
			// createSessionCell uses to recolor the cell.
			query = "Select sessions.*,premium.tableId AS premium from sessions LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' " +
					" where meeting == '0'  AND sessions.parentid=" + sqlLiteral(sessionId) + " ORDER BY  starttime, name COLLATE NOCASE";
			sessionDbRowList = DatabaseHelper.rawQueryList(query);
		}

		// The layout only exists when onCreateView found children; clearing it first keeps
		// repeated resumes from adding the same rows again.
		if (subsessionsLayout != null) {
			subsessionsLayout.removeAllViews();

			for (DbRow session : sessionDbRowList) {
				if (!fromAgenda) {
					subsessionsLayout.addView(createSessionCell(session));
				} else {
					// Agenda-style rows reuse the agenda list item layout with its side line
					// hidden and are bound through AgendaViewHolder.
					View view = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
					LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(rlp);
					final View sideLine = view.findViewById(R.id.side_line);
					sideLine.setVisibility(View.GONE);
					subsessionsLayout.addView(view);
					AgendaViewHolder holder = new AgendaViewHolder(view);
					bindAgendaHolder(holder, session);
				}
			}
		}

		if (confbagHelper != null)
			confbagHelper.refresh();

		// Poll data is reloaded from the server only when the event has voting and the device is
		// online.
		if (hasVoting && NetworkUtils.isOnline(getActivity()))
			new VotingDataLoader(this).loadPolls();
	}

	@Override
	public boolean onBackPressed() {
		if (!agendaUpdated) {
			finishWithResult(false);
		}
		return super.onBackPressed();
	}

	/**
	 * Asks the server for the user's agenda through loader 100032, but only online, outside local
	 * mode, and when both syncing and registering are allowed. The reply only adjusts the
	 * registration labels in onLoadFinished.
	 */
	public void syncAgenda() {
		if (NetworkUtils.isOnline(getActivity()) &&
				!AgendaManager.getInstance().isLocalMode() && AgendaRequest.isSyncAllowed() && AgendaManager.getInstance().canRegister()) {
			List<ParcelableNameValuePair> params = new ArrayList<>();
			params.add(new ParcelableNameValuePair("eventid", Event.getCurrent().getId()));
			params.add(new ParcelableNameValuePair("appid", AppConfig2.APP_ID));

			AgendaRequestObject taskObject = new AgendaRequestObject(params, false);
			AsyncInputOperations oper = new AsyncInputOperations(100032, taskObject);
			Bundle bundle = new Bundle();
			bundle.putParcelable("agendaRequestObject", oper);

			// restartLoader replaces an existing loader with this id and hands it the new bundle,
			// while initLoader would keep an existing loader and ignore the bundle; forceLoad then
			// starts loading in either case.
			Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100032);
			if(loader != null){
				loader = getActivity().getSupportLoaderManager().restartLoader(100032, bundle, this);
				loader.forceLoad();
			} else{
				loader = getActivity().getSupportLoaderManager().initLoader(100032, bundle, this);
				loader.forceLoad();
			}
		}
	}

	public void shareSession(){
		final String sessionName = sessionRow.getValue("name");
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, Event.getCurrent().getName(getActivity()));
		intent.putExtra(Intent.EXTRA_TEXT, sessionName);
		// The session name is shared through ShareHelper, and the share is tracked with the
		// session id, empty if the row has none.
		ShareHelper.share(getActivity(), sessionName, null, LocalizedText.getLocalized("session_action_share"));
		Tracker.Analytics.track("share", "session", sessionRow.getValueOrDefault("id", ""));
	}

	/**
	 * Reloads the polls into the existing adapter; when the reload returns no polls the adapter
	 * keeps its previous list.
	 */
	public void refreshPolls(){
		if( pollAdapter != null){
			polls = loadPolls();
			if (polls.size() <= 0)
				return;

			pollAdapter.setPolls(polls);
		}
	}

	/**
	 * Assigned once in the constructor; the share id is used when building the menu and both are
	 * matched in onOptionsItemSelected.
	 */
	private final int shareMenuId, notesMenuId;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.view_rating:
			case R.id.view_review:
			case R.id.view_review_agenda:
				final DbRow ratingInfo = (DbRow) v.getTag();
				setupRatingDialog(ratingInfo);
				break;
			case R.id.iv_agenda:
				toggleAgenda();
				break;
			case R.id.accept:
			case R.id.decline:
				if(v.getId() == R.id.accept){
					respondToMeeting(v.getId());
				} else{
					Intent i = new Intent();
					i.putExtra("id", sessionRow.getValue("id"));
					Navigator.openForResult(getActivity(), i, Navigator.REQUEST_DECLINE, sessionRow.getValue("name"));
				}
				break;
		}
	}

	/**
	 * Shows a loading dialog that cannot be dismissed, then sends the response. The view id
	 * decides the answer: only R.id.accept counts as accepting. The listener also receives the id.
	 */
	private void respondToMeeting(int meetingStatus) {
		progressDialog = new ProgressDialog(getActivity());
		String loadingtext = LocalizedText.getLocalized("general_alert_message_loading");
		progressDialog.setMessage(loadingtext);
		progressDialog.setCancelable(false);
		progressDialog.show();
		MeetingRequestApi.respondToMeeting(getActivity(), new MeetingResponseListener(this, meetingStatus), sessionId, meetingStatus == R.id.accept);
	}

	/**
	 * Adds the questions cell when the session allows Q&A. With no role, the event's question
	 * settings decide between the questions list and the ask-question launcher. Any other role
	 * sets is_question_disabled, which also leads to the questions-list cell.
	 */
	private void addQuestionButton(boolean isAgendaAction) {
		boolean is_question_disabled = false;
		String title = "";
		if (sessionRow.hasValue("allowQandA")){
			if (sessionRow.getValue("allowQandA").equals("1")){

				// Keeps only the first role, e.g. "a,b" becomes "a", and uses NO_ROLE when the
				// registrant has none.
				registrantRoles = (DatabaseHelper.findFirst("registrant", "id", UserSession.getUser(getActivity()).getValue("id"))).getValueOrDefault("reg_roles", "");
				registrantRoles = StringUtils.isEmpty(registrantRoles) ? Constants.NO_ROLE : registrantRoles.split(",")[0] ;

				// ALL_ROLE is kept only when the registrant is listed as a speaker of this session
				// in speaker_session; otherwise the user is treated as having no role.
				if (registrantRoles.equalsIgnoreCase(Constants.ALL_ROLE)) {
					String attendeeId = UserSession.getRegistrantId(getActivity());
					String query_speaker_session = "SELECT " +
							"speakers.registrantid " +
							"FROM speakers INNER JOIN speaker_session " +
							"ON speaker_session.speakerid == speakers.id " +
							"WHERE speaker_session.sessionid = " + sqlLiteral(sessionRow.getValue("id")) + " AND speakers.registrantid= "+ sqlLiteral(attendeeId);
					List<DbRow> Speaker_session_list = DatabaseHelper.rawQueryList(query_speaker_session);
					if(Speaker_session_list == null || Speaker_session_list.isEmpty()){
						registrantRoles = Constants.NO_ROLE;
					}
				}

				// When displayquestions is missing, showQuestions keeps its previous value, false
				// unless an earlier call set it.
				if(Constants.NO_ROLE.equals(registrantRoles)){
					DbRow questionsettings = DatabaseHelper.findFirst("questionsettings", "eventid", sessionRow.getValue("eventid"));
					if(questionsettings.hasValue("displayquestions")){
						showQuestions = questionsettings.getValue("displayquestions").equalsIgnoreCase("1");
					}
				}else{
					is_question_disabled = true;
				}


				if(showQuestions || is_question_disabled){
					title = LocalizedText.getLocalized(Constants.QUESTIONS_LABEL_KEY);
					View.OnClickListener listener = new QuestionsClickListener(this);
					LinearLayout result = null;
					if (isAgendaAction) {
						result = ViewHelper.addAgendaActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_question_agenda, LocalizedText.getInt("actionImageOverlayColor")));
					} else {
						result = ViewHelper.addActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_question, LocalizedText.getInt("actionImageOverlayColor")));
					}
					result.setBackgroundDrawable(ViewHelper.getCellBackground());

				}else{
					// The cell title comes from the ask-question launcher row, so it follows that
					// module's configured name.
					final DbRow launcherRow = DatabaseHelper.findFirst("launchers", "moduletypeid", ModuleLauncher.ASK_QUESTION);
					title = launcherRow.getValue("title");
					View.OnClickListener listener = new AskQuestionClickListener(this);
					LinearLayout result = null;
					if (isAgendaAction) {
						result = ViewHelper.addAgendaActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_question_agenda, LocalizedText.getInt("actionImageOverlayColor")));
					} else {
						result = ViewHelper.addActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_question, LocalizedText.getInt("actionImageOverlayColor")));
					}
					result.setBackgroundDrawable(ViewHelper.getCellBackground());
				}
			}
		}
	}

	private boolean showQuestions;
	private String ratingMode;

	/**
	 * Starts a server reload of the event's sessions under the given loader id, using the same
	 * restart-or-init pattern as the other requests. Offline, no request is made.
	 */
	private void loadSessionData(boolean showProgress, int id){
		if(showProgress) showLoading();
		if(NetworkUtils.isOnline(getActivity())){
			List<ParcelableNameValuePair> params = new ArrayList<>();
			params.add(new ParcelableNameValuePair("eventid", Event.getCurrent().getId()));
			AgendaRequestObject taskObject = new AgendaRequestObject(params, false);
			AsyncInputOperations oper = new AsyncInputOperations(id, taskObject);
			Bundle bundle = new Bundle();
			bundle.putParcelable("agendaRequestObject", oper);

			Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(id);
			if(loader != null){
				loader = getActivity().getSupportLoaderManager().restartLoader(id, bundle, this);
				loader.forceLoad();
			} else{
				loader = getActivity().getSupportLoaderManager().initLoader(id, bundle, this);
				loader.forceLoad();
			}
		}
	}

	/**
	 * Blocks touches on the whole window only while a loading bar is visible; without a bar the
	 * flag is cleared instead, so the screen is never frozen with no indicator.
	 */
	final void showLoading() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index = item.getItemId();
		if( index == shareMenuId){
			shareSession();
		} else if (index == notesMenuId) {
			final Intent i = new Intent();
			i.putExtra("type", "sessions");
			i.putExtra("typeid", sessionId);
			i.putExtra("eventid", sessionRow.getValue("eventid"));
			i.putExtra("displayTitle", sessionRow.getValue("name"));
			Navigator.openForResult(getActivity(), i, Navigator.REQUEST_NOTES, sessionRow.getValueOrDefault("name", ""));
			Tracker.Analytics.track("notes", "session", sessionId);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The eventid condition is carried in the column argument, so the count is of launchers of
		// module type 105 in the current event.
		final int voteCount = DatabaseHelper.countWhere("launchers", "eventid == '" + Event.getCurrent().getId() + "' AND moduletypeid", "105");
		if (voteCount > 0 )
			hasVoting = true;

		final Bundle bundle = getArguments();
		if (bundle.containsKey("isFromAgenda")) {
			fromAgenda = bundle.getBoolean("isFromAgenda");
		}
		if (bundle.containsKey("isFromAgendaMeeting")) {
			fromAgendaMeeting = bundle.getBoolean("isFromAgendaMeeting");
		}
		if (bundle.containsKey("isModuleAgenda")) {
			moduleAgenda = bundle.getBoolean("isModuleAgenda");
		}
		if (bundle != null) {
			// Only "1" or "0" change inMyAgenda; any other value leaves it false.
			if (bundle.containsKey("myagenda")) {
				String myAgenda = getArguments().getString("myagenda");
				if (myAgenda != null) {
					if (myAgenda.equalsIgnoreCase("1")) {
						inMyAgenda = true;
					} else if (myAgenda.equalsIgnoreCase("0")) {
						inMyAgenda = false;
					}
				}
			}
			if (bundle.containsKey("isChildAgenda"))
				childAgenda = getArguments().getBoolean("isChildAgenda");
		}
		// Needed for onCreateOptionsMenu to be called so the share item can be added.
		setHasOptionsMenu(true);
	}

	/**
	 * Sends an add request through loader 100020. The event id comes from this fragment's session,
	 * while the session id comes from the passed row, so the row only needs an id; onLoadFinished
	 * uses this to add a replacement session from a bare row.
	 */
	public void requestAddToAgenda(Object obj) {

		final DbRow clickedSessionRow = (DbRow) obj;
		List<ParcelableNameValuePair> params;

		params = new ArrayList<ParcelableNameValuePair>();

		params.add(new ParcelableNameValuePair("eventid", sessionRow.getValue("eventid")));
		params.add(new ParcelableNameValuePair("sessionid", clickedSessionRow.getValue("id")));
		AgendaRequestObject taskObject = new AgendaRequestObject(params, false);
		AsyncInputOperations oper = new AsyncInputOperations(100020,	taskObject);
		Bundle bundle = new Bundle();
		bundle.putParcelable("agendaRequestObject", oper);

		Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100020);

		if (loader != null) {
			loader = getActivity().getSupportLoaderManager().restartLoader(
					100020, bundle, this);
			loader.forceLoad();
		} else {
			loader = getActivity().getSupportLoaderManager().initLoader(
					100020, bundle, this);
			loader.forceLoad();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(!sessionRow.hasValue("id")){
			Navigator.popFragment(this);
		}
	}


	/**
	 * Opens the rating form, the review form or the feedback list for this session. In mode "1"
	 * the form opens when the fetched row shows no device id, no rating status and no own rating
	 * ("", "0.0" or "0"); in mode "2" when it has no reviewid. Otherwise the feedback list opens
	 * if ratings or reviews may be shown, else an already-rated toast.
	 */
	private void setupRatingDialog(DbRow ratingInfo){
		Tracker.Analytics.track("sessionrating", "session", sessionRow.getValue("id"));

		DbRow agendaSettings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", Event.getCurrent().getId());
		String showRatings = agendaSettings.getValueOrDefault("showratings", "0");
		// These locals hide the fields of the same name; the fields set in onCreateView are not
		// changed here.
		String allowSessionRatings = agendaSettings.getValueOrDefault("allowsessionratings", "0");
		String allowSessionReviews = agendaSettings.getValueOrDefault("allowsessionreviews", "0");
		String showReviews = agendaSettings.getValueOrDefault("showreviews", "0");
		String allowNotLoggedUser = agendaSettings.getValueOrDefault("anonymous", "0");
		String moderation = agendaSettings.getValueOrDefault("sessionmoderation", "0");

		final String sessionrating_module = FeatureFlags.getModuleTitle("106",Event.getCurrent().getId());

		boolean sessionAllowRatings = false;
		sessionAllowRatings = sessionRow.getValueOrDefault("allowSessionRating", "0").equals("1") ? true : false;
		boolean sessionAllowReviews = false;
		sessionAllowReviews = sessionRow.getValueOrDefault("allowsessionreview", "0").equals("1") ? true : false;
		// Feedback can be shown when the event shows either reviews or ratings.
		boolean sessioncanShowFeedback = showReviews.equals("1") || showRatings.equals("1") ? true : false;
		if ("1".equals(ratingMode)) {
			String deviceId = ratingInfo == null ? "" : ratingInfo.getValueOrDefault("deviceid", "");
			String userAverageRating = ratingInfo == null ? "" : ratingInfo.getValueOrDefault("ownrating", "");
			String ratingStatus = ratingInfo == null ? "" : ratingInfo.getValueOrDefault("ratingstatus", "");

			if (StringUtils.isEmpty(deviceId) && StringUtils.isEmpty(ratingStatus) &&
					(StringUtils.isEmpty(userAverageRating) || ("0.0".equals(userAverageRating)) || ("0".equals(userAverageRating)))) {
				RatingSubmitter submitter = new RatingSubmitter();
				// Ratings are enabled only when both the session and event allow them; anonymous
				// reviews also need the event's anonymous flag.
				submitter.openRatingForm(getActivity(), sessionrating_module, "2", sessionId, "",
						sessionRow.getValue("name"), "", "", sessionAllowRatings && allowSessionRatings.equals("1"),
						sessionAllowReviews && allowSessionReviews.equals("1"),
						allowSessionReviews.equals("1") && sessionAllowReviews && allowNotLoggedUser.equals("1"),
						moderation.equals("1"), sessioncanShowFeedback, showReviews.equals("1"), showRatings.equals("1"));
				return;
			}
		} else if ("2".equals(ratingMode)) {
			boolean hasReviewId = ratingInfo == null ? false : ratingInfo.hasValue("reviewid");
			if (!hasReviewId) {
				RatingSubmitter submitter = new RatingSubmitter();
				submitter.openRatingForm(getActivity(), sessionrating_module, "2", sessionId, "",
						sessionRow.getValue("name"), "", "", sessionAllowRatings && allowSessionRatings.equals("1"),
						sessionAllowReviews && allowSessionReviews.equals("1"),
						allowSessionReviews.equals("1") && sessionAllowReviews && allowNotLoggedUser.equals("1"),
						moderation.equals("1"), sessioncanShowFeedback, showReviews.equals("1"), showRatings.equals("1"));
				return;
			}
		}

		if (sessioncanShowFeedback) {
			RatingSubmitter submitter = new RatingSubmitter();
			submitter.openFeedbackList(getActivity(), "2", sessionId, sessionRow.getValue("name"), showRatings.equals("1"), showReviews.equals("1"),
					"", "", "", sessionAllowRatings && allowSessionRatings.equals("1"), sessionAllowReviews && allowSessionReviews.equals("1"));
		} else {
			Toast.makeText(getActivity(), LocalizedText.getLocalized("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
		}
	}

	ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		if (rootView == null) {
			sessionId = getArguments().getString("id");
			// sessionRow survives onDestroyView, so the meeting check only runs on the very first
			// load.
			if (sessionRow == null) {
				sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
				if (sessionRow.getValueOrDefault("meeting", "0").equals("1"))
					fromAgenda = false;
			}
			View.OnClickListener floorplanListener = null;
			if (fromAgenda) {
				rootView = inflater.inflate(R.layout.layout_agenda_detail, null, false);
				starImage = (ImageView) rootView.findViewById(R.id.iv_agenda);
				starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
				addToAgendaLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_to_agenda);
				loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
				rootView.setBackgroundColor(AlertDialogs.withAlpha(LocalizedText.getInt("navbarColor"), 5));
				// A server reload is requested only when connected and not opened from the agenda
				// module; its reply re-runs the narrowed agenda query and refreshes the star and
				// registration block.
				if (NetworkUtils.isConnected() && !moduleAgenda)
					loadSessionData(true, 100034);
			} else {
				rootView = inflater.inflate(R.layout.sessiondetailrealty, null, false);
			}
			agendaQuery = AgendaRequest.getQuery();
			// Narrows the agenda query to this one session, e.g. the top-level condition becomes
			// sessions.id='42'; a query without that exact text is used unchanged.
			if (agendaQuery.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)"))
				agendaQuery = agendaQuery.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", "sessions.id=" + sqlLiteral(sessionId));

			if (fromAgenda) {
				if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(agendaQuery)) {
					List<DbRow> l = DatabaseHelper.rawQueryList(agendaQuery);

					// The agenda query adds ismyagenda; values other than "0" or "1" leave
					// inMyAgenda as the arguments set it.
					if (l.size() > 0) {
						sessionRow = l.get(0);
						if (sessionRow.getValue("ismyagenda") != null) {
							if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("0")) {
								inMyAgenda = false;
							} else if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("1")) {
								inMyAgenda = true;
							}
						}
					}
				}
				// A read-only agenda hides the star and its container, so the user cannot toggle
				// it.
				if (AgendaManager.getInstance().isAgendaReadOnly()) {
					starImage.setVisibility(View.GONE);
					addToAgendaLayout.setVisibility(View.GONE);
				}
			} else {
				sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
			}

			if (fromAgenda) {
				launcherId = FeatureFlags.getLauncherId("107",Event.getCurrent().getId());
				if (inMyAgenda) {
					starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_filled, LocalizedText.getInt("actionImageOverlayColor")));
					starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
				} else {
					starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
					starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
				}
			} else {
				// Outside the agenda, the launcher of the agenda module for the session's event is
				// used instead.
				launcherId = FeatureFlags.findLauncherId(FeatureFlags.MODULE_TYPE_AGENDA, sessionRow.getValue("eventid"));
			}
			Tracker.trackScreen(this, Tracker.screenName("10", "detail", sessionId));

			// Only when the arguments gave no id is the saved one used, and the session is loaded
			// again the same way as above.
			if (savedInstanceState != null && sessionId == null) {
				sessionId = savedInstanceState.getString("id");
				if (fromAgenda) {
					if (!StringUtils.isEmpty(sessionId)) {
						agendaQuery = AgendaRequest.getQuery();
						if (agendaQuery.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)"))
							agendaQuery = agendaQuery.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", "sessions.id=" + sqlLiteral(sessionId));

						List<DbRow> l = DatabaseHelper.rawQueryList(agendaQuery);

						if (l.size() > 0) {
							sessionRow = l.get(0);
							if (sessionRow.getValue("ismyagenda") != null) {
								if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("0")) {
									inMyAgenda = false;
								} else if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("1")) {
									inMyAgenda = true;
								}
							}
						}
					}
				} else {
					sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
				}
			}
			// A missing session yields an empty view; onViewCreated then pops the fragment.
			if (!sessionRow.hasValue("id")) {
				AppConfig2.Dev.log("Session", "Session not found : " + sessionId);
				return new View(getContext());
			}

			registrantRoles = (DatabaseHelper.findFirst("registrant", "id", UserSession.getUser(getActivity()).getValue("id"))).getValue("reg_roles");
			// A null role column becomes NO_ROLE, otherwise only the first comma-separated role is
			// kept.
			registrantRoles = registrantRoles == null ? Constants.NO_ROLE : registrantRoles.split(",")[0] ;
			ViewHelper.setTextById(R.id.name, sessionRow.getValueOrDefault("name",""), rootView);

			// This helper is used below only to hide the registration info; setupRegistration
			// creates its own.
			RegistrationHelper registrationHelper = new RegistrationHelper(getActivity(), rootView, RegistrationHelper.Type.session, sessionId, sessionRow.getValue("eventid"));
			final List<String> imageSet = new ArrayList<>();
			// setupRegistration adds the session's image urls to this list outside agenda mode; in
			// agenda mode it stays empty until the header image is added below.
			setupRegistration(imageSet);

			Cell cell;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The agenda layout shows the description in a vertically centred description cell and
			// the plain layout in a text cell; a text cell with the same formatted description is
			// also added inside the cell's content view.
			if (sessionRow.hasValue("description")) {
				if (fromAgenda) {
					cell = ViewHelper.addDescriptionCell(rootView, sessionRow.getFormattedValue("description", false), false, Gravity.CENTER_VERTICAL);
				} else {
					cell = ViewHelper.addTextCell(rootView, sessionRow.getFormattedValue("description", false));
				}
				cell.setBackgroundDrawable(ViewHelper.getCellBackground());
				cell.setLayoutParams(lp);
				ViewHelper.addTextCell(cell.contentView, sessionRow.getFormattedValue("description", false));
			}

			// A rating or review cell is added only when module 106 is active for the event and
			// the row is not a meeting. The event settings are stored in fields that
			// maybeStartRating later reads.
			if (ModuleSettings.isModuleActive(Event.getCurrent().getId(), "106") && sessionRow.getValueOrDefault("meeting", "0").equals("0")) {
				DbRow agendaSettings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", Event.getCurrent().getId());
				allowSessionRatings = agendaSettings.getValueOrDefault("allowsessionratings", "0");
				String allowNotLoggedUser = agendaSettings.getValueOrDefault("anonymous", "0");
				allowSessionReviews = agendaSettings.getValueOrDefault("allowsessionreviews", "0");

				boolean showsessionrating = false;
				if (sessionRow.hasValue("allowSessionRating")) {
					showsessionrating = sessionRow.getValue("allowSessionRating").equals("1") ? true : false;
				}
				boolean showsessionreview = false;
				if (sessionRow.hasValue("allowsessionreview")) {
					showsessionreview = sessionRow.getValue("allowsessionreview").equals("1") ? true : false;
				}

				// Rating takes precedence over review; either needs a logged-in user or the
				// event's anonymous flag. The fetch runs in the background and startRatingCell
				// fills the cell when it returns.
				if (showsessionrating && allowSessionRatings.equals("1")
						&& (UserSession.isLoggedIn(getContext()) || allowNotLoggedUser.equals("1"))) {

					View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
					ViewHelper.attachView(rootView, view);
					ViewHelper.initCell((ViewGroup) view);
					startRatingTask("1", sessionId);
					ratingMode ="1";
				} else if (showsessionreview && allowSessionReviews.equals("1")
						&& (UserSession.isLoggedIn(getContext()) || allowNotLoggedUser.equals("1"))) {

					View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
					ViewHelper.attachView(rootView, view);
					ViewHelper.initCell((ViewGroup) view);
					startRatingTask("2", sessionId);
					ratingMode = "2";
				}
			}



			if(hasVoting){
				addPollsView();
			}
			// Speakers are joined with ", " in surname-then-first-name order, e.g. two speakers
			// give "Ann Lee, Bo Chan"; one cell is added only when there is at least one.
			String speakerQuery = "SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == %1$s ORDER BY name COLLATE NOCASE, firstname COLLATE NOCASE";
			speakerQuery = String.format(speakerQuery, sqlLiteral(sessionId));
			List<DbRow> l = DatabaseHelper.rawQueryList(speakerQuery);
			if (l.size() > 0) {
				int size = l.size();
				String speakerlistString = "";
				for (int i = 0; i < size; i++) {
					speakerlistString += StringUtils.fullName(l.get(i).getValue("firstname"), l.get(i).getValue("name"));
					if (i != size - 1) {
						speakerlistString += ", ";
					}
				}
				View.OnClickListener listener = new SpeakerClickListener(this, l);
				LinearLayout result = null;
				if (fromAgenda) {
					result = ViewHelper.addAgendaActionCell(rootView, speakerlistString, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_speaker_agenda_detail, LocalizedText.getInt("actionImageOverlayColor")));
				} else {
					result = ViewHelper.addActionCell(rootView, speakerlistString, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_contact, LocalizedText.getInt("actionImageOverlayColor")));
				}
				result.setBackgroundDrawable(ViewHelper.getCellBackground());
				result.setLayoutParams(lp);
				result.setContentDescription(LocalizedText.getLocalized(Constants.SPEAKERS_LABEL_KEY) + " " + speakerlistString);
			}


			if (sessionRow.hasValue("url")) {
				final View.OnClickListener listener = new WebsiteClickListener(this);
				LinearLayout result = null;
				if (fromAgenda) {
					result = ViewHelper.addAgendaActionCell(rootView, LocalizedText.getLocalized("session_action_website"), listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_website, LocalizedText.getInt("actionImageOverlayColor")));
				} else {
					result = ViewHelper.addActionCell(rootView, LocalizedText.getLocalized("session_action_website"), listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_website, LocalizedText.getInt("actionImageOverlayColor")));
				}
				result.setBackgroundDrawable(ViewHelper.getCellBackground());
				result.setLayoutParams(lp);
			}

			// Meetings read location and other rows read locationname. When that column is null,
			// the plain layout falls back to location, while the agenda layout gets null and adds
			// no location cell.
			final String location = sessionRow.getValue(sessionRow.getValueOrDefault("meeting", "0").equals("1") ? "location" : "locationname") != null ?
					sessionRow.getValue(sessionRow.getValueOrDefault("meeting", "0").equals("1") ? "location" : "locationname") :
					!fromAgenda ? sessionRow.getValue("location") : null;

			if (location != null) {
				// The floorplan link is set only when xpos parses to a non-zero number; otherwise
				// the location cell is added without a click listener.
				if (sessionRow.hasValue("xpos") && Float.parseFloat(sessionRow.getValue("xpos")) != 0) {
					floorplanListener = new FloorplanClickListener(this, location);

				}
				LinearLayout result = null;
				if (fromAgenda) {
					result = ViewHelper.addAgendaActionCell(rootView, location, floorplanListener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_floorplan, LocalizedText.getInt("actionImageOverlayColor")));
				} else {
					result = ViewHelper.addActionCell(rootView, location, floorplanListener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_floorplan, LocalizedText.getInt("actionImageOverlayColor")));
				}
				result.setBackgroundDrawable(ViewHelper.getCellBackground());
				result.setContentDescription(LocalizedText.getLocalized("meetingrequest_label_location") + " " + location);
			}

			// The confbag view of the layout is hidden. Notes are offered in agenda mode when
			// module 107 is enabled, otherwise when the agenda module is; module 35's title labels
			// the cell.
			ViewHelper.hideView(R.id.confbag, rootView);
			final View.OnClickListener listener = new NotesClickListener(this);
			if (fromAgenda) {
				if (FeatureFlags.isModuleEnabled("107")) {
					String title = FeatureFlags.getModuleTitle("35", sessionRow.getValue("eventid"));
					View result = ViewHelper.addAgendaActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_notes_agenda, LocalizedText.getInt("actionImageOverlayColor")));
					result.setBackgroundDrawable(ViewHelper.getCellBackground());
				}
			} else {
				if (FeatureFlags.isModuleEnabled(FeatureFlags.MODULE_TYPE_AGENDA)) {
					String title = FeatureFlags.getModuleTitle("35", sessionRow.getValue("eventid"));
					View result = ViewHelper.addActionCell(rootView, title, listener, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_notes_agenda, LocalizedText.getInt("actionImageOverlayColor")));
					result.setBackgroundDrawable(ViewHelper.getCellBackground());
				}
			}


			// The agenda layout always gets a confbag helper; the plain layout only when the
			// session allows it. The launcher id goes to the setter matching the mode.
			if (sessionRow.getValueOrDefault("allowAddToConfbag", "0").equals("1") || fromAgenda) {
				confbagHelper = new ConfbagHelper(this, rootView, ConfbagHelper.Type.session, sessionRow.getValue("id"), sessionRow.getValue("eventid"), null);
				if (fromAgenda) {
					confbagHelper.setAgendaLauncherId(launcherId);
				} else {
					confbagHelper.setLauncherId(launcherId);
				}
			}
			// Outside the agenda, a missing or zero maximum capacity hides the registration info.
			if (Integer.parseInt(sessionRow.getValueOrDefault("maximumcapacity", "0")) == 0 && !fromAgenda) {
				registrationHelper.hideRegistrationInfo();
			}

			// A questions cell is added for non-meeting sessions with Q&A allowed, when the event
			// has a launcher of module type 61; that launcher's row supplies the title and goes to
			// the click listener.
			if (sessionRow.getValueOrDefault("meeting", "0").equals("0")
					&& DatabaseHelper.countWhere("launchers", "eventid == '" + sessionRow.getValue("eventid") + "' AND moduletypeid", "61") > 0
					&& sessionRow.hasValue("allowQandA")
					&& sessionRow.getValue("allowQandA").equals("1")) {
				final DbRow launcherRow = DatabaseHelper.findFirst("launchers", "eventid == '" + sessionRow.getValue("eventid") + "' AND moduletypeid", "61");
				View.OnClickListener qali = (new LaunchQuestionsClickListener(this, launcherRow));
				View qu = null;
				if (fromAgenda) {
					qu = ViewHelper
							.addAgendaActionCell(rootView,
									launcherRow.getValueOrDefault("title", ""),
									qali,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_question,
											LocalizedText.getInt("actionImageOverlayColor")));
				} else {
					qu = ViewHelper
							.addActionCell(rootView,
									launcherRow.getValueOrDefault("title", ""),
									qali,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_question,
											LocalizedText.getInt("actionImageOverlayColor")));
				}
				qu.setBackgroundDrawable(ViewHelper.getCellBackground());
			}

			// When the event has an ask-question launcher, addQuestionButton decides which
			// questions cell to add.
			if (sessionRow.getValueOrDefault("meeting", "0").equals("0")
					&& DatabaseHelper.countWhere("launchers", "eventid == '" + sessionRow.getValue("eventid") + "' AND moduletypeid", ModuleLauncher.ASK_QUESTION) > 0) {
				addQuestionButton(fromAgenda);
			}

			// A rating cell is added for non-meeting sessions that allow rating, when the event
			// has a launcher of module type 60.
			if (sessionRow.getValueOrDefault("meeting", "0").equals("0")
					&& DatabaseHelper.countWhere("launchers", "eventid == '" + sessionRow.getValue("eventid") + "' AND moduletypeid", "60") > 0
					&& sessionRow.hasValue("allowSessionRating")
					&& sessionRow.getValue("allowSessionRating").equals("1")) {
				final DbRow sessionRatingLauncherRow = DatabaseHelper.findFirst("launchers", "eventid == '" + sessionRow.getValue("eventid") + "' AND moduletypeid", "60");
				SessionRatingClickListener ratingOclk = new SessionRatingClickListener(this, sessionRatingLauncherRow);
				View ratingView ;
				if (fromAgenda) {
					ratingView = ViewHelper
							.addAgendaActionCell(rootView,
									sessionRatingLauncherRow.getValueOrDefault("title", ""),
									ratingOclk,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_rating,
											LocalizedText.getInt("actionImageOverlayColor")));
				}
				else {
					ratingView = ViewHelper
							.addActionCell(rootView,
									sessionRatingLauncherRow.getValueOrDefault("title", ""),
									ratingOclk,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_rating,
											LocalizedText.getInt("actionImageOverlayColor")));
				}
				ratingView.setBackgroundDrawable(ViewHelper.getCellBackground());
			}
			// The calendar cell depends on a resource flag and receives the computed location,
			// which may be null.
			if (getResources().getBoolean(R.bool.allow_add_to_calendar)){
				View.OnClickListener oclk = (new AddToCalendarListener(this, location));
				if(fromAgenda) {
					View v = ViewHelper
							.addAgendaActionCell(rootView,
									LocalizedText.getLocalized("session_action_add_to_calendar"),
									oclk,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_agenda,
											LocalizedText.getInt("actionImageOverlayColor")));
					v.setBackgroundDrawable(ViewHelper.getCellBackground());
				}
				else {
					View v = ViewHelper
							.addActionCell(rootView,
									LocalizedText.getLocalized("session_action_add_to_calendar"),
									oclk,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.icon_agenda,
											LocalizedText.getInt("actionImageOverlayColor")));
					v.setBackgroundDrawable(ViewHelper.getCellBackground());
				}

			}
			// One cell per confbag document attached to this session, labelled with its normalized
			// link.
			List<DbRow> listConftbag = DatabaseHelper.queryWhereEquals("confbag", "itemtable == 'session' AND tableid", sessionId);

			for (DbRow row : listConftbag) {
				String urlString = LinkUtils.normalize(row.getValue("documentlink"));
				View.OnClickListener listenerURl = (new DocumentClickListener(this, row));
				LinearLayout result = null;
				if (fromAgenda) {
					result = ViewHelper.addAgendaActionCell(rootView, urlString, listenerURl, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_attachment, LocalizedText.getInt("actionImageOverlayColor")));
				} else {
					result = ViewHelper.addActionCell(rootView, urlString, listenerURl, ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_attachment, LocalizedText.getInt("actionImageOverlayColor")));
				}
				result.setBackgroundDrawable(ViewHelper.getCellBackground());
				result.setContentDescription(LocalizedText.getLocalized("general_label_document") + " " + urlString);
			}


			// The check-in cell is added unless the screen was opened as an agenda meeting.
			if(!fromAgendaMeeting) {
				ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
				CheckinUi.addCheckinCell(container,
						sessionRow.getValue("eventid"),
						sessionId,
						getActivity(),
						fromAgenda,
						false,
						fromAgenda);
			}

			ViewHelper.addModuleItems(this, "session", sessionId, rootView, fromAgenda);




			LinkedItemsHelper.addLinkedItems(this, rootView, "session", sessionRow.getValue("id"));
			StringBuilder query4 = new StringBuilder();
			// Finds active, non-deleted forms linked to the session itself, to its session group
			// when it has one, or to any of its tracks; grouping by destination shows a form
			// linked through several of these only once.
			query4.append("select linkedobject.*,forms.title from linkedobject join forms " +
					"ON (linkedobject.destinationitemid = forms.id AND forms.isactive = '1' AND forms.isdeleted = '0') " +
					"where linkedobject.originitemid = "+sqlLiteral(sessionRow.getValue("id")));
			if(sessionRow.hasValue("sessiongroupid")){
				query4.append(" OR linkedobject.originitemid = "+sqlLiteral(sessionRow.getValue("sessiongroupid")));
			}
			query4.append(" OR linkedobject.originitemid IN (select sessiontracks.trackid from sessiontracks where sessiontracks.sessionid = "+sqlLiteral(sessionRow.getValue("id")) + ")");
			query4.append(" group by linkedobject.destinationitemid");
			List<DbRow> linkedRow = DatabaseHelper.rawQueryList(query4.toString());

			if (linkedRow != null && !linkedRow.isEmpty()) {
				LinkedItemsHelper.addLinkedForms(this, rootView, linkedRow, fromAgenda);
			}


			if (fromAgenda)
			{
				// With an image, the agenda header shows it and a photos cell gets the
				// comma-joined url list, e.g. "u1,". Without one, the content margins change and
				// the empty header area is shown in the navbar color.
				if(sessionRow.hasValue("imageurl")) {
					ImageView sessionImg = (ImageView) rootView.findViewById(R.id.iv_session);
					ImageLoader.load(sessionImg, sessionRow.getValue("imageurl"));
					imageSet.add(sessionRow.getValue("imageurl"));
					String images = "";
					for (String image : imageSet) {
						images += image + ",";
					}
					View.OnClickListener listenerur = (new PhotosClickListener(this, images));
					ViewHelper
							.addAgendaActionCell(rootView,
									LocalizedText.getLocalized("info_action_images"),
									listenerur,
									ViewHelper.getIconDrawable(getActivity(),
											R.drawable.ic_camera,
											LocalizedText.getInt("actionImageOverlayColor")));
				}
				else{
					LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.ll_detail);
					CoordinatorLayout.LayoutParams lparam = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
					lparam.setMargins(AgendaRequest.dp(20), AgendaRequest.dp(40), AgendaRequest.dp(20), AgendaRequest.dp(20) );
					contentView.setLayoutParams(lparam);

					CoordinatorLayout.LayoutParams alparam = (CoordinatorLayout.LayoutParams) addToAgendaLayout.getLayoutParams();
					alparam.setMargins(AgendaRequest.dp(50), AgendaRequest.dp(0), AgendaRequest.dp(50), AgendaRequest.dp(50));

					View emptyView = rootView.findViewById(R.id.empty_view);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setBackgroundColor(LocalizedText.getInt("navbarColor"));

				}
			}

			// The subsection header and container are created only when children exist; onResume
			// fills the container.
			int subsession_count = DatabaseHelper.queryWhereEqualsOrdered("sessions", "meeting == '0' AND parentid", sessionId, "starttime, name COLLATE NOCASE").size();
			if (subsession_count > 0){
				ViewHelper.addHeader(LocalizedText.getLocalized("session_header_subsessions"), rootView);
				subsessionsLayout = ViewHelper.createLinearLayout(rootView);
			}
			DbRow checkAwaitingResponse = DatabaseHelper.findFirst("persprog", "meetingstatus == 'awaiting response' AND sessionid == " + sqlLiteral(sessionId) + " AND attendeeid", UserSession.getAttendeeId(getActivity()));

			// The accept/decline bar is wired here for the first display; onResume repeats the
			// check and also sets the button texts.
			if (checkAwaitingResponse.hasValue("sessionid")) {
				rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.accept).setOnClickListener(this);
				rootView.findViewById(R.id.decline).setOnClickListener(this);
			}
		} else {
			// A reused rootView must be detached from its old parent before it can go into the new
			// ScrollView.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(rootView);
		if(fromAgenda){
			// Fill-viewport stretches short agenda content to the full screen height.
			scrollView.setFillViewport(true);
			AgendaRequest.trackSession(sessionRow.getValue("id"));
		} else if(fromAgendaMeeting){

		}
		Tracker.Analytics.trackItem("session", sessionId);
		return scrollView;
	}

	/**
	 * Builds one plain subsession row: name, time range and speakers, hidden when there are none.
	 * When module 43 is active it adds registration tags, then a premium background, and a click
	 * listener that opens the subsession.
	 */
	public View createSessionCell(DbRow session) {
		View cell = LayoutInflater.from(getActivity()).inflate(R.layout.cell_session, null);
		int fontColor = LocalizedText.getInt("textcolor");
		cell.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#22222222"));
		cell.findViewById(R.id.sep).setVisibility(View.VISIBLE);
		TextView titleText = (TextView) cell.findViewById(R.id.text);
		TextView timeText = (TextView) cell.findViewById(R.id.sub1);
		TextView speakersText = (TextView) cell.findViewById(R.id.sub2);
		titleText.setTextColor(fontColor);
		timeText.setTextColor(fontColor);
		speakersText.setTextColor(fontColor);

		String speakerlistString = "";
		// The id goes through sqlLiteral, and speakers are ordered by name only here.
		List<DbRow> speakers = DatabaseHelper.rawQueryList("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == "
				+ sqlLiteral(session.getValue("id")) + " ORDER BY name;");
		if (speakers.size() > 0) {
			int size = speakers.size();
			speakerlistString = "";
			for (int i = 0; i < size; i++) {
				speakerlistString += StringUtils.fullName(speakers.get(i).getValue("firstname"), speakers.get(i).getValue("name"));
				if (i != size - 1) {
					speakerlistString += ", ";
				}
			}
		}
		if (speakerlistString.equals("")) {
			speakerlistString = "";
		}
		// An "h" separator is turned into a colon before formatting, e.g. "09h30" becomes "09:30",
		// and the two times are joined with " - ".
		String timeString = DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - "
				+ DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm");
		titleText.setText(session.getValue("name"));
		timeText.setText(timeString);
		speakersText.setText(speakerlistString);
		speakersText.setVisibility(speakerlistString.length() == 0 ? View.GONE : View.VISIBLE);

		if (ModuleSettings.isModuleActive(Event.getCurrent().getId(), "43")) {
			// When this row needs registration, it can get a full tag and a closed tag, then
			// either a registered tag (any persprog row for it) or, if it is neither full nor
			// closed, a required tag. For example, a full session the user is not registered for
			// shows only the full tag.
			boolean showRegistration = session.getValueOrDefault("registrationrequired", "").equals("1") && AgendaManager.getInstance().canRegister();
			LinearLayout tagLayout = (LinearLayout) cell.findViewById(R.id.tag_container);
			Context context = getContext();
			String fullLabel = LocalizedText.getLocalized("session_label_full");
			int fullBgColor = Color.rgb(231, 76, 60);
			String closedLabel = LocalizedText.getLocalized("session_label_closed");
			int closedBgColor = Color.rgb(231, 76, 60);
			String requiredLabel = LocalizedText.getLocalized("session_label_registrationrequired");
			int requiredBgColor = Color.rgb(243, 156, 18);
			String registeredLabel = LocalizedText.getLocalized("session_label_registered");
			int registeredBgColor = Color.rgb(46, 204, 113);
			if (showRegistration) {
				tagLayout.setVisibility(View.VISIBLE);
				boolean registered = DatabaseHelper.countWhere("persprog", "sessionid", session.getValueOrDefault("id", "")) > 0;
				boolean closed = session.getValue("isclosed").equals("1");
				boolean full = session.getValue("isfull").equals("1");
				if (full) {
					tagLayout.addView(new StatusLabel(context, fullLabel, Color.WHITE, fullBgColor));
				}
				if (closed) {
					tagLayout.addView(new StatusLabel(context, closedLabel, Color.WHITE, closedBgColor));
				}
				if (registered) {
					tagLayout.addView(new StatusLabel(context, registeredLabel, Color.WHITE, registeredBgColor));
				} else if (!full && !closed) {
					tagLayout.addView(new StatusLabel(context, requiredLabel, Color.WHITE, requiredBgColor));
				}
			} else if (DatabaseHelper.countWhere("sessions", "registrationrequired = 1 AND parentid", session.getValueOrDefault("id", "")) > 0
					&& AgendaManager.getInstance().canRegister() && !AgendaManager.getInstance().isLocalMode()) {
				tagLayout.setVisibility(View.VISIBLE);
				tagLayout.addView(new StatusLabel(context, requiredLabel, Color.WHITE, requiredBgColor));
			}
		}
		cell.setBackgroundDrawable(ViewHelper.getCellBackground());
		cell.setOnClickListener(new SubsessionClickListener(this, session));
		// The premium background color replaces the cell background set above.
		if (session.getValue("premium") != null) {
			cell.setBackgroundColor(LocalizedText.getInt("premiumCellBgColor"));
		}
		return cell;
	}

	/**
	 * Binds one agenda-style subsession row: colors, date text, location, speakers, star or
	 * registration tag, track dots and heights.
	 */
	void bindAgendaHolder(AgendaViewHolder holder, DbRow session) {
		holder.nameText.setText(session.getValue("name"));

		holder.sessionLayout.setAlpha(1);
		// Premium rows with an extra line use the premium text color and premium icons; premium
		// rows without one keep the normal text color; other rows get a white background.
		if (session.getValue("premium") != null) {
			holder.sessionLayout.setBackgroundColor(LocalizedText.getInt("premiumCellBgColor"));
			if (session.getValue("extraline") != null) {
				holder.extraLineText.setVisibility(View.VISIBLE);
				holder.extraLineText.setText(session.getValue("extraline"));
				holder.nameText.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
				holder.extraLineText.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
				holder.dateText.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
				holder.locationText.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
				holder.speakersText.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
				holder.speakerIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_inline_speaker1, LocalizedText.getInt("premiumCellTextColor")));
				holder.locationIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_location_agenda1, LocalizedText.getInt("premiumCellTextColor")));

			} else {
				holder.extraLineText.setVisibility(View.GONE);
				holder.nameText.setTextColor(LocalizedText.getInt("textcolor"));
				holder.extraLineText.setTextColor(LocalizedText.getInt("textcolor"));
				holder.dateText.setTextColor(LocalizedText.getInt("textcolor"));
				holder.locationText.setTextColor(LocalizedText.getInt("textcolor"));
				holder.speakersText.setTextColor(LocalizedText.getInt("textcolor"));
				holder.speakerIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_inline_speaker, LocalizedText.getInt("textcolor")));
				holder.locationIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_location_agenda, LocalizedText.getInt("textcolor")));
			}
		} else {
			holder.extraLineText.setVisibility(View.GONE);
			holder.sessionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			holder.nameText.setTextColor(LocalizedText.getInt("textcolor"));
			holder.extraLineText.setTextColor(LocalizedText.getInt("textcolor"));
			holder.dateText.setTextColor(LocalizedText.getInt("textcolor"));
			holder.locationText.setTextColor(LocalizedText.getInt("textcolor"));
			holder.speakersText.setTextColor(LocalizedText.getInt("textcolor"));
			holder.speakerIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_inline_speaker2, LocalizedText.getInt("textcolor")));
			holder.locationIcon.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_location_agenda2, LocalizedText.getInt("textcolor")));
		}

		// Same-day sessions show only the time range; other sessions show the date and time at
		// each end.
		final boolean sameDay = AgendaRequest.formatDate(session.getValue("startdate"), "yyyy-MM-dd").equalsIgnoreCase(AgendaRequest.formatDate(session.getValue("enddate"), "yyyy-MM-dd"));
		if (sameDay) {
			AgendaRequest.parseTime(session.getValue("starttime"));
			AgendaRequest.parseTime(session.getValue("endtime"));
			holder.dateText.setText(DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm"));
		} else {

			String session_start_date = session.getValue("startdate");
			String session_end_date = session.getValue("enddate");

			// A parse failure is only logged and leaves the date null when formatting.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date start_date = null, end_date = null;

			try {
				start_date = format.parse(session_start_date);
				end_date = format.parse(session_end_date);


			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.dateText.setText(DateFormatter2.formatDate(getActivity(), start_date) + " " + DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + DateFormatter2.formatDate(getActivity(), end_date) + " " + DateFormatter2.formatTime(getActivity(), session.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm"));
		}


		// Meetings show their location column and sessions their locationname; the row is hidden
		// when the chosen column has no value.
		if (session.getValueOrDefault("meeting", "0").equals("0")) {
			if (session.hasValue("locationname")) {
				holder.showLocation(session.getValue("locationname"));
			} else {
				holder.hideLocation();
			}
		} else {
			if (session.hasValue("location")) {
				holder.showLocation(session.getValue("location"));
			} else {
				holder.hideLocation();
			}
		}


		// speakernames comes from the agenda query; without it the speaker row is hidden.
		if (session.getValue("speakernames") != null) {
			holder.speakerLayout.setVisibility(View.VISIBLE);
			holder.speakersText.setText(session.getValue("speakernames"));
		} else {
			holder.speakerLayout.setVisibility(View.GONE);
		}

		// The star reflects premium and ismyagenda: filled when in the agenda, outline otherwise,
		// with the premium color for premium rows. Meetings, recognised by a meetingstatus value,
		// get no star.
		if (session.getValue("meetingstatus") == null) {
			if (session.getValue("premium") != null && session.getValue("ismyagenda").equalsIgnoreCase("1")) {
				holder.starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_star_agenda_filled1, LocalizedText.getInt("premiumCellTextColor")));
				holder.starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
			} else if (session.getValue("premium") != null && session.getValue("ismyagenda").equalsIgnoreCase("0")) {
				holder.starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
				holder.starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
			} else if (session.getValue("premium") == null && session.getValue("ismyagenda").equalsIgnoreCase("1")) {
				holder.starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_star_agenda_filled, LocalizedText.getInt("actionImageOverlayColor")));
				holder.starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
			} else if (session.getValue("premium") == null && session.getValue("ismyagenda").equalsIgnoreCase("0")) {
				holder.starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
				holder.starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
			} else {
				holder.starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
				holder.starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
			}
		} else {
			holder.starImage.setVisibility(View.GONE);
		}
		if (session.getValue("meetingstatus") == null) {
			if (AgendaManager.getInstance().isAgendaReadOnly()) {
				holder.starImage.setVisibility(View.GONE);
			} else {
				holder.starImage.setVisibility(View.VISIBLE);
			}
			// For editable agendas a registration-required row shows exactly one tag, in the order
			// full, closed, registered, required, and the star is hidden in its place.
			if (session.getValue("registrationrequired").equalsIgnoreCase("1") && AgendaManager.getInstance().canRegister()) {
				final boolean isEditable = !AgendaManager.getInstance().isAgendaReadOnly();
				if (isEditable) {
					holder.tagLayout.setVisibility(View.VISIBLE);
					boolean isFull = session.getValue("isfull").equalsIgnoreCase("1");
					boolean isClosed = session.getValue("isclosed").equalsIgnoreCase("1");
					boolean userAvailableInSession = session.getValue("ismyagenda").equalsIgnoreCase("1");
					holder.tagLayout.removeAllViews();
					if (isFull) {
						holder.tagLayout.addView(new StatusLabel(getActivity(), holder.fullLabel,
								holder.fullTextColor, holder.fullBgColor));
					} else if (isClosed) {
						holder.tagLayout.addView(new StatusLabel(getActivity(), holder.closedLabel,
								holder.closedTextColor, holder.closedBgColor));
					} else if (userAvailableInSession) {
						holder.tagLayout.addView(new StatusLabel(getActivity(), holder.registeredLabel,
								holder.registeredTextColor, holder.registeredBgColor));
					} else if (!isClosed && !isFull && !userAvailableInSession) {
						holder.tagLayout.addView(new StatusLabel(getActivity(), holder.requiredLabel,
								holder.requiredTextColor, holder.requiredBgColor));
					} else {
						holder.tagLayout.setVisibility(View.GONE);
					}
					holder.starImage.setVisibility(View.GONE);
				} else {
					holder.tagLayout.setVisibility(View.GONE);
				}
			} else {
				holder.tagLayout.setVisibility(View.GONE);
			}
		} else {
			holder.tagLayout.setVisibility(View.GONE);
			holder.starImage.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new AgendaClickListener(this, session));

		// The star listener gets the current favorite state and the holder, so it can update this
		// row after toggling.
		if (session.getValue("meetingstatus") == null) {
			final boolean isSessionFavorite = session.getValue("ismyagenda").equalsIgnoreCase("1");
			holder.starImage.setOnClickListener(new AgendaToggleClickListener(this, session, isSessionFavorite, holder));

		}

		// Measuring with 0 for both specs means unspecified, giving the content's natural height
		// before the layout heights are set below.
		holder.sessionLayout.measure(0,0);
		int mHeight = holder.sessionLayout.getMeasuredHeight();
		// trackscolor is a comma-separated list of color strings. Up to five dots are shown and
		// any extra entries are ignored; an empty entry gives a black dot, e.g. "#AA0000,
		// ,#00AA00" gives three dots with a black middle one.
		String trackIdCw = session.getValue("trackscolor");

		String trackId[];
		if(trackIdCw!=null) {
			trackId = trackIdCw.split(",");
		} else{
			trackId = null;
		}
		List<String> items = new LinkedList<>();
		// Splitting a non-null string keeps at least one entry unless it is only commas: "" gives
		// one empty entry and so one black dot, while "," gives none and falls to the grey single
		// dot.
		if (trackId != null && trackId.length > 0) {
			items = new LinkedList<>(Arrays.asList(trackId));

		}if (items.size() > 0) {
			int color = ContextCompat.getColor(getActivity(), R.color.black);
			if (items.size() >= 5) {
				holder.trackCircle1.setColor(StringUtils.isEmpty(items.get(0)) ? color : Color.parseColor(items.get(0).trim()));
				holder.trackCircle2.setColor(StringUtils.isEmpty(items.get(1)) ? color : Color.parseColor(items.get(1).trim()));
				holder.trackCircle3.setColor(StringUtils.isEmpty(items.get(2)) ? color : Color.parseColor(items.get(2).trim()));
				holder.trackCircle4.setColor(StringUtils.isEmpty(items.get(3)) ? color : Color.parseColor(items.get(3).trim()));
				holder.trackCircle5.setColor(StringUtils.isEmpty(items.get(4)) ? color : Color.parseColor(items.get(4).trim()));

				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.VISIBLE);
				holder.trackColor3.setVisibility(View.VISIBLE);
				holder.trackColor4.setVisibility(View.VISIBLE);
				holder.trackColor5.setVisibility(View.VISIBLE);
			} else if (items.size() == 4) {
				holder.trackCircle1.setColor(StringUtils.isEmpty(items.get(0)) ? color : Color.parseColor(items.get(0).trim()));
				holder.trackCircle2.setColor(StringUtils.isEmpty(items.get(1)) ? color : Color.parseColor(items.get(1).trim()));
				holder.trackCircle3.setColor(StringUtils.isEmpty(items.get(2)) ? color : Color.parseColor(items.get(2).trim()));
				holder.trackCircle4.setColor(StringUtils.isEmpty(items.get(3)) ? color : Color.parseColor(items.get(3).trim()));

				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.VISIBLE);
				holder.trackColor3.setVisibility(View.VISIBLE);
				holder.trackColor4.setVisibility(View.VISIBLE);
				holder.trackColor5.setVisibility(View.GONE);
			} else if (items.size() == 3) {
				holder.trackCircle1.setColor(StringUtils.isEmpty(items.get(0)) ? color : Color.parseColor(items.get(0).trim()));
				holder.trackCircle2.setColor(StringUtils.isEmpty(items.get(1)) ? color : Color.parseColor(items.get(1).trim()));
				holder.trackCircle3.setColor(StringUtils.isEmpty(items.get(2)) ? color : Color.parseColor(items.get(2).trim()));
				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.VISIBLE);
				holder.trackColor3.setVisibility(View.VISIBLE);
				holder.trackColor4.setVisibility(View.GONE);
				holder.trackColor5.setVisibility(View.GONE);
			} else if (items.size() == 2) {
				holder.trackCircle1.setColor(StringUtils.isEmpty(items.get(0)) ? color : Color.parseColor(items.get(0).trim()));
				holder.trackCircle2.setColor(StringUtils.isEmpty(items.get(1)) ? color : Color.parseColor(items.get(1).trim()));
				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.VISIBLE);
				holder.trackColor3.setVisibility(View.GONE);
				holder.trackColor4.setVisibility(View.GONE);
				holder.trackColor5.setVisibility(View.GONE);
			} else if (items.size() == 1) {
				holder.trackCircle1.setColor(StringUtils.isEmpty(items.get(0)) ? color : Color.parseColor(items.get(0).trim()));
				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.GONE);
				holder.trackColor3.setVisibility(View.GONE);
				holder.trackColor4.setVisibility(View.GONE);
				holder.trackColor5.setVisibility(View.GONE);
			} else {
				holder.trackCircle1.setColor(ContextCompat.getColor(getActivity(), R.color.grey));
				holder.trackColor1.setVisibility(View.VISIBLE);
				holder.trackColor2.setVisibility(View.GONE);
				holder.trackColor3.setVisibility(View.GONE);
				holder.trackColor4.setVisibility(View.GONE);
			}
		} else {
			holder.trackCircle1.setColor(ContextCompat.getColor(getActivity(), R.color.grey));
			holder.trackColor1.setVisibility(View.VISIBLE);
			holder.trackColor2.setVisibility(View.GONE);
			holder.trackColor3.setVisibility(View.GONE);
			holder.trackColor4.setVisibility(View.GONE);
			holder.trackColor5.setVisibility(View.GONE);
		}
		// The border ring of the first dot is painted white.
		LayerDrawable layerDrawable1 = (LayerDrawable) holder.trackColor1.getDrawable();
		GradientDrawable gradientDrawable1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_border_circle);
		gradientDrawable1.setColor(ContextCompat.getColor(getActivity(), R.color.white));

		holder.circleLayout.measure(0,0);

		// The taller of the text block and the dot column sets the heights, e.g. 120 and 80 px
		// give a 165 px row and a 150 px side line.
		int mHeight2 = holder.circleLayout.getMeasuredHeight();
		if (mHeight > mHeight2) {
			mHeight2 = mHeight;
		}
		ViewGroup.LayoutParams view_session_heart = holder.sessionLayout.getLayoutParams();
		view_session_heart.height = mHeight2 + 45;

		ViewGroup.LayoutParams layoutParams = holder.sideLine.getLayoutParams();
		layoutParams.height = mHeight2 + 30;
		holder.sideLine.setBackground(ViewHelper.createDrawable(0x66cccccc));
		holder.sideLine.requestLayout();

		// Meetings replace the dot column with a meeting icon, and the side line follows the
		// taller of the text and the icon.
		if (session.getValue("meetingstatus") != null){
			holder.meetingImage.setVisibility(View.VISIBLE);
			holder.meetingImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_timeline_meeting, LocalizedText.getInt("actionImageOverlayColor")));
			holder.circleLayout.setVisibility(View.GONE);
			holder.meetingImage.measure(0,0);
			int mHeight1 = holder.meetingImage.getMeasuredHeight();
			if (mHeight > mHeight1) {
				mHeight1 = mHeight;
			}
			ViewGroup.LayoutParams layoutParams1 = holder.sideLine.getLayoutParams();
			layoutParams1.height = mHeight1+30;
			holder.sideLine.requestLayout();
		}
		else {
			holder.meetingImage.setVisibility(View.GONE);
			holder.circleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks whether to replace the clashing sessions; yes goes to AgendaRemoveListener with the
	 * conflicts, the local-mode flag and the session to add, and no goes to
	 * NegativeButtonListener.
	 */
	void confirmAgendaAction(final List<DbRow> sessions, final boolean isLocalMode, final String message, final DbRow session) {
		AgendaRemoveListener positiveListener = new AgendaRemoveListener(this, sessions,isLocalMode,session);
		NegativeButtonListener negativeListener = new NegativeButtonListener(this);
		AlertDialogs.showDialog(getActivity(), false, message,"", LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), positiveListener, negativeListener);
	}

	/**
	 * Asks whether to change the agenda; yes goes to AgendaAddListener with the sessions, whether
	 * a list row was clicked, the mode and the row holder (null from the detail star).
	 */
	final void confirmAgendaChange(final List<DbRow> sessions, boolean isLocalMode, final String message, final boolean sessionClicked, final AgendaViewHolder agendaViewHolder) {
		AgendaAddListener positiveListener = new AgendaAddListener(this, sessionClicked,sessions,isLocalMode, agendaViewHolder);
		NegativeButtonClickListener negativeListener = new NegativeButtonClickListener(this);
		AlertDialogs.showDialog(getActivity(), false, message, "", LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), positiveListener, negativeListener);
	}

	/**
	 * Read from the "id" argument in onCreateView and restored from saved state when the argument
	 * is missing.
	 */
	volatile String sessionId;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated fragment without arguments can still find its session.
		outState.putString("id", sessionId);
	}

	/**
	 * Holds the views of one agenda-style row and the texts and colors of its status tags. The
	 * label texts are localized once, when the holder is created.
	 */
	class AgendaViewHolder {
		String fullLabel = LocalizedText.getLocalized("session_label_full");
		int fullTextColor = Color.WHITE;
		int fullBgColor = Color.rgb(231, 76, 60);
		String closedLabel = LocalizedText.getLocalized("session_label_closed");
		int closedTextColor = Color.WHITE;
		int closedBgColor = Color.rgb(231, 76, 60);
		String requiredLabel = LocalizedText.getLocalized("session_label_registrationrequired");
		int requiredTextColor = Color.WHITE;
		int requiredBgColor = Color.rgb(243, 156, 18);
		String registeredLabel = LocalizedText.getLocalized("session_label_registered");
		int registeredTextColor = Color.WHITE;
		int registeredBgColor = Color.rgb(46, 204, 113);

		private View itemView;
		private TextView nameText;
		private TextView extraLineText;
		private TextView dateText;
		private TextView locationText;
		private TextView speakersText;
		private LinearLayout sessionLayout;
		private ImageView speakerIcon;
		private ImageView locationIcon;
		private ImageView meetingImage;
		private ImageView starImage;
		private RelativeLayout speakerLayout;
		private RelativeLayout locationLayout;
		private LinearLayout tagLayout;
		private ImageView trackColor1;
		private ImageView trackColor2;
		private ImageView trackColor3;
		private ImageView trackColor4;
		private ImageView trackColor5;
		private LinearLayout circleLayout;
		private GradientDrawable trackCircle1;
		private GradientDrawable trackCircle2;
		private GradientDrawable trackCircle3;
		private GradientDrawable trackCircle4;
		private GradientDrawable trackCircle5;
		private View sideLine;

		/**
		 * Looks up every view once, applies the shared text setup and color, and keeps the
		 * track_circle layer of each dot's layer-list drawable, so setColor on it recolors that
		 * dot.
		 */
		public AgendaViewHolder(View v) {
			itemView = v;
			nameText = (TextView) itemView.findViewById(R.id.tv_session_name);
			extraLineText = (TextView) itemView.findViewById(R.id.tv_session_premium_extra_line);
			dateText = (TextView) itemView.findViewById(R.id.tv_session_date_and_time);
			locationText = (TextView) itemView.findViewById(R.id.tv_session_location);
			speakersText = (TextView) itemView.findViewById(R.id.tv_session_speakers);
			starImage = (ImageView) itemView.findViewById(R.id.image_view_star_my_agenda);
			trackColor1 = (ImageView) itemView.findViewById(R.id.track_color1);
			trackColor2 = (ImageView) itemView.findViewById(R.id.track_color2);
			trackColor3 = (ImageView) itemView.findViewById(R.id.track_color3);
			trackColor4 = (ImageView) itemView.findViewById(R.id.track_color4);
			trackColor5 = (ImageView) itemView.findViewById(R.id.track_color5);
			sessionLayout = (LinearLayout) itemView.findViewById(R.id.linear_agenda_session);
			locationLayout = (RelativeLayout) itemView.findViewById(R.id.rel_session_location);
			speakerLayout = (RelativeLayout) itemView.findViewById(R.id.rel_session_speaker);
			tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_container);
			circleLayout = (LinearLayout) itemView.findViewById(R.id.linear_circle);
			sideLine = itemView.findViewById(R.id.side_line);
			meetingImage = (ImageView) itemView.findViewById(R.id.meeting_image);
			speakerIcon = (ImageView) itemView.findViewById(R.id.iv_session_speaker);
			locationIcon = (ImageView) itemView.findViewById(R.id.iv_session_location);
			ViewHelper.setupText(nameText);
			ViewHelper.setTextColorById(R.id.tv_session_name, LocalizedText.getInt("textcolor"), itemView);
			ViewHelper.setupText(extraLineText);
			ViewHelper.setTextColorById(R.id.tv_session_premium_extra_line, LocalizedText.getInt("textcolor"), itemView);
			ViewHelper.setupText(dateText);
			ViewHelper.setTextColorById(R.id.tv_session_date_and_time, LocalizedText.getInt("textcolor"), itemView);
			ViewHelper.setupText(locationText);
			ViewHelper.setTextColorById(R.id.tv_session_location, LocalizedText.getInt("textcolor"), itemView);
			ViewHelper.setupText(speakersText);
			ViewHelper.setTextColorById(R.id.tv_session_speakers, LocalizedText.getInt("textcolor"), itemView);
			// These casts need every track dot image to be a layer-list containing a track_circle
			// layer.
			LayerDrawable layerDrawable1 = (LayerDrawable) trackColor1.getDrawable();
			LayerDrawable layerDrawable2 = (LayerDrawable) trackColor2.getDrawable();
			LayerDrawable layerDrawable3 = (LayerDrawable) trackColor3.getDrawable();
			LayerDrawable layerDrawable4 = (LayerDrawable) trackColor4.getDrawable();
			LayerDrawable layerDrawable5 = (LayerDrawable) trackColor5.getDrawable();

			trackCircle1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_circle);
			trackCircle2 = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.track_circle);
			trackCircle3 = (GradientDrawable) layerDrawable3.findDrawableByLayerId(R.id.track_circle);
			trackCircle4 = (GradientDrawable) layerDrawable4.findDrawableByLayerId(R.id.track_circle);
			trackCircle5 = (GradientDrawable) layerDrawable5.findDrawableByLayerId(R.id.track_circle);
		}

		public void showLocation(final String text) {
			locationLayout.setVisibility(View.VISIBLE);
			locationText.setText(text);
		}

		public void hideLocation() {
			locationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a session to the on-device agenda: the myagenda row keyed by session id is updated if
	 * it exists and inserted otherwise, with the device's ANDROID_ID stored as registrantid. When
	 * the session is the one shown in agenda mode, the registered label or filled star is set and
	 * inMyAgenda becomes true. Errors are only logged, and the loading state is always lifted.
	 */
	public void addAgendaLocally(final Object data, boolean updateDB) {
		final ContentResolver resolver = getContext().getContentResolver();
		final String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

		final DbRow clickedSessionRow = (DbRow) data;
		final String clickedSessionId = clickedSessionRow.getValue("id");
		final ContentValues agendaCV = new ContentValues();
		agendaCV.put("sessionid", clickedSessionRow.getValue("id"));
		agendaCV.put("eventid", Event.getCurrent().getId());
		agendaCV.put("registrantid", androidId);
		try {
			// Updating an existing row keeps one myagenda row per session when the same session is
			// added twice.
			DbRow entry = DatabaseHelper.findFirst("myagenda", "sessionid", clickedSessionId);
			if(entry.hasValue("id")){
				DatabaseHelper.updateWhereArgs("myagenda", agendaCV, "sessionid=?", new String[] { clickedSessionId });
			} else{
				DatabaseHelper.insertRow("myagenda", agendaCV);
			}
			if (fromAgenda && clickedSessionId.equalsIgnoreCase(sessionId)) {
				if (registrationRequired) {
					updateRegisteredLabel(registerButton, unregisterButton, tagContainer, false);
				} else {
					starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_filled, LocalizedText.getInt("actionImageOverlayColor")));
					starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
				}
				inMyAgenda = true;
			}
		} catch (Exception e) {
			AppConfig2.Dev.log("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());
		} finally {
			hideLoading();
		}
	}




	/**
	 * Deletes the session's rows from myagenda and, when it is the session shown in agenda mode,
	 * restores the required label or empty star. A replacement row, when given, is marked
	 * ismyagenda "1" and then added through addAgendaLocally.
	 */
	public void removeAgendaLocally(final Object data, final Object replacementData) {
		final DbRow sessionToBeRemoved = (DbRow) data;
		final DbRow sessionToBeReplacedBy = (DbRow) replacementData;
		final String removedSessionId = sessionToBeRemoved.getValue("id");
		final ContentValues agendaCV = new ContentValues();
		agendaCV.put("sessionid", sessionToBeRemoved.getValue("id"));
		agendaCV.put("eventid", Event.getCurrent().getId());
		try {
			// A failed delete is only logged; the screen is still updated as if the session had
			// been removed.
			DatabaseHelper.deleteRows("myagenda", "sessionid", removedSessionId);
		} catch (Exception e) {
			AppConfig2.Dev.log("REMOVE AGENDA LOCALLY", "Error while updating db MY AGENDA REMOVE LOCALLY " + e.getMessage());
		}
		if (fromAgenda && removedSessionId.equalsIgnoreCase(sessionId)) {
			if (registrationRequired) {
				updateRequiredLabel(registerButton, unregisterButton, tagContainer);
			} else {
				starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
				starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
			}
			inMyAgenda = false;
		}
		if (sessionToBeReplacedBy != null) {
			sessionToBeReplacedBy.values.put("ismyagenda", "1"); addAgendaLocally(sessionToBeReplacedBy,true);
		}
		hideLoading();
	}

	/**
	 * Sends a replace request through loader 100021: the passed session is removed and, when a
	 * replacement is given, its id is attached to the request. onLoadFinished then adds the
	 * replacement using the sessionIdToAdd field of the reply.
	 */
	public void requestReplaceAgenda(final Object data, Object replacementSessionData) {
		final DbRow clickedSessionRow = (DbRow) data;
		final DbRow replacementSessionRow = (DbRow) replacementSessionData;

		List<ParcelableNameValuePair> params;

		params = new ArrayList<ParcelableNameValuePair>();

		params.add(new ParcelableNameValuePair("eventid", sessionRow.getValue("eventid")));
		params.add(new ParcelableNameValuePair("sessionid", clickedSessionRow.getValue("id")));
		AgendaRequestObject taskObject = new AgendaRequestObject(params, false );
		if (replacementSessionRow != null) {
			taskObject.setReplaceSessionId(replacementSessionRow.getValue("id"));
		}
		AsyncInputOperations oper = new AsyncInputOperations(100021,	taskObject);
		Bundle bundle = new Bundle();
		bundle.putParcelable("agendaRequestObject", oper);

		Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100021);

		if (loader != null) {
			loader = getActivity().getSupportLoaderManager().restartLoader(
					100021, bundle, this);
			loader.forceLoad();
		} else {
			loader = getActivity().getSupportLoaderManager().initLoader(
					100021, bundle, this);
			loader.forceLoad();
		}
	}

	@Override
	public Loader<Object> onCreateLoader(final int id, Bundle args) {
		AsyncInputOperations myOper = null;
		if (args != null) {
			myOper = (AsyncInputOperations) args.getParcelable("agendaRequestObject");
		}
		return new AsyncInputLoader<Object>(getActivity(), new AgendaRequest(getActivity()), myOper);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		return;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
			case 100020:
			case 100021:
				final DbRow result = (DbRow) data;
				hideLoading();
				// A reply holding both message and errormessage is an error. A message mentioning
				// maximum capacity marks the session full in the local database, replaces the tags
				// with a full label and hides both buttons; the message is always shown.
				if (result.getValue("message") != null && result.getValue("errormessage") != null) {
					if (result.getValue("message").contains("maximum capacity")) {
						ContentValues values = new ContentValues();
						values.put("isfull", "1");
						DatabaseHelper.updateWhereArgs("sessions", values, "id = ? AND eventid = ?", new String[] { String.valueOf(sessionId), String.valueOf(Event.getCurrent().getId()) });

						sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
						tagContainer.removeAllViews();
						tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_full"),
								fullColor, fullColor, true));
						registerButton.setVisibility(View.GONE);
						unregisterButton.setVisibility(View.GONE);
					}
					Toast.makeText(getActivity(), result.getValue("message"), Toast.LENGTH_SHORT).show();
				} else {
					// A reply with an id is a success. ismyagenda "1" marks this session as
					// registered and starred; "0" restores the required label and star, and clears
					// a stored full flag because a seat became free. After either, the agenda is
					// synced.
					if (result.getValue("id") != null) {
						if (result.getValue("ismyagenda").equalsIgnoreCase("1")) {
							if (fromAgenda && registrationRequired) {
								if (result.getValue("id").equalsIgnoreCase(sessionId)) {
									updateRegisteredLabel(registerButton, unregisterButton, tagContainer, false);
								}
							}
							if (result.getValue("id").equalsIgnoreCase(sessionId)) {

								starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_filled, LocalizedText.getInt("actionImageOverlayColor")));
								inMyAgenda = true;
								starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
							}
						} else if (result.getValue("ismyagenda").equalsIgnoreCase("0")) {
							if (fromAgenda && registrationRequired) {
								if (result.getValue("id").equalsIgnoreCase(sessionId)) {
									updateRequiredLabel(registerButton, unregisterButton, tagContainer);
									if (sessionRow.getValue("isfull").equalsIgnoreCase("1")) {
										ContentValues values = new ContentValues();
										values.put("isfull", "0");
										DatabaseHelper.updateWhereArgs("sessions", values, "id = ? AND eventid = ?", new String[] { String.valueOf(sessionId), String.valueOf(Event.getCurrent().getId()) });

										sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
									}
								}
							}
							if (result.getValue("id").equalsIgnoreCase(sessionId)) {
								starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
								inMyAgenda = false;
								starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
							}

							// Only a replace reply (loader 100021) may name a session to add next;
							// a row with only that id is enough for requestAddToAgenda.
							if( result.getValue("sessionIdToAdd") != null && loader.getId() == 100021){
								DbRow tempSession = new DbRow();
								tempSession.values.put("id", result.getValue("sessionIdToAdd"));
								requestAddToAgenda(tempSession);
							}
						}
						syncAgenda();
					} else {
						hideLoading();
						if (result.hasValue("errormessage")) {
							Snackbar.make(rootView, result.getValue("errormessage"), Snackbar.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 100032:
				// After a sync, a session that became full while the first tag still reads
				// registered gets the full tag placed before the registered one.
				sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
				if (sessionRow.getValue("isfull").equalsIgnoreCase("1")) {
					TextView textView = (TextView) tagContainer.getChildAt(0);
					if (textView != null && textView.getText() != null && textView.getText().toString().equalsIgnoreCase(LocalizedText.getLocalized("session_label_registered"))) {
						updateRegisteredLabel(registerButton, unregisterButton, tagContainer, true);
					}
				}
				break;
			case 100034:
				// The initial reload re-runs the narrowed agenda query, refreshes inMyAgenda and
				// the star, and runs setupRegistration again so the labels match the new data.
				if (loadingBar != null) {
					hideLoading();
				}
				if (!StringUtils.isEmpty(agendaQuery)) {
					List<DbRow> l = DatabaseHelper.rawQueryList(agendaQuery);

					if (l.size() > 0) {
						sessionRow = l.get(0);
						if (sessionRow.getValue("ismyagenda") != null) {
							if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("0")) {
								inMyAgenda = false;
							} else if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("1")) {
								inMyAgenda = true;
							}
						}
					}
				}
				if (fromAgenda) {
					launcherId = FeatureFlags.getLauncherId("107", Event.getCurrent().getId());
					if (inMyAgenda) {
						starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_filled, LocalizedText.getInt("actionImageOverlayColor")));
						starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
					} else {
						starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
						starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
					}
				}
				setupRegistration(new ArrayList<String>());
				break;
			default:
				break;
		}
	}

	/**
	 * Shows register, hides unregister and puts back the required tag. Because the container is
	 * emptied first, the child lookup finds nothing and a fresh required label is added.
	 */
	void updateRequiredLabel(TextView registerButton, TextView unregisterButton, LinearLayout tagContainer) {
		registerButton.setVisibility(View.VISIBLE);
		unregisterButton.setVisibility(View.GONE);
		tagContainer.removeAllViews();
		TextView textView = (TextView) tagContainer.getChildAt(0);
		if (textView == null) {
			tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_registrationrequired"), requiredColor,
					requiredColor, true));
		} else {
			if (LocalizedText.getLocalized("session_label_registered").equalsIgnoreCase(textView.getText().toString())) {
				textView.setText(LocalizedText.getLocalized("session_label_registrationrequired"));
			} else if (LocalizedText.getLocalized("session_label_registrationrequired").equalsIgnoreCase(textView.getText().toString())) {
			} else {
				tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_registrationrequired"), requiredColor,
						requiredColor, true));
			}
		}
	}

	/**
	 * Shows unregister, hides register and rebuilds the tags. With isFull the full label becomes
	 * child 0, so the lookup finds it, and since its text is neither required nor registered the
	 * registered label is appended, giving full then registered; without isFull only the
	 * registered label is added.
	 */
	private void updateRegisteredLabel(TextView registerButton, TextView unregisterButton, LinearLayout tagContainer, boolean isFull) {
		registerButton.setVisibility(View.GONE);
		unregisterButton.setVisibility(View.VISIBLE);
		tagContainer.removeAllViews();
		if (isFull) {
			tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_full"),
					fullColor, fullColor, true));
		}
		TextView textView = (TextView) tagContainer.getChildAt(0);
		if (textView == null) {
			tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_registered"), registeredColor,
					registeredColor, true));
		} else {
			if (textView.getText().toString().equalsIgnoreCase(LocalizedText.getLocalized("session_label_registrationrequired"))) {
				textView.setText(LocalizedText.getLocalized("session_label_registered"));
			} else if (textView.getText().toString().equalsIgnoreCase(LocalizedText.getLocalized("session_label_registered"))) {
			} else {
				tagContainer.addView(new StatusLabel(getActivity(), LocalizedText.getLocalized("session_label_registered"), registeredColor,
						registeredColor, true));
			}
		}
	}

	/**
	 * At most one rating fetch runs; startRatingTask cancels the previous one and onDestroy
	 * cancels the last.
	 */
	private RatingReviewTask ratingTask;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (fromAgenda) {
			if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(agendaQuery)) {
				List<DbRow> l = DatabaseHelper.rawQueryList(agendaQuery);

				if (l.size() > 0) {
					sessionRow = l.get(0);
					if (sessionRow.getValue("ismyagenda") != null) {
						if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("0")) {
							inMyAgenda = false;
						} else if (sessionRow.getValue("ismyagenda").equalsIgnoreCase("1")) {
							inMyAgenda = true;
						}
					}
				}
			}
		} else {
			sessionRow = DatabaseHelper.findFirst("sessions", "id", sessionId);
		}
		if (FeatureFlags.isModuleEnabledForEvent(FeatureFlags.MODULE_TYPE_AGENDA,sessionRow.getValue("eventid")) ||
				FeatureFlags.isModuleEnabledForEvent("107",sessionRow.getValue("eventid"))) {
			if (sessionRow.getValueOrDefault("meeting", "0").equals("0")) {
				MenuItem share = menu.add(0, shareMenuId, 0, LocalizedText.getLocalized("session_action_share"));
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				share.setIcon(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_share, LocalizedText.getInt("navigationColor")));
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 415) {
			if (data == null) {
				data = new Intent();
				data.putExtra("eventid", sessionRow.getValue("eventid"));
				// The link is built from the launcher and detail ids, e.g. launcher 12 and session
				// 42 give "/launcherId:12/detailId:42".
				data.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + sessionId);
				getActivity().setResult(415, data);
				getActivity().finish();
			}
		} else if (Activity.RESULT_OK == resultCode) {
			if (data == null)
				return;
			String rateType = data.getStringExtra("KEY_TYPE");
			if (StringUtils.isEmpty(rateType) || !"2".equals(rateType)) {
				return;
			}
			maybeStartRating(sessionId);
		} else if (6989 == resultCode) {
			if( data == null || !data.hasExtra("AGENDA_KEY_REFRESH_DATA")){
				return;
			}
			agendaUpdated = true;

			finishWithResult(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the user's rating (mode "1") or review (mode "2") off the main thread. Only a weak
	 * reference to the fragment is held, so the task does not keep a closed fragment alive.
	 * Nothing is fetched when the fragment is gone or the id is empty, and nothing is shown when
	 * the fragment or its view is gone on return.
	 */
	private static final class RatingReviewTask extends AsyncTask<String, Void, DbRow> {
		private WeakReference<SessionDetailFragment> fragmentRef;
		private String mode;

		public RatingReviewTask(SessionDetailFragment fragment, String mode) {
			this.fragmentRef = new WeakReference<>(fragment);
			this.mode = mode;
		}

		@Override
		protected DbRow doInBackground(String... params) {
			if (fragmentRef.get() == null || StringUtils.isEmpty(params[0]))
				return null;
			RatingSubmitter submitter;
			switch (mode) {
				case "1":
					submitter = new RatingSubmitter();
					// The application context is passed, so the request does not hold on to the
					// activity.
					return submitter.fetchRating(fragmentRef.get().getContext().getApplicationContext(),"2",params[0]);
				case "2": submitter = new RatingSubmitter();
					return submitter.fetchReview(fragmentRef.get().getContext().getApplicationContext(),"2",params[0]);
				default:
					return null;
			}
		}

		@Override
		protected void onPostExecute(DbRow ratingItem) {
			super.onPostExecute(ratingItem);
			if (fragmentRef.get() == null || fragmentRef.get().rootView == null)
				return;
			fragmentRef.get().startRatingCell(mode, ratingItem);
		}
	}

	/**
	 * Cancels any fetch still running before starting a new one, so an older reply cannot arrive
	 * after a newer request.
	 */
	private void startRatingTask(String mode, String sessionId) {
		if (ratingTask != null) {
			ratingTask.cancel(true);
			ratingTask = null;
		}
		ratingTask = new RatingReviewTask(this, mode);
		ratingTask.execute(sessionId);
	}


	/**
	 * Fills the rating or review cell from the fetched row, which may be null. Mode "1" shows the
	 * star bar, the average or own rating and a summary line; mode "2" shows an edit-review row.
	 * The clicked view carries the row as its tag for setupRatingDialog.
	 */
	private void startRatingCell(String mode, DbRow ratingItem) {

		if ("1".equals(mode)) {
			rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_rating).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_rating).setOnClickListener(this);
			rootView.findViewById(R.id.view_rating).setTag(ratingItem);

			rootView.findViewById(R.id.view_rating_separator_top).setBackgroundColor(Color.parseColor("#f4f6f8"));

			RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rb_speaker);
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			int progressCount = stars.getNumberOfLayers();
			int fontColor = LocalizedText.getInt("textcolor");
			// same color as the text at half opacity
			int highlightColor = Color.parseColor("#7F" + Integer.toHexString(fontColor).substring(2));
			for (int pos = 0; pos < progressCount; pos++) {
				// Layer 2 of the star drawable gets the action color, layer 1 is made transparent,
				// and every other layer gets the half-opacity text color.
				if (pos == 2) {
					Drawable drawable = stars.getDrawable(pos);
					drawable.setColorFilter(LocalizedText.getInt("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
				} else if (pos == 1) {
					Drawable drawable = stars.getDrawable(pos);
					drawable.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
				} else {
					Drawable drawable = stars.getDrawable(pos);
					drawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
				}
			}
			TextView ratingValue = (TextView) rootView.findViewById(R.id.tv_rating_value);
			ratingValue.setTextColor(fontColor);
			TextView ratingLabel = (TextView) rootView.findViewById(R.id.tv_rating_description);
			ratingLabel.setTextColor(highlightColor);

			rootView.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);

			DbRow agendaSettings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", Event.getCurrent().getId());
			// A missing showratings setting defaults to "1" here, unlike the "0" default in
			// setupRatingDialog.
			String showRatings = agendaSettings.getValueOrDefault("showratings", "1");
			boolean showrating = showRatings.equals("1") ? true : false;

			String userAverageRating = ratingItem == null ? "" : ratingItem.getValueOrDefault("averagerating", "0.0");
			String totalrating = "";

			// With no average (empty, "0.0" or "0"), the bar is empty and the label says either
			// that nobody has rated yet or, when totals are hidden, that this user has not.
			if (StringUtils.isEmpty(userAverageRating) || ("0.0".equals(userAverageRating)) || ("0".equals(userAverageRating))) {
				ratingBar.setRating(0);
				if(showrating)
					ratingLabel.setText(LocalizedText.getLocalized("session_label_no_rating_yet"));
				else
					ratingLabel.setText(LocalizedText.getLocalized("rating_lable_you_not_rated_yet"));
			} else {

				String deviceId = ratingItem == null ? "" : ratingItem.getValueOrDefault("deviceid", "");
				String userRate = ratingItem == null ? "" : ratingItem.getValueOrDefault("ownrating", "");

				String numberofrates = ratingItem == null ? "" : ratingItem.getValueOrDefault("numberofrates", "");
					// The summary uses the count and own rating when the user has rated; otherwise
					// the not-rated text when no device id is present, else only the count, or
					// nothing when totals are hidden.
					if (!StringUtils.isEmpty(userRate) && ((!"0.0".equals(userRate) && (!"0".equals(userRate))))) {
						totalrating = showrating ? String.format(LocalizedText.getLocalized("session_action_label_rate_you_rated_android"), numberofrates, userRate) : String.format(LocalizedText.getLocalized("rating_label_you_rated_android"), userRate);
					} else {

						if (StringUtils.isEmpty(deviceId)) {
							totalrating = showrating ? String.format(LocalizedText.getLocalized("session_action_label_rate_not_rated_yet_android"), numberofrates) : LocalizedText.getLocalized("rating_lable_you_not_rated_yet");
						}else {
							totalrating = showrating ? String.format(LocalizedText.getLocalized("rating_label_ratings_android"), numberofrates) : "";
						}
					}

				// An unparsable average leaves the bar value at 0.
				float userAvg = 0.0f;
				try {
					userAvg = Float.valueOf(userAverageRating);
				} catch (NumberFormatException e) {

				}

				// When totals are shown, the bar and number show the average; otherwise they show
				// the user's own rating.
				if(showrating){
					ratingBar.setRating(userAvg);
					ratingValue.setVisibility(View.VISIBLE);
					ratingValue.setText(userAverageRating);
				} else {
					ratingBar.setRating(StringUtils.isEmpty(userRate) ? 0 : Float.parseFloat(userRate));
					ratingValue.setVisibility(View.VISIBLE);
					ratingValue.setText(userRate);
				}

				ratingLabel.setText(totalrating);
			}
		} else if ("2".equals(mode)) {
			rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_rating_separator_top).setBackgroundColor(Color.parseColor("#f4f6f8"));
			rootView.findViewById(R.id.view_rating).setVisibility(View.GONE);
			int highlightColor = LocalizedText.getInt("actionImageOverlayColor");
			TextView review;
			ImageView image;
			Drawable drawable = null;
			View view = null;
			if (fromAgenda) {
				rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
				view = rootView.findViewById(R.id.view_review_agenda);
				review = (TextView) rootView.findViewById(R.id.tv_review_agenda);
				image = (ImageView) rootView.findViewById(R.id.iv_edit_agenda);
				drawable = ViewHelper.getIconDrawable(getContext(), R.drawable.icon_notes_agenda, highlightColor);
			} else {
				rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
				view = rootView.findViewById(R.id.view_review);
				review = (TextView) rootView.findViewById(R.id.tv_review);
				image = (ImageView) rootView.findViewById(R.id.iv_edit);
				drawable = ViewHelper.getIconDrawable(getContext(), R.drawable.icon_notes_nav, highlightColor);
			}
			view.setVisibility(View.VISIBLE);
			view.setTag(ratingItem);
			view.setOnClickListener(this);

			int fontcolor = LocalizedText.getInt("textcolor");
			review.setTextColor(fontcolor);
			review.setText(LocalizedText.getLocalized("rating_cell_label_review"));
			image.setImageDrawable(drawable);

		}
	}

	/**
	 * Sets up the registration block, the image pager, the date and time header and the header
	 * colors. The block appears only when registration is required, and either the helper enables
	 * registration or the screen is in agenda mode. The buttons and tag container assigned here
	 * are reused later by the loader replies and local agenda changes.
	 */
	private void setupRegistration(List<String> imageList) {
		final RegistrationHelper registrationHelper = new RegistrationHelper(getActivity(), rootView, RegistrationHelper.Type.session, sessionId, sessionRow.getValue("eventid"));
		registrationRequired = sessionRow.getValueOrDefault("registrationrequired", "").equals("1");
		// Registration counts only when both the session requires it and AgendaManager allows
		// registering.
		registrationRequired = registrationRequired && AgendaManager.getInstance().canRegister();

		if ((registrationHelper.isRegistrationEnabled() && registrationRequired) || (fromAgenda && registrationRequired)) {
			final Context context = getContext();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
			RelativeLayout layout = null;
			if (fromAgenda) {
				// Agenda mode uses the new registration container and hides the older one; the
				// plain layout does the opposite.
				layout = (RelativeLayout) rootView.findViewById(R.id.session_registration_container);
				rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
			} else {
				layout = (RelativeLayout) rootView.findViewById(R.id.session_registration_container_prev);
				rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
			}

			layout.setVisibility(View.VISIBLE);
			tagContainer = (LinearLayout) rootView.findViewById(R.id.tag_container);
			Button register;
			Button unregister;
			if (fromAgenda) {
				register = (Button) rootView.findViewById(R.id.session_register_button);
			} else {
				register = (Button) rootView.findViewById(R.id.session_register_button_prev);
			}
			if (fromAgenda) {
				unregister = (Button) rootView.findViewById(R.id.session_unregister_button);
			} else {
				unregister = (Button) rootView.findViewById(R.id.session_unregister_button_prev);
			}
			registerButton = register;
			unregisterButton = unregister;
			if (fromAgenda) {
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				tagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			titleFontColor = LocalizedText.getInt("titleFontColor");
			titleBackgroundColor = LocalizedText.getInt("titleBackgroundColor");

			// The agenda buttons keep their rounded background and recolor it; the plain buttons
			// swap the title colors.
			if (fromAgenda) {
				GradientDrawable registerDrawable = (GradientDrawable) register.getBackground();
				GradientDrawable unregisterDrawable = (GradientDrawable) unregister.getBackground();
				register.setTextColor(LocalizedText.getInt("textcolorButtons"));
				registerDrawable.setColor(LocalizedText.getInt("buttonBackgroundColor"));
				unregister.setTextColor(LocalizedText.getInt("textcolorButtons"));
				unregisterDrawable.setColor(LocalizedText.getInt("buttonBackgroundColor"));
				register.setTypeface(null, Typeface.BOLD);
				unregister.setTypeface(null, Typeface.BOLD);
			} else {
				register.setTextColor(titleBackgroundColor);
				unregister.setTextColor(titleBackgroundColor);
				register.setBackgroundColor(titleFontColor);
				unregister.setBackgroundColor(titleFontColor);
			}


			// Registered means any persprog row exists for this session id.
			final boolean registered = DatabaseHelper.countWhere("persprog", "sessionid", sessionId) > 0;
			final boolean closed = sessionRow.getValueOrDefault("isclosed", "").equals("1");
			final boolean full = sessionRow.getValueOrDefault("isfull", "").equals("1");

			register.setText(LocalizedText.getLocalized("session_action_register"));
			unregister.setText(LocalizedText.getLocalized("session_action_unregister"));


			// Register and unregister each get a listener with the helper and their own button.
			register.setOnClickListener(new RetryClickListener(this, registrationHelper, register));
			unregister.setOnClickListener(new SubmitClickListener(this, registrationHelper, unregister));

			// In agenda mode the registration block replaces the star. If the session is in the
			// agenda, the registered label is shown; if it is open, the required label; if it is
			// full or closed, register is hidden, as is unregister for sessions not in the agenda.
			if (fromAgenda) {
				starImage.setVisibility(View.GONE);
				addToAgendaLayout.setVisibility(View.GONE);
				// Both label updaters empty the container first, so this full label survives only
				// when the session is full and not in the agenda; updateRegisteredLabel adds it
				// again from its isFull argument.
				if (full) {
					tagContainer.addView(new StatusLabel(context, LocalizedText.getLocalized("session_label_full"),
							fullColor, fullColor, true));
				}
				if (inMyAgenda) {
					updateRegisteredLabel(register, unregister, tagContainer, full);
				} else {
					if (full && closed) {
						unregister.setVisibility(View.GONE);
						register.setVisibility(View.GONE);
					}
					if (!full && !closed) {
						updateRequiredLabel(register, unregister, tagContainer);
					} else {
						if (full) {
							if (inMyAgenda) {
								unregister.setVisibility(View.VISIBLE);
							} else {
								unregister.setVisibility(View.GONE);
							}
						}
						register.setVisibility(View.GONE);
					}
				}
				// A read-only agenda hides the buttons and tags whatever the state above.
				if (AgendaManager.getInstance().isAgendaReadOnly()) {
					unregister.setVisibility(View.GONE);
					register.setVisibility(View.GONE);
					tagContainer.setVisibility(View.GONE);
				}
			} else {
				// The plain layout adds full and closed tags, then a registered tag with
				// unregister, or, when neither full nor closed, a required tag with register.
				if (full) {
					tagContainer.addView(new StatusLabel(context, LocalizedText.getLocalized("session_label_full"),
							titleFontColor, titleBackgroundColor));
				}
				if (closed) {
					tagContainer.addView(new StatusLabel(context, LocalizedText.getLocalized("session_label_closed"),
							titleFontColor, titleBackgroundColor));
				}

				if (registered) {
					register.setVisibility(View.GONE);
					unregister.setVisibility(View.VISIBLE);
					tagContainer.addView(new StatusLabel(context, LocalizedText.getLocalized("session_label_registered"),
							titleFontColor, titleBackgroundColor));
				} else {
					if (full || closed) {
						register.setVisibility(View.GONE);
						unregister.setVisibility(View.GONE);
					} else {
						register.setVisibility(View.VISIBLE);
						unregister.setVisibility(View.GONE);
						tagContainer.addView(new StatusLabel(context, LocalizedText.getLocalized("session_label_registrationrequired"),
								titleFontColor, titleBackgroundColor));
					}
				}
			}
		} else {
			rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
		}

		final ViewPager imagepager = (ViewPager) rootView.findViewById(R.id.viewerpager);
		// Outside agenda mode the pager shows the main image followed by the session's extra
		// images from metavalues; it is hidden when there are none or in agenda mode.
		if (sessionRow.hasValue("imageurl") && !fromAgenda) {
			imageList.add(sessionRow.getValue("imageurl"));
			String query = "SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'session' AND parentId == "
					+ sqlLiteral(sessionId);
			List<DbRow> images = DatabaseHelper.rawQueryList(query);

			for (DbRow image : images) {
				imageList.add(image.getValue("value"));
			}
			if (!fromAgenda) {
				imagepager.setAdapter(new ImagePagerAdapter(getActivity(), imageList, (LinearLayout) rootView.findViewById(R.id.pager), ImageView.ScaleType.FIT_CENTER));
			}
		}
		if(imageList.size() == 0 || fromAgenda){
			imagepager.setVisibility(View.GONE);
		}
		// The date is shown only when it is not the all-zero placeholder; a parse failure falls
		// back to the current date.
		if (sessionRow.hasValue("date") && !sessionRow.getValueOrDefault("date","00/00/0000").equals("00/00/0000")) {
			Date date;
			try {
				final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				date = format.parse(sessionRow.getValue("date"));
			} catch (ParseException e) {
				date = new Date();
				e.printStackTrace();
			}
			ViewHelper.setTextById(R.id.date, DateFormatter2.formatDate(getActivity(), date), rootView);
		}
		String startingDate = AgendaRequest.formatDate(sessionRow.getValue("startdate"), "yyyy-MM-dd");
		String endingDate = AgendaRequest.formatDate(sessionRow.getValue("enddate"), "yyyy-MM-dd");
		// A placeholder start date, end date or date hides both the time and the date.
		if (sessionRow.getValueOrDefault("startdate","").equals("1970-01-01 01:00:00") ||
				sessionRow.getValueOrDefault("enddate","").equals("1970-01-01 01:00:00")||
				sessionRow.getValueOrDefault("date","00/00/0000").equals("00/00/0000")){
			ViewHelper.hideView(R.id.time, rootView);
			ViewHelper.hideView(R.id.date, rootView);
		}else {
			if (fromAgenda) {
				// Same-day agenda sessions show only the time range; multi-day ones show the date
				// with each time and hide the separate date view.
				if (startingDate.equalsIgnoreCase(endingDate)) {
					ViewHelper.setTextById(R.id.time, DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm"), rootView);
				}else {
					String session_start_date = sessionRow.getValue("startdate");
					String session_end_date = sessionRow.getValue("enddate");

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Date start_date = null, end_date = null;

					try {
						start_date = format.parse(session_start_date);
						end_date = format.parse(session_end_date);


					} catch (ParseException e) {
						e.printStackTrace();
					}
					ViewHelper.setTextById(R.id.time, DateFormatter2.formatDate(getActivity(), start_date) + " " + DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + DateFormatter2.formatDate(getActivity(), end_date) + " " + DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm"), rootView);
					ViewHelper.hideView(R.id.date, rootView);
				}
			} else {
				ViewHelper.setTextById(R.id.time, DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + DateFormatter2.formatTime(getActivity(), sessionRow.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm"), rootView);
			}
		}

		LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.header);
		// Agenda mode uses a white header with centered, smaller text and sets the star to the
		// current agenda state, with this fragment as its click listener; the plain layout uses
		// the title colors.
		if (fromAgenda) {
			TextView name = (TextView) rootView.findViewById(R.id.name);
			name.setTextColor(LocalizedText.getInt("textcolor"));
			TextView date = (TextView) rootView.findViewById(R.id.date);
			date.setTextColor(LocalizedText.getInt("textcolor"));
			TextView time = (TextView) rootView.findViewById(R.id.time);
			time.setTextColor(LocalizedText.getInt("textcolor"));
			parent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			name.setTextSize(18f);
			name.setGravity(Gravity.CENTER);
			date.setPadding(0,0,16,0);
			time.setPadding(16,0,0,0);
			date.setGravity(Gravity.END);
			if (!startingDate.equalsIgnoreCase(endingDate)) {
				time.setGravity(Gravity.CENTER);
			}else {
				time.setGravity(Gravity.START);
			}
			date.setTextSize(13f);
			time.setTextSize(13f);

			if (inMyAgenda) {
				starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_filled, LocalizedText.getInt("actionImageOverlayColor")));
				starImage.setContentDescription(LocalizedText.getLocalized("general_label_remove_agenda"));
			} else {
				starImage.setImageDrawable(ViewHelper.getIconDrawable(getActivity(), R.drawable.ic_star_empty,  Color.parseColor("#d1d1d1")));
				starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
			}

			starImage.setOnClickListener(this);
		} else {
			((TextView) rootView.findViewById(R.id.name)).setTextColor(LocalizedText.getInt("titleFontColor"));
			((TextView) rootView.findViewById(R.id.date)).setTextColor(LocalizedText.getInt("titleFontColor"));
			((TextView) rootView.findViewById(R.id.time)).setTextColor(LocalizedText.getInt("titleFontColor"));
			parent.setBackgroundColor(LocalizedText.getInt("titleBackgroundColor"));
		}
	}
}
