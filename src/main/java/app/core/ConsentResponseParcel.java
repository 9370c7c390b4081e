package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the sign-in service to a consent request. Nothing reads its
 * fields, so it keeps none: its CREATOR reads the object and skips what it holds.
 */
public final class ConsentResponseParcel extends ResponseParcel {
    public static final Parcelable.Creator<ConsentResponseParcel> CREATOR = new ParcelCreator(23);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel, 20293));
    }
}
