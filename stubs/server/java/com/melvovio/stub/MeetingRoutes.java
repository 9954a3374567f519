/*
 * Serves meeting requests from the rows of "meetingrequests". meeting/create stores the caller as
 * the confirmed owner and each comma-separated invitee as awaiting response. Confirm or decline
 * rewrite that participant's status in place before upserting the meeting.
 */
package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Stand-in for the backend's meeting request paths (part of the stand-in server): meetings with their
 * participants (owner and invitees, each with a meetingstatus) in the table "meetingrequests", and the
 * attendee search of an event over the table "attendees".
 */
public class MeetingRoutes {

    public static void register(StandInServer server) {
        server.route("meeting/create", p -> {
            if (isEmpty(p.get("title")) || isEmpty(p.get("invitees"))) throw new StandInServer.ApiError(400, "Title and invitees are required");
            JSONArray participants = new JSONArray().put(participant(p.get("userid"), "owner", "confirmed"));
            for (String invitee : p.get("invitees").split(",")) participants.put(participant(invitee, "invitee", "awaiting response"));
            JSONObject meeting = new JSONObject().put("eventid", p.get("eventid")).put("name", p.get("title"))
                    .put("description", p.get("message")).put("starttime", p.get("starttime")).put("endtime", p.get("endtime"))
                    .put("location", p.get("location")).put("meeting", "1").put("participants", participants);
            return new JSONObject().put("meeting", server.upsert("meetingrequests", meeting));
        });
        server.route("meeting/confirm", p -> answer(server, p, "confirmed"));
        server.route("meeting/decline", p -> answer(server, p, "declined"));
        server.route("meeting/get", p -> {
            JSONArray meetings = new JSONArray();
            for (JSONObject meeting : server.rows("meetingrequests")) {
                // Without mId, every meeting of the event is listed.
                if (meeting.optString("id").equals(p.get("mId")) || (p.get("mId") == null && meeting.optString("eventid").equals(p.get("eventid")))) meetings.put(meeting);
            }
            return new JSONObject().put("meetings", meetings);
        });
    }

    /** The user's answer to a meeting: their participant's status (and comment). */
    private static Object answer(StandInServer server, java.util.Map<String, String> p, String status) throws Exception {
        for (JSONObject meeting : server.rows("meetingrequests")) {
            if (!meeting.optString("id").equals(p.get("meetingid"))) continue;
            JSONArray participants = meeting.getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                JSONObject participant = participants.getJSONObject(i);
                if (participant.optString("attendeeid").equals(p.get("userid"))) {
                    participant.put("meetingstatus", status).put("comment", p.getOrDefault("message", ""));
                    return new JSONObject().put("meeting", server.upsert("meetingrequests", meeting));
                }
            }
            throw new StandInServer.ApiError(403, "You are not invited to this meeting");
        }
        throw new StandInServer.ApiError(404, "Meeting not found");
    }

    private static JSONObject participant(String attendeeId, String role, String status) throws Exception {
        return new JSONObject().put("attendeeid", attendeeId).put("meetingrole", role).put("meetingstatus", status).put("mandatory", "1");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
