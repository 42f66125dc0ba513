/*
 * Runs an unfiltered provider query for one URI and maps every row to a model class. ContentQuery
 * keeps the URI, the model class and the config whose context supplies the content resolver.
 * execute hands back a CursorResultList that still owns an open cursor, and list reads it in one
 * go, closing the cursor only when asked.
 */
package core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Queries of model objects through a content provider.
 */
public class ContentQueryConfig {
    private final Context context;

    public ContentQueryConfig(Context context) {
        this.context = context;
    }

    /**
     * One query of a provider URI, read as instances of a model class.
     */
    public static class ContentQuery<T> {
        private final Uri uri;
        private final Class<T> entityClass;
        private final ContentQueryConfig config;

        public ContentQuery(Uri uri, Class<T> entityClass, ContentQueryConfig config) {
            this.uri = uri;
            this.entityClass = entityClass;
            this.config = config;
        }

        /**
         * Returns the same instance; nothing is built or copied.
         */
        public ContentQuery<T> build() {
            return this;
        }

        public List<T> list(boolean close) {
            return execute().getList(close);
        }

        /**
         * A provider that returns no cursor gives an empty result.
         */
        public CursorResultList<T> execute() {
            // Null projection, selection and sort order select all columns and all rows in the
            // provider's default order.
            Cursor cursor = config.context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                cursor = new MatrixCursor(new String[0]);
            }
            return new CursorResultList<T>(cursor, entityClass);
        }
    }
}
