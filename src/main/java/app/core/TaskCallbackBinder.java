/*
 * Receives a status callback over Binder and uses it to end a TaskCompletion: a successful status
 * sets a null result, and anything else sets an ApiException.
 */
package app.core;

import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** The callback a remote call hands the service: its answer's status completes the task. */
public final class TaskCallbackBinder extends BinderStub {
    public final TaskCompletion completion;

    public TaskCallbackBinder(TaskCompletion completion) {
        super("com.google.android.gms.common.api.internal.IStatusCallback");
        this.completion = completion;
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        // Only transaction code 1 carries a status; any other code returns false as not handled.
        if (code != 1) {
            return false;
        }
        // A leading int of 0 means no status follows, and the task then fails with the
        // internal-error status.
        Status status = data.readInt() == 0 ? null : Status.CREATOR.createFromParcel(data);
        if (status != null && status.isSuccess()) {
            completion.setResult(null);
        } else {
            completion.setException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
        }
        return true;
    }
}
