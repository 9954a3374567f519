/*
 * Wraps the name-value parameters of one voting API call, together with whether the call may use
 * the cache, so the request can be passed along as a Parcelable.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** The parameters of a voting request, carried to the loader in its {@link com.melvovio.app.utils.network.AsyncInputOperations}. */
public class VotingRequestObject implements Parcelable {

    public static final Parcelable.Creator<VotingRequestObject> CREATOR = new VotingRequestObjectCreator();

    private List<ParcelableNameValuePair> parameters = new ArrayList<>();
    private boolean useCache;

    public VotingRequestObject(List<ParcelableNameValuePair> parameters, boolean useCache) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        this.parameters = parameters;
        this.useCache = useCache;
    }

    /**
     * Reads the parameters and then the flag, the same order writeToParcel writes them. The list
     * exists from its initializer, so readTypedList has a list to fill.
     */
    VotingRequestObject(Parcel in) {
        in.readTypedList(parameters, ParcelableNameValuePair.CREATOR);
        useCache = in.readByte() != 0;
    }

    public List<ParcelableNameValuePair> getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(parameters);
        // The boolean goes out as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (useCache ? 1 : 0));
    }
}
