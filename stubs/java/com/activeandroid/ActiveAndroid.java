// Stands in for ActiveAndroid's ActiveAndroid class (com.activeandroid, not served): opens the
// database the Configuration names, creates the model tables, runs the transaction calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    private static Configuration config;
    private static SQLiteDatabase db;

    /**
     * This stub opens nothing and replaces the configuration on every call; ActiveAndroid opens
     * the database here and ignores repeat calls.
     */
    public static synchronized void initialize(Configuration configuration) {
        if (db != null && db.isOpen()) db.close();
        db = null;
        config = configuration;
    }

    /**
     * Opens the database again, with its tables, when it is closed or its file has been deleted
     * (Context.deleteDatabase), so the app keeps working after the file is dropped.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (db == null || !db.isOpen() || !config.context.getDatabasePath(config.databaseName).exists()) {
            if (db != null && db.isOpen()) db.close();
            db = config.context.openOrCreateDatabase(config.databaseName, Context.MODE_PRIVATE, null);
            for (Class<? extends Model> type : config.modelClasses) {
                db.execSQL(TableInfo.of(type).createSql());
            }
        }
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
