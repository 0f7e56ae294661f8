/*
 * Stand-in for ActiveAndroid (not served by any registry): a model class's table and columns,
 * read from its annotations, and the conversion between fields and SQLite values.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    final String name;
    final Map<String, Field> columns = new HashMap<>();

    private TableInfo(Class<?> type) {
        Table table = null;
        for (Class<?> c = type; c != null && table == null; c = c.getSuperclass()) table = c.getAnnotation(Table.class);
        if (table == null) throw new IllegalArgumentException(type + " has no @Table");
        name = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    // The name is used as given. ActiveAndroid falls back to the field name when
                    // @Column has an empty name, but this stub does not.
                    columns.put(column.name(), field);
                }
            }
        }
    }

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) cache.put(type, info = new TableInfo(type));
        return info;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            // Only the SQL type is written, with none of the column constraints such as NOT NULL
            // or UNIQUE that ActiveAndroid adds from @Column.
            sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == String.class || type.isEnum()) return "TEXT";
        return "INTEGER";
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            String key = column.getKey();
            Object value = column.getValue().get(model);
            // A referenced model is saved here and its id stored. ActiveAndroid stores the
            // referenced model's id without saving it.
            if (value == null) values.putNull(key);
            else if (value instanceof Model) values.put(key, ((Model) value).save());
            else if (value instanceof Enum) values.put(key, ((Enum<?>) value).name());
            else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
            else if (value instanceof Integer) values.put(key, (Integer) value);
            else if (value instanceof Long) values.put(key, (Long) value);
            else if (value instanceof Float) values.put(key, (Float) value);
            else if (value instanceof Double) values.put(key, (Double) value);
            else values.put(key, value.toString());
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void fill(Model model, Cursor cursor) throws IllegalAccessException {
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            int index = cursor.getColumnIndex(column.getKey());
            if (index < 0) continue;
            Field field = column.getValue();
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) field.set(model, null);
            } else if (Model.class.isAssignableFrom(type)) {
                field.set(model, Model.load((Class<? extends Model>) type, cursor.getLong(index)));
            } else if (type.isEnum()) {
                field.set(model, Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index)));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else {
                field.set(model, cursor.getString(index));
            }
        }
    }

    <T extends Model> List<T> read(Class<T> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                T model = constructor.newInstance();
                model.setId(cursor.getLong(cursor.getColumnIndex("Id")));
                fill(model, cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
