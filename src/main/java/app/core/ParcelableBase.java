package app.core;

import android.os.Parcelable;

/** Base of the safe-parcelable classes: they write their fields through {@link ParcelWriter}. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
