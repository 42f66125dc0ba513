/*
 * Thin create, read, update and delete layer over one SQLiteDatabase. Every call maps the model
 * class to a table name through DatabaseManager's singleton and hands the SQL pieces to the
 * database unchanged, with ? placeholders filled from selectionArgs. Rows come back through
 * QueryBuilder as a CursorResultList bound to the model class. Deleting a whole entity finds its
 * row through a public _id field read by reflection, so the class-based methods and the
 * entity-based ones must agree on that column.
 */
package common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import core.CursorResultList;
import core.DatabaseManager;

/**
 * Reads and writes the registered model classes on one database. Each class is stored in the
 * table named after it; selections take their values as arguments.
 */
public class DatabaseSession {
    private final SQLiteDatabase db;

    public DatabaseSession(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * @return the row id of the new row
     */
    public long insert(Class<?> entityClass, ContentValues values) {
        // insertOrThrow raises SQLException when the insert fails instead of returning -1 as plain
        // insert does.
        return db.insertOrThrow(table(entityClass), null, values);
    }

    public int delete(Class<?> entityClass, String selection, String... selectionArgs) {
        return db.delete(table(entityClass), selection, selectionArgs);
    }

    /**
     * Turns the one-row outcome into a count, so it returns the same kind of value as the
     * selection-based delete.
     */
    public int delete(Object entity) {
        return deleteEntity(entity) ? 1 : 0;
    }

    public int update(Class<?> entityClass, ContentValues values, String selection, String... selectionArgs) {
        return db.update(table(entityClass), values, selection, selectionArgs);
    }

    /**
     * Deletes the entity's row by its _id; an entity without an id deletes nothing.
     */
    public boolean deleteEntity(Object entity) {
        Object id;
        try {
            // getField sees only public fields, inherited ones included; a private or protected
            // _id ends in the IllegalArgumentException below.
            Field idField = entity.getClass().getField("_id");
            id = idField.get(entity);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no public _id", e);
        }
        if (id == null) {
            return false;
        }
        // The id is bound as a string argument: an _id of 5 runs the delete with selection "_id =
        // ?" and argument "5". True means at least one row went.
        return db.delete(table(entity.getClass()), "_id = ?", new String[]{id.toString()}) > 0;
    }

    public int deleteAll(Class<?> entityClass) {
        // A null selection removes every row of the table.
        return db.delete(table(entityClass), null, null);
    }

    private static String table(Class<?> entityClass) {
        return DatabaseManager.getInstance().getTable(entityClass);
    }

    /**
     * A query on one class's table; set the public fields, then call {@link #query()}.
     */
    public static class QueryBuilder<T> {
        /**
         * Null leaves a clause out: a null selection matches all rows, and a null orderBy leaves
         * the row order to the database.
         */
        public String selection;
        public String[] selectionArgs;
        public String orderBy;

        private final Class<T> entityClass;
        private final DatabaseSession session;

        public QueryBuilder(Class<T> entityClass, DatabaseSession session) {
            this.entityClass = entityClass;
            this.session = session;
        }

        public CursorResultList<T> query() {
            // This method does not close the cursor; it is handed with the model class to
            // CursorResultList, which maps its rows.
            return new CursorResultList<T>(session.db.query(table(entityClass), null, selection, selectionArgs, null, null, orderBy), entityClass);
        }
    }
}
