/*
 * Runs the voting requests for a loader and keeps a local SQLite copy of polls, questions, options
 * and participants. executeOperation picks a method by operation id. When the device is online it
 * calls the server, parses the status/data JSON and writes the rows into the database. When it is
 * offline it reads the same tables back instead, for every operation except the answer submission.
 * loadPolls parcels the request into a bundle and starts loader 200001, onCreateLoader unpacks
 * that bundle for a new instance that does the work, and onLoadFinished stores the poll list and
 * tells the hosting fragment. Each private fetch or load method returns a VotingResponseObject,
 * whose status is the server's status string, "dbsuccess" or "dberror".
 */
package com.melvovio.app.modules.voting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvovio.app.modules.activityFeed1.ActivityFeedFragment;
import com.melvovio.app.modules.eventtimeline.SessionDetailFragment;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ErrorMessages;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.AsyncInputLoader;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationCallback;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the instance handed to the LoaderManager receives the loader callbacks, and the
 * separate instance built in onCreateLoader runs executeOperation for the loader.
 */
public class VotingDataLoader implements AsyncOperationCallback, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Used for ApiClient requests, the connectivity check and the content resolver that supplies
     * the device id.
     */
    private Context context;
    /**
     * Supplies the support LoaderManager and is the context given to each AsyncInputLoader.
     */
    private FragmentActivity activity;
    /**
     * Replaced by the data of each successful 200001 load in onLoadFinished, whether that data
     * came from the server or from the database.
     */
    private List<PollObject> polls = new ArrayList<>();

    /**
     * Handed to every loader-side instance created in onCreateLoader, and checked by type in
     * onLoadFinished to decide which screen to refresh.
     */
    Fragment fragment;

    /**
     * Context and activity are read from the fragment only once, here. If the fragment is not
     * attached yet, getContext and getActivity return null, and those nulls are kept for later
     * use.
     */
    public VotingDataLoader(Fragment context) {
        this.context = context.getContext();
        this.activity = context.getActivity();
        this.fragment = context;
    }

    /**
     * Checks whether the participants table already has a row for this participant in this poll.
     * fetchPolls uses the answer to choose between update and insert.
     */
    private boolean isParticipant(String participantsId,String pollId){
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("Select * from participants where participantid = ? and votingpollid = ?", new String[]{String.valueOf(participantsId), String.valueOf(pollId)});
        if (cursor != null)
        {
            try{
                // On a fresh cursor the first moveToNext goes to the first row, so the result is
                // true exactly when at least one row matches. The finally block closes the cursor
                // on both paths.
                return cursor.moveToNext();
            }finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Offline source for operation 200001. It returns every cached poll ordered by sortorder,
     * without filtering by the request's event, and converts the rows through
     * PollObject.listFromCursor.
     */
    private Object loadPollsFromDatabase()
    {
        List<PollObject> pollObjects = new ArrayList<PollObject>();
        VotingResponseObject responseObject = new VotingResponseObject();
        try
        {
            // The cursor is closed right after conversion, so the returned list does not depend on
            // the open cursor.
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("Select * from votingpolls order by sortorder", null);
            pollObjects = new PollObject().listFromCursor(cursor);
            cursor.close();

            responseObject.setData(pollObjects);
            responseObject.setStatus("dbsuccess");

        } catch (JsonSyntaxException e) {
            responseObject.setStatus("dberror");
            e.printStackTrace();
        }
        return responseObject;
    }
    /**
     * Offline source for operation 200004. The SQL comes from the operation itself and runs
     * without bind arguments, and each row needs the id, votingpollid, name and questionvotecount
     * columns. Any exception, such as a missing column, leaves the data unset and the status
     * "dberror".
     */
    private Object loadPollResultsFromDatabase(AsyncInputOperations operations)
    {
        List<PollResultQuestion> questionObjects = new ArrayList<PollResultQuestion>();
        VotingResponseObject responseObject = new VotingResponseObject();
        try
        {
            String sql = operations.getQuery();

            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
            if (cursor != null)
            {
                // Calling moveToNext before the do-while processes each row once. An empty result
                // skips the loop and still reports "dbsuccess" with an empty list.
                if(cursor.moveToNext())
                {
                    do{
                        PollResultQuestion pollQuestionObject = new PollResultQuestion();

                        // The question id is kept in a local because the options query below binds
                        // it.
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        pollQuestionObject.setVotingPollId(cursor.getString(cursor.getColumnIndex("votingpollid")));
                        pollQuestionObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                        pollQuestionObject.setId(id);
                        pollQuestionObject.setQuestionVoteCount(cursor.getString(cursor.getColumnIndex("questionvotecount")));



                        // Options are read per question in sortorder. This reader also reads
                        // percentage and answervotecount, the two columns that fetchPollResults
                        // writes.
                        String opions = "Select  * from votingpollquestionoptions where votingpollquestionoptions.votingpollquestionid = ? order by sortorder ";
                        Cursor optioncurs = DatabaseHelper.getDatabase().rawQuery(opions, new String[]{String.valueOf(id)});
                        List<Option> options = new ArrayList<>();
                        if (optioncurs != null){
                            if (optioncurs.moveToNext()){
                                do {
                                    Option member = new Option();
                                    member.setId(optioncurs.getString(optioncurs.getColumnIndex("id")));
                                    member.setVotingPollQuestionId(optioncurs.getString(optioncurs.getColumnIndex("votingpollquestionid")));
                                    member.setOptionType(optioncurs.getString(optioncurs.getColumnIndex("optiontype")));
                                    member.setName(optioncurs.getString(optioncurs.getColumnIndex("name")));
                                    member.setImageUrl(optioncurs.getString(optioncurs.getColumnIndex("imageurl")));
                                    member.setColor(optioncurs.getString(optioncurs.getColumnIndex("color")));
                                    member.setSortOrder(optioncurs.getString(optioncurs.getColumnIndex("sortorder")));
                                    member.setPercentage(optioncurs.getString(optioncurs.getColumnIndex("percentage")));
                                    member.setAnswerVoteCount(optioncurs.getString(optioncurs.getColumnIndex("answervotecount")));

                                    options.add(member);
                                }while(optioncurs.moveToNext());
                            }
                        }
                        // Each option cursor is closed before the outer cursor moves on, so only
                        // two cursors are open at a time.
                        optioncurs.close();
                        pollQuestionObject.setOptions(options);

                        questionObjects.add(pollQuestionObject);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }

            // If rawQuery gave a null cursor, the empty list is still stored and the status is
            // "dbsuccess".
            responseObject.setData(questionObjects);
            responseObject.setStatus("dbsuccess");

        } catch (Exception e) {
            e.printStackTrace();
            responseObject.setStatus("dberror");
        }
        return responseObject;
    }

    /**
     * Online path for 200004. It posts the request parameters to voting/votingpollresults and maps
     * the data array onto PollResultQuestion objects. It then upserts every option with its counts
     * and percentages, and updates the stored vote count of the questions that already exist.
     */
    private Object fetchPollResults(AsyncInputOperations operations)
    {
        VotingRequestObject requestObject = (VotingRequestObject) operations.getRequestObject();
        // The parameters are copied into a new list before they go to ApiClient.
        String response = ApiClient.request("voting/votingpollresults", new ArrayList<>(requestObject.getParameters()), context, true);

        List<PollResultQuestion> pollQuestions = new ArrayList<PollResultQuestion>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setRequest(requestObject);

        // A response that is not valid JSON leaves jObject null. The generic error is then set and
        // the method returns with no status.
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(response);
        } catch (JSONException e) {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        if (jObject == null)
        {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            return votingResponseObject;
        }

        try
        {
            // On Android, org.json getString turns a non-string value into text, so a numeric 200
            // in the JSON still matches "200" below.
            String status = jObject.getString("status");
            votingResponseObject.setStatus(status);

            //only when status = 200, we can continue getting the data
            if (status.equals("200"))
            {
                Object rawPollQuestions = jObject.get("data");
                Gson gson = new Gson();
                try
                {
                    // Arrays.asList gives a fixed-size list backed by the parsed array. A data
                    // value that does not fit PollResultQuestion[] returns early with the generic
                    // error.
                    pollQuestions = Arrays.asList(gson.fromJson(rawPollQuestions.toString(), PollResultQuestion[].class));
                } catch (JsonSyntaxException e) {
                    votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
                    e.printStackTrace();
                    return votingResponseObject;
                }
                // A status other than 200, or an empty array, falls through to the final return.
                // The caller then sees the status but no data and no error.
                if (pollQuestions != null && pollQuestions.size() > 0)
                {
                    // For each question, all its options are stored first. After that, only its
                    // questionvotecount is written, and only when a votingpollquestions row with
                    // that id exists, because a results response does not add new questions
                    // locally.
                    for (PollResultQuestion pollQuestion : pollQuestions)
                    {
                        //make content values
                        ContentValues questionValues = new ContentValues();
                        // Only the vote count goes into the question values; name, order and flags
                        // stay as fetchPoll stored them.
                        questionValues.put("questionvotecount", pollQuestion.getQuestionVoteCount());

                        //Compile list of options
                        List<Option> options = pollQuestion.getOptions();
                        // Each option is upserted by id: it is updated when getFirstRecord finds a
                        // row with that id and inserted otherwise.
                        for (Option option : options)
                        {
                            //make content values
                            ContentValues optionValues = new ContentValues();
                            optionValues.put("id", option.getId());
                            // The question id comes from the enclosing question rather than from
                            // the option, so an option always joins to the question it was nested
                            // under in the response.
                            optionValues.put("votingpollquestionid", pollQuestion.getId());
                            optionValues.put("optiontype", option.getOptionType());
                            optionValues.put("name", option.getName());
                            optionValues.put("imageurl", option.getImageUrl());
                            optionValues.put("color", option.getColor());
                            optionValues.put("sortorder", option.getSortOrder());
                            optionValues.put("answervotecount", option.getAnswerVoteCount());
                            // percentage and answervotecount are written here, so the offline
                            // results reader can show the last fetched counts.
                            optionValues.put("percentage", option.getPercentage());

                            //check if there are records
                            if (DatabaseHelper.getFirstRecord("votingpollquestionoptions", "id", option.getId()).has("id"))
                            {
                                //Update
                                DatabaseHelper.update("votingpollquestionoptions", optionValues, "id=?", new String[]{option.getId()});
                            }
                            else
                            {
                                //Insert
                                DatabaseHelper.insert("votingpollquestionoptions", optionValues);
                            }
                        }
                        //only existing questions get their vote count updated
                        if (DatabaseHelper.getFirstRecord("votingpollquestions", "id", pollQuestion.getId()).has("id"))
                        {
                            //Update
                            DatabaseHelper.update("votingpollquestions", questionValues, "id=?", new String[]{pollQuestion.getId()});
                        }
                    }

                    // The caller receives the full parsed objects, including any fields that were
                    // not stored.
                    votingResponseObject.setData(pollQuestions);
                    return votingResponseObject;

                }
            }
        } catch (JSONException e) {

            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        return votingResponseObject;
    }

    /**
     * Online path for 200002. The data value is one object that holds a poll and its questions.
     * The poll row is only updated, never inserted, while the questions and their options are
     * inserted or updated by id.
     */
    private Object fetchPoll(AsyncInputOperations operations)
    {
        VotingRequestObject requestObject = (VotingRequestObject) operations.getRequestObject();
        // voting/getpoll gets the same copied parameter list that the other fetch methods send.
        String response = ApiClient.request("voting/getpoll", new ArrayList<>(requestObject.getParameters()), context, true);

        List<PollQuestionObject> pollQuestions = new ArrayList<PollQuestionObject>();
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setRequest(requestObject);

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(response);
        } catch (JSONException e) {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        // The error is set again after the catch because jObject can only be null at this point if
        // parsing failed.
        if (jObject == null)
        {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            return votingResponseObject;
        }

        try {
            // For any status other than "200", the else branch below returns the server's error
            // text.
            String status = jObject.getString("status");
            votingResponseObject.setStatus(status);
            //only when status = 200, we can continue getting the data
            if (status.equals("200")) {
                Object rawPolls = jObject.get("data");
                Gson gson = new Gson();
                PollObjectWithQuestion pollDeclarationsObject;
                try {
                    // The whole data value must map to PollObjectWithQuestion. A JSON array or a
                    // type mismatch ends here with the generic error.
                    pollDeclarationsObject = gson.fromJson(rawPolls.toString(), PollObjectWithQuestion.class);
                } catch (JsonSyntaxException e) {
                    votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
                    e.printStackTrace();
                    return votingResponseObject;
                }
                // The poll and the question list are each checked for null below, so either part
                // may be missing from the response.
                pollQuestions = pollDeclarationsObject.getQuestions();
                PollObject pollObject = pollDeclarationsObject.getPoll();

                // A missing poll skips the votingpolls write, but the questions are still stored.
                if (pollObject != null) {
                    //make content values
                    ContentValues pollValues = new ContentValues();
                    pollValues.put("id", pollObject.getId());
                    pollValues.put("eventid", pollObject.getEventId());
                    pollValues.put("launcherid", pollObject.getLauncherId());
                    pollValues.put("sessionid", pollObject.getSessionId());
                    pollValues.put("name", pollObject.getName());
                    pollValues.put("isactive", pollObject.getIsActive());
                    pollValues.put("visible", pollObject.getVisible());
                    pollValues.put("displayparticipants", pollObject.getDisplayParticipants());
                    pollValues.put("votingpollpermission", pollObject.getVotingPollPermission());
                    pollValues.put("charttype", pollObject.getChartType());
                    pollValues.put("scheduledfromtimestamp", pollObject.getScheduledFromTimestamp());
                    pollValues.put("scheduledtotimestamp", pollObject.getScheduledToTimestamp());
                    pollValues.put("showinpolloverviewinapp", pollObject.getShowInPollOverviewInApp());
                    pollValues.put("showresultsinapp", pollObject.getShowResultsInApp());
                    pollValues.put("showinactivityfeed", pollObject.getShowInActivityFeed());
                    pollValues.put("allowmultiplesubmission", pollObject.getAllowMultipleSubmission());
                    pollValues.put("confirmationtext", pollObject.getConfirmationText());
                    pollValues.put("timestampcreated", pollObject.getTimestampCreated());
                    pollValues.put("sortorder", pollObject.getSortOrder());
                    // pollcount and isvotesubmitted are not in these values, so this update leaves
                    // the values that fetchPolls stored in those columns unchanged.
                    pollValues.put("isdeleted", pollObject.getIsDeleted());
                    // The poll update has its own try block, so a database failure here is only
                    // logged and does not stop the question writes.
                    try {
                        // Update voting poll
                        DatabaseHelper.update("votingpolls", pollValues, "id" + "=?", new String[]{pollObject.getId()});
                    } catch (Exception ex) {
                        AppConfig2.Dev.log("Voting", "Error while putting polls : " + ex.getMessage());
                    }
                }

                // A null or empty question list skips the writes and reaches the last return, with
                // status "200" and no data.
                if (pollQuestions != null && pollQuestions.size() > 0) {
                    for (PollQuestionObject pollQuestion : pollQuestions) {

                        //make content values
                        ContentValues questionValues = new ContentValues();
                        questionValues.put("id", pollQuestion.getId());
                        questionValues.put("votingpollid", pollQuestion.getVotingPollId());
                        questionValues.put("name", pollQuestion.getName());
                        questionValues.put("sortorder", pollQuestion.getSortOrder());
                        questionValues.put("isdeleted", pollQuestion.getIsDeleted());
                        // isanswered is stored so that loadQuestionsFromDatabase can report
                        // answered questions when offline.
                        questionValues.put("isanswered", pollQuestion.getIsAnswered());

                        //Compile list of options
                        List<Option> options = pollQuestion.getOptions();
                        // Options are upserted by id before their question. Each question is then
                        // updated if a row with its id exists and inserted otherwise.
                        for (Option option : options) {
                            //make content values
                            ContentValues optionValues = new ContentValues();
                            optionValues.put("id", option.getId());
                            // Unlike fetchPollResults, the question id here is the option's own
                            // field.
                            optionValues.put("votingpollquestionid", option.getVotingPollQuestionId());
                            optionValues.put("optiontype", option.getOptionType());
                            optionValues.put("name", option.getName());
                            optionValues.put("imageurl", option.getImageUrl());
                            optionValues.put("color", option.getColor());
                            // Counts and percentages are not written, so results stored by
                            // fetchPollResults survive a later fetch of the poll.
                            optionValues.put("sortorder", option.getSortOrder());


                            //check if there are records
                            if (DatabaseHelper.getFirstRecord("votingpollquestionoptions", "id", option.getId()).has("id")) {
                                //Update
                                DatabaseHelper.update("votingpollquestionoptions", optionValues, "id" + "=?", new String[]{option.getId()});
                            } else {
                                //Insert
                                DatabaseHelper.insert("votingpollquestionoptions", optionValues);
                            }
                        }

                        //check if there are records
                        if (DatabaseHelper.getFirstRecord("votingpollquestions", "id", pollQuestion.getId()).has("id")) {
                            //Update
                            DatabaseHelper.update("votingpollquestions", questionValues, "id" + "=?", new String[]{pollQuestion.getId()});
                        } else {
                            //Insert
                            DatabaseHelper.insert("votingpollquestions", questionValues);
                        }
                    }

                    // The data is the list of question objects; the poll object itself is only
                    // stored, not returned.
                    votingResponseObject.setData(pollQuestions);

                    return votingResponseObject;
                }
            } else {
                // If the error key is missing, getString throws. The catch below then replaces
                // that case with the generic error.
                votingResponseObject.setError(jObject.getString("error"));
                return votingResponseObject;
            }
        } catch (JSONException e) {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        return  votingResponseObject;
    }

    /**
     * Online-only path for 200003. executeOperation sends it to the network even without a
     * connection. Nothing is written to the database; the caller only gets the status and either
     * the data value or the error.
     */
    private Object submitAnswer(AsyncInputOperations operations)
    {
        VotingRequestObject requestObject = (VotingRequestObject) operations.getRequestObject();
        String response = ApiClient.request("voting/answerpollquestion", new ArrayList<>(requestObject.getParameters()), context, true);

        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setRequest(requestObject);

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(response);
        } catch (JSONException e) {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        // Unlike the other fetch methods, the generic error is set once, in the catch above,
        // before this early return.
        if (jObject == null)
        {
            return votingResponseObject;
        }

        try
        {
            String status = jObject.getString("status");
            votingResponseObject.setStatus(status);

            // On "200" the raw data value is passed through unchanged, and the call throws if the
            // key is absent. On any other status the server's error text is used, and a missing
            // error key also ends in the generic error.
            if (status.equals("200"))
            {
                //we only need to provide the feedback to the user that the submission went well,
                //we don't store anything.
                votingResponseObject.setData(jObject.get("data"));
            }
            else
            {
                //only feed back with the error
                votingResponseObject.setError(jObject.getString("error"));
            }
        }catch(JSONException je)
        {
            je.printStackTrace();
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
        }

        return votingResponseObject;
    }

    /**
     * Online path for 200001. It stores every poll from voting/listpolls together with its
     * participant list and returns the parsed polls.
     */
    private Object fetchPolls(AsyncInputOperations operations)
    {
        String response;
        VotingRequestObject requestObject = (VotingRequestObject) operations.getRequestObject();
        // A raw List is used because it is passed straight to ApiClient.request.
        List parameters = new ArrayList<>(requestObject.getParameters());
        List<PollObject> resultPolls = new ArrayList<PollObject>();
        List<PollObject> pollObjects;
        VotingResponseObject votingResponseObject = new VotingResponseObject();
        votingResponseObject.setRequest(requestObject);

        response = ApiClient.request("voting/listpolls", parameters, context, true);

        try {
            // Unlike fetchPoll, invalid JSON throws here and goes straight to the outer catch,
            // which sets the generic error and leaves the status unset.
            JSONObject jObject = new JSONObject(response);

            String status = jObject.getString("status");
            votingResponseObject.setStatus(status);

            //only when status = 200, we can continue getting the data
            if (status.equals("200")) {
                Object rawPolls = jObject.get("data");
                Gson gson = new Gson();
                try {
                    // A data value that does not fit PollObject[] returns early with the generic
                    // error and no data.
                    pollObjects = Arrays.asList(gson.fromJson(rawPolls.toString(), PollObject[].class));
                } catch (JsonSyntaxException e) {
                    votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
                    e.printStackTrace();
                    return votingResponseObject;
                }

                // A JSON null data value makes Gson return null, and that case falls through to
                // the final return without data. An empty array still sets an empty data list.
                if (pollObjects != null) {
                    if (pollObjects.size() > 0) {
                        // For each poll the participants are rewritten first, and then the poll
                        // row is updated or inserted depending on whether a votingpolls row with
                        // its id already exists.
                        for (PollObject pollObject : pollObjects) {
                            //make content values
                            ContentValues pollValues = new ContentValues();
                            pollValues.put("id", pollObject.getId());
                            pollValues.put("eventid", pollObject.getEventId());
                            pollValues.put("launcherid", pollObject.getLauncherId());
                            pollValues.put("sessionid", pollObject.getSessionId());
                            pollValues.put("name", pollObject.getName());
                            pollValues.put("isactive", pollObject.getIsActive());
                            pollValues.put("visible", pollObject.getVisible());
                            pollValues.put("displayparticipants", pollObject.getDisplayParticipants());
                            pollValues.put("votingpollpermission", pollObject.getVotingPollPermission());
                            pollValues.put("charttype", pollObject.getChartType());
                            pollValues.put("scheduledfromtimestamp", pollObject.getScheduledFromTimestamp());
                            pollValues.put("scheduledtotimestamp", pollObject.getScheduledToTimestamp());
                            pollValues.put("showinpolloverviewinapp", pollObject.getShowInPollOverviewInApp());
                            pollValues.put("showresultsinapp", pollObject.getShowResultsInApp());
                            pollValues.put("showinactivityfeed", pollObject.getShowInActivityFeed());
                            pollValues.put("allowmultiplesubmission", pollObject.getAllowMultipleSubmission());
                            pollValues.put("confirmationtext", pollObject.getConfirmationText());
                            pollValues.put("timestampcreated", pollObject.getTimestampCreated());
                            pollValues.put("sortorder", pollObject.getSortOrder());
                            pollValues.put("isdeleted", pollObject.getIsDeleted());
                            pollValues.put("pollcount", pollObject.getPollCount());
                            // pollcount and isvotesubmitted are written only here, since the
                            // single-poll fetch does not include them.
                            pollValues.put("isvotesubmitted", pollObject.getIsVoteSubmitted());

                            //Removing existing participants from the sqlite
                            DatabaseHelper.delete("participants", "votingpollid", pollObject.getId());


                            // Just before this, every participants row of the poll is deleted, so
                            // participants the server no longer lists disappear locally. The list
                            // below is then written back with eventid and votingpollid taken from
                            // the poll.
                            List<Participant> participants = pollObject.getParticipants();

                            for (Participant participant : participants) {

                                //make content values
                                ContentValues participantValues = new ContentValues();
                                participantValues.put("participantid", participant.getParticipantId());
                                participantValues.put("eventid", pollObject.getEventId());
                                participantValues.put("name", participant.getName());
                                participantValues.put("firstname", participant.getFirstName());
                                participantValues.put("imageurl", participant.getImageUrl());
                                participantValues.put("votingpollid", pollObject.getId());

                                //Creating participants to db
                                if (isParticipant(participant.getParticipantId(),pollObject.getId())){
                                    // After the delete, isParticipant finds a row only when the
                                    // same participant id comes twice in one list. For example, a
                                    // second entry for participant 7 updates the row inserted for
                                    // the first one, so only one row remains.
                                    DatabaseHelper.update("participants", participantValues, "participantid" + "=? and " + "votingpollid" + "=?", new String[]{participant.getParticipantId(), pollObject.getId()});
                                }else {
                                    DatabaseHelper.insert("participants", participantValues);
                                }

                            }

                            //creating polls to db
                            if (DatabaseHelper.getFirstRecord("votingpolls", "id", pollObject.getId()).has("id")) {
                                //Update
                                DatabaseHelper.update("votingpolls", pollValues, "id" + "=?", new String[]{pollObject.getId()});
                            } else {
                                //Insert
                                DatabaseHelper.insert("votingpolls", pollValues);
                            }

                        }
                        // The polls are copied into resultPolls, which stays empty if the server
                        // returned no polls.
                        resultPolls.addAll(pollObjects);
                    }
                    // The data is set even when the list is empty, so onLoadFinished still
                    // receives a "200" response with an empty list.
                    votingResponseObject.setData(resultPolls);
                    return votingResponseObject;
                }
            } else {
                votingResponseObject.setError(jObject.getString("error"));
                return votingResponseObject;
            }
        } catch (JSONException e) {
            votingResponseObject.setError(LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR));
            e.printStackTrace();
        }

        return votingResponseObject;
    }

    /**
     * Offline source for 200002. It runs the operation's SQL with no bind arguments and expects
     * id, votingpollid, name, sortorder, isdeleted and isanswered columns. For each question it
     * reads the options, without counts or percentages.
     */
    private Object loadQuestionsFromDatabase(AsyncInputOperations operations)
    {
        List<PollQuestionObject> questionObjects = new ArrayList<PollQuestionObject>();
        VotingResponseObject responseObject = new VotingResponseObject();
        try
        {
            String sql = operations.getQuery();

            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
            if (cursor != null)
            {
                if(cursor.moveToNext())
                {
                    do{
                        PollQuestionObject pollQuestionObject = new PollQuestionObject();

                        // The id is kept in a local for the option query below.
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        pollQuestionObject.setId(cursor.getString(cursor.getColumnIndex("id")));
                        pollQuestionObject.setVotingPollId(cursor.getString(cursor.getColumnIndex("votingpollid")));
                        pollQuestionObject.setName(cursor.getString(cursor.getColumnIndex("name")));
                        pollQuestionObject.setSortOrder(cursor.getString(cursor.getColumnIndex("sortorder")));
                        pollQuestionObject.setIsDeleted(cursor.getString(cursor.getColumnIndex("isdeleted")));
                        pollQuestionObject.setIsAnswered(cursor.getString(cursor.getColumnIndex("isanswered")));



                        // Options for each question are read in sortorder, the same order
                        // fetchPoll stored with them.
                        String opions = "Select  * from votingpollquestionoptions where votingpollquestionoptions.votingpollquestionid = ? order by sortorder ";
                        Cursor optioncurs = DatabaseHelper.getDatabase().rawQuery(opions, new String[]{String.valueOf(id)});
                        List<Option> options = new ArrayList<>();
                        if (optioncurs != null){
                            if (optioncurs.moveToNext()){
                                do {
                                    Option member = new Option();
                                    member.setId(optioncurs.getString(optioncurs.getColumnIndex("id")));
                                    member.setVotingPollQuestionId(optioncurs.getString(optioncurs.getColumnIndex("votingpollquestionid")));
                                    member.setOptionType(optioncurs.getString(optioncurs.getColumnIndex("optiontype")));
                                    member.setName(optioncurs.getString(optioncurs.getColumnIndex("name")));
                                    member.setImageUrl(optioncurs.getString(optioncurs.getColumnIndex("imageurl")));
                                    member.setColor(optioncurs.getString(optioncurs.getColumnIndex("color")));
                                    member.setSortOrder(optioncurs.getString(optioncurs.getColumnIndex("sortorder")));

                                    options.add(member);


                                }while(optioncurs.moveToNext());
                            }
                        }
                        optioncurs.close();
                        pollQuestionObject.setOptions(options);

                        questionObjects.add(pollQuestionObject);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }

            // A null cursor or no rows still gives "dbsuccess" with an empty list. A thrown
            // exception gives "dberror" and leaves the data unset.
            responseObject.setData(questionObjects);
            responseObject.setStatus("dbsuccess");

        } catch (Exception e) {
            e.printStackTrace();
            responseObject.setStatus("dberror");
        }
        return responseObject;
    }


    /**
     * Called by the loader with the operations unpacked in onCreateLoader. Operation 200001 lists
     * polls, 200002 loads one poll's questions, 200003 submits an answer and 200004 loads results.
     * Any other id returns null, which onLoadFinished ignores.
     */
    @Override
    public Object executeOperation(AsyncInputOperations operations) {
        // without a network connection the cached data from the database is served
        switch (operations.getOperationId()) {
            case 200001:
                // Connectivity is checked before each request. When online, the server is called
                // every time and the database is refreshed from the response, and the cache is
                // read only when offline.
                if (!NetworkUtils.isConnected(context))
                {
                    Object pollObjects = loadPollsFromDatabase();
                    if (pollObjects != null)
                        return pollObjects;
                }
                return fetchPolls(operations);
            case 200002:
                if (!NetworkUtils.isConnected(context))
                {
                    // The offline paths for 200002 and 200004 run operations.getQuery(), so
                    // operations for those ids must carry SQL. Operation 200001 uses fixed SQL
                    // instead.
                    return loadQuestionsFromDatabase(operations);
                }
                return fetchPoll(operations);
            case 200003:
                // There is no offline branch here, so a submission without a connection still goes
                // to ApiClient.
                return submitAnswer(operations);
            case 200004:
                if (!NetworkUtils.isConnected(context))
                {
                    Object pollResultObjects = loadPollResultsFromDatabase(operations);
                    if (pollResultObjects != null)
                        return pollResultObjects;
                }
                return fetchPollResults(operations);
        }
        return null;
    }


    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        AsyncInputOperations operations = null;

        if (bundle != null) {
            operations = bundle.getParcelable("votingRequestObject");
        }
        // The bundle key must match the one used in loadPolls. With a null bundle the loader gets
        // null operations. The loader id is not checked, so every id gets the same kind of loader
        // backed by a fresh instance for the same fragment.
        return new AsyncInputLoader<>(activity, new VotingDataLoader(fragment), operations);
    }








    //Load the polls
    public void loadPolls()
    {

        // Builds the 200001 request from the current event id, the device's ANDROID_ID and the
        // event language, then starts the load.
        List<ParcelableNameValuePair> nameValuePairs = new ArrayList<ParcelableNameValuePair>();
        nameValuePairs.add(new ParcelableNameValuePair("eventid", Event.getInstance().getEventId()));
        // ANDROID_ID comes from Settings.Secure and is sent to the server as the udid parameter.
        String udid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        nameValuePairs.add(new ParcelableNameValuePair("udid", udid));
        nameValuePairs.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(context, Event.getInstance().getEventId())));

        //Creating the requst object
        VotingRequestObject requestObject = new VotingRequestObject(nameValuePairs, true);

        //Creating a bundle to hold requestobject and operation id
        AsyncInputOperations operations = new AsyncInputOperations(200001, requestObject);
        // The operation id 200001 also serves as the loader id, which onLoadFinished checks.
        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", operations);

        // initLoader would keep an existing loader and ignore the new bundle, so an existing
        // loader is restarted to pick up fresh parameters. forceLoad then starts the load right
        // away.
        if (activity.getSupportLoaderManager().getLoader(200001)!=null) {
            activity.getSupportLoaderManager().restartLoader(200001, bundle, this).forceLoad();
        }
        else {
            activity.getSupportLoaderManager().initLoader(200001, bundle, this).forceLoad();
        }
    }

    /**
     * Only loader 200001 is handled. Its result counts as success when the status is "200" or
     * "dbsuccess", ignoring case. Any other status, an error or a null result does nothing, so the
     * fragment is not told about failures.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object o) {
        if (loader.getId() == 200001) {
            if(o !=null){
                VotingResponseObject responseObject = (VotingResponseObject) o;
                if (responseObject != null && responseObject.getStatus() != null)
                {
                    if (responseObject.getStatus().equalsIgnoreCase("200") || responseObject.getStatus().equalsIgnoreCase("dbsuccess")) {
                        // The data is cast without checking, which relies on both 200001 sources
                        // putting a list of PollObject into the response.
                        polls = (List<PollObject>) responseObject.getData();

                        // PollsFragment receives the loader and the result itself, while
                        // ActivityFeedFragment and SessionDetailFragment are only asked to
                        // refresh. Any other fragment type gets no notice.
                        if (fragment instanceof PollsFragment) {
                            ((PollsFragment) fragment).onLoadFinished(loader, o);
                        }
                        else if (fragment instanceof ActivityFeedFragment) {
                            ((ActivityFeedFragment) fragment).refreshFeed();
                        }
                        else if (fragment instanceof SessionDetailFragment) {
                            ((SessionDetailFragment) fragment).refreshPolls();
                        }
                    }
                }
            }
        }
    }

    /**
     * No data from the loader is held beyond the polls list, so nothing is released here.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
