/*
 * Drives the app's timetable and performance screens under Robolectric against the server that
 * ServerTest sets up, checking what each user role sees and which screen each tap opens. Screens
 * are reached as a user would reach them: sign in, tap a dashboard item, catch the intent that the
 * tap starts, and open the target activity with that intent, so the extras are the ones the app
 * itself builds. Other helpers measure and lay out RecyclerViews and flatten rows and table cells
 * into strings, so the assertions compare plain text. Loads that finish later are awaited with
 * waitUntil, and the main looper is idled after clicks so that dialogs and their listeners run. A
 * few tests change shared state, such as the default Locale, the server's data read by reflection,
 * or offline mode.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalix.Fragment.StudentListFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.dialog.TeacherTimetableDialog;
import com.taltalix.model.DashboardItem;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A teacher's timetable (day view, week strip, date picker, period options) and test performance. */
public class PerformanceTest extends ServerTest {

    /**
     * Prefix of the app's intent extra keys; a key is formed by appending its name, e.g. X +
     * "TEACHER_ID".
     */
    private static final String X = "taltalix.intent.extra.";

    // ---- how the screens are reached ----

    /** Signs in, then taps the dashboard item with the title; returns the intent it starts. */
    private Intent fromDashboard(String user, String password, String title) {
        Intent signedIn = signIn(user, password);
        DashboardActivityUna dashboard = Robolectric.buildActivity(DashboardActivityUna.class, signedIn).setup().get();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue;
        // without it the next read could return a screen the dashboard opened on its own instead
        // of the one the tap starts.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard opens by itself is not what is looked at here
        }
        // handleMenuClick is not public, so it is called by reflection with an item of id 0 that
        // carries only the title to match.
        ReflectionHelpers.callInstanceMethod(dashboard, "handleMenuClick",
                ClassParameter.from(DashboardItem.class, new DashboardItem(0, title)));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // Fails here if the tap started nothing, instead of failing later with a null intent.
        assertNotNull(started);
        return started;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the target class before building, so a wrong route fails with both class names
        // rather than with a cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // loads have begun by the time it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Asha's timetable, from her dashboard, once the week has loaded. */
    private TimeTableActivity ashasTimetable() {
        Intent intent = fromDashboard("asha", "asha123", "Timetable");
        // The teacher id travels as an int extra; a missing extra reads as the default 0 and fails
        // this check.
        assertEquals(101, intent.getIntExtra(X + "TEACHER_ID", 0));
        TimeTableActivity timetable = open(TimeTableActivity.class, intent);
        // The week strip gets its adapter only once the week has loaded, so tests that read rows
        // must wait for it.
        waitUntil(() -> timetable.mRecyclerViewTime.getAdapter() != null);
        return timetable;
    }

