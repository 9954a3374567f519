/*
 * Builds one screen of a multi-screen form as a vertically scrolling column of FormView rows, and
 * tracks whether its required fields are filled. onCreate reads the screen index and title from
 * the arguments, and onCreateView creates an empty white ScrollView holding a LinearLayout.
 * onViewCreated then finds the enclosing FormFragment in the content frame and fills the layout
 * from that screen's formfields rows and the data already entered. Field views report back through
 * setFieldCompleted, which keeps the fieldValidity map and toggles the parent's submit button, and
 * through onFieldValueChanged, which forwards values to the parent's entered data. Permission and
 * activity results go to whichever FormView was last set active.
 */
package com.melvovio.app.modules.form;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the construction of Form 'screens'
 *
 */
public class FormScreenFragment extends Fragment {

    /**
     * Weak so this screen does not keep the parent form alive. Only findFormFragment sets it, and
     * it stays null when the content frame holds something other than a FormFragment, which the
     * button methods check for.
     */
    private WeakReference<FormFragment> formFragmentRef;
    /**
     * Position of this screen in the parent form, read from the arguments. It is -1 when the
     * argument is absent, which makes onViewCreated pop the back stack instead of building.
     */
    private int screenIndex;
    private String screenTitle;
    /**
     * Maps each required field id to whether its current value counts as valid; fields not
     * registered here never block submission.
     */
    private HashMap<String, Boolean> fieldValidity = new HashMap<>();

    private FormView currentFormView;
    /**
     * These record which of the two parent buttons this screen last asked for, so
     * updateButtons(true) can show it again; at most one of them is true at a time.
     */
    private boolean submitShown = false;
    private boolean nextShown = false;


    /** -------------------------------------------------------------------------------
     *
     *                                   View things -
     *
     * ---------------------------------------------------------------------------------*/

    /**
     * Registers a field that has to be valid before the form can be submitted
     * @param id
     */
    private void addRequiredField(String id) {
        // Only the first registration inserts false, so rebuilding the screen does not reset a
        // field already reported valid.
        if (!fieldValidity.containsKey(id)) {
            fieldValidity.put(id, false);
        }
    }

    private boolean allFieldsValid() {
        // With no required fields the screen is always submittable.
        if (fieldValidity.isEmpty()) {
            return true;
        }

        // Check that all subordinate forms views are valid
        boolean allValid = true;

        // The loop stops at the first false, so the result is true only if every entry is true;
        // e.g. {a:true, b:false} gives false.
        for (boolean value : fieldValidity.values()) {
            allValid = value;

            if (!allValid) {
                break;
            }
        }

        return allValid;
    }


