package app.core;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SupportDatabaseAction extends DatabaseAction {
    public SupportDatabaseAction(String action, String sqlDelightPackageName) {
        super(CallableRef.NO_RECEIVER, SupportSQLiteDatabase.class, action, sqlDelightPackageName, 0);
    }
}
