package app.core;

/**
 * Adding constants before the existing ones shifts their ordinal values.
 */
public enum AppSource {
  /** Unknown app source. */
  UNKNOWN,

  /** App is Android Firebase app. */
  ANDROID_FIREBASE;

  AppSource() {}
}
