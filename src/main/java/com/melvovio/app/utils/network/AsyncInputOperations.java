/*
 * Carries one background operation's id, request object and optional query, and flattens them into
 * a Parcel so they can travel in a Bundle. The Parcel constructor reads the fields back in the
 * same order that writeToParcel writes them, and CREATOR builds instances through that
 * constructor.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One background operation for an AsyncInputLoader: its id (which work), its request object and an
 * optional database query (the cached data served without a connection).
 */
public class AsyncInputOperations implements Parcelable {

    private final int operationId;
    private final Parcelable requestObject;
    /**
     * Not final, because it is set after construction; it stays null until setQuery is called.
     */
    private String query;

    public AsyncInputOperations(int operationId, Parcelable requestObject) {
        this.operationId = operationId;
        this.requestObject = requestObject;
    }

    protected AsyncInputOperations(Parcel in) {
        operationId = in.readInt();
        // The request object's class is resolved through this class's class loader.
        requestObject = in.readParcelable(AsyncInputOperations.class.getClassLoader());
        query = in.readString();
    }

    public int getOperationId() {
        return operationId;
    }

    public Object getRequestObject() {
        return requestObject;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (int, parcelable, string) must match the Parcel constructor; reordering
        // one side corrupts what is read back.
        dest.writeInt(operationId);
        dest.writeParcelable(requestObject, flags);
        dest.writeString(query);
    }

    public static final Creator<AsyncInputOperations> CREATOR = new Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel in) {
            return new AsyncInputOperations(in);
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };
}
