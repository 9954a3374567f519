/*
 * Forwards each call unchanged, in the same argument order, to the inherited RatingReviewManager
 * method for the same job, adding no behaviour of its own, so it can stand wherever a
 * RatingReviewManager is expected.
 */
package com.melvovio.app.modules.rating;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.DbRow;

/**
 * The rating calls under the names the detail screens use; the work is {@link RatingReviewManager}'s.
 */
public class RatingSubmitter extends RatingReviewManager {

    public void openRatingForm(FragmentActivity activity, String title, String type, String ratingId,
                               String imageUrl, String name, String company, String function,
                               boolean showRatingButton, boolean showReview, boolean anonymous, boolean moderation,
                               boolean disableTimer, boolean canReview, boolean showRating) {
        openRatingScreen(activity, title, type, ratingId, imageUrl, name, company, function, showRatingButton,
                showReview, anonymous, moderation, disableTimer, canReview, showRating);
    }

    public void openFeedbackList(FragmentActivity activity, String type, String ratingId, String name,
                                 boolean showRating, boolean showReview, String imageUrl, String company,
                                 String function, boolean allowRating, boolean allowReview) {
        openRatingResults(activity, type, ratingId, name, showRating, showReview, imageUrl, company, function,
                allowRating, allowReview);
    }

    public DbRow fetchRating(Context context, String type, String ratingId) {
        return getRating(context, type, ratingId);
    }

    /**
     * Goes to getReview, the single-review call, not to getReviews, which the results screen uses.
     */
    public DbRow fetchReview(Context context, String type, String ratingId) {
        return getReview(context, type, ratingId);
    }
}
