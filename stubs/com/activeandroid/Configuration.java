// Stand-in for ActiveAndroid's com.activeandroid.Configuration (no registry serves ActiveAndroid):
// database name, version and the model classes whose tables are created when it opens.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Configuration {
    private final Context context;
    private final String databaseName;
    private final int databaseVersion;
    private final List<Class<?>> modelClasses;

    private Configuration(Context context, String databaseName, int databaseVersion, List<Class<?>> modelClasses) {
        this.context = context;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
        this.modelClasses = Collections.unmodifiableList(modelClasses);
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public List<Class<?>> getModelClasses() {
        return modelClasses;
    }

    public static class Builder {
        private final Context context;
        /**
         * Only what the builder is given counts here, whereas ActiveAndroid falls back to the
         * manifest's AA_DB_NAME and AA_DB_VERSION meta-data.
         */
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        private final List<Class<?>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        /**
         * Only subclasses of Model are kept; a class given twice is kept once.
         */
        public Builder addModelClasses(Class<?>... classes) {
            if (classes != null) {
                for (Class<?> c : classes) {
                    if (c != null && Model.class.isAssignableFrom(c) && !modelClasses.contains(c)) {
                        modelClasses.add(c);
                    }
                }
            }
            return this;
        }

        /**
         * With no classes added, no tables are created when the database opens, whereas
         * ActiveAndroid would scan the app for Model subclasses.
         */
        public Configuration create() {
            return new Configuration(context, databaseName, databaseVersion, new ArrayList<>(modelClasses));
        }
    }
}
