/*
 * Maps one annotated class onto its table: the constructor reads the table name and column fields
 * once through AbDBHelper, writes go through toValues, reads rebuild objects in fromCursor, and
 * every query takes its database from database(). A caller may open the database with
 * startWritableDatabase or startReadableDatabase and must then end with closeDatabase; without
 * that, database() opens a writable one on first use.
 */
package com.obritor.support.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obritor.support.db.orm.AbDBHelper;
import com.obritor.support.db.orm.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one annotated class. Values are always bound as parameters. A where
 * without '?' but with arguments names a column that must equal the first argument.
 */
public class AbDBDaoImpl<T> {

    private final AbDBHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;
    private final List<Field> fields;
    private SQLiteDatabase db;
    /**
     * True while a transaction begun by startWritableDatabase is open; closeDatabase uses it to
     * end the transaction.
     */
    private boolean transaction;

    public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
        this.dbHelper = dbHelper;
        this.clazz = clazz;
        this.tableName = AbDBHelper.getTableName(clazz);
        this.fields = AbDBHelper.getColumnFields(clazz);
    }

    public void startWritableDatabase(boolean transaction) {
        db = dbHelper.getWritableDatabase();
        this.transaction = transaction;
        if (transaction) {
            // Everything until closeDatabase runs in this one transaction.
            db.beginTransaction();
        }
    }

    public void startReadableDatabase() {
        db = dbHelper.getReadableDatabase();
        transaction = false;
    }

    public void closeDatabase() {
        if (db != null && db.isOpen()) {
            if (transaction) {
                // The transaction is always marked successful here, so closing commits every
                // change made since startWritableDatabase.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            db.close();
        }
        db = null;
        transaction = false;
    }

    public long insert(T entity) {
        ContentValues values = toValues(entity, true);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database().insert(tableName, null, values);
    }

    /**
     * Updates the row with the entity's @Id value.
     */
    public int update(T entity) {
        // The first @Id field picks the row: an id of 5 gives WHERE id=? with "5"; without an @Id
        // nothing is updated and 0 is returned.
        for (Field field : fields) {
            if (field.isAnnotationPresent(Id.class)) {
                Object id = get(field, entity);
                return database().update(tableName, toValues(entity, false),
                        AbDBHelper.getColumnName(field) + "=?", new String[]{String.valueOf(id)});
            }
        }
        return 0;
    }

    public int delete(String where, String[] args) {
        return database().delete(tableName, whereClause(where, args), whereArgs(where, args));
    }

    public int deleteAll() {
        return database().delete(tableName, null, null);
    }

    public List<T> queryList() {
        return queryList(null, null);
    }

    public List<T> queryList(String where, String[] args) {
        List<T> list = new ArrayList<>();
        // Null columns select every column, so fromCursor can look each field up by name.
        Cursor cursor = database().query(tableName, null, whereClause(where, args), whereArgs(where, args), null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            // Closed even when building an entity throws.
            cursor.close();
        }
        return list;
    }

    private SQLiteDatabase database() {
        if (db == null || !db.isOpen()) {
            // Opened lazily when no start call came first, or after closeDatabase.
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    private static boolean isColumnOnly(String where, String[] args) {
        // where "name" with {"Tom"} becomes "name=?" with {"Tom"}, extra arguments dropped;
        // "age>?" with {"3"}, a null where or null args pass through unchanged.
        return where != null && where.indexOf('?') < 0 && args != null && args.length > 0;
    }

    private static String whereClause(String where, String[] args) {
        return isColumnOnly(where, args) ? where + "=?" : where;
    }

    private static String[] whereArgs(String where, String[] args) {
        return isColumnOnly(where, args) ? new String[]{args[0]} : args;
    }

    private ContentValues toValues(T entity, boolean forInsert) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = get(field, entity);
            // Updates never write the @Id; inserts leave out an integer @Id that is null or 0 so
            // SQLite assigns it, while an id of 5 is inserted as 5.
            if (field.isAnnotationPresent(Id.class) && (!forInsert
                    || AbDBHelper.isAutoId(field) && (value == null || ((Number) value).longValue() == 0))) {
                continue;
            }
            String name = AbDBHelper.getColumnName(field);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0, and any non-numeric value as its toString text.
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private T fromCursor(Cursor cursor) {
        try {
            // The entity class needs a no-argument constructor, of any visibility.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(AbDBHelper.getColumnName(field));
                // Missing or NULL columns leave the field at its constructed value, and fields of
                // types not listed below are never set.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
