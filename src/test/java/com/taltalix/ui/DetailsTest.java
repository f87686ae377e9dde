/*
 * Opens ViewDetailsActivity and CommentActivity with the extras each list or notification screen
 * would pass and checks what they show, start and change on the stub server. Intent builders
 * rebuild those extras from work and notice data fetched through the app's own ApiService, so the
 * screen and the test read the same records. After an action, the tests read the record back with
 * work, notice or comments to confirm the server's state. Downloads land under the external
 * storage folder TaltaLix; the setup method clears them and FileProvider's cache before each test.
 */
package com.taltalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.R;
import com.taltalix.ServerTest;
import com.taltalix.api.ApiClient;
import com.taltalix.api.ApiService;
import com.taltalix.model.HomeworkItem;
import com.taltalix.model.ImageAttachment;
import com.taltalix.model.Notice;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Call;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** One work or notice (ViewDetailsActivity) and its comments (CommentActivity). */
public class DetailsTest extends ServerTest {

    /**
     * Prefix shared by the app's intent extra keys.
     */
    private static final String X = "taltalix.intent.extra.";

    /**
     * Runs before every test so downloads always start from nothing.
     */
    @Before
    public void noDownloads() {
        // FileProvider caches the first test's storage root
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Without the earlier copy the solution link shows its download label, and the file has to
        // be fetched.
        new File(Environment.getExternalStorageDirectory(), "TaltaLix/fractions-solution.pdf").delete();
        new File(Environment.getExternalStorageDirectory(), "TaltaLix/fractions-steps.pdf").delete();
    }

    private ApiService api() {
        // Uses the app's own client, so requests carry the same setup as the screens.
        return ApiClient.getInstance(app).getApiService();
    }

    private String token() {
        // The token of whoever signed in last in this test.
        return AppUtils.getAuthToken(app);
    }

    /**
     * Every request names the school database, harbor, plus one id field.
     */
    private static JsonObject body(String key, int value) {
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", "harbor");
        body.addProperty(key, value);
        return body;
    }

