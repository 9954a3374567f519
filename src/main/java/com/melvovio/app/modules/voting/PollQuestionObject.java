/*
 * Holds one poll question and its answer options. It is filled by Gson from the annotated JSON
 * keys or through the setters, and carried between screens as a Parcelable. Ids, counts and flags
 * are all Strings. Some values have two getters: one returns the raw value, the other substitutes
 * "0" for null.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A question of a poll (row of votingpollquestions) with its options. */
public class PollQuestionObject implements Parcelable {

    public static final Parcelable.Creator<PollQuestionObject> CREATOR = new PollQuestionObjectCreator();

    @SerializedName("id")
    private String id;
    @SerializedName("votingpollid")
    private String votingPollId;
    @SerializedName("name")
    private String name;
    @SerializedName("sortorder")
    private String sortOrder;
    @SerializedName("isdeleted")
    private String isDeleted;
    @SerializedName("isanswered")
    private String isAnswered;
    @SerializedName("questionvotecount")
    private String questionVoteCount;
    @SerializedName("options")
    private List<Option> options = new ArrayList<>();

    public PollQuestionObject() {
    }

    /**
     * Reads the seven strings and then the options in the same order writeToParcel writes them;
     * changing one side without the other shifts every later value. The options list already
     * exists from its initializer, so readTypedList has a list to fill.
     */
    PollQuestionObject(Parcel in) {
        id = in.readString();
        votingPollId = in.readString();
        name = in.readString();
        sortOrder = in.readString();
        isDeleted = in.readString();
        isAnswered = in.readString();
        questionVoteCount = in.readString();
        in.readTypedList(options, Option.CREATOR);
    }

    public String getId() { return id; }
    public String getQuestionId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVotingPollId() { return votingPollId; }
    public void setVotingPollId(String votingPollId) { this.votingPollId = votingPollId; }
    public String getName() { return name; }
    public String getQuestion() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSortOrder() { return sortOrder; }
    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
    public String getIsDeleted() { return isDeleted; }
    public void setIsDeleted(String isDeleted) { this.isDeleted = isDeleted; }
    /**
     * Only null becomes "0"; an empty string is returned as it is.
     */
    public String getIsAnswered() { return isAnswered == null ? "0" : isAnswered; }
    public void setIsAnswered(String isAnswered) { this.isAnswered = isAnswered; }
    public String getQuestionVoteCount() { return questionVoteCount; }
    /**
     * getQuestionVoteCount gives the raw value; getVoteCount gives the same value with null read
     * as "0".
     */
    public String getVoteCount() { return questionVoteCount == null ? "0" : questionVoteCount; }
    public void setQuestionVoteCount(String questionVoteCount) { this.questionVoteCount = questionVoteCount; }
    /**
     * A null list, which setOptions(null) can leave, comes back as a fresh empty list that is not
     * stored.
     */
    public List<Option> getOptions() { return options == null ? new ArrayList<Option>() : options; }
    public void setOptions(List<Option> options) { this.options = options; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(votingPollId);
        dest.writeString(name);
        dest.writeString(sortOrder);
        dest.writeString(isDeleted);
        dest.writeString(isAnswered);
        dest.writeString(questionVoteCount);
        // Going through getOptions keeps a null list away from writeTypedList, so the reader gets
        // a list, empty at worst.
        dest.writeTypedList(getOptions());
    }
}
