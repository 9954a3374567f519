/*
 * Rebuilds a PollObject from an Android Parcel for the Parcelable framework. createFromParcel
 * starts from an empty instance, fills its string fields one after another from the parcel, then
 * reads a list with the Participant class loader. newArray supplies typed arrays of the requested
 * length.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class PollObjectCreator implements Parcelable.Creator<PollObject> {
    @Override
    public PollObject createFromParcel(Parcel in) {
        // Fields are assigned directly after the no-argument constructor, so each one must be
        // accessible from this package.
        PollObject instance =  new PollObject();
        // Parcel values come back strictly in sequence. The order of these reads must therefore
        // match the order in which the fields were written, or values land in the wrong fields
        // with no error. readValue returns null where null was written. A non-String value makes
        // the cast throw ClassCastException.
        instance.id = (String) in.readValue(String.class.getClassLoader());
        instance.eventId = (String) in.readValue(String.class.getClassLoader());
        instance.sessionId = (String) in.readValue(String.class.getClassLoader());
        instance.title = (String) in.readValue(String.class.getClassLoader());
        instance.description = (String) in.readValue(String.class.getClassLoader());
        instance.type = (String) in.readValue(String.class.getClassLoader());
        instance.chartType = (String) in.readValue(String.class.getClassLoader());
        instance.status = (String) in.readValue(String.class.getClassLoader());
        instance.startTime = (String) in.readValue(String.class.getClassLoader());
        instance.endTime = (String) in.readValue(String.class.getClassLoader());
        instance.duration = (String) in.readValue(String.class.getClassLoader());
        instance.order = (String) in.readValue(String.class.getClassLoader());
        instance.visible = (String) in.readValue(String.class.getClassLoader());
        instance.anonymous = (String) in.readValue(String.class.getClassLoader());
        instance.multipleChoice = (String) in.readValue(String.class.getClassLoader());
        instance.showResults = (String) in.readValue(String.class.getClassLoader());
        instance.speakerId = (String) in.readValue(String.class.getClassLoader());
        instance.imageUrl = (String) in.readValue(String.class.getClassLoader());
        instance.language = (String) in.readValue(String.class.getClassLoader());
        instance.createdAt = (String) in.readValue(String.class.getClassLoader());
        instance.updatedAt = (String) in.readValue(String.class.getClassLoader());
        instance.externalId = (String) in.readValue(String.class.getClassLoader());
        instance.deleted = (String) in.readValue(String.class.getClassLoader());
        instance.launcherId = (String) in.readValue(String.class.getClassLoader());
        instance.displayParticipants = (String) in.readValue(String.class.getClassLoader());
        instance.votingPollPermission = (String) in.readValue(String.class.getClassLoader());
        instance.showInPollOverviewInApp = (String) in.readValue(String.class.getClassLoader());
        instance.showInActivityFeed = (String) in.readValue(String.class.getClassLoader());
        instance.confirmationText = (String) in.readValue(String.class.getClassLoader());
        instance.pollCount = (String) in.readValue(String.class.getClassLoader());
        instance.isVoteSubmitted = (String) in.readValue(String.class.getClassLoader());

        in.readArrayList(Participant.class.getClassLoader());
        return instance;
    }

    @Override
    public PollObject[] newArray(int size) {
        // Every slot of the returned array starts as null. The framework fills the slots when it
        // reads a typed array of PollObject, and a size of zero gives an empty array.
        return new PollObject[size];
    }

}
