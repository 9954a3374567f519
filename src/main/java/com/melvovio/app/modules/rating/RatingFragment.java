/*
 * Builds one of two screens from the same fragment, chosen by whether the arguments carry KEY_ID:
 * a list of rateable sessions or the rating form itself. Tapping a list row reads the event's
 * rating settings and opens the form through the shared submitter. The form's submit button starts
 * an AddRatingTask, whose result comes back to onSubmitted on the main thread. Only one submission
 * runs at a time, tracked by the task field, and a successful one may open the results screen
 * before the form closes itself.
 */
package com.melvovio.app.modules.rating;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rate and review (module type 60, {@code Navigator.SESSION_RATING} / {@code RATING_ROUTE}). Opened with the
 * {@code KEY_*} extras of {@link RatingReviewManager#openRatingScreen} it is the form of one speaker/session:
 * stars, a review, anonymous; submitting sends {@code rating/add}. Opened as the module, it lists the
 * sessions that can be rated (or the rows of its {@code query} extra) and opens the form of the one tapped.
 */
public class RatingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used on the main thread to open the form or the results and to pass on an accepted rating;
     * the background task makes its own instance instead.
     */
    private final RatingSubmitter submitter = new RatingSubmitter();
    /**
     * Non-null from the moment a submission starts until onSubmitted runs; onClick ignores submit
     * taps while it is set, so a double tap sends one request.
     */
    private AddRatingTask task;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The KEY_ID test here must match the one in onActivityCreated, since each branch there
        // looks up views that exist only in its own layout.
        return inflater.inflate(getArgs().containsKey("KEY_ID") ? R.layout.fragment_rating : R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArgs();
        View view = getView();
        // Without KEY_ID there is no form to fill, so only the list is set up and none of the form
        // views below are touched.
        if (!args.containsKey("KEY_ID")) {
            showItems(view);
            return;
        }
        ((TextView) view.findViewById(R.id.name)).setText(args.getString("KEY_NAME"));
        // Each input is hidden rather than removed, so onClick can still read a hidden bar, review
        // or checkbox, and their untouched values go into the request.
        view.findViewById(R.id.rating_bar).setVisibility(args.getBoolean("KEY_ALLOW_RATING") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.review).setVisibility(args.getBoolean("KEY_ALLOW_REVIEW") ? View.VISIBLE : View.GONE);
        ((EditText) view.findViewById(R.id.review)).setHint(LocalizedText.getLocalized("rating_label_write_review"));
        CheckBox anonymous = view.findViewById(R.id.anonymous);
        anonymous.setText(LocalizedText.getLocalized("rating_label_anonymous"));
        anonymous.setVisibility(args.getBoolean("KEY_ALLOW_ANONYMOUS") ? View.VISIBLE : View.GONE);
        TextView submit = view.findViewById(R.id.submit);
        submit.setText(LocalizedText.getLocalized("rating_action_submit"));
        submit.setOnClickListener(this);
        TextView results = view.findViewById(R.id.results);
        results.setText(LocalizedText.getLocalized("rating_label_results"));
        results.setOnClickListener(this);
        // The same KEY_SHOW_DETAIL flag makes onSubmitted open the results after a successful
        // submit.
        results.setVisibility(args.getBoolean("KEY_SHOW_DETAIL") ? View.VISIBLE : View.GONE);
    }

    private void showItems(View view) {
        // A query extra replaces the default, which lists this event's sessions flagged
        // allowSessionRating = '1' ordered by start date then start time; a replacement must
        // return id and name columns, as the loop reads only those.
        String query = getArgs().getString("query", "SELECT id, name FROM sessions WHERE eventid = '" + Event.getInstance().getId() + "' AND allowSessionRating = '1' ORDER BY startdate, starttime");
        List<Object> items = new ArrayList<>();
        for (DbRow row : DatabaseHelper.rawQueryList(query)) {
            // Each row becomes an Attendee carrying only id and name so the Attendee list adapter
            // can show it; onItemClick reads them back through getId and getTitle.
            items.add(new Attendee(row.get("id"), row.get("name"), null, null, null));
        }
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(new Attendee.TCListObjectAdapter(getActivity(), items, 0));
        list.setOnItemClickListener(this);
        if (items.isEmpty()) {
            view.findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.empty)).setText(LocalizedText.getLocalized("rating_label_nothing_to_rate"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Attendee item = (Attendee) parent.getItemAtPosition(position);
        // With a query extra, a sessionid extra overrides the tapped row's id, so every row then
        // rates that one session; otherwise the tapped row's id is used.
        String sessionId = getArgs().containsKey("query") ? getArgs().getString("sessionid", item.getId()) : item.getId();
        DbRow settings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", Event.getInstance().getId());
        // A setting counts as on only when stored as "1", and a missing column falls back to "0",
        // i.e. off; for example showratings "1" and showreviews "0" give showRatings true,
        // showReviews false, and true for the combined argument.
        boolean showRatings = settings.getOrDefault("showratings", "0").equals("1");
        boolean showReviews = settings.getOrDefault("showreviews", "0").equals("1");
        // Arguments are positional: type "2" with the session id, the row title as both title and
        // name, empty image, company and function, then the four settings flags, the combined show
        // flag, showReviews and showRatings.
        submitter.openRatingForm(getActivity(), item.getTitle(), "2", sessionId, "", item.getTitle(), "", "",
                settings.getOrDefault("allowsessionratings", "0").equals("1"),
                settings.getOrDefault("allowsessionreviews", "0").equals("1"),
                settings.getOrDefault("anonymous", "0").equals("1"),
                settings.getOrDefault("sessionmoderation", "0").equals("1"),
                showRatings || showReviews, showReviews, showRatings);
        // Logs the session id actually used, so an override from the sessionid extra is what gets
        // tracked.
        Tracker.trackEvent("sessionrating", "session", sessionId);
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArgs();
        // Only the results link is told apart by id; any other click, in practice the submit
        // button, goes to the submit branch.
        if (v.getId() == R.id.results) {
            openResults();
        } else if (task == null) {
            View view = getView();
            // The values are read here on the main thread because the background task must not
            // touch views.
            float rating = ((RatingBar) view.findViewById(R.id.rating_bar)).getRating();
            String review = ((EditText) view.findViewById(R.id.review)).getText().toString();
            boolean anonymous = ((CheckBox) view.findViewById(R.id.anonymous)).isChecked();
            task = new AddRatingTask(this, rating, review, anonymous);
            // The task reads params[0] as the type and params[1] as the id, matching this order.
            task.execute(args.getString("KEY_TYPE"), args.getString("KEY_ID"));
        }
    }

    private void openResults() {
        Bundle args = getArgs();
        // The last two arguments are always true here, whatever the form's own allow flags were.
        submitter.openFeedbackList(getActivity(), args.getString("KEY_TYPE"), args.getString("KEY_ID"), args.getString("KEY_NAME"),
                args.getBoolean("KEY_SHOW_RATING"), args.getBoolean("KEY_SHOW_REVIEW"), args.getString("KEY_IMAGE_URL"),
                args.getString("KEY_COMPANY"), args.getString("KEY_FUNCTION"), true, true);
    }

    /** The server's answer to a submitted rating. */
    void onSubmitted(DbRow result, float rating, String review) {
        // Cleared before anything else so that after an error or an already-rated answer the user
        // can submit again.
        task = null;
        // A null result gives the error toast and leaves the form open with its input.
        if (result == null) {
            Toast.makeText(getActivity(), LocalizedText.getLocalized("rating_alert_message_error"), Toast.LENGTH_SHORT).show();
        } else if ("STATUS_SUCCESS".equals(result.get("KEY_STATUS"))) {
            Bundle args = getArgs();
            // The accepted rating is passed on with the current event's id; openResults, when
            // called, runs before closeFragment, and RESULT_OK is set on the host activity for
            // whoever started it for a result.
            submitter.submitRating(getActivity(), args.getString("KEY_TYPE"), args.getString("KEY_ID"), Event.getInstance().getId(), rating, review);
            Toast.makeText(getActivity(), LocalizedText.getLocalized("rating_alert_message_thank_you"), Toast.LENGTH_SHORT).show();
            if (args.getBoolean("KEY_SHOW_DETAIL")) openResults();
            getActivity().setResult(android.app.Activity.RESULT_OK, new Intent());
            Navigator.closeFragment(this);
        } else {
            Toast.makeText(getActivity(), LocalizedText.getLocalized("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static with a weak reference so a running request does not keep a closed fragment in memory.
     */
    private static final class AddRatingTask extends AsyncTask<String, Void, DbRow> {

        private final WeakReference<RatingFragment> fragmentRef;
        private final android.content.Context context;
        private final Bundle args;
        private final float rating;
        private final String review;
        private final boolean anonymous;

        AddRatingTask(RatingFragment fragment, float rating, String review, boolean anonymous) {
            this.fragmentRef = new WeakReference<>(fragment);
            // The application context and the arguments are captured now, while the fragment is
            // attached, because it may be gone by the time doInBackground runs.
            this.context = fragment.getActivity().getApplicationContext();
            this.args = fragment.getArgs();
            this.rating = rating;
            this.review = review;
            this.anonymous = anonymous;
        }

        @Override
        protected DbRow doInBackground(String... params) {
            // A fresh RatingSubmitter keeps the background thread away from the fragment; the
            // allow flags from the arguments go along with the user's values.
            return new RatingSubmitter().addRating(context, params[0], params[1], args.getBoolean("KEY_ALLOW_RATING"),
                    args.getBoolean("KEY_ALLOW_REVIEW"), args.getBoolean("KEY_ALLOW_ANONYMOUS"), rating, review, anonymous);
        }

        @Override
        protected void onPostExecute(DbRow result) {
            RatingFragment fragment = fragmentRef.get();
            // The result is dropped if the fragment was collected or is no longer added, so
            // onSubmitted can rely on getActivity and getView.
            if (fragment != null && fragment.isAdded()) fragment.onSubmitted(result, rating, review);
        }
    }
}