    private static View holder(RecyclerView list, int position) {
        // A RecyclerView creates and binds view holders only during layout, so it is measured and
        // laid out at a fixed 1080 x 1920 first; findViewHolderForAdapterPosition gives null for
        // any position not laid out in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** "period class subject" of each row shown. */
    private static List<String> periods(TimeTableActivity timetable) {
        List<String> rows = new ArrayList<>();
        // Reads every adapter position through holder, so every row must fit in the laid-out 1920
        // px height.
        for (int i = 0; i < timetable.mRecyclerView.getAdapter().getItemCount(); i++) {
            View row = holder(timetable.mRecyclerView, i);
            // Gives one string per row, e.g. "1 Class 5-A Mathematics" for period 1.
            rows.add(text(row, R.id.txtPeriod) + " " + text(row, R.id.txtClassName) + " " + text(row, R.id.txtSubject));
        }
        return rows;
    }

    private static int weekday(TimeTableActivity timetable) {
        Calendar date = Calendar.getInstance();
        // The date label uses the "MMM dd, yyyy" pattern, e.g. "Jul 10, 2026", so it is parsed
        // back with the same pattern.
        date.setTime(DateUtils.parseDate("MMM dd, yyyy", timetable.mTxtDate.getText().toString()));
        return date.get(Calendar.DAY_OF_WEEK);
    }

    /** Taps the week strip's cells until the chosen date falls on the day. */
    private static void tapDay(TimeTableActivity timetable, int dayOfWeek) {
        // The day is checked before each tap, so no cell is tapped when the shown date already
        // falls on that day; at most the 7 cells of the strip are tried.
        for (int cell = 0; cell < 7 && weekday(timetable) != dayOfWeek; cell++) {
            holder(timetable.mRecyclerViewTime, cell).performClick();
        }
        // Fails if none of the week's 7 cells gave the requested weekday.
        assertEquals(dayOfWeek, weekday(timetable));
    }

    /** Opens the options of the row and picks the one at the index; returns what it starts. */
    private static Intent option(TimeTableActivity timetable, int row, int index) {
        holder(timetable.mRecyclerView, row).findViewById(R.id.img_menu).performClick();
        // Idling runs the queued work that shows the options dialog fragment; without it no dialog
        // would be added yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : timetable.getSupportFragmentManager().getFragments()) {
            // Clicks only the dialog that is currently added; both position and id are given as
            // the index.
            if (fragment instanceof TeacherTimetableDialog && fragment.isAdded()) {
                ((AlertDialog) ((TeacherTimetableDialog) fragment).getDialog()).getListView().performItemClick(null, index, index);
            }
        }
        // Runs the item click's handling before the started intent is read; the result is null
        // when the option starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(timetable).getNextStartedActivity();
    }

    private static DatePickerDialog datePicker(TimeTableActivity timetable) {
        timetable.mTxtDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the fragment tag "date_dialog", which the tap on the date label
        // adds it under.
        return (DatePickerDialog) timetable.getSupportFragmentManager().findFragmentByTag("date_dialog");
    }

