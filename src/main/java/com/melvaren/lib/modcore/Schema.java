package com.melvaren.lib.modcore;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the user profile database (accountinfo.mdb) and of a book database.
 */
final class Schema {

    /** Book schema version, kept in meta under "version". */
    static final int VERSION = 1;

    /** The user profile database. */
    static final String[] USER = {
    };

    /** Book database: meta, book info, roles and members. */
    static final String[] BOOK = {
    };

    /** Book database: the catalogue. */
    static final String[] CATALOG = {
    };

    /** Book database: contacts, cards, accounts and orders. */
    static final String[] TRADE = {
    };

    private Schema() {
    }

    static boolean isUserDatabase(String databasePath) {
        return databasePath.endsWith(".mdb");
    }

    static void create(SQLiteDatabase db, String[] statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
