package com.melvovio.app.modules.rating;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cache layer for speaker and session ratings and reviews. Server responses are stored in the
 * local "ratings" and "reviews" tables, and the stored rows are read back when the server cannot
 * be reached or answers with an error. Type "1" is a speaker and "2" is a session.
 */
@SuppressWarnings("deprecation")
public class RatingReviewManager {

    /**
     * Finds reviews by ratingId with status approved
     */
    private List<DbRow> findReviewRows(String eventId, String type, String ratingId) {
        // Only approved reviews of this target are returned. This matches what parseReviewList
        // hands back on a successful fetch.
        return DatabaseHelper.queryWhereEquals("reviews", "eventid = " + eventId + " AND type = " + type + " AND reviewstatus = 'approved' AND reviewid", ratingId);
    }

    /**
     * Parses a rating JSON object into a DbRow and persists it.
     * Returns the persisted DbRow or null.
     */
    private DbRow parseRating(JSONObject singleData, String type, String eventId, String ratingId) {
        if (singleData == null) return null;
        ContentValues cv = new ContentValues();
        cv.put("ratingid", ratingId);
        cv.put("type", type);
        cv.put("eventid", eventId);
        cv.put("averagerating", singleData.optString("averagerating"));
        cv.put("numberofrates", singleData.optString("numberofrates"));
        cv.put("ownrating", singleData.optString("ownrating"));
        cv.put("rated_1", singleData.optString("rated_1"));
        cv.put("rated_2", singleData.optString("rated_2"));
        cv.put("rated_3", singleData.optString("rated_3"));
        cv.put("rated_4", singleData.optString("rated_4"));
        cv.put("rated_5", singleData.optString("rated_5"));
        cv.put("ratingstatus", singleData.optString("ratingstatus"));

        long result = upsertRating(eventId, type, ratingId, cv);
        // Only a positive result counts as stored. Otherwise null is returned, and getRating
        // passes it on instead of falling back to the cache.
        if (0 < result) {
            DbRow data = new DbRow();
            // The returned row holds exactly the fields written above, not the full stored row.
            for(String s : cv.keySet()) {
                data.values.put(s, cv.getAsString(s));
            }

            // Try to preserve existing deviceId if present in DB
            DbRow existing = findRating(eventId, type, ratingId);
            if (existing!=null && existing.has("deviceid")) {
                data.values.put("deviceid", existing.get("deviceid"));
            }

            return data;
        }
        return null;
    }

    /**
     * Deletes stored reviews for a given type/id when server returns empty results
     */
    private void deleteReviews(String eventId, String type, String ratingId) {
        // Removes the reviews of all reviewers for this target, not just the current user's.
        DatabaseHelper.deleteWhere("reviews",
                "eventid=? AND type=? AND reviewid=?",
                new String[]{eventId, type, ratingId});
    }

    /**
     * Persists/updates rating row indicating device has rated
     */
    private void markRatedDevice(String ratingId, String type, String eventId, String deviceId) {
        ContentValues cv = new ContentValues();
        cv.put("ratingid", ratingId);
        cv.put("type", type);
        cv.put("eventid", eventId);
        cv.put("deviceid", deviceId);
        // Only the key columns and deviceid are written. On an existing row the stored counters
        // stay untouched; a new row holds only these fields.
        upsertRating(eventId, type, ratingId, cv);
    }

    /**
     * Fetches review JSON from server based on type and ids
     */
    private String fetchReviewResponse(Context context, String type, String ratingId, String registrantId, String deviceId) {
        // Null is returned for an empty id, an unknown type or no network. Every caller treats
        // null as "use the local cache".
        if (StringUtils.isEmpty(ratingId)) return null;
        String response = null;
        List<NameValuePair> postData = new ArrayList<>();

        // Only type "1" (speaker) and "2" (session) map to a request field. Any other type yields
        // no request.
        switch (type) {
            case "1":
                postData.add(new BasicNameValuePair("speakerid", ratingId));
                break;
            case "2":
                postData.add(new BasicNameValuePair("sessionid", ratingId));
                break;
            default:
                return null;
        }

        // Identity goes as registrant id when there is one, otherwise as device id, never both.
        // With neither, the request carries only the target and the event.
        if (!StringUtils.isEmpty(registrantId)) {
            postData.add(new BasicNameValuePair("registrantid", registrantId));
        } else if (!StringUtils.isEmpty(deviceId)) {
            postData.add(new BasicNameValuePair("udid", deviceId));
        }

        postData.add(new BasicNameValuePair("eventid", Event.current().getId()));

        if (NetworkUtils.isOnline(context)) {
            response = ApiClient.post("rating/reviews", postData, context);
        }

        return response;
    }

