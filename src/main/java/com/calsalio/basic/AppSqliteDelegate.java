/*
 * Builds an ActiveAndroid configuration from a database name, a version and the model classes
 * gathered so far, then initializes the database with it. The name, the version and the class set
 * are static. addModelClass(), setDatabaseName() and setDatabaseVersion() must therefore run
 * before the initActiveAndroid() call they are meant to affect. onTerminate() disposes of the
 * database.
 */
package com.calsalio.basic;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Opens the app's ActiveAndroid database. Model classes registered through addModelClass(), and
 * the name and version set beforehand, are used by every initActiveAndroid() variant that does not
 * take them as arguments.
 */
public class AppSqliteDelegate {
    /**
     * Base database version; apps add their own increments to it.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "calsalio_app.db";

    /**
     * LinkedHashSet keeps classes in registration order and ignores a class added twice. The set
     * is also the lock that readers and writers share.
     */
    private static final Set<Class> modelClasses = new LinkedHashSet<>();
    private static String databaseName = DB_NAME;
    private static int databaseVersion = DB_VERSION;

    public static void initActiveAndroid(Application application) {
        initActiveAndroid(application, databaseName, databaseVersion);
    }

    /**
     * Unlike initActiveAndroidRelative(), this version is absolute: passing 3 opens version 3.
     */
    public static void initActiveAndroid(Application application, int databaseVersion) {
        initActiveAndroid(application, databaseName, databaseVersion);
    }

    /**
     * The version opened is DB_VERSION + databaseVersion.
     */
    public static void initActiveAndroidRelative(Application application, int databaseVersion) {
        // With DB_VERSION 1, passing 2 opens version 3.
        initActiveAndroid(application, databaseName, DB_VERSION + databaseVersion);
    }

    public static void initActiveAndroid(Application application, String databaseName, int databaseVersion) {
        Configuration.Builder builder = new Configuration.Builder(application)
                .setDatabaseName(databaseName)
                .setDatabaseVersion(databaseVersion);
        // The set is copied into an array under the lock, so a concurrent addModelClass() cannot
        // change it during the copy.
        synchronized (modelClasses) {
            builder.addModelClasses(modelClasses.toArray(new Class[0]));
        }
        ActiveAndroid.initialize(builder.create());
    }

    public static void addModelClass(Class... classes) {
        if (classes == null) {
            return;
        }
        synchronized (modelClasses) {
            for (Class c : classes) {
                if (c != null) {
                    modelClasses.add(c);
                }
            }
        }
    }

    public static void setDatabaseName(String databaseName) {
        AppSqliteDelegate.databaseName = databaseName;
    }

    public static void setDatabaseVersion(int databaseVersion) {
        AppSqliteDelegate.databaseVersion = databaseVersion;
    }

    public static void onTerminate() {
        ActiveAndroid.dispose();
    }
}
