/*
 * Shows a class's earlier homework, tests and assignments in a list, filled from one of three
 * sources that onCreateView picks from the arguments: a student's day report fetched by
 * submitDayReport, a JSON array passed in the bundle, or pages of works fetched by
 * loadPreviousWorks. Both network calls feed showWorks, which maps the JSON to HomeworkItem
 * objects and updates the adapter, the no-record layout and the paging state in chunkStart and
 * hasMoreWorks. chunkStart is -1 for a fresh load and otherwise holds the last work id shown,
 * which the next page request sends as its cursor. Tapping a work, or the add button, starts a
 * screen with request code 101, and a successful result resets the cursor and reloads.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.PreviousWorkAdapterNew;
import com.taltalix.api.ApiClient;
import com.taltalix.model.HomeworkItem;
import com.taltalix.model.ListItem;
import com.taltalix.ui.FragmentHolderActivity;
import com.taltalix.ui.ViewDetailsActivity;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.EndlessScrollListener;
import com.taltalix.utils.LoadingDialog;

import core.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousHomeworkFragment extends Fragment {

    public static String TAG = "PreviousHomeworkFragment";

    RecyclerView recyclerView;
    TextView emptyText;
    RelativeLayout noRecordLayout;
    private PreviousWorkAdapterNew adapter;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Passed on to the details screen as a string extra.
     */
    private String teacherId;
    private String className;
    /**
     * Gate for the scroll listener: set true only when showWorks receives a chunk of 20 or more,
     * and cleared as soon as onLoadMore starts the next request.
     */
    private boolean hasMoreWorks;
    /**
     * -1 means start over; after each non-empty showWorks it holds the work id of the last item
     * shown, which loadPreviousWorks sends as ChunkStart.
     */
    private int chunkStart = -1;
    /**
     * Stays -1 unless the arguments carry a subject id; forwarded unchanged to the details screen.
     */
    private int subjectId = -1;
    private int classId = -1;
    private int teacherClassId;
    /**
     * Set only when opened from the admin student list; a positive value makes onActivityResult
     * reload the day report instead of the paged works.
     */
    private int studentId;
    ImageView noRecordImage;
    private JsonArray works;
    /**
     * Cleared when the arguments choose the day report or a passed-in JSON array, so onCreateView
     * skips the paged fetch.
     */
    private boolean fetchOnCreate = true;
    private boolean isAdmin;

    /**
     * Requests the day report for studentId. The caller shows loadingDialog first, and every
     * callback path that runs while the fragment is added dismisses it.
     */
    private void submitDayReport() {
        JsonObject dayReportReq = new JsonObject();
        Calendar c = Calendar.getInstance();
        // The effective date is tomorrow, formatted as month abbreviation, day and year;
        // Calendar.add rolls over into the next month or year as needed.
        c.add(Calendar.DAY_OF_YEAR, 1);
        String effectiveDate = DateUtils.formatDate("MMM dd, yyyy", c.getTimeInMillis());
        dayReportReq.addProperty("DbCon", AppPreferences.getDbConnection(getActivity()));
        dayReportReq.addProperty("EffectiveDate", effectiveDate);
        dayReportReq.addProperty("EffectiveText", "PENDING");
        dayReportReq.addProperty("StudentId", studentId);

        ApiClient.getInstance(getActivity())
                .getApiService()
                .getDayReport(AppUtils.getAuthToken(getActivity()), dayReportReq)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity() is null, so nothing is touched then; onDestroyView has
                        // already dismissed the dialog.
                        if (!isAdded())
                            return;
                        // An HTTP error or an empty body shows the HTTP status message.
                        if (!response.isSuccessful() || response.body() == null) {
                            Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A status of "OK" carries no report. The list is emptied (a reload may
                            // still show a work deleted since), the dialog is dismissed and the
                            // method returns early, so the no-record layout is left as it was.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                if (loadingDialog != null)
                                    loadingDialog.dismiss(getActivity());
                                return;
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // The works come from the DayReport object, not from the top level
                                // of the body.
                                JsonObject dayReport = response.body().getAsJsonObject("DayReport");
                                works = dayReport.getAsJsonArray("Works");
                                showWorks(works);
                                // The report comes whole: scrolling to its end asks for nothing more.
                                hasMoreWorks = false;
                            } else
                                Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                        // Shared dismissal for the error and success paths; the "OK" path
                        // dismissed earlier and returned.
                        if (loadingDialog != null)
                            loadingDialog.dismiss(getActivity());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isAdded())
                            return;
                        // Network or parsing failure: a generic not-responding message.
                        Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(getActivity());
                    }
                });
    }

    /**
     * Asks for up to 20 works of teacherClassId after the chunkStart cursor. Its callbacks use the
     * context field kept since onAttach, and showWorks appends or replaces depending on that
     * cursor.
     */
    private void loadPreviousWorks() {
        JsonObject previousWorkRequest = new JsonObject();
        previousWorkRequest.addProperty("DbCon", AppPreferences.getDbConnection(getActivity()));
        previousWorkRequest.addProperty("TeacherClassId", teacherClassId);
        // Must match the 20 that showWorks compares against to decide whether more pages may
        // exist.
        previousWorkRequest.addProperty("ChunkSize", 20);
        previousWorkRequest.addProperty("ChunkStart", chunkStart);
        ApiClient.getInstance(context)
                .getApiService()
                .getPreviousWorks(AppUtils.getAuthToken(getActivity()), previousWorkRequest)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!isAdded())
                            return;
                        if (!response.isSuccessful() || response.body() == null)
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        else {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A JSON null PrevWorks skips showWorks, so the list and no-record
                                // layout stay as they were; an empty array still reaches
                                // showWorks.
                                if (!response.body().get("PrevWorks").isJsonNull()) {
                                    JsonArray result = response.body().getAsJsonArray("PrevWorks");
                                    showWorks(result);
                                }
                            } else
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed on both the success and error paths of a completed call.
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isAdded())
                            return;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(context);
                    }
                });
    }

    /**
     * Turns the JSON works into HomeworkItem objects and shows them. Booleans go through
     * BooleanTypeAdapter. An empty array for a load from the start shows the no-record layout; a
     * later empty chunk leaves the list as it is. Either way the items in the adapter stay.
     */
    private void showWorks(JsonArray result) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing accepts slightly malformed JSON values inside each work object.
        gsonBuilder.setLenient();
        // The adapter is registered for the primitive boolean type, so it applies to boolean
        // fields of HomeworkItem, not to Boolean wrappers.
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();
        ArrayList<HomeworkItem> homeworkItems = new ArrayList<>();
        if (result.size() > 0) {
            // A chunk start of -1 means the list is loaded from the beginning
            if (chunkStart == -1)
                adapter.clearItems();
            for (int i = 0; i < result.size(); i++) {
                HomeworkItem homeworkItem = gson.fromJson(result.get(i).getAsJsonObject(), HomeworkItem.class);
                // Each parsed item is flagged as a previous work before it reaches the adapter.
                homeworkItem.setPreviousWork(true);
                homeworkItems.add(homeworkItem);
                // Updated on every item, so after the loop it holds the id of the last one: a
                // chunk with ids 90, 85 and 80 in that order leaves 80, and the next request sends
                // ChunkStart 80.
                chunkStart = homeworkItem.getWorkId();
            }
            // Appends to what the adapter holds, which after a fresh load was just cleared.
            adapter.addItems(homeworkItems);
            adapter.notifyDataSetChanged();
            noRecordLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A full chunk means more works may follow
            if (result.size() >= 20)
                hasMoreWorks = true;
        } else if (chunkStart == -1) {
            noRecordLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list, the no-record view and the click and scroll handlers, then reads the
     * arguments to choose the data source; the network loads finish later in their callbacks.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerPreviousWork);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.relative_no_record);
        noRecordImage = (ImageView) view.findViewById(R.id.image_no_record);
        // Copied and mutated, so the color filter tints only this instance and not other users of
        // the shared drawable's state.
        Drawable drawableNote = ContextCompat.getDrawable(getActivity(), R.drawable.homework).getConstantState().newDrawable().mutate();
        drawableNote.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        noRecordImage.setBackground(drawableNote);
        emptyText.setText("Work not found.");

        // A tap copies the work's fields and the fragment's class ids into extras for
        // ViewDetailsActivity.
        adapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnWorkClickListener() {
            @Override
            public void onWorkClick(View view, HomeworkItem homeworkItem, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("taltalix.intent.extra.TYPE", homeworkItem.getType());
                try {
                    // Tests and assignments keep the time ("MMM dd yyyy hh:mma"); any other type
                    // gets the date only. Any exception, including one from a null type or date,
                    // just leaves this extra out.
                    bundle.putString("taltalix.intent.extra.DATE", (!homeworkItem.getType().equalsIgnoreCase("Test") && !homeworkItem.getType().equalsIgnoreCase("Assignment")) ? DateUtils.convert("MM/dd/yyyy HH:mm:ss", homeworkItem.getDate(), "MMM dd, yyyy") : DateUtils.convert("MM/dd/yyyy HH:mm:ss", homeworkItem.getDate(), "MMM dd yyyy hh:mma"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same format choice for the selected date, with the same fallback of omitting
                    // the extra.
                    bundle.putString("taltalix.intent.extra.SELECTED_DATE", (!homeworkItem.getType().equalsIgnoreCase("Test") && !homeworkItem.getType().equalsIgnoreCase("Assignment")) ? DateUtils.convert("MM/dd/yyyy HH:mm:ss", homeworkItem.getSelectedDate(), "MMM dd, yyyy") : DateUtils.convert("MM/dd/yyyy HH:mm:ss", homeworkItem.getSelectedDate(), "MMM dd yyyy hh:mma"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString(AppUtils.KEY_HEADER, homeworkItem.getHeader());
                bundle.putString("taltalix.intent.extra.DESCRIPTION", homeworkItem.getDescription());
                bundle.putString("taltalix.intent.extra.SUBJECT", homeworkItem.getSubject());
                bundle.putString("taltalix.intent.extra.TEACHER", homeworkItem.getTeacher());
                bundle.putString("taltalix.intent.extra.CLASS_NAME", homeworkItem.getClassName());
                bundle.putInt("taltalix.intent.extra.WORK_ID", homeworkItem.getWorkId());
                bundle.putInt("taltalix.intent.extra.APPROVAL_STATUS", homeworkItem.getApprovalStatus());
                bundle.putString("taltalix.intent.extra.CALL_FROM", PreviousHomeworkFragment.class.getSimpleName());
                bundle.putParcelableArrayList("taltalix.intent.extra.IMAGES", homeworkItem.getImages());
                bundle.putBoolean("taltalix.intent.extra.enable_comment", homeworkItem.isCommentEnabled());
                bundle.putBoolean("taltalix.intent.extra.is_solution", homeworkItem.isSolution());
                bundle.putString(AppUtils.KEY_SOLUTION_FILE, homeworkItem.getSolutionFileName());
                bundle.putString(AppUtils.KEY_TITLE, homeworkItem.getTitle());
                bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putInt("taltalix.intent.extra.CLASS_ID", classId);
                bundle.putInt("taltalix.intent.extra.SUBID", subjectId);
                bundle.putBoolean("taltalix.intent.extra.is_admin", isAdmin);
                // Always true from this screen, whatever the work's type or status.
                bundle.putBoolean("taltalix.intent.extra.is_delete", true);
                // Video extras are added only when their paths are non-empty, so the details
                // screen can tell their absence from an empty value.
                if (!TextUtils.isEmpty(homeworkItem.getVideoPath()))
                    bundle.putString(AppUtils.KEY_VIDEO_ID, homeworkItem.getVideoPath());
                if (!TextUtils.isEmpty(homeworkItem.getVideoThumbnailPath()))
                    bundle.putString(AppUtils.VIDEO_THUMBNAIL_PATH, homeworkItem.getVideoThumbnailPath());
                // Code 101 is the one onActivityResult reloads on.
                startActivityForResult(new Intent(getActivity(), ViewDetailsActivity.class).putExtras(bundle), 101);
            }
        });

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (hasMoreWorks) {
                    // Cleared before the request, so further onLoadMore calls during the same
                    // request send no duplicate page; showWorks sets it again only for a full
                    // chunk.
                    hasMoreWorks = false;
                    loadPreviousWorks();
                }
            }
        });
        loadingDialog = new LoadingDialog(getActivity(), "Please wait...");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any other value of this key matches neither branch, so fetchOnCreate stays true and
            // the paged works load. Because of the else, a JSON extra is ignored whenever this key
            // is present.
            if (bundle.containsKey("extra_activity_from")) {
                if (bundle.getString("extra_activity_from").equalsIgnoreCase("Admin Student List")) {
                    studentId = bundle.getInt("taltalix.intent.extra.STUDENT_ID");
                    fetchOnCreate = false;
                    if (NetworkUtils.isOnline(getActivity())) {
                        loadingDialog.show();
                        // studentId is already set here, since submitDayReport sends it.
                        submitDayReport();
                    } else
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else if (bundle.containsKey("taltalix.intent.extra.JSON")) {
                fetchOnCreate = false;
                JsonParser jsonParser = new JsonParser();
                // The JSON branch runs while chunkStart is still -1, so showWorks replaces the
                // list or shows the no-record layout.
                JsonArray json = jsonParser.parse(bundle.getString("taltalix.intent.extra.JSON")).getAsJsonArray();
                showWorks(json);
            }
            // Read after the branches above, but before the paged fetch below and any later
            // onLoadMore, which need them; Bundle.getInt gives 0 for an absent key.
            teacherClassId = bundle.getInt("taltalix.intent.extra.TEACHER_CLASS_ID");
            classId = bundle.getInt("taltalix.intent.extra.CLASS_ID");
            teacherId = bundle.getString("taltalix.intent.extra.TEACHER_ID");
            className = bundle.getString("taltalix.intent.extra.CLASS_NAME");
            if (bundle.containsKey("taltalix.intent.extra.SUBID"))
                subjectId = bundle.getInt("taltalix.intent.extra.SUBID");

            if (bundle.containsKey("taltalix.intent.extra.is_admin"))
                isAdmin = bundle.getBoolean("taltalix.intent.extra.is_admin");
        }
        // The admin student list shows the day report only, so this is skipped there.
        if (fetchOnCreate) {
            if (NetworkUtils.isOnline(getActivity())) {
                loadingDialog.show();
                loadPreviousWorks();
            } else
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still showing when the view goes, for example while a request is
        // pending.
        if (loadingDialog != null)
            loadingDialog.dismiss(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the context kept since attach
        context = null;
    }

    /**
     * Item 1 opens AddOptionsDialog with the work types; users whose type id is not 2 also get the
     * three approval entries. Item 1 then falls through to the superclass. Item 2 opens
     * FragmentHolderActivity to create a work and consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Bundle bundle = new Bundle();
        int menuItemItemId = menuItem.getItemId();

        if (menuItemItemId == 1) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            ArrayList<ListItem> workTypes = new ArrayList<>();
            workTypes.add(new ListItem(R.drawable.ic_homework, "Homework", ""));
            workTypes.add(new ListItem(R.drawable.ic_test_color, "Test", ""));
            workTypes.add(new ListItem(R.drawable.ic_assignment, "Assignment", ""));
            workTypes.add(new ListItem(R.drawable.add_event, "Save to Calender", ""));
            if (AppPreferences.getUserTypeId(getActivity()) != 2) {
                workTypes.add(new ListItem(R.drawable.ic_waiting, "Pending for approval", ""));
                workTypes.add(new ListItem(R.drawable.ic_approved, "Approved", ""));
                workTypes.add(new ListItem(R.drawable.ic_not_approved, "Not Approved", ""));
            }
            AddOptionsDialog fragment = new AddOptionsDialog(getActivity(), workTypes);
            fragment.show(manager, "");
        } else if (menuItemItemId == 2) {
            // Here the DATE extra is a boolean, unlike the string used by the details screen.
            bundle.putBoolean("taltalix.intent.extra.DATE", true);
            bundle.putString("taltalix.intent.extra.frag_tag", NewHomeworkFragment.TAG);
            bundle.putString("taltalix.intent.extra.CLASS_NAME", className);
            bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", teacherClassId);
            startActivityForResult(new Intent(getActivity(), FragmentHolderActivity.class).putExtras(bundle), 101);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cursor is reset, so the next non-empty result replaces the
        // list instead of adding to it, and so is the paging flag, which only the reload may set.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            chunkStart = -1;
            hasMoreWorks = false;
            if (NetworkUtils.isOnline(getActivity())) {
                loadingDialog.show();
                // studentId is positive only on the admin student list path, so the reload repeats
                // whichever source filled the list.
                if (studentId > 0)
                    submitDayReport();
                else
                    loadPreviousWorks();
            } else
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for loadPreviousWorks and its callbacks and for onDestroyView; cleared in onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The plus item appears only for user type id 1; ids 2 and 1 match the cases in
        // onOptionsItemSelected, and the order values place the info item first.
        if (AppPreferences.getUserTypeId(getActivity()) == 1)
            menu.add(Menu.NONE, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.plus)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
}
