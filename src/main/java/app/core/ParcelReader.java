package app.core;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads values from reply and callback parcels, as {@link ParcelHelper} writes them. */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** A leading 0 is a null value; any other int is followed by the value. */
    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Rejects a parcel that holds more than its reader took. */
    public static void checkFullyRead(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
