package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActiveAndroid ORM, which no registry here serves: a small working replacement
 * over Android's SQLite with just what this app calls. Like the ORM, it keeps one object per
 * row, so every load of a row gives the same object.
 */
public final class ActiveAndroid {

    static SQLiteDatabase database;
    private static final Map<Class<?>, Map<Long, Model>> objects = new HashMap<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the application's database and creates the tables of the given model classes.
     */
    @SafeVarargs
    public static void initialize(Context context, Class<? extends Model>... modelClasses) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        objects.clear();
        for (Class<? extends Model> type : modelClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(columnName(field))
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            database.execSQL(sql.append(')').toString());
        }
    }

    public static void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * The rows of the type's table in id order, at most limit of them when limit is given.
     */
    public static <T extends Model> List<T> load(Class<T> type, String limit) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database.query(tableName(type), null, null, null, null, null, "Id", limit)) {
            Map<Long, Model> kept = rows(type);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                Model model = kept.get(id);
                if (model == null) {
                    model = type.getDeclaredConstructor().newInstance();
                    model.id = id;
                    read(model, cursor);
                    kept.put(id, model);
                }
                result.add(type.cast(model));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Sets each field from its column; a NULL column leaves the field's initial value.
     */
    private static void read(Model model, Cursor cursor) throws IllegalAccessException {
        for (Field field : columns(model.getClass())) {
            int index = cursor.getColumnIndexOrThrow(columnName(field));
            if (cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getLong(index) != 0);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else {
                field.set(model, cursor.getLong(index));
            }
        }
    }

    static void keep(Model model) {
        rows(model.getClass()).put(model.id, model);
    }

    private static Map<Long, Model> rows(Class<?> type) {
        Map<Long, Model> rows = objects.get(type);
        if (rows == null) {
            rows = new HashMap<>();
            objects.put(type, rows);
        }
        return rows;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
