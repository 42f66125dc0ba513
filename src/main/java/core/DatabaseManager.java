/*
 * Process-wide registry that maps model classes to table names and hands out database sessions,
 * provider queries and cursor readers. register must be called for a class before getTable. The
 * table name is the simple class name, so two registered classes with the same simple name in
 * different packages share one table.
 */
package core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.DatabaseSession;

/**
 * Entry point of the library's object mapping. A model class must be registered before use; its
 * rows live in the table named after the class (see ThreatDatabaseHelper).
 */
public final class DatabaseManager {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final DatabaseManager instance = new DatabaseManager();

    private final Map<Class<?>, String> tables = new HashMap<>();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public synchronized void register(Class<?> entityClass) {
        // Registering the same class again just rewrites the same name.
        tables.put(entityClass, entityClass.getSimpleName());
    }

    public synchronized String getTable(Class<?> entityClass) {
        String table = tables.get(entityClass);
        if (table == null) {
            throw new IllegalArgumentException(entityClass.getName() + " is not a registered model class");
        }
        return table;
    }

    public DatabaseSession withDatabase(SQLiteDatabase db) {
        return new DatabaseSession(db);
    }

    /**
     * Same as withDatabase: a new DatabaseSession on every call.
     */
    public DatabaseSession getDao(SQLiteDatabase db) {
        return withDatabase(db);
    }

    /**
     * Queries through the content provider of the given context.
     */
    public ContentQueryConfig getQueryConfig(Context context) {
        return new ContentQueryConfig(context);
    }

    public CursorReader getResultList(Cursor cursor) {
        return new CursorReader(cursor);
    }

    /**
     * Reads model objects from a cursor someone else opened; the cursor is left open.
     */
    public static final class CursorReader {
        private final Cursor cursor;

        private CursorReader(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * Every row, from the first.
         */
        public <T> List<T> asList(Class<T> entityClass) {
            List<T> list = new ArrayList<T>();
            // Reads from row 0 whatever the cursor's position, and leaves the cursor after the
            // last row.
            if (cursor.moveToFirst()) {
                do {
                    list.add(CursorResultList.readRow(cursor, entityClass));
                } while (cursor.moveToNext());
            }
            return list;
        }

        /**
         * The row at the cursor's position, or the first row when the cursor is before it; null
         * when there is no such row.
         */
        public <T> T asSingle(Class<T> entityClass) {
            // A cursor still before its first row is moved to row 0, and an empty one gives null.
            // For example, a cursor at row 2 of 3 reads row 2 and stays there.
            if (cursor.getPosition() < 0 && !cursor.moveToFirst()) {
                return null;
            }
            if (cursor.isAfterLast()) {
                return null;
            }
            return CursorResultList.readRow(cursor, entityClass);
        }
    }
}
