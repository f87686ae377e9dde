package com.taltalix.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's content tables in one SQLite database: a table per letter of {@code ContentTableE}…
 * {@code ContentTableJ} (F is {@code StartupInfoTable}, I is {@code SchoolInfoTable}), reached as {@code content://com.taltalix.db/<letter>}.
 */
public class ContentProviderDb extends ContentProvider {

    static final String AUTHORITY = "com.taltalix.db";

    private SQLiteOpenHelper helper;

    /**
     * Joins the authority and a table name into a content URI, the form each ContentTable class
     * holds as CONTENT_URI.
     */
    static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /**
     * Only a table URI works here: a row URI, such as the one insert returns, ends in the row id,
     * which would then be read as a table name.
     */
    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted,
        // and that number is appended to the table URI either way.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // onCreate runs only when content.db does not exist yet; at version 1 there is nothing
            // for onUpgrade to migrate.
            super(context, "content.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{"E", "G", "H", "J"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            }
            db.execSQL("CREATE TABLE F (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT)");
            db.execSQL("CREATE TABLE I (_id INTEGER PRIMARY KEY AUTOINCREMENT, dbCon TEXT, name TEXT,"
                    + " isFee INTEGER, is_principal_note INTEGER, is_Ext_attandance INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
