/*
 * Stand-in for the LitePal ORM library (org.litepal) that the app was built against: only what
 * the app calls, written from its callers, over android.database.sqlite.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's database. initialize must run before any model is saved or queried.
 */
public class LitePal {
    private static final String DATABASE_NAME = "litepal.db";
    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The open database, opened on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }
}
