/*
 * Stand-in for ActiveAndroid (not served by any registry): the FROM part of a SELECT, with its
 * WHERE and ORDER BY clauses.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT whose where() calls are joined with AND, each argument as a string with booleans
 * as 1 or 0, and runs it through Model.query; executeSingle gives the first row or null.
 */
public class From<T extends Model> {
    private final Class<T> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... args) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> execute() {
        String sql = "SELECT * FROM " + Model.tableName(type)
                + (where.length() > 0 ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
        return Model.query(type, sql, arguments.toArray(new String[0]));
    }

    public T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
