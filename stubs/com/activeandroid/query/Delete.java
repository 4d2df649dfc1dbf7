// Stand-in for ActiveAndroid's com.activeandroid.query.Delete (no registry serves ActiveAndroid):
// starts a DELETE of rows of one Model table.
package com.activeandroid.query;

public final class Delete {
    public Delete() {
    }

    public From from(Class<?> table) {
        return new From(table, false);
    }
}
