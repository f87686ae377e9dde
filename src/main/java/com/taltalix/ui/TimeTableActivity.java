/*
 * Shows one teacher's timetable for a single day. On creation it fetches every timetable entry for
 * the teacher from the server and keeps them in timeTableList, then shows only the entries whose
 * day matches the selected date. The date can come from a date picker or from a horizontal strip
 * showing the seven days of the selected week. Both paths set mTxtDate and isToday, then call
 * loadWeekDays, which refilters the rows through filterByDay and rebuilds the strip. Tapping an
 * entry's menu opens TeacherTimetableDialog, whose option codes become intents to other screens
 * carrying the entry's ids, the date text and the shared isToday flag.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.StudentListFragment;
import com.taltalix.R;
import com.taltalix.adapter.AdapterHorizontalList;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.TimetableAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.dialog.TeacherTimetableDialog;
import com.taltalix.model.ListItem;
import com.taltalix.model.TimetableEntry;
import com.taltalix.model.WeekDay;
import com.taltalix.ui.widget.AddOptionsDialog;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.LoadingDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, which supplies the layout through getLayoutResId and provides the
 * hasToolbar and getToolbar calls used in onCreate.
 */
public class TimeTableActivity extends BaseActivity
{


    @BindView (R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView (R.id.mTxtDate)
    TextView mTxtDate;

    @BindView (R.id.mTxtEmpty)
    TextView mTxtEmpty;

    /**
     * Teacher whose timetable is shown, read from the TEACHER_ID extra. It stays 0 when the
     * activity starts without extras, and Bundle.getInt also gives 0 when the key is absent. The
     * request sends it only for user types 1, 9 and 10, but the Work, Notice and card options pass
     * it regardless of user type.
     */
    int teacherId;

    @BindView (R.id.mRecyclerViewTime)
    RecyclerView mRecyclerViewTime;

    /**
     * Created in onCreate and shown only while the timetable request runs; the callbacks and
     * onDestroy dismiss it.
     */
    private LoadingDialog progressDialog;

    /**
     * Row adapter for the vertical list; filterByDay clears and refills it each time a day is
     * shown.
     */
    private TimetableAdapter adapter;

    /**
     * Entries for every day of the fetched timetable. It is null until the first successful
     * response, which is why filterByDay checks it before reading, and each successful load
     * replaces it with a new list.
     */
    private ArrayList<TimetableEntry> timeTableList;
    /**
     * Today's date text, set once in onCreate. Each comparison against it is followed by a Date
     * comparison that overwrites the result.
     */
    String todayString;
    /**
     * Once a date is picked or tapped, this is true for today or any earlier date and false only
     * for future dates. It is sent as the DATE extra, and the Attendance branches force it to true
     * for user type 1.
     */
    boolean isToday = false;
    /**
     * Holds the last date chosen in the picker, so the next picker opens on it; it starts at the
     * current moment.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Midnight of the date shown when the activity opens. The first loadWeekDays call after the
     * fetch uses it as the week's base date.
     */
    private Date selectedDate;
    /**
     * Today at midnight, built by formatting the current date and parsing it back. This way,
     * comparing it with other dates parsed from "MMM dd, yyyy" compares whole days only.
     */
    Date todayDate = null;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_timetable;
    }


