/*
 * Signs in through the real sign-in screen against the test server and checks what each outcome
 * leaves behind. On success that is the intent the dashboard starts with, and the preferences and
 * school row the sign-in wrote. On refusal or an empty field, no screen is started and no session
 * is stored. Editing the server's school record between two sign-ins shows that the stored values
 * follow the latest answer.
 */
package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.taltalix.db.SchoolInfoTable;
import com.taltalix.ui.DashboardActivityUna;
import com.taltalix.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign-in: the dashboard for the user's type with what it reads, the server's refusal, empty fields. */
public class LoginTest extends ServerTest {

    @Test
    public void goodUserOpensTheDashboardForItsTypeWithWhatItReads() {
        // Each row holds a user name, a password and the exact user-type text the dashboard intent
        // must carry; the comparison is case-sensitive.
        String[][] users = {{"admin", "admin123", "admin"}, {"director", "director123", "Director"},
                {"asha", "asha123", "teacher"}, {"parent", "parent123", "parent"}, {"student", "student123", "student"},
                {"accounts", "accounts123", "Accounts"}, {"transport", "transport123", "transportIncharge"},
                {"events", "events123", "Events"}, {"academic", "academic123", "Academic"},
                {"office", "office123", "Administrative"}};
        for (String[] user : users) {
            Intent dashboard = signIn(user[0], user[1]);
            assertEquals(DashboardActivityUna.class.getName(), dashboard.getComponent().getClassName());
            assertEquals(user[2], dashboard.getStringExtra("taltalix.intent.extra.USER_TYPE"));
        }

        // The loop's last sign-in belongs to another user, so the parent signs in again and the
        // checks below read what that sign-in stored.
        signIn("parent", "parent123");
        assertTrue(AppPreferences.isLogin(app));
        assertTrue(!AppPreferences.getToken(app).isEmpty());
        // The stored credentials join the user name and the password with a colon.
        assertEquals("parent:parent123", AppPreferences.getLoginCredentials(app));
        assertEquals(2, AppPreferences.getUserTypeId(app));
        assertEquals("501", AppPreferences.getUserId(app));
        assertEquals("1001", AppPreferences.getStudentId(app));
        assertEquals("harbor", AppPreferences.getDbConnection(app));
        assertEquals("7", AppPreferences.getSchoolId(app));
        assertEquals("3", AppPreferences.getPickBusId(app));
        // Only one key of the stored school JSON is checked, so field order and the other fields
        // do not matter.
        assertTrue(AppPreferences.getSchoolInfo(app).contains("\"StudentId\":1001"));
        // the school's links and flags
        assertEquals("https://harbor.example/pdf/toppers.pdf", AppPreferences.getToppers(app));
        assertEquals("https://facebook.harbor.example/", AppPreferences.getFbLink(app));
        assertEquals("https://tests.harbor.example/create/", AppPreferences.getCreateTestUrl(app));
        assertTrue(AppPreferences.isLeave(app) && AppPreferences.isLibrary(app) && AppPreferences.isCurrentSession(app));
        assertEquals(1, AppPreferences.getTeacherTimeTable(app));
        // The school row is looked up by the same connection name the preferences hold;
        // try-with-resources closes the cursor.
        try (Cursor school = app.getContentResolver().query(SchoolInfoTable.CONTENT_URI, new String[]{"name", "isFee"},
                "dbCon =? ", new String[]{"harbor"}, null)) {
            assertTrue(school.moveToFirst());
            assertEquals("Harbor Academy", school.getString(0));
            assertEquals(1, school.getInt(1));
        }

        // a school without the features sends them off, and without links none
        server.find("schools", "DbCon", "harbor").addProperty("TeacherTimeTable", false);
        server.find("schools", "DbCon", "harbor").remove("Toppers");
        // A later sign-in by another user overwrites both values, so the flag reads 0 and the
        // dropped link reads as an empty string instead of its earlier value.
        signIn("asha", "asha123");
        assertEquals(0, AppPreferences.getTeacherTimeTable(app));
        assertEquals("", AppPreferences.getToppers(app));
    }

    /**
     * Unlike signIn, this idles the main looper once and waits for no started screen, so it suits
     * refusals; a caller that needs the server's answer waits for it itself.
     */
    private LoginActivity submit(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.edtUserName.setText(userName);
        login.edtPassword.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = submit("asha", "wrong");
        // The server's refusal arrives later, so the test waits for any toast before checking its
        // text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!AppPreferences.isLogin(app));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        // Each submit builds a new screen, so the password error cannot be left over from the
        // user-name attempt; these refusals show field errors and no toast.
        LoginActivity login = submit("", "asha123");
        assertEquals(login.getString(R.string.enter_user_name), login.edtUserName.getError().toString());
        login = submit("asha", "");
        assertEquals(login.getString(R.string.enter_password), login.edtPassword.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
