package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the backend's voting paths (polls of module 105). Polls, questions and options are the
 * tables votingpolls, votingpollquestions, votingpollquestionoptions; every answer posted is a row of
 * votingpollanswers (with the device's udid), from which the participant counts, "answered" flags and
 * the results (votes and percentages per option) are computed.
 */
public class VotingRoutes {

    public static void register(final StandInServer server) {
        server.route("voting/listpolls", p -> {
            JSONArray polls = new JSONArray();
            for (JSONObject poll : where(server, "votingpolls", "eventid", p.get("eventid"))) {
                polls.put(withVotes(server, poll, p.get("udid")));
            }
            return polls;
        });
        server.route("voting/getpoll", p -> {
            JSONObject poll = first(server, "votingpolls", "id", p.get("pollid"));
            if (poll == null) throw new StandInServer.ApiError(404, "Poll not found");
            JSONArray questions = new JSONArray();
            for (JSONObject question : where(server, "votingpollquestions", "votingpollid", poll.getString("id"))) {
                JSONObject copy = new JSONObject(question.toString());
                copy.put("isanswered", answers(server, "votingpollquestionid", question.getString("id"), p.get("udid")).isEmpty() ? "0" : "1");
                copy.put("options", new JSONArray(where(server, "votingpollquestionoptions", "votingpollquestionid", question.getString("id"))));
                questions.put(copy);
            }
            return new JSONObject().put("poll", withVotes(server, poll, p.get("udid"))).put("questions", questions);
        });
        server.route("voting/answerpollquestion", p -> {
            JSONObject poll = first(server, "votingpolls", "id", p.get("votingpollid"));
            if (poll == null) throw new StandInServer.ApiError(404, "Poll not found");
            if ("0".equals(poll.optString("isactive"))) throw new StandInServer.ApiError(400, "This poll is closed");
            if (!"1".equals(poll.optString("allowmultiplesubmission"))
                    && !answers(server, "votingpollquestionid", p.get("votingpollquestionid"), p.get("udid")).isEmpty()) {
                throw new StandInServer.ApiError(400, "You already answered this question");
            }
            JSONObject answer = new JSONObject(p);
            answer.remove("lang");
            return server.upsert("votingpollanswers", answer);
        });
        server.route("voting/votingpollresults", p -> {
            JSONArray results = new JSONArray();
            for (JSONObject question : where(server, "votingpollquestions", "votingpollid", p.get("votingpollid"))) {
                int total = answers(server, "votingpollquestionid", question.getString("id"), null).size();
                JSONArray options = new JSONArray();
                for (JSONObject option : where(server, "votingpollquestionoptions", "votingpollquestionid", question.getString("id"))) {
                    int votes = answers(server, "votingpollquestionanswerid", option.getString("id"), null).size();
                    double percentage = total == 0 ? 0 : votes * 100.0 / total;
                    options.put(new JSONObject(option.toString()).put("answervotecount", String.valueOf(votes))
                            .put("percentage", (percentage == Math.rint(percentage) ? String.valueOf((int) percentage) : String.format(java.util.Locale.ENGLISH, "%.1f", percentage)) + "%"));
                }
                results.put(new JSONObject(question.toString()).put("questionvotecount", String.valueOf(total)).put("options", options));
            }
            return results;
        });
    }

    /** The poll with its participant count and whether this device took part. */
    private static JSONObject withVotes(StandInServer server, JSONObject poll, String udid) throws Exception {
        Set<String> participants = new HashSet<>();
        boolean submitted = false;
        for (JSONObject answer : where(server, "votingpollanswers", "votingpollid", poll.getString("id"))) {
            participants.add(answer.optString("udid"));
            submitted |= answer.optString("udid").equals(udid);
        }
        return new JSONObject(poll.toString()).put("pollcount", String.valueOf(participants.size()))
                .put("isvotesubmitted", submitted ? "1" : "0").put("participants", new JSONArray());
    }

    private static List<JSONObject> answers(StandInServer server, String column, String value, String udid) {
        List<JSONObject> answers = where(server, "votingpollanswers", column, value);
        if (udid != null) answers.removeIf(answer -> !udid.equals(answer.optString("udid")));
        return answers;
    }

    private static List<JSONObject> where(StandInServer server, String table, String column, String value) {
        List<JSONObject> rows = new java.util.ArrayList<>();
        synchronized (server) {
            for (JSONObject row : server.rows(table)) {
                if (row.optString(column).equals(value)) rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.compare(a.optInt("sortorder"), b.optInt("sortorder")));
        return rows;
    }

    private static JSONObject first(StandInServer server, String table, String column, String value) {
        List<JSONObject> rows = where(server, table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
