/*
 * Shows a grid of classes and opens a different screen for the tapped class, chosen by the caller
 * tag passed in the extra_activity_from extra. onCreate reads that tag, sets up the recycler view
 * and loads classes through either the teacher endpoint or the general one. The same choice is
 * made again when a category is picked from the floating button's dialog. Each load posts the
 * database connection, an id and the selected category. On success it replaces both the category
 * list, which always starts with an "All" entry of id -1, and the class list, and it shows or
 * hides the empty label.
 */
package com.taltalix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltalix.Fragment.NewNoticeFragmentCoordinator;
import com.taltalix.R;
import com.taltalix.adapter.BooleanTypeAdapter;
import com.taltalix.adapter.ClassListAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.dialog.SelectionDialog;
import com.taltalix.model.ClassCategory;
import com.taltalix.model.ClassModel;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassListActivity extends BaseActivity
{
    /**
     * Fields marked BindView are filled by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;

    @BindView(R.id.headerbar)
    LinearLayout mLayout;

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    /**
     * Uses the framework empty id; it is shown when a load returns no classes and hidden when it
     * returns some.
     */
    @BindView(android.R.id.empty)
    TextView mTxtEmpty;


    private ClassListAdapter adapter;
    private LoadingDialog progressDialog;
    /**
     * Replaced with a new list by each successful load and handed to the adapter.
     */
    private ArrayList<ClassModel> classes;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Caller tag, compared case-insensitively both to pick the loader and to choose the screen a
     * tapped class opens.
     */
    String activityFrom;

    /**
     * Filled by each successful load with an "All" entry of id -1 followed by the server's
     * categories, then handed to the selection dialog.
     */
    private ArrayList<ClassCategory> categories;
    /**
     * Sent as CategoryId with every load; -1 matches the "All" entry, so the first load is
     * unfiltered. The dialog updates it before each reload.
     */
    private int selectedCategoryId = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_class_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before the toolbar and view code below, which read the bound fields.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null)
        {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this,R.drawable.ic_up));
        }

        // The caller tag is read only from this extra; the loader choice below and the click
        // handler both compare against it.
        if(getIntent().getExtras() != null) {
            activityFrom = getIntent().getExtras().getString("extra_activity_from");
        }

        fab.setVisibility(View.VISIBLE);

        getSupportActionBar().setTitle(AppUtils.formatTitle("Classes"));

        mLayout.setVisibility(View.VISIBLE);

        setupRecyclerView();

        // Created before the first load because both loaders call show on it.
        progressDialog = new LoadingDialog(ClassListActivity.this,"Please wait...");

        // Teacher screens load the teacher's own classes, all others the full class list
        if (activityFrom.equalsIgnoreCase("teacher") || activityFrom.equalsIgnoreCase("teacherDownload")
                || activityFrom.equalsIgnoreCase("teacherDiary") || activityFrom.equalsIgnoreCase("teacherPerformance")
                || activityFrom.equalsIgnoreCase("Study Videos") || activityFrom.equalsIgnoreCase("Study Links")
                || activityFrom.equalsIgnoreCase("Online Schedule")) {
            loadTeacherClasses();
        } else {
            loadClasses();
        }


    }

    /**
     * Builds the adapter, whose click handler maps activityFrom to a target screen and its extras,
     * then lays the items out in a grid.
     */
    private void setupRecyclerView()
    {
        mRecyclerView.setHasFixedSize(true);

        adapter = new ClassListAdapter(new ClassListAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, ClassModel classModel, int position)
            {
                // Every branch puts CLASS_ID; the others add the class name, the teacher-class id
                // or a caller tag, depending on the target screen.
                Bundle bundle = new Bundle();
                Intent intent;

                if (activityFrom.equalsIgnoreCase("TestAdmin"))
                {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    // Joins name and section with a hyphen when the section is non-empty, so name
                    // "5" with section "A" gives "5-A"; an empty or null section leaves just the
                    // name.
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "TestAdmin");

                    intent = new Intent(ClassListActivity.this, PerformanceTabActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("teacher"))
                {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putBoolean("taltalix.intent.extra.DATE", true);
                    // Besides the ids, passes a DATE flag of true and the notice coordinator's
                    // fragment tag.
                    bundle.putString("taltalix.intent.extra.frag_tag", NewNoticeFragmentCoordinator.TAG);
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", classModel.getTeacherClassId());
                    intent = new Intent(ClassListActivity.this, FragmentHolderActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("fromAdminForDownload"))
                {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());

                    intent = new Intent(ClassListActivity.this, DownloadsActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("teacherDiary"))
                {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    // The diary and teacher download branches pass the bare name without the
                    // section.
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", classModel.getName());
                    bundle.putInt("taltalix.intent.extra.TEACHER_CLASS_ID", classModel.getTeacherClassId());

                    intent = new Intent(ClassListActivity.this, DiaryActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("teacherDownload"))
                {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", classModel.getName());

                    intent = new Intent(ClassListActivity.this, DownloadsActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("teacherPerformance")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "teacherPerformance");
                    intent = new Intent(ClassListActivity.this, PerformanceTabActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("Study Videos")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    // Study Videos and AdminVideos both open VideoSubjectActivity with the tag
                    // "Videos", and the Links pair does the same with "Links", so that screen gets
                    // the same tag from either caller.
                    bundle.putString("extra_activity_from", "Videos");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("Study Links")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "Links");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("AdminLinks")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "Links");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("AdminVideos")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "Videos");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);
                }
                else if (activityFrom.equalsIgnoreCase("Online Schedule")) {
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());
                    bundle.putString("extra_activity_from", "Online Schedule");
                    intent = new Intent(ClassListActivity.this, VideoSubjectActivity.class);
                }
                else
                {
                    // Any tag not matched above falls through to the all-teacher time table
                    // screen.
                    bundle.putInt("taltalix.intent.extra.CLASS_ID", classModel.getClassId());
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", !TextUtils.isEmpty(classModel.getSection()) ? classModel.getName() + "-" + classModel.getSection() : classModel.getName());

                    intent = new Intent(ClassListActivity.this, AllTeacherTimeTableActivity.class);
                }
                // The bundle's entries are copied into the intent as extras before the screen
                // starts.
                startActivity(intent.putExtras(bundle));
            }
        });

        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Only the floating button is wired here; it opens the category picker.
     */
    @OnClick(R.id.fab)
    public void OnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fab:{

                FragmentManager fm = getSupportFragmentManager();

                // Before the first load returns, categories is null, so an empty list is passed
                // and the dialog has no categories to offer.
                if (categories == null)
                    categories = new ArrayList<>();

                // The dialog receives the current selectedCategoryId along with the category list.
                SelectionDialog optionsDialog = new SelectionDialog(this, categories, selectedCategoryId,"Student",new SelectionDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(int categoryId) {
                        // Stored first because both loaders send selectedCategoryId as CategoryId.
                        selectedCategoryId = categoryId;

                        // Clears the adapter's selection before the list is replaced by the
                        // reload.
                        adapter.clearSelection();

                        // Repeats the caller test from onCreate so that the reload uses the same
                        // endpoint as the first load.
                        if (activityFrom.equalsIgnoreCase("teacher") || activityFrom.equalsIgnoreCase("teacherDownload")
                                || activityFrom.equalsIgnoreCase("teacherDiary") || activityFrom.equalsIgnoreCase("teacherPerformance")
                                || activityFrom.equalsIgnoreCase("Study Videos") || activityFrom.equalsIgnoreCase("Study Links")
                                || activityFrom.equalsIgnoreCase("Online Schedule")) {
                            loadTeacherClasses();
                        } else {
                            loadClasses();
                        }
                    }
                });
                // Shown through the support fragment manager with an empty tag.
                optionsDialog.show(fm, "");

                break;
            }

        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Nothing is inflated; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog so it does not outlive the activity while a request is
        // pending.
        if (progressDialog != null)
            progressDialog.dismiss(ClassListActivity.this);

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow set in onCreate closes this screen.
            case android.R.id.home:
            {
                finish();
                return true;
            }


            // A menu item with id 1 also closes the screen.
            case 1:
            {
                finish();
                return true;
            }

        }

        // Other items are passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts DbCon, Id and CategoryId to the class list endpoint. On a Success status it rebuilds
     * categories and classes from the Categories and Classes arrays. When offline it only shows a
     * toast and sends nothing.
     */
    protected void loadClasses()
    {
        if (!NetworkUtils.isOnline(this))
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        else
        {
            try {
                JsonObject params = new JsonObject();

                params.addProperty("DbCon", AppPreferences.getDbConnection(this));

                // User type 3 with the Cod flag only gets its own classes
                if (AppPreferences.getUserTypeId(this) == 3) {
                    // Coordinators send their own id; every other user, of type 3 or not, sends
                    // -1.
                    if (AppPreferences.isCoordinator(this))
                        params.addProperty("Id", AppPreferences.getId(this));
                    else
                        params.addProperty("Id", -1);
                } else {
                    params.addProperty("Id", -1);
                }

                params.addProperty("CategoryId", selectedCategoryId);

                // Shown before the call is queued; every branch of the callback dismisses it.
                progressDialog.show();

                // Retrofit's enqueue runs the request off the main thread and, on Android,
                // delivers the callback on the main thread, so the views below can be touched
                // directly.
                ApiClient.getInstance(this).getApiService().getClassList(AppUtils.getAuthToken(this), params)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // An HTTP error or an empty body shows the HTTP message, and a
                                // non-Success status shows the body's Message field.
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {

                                        // Status is compared case-insensitively with "Success".
                                        String status = response.body().get("Status").getAsString();

                                        if (status.equalsIgnoreCase("Success")) {

                                            JsonArray arrayClasses = response.body().getAsJsonArray("Classes");
                                            JsonArray arrayCat = response.body().getAsJsonArray("Categories");

                                            // Categories are replaced, not merged, on each
                                            // successful load.
                                            categories = new ArrayList<>();

                                            // The "All" entry with id -1 always comes first,
                                            // matching the initial selectedCategoryId.
                                            categories.add(new ClassCategory(-1, "All"));

                                            if (arrayCat.size() > 0) {

                                                // Lenient parsing, with a custom adapter registered
                                                // for primitive boolean fields of the models.
                                                Gson gson = new GsonBuilder()
                                                        .setLenient()
                                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                        .create();

                                                for (int i = 0; i < arrayCat.size(); i++) {

                                                    ClassCategory category = gson.fromJson(arrayCat.get(i).getAsJsonObject(), ClassCategory.class);
                                                    categories.add(category);
                                                }
                                            }

                                            // A fresh list each time, so earlier classes never
                                            // carry over into a filtered result.
                                            classes = new ArrayList<>();

                                            if (arrayClasses.size() > 0) {
                                                Gson gson = new GsonBuilder()
                                                        .setLenient()
                                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                        .create();

                                                for (int i = 0; i < arrayClasses.size(); i++) {
                                                    ClassModel classModel = gson.fromJson(arrayClasses.get(i).getAsJsonObject(), ClassModel.class);
                                                    classes.add(classModel);
                                                }

                                                // Hides the empty label before showing the new
                                                // items.
                                                mTxtEmpty.setVisibility(View.GONE);
                                                adapter.setItems(classes);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // With no classes only the empty message is shown.
                                                adapter.setItems(classes);
                                                mTxtEmpty.setVisibility(View.VISIBLE);
                                            }

                                            if (progressDialog != null)
                                                progressDialog.dismiss(ClassListActivity.this);

                                        } else {
                                            if (progressDialog != null)
                                                progressDialog.dismiss(ClassListActivity.this);

                                            String responseMsg = response.body().get("Message").getAsString();
                                            Toast.makeText(ClassListActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (progressDialog != null)
                                            progressDialog.dismiss(ClassListActivity.this);

                                        Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog != null)
                                        progressDialog.dismiss(ClassListActivity.this);

                                    Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Called when the request fails or cannot be processed: dismisses the
                            // dialog and shows the not-responding message.
                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable error) {
                                if (progressDialog != null)
                                    progressDialog.dismiss(ClassListActivity.this);

                                Toast.makeText(ClassListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while building or queuing the request are only printed, and
                // the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as loadClasses, but sends TeacherId instead of Id to the teacher
     * endpoint and reads the classes from the TimeTableData array.
     */
    protected void loadTeacherClasses()
    {
        if (!NetworkUtils.isOnline(this))
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

        else
        {
            try {
                JsonObject params = new JsonObject();

                params.addProperty("DbCon", AppPreferences.getDbConnection(this));
                params.addProperty("TeacherId", AppPreferences.getId(this));
                params.addProperty("CategoryId", selectedCategoryId);

                progressDialog.show();

                ApiClient.getInstance(this).getApiService().getTeacherClassList(AppUtils.getAuthToken(this), params)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {

                                        String status = response.body().get("Status").getAsString();

                                        if (status.equalsIgnoreCase("Success")) {

                                            // Teacher classes come back under TimeTableData rather
                                            // than Classes.
                                            JsonArray arrayClasses = response.body().getAsJsonArray("TimeTableData");
                                            JsonArray arrayCat = response.body().getAsJsonArray("Categories");

                                            categories = new ArrayList<>();

                                            categories.add(new ClassCategory(-1, "All"));

                                            // A missing Categories array is tolerated here and
                                            // leaves only the "All" entry.
                                            if (arrayCat != null && arrayCat.size() > 0) {

                                                Gson gson = new GsonBuilder()
                                                        .setLenient()
                                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                        .create();

                                                for (int i = 0; i < arrayCat.size(); i++) {

                                                    ClassCategory category = gson.fromJson(arrayCat.get(i).getAsJsonObject(), ClassCategory.class);
                                                    categories.add(category);
                                                }
                                            }

                                            classes = new ArrayList<>();

                                            if (arrayClasses.size() > 0) {
                                                Gson gson = new GsonBuilder()
                                                        .setLenient()
                                                        .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                        .create();

                                                for (int i = 0; i < arrayClasses.size(); i++) {
                                                    ClassModel classModel = gson.fromJson(arrayClasses.get(i).getAsJsonObject(), ClassModel.class);
                                                    classes.add(classModel);
                                                }

                                                mTxtEmpty.setVisibility(View.GONE);
                                                adapter.setItems(classes);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // An empty result still hands the empty list to the
                                                // adapter and shows the empty label.
                                                adapter.setItems(classes);
                                                mTxtEmpty.setVisibility(View.VISIBLE);
                                            }

                                            if (progressDialog != null)
                                                progressDialog.dismiss(ClassListActivity.this);

                                        } else {
                                            if (progressDialog != null)
                                                progressDialog.dismiss(ClassListActivity.this);

                                            String responseMsg = response.body().get("Message").getAsString();
                                            Toast.makeText(ClassListActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (progressDialog != null)
                                            progressDialog.dismiss(ClassListActivity.this);

                                        Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog != null)
                                        progressDialog.dismiss(ClassListActivity.this);

                                    Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Same handling as the loadClasses failure: dismiss the dialog and
                            // show the not-responding message.
                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable error) {
                                if (progressDialog != null)
                                    progressDialog.dismiss(ClassListActivity.this);

                                Toast.makeText(ClassListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
