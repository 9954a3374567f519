/*
 * Builds the status editor screen: a profile photo or name initials from the session, a free-text
 * status field and three preset suggestions tinted with colours from LocalizedText. The root view
 * is inflated once and reused on later onCreateView calls, and setupViews wires it up after each
 * onViewCreated. Each preset and the text watcher receive this fragment. The options menu offers a
 * save item only when the field holds text at the moment the menu is built. Choosing that item
 * passes the current text to MoodUpdateTask.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LocalizedViews;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.Tracker.ScreenTracker;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.RoundedImageView;

public class StatusFragment extends BaseFragment {

    /**
     * Assigned in setupViews; onCreateOptionsMenu and onOptionsItemSelected read it, so both
     * depend on setupViews having run first.
     */
    EditText statusInput;
    /**
     * The same id both adds the save item and recognises it when tapped, so the two uses must stay
     * equal.
     */
    private int saveMenuId=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // rootView survives between calls, so inflation happens only when no view exists yet.
        if(NetworkUtils.isViewNull(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_status, container, false);
        } else {
            // Reuse the existing view after detaching it from its old parent
            viewReused = true;
            // A view that still has a parent cannot be attached to a new container, so it is
            // removed from the old parent before being returned.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opts into the options menu; building that menu reads statusInput, which the following
        // setupViews call assigns.
        this.setHasOptionsMenu(true);
        setupViews();
    }

    private void setupViews() {
        statusInput = (EditText) rootView.findViewById(R.id.editText);
        Context context = getContext();
        // With no context, statusInput is still assigned but the session data, texts, colours and
        // listeners are skipped.
        if(context != null) {
            DbRow profile = FormInputs.UserSession.getSession(context);
            RoundedImageView userImage = (RoundedImageView)rootView.findViewById(R.id.image);
            TextView initalsLabel = (TextView)rootView.findViewById(R.id.initial);
            // A session imageurl shows the photo with a white border of width 4 and hides the
            // initials. Without one, the photo is hidden and the label shows firstname joined with
            // name.
            if(profile.hasValue("imageurl")) {
                userImage.setVisibility(View.VISIBLE);
                userImage.setBorderWidth(4);
                userImage.setColor(Color.WHITE);
                initalsLabel.setVisibility(View.GONE);
                ImageLoader.load(userImage, profile.getString("imageurl", false));
            } else {
                userImage.setVisibility(View.GONE);
                initalsLabel.setVisibility(View.VISIBLE);

                initalsLabel.setText(
                        StringUtils.joinName(
                                profile.getString("firstname"),
                                profile.getString("name")
                        )
                );
            }
            LocalizedViews.setLocalizedHint(
                    rootView, R.id.editText,
                    "status_placeholder_whatsonyourmind"
            );
            LocalizedViews.setLocalizedText(
                    rootView, R.id.textView,
                    "status_label_select_predefined_status"
            );
            LocalizedViews.setLocalizedText(
                    rootView, R.id.preset_1,
                    "status_label_predefined_looking_to_network"
            );
            LocalizedViews.setLocalizedText(
                    rootView, R.id.preset_2,
                    "status_label_predefined_having_great_time"
            );
            LocalizedViews.setLocalizedText(
                    rootView, R.id.preset_3,
                    "status_label_predefined_busy"
            );
            TextView suggestOne = (TextView) rootView.findViewById(R.id.preset_1);
            // The cast requires each preset's background to be a GradientDrawable shape; any other
            // drawable throws ClassCastException.
            GradientDrawable suggestOneBg = (GradientDrawable) suggestOne.getBackground();
            suggestOneBg.setColor(LocalizedText.getInt("navbarColor"));
            suggestOne.setTextColor(LocalizedText.getInt("navigationColor"));
            // Each preset gets its own listener class, built with this fragment and the tapped
            // view.
            suggestOne.setOnClickListener(new SuggestionClickListener(this, suggestOne));

            TextView suggestTwo = (TextView) rootView.findViewById(R.id.preset_2);
            suggestTwo.setTextColor(LocalizedText.getInt("navigationColor"));
            final GradientDrawable suggestTwoBg = (GradientDrawable) suggestTwo.getBackground();
            suggestTwoBg.setColor(LocalizedText.getInt("navbarColor"));
            suggestTwo.setOnClickListener(new PresetTwoClickListener(this, suggestTwo));

            TextView suggestThree = (TextView) rootView.findViewById(R.id.preset_3);
            suggestThree.setTextColor(LocalizedText.getInt("navigationColor"));
            final GradientDrawable suggestThreeBg = (GradientDrawable) suggestThree.getBackground();
            suggestThreeBg.setColor(LocalizedText.getInt("navbarColor"));
            suggestThree.setOnClickListener(new PresetThreeClickListener(this, suggestThree));
            statusInput.addTextChangedListener(new StatusTextWatcher(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item, save included, still goes on to the
        // superclass.
        if (item.getItemId() == this.saveMenuId) {
            // The text is read when the item is tapped and passed as the task's single argument.
            new MoodUpdateTask(this).execute(statusInput.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate rather than onCreateView, so a reused view does not log the screen a
        // second time.
        ScreenTracker.logScreen(this, ScreenTracker.buildEvent("90", "detail", null));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item depends on the text when the menu is built. For example, "" adds nothing, while
        // "Busy" adds a save action that is always shown with its text.
        if(!statusInput.getText().toString().equals(""))
            menu.add(
                    0,
                    this.saveMenuId,
                    0,
                    LocalizedText.getLocalized("status_action_save")
            ).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS |
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT
            );
    }
}
