/*
 * Wraps an Intent so it can be written to a Parcel as field 1 of a header-framed block; CREATOR
 * comes from ParcelCreator(9).
 */
package app.core;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class IntentParcelable extends ParcelableBase {
    @NonNull
    public static final Parcelable.Creator<IntentParcelable> CREATOR = new ParcelCreator(9);
    public final Intent intent;

    public IntentParcelable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value beginHeader returns must be passed to endHeader, which closes the block around
        // the fields written between the two calls.
        int header = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeParcelable(dest, 1, this.intent, flags);
        ParcelWriter.endHeader(dest, header);
    }
}
