/*
 * A screen-less fragment takes a "path" argument and resolves it in a background task, which for a
 * matching launcher requests the meeting from "meeting/get". Meetings from the response are saved
 * to JsonStore and written into the persprog table, one row per participant, or one for the
 * current user if there are none. When the task finishes, the fragment opens the path's navigation
 * target if persprog holds a row for the meeting, then calls goBack, whatever the lookup found.
 */
package com.melvovio.app.modules.notifications;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.AppConfig2.Dev;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Paths;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingsFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * A null response, or a "meetings" value that is missing or not an array, stores nothing.
     */
    void handleResponse(JSONObject response) {
        if (response != null) {
            JSONArray meetings = response.optJSONArray("meetings");
            if (meetings != null) {
                storeMeetings(meetings);
            }
        }
    }

    /**
     * Adds the current user to the meeting with no role or status columns: it updates rows
     * matching both sessionid and attendeeid and inserts only when zero rows changed, so repeating
     * a meeting rewrites one row instead of adding another.
     */
    private void storeMeetingSession(JSONObject meeting) {
        ContentValues meetingPar = new ContentValues();
        meetingPar.put("sessionid", meeting.optString("id"));
        meetingPar.put("eventid", meeting.optString("eventid"));
        meetingPar.put("attendeeid", UserSession.getAttendeeId(getContext()));
        meetingPar.put("origin", "api");

        if (DatabaseHelper.updateWhere("persprog", meetingPar, "sessionid = " + DatabaseUtils.sqlEscapeString(meeting.optString("id"))
                + " AND attendeeid = " + DatabaseUtils.sqlEscapeString(String.valueOf(UserSession.getAttendeeId(getContext())))) > 0) {
            Dev.log("Loading Fragment", "Meeting already exist : " + meeting.optString("id"));
        } else {
            DatabaseHelper.insertRow("persprog", meetingPar);
        }
    }

    /**
     * The whole loop sits inside one try, so a participant lacking a field (getString throws) or a
     * null participant entry ends all remaining work. With three meetings where meeting 2's second
     * participant lacks "mandatory", meeting 1 and meeting 2's first participant are stored and
     * meeting 3 is not.
     */
    private void storeMeetings(JSONArray meetings) {
        try {
            for (int i = 0, ml = meetings.length(); i < ml; i++) {
                JSONObject meeting = meetings.getJSONObject(i);
                JsonStore.store("sessions", meeting);
                JsonStore.store("meetings", meeting);

                // A "participants" value that is present but not an array gives null below and
                // falls back to the current-user row, the same as when it is absent or empty.
                if (meeting.has("participants")) {
                    JSONArray participants = meeting.optJSONArray("participants");
                    if (participants != null && participants.length() > 0) {
                        for (int j = 0, pl = participants.length(); j < pl; j++) {
                            JSONObject participant = participants.optJSONObject(j);
                            ContentValues meetingPar = new ContentValues();
                            meetingPar.put("sessionid", meeting.optString("id"));
                            meetingPar.put("eventid", meeting.optString("eventid"));
                            meetingPar.put("origin", "api");
                            meetingPar.put("attendeeid", participant.getString("attendeeid"));
                            meetingPar.put("mandatory", participant.getString("mandatory"));
                            meetingPar.put("meetingstatus", participant.getString("meetingstatus"));
                            meetingPar.put("meetingrole", participant.getString("meetingrole"));

                            // Same update-then-insert pattern as storeMeetingSession, keyed on
                            // meeting id plus this participant's attendee id.
                            if (DatabaseHelper.updateWhere("persprog", meetingPar,
                                    "sessionid = " + DatabaseUtils.sqlEscapeString(meeting.optString("id"))
                                            + " AND attendeeid = " + DatabaseUtils.sqlEscapeString(participant.getString("attendeeid"))) > 0) {
                                Dev.log("Loading Fragment", "Meeting already exist : " + meeting.optString("id"));
                            } else {
                                DatabaseHelper.insertRow("persprog", meetingPar);
                            }

                            if (participant.has("attendee")) {
                                JSONObject attendee = participant.optJSONObject("attendee");
                                JsonStore.storeAttendee(attendee, true);
                            }
                        }
                    } else {
                        storeMeetingSession(meeting);
                    }
                } else {
                    storeMeetingSession(meeting);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null arguments and an empty path are treated the same and leave the fragment at once.
        String path = getArguments() == null ? null : getArguments().getString("path");
        if (StringUtils.isEmpty(path)) {
            Navigator.goBack(this);
        } else {
            BackgroundTaskUtil.start(this, path, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain empty View, because this fragment shows no UI of its own.
        return new View(getContext());
    }

    @Override
    public Object runBackgroundTask(String identifier, Object parameter) {
        // Returns the parsed path whether or not a request is sent, so onTaskResult still receives
        // it for non-meeting launchers.
        Paths.PathObject pathObj = new Paths.PathObject(getContext(), identifier);

        String launcherId = pathObj.getLauncherId();
        String meetingId = pathObj.getMeetingId();
        if (launcherId != null && meetingId != null) {
            DbRow dbRow = DatabaseHelper.findFirst("launchers", "id", launcherId);
            // Only module type 95 fetches the meeting from the API.
            if (FeatureFlags.MEETING_REQUESTS.equals(dbRow.get("moduletypeid"))) {
                // All parameters are added before prepare, and the callback is set before
                // download.
                BaseRequest request = new BaseRequest(getContext(), "meeting/get");
                request.addParam("mId", meetingId);
                request.addParam("eventid", dbRow.get("eventid"));
                request.prepare();
                request.setCallback(new MeetingResponseCallback(this));
                request.download();
            }
        }
        return pathObj;
    }

    @Override
    public void onTaskFailed(String identifier, Object result) {
        // A failed task leaves the fragment. onTaskError below does nothing, so an error leaves it
        // in place.
        Navigator.goBack(this);
    }

    @Override
    public void onTaskError(String identifier) {

    }

    @Override
    public void onTaskResult(String identifier, Object result) {
        if (result instanceof Paths.PathObject) {
            Paths.PathObject pathObj = (Paths.PathObject) result;
            // A parameterised query on the meeting id alone, so a row for any attendee counts as
            // found.
            String[] selectionArgs = {pathObj.getMeetingId()};
            DbRow dbRow = DatabaseHelper.queryFirstMatching("persprog",
                    "sessionid =?", selectionArgs);
            // hasColumn serves as the "row exists" test for the result of queryFirstMatching.
            if (dbRow.hasColumn("sessionid")) {
                Navigator.NavigationObject nav = pathObj.getNavigation();
                // Navigation happens only when all four fields are set. Otherwise the fragment
                // just goes back.
                if (nav != null && nav.type != null && nav.id != null && nav.title != null) {
                    Navigator.navigate(getActivity(), nav.type, nav.id, nav.title);
                }
            }
        }
        // Runs on every result, so this fragment always removes itself, even after navigating
        // away.
        Navigator.goBack(this);
    }
}
