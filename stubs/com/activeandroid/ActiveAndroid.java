// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (no registry serves ActiveAndroid):
// opens the app's SQLite database through android.database.sqlite and runs transactions on it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    /**
     * Model classes whose table is known to exist in the open database.
     */
    private static final Set<Class<?>> readyTables = Collections.synchronizedSet(new HashSet<Class<?>>());

    private ActiveAndroid() {
    }

    /**
     * Opens (creating or upgrading) the configured database. Tables of the configured model
     * classes are created on creation and upgrade. Before a model class is first saved or queried
     * its table is created if missing and given the columns the class gained.
     */
    public static synchronized void initialize(final Configuration configuration) {
        dispose();
        helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : configuration.getModelClasses()) {
                    TableInfo.get(type).createOrUpdate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On an upgrade every configured table is created if missing and given its new
                // columns. ActiveAndroid instead runs the migration scripts from the app's assets
                // and adds no columns by itself.
                for (Class<?> type : configuration.getModelClasses()) {
                    TableInfo.get(type).createOrUpdate(db);
                }
            }
        };
        helper.getWritableDatabase();
    }

    /**
     * Closes the database; initialize() must run again before the next use.
     */
    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        readyTables.clear();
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

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize() has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * The open database with the table of type in place.
     */
    static SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = getDatabase();
        if (!readyTables.contains(type)) {
            TableInfo.get(type).createOrUpdate(db);
            readyTables.add(type);
        }
        return db;
    }
}
