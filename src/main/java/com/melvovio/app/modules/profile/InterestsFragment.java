/*
 * Shows the current user's interests for the current event as chips in a flexbox, with a view mode
 * that offers a text field for adding interests and an edit mode whose chips get click handlers.
 * refreshInterests reads the matching non-deleted interest rows from the local database and
 * rebuilds every chip. It also invalidates the options menu, so onCreateOptionsMenu counts the
 * rows again and offers Edit or Done. onOptionsItemSelected flips editMode and then refreshes, so
 * the menu and the chips change together.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.LocalizedViews;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.InterestChipView;

import java.util.List;

public class InterestsFragment extends BaseFragment {
    /**
     * When true, chips get a trailing marker and a click listener, and the text field is hidden.
     * refreshInterests resets it to false whenever no rows exist.
     */
    boolean editMode;
    /**
     * Ids given to menu items in onCreateOptionsMenu and matched in onOptionsItemSelected, so the
     * two values must differ.
     */
    private int editMenuId = 1;
    private int doneMenuId = 2;
    boolean ignoreChanges;

    /**
     * Does nothing while the fragment has no context. Otherwise it rebuilds the whole chip list
     * from the database on every call.
     */
    final void refreshInterests() {
        List<DbRow> list;
        Context context = getContext();

        if (context != null) {
            DbRow currentUser = FormInputs.UserSession.getCurrentUser(context);
            // The condition ends with the bare column name registrantid, and the current user's id
            // is passed separately as its value.
            String query = "isdeleted = '0' AND eventid = '" + Event.getCurrent()
                    .getId() + "' AND registrantid";
            list = DatabaseHelper.queryWhereEquals(
                    "interests",
                    query,
                    currentUser.getValue("id")
            );

            Activity activity = getActivity();
            if (activity != null) {
                // Forces onCreateOptionsMenu to run again, so the Edit or Done item reflects the
                // current row count and editMode.
                activity.invalidateOptionsMenu();
            }

            if (list.size() == 0) {
                // An empty list cannot stay in edit mode, so adding an interest later starts in
                // view mode.
                editMode = false;
                LocalizedViews.showLocalizedMessage(rootView, R.id.empty_center_msg, "interests_placeholder_center");
            } else {
                ViewHelper.hideView(R.id.empty_center_msg, rootView);
            }
            LocalizedViews.setLocalizedHint(rootView, R.id.et_interests, "interests_placeholder_add");

            FlexboxLayout flexboxLayout = rootView.findViewById(R.id.flexbox);
            // Clearing first keeps repeated refreshes from appending duplicate chips.
            flexboxLayout.removeAllViews();
            flexboxLayout.setFlexDirection(FlexDirection.ROW);

            // The grey sample chips are also hidden from accessibility services, since they are
            // not real data.
            if (list.size() == 0) {
                // Disabled sample chips shown while the user has no interests yet
                flexboxLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                TextView textView = (new InterestChipView(
                        context,
                        LocalizedText.getLocalized(
                                "interests_placeholder_interest_1"),
                        Color.parseColor("#bbbbbb"),
                        -1,
                        InterestChipView.Type.ROUND
                ));
                textView.setPadding(30, 30, 30, 30);
                textView.setEnabled(false);
                flexboxLayout.addView(textView);

                textView = (new InterestChipView(
                        context,
                        LocalizedText.getLocalized(
                                "interests_placeholder_interest_2"),
                        Color.parseColor("#bbbbbb"),
                        -1,
                        InterestChipView.Type.ROUND
                ));
                textView.setPadding(30, 30, 30, 30);
                textView.setEnabled(false);
                flexboxLayout.addView(textView);

                textView = (new InterestChipView(
                        context,
                        LocalizedText.getLocalized(
                                "interests_placeholder_interest_3"),
                        Color.parseColor("#bbbbbb"),
                        -1,
                        InterestChipView.Type.ROUND
                ));
                textView.setPadding(30, 30, 30, 30);
                textView.setEnabled(false);
                flexboxLayout.addView(textView);
            }

            for (DbRow dbRow : list) {
                String content = dbRow.getValueOrDefault("name", "");
                if (editMode) {
                    // In edit mode each chip shows a remove marker and deletes the interest on click
                    content = content + "      X";
                }
                // Real chips take their text and background colors from localized integer settings
                // rather than fixed values.
                TextView textView = (new InterestChipView(
                        context,
                        content,
                        LocalizedText.getInt("navigationColor"),
                        LocalizedText.getInt("navbarColor"),
                        InterestChipView.Type.ROUND
                ));
                textView.setPadding(30, 30, 30, 30);
                if (editMode) {
                    textView.setOnClickListener(new ProfileActionClickListener(
                            this,
                            dbRow
                    ));
                }
                flexboxLayout.addView(textView);
            }

            // Margins are set on every child, placeholders included. The cast holds because
            // addView on a FlexboxLayout gives its children FlexboxLayout layout params.
            for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                View child = flexboxLayout.getChildAt(i);
                FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) child.getLayoutParams();
                params.setMargins(10, 10, 10, 10);
                child.setLayoutParams(params);
            }

            EditText editText = rootView.findViewById(R.id.et_interests);

            // In view mode the single-line field gets a Done IME action, and its editor listener
            // is attached again on each refresh.
            if (editMode) {
                editText.setVisibility(View.GONE);
            } else {
                editText.setVisibility(View.VISIBLE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setSingleLine();
                editText.setOnEditorActionListener(new InterestEditorActionListener(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing the window when the keyboard opens keeps the bottom text field visible while
        // typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the options menu before the first refresh, so the invalidation inside
        // refreshInterests has a menu to rebuild.
        setHasOptionsMenu(true);
        refreshInterests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any other item id leaves editMode unchanged, but the list is still refreshed.
        if (item.getItemId() == editMenuId) {
            editMode = true;
        } else if (item.getItemId() == doneMenuId) {
            editMode = false;
        }
        refreshInterests();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records a screen view built from a fixed section code and the list view type.
        Analytics.trackScreen(this, Analytics.buildScreenName("90", "list", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation. A reused view is detached from its old parent,
        // because a view can have only one parent and attaching it again would throw
        // IllegalStateException.
        if (NetworkUtils.isNullView(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_interests, container, false);
        } else {
            viewReused = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Context context = getContext();

        if (context != null) {
            DbRow currentUser = FormInputs.UserSession.getCurrentUser(context);
            // Uses the same filter as refreshInterests, so the count matches the number of chips
            // shown.
            String query = "isdeleted = '0' AND eventid = '" + Event.getCurrent()
                    .getId() + "' AND registrantid";
            int countQuery = DatabaseHelper.countWhere("interests", query, currentUser.getValue("id"));

            // With zero rows no menu item is added at all. For example, three rows with editMode
            // false show Edit, and after it is tapped the rebuild shows Done.
            if (countQuery != 0) {
                if (editMode) {
                    menu.add(0, doneMenuId, 0, LocalizedText.getLocalized("interests_action_done"))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    menu.add(0, editMenuId, 0, LocalizedText.getLocalized("interests_action_edit"))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                }
            }
        }
    }
}
