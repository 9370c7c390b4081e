package app.core;

/** The request a parcel call sends. */
public abstract class ParcelRequest extends ParcelableBase {
}
