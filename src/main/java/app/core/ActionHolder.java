package app.core;

import android.content.Context;

/** The owner and context of a notification clean-up (library leftover). */
public final class ActionHolder {
    public ActionOwner owner;
    public Context context;
}
