package app.core;

/** Keeps the screen now shown, which events are tagged with. */
public final class EventRouter extends ScionComponent {
    public ScreenRecord currentScreen;

    /** The screen now shown; none while data collection is off. */
    public ScreenRecord getCurrentScreen(boolean collectionDisabled) {
        return collectionDisabled ? null : currentScreen;
    }
}
