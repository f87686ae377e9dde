/*
 * Copies server data into two content tables and reads one value back. saveSchoolInfo and
 * saveStartupInfo each delete every row of their table before inserting, so each call replaces the
 * table instead of merging with it. isFlagEnabled then looks up a startup row by name. The text
 * and flag helpers turn missing or JSON-null fields into "" and false.
 */
package com.taltalix.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Writes what the server tells at sign-in and refresh into the content tables, and reads it back. */
public class DbSettings {

    /** Replaces the school rows with the server's {@code SchoolInfoObj} array. */
    public void saveSchoolInfo(JsonArray schools, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Deleting first means a school absent from the new array leaves no row behind, and an
        // empty array leaves the table empty.
        resolver.delete(SchoolInfoTable.CONTENT_URI, null, null);
        for (JsonElement element : schools) {
            // An element that is not an object makes getAsJsonObject throw after the delete and
            // any earlier inserts have already run.
            JsonObject school = element.getAsJsonObject();
            ContentValues values = new ContentValues();
            values.put(SchoolInfoTable.DB_CON, text(school, "DbCon"));
            values.put(SchoolInfoTable.NAME, text(school, "Name"));
            // Flags are stored as integer 1 or 0; flag() accepts a JSON boolean or the text "1".
            values.put(SchoolInfoTable.IS_FEE, flag(school, "IsFee") ? 1 : 0);
            values.put(SchoolInfoTable.IS_PRINCIPAL_NOTE, flag(school, "IsPrincipalNote") ? 1 : 0);
            values.put(SchoolInfoTable.IS_EXT_ATTENDANCE, flag(school, "IsExtAttendance") ? 1 : 0);
            resolver.insert(SchoolInfoTable.CONTENT_URI, values);
        }
    }

    /** Replaces the startup values with the server's {@code StartupInfo}: unread counts and flags. */
    public void saveStartupInfo(JsonObject info, Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(StartupInfoTable.CONTENT_URI, null, null);
        for (Map.Entry<String, JsonElement> entry : info.entrySet()) {
            // Nested objects, arrays and JSON nulls get no row, so only primitive values are
            // stored.
            if (!entry.getValue().isJsonPrimitive()) {
                continue;
            }
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            ContentValues values = new ContentValues();
            values.put(StartupInfoTable.NAME, entry.getKey());
            // Booleans become "1" or "0" so isFlagEnabled reads them like counts. For example,
            // true gives "1", a count of 5 gives "5", and a string "false" is kept as it is.
            values.put(StartupInfoTable.COUNT, value.isBoolean() ? (value.getAsBoolean() ? "1" : "0") : value.getAsString());
            resolver.insert(StartupInfoTable.CONTENT_URI, values);
        }
    }

    /** @return true when the startup value of that name is set and not 0 */
    public boolean isFlagEnabled(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(StartupInfoTable.CONTENT_URI,
                new String[]{StartupInfoTable.COUNT}, StartupInfoTable.NAME + " =? ", new String[]{name}, null);
        // A null cursor is treated as not enabled.
        if (cursor == null) {
            return false;
        }
        try {
            // No row of that name, such as a key the server did not send, also gives false.
            if (!cursor.moveToFirst()) {
                return false;
            }
            String value = cursor.getString(0);
            // Only the first matching row is read. Any value but null, "0" or "false" (in any
            // case) counts as on, so an unread count of "3" reads as enabled.
            return value != null && !value.equals("0") && !value.equalsIgnoreCase("false");
        } finally {
            // Closing in finally covers every return path, including the early false.
            cursor.close();
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing key or JSON null gives "", so the inserted columns get "" rather than null
        // from here.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        // A nested object or array here makes getAsJsonPrimitive throw.
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        // A non-boolean primitive counts only when its text is exactly "1". The number 1 gives
        // true, while 2 or the string "true" give false.
        return primitive.isBoolean() ? primitive.getAsBoolean() : primitive.getAsString().equals("1");
    }
}
