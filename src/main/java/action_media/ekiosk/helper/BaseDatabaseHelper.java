package action_media.ekiosk.helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for the app's SQLite helpers. It adds column type names and static builders for CREATE
 * TABLE and CREATE INDEX statements, and leaves onCreate and onUpgrade to subclasses.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper implements BaseColumns {
    //region Types

    protected static final String TYPE_INTEGER = "INTEGER";
    protected static final String TYPE_NUMERIC = "NUMERIC";
    protected static final String TYPE_REAL = "REAL";
    protected static final String TYPE_TEXT = "TEXT";
    protected static final String TYPE_NULL = "NULL";
    protected static final String TYPE_BLOB = "BLOB";

    /**
     * Column types that also declare the primary key, for use as a value in the columns map.
     */
    protected static final String TYPE_INTEGER_PRIMARY = "INTEGER PRIMARY KEY";
    protected static final String TYPE_NUMERIC_PRIMARY = "NUMERIC PRIMARY KEY";
    protected static final String TYPE_TEXT_PRIMARY = "TEXT PRIMARY KEY";

    //endregion

    //region Base ctors

    /**
     * Create a helper object to create, open, and/or manage a database.
     *
     * @param context to use to open or create the database
     * @param name    of the database file
     * @param factory to use for creating cursor objects
     * @param version number of the database
     */
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Create a helper object to create, open, and/or manage a database.
     *
     * @param context      to use to open or create the database
     * @param name         of the database file
     * @param factory      to use for creating cursor objects
     * @param version      number of the database
     * @param errorHandler the {@link DatabaseErrorHandler} to be used when sqlite reports database
     *                     corruption
     */
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    //endregion

    //region Render create script
    protected static final String renderCreateTableScript(String tableName, HashMap<String, String> columns) {
        // Returns "" when the table name or column map is null or empty, so an empty result means
        // nothing was rendered. Names and types are inserted verbatim. Columns follow HashMap
        // iteration order, not insertion order; e.g. {_id: INTEGER PRIMARY KEY, title: TEXT} on
        // table t gives "CREATE TABLE t (_id INTEGER PRIMARY KEY,title TEXT);" with the columns in
        // either order.
        String result = "";

        if (tableName != null && tableName.length() > 0 && columns != null && columns.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String prefix = "";

            for (Map.Entry<String, String> colEntry : columns.entrySet()) {
                sb.append(String.format("%1$s%2$s %3$s", prefix, colEntry.getKey(), colEntry.getValue()));
                // The comma is emitted before every column but the first, so there is no trailing
                // separator.
                prefix = ",";
            }

            result = String.format("CREATE TABLE %1$s (%2$s);", tableName, sb.toString());
        }

        return result;
    }

    protected static final String renderCreateIndexScript(String tableName, String columnName) {
        String result = "";

        if (tableName != null && tableName.length() > 0 && columnName != null && columnName.length() > 0) {
            // The index is named table_column_INDEX; e.g. ("article", "press_id") gives "CREATE
            // INDEX article_press_id_INDEX ON article(press_id);". Returns "" if either name is
            // null or empty.
            result = String.format("CREATE INDEX %2$s_%1$s_INDEX ON %2$s(%1$s);", columnName, tableName);
        }

        return result;
    }

    //endregion
}
