/*
 * Carries an agenda request's name/value parameters, a cache flag and an optional session id
 * across an Android Parcel. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR connects the two for the platform.
 */
package com.melvovio.app.modules.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** The parameters of an agenda request (and the session a replacement adds), carried to {@link AgendaRequest}. */
public class AgendaRequestObject implements Parcelable {

    /**
     * Starts as an empty list so the parcel constructor's readTypedList has a list to fill. The
     * public constructor replaces it with the caller's list reference.
     */
    private List<ParcelableNameValuePair> parameters = new ArrayList<>();
    private boolean useCache;
    private String replaceSessionId;

    public AgendaRequestObject(List<ParcelableNameValuePair> parameters, boolean useCache) {
        this.parameters = parameters;
        this.useCache = useCache;
    }

    /**
     * Reads in exactly the write order: typed list, then a byte for useCache, then a string.
     * Reordering either side alone would misread every field after the change.
     */
    AgendaRequestObject(Parcel in) {
        in.readTypedList(parameters, ParcelableNameValuePair.CREATOR);
        useCache = in.readByte() != 0;
        replaceSessionId = in.readString();
    }

    public List<ParcelableNameValuePair> getParameters() {
        return parameters;
    }

    /**
     * Scans the pairs in order and returns the value of the first pair with that name. It returns
     * null when no pair matches, including on an empty list.
     */
    public String getParameter(String name) {
        for (ParcelableNameValuePair pair : parameters) {
            if (pair.getName().equals(name)) return pair.getValue();
        }
        return null;
    }

    public String getReplaceSessionId() {
        return replaceSessionId;
    }

    public void setReplaceSessionId(String replaceSessionId) {
        this.replaceSessionId = replaceSessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(parameters);
        // The boolean goes into the parcel as a single byte, 1 or 0. The reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (useCache ? 1 : 0));
        dest.writeString(replaceSessionId);
    }

    public static final Parcelable.Creator<AgendaRequestObject> CREATOR = new Parcelable.Creator<AgendaRequestObject>() {
        @Override
        public AgendaRequestObject createFromParcel(Parcel in) {
            return new AgendaRequestObject(in);
        }

        @Override
        public AgendaRequestObject[] newArray(int size) {
            return new AgendaRequestObject[size];
        }
    };
}
