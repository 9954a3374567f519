/*
 * Parcelable creator that rebuilds a PollQuestionObject through its Parcel constructor, which
 * reads fields in their written order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class PollQuestionObjectCreator implements Parcelable.Creator<PollQuestionObject> {
    @Override // android.os.Parcelable.Creator
    public PollQuestionObject createFromParcel(Parcel parcel) {
        return new PollQuestionObject(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public PollQuestionObject[] newArray(int i) {
        // The array has size i, with every element null.
        return new PollQuestionObject[i];
    }
}
