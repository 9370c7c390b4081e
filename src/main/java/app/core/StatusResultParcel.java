/*
 * Parcelable value holding a status code, a ConnectionResult and a ResponseParcel, written as
 * numbered fields inside one object header.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

/**
 * Parcelable holding a status code, a connection status and a response.
 */
public final class StatusResultParcel extends ParcelableBase {
    public static final Parcelable.Creator<StatusResultParcel> CREATOR = new ParcelCreator(21);
    public final int statusCode;
    public final ConnectionResult result;
    public final ResponseParcel extra;

    public StatusResultParcel(int statusCode, ConnectionResult result, ResponseParcel extra) {
        this.statusCode = statusCode;
        this.result = result;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here is passed to finishObjectHeader, which completes the header
        // once all fields are written.
        int headerPosition = ParcelWriter.beginObjectHeader(parcel, 20293);
        // Field 1 is the status code, with a header declaring 4 bytes for the int written next.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(statusCode);
        ParcelWriter.writeParcelable(parcel, 2, result, flags);
        ParcelWriter.writeParcelable(parcel, 3, extra, flags);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
