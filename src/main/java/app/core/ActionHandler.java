package app.core;

/**
 * Hears an analytics setting event (TaskRunner 1 hands it on).
 */
public interface ActionHandler {
    void onEvent(ActionEvent event);

    default void handle(ActionEvent event) {
        onEvent(event);
    }
}
