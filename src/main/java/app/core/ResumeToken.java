package app.core;

/** Proof that a resume was claimed: hand it to completeResume. */
public final class ResumeToken {
    public static final ResumeToken RESUMED = new ResumeToken();

    private ResumeToken() {
    }
}
