/*
 * Robolectric tests that sign in against a test server as an administrator or a teacher, open the
 * class grid, a class's student list, the student search, the staff list and the free-teacher
 * screen, and check the rows each shows and the intents each starts. The helpers read list content
 * by forcing a layout pass and pull the started intents one at a time from the activity's shadow.
 * Each test signs in before it builds a screen, because the screens load their data from the
 * server after setup. waitUntil then polls for those asynchronous answers, and idle advances the
 * paused main looper so that posted work and dialogs run.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.Fragment.StudentListFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.dialog.SelectionDialog;
import com.taltalix.dialog.SortStudentDialog;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The class grid, a class's students, the student search, teachers and staff, and the free teachers. */
public class PeopleTest extends ServerTest {

    /**
     * Prefix shared by every intent extra key the screens exchange, joined to key names such as
     * "CLASS_ID" or "STUDENT_ID".
     */
    private static final String X = "taltalix.intent.extra.";

    // ---- helpers ----

    private static int rows(RecyclerView list) {
        // Counts the adapter's items, not the laid-out children, so rows scrolled out of view are
        // included. The list must already have an adapter, or this throws a NullPointerException.
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // A 480 by 3000 pixel measure and layout pass makes the RecyclerView bind holders for the
        // positions that fit. Without it findViewHolderForAdapterPosition returns null and
        // itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with the id in every row. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // rows(list) is re-read on each pass and row() lays the list out again for each index, so
        // the result matches the adapter at call time.
        for (int i = 0; i < rows(list); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        // Moves the paused main looper's clock on by two seconds and runs every task due by then,
        // such as a dialog being shown or a delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the entry of the single-choice dialog of the given class that the screen shows. */
    private static void choose(FragmentActivity activity, Class<? extends DialogFragment> type, int index) {
        // The first idle lets the dialog that a tap just requested get attached, so getDialog() is
        // not null when the entry is clicked.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ((AlertDialog) ((DialogFragment) fragment).getDialog()).getListView().performItemClick(null, index, index);
            }
        }
        // The second idle runs the dismissal and whatever the selection posts, such as a reload of
        // the list.
        idle();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start and two calls in a row see two different starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // The target is compared by the explicit component's class name, so an implicit intent
        // would fail here with a NullPointerException.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The permission the screen just asked for, taking the system's request screen off the started list. */
    private static String asked(Activity activity) {
        // A permission request shows up as a started system activity with this action; consuming
        // it here keeps the next next() call from seeing it instead of the real screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Only the first permission of the last request is returned, which is enough for screens
        // that ask for one permission.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private static void search(EditText box, String text) {
        // setText alone fires the text watchers, which is the live-filter path; the editor action
        // then runs the search-submit path on the same text.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // ---- class grid ----

    private ClassListActivity openClasses(String mode) {
        // setup() runs create, start, resume and makes the view visible; the "extra_activity_from"
        // mode decides which classes load and which screen a row opens.
        return Robolectric.buildActivity(ClassListActivity.class,
                new Intent(app, ClassListActivity.class).putExtra("extra_activity_from", mode)).setup().get();
    }

    @Test
    public void classGridFiltersByCategoryAndOpensTheClassTimetable() {
        signIn("admin", "admin123");
        ClassListActivity activity = openClasses("Classes");
        // Loading is asynchronous, so the grid is polled until the administrator's three classes
        // are in.
        waitUntil(() -> rows(activity.mRecyclerView) == 3);
        assertEquals("Classes", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Class 5-A", "Class 5-B", "Class 7-A"), texts(activity.mRecyclerView, R.id.txtClassName));

        // Position 1 is the second class, which is why the started intent carries CLASS_ID 2. An
        // int extra read with default 0 fails the check if the extra is missing.
        row(activity.mRecyclerView, 1).performClick();
        Intent started = next(activity, AllTeacherTimeTableActivity.class);
        assertEquals(2, started.getIntExtra(X + "CLASS_ID", 0));
        assertEquals("Class 5-B", started.getStringExtra(X + "CLASS_NAME"));

        // the picker offers "All" first, then the school's categories
        activity.fab.performClick();
        // Index 2 is the second category, since "All" sits at index 0; only one class belongs to
        // it.
        choose(activity, SelectionDialog.class, 2);
        waitUntil(() -> rows(activity.mRecyclerView) == 1);
        assertEquals(Arrays.asList("Class 7-A"), texts(activity.mRecyclerView, R.id.txtClassName));
        // a category without classes empties the grid and says so
        activity.fab.performClick();
        // Index 3, the third category, has no classes, which must both empty the grid and show the
        // empty text.
        choose(activity, SelectionDialog.class, 3);
        waitUntil(() -> rows(activity.mRecyclerView) == 0);
        assertEquals(View.VISIBLE, activity.mTxtEmpty.getVisibility());
        activity.fab.performClick();
        // Index 0, "All", brings back all three rows and hides the empty text again.
        choose(activity, SelectionDialog.class, 0);
        waitUntil(() -> rows(activity.mRecyclerView) == 3);
        assertEquals(View.GONE, activity.mTxtEmpty.getVisibility());
    }

    @Test
    public void eachModeLoadsItsClassesAndOpensTheScreenItNames() {
        // mode, target, extra_activity_from sent on, class name sent on
        String[][] admin = {{"TestAdmin", PerformanceTabActivity.class.getName(), "TestAdmin", "Class 5-A"},
                {"fromAdminForDownload", DownloadsActivity.class.getName(), null, "Class 5-A"},
                {"AdminVideos", VideoSubjectActivity.class.getName(), "Videos", "Class 5-A"},
                {"AdminLinks", VideoSubjectActivity.class.getName(), "Links", "Class 5-A"}};
        String[][] teacher = {{"teacher", FragmentHolderActivity.class.getName(), null, "Class 5-A"},
                {"teacherDiary", DiaryActivity.class.getName(), null, "Class 5"},
                {"teacherDownload", DownloadsActivity.class.getName(), null, "Class 5"},
                {"teacherPerformance", PerformanceTabActivity.class.getName(), "teacherPerformance", "Class 5-A"},
                {"Study Videos", VideoSubjectActivity.class.getName(), "Videos", "Class 5-A"},
                {"Study Links", VideoSubjectActivity.class.getName(), "Links", "Class 5-A"},
                {"Online Schedule", VideoSubjectActivity.class.getName(), "Online Schedule", "Class 5-A"}};
        signIn("admin", "admin123");
        // Every administrator mode sees the school's three classes.
        for (String[] mode : admin) {
            opensClassOne(mode, 3);
        }
        // the teacher's own classes: 5 A and 7 A
        signIn("asha", "asha123");
        for (String[] mode : teacher) {
            // The teacher sees two classes in every mode; only the "teacher" and "teacherDiary"
            // modes are checked for extra fields.
            Intent started = opensClassOne(mode, 2);
            if (mode[0].equals("teacher")) {
                assertEquals(NewNoticeFragmentCoordinator.TAG, started.getStringExtra(X + "frag_tag"));
                assertTrue(started.getBooleanExtra(X + "DATE", false));
            }
            if (mode[0].equals("teacher") || mode[0].equals("teacherDiary")) {
                assertEquals(1, started.getIntExtra(X + "TEACHER_CLASS_ID", 0));
            }
        }
    }

    private Intent opensClassOne(String[] mode, int classes) {
        ClassListActivity activity = openClasses(mode[0]);
        waitUntil(() -> rows(activity.mRecyclerView) == classes);
        row(activity.mRecyclerView, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Each assertion carries the mode as its message, so a failure names the row of the table
        // that broke.
        assertEquals(mode[0], mode[1], started.getComponent().getClassName());
        assertEquals(mode[0], mode[2], started.getStringExtra("extra_activity_from"));
        assertEquals(mode[0], mode[3], started.getStringExtra(X + "CLASS_NAME"));
        // The first row is the class with id 1 in every mode and for both users.
        assertEquals(1, started.getIntExtra(X + "CLASS_ID", 0));
        return started;
    }

    @Test
    public void teacherGridFiltersByTheCategoriesOfTheirClasses() {
        signIn("asha", "asha123");
        ClassListActivity activity = openClasses("teacherDiary");
        waitUntil(() -> rows(activity.mRecyclerView) == 2);
        activity.fab.performClick();
        idle();
        // get(0) relies on the picker being the only fragment the activity holds at this point.
        SelectionDialog picker = (SelectionDialog) activity.getSupportFragmentManager().getFragments().get(0);
        // Three entries means "All" plus the two categories of the teacher's own classes, not the
        // whole school's list.
        assertEquals(3, ((AlertDialog) picker.getDialog()).getListView().getCount());
        choose(activity, SelectionDialog.class, 2);
        waitUntil(() -> rows(activity.mRecyclerView) == 1);
        assertEquals(Arrays.asList("Class 7-A"), texts(activity.mRecyclerView, R.id.txtClassName));
    }

    @Test
    public void coordinatorSeesTheClassesTheyCoordinate() {
        Intent dashboard = signIn("asha", "asha123");
        // The dashboard is built only so that the coordinator flag gets stored; the grid is opened
        // after the wait so that it sees the flag and lists just the one coordinated class.
        Robolectric.buildActivity(DashboardActivityUna.class, dashboard).setup();
        waitUntil(() -> AppPreferences.isCoordinator(app));
        // the teacher dashboard's "Class Incharge"
        ClassListActivity activity = openClasses("Classes");
        waitUntil(() -> rows(activity.mRecyclerView) == 1);
        assertEquals(Arrays.asList("Class 5-A"), texts(activity.mRecyclerView, R.id.txtClassName));
    }

    @Test
    public void classGridOfflineSaysSo() {
        signIn("admin", "admin123");
        goOffline();
        ClassListActivity activity = openClasses("Classes");
        // The toast is checked right after setup without waiting, so the network check runs while
        // the screen is being created, and no request fills the list.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity.mRecyclerView));
    }

    // ---- a class's students ----

    /** Opens the list the way the timetable's "Student report" option does. */
    private FragmentHolderActivity openStudents(String callFrom) {
        signIn("asha", "asha123");
        // The extras mirror what the timetable sends: class 1, subject 1 and its name, and
        // CALL_FROM, which switches the row click and the menu.
        Intent intent = new Intent(app, FragmentHolderActivity.class).putExtra(X + "frag_tag", StudentListFragment.TAG)
                .putExtra(X + "CLASS_ID", 1).putExtra(X + "SUBID", 1).putExtra(X + "SUBJECT", "Mathematics")
                .putExtra(X + "CALL_FROM", callFrom);
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // Every caller gets a host whose list already holds the class's three students.
        waitUntil(() -> rows(students(host)) == 3);
        return host;
    }

    private static Fragment fragment(FragmentHolderActivity host) {
        // The list fragment is whatever sits in contentFrame, so its view is looked up again on
        // each call.
        return host.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private static RecyclerView students(FragmentHolderActivity host) {
        return fragment(host).getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void studentListInRollOrderFiltersAndSorts() {
        FragmentHolderActivity host = openStudents("Report");
        RecyclerView list = students(host);
        assertEquals("Student List", host.getSupportActionBar().getTitle().toString());
        // The server's order is roll order, which is not alphabetical.
        assertEquals(Arrays.asList("Aarav Shah", "Neha Joshi", "Dev Patel"), texts(list, R.id.txtName));

        EditText box = fragment(host).getView().findViewById(R.id.edt_search);
        // "E" keeps the two names that contain an e in either case, so the filter ignores case and
        // needs no search action.
        box.setText("E");
        assertEquals(Arrays.asList("Neha Joshi", "Dev Patel"), texts(list, R.id.txtName));
        // A filter with no match shows the empty text; clearing the box must hide it and restore
        // all three rows.
        box.setText("zz");
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, fragment(host).getView().findViewById(R.id.mTxtEmpty).getVisibility());
        box.setText("");
        assertEquals(3, rows(list));
        assertEquals(View.GONE, fragment(host).getView().findViewById(R.id.mTxtEmpty).getVisibility());
        // The search action on the box filters the same way as typing.
        search(box, "dev");
        assertEquals(Arrays.asList("Dev Patel"), texts(list, R.id.txtName));
        box.setText("");

        fragment(host).getView().findViewById(R.id.fab).performClick();
        // Sort entry 1 reorders the loaded rows alphabetically; no wait is needed because nothing
        // is fetched.
        choose(host, SortStudentDialog.class, 1);
        assertEquals(Arrays.asList("Aarav Shah", "Dev Patel", "Neha Joshi"), texts(list, R.id.txtName));
        // roll order comes from the server again
        fragment(host).getView().findViewById(R.id.fab).performClick();
        choose(host, SortStudentDialog.class, 0);
        // Entry 0 refetches, so the test polls until the roll-order name is back in the second
        // row.
        waitUntil(() -> texts(list, R.id.txtName).get(1).equals("Neha Joshi"));
        assertEquals(Arrays.asList("1", "2", "3"), texts(list, R.id.txtRollNo));
    }

    @Test
    public void studentRowActionsOpenTheStudentsScreens() {
        FragmentHolderActivity host = openStudents("Report");
        RecyclerView list = students(host);
        // Row 0 is the first student in roll order: parent id "501", student id 1001.
        row(list, 0).findViewById(R.id.btn_notice).performClick();
        Intent started = next(host, FragmentHolderActivity.class);
        assertEquals("PreviousNoticeFragment", started.getStringExtra(X + "frag_tag"));
        assertEquals("501", started.getStringExtra(X + "PARENT_ID"));
        row(list, 0).findViewById(R.id.btn_homework).performClick();
        assertEquals(PreviousHomeworkFragment.TAG, next(host, FragmentHolderActivity.class).getStringExtra(X + "frag_tag"));
        row(list, 0).findViewById(R.id.btn_attandance).performClick();
        started = next(host, FragmentHolderActivity.class);
        assertEquals("AttendanceReport", started.getStringExtra(X + "frag_tag"));
        assertEquals(1001, started.getIntExtra(X + "STUDENT_ID", 0));

        // Row 1's action menu entries, picked by index: 1 performance, 2 gallery, 3 warning cards,
        // 4 leave, 5 fees, 7 out pass; 6 is the call, used further down.
        pickAction(row(list, 1), 1);
        started = next(host, PerformanceTabActivity.class);
        assertEquals("ParentPerformance", started.getStringExtra("extra_activity_from"));
        assertEquals(1002, started.getIntExtra(X + "STUDENT_ID", 0));
        pickAction(row(list, 1), 2);
        assertEquals("GalleryAdmin", next(host, GalleryActivity.class).getStringExtra("extra_activity_from"));
        pickAction(row(list, 1), 3);
        assertEquals(PreviousWarningCardFragment.TAG, next(host, FragmentHolderActivity.class).getStringExtra(X + "frag_tag"));
        pickAction(row(list, 1), 4);
        assertEquals(1002, next(host, LeaveApplicationsActivity.class).getIntExtra(X + "STUDENT_ID", 0));
        pickAction(row(list, 1), 5);
        assertEquals("HB1002", next(host, FeeDetailsActivity.class).getStringExtra(X + "Student Admission Code"));
        pickAction(row(list, 1), 7);
        assertEquals("1002", next(host, OutpassActivity.class).getStringExtra(X + "STUDENT_ID"));
        // a school without the leave module
        AppPreferences.setLeave(app, false);
        // With leave turned off in preferences, entry 4 starts nothing and shows the not-available
        // toast instead.
        pickAction(row(list, 1), 4);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(app.getString(R.string.this_feature_not_available), ShadowToast.getTextOfLatestToast());

        // from the timetable's report option a row opens the student's report, the menu the class's
        row(list, 2).performClick();
        // With CALL_FROM "Report", a row click opens the academic report for that student and the
        // chosen subject rather than the profile.
        started = next(host, StudentAcademicReportActivity.class);
        assertEquals(1003, started.getIntExtra(X + "STUDENT_ID", 0));
        assertEquals("Mathematics", started.getStringExtra(X + "SUBJECT"));
        // Menu item 2 opens the same report with STUDENT_ID -1, meaning the whole class rather
        // than one student.
        shadowOf(host).clickMenuItem(2);
        assertEquals(-1, next(host, StudentAcademicReportActivity.class).getIntExtra(X + "STUDENT_ID", 0));
    }

    @Test
    public void studentRowOpensTheProfileAndReloadsOnOk() {
        // An empty CALL_FROM leaves the row click on its default, the profile screen.
        FragmentHolderActivity host = openStudents("");
        RecyclerView list = students(host);
        row(list, 0).performClick();
        Intent profile = next(host, ProfileActivityNew.class);
        assertEquals(1001, profile.getIntExtra(X + "STUDENT_ID", 0));
        ((EditText) fragment(host).getView().findViewById(R.id.edt_search)).setText("zz");
        assertEquals(0, rows(list));
        // the fresh list replaces the filtered one
        shadowOf(host).receiveResult(profile, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 3);
    }

    @Test
    public void studentCallAsksForThePhonePermissionFirst() {
        FragmentHolderActivity host = openStudents("Report");
        RecyclerView list = students(host);
        row(list, 0).findViewById(R.id.imgPhone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, asked(host));
        // While the permission is pending no call is started; the only start so far was the
        // permission screen that asked() consumed.
        assertNull(shadowOf(host).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver a permission result by itself, so the grant is applied to
        // the app and the callback is called by hand with the request's own code.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // the call follows once the snackbar is shown
        idle();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the first student's record and is sent as a tel: URI with
        // ACTION_CALL.
        assertEquals("tel:9100001001", call.getDataString());

        // with the permission held the call goes straight out
        pickAction(row(list, 1), 6);
        // Action entry 6 places the call straight away, because the permission is already granted.
        assertEquals("tel:9100001002", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoMenuShowsTheLegendWhenTheSchoolUsesTheTimetable() {
        // the school's timetable flag, stored at sign-in, adds the info item; the report item needs "Report"
        FragmentHolderActivity host = openStudents("");
        // idle lets the menu be built and invalidated before the toolbar's items are read.
        idle();
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();
        // Item 1 is the info entry, added from the stored timetable flag; item 2, the class
        // report, is absent because CALL_FROM is empty.
        assertNotNull(menu.findItem(1));
        assertNull(menu.findItem(2));
        shadowOf(host).clickMenuItem(1);
        idle();
        boolean shown = false;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            // Every fragment is checked, because the dialog is not necessarily the first fragment
            // the manager returns.
            shown |= fragment instanceof AddOptionsDialog;
        }
        assertTrue(shown);
    }

    // ---- student search ----

    private SearchStudentActivity openSearch(String user, String password, String name) {
        signIn(user, password);
        Intent intent = new Intent(app, SearchStudentActivity.class);
        // With a name extra the screen searches on open, so the test can wait for results without
        // typing; without it the box starts empty.
        if (name != null) {
            intent.putExtra(X + "name", name);
        }
        return Robolectric.buildActivity(SearchStudentActivity.class, intent).setup().get();
    }

    @Test
    public void dashboardSearchListsTheMatchesAndTheirActions() {
        SearchStudentActivity activity = openSearch("admin", "admin123", "sh");
        waitUntil(() -> rows(activity.mRecyclerView) == 3);
        assertEquals(Arrays.asList("Aarav Shah", "Isha Verma", "Neha Joshi"), texts(activity.mRecyclerView, R.id.txtName));
        // The class column joins the class name and the section with a space.
        assertEquals("Class 5 B", texts(activity.mRecyclerView, R.id.txtClass).get(1));

        View row = row(activity.mRecyclerView, 1);
        row.findViewById(R.id.btn_homework).performClick();
        assertEquals(1004, next(activity, FragmentHolderActivity.class).getIntExtra(X + "STUDENT_ID", 0));
        row.findViewById(R.id.btn_notice).performClick();
        assertEquals("504", next(activity, FragmentHolderActivity.class).getStringExtra(X + "PARENT_ID"));
        pickAction(row, 1);
        // The performance screen gets the matched student's class id, 2 for the second match.
        assertEquals(2, next(activity, PerformanceTabActivity.class).getIntExtra(X + "CLASS_ID", 0));
        pickAction(row, 4);
        assertEquals(1004, next(activity, LeaveApplicationsActivity.class).getIntExtra(X + "STUDENT_ID", 0));

        // calling: the permission first, then the number
        row.findViewById(R.id.txt_contactNumber).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, asked(activity));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.txt_contactNumber).performClick();
        assertEquals("tel:9100001004", shadowOf(activity).getNextStartedActivity().getDataString());

        // the profile's OK searches again, with the text now in the box
        row.performClick();
        Intent profile = next(activity, ProfileActivityNew.class);
        assertEquals(1004, profile.getIntExtra(X + "STUDENT_ID", 0));
        // The box text is changed before the result arrives, so the reload must use "dev" and
        // yield one row rather than the earlier three.
        activity.edtSearch.setText("dev");
        shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, null);
        waitUntil(() -> rows(activity.mRecyclerView) == 1);
    }

    @Test
    public void teacherFindsOnlyTheStudentsOfTheirClasses() {
        SearchStudentActivity activity = openSearch("asha", "asha123", null);
        // Upper-case "SH" still matches, and the teacher gets two of the three rows the
        // administrator saw for "sh".
        search(activity.edtSearch, "SH");
        waitUntil(() -> rows(activity.mRecyclerView) == 2);
        assertEquals(Arrays.asList("Aarav Shah", "Neha Joshi"), texts(activity.mRecyclerView, R.id.txtName));
    }

    @Test
    public void searchRefusesEmptyTextAndShowsEmptyResults() {
        SearchStudentActivity activity = openSearch("admin", "admin123", null);
        // Empty text is rejected on the screen itself, so its toast is shown at once with no
        // request.
        search(activity.edtSearch, "");
        assertEquals("Please enter name to search.", ShadowToast.getTextOfLatestToast());
        // blanks pass the screen's check; the server refuses them
        search(activity.edtSearch, "  ");
        // Blank text is sent on, and the toast carries the server's own message, so it is polled
        // for.
        waitUntil(() -> "Type a part of the student's name".equals(ShadowToast.getTextOfLatestToast()));

        search(activity.edtSearch, "Zoya");
        // No match shows the no-record layout together with a toast, and the list stays empty.
        waitUntil(() -> activity.mLayoutNoRecord.getVisibility() == View.VISIBLE);
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity.mRecyclerView));

        // the clear button shows with text and empties the box
        assertEquals(View.VISIBLE, activity.imgCross.getVisibility());
        activity.imgCross.performClick();
        assertEquals("", activity.edtSearch.getText().toString());
        assertEquals(View.GONE, activity.imgCross.getVisibility());

        goOffline();
        search(activity.edtSearch, "Aarav");
        // Offline, the search is stopped before any request, with the same no-network toast as the
        // other screens.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    // ---- teachers and staff ----

    @Test
    public void staffTabsListSortedFilterAndOpenTheTeachersScreens() {
        signIn("admin", "admin123");
        // The staff screen needs no extras; it opens on the teachers tab.
        StaffListActivity activity = Robolectric.buildActivity(StaffListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        waitUntil(() -> rows(list) == 3);
        // The teachers are listed sorted by name, not in server order.
        assertEquals(Arrays.asList("Asha Menon", "Deepa Pillai", "Ravi Kumar"), texts(list, R.id.txtName));

        EditText box = activity.findViewById(R.id.edtSearch);
        box.setText("RA");
        assertEquals(Arrays.asList("Ravi Kumar"), texts(list, R.id.txtName));
        box.setText("zz");
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        box.setText("");
        search(box, "deepa");
        assertEquals(Arrays.asList("Deepa Pillai"), texts(list, R.id.txtName));
        box.setText("");

        // Report and timetable send TEACHER_ID as an int, while the profile sends it as a String,
        // "103".
        row(list, 0).findViewById(R.id.imgReport).performClick();
        assertEquals(101, next(activity, TeacherAcademicReportActivity.class).getIntExtra(X + "TEACHER_ID", 0));
        row(list, 2).findViewById(R.id.imgTimetable).performClick();
        Intent started = next(activity, TimeTableActivity.class);
        assertEquals(102, started.getIntExtra(X + "TEACHER_ID", 0));
        assertEquals("Ravi Kumar", started.getStringExtra(X + "name"));
        row(list, 1).performClick();
        Intent profile = next(activity, TeacherProfileActivity.class);
        assertEquals("103", profile.getStringExtra(X + "TEACHER_ID"));
        box.setText("zz");
        // The OK result reloads the list, replacing the "zz" filter with all three teachers.
        shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 3);
        box.setText("");

        // e-mail: the accounts permission first, then the mail app
        row(list, 0).findViewById(R.id.txt_phone_number).performClick();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked(activity));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        row(list, 0).findViewById(R.id.txt_phone_number).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the
        // address is read from the inner intent's data.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("asha@harbor.example", mail.getData().getSchemeSpecificPart());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        // The list is looked up again after the tab switch instead of reusing the earlier
        // reference.
        RecyclerView staff = activity.findViewById(R.id.recyclerPreviousWork);
        waitUntil(() -> rows(staff) == 2);
        assertEquals(Arrays.asList("Farah Khan", "Vikram Das"), texts(staff, R.id.txtName));
        // Staff rows hide the report icon that teacher rows show.
        assertEquals(View.GONE, row(staff, 0).findViewById(R.id.imgReport).getVisibility());
    }

    @Test
    public void studentAndStaffListsLeftBeforeTheServerAnswersCloseQuietly() throws Exception {
        signIn("asha", "asha123");
        // the lists' requests fail
        server.stop();
        List<ActivityController<?>> screens = Arrays.asList(Robolectric.buildActivity(StaffListActivity.class),
                Robolectric.buildActivity(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)
                        .putExtra(X + "frag_tag", StudentListFragment.TAG).putExtra(X + "CLASS_ID", 1)));
        for (ActivityController<?> screen : screens) {
            // opened and left before the main looper runs the failure
            screen.create().start().resume().pause().stop().destroy();
            // Polls every 20 ms, up to about ten seconds, until the failure has been posted to the
            // main looper; idle then runs it. The test passes if that throws nothing.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(20);
            }
            idle();
        }
    }

