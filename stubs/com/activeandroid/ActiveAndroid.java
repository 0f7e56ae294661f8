/*
 * Stand-in for ActiveAndroid (not served by any registry): a small working ORM over Android's
 * SQLite. Tables are made from each model class's @Table/@Column annotations when first used.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        if (helper != null) helper.close();
        createdTables.clear();
        helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            // Both are empty here, while ActiveAndroid creates every model table and runs asset
            // migrations in them.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The open database, with the table of the given model class created if it is missing. */
    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(type)) db.execSQL(TableInfo.of(type).createSql());
        return db;
    }
}
