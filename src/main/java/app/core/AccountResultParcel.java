package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account result the sign-in service sends beside a connection result. Nothing reads its
 * fields, so it keeps none: its CREATOR reads the object and skips what it holds.
 */
public final class AccountResultParcel extends ResponseParcel {
    public static final Parcelable.Creator<AccountResultParcel> CREATOR = new ParcelCreator(22);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel, 20293));
    }
}
