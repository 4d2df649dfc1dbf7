// Stand-in for ActiveAndroid's com.activeandroid.query.From (no registry serves ActiveAndroid): the
// table, conditions and order of a Select or Delete, run through SQLite with the values bound as
// parameters.
package com.activeandroid.query;

import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final Class<?> type;
    private final boolean select;
    private String where;
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<?> type, boolean select) {
        this.type = type;
        this.select = select;
    }

    /**
     * Condition with ? placeholders, bound to args in order.
     */
    public From where(String clause, Object... args) {
        where = "(" + clause + ")";
        arguments.clear();
        addArguments(args);
        return this;
    }

    /**
     * Adds a condition that must hold as well.
     */
    public From and(String clause, Object... args) {
        where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
        addArguments(args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * A Select returns the matching rows as models; a Delete removes them and returns null.
     */
    public <T> List<T> execute() {
        if (select) {
            return TableInfo.select(type, where, arguments.toArray(), orderBy, false);
        }
        TableInfo.delete(type, where, arguments.toArray());
        return null;
    }

    /**
     * The first matching row, or null. On a Delete, removes the matching rows and returns null.
     */
    public <T> T executeSingle() {
        if (select) {
            List<T> rows = TableInfo.select(type, where, arguments.toArray(), orderBy, true);
            return rows.isEmpty() ? null : rows.get(0);
        }
        TableInfo.delete(type, where, arguments.toArray());
        return null;
    }

    private void addArguments(Object[] args) {
        if (args != null) {
            arguments.addAll(Arrays.asList(args));
        }
    }
}
