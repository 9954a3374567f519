/*
 * Holds a request parameter's name and value for use as an Apache NameValuePair, and writes both
 * as strings into a Parcel so that it can be placed in a Bundle. The Parcel constructor and
 * CREATOR rebuild it by reading the two strings in the order writeToParcel wrote them.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * A request parameter that can travel in a Bundle (a loader's arguments).
 */
public class ParcelableNameValuePair implements NameValuePair, Parcelable {

    private final String name;
    private final String value;

    public ParcelableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    protected ParcelableNameValuePair(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name first, then value: the Parcel constructor reads them in this order.
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<ParcelableNameValuePair> CREATOR = new Creator<ParcelableNameValuePair>() {
        @Override
        public ParcelableNameValuePair createFromParcel(Parcel in) {
            return new ParcelableNameValuePair(in);
        }

        @Override
        public ParcelableNameValuePair[] newArray(int size) {
            return new ParcelableNameValuePair[size];
        }
    };
}
