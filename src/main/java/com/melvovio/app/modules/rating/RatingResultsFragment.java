/*
 * Shows the name at once, then fetches the rating summary and the reviews together on a background
 * LoadTask and fills the screen in show once both are back. The two KEY_SHOW flags only hide parts
 * of the screen; the data is fetched and filled in either way.
 */
package com.melvovio.app.modules.rating;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Results of a speaker's/session's rating ({@code Navigator.RESULTS_ROUTE}, extras of
 * {@link RatingReviewManager#openRatingResults}): the average and the count per star from
 * {@code rating/results}, and the approved reviews from {@code rating/reviews}.
 */
public class RatingResultsFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_results, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.name)).setText(getArgs().getString("KEY_NAME"));
        // The task takes the type as params[0] and the id as params[1].
        new LoadTask(this).execute(getArgs().getString("KEY_TYPE"), getArgs().getString("KEY_ID"));
    }

    void show(DbRow rating, List<DbRow> reviews) {
        View view = getView();
        Bundle args = getArgs();
        View ratingContainer = view.findViewById(R.id.rating_container);
        // The summary is shown only when the flag is set and a rating came back; a null rating
        // leaves its views untouched.
        ratingContainer.setVisibility(args.getBoolean("KEY_SHOW_RATING") && rating != null ? View.VISIBLE : View.GONE);
        if (rating != null) {
            // A missing average reads as "0"; an empty one sets the bar to 0 while the text shows
            // the empty string.
            String average = rating.getOrDefault("averagerating", "0");
            ((RatingBar) view.findViewById(R.id.rating_bar)).setRating(StringUtils.isEmpty(average) ? 0 : Float.parseFloat(average));
            ((TextView) view.findViewById(R.id.average)).setText(average);
            // Builds the total line from the localized format, then one line per star from 5 down
            // to 1; with numberofrates 12, rated_5 7, rated_4 5 and no other columns, the lines
            // run 5: 7, 4: 5, 3: 0, 2: 0, 1: 0.
            StringBuilder counts = new StringBuilder(String.format(LocalizedText.getLocalized("rating_label_ratings_android"), rating.getOrDefault("numberofrates", "0")));
            for (int stars = 5; stars > 0; stars--) {
                counts.append('\n').append(stars).append(": ").append(rating.getOrDefault("rated_" + stars, "0"));
            }
            ((TextView) view.findViewById(R.id.counts)).setText(counts);
        }
        LinearLayout reviewsView = view.findViewById(R.id.reviews);
        // Cleared first so a repeated show does not add the reviews twice.
        reviewsView.removeAllViews();
        reviewsView.setVisibility(args.getBoolean("KEY_SHOW_REVIEW") ? View.VISIBLE : View.GONE);
        for (DbRow review : reviews) {
            // Rows without review text, such as ratings left with no review, are skipped; the
            // reviews list itself must not be null.
            if (StringUtils.isEmpty(review.get("review"))) continue;
            TextView text = new TextView(getActivity());
            String author = StringUtils.concatNames(review.get("registrantfirstname"), review.get("registrantname"));
            // When both name parts are empty or blank, the trimmed author is empty and the
            // anonymous label stands in for it.
            text.setText((StringUtils.isEmpty(author.trim()) ? LocalizedText.getLocalized("rating_label_anonymous") : author) + ": " + review.get("review"));
            reviewsView.addView(text);
        }
    }

    /**
     * Static with a weak reference so the pending load does not hold a closed screen; both
     * requests run one after the other on the background thread.
     */
    private static final class LoadTask extends AsyncTask<String, Void, Object[]> {

        private final WeakReference<RatingResultsFragment> fragmentRef;
        private final Context context;

        LoadTask(RatingResultsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            context = fragment.getActivity().getApplicationContext();
        }

        @Override
        protected Object[] doInBackground(String... params) {
            RatingReviewManager manager = new RatingReviewManager();
            return new Object[]{manager.getRating(context, params[0], params[1]), manager.getReviews(context, params[0], params[1])};
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object[] result) {
            RatingResultsFragment fragment = fragmentRef.get();
            // The casts depend on doInBackground putting the rating at index 0 and the reviews at
            // index 1.
            if (fragment != null && fragment.isAdded()) fragment.show((DbRow) result[0], (List<DbRow>) result[1]);
        }
    }
}
