/*
 * Shows the teachers listed as free on a chosen weekday. onCreate preselects today's position in
 * the R.array.Days_array spinner, stores position + 1 in selectedDay and requests that day; each
 * later spinner change updates selectedDay and requests again. loadFreeTeachers posts the database
 * connection and day number to getFreeTeachers. When the reply still matches selectedDay, it
 * parses FreeTeachersInfo into FreeTeacher objects for the adapter or shows the no-record layout.
 * The LoadingDialog is dismissed by the reply for the current day, by any failure and on destroy.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.base.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.FreeTeacherAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.model.FreeTeacher;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import core.network.NetworkUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeTeachersActivity extends BaseActivity {

    @BindView(R.id.spinDays)
    Spinner mSpnDays;

    @BindView(R.id.recyclerFreeTeachers)
    RecyclerView mRecyclerTeachers;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    private FreeTeacherAdapter teacherAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Day number sent as Id: spinner position + 1, so the first entry of Days_array is 1. It stays
     * 0 if today's name is not found in the array.
     */
    private int selectedDay = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_free_teachers;
    }

    /**
     * Get current day of the week
     */
    public String getCurrentDayName() {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    }

    /**
     * Load free teachers from server
     */
    public void loadFreeTeachers(int dayId) {
        if (!NetworkUtils.isOnline(FreeTeachersActivity.this)) {
            Toast.makeText(FreeTeachersActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();
        // The old list is cleared before the request, so it stays empty until a reply for the
        // selected day fills it.
        teacherAdapter.clearItems();
        teacherAdapter.notifyDataSetChanged();

        JsonObject jObject = new JsonObject();
        jObject.addProperty("DbCon", AppPreferences.getDbConnection(FreeTeachersActivity.this));
        jObject.addProperty("Id", dayId);

        ApiClient.getInstance(FreeTeachersActivity.this).getApiService().getFreeTeachers(AppUtils.getAuthToken(FreeTeachersActivity.this), jObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An answer for a day no longer picked is dropped; the request for the picked day
                // fills the list and dismisses the dialog.
                if (dayId != selectedDay)
                    return;
                if (response.isSuccessful() && response.body() != null) {

                    // A Status other than "Success" (case ignored) changes neither the list nor
                    // the no-record view; only the dialog is dismissed.
                    String status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {
                        JsonArray allTeacherArr = response.body().get("FreeTeachersInfo").getAsJsonArray();
                        if (allTeacherArr != null && allTeacherArr.size() > 0) {
                            ArrayList<FreeTeacher> teacherList = new ArrayList<>();
                            // The parser is lenient and reads primitive boolean fields through
                            // BooleanTypeAdapter.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            for (int i = 0; i < allTeacherArr.size(); i++) {
                                FreeTeacher freeTeacher = gson.fromJson(response.body().get("FreeTeachersInfo").getAsJsonArray().get(i).getAsJsonObject(),
                                        FreeTeacher.class);
                                teacherList.add(freeTeacher);
                            }
                            teacherAdapter.addItems(teacherList);
                            mLayoutNoRecord.setVisibility(View.GONE);
                            mRecyclerTeachers.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutNoRecord.setVisibility(View.VISIBLE);
                            mRecyclerTeachers.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An unsuccessful HTTP reply shows its status message as a toast.
                    Toast.makeText(FreeTeachersActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss(FreeTeachersActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(FreeTeachersActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(FreeTeachersActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(FreeTeachersActivity.this, "Please wait...");

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Free Teachers");
        }

        mRecyclerTeachers.setHasFixedSize(true);

        // Preselection runs before the listener is attached and sets selectedDay to position + 1.
        // For example, today fourth in the array gives position 3 and selectedDay 4, so a later
        // report of that same position sends no second request.
        String[] daysOfWeek = getResources().getStringArray(R.array.Days_array);
        for (int i = 0; i < daysOfWeek.length; i++) {
            String day = daysOfWeek[i];
            if (day.equalsIgnoreCase(getCurrentDayName())) {
                mSpnDays.setSelection(i);
                selectedDay = i + 1;
                break;
            }
        }

        mSpnDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reselecting the current day is ignored; a different position loads that day.
                if (selectedDay != i + 1) {
                    selectedDay = i + 1;
                    loadFreeTeachers(selectedDay);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // setup adapter
        teacherAdapter = new FreeTeacherAdapter(new FreeTeacherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, FreeTeacher teacher) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        mRecyclerTeachers.setLayoutManager(layoutManager);
        mRecyclerTeachers.setAdapter(teacherAdapter);
        // The initial load runs after the adapter exists, because loadFreeTeachers clears the
        // adapter first.
        loadFreeTeachers(selectedDay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity while a request is still
        // pending.
        if (loadingDialog != null) {
            loadingDialog.dismiss(FreeTeachersActivity.this);
        }
    }

}
