/*
 * Signs test accounts in against a local stub server, opens the dashboard and checks its behaviour
 * through the views and the intents it starts. The launch, start and open helpers build the
 * activity in three steps: clear and re-point the app's preferences, sign in, then wait for the
 * refresh stamp. The menu, tap and click helpers lay out the lists and press views, then read back
 * the next started activity through Robolectric's shadow. Tests change the school and user records
 * between openings, so a later open sees data that an earlier step changed.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.taltalix.Fragment.AllTeacherTimeTableFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.LoginActivity;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.db.StartupInfoTable;
import com.taltalix.db.SchoolInfoTable;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/** The dashboard: menus per user type, refresh, menu and header routes, logout, bus trip, push, QR login, search. */
public class DashboardTest extends ServerTest {

    /**
     * Prefix shared by the app's intent extra keys, so X + "STUDENT_ID" reads the extra the
     * dashboard put under that full key.
     */
    private static final String X = "taltalix.intent.extra.";

    /** Starts the dashboard with the intent (to the screen in front; no drawing, which is slow here). */
    private static ActivityController<DashboardActivityUna> launch(Intent intent) {
        // Stops at resume, so views exist and click handlers are wired, but nothing has been
        // measured or laid out yet.
        return Robolectric.buildActivity(DashboardActivityUna.class, intent).create().start().resume();
    }

    /** Signs in afresh and starts the dashboard with the intent sign-in starts it with. */
    private ActivityController<DashboardActivityUna> start(String user, String password) {
        // Clearing first keeps the previous test's token, timestamp and user out of the new
        // session.
        AppPreferences.resetAppData(app);
        AppPreferences.setHostUrl(app, server.url());
        // The intent comes from signIn, so the dashboard starts exactly as it does after a real
        // sign-in.
        return launch(signIn(user, password));
    }

    /** As {@link #start}, then waits for the dashboard's refresh. */
    private DashboardActivityUna open(String user, String password) {
        // The startup timestamp is written once the refresh has finished, so waiting until it is
        // non-empty means the menus and the header are filled; start has just reset it to empty.
        DashboardActivityUna dashboard = start(user, password).get();
        waitUntil(() -> !AppPreferences.getTimeStampStartup(app).isEmpty());
        return dashboard;
    }

