/*
 * Runs a multi-screen form and submits what the user enters. onCreate reads a launcher id or
 * linked object id from the arguments, and onViewCreated styles the buttons and starts a
 * background task that loads the form row. onDetailsLoaded then queries the form's screens and
 * shows each one as a FormScreenFragment in R.id.fl_form_screen, using activity back-stack
 * transactions. Each screen's field data is saved into enteredData under screenIndex, and
 * branching options can move screenIndex to a later screen. Submission runs through
 * BackgroundTaskUtil when online or a plain thread when offline, and BackgroundTaskUtil's results
 * come back through onTaskResult by tag.
 */
package com.melvovio.app.modules.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the next, previous and submit buttons and the anonymous row, and runs two
 * background tasks told apart by submitTaskId and detailsTaskId.
 */
public class FormFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask {

    /**
     * Form row set in onDetailsLoaded; submitForm, submit and showAnonymousOption read it, so they
     * rely on details having loaded.
     */
    DbRow form;
    private List<DbRow> screens;
    private Button nextButton;
    private Button prevButton;
    private Button submitButton;
    private TextView indicator;
    /**
     * onCreate requires launcherId or linkedObjectId to be non-empty; when both are set,
     * launcherId decides the loading path and the tracking.
     */
    String launcherId;
    String linkedObjectId;
    private String confirmationText;
    private View anonymousBox;
    private View anonymousSeparator;
    /**
     * Position in screens of the shown screen; it also keys enteredData and names the back-stack
     * entry for that screen.
     */
    private int screenIndex = 0;
    /**
     * Screen index mapped to the flattened field data of that screen; the whole map is the
     * parameter of the submit task.
     */
    HashMap<Integer, JSONArray> enteredData = new HashMap<>();
    /**
     * Field id mapped to sticky value, written to storage after a successful or offline
     * submission.
     */
    private HashMap<String, String> stickyValues = new HashMap<>();
    /**
     * True when any option of this form's fields names a next screen; the "x of y" indicator is
     * hidden then, because screens can be skipped.
     */
    private boolean branching = false;
    /**
     * "1" or "0" as toggled by the anonymous checkbox, and passed to FormSubmitter on submission.
     */
    String anonymousFlag = "0";
    /**
     * Both task ids are final fields initialised with literals, which makes them constants that
     * the switch statements can use as case labels.
     */
    private final String submitTaskId = "TASK_ID_SUBMIT";
    private final String detailsTaskId = "TASK_ID_GET_DETAILS";

    /**
     * Set when the form counts as already submitted in slide-in launcher mode; next and submit
     * clicks then only show a dialog.
     */
    private boolean alreadySubmitted = false;

    /**
     * Advances only when a later screen exists, so on the last screen it does nothing. goToScreen
     * may already have set screenIndex to one before the branch target, and this increment lands
     * on that target.
     */
    private void showNextScreen() {
        int totalScreenCount = screens.size();
        if (totalScreenCount > (screenIndex + 1)) {
            screenIndex++;
            showScreen(screens.get(screenIndex));
        }
    }

    /**
     * Pops the top entry at once and then reads the index back from the fragment now shown,
     * instead of trusting the decrement. Example: a branch jumped from screen 0 to screen 3, so
     * back from 3 decrements to 2, but the revealed fragment reports 0 and screenIndex becomes 0.
     */
    private void showPreviousScreen() {
        FormScreenFragment formScreenFragment = null;
        if(screenIndex > 0 || getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int totalScreenCount = screens.size();
            if (totalScreenCount > (screenIndex - 1)) {
                screenIndex--;
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
                if (fragment != null && fragment instanceof FormScreenFragment) {
                    formScreenFragment = (FormScreenFragment) fragment;
                    // Undoes the accessibility hiding that showScreen applied when it pushed the
                    // next screen over this one.
                    formScreenFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }

                if (formScreenFragment != null) {
                    screenIndex = formScreenFragment.getScreenIndex();
                }
            }
        }
        updateButtons();
        if (formScreenFragment != null) {
            formScreenFragment.updateButtons(true);
        }
        updateIndicator();
    }


