/*
 * Rebuilds a PollResponse from a Parcel, reading code, message, then items in that order, which
 * must match the order in which they were written.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class PollResponseCreator implements Parcelable.Creator<PollResponse> {

    @Override
    public PollResponse createFromParcel(Parcel in) {
        PollResponse dest = new PollResponse();
        dest.code = (Integer) in.readValue(int.class.getClassLoader());
        dest.message = (String) in.readValue(String.class.getClassLoader());
        // readList appends into the existing items list, so that list must be non-null.
        in.readList(dest.items, PollObject.class.getClassLoader());
        return dest;
    }

    @Override
    public PollResponse[] newArray(int size) {
        return new PollResponse[size];
    }
}
