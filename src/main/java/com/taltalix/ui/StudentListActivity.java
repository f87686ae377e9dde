/*
 * Loads one list from the server, shows it as tickable rows and hands back the ticked ids.
 * onCreate reads the mode and the incoming ids. load sends the request for that mode. show fills
 * the parallel ids and names lists and ticks rows, and done reads the ticked positions back
 * through ids. Mode checks ignore case, and any other mode, including a missing one, picks the
 * students list.
 */
package com.taltalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.R;
import com.taltalix.api.ApiClient;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the recipients of a notice: the students of a class, the teachers or the classes, by the
 * {@code extra_activity_from} mode it is started with. The ids passed in {@code STUDENT_LIST} come
 * ticked. "Done" stores the picked ids, comma-separated, as the selection in preferences and
 * returns them in {@code STUDENT_LIST}.
 */
public class StudentListActivity extends BaseActivity {

    public static final String STUDENT_LIST = "taltalix.intent.extra.STUDENT_LIST";
    static final String MODE_TEACHER = "teacher";
    static final String MODE_CLASS = "Class Coordinator";

    ListView listView;
    private TextView txtEmpty;
    private LoadingDialog progressDialog;
    /**
     * Row i of the list shows names[i] and stands for ids[i]; show fills both in step, and done
     * depends on that pairing.
     */
    private final ArrayList<String> ids = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private List<String> preselected;
    private String mode;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasToolbar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        listView = findViewById(R.id.listStudents);
        txtEmpty = findViewById(R.id.txtEmpty);
        findViewById(R.id.btnDone).setOnClickListener(v -> done());
        progressDialog = new LoadingDialog(this, "Please wait...");
        mode = getIntent().getStringExtra("extra_activity_from");
        String selected = getIntent().getStringExtra(STUDENT_LIST);
        // Ids are matched as exact strings: "12,15" gives "12" and "15", and an empty or missing
        // extra gives none. split(",") keeps spaces, so " 15" would not match "15".
        preselected = Arrays.asList(TextUtils.isEmpty(selected) ? new String[0] : selected.split(","));
        load();
    }

    private void load() {
        // When offline, nothing is requested and no dialog is shown, so the list stays unfilled.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("DbCon", AppPreferences.getDbConnection(this));
        String token = AppUtils.getAuthToken(this);
        Call<JsonObject> call;
        if (MODE_CLASS.equalsIgnoreCase(mode)) {
            // Class mode sends -1 for both Id and CategoryId; teacher mode sends only the
            // connection.
            request.addProperty("Id", -1);
            request.addProperty("CategoryId", -1);
            call = ApiClient.getInstance(this).getApiService().getClassList(token, request);
        } else if (MODE_TEACHER.equalsIgnoreCase(mode)) {
            call = ApiClient.getInstance(this).getApiService().getTeachers(token, request);
        } else {
            int classId = getIntent().getIntExtra("taltalix.intent.extra.CLASS_ID", 0);
            // A class id of 0 or less, including a missing extra, is sent as -1. For example,
            // CLASS_ID 7 sends 7, and no extra sends -1.
            request.addProperty("ClassId", classId > 0 ? classId : -1);
            request.addProperty("SortBy", "Name");
            request.addProperty("SubjectId", -1);
            call = ApiClient.getInstance(this).getApiService().getStudentList(token, request);
        }
        progressDialog.show();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed first on every path, whether the call succeeded or not.
                progressDialog.dismiss(StudentListActivity.this);
                JsonObject body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Toast.makeText(StudentListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                } else if (!"Success".equalsIgnoreCase(text(body, "Status"))) {
                    Toast.makeText(StudentListActivity.this, text(body, "Message"), Toast.LENGTH_SHORT).show();
                } else {
                    show(body);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss(StudentListActivity.this);
                Toast.makeText(StudentListActivity.this, R.string.not_responding, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void show(JsonObject body) {
        boolean classes = MODE_CLASS.equalsIgnoreCase(mode);
        // Each mode reads its own array and id field: Classes with ClassId, Teachers with Id, or
        // Students with StudentId.
        String key = classes ? "Classes" : MODE_TEACHER.equalsIgnoreCase(mode) ? "Teachers" : "Students";
        String idKey = classes ? "ClassId" : MODE_TEACHER.equalsIgnoreCase(mode) ? "Id" : "StudentId";
        ids.clear();
        names.clear();
        // A missing or non-array key leaves both lists empty, which shows the empty text.
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray(key)) {
                JsonObject row = element.getAsJsonObject();
                ids.add(text(row, idKey));
                // A class row joins Name and Section and trims the result: Name "5" with no
                // Section gives "5".
                names.add(classes ? (text(row, "Name") + " " + text(row, "Section")).trim() : text(row, "Name"));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < ids.size(); i++) {
            // Only rows whose id is among the preselected ones are ticked.
            listView.setItemChecked(i, preselected.contains(ids.get(i)));
        }
        txtEmpty.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void done() {
        ArrayList<String> picked = new ArrayList<>();
        // getCheckedItemPositions can return null, in which case nothing counts as picked.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(ids.get(i));
            }
        }
        // Example: with rows whose ids are 3, 8 and 11 and the first and last ticked, this stores
        // "3,11" and returns ["3","11"]; with none ticked it stores "". The result is a string
        // list, not the comma string the screen takes in.
        AppPreferences.setSelectedStudent(this, TextUtils.join(",", picked));
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(STUDENT_LIST, picked));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow sets no result, so the caller gets RESULT_CANCELED and the
            // stored selection stays as it was.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Missing keys and JSON nulls read as "". Numbers come back as their text, so 42 becomes "42"
     * and can be compared with the preselected strings.
     */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
