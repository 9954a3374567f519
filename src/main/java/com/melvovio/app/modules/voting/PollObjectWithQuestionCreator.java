/*
 * Parcelable creator that rebuilds a PollObjectWithQuestion through its Parcel constructor. That
 * constructor must read the fields in the order they were written.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class PollObjectWithQuestionCreator implements Parcelable.Creator<PollObjectWithQuestion> {
    @Override // android.os.Parcelable.Creator
    public PollObjectWithQuestion createFromParcel(Parcel parcel) {
        return new PollObjectWithQuestion(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public PollObjectWithQuestion[] newArray(int i) {
        // The array has size i, with every element null.
        return new PollObjectWithQuestion[i];
    }
}
