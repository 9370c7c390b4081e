package app.core;

/** Turns crash reports into their JSON form and back. */
public final class ReportJsonTransform {
}
