package app.core;

/** Whether measurement runs, and whether data collection is on. */
public final class MeasurementSettings extends ScionComponent {
    public boolean measurementEnabled = true;
    public boolean collectionEnabled = true;

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }
}
