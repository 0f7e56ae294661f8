/*
 * Stand-in for ActiveAndroid (not served by any registry): SELECT queries, arguments bound as
 * parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }
}