    // ---- free teachers ----

    /** The free teachers and their periods on each day, Monday first. */
    private static final String[][] FREE = {
            {"Asha Menon: 3", "Ravi Kumar: 1, 2, 10", "Deepa Pillai: 2, 3, 10"},
            {"Ravi Kumar: 3, 5", "Deepa Pillai: 3, 5"},
            {"Asha Menon: 2", "Ravi Kumar: 1", "Deepa Pillai: 1, 2"},
            {"Asha Menon: 2", "Ravi Kumar: 2, 4", "Deepa Pillai: 4"},
            {"Asha Menon: 1", "Ravi Kumar: 2, 6", "Deepa Pillai: 1, 2, 6"},
            {"Ravi Kumar: 1", "Deepa Pillai: 1"},
            {}};

    private static List<String> free(FreeTeachersActivity activity) {
        // Name and period lists come from separate passes over the same rows, so the same index
        // pairs up.
        List<String> names = texts(activity.mRecyclerTeachers, R.id.txtName);
        List<String> periods = texts(activity.mRecyclerTeachers, R.id.txtPeriods);
        for (int i = 0; i < names.size(); i++) {
            // Removing the "Free periods: " label turns each row into the "name: periods" form
            // used in FREE.
            names.set(i, names.get(i) + ": " + periods.get(i).replace("Free periods: ", ""));
        }
        return names;
    }

