/*
 * Holds one poll answer option as Gson fills it from JSON keys and carries it between screens as a
 * Parcelable, writing and reading its nine string fields in one fixed order. getType,
 * getPercentage and getPercent supply defaults for missing values, while the plain getters return
 * what was stored. getText is another name for getName, and the selected flag lives only in
 * memory.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** An answer option of a poll question (row of votingpollquestionoptions), with its result. */
public class Option implements Parcelable {

    /**
     * Every field, counts and sort order included, is kept as a String exactly as received.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("votingpollquestionid")
    private String votingPollQuestionId;
    @SerializedName("optiontype")
    private String optionType;
    @SerializedName("name")
    private String name;
    @SerializedName("imageurl")
    private String imageUrl;
    @SerializedName("color")
    private String color;
    @SerializedName("sortorder")
    private String sortOrder;
    @SerializedName("percentage")
    private String percentage;
    @SerializedName("answervotecount")
    private String answerVoteCount;
    /**
     * Transient keeps Gson from reading or writing it, and writeToParcel leaves it out, so an
     * Option rebuilt from a parcel starts unselected.
     */
    private transient boolean selected;

    public Option() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; parcel strings carry no names, so
     * swapping two reads would shift every later field.
     */
    Option(Parcel in) {
        id = in.readString();
        votingPollQuestionId = in.readString();
        optionType = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        color = in.readString();
        sortOrder = in.readString();
        percentage = in.readString();
        answerVoteCount = in.readString();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVotingPollQuestionId() { return votingPollQuestionId; }
    public void setVotingPollQuestionId(String votingPollQuestionId) { this.votingPollQuestionId = votingPollQuestionId; }
    public String getOptionType() { return optionType; }
    /**
     * A null type is reported as "text", while getOptionType still returns null.
     */
    public String getType() { return optionType == null ? "text" : optionType; }
    public void setOptionType(String optionType) { this.optionType = optionType; }
    public String getName() { return name; }
    public String getText() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getSortOrder() { return sortOrder; }
    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
    /**
     * A missing percentage reads as "0%" here and through getPercent.
     */
    public String getPercentage() { return percentage == null ? "0%" : percentage; }
    public String getPercent() { return getPercentage(); }
    public void setPercentage(String percentage) { this.percentage = percentage; }
    public String getAnswerVoteCount() { return answerVoteCount; }
    public void setAnswerVoteCount(String answerVoteCount) { this.answerVoteCount = answerVoteCount; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(votingPollQuestionId);
        dest.writeString(optionType);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(color);
        dest.writeString(sortOrder);
        dest.writeString(percentage);
        dest.writeString(answerVoteCount);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Options from a parcel.
     */
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
