// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (no registry serves ActiveAndroid):
// marks a Model field stored as a column of the class's table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Column name; empty means the field name.
     */
    String name() default "";

    /**
     * Adds a UNIQUE constraint, resolved by onUniqueConflict.
     */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /**
     * For a field whose type is a Model: what deleting the referenced row does to this column.
     */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    /**
     * For a field whose type is a Model: what changing the referenced row's id does to this column.
     */
    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    /**
     * SQLite ON CONFLICT resolutions.
     */
    enum ConflictAction {
        /**
         * This stub's ConflictAction has only FAIL and REPLACE; ActiveAndroid's also has ROLLBACK,
         * ABORT and IGNORE.
         */
        FAIL, REPLACE
    }

    /**
     * SQLite foreign key actions.
     */
    enum ForeignKeyAction {
        /**
         * This stub has no SET_DEFAULT or RESTRICT, which ActiveAndroid's ForeignKeyAction also
         * offers.
         */
        NO_ACTION("NO ACTION"), SET_NULL("SET NULL"), CASCADE("CASCADE");

        private final String sql;

        ForeignKeyAction(String sql) {
            this.sql = sql;
        }

        public String toSql() {
            return sql;
        }
    }
}
