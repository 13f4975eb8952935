/*
 * Builds the database schema from annotated model classes: onCreate emits one CREATE TABLE per
 * class from getColumnFields, getColumnName and getColumnType, and onUpgrade drops every listed
 * table before calling onCreate, so all stored rows are lost on a version change. The static
 * helpers are shared with AbDBDaoImpl, which must name tables and columns the same way to read and
 * write them.
 */
package com.obritor.support.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.obritor.support.db.orm.annotation.Column;
import com.obritor.support.db.orm.annotation.Id;
import com.obritor.support.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates one table per class in tables, from @Table, @Column and @Id. An int or long @Id becomes
 * an autoincrement key. An upgrade drops and recreates the tables.
 */
public class AbDBHelper extends SQLiteOpenHelper {

    private final Class<?>[] tables;

    public AbDBHelper(Context context, String dbName, CursorFactory factory, int version, Class<?>[] tables) {
        super(context, dbName, factory, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : tables) {
            // For a class Note with an int @Id id and a String field under @Column(name = "title")
            // and no @Column type, this yields CREATE TABLE IF NOT EXISTS Note (id INTEGER PRIMARY
            // KEY AUTOINCREMENT, title TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
            List<Field> fields = getColumnFields(clazz);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                // Column order follows getDeclaredFields, whose order Java does not guarantee.
                sql.append(getColumnName(field)).append(' ').append(getColumnType(field));
                if (field.isAnnotationPresent(Id.class)) {
                    sql.append(" PRIMARY KEY");
                    if (isAutoId(field)) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> clazz : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
        }
        onCreate(db);
    }

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    /**
     * The fields that have @Column or @Id, the class's own first, then its superclasses'.
     */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(Id.class)) {
                    // Made accessible once here so AbDBDaoImpl can read and write private fields
                    // later.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.name() : field.getName();
    }

    public static boolean isAutoId(Field field) {
        Class<?> type = field.getType();
        // Only integer @Id fields count, in line with SQLite's rule that AUTOINCREMENT needs an
        // INTEGER PRIMARY KEY.
        return field.isAnnotationPresent(Id.class)
                && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
    }

    private static String getColumnType(Field field) {
        Column column = field.getAnnotation(Column.class);
        // A non-empty @Column type is used as written; otherwise booleans and whole numbers map to
        // INTEGER, float and double to REAL, and anything else, including char and byte, to TEXT.
        if (column != null && column.type().length() > 0) {
            return column.type();
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
