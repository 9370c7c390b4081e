package app.core;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** Hears how a Play services task ends: success, failure or cancellation. */
public interface TaskListener extends OnSuccessListener, OnFailureListener, OnCanceledListener {
}
