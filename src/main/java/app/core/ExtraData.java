package app.core;

import android.os.Parcelable;

/** Extra data that a credential carries. */
public interface ExtraData extends Parcelable {
}
