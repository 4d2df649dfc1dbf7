// Stand-in for ActiveAndroid's com.activeandroid.query.Select (no registry serves ActiveAndroid):
// starts a SELECT of whole rows of one Model table.
package com.activeandroid.query;

public final class Select {
    public Select() {
    }

    public From from(Class<?> table) {
        return new From(table, true);
    }
}
