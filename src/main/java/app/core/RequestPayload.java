package app.core;

/** The request a one-way call sends. */
public abstract class RequestPayload extends ParcelableBase {
}
