/*
 * Holds one voting poll as strings. Gson fills it from the JSON keys given in the @SerializedName
 * annotations, or listFromCursor fills it row by row from a database cursor. It is carried between
 * Android components as a Parcelable. Most getters come in pairs: one returns the stored value as
 * it is, possibly null, and its partner swaps a missing value for a default ("0", "" or an
 * all-zero date-time string), so screens can read either form. writeToParcel writes every field,
 * with the participant list last, in one fixed sequence.
 */
package com.melvovio.app.modules.voting;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A voting poll as voting/listpolls and voting/getpoll return it (row of votingpolls). */
public class PollObject implements Parcelable {

    /**
     * Android looks this static field up by name when it rebuilds a PollObject from a Parcel, so
     * it has to stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PollObject> CREATOR = new PollObjectCreator();

    @SerializedName("id")
    String id;
    @SerializedName("eventid")
    String eventId;
    @SerializedName("sessionid")
    String sessionId;
    @SerializedName("name")
    String title;
    String description;
    String type;
    @SerializedName("charttype")
    String chartType;
    /**
     * The "isactive" value: getIsActive returns it raw, and getActive turns null or empty into
     * "0".
     */
    @SerializedName("isactive")
    String status;
    @SerializedName("scheduledfromtimestamp")
    String startTime;
    @SerializedName("scheduledtotimestamp")
    String endTime;
    String duration;
    @SerializedName("sortorder")
    String order;
    @SerializedName("visible")
    String visible;
    String anonymous;
    /**
     * The "allowmultiplesubmission" value, returned raw by getAllowMultipleSubmission and with the
     * "0" default by getVotingEnabled.
     */
    @SerializedName("allowmultiplesubmission")
    String multipleChoice;
    @SerializedName("showresultsinapp")
    String showResults;
    String speakerId;
    String imageUrl;
    String language;
    @SerializedName("timestampcreated")
    String createdAt;
    String updatedAt;
    String externalId;
    @SerializedName("isdeleted")
    String deleted;

    @SerializedName("launcherid")
    String launcherId;
    @SerializedName("displayparticipants")
    String displayParticipants;
    @SerializedName("votingpollpermission")
    String votingPollPermission;
    @SerializedName("showinpolloverviewinapp")
    String showInPollOverviewInApp;
    @SerializedName("showinactivityfeed")
    String showInActivityFeed;
    @SerializedName("confirmationtext")
    String confirmationText;
    @SerializedName("pollcount")
    String pollCount;
    @SerializedName("isvotesubmitted")
    String isVoteSubmitted;
    /**
     * Starts as an empty list, so a poll built without participant data still has one.
     * listFromCursor replaces it per row, and getParticipants guards against it being null.
     */
    @SerializedName("participants")
    List<Participant> participants = new ArrayList<>();

    /** The polls of the rows of votingpolls (with their stored participants). */
    public List<PollObject> listFromCursor(Cursor cursor) {
        // The list is returned even when the cursor is null or has no rows, so callers get an
        // empty list rather than null.
        List<PollObject> polls = new ArrayList<>();
        // moveToNext starts from the cursor's current position. A fresh cursor sits before the
        // first row, so every row is read, while rows the caller already passed are skipped. The
        // cursor is not closed here.
        while (cursor != null && cursor.moveToNext()) {
            PollObject poll = new PollObject();
            poll.id = column(cursor, "id");
            poll.eventId = column(cursor, "eventid");
            poll.launcherId = column(cursor, "launcherid");
            poll.sessionId = column(cursor, "sessionid");
            poll.title = column(cursor, "name");
            poll.status = column(cursor, "isactive");
            poll.visible = column(cursor, "visible");
            poll.displayParticipants = column(cursor, "displayparticipants");
            poll.votingPollPermission = column(cursor, "votingpollpermission");
            poll.chartType = column(cursor, "charttype");
            poll.startTime = column(cursor, "scheduledfromtimestamp");
            poll.endTime = column(cursor, "scheduledtotimestamp");
            poll.showInPollOverviewInApp = column(cursor, "showinpolloverviewinapp");
            poll.showResults = column(cursor, "showresultsinapp");
            poll.showInActivityFeed = column(cursor, "showinactivityfeed");
            poll.multipleChoice = column(cursor, "allowmultiplesubmission");
            poll.confirmationText = column(cursor, "confirmationtext");
            poll.createdAt = column(cursor, "timestampcreated");
            poll.order = column(cursor, "sortorder");
            poll.deleted = column(cursor, "isdeleted");
            poll.pollCount = column(cursor, "pollcount");
            poll.isVoteSubmitted = column(cursor, "isvotesubmitted");
            // Participants are fetched separately for each poll by its id, with one listOfPoll
            // call per row.
            poll.participants = Participant.listOfPoll(poll.id);
            polls.add(poll);
        }
        return polls;
    }

