/*
 * Robolectric tests that drive the app's notice screens against the test server inherited from
 * ServerTest. Each test signs in, builds an activity from an intent carrying extras, types into
 * views and clicks them, and then checks toasts, dialogs, list rows and the intents the screens
 * start. The helpers at the top lay out lists so their rows exist, press dialog buttons, and hand
 * activity results back to the screen that asked for them. Other helpers fill the form's image,
 * audio and date pickers. Tests share the ApiClient singleton, the stored host URL, the
 * AudioRecorder singleton and the latest toast and dialog seen by the shadows. Nearly every step
 * idles the main looper so that posted work runs before the next assertion.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.Fragment.PreviousNoticeFragment;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.api.ApiClient;
import com.taltalix.model.AudioRecorder;
import com.taltalix.model.ImageAttachment;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.ui.widget.GoEditText;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Notice tabs, the previous-notice lists, the notice form with its checks, and the preview. */
public class NoticesTest extends ServerTest {

    /**
     * Prefix for the app's own intent extra keys, so "CLASS_ID" is sent as X + "CLASS_ID". Keys
     * such as "extra_activity_from" and "limit" are passed without it.
     */
    private static final String X = "taltalix.intent.extra.";

    /** The admin dashboard's "Notice" item (and the Announcements tile of user type 1). */
    private NoticeTabActivity openTabsAsAdmin() {
        // The admin account signs in before the activity is built, so the screen is created for
        // that account. The IS_TEACHER_DASHBORAD extra gives the Create and Previous tabs that the
        // first test checks.
        signIn("admin", "admin123");
        return Robolectric.buildActivity(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class)
                .putExtra(X + "IS_TEACHER_DASHBORAD", true)).setup().get();
    }

    /** The teacher's "Notify" item: ClassListActivity in "teacher" mode, class 5 A tapped. */
    private FragmentHolderActivity openFormAsTeacher() {
        // Class id 1 and the frag_tag naming NewNoticeFragmentCoordinator make the holder show the
        // notice form. The CLASS_NAME extra is what the title later shows as "Notice - Class 5-A".
        signIn("asha", "asha123");
        return Robolectric.buildActivity(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)
                .putExtra(X + "CLASS_ID", 1).putExtra(X + "DATE", true)
                .putExtra(X + "frag_tag", NewNoticeFragmentCoordinator.TAG)
                .putExtra(X + "CLASS_NAME", "Class 5-A").putExtra(X + "TEACHER_CLASS_ID", 1)).setup().get();
    }

    /** The parent's Announcements tile: the notices that reached their child. */
    private RecyclerView parentsNotices() {
        // Student 1001 with REPORT_TYPE "PENDING" and the "Announcements" origin selects that
        // student's notices. The list is returned so tests can count its rows and read their
        // titles.
        signIn("parent", "parent123");
        Activity list = Robolectric.buildActivity(ParentHomeworkNoticeActivity.class, new Intent(app, ParentHomeworkNoticeActivity.class)
                .putExtra(X + "STUDENT_ID", 1001).putExtra(X + "REPORT_TYPE", "PENDING")
                .putExtra("extra_activity_from", "Announcements")).setup().get();
        return list.findViewById(R.id.recyclerPreviousWork);
    }

    /**
     * Returns whichever fragment currently fills the container, so after a tab switch it tells
     * which tab's fragment is on screen.
     */
    private static Fragment shown(AppCompatActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Counts adapter items rather than laid-out views, so waitUntil can poll it before any row has
     * been drawn.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * A RecyclerView in a test has no real window, so it is measured and laid out at an exact
     * 480x800 before looking up a view holder. Without this, findViewHolderForAdapterPosition
     * finds nothing. Far positions such as 19 are scrolled to first, and laying them out is what
     * triggers the paging test's next-page load.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the field's watchers and filters as typing would. For example, "Bring your
     * models." is 18 characters, so the counter shows 500 - 18 = 482, and a 400-character SMS is
     * cut to 300.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the click lets the dialogs, toasts and fragment changes it
     * posted happen before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** An address on this machine where nothing answers. */
    private static String closedPort() throws IOException {
        // Port 0 makes the system choose a free port. The socket is closed when the block ends, so
        // the returned URL has nothing listening behind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private void serverAt(String url) {
        // The preference is written first and the shared client is cleared after it. Tests call
        // this to move between the test server and a closed port partway through a test.
        AppPreferences.setHostUrl(app, url);
        ApiClient.getInstance(app).clear();
    }

    /** Presses a button of the dialog shown last. */
    private static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screens show either framework or AppCompat AlertDialogs. Both have getButton(which)
        // but share no type that declares it, hence the two casts; any other dialog fails the
        // cast.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the form: Save, then "Yes" in the confirmation. */
    private static void send(Activity form) {
        // Save only opens the confirmation, and the positive button is what sends. This helper
        // therefore suits a form that passes its checks; a check that fails shows a toast, as the
        // check test does with a bare click.
        click(form, R.id.btnSave);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Hands the result the started screen finished with back to the screen that started it. */
    private static void returnResult(Activity host, Intent started, Activity finished) {
        // Fails early if the started screen did not finish. receiveResult then delivers that
        // screen's result code and intent to the host's onActivityResult, as the system would.
        assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Images in the pictures folder, picked in the album screen the form opens. */
    private void pickImages(Activity form, int count) throws Exception {
        // The files go to the public pictures folder, where the album screen lists them; the
        // result of mkdirs is not checked.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "photo" + i + ".png"))) {
                // Each file is a blank 8x8 bitmap saved as PNG, which ignores the quality
                // argument. All pictures therefore have identical bytes, and a later test compares
                // an uploaded image with photo0.png.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        click(form, R.id.imgCamera);
        Intent started = shadowOf(form).getNextStartedActivity();
        // The album intent's "limit" extra is 5, which caps how many images can be picked.
        assertEquals(5, started.getIntExtra("limit", 0));
        // The read permission is granted before the album activity is built so that it can list
        // the folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, started).setup().get();
        // Child 0 of the content frame is the album layout's root. Its child 1 is the image list
        // and child 2 the button clicked to confirm, so this relies on that layout order.
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ListView images = (ListView) root.getChildAt(1);
        for (int i = 0; i < count; i++) {
            // Clicking positions 0 to count-1 selects each picture that was written above.
            images.performItemClick(null, i, i);
        }
        root.getChildAt(2).performClick();
        returnResult(form, started, album);
    }

    /** A clip recorded in the recorder screen the form opens. */
    private void recordAudio(Activity form) throws Exception {
        click(form, R.id.imgAttachment);
        record(form);
    }

    /** Records a clip in the recorder screen the form has just opened. */
    private void record(Activity form) throws Exception {
        // getNextStartedActivity consumes the recorder intent, so record must come straight after
        // the click that opened the recorder.
        Intent started = shadowOf(form).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        // The first click starts recording and the second stops it. The bytes "voice" written in
        // between are what one test later downloads from the server and compares.
        click(recorder, R.id.btnRecord);
        // what the microphone gives (the recorder stand-in of the test device writes nothing)
        Files.write(AudioRecorder.getInstance().getFile().toPath(), "voice".getBytes());
        click(recorder, R.id.btnRecord);
        returnResult(form, started, recorder);
    }

    /** Picks a date and then a time in the wdullaer pickers a date label opens. */
    private static void pickDate(AppCompatActivity form, int label, Calendar day, int hour, int minute) {
        click(form, label);
        // The date picker is found by the tag the form shows it under, and its listener is called
        // directly with Calendar's zero-based month.
        DatePickerDialog date = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        date.getOnDateSetListener().onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        // Idling after dismissing the date picker lets the form open its time picker, which is
        // looked up by its own tag next.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("");
        // Hour and minute use a 24-hour clock with seconds at 0. For example, (10, 30) gives a
        // label ending in "10:30AM".
        time.getOnTimeSetListener().onTimeSet(time, hour, minute, 0);
        time.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // read blocks until at least one byte arrives or returns -1 at the end, so the loop
            // copies the whole body in 4096-byte chunks. The raw bytes let images be compared byte
            // for byte.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** More notices for the whole school, sent through the server's createNotice call. */
    private void sendSchoolNotices(int count) throws Exception {
        // Titles run from "Circular 1" to "Circular count", so the last one sent is the newest.
        // With 22 sent on top of the school's three notices, the Previous list holds 25 with
        // "Circular 22" first.
        for (int i = 1; i <= count; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("Title", "Circular " + i);
            notice.addProperty("Description", "Circular number " + i);
            notice.addProperty("ForEntity", "School");
            notice.addProperty("CreatedById", "1");
            // Each call must answer Status "Success". A missing body fails the test with a
            // NullPointerException rather than an assertion.
            assertTrue(ApiClient.getInstance(app).getApiService().createNotice(AppUtils.getAuthToken(app), notice)
                    .execute().body().get("Status").getAsString().equals("Success"));
        }
    }

    private void deleteNotice(int id) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("NoticeId", id);
        // The response is not checked; tests see the deletion only through the reloaded list.
        ApiClient.getInstance(app).getApiService().deleteNotice(AppUtils.getAuthToken(app), request).execute();
    }

    @Test
    public void adminTabsCreateAndPreviousAndBackGoesThroughTheForm() {
        NoticeTabActivity tabs = openTabsAsAdmin();
        // With the dashboard extra, the title is plain "Announcements", the tab bar is shown, and
        // the Create tab opens on the form.
        assertEquals("Announcements", tabs.getSupportActionBar().getTitle().toString());
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        assertEquals("Create", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Previous", tabLayout.getTabAt(1).getText().toString());
        assertTrue(shown(tabs, R.id.pagerNew) instanceof NewNoticeFragmentCoordinator);
        // a user of type 1 sends from here, and may add an SMS
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.chkSms).getVisibility());

        // "Previous": every notice of the school, newest first
        tabLayout.getTabAt(1).select();
        // Selecting a tab posts the fragment change, so the looper is idled before checking which
        // fragment fills pagerNew.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tabs, R.id.pagerNew) instanceof PreviousNoticeFragment);
        RecyclerView list = tabs.findViewById(R.id.recyclerPreviousWork);
        // The school starts with three notices, shown newest first, so "Library book" is row 0 and
        // "Annual Day" is row 2.
        waitUntil(() -> rows(list) == 3);
        assertEquals("Library book", title(list, 0));
        assertEquals("Annual Day", title(list, 2));

        // back on "Create", what was typed is not dropped without asking
        tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        type(tabs, R.id.edtTitle, "Sports day");
        // Once the title is typed, back asks before leaving. The message is read through the
        // framework AlertDialog shadow, so that dialog must be a framework one.
        tabs.onBackPressed();
        assertEquals("Your changes will be discarded, are you sure you want to go back ?",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The negative button keeps the screen open. A second back, answered with the positive
        // button, finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void anUntouchedFormGoesBackAtOnce() {
        NoticeTabActivity tabs = openTabsAsAdmin();
        // The latest dialog is taken before back so that an unchanged value proves no confirmation
        // was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        tabs.onBackPressed();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void adminOnATeachersTimetableSeesTheirNoticesInOneHiddenTabAndAddsOne() {
        signIn("admin", "admin123");
        // TimeTableActivity, option 3 (Notice) of a teacher's class entry
        NoticeTabActivity tabs = Robolectric.buildActivity(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class)
                .putExtra(X + "TEACHER_CLASS_ID", 1).putExtra(X + "CLASS_ID", 1).putExtra(X + "SELECTED_DATE", "Dec 18, 2026")
                .putExtra(X + "CLASS_NAME", "Class 5 A").putExtra(X + "SUBID", "1").putExtra(X + "TEACHER_ID", "101")
                .putExtra(X + "USer_TEACHER_ID", "11").putExtra(AppUtils.EXTRA_NOTICE_ENABLED, true)
                .putExtra("extra_activity_from", "AdminTeacherNotice").putExtra(X + "DATE", true)).setup().get();
        // The "AdminTeacherNotice" origin puts the class name in the title and leaves a single tab
        // with the tab bar hidden.
        assertEquals("Announcements - Class 5 A", tabs.getSupportActionBar().getTitle().toString());
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        assertEquals(View.GONE, tabLayout.getVisibility());
        assertEquals(1, tabLayout.getTabCount());
        // getNoticesByUser: what Asha sent to class 5 A
        RecyclerView list = tabs.findViewById(R.id.recyclerPreviousWork);
        // Two notices were sent by the teacher to class 5 A, newest first.
        waitUntil(() -> rows(list) == 2);
        assertEquals("Library book", title(list, 0));
        assertEquals("Picnic", title(list, 1));

        // the legend
        shadowOf(tabs).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddOptionsDialog));

        // the add item opens the notice form for the class, on the teacher's behalf
        shadowOf(tabs).clickMenuItem(2);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), started.getComponent().getClassName());
        FragmentHolderActivity form = Robolectric.buildActivity(FragmentHolderActivity.class, started).setup().get();
        assertEquals("Notice - Class 5 A", form.getSupportActionBar().getTitle().toString());
        type(form, R.id.edtTitle, "Parents meeting");
        type(form, R.id.edtContent, "On Saturday at 11.");
        send(form);
        // Sending is asynchronous, so the test waits for the form to finish before reading the
        // success toast.
        waitUntil(form::isFinishing);
        assertEquals("Notice created successfully.", toast());
        // the list reloads with the new one on top
        returnResult(tabs, started, form);
        waitUntil(() -> rows(list) == 3);
        assertEquals("Parents meeting", title(list, 0));
    }

    @Test
    public void previousNoticesPageAndATapOpensDetailsWhoseChangeReloads() throws Exception {
        NoticeTabActivity tabs = openTabsAsAdmin();
        sendSchoolNotices(22);
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.findViewById(R.id.recyclerPreviousWork);
        // The first page stops at 20 of the 25 notices, with "Circular 22" on top.
        waitUntil(() -> rows(list) == 20);
        assertEquals("Circular 22", title(list, 0));
        // a next page that fails is asked for again on a later scroll, after the last id shown
        serverAt(closedPort());
        list.scrollToPosition(19);
        row(list, 19);
        waitUntil(() -> app.getString(R.string.not_responding).equals(toast()));
        serverAt(server.url());
        // Scrolling to the top and back to row 19 with the server restored asks again, and all 25
        // rows arrive. The oldest, "Annual Day", is last at position 24.
        list.scrollToPosition(0);
        row(list, 0);
        list.scrollToPosition(19);
        row(list, 19);
        waitUntil(() -> rows(list) == 25);
        list.scrollToPosition(24);
        assertEquals("Annual Day", title(list, 24));

        list.scrollToPosition(0);
        // Tapping row 0 opens ViewDetailsActivity with type "NOTICE", the caller's name and
        // WORK_ID 25, the id of "Circular 22".
        row(list, 0).performClick();
        Intent details = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("NOTICE", details.getStringExtra(X + "TYPE"));
        assertEquals("Circular 22", details.getStringExtra(AppUtils.KEY_TITLE));
        assertEquals("PreviousNoticeFragment", details.getStringExtra(X + "CALL_FROM"));
        assertEquals(25, details.getIntExtra(X + "WORK_ID", 0));
        assertTrue(details.getBooleanExtra(X + "APPROVAL_STATUS", false));

        // deleted there: the list starts again without it
        deleteNotice(25);
        shadowOf(tabs).receiveResult(details, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list) == 20 && title(list, 0).equals("Circular 21"));
    }

    @Test
    public void aParentsNoticesFromTheStudentListReloadTheSameWay() throws Exception {
        signIn("admin", "admin123");
        // SearchStudentActivity / StudentListFragment: "Notice" of Aarav Shah
        FragmentHolderActivity host = Robolectric.buildActivity(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", "PreviousNoticeFragment").putExtra(X + "PARENT_ID", "501")
                .putExtra(X + "name", "Aarav Shah")).setup().get();
        assertEquals("Notice - Aarav Shah", host.getSupportActionBar().getTitle().toString());
        RecyclerView list = host.findViewById(R.id.recyclerPreviousWork);
        // school, class 5 A and Aarav himself
        waitUntil(() -> rows(list) == 3);
        row(list, 0).performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        // Notice 3 is deleted while the details screen is open.
        deleteNotice(3);
        // meanwhile class 5 B, not Aarav's, gets one: it stays out of his list
        JsonObject other = new JsonObject();
        other.addProperty("Title", "Chess club");
        other.addProperty("Description", "Thursdays after school.");
        other.addProperty("ForEntity", "Class");
        other.addProperty("ForEntityIds", "2");
        // A notice sent to class id 2 is created before the reload; it must not be counted among
        // the rows.
        ApiClient.getInstance(app).getApiService().createNotice(AppUtils.getAuthToken(app), other).execute();
        shadowOf(host).receiveResult(details, Activity.RESULT_OK, null);
        // After the RESULT_OK reload, two rows remain and "Picnic" is on top.
        waitUntil(() -> rows(list) == 2);
        assertEquals("Picnic", title(list, 0));
    }

    @Test
    public void teacherSendsAClassNoticeWithDatesImagesAndAudioAndTheParentGetsIt() throws Exception {
        FragmentHolderActivity form = openFormAsTeacher();
        assertEquals("Notice - Class 5-A", form.getSupportActionBar().getTitle().toString());
        // For the teacher the SMS option is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.chkSms).getVisibility());
        type(form, R.id.edtTitle, "Science fair");
        type(form, R.id.edtContent, "Bring your models.");
        assertEquals("482/500", text(form, R.id.txtChanger));
        // pasting more than the field holds warns
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", new String(new char[501]).replace('\0', 'a')));
        ((GoEditText) form.findViewById(R.id.edtContent)).onTextContextMenuItem(android.R.id.paste);
        assertEquals("The notice text cannot exceed 500 characters in length.", toast());
        type(form, R.id.edtContent, "Bring your models.");
        click(form, R.id.chkNotifyMe);
        click(form, R.id.chkenableComment);

        // from tomorrow 9 am, due the day after at 10:30 am
        Calendar tomorrow = Calendar.getInstance();
        // Both days are counted from now and dayAfter is cloned from tomorrow, so the due date is
        // always one day after the from date.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar dayAfter = (Calendar) tomorrow.clone();
        dayAfter.add(Calendar.DAY_OF_YEAR, 1);
        // chkDate turns the due date on before both labels are picked.
        click(form, R.id.chkDate);
        pickDate(form, R.id.txtAssignmentFromDate, tomorrow, 9, 0);
        pickDate(form, R.id.txtAssignmentDummyDate, dayAfter, 10, 30);
        assertTrue(text(form, R.id.txtAssignmentDummyDate).endsWith("10:30AM"));

        // two images, the first deleted again, and a voice clip
        pickImages(form, 2);
        ViewGroup thumbnails = form.findViewById(R.id.linearImage);
        assertEquals(2, thumbnails.getChildCount());
        // Deleting a thumbnail asks first. After "Yes" the thumbnail is hidden, not removed, so
        // the child count stays 2.
        thumbnails.getChildAt(0).findViewById(R.id.btnCross).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, thumbnails.getChildAt(0).getVisibility());
        recordAudio(form);
        // The recorded clip adds a third thumbnail after the two images.
        assertEquals(3, thumbnails.getChildCount());
        // a new clip replaces it: the old clip's thumbnail goes, the image's stays
        click(form, R.id.imgAttachment);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, thumbnails.getChildAt(1).getVisibility());
        assertEquals(View.GONE, thumbnails.getChildAt(2).getVisibility());
        record(form);
        assertEquals(4, thumbnails.getChildCount());
        // The clip's file name is kept so it can be matched with the attachment the server lists.
        String clip = AudioRecorder.getInstance().getFile().getName();

        send(form);
        waitUntil(form::isFinishing);
        assertEquals("Notice created successfully.", toast());
        // The form finishes with RESULT_OK and EXTRA_RESULT true, which is what the tab screen's
        // reload answers to.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra(AppUtils.EXTRA_RESULT, false));

        // Aarav is in class 5 A: his parent finds it on top
        RecyclerView list = parentsNotices();
        // The new class notice reaches this student too and shows on top as the fourth row.
        waitUntil(() -> rows(list) == 4);
        assertEquals("Science fair", title(list, 0));
        row(list, 0).performClick();
        Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertTrue(details.getBooleanExtra(X + "enable_comment", false));
        // The DATE extra carries the due day in "MMM dd, yyyy" format with a US locale, not the
        // from day.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(dayAfter.getTime()), details.getStringExtra(X + "DATE"));
        ArrayList<ImageAttachment> files = details.getParcelableArrayListExtra(X + "IMAGES");
        // Two attachments remain: the kept image, listed as "jpg", and then the clip, listed as
        // "m4a".
        assertEquals(2, files.size());
        assertEquals("jpg", files.get(0).getExtension());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo0.png");
        // The kept image's upload matches photo0.png byte for byte, because both picked files hold
        // the same blank bitmap.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(server.url() + "NoticeImages/7/" + files.get(0).getFileName()));
        assertEquals("m4a", files.get(1).getExtension());
        assertEquals(clip, files.get(1).getFileName());
        assertEquals("voice", new String(download(server.url() + "Audio/7/" + clip)));
    }

    @Test
    public void studentsPickedInTheListReceiveTheNotice() {
        FragmentHolderActivity form = openFormAsTeacher();
        // Checking chkStudent starts StudentListActivity for class id 1 with the "student" origin.
        click(form, R.id.chkStudent);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(StudentListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("student", started.getStringExtra("extra_activity_from"));
        assertEquals(1, started.getIntExtra(X + "CLASS_ID", 0));
        StudentListActivity picker = Robolectric.buildActivity(StudentListActivity.class, started).setup().get();
        // the three students of class 5 A
        waitUntil(() -> picker.listView.getAdapter() != null && picker.listView.getAdapter().getCount() == 3);
        int aarav = -1;
        for (int i = 0; i < 3; i++) {
            if (picker.listView.getAdapter().getItem(i).equals("Aarav Shah")) {
                aarav = i;
            }
        }
        picker.listView.performItemClick(null, aarav, aarav);
        click(picker, R.id.btnDone);
        // Done returns the picked ids under STUDENT_LIST, here only "1001".
        assertEquals(Arrays.asList("1001"), shadowOf(picker).getResultIntent().getStringArrayListExtra(StudentListActivity.STUDENT_LIST));
        returnResult(form, started, picker);

        type(form, R.id.edtTitle, "Library fine");
        type(form, R.id.edtContent, "Please pay the library fine.");
        send(form);
        waitUntil(form::isFinishing);
        RecyclerView list = parentsNotices();
        // The notice sent only to that student still reaches the parent's list on top.
        waitUntil(() -> rows(list) == 4);
        assertEquals("Library fine", title(list, 0));
    }

    @Test
    public void previewShowsTheNoticeAndItsImageOpensInFullView() throws Exception {
        FragmentHolderActivity form = openFormAsTeacher();
        type(form, R.id.edtTitle, "Art show");
        type(form, R.id.edtContent, "Paintings of class 5 A.");
        pickImages(form, 1);
        // Preview starts PreviewActivity carrying the title, the text and the picked image URIs
        // under the IMAGES extra.
        click(form, R.id.btnPreview);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        assertEquals("Preview", preview.getSupportActionBar().getTitle().toString());
        assertEquals("Art show", text(preview, R.id.txttitledetail));
        assertEquals("Paintings of class 5 A.", text(preview, R.id.txtcontent));
        ViewGroup images = preview.findViewById(R.id.imageContainer);
        // The one picked image gives one child in the preview's image container.
        assertEquals(1, images.getChildCount());
        // The view with id 0 inside that child is the one that opens the full view.
        images.getChildAt(0).findViewById(0).performClick();
        Intent full = shadowOf(preview).getNextStartedActivity();
        assertEquals(ImageFullViewActivity.class.getName(), full.getComponent().getClassName());
        Uri picked = started.<Uri>getParcelableArrayListExtra(X + "IMAGES").get(0);
        // The full view receives the picked URI's string as IMAGE_URL.
        assertEquals(picked.toString(), full.getStringExtra(AppUtils.IMAGE_URL));
        assertNotNull(Robolectric.buildActivity(ImageFullViewActivity.class, full).setup().get().findViewById(R.id.imgFullView));
    }

    @Test
    public void formChecksComeOneAtATimeAndTheServerMayRefuse() throws Exception {
        NoticeTabActivity form = openTabsAsAdmin();
        // no class given and none picked
        click(form, R.id.btnSave);
        assertEquals("Please select class(s) to create notice.", toast());
        click(form, R.id.chkClass);
        assertTrue(((CheckBox) form.findViewById(R.id.chkClass)).isChecked());
        // a due date (now) that is not after the from date (tomorrow)
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        pickDate(form, R.id.txtAssignmentFromDate, tomorrow, 9, 0);
        // Turning on the due date leaves it at now, which is before the from date of tomorrow, so
        // saving fails.
        click(form, R.id.chkDate);
        click(form, R.id.btnSave);
        assertEquals("Due date should be after from date", toast());
        // Turning the due date off again clears that check, and the next failure is the missing
        // title.
        click(form, R.id.chkDate);
        click(form, R.id.btnSave);
        assertEquals("Please enter the title.", toast());
        type(form, R.id.edtTitle, "Holiday");
        // Preview runs the same checks, so a missing description starts no activity.
        click(form, R.id.btnPreview);
        assertEquals("Please enter the description.", toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // with SMS, the SMS text is needed and is held to 300 characters
        click(form, R.id.chkSms);
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtSms).getVisibility());
        click(form, R.id.btnSave);
        assertEquals("Please enter the SMS text.", toast());
        type(form, R.id.edtSms, new String(new char[400]).replace('\0', 'b'));
        // The field keeps 300 of the 400 typed characters, and the counter shows 300 - 300 = 0
        // remaining.
        assertEquals(300, text(form, R.id.edtSms).length());
        assertEquals("0/300", text(form, R.id.txtSmsLength));

        // "Class" with no class: the server has no class 0 and refuses
        pickImages(form, 1);
        send(form);
        waitUntil(() -> "Please choose who receives the notice.".equals(toast()));
        assertFalse(form.isFinishing());

        // sent again to Aarav, the image is listed once
        click(form, R.id.chkStudent);
        Intent started = shadowOf(form).getNextStartedActivity();
        StudentListActivity picker = Robolectric.buildActivity(StudentListActivity.class, started).setup().get();
        waitUntil(() -> picker.listView.getAdapter() != null && picker.listView.getAdapter().getCount() > 0);
        for (int i = 0; i < picker.listView.getAdapter().getCount(); i++) {
            // setItemChecked marks only the target student and clears every other row.
            picker.listView.setItemChecked(i, picker.listView.getAdapter().getItem(i).equals("Aarav Shah"));
        }
        click(picker, R.id.btnDone);
        returnResult(form, started, picker);
        send(form);
        waitUntil(form::isFinishing);
        RecyclerView list = parentsNotices();
        waitUntil(() -> rows(list) == 4);
        assertEquals("Holiday", title(list, 0));
        row(list, 0).performClick();
        Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // After the refused send and a second send, the image is still attached once.
        assertEquals(1, details.getParcelableArrayListExtra(X + "IMAGES").size());
    }

    @Test
    public void imagesAddedAfterTheClipArePreviewedAndSentWithIt() throws Exception {
        FragmentHolderActivity form = openFormAsTeacher();
        type(form, R.id.edtTitle, "Choir");
        type(form, R.id.edtContent, "Songs for the annual day.");
        recordAudio(form);
        pickImages(form, 3);
        click(form, R.id.btnPreview);
        // The preview carries the three picked image URIs; the clip is not among them.
        ArrayList<Uri> picked = new ArrayList<>(shadowOf(form).getNextStartedActivity().getParcelableArrayListExtra(X + "IMAGES"));
        assertEquals(3, picked.size());
        // the first image deleted: the preview keeps the other two
        ViewGroup thumbnails = form.findViewById(R.id.linearImage);
        // Child 0 holds the clip's thumbnail because it was added first, so child 1 is the first
        // image.
        thumbnails.getChildAt(1).findViewById(R.id.btnCross).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.btnPreview);
        // After that delete, the preview gets the last two URIs in their original order.
        assertEquals(picked.subList(1, 3), shadowOf(form).getNextStartedActivity().getParcelableArrayListExtra(X + "IMAGES"));

        send(form);
        waitUntil(form::isFinishing);
        RecyclerView list = parentsNotices();
        waitUntil(() -> rows(list) == 4);
        row(list, 0).performClick();
        ArrayList<ImageAttachment> files = shadowOf((Activity) list.getContext()).getNextStartedActivity().getParcelableArrayListExtra(X + "IMAGES");
        assertEquals(3, files.size());
        // All three attachments are sent, the two images before the clip.
        assertEquals(Arrays.asList("jpg", "jpg", "m4a"), Arrays.asList(files.get(0).getExtension(), files.get(1).getExtension(), files.get(2).getExtension()));
    }

    @Test
    public void aClipThatCannotBeUploadedGivesTheFormBack() throws Exception {
        FragmentHolderActivity form = openFormAsTeacher();
        type(form, R.id.edtTitle, "Song");
        type(form, R.id.edtContent, "Listen to it.");
        recordAudio(form);
        // no server to give the clip's upload address
        serverAt(closedPort());
        ShadowToast.reset();
        send(form);
        // The loading dialog of the first send is kept so the test can check it is gone once the
        // toast appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> toast() != null);
        assertFalse(loading.isShowing());

        // the server is back, but the clip can no longer be read for its upload
        serverAt(server.url());
        // Deleting the clip's file makes the second send fail while reading it, and the form still
        // stays open.
        Files.delete(AudioRecorder.getInstance().getFile().toPath());
        ShadowToast.reset();
        send(form);
        waitUntil(() -> toast() != null);
        assertFalse(loading.isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void callsStillPendingWhenTheirTabOrScreenIsLeftCrashNothing() throws Exception {
        signIn("admin", "admin123");
        ActivityController<NoticeTabActivity> controller = Robolectric.buildActivity(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class)
                .putExtra(X + "IS_TEACHER_DASHBORAD", true)).setup();
        NoticeTabActivity tabs = controller.get();
        click(tabs, R.id.chkClass);
        type(tabs, R.id.edtTitle, "Holiday");
        type(tabs, R.id.edtContent, "Closed on Monday.");
        // a server that takes the calls and drops them only once they were left
        Socket notice, notices;
        // A loopback socket with a backlog of 5 accepts connections but never replies. The
        // 10-second timeout keeps accept from blocking forever.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10_000);
            serverAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            send(tabs);
            // The first accepted connection is the send; the second comes from the Previous list.
            notice = silent.accept();
            // "Previous" while the notice is on its way, and the screen closed while that list loads
            ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            notices = silent.accept();
            // The screen is destroyed while both calls are still open. The sockets are closed only
            // after that, so the calls fail after their screen is gone.
            controller.pause().stop().destroy();
        }
        notice.close();
        notices.close();
        // settle(1000) gives the failed calls time to return, and the test passes as long as
        // nothing throws.
        settle(1000);
    }

    @Test
    public void offlineNothingIsSentOrLoaded() {
        FragmentHolderActivity form = openFormAsTeacher();
        type(form, R.id.edtTitle, "Rain");
        type(form, R.id.edtContent, "School closes early.");
        goOffline();
        send(form);
        // Offline, sending stops with the no_network toast and the form stays open.
        assertEquals(app.getString(R.string.no_network), toast());
        assertFalse(form.isFinishing());

        NoticeTabActivity tabs = Robolectric.buildActivity(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class)
                .putExtra(X + "IS_TEACHER_DASHBORAD", true)).setup().get();
        // The toast is reset so the next assertion proves that the Previous list, not the form,
        // showed no_network.
        ShadowToast.reset();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_network), toast());
    }

    @Test
    public void noticeTabsOpenWithoutExtras() {
        signIn("admin", "admin123");
        // With no extras, the admin sees a plain "Announcements" title, no tab bar, and only the
        // Previous list.
        NoticeTabActivity admin = Robolectric.buildActivity(NoticeTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Announcements", admin.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, admin.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(shown(admin, R.id.pagerNew) instanceof PreviousNoticeFragment);

        signIn("asha", "asha123");
        // The teacher account, with no extras, gets both tabs and opens on the form.
        NoticeTabActivity teacher = Robolectric.buildActivity(NoticeTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) teacher.findViewById(R.id.tab_layout)).getTabCount());
        assertTrue(shown(teacher, R.id.pagerNew) instanceof NewNoticeFragmentCoordinator);
    }
}
