package app.core;

/** A factory of kind that makes its part from the context and its context's parts. */
public final class LinkedFactory {
    public final int kind;
    public final SharedHolder context;
    public final Provider2 parts;
    public final boolean flag;

    public LinkedFactory(int kind, SharedHolder context, Provider2 parts, boolean flag) {
        this.kind = kind;
        this.context = context;
        this.parts = parts;
        this.flag = flag;
    }
}
