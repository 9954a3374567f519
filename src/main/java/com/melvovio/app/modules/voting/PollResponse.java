/*
 * Carries a response code, a message and a list of polls across a Parcel. PollResponseCreator
 * rebuilds it from the values in the order writeToParcel writes them.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A list of polls with the backend's code and message. */
public class PollResponse implements Parcelable {

    public static final Parcelable.Creator<PollResponse> CREATOR = new PollResponseCreator();

    Integer code;
    String message;
    List<PollObject> items = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts a null code or message.
        dest.writeValue(code);
        dest.writeValue(message);
        dest.writeList(items);
    }
}
