/*
 * Loads an item's comments on a worker thread and shows them on the main thread. refresh posts to
 * activityfeed/get, keeps the matching posts and hands them to show, which swaps the previously
 * added cells for new ones. init sets launcherId, which refresh sends as a parameter, so init
 * comes before the first refresh.
 */
package com.melvovio.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.views.Cell;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments on an item of the event's activity feed (module 103): the feed's posts (activityfeed/get) whose
 * item column (the type's name + "id", e.g. attendeeid) names the item, and, for a post, whose parentpostid is
 * that post; each as a text cell "name: text" below the item's detail. refresh() reads them again.
 */
public class CommentsHelper {

    /**
     * The constant's name builds the item column, so session gives the parameter and field
     * sessionid.
     */
    public enum Type { attendee, session }

    private final Fragment fragment;
    private final View rootView;
    private final Type type;
    private final String id;
    private final String eventId;
    private final String parentPostId;
    /**
     * The cells this helper added, kept so the next show can take them out again.
     */
    private final List<Cell> cells = new ArrayList<>();
    private String launcherId;

    public CommentsHelper(Fragment fragment, View rootView, Type type, String id, String eventId, String parentPostId) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.type = type;
        this.id = id;
        this.eventId = eventId;
        this.parentPostId = parentPostId;
    }

    /** Shows the comments of the feed launcherId. */
    public void init(String launcherId) {
        this.launcherId = launcherId;
        refresh();
    }

    public void refresh() {
        final android.content.Context context = rootView.getContext();
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("eventid", eventId));
                params.add(new BasicNameValuePair("launcherid", launcherId));
                // For example, type attendee and id "17" send attendeeid=17.
                params.add(new BasicNameValuePair(type.name() + "id", id));
                final List<JSONObject> comments = new ArrayList<>();
                try {
                    // Any failure here (no answer, a body that is not JSON, no data array) is
                    // caught, and whatever posts were collected before it are still shown.
                    JSONArray posts = new JSONObject(ApiClient.post("activityfeed/get", params, context)).getJSONArray("data");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.getJSONObject(i);
                        if (id.equals(post.optString(type.name() + "id"))
                                && (parentPostId == null || parentPostId.equals(post.optString("parentpostid")))) {
                            comments.add(post);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views may only change on the main thread, so the list is handed to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(comments);
                    }
                });
            }
        }.start();
    }

    private void show(List<JSONObject> comments) {
        // When the fragment is no longer attached nothing changes, not even the old cells.
        if (!fragment.isAdded()) return;
        // Removing the earlier cells first keeps a refresh from showing each comment twice.
        for (Cell cell : cells) {
            ((android.view.ViewGroup) cell.getParent()).removeView(cell);
        }
        cells.clear();
        for (JSONObject comment : comments) {
            String name = StringUtils.fullName(comment.optString("firstname"), comment.optString("name"));
            cells.add(ViewHelper.addTextCell(rootView, name + ": " + comment.optString("text")));
        }
    }
}
