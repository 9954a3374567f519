/*
 * Parcelable creator that rebuilds a VotingResponseObject through its Parcel constructor, reading
 * fields in their written order.
 */
package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

final class VotingResponseObjectCreator implements Parcelable.Creator<VotingResponseObject> {
	@Override // android.os.Parcelable.Creator
	public VotingResponseObject createFromParcel(Parcel parcel) {
		return new VotingResponseObject(parcel);
	}

	@Override // android.os.Parcelable.Creator
	public VotingResponseObject[] newArray(int i) {
		// The array has size i, with every element null.
		return new VotingResponseObject[i];
	}
}
