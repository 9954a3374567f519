package com.melvovio.app.modules.rating;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;

/**
 * Provisional (issue 13 owns rating's RatingSubmitter): the members session detail calls. The rating form
 * and the feedback list open by their Navigator routes; what was rated before is not known here (null).
 */
public class RatingSubmitter {

    public void openRatingForm(Context context, String moduleId, String type, String itemId, String extra,
                               String title, String rating, String review, boolean allowRatings, boolean allowReviews,
                               boolean allowAnonymousReviews, boolean moderation, boolean canShowFeedback,
                               boolean showReviews, boolean showRatings) {
        Intent intent = new Intent();
        intent.putExtra("launcherid", moduleId);
        intent.putExtra("type", type);
        intent.putExtra("itemid", itemId);
        intent.putExtra("allowratings", allowRatings);
        intent.putExtra("allowreviews", allowReviews);
        Navigator.open(context, intent, Navigator.SESSION_RATING, title);
    }

    public void openFeedbackList(Context context, String type, String itemId, String title, boolean showRatings,
                                 boolean showReviews, String a, String b, String c, boolean allowRatings, boolean allowReviews) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("itemid", itemId);
        Navigator.open(context, intent, Navigator.RESULTS_ROUTE, title);
    }

    public DbRow fetchRating(Context context, String type, String itemId) {
        return null;
    }

    public DbRow fetchReview(Context context, String type, String itemId) {
        return null;
    }
}
