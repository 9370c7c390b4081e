/*
 * Base for database actions that target SupportSQLiteDatabase, passing no bound receiver and a
 * final 0 to the parent constructor.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.CallableReference;

public abstract class SupportDatabaseAction extends DatabaseAction {
    public SupportDatabaseAction(String action, String sqlDelightPackageName) {
        super(CallableReference.NO_RECEIVER, SupportSQLiteDatabase.class, action, sqlDelightPackageName, 0);
    }
}
