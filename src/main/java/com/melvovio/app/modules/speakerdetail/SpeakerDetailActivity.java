/*
 * Builds a speaker's detail screen from the local database once the activity exists. It reads the
 * speaker row by the id argument, fills in the texts and the picture, and then shows each optional
 * action only when its data or feature flag allows it. Sessions come from the speaker_session
 * join. Follow is shown only when the event's feed settings allow speaker followings and a user is
 * logged in. A tap posts a FollowRequestRunnable, and updateFollowState later refreshes the label
 * and posts a feed check. The screen is the SpeakerHolder that those helpers take their context
 * from.
 */
package com.melvovio.app.modules.speakerdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.List;

/**
 * A speaker's detail screen (route {@code Navigator.SPEAKER_DETAIL}, extra {@code id}): name, function,
 * company, picture and description; the speaker's sessions, e-mail, notes, ask a question and follow.
 */
public class SpeakerDetailActivity extends BaseFragment implements SpeakerHolder {

    String speakerId;
    DbRow speaker;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speaker_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        speakerId = getArgs().getString("id");
        speaker = DatabaseHelper.findFirst("speakers", "id", speakerId);
        // Records a screen view for this speaker's detail form.
        Tracker.trackScreen(this, Tracker.getForm("40", "detail", speakerId));

        View view = getView();
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.concatNames(speaker.get("firstname"), speaker.get("name")));
        setText(view, R.id.function, speaker.get("function"));
        setText(view, R.id.company, speaker.get("company"));
        setText(view, R.id.description, speaker.get("description"));
        if (!StringUtils.isEmpty(speaker.get("imageurl"))) {
            ImageLoader.load((ImageView) view.findViewById(R.id.image), speaker.get("imageurl"));
        }

        // Ordered by start date, then start time, so the earliest session comes first.
        List<DbRow> sessions = DatabaseHelper.rawQueryList("SELECT sessions.* FROM sessions INNER JOIN speaker_session ON sessions.id = speaker_session.sessionid WHERE speaker_session.speakerid = '" + speakerId + "' ORDER BY sessions.startdate, sessions.starttime");
        TextView sessionsView = view.findViewById(R.id.sessions);
        if (sessions.size() > 0) {
            // One session shows its name; three show the localized label followed by " (3)".
            sessionsView.setText(sessions.size() == 1 ? sessions.get(0).get("name") : LocalizedText.getLocalized("speaker_label_sessions") + " (" + sessions.size() + ")");
            sessionsView.setOnClickListener(new SessionClickListener(this, sessions));
            sessionsView.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(speaker.get("Email"))) {
            show(view, R.id.email, "speaker_action_email", new EmailClickListener(this));
        }
        if (FeatureFlags.isEnabled("35")) {
            show(view, R.id.notes, "notes_action_notes", new NotesClickListener(this));
        }
        // Ask a question needs the speaker's allowQandA to be "1" (a missing value counts as "0")
        // and either of the two features enabled.
        if (speaker.getOrDefault("allowQandA", "0").equals("1") && (FeatureFlags.isEnabled("61") || FeatureFlags.isEnabled(ModuleLauncher.ASK_QUESTION))) {
            show(view, R.id.askquestion, "speaker_action_ask_question", new AskQuestionClickListener(this, speaker));
        }

        DbRow feedSettings = DatabaseHelper.findFirst("activityfeedsettings", "eventid", Event.getInstance().getId());
        // A missing setting counts as "0", which hides follow for the whole event.
        if (feedSettings.getOrDefault("allowspeakerfollowings", "0").equals("1") && UserSession.isLoggedIn(getActivity())) {
            final View followView = view.findViewById(R.id.follow);
            followView.setVisibility(View.VISIBLE);
            showFollowState(followView, speaker);
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted rather than run at once, so the request starts after the click
                    // handling returns; FollowParams carries this screen, the tapped button and
                    // the speaker row.
                    v.post(new FollowRequestRunnable(new FollowParams(SpeakerDetailActivity.this, v, speaker)));
                }
            });
        }
    }

    private static void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        // An empty text hides the view, so a blank field leaves no gap in the layout.
        textView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Buttons that are never passed here keep the visibility they have in the layout.
     */
    private static void show(View view, int id, String key, View.OnClickListener listener) {
        TextView button = view.findViewById(id);
        button.setText(LocalizedText.getLocalized(key));
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private static void showFollowState(View followView, DbRow speaker) {
        // Only the value "1" counts as following; any other value, or none, shows the follow
        // label.
        boolean following = "1".equals(speaker.values.get("Following"));
        ((TextView) followView).setText(LocalizedText.getLocalized(following ? "speaker_action_unfollow" : "speaker_action_follow"));
    }

    /** The follow state changed on the server: shows it and reloads the activity feed. */
    static void updateFollowState(SpeakerHolder owner, View followView, DbRow speaker) {
        // Expects the speaker row to hold the new Following value already.
        showFollowState(followView, speaker);
        // Posted on the button's view so the feed check runs on the UI thread after the label has
        // changed.
        followView.post(new FeedCheckRunnable(owner));
    }

    @Override
    public Context getActivityContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }
}
