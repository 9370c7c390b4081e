package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes values into request parcels. */
public final class ParcelHelper {
    /** Read by callers so that this class is set up before they write. */
    public static int flag;

    private ParcelHelper() {
    }

    /** A null value is written as 0, any other as 1 and then the value. */
    public static void writeValue(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
