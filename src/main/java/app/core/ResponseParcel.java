package app.core;

/** A safe-parcelable response of a Play services call. */
public abstract class ResponseParcel extends ParcelableBase {
}
