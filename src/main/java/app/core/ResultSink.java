package app.core;

import com.google.android.gms.common.api.Status;

/** Takes the failed status of a call that could not run. */
public interface ResultSink {
    void setFailure(Status status);
}
