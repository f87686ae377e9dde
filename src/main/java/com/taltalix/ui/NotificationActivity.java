/*
 * Shows a paged list of the user's notifications and opens the matching screen when one is tapped.
 * Pages come from the notifications API, driven by three values: a cursor (chunkStart), a
 * read-status filter (statusId, chosen in the floating button's dialog) and a category
 * (categoryId, chosen from the options menu). Changing either filter resets the cursor, empties
 * the adapter and fetches again. The endless-scroll listener asks for another page only while
 * hasMore is set, and the response handlers decide whether the next page may be requested. Tapping
 * an unread item also sends a mark-read request, and on success the item is flipped to read in the
 * adapter.
 */
package com.taltalix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.Fragment.StudentAttendanceCalendarFargment;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.NotificationAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.dialog.NotificationFilterDialog;
import com.taltalix.model.NotificationItem;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.EndlessScrollListener;
import com.taltalix.utils.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate. It is shown once a page with items arrives and hidden when
     * the first page comes back empty.
     */
    @BindView(R.id.recyclerNotification)
    RecyclerView mRecyclerNotification;

    /**
     * Empty-state panel, made visible only when the first page (chunkStart still -1) returns no
     * items.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    /**
     * Shown at the start of every loadNotifications request and dismissed in each of its callback
     * paths; markAsRead's callbacks also dismiss it.
     */
    private LoadingDialog loadingDialog;
    private NotificationAdapter adapter;
    /**
     * Paging cursor sent as ChunkStart. -1 asks for the first page; after that it holds the Id of
     * the last item of the most recent non-empty page. Every filter change puts it back to -1.
     */
    private int chunkStart = -1;
    /**
     * Sent as CategoryId: -1 for the All menu item and 1 to 4 for the category items handled in
     * onOptionsItemSelected.
     */
    private int categoryId = -1;
    /**
     * Gate for the endless-scroll listener. onLoadMore fetches only while it is true and clears it
     * before the request, and the response handlers set it again.
     */
    private boolean hasMore = true;
    /**
     * Sent as StatusId; the filter dialog can also set it to -1 or 1, and the toolbar title
     * follows it.
     */
    private int statusId = 0; // UNREAD(0)

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before setupList, which uses mRecyclerNotification.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // This title matches the starting statusId of 0; the filter dialog changes it
            // afterwards.
            getSupportActionBar().setTitle("Notifications(Unread)");
        }
        // Created before setupList because setupList ends with loadNotifications, which shows this
        // dialog.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the category items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_notification_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each category item sets categoryId, resets the cursor and empties the adapter before
        // fetching. This makes the first page of the new category replace the old list instead of
        // being appended; statusId is kept. For example, action_leave sends CategoryId 2 with
        // ChunkStart -1.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_all:
                categoryId = -1;
                chunkStart = -1;
                adapter.clear();
                loadNotifications();
                break;

            case R.id.action_cards:
                categoryId = 1;
                chunkStart = -1;
                adapter.clear();
                loadNotifications();
                break;

            case R.id.action_leave:
                categoryId = 2;
                chunkStart = -1;
                adapter.clear();
                loadNotifications();
                break;

            case R.id.action_messages:
                categoryId = 3;
                chunkStart = -1;
                adapter.clear();
                loadNotifications();
                break;

            case R.id.action_other:
                categoryId = 4;
                chunkStart = -1;
                adapter.clear();
                loadNotifications();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        // An unread item gets a mark-read request first, then an Intent is built from the
        // payload's type id and started. The mark-read call is asynchronous, so the new screen
        // opens without waiting for it.
        adapter = new NotificationAdapter(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NotificationItem item, int pos, boolean longClick) {
                if (!item.isRead()) {
                    markAsRead(item);
                }

                Intent intent = null;

                // Open the screen that matches the notification type
                switch (item.getPayload().getTypeId()) {
                    // Types 1 and 2 open the same detail screen and differ only in card_type (W or
                    // A), with the payload's refId passed as the record ID.
                    case 1:
                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        break;

                    case 2:
                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        break;

                    case 3:
                        // Types 3 and 4 both use FragmentHolderActivity, which is told the
                        // fragment by frag_tag, and pass refId under the STUDENT_ID key.
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", "StudentLeaveFragment");
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", item.getPayload().getRefId());
                        intent.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
                        break;

                    case 4:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", "TeacherLeaveFragment");
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", item.getPayload().getRefId());
                        intent.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
                        break;

                    case 5:
                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        // This screen gets the refId converted with String.valueOf, unlike the
                        // other refId extras.
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", String.valueOf(item.getPayload().getRefId()));
                        break;

                    // These seven type ids share one route to ViewDetailsActivity with CALL_FROM
                    // Notice. Types 28, 30 and 33 below reach the same activity with Work, and 29
                    // with lowercase work plus an extra_activity_from value.
                    case 7:
                    case 8:
                    case 16:
                    case 17:
                    case 18:
                    case 24:
                    case 25:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Notice");
                        break;

                    case 9:
                    case 10:
                    case 11:
                        // Types 9 to 11, like 19 and 20 below, open the leave list with no extras.
                        intent = new Intent(NotificationActivity.this, LeaveApplicationsActivity.class);
                        break;

                    case 12:
                        // Types 12 and 13 ignore the payload ids and take the student id from
                        // AppPreferences, differing only in card_type. Types 21 and 22 do the same
                        // with the teacher id from AppPreferences.getId.
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(NotificationActivity.this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                        break;

                    case 13:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(NotificationActivity.this));
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                        break;

                    case 14:
                        // Opens the note screen for the stored student, with the stored user id as
                        // PARENT_ID; nothing from the payload is passed.
                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class)
                                .putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(NotificationActivity.this))
                                .putExtra("taltalix.intent.extra.PARENT_ID", AppPreferences.getUserId(NotificationActivity.this));
                        break;

                    case 15:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", StudentAttendanceCalendarFargment.TAG);
                        // The stored student id is read as a String and Integer.parseInt turns it
                        // into an int extra. A stored value that is not a number throws
                        // NumberFormatException inside this click handler.
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(NotificationActivity.this)));
                        intent.putExtra("taltalix.intent.extra.name", "Attendance");
                        break;

                    case 19:
                    case 20:
                        intent = new Intent(NotificationActivity.this, LeaveApplicationsActivity.class);
                        break;

                    case 21:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", AppPreferences.getId(NotificationActivity.this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                        break;

                    case 22:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", AppPreferences.getId(NotificationActivity.this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                        break;

                    case 23:
                        intent = new Intent(NotificationActivity.this, NoticeDashboardTabActivity.class);
                        break;

                    case 26:
                    case 27:
                        intent = new Intent(NotificationActivity.this, AppointmentListActivity.class);
                        break;

                    case 28:
                    case 30:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Work");
                        break;

                    case 29:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("extra_activity_from", "Notification");
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "work");
                        break;

                    case 31:
                        // Passes the payload's secondaryId as the video id and refId as the record
                        // ID, and flags the video as a school video.
                        intent = new Intent(NotificationActivity.this, VideoActivity.class);
                        intent.putExtra("con_is_video_id", item.getPayload().getSecondaryId());
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        intent.putExtra("taltalix.intent.extra.IS_SCHOOL_VIDEO", true);
                        break;

                    case 32:
                        intent = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("taltalix.intent.extra.WORK_ID", item.getPayload().getRefId());
                        // secondaryId is parsed into an int STUDENT_ID here, while type 35 below
                        // opens the same screen with the work id only.
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(item.getPayload().getSecondaryId()));
                        break;

                    case 33:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Work");
                        intent.putExtra("taltalix.intent.extra.ID", item.getPayload().getRefId());
                        break;

                    case 35:
                        intent = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("taltalix.intent.extra.WORK_ID", item.getPayload().getRefId());
                        break;
                }

                // Type ids with no case above leave intent null, for example 6, 34 or anything
                // above 35. Then the tap does nothing beyond the mark-read request, if the item
                // was unread.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerNotification.setLayoutManager(linearLayoutManager);
        mRecyclerNotification.setAdapter(adapter);
        mRecyclerNotification.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Clearing the flag first stops repeated scroll callbacks from sending the same
                // ChunkStart twice while a request is in flight. If that request fails or the
                // device is offline, loadNotifications sets the flag again.
                if (hasMore) {
                    hasMore = false;
                    loadNotifications();
                }
            }
        });
        // First page request, sent with chunkStart -1, categoryId -1 and statusId 0.
        loadNotifications();
    }

    /**
     * Builds one page request from the current filters and cursor, then applies the reply to the
     * adapter, the empty-state layout and hasMore.
     */
    private void loadNotifications() {
        if (!NetworkUtils.isOnline(this)) {
            // Nothing is sent while offline. hasMore is set back to true so a later scroll can
            // retry the page that onLoadMore gated off.
            hasMore = true;
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("DbCon", AppPreferences.getDbConnection(this));
        // UserId depends on the user type: type 2 sends AppPreferences.getUserId, type 1 sends the
        // string -1, and any other type sends AppPreferences.getId.
        requestBody.addProperty("UserId", AppPreferences.getUserTypeId(this) == 2 ? AppPreferences.getUserId(this) : (AppPreferences.getUserTypeId(this) == 1 ? "-1" : AppPreferences.getId(this)));
        requestBody.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));
        // Page size 20. The response handler compares the page length against the same number to
        // set hasMore, so the two must change together.
        requestBody.addProperty("ChunkSize", 20);
        requestBody.addProperty("ChunkStart", chunkStart);
        requestBody.addProperty("StatusId", statusId);
        requestBody.addProperty("CategoryId", categoryId);
        ApiClient.getInstance(this).getApiService().getNotifications(AppUtils.getAuthToken(this), requestBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                                // A JSON null array leaves the list, the views and hasMore as they
                                // were.
                                if (!response.body().get("RetreiveNotification").isJsonNull()) {

                                    JsonArray jsonArray = response.body().getAsJsonArray("RetreiveNotification");
                                    Gson gson = new GsonBuilder()
                                            .setLenient()
                                            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                            .create();
                                    ArrayList<NotificationItem> list = new ArrayList<>();
                                    NotificationItem object;
                                    if (jsonArray.size() > 0) {
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            // Each element is parsed with this per-response Gson,
                                            // which is lenient and uses BooleanTypeAdapter for
                                            // boolean fields, and appended to a new list.
                                            object = gson.fromJson(jsonArray.get(i).getAsJsonObject(), NotificationItem.class);
                                            list.add(object);
                                            // The last item's Id becomes the next cursor. For
                                            // example, a page whose last Id is 512 makes the next
                                            // request send ChunkStart 512.
                                            if (i == jsonArray.size() - 1) {
                                                chunkStart = object.getId();
                                            }
                                            // A full page of 20 means more may follow, and a
                                            // shorter page ends paging. The test gives the same
                                            // answer on every pass of the loop, so only the page
                                            // length matters: 7 items set hasMore to false.
                                            if (jsonArray.size() == 20) {
                                                hasMore = true;
                                            } else {
                                                hasMore = false;
                                            }

                                        }

                                        // Items are added to what the adapter already holds, which
                                        // is why every filter change clears the adapter first.
                                        adapter.addItems(list);
                                        adapter.notifyDataSetChanged();
                                        mLayoutNoRecord.setVisibility(View.GONE);
                                        mRecyclerNotification.setVisibility(View.VISIBLE);


                                    } else {
                                        // An empty page ends paging. The empty-state panel appears
                                        // only when this was the first page, so reaching the end
                                        // of a longer list keeps that list visible.
                                        hasMore = false;
                                        if (chunkStart == -1) {
                                            mLayoutNoRecord.setVisibility(View.VISIBLE);
                                            mRecyclerNotification.setVisibility(View.GONE);

                                        }
                                    }
                                }
                            } else {
                                // For a Status other than Success, hasMore is set again so the
                                // page can be requested once more, and the server's Message is
                                // shown.
                                hasMore = true;
                                Toast.makeText(NotificationActivity.this, response.body().get("Message")
                                        .getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // For an HTTP error or an empty body, hasMore is set again in the same
                            // way and the HTTP status message is shown.
                            hasMore = true;
                            Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }

                        // Reached after every branch above, so the dialog shown at the start of
                        // the request is dismissed whatever the outcome.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(NotificationActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, Throwable t) {
                        // A transport or conversion failure sets hasMore again and shows the
                        // not-responding message.
                        hasMore = true;
                        Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(NotificationActivity.this);
                        }
                    }
                });
    }

    /**
     * Bound through ButterKnife to the floating button; the switch handles only the fab id.
     */
    @OnClick(R.id.fab)
    public void OnClick(View view) {

        switch (view.getId()) {

            case R.id.fab:
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The dialog is given the current statusId and reports the chosen filter through
                // onFilterSelected.
                NotificationFilterDialog dialog = new NotificationFilterDialog(this, statusId, new NotificationFilterDialog.OnFilterListener() {
                    @Override
                    public void onFilterSelected(int filterId) {
                        // A new status filter resets the cursor and list just like a category
                        // change, keeping categoryId. It then relabels the toolbar: -1 All, 0
                        // Unread, 1 Read.
                        statusId = filterId;
                        chunkStart = -1;
                        adapter.clear();
                        loadNotifications();

                        switch (filterId) {
                            case -1:
                                getSupportActionBar().setTitle("Notifications(All)");
                                break;

                            case 0:
                                getSupportActionBar().setTitle("Notifications(Unread)");
                                break;

                            case 1:
                                getSupportActionBar().setTitle("Notifications(Read)");
                                break;
                        }
                    }
                });
                dialog.show(fragmentManager, "");
                break;
        }
    }

    /**
     * Sends the item's Id to the mark-read endpoint. On success the item is flagged read and
     * passed to adapter.updateItem. On failure only a toast is shown and the item stays unread
     * locally, so a later tap sends the request again.
     */
    private void markAsRead(NotificationItem item) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("DbCon", AppPreferences.getDbConnection(this));
        requestBody.addProperty("Id", item.getId());
        ApiClient.getInstance(this).getApiService().markNotificationRead(AppUtils.getAuthToken(this), requestBody)

                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                        if (response.isSuccessful()) {
                            item.setRead(true);
                            adapter.updateItem(item);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }

                        if (loadingDialog != null) {
                            loadingDialog.dismiss(NotificationActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, Throwable t) {
                        Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(NotificationActivity.this);
                        }
                    }
                });
    }

}