    /** The shown tiles of every menu list by title, laid out so each has its view. */
    private static Map<String, View> menu(DashboardActivityUna dashboard) {
        // A LinkedHashMap keeps the lists' order; a title found in two lists keeps only the tile
        // from the later list.
        Map<String, View> tiles = new LinkedHashMap<>();
        // Every menu list the dashboard may fill is checked, because the user type decides which
        // lists are used.
        for (RecyclerView list : Arrays.asList(dashboard.mRecyclerView, dashboard.mRecyclerMainModule,
                dashboard.recyclerAnalysis, dashboard.recyclerGenerals, dashboard.recyclerCards)) {
            // Lists with no adapter or not shown are skipped, so a hidden list's titles never
            // count as shown.
            if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
                continue;
            }
            // With no drawing pass the RecyclerView binds no holders, and
            // findViewHolderForAdapterPosition would return null. An exact 1000 by 5000 measure
            // followed by layout makes it bind every position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 5000);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View tile = list.findViewHolderForAdapterPosition(i).itemView;
                // The tile is keyed by its title text, which is how the tests name menu entries.
                tiles.put(text(tile, R.id.txtMenuTitle), tile);
            }
        }
        return tiles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The tile's unread badge, "" when it shows none. */
    private static String badge(View tile) {
        View count = tile.findViewById(R.id.txtMenuCount);
        // A hidden count view means no badge, even if its text is left over from binding.
        return count.getVisibility() == View.VISIBLE ? text(tile, R.id.txtMenuCount) : "";
    }

    /** Taps the menu tile; returns what it started. */
    private static Intent tap(DashboardActivityUna dashboard, String title) {
        // A title the user lacks gives a null tile and a NullPointerException, so tap only suits
        // titles that are shown.
        menu(dashboard).get(title).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read
        // exactly once; null means nothing was started.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** Clicks the header view; returns what it started. */
    private static Intent click(DashboardActivityUna dashboard, int id) {
        // the click guard re-opens once the view is drawn, which these tests skip
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        dashboard.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so activities started from posted
        // work are seen too.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        // Compares class names, so the intent must name an explicit component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static AlertDialog dialog() {
        // The newest dialog shown in the process, or null when none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** True when the latest dialog says the message. */
    private static boolean shows(String message) {
        // Checks for a dialog first, so it is usable inside waitUntil before any dialog exists.
        return dialog() != null && message.equals(message(dialog()));
    }

    /** Presses the dialog's OK button and lets the dialog handle it. */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler and anything it posts run before the test checks
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() {
        // Reads the topic set held inside the FirebaseMessaging instance by reflection; the cast
        // is unchecked.
        return (Set<String>) ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }

    private int rows(Uri table) {
        // try-with-resources closes the cursor even when getCount throws.
        try (Cursor cursor = app.getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void menusFollowTheUserTypeAndTheSchoolsFeatures() {
        // Each row is user, password, titles that must be shown and titles that must not, with
        // titles joined by "|".
        String[][] cases = {
                // user, password, titles shown, titles not shown
                {"admin", "admin123", "Classes|Fee Collection|Library|Appointment|Toppers|About Us|Substitution|Students Warning Cards|Study Videos", "Leave Form"},
                {"director", "director123", "Classes|Planner|Teachers Warning Cards", "Attendance"},
                {"academic", "academic123", "Teacher Notices|Directories|Class Performance|Students Appreciation Cards", "Substitution"},
                {"office", "office123", "Student Attendance|Fee Details|Downloads|Contacts", "Classes"},
                {"asha", "asha123", "Student Attendance|Notices|Class Incharge|Web Login|Test DB|YouTube", "Leave Form"},
                {"ravi", "Northwind", "Timetable|Leave Form|Appreciation Cards", "Class Incharge|Student Attendance"},
                {"parent", "parent123", "Attendance|Exam Results|Fee|Tracking|Web Login|Health Info|Management", "Fee Payment"},
                {"student", "student123", "Homework|Outpass|Study Links", "Tracking"},
                {"accounts", "accounts123", "Fee Collection|Defaulters|Daily Fee Summary|Settings", "Classes"},
                {"transport", "transport123", "Buses|Drivers|Settings", "Classes"},
                {"events", "events123", "Teacher Attendance|Gallery", "Settings"}};
        for (String[] c : cases) {
            // Each row signs in afresh through open, so no state carries over from the row before.
            Set<String> titles = menu(open(c[0], c[1])).keySet();
            // The pipe is escaped because split takes a regex, where a bare "|" matches the empty
            // string and would cut every character apart; "Timetable|Leave Form" gives two titles.
            for (String title : c[2].split("\\|")) {
                assertTrue(c[0] + " lacks " + title, titles.contains(title));
            }
            for (String title : c[3].split("\\|")) {
                assertFalse(c[0] + " has " + title, titles.contains(title));
            }
        }
        // switching the session keeps an academic or administrative user's own menus
        for (String[] c : new String[][]{{"academic", "academic123"}, {"office", "office123"}}) {
            // Uses start rather than open because the controller is needed to pause and resume the
            // same activity later.
            ActivityController<DashboardActivityUna> controller = start(c[0], c[1]);
            DashboardActivityUna dashboard = controller.get();
            waitUntil(() -> !AppPreferences.getTimeStampStartup(app).isEmpty());
            // Snapshot of the titles before switching, for comparison after resume.
            Set<String> titles = new HashSet<>(menu(dashboard).keySet());
            // The options menu is built by hand on a RoboMenu, so the session item can be clicked
            // without an action bar.
            Menu bar = new RoboMenu(dashboard);
            dashboard.onCreateOptionsMenu(bar);
            ((RoboMenuItem) bar.findItem(R.id.action_session)).click();
            // Hands the session screen's OK result back to the dashboard as if the user had picked
            // a session.
            shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_OK, null);
            // Pause then resume runs the dashboard's onResume path again after the switch.
            controller.pause().resume();
            assertEquals(c[0], titles, menu(dashboard).keySet());
        }

        // This is the school record the stub server answers with, changed in place so later
        // sign-ins see the changes.
        JsonObject school = server.find("schools", "DbCon", "harbor");
        for (String feature : new String[]{"IsFee", "IsLibrary", "IsAppointmentFeature", "IsStudentPortal"}) {
            school.addProperty(feature, false);
        }
        // Removing Toppers and FbLink takes away the data those two tiles need.
        school.remove("Toppers");
        school.remove("FbLink");
        Set<String> parent = menu(open("parent", "parent123")).keySet();
        // With IsFee off, the parent's Fee tile gives way to Fee Payment.
        assertTrue(parent.contains("Fee Payment"));
        for (String title : new String[]{"Fee", "Library", "Appointment", "Web Login", "Toppers", "Facebook"}) {
            assertFalse(title, parent.contains(title));
        }
        Set<String> admin = menu(open("admin", "admin123")).keySet();
        // One assertion covers all three admin tiles that hang on the features just switched off.
        assertFalse(admin.contains("Fee Collection") || admin.contains("Library") || admin.contains("Appointment"));
    }

    @Test
    public void refreshFillsTheHeaderTheBadgesAndTheSchool() {
        DashboardActivityUna parent = open("parent", "parent123");
        // The header's text and the tile badges come from the dashboard response of the same
        // refresh, read here after open has waited for it.
        assertEquals("22 New", parent.txtNotificationsCount.getText().toString());
        assertEquals("Present", parent.txtPresent.getText().toString());
        assertEquals(View.VISIBLE, parent.txtPresent.getVisibility());
        assertEquals("Class Name : Class 5 A", parent.txtClassSection.getText().toString());
        assertEquals("Admission no. : HB1001", parent.txtAdmissionCode.getText().toString());
        Map<String, View> menu = menu(parent);
        // Downloads has no unread count, so its badge view is hidden and badge returns "".
        assertEquals("4", badge(menu.get("Homework")));
        assertEquals("2", badge(menu.get("Exam Results")));
        assertEquals("2", badge(menu.get("Warning Cards")));
        assertEquals("", badge(menu.get("Downloads")));
        assertEquals("2", parent.txtCountMessage.getText().toString());

        DashboardActivityUna teacher = open("asha", "asha123");
        assertEquals("4 New", teacher.txtNotificationsCount.getText().toString());
        assertEquals("Asha Menon", teacher.txtStudentName.getText().toString());
        assertEquals("9000000101", teacher.txtAdmissionCode.getText().toString());
        assertEquals("Class incharge of Class 5 A", teacher.txtClassSection.getText().toString());
        // The refresh also stores the signed-in teacher's photo name in preferences.
        assertEquals("asha.png", AppPreferences.getLoggedInUserImage(app));

        // Signs in before the school is renamed, so only the dashboard refresh can bring the new
        // name.
        Intent intent = signIn("admin", "admin123");
        server.find("schools", "DbCon", "harbor").addProperty("Name", "Harbor Academy North");
        // An empty timestamp makes the next launch refresh, since otherwise a recent stamp
        // suppresses it.
        AppPreferences.setTimeStampStartup(app, "");
        DashboardActivityUna admin = launch(intent).get();
        // The title shows the school name from the refresh, so waiting on it proves the refresh
        // ran.
        waitUntil(() -> "Harbor Academy North".equals(admin.mTxtTitle.getText().toString()));
        assertEquals("1", badge(menu(admin).get("Students Warning Cards")));

        // without the extra info the rest of the refresh still runs
        replaceCall("getDashboard", dashboardCall -> (request, user) -> {
            JsonObject response = dashboardCall.handle(request, user);
            // JsonNull, not removal, so the key is present with a null value.
            response.add("ExtraInfoObj", JsonNull.INSTANCE);
            return response;
        });
        server.find("schools", "DbCon", "harbor").addProperty("Name", "Harbor Academy South");
        AppPreferences.setTimeStampStartup(app, "");
        DashboardActivityUna again = launch(intent).get();
        // Seeing the second rename in the title shows the rest of the refresh still ran after the
        // null extra info.
        waitUntil(() -> "Harbor Academy South".equals(again.mTxtTitle.getText().toString()));
    }

    @Test
    public void refreshRunsAtMostOnceInTenMinutesAndOnlyOnline() throws Exception {
        ActivityController<DashboardActivityUna> controller = start("parent", "parent123");
        DashboardActivityUna parent = controller.get();
        // 22 unread notifications are shown after the first refresh.
        waitUntil(() -> "22 New".equals(parent.txtNotificationsCount.getText().toString()));

        // Marking one read would drop the count to 21 on the next refresh.
        server.find("notifications", "Id", 1).addProperty("IsRead", true);
        controller.pause().resume();
        // A short settle gives a wrongly started refresh time to land before the unchanged count
        // is checked.
        settle(300);
        assertEquals("22 New", parent.txtNotificationsCount.getText().toString());

        // A stamp far in the past makes the last refresh older than ten minutes, so resume
        // refreshes and 22 becomes 21.
        AppPreferences.setTimeStampStartup(app, "01/01/2020 00:00:00");
        controller.pause().resume();
        waitUntil(() -> "21 New".equals(parent.txtNotificationsCount.getText().toString()));

        server.find("notifications", "Id", 5).addProperty("IsRead", true);
        AppPreferences.setTimeStampStartup(app, "01/01/2020 00:00:00");
        // Offline, the resume must not refresh even with an old stamp, so the second read
        // notification leaves the count at 21.
        goOffline();
        controller.pause().resume();
        settle(300);
        assertEquals("21 New", parent.txtNotificationsCount.getText().toString());
    }

    @Test
    public void serverCanSignTheAppOutOrBlockItsVersion() throws Exception {
        Intent intent = signIn("asha", "asha123");
        // Changing the stored password after sign-in makes the dashboard's request with the old
        // session fail as signed out.
        server.find("users", "UserName", "asha").addProperty("Password", "changed1");
        DashboardActivityUna dashboard = launch(intent).get();
        waitUntil(() -> shows("Your password has been changed. Please sign in again."));
        // Not cancelable, so the user cannot dismiss it and stay on the dashboard.
        assertFalse(shadowOf(dialog()).isCancelable());
        ok();
        // The login screen is started after OK is handled, so the test waits until it appears.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertStarts(LoginActivity.class, shadowOf(dashboard).getNextStartedActivity());
        assertFalse(AppPreferences.isLogin(app));

        server.find("users", "UserName", "asha").addProperty("Password", "asha123");
        // The installed versionCode is what the server matches against its blocked list.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Adding it to BlockedVersions makes the next refresh refuse this app version.
        server.find("schools", "DbCon", "harbor").getAsJsonArray("BlockedVersions").add(version);
        // The password is restored first, so this open fails only because of the version.
        open("asha", "asha123");
        assertTrue(shows("This version of the app is no longer supported. Please update it."));
        assertFalse(shadowOf(dialog()).isCancelable());
    }

    @Test
    public void menuItemsOpenTheirScreensWithTheirExtras() throws Exception {
        DashboardActivityUna admin = open("admin", "admin123");
        Intent intent = tap(admin, "Classes");
        assertStarts(ClassListActivity.class, intent);
        assertEquals("Classes", intent.getStringExtra("extra_activity_from"));
        assertStarts(FreeTeachersActivity.class, tap(admin, "Substitution"));
        // Class Performance has no own screen class here; its route is told by the extra value.
        assertEquals("TestAdmin", tap(admin, "Class Performance").getStringExtra("extra_activity_from"));
        intent = tap(admin, "Student Leaves");
        assertStarts(LeaveSummaryActivity.class, intent);
        // Student Leaves and Teacher Leaves share LeaveSummaryActivity, told apart by CALL_FROM.
        assertEquals("Student", intent.getStringExtra(X + "CALL_FROM"));
        assertStarts(FeeDetailsActivity.class, tap(admin, "Fee Details"));
        intent = tap(admin, "About Us");
        assertStarts(WebViewActivity.class, intent);
        String about = intent.getStringExtra(AppUtils.EXTRA_URL);
        assertEquals(server.url() + "/AboutSchool/7.html", about);
        // Fetches the About Us page from the stub server and reads it whole: the \A delimiter
        // matches only at the start of input, so next returns the full stream.
        assertTrue(new Scanner(new URL(about).openStream()).useDelimiter("\\A").next().contains("Harbor Academy"));
        intent = tap(admin, "Facebook");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A second started activity would mean the Facebook tap launched two screens.
        assertNull("opened once", shadowOf(admin).getNextStartedActivity());

        assertStarts(StaffListActivity.class, tap(open("director", "director123"), "Staff"));
        assertEquals("fromAdminForDownload", tap(open("office", "office123"), "Downloads").getStringExtra("extra_activity_from"));

        DashboardActivityUna parent = open("parent", "parent123");
        intent = tap(parent, "Homework");
        assertStarts(ParentHomeworkNoticeActivity.class, intent);
        // The parent's student id is passed as an int extra, with 0 as the fallback when it is
        // missing.
        assertEquals(1001, intent.getIntExtra(X + "STUDENT_ID", 0));
        assertEquals("DUE", intent.getStringExtra(X + "REPORT_TYPE"));
        intent = tap(parent, "Exam Results");
        assertStarts(PerformanceTabActivity.class, intent);
        assertEquals("ParentPerformance_1", intent.getStringExtra("extra_activity_from"));
        intent = tap(parent, "Timetable");
        assertStarts(FragmentHolderActivity.class, intent);
        assertEquals(AllTeacherTimeTableFragment.TAG, intent.getStringExtra(X + "frag_tag"));
        // For a parent, Timetable opens a fragment host with the class id, while a teacher gets
        // TimeTableActivity with the teacher id.
        assertEquals("1", intent.getStringExtra(X + "CLASS_ID"));

        DashboardActivityUna teacher = open("asha", "asha123");
        intent = tap(teacher, "Timetable");
        assertStarts(TimeTableActivity.class, intent);
        assertEquals(101, intent.getIntExtra(X + "TEACHER_ID", 0));
        intent = tap(teacher, "Warning Cards");
        assertEquals(PreviousWarningCardFragment.TAG, intent.getStringExtra(X + "frag_tag"));
        // Warning Cards passes the teacher id as a String, unlike Timetable's int extra.
        assertEquals("101", intent.getStringExtra(X + "TEACHER_ID"));
        assertStarts(AdminNoticeActivity.class, tap(teacher, "Notices"));
        // Test DB opens a browser link built from the teacher's data.
        assertEquals(Uri.parse("https://tests.harbor.example/create/t101x4/hb7q2k"), tap(teacher, "Test DB").getData());
    }

    @Test
    public void leaveItemsSayNotAvailableWhenTheSchoolHasNoLeaves() {
        // With IsLeave off, the leave tiles are still listed but open nothing.
        server.find("schools", "DbCon", "harbor").addProperty("IsLeave", false);
        DashboardActivityUna teacher = open("ravi", "Northwind");
        // A null intent shows the tap started no activity.
        assertNull(tap(teacher, "Leave Form"));
        assertEquals(app.getString(R.string.this_feature_not_available), ShadowToast.getTextOfLatestToast());
        // Reset so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        assertNull(tap(open("admin", "admin123"), "Teacher Leaves"));
        assertEquals(app.getString(R.string.this_feature_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerOpensNotificationsMessagesAnnouncementsCardsProfileHelpAndSummary() {
        DashboardActivityUna parent = open("parent", "parent123");
        // Header views go through click, which re-enables Butter Knife's click guard before each
        // press.
        assertStarts(NotificationActivity.class, click(parent, R.id.layoutNotifications));
        Intent intent = click(parent, R.id.btnMessages);
        assertStarts(AdminNoteCommentActivity.class, intent);
        assertEquals("1001", intent.getStringExtra(X + "STUDENT_ID"));
        assertEquals("501", intent.getStringExtra(X + "PARENT_ID"));
        intent = click(parent, R.id.layoutAnnouncements);
        assertStarts(ParentHomeworkNoticeActivity.class, intent);
        assertEquals("PENDING", intent.getStringExtra(X + "REPORT_TYPE"));
        // The id btnWarningCards opens leave applications, not warning cards; the warning cards
        // route is layoutWarningCard.
        assertStarts(LeaveApplicationsActivity.class, click(parent, R.id.btnWarningCards));
        intent = click(parent, R.id.layoutWarningCard);
        assertEquals(PreviousWarningCardFragment.TAG, intent.getStringExtra(X + "frag_tag"));
        // card_type W selects which kind of cards the fragment lists.
        assertEquals("W", intent.getStringExtra(X + "card_type"));
        assertStarts(TodaySummaryActivity.class, click(parent, R.id.cardDasboard));

        DashboardActivityUna teacher = open("asha", "asha123");
        // The same header ids lead to different screens per user type.
        assertStarts(TeacherProfileActivity.class, click(teacher, R.id.layoutStudentProfile));
        assertStarts(NoticeDashboardTabActivity.class, click(teacher, R.id.layoutAnnouncements));
        assertStarts(NeedHelpActivity.class, click(teacher, R.id.layoutHelpNeeded));

        DashboardActivityUna admin = open("admin", "admin123");
        assertStarts(MessagingActivty.class, click(admin, R.id.layoutChatAdmin));
        intent = click(admin, R.id.layoutAnnouncements);
        assertStarts(NoticeTabActivity.class, intent);
        // The admin's announcements screen is told it was opened from the dashboard by this flag.
        assertTrue(intent.getBooleanExtra(X + "IS_TEACHER_DASHBORAD", false));
    }

    @Test
    public void logoutAsksIsRefusedOfflineAndClearsEverything() {
        DashboardActivityUna dashboard = open("asha", "asha123");
        // The school topic is subscribed while signed in and must be gone after logout.
        assertTrue(topics().contains("7_SCHOOL"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after goOffline.
        NetworkInfo online = cm.getActiveNetworkInfo();

        goOffline();
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        // Logout asks first; the network is checked only after the user agrees.
        assertEquals("Are you sure you want to logout ?", message(dialog()));
        ok();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Refused offline, so the session stays.
        assertTrue(AppPreferences.isLogin(app));

        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        ok();
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertStarts(LoginActivity.class, login);
        // CLEAR_TASK removes the dashboard and anything under it from the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
        assertFalse(AppPreferences.isLogin(app));
        assertEquals("", AppPreferences.getToken(app));
        // Logout empties the cached school and startup tables as well as the preferences.
        assertEquals(0, rows(SchoolInfoTable.CONTENT_URI));
        assertEquals(0, rows(StartupInfoTable.CONTENT_URI));
        assertFalse(topics().contains("7_SCHOOL"));
    }

    @Test
    public void busTripStatusKeepsTheRunningTrip() {
        open("parent", "parent123");
        // The dashboard's bus trip status call stores the running trip's id, 41 in the stub data.
        waitUntil(() -> AppPreferences.getTripId(app) == 41);
    }

    @Test
    public void pushTokenIsRegisteredWithTheServerForWhoeverSignsIn() {
        // The token the app registers; the same device keeps it across users.
        String token = FirebaseInstanceId.getInstance().getToken();
        open("parent", "parent123");
        waitUntil(() -> server.find("devices", "Token", token) != null);
        // The device record's Id is the signed-in user's id, 501 for the parent.
        assertEquals("501", server.find("devices", "Token", token).get("Id").getAsString());

        // another user on the same device takes the token over
        open("asha", "asha123");
        // The stored FCM token stays the same when the user changes.
        assertEquals(token, AppPreferences.getFcm(app));
        // The record is updated in place to the new user's id, 101, rather than duplicated.
        waitUntil(() -> "101".equals(server.find("devices", "Token", token).get("Id").getAsString()));
        assertEquals("harbor", server.find("devices", "Token", token).get("DbCon").getAsString());
    }

    @Test
    public void webLoginSendsTheScannedQrCode() {
        DashboardActivityUna parent = open("parent", "parent123");
        // The Web Login tile first explains where to scan, then OK starts the scanner.
        tap(parent, "Web Login");
        assertEquals("Open northwindlabs.example/login and scan", message(dialog()));
        ok();
        Intent scan = shadowOf(parent).getNextStartedActivity();

        shadowOf(parent).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // A cancelled scan only toasts; nothing is sent.
        assertEquals("Result Not Found", ShadowToast.getTextOfLatestToast());

        // ZXing puts the scanned text under Intents.Scan.RESULT, and the dashboard sends it with
        // the user's id.
        shadowOf(parent).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "WEB-7F3A9C"));
        waitUntil(() -> "QR code scanned successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("501", server.find("webLogins", "QRCode", "WEB-7F3A9C").get("UserId").getAsString());
    }

    @Test
    public void searchBoxOpensStudentSearchWithTheText() {
        DashboardActivityUna office = open("office", "office123");
        office.edtSearch.setText("Aarav");
        // Enter alone does not start the search; the IME search action does.
        office.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(office).getNextStartedActivity();
        assertStarts(SearchStudentActivity.class, intent);
        assertEquals("Aarav", intent.getStringExtra(X + "name"));
    }

    @Test
    public void teacherWithTheDefaultPasswordIsAskedToChangeIt() {
        String prompt = "Your default password is Northwind, please change this.";
        open("asha", "asha123");
        // A teacher whose password differs from the default gets no prompt.
        assertFalse(shows(prompt));
        DashboardActivityUna ravi = open("ravi", "Northwind");
        // Signing in with the default password Northwind makes the dashboard ask for a change.
        assertTrue(shows(prompt));
        ok();
        assertStarts(ChangePasswordActivity.class, shadowOf(ravi).getNextStartedActivity());
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-" followed by a number unless given a name.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void bannerTimerEndsWithTheDashboard() {
        // Timers already running before the dashboard are excluded from the count.
        Set<Thread> before = timers();
        ActivityController<DashboardActivityUna> controller = start("parent", "parent123");
        Set<Thread> first = timers();
        first.removeAll(before);
        // Exactly one new Timer thread belongs to the dashboard's banner.
        assertEquals(1, first.size());
        controller.recreate();
        // recreate destroys the old activity, so its timer thread must stop even though a new one
        // starts.
        waitUntil(() -> !first.iterator().next().isAlive());
        controller.pause().stop().destroy();
        // After destroy no new Timer thread is left alive.
        waitUntil(() -> before.containsAll(timers()));
    }
}
