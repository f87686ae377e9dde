/*
 * Robolectric tests that open the homework screens with the intents their callers build, let them
 * talk to the test server, and check lists, titles, menus and the intents they start. The server's
 * works sit in a JSON array reached by reflection, so tests add, clone or remove works before or
 * between screen actions. replaceCall wraps a server call to record its ChunkStart, to turn a null
 * page into an empty one, or to hold its answer behind a latch. Rows are bound by forcing a
 * measure and layout, and binding a list's last row is how the paging tests ask for the next page.
 * Each test signs in before it opens a screen, and the parent list reads the student id stored by
 * that sign-in.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.HomeworkNoticeFragment;
import com.taltalix.Fragment.NewHomeworkFragment;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.dialog.SubjectPickerDialog;
import com.taltalix.model.ListItem;
import com.taltalix.model.Subject;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The homework screens: a teacher class's work tabs and previous works, an admin's view of a
 * student's pending works, and the parent's homework and notice lists.
 */
public class HomeworkTest extends ServerTest {

    /**
     * Prefix for most intent extra keys; "extra_activity_from" is the one key used without it. A
     * key that differs from the screen's string leaves that extra unset, and the screen gets its
     * default.
     */
    private static final String X = "taltalix.intent.extra.";

    // ---- the screens, started the way their callers start them ----

