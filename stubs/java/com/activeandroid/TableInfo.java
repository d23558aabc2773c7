// Stands in for ActiveAndroid's TableInfo (com.activeandroid, not served): a model class's table
// and @Column fields read by reflection, its CREATE TABLE statement, and rows to and from fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

    public final String name;
    private final Class<? extends Model> type;
    /** Column name (any case) to field, over the class and its model superclasses. */
    private final Map<String, Field> columns = new TreeMap<String, Field>(String.CASE_INSENSITIVE_ORDER);

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        // A class without @Table throws a NullPointerException here; ActiveAndroid uses the
        // class's simple name as the table name instead.
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !columns.containsKey(column.name())) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    /** Id key, one typed column per field, UNIQUE (per column or per group) with its ON CONFLICT. */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<String, Column.ConflictAction>();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            Column.ConflictAction[] actions = column.onUniqueConflicts();
            sql.append(", ").append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(actions.length > 0 ? actions[0] : Column.ConflictAction.FAIL);
            }
            for (int i = 0; i < column.uniqueGroups().length; i++) {
                String group = column.uniqueGroups()[i];
                if (!groups.containsKey(group)) groups.put(group, new ArrayList<String>());
                groups.get(group).add(entry.getKey());
                if (i < actions.length) groupActions.put(group, actions[i]);
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(action != null ? action : Column.ConflictAction.FAIL);
        }
        return sql.append(')').toString();
    }

    /**
     * byte, short and byte[] fields and Model references all get TEXT here; ActiveAndroid maps
     * byte and short to INTEGER, byte[] to BLOB, and a Model reference to an INTEGER Id.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "TEXT";
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                Object value = entry.getValue().get(model);
                String key = entry.getKey();
                // Values other than null, the boxed numbers and Boolean are stored as toString();
                // ActiveAndroid stores a referenced Model as its Id and runs types such as Date
                // through its serializers.
                if (value == null) values.putNull(key);
                else if (value instanceof Integer) values.put(key, (Integer) value);
                else if (value instanceof Long) values.put(key, (Long) value);
                else if (value instanceof Boolean) values.put(key, (Boolean) value);
                else if (value instanceof Double) values.put(key, (Double) value);
                else if (value instanceof Float) values.put(key, (Float) value);
                else values.put(key, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** One model per cursor row; each column fills the field of that name (Id fills the id). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> models = new ArrayList<T>();
        String[] names = cursor.getColumnNames();
        try {
            while (cursor.moveToNext()) {
                // Each row gets a new instance here; ActiveAndroid hands back its cached instance
                // when a model with that Id is already loaded.
                Model model = type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase("Id")) {
                        model.mId = cursor.isNull(i) ? null : cursor.getLong(i);
                        continue;
                    }
                    Field field = columns.get(names[i]);
                    if (field == null || cursor.isNull(i)) continue;
                    Class<?> t = field.getType();
                    if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(i) != 0);
                    else if (t == double.class || t == Double.class) field.set(model, cursor.getDouble(i));
                    else if (t == float.class || t == Float.class) field.set(model, cursor.getFloat(i));
                    else field.set(model, cursor.getString(i));
                }
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return models;
    }
}
