/*
 * Stand-in for the LitePal ORM library (org.litepal) that the app was built against: only what
 * the app calls, written from its callers, over android.database.sqlite.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

/**
 * Base of a stored model. The table is named after the model class and made on first use; its
 * columns are the model's non-static, non-transient fields of type int, long, boolean (boxed or
 * not) and String, its own and those it inherits below DataSupport. The field named id is the
 * row id (int, Integer, long or Long); a model whose id is 0 or null is not stored yet.
 */
public class DataSupport {

    /** Inserts the model and gives it its new id, or updates its row when its id is set. */
    public boolean save() {
        Class<?> modelClass = getClass();
        SQLiteDatabase db = table(modelClass);
        Field idField = idField(modelClass);
        ContentValues values = values(this, modelClass);
        long id = idOf(this, idField);
        if (id > 0) {
            return db.update(tableName(modelClass), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
        }
        long rowId = db.insert(tableName(modelClass), idField == null ? null : "id", values);
        if (rowId == -1) {
            return false;
        }
        if (idField != null) {
            setField(this, idField, rowId);
        }
        return true;
    }

    /** Deletes the model's row; returns the number of rows deleted. */
    public int delete() {
        Class<?> modelClass = getClass();
        long id = idOf(this, idField(modelClass));
        if (id <= 0) {
            return 0;
        }
        return table(modelClass).delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes every column of this model into the row with the given id; returns rows changed. */
    public int update(long id) {
        Class<?> modelClass = getClass();
        return table(modelClass).update(tableName(modelClass), values(this, modelClass), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions[0] is the SQL condition, the rest the values of its ? placeholders. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] mConditions;

        private Query(String[] conditions) {
            mConditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            if (mConditions == null || mConditions.length == 0) {
                return query(modelClass, null, null);
            }
            String[] args = Arrays.copyOfRange(mConditions, 1, mConditions.length);
            return query(modelClass, mConditions[0], args);
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String selection, String[] args) {
        List<T> list = new ArrayList<>();
        List<Field> columns = columns(modelClass);
        try (Cursor cursor = table(modelClass).query(tableName(modelClass), null, selection, args, null, null, null)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index != -1) {
                        setField(model, field, read(cursor, index, field.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getString(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || !names.add(field.getName().toLowerCase())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Field field : columns(modelClass)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        return null;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database, with the model's table made if it is not there yet. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(modelClass)).append("\" (");
        String separator = "";
        for (Field field : columns(modelClass)) {
            sql.append(separator).append('"').append(field.getName()).append("\" ");
            sql.append(field.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static ContentValues values(Object model, Class<?> modelClass) {
        ContentValues values = new ContentValues();
        for (Field field : columns(modelClass)) {
            if (field.getName().equals("id")) {
                continue;
            }
            Object value = getField(model, field);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else if (value instanceof Long) {
                values.put(field.getName(), (Long) value);
            } else {
                values.put(field.getName(), (String) value);
            }
        }
        return values;
    }

    private static long idOf(Object model, Field idField) {
        if (idField == null) {
            return 0;
        }
        Object id = getField(model, idField);
        return id == null ? 0 : ((Number) id).longValue();
    }

    private static Object getField(Object model, Field field) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a column field; a null leaves a primitive field as it is, a number fits the field's type. */
    private static void setField(Object model, Field field, Object value) {
        Class<?> type = field.getType();
        if (value == null && type.isPrimitive()) {
            return;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            value = (type == int.class || type == Integer.class) ? (Object) number.intValue() : (Object) number.longValue();
        }
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
