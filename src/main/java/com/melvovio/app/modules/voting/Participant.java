/*
 * Represents a poll participant, filled either by Gson from JSON keys or from the local
 * participants table through listOfPoll, and passed between screens as a Parcelable. Its five
 * strings are written and read in one fixed order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/** One who took part in a poll (row of participants). */
public class Participant implements Parcelable {

    @SerializedName("participantid")
    private String participantId;
    @SerializedName("name")
    private String name;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("imageurl")
    private String imageUrl;

    public Participant() {
    }

    /**
     * Reads in the same order writeToParcel writes; a mismatch would shift every later field.
     */
    Participant(Parcel in) {
        participantId = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        imageUrl = in.readString();
    }

    /** The stored participants of a poll. */
    static List<Participant> listOfPoll(String pollId) {
        // Starts empty and grows by one Participant for each row that getRows returns for the poll
        // id.
        List<Participant> participants = new ArrayList<>();
        // Each matching row gives its participant id, name, first name and image URL.
        for (DbRow row : DatabaseHelper.getRows("participants", "votingpollid", pollId)) {
            Participant participant = new Participant();
            participant.participantId = row.getValue("participantid");
            participant.name = row.getValue("name");
            participant.firstName = row.getValue("firstname");
            participant.imageUrl = row.getValue("imageurl");
            participants.add(participant);
        }
        return participants;
    }

    public String getParticipantId() { return participantId; }
    public String getName() { return name; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getImageUrl() { return imageUrl; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(participantId);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageUrl);
    }

    /**
     * Android finds this static CREATOR by name when rebuilding Participants from a parcel.
     */
    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
