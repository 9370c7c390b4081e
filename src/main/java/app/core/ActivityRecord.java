/*
 * Captures an activity's hash, class name and launch intent as a parcelable value. fromActivity
 * builds one from a live activity. Equality compares all three fields, while hashing uses only the
 * hash. writeToParcel writes numbered fields, and ParcelCreator has to read them back.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ActivityRecord extends ParcelableBase {
    /**
     * Reading is delegated to ParcelCreator, so any change to the fields written below must be
     * matched there.
     */
    public static final Parcelable.Creator<ActivityRecord> CREATOR = new ParcelCreator(17);
    public final int activityHash;
    public final String activityName;
    public final Intent intent;

    public ActivityRecord(int activityHash, String activityName, Intent intent) {
        this.activityHash = activityHash;
        this.activityName = activityName;
        this.intent = intent;
    }

    public static ActivityRecord fromActivity(Activity activity) {
        // getCanonicalName returns null for anonymous and local classes, so activityName may be
        // null; equals copes with that through Objects.equals.
        return new ActivityRecord(activity.hashCode(), activity.getClass().getCanonicalName(), activity.getIntent());
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ActivityRecord) {
            ActivityRecord activityRecord = (ActivityRecord) obj;
            return activityRecord.activityHash == this.activityHash && Objects.equals(this.activityName, activityRecord.activityName) && Objects.equals(this.intent, activityRecord.intent);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // This is consistent with equals, because equal records always share activityHash; records
        // with the same hash that differ elsewhere simply collide.
        return this.activityHash;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        // Field 1 gets a hand-written header of size 4 because the int is written raw straight
        // after it.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.activityHash);
        ParcelWriter.writeString(parcel, 2, this.activityName);
        ParcelWriter.writeParcelable(parcel, 3, this.intent, i);
        // Closes the block opened by beginHeader, using the position that call returned.
        ParcelWriter.endHeader(parcel, beginHeader);
    }
}