    /** TimeTableActivity's "Work" option for a period of teacher class 1 (class 1, mathematics). */
    private HomeworkTabActivity openWorkTabs(int teacherClassId) {
        // The tests expect the title "Work - Class 5 A" for this CLASS_NAME. DATE goes in as a
        // boolean, and TEACHER_ID as the string "101".
        Intent intent = new Intent(app, HomeworkTabActivity.class)
                .putExtra(X + "TEACHER_CLASS_ID", teacherClassId)
                .putExtra(X + "CLASS_ID", 1)
                .putExtra(X + "CLASS_NAME", "Class 5 A")
                .putExtra(X + "SUBID", 1)
                .putExtra(X + "TEACHER_ID", "101")
                .putExtra(X + "DATE", true);
        // setup() takes the activity through create, start and resume. idle() then runs the
        // main-looper work they posted, so callers find the first fragment attached.
        HomeworkTabActivity activity = Robolectric.buildActivity(HomeworkTabActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Selects the PREVIOUS tab and gives its list. */
    private RecyclerView openPreviousWorks(HomeworkTabActivity activity) {
        // Tab 1 is PREVIOUS and tab 0 is CREATE. idle() lets the fragment swap in pagerNew
        // complete before the list inside it is looked up.
        activity.tabLayout.getTabAt(1).select();
        idle();
        return list(activity, R.id.pagerNew);
    }

    /** The admin student list's "Homework" button for one student. */
    private FragmentHolderActivity openStudentWorks(int studentId) {
        // frag_tag selects the fragment that FragmentHolderActivity hosts. The tests expect
        // "Homework - Aarav Shah" as the title, and they wait for the list themselves because this
        // method does not idle.
        Intent intent = new Intent(app, FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", PreviousHomeworkFragment.TAG)
                .putExtra(X + "STUDENT_ID", studentId)
                .putExtra(X + "name", "Aarav Shah")
                .putExtra("extra_activity_from", "Admin Student List");
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    /** The parent dashboard's "Homework" (DUE) or "Notice" (PENDING) item. */
    private ParentHomeworkNoticeActivity openParentList(String item, String reportType) {
        // Integer.parseInt throws if the stored student id is not numeric, so the parent must be
        // signed in before this is called.
        Intent intent = new Intent(app, ParentHomeworkNoticeActivity.class)
                .putExtra(X + "STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(app)))
                .putExtra(X + "REPORT_TYPE", reportType)
                .putExtra("extra_activity_from", item);
        return Robolectric.buildActivity(ParentHomeworkNoticeActivity.class, intent).setup().get();
    }

    // ---- the server's data ----

    private JsonArray works() {
        // Gson's getAsJsonArray returns the array the server holds, not a copy, so adding or
        // removing here changes what the server answers next.
        JsonObject data = ReflectionHelpers.getField(server, "data");
        return data.getAsJsonArray("works");
    }

    /**
     * Linear scan by WorkId; returns null when no work has that id, and callers that chain a
     * method onto the result then throw.
     */
    private JsonObject work(int id) {
        for (JsonElement work : works()) {
            if (work.getAsJsonObject().get("WorkId").getAsInt() == id) {
                return work.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds approved works like work 1 (teacher class 1, class 1), titled "Work <id>"; returns the last id. */
    private int addWorks(int count, String due) {
        // Takes the highest existing WorkId so the new ids never collide. For example, with a
        // highest id of 4 and a count of 3, the copies get 5, 6 and 7, and 7 is returned.
        int id = 0;
        for (JsonElement work : works()) {
            id = Math.max(id, work.getAsJsonObject().get("WorkId").getAsInt());
        }
        for (int i = 0; i < count; i++) {
            // deepCopy gives each clone its own members, so changing WorkId, Title or DueDate does
            // not touch work 1. Every other field, such as teacher class, class and approval,
            // stays as work 1 has it. This needs work 1 to exist; otherwise work(1) is null and
            // this line throws NullPointerException.
            JsonObject work = work(1).deepCopy();
            work.addProperty("WorkId", ++id);
            work.addProperty("Title", "Work " + id);
            work.addProperty("DueDate", due);
            // Appended after the existing works. The tests still expect the highest-numbered added
            // work in row 0, so array position is not list order.
            works().add(work);
        }
        return id;
    }

    /** Past the last work the server answers an empty list, not null; returns each call's ChunkStart. */
    private List<Integer> emptyPagePastTheLastWork() {
        // A CopyOnWriteArrayList lets the handler append while the test thread polls its size and
        // reads its contents without extra locking.
        List<Integer> starts = new CopyOnWriteArrayList<>();
        // Records each request's ChunkStart before handing the request to the real handler. In the
        // reload test, the list of starts comes out as -1 for the first load and for each reload,
        // and 1 for the next page.
        replaceCall("getPreviousWorks", real -> (request, user) -> {
            starts.add(request.get("ChunkStart").getAsInt());
            JsonObject response = real.handle(request, user);
            // Only a JSON null is replaced; a page that has works passes through unchanged.
            if (response.get("PrevWorks").isJsonNull()) {
                response.add("PrevWorks", new JsonArray());
            }
            return response;
        });
        return starts;
    }

    /** The server answers the call only once the returned latch is opened. */
    private CountDownLatch holdBack(String call) {
        // A count of one means a single countDown() releases every call already waiting. Once it
        // is opened, later calls pass straight through, and until then the held call waits with no
        // timeout.
        CountDownLatch latch = new CountDownLatch(1);
        replaceCall(call, real -> (request, user) -> {
            latch.await();
            return real.handle(request, user);
        });
        return latch;
    }

    // ---- the views ----

    private static void idle() {
        // Runs the tasks already due on the main looper. It does not wait for answers still on
        // their way from the server, which is why the tests use waitUntil or settle for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment in the container, or null if none is attached; the helpers that chain
     * onto it then throw.
     */
    private static Fragment shown(AppCompatActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static RecyclerView list(AppCompatActivity activity, int container) {
        // Every screen here shows its list in R.id.recyclerPreviousWork inside the fragment's
        // view. This fails before that view exists.
        return shown(activity, container).getView().findViewById(R.id.recyclerPreviousWork);
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's items rather than laid-out rows, so it works before any layout
        // pass.
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls to the position, then forces a measure and layout at a fixed 480x800 so that a
        // view holder is bound for it; without the layout pass the lookup below could find none.
        // The paging tests bind a list's last row this way to make it ask for more.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Throws NullPointerException when no holder is bound, for example when the position is
        // past the end of the adapter.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        // Work rows carry their title in txtWorkTitle; the notice test reads txtTitle instead.
        return ((TextView) row.findViewById(R.id.txtWorkTitle)).getText().toString();
    }

    private static int visibility(AppCompatActivity activity, int container, int id) {
        return shown(activity, container).getView().findViewById(id).getVisibility();
    }

    private static String emptyText(AppCompatActivity activity, int container) {
        return ((TextView) shown(activity, container).getView().findViewById(R.id.empty_text)).getText().toString();
    }

    private static <T extends Fragment> T dialog(AppCompatActivity activity, Class<T> type) {
        // Scans every fragment of the activity's manager and returns the first of the given type.
        // Dialog fragments appear here once idle() has run their transaction; the method returns
        // null if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The titles the legend (menu item 1) lists. */
    private static List<String> legend(AppCompatActivity activity) {
        // Menu item 1 opens the legend. Its titles are read in order from AddOptionsDialog's
        // private "items" field, so the dialog must be showing, or getField is handed null.
        shadowOf(activity).clickMenuItem(1);
        idle();
        List<String> titles = new ArrayList<>();
        for (ListItem item : ReflectionHelpers.<ArrayList<ListItem>>getField(dialog(activity, AddOptionsDialog.class), "items")) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static void pickSubject(ParentHomeworkNoticeActivity activity, int index) {
        // The fab opens SubjectPickerDialog, and the item click selects by position. In the parent
        // test, position 0 brings back both works, 1 leaves Fractions and 2 leaves Magnets.
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog picker = (AlertDialog) dialog(activity, SubjectPickerDialog.class).getDialog();
        picker.getListView().performItemClick(null, index, index);
        idle();
    }

    // ---- teacher class: tabs, previous works ----

    @Test
    public void teacherGetsCreateAndPreviousTabsAndBackLeaves() {
        signIn("asha", "asha123");
        HomeworkTabActivity activity = openWorkTabs(1);
        assertEquals("Work - Class 5 A", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("CREATE", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("PREVIOUS", activity.tabLayout.getTabAt(1).getText().toString());
        assertTrue(shown(activity, R.id.pagerNew) instanceof NewHomeworkFragment);

        // PREVIOUS lists the works of teacher class 1 only (work 4 is another teacher's)
        activity.tabLayout.getTabAt(1).select();
        idle();
        assertTrue(shown(activity, R.id.pagerNew) instanceof PreviousHomeworkFragment);
        RecyclerView list = list(activity, R.id.pagerNew);
        // The rows come from the server, so this waits rather than idles. One row means only work
        // 1 ("Fractions") belongs to teacher class 1.
        waitUntil(() -> rows(list) == 1);
        assertEquals("Fractions", title(row(list, 0)));
        activity.tabLayout.getTabAt(0).select();
        idle();
        assertTrue(shown(activity, R.id.pagerNew) instanceof NewHomeworkFragment);

        // no fragment takes the back press (nor Up), so the screen closes
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // isFinishing() is true only if the Up press reached the activity and nothing consumed it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminGetsOneHiddenTabWithAddWorkAndLegend() {
        signIn("admin", "admin123");
        HomeworkTabActivity activity = openWorkTabs(1);
        // An admin gets a single tab with the tab bar gone, and PREVIOUS is shown at once without
        // a tab being selected.
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(1, activity.tabLayout.getTabCount());
        assertTrue(shown(activity, R.id.pagerNew) instanceof PreviousHomeworkFragment);
        waitUntil(() -> rows(list(activity, R.id.pagerNew)) == 1);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Menu item 2 is present for the admin and starts the screen for adding a work, carrying
        // the same teacher class.
        assertNotNull(toolbar.getMenu().findItem(2));
        shadowOf(activity).clickMenuItem(2);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(NewHomeworkFragment.TAG, add.getStringExtra(X + "frag_tag"));
        assertEquals(1, add.getIntExtra(X + "TEACHER_CLASS_ID", 0));
        // The started intent is built into a real activity to check that it hosts
        // NewHomeworkFragment and gets the same class title.
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, add).setup().get();
        assertTrue(shown(host, R.id.contentFrame) instanceof NewHomeworkFragment);
        assertEquals("Work - Class 5 A", host.getSupportActionBar().getTitle().toString());

        // the legend shows the types and, for everyone but parents, the approval states
        assertEquals(Arrays.asList("Homework", "Test", "Assignment", "Save to Calender",
                "Pending for approval", "Approved", "Not Approved"), legend(activity));

        // a work opened from here carries the class the screen was opened for
        row(list(activity, R.id.pagerNew), 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra(X + "CLASS_ID", -1));
    }

    @Test
    public void previousWorksComeNewestFirstAndPageOnScroll() {
        // 24 added works plus work 1 give teacher class 1 25 works. With pages of 20, the first
        // load shows 20, and binding row 19 brings the other 5 for 25. That page is short (5 <
        // 20), so binding row 24 asks for nothing and the count stays at 25.
        int newest = addWorks(24, "01/07/2030 09:00:00");
        signIn("asha", "asha123");
        HomeworkTabActivity activity = openWorkTabs(1);
        RecyclerView list = openPreviousWorks(activity);
        waitUntil(() -> rows(list) == 20);
        assertEquals("Work " + newest, title(row(list, 0)));
        // the end of a full page asks for the works after the last one
        row(list, 19);
        waitUntil(() -> rows(list) == 25);
        assertEquals("Fractions", title(row(list, 24)));
        // a short page ends paging
        row(list, 24);
        idle();
        assertEquals(25, rows(list));
    }

    @Test
    public void aShorterReloadEndsPagingAndAnEmptyLastPageKeepsTheList() {
        // 20 added works plus work 1 make 21, and the first page shows 20.
        // emptyPagePastTheLastWork is installed before the screen opens so that every request for
        // this list is recorded.
        int newest = addWorks(20, "01/07/2030 09:00:00");
        List<Integer> starts = emptyPagePastTheLastWork();
        signIn("asha", "asha123");
        HomeworkTabActivity activity = openWorkTabs(1);
        RecyclerView list = openPreviousWorks(activity);
        waitUntil(() -> rows(list) == 20);

        // two works deleted on the details screen: the reload brings the 19 left, and their end asks for nothing
        row(list, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        works().remove(work(newest));
        works().remove(work(newest - 1));
        // An OK result from the details screen makes the list reload from the start. 21 works
        // minus 2 leaves 19, and a page shorter than 20 does not page on.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 19);
        row(list, 18);
        idle();

        // one work added: a class of exactly 20 asks once more, and the empty answer keeps the list
        addWorks(1, "01/07/2030 09:00:00");
        row(list, 0).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 20);
        row(list, 19);
        waitUntil(() -> starts.size() == 4);
        // settle gives any further request or update room to happen, so the exact assertions below
        // would catch a stray fifth call or a cleared list.
        settle(500);
        assertEquals(Arrays.asList(-1, -1, -1, 1), starts);
        assertEquals(View.VISIBLE, visibility(activity, R.id.pagerNew, R.id.recyclerPreviousWork));
        assertEquals(View.GONE, visibility(activity, R.id.pagerNew, R.id.relative_no_record));
        assertEquals(20, rows(list));
    }

    @Test
    public void tapOpensTheDetailsAndTheirOkReloadsTheList() {
        signIn("asha", "asha123");
        HomeworkTabActivity activity = openWorkTabs(1);
        RecyclerView list = openPreviousWorks(activity);
        waitUntil(() -> rows(list) == 1);
        row(list, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Each extra is checked against work 1 as the server holds it; the dates arrive as text
        // like "Jan 07, 2030".
        assertEquals("Homework", details.getStringExtra(X + "TYPE"));
        assertEquals("Jan 07, 2030", details.getStringExtra(X + "DATE"));
        assertEquals("Dec 16, 2026", details.getStringExtra(X + "SELECTED_DATE"));
        assertEquals("Fractions", details.getStringExtra(AppUtils.KEY_TITLE));
        assertEquals("Exercise 4.2", details.getStringExtra(AppUtils.KEY_HEADER));
        assertEquals(1, details.getIntExtra(X + "WORK_ID", 0));
        assertEquals(1, details.getIntExtra(X + "APPROVAL_STATUS", -1));
        assertEquals("PreviousHomeworkFragment", details.getStringExtra(X + "CALL_FROM"));
        assertEquals(1, details.getParcelableArrayListExtra(X + "IMAGES").size());
        assertTrue(details.getBooleanExtra(X + "is_solution", false));
        assertTrue(details.getBooleanExtra(X + "is_delete", false));
        assertEquals("101", details.getStringExtra(X + "TEACHER_ID"));
        assertEquals(1, details.getIntExtra(X + "TEACHER_CLASS_ID", 0));
        assertEquals(1, details.getIntExtra(X + "SUBID", 0));

        // the details screen changed something: its OK reloads the list from the start
        int added = addWorks(1, "01/07/2030 09:00:00");
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 2);
        assertEquals("Work " + added, title(row(list, 0)));
        assertEquals("Fractions", title(row(list, 1)));
    }

    // ---- admin: a student's pending works ----

    @Test
    public void adminSeesTheStudentsPendingApprovedWorks() {
        signIn("admin", "admin123");
        // Student 1001 is in class 1. Work 4 ("Magnets") and work 1 ("Fractions") are approved and
        // still pending for this student, and they are expected in that order.
        FragmentHolderActivity activity = openStudentWorks(1001);
        assertEquals("Homework - Aarav Shah", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = list(activity, R.id.contentFrame);
        // class 1's approved works; test 2 still waits for approval
        waitUntil(() -> rows(list) == 2);
        assertEquals("Magnets", title(row(list, 0)));
        assertEquals("Fractions", title(row(list, 1)));
        // only the day report is asked for: no list of teacher class 0 joins it
        idle();
        // After idle() the count is still 2 and no error toast appeared, so no second request
        // added rows.
        assertEquals(2, rows(list));
        assertNull(ShadowToast.getTextOfLatestToast());

        // a work deleted on its details screen: their OK reloads the day report
        row(list, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Removes whichever work the tapped row passed on as WORK_ID, so the test does not
        // hard-code which row holds which work.
        works().remove(work(details.getIntExtra(X + "WORK_ID", 0)));
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 1);
        assertEquals("Fractions", title(row(list, 0)));
        assertNull(ShadowToast.getTextOfLatestToast());

        // and the last one: nothing is pending any more, and it leaves the list
        row(list, 0).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        works().remove(work(details.getIntExtra(X + "WORK_ID", 0)));
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        // The reload that finds nothing pending must empty the list rather than keep the old row.
        waitUntil(() -> rows(list) == 0);
    }

    @Test
    public void aLongDayReportAsksForNothingMore() {
        // 20 added works plus the student's 2 existing ones make 22. They arrive as one report,
        // more than a page of 20, yet they are not paged.
        addWorks(20, "01/07/2030 09:00:00");
        signIn("admin", "admin123");
        FragmentHolderActivity activity = openStudentWorks(1001);
        RecyclerView list = list(activity, R.id.contentFrame);
        waitUntil(() -> rows(list) == 22);
        // the report is whole: its end asks for no list of teacher class 0
        row(list, 21);
        settle(500);
        // The count stays at 22 and no toast shows, so binding the last row sent no request that
        // failed or added rows.
        assertEquals(22, rows(list));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- parent: homework and notices ----

    @Test
    public void parentHomeworkFiltersBySubject() {
        signIn("parent", "parent123");
        ParentHomeworkNoticeActivity activity = openParentList("Homework", "DUE");
        assertEquals("Homework", activity.getTitle().toString());
        RecyclerView list = list(activity, R.id.content);
        // The DUE list shows work 1 and work 4. The three subject entries load separately, so the
        // test waits for them before using the picker.
        waitUntil(() -> rows(list) == 2);
        HomeworkNoticeFragment fragment = (HomeworkNoticeFragment) shown(activity, R.id.content);
        waitUntil(() -> ReflectionHelpers.<ArrayList<Subject>>getField(fragment, "subjects").size() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

        // the student's class has mathematics (Asha) and science (Ravi)
        pickSubject(activity, 2);
        waitUntil(() -> rows(list) == 1);
        assertEquals("Magnets", title(row(list, 0)));
        pickSubject(activity, 1);
        // The condition checks the title too, because the row count alone is 1 both before and
        // after switching from Magnets to Fractions.
        waitUntil(() -> rows(list) == 1 && title(row(list, 0)).equals("Fractions"));
        pickSubject(activity, 0);
        waitUntil(() -> rows(list) == 2);

        // parents see the types, not the approval states
        assertEquals(Arrays.asList("Homework", "Test", "Assignment", "Save to Calender"), legend(activity));
    }

    @Test
    public void parentHomeworkPagesAndATapOpensTheDetails() {
        int newest = addWorks(24, "01/07/2030 09:00:00");
        // A work whose due date has passed is left out. The list holds 24 added works plus works 1
        // and 4, making 26: a first page of 20, then 6 more, and that short page ends paging.
        addWorks(1, "01/07/2020 09:00:00"); // no longer due
        signIn("parent", "parent123");
        ParentHomeworkNoticeActivity activity = openParentList("Homework", "DUE");
        RecyclerView list = list(activity, R.id.content);
        waitUntil(() -> rows(list) == 20);
        assertEquals("Work " + newest, title(row(list, 0)));
        row(list, 19);
        waitUntil(() -> rows(list) == 26);
        row(list, 25);
        idle();
        assertEquals(26, rows(list));

        assertEquals("Fractions", title(row(list, 25)));
        row(list, 25).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Homework", details.getStringExtra(X + "TYPE"));
        assertEquals("Jan 07, 2030", details.getStringExtra(X + "DATE"));
        assertEquals("1", details.getStringExtra(AppUtils.KEY_ID));
        assertEquals(1, details.getIntExtra(X + "WORK_ID", 0));
        assertEquals("Homework", details.getStringExtra(X + "CALL_FROM"));
        assertEquals("fractions-solution.pdf", details.getStringExtra(AppUtils.KEY_SOLUTION_FILE));
        // Because the default is true, reading false proves the extra is present and set to false.
        assertEquals(false, details.getBooleanExtra(X + "is_admin", true));
        assertEquals(false, details.getBooleanExtra(X + "is_work_submitted", true));
    }

    @Test
    public void parentNoticesListAndATapOpensTheDetails() {
        // the annual day (the last row) comes with a date and time and without a selected date
        JsonObject annualDay = server.find("notices", "NoticeId", "1");
        annualDay.addProperty("Date", "01/09/2030 10:00:00");
        annualDay.remove("SelectedDate");
        signIn("parent", "parent123");
        ParentHomeworkNoticeActivity activity = openParentList("Notice", "PENDING");
        assertEquals("Notice", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        RecyclerView list = list(activity, R.id.content);
        waitUntil(() -> rows(list) > 0);
        row(list, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("NOTICE", details.getStringExtra(X + "TYPE"));
        // The title is compared with whatever the first row displays, so the check holds whichever
        // notice sorts first.
        assertEquals(((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString(), details.getStringExtra(AppUtils.KEY_TITLE));
        assertEquals("PreviousNoticeFragment", details.getStringExtra(X + "CALL_FROM"));
        // The notice id travels twice, as an int WORK_ID and as a string KEY_ID, and the two must
        // agree.
        assertEquals(details.getIntExtra(X + "WORK_ID", 0), Integer.parseInt(details.getStringExtra(AppUtils.KEY_ID)));
        assertNotNull(details.getStringExtra(X + "SELECTED_DATE"));

        // the picnic, then the annual day: the picnic's date is not passed on as the annual day's
        waitUntil(() -> rows(list) == 3);
        row(list, 1).performClick();
        // The picnic is opened first, so a DATE value left over from the previous tap would show
        // up on the annual day's intent.
        assertEquals("Jan 05, 2030", shadowOf(activity).getNextStartedActivity().getStringExtra(X + "DATE"));
        row(list, 2).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Annual Day", details.getStringExtra(AppUtils.KEY_TITLE));
        assertNull(details.getStringExtra(X + "DATE"));
        assertNull(details.getStringExtra(X + "SELECTED_DATE"));
    }

    // ---- nothing to show, offline, refusals ----

    @Test
    public void emptyListsShowTheirNoRecordView() {
        // Removing work 1 leaves teacher class 1 with no works, so PREVIOUS shows its no-record
        // view with "Work not found.".
        works().remove(work(1));
        signIn("asha", "asha123");
        HomeworkTabActivity teacher = openWorkTabs(1);
        teacher.tabLayout.getTabAt(1).select();
        idle();
        waitUntil(() -> visibility(teacher, R.id.pagerNew, R.id.relative_no_record) == View.VISIBLE);
        assertEquals("Work not found.", emptyText(teacher, R.id.pagerNew));

        // Work 4 is removed as well, leaving the parent's DUE list empty; the recycler is hidden
        // and the no-record view is shown instead.
        works().remove(work(4));
        signIn("parent", "parent123");
        ParentHomeworkNoticeActivity parent = openParentList("Homework", "DUE");
        waitUntil(() -> visibility(parent, R.id.content, R.id.relative_no_record) == View.VISIBLE);
        assertEquals(View.GONE, visibility(parent, R.id.content, R.id.recyclerPreviousWork));
        assertEquals("Work not found.", emptyText(parent, R.id.content));
    }

    @Test
    public void nothingPendingLeavesTheStudentsListEmpty() {
        // Listing student 1001 in SubmittedBy on both works leaves nothing pending for that
        // student.
        work(1).getAsJsonArray("SubmittedBy").add("1001");
        work(4).getAsJsonArray("SubmittedBy").add("1001");
        signIn("admin", "admin123");
        FragmentHolderActivity activity = openStudentWorks(1001);
        PreviousHomeworkFragment fragment = (PreviousHomeworkFragment) shown(activity, R.id.contentFrame);
        // The fragment's private loadingDialog is read by reflection; once it has closed, the
        // request has finished, and an empty list with no toast is the expected outcome.
        waitUntil(() -> !ReflectionHelpers.<android.app.Dialog>getField(fragment, "loadingDialog").isShowing());
        assertEquals(0, rows(list(activity, R.id.contentFrame)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheListsSayNoNetwork() {
        signIn("asha", "asha123");
        // Going offline before the screen opens makes the first request fail at once with the
        // no_network toast, and no rows are added.
        goOffline();
        HomeworkTabActivity teacher = openWorkTabs(1);
        teacher.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list(teacher, R.id.pagerNew)));

        // Clearing the toasts makes the parent's no_network check independent of the teacher's
        // toast.
        ShadowToast.reset();
        ParentHomeworkNoticeActivity parent = openParentList("Homework", "DUE");
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list(parent, R.id.content)));
    }

    @Test
    public void answersArrivingAfterLeavingAreDropped() {
        // the teacher goes back to CREATE before the refusal of an unknown class arrives
        CountDownLatch classAnswer = holdBack("getPreviousWorks");
        signIn("asha", "asha123");
        HomeworkTabActivity teacher = openWorkTabs(99);
        teacher.tabLayout.getTabAt(1).select();
        idle();
        teacher.tabLayout.getTabAt(0).select();
        idle();
        classAnswer.countDown();
        settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // the parent leaves the notices before the refusal of an unknown student arrives
        CountDownLatch studentAnswer = holdBack("getNotices");
        signIn("parent", "parent123");
        // The controller is kept so the activity can be paused, stopped and destroyed while the
        // notices request for unknown student 4242 is still held.
        ActivityController<ParentHomeworkNoticeActivity> parent = Robolectric.buildActivity(ParentHomeworkNoticeActivity.class,
                new Intent(app, ParentHomeworkNoticeActivity.class).putExtra(X + "STUDENT_ID", 4242)
                        .putExtra(X + "REPORT_TYPE", "PENDING").putExtra("extra_activity_from", "Notice")).setup();
        // The usual lifecycle order; the held answer is released only after destroy.
        parent.pause().stop().destroy();
        studentAnswer.countDown();
        settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsAreShown() {
        // a teacher class the server does not know
        signIn("asha", "asha123");
        HomeworkTabActivity teacher = openWorkTabs(99);
        teacher.tabLayout.getTabAt(1).select();
        // Without a held call, the refusal for teacher class 99 reaches the screen as a toast.
        waitUntil(() -> "Class not found.".equals(ShadowToast.getTextOfLatestToast()));

        // a student the server does not know
        signIn("admin", "admin123");
        openStudentWorks(4242);
        waitUntil(() -> "Student not found.".equals(ShadowToast.getTextOfLatestToast()));

        // a session the server no longer holds
        signIn("parent", "parent123");
        // The token is overwritten after sign-in, so the server no longer recognises the session
        // and answers "Unauthorized".
        AppPreferences.setToken(app, "expired");
        openParentList("Homework", "DUE");
        waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void workTabsOpenWithoutExtras() {
        signIn("admin", "admin123");
        // Without an intent, the admin gets the plain title "Work" and the previous-works fragment
        // straight away.
        HomeworkTabActivity admin = Robolectric.buildActivity(HomeworkTabActivity.class).setup().get();
        idle();
        assertEquals("Work", admin.getSupportActionBar().getTitle().toString());
        assertTrue(shown(admin, R.id.pagerNew) instanceof PreviousHomeworkFragment);

        signIn("asha", "asha123");
        HomeworkTabActivity teacher = Robolectric.buildActivity(HomeworkTabActivity.class).setup().get();
        idle();
        // With no extras, the teacher still gets two tabs, and PREVIOUS shows its fragment.
        teacher.tabLayout.getTabAt(1).select();
        idle();
        assertTrue(shown(teacher, R.id.pagerNew) instanceof PreviousHomeworkFragment);
    }
}
