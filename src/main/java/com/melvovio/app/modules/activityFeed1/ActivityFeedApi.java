/*
 * Calls the activity feed's endpoints on AsyncTasks: toggleFollow posts a follow or unfollow and
 * hands the outcome to a callback on the main thread, and loadFeed posts a feed request and, on a
 * 200 answer, replaces the static feed array. The feed is static, so every instance shares it;
 * getFeed returns the last successful load, an empty array before any. loadFeed has no callback,
 * so readers see the new feed only by calling getFeed afterwards.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed's backend calls: following a speaker ({@code activityfeed/follow}) and loading the
 * signed-in user's feed ({@code activityfeed/get}).
 */
public class ActivityFeedApi {

    /** Answer of a call: the entity it was about and whether it succeeded (a Boolean). */
    public interface IResponseCallBack {
        /**
         * entity is the speaker row that was passed in; flag is the Boolean from isSuccess.
         */
        void onResponse(Object entity, Object flag);
    }

    /** The feed's items from the last load. */
    private static JSONArray feed = new JSONArray();

    public static JSONArray getFeed() {
        return feed;
    }

    /** Follows the speaker when its row says not followed ({@code Following}), else unfollows. */
    public void toggleFollow(final Context context, final DbRow speaker, final IResponseCallBack callback) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
        params.add(new BasicNameValuePair("registrantid", UserSession.getRegistrantId(context)));
        params.add(new BasicNameValuePair("speakerid", speaker.get("id")));
        // A "Following" value of "1" sends "0"; any other value, or none, sends "1". The speaker
        // row itself is not changed here.
        params.add(new BasicNameValuePair("following", "1".equals(speaker.values.get("Following")) ? "0" : "1"));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The post runs on the task's background thread; the answer is reduced to a single
                // success flag.
                return isSuccess(ApiClient.post("activityfeed/follow", params, context));
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Runs on the main thread; success is false for an empty answer, one that is not
                // JSON, or a status other than 200.
                callback.onResponse(speaker, success);
            }
        }.execute();
    }

    /** Loads the signed-in user's feed in the background. */
    public void loadFeed(final Context context) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
        params.add(new BasicNameValuePair("registrantid", UserSession.getRegistrantId(context)));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return ApiClient.post("activityfeed/get", params, context);
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject answer = new JSONObject(response);
                        if (answer.optInt("status") == 200) {
                            // A 200 answer without a "data" array resets the feed to empty; any
                            // other status leaves the previous feed as it was.
                            feed = answer.optJSONArray("data") == null ? new JSONArray() : answer.getJSONArray("data");
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only logged and the previous feed is kept.
                    AppConfig2.Dev.log("ActivityFeed", "Error while loading the feed: " + e.getMessage());
                }
            }
        }.execute();
    }

    private static boolean isSuccess(String response) {
        try {
            // optInt also reads the string "200" as 200, so {"status":"200"} counts as success.
            return !StringUtils.isEmpty(response) && new JSONObject(response).optInt("status") == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