    private static void pick(DatePickerDialog picker, Calendar date) {
        // Calls the listener directly instead of touching the picker's views; the month is
        // zero-based as Calendar gives it, so March is passed as 2.
        picker.getOnDateSetListener().onDateSet(picker, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The results table's rows, each as its shown cells' texts joined by "|". */
    private static List<String> table(PerformanceTabActivity screen) {
        TableLayout table = screen.findViewById(R.id.tableLayout1);
        List<String> rows = new ArrayList<>();
        // A table not yet inflated counts as no rows, so results() keeps waiting instead of
        // failing on null.
        for (int i = 0; table != null && i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Hidden cells are skipped, so a row holds only the columns the user sees and each
                // role's layout can be checked as text.
                if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    cells.append(cells.length() == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
                }
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    private static TableRow tableRow(PerformanceTabActivity screen, int index) {
        return (TableRow) ((TableLayout) screen.findViewById(R.id.tableLayout1)).getChildAt(index);
    }

    private boolean yellow(TableRow row) {
        // Only the first cell's background is checked; a background that is not a ColorDrawable
        // counts as not yellow.
        return row.getChildAt(0).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getChildAt(0).getBackground()).getColor() == AppUtils.getColor(app, R.color.yellow);
    }

    private static PerformanceTabActivity results(Intent intent, int rows) {
        PerformanceTabActivity screen = open(PerformanceTabActivity.class, intent);
        // The count includes the header row, e.g. 6 for a header and five tests, so this waits for
        // the loaded data and not only for the layout.
        waitUntil(() -> table(screen).size() == rows);
        return screen;
    }

    /** The class results the admin's "Performance" item reaches: the class list, then Class 5-A. */
    private Intent classResultsIntent(String user, String password, String title) {
        Intent intent = fromDashboard(user, password, title);
        // This route marks the screen as opened from "TestAdmin", whichever title was tapped.
        assertEquals("TestAdmin", intent.getStringExtra("extra_activity_from"));
        ClassListActivity classes = open(ClassListActivity.class, intent);
        RecyclerView grid = classes.findViewById(R.id.recyclerPreviousWork);
        // Waits for all three classes before tapping the first, so the tap does not land on a
        // half-filled grid.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        holder(grid, 0).performClick();
        return shadowOf(classes).getNextStartedActivity();
    }

    private JsonObject data() {
        // Reads ServerTest's "data" field by reflection; adding to its arrays changes what the
        // server answers to later requests, as testRowsOpenTheTestAndAnOkResultReloads relies on.
        return ReflectionHelpers.getField(server, "data");
    }

    // ---- timetable ----

    @Test
    public void teacherSeesTheChosenDaysPeriodsSortedByPeriod() {
        TimeTableActivity timetable = ashasTimetable();
        assertEquals("Time Table", timetable.getSupportActionBar().getTitle().toString());
        // The week strip holds one cell per day of the week.
        assertEquals(7, timetable.mRecyclerViewTime.getAdapter().getItemCount());

        // Monday's periods are stored 2, 10, 1: they are shown by period number
        tapDay(timetable, Calendar.MONDAY);
        // Sorting is numeric: a string sort would put "10" before "2".
        assertEquals(Arrays.asList("1 Class 5-A Mathematics", "2 Class 7-A Mathematics", "10 Class 5-A Mathematics"), periods(timetable));
        // The empty-state text is hidden while any period is shown and shown when the day has
        // none, as the Sunday check below expects.
        assertEquals(View.GONE, timetable.mTxtEmpty.getVisibility());

        tapDay(timetable, Calendar.SUNDAY);
        assertEquals(0, timetable.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, timetable.mTxtEmpty.getVisibility());
    }

    @Test
    public void dayFilterTakesEnglishDayNamesWhateverThePhonesLanguage() {
        Locale before = Locale.getDefault();
        // Under a German default locale the phone's own day names are not English, so this shows
        // whether the filter depends on them.
        Locale.setDefault(Locale.GERMANY);
        try {
            TimeTableActivity timetable = ashasTimetable();
            tapDay(timetable, Calendar.TUESDAY);
            assertEquals(Arrays.asList("3 Class 5-A Mathematics", "5 Class 7-A Mathematics"), periods(timetable));
        } finally {
            // Restored in finally so a failing assertion does not leave later tests in the German
            // locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void adminAndAcademicSeeTheTimetableOfTheTeacherPickedInTheStaffList() {
        // Both users sign in with their name followed by "123".
        for (String user : new String[]{"admin", "academic"}) {
            StaffListActivity staff = open(StaffListActivity.class, fromDashboard(user, user + "123", "Staff"));
            RecyclerView teachers = staff.findViewById(R.id.recyclerPreviousWork);
            waitUntil(() -> teachers.getAdapter() != null && teachers.getAdapter().getItemCount() == 3);
            // by name: Asha, Deepa, Ravi
            holder(teachers, 2).findViewById(R.id.imgTimetable).performClick();
            TimeTableActivity timetable = open(TimeTableActivity.class, shadowOf(staff).getNextStartedActivity());
            waitUntil(() -> timetable.mRecyclerViewTime.getAdapter() != null);
            assertEquals("Time Table - Ravi Kumar", timetable.getSupportActionBar().getTitle().toString());
            tapDay(timetable, Calendar.WEDNESDAY);
            assertEquals(Arrays.asList("2 Class 5-A Science"), periods(timetable));
        }
    }

    @Test
    public void datePickerMovesTheDayAndRefusesDatesOutsideTheSession() {
        TimeTableActivity timetable = ashasTimetable();
        String today = timetable.mTxtDate.getText().toString();
        Calendar date = Calendar.getInstance();
        // The session is taken to start on April 1, so before April it began the year before: in
        // February 2027 the year is 2026 and the day picked is March 31, 2026.
        int year = date.get(Calendar.YEAR) - (date.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
        // clear() drops the current time of day, so the picked date is at midnight before the day
        // is set.
        date.clear();
        date.set(year, Calendar.MARCH, 31);

        // the day before the session starts
        pick(datePicker(timetable), date);
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the label on the date shown before.
        assertEquals(today, timetable.mTxtDate.getText().toString());

        // the session's first Tuesday
        date.add(Calendar.DAY_OF_MONTH, 1);
        while (date.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        pick(datePicker(timetable), date);
        assertEquals(DateUtils.formatDate("MMM dd, yyyy", date.getTimeInMillis()), timetable.mTxtDate.getText().toString());
        assertEquals(Arrays.asList("3 Class 5-A Mathematics", "5 Class 7-A Mathematics"), periods(timetable));
        // the strip shows that week with the day picked
        String day = DateUtils.formatDate("dd", date.getTimeInMillis());
        int picked = 0;
        for (int cell = 0; cell < 7; cell++) {
            TextView shown = holder(timetable.mRecyclerViewTime, cell).findViewById(R.id.txtDate);
            // The picked cell's date text is white; exactly one of the 7 cells is expected to be
            // drawn that way, and its text must end with the picked day of month.
            if (shown.getCurrentTextColor() == Color.WHITE) {
                picked++;
                assertTrue(shown.getText().toString().endsWith(day));
            }
        }
        assertEquals(1, picked);
    }

    @Test
    public void periodOptionsOpenTheScreensTheyName() {
        TimeTableActivity timetable = ashasTimetable();
        tapDay(timetable, Calendar.MONDAY);
        String date = timetable.mTxtDate.getText().toString();
        // period 1, Class 5-A Mathematics, offers every option: 1-8 and 10

        Intent attendance = option(timetable, 0, 0);
        assertEquals(AttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        assertEquals(1, attendance.getIntExtra(X + "TEACHER_CLASS_ID", 0));
        assertEquals(date, attendance.getStringExtra(X + "SELECTED_DATE"));
        // SUBID is a String here but an int for the homework option below; getIntExtra on a String
        // extra gives its default, so each is read with its own type.
        assertEquals("1", attendance.getStringExtra(X + "SUBID"));

        Intent work = option(timetable, 0, 1);
        assertEquals(1, work.getIntExtra(X + "SUBID", 0));
        assertEquals(1, work.getIntExtra(X + "CLASS_ID", 0));
        assertFalse(open(HomeworkTabActivity.class, work).isFinishing());

        Intent notice = option(timetable, 0, 2);
        assertEquals("AdminTeacherNotice", notice.getStringExtra("extra_activity_from"));
        // The key is spelt "USer_TEACHER_ID" and must be matched exactly.
        assertEquals("11", notice.getStringExtra(X + "USer_TEACHER_ID"));
        assertTrue(notice.getBooleanExtra(AppUtils.EXTRA_NOTICE_ENABLED, false));
        assertFalse(open(NoticeTabActivity.class, notice).isFinishing());

        Intent syllabus = option(timetable, 0, 3);
        assertEquals(SyllabusCoveredNextScreen.class.getName(), syllabus.getComponent().getClassName());
        assertEquals("Class 5-A-Mathematics", syllabus.getStringExtra(X + "CLASS_NAME"));
        assertEquals(DiaryActivity.class.getName(), option(timetable, 0, 4).getComponent().getClassName());
        Intent warnings = option(timetable, 0, 5);
        assertEquals(StudentWarningCardListActivity.class.getName(), warnings.getComponent().getClassName());
        assertEquals("W", warnings.getStringExtra(X + "card_type"));
        assertEquals("A", option(timetable, 0, 6).getStringExtra(X + "card_type"));

        Intent performance = option(timetable, 0, 7);
        assertEquals("teacherPerformance", performance.getStringExtra("extra_activity_from"));
        assertEquals("1", performance.getStringExtra(X + "CLASS_ID"));
        // From the timetable the results screen is titled with the subject alone.
        assertEquals("Mathematics", open(PerformanceTabActivity.class, performance).getSupportActionBar().getTitle().toString());

        Intent report = option(timetable, 0, 8);
        assertEquals(StudentListFragment.TAG, report.getStringExtra(X + "frag_tag"));
        FragmentHolderActivity students = open(FragmentHolderActivity.class, report);
        // The student list is shown as a fragment inside a holder activity, chosen by the frag_tag
        // extra.
        assertTrue(students.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof StudentListFragment);
        RecyclerView list = students.findViewById(R.id.mRecyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    // ---- performance ----

    @Test
    public void classResultsShowTheClassTableWithUnfinalisedTestsMarked() throws Exception {
        Intent intent = classResultsIntent("admin", "admin123", "Performance");
        assertEquals(1, intent.getIntExtra(X + "CLASS_ID", 0));
        // Six rows: the header and five tests.
        PerformanceTabActivity screen = results(intent, 6);
        List<String> rows = table(screen);
        assertEquals("Test Date|Test Name|Avg.Marks Obt.|Maximum Marks|Lowest Marks|Highest Marks", rows.get(0));
        assertEquals("Jul 10, 2026|Unit Test 1.|16.5|20|15|18", rows.get(1));
        assertEquals("Jul 22, 2026|Plants.|20.3|25|19|22", rows.get(2));
        // not public: a red dot before the title; not finalised: yellow
        assertEquals("Aug 05, 2026|\u25cf Fractions Quiz.|7|10|6|8", rows.get(3));
        assertTrue(yellow(tableRow(screen, 3)));
        assertFalse(yellow(tableRow(screen, 1)));
        // no marks yet
        assertEquals("Nov 18, 2026|Decimals.|0|20||", rows.get(5));
    }

    @Test
    public void academicUserReachingClassResultsGetsTheClassTable() {
        PerformanceTabActivity screen = results(classResultsIntent("academic", "academic123", "Class Performance"), 6);
        assertTrue(table(screen).get(0).startsWith("Test Date|Test Name|Avg.Marks Obt."));
    }

    @Test
    public void testRowsOpenTheTestAndAnOkResultReloads() {
        TimeTableActivity timetable = ashasTimetable();
        tapDay(timetable, Calendar.MONDAY);
        // From the timetable the table has five rows, one fewer than the six on the class route.
        PerformanceTabActivity screen = results(option(timetable, 0, 7), 5);

        // unfinalised: opened for editing
        tableRow(screen, 2).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTestActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra(X + "TEST_ID"));
        assertEquals("Mathematics", edit.getStringExtra(X + "SUBJECT"));
        // finalised: its details
        tableRow(screen, 1).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(TestDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra(X + "TEST_ID"));
        assertEquals("Jul 10, 2026", details.getStringExtra("TestDate"));
        assertEquals("Unit Test 1", details.getStringExtra(AppUtils.TEST_TITLE_EXTRA));
        assertEquals("16.5", details.getStringExtra("AvgMarks"));

        // the menu's add test; once a test is saved the screen comes back OK and reloads
        shadowOf(screen).clickMenuItem(1);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTestActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra(X + "CLASS_ID"));
        assertEquals("1", add.getStringExtra(X + "SUBID"));
        // A test saved through AddTestActivity is imitated by adding it to the server's data; the
        // date is month/day/year, so "12/01/2026" is shown as "Dec 01, 2026".
        data().getAsJsonArray("tests").add(JsonParser.parseString("{\"TestID\": 7, \"ClassId\": 1, \"SubjectId\": 1, \"TermId\": 2,"
                + " \"TestTitle\": \"Ratios\", \"DateOfTest\": \"12/01/2026\", \"TotalMarks\": 10, \"IsGrade\": false,"
                + " \"IsPublic\": true, \"IsFinalize\": false}"));
        // With one mark of 9 the average, lowest and highest marks are all 9, as row 5 expects.
        data().getAsJsonArray("marks").add(JsonParser.parseString("{\"TestID\": 7, \"StudentId\": 1001, \"ObtainedMarks\": \"9\"}"));
        // Delivers RESULT_OK for the add intent, as returning from AddTestActivity would, which
        // makes the screen load its table again.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
        // Six rows now: the header, the four tests shown before, and the new one.
        waitUntil(() -> table(screen).size() == 6);
        assertEquals("Dec 01, 2026|Ratios.|9|10|9|9", table(screen).get(5));
    }

    @Test
    public void studentRowOpensTheStudentsResultsWithAbsencesAsAb() {
        TimeTableActivity timetable = ashasTimetable();
        tapDay(timetable, Calendar.MONDAY);
        FragmentHolderActivity students = open(FragmentHolderActivity.class, option(timetable, 0, 8));
        RecyclerView list = students.findViewById(R.id.mRecyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Aarav, roll 1: the dot menu's Performance
        pickAction(holder(list, 0), 1);
        Intent intent = shadowOf(students).getNextStartedActivity();
        assertEquals("ParentPerformance", intent.getStringExtra("extra_activity_from"));
        assertEquals(1001, intent.getIntExtra(X + "STUDENT_ID", 0));

        PerformanceTabActivity screen = results(intent, 5);
        List<String> rows = table(screen);
        assertEquals("Test Date|Test Name|Marks Obt.|Highest Marks|Rank|Total Marks", rows.get(0));
        assertEquals("Jul 10, 2026|Unit Test 1.|18|18|1|20", rows.get(1));
        // An absence shows "Ab" as the marks and "-" as the rank; the row is yellow as on the
        // class table.
        assertEquals("Aug 05, 2026|Fractions Quiz.|Ab|8|-|10", rows.get(3));
        assertTrue(yellow(tableRow(screen, 3)));
        assertFalse(yellow(tableRow(screen, 4)));
        // Decimals has no marks yet and is left out
        assertEquals("Sep 20, 2026|Mid Term.|41|44|2|50", rows.get(4));
    }

    @Test
    public void officeUserSeesTheResultsOfTheStudentFound() {
        signIn("office", "office123");
        // The name "sh" finds three students in the server's data.
        SearchStudentActivity search = open(SearchStudentActivity.class, new Intent(app, SearchStudentActivity.class).putExtra(X + "name", "sh"));
        waitUntil(() -> search.mRecyclerView.getAdapter() != null && search.mRecyclerView.getAdapter().getItemCount() == 3);
        // Aarav: the dot menu's Performance
        pickAction(holder(search.mRecyclerView, 0), 1);
        PerformanceTabActivity screen = results(shadowOf(search).getNextStartedActivity(), 5);
        assertEquals("Jul 10, 2026|Unit Test 1.|18|18|1|20", table(screen).get(1));
    }

    @Test
    public void parentSeesTheChildsResultsAndTheTermSummary() {
        Intent intent = fromDashboard("parent", "parent123", "Exam Results");
        assertEquals("ParentPerformance_1", intent.getStringExtra("extra_activity_from"));
        // A copy is opened so that the extras added to intent below do not reach the activity
        // already built on it.
        PerformanceTabActivity screen = results(new Intent(intent), 5);
        // a parent sees neither the highest marks nor the rank
        assertEquals("Test Date|Test Name|Marks Obt.|Total Marks", table(screen).get(0));
        assertEquals("Aug 05, 2026|Fractions Quiz.|Ab|10", table(screen).get(3));

        // a term, subject by subject, with the summary row; the SUBID names the term
        intent.putExtra(X + "TYPE", "Term").putExtra(X + "SUBID", "1");
        List<String> rows = table(results(intent, 4));
        // The summary adds the subjects: 59 + 20 = 79 of 80 + 25 = 105, and 79 / 105 = 75.238%,
        // shown as 75.24%.
        assertEquals(Arrays.asList("Subject|Marks Obt.|Total Marks", "Mathematics.|59|80", "Science.|20|25",
                "Obtained Marks = 79(75.24%)|Total Marks = 105"), rows);
    }

    @Test
    public void offlineTheResultsHandedInAreShownAndTheTimetableLoadsNothing() {
        signIn("admin", "admin123");
        goOffline();
        // The results that the screen shows while offline, handed to it as JSON in the intent.
        String handed = "[{\"TestID\": 1, \"TestTitle\": \"Unit Test 1\", \"DateOfTest\": \"07/10/2026\", \"TotalMarks\": 20,"
                + " \"IsPublic\": true, \"IsFinalize\": true, \"AvgMarksObtained\": \"16.5\", \"HighestMarks\": \"18\", \"LowestMarks\": \"15\"}]";
        Intent intent = new Intent(app, PerformanceTabActivity.class).putExtra(X + "CLASS_ID", 1)
                .putExtra(X + "CLASS_NAME", "Class 5-A").putExtra("extra_activity_from", "TestAdmin")
                .putExtra(AppUtils.EXTRA_CLASS_RESULTS, handed);
        // Two rows: the header and the one test handed in.
        PerformanceTabActivity screen = results(intent, 2);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Jul 10, 2026|Unit Test 1.|16.5|20|15|18", table(screen).get(1));
        screen.findViewById(R.id.imgBack).performClick();
        // The back image finishes the screen.
        assertTrue(screen.isFinishing());

        // Clears the earlier toast, so the check below can only pass on the timetable's own toast.
        ShadowToast.reset();
        TimeTableActivity timetable = open(TimeTableActivity.class,
                new Intent(app, TimeTableActivity.class).putExtra(X + "TEACHER_ID", 101));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Offline the week never loads, so the strip gets no adapter.
        assertEquals(null, timetable.mRecyclerViewTime.getAdapter());
    }

    @Test
    public void reportIsOpenedAsAPdfAndARefusalIsShown() throws Exception {
        // a teacher has no child of their own: the server has no report
        TimeTableActivity timetable = ashasTimetable();
        tapDay(timetable, Calendar.MONDAY);
        // EXTRA_SHOW_ADD_TEST is set before opening so that menu item 1 asks for the report.
        PerformanceTabActivity teacher = results(option(timetable, 0, 7).putExtra(AppUtils.EXTRA_SHOW_ADD_TEST, true), 5);
        shadowOf(teacher).clickMenuItem(1);
        waitUntil(() -> "No report for this student.".equals(ShadowToast.getTextOfLatestToast()));

        Intent intent = fromDashboard("parent", "parent123", "Exam Results")
                .putExtra(AppUtils.EXTRA_SHOW_ADD_TEST, true).putExtra(X + "SUBID", "1");
        // the SUBID is the subject of the results and the term of the report
        PerformanceTabActivity screen = results(intent, 4);

        shadowOf(screen).clickMenuItem(1);
        // Without any app that views a PDF the screen shows this toast and starts nothing.
        waitUntil(() -> "There is no application to show pdf file".equals(ShadowToast.getTextOfLatestToast()));

        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // The filter matches what the screen sends: ACTION_VIEW with an http URL and the
        // application/pdf type, so the added viewer resolves and the intent is started.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataScheme("http");
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        shadowOf(screen).clickMenuItem(1);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        String content;
        // Fetches the report from the URL the view intent points at.
        try (InputStream in = new URL(view.getData().toString()).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the binary parts of the PDF survive and
            // its text can be searched.
            content = new String(readAll(in), StandardCharsets.ISO_8859_1);
        }
        // A PDF file begins with "%PDF", and its text strings sit in parentheses, as the two
        // checks below expect.
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("(Student: Aarav Shah)"));
        assertTrue(content.contains("(Mathematics: 59 / 80)"));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read gives -1 at the end of the stream, which ends the loop; n is the count of bytes
        // just read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
