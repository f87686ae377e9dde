/*
 * Tests three pieces through real screens and the test server. The first is the change-password
 * screen, reached from the dashboard's default-password prompt. The second is the host activity,
 * which picks a fragment and a title from a tag extra and passes the intent's extras on as
 * arguments. The third is the image saver's folder and file naming. Sign-ins between the steps
 * change the stored user, and some of the checked values follow it.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.taltalix.Fragment.AdminContactFragment;
import com.taltalix.Fragment.AllTeacherTimeTableFragment;
import com.taltalix.Fragment.AttendanceReportFragment;
import com.taltalix.Fragment.CreateDiaryFragment;
import com.taltalix.Fragment.NewHomeworkFragment;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.Fragment.NewWarningCardFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.Fragment.PreviousNoticeFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.Fragment.StudentAttendanceCalendarFargment;
import com.taltalix.Fragment.StudentLeaveSummaryFragment;
import com.taltalix.Fragment.StudentListFragment;
import com.taltalix.Fragment.TeacherLeaveSummaryFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.ImageSaver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Changing the password, the fragment host and saving a user's image. */
public class AccountHostTest extends ServerTest {

    /**
     * Prefix shared by the app's extra keys; the host's tag extra is this prefix plus "frag_tag".
     */
    private static final String X = "taltalix.intent.extra.";

    // ---- change password ----

