package app.core;

/** A service's context: its files folder and the parts it works with. */
public final class ServiceContext {
    public Object filesDir;
    public final Object[] parts;
    public final int kind;

    public ServiceContext(Object context, Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.parts = new Object[] {context, first, second, third, fourth, fifth, sixth};
        this.kind = kind;
    }
}
