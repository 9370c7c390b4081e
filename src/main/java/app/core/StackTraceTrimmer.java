package app.core;

/** Shortens a stack trace before it is stored. */
public interface StackTraceTrimmer {
    StackTraceElement[] trimStackTrace(StackTraceElement[] frames);
}
