/*
 * Shows a form stored in the local database as a stack of screen views in one vertical
 * LinearLayout, with the newest screen at index 0, and saves the answers as a formsubmission row.
 * onCreateView builds or reuses that container, and onActivityCreated loads the form by launcher
 * id or form id, picks the navigation mode and adds the first screen. hasMoreScreens and
 * getNextScreen read the top screen (or the screen count), showScreen adds the next one, and back
 * presses pop it. submitForm checks the fields of every screen, collects their JSON, stores it and
 * handles tracking, data-capture state and the closing dialog.
 */
package com.melvovio.app.modules.web;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.LocalizedViews;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.forms.FormField;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFragment {

	/**
	 * True when an option on the first screen (order_value 0) names a next screen other than "0";
	 * then navigation follows field branches instead of the plain list of screens.
	 */
	private boolean multiScreen;

	private String launcherId;
	private LinearLayout screenContainer;
	private DbRow form;
	private LayoutInflater inflater;

	/**
	 * Id given to the Skip item in onCreateOptionsMenu and compared in onOptionsItemSelected.
	 */
	private int skipMenuItemId = 64;
	private String barcode;
	/**
	 * Set by submitForm when the submitted form belongs to the event's launcher of module type 99.
	 */
	boolean dataCaptureDone;
	private String formId;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("launcherid", launcherId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// viewReused is set in onCreateView when the old rootView is returned, so the screens
		// already in the container are kept and the first screen is not added a second time.
		if(viewReused){
			return;
		}
		
		// Get module data
		Bundle b = getArguments();
		// getArguments() is used without a null check, so the fragment needs arguments.
		launcherId = b.getString("launcherid");
		formId = b.getString("formid");
		barcode = b.getString("barcode");

		// A barcode turns on the options menu that holds the Skip item.
		if (barcode != null) {
			setHasOptionsMenu(true);
		}

		inflater = LayoutInflater.from(getActivity());

		// Get first screen, options and add to container
		if (launcherId != null)
			form = DatabaseHelper.findFirst("forms", "launcherid", launcherId);
		else
			form = DatabaseHelper.findFirst("forms", "id", formId);
		// Joins forms, screens, fields and options to find first-screen options with a next-screen
		// id; for example, one option with formflow_nextscreenid 5 gives one row, so multiScreen
		// becomes true.
		List<DbRow> res = DatabaseHelper.rawQueryList("SELECT * FROM forms INNER JOIN formscreens ON forms.id == formscreens.formid INNER JOIN formfields ON formscreens.id == formfields.formscreenid INNER JOIN formfieldoptions ON formfields.id == formfieldoptions.formfieldid WHERE formscreens.order_value == '0' AND formfieldoptions.formflow_nextscreenid != '0' AND forms.id == '"
				+ form.getString("id") + "'");
		
		multiScreen = (res.size() > 0);

		// The column argument carries an extra condition, so this finds the screen with
		// order_value '0' whose formid matches.
		DbRow firstScreen = DatabaseHelper.findFirst("formscreens", "order_value == '0' AND formscreens.formid", form.getString("id"));
		// Only a visible value of "0" shows the voting-closed view; a missing value defaults to ""
		// and the screen is shown.
		if(firstScreen.getStringOrDefault("visible","").equals("0")){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_voting_closed, screenContainer, false);
			LocalizedViews.setLocalizedText(view, R.id.voting_closed, "form_alert_message_voting_closed");
			screenContainer.addView(view);
		} else {
			addScreen(firstScreen);
		}
	}

	/**
	 * Add specified screen to the screen container
	 */
	private void addScreen(DbRow dbRowScreen){
		// getNextScreen can return null in branching mode; then nothing is added.
		if(dbRowScreen == null){
			return;
		}

		View view = inflater.inflate(R.layout.form_screen, screenContainer, false);
		ViewGroup ll = (ViewGroup) view.findViewById(R.id.screen);
		// The "+0" sorts order_value as a number, highest first, and each field is inserted at
		// index 0. So orders 3, 2, 1 end up shown as 1, 2, 3.
		for (DbRow r : DatabaseHelper.queryWhereEqualsOrdered("formfields", "formscreenid", dbRowScreen.getString("id"), "order_value +0 DESC")) {
			// A null from FormField.create is skipped, so rows with no view type add nothing.
			FormField v = FormField.create(this, r, getArguments());
			if (v != null)
				ll.addView(v, 0);
		}

		// Newest screen is kept at index 0
		screenContainer.addView(view, 0);
		// The label comes from hasMoreScreens, which reads child 0, so the new screen must already
		// be at index 0 before this point.
		TextView tv = (TextView) view.findViewById(R.id.submit);
		tv.setBackgroundColor(LocalizedText.getInt("buttonBackgroundColor"));
		tv.setTextColor(LocalizedText.getInt("textcolorButtons"));

		if(!hasMoreScreens()){
			tv.setText(form.getStringOrDefault("submissionbuttonlabel", LocalizedText.getLocalized("form_action_submit")));
		}else{
			tv.setText(LocalizedText.getLocalized("form_action_next"));
		}

		tv.setOnClickListener(submitClickListener);
	}

	/**
	 * Returns a list of FormFields from top screen
	 */
	private ArrayList<FormField> getCurrentFields(){
		ArrayList<FormField> fields = new ArrayList<FormField>();
		// Child 0 is the newest screen, and its first child is the layout that holds the fields;
		// only its direct FormField children are collected.
		View rfv = screenContainer.getChildAt(0);
		ViewGroup screen = (ViewGroup) ((ViewGroup) rfv).getChildAt(0);
		int size = screen.getChildCount();
		for (int i = 0; i < size; ++i) {
			View v = screen.getChildAt(i);
			if (v instanceof FormField)
				fields.add((FormField) v);
		}

		return fields;
	}

	/**
	 * Returns a list of all FormFields from all screens
	 */
	private ArrayList<FormField> getAllFields(){
		// Walks every screen still in the stack, newest first; screens removed by onBackPressed
		// are not included.
		ArrayList<FormField> fields = new ArrayList<FormField>();
		int screenCount=screenContainer.getChildCount();
		View rfv;
		ViewGroup screen;
		int len;
		View v;
		for(int j=0;j<screenCount;j++){
			rfv = screenContainer.getChildAt(j);
			screen = (ViewGroup) ((ViewGroup) rfv).getChildAt(0);
			len = screen.getChildCount();
			for (int i = 0; i < len; i++) {
				v = screen.getChildAt(i);
				if (v instanceof FormField)
					fields.add((FormField) v);
			}
		}
		return fields;
	}

	/**
	 * If multioptional screen return screen from chosen option
	 * else just return next screen.
	 */
	final DbRow getNextScreen(){
		if (multiScreen) {
			// Returns the screen named by the first field whose next page id is not "0", or null
			// if every field returns "0".
			final ViewGroup formScreen = (ViewGroup) screenContainer.getChildAt(0).findViewById(R.id.screen);
			int len = formScreen.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = formScreen.getChildAt(i);
				if (v instanceof FormField) {
					String id = ((FormField) v).getNextPageId();
					if (id.equals("0"))
						continue;

					return DatabaseHelper.findFirst("formscreens", "id", id);
				}
			}
			return null;
		} else {
			List<DbRow> screens = DatabaseHelper.queryWhereEquals("formscreens", "formid", form.getString("id"));
			// The child count is the number of screens shown, so with two shown this takes the row
			// at index 2 in the order queryWhereEquals returns; hasMoreScreens compares the same
			// count with the row count.
			return screens.get(screenContainer.getChildCount());
		}
	}

	/**
	 * If multiscreen: check if a field on the top screen branches to another screen
	 * else check if there are unused screens
	 */
	final boolean hasMoreScreens(){
		if (multiScreen) {
			final ViewGroup formScreen = (ViewGroup) screenContainer.getChildAt(0).findViewById(R.id.screen);
			int len = formScreen.getChildCount();
			for (int i = 0; i < len; i++) {
				View v = formScreen.getChildAt(i);
				if (v instanceof FormField) {
					// One branching field on the top screen is enough to report another screen.
					if (((FormField) v).hasBranch()) {
						return true;
					}
				}
			}
			return false;
		} else {
			List<DbRow> list = DatabaseHelper.rawQueryList("SELECT * FROM formscreens WHERE formscreens.formid == '" + form.getString("id") + "'");
			return screenContainer.getChildCount() < list.size();
		}

	}

	/**
	 * Check if all fields on top screen are filled in
	 */
	final boolean validateFields(){
		ArrayList<FormField> fields = getCurrentFields();

		boolean valid = true;
		for (FormField v : fields) {
			if (!v.isValid())
				valid = false;
			// showError runs for every field, even after one fails, so all errors on the screen
			// appear at once.
			v.showError();
		}

		return valid;
	}

	/**
	 * Check if all fields on all screens are filled in
	 * If so, submit data (#ContextHost)
	 */
	final void submitForm(){
		String eventId;
		// Gather JSON data and save to db
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        String json;
        ArrayList<FormField> fields=getAllFields();

        for(FormField v : fields){
        	// The first invalid field on any screen shows an alert and ends the method before
        	// anything is saved or reset.
        	if(!v.isValid()){
				AlertDialogs.showAlert(getActivity(), false, "", LocalizedText.getLocalized("form_alert_message_complete_form"));
        		return;
        	}

            try {
                json = v.getJSONString();
                // A field returning null JSON adds nothing; JSON that fails to parse is logged and
                // left out, and the submission still goes ahead.
                if(json!=null){
                	jsonObject = new JSONObject(json);
				    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		// Reset all values
		for(FormField v : fields){
			// Fields are cleared after their JSON is collected and before the row is inserted.
			v.reset();
		}

		String lastId;
		// The new id is the highest numeric id plus one: ids 9 and 10 sort "10" first, giving
		// "11"; an empty table gives "1". A non-numeric id would make Integer.valueOf throw.
		int count = DatabaseHelper.countRows("formsubmission");
		if(count == 0){
			lastId = "1";
		}else{
			DbRow formSub = DatabaseHelper.findRowOrdered("formsubmission","id +0 DESC");
			lastId = formSub.getString("id");
			int i = Integer.valueOf(lastId);
			i++;
			lastId = String.valueOf(i);
		}

		ContentValues cv = new ContentValues();

        cv.put("id", lastId);
        cv.put("formid", form.getString("id"));
        cv.put("json", jsonArray.toString());
		// Without a barcode the leadcode is stored as "".
		String leadcode=getArguments().getString("barcode","");
        cv.put("leadcode", leadcode);

        DatabaseHelper.insertRow("formsubmission", cv);

        // Upload pending submissions when online
        if (NetworkUtils.isOnline()) {
            new ContextHost(getActivity()).start();
        }
        // Tracking
		DbRow launcher = DatabaseHelper.findFirst("launchers", "id", launcherId);
		// Module types 60, 61, 62 and 91 add a second event; any other type logs only
		// submittedform.
		String type = launcher.getStringOrDefault("moduletypeid","");
		Tracker.trackEvent("submittedform", "form", form.getString("id"));
		if(type.equals("60")){
			Tracker.trackEvent("sessionrated", "form", form.getString("id"));
		} else if(type.equals("61")){
			Tracker.trackEvent("askedquestion", "form", form.getString("id"));
		} else if(type.equals("62")){
			Tracker.trackEvent("voted", "form", form.getString("id"));
		} else if(type.equals("91")){
			Tracker.trackEvent("submittedleadform", "form", form.getString("id"));
		}

		eventId = form.getString("eventid");

		dataCaptureDone = false;
		if (DatabaseHelper.countWhere("launchers", "moduletypeid = \"99\" AND eventid", eventId) > 0) {
			// The local form shadows the field, which is why the comparison uses this.form.
			DbRow launcherRow = DatabaseHelper.findFirst("launchers", "moduletypeid = \"99\" AND eventid", eventId);
			DbRow form = DatabaseHelper.findFirst("forms", "launcherid", launcherRow.getString("id"));
			if (this.form.getString("id").equals(form.getStringOrDefault("id", ""))) {

				// this is the data capture form
				final SharedPreferences prefs = UserSession.getPreferences(getContext(), eventId);
				// dataCaptureDone becomes true even when no preferences are returned.
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("datacapturemodulecompleted", "1");
					editor.commit();
				}
				dataCaptureDone = true;
			}
		}

		// Finish stuff / show confirmation- and feedback dialog
		String feedback = form.getStringOrDefault("submissionconfirmationtext", "");
		// With no confirmation text the activity finishes at once, calling LeadTracker first only
		// for the data-capture form.
		if (feedback.equals("")) {
			if (dataCaptureDone) {
				LeadTracker.track(this, eventId, true);
			}
			getActivity().finish();
		} else {
			// The confirm and exit listeners get this fragment and the event id; what happens next
			// is up to them.
			final String finalEventId = eventId;
			AlertDialogs.showConfirmDialog(getActivity(), false, "", feedback,
					LocalizedText.getLocalized("general_alert_button_ok"),
					LocalizedText.getLocalized("general_alert_button_cancel"),
					new FormConfirmListener(this, finalEventId),
					new FormExitListener(this, finalEventId)
			);
		}
	}

	/**
	 * Click listener for Submit button
	 */
	private View.OnClickListener submitClickListener = new SubmitClickListener(this);

	// Static access to addScreen for the listener classes of this package
	static void showScreen(FormFragment formFragment, DbRow dbRowScreen) {
		formFragment.addScreen(dbRowScreen);
	}

	@Override
	public boolean onBackPressed() {
		// With one screen left, false leaves the back press to default handling. Otherwise the top
		// screen is removed, and the previous screen returns to index 0 with its fields as they
		// were.
		if(screenContainer.getChildCount()<2){
			return false;
		}

		screenContainer.removeViewAt(0);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle b = getArguments();
		String launcherid = null;;

		if(b!= null)
			launcherid = b.getString("launcherid", null);

		// Tracks the form id when the arguments have no launcher id, otherwise the launcher id.
		if(launcherid==null)
			Tracker.trackEvent("form", formId);
		else
			Tracker.trackEvent("launcher", getArguments().getString("launcherid", null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String id = launcherId;
		// A null launcherId gives the screen path "/".
		if(launcherId == null)
			id = "";
		
		Analytics.trackScreen(this, "/" + id);
		
		// The first call builds a FrameLayout holding the vertical screen container with 10dp
		// padding on each side.
		if(rootView == null){
			rootView = new FrameLayout(getActivity());

			screenContainer = new LinearLayout(getActivity());
            screenContainer.setOrientation(LinearLayout.VERTICAL);
			int d = DensityUtils.dpToPx(10, getActivity());
			screenContainer.setPadding(d, d, d, d);

			((ViewGroup)rootView).addView(screenContainer);
		} else {
			// A View can have only one parent, so the kept rootView is detached from its old one
			// before it is returned.
			if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
			viewReused = true;
		}
		
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// barcode is set in onActivityCreated, so the Skip item is added only when that ran with a
		// barcode.
		if (barcode != null) {
			MenuItem skipMenuItem = menu.add(Menu.NONE, skipMenuItemId, Menu.NONE, LocalizedText.getLocalized("leadtracking_action_skip"));
			skipMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == skipMenuItemId) {
			// The barcode is added to the skip event only when it is not empty.
			if(!StringUtils.isEmpty(barcode)){
				Tracker.trackEvent("skippedleadform", "form", formId, barcode);
			}else{
				Tracker.trackEvent("skippedleadform", "form", formId);
			}

			// Finishing the activity drops the form without saving, and the item is still passed
			// on to super.
			getActivity().finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
