/*
 * Builds a scrolling help page whose sections depend on the "screen" argument. The "lead" and
 * "checkin" screens list the same five scanning tips, and the "attendee", "moderator" and
 * "speaker" screens explain question actions, with like and dislike shown only when their boolean
 * arguments are set. onCreateView collects Section entries and picks an analytics screen id, then
 * addSections inflates one cell per entry into the content container. onActivityCreated runs after
 * the view exists and logs the "help" event with that id, while onDestroyView clears the view
 * references.
 */
package com.melvovio.app.modules.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {
    /**
     * Parent for the inflated cells; set in onCreateView and cleared in onDestroyView.
     */
    private LinearLayout sectionContainer;
    private LayoutInflater layoutInflater;
    /**
     * Screen key from the arguments; addSections reads it again to choose the starting layout.
     */
    String screen;
    /**
     * Analytics id: "91" for lead, "93" for checkin, "102" for the three question screens; any
     * other screen value leaves it unset and adds no sections.
     */
    String screenId;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references so the fragment holds nothing from the destroyed view hierarchy.
        layoutInflater = null;
        sectionContainer = null;
        rootView = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ArrayList<Section> elements = new ArrayList<>();
        Bundle bundle = getArguments();
        screen = bundle.getString("screen");
        // Like is read from the "showlike" key and dislike from the "dislike" key; both default to
        // false.
        boolean like = bundle.getBoolean("showlike", false);
        boolean dislike = bundle.getBoolean("dislike", false);

        if (rootView == null) {
            rootView = inflater.inflate(com.dabpumps.d_events.R.layout.layout_scrollview, container, false);
        } else {
            // A view can have only one parent, so a kept rootView is detached from its old
            // container before it is returned again.
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        sectionContainer = (LinearLayout) rootView.findViewById(com.dabpumps.d_events.R.id.content);
        // Stored for addSections, which inflates every cell with it.
        layoutInflater = getLayoutInflater(savedInstanceState);

        // The lead and checkin branches add identical sections; only the analytics id differs.
        if (screen.equals("lead")) {
            screenId = "91";
            elements.add(new Section("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", com.dabpumps.d_events.R.drawable.help_wifi));
            elements.add(new Section("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", com.dabpumps.d_events.R.drawable.help_dark_location));
            elements.add(new Section("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", com.dabpumps.d_events.R.drawable.help_reflection));
            elements.add(new Section("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", com.dabpumps.d_events.R.drawable.help_print));
            elements.add(new Section("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", com.dabpumps.d_events.R.drawable.help_manual_input));
        } else if (screen.equals("checkin")) {
            screenId = "93";
            elements.add(new Section("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", com.dabpumps.d_events.R.drawable.help_wifi));
            elements.add(new Section("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", com.dabpumps.d_events.R.drawable.help_dark_location));
            elements.add(new Section("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", com.dabpumps.d_events.R.drawable.help_reflection));
            elements.add(new Section("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", com.dabpumps.d_events.R.drawable.help_print));
            elements.add(new Section("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", com.dabpumps.d_events.R.drawable.help_manual_input));
        } else if (screen.equals("attendee")) {
            screenId = "102";

            // The attendee screen shows only like and dislike, so its page is empty when both
            // flags are false.
            if (like) {
                elements.add(new Section(Constants.HELP_LIKE_TITLE, Constants.HELP_LIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_like));
            }

            if (dislike) {
                elements.add(new Section(Constants.HELP_DISLIKE_TITLE, Constants.HELP_DISLIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_dislike));
            }

        } else if (screen.equals("moderator")) {
            screenId = "102";

            if (like) {
                elements.add(new Section(Constants.HELP_LIKE_TITLE, Constants.HELP_LIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_like));
            }
            if (dislike) {
                elements.add(new Section(Constants.HELP_DISLIKE_TITLE, Constants.HELP_DISLIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_dislike));
            }
            // The moderator screen adds five moderation actions after the optional like and
            // dislike entries, in this fixed order.
            elements.add(new Section(Constants.HELP_APPROVE_QUESTION_TITLE, Constants.HELP_APPROVE_QUESTION_TEXT, com.dabpumps.d_events.R.drawable.help_icon_approve_question));
            elements.add(new Section(Constants.HELP_DENY_QUESTION_TITLE, Constants.HELP_DENY_QUESTION_TEXT, com.dabpumps.d_events.R.drawable.help_icon_deny_question));
            elements.add(new Section(Constants.HELP_SEND_TO_SPEAKER_TITLE, Constants.HELP_SEND_TO_SPEAKER_TEXT, com.dabpumps.d_events.R.drawable.help_icon_send_to_speaker));
            elements.add(new Section(Constants.HELP_SEND_TO_SCREEN_TITLE, Constants.HELP_SEND_TO_SCREEN_TEXT, com.dabpumps.d_events.R.drawable.help_icon_sent_to_screen));
            elements.add(new Section(Constants.HELP_MARK_AS_ANSWERED_TITLE, Constants.HELP_MARK_AS_ANSWERED_TEXT, com.dabpumps.d_events.R.drawable.help_icon_mark_as_answered));
        } else if (screen.equals("speaker")) {
            screenId = "102";

            if (like) {
                elements.add(new Section(Constants.HELP_LIKE_TITLE, Constants.HELP_LIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_like));
            }
            if (dislike) {
                elements.add(new Section(Constants.HELP_DISLIKE_TITLE, Constants.HELP_DISLIKE_TEXT, com.dabpumps.d_events.R.drawable.help_icon_dislike));
            }
            // The speaker screen adds only mark-as-answered after the optional entries.
            elements.add(new Section(Constants.HELP_MARK_AS_ANSWERED_TITLE, Constants.HELP_MARK_AS_ANSWERED_TEXT, com.dabpumps.d_events.R.drawable.help_icon_mark_as_answered));
        }


        // Sections are added in list order, which also sets the layout alternation and the last
        // cell.
        addSections(elements);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracked here instead of in onCreateView; by now screenId has been set for this view.
        Analytics.track(this,
                Analytics.createEvent(screenId, "help", null));
    }

    private void addSections(ArrayList<Section> elements) {
        // Without an attached context no cells are inflated.
        if (getContext() == null) {
            return;
        }

        int i = 0;
        for (Section section : elements) {
            // Example: with three sections, only i == 2 is last.
            boolean isLast = elements.size() - 1 == i;

            // Cells alternate between the normal and the inverted layout; the Q&A screens start with the inverted one
            int resId = (i % 2 == 0) ? com.dabpumps.d_events.R.layout.cell_help : com.dabpumps.d_events.R.layout.cell_help_inverted;

            // Example: on "lead", i=0 uses cell_help and i=1 the inverted one; on "speaker", i=0
            // uses the inverted one and i=1 cell_help.
            if (screen.equalsIgnoreCase("attendee") || screen.equalsIgnoreCase("moderator") || screen.equalsIgnoreCase("speaker")) {
                resId = (i % 2 != 0) ? com.dabpumps.d_events.R.layout.cell_help : com.dabpumps.d_events.R.layout.cell_help_inverted;
            }

            // Inflated without a parent, so sectionContainer.addView applies default layout params
            // to the cell.
            LinearLayout child = (LinearLayout) layoutInflater.inflate(resId, null);

            TextView textLabel = (TextView) child.findViewById(com.dabpumps.d_events.R.id.title);
            textLabel.setText(LocalizedText.getLocalized(section.title));

            TextView textDescription = (TextView) child.findViewById(com.dabpumps.d_events.R.id.description);
            textDescription.setText(LocalizedText.getLocalized(section.description));

            ImageView imageView = (ImageView) child.findViewById(com.dabpumps.d_events.R.id.image);
            imageView.setImageResource(section.imageResId);

            // The separator line is hidden on the final cell only, so no line trails the list.
            if (isLast)
                child.findViewById(com.dabpumps.d_events.R.id.line).setVisibility(View.GONE);

            sectionContainer.addView(child);

            i++;
        }
    }

    /**
     * Holds the localization keys for title and description, resolved through LocalizedText in
     * addSections, plus a drawable resource id.
     */
    private class Section {
        public String title;
        public String description;
        public int imageResId;

        public Section(final String title, final String description, final int imageResId) {
            this.title = title;
            this.description = description;
            this.imageResId = imageResId;
        }
    }
}
