package app.core;

/**
 * An analytics setting event: whether data collection is now enabled.
 */
public final class ActionEvent {
    public final Data data;

    public ActionEvent(boolean enabled) {
        this.data = new Data(enabled);
    }

    public static final class Data {
        public final boolean enabled;

        Data(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