    private static JsonObject run(Call<JsonObject> call) {
        try {
            // Runs the call synchronously on the test thread and returns the parsed body.
            return call.execute().body();
        } catch (IOException e) {
            // An I/O failure fails the test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }

    private JsonObject work(int id) {
        // Gson's getAsJsonObject returns null when the member is absent, so a deleted work reads
        // as null.
        return run(api().getWorkDetail(token(), body("WorkId", id))).getAsJsonObject("Work");
    }

    private JsonObject notice(int id) {
        return run(api().getNoticeDetail(token(), body("NoticeId", id))).getAsJsonObject("Notice");
    }

    /** All comments on it, as staff see them. */
    private JsonArray comments(String on, int id) {
        JsonObject body = body("Id", id);
        body.addProperty("CommentOn", on);
        // User type 1 with id "1" asks as staff, who also see private comments.
        body.addProperty("LoggedInId", "1");
        body.addProperty("UserTypeId", 1);
        JsonObject response = run(api().getComments(token(), body));
        // The server answers a null Comments when there are none; that becomes an empty array.
        return response.get("Comments").isJsonNull() ? new JsonArray() : response.getAsJsonArray("Comments");
    }

    /** PreviousHomeworkFragment's extras for a teacher's work. */
    private Intent fromPreviousWorks(int workId, ArrayList<ImageAttachment> images) {
        // Parses the server's work into the app's model, then formats it as the list does.
        HomeworkItem item = new Gson().fromJson(work(workId), HomeworkItem.class);
        // Tests and assignments show date and time, others the date alone: "12/16/2026 10:15:00"
        // becomes "Dec 16 2026 10:15AM" for a Test and "Dec 16, 2026" for Homework.
        String in = "MM/dd/yyyy HH:mm:ss", out = item.getType().matches("Test|Assignment") ? "MMM dd yyyy hh:mma" : "MMM dd, yyyy";
        return new Intent(app, ViewDetailsActivity.class)
                .putExtra(X + "TYPE", item.getType())
                .putExtra(X + "DATE", DateUtils.convert(in, item.getDate(), out))
                .putExtra(X + "SELECTED_DATE", DateUtils.convert(in, item.getSelectedDate(), out))
                .putExtra(X + "DESCRIPTION", item.getDescription())
                .putExtra(X + "SUBJECT", item.getSubject())
                .putExtra(X + "TEACHER", item.getTeacher())
                .putExtra(X + "CLASS_NAME", item.getClassName())
                .putExtra(X + "WORK_ID", item.getWorkId())
                .putExtra(X + "APPROVAL_STATUS", item.getApprovalStatus())
                .putExtra(X + "CALL_FROM", "PreviousHomeworkFragment")
                .putParcelableArrayListExtra(X + "IMAGES", images == null ? item.getImages() : images)
                .putExtra(X + "enable_comment", item.isCommentEnabled())
                .putExtra(X + "is_solution", item.isSolution())
                .putExtra(AppUtils.KEY_TITLE, item.getTitle())
                .putExtra(X + "TEACHER_ID", AppPreferences.getId(app))
                .putExtra(X + "is_admin", false)
                .putExtra(X + "is_delete", true);
    }

    /** HomeworkNoticeFragment's extras for a parent's homework. */
    private Intent fromParentHomework(int workId) {
        HomeworkItem item = new Gson().fromJson(work(workId), HomeworkItem.class);
        // putExtra on an existing key replaces it, so CALL_FROM and TEACHER_ID take the parent
        // list's values.
        Intent intent = fromPreviousWorks(workId, null).putExtra(X + "CALL_FROM", "Homework").putExtra(X + "TEACHER_ID", "")
                .putExtra(X + "is_work_submitted", item.isWorkSubmitted()).putExtra(AppUtils.KEY_SOLUTION_FILE, item.getSolutionFileName());
        // Parents get no delete option, so the flag is removed rather than set false.
        intent.removeExtra(X + "is_delete");
        return intent;
    }

    /** PreviousNoticeFragment's (staff) or HomeworkNoticeFragment's (parents) notice extras. */
    private Intent fromNoticeList(int noticeId) {
        Notice item = new Gson().fromJson(notice(noticeId), Notice.class);
        Intent intent = new Intent(app, ViewDetailsActivity.class)
                .putExtra(X + "TYPE", "NOTICE")
                .putExtra(AppUtils.KEY_TITLE, item.getTitle())
                .putExtra(X + "SELECTED_DATE", DateUtils.convert("MM/dd/yyyy", item.getSelectedDate(), "MMM dd, yyyy"))
                .putExtra(X + "DESCRIPTION", item.getDescription())
                .putExtra(X + "CALL_FROM", "PreviousNoticeFragment")
                .putParcelableArrayListExtra(X + "IMAGES", item.getImages())
                .putExtra("extra_entity_for", item.getEntityFor())
                .putExtra(X + "enable_comment", item.isCommentEnabled())
                .putExtra(X + "is_solution", false)
                .putExtra(X + "is_admin", AppPreferences.getUserTypeId(app) == 1)
                .putExtra(X + "TEACHER_ID", "")
                .putExtra(X + "WORK_ID", item.getId());
        // Only user type 2 gets neither extra; type 1 gets is_delete and APPROVAL_STATUS true,
        // other types is_delete and APPROVAL_STATUS false.
        if (AppPreferences.getUserTypeId(app) != 2) {
            intent.putExtra(X + "is_delete", true).putExtra(X + "APPROVAL_STATUS", AppPreferences.getUserTypeId(app) == 1);
        }
        return intent;
    }

    /** NotificationActivity's extras for a work or notice. */
    private Intent fromNotification(int refId, String callFrom) {
        // Only the id and its kind are passed, so the screen has to load the rest itself.
        return new Intent(app, ViewDetailsActivity.class).putExtra(X + "ID", refId).putExtra(X + "CALL_FROM", callFrom);
    }

    /** ViewDetailsActivity's extras for its comments. */
    private Intent commentsOf(String callFrom, int id) {
        // Blank TEACHER_ID and is_admin false give the parent's view of the comments.
        return new Intent(app, CommentActivity.class).putExtra(X + "CALL_FROM", callFrom).putExtra(X + "WORK_ID", id)
                .putExtra(X + "TEACHER_ID", "").putExtra(X + "is_admin", false);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Looks in the decor view, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the item, says Yes to the question it asks; returns the question. */
    private static String confirmMenuItem(Activity activity, int item) {
        // Menu items are clicked by id, with no menu built by hand.
        shadowOf(activity).clickMenuItem(item);
        return confirm();
    }

    /** Says Yes to the latest question; returns it. */
    private static String confirm() {
        // The dialog is held before the click so its message can still be read after it closes.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the Yes handler and what it posts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    private static View thumbnail(ViewDetailsActivity activity, int index) {
        // Each attachment sits in a wrapper inside linear_image, and the clickable view is the
        // wrapper's first child.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.linear_image)).getChildAt(index)).getChildAt(0);
    }

    private static ArrayList<ImageAttachment> attachments() {
        // Order matters: the PDF is index 0, the audio 1 and the two images 2 and 3.
        return new ArrayList<>(Arrays.asList(new ImageAttachment("fractions-steps.pdf", "pdf"),
                new ImageAttachment("voice note.m4a", "m4a"), new ImageAttachment("fractions.png", "png"),
                new ImageAttachment("number-line.png", "png")));
    }

    /** A PDF viewer on the device. */
    private void installPdfViewer() throws IntentFilter.MalformedMimeTypeException {
        // Without an activity that handles application/pdf, the open intent would resolve to
        // nothing.
        ComponentName viewer = new ComponentName("org.pdf", "org.pdf.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        // Registers the activity, then the filter that matches ACTION_VIEW with the PDF type and
        // the default category.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** The viewer got the downloaded copy of the server's file through the FileProvider. */
    private void assertOpenedPdf(Activity activity, String serverPath, String name) throws IOException {
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // Action and type are joined into one string so one assertion covers both.
        assertEquals(Intent.ACTION_VIEW + " application/pdf", viewer.getAction() + " " + viewer.getType());
        // The URI must go through the app's FileProvider authority and end in the TaltaLix file.
        assertTrue(viewer.getData().toString().matches("content://com\\.taltalix\\.provider/.*/TaltaLix/" + name));
        // Without the read grant the viewer could not open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy on disk must match the stub server's file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/files", serverPath)),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TaltaLix/" + name).toPath())));
    }

    @Test
    public void workFromTeachersListShowsItsExtras() {
        signIn("asha", "asha123");
        // An approved teacher's work comes from the previous works list with its own images.
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(1, null));
        assertEquals("Homework", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Fractions", text(activity, R.id.txt_title_detail));
        assertEquals("Solve questions 1 to 10.", text(activity, R.id.txt_content).trim());
        assertEquals("Mathematics", text(activity, R.id.txtSubject));
        // approved (1): read-only, "Due Date"; the teacher may copy it to other classes
        assertEquals("Due Date", text(activity, R.id.txtlblTime));
        assertTrue(shown(activity, R.id.txt_content));
        assertFalse(shown(activity, R.id.edtContent));
        assertFalse(shown(activity, R.id.btnSave));
        assertTrue(shown(activity, R.id.txtCopyHomework));
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Items 1, 2 and 3 are delete, comments and seen list, all visible to the teacher.
        assertTrue(menu.findItem(1).isVisible() && menu.findItem(2).isVisible() && menu.findItem(3).isVisible());
    }

    @Test
    public void workByIdFromNotificationIsLoaded() {
        signIn("parent", "parent123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromNotification(1, "Work"));
        // The title appears only once the work by id has loaded, so the wait covers the request.
        waitUntil(() -> "Fractions".equals(text(activity, R.id.txt_title_detail)));
        assertEquals("Solve questions 1 to 10.", text(activity, R.id.txt_content).trim());
        assertEquals("Mathematics", text(activity, R.id.txtSubject));
        assertEquals("Jan 07, 2030", text(activity, R.id.txtTime));
        assertEquals("Dec 16, 2026", text(activity, R.id.txt_created_date));
        // The trailing space is part of the button label.
        assertEquals("Submit Homework ", text(activity, R.id.btnSubmitHomework));
        assertEquals("Click here to download solution", text(activity, R.id.textDownload));
        // The loaded work has one attachment.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linear_image)).getChildCount());
    }

    @Test
    public void noticeByIdFromNotificationShowsItsRecipients() {
        signIn("asha", "asha123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromNotification(2, "Notice"));
        // The type label is set once the notice has loaded.
        waitUntil(() -> "Notice".equals(text(activity, R.id.txtType)));
        // A notice opened by id shows its text in the edit box rather than the read-only view.
        assertEquals("Class 5 A goes to the botanical garden on Monday.", text(activity, R.id.edtContent));
        assertEquals("Jan 05, 2030", text(activity, R.id.txtTime));
        assertEquals("Dec 12, 2026", text(activity, R.id.txt_created_date));
        assertEquals("Sent to Class", text(activity, R.id.txtSendTo));
        ViewGroup sentTo = activity.findViewById(R.id.llGetSent);
        assertEquals(1, sentTo.getChildCount());
        assertEquals("Class 5 A", text(sentTo.getChildAt(0), R.id.txt_titile));
        // Recipients that are classes show no child picture.
        assertEquals(View.GONE, sentTo.getChildAt(0).findViewById(R.id.imgKid).getVisibility());
    }

    @Test
    public void tappedImageOpensTheSliderAtIt() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(2, attachments()));
        // Index 3 is the second image, number-line.png.
        thumbnail(activity, 3).performClick();
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideActivtiy.class.getName(), slider.getComponent().getClassName());
        String folder = server.url() + "WorkImages/7/";
        // The slider gets only the images, so the PDF and audio are left out.
        assertEquals(Arrays.asList(folder + "fractions.png", folder + "number-line.png"), slider.getStringArrayListExtra(X + "IMAGES"));
        // Thumbnail 3 is at position 1 among the images alone, since two non-images come first.
        assertEquals(1, slider.getIntExtra(AppUtils.KEY_POSITION, -1));
        ImageSlideActivtiy slides = open(ImageSlideActivtiy.class, slider);
        // The slider opens at that position.
        assertEquals(1, slides.viewPager.getCurrentItem());
    }

    @Test
    public void pdfAttachmentIsDownloadedAndOpened() throws Exception {
        installPdfViewer();
        signIn("asha", "asha123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(1, attachments()));
        // Index 0 is the PDF.
        thumbnail(activity, 0).performClick();
        // The toast comes after the file is saved, so the open intent is ready to read.
        waitForToast("File Downloaded");
        assertOpenedPdf(activity, "WorkImages/7/fractions-steps.pdf", "fractions-steps.pdf");
        // the solution link keeps its own label
        assertEquals("Click here to download solution", text(activity, R.id.textDownload));
    }

    @Test
    public void audioAttachmentPlaysFromTheUrlTheServerGives() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(2, attachments()));
        thumbnail(activity, 1).performClick();
        // The audio URL comes from a server call, so the player intent appears later.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " audio/*", player.getAction() + " " + player.getType());
        // The space in the file name is kept as it is in the URL.
        assertEquals(server.url() + "Audio/7/voice note.m4a", player.getData().toString());
    }

    @Test
    public void solutionIsDownloadedThenOpened() throws Exception {
        installPdfViewer();
        signIn("parent", "parent123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromParentHomework(1));
        assertEquals("Click here to download solution", text(activity, R.id.textDownload));
        // The first tap downloads the file and opens it.
        activity.findViewById(R.id.textDownload).performClick();
        waitForToast("File Downloaded");
        // With a local copy the label changes from download to view.
        assertEquals("Click here to view solution", text(activity, R.id.textDownload));
        assertOpenedPdf(activity, "UploadedPdf/fractions-solution.pdf", "fractions-solution.pdf");
    }

    @Test
    public void parentOpeningHomeworkOrANoticeMarksItSeen() {
        signIn("parent", "parent123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromParentHomework(1));
        assertEquals("Submit Homework ", text(activity, R.id.btnSubmitHomework));
        // Opening the homework as the parent adds student 1001 to SeenBy.
        waitUntil(() -> work(1).get("SeenBy").toString().equals("[\"1001\"]"));
        // for a notice the parent's student is marked
        open(ViewDetailsActivity.class, fromNoticeList(3));
        // For the notice the parent's student is recorded, not the parent.
        waitUntil(() -> notice(3).get("SeenBy").toString().equals("[\"1001\"]"));
    }

    @Test
    public void teacherDeletesWorkAfterConfirming() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(2, null));
        // Item 1 is delete; confirming sends the request.
        assertEquals("Do you want to delete work ?", confirmMenuItem(activity, 1));
        waitForToast("Work deleted successfully");
        assertTrue(activity.isFinishing());
        // RESULT_OK and the static refreshNeeded flag tell the list to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ViewDetailsActivity.refreshNeeded);
        // Read back: the work is gone.
        assertNull(work(2));
    }

    @Test
    public void announcementFromStaffListIsDeletedAfterConfirming() {
        signIn("admin", "admin123");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromNoticeList(1));
        assertEquals("Announcements", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Annual Day", text(activity, R.id.txt_title_detail));
        // The info row stays hidden for an announcement sent to the whole school.
        assertFalse(shown(activity, R.id.llInfo));
        assertEquals("Sent to School", text(activity, R.id.txtSendTo));
        // The same item 1 deletes a notice with its own wording.
        assertEquals("Do you want to delete notice ?", confirmMenuItem(activity, 1));
        waitForToast("Notice deleted successfully");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ViewDetailsActivity.refreshNeeded);
        assertNull(notice(1));
    }

    /** The approval list's extras: a pending work with Approve and Reject. */
    private ViewDetailsActivity openForApproval() {
        signIn("admin", "admin123");
        // Replaces the extras of a teacher's list with those of the admin approval list.
        Intent intent = fromPreviousWorks(2, null).putExtra(X + "CALL_FROM", "ApproveWorkTabActivity")
                .putExtra(X + "is_delete", false).putExtra(X + "is_admin", true);
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, intent);
        // From that list the save and cancel buttons become Approve and Reject.
        assertEquals("Approve/Reject", text(activity, R.id.btnSave) + "/" + text(activity, R.id.btnCancel));
        return activity;
    }

    @Test
    public void adminApprovesPendingWork() {
        ViewDetailsActivity activity = openForApproval();
        // its seen list is the work seen list
        shadowOf(activity).clickMenuItem(3);
        Intent seen = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkSeenActivity.class.getName(), seen.getComponent().getClassName());
        assertEquals(2, seen.getIntExtra(X + "ID", -1));
        activity.findViewById(R.id.btnSave).performClick();
        // Approve sets ApprovalStatus to 1 on the server.
        waitForToast("Work approved successfully");
        assertTrue(activity.isFinishing());
        assertTrue(ViewDetailsActivity.refreshNeeded);
        assertEquals(1, work(2).get("ApprovalStatus").getAsInt());
    }

