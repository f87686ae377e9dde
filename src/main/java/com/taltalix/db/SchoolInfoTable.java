/*
 * Names the content URI and the column keys that DbSettings.saveSchoolInfo writes into; the
 * private constructor leaves only the constants in use.
 */
package com.taltalix.db;

import android.net.Uri;

/** The signed-in user's schools, one row per database connection. */
public final class SchoolInfoTable {

    public static final Uri CONTENT_URI = ContentProviderDb.uri("I");
    public static final String DB_CON = "dbCon";
    public static final String NAME = "name";
    public static final String IS_FEE = "isFee";
    public static final String IS_PRINCIPAL_NOTE = "is_principal_note";
    public static final String IS_EXT_ATTENDANCE = "is_Ext_attandance";

    private SchoolInfoTable() {
    }
}
