// Part of the stand-in for ActiveAndroid (no registry serves it): the table of a Model class, read
// from its @Table and @Column annotations, and the conversions between fields and SQLite values.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    /**
     * Row key column that Model manages.
     */
    static final String ID_NAME = "Id";

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final String tableName;
    /**
     * Column name to field, superclass fields first.
     */
    final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<?> type) {
        if (!Model.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is not a Model");
        }
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null ? table.name() : type.getSimpleName();
        collectColumns(type);
    }

    static TableInfo get(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private void collectColumns(Class<?> c) {
        if (c == null || c == Model.class || c == Object.class) {
            return;
        }
        collectColumns(c.getSuperclass());
        for (Field field : c.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String name = column.name().isEmpty() ? field.getName() : column.name();
            sqlType(field.getType(), field);
            field.setAccessible(true);
            columns.put(name, field);
        }
    }

    /**
     * Creates the table if it is missing, then adds the columns the class declares and the table
     * lacks.
     */
    void createOrUpdate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(ID_NAME)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            sql.append(", ").append(columnDefinition(entry.getKey(), entry.getValue(), true));
        }
        sql.append(")");
        db.execSQL(sql.toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            if (!existing.contains(entry.getKey().toLowerCase(Locale.ROOT))) {
                // SQLite cannot add a UNIQUE column to an existing table, so an added column
                // carries its type and reference only.
                db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN "
                        + columnDefinition(entry.getKey(), entry.getValue(), false));
            }
        }
    }

    private String columnDefinition(String name, Field field, boolean withUnique) {
        Column column = field.getAnnotation(Column.class);
        StringBuilder definition = new StringBuilder(quote(name)).append(' ').append(sqlType(field.getType(), field));
        if (withUnique && column.unique()) {
            definition.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
        }
        if (Model.class.isAssignableFrom(field.getType())) {
            definition.append(" REFERENCES ").append(quote(get(field.getType()).tableName))
                    .append('(').append(quote(ID_NAME)).append(')')
                    .append(" ON DELETE ").append(column.onDelete().toSql())
                    .append(" ON UPDATE ").append(column.onUpdate().toSql());
        }
        return definition.toString();
    }

    private static String sqlType(Class<?> t, Field field) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // Enums, Date, Calendar and any other type throw here, unlike ActiveAndroid, which stores
        // enums by name and Date and Calendar through its built-in type serializers.
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of " + field);
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Values of the model's columns; a referenced Model is stored as its row id.
     */
    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            String name = entry.getKey();
            Object value;
            try {
                value = entry.getValue().get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Model) {
                Long id = ((Model) value).getRowId();
                if (id == null) {
                    values.putNull(name);
                } else {
                    values.put(name, id);
                }
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Short) {
                values.put(name, (Short) value);
            } else if (value instanceof Byte) {
                values.put(name, (Byte) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /**
     * A new instance filled from the cursor's current row. Referenced models are loaded by id;
     * loaded maps "table:id" to models already built for this query, so a row referenced twice
     * (or in a cycle) is built once.
     */
    Model fromCursor(SQLiteDatabase db, Cursor cursor, Map<String, Model> loaded) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID_NAME));
        String key = tableName + ":" + id;
        Model existing = loaded.get(key);
        if (existing != null) {
            return existing;
        }
        Model model = newInstance();
        model.setRowId(id);
        loaded.put(key, model);
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index < 0) {
                continue;
            }
            Field field = entry.getValue();
            try {
                field.set(model, readValue(db, cursor, index, field.getType(), loaded));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    private static Object readValue(SQLiteDatabase db, Cursor cursor, int index, Class<?> t, Map<String, Model> loaded) {
        boolean isNull = cursor.isNull(index);
        if (t.isPrimitive()) {
            if (t == int.class) return isNull ? 0 : cursor.getInt(index);
            if (t == long.class) return isNull ? 0L : cursor.getLong(index);
            if (t == short.class) return isNull ? (short) 0 : cursor.getShort(index);
            if (t == byte.class) return isNull ? (byte) 0 : (byte) cursor.getInt(index);
            if (t == boolean.class) return !isNull && cursor.getInt(index) != 0;
            if (t == float.class) return isNull ? 0f : cursor.getFloat(index);
            return isNull ? 0d : cursor.getDouble(index);
        }
        if (isNull) {
            return null;
        }
        if (t == Integer.class) return cursor.getInt(index);
        if (t == Long.class) return cursor.getLong(index);
        if (t == Short.class) return cursor.getShort(index);
        if (t == Byte.class) return (byte) cursor.getInt(index);
        if (t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == Float.class) return cursor.getFloat(index);
        if (t == Double.class) return cursor.getDouble(index);
        if (t == String.class) return cursor.getString(index);
        if (t == byte[].class) return cursor.getBlob(index);
        // A Model reference: load the row it points at.
        TableInfo target = get(t);
        long refId = cursor.getLong(index);
        Model existing = loaded.get(target.tableName + ":" + refId);
        if (existing != null) {
            return existing;
        }
        ActiveAndroid.getDatabase(t);
        Cursor ref = db.rawQuery("SELECT * FROM " + quote(target.tableName) + " WHERE " + quote(ID_NAME) + " = ?",
                new String[]{String.valueOf(refId)});
        try {
            return ref.moveToFirst() ? target.fromCursor(db, ref, loaded) : null;
        } finally {
            ref.close();
        }
    }

    /**
     * Runs SELECT * on the table of type; where and orderBy are SQL fragments (where with ?
     * placeholders bound to args), single adds LIMIT 1.
     */
    public static <T> List<T> select(Class<?> type, String where, Object[] args, String orderBy, boolean single) {
        TableInfo info = get(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.tableName));
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (single) {
            sql.append(" LIMIT 1");
        }
        // Arguments keep their own types when bound here, whereas ActiveAndroid hands every query
        // argument to SQLite as a string.
        final Object[] bound = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = toSqlValue(args[i]);
        }
        List<T> result = new ArrayList<>();
        Map<String, Model> loaded = new HashMap<>();
        // The factory binds each argument with its own type (null as NULL, numbers as numbers).
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bindArguments(query, bound);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql.toString(), null, null);
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) info.fromCursor(db, cursor, loaded);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Runs DELETE on the table of type; where is an SQL fragment with ? placeholders bound to args.
     */
    public static void delete(Class<?> type, String where, Object[] args) {
        TableInfo info = get(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(info.tableName));
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        Object[] bound = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = toSqlValue(args[i]);
        }
        db.execSQL(sql.toString(), bound);
    }

    private static void bindArguments(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    /**
     * A query argument as SQLite stores it: a Model as its row id, a boolean as 1 or 0.
     */
    private static Object toSqlValue(Object arg) {
        if (arg instanceof Model) {
            return ((Model) arg).getRowId();
        }
        if (arg instanceof Boolean) {
            return (Boolean) arg ? 1 : 0;
        }
        return arg;
    }

    private Model newInstance() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Model) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName() + " (needs a no-argument constructor)", e);
        }
    }
}
