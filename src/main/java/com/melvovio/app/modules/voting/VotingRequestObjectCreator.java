/*
 * Parcelable creator that rebuilds a VotingRequestObject through its Parcel constructor, which
 * reads fields in their written order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class VotingRequestObjectCreator implements Parcelable.Creator<VotingRequestObject> {
    @Override // android.os.Parcelable.Creator
    public VotingRequestObject createFromParcel(Parcel parcel) {
        return new VotingRequestObject(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public VotingRequestObject[] newArray(int i) {
        // The array has size i, with every element null.
        return new VotingRequestObject[i];
    }
}
