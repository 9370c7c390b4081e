package app.core;

/** A reference to a function that takes {@code arity} arguments. */
public abstract class FunctionRef extends ReferenceBase {
    public final int arity;

    protected FunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
        this.arity = arity;
    }
}
