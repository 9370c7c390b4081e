package app.core;

/** The transport runtime's executor factory (ServiceHub kind 9: a single-thread executor). */
public final class DefaultFactory {
    public static final Provider2 INSTANCE = new ServiceHub(9, (byte) 0);

    private DefaultFactory() {
    }
}
