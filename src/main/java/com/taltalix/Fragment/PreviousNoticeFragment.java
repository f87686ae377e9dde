/*
 * Shows a scrolling list of notices that is fetched page by page from the remote API, and opens a
 * detail screen or a new-notice screen from it. Each page is requested with ChunkSize 20 and a
 * cursor, chunkStart. The cursor is -1 for the first page and afterwards holds the id of the last
 * notice received. One of three loaders is picked from the arguments and the user type: by parent
 * id, by a user or teacher id, or the plain loadNotices for user type 1 without a teacher id.
 * onCreateView starts the first page, the endless scroll listener fetches later pages through the
 * same choice, and onActivityResult resets chunkStart and clears the adapter before reloading.
 */
package com.taltalix.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.PreviousNoticeAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.ListItem;
import com.taltalix.model.Notice;
import com.taltalix.ui.FragmentHolderActivity;
import com.taltalix.ui.ViewDetailsActivity;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.EndlessScrollListener;
import com.taltalix.utils.LoadingDialog;

import core.base.fragment.BaseFragment;
import core.network.NetworkUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * Keeps the list, its paging cursor and the arguments read in onCreateView; the host must attach
 * it first because context, set in onAttach, is used to build every request.
 */
public class PreviousNoticeFragment extends BaseFragment {

    /**
     * mTxtEmpty, mImgHW and mLayoutNoRecord make up the empty state: the layout is shown and the
     * list hidden when the first page comes back empty.
     */
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    /**
     * classId is only passed on to the new-notice screen, while teacherClassId is also sent as
     * TeacherClassId by loadNoticesByUser; both read 0 when the argument is missing.
     */
    private int classId, teacherClassId;
    private PreviousNoticeAdapter adapter;
    /**
     * Set each time an item is tapped, from the notice's raw date strings, and sent to the detail
     * screen.
     */
    private String date, selectedDate;
    /**
     * Host context from onAttach; requests, toasts and the dialog use it, and it is null between
     * onDetach and the next onAttach.
     */
    private Context context;
    private String parentId, teacherId;
    /**
     * isLoadAllowed starts true and is not reassigned in this class, so the user-based loaders run
     * whenever parentId is empty. isAdmin and isFromActivity come from the arguments, and together
     * they decide whether the add item appears.
     */
    private boolean isLoadAllowed = true, isAdmin, isFromActivity = false;
    /**
     * Paging cursor sent as ChunkStart. -1 means nothing has loaded yet; after each non-empty page
     * it holds the id of that page's last notice. Reloads set it back to -1 and clear the adapter
     * in the same step, so the cursor and the list stay in step.
     */
    private int chunkStart = -1;
    /**
     * True while another page may exist. The scroll listener clears it before a request. Responses
     * set it from the page size, and errors, failures and offline checks set it back to true so
     * that a later scroll retries.
     */
    private boolean canLoadMore = true;
    /**
     * One dialog for the whole fragment, created in onCreateView. It is shown before a request
     * starts, and the response or failure callbacks dismiss it.
     */
    private LoadingDialog progressDialog;
    /**
     * userTeacherId chooses which user's notices a type 1 user sees; when it is null, the plain
     * loadNotices runs instead. className is only forwarded to the new-notice screen.
     */
    private String userTeacherId, className;

    /**
     * Gate for parsing date strings in the click handler: true for 18 characters or fewer, so a
     * value of 18 characters is parsed and one of 19 is skipped.
     */
    private boolean isShortText(String text) {
        return text.length() <= 18;
    }