    /** Signs in as the teacher with the default password and follows the dashboard's prompt. */
    private ChangePasswordActivity openChangePassword() {
        // This teacher still has the default password, which is what makes the dashboard show the
        // prompt checked below.
        Intent dashboardIntent = signIn("ravi", "Northwind");
        DashboardActivityUna dashboard = Robolectric.buildActivity(DashboardActivityUna.class, dashboardIntent).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your default password is Northwind, please change this.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard may start more than one screen after the prompt. The first loop skips
        // ahead to the change-password intent, and the second empties the rest of the queue, which
        // this helper does not open.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(ChangePasswordActivity.class.getName())) {
            started = shadowOf(dashboard).getNextStartedActivity();
        }
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // the dashboard's other screens are not followed here
        }
        return Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
    }

    /**
     * Fills all three fields, clicks, then idles the main looper once; it does not wait for the
     * server, so callers that need its answer use waitUntil.
     */
    private static void submit(ChangePasswordActivity screen, String old, String new1, String confirm) {
        screen.mEdtOldPwd.setText(old);
        screen.mEdtNewPwd.setText(new1);
        screen.mEdtConfirmPwd.setText(confirm);
        screen.findViewById(R.id.btnChangePwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePasswordStoresTheNewOneAndSignInTakesIt() {
        ChangePasswordActivity screen = openChangePassword();
        submit(screen, "Northwind", "Harbor42", "Harbor42");
        // Success closes the screen, so the test waits for it to be finishing.
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("ravi:Harbor42", AppPreferences.getLoginCredentials(app));
        // signing in takes the new password, and the dashboard no longer prompts
        Robolectric.buildActivity(DashboardActivityUna.class, signIn("ravi", "Harbor42")).setup();
        // The latest dialog may still be the earlier prompt, already dismissed by its button, so
        // either no dialog or one that is not showing counts as no prompt.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void changePasswordRefusesWithAMessage() {
        ChangePasswordActivity screen = openChangePassword();
        // Each refusal is a toast from the app's string resources, checked in this order: empty
        // old, empty new, empty confirm, old not matching the stored one, then new and confirm
        // differing. None of them closes the screen or changes the stored credentials.
        submit(screen, "", "Harbor42", "Harbor42");
        assertEquals(app.getString(R.string.enter_old_password), ShadowToast.getTextOfLatestToast());
        submit(screen, "Northwind", "", "Harbor42");
        assertEquals(app.getString(R.string.enter_new_password), ShadowToast.getTextOfLatestToast());
        submit(screen, "Northwind", "Harbor42", "");
        assertEquals(app.getString(R.string.enter_confirm_password), ShadowToast.getTextOfLatestToast());
        submit(screen, "Southwind", "Harbor42", "Harbor42");
        assertEquals(app.getString(R.string.wrong_old_password), ShadowToast.getTextOfLatestToast());
        submit(screen, "Northwind", "Harbor42", "Harbor43");
        assertEquals(app.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("ravi:Northwind", AppPreferences.getLoginCredentials(app));

        // the server refuses an old password it does not hold
        AppPreferences.setLoginCredentials(app, "ravi:Eastwind");
        // Storing a different old password lets the app's own check pass, so the request reaches
        // the server; its refusal text arrives later and is waited for.
        submit(screen, "Eastwind", "Harbor42", "Harbor42");
        waitUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("ravi:Eastwind", AppPreferences.getLoginCredentials(app));

        // With no active network, the same submit is refused with the no-network message after one
        // idle.
        goOffline();
        submit(screen, "Eastwind", "Harbor42", "Harbor42");
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    // ---- fragment host ----

    private static Intent tag(String fragTag) {
        // The intent carries only the tag; callers add the other extras.
        return new Intent().putExtra(X + "frag_tag", fragTag);
    }

    /** Opens the host with the caller's extras; checks the fragment and the title, gives the arguments. */
    private Bundle shows(Intent intent, Class<? extends Fragment> type, String title) {
        // Points the caller's intent itself at the host. The fragment is taken from the content
        // frame and matched by exact class, and its arguments are returned for the callers' extra
        // checks.
        intent.setClassName(app, FragmentHolderActivity.class.getName());
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertEquals(type, shown.getClass());
        assertEquals(title, host.getSupportActionBar().getTitle().toString());
        return shown.getArguments();
    }

    @Test
    public void eachTagTheCallersSendShowsItsFragment() {
        // the admin's student rows, the notification list and the admin screens
        signIn("admin", "admin123");
        Intent student = new Intent().putExtra(X + "STUDENT_ID", 1001).putExtra(X + "name", "Aarav Shah")
                .putExtra("extra_activity_from", "Admin Student List");
        // Copying the base intent keeps each call's tag from leaking into the next; the title
        // joins the screen's label and the name extra.
        Bundle args = shows(new Intent(student).putExtras(tag("AttendanceReport")), AttendanceReportFragment.class, "Attendance - Aarav Shah");
        assertEquals(1001, args.getInt(X + "STUDENT_ID"));
        assertEquals("Admin Student List", args.getString("extra_activity_from"));
        args = shows(new Intent(student).putExtras(tag(PreviousHomeworkFragment.TAG)), PreviousHomeworkFragment.class, "Homework - Aarav Shah");
        assertEquals(1001, args.getInt(X + "STUDENT_ID"));
        args = shows(tag("PreviousNoticeFragment").putExtra(X + "PARENT_ID", "501").putExtra(X + "name", "Aarav Shah"),
                PreviousNoticeFragment.class, "Notice - Aarav Shah");
        assertEquals("501", args.getString(X + "PARENT_ID"));
        // Here the student id is sent as a string and read back as one, so the arguments keep
        // whatever type the caller used.
        args = shows(tag(PreviousWarningCardFragment.TAG).putExtra(X + "card_type", "W").putExtra(X + "STUDENT_ID", "1001")
                .putExtra(X + "CALL_FROM", "Dashboard"), PreviousWarningCardFragment.class, "Warning Cards");
        assertEquals("1001", args.getString(X + "STUDENT_ID"));
        // The tag's text need not match the name of the fragment class it shows.
        shows(tag("AdminNoteFragment"), AdminContactFragment.class, "Admin Note");
        shows(tag(NewWarningCardFragment.TAG), NewWarningCardFragment.class, "Warning Cards");
        args = shows(tag("CreateDiaryFragment").putExtra(X + "CLASS_NAME", "Class 5 A"), CreateDiaryFragment.class, "Planner - Class 5 A");
        assertEquals("Class 5 A", args.getString(X + "CLASS_NAME"));
        shows(tag("StudentLeaveFragment").putExtra(X + "STUDENT_ID", 3), StudentLeaveSummaryFragment.class, "Student Leaves");
        shows(tag("TeacherLeaveFragment").putExtra(X + "STUDENT_ID", 4), TeacherLeaveSummaryFragment.class, "Teacher Leaves");

        // the parent's dashboard menu
        signIn("parent", "parent123");
        // The class id comes from what the parent's sign-in stored. The intent carries no user
        // type, yet the arguments hold the signed-in user's type.
        args = shows(tag(AllTeacherTimeTableFragment.TAG).putExtra(X + "CLASS_ID", AppPreferences.getClassId(app)),
                AllTeacherTimeTableFragment.class, "Timetable");
        assertEquals(1, args.getInt(X + "CLASS_ID"));
        assertEquals("parent", args.getString(X + "USER_TYPE"));
        args = shows(tag(StudentAttendanceCalendarFargment.TAG).putExtra(X + "STUDENT_ID", 1001).putExtra(X + "name", "Attendance"),
                StudentAttendanceCalendarFargment.class, "Attendance");
        assertEquals(1001, args.getInt(X + "STUDENT_ID"));
        // The card type extra picks the title: with "A" the same fragment is titled for
        // appreciation cards, with "W" for warning cards.
        shows(tag(PreviousWarningCardFragment.TAG).putExtra(X + "card_type", "A"), PreviousWarningCardFragment.class, "Appreciation Cards");

        // the teacher's class grid, previous works and timetable
        signIn("asha", "asha123");
        Intent classGrid = tag(NewNoticeFragmentCoordinator.TAG).putExtra(X + "CLASS_ID", 1).putExtra(X + "DATE", true)
                .putExtra(X + "CLASS_NAME", "Class 5-A").putExtra(X + "TEACHER_CLASS_ID", 1);
        args = shows(classGrid, NewNoticeFragmentCoordinator.class, "Notice - Class 5-A");
        assertEquals(1, args.getInt(X + "CLASS_ID"));
        assertEquals(1, args.getInt(X + "TEACHER_CLASS_ID"));
        // The boolean date flag reaches the fragment unchanged, along with both class ids.
        assertTrue(args.getBoolean(X + "DATE"));
        args = shows(tag(NewHomeworkFragment.TAG).putExtra(X + "DATE", true).putExtra(X + "CLASS_NAME", "Class 5-A")
                .putExtra(X + "TEACHER_CLASS_ID", 1), NewHomeworkFragment.class, "Work - Class 5-A");
        assertEquals(1, args.getInt(X + "TEACHER_CLASS_ID"));
        args = shows(tag(StudentListFragment.TAG).putExtra(X + "CLASS_ID", 1).putExtra(X + "SUBID", 1)
                .putExtra(X + "SUBJECT", "Mathematics").putExtra(X + "CALL_FROM", "Report"), StudentListFragment.class, "Student List");
        assertEquals("Report", args.getString(X + "CALL_FROM"));

        // a tag it does not know leaves the frame empty
        Intent unknown = tag("Gallery").setClassName(app, FragmentHolderActivity.class.getName());
        // shows() is not used here because it expects a fragment, and an unknown tag must leave
        // the frame without one.
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, unknown).setup().get();
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.contentFrame));
    }

    @Test
    public void backGoesFirstToAFragmentThatHandlesIt() {
        signIn("asha", "asha123");
        Intent classGrid = tag(NewNoticeFragmentCoordinator.TAG).putExtra(X + "CLASS_ID", 1).putExtra(X + "DATE", true)
                .putExtra(X + "CLASS_NAME", "Class 5-A").putExtra(X + "TEACHER_CLASS_ID", 1)
                .setClassName(app, FragmentHolderActivity.class.getName());
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, classGrid).setup().get();
        ((EditText) host.findViewById(R.id.edtTitle)).setText("Sports day");
        // up goes the same way as back: the notice being written asks first
        shadowOf(host).clickMenuItem(android.R.id.home);
        // The host stays open while the dialog shows; only its positive button, once the looper
        // runs the click, lets the host finish.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertFalse(host.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());

        // a fragment that does not handle back lets the host close
        Intent report = tag("AttendanceReport").putExtra(X + "STUDENT_ID", 1001)
                .setClassName(app, FragmentHolderActivity.class.getName());
        FragmentHolderActivity plain = Robolectric.buildActivity(FragmentHolderActivity.class, report).setup().get();
        // onBackPressed is called directly, and with a fragment that does not consume it the host
        // finishes at once.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    // ---- image saver ----

    @Test
    public void saveImageWritesUnderTheUsersFolder() throws IOException {
        // A small solid bitmap is enough to produce a file with content. With encoding on, the
        // space in the name becomes an underscore in both the folder and the file name, under the
        // app's private images directory.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        String path = new ImageSaver().saveImage(app, "Kiran Shah", photo, true);
        // getDir with mode 0 uses the private mode and creates the directory when it is absent.
        File folder = new File(app.getDir("AppImages", 0), "Kiran_Shah");
        assertEquals(new File(folder, "Kiran_Shah").getAbsolutePath(), path);
        assertTrue(new File(path).length() > 0);
        // Each open descriptor of the process appears under /proc/self/fd as a link to its file,
        // so resolving them shows whether the saved file is still open; this needs a Linux host.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("left open", new File(path).getCanonicalPath(), fd.getCanonicalPath());
        }
        // unencoded, the file keeps the name as given
        assertEquals(new File(folder, "Kiran Shah").getAbsolutePath(),
                new ImageSaver().saveImage(app, "Kiran Shah", photo, false));
        // The folder keeps the underscored name; only the file name follows the flag.
        assertTrue(new File(folder, "Kiran Shah").exists());
    }
}