    /**
     * getColumnIndex gives -1 for a column the query did not select. That case yields null instead
     * of an exception, so a narrower query just leaves the matching fields null.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Unlike orEmpty, an empty string also gets the default: null gives "0", "" gives "0", and "1"
     * stays "1".
     */
    private static String orZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }

    public String getId() { return id; }
    public String getEventId() { return eventId; }
    public String getLauncherId() { return launcherId; }
    public String getSessionId() { return sessionId; }
    public String getName() { return title; }
    public String getTitle() { return title; }
    public String getIsActive() { return status; }
    public String getActive() { return orZero(status); }
    public String getVisible() { return visible; }
    public String getDisplayParticipants() { return displayParticipants; }
    public String getShowParticipants() { return orZero(displayParticipants); }
    public String getVotingPollPermission() { return votingPollPermission; }
    public String getChartType() { return chartType; }
    public String getDisplayType() { return orEmpty(chartType); }
    public String getScheduledFromTimestamp() { return startTime; }
    /**
     * A null or empty start time gives the all-zero date-time string; any other value passes
     * through unchanged, whatever its format.
     */
    public String getStartDate() { return startTime == null || startTime.isEmpty() ? "0000-00-00 00:00:00" : startTime; }
    public String getScheduledToTimestamp() { return endTime; }
    public String getEndDate() { return endTime == null || endTime.isEmpty() ? "0000-00-00 00:00:00" : endTime; }
    public String getShowInPollOverviewInApp() { return showInPollOverviewInApp; }
    public String getPublished() { return orZero(showInPollOverviewInApp); }
    public String getShowResultsInApp() { return showResults; }
    public String getShowResult() { return orZero(showResults); }
    public String getShowInActivityFeed() { return showInActivityFeed; }
    public String getAllowMultipleSubmission() { return multipleChoice; }
    public String getVotingEnabled() { return orZero(multipleChoice); }
    public String getConfirmationText() { return confirmationText; }
    public String getFinalMessage() { return confirmationText; }
    public String getTimestampCreated() { return createdAt; }
    public String getSortOrder() { return order; }
    public String getIsDeleted() { return deleted; }
    public String getPollCount() { return pollCount; }
    public String getParticipantCount() { return orZero(pollCount); }
    public String getIsVoteSubmitted() { return isVoteSubmitted; }
    public String getParticipated() { return orZero(isVoteSubmitted); }
    /**
     * The fresh list returned for a null field is not stored, so adding to it leaves the poll
     * unchanged.
     */
    public List<Participant> getParticipants() { return participants == null ? new ArrayList<Participant>() : participants; }

    @Override
    public int describeContents() {
        return 0;
    }

    /** In the order {@link PollObjectCreator} reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields are written as null and come
        // back as null.
        dest.writeValue(id);
        dest.writeValue(eventId);
        dest.writeValue(sessionId);
        dest.writeValue(title);
        dest.writeValue(description);
        dest.writeValue(type);
        dest.writeValue(chartType);
        dest.writeValue(status);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(duration);
        dest.writeValue(order);
        dest.writeValue(visible);
        dest.writeValue(anonymous);
        dest.writeValue(multipleChoice);
        dest.writeValue(showResults);
        dest.writeValue(speakerId);
        dest.writeValue(imageUrl);
        dest.writeValue(language);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(externalId);
        dest.writeValue(deleted);
        dest.writeValue(launcherId);
        dest.writeValue(displayParticipants);
        dest.writeValue(votingPollPermission);
        dest.writeValue(showInPollOverviewInApp);
        dest.writeValue(showInActivityFeed);
        dest.writeValue(confirmationText);
        dest.writeValue(pollCount);
        dest.writeValue(isVoteSubmitted);
        // getParticipants keeps a null list from being written here. writeList sends each element
        // through writeValue, so elements must be of a type a Parcel can write.
        dest.writeList(getParticipants());
    }
}