    @SuppressLint ("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields, which are null until this runs, so it must come before any
        // view access below.
        ButterKnife.bind(this);

        if (hasToolbar())
        {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        // The day list gets its vertical layout manager further down; the week strip is
        // horizontal.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerViewTime.setHasFixedSize(true);
        mRecyclerViewTime.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Handles clicks on buttons inside a timetable row, keyed by the clicked view's id, with
        // the row's entry and an int code.
        adapter = new TimetableAdapter(new TimetableAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View v, final TimetableEntry timetableEntry, final int pos)
            {
                // The intents built here are not started; only the menu button opens the options dialog.
                Intent intent;
                Bundle bundle = new Bundle();
                switch (v.getId())
                {
                    case R.id.btn_attendance:
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        // For user type 1 this writes the shared isToday field, not a local. It
                        // stays true for later option bundles until another date is picked or
                        // tapped.
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1){
                            isToday=true;
                        }
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        // extra_activity_from is false for user type 1 and true for every other
                        // user type.
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1)
                            bundle.putBoolean("extra_activity_from",false);
                        else
                            bundle.putBoolean("extra_activity_from",true);
                        bundle.putString("taltalix.intent.extra.CALL_FROM", "Dashboard");
                        return;

                    case R.id.btn_syllabus:
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putInt("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                        break;

                    case R.id.btn_homework:
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        break;

                    case R.id.btn_notice:
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("taltalix.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                        break;

                    // Here pos is treated as an option code: 1 targets SyllabusCoveredNextScreen,
                    // 2 NoticeTabActivity, 3 DiaryActivity, 5 and 7 StudentWarningCardListActivity
                    // with card types W and A, and 6 PerformanceTabActivity. Any other value
                    // returns at once.
                    case R.id.img_dot:
                        switch (pos)
                        {
                            case 1:
                                intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putInt("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                                bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                                break;

                            case 2:
                                intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                                bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                bundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                                bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                                bundle.putString("taltalix.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                                bundle.putBoolean(AppUtils.EXTRA_NOTICE_ENABLED, timetableEntry.isNoticeEnabled());
                                bundle.putString("extra_activity_from", "AdminTeacher");
                                bundle.putString("extra_activity_from", "AdminTeacherNotice");

                                break;

                            case 3:
                                intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                                bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                bundle.putInt("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                                bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                return;
                            case 5:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("taltalix.intent.extra.card_type", "W");
                                intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                                return;

                            case 6:
                                // Uses its own bundle and intent rather than the shared ones, and
                                // returns right after filling them.
                                Bundle performanceBundle = new Bundle();
                                Intent performanceIntent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                                performanceBundle.putString("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectName());
                                performanceBundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                performanceBundle.putString("taltalix.intent.extra.CLASS_ID", String.valueOf(timetableEntry.getClassId()));
                                performanceBundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                                performanceBundle.putString("extra_activity_from", "teacherPerformance");
                                return;

                            case 7:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("taltalix.intent.extra.card_type", "A");
                                intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                                return;

                            default:
                                return;
                        }
                        break;

                    case R.id.img_menu:
                        showTeacherDialog(timetableEntry);
                        return;

                    default:
                        return;
                }
                // Reached only from the syllabus, homework and notice branches and from img_dot
                // codes 1 and 2. The inner break plus the break after the inner switch lead here,
                // while every other branch returns first.
                bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
            }
        });

        // Without extras, teacherId stays 0 and no title is set here. With extras, the title is
        // "Time Table - " followed by the name extra when that key is present, and plain "Time
        // Table" otherwise.
        if (getIntent().getExtras() != null)
        {
            teacherId = getIntent().getExtras().getInt("taltalix.intent.extra.TEACHER_ID");
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.name"))
                getSupportActionBar().setTitle("Time Table - " + getIntent().getExtras().getString("taltalix.intent.extra.name"));
            else
                getSupportActionBar().setTitle("Time Table");
        }


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(adapter);
        // The screen opens on today. The date text, todayString and todayDate all come from the
        // same "MMM dd, yyyy" pattern, so the text and Date comparisons line up.
        mTxtDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        todayString=DateUtils.getCurrentDate("MMM dd, yyyy");
        todayDate=DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy"));
        // Both lines compare the current date with values just made from it, so isToday starts
        // true unless the day changes between calls. The second assignment replaces the first.
        isToday=todayString.equalsIgnoreCase(mTxtDate.getText().toString());
        isToday=todayDate.equals( DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy")));
        selectedDate=DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString());

        // The loading dialog is shown only when a request is sent. Offline, nothing is loaded,
        // both lists stay empty and only a toast appears.
        progressDialog = new LoadingDialog(this, "Please wait...");
        if (NetworkUtils.isOnline(this))
        {
            progressDialog.show();
            loadTimeTable();
        }
        else
        {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are inflated here; returning true still lets the options menu show whatever the
        // superclass added.
        super.onCreateOptionsMenu(menu);
        return true;

    }

    @Override
    protected void onDestroy()
    {
        // Closes the loading dialog together with the activity, so it does not outlive it while a
        // request is still running.
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item id 1 opens AddOptionsDialog with Attendance and Work entries, and the home arrow
        // finishes the activity. The superclass result is returned in every case.
        int id = item.getItemId();

        switch (id)
        {
            case 1:
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                ArrayList<ListItem> items = new ArrayList<>();
                items.add(new ListItem(R.drawable.attendance, "Attendance", "#FA8072"));
                items.add(new ListItem(R.drawable.homework, "Work", "#aa6eab"));

                AddOptionsDialog dialog = new AddOptionsDialog(this, items);
                dialog.show(fm, "");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one request with the DB connection and a teacher id. Retrofit's enqueue runs it
     * asynchronously and delivers both callbacks later on the main thread, which is why they can
     * touch views and the loading dialog.
     */
    private void loadTimeTable()
    {
        JsonObject object=new JsonObject();
        object.addProperty("DbCon", AppPreferences.getDbConnection(this));
        // User types 1, 9 and 10 view the teacher passed in the intent. Any other user type always
        // loads its own id from preferences.
        if (AppPreferences.getUserTypeId(this) == 1 || AppPreferences.getUserTypeId(this) == 9 || AppPreferences.getUserTypeId(this) == 10)
            object.addProperty("TeacherId", teacherId);
        else
            object.addProperty("TeacherId", AppPreferences.getId(this));

        ApiClient.getInstance(this).getApiService().getTimeTable(AppUtils.getAuthToken(this), object).enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                // Success requires an HTTP 2xx with a body and a Status of "Success" in any letter
                // case. Otherwise the server's Message or the HTTP message is toasted, and every
                // path ends by dismissing the loading dialog.
                if (response.isSuccessful() && response.body() != null)
                {
                    String status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success"))
                    {
                        // A JSON null TimeTableData leaves the previous list, rows and strip
                        // unchanged, with no message.
                        if (!response.body().get("TimeTableData").isJsonNull())
                        {
                            JsonArray jsonArray = response.body().getAsJsonArray("TimeTableData");
                            TimetableEntry timeTableResponse;
                            // Lenient parsing plus BooleanTypeAdapter for primitive boolean fields
                            // is applied while each array element is mapped onto TimetableEntry in
                            // turn.
                            GsonBuilder gsonBuilder = new GsonBuilder();

                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            timeTableList = new ArrayList<>();
                            // Only a non-empty array builds the week strip and the day rows. An
                            // empty array just shows the empty text and leaves the strip without
                            // an adapter.
                            if (jsonArray.size() > 0)
                            {
                                for (int i = 0; i < jsonArray.size(); i++)
                                {
                                    timeTableResponse = gson.fromJson(jsonArray.get(i).getAsJsonObject(), TimetableEntry.class);
                                    timeTableList.add(timeTableResponse);
                                }
                                // Runs only after the whole list is parsed, using the date the
                                // activity opened on as the base date.
                                loadWeekDays(TimeTableActivity.this,selectedDate);
                            }else{
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                        Toast.makeText(TimeTableActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(TimeTableActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(TimeTableActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                // Network and conversion failures arrive here. The toast is the only feedback, and
                // no retry is made.
                Toast.makeText(TimeTableActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(TimeTableActivity.this);
            }
        });

    }

    /**
     * Opens the options dialog for one entry, built from that entry's own option list. The chosen
     * code picks the target screen, and extras go either into a bundle merged at the end or
     * straight onto the intent. Code 9, or any code not listed, leaves intent null, so nothing
     * starts.
     */
    private void showTeacherDialog(final TimetableEntry timetableEntry)
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        TeacherTimetableDialog dialog = new TeacherTimetableDialog(this, timetableEntry.getOptions(), new TeacherTimetableDialog.TimetableOptionListener()
        {
            @Override
            public void onOptionSelected(int code)
            {
                Intent intent = null;
                Bundle bundle = new Bundle();
                switch (code)
                {
                    case 1: // Attendance
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        // Writes the shared field, so after this choice the later Work, Notice and
                        // Syllabus bundles also carry true.
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1){
                            isToday=true;
                        }
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1)
                            bundle.putBoolean("extra_activity_from",false);
                        else
                            bundle.putBoolean("extra_activity_from",true);
                        bundle.putString("taltalix.intent.extra.CALL_FROM", "Dashboard");
                        break;
                    case 2: // Work
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        // SUBID is put as an int here, while Attendance and Notice put it as a
                        // string. TEACHER_ID is this activity's teacherId as a string.
                        bundle.putInt("taltalix.intent.extra.SUBID", timetableEntry.getSubjectId());
                        bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        break;
                    case 3: // Notice
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        bundle.putString("taltalix.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("taltalix.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                        bundle.putBoolean(AppUtils.EXTRA_NOTICE_ENABLED, timetableEntry.isNoticeEnabled());
                        // Both puts use the same key, so the second replaces the first and the
                        // extra holds AdminTeacherNotice.
                        bundle.putString("extra_activity_from", "AdminTeacher");
                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        break;

                    case 4: // Syllabus Covered
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        // TEACHER_ID here is the entry's own teacher id as an int, not the
                        // activity's teacherId.
                        bundle.putInt("taltalix.intent.extra.TEACHER_ID", timetableEntry.getTeacherId());
                        bundle.putInt("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                        bundle.putBoolean("taltalix.intent.extra.DATE", isToday);
                        break;
                    case 5: // Diary
                        intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                        bundle.putInt("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        break;
                    case 6: // Warning Card list here
                        // Warning and Appreciation cards open the same screen and differ only in
                        // card_type. Their extras go directly on the intent, so the bundle merged
                        // below is empty. is_admin is true only for user type 1.
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("taltalix.intent.extra.SUBID", timetableEntry.getSubjectId());
                        intent.putExtra("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1)
                            intent.putExtra("taltalix.intent.extra.is_admin",true) ;
                        else
                            intent.putExtra("taltalix.intent.extra.is_admin", false);
                        break;
                    case 7: // Appreciation Card list here
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("taltalix.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("taltalix.intent.extra.SUBID", timetableEntry.getSubjectId());
                        intent.putExtra("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                        if(AppPreferences.getUserTypeId(TimeTableActivity.this)==1)
                            intent.putExtra("taltalix.intent.extra.is_admin",true) ;
                        else
                            intent.putExtra("taltalix.intent.extra.is_admin", false);
                        break;

                    case 8:
                            // For this screen, CLASS_ID and SUBID are strings, and SUBJECT carries
                            // the subject name rather than its id.
                            intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                            bundle.putString("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectName());
                            bundle.putString("taltalix.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                            bundle.putString("taltalix.intent.extra.CLASS_ID", String.valueOf(timetableEntry.getClassId()));
                            bundle.putString("taltalix.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                            bundle.putString("extra_activity_from", "teacherPerformance");

                        break;
                    case 10: // Student Report
                        // Opens StudentListFragment inside FragmentHolderActivity, selected by its
                        // TAG in frag_tag; CALL_FROM is "Report" rather than "Dashboard".
                        intent = new Intent(TimeTableActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", StudentListFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        intent.putExtra("taltalix.intent.extra.SUBID", timetableEntry.getSubjectId());
                        intent.putExtra("taltalix.intent.extra.SUBJECT", timetableEntry.getSubjectName());
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Report");
                        break;

                }
                // putExtras copies the bundle's keys into the intent's extras. Keys already put on
                // the intent stay unless the bundle holds the same key.
                if (intent != null)
                    startActivity(intent.putExtras(bundle));
            }
        });
        dialog.show(fm, "");
    }


    /**
     * Shows the entries whose day matches the given day text, sorted, and toggles the empty text.
     * The adapter is cleared first, so a day with no match, or a list that has not loaded, ends
     * with no rows.
     */
    private void filterByDay(String day)
    {
        ArrayList<TimetableEntry> dayEntries = new ArrayList<TimetableEntry>();
        if (adapter != null)
        {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (timeTableList != null && timeTableList.size()>0)
        {
            for (int i = 0; i < timeTableList.size(); i++)
            {
                String entryDay;
                entryDay = timeTableList.get(i).getDay();
                Log.e("TimetableActivity", entryDay.substring(0, Math.min(entryDay.length(), 3)) + "");
                // Takes up to the first three letters of each entry's day and checks whether the
                // given text contains them. For example, an entry day of "Monday" gives "Mon",
                // which matches "Mon" from formatting a date with EEE. The device locale that
                // formats EEE must therefore spell days the way the server does.
                if (day.contains(entryDay.substring(0, Math.min(entryDay.length(), 3))))
                {
                    dayEntries.add(timeTableList.get(i));
                }
            }

            // Orders entries by getPeriod's natural order when both have a start time; a pair
            // missing either start time compares as equal. Collections.sort is stable, so such
            // pairs keep their server order.
            Collections.sort(dayEntries, new Comparator<TimetableEntry>() {
                        @Override
                        public int compare(TimetableEntry lhs, TimetableEntry rhs) {
                            if (lhs.getStartTime()!=null && rhs.getStartTime()!=null){
                                return lhs.getPeriod().compareTo(rhs.getPeriod()); }
                            return 0;
                        }
                    }
            );

            adapter.addAll(dayEntries);
            adapter.notifyDataSetChanged();
            mTxtEmpty.setVisibility(View.GONE);
        }
        // Checked outside the block above so that an unloaded or empty list also shows the empty
        // text.
        if (dayEntries.size() == 0)
            mTxtEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any open dialog tagged date_dialog with a new picker seeded from calendar. A chosen
     * date is accepted only when AppUtils.isDateInSession allows it. In that case the date text,
     * isToday and the week strip are updated; otherwise a toast appears and they stay as they
     * were.
     */
    private void showDatePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("date_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adds the transaction to the back stack, so Back pops it and removes the dialog.
        ft.addToBackStack(null);

        DatePickerDialog dateDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Date pickedDate;
                        Calendar pickedCalendar = Calendar.getInstance();
                        pickedCalendar.set(Calendar.YEAR, year);
                        pickedCalendar.set(Calendar.MONTH, monthOfYear);
                        pickedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The shared calendar is updated before the session check, so the next
                        // picker opens even on a rejected date.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Formatting then parsing drops the time of day: a picked day becomes that
                        // day at midnight, matching how todayDate was built.
                        String date_str = DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis());
                        pickedDate = DateUtils.parseDate("MMM dd, yyyy", date_str);
                        if (AppUtils.isDateInSession(pickedDate, TimeTableActivity.this)) {
                            mTxtDate.setText(date_str);
                            isToday=todayString.equalsIgnoreCase(mTxtDate.getText().toString());
                            // This overwrites the text comparison above. Picking yesterday gives
                            // true because todayDate is after it; picking tomorrow gives false.
                            isToday=todayDate.equals( DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()))||todayDate.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));
                            loadWeekDays(TimeTableActivity.this, pickedDate);
                        } else {
                            Toast.makeText(TimeTableActivity.this, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show(ft, "date_dialog");
        AppUtils.setupDatePicker(TimeTableActivity.this, dateDialog);
    }
    /**
     * Builds the seven-day strip for the week containing baseDate, filters the rows to baseDate's
     * weekday, and installs a new strip adapter. Tapping a day sets the date text and isToday,
     * highlights the tapped cell and filters to that day. It then calls this method again with the
     * tapped date, so the strip is rebuilt and the rows filtered once more.
     */
    public void loadWeekDays(Context context, Date baseDate)
    {
        List<WeekDay> list = new ArrayList<>();
        for (int i = 0; i <= 6; i++)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(baseDate);
            // Moving to the locale's first weekday and adding i days walks through the same week.
            // For example, with Sunday as the first day, a Wednesday base gives Sunday through
            // Saturday for i from 0 to 6.
            c.set(c.DAY_OF_WEEK, c.getFirstDayOfWeek());
            c.add(c.DAY_OF_YEAR, i);

            Date dayDate = c.getTime();
            // Each item gets its short weekday as the title and its own day of month as the second
            // field. The third field is baseDate's day of month for every item.
            String title = (String) DateFormat.format("EEE", dayDate);
            String day = (String) DateFormat.format("dd", dayDate);
            String date = (String) DateFormat.format("dd", baseDate);
            list.add(new WeekDay(title, day, date, c.getTimeInMillis()));
        }
        // EEE of baseDate selects the rows, in the same short form used for the item titles.
        filterByDay(DateUtils.formatDate("EEE", baseDate.getTime()));
        AdapterHorizontalList adapter = new AdapterHorizontalList(context, mRecyclerViewTime, new AdapterHorizontalList.DayClickListener() {
            @Override
            public void onDayClick(View v, WeekDay item, int position) {
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", item.timeInMillis));
                isToday=todayString.equalsIgnoreCase(mTxtDate.getText().toString());
                // Same rule as in the picker: true for today or any earlier tapped day, false for
                // a later one.
                isToday=todayDate.equals( DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()))||todayDate.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));
                TextView textViewDate = (TextView) v.findViewById(R.id.txtDate);
                // Recolors the tapped cell straight away; the recursive call below then installs a
                // new adapter on the same strip.
                textViewDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
                textViewDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
                filterByDay(item.dayName);
                // Passes the application context as the new strip's context, unlike the activity
                // context passed on the first call.
                loadWeekDays(getApplicationContext(), new Date(item.timeInMillis));
            }
        });
        adapter.setItems(list);
        mRecyclerViewTime.setAdapter(adapter);

    }
}
