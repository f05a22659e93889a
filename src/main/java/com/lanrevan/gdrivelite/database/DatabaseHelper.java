package com.lanrevan.gdrivelite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Help us create & modify tables in a database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    //Database version
    public static final int DATABASE_VERSION = 1;
    //Database name
    public static final String DATABASE_NAME = "GDriveLite.db";
    //defaults table
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DatabaseContract.UserDefaults.TABLE_NAME + " (" +
                    DatabaseContract.UserDefaults._ID + " INTEGER PRIMARY KEY," +
                    DatabaseContract.UserDefaults.COLUMN_NAME_VERSION + " INTEGER," + //version of the table
                    DatabaseContract.UserDefaults.COLUMN_NAME_DEFAULTS_XML + " TEXT)";//xml with the user defaults

    /**
     * IF EXISTS lets onUpgrade run even when the table was never created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DatabaseContract.UserDefaults.TABLE_NAME;


    /**
     * Constructor that can be used from Android Context
     *
     * @param context Application context
     */
    public DatabaseHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Executes SQL query/statement for creation the new table
     *
     * @param db SQLite database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * When the database is upgraded to another version, the table is deleted and recreated
     *
     * @param db         SQLite database
     * @param oldVersion old database version
     * @param newVersion new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate on any version change, so every stored defaults row is lost; nothing
        // is migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Calls upgrade table method.
     *
     * @param db         SQLite database
     * @param oldVersion old database version
     * @param newVersion new database version
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; here a downgrade also
        // wipes and recreates the table.
        onUpgrade(db, oldVersion, newVersion);
    }
}