    @Test
    public void substitutionListsTheTeachersFreeOnTheChosenDay() {
        signIn("admin", "admin123");
        FreeTeachersActivity activity = Robolectric.buildActivity(FreeTeachersActivity.class).setup().get();
        // Today's index is found by the English day name in the screen's day array, which is
        // ordered like FREE, starting on Monday.
        int today = Arrays.asList(app.getResources().getStringArray(R.array.Days_array))
                .indexOf(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()));
        assertEquals(today, activity.mSpnDays.getSelectedItemPosition());
        // The screen opens on today; on Sunday the list is empty, so there the no-record layout
        // must show as well.
        waitUntil(() -> free(activity).equals(Arrays.asList(FREE[today]))
                && (FREE[today].length > 0 || activity.mLayoutNoRecord.getVisibility() == View.VISIBLE));

        // Picks a weekday other than today so that the spinner's selection really changes: Monday
        // if today is Tuesday (index 1), otherwise Tuesday.
        int day = today == 1 ? 0 : 1;
        activity.mSpnDays.setSelection(day);
        // idle lets the spinner's selection listener fire and send the new request.
        idle();
        waitUntil(() -> free(activity).equals(Arrays.asList(FREE[day])));
        assertEquals(View.GONE, activity.mLayoutNoRecord.getVisibility());
        // no classes on Sunday
        activity.mSpnDays.setSelection(6);
        idle();
        waitUntil(() -> activity.mLayoutNoRecord.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity.mRecyclerTeachers));
    }

    @Test
    public void substitutionOfflineSaysSo() {
        signIn("admin", "admin123");
        goOffline();
        FreeTeachersActivity activity = Robolectric.buildActivity(FreeTeachersActivity.class).setup().get();
        // Offline, the screen shows the toast during setup and leaves the list empty.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity.mRecyclerTeachers));
    }
}
