// Stand-in for ActiveAndroid's com.activeandroid.Model (no registry serves ActiveAndroid): base of the
// classes stored in SQLite, one row per instance in the table named by the subclass's @Table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    /**
     * Row id; null until the instance is saved or when it was not loaded from the database.
     * Transient so Gson leaves it out of the JSON of a model.
     */
    private transient Long mId = null;

    public Model() {
    }

    /**
     * Inserts the instance (first save) or updates its row, and returns the row id (-1 when the
     * insert failed).
     */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        ContentValues values = info.toContentValues(this);
        if (mId != null) {
            int updated = db.update(TableInfo.quote(info.tableName), values,
                    TableInfo.quote(TableInfo.ID_NAME) + " = ?", new String[]{String.valueOf(mId)});
            if (updated > 0) {
                return mId;
            }
            // The row is gone (deleted by a query): store the instance again under its id.
            values.put(TableInfo.ID_NAME, mId);
        }
        long id = db.insert(TableInfo.quote(info.tableName), null, values);
        if (id == -1) {
            mId = null;
            return -1L;
        }
        mId = id;
        return mId;
    }

    /**
     * The rows of type whose column foreignKey refers to this instance. An unsaved instance has
     * none.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        if (mId == null) {
            return new ArrayList<>();
        }
        return new Select().from(type).where(foreignKey + " = ?", mId).execute();
    }

    final Long getRowId() {
        return mId;
    }

    final void setRowId(Long id) {
        mId = id;
    }
}
