/*
 * Form screen for composing a meeting request within an event: title, message, location, start and
 * end time, and a list of invitees. Tapping the start or end row opens a date picker tied to cal1
 * or cal2, tapping invitees opens the invitee picker for a result, and the add menu item validates
 * the form, shows a blocking progress dialog, sends the request through MeetingRequestApi and sets
 * result 6989 with a refresh flag. The root view is kept across view recreation, and the setup in
 * onActivityCreated runs only on first inflation.
 */
package com.melvovio.app.modules.invites;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddMeetingRequestFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Id of the add item in the options menu, matched in onOptionsItemSelected.
	 */
	private final int menuAddId = 18987;
	
    TextView startTimeView, endTimeView;
	/**
	 * cal1 holds the start and cal2 the end; both begin at the moment the fragment is created, and
	 * saveMeeting formats them with sdf and requires cal2 not earlier than cal1.
	 */
	Calendar cal1 = Calendar.getInstance();
	Calendar cal2 = Calendar.getInstance();
	private SimpleDateFormat sdf;

	private TextView iviteesCountView;
	
	/**
	 * Request code for the invitee picker, checked in onActivityResult so other results leave the
	 * invitees alone.
	 */
	private final int inviteesRequestCode = 17887;
	
	/**
	 * Comma-separated invitee ids; empty means nobody is invited and blocks saving.
	 */
	private String inviteeIds = "";
	
	private MeetingRequestApi.MeetingRequestRequestListener requestListener = new MeetingRequestSentListener(this);

	private EditText titleField;
	private EditText messageField;

	private EditText locationField;

	ProgressDialog progressDialog;

	private String eventId;

	
    /**
     * Picks cal1 for the start row and cal2 for the end row, and opens the date picker on that
     * calendar's current date; DateSetListener is given the same row id.
     */
    private void showDatePicker(int which) {
		int year, month, day;
		Calendar cal = null;
		
		if(which == R.id.start){
			cal = cal1;
		}

		if(which == R.id.end){
			cal = cal2;
		}
		
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dp = new DatePickerDialog(getActivity(), new DateSetListener(this, which), year, month, day);

		dp.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Screen tracking runs on every activity creation, before the reuse check, so a reused
		// view is still counted.
		Analytics.trackScreen(this, Analytics.buildEvent("95", "detail", null));
		
		// When onCreateView returned the kept view, the fields and listeners below are already set
		// up from the first pass, so setup stops here.
		if(viewReused) return;
		
		eventId = getArguments().getString("eventid");

		// A fixed pattern with Locale.ENGLISH keeps the digits ASCII whatever the device locale; a
		// start at 14:05 formats with the time part 14:05:00.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		
		titleField = (EditText) getView().findViewById(R.id.title);
		messageField = (EditText) getView().findViewById(R.id.message);
		locationField = (EditText) getView().findViewById(R.id.location);
		startTimeView = (TextView) getView().findViewById(R.id.starttime);
		endTimeView = (TextView) getView().findViewById(R.id.endtime);
		iviteesCountView = (TextView) getView().findViewById(R.id.inviteescount);
		

		// Opening the form for one attendee pre-fills the invitee list with that single id and
		// shows a count of 1.
		String attendeeId = getArguments().getString("attendeeid");
		if(attendeeId != null){
			inviteeIds = attendeeId;
			iviteesCountView.setText("1");
		}

		LocalizedText.setLocalizedText(titleField, "meetingrequest_label_title");
		LocalizedText.setLocalizedText(messageField, "meetingrequest_label_message");
		LocalizedText.setLocalizedText(locationField, "meetingrequest_label_location");

		LocalizedText.setLocalizedTextById(rootView, R.id.starttxt, "meetingrequest_label_starts");
		LocalizedText.setLocalizedTextById(rootView, R.id.endtxt, "meetingrequest_label_ends");
		LocalizedText.setLocalizedTextById(rootView, R.id.invitieestxt, "meetingrequest_label_invitees");

		getView().findViewById(R.id.start).setOnClickListener(this);
		getView().findViewById(R.id.end).setOnClickListener(this);
		getView().findViewById(R.id.invitees).setOnClickListener(this);

		getView().findViewById(R.id.start).setBackgroundDrawable(ViewHelper.getButtonBackground());
		getView().findViewById(R.id.end).setBackgroundDrawable(ViewHelper.getButtonBackground());
		getView().findViewById(R.id.invitees).setBackgroundDrawable(ViewHelper.getButtonBackground());
		
		// Both labels start at the current time; the times actually sent come from cal1 and cal2.
		startTimeView.setText(DateFormatter2.formatDateTime(getActivity(), new Date()));
		endTimeView.setText(DateFormatter2.formatDateTime(getActivity(), new Date()));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		MenuItem item = menu.add(0, menuAddId, 0, LocalizedText.getLocalized("meetingrequest_action_add"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == menuAddId){
			saveMeeting();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; a View can have only one parent, so on reuse it is
		// detached from its old container before being returned, and viewReused makes
		// onActivityCreated skip setup.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_add_meeting_request, container, false);
		} else {
			if(rootView.getParent() != null){
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			
			viewReused = true;
		}
		
		return rootView;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == inviteesRequestCode && resultCode == Activity.RESULT_OK){
			inviteeIds = data.getStringExtra("invitees");
			// The shown count is the number of comma-separated parts, so "12,40,7" gives 3.
			iviteesCountView.setText(""+TextUtils.split(inviteeIds, ",").length);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.start || v.getId() == R.id.end){
			// The soft keyboard is hidden first so it does not stay open behind the date picker.
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			showDatePicker(v.getId());
		} else if(v.getId() == R.id.invitees){
			openInvitees();
		}
	}

	private void openInvitees() {
		Intent intent = new Intent();
		// The current selection and the event id go to the picker; its answer comes back in
		// onActivityResult under inviteesRequestCode.
		intent.putExtra("invitees", inviteeIds);
		intent.putExtra("eventid", eventId);

		Navigator.openForResult(getActivity(), intent, Navigator.INVITEES, LocalizedText.getLocalized("meetingrequest_label_invitees"), inviteesRequestCode);
	}

	private void saveMeeting() {
		// Title, invitees and location must be non-empty; the message may be left blank.
		if(titleField.getText().length() == 0  || inviteeIds.length() == 0 || locationField.getText().length() == 0){
			Toast.makeText(getActivity(), LocalizedText.getLocalized("meetingrequest_alert_message_complete_form"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// An end strictly before the start is rejected; equal start and end times pass.
		if(cal2.getTimeInMillis() < cal1.getTimeInMillis()){
			Toast.makeText(getContext(), LocalizedText.getLocalized("meetingrequest_error_endtime_greater_than_starttime"), Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog cannot be cancelled by the user while the request is sent, and it is kept in
		// a field reachable from requestListener, which was built with this fragment.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		MeetingRequestApi.createMeeting(getActivity(), requestListener, eventId, titleField.getText().toString(), messageField.getText().toString(), sdf.format(cal1.getTime()), sdf.format(cal2.getTime()), locationField.getText().toString().trim(), inviteeIds);
		// The refresh result is set right after the request call, without waiting for
		// requestListener.
		finishWithResult(true);
	}

	/**
	 * Sets result code 6989 with the AGENDA_KEY_REFRESH_DATA flag on both the hosting activity and
	 * the fragment itself.
	 */
	private void finishWithResult(boolean refresh) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("AGENDA_KEY_REFRESH_DATA", refresh);
		getActivity().setResult(6989, returnIntent);
		setResult(6989, returnIntent);
	}
}
