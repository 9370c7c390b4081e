package app.core;

import kotlin.jvm.internal.Lambda;

/** Base of a Kotlin lambda class of the given arity. */
public abstract class LambdaBase extends Lambda {
    public LambdaBase(int arity) {
        super(arity);
    }
}
