package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's form paths (the backend can't be had here):
 * form/get (a form of a launcher or linked object with its screens, fields and options),
 * form/submit (a survey's answers; a second one of a device is refused when the form allows one only),
 * leadform/submit and submitForm (the legacy form's answers, with the scanned lead code for the first).
 * Submissions are kept in the table "formsubmissions" (the event under "event", so that getEvent
 * does not hand them back to the app).
 */
public class FormRoutes {

    public static void register(final StandInServer server) {
        server.route("form/get", p -> formGet(server, p));
        server.route("form/submit", p -> formSubmit(server, p));
        server.route("leadform/submit", p -> legacySubmit(server, p, true));
        server.route("submitForm", p -> legacySubmit(server, p, false));
    }

    private static Object formGet(StandInServer server, Map<String, String> p) throws Exception {
        JSONObject form = null;
        for (JSONObject row : server.rows("forms")) {
            if (p.containsKey("launcherid") ? row.optString("launcherid").equals(p.get("launcherid"))
                    : row.optString("linkedobjectid").equals(p.get("linkedobjectid"))) {
                form = row;
            }
        }
        if (form == null) throw new StandInServer.ApiError(404, "Form not found");
        JSONArray screens = select(server.rows("formscreens"), "formid", form.getString("id"), null);
        JSONArray fields = new JSONArray();
        JSONArray options = new JSONArray();
        for (int i = 0; i < screens.length(); i++) {
            select(server.rows("formfields"), "formscreenid", screens.getJSONObject(i).getString("id"), fields);
        }
        for (int i = 0; i < fields.length(); i++) {
            select(server.rows("formfieldoptions"), "formfieldid", fields.getJSONObject(i).getString("id"), options);
        }
        return new JSONObject().put("form", form).put("formscreens", screens).put("formfields", fields)
                .put("formfieldoptions", options);
    }

    private static Object formSubmit(StandInServer server, Map<String, String> p) throws Exception {
        new JSONArray(p.get("fields"));
        for (JSONObject form : server.rows("forms")) {
            if (!form.getString("id").equals(p.get("formid"))) continue;
            if (form.optString("allowmutliplesubmissions").equals("yes")) break;
            for (JSONObject submission : server.rows("formsubmissions")) {
                if (submission.optString("formid").equals(p.get("formid"))
                        && submission.optString("deviceid").equals(p.get("deviceid"))) {
                    throw new StandInServer.ApiError(400, "Multiple submission not allowed.");
                }
            }
        }
        return server.upsert("formsubmissions", submission(p)).getString("id");
    }

    private static Object legacySubmit(StandInServer server, Map<String, String> p, boolean lead) throws Exception {
        new JSONArray(p.get("fields"));
        if (lead && (p.get("leadcode") == null || p.get("leadcode").isEmpty())) {
            throw new StandInServer.ApiError(400, "No lead code");
        }
        return server.upsert("formsubmissions", submission(p)).getString("id");
    }

    private static JSONObject submission(Map<String, String> p) throws Exception {
        JSONObject row = new JSONObject(p);
        if (row.has("eventid")) row.put("event", row.remove("eventid"));
        return row;
    }

    private static JSONArray select(List<JSONObject> rows, String column, String value, JSONArray into) {
        JSONArray result = into == null ? new JSONArray() : into;
        for (JSONObject row : rows) {
            if (row.optString(column).equals(value)) result.put(row);
        }
        return result;
    }
}
