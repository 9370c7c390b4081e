package app.core;

import com.google.android.gms.tasks.OnFailureListener;

/** Hears that a task failed (Play services' own failure listener). */
public interface FailureListener extends OnFailureListener {
}
