/*
 * Pairs one poll with its question list as Gson parses the voting/getpoll answer. It carries both
 * through a Parcel by nesting the poll's own Parcelable form and the questions' own Parcelable
 * forms.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The answer of voting/getpoll: the poll and its questions. */
public class PollObjectWithQuestion implements Parcelable {

    public static final Parcelable.Creator<PollObjectWithQuestion> CREATOR = new PollObjectWithQuestionCreator();

    @SerializedName("poll")
    private PollObject poll;
    @SerializedName("questions")
    private List<PollQuestionObject> questions = new ArrayList<>();

    public PollObjectWithQuestion() {
    }

    PollObjectWithQuestion(Parcel in) {
        poll = in.readParcelable(PollObject.class.getClassLoader());
        // Reads into the list the field initializer created, which runs before this body. The
        // order, poll first and then questions, must match writeToParcel.
        in.readTypedList(questions, PollQuestionObject.CREATOR);
    }

    public PollObject getPoll() { return poll; }
    public List<PollQuestionObject> getQuestions() { return questions; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(poll, flags);
        dest.writeTypedList(questions);
    }
}
