package app.core;

/** A subscription known by a phone number. */
public interface NumberProvider {
    String getNumber();
}
