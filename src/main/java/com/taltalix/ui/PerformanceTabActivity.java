/*
 * Shows performance results for one subject, either for a whole class or for one student, in a
 * single-page ViewPager whose only page is a TestSubjectDetailFragment. onCreate reads ids and
 * flags from the intent extras, then, when online, fetches results through ApiClient. activityFrom
 * chooses between the class call and the student call, and performanceType equal to "Term" picks
 * the term variant of each. Each successful fetch with non-null results stores the JSON in
 * classResultsJson and installs a new TabPagerAdapter, whose getItem copies that string and the
 * ids into the fragment's arguments. Menu item 1 either opens AddTestActivity, whose OK result
 * triggers a reload, or downloads a report PDF and hands its URL to an external viewer.
 */
package com.taltalix.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import core.base.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.taltalix.Fragment.TestSubjectDetailFragment;
import com.taltalix.R;
import com.taltalix.api.ApiClient;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import core.network.NetworkUtils;

public class PerformanceTabActivity extends BaseActivity {

    @BindView(R.id.chart)
    LineChart mChart;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * Ids and names are read from the intent extras in onCreate. They are then sent in request
     * bodies, the AddTestActivity intent and the fragment arguments.
     */
    private String classId;
    private String subjectId;
    private String className;
    private String subject;
    private String studentId;
    private LoadingDialog loadingDialog;
    /**
     * Results JSON handed to the fragment. It starts as "", but when extras exist onCreate
     * replaces it with the EXTRA_CLASS_RESULTS extra, which is null if that key is absent. A class
     * fetch overwrites it with just the ClassResults array and a student fetch with the whole
     * response body, so the fragment gets differently shaped JSON depending on the source.
     */
    private String classResultsJson = "";
    /**
     * Compared with "Term" to choose the term-based API calls; it stays "" when the TYPE extra is
     * absent, which selects the plain calls.
     */
    private String performanceType = "";
    /**
     * Source screen tag, null when the extra is missing. "TestAdmin" and "teacherPerformance"
     * select class results, "ParentPerformance" suppresses the menu items, and any other value,
     * null included, selects student results.
     */
    private String activityFrom;
    /**
     * Set from EXTRA_SHOW_ADD_TEST. It shows the test icon for user type 2 and makes menu item 1
     * download the report instead of opening AddTestActivity.
     */
    private boolean showAddTest;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test_tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result reloads, whatever the request code. The results onCreate loaded, class or
        // student, are refetched.
        if (resultCode == RESULT_OK) {
            // Moves the pager back to page 0 through the tab listener set in onCreate, before the
            // reload replaces the adapter.
            tabLayout.getTabAt(0).select();

            // Offline, the reload is skipped without a message and the current page stays as it
            // is.
            if (NetworkUtils.isOnline(this)) {
                if ("TestAdmin".equalsIgnoreCase(activityFrom) || "teacherPerformance".equalsIgnoreCase(activityFrom))
                    loadClassResults();
                else
                    loadStudentResults();
            }
        }
    }

    @OnClick({R.id.imgBack})
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        // Created once here, then shown and dismissed by all three request methods; onDestroy
        // dismisses it if a request is still running.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        // The chart view is bound but hidden, and nothing in this class draws on it.
        mChart.setVisibility(View.GONE);
        if (getIntent().getExtras() != null) {

            if (hasToolbar()) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString("taltalix.intent.extra.SUBJECT"));
            }

            if (getIntent().getExtras().containsKey("extra_activity_from")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }

            // Read with get() and Objects.toString so the id is accepted whatever type the caller
            // stored, for example an int 42 becomes "42"; a missing key gives null.
            studentId = Objects.toString(getIntent().getExtras().get("taltalix.intent.extra.STUDENT_ID"), null);
            subjectId = getIntent().getExtras().getString("taltalix.intent.extra.SUBID");
            classId = Objects.toString(getIntent().getExtras().get("taltalix.intent.extra.CLASS_ID"), null);
            className = getIntent().getExtras().getString("taltalix.intent.extra.CLASS_NAME");
            subject = getIntent().getExtras().getString("taltalix.intent.extra.SUBJECT");
            // This value reaches the fragment unchanged only on the offline path below; online, a
            // successful fetch replaces it.
            classResultsJson = getIntent().getExtras().getString(AppUtils.EXTRA_CLASS_RESULTS);

            if (getIntent().getExtras().containsKey("taltalix.intent.extra.TYPE"))
                performanceType = getIntent().getExtras().getString("taltalix.intent.extra.TYPE");

            if (getIntent().getExtras().containsKey(AppUtils.EXTRA_SHOW_ADD_TEST))
                showAddTest = getIntent().getExtras().getBoolean(AppUtils.EXTRA_SHOW_ADD_TEST);

        } else if (hasToolbar()) {
            getSupportActionBar().setTitle("");
        }

        // Exactly one tab is added and the strip is hidden, so every adapter built here has a page
        // count of 1.
        tabLayout.addTab(tabLayout.newTab().setText("PERFORMANCE LIST"));
        tabLayout.setVisibility(View.GONE);

        if ("TestAdmin".equalsIgnoreCase(activityFrom) || "teacherPerformance".equalsIgnoreCase(activityFrom)) {
            if (NetworkUtils.isOnline(this)) {
                loadClassResults();
            } else {
                // Offline, the pager is filled at once with whatever classResultsJson the intent
                // carried, and a toast reports that there is no network.
                TabPagerAdapter adapter = new
                        TabPagerAdapter
                        (getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetworkUtils.isOnline(this)) {
                loadStudentResults();
            } else {
                TabPagerAdapter adapter = new
                        TabPagerAdapter
                        (getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        // Together with the tab listener below, this keeps pager and tab strip in step in both
        // directions: swiping selects the tab, and selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent performance view gets no menu items at all.
        if (!TextUtils.isEmpty(activityFrom) && activityFrom.equalsIgnoreCase("ParentPerformance"))
            return true;

        // User types 1 and 3 get the plus icon, and type 2 gets the test icon only when
        // showAddTest is set. Both items use id 1, which onOptionsItemSelected handles.
        if (AppPreferences.getUserTypeId(this) == 1 || (AppPreferences.getUserTypeId(this) == 3))
            menu.add(Menu.NONE, 1, 1, R.string.app_name).setIcon(R.drawable.plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (AppPreferences.getUserTypeId(this) == 2 && showAddTest)
            menu.add(Menu.NONE, 1, 1, R.string.app_name).setIcon(R.drawable.ic_test_color).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Dismissed before super.onDestroy so a dialog left open by an unfinished request is
        // closed along with the activity.
        if (loadingDialog != null)
            loadingDialog.dismiss(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                return true;

            // Item 1 branches on showAddTest alone, not on which icon was shown. Otherwise
            // AddTestActivity starts with request code 101, and its RESULT_OK makes
            // onActivityResult refetch.
            case 1:
                if (showAddTest)
                    downloadReport();
                else {
                    Intent intent = new Intent(this, AddTestActivity.class);
                    intent.putExtra("taltalix.intent.extra.CLASS_ID", classId);
                    intent.putExtra("taltalix.intent.extra.SUBID", subjectId);
                    intent.putExtra("taltalix.intent.extra.SUBJECT", subject);
                    intent.putExtra("taltalix.intent.extra.CLASS_NAME", className);
                    startActivityForResult(intent, 101);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openPdf(String reportUrl) {

        // Opens the URL in any app that handles application/pdf. NO_HISTORY keeps the viewer out
        // of the back stack once the user leaves it.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.parse(reportUrl), "application/pdf");
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Resolving first means startActivity is only called when some app can take the intent;
        // when none can, a toast is shown instead.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(target, 0);
        // Sets the process-wide VM policy to an empty one, which turns off every StrictMode VM
        // check from here on, not just for this intent.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        if (resInfo.size() > 0)
            startActivity(target);
        else
            Toast.makeText(this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
    }

    private void loadClassResults() {
        // Shown before the request is sent and dismissed in every callback branch below.
        loadingDialog.show();

        JsonObject params = new JsonObject();
        // DbCon, Entity and EntityId come from stored preferences; SubjectId and ClassId come from
        // the intent.
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        params.addProperty("SubjectId", subjectId);
        params.addProperty("ClassId", classId);
        params.addProperty("Entity", AppPreferences.getLoggedEntity(this));
        params.addProperty("EntityId", AppPreferences.getLoggedEntityId(this));

        Call<JsonObject> call = null;

        // performanceType "Term", in any case, picks the term endpoint; any other value, including
        // "", picks the plain one.
        if (performanceType.equalsIgnoreCase("Term"))
            call = ApiClient.getInstance(this).getApiService().getClassResultsForTerm(AppUtils.getAuthToken(this), params);
        else
            call = ApiClient.getInstance(this).getApiService().getClassResults(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Every non-success outcome toasts, and the loading dialog is dismissed on all
                // paths, including failure in onFailure().
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A JSON null ClassResults leaves the previous adapter and data in place
                        // and shows no message.
                        if (!response.body().get("ClassResults").isJsonNull()) {
                            classResultsJson = response.body().getAsJsonArray("ClassResults").toString();

                            // A fresh adapter is set each time so getItem runs again and the
                            // fragment receives the new classResultsJson in its arguments.
                            TabPagerAdapter adapter = new
                                    TabPagerAdapter
                                    (getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        // For a non-Success status, the server's Message text is shown as it is.
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // On an HTTP error or an empty body, the toast shows the HTTP status message.
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    private void loadStudentResults() {
        loadingDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        params.addProperty("SubjectId", subjectId);

        // User types 1, 3, 9 and 10 query the student passed in the intent; every other type uses
        // the student id stored in preferences.
        params.addProperty("StudentId", (AppPreferences.getUserTypeId(this) == 1
                || AppPreferences.getUserTypeId(this) == 3 || AppPreferences.getUserTypeId(this) == 9 || AppPreferences.getUserTypeId(this) == 10) ? studentId : AppPreferences.getStudentId(this));
        params.addProperty("Entity", AppPreferences.getLoggedEntity(this));
        params.addProperty("EntityId", AppPreferences.getLoggedEntityId(this));
        // IsParent is true only for user type 2. Because type 2 is not in the StudentId list
        // above, a parent sends the stored student id.
        params.addProperty("IsParent", AppPreferences.getUserTypeId(this) == 2);

        Call<JsonObject> call = null;
        if (performanceType.equalsIgnoreCase("Term"))
            call = ApiClient.getInstance(this).getApiService().getStudentResultsForTerm(AppUtils.getAuthToken(this), params);
        else
            call = ApiClient.getInstance(this).getApiService().getStudentResults(AppUtils.getAuthToken(this), params);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // Only ListOfAllTest is checked for JSON null, but the whole response body
                        // is stored, so the fragment gets the full object rather than just the
                        // list.
                        if (!response.body().get("ListOfAllTest").isJsonNull()) {
                            classResultsJson = response.body().toString();
                            TabPagerAdapter adapter = new
                                    TabPagerAdapter
                                    (getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    private void downloadReport() {

        // The network is checked here because this method is reached from the menu, outside the
        // online checks in onCreate and onActivityResult.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        // StudentId always comes from preferences here, unlike in loadStudentResults, and
        // subjectId is sent as the TermId.
        params.addProperty("StudentId", AppPreferences.getStudentId(this));
        params.addProperty("TermId", subjectId);
        params.addProperty("ClassId", classId);
        params.addProperty("SchoolCode", "SFST");

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService().downloadReport(AppUtils.getAuthToken(this), params);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // On success, the Message field holds the report URL, which openPdf passes
                        // to an external viewer.
                        String reportUrl = response.body().get("Message").getAsString();
                        openPdf(reportUrl);
                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * Set from the tab count, which is 1 in this activity.
         */
        int pageCount = 0;

        public TabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
            super(fragmentManager);
            this.pageCount = tabCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returning null gives the ViewPager no adapter state to save, so the adapter keeps no
         * page fragment states across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            // Only position 0 is handled; any other position would return null, but it is never
            // requested while the count is 1.
            switch (position) {
                case 0:

                    fragment = new TestSubjectDetailFragment();

                    // The JSON and ids are copied into the arguments when the fragment is created.
                    // Later changes to these fields only reach it through a new adapter.
                    bundle.putString(AppUtils.EXTRA_CLASS_RESULTS, classResultsJson);
                    bundle.putString("taltalix.intent.extra.CLASS_ID", classId);
                    bundle.putString("taltalix.intent.extra.SUBID", subjectId);
                    bundle.putString("taltalix.intent.extra.SUBJECT", subject);
                    bundle.putString("taltalix.intent.extra.CLASS_NAME", className);
                    bundle.putString("taltalix.intent.extra.TYPE", performanceType);
                    bundle.putString("extra_activity_from", activityFrom);
                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }
    }
}
