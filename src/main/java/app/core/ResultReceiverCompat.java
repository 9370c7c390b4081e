package app.core;

import android.os.Bundle;

/** Takes the results that a {@link ResultStub} receives. */
public interface ResultReceiverCompat {
    void dispatchResult(int resultCode, Bundle resultData);
}
