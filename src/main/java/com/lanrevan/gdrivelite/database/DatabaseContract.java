package com.lanrevan.gdrivelite.database;

import android.provider.BaseColumns;

/**
 * To work on tables in database such as creating,deleting,inserting... a contract is needed, so this one is quite easy
 * because this app only have a table called defaults, if the app grows in size, it will be necessary to add more inner classes for each table
 */
public class DatabaseContract {
    //current version for creating the tables
    public static final int CURRENT_VERSION = 2;

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private DatabaseContract() {
        //to disable default constructor
    }

    /**
     * Column names for the defaults table; _ID comes from BaseColumns and is the integer primary
     * key in DatabaseHelper.
     */
    public static class UserDefaults implements BaseColumns {
        public static final String TABLE_NAME = "defaults";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_DEFAULTS_XML = "defaults_xml";

    }
}