    /**
     * Retrieve stored review(s) from local DB by eventId/type/ratingId/registrantId/deviceId
     */
    public DbRow findReview(String eventId, String type, String ratingId, String registrantId, String deviceId) {
        // At least one identity is required. The registrant id takes precedence, so a device id
        // given with it is ignored.
        if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(deviceId)) {
            AppConfig2.Dev.log("TC : RatingReview", "Error while getting review : RegistrantId & DeviceId is empty");
            return null;
        }

        StringBuilder where = new StringBuilder();
        where.append("eventid=? AND type=? AND reviewid=?");
        String[] args = null;
        if (!StringUtils.isEmpty(registrantId)) {
            where.append(" AND registrantid=?");
            args = new String[]{eventId, type, ratingId, registrantId};
        } else if (!StringUtils.isEmpty(deviceId)) {
            where.append(" AND deviceid=?");
            args = new String[]{eventId, type, ratingId, deviceId};
        }

        return DatabaseHelper.queryFirstMatching("reviews", where.toString(), args);
    }

    /**
    * Retrieves the logged-in user's review from the server, falling back to the local db
    */
    public DbRow getReview(Context context, String type, String ratingId) {
        String registrantId = UserSession.getRegistrantId(context);
        String deviceId = "";

        // The device id is resolved only for users without a registrant id, so a logged-in user is
        // looked up by registrant alone.
        if (StringUtils.isEmpty(registrantId)) {
            deviceId = DeviceIds.getDeviceId(context);
        }

        AppConfig2.Dev.log("TC : RatingReview", "Getting review for particular : "+type + " : " + ratingId
                + registrantId + " : " + deviceId);

        String response = fetchReviewResponse(context, type, ratingId, registrantId, deviceId);
        AppConfig2.Dev.log("TC : RatingReview", "Review response : " + response);
        try {
            if (StringUtils.isEmpty(response)) return findReview(Event.current().getId(), type, ratingId, registrantId, deviceId);

            JSONObject jObj = new JSONObject(response);
            String status = jObj.optString("status");

            // The status is compared as the string "200". A non-200 status falls through to the
            // local copy.
            if(status.equals("200")) {
                JSONArray jsonData = jObj.optJSONArray("data");

                // An empty array here falls through to the local lookup. Unlike getReviews,
                // nothing is deleted.
                if (jsonData!=null && jsonData.length() != 0) {
                    JSONObject singleData = jsonData.optJSONObject(0);

                    if(singleData == null) return findReview(Event.current().getId(), type, ratingId, registrantId, deviceId);

                    JSONObject jObjRating = singleData.optJSONObject("ratings");
                    JSONObject jObjRegistrants = singleData.optJSONObject("registrant");
                    ContentValues cv = toReviewValues(type, jObjRating, jObjRegistrants);
                    // The review is keyed by the local user's ids, not by the reviewer ids in the
                    // response.
                    long result = upsertReview(Event.current().getId(), type, registrantId, deviceId, ratingId, cv);
                    if(0 < result) {
                        DbRow data = new DbRow();
                        for(String s : cv.keySet()) {
                            data.values.put(s, cv.getAsString(s));
                        }
                        return data;
                    }
                }
            }
        } catch(Exception ex) {
            AppConfig2.Dev.log("TC : RatingReview", "Error while getting review data : " + ex.getMessage());
        }

        return findReview(Event.current().getId(), type, ratingId, registrantId, deviceId);
    }

    /**
     * Retrieve the stored rating record from the DB
     */
    public DbRow findRating(String eventId, String type, String ratingId) {
        return DatabaseHelper.findFirst("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", ratingId);
    }

    /**
    * Retrieves the speaker or session rating from the server based on type
    * and returns the object if available, else returns the stored object
    * @param context Application context
    * @param type Rating type: "1" for speaker, "2" for session
    * @param ratingId Id for which rating is to be retrieved
    * @return Returns the DbRow object if available, else the one stored in the db
    **/
    public DbRow getRating(Context context, String type, String ratingId) {
        AppConfig2.Dev.log("TC : RatingReview", "Getting rating for : " + type + " : " + ratingId);

        if (StringUtils.isEmpty(ratingId)) return null;

        String response = null;

        List<NameValuePair> postData = new ArrayList<>();


        switch (type) {
            case "1":
                postData.add(new BasicNameValuePair("speakerid", ratingId));
                break;
            case "2":
                postData.add(new BasicNameValuePair("sessionid", ratingId));
                break;
            default:
                return null;
        }

        String registrantId = UserSession.getRegistrantId(context);
        if (!StringUtils.isEmpty(registrantId)) {
            postData.add(new BasicNameValuePair("registrantid", registrantId));
        }
        // Unlike fetchReviewResponse, the device id is always sent here, also alongside a
        // registrant id.
        postData.add(new BasicNameValuePair("udid", DeviceIds.getDeviceId(context.getApplicationContext())));
        postData.add(new BasicNameValuePair("eventid", Event.current().getId()));

        if (NetworkUtils.isOnline(context)) {
            response = ApiClient.post("rating/results", postData, context);
        }

        AppConfig2.Dev.log("TC : RatingReview", "Rating response : " + response);
        try {

            if (StringUtils.isEmpty(response)) return findRating(Event.current().getId(), type, ratingId);

            JSONObject jObj = new JSONObject(response);
            String status = jObj.optString("status");

            if(status.equals("200")) {
                JSONObject singleData = jObj.optJSONObject("data");
                return parseRating(singleData, type, Event.current().getId(), ratingId);
            }
        } catch (Exception ex) {
            AppConfig2.Dev.log("TC : RatingReview", "Error while getting rating data : " + ex.getMessage());
        }
        return findRating(Event.current().getId(), type, ratingId);
    }

    /**
    * Retrieves the reviews available for the particular rating from the
     * server based on type and returns the object if available,
     * else returns the object from db
     * @param context Application context
     * @param type Rating type: "1" for speaker, "2" for session
     * @param ratingId Id for which review is to be retrieved
     * @return Returns the List object if available, else returns cached list
     **/
    public List<DbRow> getReviews(Context context, String type, String ratingId) {
        AppConfig2.Dev.log("TC : RatingReview", "Getting review for : " + type + " : " + ratingId);

        // Empty ids keep any reviewer identity out of the request. The server then answers with
        // the reviews of the target, not the current user's own review.
        String response = fetchReviewResponse(context, type, ratingId, "", "");

        AppConfig2.Dev.log("TC : RatingReview", "Review response : " + response);
        try {

            if (StringUtils.isEmpty(response)) {
                return findReviewRows(Event.current().getId(), type, ratingId);
            }

            String status;
            JSONObject jObj = new JSONObject(response);
            status = jObj.optString("status");

            if(status.equals("200")) {
                JSONArray jsonData = jObj.optJSONArray("data");
                return parseReviewList(jsonData, Event.current().getId(), type, ratingId);
            }
        } catch (Exception ex) {
            AppConfig2.Dev.log("TC : RatingReview", "Error while getting review data : " + ex.getMessage());
        }
        return findReviewRows(Event.current().getId(), type, ratingId);
    }

    /**
     * Inserts or updates the rating data into the db
     * @param eventId Eventid of the event
     * @param ratingId Id for which rating is stored
     * @param cvRating ContentValues to be added/updated in db
     * @return Returns the status of db
     */
    private long upsertRating(String eventId, String type, String ratingId, ContentValues cvRating) {
        DbRow ratings = DatabaseHelper.findFirst("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", ratingId);
        // A row exists only if it carries ratingid. The update matches on the same event, type and
        // id as this lookup and overwrites only the keys present in cvRating.
        if (ratings.has("ratingid")) {
            return DatabaseHelper.updateWhereArgs("ratings", cvRating,
                    "eventid=? AND ratingid=? AND type=?",
                    new String[]{eventId, ratingId, type});
        } else {
            return DatabaseHelper.insertRow("ratings", cvRating);
        }
    }

    /**
     * Parses a reviews JSONArray and persists reviews to DB; returns approved DbRows
     */
    private List<DbRow> parseReviewList(JSONArray jsonData, String eventId, String type, String ratingId) {
        // A missing or empty data array counts as "no reviews". Every cached review for this
        // target in the current event is deleted, so the cache matches the server.
        int size = (jsonData == null) ? 0 : jsonData.length();
        if (size <= 0) {
            deleteReviews(Event.current().getId(), type, ratingId);
            return Collections.emptyList();
        }

        List<DbRow> reviewsApproved = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            try {
                JSONObject review = jsonData.optJSONObject(i);
                if (review == null) continue;

                JSONObject jObjRatings = review.optJSONObject("ratings");
                JSONObject jObjRegistrant = review.optJSONObject("registrant");

                ContentValues cv = toReviewValues(type, jObjRatings, jObjRegistrant);

                // Each review is keyed by the reviewer ids in the response, not the local user's.
                // A review without a ratings object throws here, and the catch below skips only
                // that entry.
                long result = upsertReview(eventId, type, jObjRatings.optString("rr_registrantid"), jObjRatings.optString("rr_udid"), ratingId, cv);

                if(0 < result) {
                    DbRow data = new DbRow();
                    for(String s : cv.keySet()) {
                        data.values.put(s, cv.getAsString(s));
                    }
                    // Every parsed review is stored, but only approved ones are returned, compared
                    // without regard to case. Pending or rejected reviews stay in the table.
                    if(data.get("reviewstatus").equalsIgnoreCase("approved")) {
                        reviewsApproved.add(data);
                    }
                }
            } catch (Exception ex) {
                AppConfig2.Dev.log("TC : RatingReview", "Error while parsing review data : " + ex.getMessage());
            }
        }
        return reviewsApproved;
    }

    /**
     * Inserts or updates the review data into the local db
     * @param eventId Eventid of the event
     * @param type Rating type: "1" for speaker, "2" for session
     * @param registrantId Registrant id of the reviewer
     * @param deviceId Device id of the reviewer
     * @param ratingId Id of the reviewed speaker/session
     * @param review Content values to be added/updated to the db
     * @return Returns the status of the db
     */
    private long upsertReview(String eventId, String type, String registrantId, String deviceId, String ratingId,
                              ContentValues review) {
        if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(deviceId)) {
            // Without any identity the review cannot be keyed, so it is not stored. -1 fails the
            // callers' positive-result checks.
            return -1;
        }

        DbRow localReview;

        // Check if review exists in database or not
        if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(review.getAsString("reviewidentifier"))) {
            // No registrant id so review belongs to anonymous user
            localReview = DatabaseHelper.queryFirstMatching(
                    "reviews",
                    "eventid=? AND type=? AND deviceid=? AND reviewid=?",
                    new String[]{eventId, type, deviceId, ratingId});
        } else if (StringUtils.isEmpty(registrantId)) {
            localReview = DatabaseHelper.queryFirstMatching(
                    "reviews",
                    "eventid=? AND type=? AND deviceid=? AND reviewid=? AND reviewidentifier=?",
                    new String[]{eventId, type, deviceId, ratingId, review.getAsString("reviewidentifier")});
        } else {
            localReview = DatabaseHelper.queryFirstMatching(
                    "reviews",
                    "eventid=? AND type=? AND registrantid=? AND reviewid=?",
                    new String[]{eventId, type, registrantId, ratingId});
        }

        // The update below must use the same branch and keys as the lookup above. Otherwise an
        // existing review could be missed and a duplicate row inserted.
        if (localReview.has("reviewid")) {
            // Review already exists. Update it
            if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(review.getAsString("reviewidentifier"))) {
                // Anonymous user without review identifier. Update existing review of this device
                return DatabaseHelper.updateWhereArgs(
                        "reviews",
                        review,
                        "eventid=? AND reviewid=? AND type=? AND deviceid=?",
                        new String[]{eventId, ratingId, type, deviceId});
            } else if (StringUtils.isEmpty(registrantId)) {
                // Anonymous user. Update existing review of this device
                return DatabaseHelper.updateWhereArgs(
                        "reviews",
                        review,
                        "eventid=? AND reviewid=? AND type=? AND deviceid=? AND reviewidentifier=?",
                        new String[]{eventId, ratingId, type, deviceId, review.getAsString("reviewidentifier")});
            } else {
                return DatabaseHelper.updateWhereArgs(
                        "reviews",
                        review,
                        "eventid=? AND reviewid=? AND type=? AND registrantid=?",
                        new String[]{eventId, ratingId, type, registrantId});
            }
        } else {
            // Add the review
            return DatabaseHelper.insertRow("reviews", review);
        }
    }

    /**
     * Creates a ContentValues object from JSONObjects
     * @param type Rating type: "1" for speaker, "2" for session
     * @param ratings JSONObject containing the rating object
     * @param registrant JSONObject containing the registrant object
     * @return Returns the created ContentValues object from the JSON data given
     */
    private ContentValues toReviewValues(String type, JSONObject ratings, JSONObject registrant) {
        ContentValues cv = new ContentValues();

        if (ratings != null) {
            // The server's review id becomes reviewidentifier, which upsertReview uses to tell
            // apart anonymous reviews from the same device. If ratings is null this key is absent
            // and the device-only keying applies.
            cv.put("reviewidentifier", ratings.optString("rr_id"));
            cv.put("eventid", ratings.optString("rr_eventid"));
            cv.put("reviewstatus", ratings.optString("rr_ratingreviewstatus"));
            cv.put("registrantid", ratings.optString("rr_registrantid"));
            cv.put("review", ratings.optString("rr_review"));
            cv.put("score", ratings.optString("rr_score"));
            // reviewid holds the reviewed speaker or session id and is matched against ratingId. A
            // speaker id takes precedence when both are present.
            if (ratings.has("rr_speakerid")) {
                cv.put("reviewid", ratings.optString("rr_speakerid"));
            } else {
                cv.put("reviewid", ratings.optString("rr_sessionid"));
            }
            cv.put("deviceid", ratings.optString("rr_udid"));
            cv.put("rr_timestampcreated", ratings.optString("rr_timestampcreated"));
        }

        if (registrant != null) {
            cv.put("registrantbarcode",
                    registrant.optString("reg_barcode"));
            cv.put("registrantcompany",
                    registrant.optString("reg_company"));
            cv.put("registrantcountry",
                    registrant.optString("reg_country"));
            cv.put("registrantemail",
                    registrant.optString("reg_email"));
            cv.put("registrantexternalid",
                    registrant.optString("reg_external_id"));
            cv.put("registrantfirstname",
                    registrant.optString("reg_firstname"));
            cv.put("registrantname",
                    registrant.optString("reg_name"));
            cv.put("registrantphonenum",
                    registrant.optString("reg_phonenr"));
            cv.put("registrantstatus",
                    registrant.optString("reg_registrationstatus"));
            cv.put("registrantscancode",
                    registrant.optString("reg_scancode"));
            cv.put("registrantimageurl",
                    registrant.optString("reg_imageurl"));
        }
        // type is always set, so the values are never empty even when both JSON objects are null.
        cv.put("type", type);

        return cv;
    }

    /**
    * Posts the rating/review to the server
    * @param context Application context
    * @param type Rating type: "1" for speaker, "2" for session
    * @param ratingId Id for which rating/review is added
    * @param hasRating Whether the rating is allowed or not
    * @param hasReview Whether review is allowed or not
    * @param ratingAnonymity Whether anonymous rating is allowed or not
    * @param rating Rating score to be submitted
    * @param review Review text to be submitted
    * @param isAnonymous Whether the review is anonymous or not
    * @return Returns DbRow object with status of rating request, or null
    */
    public DbRow addRating(Context context, String type, String ratingId, boolean hasRating, boolean hasReview,
                        boolean ratingAnonymity, float rating, String review, boolean isAnonymous) {
        AppConfig2.Dev.log("TC : RatingReview", "Adding rating/review for : " + type + " : " + ratingId);

        if (StringUtils.isEmpty(ratingId)) return null;

        String response = null;

        List<NameValuePair> postData = new ArrayList<>();

        switch (type) {
            case "1":
                postData.add(new BasicNameValuePair("speakerid", ratingId));
                break;
            case "2":
                postData.add(new BasicNameValuePair("sessionid", ratingId));
                break;
            default:
                return null;
        }

        postData.add(new BasicNameValuePair("eventid", Event.current().getId()));
        String registrantId = UserSession.getRegistrantId(context);
        // A user without a registrant id always posts anonymously, whatever isAnonymous says. A
        // registrant posts anonymously only when the target allows it and the user asked for it.
        if (StringUtils.isEmpty(registrantId)) {
            postData.add(new BasicNameValuePair("anonymous", "1"));
        } else {
            postData.add(new BasicNameValuePair("registrantid", registrantId));
            if (ratingAnonymity) {
                if (isAnonymous) {
                    postData.add(new BasicNameValuePair("anonymous", "1"));
                } else {
                    postData.add(new BasicNameValuePair("anonymous", "0"));
                }
            } else {
                postData.add(new BasicNameValuePair("anonymous", "0"));
            }
        }

        // A score of 0 or less means no rating was given, so no score is sent. A review-only
        // submission is still possible.
        if (hasRating && rating > 0) {
            postData.add(new BasicNameValuePair("score", String.valueOf(rating)));
        }
        if (hasReview && !StringUtils.isEmpty(review)) {
            postData.add(new BasicNameValuePair("review", StringUtils.normalize(review)));
        }

        String deviceId = DeviceIds.getDeviceId(context.getApplicationContext());
        postData.add(new BasicNameValuePair("udid", deviceId));

        if (NetworkUtils.isOnline(context)) {
            response = ApiClient.post("rating/add", postData, context);
        }

        AppConfig2.Dev.log("TC : RatingReview", "Adding rating/review response : " + response);
        try {
            if (StringUtils.isEmpty(response)) return null;

            JSONObject jObj = new JSONObject(response);
            String status = jObj.optString("status", "");
            String error = jObj.optString("error", "");

            // Only status 200 and the exact error "Already rated." produce a result. Both record
            // this device as having rated, so the local row reflects the server state.
            if(status.equals("200")) {
                //Update device id info
                markRatedDevice(ratingId, type, Event.current().getId(), deviceId);

                // Data is posted successfully to server
                DbRow data = new DbRow();
                data.values.put("KEY_STATUS", "STATUS_SUCCESS");
                return data;
            } else if ( status.equals("400") && "Already rated.".equals(error) ) {
                //Update device id info, if user already rated
                markRatedDevice(ratingId, type, Event.current().getId(), deviceId);

                DbRow data = new DbRow();
                data.values.put("KEY_STATUS", "STATUS_FAILED");
                data.values.put("KEY_ERROR", "ERROR_ALREADY_RATED");
                return data;
            }

        } catch (Exception ex) {
            AppConfig2.Dev.log("TC : RatingReview", "Error while getting add rating/review data : " + ex.getMessage());
        }

        // Null covers being offline, an empty or unparsable response, and any other status.
        // Callers cannot tell these apart.
        return null;
    }

    /**
     * Launches Rating/review screen for a particular speaker/session.
     *
     * @param activity         FragmentActivity
     * @param title            Screen title [Speaker/Session name]
     * @param type             Type of rating [SPEAKER/SESSSION]
     * @param ratingId         Id of particular session/speaker
     * @param imageUrl         Image url of the speaker [EMPTY IF SESSION RATING]
     * @param name             name of the speaker [EMPTY IF SESSION RATING]
     * @param company          company of the speaker [EMPTY IF SESSION RATING]
     * @param function         function of the speaker [EMPTY IF SESSION RATING]
     * @param showRatingButton Whether rating is allowed.
     * @param showReview       Whether writing a review is allowed.
     * @param anonymous        Whether anonymous rating is allowed; also requires the user session to allow it.
     * @param moderation       Whether review needs to be moderated or not.
     * @param disableTimer     Passed as the show-detail flag.
     * @param canReview        Whether reviews are shown.
     * @param showRating       Show rating or not.
     */
    public void openRatingScreen(FragmentActivity activity, String title, String type, String ratingId,
                          String imageUrl, String name, String company, String function,
                          boolean showRatingButton, boolean showReview, boolean anonymous, boolean moderation,
                          boolean disableTimer, boolean canReview, boolean showRating) {
        Intent intent;
        // Anonymous rating is offered only if the target allows it and the user session permits
        // it.
        anonymous = anonymous && UserSession.isAnonymousAllowed(activity.getApplicationContext());
        intent = new Intent();
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_ID", ratingId);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", function);
        intent.putExtra("KEY_ALLOW_RATING", showRatingButton);
        intent.putExtra("KEY_ALLOW_REVIEW", showReview);
        intent.putExtra("KEY_ALLOW_ANONYMOUS", anonymous);
        intent.putExtra("KEY_MODERATION", moderation);
        intent.putExtra("KEY_SHOW_DETAIL", disableTimer);
        intent.putExtra("KEY_SHOW_REVIEW", canReview);
        intent.putExtra("KEY_SHOW_RATING", showRating);
        Navigator.open(activity, intent, Navigator.RATING_ROUTE, title, Navigator.OpenType.Activity, true);
    }

    /**
     * Launches Rating/review results screen for a particular speaker/session.
     *
     * @param activity         FragmentActivity
     * @param type             Type of rating [SPEAKER/SESSSION]
     * @param ratingId         Id of particular session/speaker
     * @param name             name of the speaker [EMPTY IF SESSION RATING]
     * @param showRating       Show rating bar or not.
     * @param showReview       Show reviews or not.
     * @param imageUrl         Image url of the speaker [EMPTY IF SESSION RATING]
     * @param company          company of the speaker [EMPTY IF SESSION RATING]
     * @param function         function of the speaker [EMPTY IF SESSION RATING]
     * @param allowRating      Whether rating should be allowed or not by the speaker.
     * @param allowReview       Whether review should be allowed or not by the speaker.
     */
    public void openRatingResults(FragmentActivity activity, String type, String ratingId,
                                  String name, boolean showRating, boolean showReview,
                                  String imageUrl, String company, String function,
                                  boolean allowRating, boolean allowReview)
    {
        Intent intent;
        intent = new Intent();
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_ID", ratingId);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", function);
        // Each section is shown only when the caller wants it and the speaker allows it.
        intent.putExtra("KEY_SHOW_RATING", showRating && allowRating);
        intent.putExtra("KEY_SHOW_REVIEW", showReview && allowReview);
        Navigator.open(activity, intent, Navigator.RESULTS_ROUTE, LocalizedText.getLocalized("rating_label_results"), Navigator.OpenType.Activity, true);
    }

    /**
     * Stores the submitted rating and review in the local DB
     * @param type Rating type: "1" for speaker, "2" for session
     * @param ratingId Id of the entity for which rating is to be submitted
     * @param eventId Event id of the event
     * @param rating Rating score
     * @param writeAReview Text to be reviewed
     */
    public void submitRating(Context context, String type, String ratingId, String eventId, float rating, String writeAReview) {
        // Update ratings
        ContentValues cvRating = new ContentValues();
        cvRating.put("ratingid", ratingId);
        cvRating.put("type", type);
        cvRating.put("eventid", eventId);
        cvRating.put("ownrating", rating);

        DbRow data = DatabaseHelper.findFirst("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", ratingId);
        if (data.has("ratingid")) {
            // Stored counters must be integer strings. A non-numeric value such as an empty string
            // throws NumberFormatException, and submitRating does not catch it. Only the count and
            // one bucket are bumped here; averagerating keeps its stored value.
            cvRating.put("numberofrates", Integer.valueOf(data.getOrDefault("numberofrates", "0")) + 1);
            // Math.round on a float rounds half up, so 3.5 lands in rated_4 and 4.4 in rated_4. A
            // score that rounds outside 1 to 5, such as 0.4, still counts toward numberofrates but
            // fills no bucket.
            switch (Math.round(rating)) {
                case 1:
                    cvRating.put("rated_1", Integer.valueOf(data.getOrDefault("rated_1", "0")) + 1);
                    break;
                case 2:
                    cvRating.put("rated_2", Integer.valueOf(data.getOrDefault("rated_2", "0")) + 1);
                    break;
                case 3:
                    cvRating.put("rated_3", Integer.valueOf(data.getOrDefault("rated_3", "0")) + 1);
                    break;
                case 4:
                    cvRating.put("rated_4", Integer.valueOf(data.getOrDefault("rated_4", "0")) + 1);
                    break;
                case 5:
                    cvRating.put("rated_5", Integer.valueOf(data.getOrDefault("rated_5", "0")) + 1);
                    break;
            }
        } else {
            // First local rating for this target: all buckets start at 0 and averagerating is the
            // rating itself. For example, 3.6 gives numberofrates 1, averagerating 3.6 and rated_4
            // 1.
            cvRating.put("numberofrates", 1);
            cvRating.put("averagerating", rating);
            cvRating.put("rated_1", 0);
            cvRating.put("rated_2", 0);
            cvRating.put("rated_3", 0);
            cvRating.put("rated_4", 0);
            cvRating.put("rated_5", 0);
            switch (Math.round(rating)) {
                case 1:
                    cvRating.put("rated_1", 1);
                    break;
                case 2:
                    cvRating.put("rated_2", 1);
                    break;
                case 3:
                    cvRating.put("rated_3", 1);
                    break;
                case 4:
                    cvRating.put("rated_4", 1);
                    break;
                case 5:
                    cvRating.put("rated_5", 1);
                    break;
            }
        }

        // The stored row is written before the review, so the counters reflect this rating even
        // when no review row is written.
        upsertRating(eventId, type, ratingId, cvRating);
        // Update review
        ContentValues cvReview = new ContentValues();
        cvReview.put("eventid", eventId);

        String registrantId = UserSession.getRegistrantId(context);
        // The device id is stored even for a logged-in user. Registrant rows are still matched by
        // registrantid.
        String deviceId = DeviceIds.getDeviceId(context);

        if (!StringUtils.isEmpty(registrantId)) {
            cvReview.put("registrantid", registrantId);
        }
        cvReview.put("review", writeAReview);
        cvReview.put("reviewid", ratingId);
        cvReview.put("deviceid", deviceId);
        cvReview.put("type", type);
        // With neither id present the rating counters above are still updated, but no review row
        // is written.
        if (!StringUtils.isEmpty(registrantId) || !StringUtils.isEmpty(deviceId)) {
            DbRow review = null;
            if (StringUtils.isEmpty(registrantId)) {

                review = DatabaseHelper.queryFirstMatching(
                        "reviews",
                        "eventid=? AND type=? AND deviceid=? AND reviewid=?",
                        new String[]{eventId, type, deviceId, ratingId});
            } else {
                review = DatabaseHelper.queryFirstMatching(
                        "reviews",
                        "eventid=? AND type=? AND registrantid=? AND reviewid=?",
                        new String[]{eventId, type, registrantId, ratingId});
            }
            // The score is written only when no local review exists yet, so an existing review
            // keeps its stored score and only its text changes. This lookup ignores
            // reviewidentifier, as does the device-only keying in upsertReview, since cvReview
            // carries none.
            if (!review.has("reviewid")) {
                cvReview.put("score", rating);
            }
            upsertReview(eventId, type, registrantId, deviceId, ratingId, cvReview);
        }
    }
}
