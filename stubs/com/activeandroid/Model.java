package com.activeandroid;

import android.content.ContentValues;

import java.lang.reflect.Field;

/**
 * Stand-in for ActiveAndroid's Model (not served by any registry here): a row of the model's
 * table, saved through Android's SQLite.
 */
public abstract class Model {

    Long id;

    public final Long getId() {
        return id;
    }

    /**
     * Inserts the row the first time, updates it afterwards.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object value = field.get(this);
                String column = ActiveAndroid.columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (id == null) {
            id = ActiveAndroid.database.insertOrThrow(table, null, values);
            ActiveAndroid.keep(this);
        } else {
            ActiveAndroid.database.update(table, values, "Id = ?", new String[]{id.toString()});
        }
    }
}