    @Test
    public void adminRejectsPendingWork() {
        ViewDetailsActivity activity = openForApproval();
        activity.findViewById(R.id.btnCancel).performClick();
        // Reject sets ApprovalStatus to 2.
        waitForToast("Work rejected successfully");
        assertTrue(activity.isFinishing());
        assertTrue(ViewDetailsActivity.refreshNeeded);
        assertEquals(2, work(2).get("ApprovalStatus").getAsInt());
    }

    @Test
    public void teacherUpdatesPendingWorksDescriptionUnlessEmpty() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(2, null));
        // A pending work can still be edited, so the button reads Update.
        assertEquals("Update", text(activity, R.id.btnSave));
        EditText description = activity.findViewById(R.id.edtContent);
        assertTrue(description.isEnabled());
        // the server refuses an empty one: its message shows and the screen stays
        description.setText(" ");
        activity.findViewById(R.id.btnSave).performClick();
        waitForToast("Please enter the description.");
        // Neither finishing nor the refresh flag, since the update was refused.
        assertFalse(activity.isFinishing() || ViewDetailsActivity.refreshNeeded);
        description.setText("<p>Chapter 3 and 4.</p>");
        activity.findViewById(R.id.btnSave).performClick();
        // The double space is part of the server's message.
        waitForToast("Work description updated  successfully");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ViewDetailsActivity.refreshNeeded);
        // The description is sent as typed, markup included.
        assertEquals("<p>Chapter 3 and 4.</p>", work(2).get("Description").getAsString());
    }

    @Test
    public void teacherEnablesCommentsThenOpensThem() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity activity = open(ViewDetailsActivity.class, fromPreviousWorks(2, null));
        // The first press of item 2 asks to enable comments.
        assertEquals("Are you want to enable comments for this homework ?", confirmMenuItem(activity, 2));
        waitForToast("Comment enable for this homework successfully.");
        assertTrue(work(2).get("IsComment").getAsBoolean());
        // Once enabled, the same item opens the comments instead of asking.
        shadowOf(activity).clickMenuItem(2);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("PreviousHomeworkFragment", comments.getStringExtra(X + "CALL_FROM"));
        assertEquals(2, comments.getIntExtra(X + "WORK_ID", -1));
        // The teacher id comes from the signed-in user, 102 here, not from the intent.
        assertEquals("102", comments.getStringExtra(X + "TEACHER_ID"));
    }

    private static RecyclerView list(CommentActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(CommentActivity activity, int position) {
        RecyclerView list = list(activity);
        // An exact 1600 square with layout makes the list bind holders without a drawing pass.
        int size = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1600, 1600);
        // Null for a position the layout did not reach.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(CommentActivity activity) {
        // Counts the adapter's rows, whether shown or not.
        return list(activity).getAdapter().getItemCount();
    }

    private static CommentActivity openComments(Intent intent, int rows) {
        CommentActivity activity = open(CommentActivity.class, intent);
        // Waits until the loaded comments reach the expected count.
        waitUntil(() -> rows(activity) == rows);
        return activity;
    }

    @Test
    public void parentSeesPublicCommentsWithTheirReplies() {
        signIn("parent", "parent123");
        // A parent sees only the one public comment on homework 1.
        CommentActivity activity = openComments(commentsOf("Homework", 1), 1);
        View row = row(activity, 0);
        assertEquals("Asha Menon", text(row, R.id.txtName));
        assertEquals("Show your working for each question.", text(row, R.id.txtComment));
        // Two spaces separate the date and the time.
        assertEquals("Dec 16, 2026  10:15AM", text(row, R.id.txtDate));
        ViewGroup replies = row.findViewById(R.id.llReplies);
        assertEquals(1, replies.getChildCount());
        assertEquals("Will do, thank you.", text(replies.getChildAt(0), R.id.txtReplyComment));
        assertEquals("Kiran Shah", text(replies.getChildAt(0), R.id.txtReplyName));
        // Parents can choose whether their comment is public.
        assertTrue(shown(activity, R.id.chkIsPublic));
    }

    @Test
    public void postedCommentIsAddedAndAnEmptyOneRefused() {
        signIn("parent", "parent123");
        CommentActivity activity = openComments(commentsOf("PreviousNoticeFragment", 1), 1);
        EditText box = activity.findViewById(R.id.edtAddComment);
        box.setText("   ");
        // The blank comment is refused before sending, so the toast is immediate.
        activity.findViewById(R.id.imgAddComment).performClick();
        assertEquals("Please enter the comment.", ShadowToast.getTextOfLatestToast());
        // Running pending work shows no request was sent: the server still has one comment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, comments("notice", 1).size());
        box.setText("We will be there.");
        activity.findViewById(R.id.imgAddComment).performClick();
        waitUntil(() -> rows(activity) == 2);
        // The box is cleared after a successful post.
        assertEquals("", box.getText().toString());
        assertEquals("We will be there.", text(row(activity, 1), R.id.txtComment));
        // The new comment is stored under the parent's id, 501.
        assertEquals("501", comments("notice", 1).get(1).getAsJsonObject().get("LoggedInId").getAsString());
    }

    @Test
    public void teachersPhotoComesWithTheirCommentAndAsANoticesRecipient() {
        signIn("asha", "asha123");
        CommentActivity activity = openComments(commentsOf("PreviousNoticeFragment", 1), 1);
        ((EditText) activity.findViewById(R.id.edtAddComment)).setText("See you there.");
        activity.findViewById(R.id.imgAddComment).performClick();
        waitUntil(() -> rows(activity) == 2);
        // The server attaches the teacher's photo to a new comment.
        assertEquals("asha.png", comments("notice", 1).get(1).getAsJsonObject().getAsJsonObject("UserDetails").get("PhotoPath").getAsString());

        // The notice is changed in place to go to teacher 101.
        JsonObject notice = server.find("notices", "NoticeId", "3");
        notice.addProperty("EntityFor", "Teacher");
        notice.addProperty("ForEntityIds", "101");
        // A teacher recipient is listed with their photo.
        assertEquals("asha.png", notice(3).getAsJsonArray("Recipients").get(0).getAsJsonObject().get("Photo").getAsString());
    }

    @Test
    public void teacherDeletesACommentAfterConfirming() {
        signIn("asha", "asha123");
        // staff also see the private one, its date's spaces collapsed
        CommentActivity activity = openComments(commentsOf("PreviousHomeworkFragment", 1), 2);
        assertEquals("Dec 16, 2026  06:40PM", text(row(activity, 1), R.id.txtDate));
        // Staff cannot choose public or private.
        assertFalse(shown(activity, R.id.chkIsPublic));
        row(activity, 0).findViewById(R.id.textDeleteComment).performClick();
        assertEquals("Do you want to delete comment ?", confirm());
        waitForToast("Comment deleted successfully.");
        // The deleted comment leaves the list too, not just the server.
        waitUntil(() -> rows(activity) == 1);
        assertEquals(1, comments("work", 1).size());
    }

    @Test
    public void parentDeletesTheirReplyAfterConfirming() {
        signIn("parent", "parent123");
        CommentActivity activity = openComments(commentsOf("Homework", 1), 1);
        ViewGroup replies = row(activity, 0).findViewById(R.id.llReplies);
        replies.getChildAt(0).findViewById(R.id.textDeleteCommentRep).performClick();
        confirm();
        waitForToast("Comment deleted successfully.");
        // The row is looked up again because the list is rebuilt after the delete.
        waitUntil(() -> ((ViewGroup) row(activity, 0).findViewById(R.id.llReplies)).getChildCount() == 0);
        // The comment stays; only its reply list is empty.
        assertEquals(0, comments("work", 1).get(0).getAsJsonObject().getAsJsonArray("Reply").size());
    }

    @Test
    public void replyAndEditsOpenTheReplyScreen() {
        signIn("parent", "parent123");
        CommentActivity activity = openComments(commentsOf("Homework", 1), 1);
        View row = row(activity, 0);
        row.findViewById(R.id.textReplyComment).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        // A reply to the top comment: comment_from true and is_subcomment false.
        assertTrue(reply.getBooleanExtra(X + "comment_from", false) && !reply.getBooleanExtra(X + "is_subcomment", false));
        assertEquals("1", reply.getStringExtra(X + "ID"));
        assertEquals("Asha Menon", reply.getStringExtra(X + "name"));
        // The photo URL is built from the server URL, the school folder and the file name.
        assertEquals(server.url() + "Pics/7/asha.png", reply.getStringExtra(AppUtils.EXTRA_PHOTO));

        row.findViewById(R.id.textUpdateComment).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Editing sends comment_from false and the current text.
        assertFalse(edit.getBooleanExtra(X + "comment_from", true));
        assertEquals("Show your working for each question.", edit.getStringExtra(X + "comment_name"));

        ((ViewGroup) row.findViewById(R.id.llReplies)).getChildAt(0).findViewById(R.id.textEditCommentRep).performClick();
        Intent editReply = shadowOf(activity).getNextStartedActivity();
        // Editing a reply marks it as a subcomment and passes the reply's author.
        assertTrue(editReply.getBooleanExtra(X + "is_subcomment", false));
        assertEquals("1", editReply.getStringExtra(X + "ID"));
        assertEquals("Kiran Shah", editReply.getStringExtra(X + "name"));
    }

    @Test
    public void pullToRefreshShowsNewCommentsAndARefusalStopsTheSpinner() {
        signIn("asha", "asha123");
        CommentActivity activity = open(CommentActivity.class, commentsOf("PreviousHomeworkFragment", 3));
        // Homework 3 has no comments, so the empty view shows.
        waitUntil(() -> shown(activity, R.id.relative_no_record));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The listener is read by reflection so the pull can be run without a gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");

        JsonObject comment = new JsonObject();
        comment.addProperty("Comment", "Use the letter format from page 40.");
        comment.addProperty("CommentOn", "work");
        comment.addProperty("Id", 3);
        comment.addProperty("LoggedInId", "103");
        comment.addProperty("UserTypeId", 3);
        // Adds a comment on the server behind the screen's back.
        assertEquals("SUCCESS", run(api().addComment(token(), comment)).get("Message").getAsString());
        // The spinner is set first so the test can see the refresh turn it off.
        swipe.setRefreshing(true);
        pull.onRefresh();
        waitUntil(() -> rows(activity) == 1);
        assertFalse(swipe.isRefreshing());
        assertFalse(shown(activity, R.id.relative_no_record));

        // Deleting the work makes the next refresh fail with the server's message.
        assertEquals("Success", run(api().deleteWork(token(), body("WorkId", 3))).get("Status").getAsString());
        swipe.setRefreshing(true);
        pull.onRefresh();
        waitForToast("Work not found.");
        // A refused refresh also stops the spinner.
        assertFalse(swipe.isRefreshing());

        goOffline();
        swipe.setRefreshing(true);
        pull.onRefresh();
        // Offline the refresh ends at once with the no-network toast.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineActionsSayThereIsNoNetwork() {
        signIn("ravi", "Northwind");
        ViewDetailsActivity details = open(ViewDetailsActivity.class, fromPreviousWorks(2, null));
        // Both screens are opened before going offline, so only their actions meet the lost
        // network.
        CommentActivity list = openComments(commentsOf("PreviousHomeworkFragment", 1), 2);
        goOffline();
        String noNetwork = app.getString(R.string.no_network);

        // The delete asks, then is refused, so the screen stays open.
        confirmMenuItem(details, 1);
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        ((EditText) list.findViewById(R.id.edtAddComment)).setText("Offline comment");
        list.findViewById(R.id.imgAddComment).performClick();
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        // The unsent text stays in the box.
        assertEquals("Offline comment", text(list, R.id.edtAddComment));

        row(list, 0).findViewById(R.id.textDeleteComment).performClick();
        confirm();
        // The comment delete uses its own no-network text, not the string resource.
        assertEquals("No network connection.Please try again.", ShadowToast.getTextOfLatestToast());
        // Nothing was deleted on the server.
        assertNotNull(work(2));
    }

    @Test
    public void commentsOpenedWithoutCallFromAreTheNoticesComments() {
        signIn("parent", "parent123");
        Intent intent = commentsOf("", 1);
        // Removing CALL_FROM entirely, not leaving it blank, makes the screen load the notice's
        // comments.
        intent.removeExtra(X + "CALL_FROM");
        CommentActivity activity = openComments(intent, 1);
        assertEquals("Will the annual day be streamed?", text(row(activity, 0), R.id.txtComment));
    }
}
