/*
 * Carries the outcome of a voting operation between components as a Parcelable: its status, error
 * text, payload and the request that produced it. The payload is untyped, and getPolls reads it as
 * a list of polls.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** What a voting operation gives back: the backend's status ("200", or "dbsuccess"/"dberror" from the database), its data or error, and the request. */
public class VotingResponseObject implements Parcelable {

    public static final Parcelable.Creator<VotingResponseObject> CREATOR = new VotingResponseObjectCreator();

    private String status;
    private String error;
    private Object data;
    private VotingRequestObject request;

    public VotingResponseObject() {
    }

    VotingResponseObject(Parcel in) {
        status = in.readString();
        error = in.readString();
        // readValue needs this class loader to find app classes, such as PollObject, inside the
        // payload. The read order must match writeToParcel.
        data = in.readValue(VotingResponseObject.class.getClassLoader());
        request = in.readParcelable(VotingRequestObject.class.getClassLoader());
    }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public VotingRequestObject getRequest() { return request; }
    public void setRequest(VotingRequestObject request) { this.request = request; }

    @SuppressWarnings("unchecked")
    public List<PollObject> getPolls() {
        return (List<PollObject>) data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(error);
        dest.writeValue(data);
        dest.writeParcelable(request, flags);
    }
}
