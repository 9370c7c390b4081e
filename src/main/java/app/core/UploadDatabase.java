package app.core;

import android.database.sqlite.SQLiteDatabase;

/** The measurement upload store (library leftover); owner is the TriggerStore it belongs to. */
public final class UploadDatabase extends UploadComponent {
    public Object owner;
    private SQLiteDatabase database;

    public UploadDatabase(UploadController controller) {
        super(controller);
    }

    public void prepare() {
        checkInitialized();
    }

    public boolean isDatabaseAvailable() {
        return database != null && database.isOpen();
    }

    public SQLiteDatabase database() {
        return database;
    }
}
