package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's query builder (not served by any registry here): selects every
 * row of one model's table, in id order.
 */
public class Select {

    private Class<? extends Model> type;

    public Select all() {
        return this;
    }

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) ActiveAndroid.load(type, null);
    }

    /**
     * The first row, or null when the table is empty.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<? extends Model> rows = ActiveAndroid.load(type, "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }
}