    /**
     * Fetches a page of notices for the logged-in user with no teacher or parent filter, using the
     * current chunkStart. It does not show the progress dialog or clear the adapter; callers do
     * both before it when needed, and the response appends to whatever the list already holds.
     */
    private void loadNotices() {
        JsonObject model = new JsonObject();
        model.addProperty("DbCon", AppPreferences.getDbConnection(context));
        model.addProperty("UserId", AppPreferences.getUserId(context));
        model.addProperty("ChunkSize", 20);
        model.addProperty("ChunkStart", chunkStart);
        ApiClient.getInstance(context).getApiService().getNotices(AppUtils.getAuthToken(getActivity()), model).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The callback can arrive after the fragment is removed; returning here keeps it
                // from using getString, the views or a null context.
                if (!isAdded()) return;
                String status;
                if (response.isSuccessful() && response.body() != null) {
                    status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {
                        // A JSON null list changes nothing: the views stay as they were, and
                        // canLoadMore keeps the value it had before the response.
                        if (!response.body().get("ShowNotices").isJsonNull()) {
                            try {
                                JsonArray jsonArray = response.body().getAsJsonArray("ShowNotices");
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Lenient parsing, with BooleanTypeAdapter reading primitive
                                // boolean fields; a new Gson is built for each response.
                                gsonBuilder.setLenient();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();
                                ArrayList<Notice> noticesList = new ArrayList<>();

                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Notice noticeModel = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Notice.class);
                                        noticesList.add(noticeModel);
                                        // The check depends only on the page size and on
                                        // chunkStart, and chunkStart changes only after it, on the
                                        // last pass, so every pass gives the same value. A first
                                        // page of 7 items stops paging; a first page of 12, or any
                                        // later non-empty page, keeps it on.
                                        if (chunkStart == -1 && jsonArray.size() < 10)
                                            canLoadMore = false;
                                        else
                                            canLoadMore = true;

                                        if (i == jsonArray.size() - 1) {
                                            // The last element's id becomes the cursor: a page
                                            // listing ids 50 down to 31 makes the next request
                                            // send ChunkStart 31.
                                            chunkStart = noticeModel.getId();
                                        }
                                    }
                                    // New items are appended and the whole list is redrawn; the
                                    // list is made visible in case an earlier empty first page hid
                                    // it.
                                    adapter.addItems(noticesList);
                                    adapter.notifyDataSetChanged();
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else {
                                    // An empty page ends paging. The empty-state layout is shown
                                    // only when it was the first page, so an empty later page
                                    // keeps the items already listed.
                                    canLoadMore = false;
                                    if (chunkStart == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while parsing skips adapter.addItems, so none of
                                // that page is shown; the stack trace is printed and the dialog is
                                // still dismissed below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A non-Success status turns paging back on so that the next scroll
                        // retries, and the server's Message is shown.
                        canLoadMore = true;
                        String message = response.body().get("Message").getAsString();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error or an empty body also turns paging back on and shows the HTTP
                    // reason phrase.
                    canLoadMore = true;
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Runs after each of the branches above, so the dialog shown by the caller closes
                // whether the page loaded, came back empty or was refused.
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                // A failed call leaves no page loaded, so paging is turned on again and a
                // not-responding message is shown.
                canLoadMore = true;
                Toast.makeText(PreviousNoticeFragment.this.context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }
        });
    }

    /**
     * Same page flow as loadNotices, but the request names a numeric user id and teacherClassId.
     * The caller shows the progress dialog and, for a reload, resets chunkStart and the adapter.
     */
    private void loadNoticesByUser(int userId) {
        JsonObject object = new JsonObject();
        object.addProperty("DbCon", AppPreferences.getDbConnection(context));
        object.addProperty("TeacherClassId", teacherClassId);
        object.addProperty("UserId", userId);
        object.addProperty("ChunkSize", 20);
        object.addProperty("ChunkStart", chunkStart);
        ApiClient.getInstance(context).getApiService().getNoticesByUser(AppUtils.getAuthToken(getActivity()), object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                String status;
                if (response.isSuccessful() && response.body() != null) {
                    status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {
                        if (!response.body().get("ShowNotices").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("ShowNotices");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<Notice> noticesList = new ArrayList<>();

                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Notice noticeModel = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Notice.class);
                                    noticesList.add(noticeModel);
                                    if (chunkStart == -1 && jsonArray.size() < 10)
                                        canLoadMore = false;
                                    else
                                        canLoadMore = true;

                                    if (i == jsonArray.size() - 1) {
                                        chunkStart = noticeModel.getId();
                                    }
                                }
                                if (chunkStart == -1)
                                    adapter.clearItems();
                                adapter.addItems(noticesList);
                                adapter.notifyDataSetChanged();
                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                canLoadMore = false;
                                if (chunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        canLoadMore = true;
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    canLoadMore = true;
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                canLoadMore = true;
                Toast.makeText(PreviousNoticeFragment.this.context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }
        });
    }

    /**
     * Loads notices for a parent id. The id is sent as a string Id, with a fixed UserTypeId of 2
     * and the logged entity and entity id from preferences. Unlike the other two loaders it checks
     * the network and shows the dialog itself, so callers only reset chunkStart and the adapter
     * when reloading.
     */
    private void loadNoticesById(final String parentId) {
        if (NetworkUtils.isOnline(context)) {
            progressDialog.show();
            JsonObject model = new JsonObject();
            model.addProperty("DbCon", AppPreferences.getDbConnection(context));
            model.addProperty("Id", parentId);
            model.addProperty("UserTypeId", 2);
            model.addProperty("ChunkSize", 20);
            model.addProperty("ChunkStart", chunkStart);
            model.addProperty("Entity", AppPreferences.getLoggedEntity(context));
            model.addProperty("EntityId", AppPreferences.getLoggedEntityId(context));

            ApiClient.getInstance(context).getApiService().getNoticesById(AppUtils.getAuthToken(getActivity()), model).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (!isAdded()) return;
                    String status;
                    if (response.isSuccessful() && response.body() != null) {
                        status = response.body().get("Status").getAsString();
                        if (status.equalsIgnoreCase("Success")) {
                            if (!response.body().get("ShowNotices").isJsonNull()) {
                                JsonArray jsonArray = response.body().getAsJsonArray("ShowNotices");
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setLenient();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();
                                ArrayList<Notice> noticesList = new ArrayList<>();

                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Notice noticeModel = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Notice.class);
                                        noticesList.add(noticeModel);
                                        if (chunkStart == -1 && jsonArray.size() < 10)
                                            canLoadMore = false;
                                        else
                                            canLoadMore = true;

                                        if (i == jsonArray.size() - 1) {
                                            chunkStart = noticeModel.getId();
                                        }
                                    }
                                    adapter.addItems(noticesList);
                                    adapter.notifyDataSetChanged();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    canLoadMore = false;
                                    if (chunkStart == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            canLoadMore = true;
                            String message = response.body().get("Message").getAsString();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        canLoadMore = true;
                        Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null)
                        progressDialog.dismiss(context);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (!isAdded()) return;
                    canLoadMore = true;
                    Toast.makeText(PreviousNoticeFragment.this.context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.dismiss(context);
                }
            });

        } else {
            // When offline, no request starts, so paging is turned on again for the next scroll.
            canLoadMore = true;
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new PreviousNoticeAdapter(context, new PreviousNoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Notice item, int position) {
                // Collects what the detail screen needs about the tapped notice; the screen is
                // started with request code 102.
                final Bundle bundle = new Bundle();
                bundle.putString("taltalix.intent.extra.TYPE", "NOTICE");
                bundle.putString(AppUtils.KEY_TITLE, item.getTitle());

                // Runs of spaces are squeezed to one before the length test. A value that passes
                // has its double quotes removed, is parsed as MM/dd/yyyy and is reformatted as MMM
                // dd, yyyy. An empty or too long value leaves the DATE extra out.
                if (isShortText(item.getDate().replaceAll(" +", " ")) && !TextUtils.isEmpty(item.getDate())) {
                    date = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getDate().replace("\"", "")).getTime());
                    bundle.putString("taltalix.intent.extra.DATE", date);
                }

                // Same rule as the date above. A value that is too long is not parsed, and no
                // selected date is sent.
                if (isShortText(item.getSelectedDate().replaceAll(" +", " "))) {
                    selectedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getSelectedDate().replace("\"", "")).getTime());
                } else {
                    selectedDate = null;
                }
                // The key is put even when selectedDate is null, so the detail screen gets an
                // explicit null for a value that is too long.
                bundle.putString("taltalix.intent.extra.SELECTED_DATE", selectedDate);
                bundle.putString("taltalix.intent.extra.DESCRIPTION", item.getDescription());
                bundle.putString("taltalix.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                bundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", item.getImages());
                bundle.putString("extra_entity_for", item.getEntityFor());
                bundle.putBoolean("taltalix.intent.extra.enable_comment", item.isCommentEnabled());
                bundle.putBoolean("taltalix.intent.extra.is_solution", false);
                // isAdmin holds what onCreateView read from the arguments and is false when that
                // key was absent.
                bundle.putBoolean("taltalix.intent.extra.is_admin", isAdmin);
                bundle.putParcelableArrayList(AppUtils.SUBJECT_FILE, item.getAttachments());
                bundle.putString("extra_entity_for", item.getEntityFor());
                bundle.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                bundle.putBoolean("taltalix.intent.extra.is_delete", true);
                bundle.putInt("taltalix.intent.extra.WORK_ID", item.getId());
                // Only user type 1 gets approval status true; every other type sends false.
                if(AppPreferences.getUserTypeId(context) == 1)
                    bundle.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", true);
                else
                    bundle.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", false);

                final Intent intent = new Intent(context, ViewDetailsActivity.class).putExtras(bundle);
                // Request code 102: onActivityResult reloads from the first page when this screen
                // returns RESULT_OK.
                PreviousNoticeFragment.this.startActivityForResult(intent, 102);
            }
        });

        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        // A new mutated copy of the drawable is tinted, so the color filter does not change other
        // uses of the same resource.
        final Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
        // MULTIPLY multiplies the icon's colors by the fixed tint while keeping its transparent
        // areas.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(drawable);
        mTxtEmpty.setText("Notice not found.");
        // page and totalItemsCount are not used; the place in the list comes from chunkStart.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // canLoadMore is cleared before any request so repeated scroll events cannot start
                // the same page twice. The response sets it again from the page size; a failed or
                // refused request turns it back on.
                if (canLoadMore) {
                    canLoadMore = false;
                    // Same choice of loader as in onCreateView: parentId first, then the
                    // user-based loaders.
                    if (!TextUtils.isEmpty(parentId))
                        loadNoticesById(parentId);
                    else if (isLoadAllowed) {
                        if (NetworkUtils.isOnline(context)) {
                            // loadNotices and loadNoticesByUser do not show the dialog, so it is
                            // shown here.
                            progressDialog.show();
                            // User type 1 loads by the selected teacher, falling back to all notices
                            final String id;
                            if (AppPreferences.getUserTypeId(context) == 1) {
                                if (userTeacherId == null) {
                                    loadNotices();
                                    // The return only ends this onLoadMore call, after loadNotices
                                    // has started.
                                    return;
                                }
                                id = userTeacherId;
                            } else
                                id = AppPreferences.getUserId(context);
                            // The id must be a decimal integer string, or parseInt throws
                            // NumberFormatException.
                            loadNoticesByUser(Integer.parseInt(id));
                        } else {
                            canLoadMore = true;
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(view);
        setupRecyclerView();
        // Created before the first load, which shows it straight away.
        progressDialog = new LoadingDialog(context, "Please wait...");
        if (getArguments() != null) {
            // classId and teacherClassId read 0 when absent. The string extras below are read only
            // when their key is present, so otherwise their fields stay null.
            classId = getArguments().getInt("taltalix.intent.extra.CLASS_ID");
            className = getArguments().getString("taltalix.intent.extra.CLASS_NAME");
            if (getArguments().containsKey("taltalix.intent.extra.PARENT_ID")) {
                parentId = getArguments().getString("taltalix.intent.extra.PARENT_ID");
            }
            if (getArguments().containsKey("taltalix.intent.extra.TEACHER_ID")) {
                teacherId = getArguments().getString("taltalix.intent.extra.TEACHER_ID");
            }
            if (getArguments().containsKey("taltalix.intent.extra.USer_TEACHER_ID")) {
                userTeacherId = getArguments().getString("taltalix.intent.extra.USer_TEACHER_ID");
            }
            if (getArguments().containsKey("taltalix.intent.extra.is_admin")) {
                isAdmin = getArguments().getBoolean("taltalix.intent.extra.is_admin");
            }
            if (getArguments().containsKey("extra_activity_from"))
                isFromActivity = getArguments().getBoolean("extra_activity_from");

            teacherClassId = getArguments().getInt("taltalix.intent.extra.TEACHER_CLASS_ID");
        }

        // A non-empty parentId wins over the user type; chunkStart is still -1 here, so this is
        // the first page.
        if (!TextUtils.isEmpty(parentId))
            loadNoticesById(parentId);
        else if (isLoadAllowed) {
            if (NetworkUtils.isOnline(context)) {
                progressDialog.show();
                final String id;
                if (AppPreferences.getUserTypeId(context) == 1) {
                    if (userTeacherId == null) {
                        loadNotices();
                        return view;
                    }
                    id = userTeacherId;
                } else
                    id = AppPreferences.getUserId(context);
                loadNoticesByUser(Integer.parseInt(id));
            } else {
                // When offline on first open, nothing loads and canLoadMore stays true, so the
                // scroll listener is not blocked from trying again.
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context is cleared here and set again in onAttach.
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item 1 is the info icon added in onCreateOptionsMenu. It opens an options dialog with a single "Save
            // to Calender" entry.
            case 1:
                // The cast needs the host to be an AppCompatActivity; the dialog is shown through
                // its support fragment manager.
                final androidx.fragment.app.FragmentManager manager = ((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager();
                final ArrayList<ListItem> listItems = new ArrayList<>();
                listItems.add(new ListItem(R.drawable.add_event, "Save to Calender",""));
                new AddOptionsDialog(context, listItems).show(manager, "");
                // After showing the dialog, case 1 goes on to super.onOptionsItemSelected, while
                // case 2 returns true.
                break;

            //Add Notice
            case 2:
                // Passes the class and teacher details to the new-notice screen hosted by
                // FragmentHolderActivity, which is started with request code 101.
                final Bundle bundle = new Bundle();
                bundle.putInt("taltalix.intent.extra.CLASS_ID", classId);
                bundle.putBoolean("taltalix.intent.extra.DATE", true);
                bundle.putBoolean("taltalix.intent.extra.is_admin", isFromActivity);
                bundle.putString("taltalix.intent.extra.frag_tag", NewNoticeFragmentCoordinator.TAG);
                bundle.putString("taltalix.intent.extra.CLASS_NAME", className);
                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putString("taltalix.intent.extra.TEACHER_ID", teacherId);
                final Intent intent = new Intent(context, FragmentHolderActivity.class).putExtras(bundle);
                startActivityForResult(intent, 101);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101) {
                // A result from the new notice screen causes a reload only when its extras contain
                // AppUtils.EXTRA_RESULT.
                if (!(data.getExtras()).containsKey(AppUtils.EXTRA_RESULT))
                    return;
                if (!TextUtils.isEmpty(parentId)) {
                    chunkStart = -1;
                    adapter.clearItems();
                    loadNoticesById(parentId);
                } else if (isLoadAllowed) {
                    if (NetworkUtils.isOnline(context)) {
                        progressDialog.show();
                        // This local holds the user id to load and hides the parentId field, which
                        // is empty on this branch.
                        String parentId;
                        if (AppPreferences.getUserTypeId(context) == 1) {
                            if (userTeacherId == null) {
                                chunkStart = -1;
                                adapter.clearItems();
                                loadNotices();
                                return;
                            } else {
                                parentId = userTeacherId;
                                chunkStart = -1;
                                adapter.clearItems();
                            }
                        } else {
                            parentId = AppPreferences.getUserId(context);
                            chunkStart = -1;
                            adapter.clearItems();
                        }

                        loadNoticesByUser(Integer.parseInt(parentId));
                    } else {
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 102) {
                // Only RESULT_OK reloads; other results from the detail screen keep the list as it
                // is.
                if (resultCode == Activity.RESULT_OK) {
                    chunkStart = -1;
                    adapter.clearItems();
                    // The parent id case goes straight to loadNoticesById, which checks the
                    // network and shows the dialog itself.
                    if (!TextUtils.isEmpty(parentId)) loadNoticesById(parentId); else if (NetworkUtils.isOnline(context)) {
                        progressDialog.show();
                        String parentId;
                        if (AppPreferences.getUserTypeId(context) == 1) {
                            if (userTeacherId == null) {
                                loadNotices();
                                return;
                            } else {
                                parentId = userTeacherId;
                            }
                        } else {
                            parentId = AppPreferences.getUserId(context);
                        }
                        loadNoticesByUser(Integer.parseInt(parentId));
                    } else {
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables this fragment's own options menu items built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item is shown only for admins who came from the activity. It uses id 2, matching
        // the handler in onOptionsItemSelected.
        if (isAdmin && isFromActivity) {
            final MenuItem addItem = menu.add(Menu.NONE, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.plus));
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The info item is added for every user, in group 1 with id 1, which onOptionsItemSelected
        // handles as case 1.
        final MenuItem infoItem = menu.add(1, 1, 1, "").setIcon(R.drawable.info);
        infoItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
}
