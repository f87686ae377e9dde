/*
 * Lets the user search students by name through a remote service and act on each result. onCreate
 * binds the views and builds the loading dialog and the list adapter. It then wires keyboard
 * actions and an optional incoming name to searchStudent, which posts the query and fills the
 * adapter from the JSON reply. Taps on a row reach the adapter's listener, which records
 * selectedStudent and then either opens a screen with a Bundle of extras or starts a phone call.
 * Call permission requests use code 4, and onRequestPermissionsResult reads selectedStudent to
 * dial once permission is granted, so a row must be tapped before that request. A profile screen
 * opened for result 200 re-runs the search when it returns RESULT_OK.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.PreviousHomeworkFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.SearchStudentAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.db.DbSettings;
import com.taltalix.model.Student;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;
import com.taltalix.utils.PermissionUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchStudentActivity extends BaseActivity {

    @BindView(R.id.edtSearch)
    EditText edtSearch;

    @BindView(R.id.imageView)
    ImageView imgCross;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.recyclerSearchStudent)
    RecyclerView mRecyclerView;

    /**
     * Created in setupRecyclerView. searchStudent clears and refills it, so setupRecyclerView must
     * run before any search.
     */
    private SearchStudentAdapter adapter;
    /**
     * The row last acted on. It is set before any call or permission request, so the permission
     * callback can dial this student's phone.
     */
    private Student selectedStudent;

    /**
     * Built in onCreate before any search can start. It is shown when a request begins and
     * dismissed in each branch of the reply callbacks.
     */
    private LoadingDialog progressDialog;

    /**
     * Asks for the phone permission group with request code 4, which onRequestPermissionsResult
     * matches.
     */
    @SuppressLint("NewApi")
    private void requestCallPermission() {
        //Request Call permission
        requestPermissions(PermissionUtils.PERMISSIONS_PHONE,4);
    }

    /**
     * Checks the query, then posts it with the stored connection, coordinator flag and teacher id,
     * and rebuilds the list from the reply.
     */
    private void searchStudent() {

        hideKeyboard();

        // An empty box stops here with a toast, before the network check, so no request is sent
        // and no dialog appears.
        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            Toast.makeText(this, "Please enter name to search.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Old results are cleared before the reply arrives, so the list stays empty if the request
        // fails.
        progressDialog.show();
        adapter.clear();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", AppPreferences.getDbConnection(this));
        jsonObject.addProperty("IsCord", AppPreferences.isCoordinator(this));
        jsonObject.addProperty("Searchstring", edtSearch.getText().toString());
        // Only user type 3 sends its own id as TeacherId. For example, a stored id "42" with type
        // 3 sends 42, and any other type sends -1.
        jsonObject.addProperty("TeacherId", AppPreferences.getUserTypeId(this) == 3 ? Integer.parseInt(AppPreferences.getId(this)) : -1);

        // The auth token goes as a separate argument. The callback runs when the call completes,
        // so everything below handles the response after this method has returned.
        ApiClient.getInstance(this).getApiService().searchStudents(AppUtils.getAuthToken(this),jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        // A Status of "OK" only closes the dialog and returns early, leaving the
                        // list empty and showing no message.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            return;

                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                            // A JSON null Students value shows a toast but leaves the no-record
                            // layout as it was; the empty-array case below shows that layout.
                            if (response.body().get("Students").isJsonNull()) {
                                Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
                            } else {
                                JsonArray jsonArray = response.body().getAsJsonArray("Students");
                                ArrayList<Student> students = new ArrayList<>();

                                if (jsonArray.size() > 0) {
                                    // Gson is lenient and uses BooleanTypeAdapter for primitive
                                    // boolean fields, so each array element maps to a Student
                                    // through that adapter.
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setLenient();
                                    gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                    Gson gson = gsonBuilder.create();
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        students.add(gson.fromJson(jsonArray.get(i).getAsJsonObject(), Student.class));
                                    }
                                    // setItems gives the adapter the new list and
                                    // notifyDataSetChanged redraws every row. The no-record layout
                                    // is hidden only when at least one student came back.
                                    adapter.setItems(students);
                                    adapter.notifyDataSetChanged();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Any other Status shows the reply's Message text as a toast.
                            Toast.makeText(SearchStudentActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }

                    // Reached after every successful-HTTP branch except the "OK" one, which has
                    // already returned.
                    if (progressDialog != null)
                        progressDialog.dismiss(SearchStudentActivity.this);
                } else {
                    // Non-2xx replies close the dialog and show the HTTP reason phrase from
                    // response.message().
                    if (progressDialog != null)
                        progressDialog.dismiss(SearchStudentActivity.this);

                    Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Network errors and failures to convert the body land here, with a generic
                // not-responding message.
                if (progressDialog != null)
                    progressDialog.dismiss(SearchStudentActivity.this);

                Toast.makeText(SearchStudentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Both views route here, but only the clear icon acts. It empties the box, which also hides
     * the icon through the text watcher.
     */
    @OnClick({R.id.edtSearch, R.id.imageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView:
                edtSearch.setText("");
                break;
        }
    }

    /**
     * Builds the adapter with a listener that branches on the tapped view's id, then attaches a
     * vertical LinearLayoutManager.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        adapter = new SearchStudentAdapter(new SearchStudentAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, Student item, int pos) {

                Intent intent = null;
                Bundle bundle = null;

                // Stored before the switch so that both the direct call and a later permission
                // result dial the same student.
                selectedStudent = item;

                switch (view.getId()) {

                    // With permission, the number is dialed at once. Without it, the permission is
                    // requested; when the system says a rationale is due, an indefinite snackbar
                    // appears first and its OK action makes the request.
                    case R.id.txt_contactNumber:
                        if (PermissionUtils.hasPermissions(SearchStudentActivity.this,PermissionUtils.PERMISSIONS_PHONE)) {
                            AppUtils.callNumber(SearchStudentActivity.this, selectedStudent.getPhone());
                        } else {
                            if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this,PermissionUtils.PERMISSIONS_PHONE)) {
                                Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestCallPermission();
                                    }
                                }).show();
                            } else {
                                requestCallPermission();
                            }
                        }

                        break;
                    // For this button the switch runs on pos. Values 1 to 5 each build one
                    // screen's intent and bundle, 6 starts a call, and any other value opens
                    // nothing.
                    case R.id.btn_dot:

                        switch (pos) {
                            case 1:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, PerformanceTabActivity.class);
                                bundle.putInt("taltalix.intent.extra.STUDENT_ID", item.getStudentId());
                                bundle.putInt("taltalix.intent.extra.CLASS_ID", item.getClassId());
                                bundle.putString("extra_activity_from","ParentPerformance");
                                bundle.putString("taltalix.intent.extra.CLASS_NAME", item.getName());
                                break;
                            case 2:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, GalleryActivity.class);
                                bundle.putString("extra_activity_from", "GalleryAdmin");
                                bundle.putInt("taltalix.intent.extra.ID", item.getStudentId());
                                bundle.putString("extra_entity_for", "Student");
                                bundle.putString("taltalix.intent.extra.name", item.getName());
                                break;
                            case 3:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                                bundle.putString("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                                // Here the student id is sent as a String, unlike the int used by
                                // the other entries.
                                bundle.putString("taltalix.intent.extra.STUDENT_ID", String.valueOf(item.getStudentId()));
                                bundle.putString("taltalix.intent.extra.CALL_FROM", "Dashboard");
                                break;
                            case 4:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, LeaveApplicationsActivity.class);
                                bundle.putInt("taltalix.intent.extra.STUDENT_ID", item.getStudentId());
                                bundle.putString("taltalix.intent.extra.CALL_FROM", "StudentLeaves");
                                break;
                            // The fee screen depends on the IsEasyFee flag read through
                            // DbSettings. Both variants receive only the admission code.
                            case 5:
                                bundle = new Bundle();
                                DbSettings dbSettings = new DbSettings();
                                if(dbSettings.isFlagEnabled(SearchStudentActivity.this,"IsEasyFee")) {
                                    intent = new Intent(SearchStudentActivity.this, AdminEasyFeeDetailsActivity.class);
                                } else {
                                    intent = new Intent(SearchStudentActivity.this, FeeDetailsActivity.class);
                                }
                                bundle.putString("taltalix.intent.extra.Student Admission Code",item.getAdmissionCode());
                                break;
                            // Uses the same permission flow as the phone-number tap, but dials
                            // through callStudent, which keeps only the first number of a
                            // comma-separated list.
                            case 6:
                                if (PermissionUtils.hasPermissions(SearchStudentActivity.this,PermissionUtils.PERMISSIONS_PHONE)) {
                                    callStudent(selectedStudent);
                                } else {
                                    if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this,PermissionUtils.PERMISSIONS_PHONE)) {
                                        Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                requestCallPermission();
                                            }
                                        }).show();
                                    } else {
                                        requestCallPermission();
                                    }
                                }
                                break;
                        }
                        break;
                    case R.id.btn_homework:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("taltalix.intent.extra.frag_tag", PreviousHomeworkFragment.TAG);
                        bundle.putInt("taltalix.intent.extra.STUDENT_ID", item.getStudentId());
                        bundle.putString("taltalix.intent.extra.name", item.getName());
                        bundle.putString("extra_activity_from", "Admin Student List");
                        break;
                    // Attendance and notices pass their fragment tag as a literal string rather
                    // than a fragment's TAG constant.
                    case R.id.btn_attandance:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("taltalix.intent.extra.frag_tag", "AttendanceReport");
                        bundle.putInt("taltalix.intent.extra.STUDENT_ID", item.getStudentId());
                        bundle.putString("taltalix.intent.extra.name", item.getName());
                        bundle.putString("extra_activity_from", "Admin Student List");
                        break;
                    case R.id.btn_notice:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("taltalix.intent.extra.frag_tag", "PreviousNoticeFragment");
                        // The notice screen is keyed by parent id, sent as a String.
                        bundle.putString("taltalix.intent.extra.PARENT_ID", String.valueOf(item.getParentId()));
                        bundle.putString("taltalix.intent.extra.name", item.getName());
                        break;
                    // Any other view id opens the profile for result 200 with the whole Student as
                    // an extra. It returns before the shared start below.
                    default:
                        startActivityForResult(new Intent(SearchStudentActivity.this, ProfileActivityNew.class).putExtra("taltalix.intent.extra.STUDENT_ID", item.getStudentId()).putExtra("taltalix.intent.extra.diary_item", item),200);
                        return;
                }

                // Only branches that built an intent start it here. The call branches leave intent
                // null, so nothing more starts.
                if(intent!=null) {
                    if (bundle == null)
                        startActivity(intent);
                    else
                        startActivity(intent.putExtras(bundle));
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_student;
    }

    /**
     * Dials directly with ACTION_CALL, so the caller must hold the phone permission. Colons are
     * stripped and only the text before the first comma is dialed: "0123:45, 678" becomes "012345,
     * 678" and then "tel:012345".
     */
    @SuppressLint("MissingPermission")
    public void callStudent(Student student) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        String phone = student.getPhone();
        String data = phone.replace(":", "").trim();
        if (data.contains(",")) {
            String[] numbers = data.split(",");
            intent.setData(Uri.parse("tel:" + numbers[0]));
        } else
            intent.setData(Uri.parse("tel:" + data));
        startActivity(intent);
    }

    /**
     * Only a RESULT_OK from the profile screen (request 200) repeats the search with the current
     * box text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK)
                searchStudent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first, because every view field used below is null until it runs.
        ButterKnife.bind(this);

        progressDialog = new LoadingDialog(this, "Please wait...");

        // When a toolbar exists, it becomes the action bar with an up arrow and a fixed title.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Student Search");
        }

        AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, SearchStudentActivity.this);

        // Starts a search on IME_ACTION_GO and returns true for every editor action.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i== EditorInfo.IME_ACTION_GO) {
                   searchStudent();
                }
                return true;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box has text.
                if (editable.length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }
        });

        setupRecyclerView();

        // An incoming name extra fills the box and searches at once. This relies on the dialog and
        // adapter created above.
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("taltalix.intent.extra.name")) {
            edtSearch.setText(getIntent().getExtras().getString("taltalix.intent.extra.name"));
            searchStudent();
        }

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search. Returning false for other actions leaves
                // them to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchStudent();
                    return true;
                }
                return false;
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though the search box can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4 is handled here; every other code goes to the superclass.
        if (requestCode == 4) { // Callback for call permission.

            Snackbar snackbar;

            // On grant, the call is placed once the confirmation snackbar appears. It uses
            // selectedStudent's full phone value through AppUtils.callNumber, not callStudent's
            // first-number rule.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                snackbar = Snackbar.make(mRecyclerView, "Permission granted.", Snackbar.LENGTH_SHORT);

                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar sb) {
                        super.onShown(sb);
                        AppUtils.callNumber(SearchStudentActivity.this, selectedStudent.getPhone());
                    }
                });


            } else {
                // On denial, only a longer message is shown and no call is made.
                snackbar = Snackbar.make(mRecyclerView, "Permissions not granted. ", Snackbar.LENGTH_LONG);

                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                });
            }

            snackbar.show();

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
