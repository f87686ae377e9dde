/*
 * Shows a paged list of either homework items or notices for one student, chosen by the
 * activity-from argument, and opens a details screen when a row is tapped. onCreateView reads the
 * arguments, sets the empty-state icon and text, builds both adapters through setupRecyclerView
 * and starts the first request. In homework mode it also fetches the subject list that feeds the
 * floating button's subject filter. loadWorks and loadNotices share the chunkStart and canLoadMore
 * fields: each request sends the id of the last loaded item, and each response appends a page,
 * moves chunkStart forward and decides whether the endless scroll listener may ask for more.
 * Picking a subject clears the list and resets chunkStart to -1 before reloading, and one loading
 * dialog is shown before requests and dismissed by their callbacks.
 */
package com.taltalix.Fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltalix.R;
import com.taltalix.api.ApiClient;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.PreviousNoticeAdapter;
import com.taltalix.adapter.PreviousWorkAdapterNew;
import com.taltalix.dialog.SubjectPickerDialog;
import com.taltalix.model.HomeworkItem;
import com.taltalix.model.ListItem;
import com.taltalix.model.Notice;
import com.taltalix.model.Subject;
import com.taltalix.ui.ViewDetailsActivity;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.EndlessScrollListener;
import com.taltalix.utils.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import core.base.fragment.BaseFragment;
import core.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkNoticeFragment extends BaseFragment {

    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    /**
     * Both adapters are created in setupRecyclerView, but only the one matching the mode is
     * attached to the list and filled by its load method.
     */
    private PreviousWorkAdapterNew workAdapter;
    private PreviousNoticeAdapter noticeAdapter;
    /**
     * Set in onAttach and cleared in onDetach; the network callbacks use it for toasts and the
     * dialog, so they depend on their isAdded checks.
     */
    private Context context;
    private int studentId;
    private LoadingDialog loadingDialog;
    /**
     * -1 asks the server for the first page; after each non-empty page it holds the id of that
     * page's last item, which the next request sends as ChunkStart.
     */
    private int chunkStart = -1;
    /**
     * Gate for the endless scroll listener: cleared while a scroll-triggered page is in flight and
     * recomputed from each response that carries a list.
     */
    private boolean canLoadMore = true;
    private String activityFrom;
    private String callFrom;
    /**
     * Holds the fragment arguments at first; each row tap replaces it with a fresh bundle that
     * becomes the extras of the details screen.
     */
    private Bundle detailsBundle;
    /**
     * Scratch values written by notice row taps just before they are put into the bundle.
     */
    private String displayDate;
    private String selectedDate;

    /**
     * Starts empty, so the floating button does nothing until loadSubjects succeeds with at least
     * one subject; after that it holds an All entry followed by the fetched subjects.
     */
    ArrayList<Subject> subjects = new ArrayList<>();
    /**
     * -1 matches the id of the All entry that loadSubjects puts first, and loadWorks sends it as
     * SubjectId.
     */
    private int subjectId = -1;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(v);
        // The mode and report type extras are read without defaults, and activityFrom is
        // dereferenced below while callFrom is read by every load request, so the arguments must
        // carry both. A missing student id reads as 0.
        detailsBundle = getArguments();
        if (detailsBundle != null) {
            if (detailsBundle.containsKey("extra_activity_from")) {
                activityFrom = detailsBundle.getString("extra_activity_from");
            }
            if (detailsBundle.containsKey("taltalix.intent.extra.REPORT_TYPE")) {
                callFrom = detailsBundle.getString("taltalix.intent.extra.REPORT_TYPE");
            }
            studentId = detailsBundle.getInt("taltalix.intent.extra.STUDENT_ID");
        }

        if (activityFrom.equalsIgnoreCase("Homework")) {
            // The drawable is copied and mutated before tinting so the color filter stays on this
            // copy and does not reach other users of the same resource. The context used here was
            // set by onAttach, which runs before this method.
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.homework).getConstantState().newDrawable().mutate();
            icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(icon);
            mTxtEmpty.setText("Work not found.");

        } else {
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
            icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(icon);
            mTxtEmpty.setText("Notice not found.");

        }

        // One dialog serves every request of this fragment; the callbacks dismiss it once their
        // response has been handled.
        loadingDialog = new LoadingDialog(context, "Please wait...");
        setupRecyclerView();
        if (NetworkUtils.isOnline(context)) {
            loadingDialog.show();
            if (activityFrom.equalsIgnoreCase("Homework")) {
                // In homework mode subjects and the first page of works are requested together
                // under the same dialog, and each of the two callbacks dismisses it.
                loadSubjects();
                loadWorks();
                fab.setVisibility(View.VISIBLE);
            } else {
                loadNotices();

            }
        } else {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        return v;
    }
    /**
     * Date texts of at most 18 characters count as short. A plain MM/dd/yyyy text is 10 characters
     * and passes, while MM/dd/yyyy HH:mm:ss is 19 and fails.
     */
    private boolean isShortText(String text) {
        return text.length() <= 18;
    }

    /**
     * Rebuilds the subjects field that the floating button's picker reads; it is only called in
     * homework mode.
     */
    private void loadSubjects() {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(getActivity()));
        jsonObject.addProperty("ClassId", AppPreferences.getClassId(getActivity()));


        // This default call is replaced below for user type 2 before anything is enqueued, so only
        // one request goes out.
        Call<JsonObject> call = ApiClient.getInstance(getActivity()).getApiService().getSubjects(AppUtils.getAuthToken(getActivity()), jsonObject);

        // user type 2 requests the subjects of the given student
        if (AppPreferences.getUserTypeId(getActivity()) == 2) {
            jsonObject.addProperty("StudentId", AppPreferences.getStudentId(getActivity()));
            call = ApiClient.getInstance(getActivity()).getApiService().getStudentSubjects(AppUtils.getAuthToken(getActivity()), jsonObject);
        }


        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response that arrives after the fragment is removed is dropped without
                // touching views or dismissing the dialog; onDestroyView dismisses it instead.
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!response.body().get("Subjects").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("Subjects");
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLenient();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = builder.create();
                            // The list is replaced, not appended, so a repeated load does not
                            // duplicate subjects. With an empty array it stays empty, which keeps
                            // the picker from opening.
                            subjects = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                // All is only added when at least one subject came back; for
                                // example, 3 subjects give a list of 4 with All at index 0.
                                subjects.add(new Subject("-1", "All"));
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Subject s = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Subject.class);
                                   // Each parsed subject gets status 0 whatever the server sent
                                   // for it.
                                   s.setSubjectStatus("0");
                                    subjects.add(s);

                                }
                            }
                        }
                    } else {
                        // A non-success status shows the server's Message text and keeps the
                        // previous subjects list.
                        Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss(getActivity());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(getActivity());
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still on screen when the views go, since callbacks that return early
        // on isAdded never dismiss it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detach return before they read this field.
        context = null;
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Id 1 is the value onOptionsItemSelected checks; the title is empty, so only the info
        // icon shows.
        MenuItem item = menu.add(Menu.NONE, 1, 1, "");
        item.setIcon(R.drawable.info);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu, so the info item would not
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // The cast needs the host context to be an AppCompatActivity.
            FragmentManager supportFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            ArrayList<ListItem> items = new ArrayList<>();
            // The entries depend on mode and user: homework mode gives 4 entries for user type 2
            // (three work types plus calendar) and 7 for other users; notice mode gives 4 for
            // other users and only the calendar entry for type 2.
            if (activityFrom.equalsIgnoreCase("Homework")) {
                items.add(new ListItem(R.drawable.ic_homework, "Homework", ""));
                items.add(new ListItem(R.drawable.ic_test, "Test", ""));
                items.add(new ListItem(R.drawable.ic_assignment, "Assignment", ""));
            }

            items.add(new ListItem(R.drawable.add_event, "Save to Calender", ""));
			if (AppPreferences.getUserTypeId(context) != 2) {
                items.add(new ListItem(R.drawable.ic_waiting, "Pending for approval", ""));
                items.add(new ListItem(R.drawable.ic_approved, "Approved", ""));
                items.add(new ListItem(R.drawable.ic_not_approved, "Not Approved", ""));
            }
            AddOptionsDialog dialog = new AddOptionsDialog(context, items);
            dialog.show(supportFragmentManager, "");
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        workAdapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnWorkClickListener() {
            @Override
            public void onWorkClick(View view, HomeworkItem item, int position) {
                // Each tap builds a new bundle and overwrites the field that held the arguments.
                detailsBundle = new Bundle();
                detailsBundle.putString("taltalix.intent.extra.TYPE", item.getType());
                // Dates arrive as MM/dd/yyyy HH:mm:ss; tests and assignments keep the time as MMM
                // dd yyyy hh:mma, other types show the day only as MMM dd, yyyy. Any exception,
                // including one from a null type, is printed and the DATE extra is left out.
                try {
                    if (item.getType().equalsIgnoreCase("Test") || item.getType().equalsIgnoreCase("Assignment")) {
                        detailsBundle.putString("taltalix.intent.extra.DATE", DateUtils.convert("MM/dd/yyyy HH:mm:ss", item.getDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        detailsBundle.putString("taltalix.intent.extra.DATE", DateUtils.convert("MM/dd/yyyy HH:mm:ss", item.getDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same conversion for the selected date in its own try, so a bad selected date
                    // does not drop the main date.
                    if (item.getType().equalsIgnoreCase("Test") || item.getType().equalsIgnoreCase("Assignment")) {
                        detailsBundle.putString("taltalix.intent.extra.SELECTED_DATE", DateUtils.convert("MM/dd/yyyy HH:mm:ss", item.getSelectedDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        detailsBundle.putString("taltalix.intent.extra.SELECTED_DATE", DateUtils.convert("MM/dd/yyyy HH:mm:ss", item.getSelectedDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailsBundle.putString(AppUtils.KEY_ID, String.valueOf(item.getWorkId()));
                detailsBundle.putString("taltalix.intent.extra.DESCRIPTION", item.getDescription());
                detailsBundle.putString("taltalix.intent.extra.SUBJECT", item.getSubject());
                detailsBundle.putString("taltalix.intent.extra.TEACHER", item.getTeacher());
                detailsBundle.putString("taltalix.intent.extra.CLASS_NAME", item.getClassName());
                detailsBundle.putInt("taltalix.intent.extra.WORK_ID", item.getWorkId());


                detailsBundle.putBoolean("taltalix.intent.extra.is_work_submitted", item.isWorkSubmitted());
                // In work mode the approval status is the item's int; the notice handler puts the
                // same key as a boolean.
                detailsBundle.putInt("taltalix.intent.extra.APPROVAL_STATUS", item.getApprovalStatus());
                // CALL_FROM carries the mode string, so the details screen sees the same value as
                // activityFrom.
                detailsBundle.putString("taltalix.intent.extra.CALL_FROM", activityFrom);
                detailsBundle.putBoolean("taltalix.intent.extra.enable_comment", item.isCommentEnabled());
                detailsBundle.putBoolean("taltalix.intent.extra.is_solution", item.isSolution());
                detailsBundle.putString(AppUtils.KEY_TITLE, item.getTitle());
                detailsBundle.putString(AppUtils.KEY_ID, String.valueOf(item.getWorkId()));
                detailsBundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", item.getImages());
                detailsBundle.putString("taltalix.intent.extra.TEACHER_ID", "");
				detailsBundle.putBoolean("taltalix.intent.extra.is_admin", false);
                // Content type and solution file are only added when non-empty, so the details
                // screen finds them absent rather than blank.
                if (!TextUtils.isEmpty(item.getContentType())) {
                    detailsBundle.putString(AppUtils.KEY_CONTENT_TYPE, item.getContentType());
                }
                if (!TextUtils.isEmpty(item.getSolutionFileName())) {
                    detailsBundle.putString(AppUtils.KEY_SOLUTION_FILE, item.getSolutionFileName());
                }
                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(detailsBundle));
            }
        });
        noticeAdapter = new PreviousNoticeAdapter(context, new PreviousNoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Notice item, int position) {
                detailsBundle = new Bundle();
                // Notice rows are always typed NOTICE.
                detailsBundle.putString("taltalix.intent.extra.TYPE", "NOTICE");
                detailsBundle.putString(AppUtils.KEY_ID, String.valueOf(item.getId()));
                detailsBundle.putString(AppUtils.KEY_TITLE, item.getTitle());
                if (!TextUtils.isEmpty(item.getDate())) {
                    // Runs of spaces are collapsed first so padding does not push the length past
                    // 18. If the text is too long, the DATE extra is left out.
                    if (isShortText(item.getDate().replaceAll(" +", " "))) {
                        // Double quotes are stripped before parsing with the day-only pattern
                        // MM/dd/yyyy, and the result is reformatted as MMM dd, yyyy.
                        displayDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getDate().replace("\"", "")).getTime());
                        detailsBundle.putString("taltalix.intent.extra.DATE", displayDate);
                    }
                }
                // Same rule as the date: an empty, missing or too long text leaves the
                // SELECTED_DATE extra out.
                if (!TextUtils.isEmpty(item.getSelectedDate()) && isShortText(item.getSelectedDate().replaceAll(" +", " "))) {
                    selectedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", item.getSelectedDate().replace("\"", "")).getTime());
                    detailsBundle.putString("taltalix.intent.extra.SELECTED_DATE", selectedDate);
                }
                detailsBundle.putString("taltalix.intent.extra.DESCRIPTION", item.getDescription());
                // The details screen is told the tap came from PreviousNoticeFragment, not from
                // this class.
                detailsBundle.putString("taltalix.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                detailsBundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", item.getImages());
                detailsBundle.putString("extra_entity_for", item.getEntityFor());
                detailsBundle.putBoolean("taltalix.intent.extra.enable_comment", item.isCommentEnabled());
                detailsBundle.putBoolean("taltalix.intent.extra.is_solution", false);
				detailsBundle.putBoolean("taltalix.intent.extra.is_admin", false);
                detailsBundle.putParcelableArrayList(AppUtils.KEY_ATTACHMENTS, item.getAttachments());
                detailsBundle.putString("extra_entity_for", item.getEntityFor());
                detailsBundle.putString("taltalix.intent.extra.TEACHER_ID", "");
                detailsBundle.putInt("taltalix.intent.extra.WORK_ID", item.getId());
                // Only user type 3 gets an approval extra, and it is always true; other users get
                // no APPROVAL_STATUS.
                if (AppPreferences.getUserTypeId(context) == 3) {
                    detailsBundle.putBoolean("taltalix.intent.extra.APPROVAL_STATUS", true);
                }
                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(detailsBundle));
            }
        });

        // The adapter is picked with the same mode test used in onCreateView, so the attached
        // adapter and the load method that fills it agree.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(activityFrom.equalsIgnoreCase("Homework") ? workAdapter : noticeAdapter);
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (canLoadMore) {
                    // Cleared before the request so further scroll events cannot start duplicate
                    // loads. The response handler sets it again, and only from a non-empty page.
                    // If the device is offline the flag is set again, so a later scroll can load.
                    canLoadMore = false;
                    if (NetworkUtils.isOnline(context)) {
                        // Scroll-triggered pages reuse the current chunkStart, so they continue
                        // after the last loaded item.
                        loadingDialog.show();
                        if (activityFrom.equalsIgnoreCase("Homework")) {
                            loadWorks();
                        } else {
                            loadNotices();
                        }
                    } else {
                        canLoadMore = true;
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @OnClick(R.id.fab)
    public void OnClick(View v) {
        // Opens the subject picker with the current subjectId, and only when subjects holds at
        // least one entry.
        if (v.getId() == R.id.fab) {
            if (subjects != null && subjects.size() > 0) {
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                SubjectPickerDialog dialog = new SubjectPickerDialog(getActivity(), subjects, subjectId, new SubjectPickerDialog.OnSubjectSelectedListener() {
                    @Override
                    public void onSubjectSelected(int id, String title) {
                        if (NetworkUtils.isOnline(context)) {
                            loadingDialog.show();
                            // subjectId changes only when online, so an offline pick leaves the
                            // filter as it was.
                            subjectId = id;
                            workAdapter.clearItems();
                            // Clearing the adapter and resetting to -1 makes loadWorks fetch a
                            // fresh first page for the new subject; if that page is empty the
                            // no-record layout is shown.
                            chunkStart = -1;
                            loadWorks();

                        } else {

                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show(supportFragmentManager, "");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, which uses it for drawables, the dialog and the
        // adapters.
        this.context = context;
    }

    /**
     * Requests one page of up to 20 notices after chunkStart and appends it to the notice adapter;
     * called on create and by the scroll listener.
     */
    public void loadNotices() {
        final JsonObject jsonObject = new JsonObject();
        Calendar cal = Calendar.getInstance();
        // Unless the report type is ALL, the effective date sent is tomorrow rather than today,
        // formatted as MMM dd, yyyy. callFrom is read without a null check, so it must be set.
        if (!callFrom.equalsIgnoreCase("ALL")) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        String todayDate = DateUtils.formatDate("MMM dd, yyyy", cal.getTimeInMillis());
        jsonObject.addProperty("ChunkSize", "20");
        jsonObject.addProperty("ChunkStart", chunkStart);
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(context));
        jsonObject.addProperty("EffectiveDate", todayDate);
        jsonObject.addProperty("EffectiveText", callFrom);
        jsonObject.addProperty("StudentId", studentId);
        jsonObject.addProperty("Entity", AppPreferences.getLoggedEntity(context));
        // Notices send the user id as EntityId, while loadWorks sends the logged entity id.
        jsonObject.addProperty("EntityId", AppPreferences.getUserId(context));

        Call<JsonObject> call = ApiClient.getInstance(context).getApiService().getNotices(AppUtils.getAuthToken(getActivity()), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!response.body().get("Notices").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("Notices");
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLenient();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = builder.create();
                            ArrayList<Notice> items = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Notice notice = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Notice.class);
                                    items.add(notice);
                                    // Checked for each item, so the value left after the loop
                                    // depends on the whole page: a first page of 7 notices gives
                                    // false, a first page of 12 gives true, and any non-empty
                                    // later page gives true. chunkStart moves only on the last
                                    // item, after this check.
                                    if (chunkStart == -1 && items.size() < 10) {
                                        canLoadMore = false;
                                    } else {
                                        canLoadMore = true;
                                    }
                                    if (i == jsonArray.size() - 1) {
                                        // The last item's id becomes the cursor for the next
                                        // request.
                                        chunkStart = notice.getId();
                                    }
                                }

                                noticeAdapter.addItems(items);
                                noticeAdapter.notifyDataSetChanged();

                            } else {
                                // An empty page ends paging; if it was the first page, the
                                // no-record layout replaces the list.
                                canLoadMore = false;
                                if (chunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached on every path once the fragment is still added, whether the request
                // succeeded or not.
                if (loadingDialog != null) {
                    loadingDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(context);
                }
            }
        });
    }

    /**
     * Same paging as loadNotices, for works filtered by subjectId; called on create, by scrolling
     * and after a subject pick.
     */
    public void loadWorks() {
        final JsonObject jsonObject = new JsonObject();
        Calendar cal = Calendar.getInstance();
        if (!callFrom.equalsIgnoreCase("ALL")) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        String todayDate = DateUtils.formatDate("MMM dd, yyyy", cal.getTimeInMillis());
        jsonObject.addProperty("ChunkSize", 20);
        jsonObject.addProperty("ChunkStart", chunkStart);
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(context));
        jsonObject.addProperty("EffectiveDate", todayDate);
        jsonObject.addProperty("StudentId", studentId);
        jsonObject.addProperty("Entity", AppPreferences.getLoggedEntity(context));
        jsonObject.addProperty("EntityId", AppPreferences.getLoggedEntityId(context));
        // -1, the default and the All entry's id, is sent until another subject is picked.
        jsonObject.addProperty("SubjectId", subjectId);
        Call<JsonObject> call = ApiClient.getInstance(context).getApiService().getWorks(AppUtils.getAuthToken(getActivity()), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!response.body().get("Works").isJsonNull()) {
                            JsonArray jsonArray = response.body().getAsJsonArray("Works");
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLenient();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = builder.create();
                            ArrayList<HomeworkItem> items = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    HomeworkItem h = gson.fromJson(jsonArray.get(i).getAsJsonObject(), HomeworkItem.class);
                                    items.add(h);
                                    // Same rule as for notices: a first page under 10 works stops
                                    // paging, while larger first pages and any non-empty later
                                    // page allow more.
                                    if (chunkStart == -1 && items.size() < 10) {
                                        canLoadMore = false;
                                    } else {
                                        canLoadMore = true;
                                    }
                                    if (i == jsonArray.size() - 1) {
                                        chunkStart = h.getWorkId();
                                    }
                                }

                                workAdapter.addItems(items);
                                workAdapter.notifyDataSetChanged();
                                // Showing the list again matters after a subject pick that follows
                                // an empty result which had hidden it.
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
                        // A non-success status shows the server's Message and leaves canLoadMore
                        // as it was, so a page requested by scrolling stays blocked for later
                        // scrolls.
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(context);
                }
            }
        });
    }

}
