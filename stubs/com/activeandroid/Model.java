/*
 * Stand-in for ActiveAndroid (not served by any registry): the base of a stored row. Every value
 * is bound as a parameter.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or updates it once it has an id; models it refers to are saved first. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        try {
            android.content.ContentValues values = info.toValues(this);
            // A row missing under its id is inserted again with that id, while ActiveAndroid only
            // updates it.
            if (mId == null || db.update(info.name, values, "Id = ?", new String[]{String.valueOf(mId)}) == 0) {
                if (mId != null) values.put("Id", mId);
                mId = db.insertOrThrow(info.name, null, values);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        ActiveAndroid.getDatabase(getClass()).delete(TableInfo.of(getClass()).name, "Id = ?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    /** Rows of the given class whose foreign-key column holds this model's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new com.activeandroid.query.Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new com.activeandroid.query.Select().from(type).where("Id = ?", id).executeSingle();
    }

    /** Rows of the class that the SELECT over its table finds, the arguments bound as parameters. */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        return TableInfo.of(type).read(type, ActiveAndroid.getDatabase(type).rawQuery(sql, args));
    }

    public static String tableName(Class<? extends Model> type) {
        return TableInfo.of(type).name;
    }
}
