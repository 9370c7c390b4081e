package app.core;

import kotlin.jvm.internal.CallableReference;

/** A Kotlin reference to a method of a database class, by name and signature. */
public abstract class DatabaseAction extends CallableReference {
    public DatabaseAction(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }
}