    private void findFormFragment() {

        // The parent form is looked up by container id rather than as a parent fragment, so it
        // must be the fragment currently in R.id.content_frame.
        final Fragment someFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (someFragment instanceof FormFragment) {
            formFragmentRef = new WeakReference<>((FormFragment) someFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ScrollView is the root view and its only child is the LinearLayout; buildScreen
        // relies on both by casting getView() and getChildAt(0).
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        scrollView.addView(layout);
        scrollView.setBackgroundColor(Color.WHITE);

        return scrollView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before building so that formFragmentRef is set for buildScreen and the button
        // updates.
        findFormFragment();

        if (-1 == screenIndex) {
            if (formFragmentRef.get() != null) {
                formFragmentRef.get().popBackStack();
            }
        } else {
            // Builds from the parent's stored screen row and the data already entered for this
            // index, then refreshes the submit state without re-showing buttons.
            buildScreen(formFragmentRef.get().getScreen(screenIndex), formFragmentRef.get().getEnteredData(screenIndex));
            updateButtons(false);
        }

        ViewHelper.prepareViews((ViewGroup) view);
    }


    public int getScreenIndex() {
        return screenIndex;
    }


    /**
     * Re-applies the shown submit or next button and enables submit when all fields are valid
     */
    public void updateButtons(boolean animate) {
        if (formFragmentRef == null) {
            return;
        }

        if (animate) {
            if (submitShown) {
                showSubmitButton();
            } else if (nextShown) {
                showNextButton();
            }
        }

        // Submit is enabled only when allFieldsValid holds, whichever button is currently shown.
        boolean valid = allFieldsValid();

        formFragmentRef.get().setSubmitEnabled(valid);
    }

    public void showSubmitButton() {
        if (formFragmentRef == null) {
            return;
        }

        formFragmentRef.get().showSubmitButton();
        submitShown = true;
        nextShown = false;
    }

    public void showNextButton() {
        if (formFragmentRef == null) {
            return;
        }

        formFragmentRef.get().showNextButton();
        submitShown = false;
        nextShown = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fieldValidity, the shown-button flags and the active
        // FormView across configuration changes.
        setRetainInstance(true);

        if (getArguments() != null) {
            screenIndex = getArguments().getInt("KEY_FORM_SCREEN_INDEX", -1);
            screenTitle = getArguments().getString("KEY_FORM_SCREEN_TITLE");
        }
    }


    /**
     * Each report replaces the earlier value for the id and immediately re-evaluates the submit
     * button, so the button follows edits as they happen.
     */
    public synchronized void setFieldCompleted(String id, boolean valid) {
        fieldValidity.put(id, valid);
        updateButtons(false);
    }

    private void buildScreen(DbRow screen, JSONArray data) {
        // A missing screen row leaves nothing to show, so this screen is removed from the back
        // stack.
        if (screen == null) {
            if (formFragmentRef.get() != null) {
                formFragmentRef.get().popBackStack();
            }
            return;
        }


        // Does nothing unless the root view is the ScrollView made in onCreateView.
        if (getView() != null && getView() instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) getView();
            final int dataLength = null == data ? 0 : data.length();
            final LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
            // Dividers are 5 pixels tall, with 24 pixel margins above and below.
            final LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    5
            );
            layoutParamsDivider.setMargins(0, 24, 0, 24);

            final String screenId = screen.get("id");
            // Loads this screen's fields sorted by order_value; adding 0 makes SQL compare it as a
            // number, so 10 sorts after 9 rather than after 1.
            final List<DbRow> rows = DatabaseHelper.queryFull(false,
                    "formfields",
                    null,
                    "formscreenid=?",
                    new String[]{screenId},
                    null,
                    null,
                    "order_value +0 ASC",
                    null
            );

            final boolean isLastFormScreen = formFragmentRef.get().isLastScreen(screenIndex);
            final FormSubmitter formSubmitter = new FormSubmitter();

            // add screen name/title
            if (!StringUtils.isEmpty(screenTitle)) {
                // The title is appended as a synthetic row after the queried fields; since every
                // view is inserted at the top, it ends up as the first row on screen.
                final DbRow r = new DbRow();
                r.values.put(
                        "formfieldtypeid",
                        "TYPE_FIELD_SCREEN_TITLE"
                );
                r.values.put(
                        "defaultvalue",
                        screenTitle
                );
                rows.add(r);
            }

            boolean fieldAdded;
            boolean needsSeparator;
            boolean separatorAdded = false;
            // Each view is inserted at index 0, so the on-screen order is the reverse of the query
            // order: rows A, B, C with ascending order_value appear as title, C, B, A.
            for (DbRow row : rows) {
                final FormView formView = new FormView(this, row);

                if (isLastFormScreen) {
                    formView.setLastFormScreen(true);
                }

                final String formFieldTypeId = row.getOrDefault("formfieldtypeid", "");

                // These field types get a divider on both sides; all other types, including the
                // synthetic title, get none.
                switch (formFieldTypeId) {
                    case "1":
                    case "8":
                    case "5":
                    case "23":
                    case "4":
                    case "3":
                    case "9":
                    case "12":
                    case "24":
                    case "6":
                        needsSeparator = true;
                        break;
                    default:
                        needsSeparator = false;
                }

                // Rows that produce no field are skipped without touching separatorAdded, so the
                // divider state carries over to the next shown field.
                fieldAdded = formView.hasField();
                if (!fieldAdded) {
                    continue;
                }

                // separatorAdded means the previous shown field ended with a divider, and reusing
                // it avoids two dividers between neighbouring separated fields. A field without
                // dividers clears the flag. For example, two type 1 rows A and B followed by the
                // title display as title, divider, B, divider, A, divider.
                if (separatorAdded || !needsSeparator) {
                    separatorAdded = false;
                } else {
                    final View separator = new View(getContext());
                    separator.setBackgroundColor(Color.parseColor("#F4F6F8"));
                    separator.setLayoutParams(layoutParamsDivider);
                    separatorAdded = true;

                    linearLayout.addView(separator, 0);
                }

                // for mandatory fields disable the submit button:
                // if there is such a field we set it invalid
                if (formView.isRequired()) {
                    addRequiredField(formView.getFieldId());
                }

                // Does this field have a sticky field?
                // attempt to pull the stored value
                if (formView.isSticky()) {
                    // A stored sticky value for this field id is applied only when non-empty, and
                    // restored entered data below can still overwrite it.
                    String storedData = formSubmitter.getStickyValue(getContext(), formView.getFieldId());
                    if (!StringUtils.isEmpty(storedData)) {
                        formView.setStickyValue(storedData);
                    }
                }

                // Set FormView data if available
                // ignore data update if it is Branching
                if (null != formFragmentRef.get() && !formFragmentRef.get().isBranching() && dataLength > 0) {
                    for (int i = 0 ; i < dataLength ; i++) {
                        try {
                            final JSONObject object = (JSONObject) data.get(i);
                            if (null != object) {

                                final String fieldId = row.getOrDefault("id", "");

                                // Entries match when formfieldid equals the row id; the first
                                // match ends the search, except for type 4, which receives every
                                // matching entry.
                                if (!StringUtils.isEmpty(fieldId) && fieldId.equals(object.optString("formfieldid", ""))) {
                                    formView.setData(object);
                                    // only type 4 takes every matching entry
                                    if (!"4".equals(formFieldTypeId)) {
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed entry is logged and skipped, and the remaining entries
                            // are still tried.
                            AppConfig2.Dev.log(
                                    "Form Screen UI",
                                    " Error while parsing form data"
                            );
                        }
                    }
                }

                ViewHelper.prepareViews(formView);

                // adds them in reverse order...
                linearLayout.addView(formView, 0);

                if (needsSeparator) {
                    // add new view
                    final View separator = new View(getContext());
                    separator.setBackgroundColor(Color.parseColor("#F4F6F8"));
                    separator.setLayoutParams(layoutParamsDivider);
                    separatorAdded = true;

                    // adds them in reverse order...
                    linearLayout.addView(separator, 0);
                }
            }
        }
    }

    private void saveFieldValue(DbRow row, Object value) {
        if (formFragmentRef == null) {
            return;
        }

        // The parent keeps entered data per screen index, which is what getEnteredData hands back
        // when this screen is rebuilt.
        formFragmentRef.get().updateEnteredData(screenIndex, row, value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results that arrive when no FormView has been made active are dropped.
        if (null == currentFormView) {
            return;
        }

        currentFormView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null == currentFormView) {
            return;
        }

        currentFormView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission and activity results are forwarded to the current FormView
     * @param currentFormView
     */
    public void setActiveFormView(FormView currentFormView) {
        this.currentFormView = currentFormView;
    }

    /** ---------------------------------------------------------------------------------
     *
     *                                   - Data Handling
     *
     * ---------------------------------------------------------------------------------*/
    public synchronized void onFieldValueChanged(DbRow row, Object data) {
        // Synchronized, like setFieldCompleted, so value saves and validity updates from field
        // callbacks do not interleave.
        saveFieldValue(row, data);
    }
}
