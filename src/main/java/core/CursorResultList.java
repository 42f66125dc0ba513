/*
 * Maps cursor rows onto fresh instances of a model class by reflection, through a lazy iterator,
 * getList, which drains that iterator, and getFirst. All of them build objects with readRow, which
 * DatabaseManager's CursorReader also calls, and readRow relies on readValue to turn each column
 * into the field's Java type. Every reader moves the shared cursor, so mixing them changes each
 * other's position.
 */
package core;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The rows of a cursor read as instances of a model class. Each column is copied into the public
 * field of the same name; columns without such a field are skipped. The cursor is closed only when
 * a method is asked to close it.
 */
public class CursorResultList<T> implements Iterable<T> {
    public final Cursor cursor;
    private final Class<T> entityClass;

    public CursorResultList(Cursor cursor, Class<T> entityClass) {
        this.cursor = cursor;
        this.entityClass = entityClass;
    }

    /**
     * Iterates from the first row.
     */
    @Override
    public Iterator<T> iterator() {
        // Rewinds to before the first row so that every new iteration, including the one inside
        // getList, starts over; a closed cursor is left alone and yields nothing.
        if (!cursor.isClosed()) {
            cursor.moveToPosition(-1);
        }
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // True while a row remains after the current one. With 3 rows, positions -1, 0 and
                // 1 give true and position 2 gives false, and an empty cursor at -1 compares -1 <
                // -1 and stops at once.
                return !cursor.isClosed() && cursor.getPosition() < cursor.getCount() - 1;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                cursor.moveToNext();
                return readRow(cursor, entityClass);
            }
        };
    }

    public List<T> getList(boolean close) {
        List<T> list = new ArrayList<T>();
        for (T entity : this) {
            list.add(entity);
        }
        // With close set to false the caller still owns the cursor, which the iterator has left on
        // its last row.
        if (close) {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row, or null when there is none.
     */
    public T getFirst(boolean close) {
        T first = null;
        // moveToFirst ignores the current position, so this always reads row 0, even after a
        // partial iteration.
        if (!cursor.isClosed() && cursor.moveToFirst()) {
            first = readRow(cursor, entityClass);
        }
        if (close) {
            cursor.close();
        }
        return first;
    }

    /**
     * Reads the row at the cursor's current position.
     */
    static <T> T readRow(Cursor cursor, Class<T> entityClass) {
        T entity;
        try {
            // Each row gets a new instance. A class without an accessible no-argument constructor
            // fails on the first row.
            entity = entityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(entityClass.getName() + " needs a no-argument constructor", e);
        }
        for (int column = 0; column < cursor.getColumnCount(); column++) {
            Field field;
            try {
                // getField finds only public fields, inherited ones included, by the exact column
                // name, so a difference in case or an alias leaves the value out.
                field = entityClass.getField(cursor.getColumnName(column));
            } catch (NoSuchFieldException e) {
                continue;
            }
            int modifiers = field.getModifiers();
            // Static, transient and final fields are never written, even when a column matches
            // them.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                field.set(entity, readValue(cursor, column, field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return entity;
    }

    /**
     * A null column leaves a primitive field at its default.
     */
    private static Object readValue(Cursor cursor, int column, Class<?> type) {
        boolean isNull = cursor.isNull(column);
        if (type == String.class) {
            return isNull ? null : cursor.getString(column);
        } else if (type == int.class || type == Integer.class) {
            // A null column gives the primitive default or a null wrapper; the cast to Object
            // keeps the conditional from unboxing that null.
            return isNull ? (type == int.class ? 0 : null) : (Object) cursor.getInt(column);
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type == long.class ? 0L : null) : (Object) cursor.getLong(column);
        } else if (type == boolean.class || type == Boolean.class) {
            // Booleans are stored as integers: any nonzero value, such as 2, maps to true, and 0
            // maps to false.
            return isNull ? (type == boolean.class ? false : null) : (Object) (cursor.getInt(column) != 0);
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0D : null) : (Object) cursor.getDouble(column);
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0F : null) : (Object) cursor.getFloat(column);
        } else if (type == byte[].class) {
            return isNull ? null : cursor.getBlob(column);
        }
        // A matching column whose field has any other type, such as short, aborts the whole row.
        throw new IllegalArgumentException("Unsupported field type " + type.getName());
    }
}