    /**
     * Opens the confirmation screen for a result, carrying the form's submission confirmation
     * text.
     */
    final void showConfirmation() {
        String title = LocalizedText.getLocalized("form_title_complete");
        Intent intent = new Intent();
        intent.putExtra("ConfirmationText", confirmationText);
        Navigator.openForResult(getActivity(), intent, Navigator.CONFIRMATION_REQUEST, title);
    }

    /**
     * Hands this fragment to SubmitFormRunnable on a separate thread rather than the
     * BackgroundTaskUtil path used when online.
     */
    private void queueOffline() {
        new Thread(new SubmitFormRunnable(this)).start();
    }

    /**
     * Example: screenIndex 1 of 4 screens formats the localized pattern with 2 and 4.
     */
    private void updateIndicator() {
        if (branching) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setText(String.format(LocalizedText.getLocalized("form_label_screen_x_of_x_android"), (screenIndex + 1), screens.size()));
        }
    }

    /**
     * With no screens the form closes when online; offline, an alert is shown instead, since the
     * screens may simply not have been fetched yet. Otherwise display restarts at the first
     * screen.
     */
    private void setScreens(List<DbRow> screens) {
        if (screens == null || screens.isEmpty()) {
            if (NetworkUtils.isConnected(getContext())) {
                Navigator.closeFragment(this);
            } else {
                showAlert(getContext(), LocalizedText.getLocalized("general_alert_message_please_check_your_connection"), false);
            }
            return;
        }
        this.screens = screens;
        screenIndex = 0;
        showScreen(this.screens.get(screenIndex));
    }

    /**
     * Runs on the background thread from doInBackground; params is the enteredData map, and any
     * other value yields null, which onSubmitted reports as a failure.
     */
    private Object submitForm(Object params) {
        if(null != params && params instanceof HashMap) {
            String formId = form.getValue("id");
            HashMap<Integer, JSONArray> keyValues = (HashMap<Integer, JSONArray>) params;
            return new FormSubmitter().submitFormWithFields(getContext(), formId, keyValues, launcherId, linkedObjectId, anonymousFlag);
        }

        return null;
    }

    /**
     * Handles the DbRow from loadDetails. An "already submitted" marker blocks the form unless
     * there is a launcher whose event uses the "slidein" launcher view; in that case the form is
     * still shown, but alreadySubmitted stops next and submit.
     */
    private void onDetailsLoaded(Object result) {
        if (null != result && result instanceof DbRow) {
            if(null != getView()) getView().findViewById(R.id.iv_form_loading_place_holder).setVisibility(View.GONE);

            DbRow form = (DbRow) result;
            if (form.hasKey("KEY_ALREADY_SUBMITTED")) {
                if(StringUtils.isEmpty(launcherId)) {
                    showAlert(getContext(), LocalizedText.getLocalized("form_error_alreadyfilledin"), false);
                    return;
                }
                else {
                    DbRow events = DatabaseHelper.findFirst("events", "id", Event.getInstance().getId());
                    String launcherview = events.getString("launcherview", "");
                    if(!launcherview.equals("slidein")) {
                        showAlert(getContext(), LocalizedText.getLocalized("form_error_alreadyfilledin"), false);
                        return;
                    } else {
                        alreadySubmitted = true;
                    }
                }
            }

            this.form = form;
            String nextButtonTitle = this.form.getValue("submissionbuttonlabel");
            confirmationText = this.form.getValue("submissionconfirmationtext");
            if (StringUtils.isEmpty(nextButtonTitle)) {
                nextButtonTitle = LocalizedText.getLocalized("form_action_submit");
            }
            submitButton.setText(nextButtonTitle);
            // Branching is detected when any option of a field on any screen of this form has a
            // non-null next-screen id.
            List<DbRow> list = DatabaseHelper.rawQueryList("select formflow_nextscreenid from formfieldoptions where formflow_nextscreenid IS NOT NULL AND formfieldid IN ( select id from formfields where formscreenid IN ( select id from formscreens where formid=" + form.getValue("id") + "))");
            branching = !list.isEmpty();
            // The "+0" makes SQLite sort order_value numerically, so screens are shown from the
            // highest order value down.
            setScreens(DatabaseHelper.queryWhereEqualsOrdered("formscreens", "formscreens.formid", this.form.getValue("id"), "order_value +0 DESC"));
            return;
        }

        // A null or non-DbRow result means loading failed, so the fragment closes after the toast.
        Toast.makeText(getContext(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        Navigator.closeFragment(this);
    }

    private void showScreen(DbRow screen) {
    	
    	// The fragment may have been detached while the details task ran, and without the activity
    	// there is no fragment manager.
    	if (getActivity() == null) {
    		return;
    	}

    	// Runs before the transaction so the button state matches the new screenIndex.
    	updateButtons();
        try {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("KEY_FORM_SCREEN_INDEX", screenIndex);
            extras.putString("KEY_FORM_SCREEN_TITLE", screen.getString("title", ""));
            intent.putExtras(extras);
            // Navigator.createFragment builds the fragment from this class name, with the index
            // and title as its arguments.
            intent.putExtra("clazz", FormScreenFragment.class.getCanonicalName());

            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                if(null != transaction) {
                    if (getView() != null && getView().findViewById(R.id.fl_form_screen) != null) {
                        // The first screen, shown with an empty back stack, replaces the container
                        // without a back-stack entry, so back never reveals an empty container.
                        // Each later screen is pushed under its index as the entry name, and the
                        // screen below is hidden from accessibility services.
                        if (screenIndex != 0 || getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            Fragment fragment = fm.findFragmentById(R.id.fl_form_screen);
                            if (fragment != null)
                                fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            transaction.replace(R.id.fl_form_screen, Navigator.createFragment(getActivity(), intent));
                            transaction.addToBackStack(screenIndex + "");
                        } else {
                            transaction.replace(R.id.fl_form_screen, Navigator.createFragment(getActivity(), intent));
                        }
                        transaction.commit();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or committing the screen closes the whole form rather
            // than leaving it half shown.
            Navigator.closeFragment(this);
            return;
        }
        updateIndicator();
    }

    final void closeScreen() {
        Navigator.closeFragment(this);
    }

    /**
     * Hides the anonymous option; showAnonymousOption shows it again only where submit is visible.
     */
    private void hideNavigation() {
        anonymousBox.setVisibility(View.GONE);
        anonymousSeparator.setVisibility(View.GONE);
    }

    /**
     * Starts the details task with no parameters; the path continues through doInBackground,
     * loadDetails, onTaskResult and onDetailsLoaded.
     */
    private void requestDetails() {
        BackgroundTaskUtil.start(this, detailsTaskId, null);
    }

    /**
     * saveScreenData may move screenIndex for a branch before showNextScreen increments it, so the
     * two calls must stay in this order.
     */
    private void goNext() {
        if (saveScreenData()) {
            showNextScreen();
        }
    }

    /**
     * Tracks every attempt that passes validation. Online, enteredData goes to the submit task
     * with a progress dialog; offline, the form is queued and the sticky values are saved right
     * away, since no server response will trigger that.
     */
    private void submit() {
        if (saveScreenData()) {
            Tracker.Analytics.track("submittedform", "form", form.getValue("id"));
            if (NetworkUtils.isConnected(getContext())) {
                BackgroundTaskUtil.startWithProgress(this, submitTaskId, enteredData, LocalizedText.getLocalized("photosharer_alert_message_uploading"));
            } else {
                queueOffline();
                saveStickyValues(stickyValues);
                showAlert(getContext(), LocalizedText.getLocalized("form_alert_message_offline"), true);
                showOfflineMessage();
            }
        }
    }

    private void showOfflineMessage() {
        ApiClient.notifyOffline(getContext());
    }

    /**
     * Collects data from the FormView rows inside the current screen's ScrollView and its first
     * child LinearLayout. Values that are valid are appended, with a JSONArray flattened into its
     * elements. Invalid required fields show an error, and the first of them takes focus; invalid
     * optional fields contribute nothing. A screen view that is not a ScrollView saves an empty
     * array and counts as valid.
     */
    private boolean saveScreenData() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
        if(null == fragment) {
            return false;
        }

        View view = fragment.getView();
        JSONArray values = new JSONArray();
        boolean isValid = true;
        boolean hasInvalidView = false;
        String nextScreenId = "";
        if(view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
            int linearLayoutChildCount = linearLayout.getChildCount();
            for (int i = 0; i < linearLayoutChildCount; i++) {
                View child = linearLayout.getChildAt(i);
                if (child instanceof FormView) {
                    FormView formView = (FormView) child;
                    if (formView.isValid()) {
                        Object data = formView.getData();
                        if (null != data) {
                            if (data instanceof JSONObject) {
                                values.put(data);
                            } else if (data instanceof JSONArray) {
                                JSONArray array = (JSONArray) data;
                                int arrayLength = array.length();
                                for (int arrIdx = 0; arrIdx < arrayLength; arrIdx++) {
                                    try {
                                        values.put(array.get(arrIdx));
                                    } catch (JSONException ex) {
                                        AppConfig2.Dev.log("Form UI", "Error while getting field data : " + ex.getMessage());
                                    }
                                }
                            }
                        }

                        if (formView.isSticky()) {
                            stickyValues.put(formView.getFieldId(), formView.getStickyValue());
                        }

                        // Only the first branching field with a non-empty next-screen id decides
                        // where the flow goes.
                        if (formView.hasBranchingOptions() && StringUtils.isEmpty(nextScreenId)) {
                            nextScreenId = formView.getNextScreenId();
                        }
                    } else {
                        if (formView.isRequired()) {
                            formView.showError();
                            if (false == hasInvalidView) {
                                hasInvalidView = true;
                                ViewParent parent = formView.getParent();
                                parent.requestChildFocus(formView, formView);
                            }
                            isValid = false;
                        }
                    }
                }
            }
        }
        if(isValid) {
            // Replaces any earlier data for this index, so re-entering a screen overwrites rather
            // than duplicates it.
            enteredData.put(screenIndex, values);
            // An empty id or "0" means no jump, and the flow continues to the following screen.
            if(!StringUtils.isEmpty(nextScreenId) && !"0".equals(nextScreenId)) {
                goToScreen(nextScreenId);
            }
            return true;
        }

        return false;
    }

    /**
     * Plain dialog without the ConfirmDialogListener that showAlert attaches.
     */
    private void showAlreadyFilledIn() {
        AlertDialogs.showDialog(getContext(), false, "",
                LocalizedText.getLocalized("form_error_alreadyfilledin"));
    }

    private void showAnonymousOption() {
        // This local shadows the anonymousFlag field; the form setting only controls visibility
        // here, and the value submitted comes from the checkbox.
        String anonymousFlag = form.getString("allowanonymoussubmissions", "0");
        if (anonymousFlag.equals("1")) {
            anonymousBox.setVisibility(View.VISIBLE);
            anonymousSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With several screens, the last shows submit, previous and the anonymous option, while the
     * others show next and show previous unless this is the first screen with an empty back stack.
     * A single screen shows only submit and the anonymous option. Both next and submit end up
     * disabled until setSubmitEnabled enables them.
     */
    private void updateButtons() {
        hideNavigation();
        int totalScreenCount = screens.size();
        if (1 < totalScreenCount) {
            if ((screenIndex + 1) == totalScreenCount) {
                submitButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                showAnonymousOption();
            } else {
                if(screenIndex == 0 && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                nextButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            }
        } else {
            submitButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            showAnonymousOption();
        }
        nextButton.setEnabled(false);
        submitButton.setEnabled(false);
    }

    /**
     * Returns null for an index at or past the end of screens.
     */
    public DbRow getScreen(int index) {
        DbRow dbRow = null;
        if (index < screens.size()) {
            dbRow = screens.get(index);
        }
        return dbRow;
    }

    /**
     * Returns null for a screen whose data was never saved.
     */
    public JSONArray getEnteredData(int index) {
        return enteredData.get(index);
    }

    public boolean isLastScreen(int index) {
        return (index + 1 == screens.size());
    }

    /**
     * Acts on next when it is visible and otherwise on submit; a disabled button is dimmed to half
     * alpha.
     */
    public void setSubmitEnabled(boolean flag) {
        if (nextButton.getVisibility() == View.VISIBLE){
            if(flag) {
                nextButton.setAlpha(1.0f);
            }
            else {
                nextButton.setAlpha(0.5f);
            }
            nextButton.setEnabled(flag);
        } else if (submitButton.getVisibility() == View.VISIBLE) {
            if (flag) {
                submitButton.setAlpha(1.0f);
            }
            else {
                submitButton.setAlpha(0.5f);
            }
            submitButton.setEnabled(flag);
        }
    }

    /**
     * Back closes the whole form from any screen instead of stepping to the previous one.
     */
    @Override
    public boolean onBackPressed() {
        Navigator.closeFragment(this);
        return false;
    }

    public boolean isBranching() {
        return branching;
    }

    /**
     * Unlike the popBackStackImmediate in showPreviousScreen, this pop runs asynchronously, and
     * screenIndex is not updated here.
     */
    public void popBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm != null)
            fm.popBackStack();
    }

    /**
     * Hides submit and shows next.
     */
    public void showSubmitButton() {
        submitButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_prev:
                showPreviousScreen();
                break;
            case R.id.bt_next:
                // Already submitted in slide-in mode, so the dialog replaces navigation.
                if(alreadySubmitted) {
                    showAlreadyFilledIn();
                    return;
                }
                else
                    goNext();
                break;
            case R.id.bt_submit:
                if(alreadySubmitted) {
                    showAlreadyFilledIn();
                    return;
                }
                else
                    submit();
                break;
            // The lookup searches inside the clicked row to find its checkbox. The icon shows the
            // tinted check when the box is selected and the unchecked icon otherwise, and
            // anonymousFlag mirrors that state.
            case R.id.ll_post_anonymous: {
                ImageView checkBox = view.findViewById(R.id.iv_checkbox);
                checkBox.setSelected(!checkBox.isSelected());
                int selectedBackgroundColor = LocalizedText.getInt("actionImageOverlayColor");

                Drawable drawable = ViewHelper.tintDrawable(view.getContext(), R.drawable.ic_check, selectedBackgroundColor);
                checkBox.setImageDrawable(drawable);

                if (checkBox.isSelected()) {
                    checkBox.setImageDrawable(drawable);
                } else {
                    checkBox.setImageResource(R.drawable.ic_uncheck);
                }

                anonymousFlag = checkBox.isSelected() ? "1" : "0";
            }
            break;
        }
    }

    /**
     * Shows submit and hides next.
     */
    public void showNextButton() {
        submitButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments or either id there is nothing to load, so the fragment closes at once.
        if (null == getArguments()) {
            Navigator.closeFragment(this);
            return;
        }
        String readLauncherId = getArguments().getString("launcherid", "");
        launcherId = readLauncherId;
        linkedObjectId = getArguments().getString("linkedObjectId", "");
        if (StringUtils.isEmpty(launcherId) && StringUtils.isEmpty(linkedObjectId)) {
            AppConfig2.Dev.log("Form UI", "LauncherId & LinkedObjectId not found");
            Navigator.closeFragment(this);
            return;
        }
        if (StringUtils.isEmpty(launcherId)) {
            Tracker.Analytics.track("linkedobject", linkedObjectId);
        } else {
            Tracker.Analytics.track("launcher", launcherId);
        }
    }

    /**
     * showProgress is only passed through to ConfirmDialogListener, which receives this fragment
     * too.
     */
    private void showAlert(Context context, String msg, boolean showProgress) {
        ConfirmDialogListener listener = new ConfirmDialogListener(this, showProgress);
        AlertDialogs.showDialog(context, false, "", msg, LocalizedText.getLocalized("general_alert_button_ok"), listener);
    }

    private void saveStickyValues(HashMap<String, String> keyValues) {
        FormSubmitter formSubmitter = new FormSubmitter();
        formSubmitter.saveStickyValues(getContext(), keyValues);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The screen name uses the same id that loadDetails uses, so launcherId wins when both ids
        // are set.
        if (StringUtils.isEmpty(launcherId)) {
            Analytics.trackScreen(this, Analytics.buildScreenName("44", "detail", linkedObjectId));
        } else {
            Analytics.trackScreen(this, Analytics.buildScreenName("44", "detail", launcherId));
        }

        return inflater.inflate(R.layout.layout_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indicator = view.findViewById(R.id.tv_indicator);
        indicator.setTextColor(LocalizedText.getInt("textcolor"));
        
        nextButton = view.findViewById(R.id.bt_next);
        prevButton = view.findViewById(R.id.bt_prev);
        submitButton = view.findViewById(R.id.bt_submit);

        anonymousBox = view.findViewById(R.id.ll_post_anonymous);
        anonymousSeparator = view.findViewById(R.id.view_anonymous_separator);
        TextView tv_check_box_value = view.findViewById(R.id.tv_check_box_value);
        tv_check_box_value.setText(LocalizedText.getLocalized("survey_checkbox_anonymous"));

        int textColorButton = LocalizedText.getInt("textcolorButtons");
        int backgroundColor = LocalizedText.getInt("buttonBackgroundColor");

        nextButton.setTextColor(textColorButton);
        prevButton.setTextColor(textColorButton);
        submitButton.setTextColor(textColorButton);

        nextButton.setTypeface(null, Typeface.BOLD);
        prevButton.setTypeface(null, Typeface.BOLD);
        submitButton.setTypeface(null, Typeface.BOLD);

        // The casts require each button background in the layout to be a GradientDrawable, or a
        // ClassCastException follows.
        GradientDrawable drawable = (GradientDrawable) nextButton.getBackground();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(10f);
        drawable = (GradientDrawable) prevButton.getBackground();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(10f);
        drawable = (GradientDrawable) submitButton.getBackground();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(10f);

        nextButton.setText(LocalizedText.getLocalized("form_action_next"));
        prevButton.setText(LocalizedText.getLocalized("form_action_previous"));

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        anonymousBox.setOnClickListener(this);

        // Requested only after the buttons are bound, because onDetailsLoaded sets the submit
        // button text.
        requestDetails();

        ViewHelper.styleViews((ViewGroup) view);
    }

    /**
     * Expects the JSONObject from the submit task. Status "1" saves sticky values and opens the
     * confirmation. An "Already Submitted" error follows the same slide-in rule as
     * onDetailsLoaded. Any other error shows a toast and leaves the form open for another try.
     */
    private void onSubmitted(Object result) {
        if(null != result && result instanceof JSONObject) {
            Tracker.Analytics.track("submittedform", "form", form.getValue("id"));
            DbRow events = DatabaseHelper.findFirst("events", "id", Event.getInstance().getId());
            String launcherview = events.getString("launcherview", "");
            JSONObject jsonObject = (JSONObject) result;
            String status = jsonObject.optString("status", "0");
            if(status.equals("1")) {
                if(!stickyValues.isEmpty()) {
                    saveStickyValues(stickyValues);
                }
                showConfirmation();
            }
            else {
                String errorMsg = jsonObject.optString("error", "");
                if(errorMsg.equals("Already Submitted")) {
                    if(StringUtils.isEmpty(launcherId)) {
                        showAlert(getContext(), LocalizedText.getLocalized("form_error_alreadyfilledin"), false);
                        return;
                    }
                    else if(!launcherview.equals("slidein")) {
                        showAlert(getContext(), LocalizedText.getLocalized("form_error_alreadyfilledin"), false);
                        return;
                    }
                    else {
                        alreadySubmitted = true;
                        showAlreadyFilledIn();
                        screenIndex = 0;
                        // Falls through to the block below, which for slide-in mode clears the
                        // data and shows the screens from the start again.
                        setScreens(this.screens);
                    }
                } else {
                    Toast.makeText(getContext(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Without a launcher, or outside slide-in mode, the form closes after the result. In
            // slide-in mode, the data is cleared and the form restarts at its first screen for
            // another entry.
            if(StringUtils.isEmpty(launcherId) || !launcherview.equals("slidein")) {
                Navigator.closeFragment(this);
            } else {
                screenIndex = 0;
                enteredData.clear();
                setScreens(this.screens);
            }
            return;
        }

        Toast.makeText(getContext(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskResult(String tag, Object param) {
        switch (tag) {
            // Each handler runs with the value its doInBackground branch returned for the same
            // tag.
            case detailsTaskId: onDetailsLoaded(param); break;
            case submitTaskId: onSubmitted(param); break;
        }
    }

    /**
     * Progress and start events need no handling here.
     */
    @Override
    public void onTaskProgress(String tag, Object result) {
    }

    @Override
    public void onTaskStarted(String tag) { }

    /**
     * Sets screenIndex to one before the target so that showNextScreen's increment lands on it.
     * Example: a target at position 4 sets 3, and 4 is shown; an id that matches no screen leaves
     * the index unchanged, so the flow goes on in order.
     */
    private void goToScreen(String nextScreenId) {
        int screensCount = screens.size();

        for (int i = 0; i < screensCount; i++) {
            DbRow screen = screens.get(i);
            String screenId = screen.getString("id", "");
            if(nextScreenId.equals(screenId)) {
                screenIndex = i-1;
                break;
            }
        }
    }

    /**
     * Synchronized on the map so that updates from several callers do not interleave. Every
     * earlier entry whose formfieldid matches the row id is removed, and then the new data is
     * appended.
     */
    public void updateEnteredData(int screenIndex, DbRow dbRow, Object data) {
        synchronized (enteredData) {
            JSONArray jsonDataArray = enteredData.get(screenIndex);
            int enteredDataCount = jsonDataArray == null ? 0 : jsonDataArray.length();
            if (0 < enteredDataCount) {
                for (int i = 0; i < enteredDataCount; i++) {
                    try {
                        JSONObject oldData = jsonDataArray.getJSONObject(i);
                        if (dbRow.getString("id", "").equals(oldData.optString("formfieldid"))) {
                            // older revision exists in the entered data
                            // remove existing record from the list
                            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                                jsonDataArray.remove(i);
                            } else {
                                List<JSONObject> objectList = toJsonObjectList(jsonDataArray);
                                objectList.remove(i);

                                jsonDataArray = new JSONArray();
                                for (JSONObject jsonObject : objectList) {
                                    jsonDataArray.put(jsonObject);
                                }
                            }
                            enteredDataCount = jsonDataArray.length();
                            // Steps back so the element that shifted into slot i is checked too.
                            // Example: with [A(f1), B(f2), C(f1)] and f1 updated, both A and C are
                            // removed, leaving [B].
                            if(0 < enteredDataCount) {
                                i--;
                            }
                        }
                    } catch (JSONException ex) {
                        AppConfig2.Dev.log("FormFragment", "Error while updating the entered data 1 : " + ex.getMessage());
                    }
                }
            } else {
                jsonDataArray = new JSONArray();
            }

            // Null data leaves the map entry as it is, and a JSONArray is flattened into its
            // elements.
            if (null != data) {
                if (data instanceof JSONObject) {
                    jsonDataArray.put((JSONObject) data);
                } else if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    enteredDataCount = (null == array ? 0 : array.length());
                    if (0 < enteredDataCount) {
                        for (int i = 0; i < enteredDataCount; i++) {
                            try {
                                jsonDataArray.put(array.get(i));
                            } catch (JSONException ex) {
                                AppConfig2.Dev.log("FormFragment", "Error while updating the entered data 1 : " + ex.getMessage());
                            }
                        }
                    }
                }

                enteredData.put(screenIndex, jsonDataArray);
            }

        }
    }

    /**
     * Keeps only the JSONObject entries, because optJSONObject returns null for any other element.
     */
    private List<JSONObject> toJsonObjectList(JSONArray array) {
        int arrayLength = array.length();
        List<JSONObject> list = new ArrayList<>(arrayLength);
        for(int i=0; i<arrayLength; i++) {
            final JSONObject object = array.optJSONObject(i);
            if(null != object) {
                list.add(object);
            }
        }

        return list;
    }

    /**
     * Runs on the background thread, loading by launcher when launcherId is set and by linked
     * object otherwise.
     */
    private Object loadDetails(Object params) {
        if(StringUtils.isEmpty(launcherId)) {
            return new FormSubmitter().getFormByLinkedObject(getContext(), linkedObjectId);
        }
        else {
            return new FormSubmitter().getFormByLauncher(getContext(), launcherId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards permission results to the shown form screen, but only when it is a
        // FormScreenFragment.
        final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
        if(null != fragment) {
            if(fragment instanceof FormScreenFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            else {
                return;
            }
        }
        else {
            return;
        }

    }

    /**
     * Runs off the main thread; the value returned here reaches onTaskResult under the same tag,
     * and an unknown tag returns null.
     */
    @Override
    public Object doInBackground(String tag, Object params) {
        switch (tag) {
            case submitTaskId: return submitForm(params);
            case detailsTaskId: return loadDetails(params);
        }
        return null;
    }
}
