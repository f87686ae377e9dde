/*
 * Builds the school app's home screen: a banner pager, a profile header, badge counters and
 * several grids of menu tiles whose contents depend on the userType string taken from the
 * launching intent. onCreate binds the views, creates one click-forwarding adapter per grid and
 * starts the banner timer. onResume reruns the menu builder that matches userType and then, unless
 * the last startup sync is under ten minutes old or the device is offline, calls
 * loadDashboardInfo. That method's callback stores server data through AppPreferences and
 * DbSettings and then rebuilds the menus, whose unread badges getUnreadCount reads from
 * StartupInfoTable rows. Every tile click goes through handleMenuClick; location-gated tracking
 * tiles resume through onRequestPermissionsResult using pendingTrackingType, and QR scans started
 * from the Web Login dialog return through onActivityResult into submitQrCode.
 */
package com.taltalix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.taltalix.Fragment.AllTeacherTimeTableFragment;
import com.taltalix.Fragment.PreviousWarningCardFragment;
import com.taltalix.Fragment.StudentAttendanceCalendarFargment;
import com.taltalix.LoginActivity;
import com.taltalix.R;
import com.taltalix.adapter.BannerPagerAdapter;
import com.taltalix.adapter.DashboardAdapter;
import com.taltalix.adapter.DashboardSectionAdapter;
import com.taltalix.adapter.DashboardSubAdapter;
import com.taltalix.api.ApiClient;
import com.taltalix.db.StartupInfoTable;
import com.taltalix.db.SchoolInfoTable;
import com.taltalix.db.DbSettings;
import com.taltalix.model.DashboardItem;
import com.taltalix.model.DiaryItem;
import com.taltalix.ui.widget.CircleImageView;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.DateUtils;
import com.taltalix.utils.DeviceInfo;
import com.taltalix.utils.LoadingDialog;
import com.taltalix.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import core.base.ui.BaseActivity;
import core.network.NetworkUtils;

public class DashboardActivityUna extends BaseActivity {

    /**
     * Bound toolbar, installed as the support action bar in onCreate; tapping it opens a dialog
     * showing the app's version name.
     */
    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    /**
     * Round header picture. bindStudentHeader fills it from the intent's image extra,
     * loadStudentProfile fills it from the stored user picture, and both fall back to the
     * empty-person drawable.
     */
    @BindView(R.id.imgStudent)
    CircleImageView mImgStudent;
    /**
     * Session warning banner; onCreate shows it only when AppPreferences reports that the selected
     * session is not the current one, and it is not updated again on resume.
     */
    @BindView(R.id.txtSessionWarning)
    TextView mTxtSessionWarning;
    /**
     * Two-column grid fed by dashboardAdapter; the Accounts, Events and transportIncharge builders
     * fill this grid instead of the four-column section grids.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Three-column grid backed by subAdapter; setupAdministrativeMenus hides it.
     */
    @BindView(R.id.recycler_view_sub_module)
    RecyclerView mRecyclerViewSub;
    /**
     * Four-column main grid. Its adapter is swapped between mainModuleAdapter and
     * secondaryModuleAdapter, depending on which menu builder ran last, so each builder reattaches
     * the adapter it uses.
     */
    @BindView(R.id.recyclerMainModule)
    RecyclerView mRecyclerMainModule;
    /**
     * Counter on the summary card, hidden in onCreate.
     */
    @BindView(R.id.txtCount)
    TextView mTxtCount;
    /**
     * Adapter of the two-column grid; loadTripStatus also calls notifyDataSetChanged on it after
     * it stores a new trip id.
     */
    private DashboardAdapter dashboardAdapter;
    /**
     * Adapter of the three-column sub-module grid; every click it reports is forwarded to
     * handleMenuClick.
     */
    private DashboardSubAdapter subAdapter;
    /**
     * Six section adapters, all created in onCreate with the same click forwarding.
     * mainModuleAdapter serves the main grid for the Academic and Administrative user types. Each
     * builder replaces an adapter's list with setItems, calls notifyDataSetChanged and then
     * reattaches the adapter to its grid.
     */
    private DashboardSectionAdapter mainModuleAdapter;
    /**
     * Serves the main grid for the admin or Director, parent or student, and teacher builders,
     * which all call setAdapter with it on mRecyclerMainModule.
     */
    private DashboardSectionAdapter secondaryModuleAdapter;
    /**
     * Used only by setupAdminMenus, for the monitoring tiles in recyclerAnalysis.
     */
    private DashboardSectionAdapter analysisAdapter;
    /**
     * General tiles (gallery, downloads, settings and similar) for every builder that uses the
     * section grids: academic, admin, administrative, parent and teacher.
     */
    private DashboardSectionAdapter generalsAdapter;
    /**
     * Fee tiles that setupAdministrativeMenus puts in the analysis slot when the school row has
     * isFee set to 1.
     */
    private DashboardSectionAdapter feeAnalysisAdapter;
    /**
     * Card tiles for the Academic and admin users; onCreate also attaches it to recyclerCards
     * before any builder has given it items.
     */
    private DashboardSectionAdapter cardsAdapter;
    /**
     * Profile header. loadStudentProfile shows it, and onCreate hides it unless the caller is one
     * of the kids screens; a tap opens the parent or teacher profile screen.
     */
    @BindView(R.id.layoutStudentProfile)
    RelativeLayout layoutStudentProfile;
    /**
     * Warning-card block inside the header, hidden whenever loadStudentProfile shows the profile.
     */
    @BindView(R.id.layoutPresentWarningCard)
    RelativeLayout layoutPresentWarningCard;
    /**
     * Bottom link bar. onCreate hides it, but it is still used as the anchor view for the
     * location-permission snackbars, and its click opens a fixed web page.
     */
    @BindView(R.id.bottomLinkBar)
    RelativeLayout bottomLinkbar;
    /**
     * Header text lines. bindStudentHeader fills them from intent extras, and the dashboard
     * callback fills them from ExtraInfoObj for user types 2 and 3.
     */
    @BindView(R.id.txtClassSection)
    TextView txtClassSection;
    @BindView(R.id.txtAdmissionCode)
    TextView txtAdmissionCode;
    @BindView(R.id.txtStudentName)
    TextView txtStudentName;
    /**
     * Attendance badge. The dashboard callback casts its background to GradientDrawable to
     * recolour it, so the layout must give this view a shape background.
     */
    @BindView(R.id.txtPresent)
    TextView txtPresent;
    /**
     * Header of the analysis section. The parent, teacher and academic builders hide it, and
     * setupAdministrativeMenus retitles it FEE when fee tiles are shown.
     */
    @BindView(R.id.txtDailyAnalysis)
    TextView txtDailyAnalysis;
    /**
     * Main section header; setupParentMenus retitles it Academics.
     */
    @BindView(R.id.txtMainModule)
    TextView txtMainModule;
    @BindView(R.id.txtGenerals)
    TextView txtGenerals;
    /**
     * General, analysis and cards grids, each laid out four columns wide in onCreate.
     */
    @BindView(R.id.recyclerGenerals)
    RecyclerView recyclerGenerals;
    @BindView(R.id.recyclerAnalysis)
    RecyclerView recyclerAnalysis;
    @BindView(R.id.recyclerCards)
    RecyclerView recyclerCards;
    /**
     * Divider views that are hidden together with their section headers and grids.
     */
    @BindView(R.id.viewAnalysis)
    View viewAnalysis;
    @BindView(R.id.viewGenerals)
    View viewGenerals;
    /**
     * Title text holding the school name from SchoolInfoTable. setupToolbarTitle hides it for user
     * type 2, and the admin, administrative and parent builders overwrite its text with the first
     * matching row's name.
     */
    @BindView(R.id.txtTitle)
    TextView mTxtTitle;
    @BindView(R.id.viewCards)
    View viewCards;
    /**
     * Cards section header; the academic and admin builders set it to CARDS, and the other
     * builders hide it.
     */
    @BindView(R.id.txtCards)
    TextView mTxtCards;
    /**
     * Messaging badge on the messages button; updateBadgeCounts caps it at "9+".
     */
    @BindView(R.id.txtCountMessage)
    TextView txtCountMessage;
    /**
     * Icon on the today's-summary card, set to a tinted drawable in onCreate.
     */
    @BindView(R.id.imgCategory)
    ImageView mImmgCategory;
    @BindView(R.id.txtName)
    TextView mTxtName;
    /**
     * Summary card; its click opens TodaySummaryActivity.
     */
    @BindView(R.id.cardDasboard)
    CardView cardDasboard;
    /**
     * Messages block. The staff builders swap the button's background onto this container, and the
     * chat-admin variants hide it in favour of layoutChatAdmin.
     */
    @BindView(R.id.layoutMessages)
    RelativeLayout layoutMessages;
    @BindView(R.id.btnMessages)
    Button btnMessages;
    /**
     * Progress dialog created in onCreate and shown only after the user confirms logout from the
     * options menu. Every network callback in this class dismisses it if it exists, whichever
     * request is finishing, and onDestroy dismisses it as well.
     */
    private LoadingDialog loadingDialog;
    /**
     * True when the launching intent has extras but no back extra; the parent and student path
     * then enables the up arrow. It stays false when the intent has no extras at all.
     */
    private boolean showHomeUp;
    /**
     * Help-needed entry; setupParentMenus hides it, and its click opens NeedHelpActivity.
     */
    @BindView(R.id.layoutHelpNeeded)
    RelativeLayout mLayoutHelpNeeded;
    /**
     * Text badges of the form "N New" for notifications, chat and announcements. The notification
     * count comes from the dashboard response, and the other two come from updateBadgeCounts.
     */
    @BindView(R.id.txtNotificationsCount)
    TextView txtNotificationsCount;
    @BindView(R.id.txtChatCount)
    TextView txtChatCount;
    @BindView(R.id.txtAnnouncementsCount)
    TextView txtAnnouncementsCount;
    /**
     * Announcements entry. setupAdministrativeMenus hides it, and its click depends on the user
     * type id.
     */
    @BindView(R.id.layoutAnnouncements)
    RelativeLayout mLayoutAnnouncements;
    /**
     * Chat-with-admin entry, shown instead of layoutMessages for the admin, Director, Academic and
     * Administrative user types.
     */
    @BindView(R.id.layoutChatAdmin)
    RelativeLayout layoutChatAdmin;
    /**
     * Search box. Its IME search action opens SearchStudentActivity with the typed text;
     * setupAdministrativeMenus shows it, and bindStudentHeader hides it.
     */
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    /**
     * Warning-card strip, hidden by setupTeacherHeader.
     */
    @BindView(R.id.layoutWarningCards)
    LinearLayout layoutWarningCards;
    /**
     * Row holding btnWarningCards. Teachers see it only as coordinators, and
     * setupAdministrativeMenus hides it.
     */
    @BindView(R.id.layoutButtons)
    LinearLayout layoutButtons;
    /**
     * Its label doubles as a mode flag. Once it is set to Leaves, updateBadgeCounts skips the
     * warning-card count, and a click opens LeaveApplicationsActivity instead of
     * AdminWaningCardActivity.
     */
    @BindView(R.id.btnWarningCards)
    Button btnWarningCards;
    @BindView(R.id.layoutCards)
    LinearLayout mLayoutCards;
    /**
     * Warning-card badge, capped at "9+" by updateBadgeCounts.
     */
    @BindView(R.id.txtCountWc)
    TextView txtCountWc;
    /**
     * Container of the warning-card badge; the academic, admin and administrative builders hide
     * it.
     */
    @BindView(R.id.layoutWc)
    RelativeLayout layoutWc;
    /**
     * Contact text taken from the launching intent and passed to ContactUsActivity by the Contact
     * Us tiles; it stays null when the extra is absent.
     */
    private String contactInfo;
    /**
     * Container of the banner pager; onCreate sets its height to a third of the screen width.
     */
    @BindView(R.id.layoutPager)
    RelativeLayout layoutPager;
    /**
     * Tracking type remembered while the location permission request is in flight. A tracking tile
     * sets it before calling ensureLocationPermission, and onRequestPermissionsResult passes it to
     * startTracking once the grant snackbar is shown. Its default of 0 makes startTracking do
     * nothing.
     */
    private int pendingTrackingType;
    /**
     * Resolver assigned first thing in onCreate; every content-provider query in this class goes
     * through it.
     */
    private ContentResolver contentResolver;
    /**
     * Name of the calling screen, taken from the CALL_FROM extra. It defaults to an empty string
     * so the comparisons in onCreate have a value when the extra is absent.
     */
    private String callFrom = "";
    /**
     * Banner pager, advanced by the timer started in onCreate.
     */
    @BindView(R.id.vpPager)
    ViewPager vpPager;
    /**
     * Adapter of the banner pager; its click callback does nothing.
     */
    private BannerPagerAdapter bannerAdapter;
    /**
     * Banner image URLs; onCreate adds five of them, numbered 1.jpg to 5.jpg under the school's
     * scroller folder.
     */
    ArrayList<String> bannerImages = new ArrayList<>();
    /**
     * Role string from the launching intent. It selects the menu builder in onResume and in the
     * dashboard callback, and the branches of handleMenuClick, always compared with
     * equalsIgnoreCase. onActivityResult switches it to admin after a session change.
     */
    String userType;
    /**
     * Page that the banner timer shows next. The runnable wraps it to 0 when it reaches
     * bannerCount, and onPageSelected overwrites it.
     */
    private int bannerIndex = 0;
    /**
     * Number of banner pages, set from bannerImages.size() in onCreate, so 5.
     */
    private int bannerCount = 0;
    /**
     * java.util.Timer runs its tasks on its own background thread, so the scheduled task only
     * posts to the main-thread handler; onDestroy cancels the timer.
     */
    private final Timer bannerTimer = new Timer();
    /**
     * ZXing scan launcher created in onCreate. The Web Login dialog starts a scan with it, and the
     * result arrives in onActivityResult.
     */
    private IntentIntegrator qrScanner;
    /**
     * Scratch list shared by all builders. They assign a fresh ArrayList before building each
     * section instead of clearing the old one, so a list already handed to an adapter is not
     * changed afterwards by this class.
     */
    private ArrayList<DashboardItem> menuItems;

    static {
        // Enables AppCompat loading of vector drawables from resources. This is a process-wide
        // switch, so it sits in a static initializer and takes effect before any instance inflates
        // its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs on every onResume. It reads the stored credentials as username:password, and for user
     * type 3 whose password equals a fixed default value, ignoring case, it shows an uncancellable
     * dialog leading to ChangePasswordActivity. Any problem reading or splitting the credentials
     * is caught and printed, and no dialog appears.
     */
    private void showDefaultPasswordWarning() {
        try {
            String userPass = AppPreferences.getLoginCredentials(this);
            String[] data = userPass.split(":");
            String password = data[1];
            // Nothing records that the dialog was seen, so it appears again on each resume until
            // the stored password differs from the default.
            if (password.equalsIgnoreCase("Northwind") && AppPreferences.getUserTypeId(this) == 3) {
                new AlertDialog.Builder(this)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has a single button and cannot be cancelled, so
                                // leaving it always opens the change-password screen.
                                Intent i = new Intent(DashboardActivityUna.this, ChangePasswordActivity.class);
                                startActivity(i);
                            }
                        })
                        .setMessage("Your default password is Northwind, please change this.")
                        .setCancelable(false)
                        .create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the current trip on the stored pick and drop routes; onResume calls this
     * whenever either bus id is non-empty. A Success status stores the trip id that
     * startTracking(3) later passes to BusTrackingActivity and refreshes the two-column grid. An
     * OK status or any other status returns silently, and only a null body or a non-2xx response
     * reaches the toast.
     */
    private void loadTripStatus() {
        JsonObject params = new JsonObject();

        // The route ids are sent as stored strings; an empty one is sent empty when only the other
        // route is set.
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        params.addProperty("DropRouteId", AppPreferences.getDropBusId(this));
        params.addProperty("PickRouteId", AppPreferences.getPickBusId(this));

        // Retrofit's Android executor delivers enqueue callbacks on the main thread, so the
        // callbacks below touch views and adapters directly.
        ApiClient.getInstance(this).getApiService().getTripStatus(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The loading dialog is dismissed in every branch, whichever request
                        // showed it.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            return;
                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                            // The pick trip wins over the drop trip. PickTripId 12 with DropTripId
                            // 7 stores 12; PickTripId 0 with DropTripId 7 stores 7; both zero or
                            // negative store -1.
                            AppPreferences.setTripId(DashboardActivityUna.this, response.body().get("PickTripId").getAsInt() > 0 ? response.body().get("PickTripId").getAsInt() : response.body().get("DropTripId").getAsInt() > 0 ? response.body().get("DropTripId").getAsInt() : -1);

                            // Redraws the two-column grid after the trip id changes;
                            // dashboardAdapter exists because onCreate builds it before onResume
                            // can start this request.
                            dashboardAdapter.notifyDataSetChanged();
                        }
                        // Reached for a non-null body with any status other than OK, so unknown
                        // statuses end here without a toast.
                        return;
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(DashboardActivityUna.this);
                    }
                }

                // Reached only for a null body or an unsuccessful HTTP response; it shows the HTTP
                // status message.
                Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss(DashboardActivityUna.this);
                }

                // A transport failure, such as no connection or a timeout, shows the
                // not_responding string.
                Toast.makeText(DashboardActivityUna.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the section grids for the Academic user type: academic modules in the main grid, four
     * card types in the cards grid and general tiles in the generals grid, with the analysis
     * section hidden. Any exception inside the builder is printed, and grids that were already
     * filled keep their new items. It runs from onResume after showChatAdminOnly, and again from
     * the dashboard callback.
     */
    private void setupAcademicMenus() {
        // Hides the warning-card badge and moves the rounded notification background from the
        // messages button to its container.
        layoutWc.setVisibility(View.GONE);
        btnMessages.setBackground(null);
        layoutMessages.setBackground(AppUtils.getDrawable(this, R.drawable.rounded_corners_notifications));

        Cursor cursor = null;

        try {
            try {
                // Looks up the SchoolInfoTable row for the current DbCon; the finally block below
                // closes whatever cursor was returned.
                cursor = contentResolver.query(SchoolInfoTable.CONTENT_URI, new String[]{"dbCon", "isFee", "is_principal_note", "is_Ext_attandance", "name"}, "dbCon =? ", new String[]{AppPreferences.getDbConnection(this)}, null, null);

                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_student_attendance_color, "Student Attendance"));
                menuItems.add(new DashboardItem(R.drawable.ic_teacher_attendance, "Teacher Attendance"));
                menuItems.add(new DashboardItem(R.drawable.ic_homework_color, "Homework"));
                menuItems.add(new DashboardItem(R.drawable.ic_notice_color, "Teacher Notices"));
                menuItems.add(new DashboardItem(R.drawable.ic_syllabus_color, "Syllabus"));
                menuItems.add(new DashboardItem(R.drawable.ic_diary_color, "Planner"));
                menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Online Schedule"));
                menuItems.add(new DashboardItem(R.drawable.ic_leave_color, "Student Leaves"));
                menuItems.add(new DashboardItem(R.drawable.ic_leave_color, "Teacher Leaves"));
                menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Timetable"));
                menuItems.add(new DashboardItem(R.drawable.ic_gift, "Birthdays"));
                // Optional tiles are driven by stored feature flags, so their number varies per
                // school.
                if (AppPreferences.isAppointmentFeature(this)) {
                    menuItems.add(new DashboardItem(R.drawable.ic_appointment, "Appointment"));
                }
                menuItems.add(new DashboardItem(R.drawable.ic_diary_color, "Directories"));

                // Each link tile appears only when its preference holds a non-empty value.
                // handleMenuClick opens Toppers and Management as PDFs, and Facebook and YouTube
                // as links, from these same values.
                if (!TextUtils.isEmpty(AppPreferences.getToppers(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_topper, "Toppers"));

                if (!TextUtils.isEmpty(AppPreferences.getManagement(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_principals, "Management"));

                if (!TextUtils.isEmpty(AppPreferences.getFbLink(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_facebook, "Facebook"));

                if (!TextUtils.isEmpty(AppPreferences.getYoutubeLink(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_youtube, "YouTube"));

                if (!TextUtils.isEmpty(AppPreferences.getAboutUs(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_about, "About Us"));

                // The adapter is refreshed and then reattached, because another builder may have
                // set a different adapter on this grid earlier.
                mainModuleAdapter.setItems(menuItems);
                mainModuleAdapter.notifyDataSetChanged();
                mRecyclerMainModule.setAdapter(mainModuleAdapter);

                // Academic users get no analysis section.
                recyclerAnalysis.setVisibility(View.GONE);
                txtDailyAnalysis.setVisibility(View.GONE);
                viewAnalysis.setVisibility(View.GONE);

                menuItems = new ArrayList<>();
                menuItems.add(new DashboardItem(R.drawable.ic_bus_color, "Buses"));
                menuItems.add(new DashboardItem(R.drawable.ic_driver_color, "Drivers"));

                menuItems = new ArrayList<>();

                // Html.fromHtml on text without markup returns a Spanned with the same characters.
                mTxtCards.setText(Html.fromHtml("CARDS"));

                // Student card tiles carry unread counts from the ACards and WCards rows; teacher
                // card tiles carry none.
                menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Students Appreciation Cards", getUnreadCount("ACards")));
                menuItems.add(new DashboardItem(R.drawable.ic_warning, "Students Warning Cards", getUnreadCount("WCards")));
                menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Teachers Appreciation Cards"));
                menuItems.add(new DashboardItem(R.drawable.ic_warning, "Teachers Warning Cards"));

                cardsAdapter.setItems(menuItems);
                cardsAdapter.notifyDataSetChanged();

                recyclerCards.setAdapter(cardsAdapter);

                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_class_color, "Classes"));
                menuItems.add(new DashboardItem(R.drawable.ic_teacher_color, "Staff"));
                menuItems.add(new DashboardItem(R.drawable.ic_result, "Class Performance"));
                menuItems.add(new DashboardItem(R.drawable.ic_download_color_new, "Downloads", getUnreadCount("Downloads")));
                menuItems.add(new DashboardItem(R.drawable.ic_achievements_color, "Achievements", getUnreadCount("Achievements")));
                menuItems.add(new DashboardItem(R.drawable.ic_calendar_color, "Calendar"));
                menuItems.add(new DashboardItem(R.drawable.ic_gallery_color, "Gallery", getUnreadCount("Events")));
                menuItems.add(new DashboardItem(R.drawable.ic_contact_color, "Contacts"));
                menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

                // Subscribes to the school-wide FCM topic named schoolId + "_SCHOOL", so school 42
                // gives 42_SCHOOL; logout unsubscribes from the same name.
                FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getSchoolId(this) + "_SCHOOL");

                generalsAdapter.setItems(menuItems);
                generalsAdapter.notifyDataSetChanged();

                recyclerGenerals.setAdapter(generalsAdapter);

            } catch (Exception e) {
                // A failure anywhere above is only printed, so a builder can stop partway and
                // leave later sections unchanged.
                e.printStackTrace();
            }
        } finally {
            // The cursor is closed even when an exception was caught, and it is skipped when the
            // query returned null.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the chat-with-admin entry in place of the messages block and refreshes all badges; it
     * runs before setupAcademicMenus.
     */
    private void showChatAdminOnly() {
        layoutChatAdmin.setVisibility(View.VISIBLE);
        layoutMessages.setVisibility(View.GONE);

        // Reads the badge counts again so the chat line matches the stored Messaging count.
        updateBadgeCounts();
    }

    /**
     * Fee tiles for Accounts users, placed in the two-column grid. The staff pass at the top of
     * handleMenuClick resolves the four fee titles, and Settings is resolved by the chain shared
     * by all users.
     */
    private void setupAccountsMenu() {
        menuItems = new ArrayList<>();

        menuItems.add(new DashboardItem(R.drawable.ic_fees_collection_color, "Fee Collection"));
        menuItems.add(new DashboardItem(R.drawable.ic_defaulters_color, "Defaulters"));
        menuItems.add(new DashboardItem(R.drawable.ic_fees_summary_color, "Daily Fee Summary"));
        menuItems.add(new DashboardItem(R.drawable.ic_fees_details_color, "Fee Details"));
        menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

        dashboardAdapter.setItems(menuItems);
        dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * Same view changes as showChatAdminOnly; the admin and Director paths call it before
     * setupAdminMenus.
     */
    private void showChatAdminAndMenus() {
        layoutChatAdmin.setVisibility(View.VISIBLE);
        layoutMessages.setVisibility(View.GONE);

        updateBadgeCounts();
    }

    /**
     * Builds the grids for admin and Director users. The main grid gets a fixed list, then the fee
     * tiles when the school row's isFee is 1, then feature and link tiles. The analysis grid gets
     * monitoring modules, the generals grid gets media and settings, and the cards grid gets the
     * four card types. The first matching row's name also becomes the title text.
     */
    private void setupAdminMenus() {
        layoutWc.setVisibility(View.GONE);
        btnMessages.setBackground(null);
        layoutMessages.setBackground(AppUtils.getDrawable(this, R.drawable.rounded_corners_notifications));

        Cursor cursor = null;

        try {
            try {
                cursor = contentResolver.query(SchoolInfoTable.CONTENT_URI, new String[]{"dbCon", "isFee", "is_principal_note", "is_Ext_attandance", "name"}, "dbCon =? ", new String[]{AppPreferences.getDbConnection(this)}, null, null);

                menuItems = new ArrayList<>();
                menuItems.add(new DashboardItem(R.drawable.ic_class_color, "Classes"));
                menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Timetable"));
                menuItems.add(new DashboardItem(R.drawable.ic_teacher_color, "Staff"));
                menuItems.add(new DashboardItem(R.drawable.ic_syllabus_color, "Syllabus"));
                menuItems.add(new DashboardItem(R.drawable.ic_calendar_color, "Calendar"));
                menuItems.add(new DashboardItem(R.drawable.ic_driver_color, "Drivers"));
                menuItems.add(new DashboardItem(R.drawable.ic_contact_color, "Contacts"));
                menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Online Schedule"));

                // moveToFirst is false for an empty result, so a DbCon with no stored row leaves
                // the title unchanged and leaves out the fee tiles.
                if (cursor != null && cursor.moveToFirst()) {
                    mTxtTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
                    mTxtTitle.setSelected(true);

                    // isFee is read as an int; only the value 1 adds the four fee tiles, and any
                    // other value, such as 0, leaves them out.
                    if (cursor.getInt(cursor.getColumnIndex("isFee")) == 1) {
                        menuItems.add(new DashboardItem(R.drawable.ic_fees_collection_color, "Fee Collection"));
                        menuItems.add(new DashboardItem(R.drawable.ic_fees_summary_color, "Daily Fee Summary"));
                        menuItems.add(new DashboardItem(R.drawable.ic_fees_details_color, "Fee Details"));
                        menuItems.add(new DashboardItem(R.drawable.ic_defaulters_color, "Defaulters"));
                    }
                }

                menuItems.add(new DashboardItem(R.drawable.ic_diary_color, "Directories"));
                menuItems.add(new DashboardItem(R.drawable.ic_outpass_color, "Outpasses"));
                menuItems.add(new DashboardItem(R.drawable.ic_gift, "Birthdays"));
                if (AppPreferences.isAppointmentFeature(this)) {
                    menuItems.add(new DashboardItem(R.drawable.ic_appointment, "Appointment"));
                }
                if (AppPreferences.isLibrary(this)) {
                    menuItems.add(new DashboardItem(R.drawable.ic_library, "Library"));
                }

                if (!TextUtils.isEmpty(AppPreferences.getToppers(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_topper, "Toppers"));

                if (!TextUtils.isEmpty(AppPreferences.getManagement(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_principals, "Management"));

                if (!TextUtils.isEmpty(AppPreferences.getFbLink(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_facebook, "Facebook"));

                if (!TextUtils.isEmpty(AppPreferences.getYoutubeLink(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_youtube, "YouTube"));

                if (!TextUtils.isEmpty(AppPreferences.getAboutUs(this)))
                    menuItems.add(new DashboardItem(R.drawable.ic_about, "About Us"));

                secondaryModuleAdapter.setItems(menuItems);
                secondaryModuleAdapter.notifyDataSetChanged();

                mRecyclerMainModule.setAdapter(secondaryModuleAdapter);

                // Monitoring tiles for the analysis grid. Syllabus Summary and Planner open
                // AdminNoticeActivity with different CALL_FROM values, and Substitution opens
                // FreeTeachersActivity.
                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_student_attendance_color, "Student Attendance"));
                menuItems.add(new DashboardItem(R.drawable.ic_teacher_attendance, "Teacher Attendance"));
                menuItems.add(new DashboardItem(R.drawable.ic_homework_color, "Homework"));
                menuItems.add(new DashboardItem(R.drawable.ic_syllabus_color, "Syllabus Summary"));
                menuItems.add(new DashboardItem(R.drawable.ic_notice_color, "Teacher Notices"));
                menuItems.add(new DashboardItem(R.drawable.ic_leave_color, "Student Leaves"));
                menuItems.add(new DashboardItem(R.drawable.ic_leave_color, "Teacher Leaves"));
                menuItems.add(new DashboardItem(R.drawable.ic_result, "Class Performance"));
                menuItems.add(new DashboardItem(R.drawable.ic_result, "Substitution"));
                menuItems.add(new DashboardItem(R.drawable.ic_diary_color, "Planner"));

                analysisAdapter.setItems(menuItems);
                analysisAdapter.notifyDataSetChanged();

                recyclerAnalysis.setAdapter(analysisAdapter);

                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_video_color, "Study Videos"));
                // Gallery shows the Events unread count, Achievements its own count and Downloads
                // its own count.
                menuItems.add(new DashboardItem(R.drawable.ic_gallery_color, "Gallery", getUnreadCount("Events")));
                menuItems.add(new DashboardItem(R.drawable.ic_study_links, "Study Links"));
                menuItems.add(new DashboardItem(R.drawable.ic_achievements_color, "Achievements", getUnreadCount("Achievements")));
                menuItems.add(new DashboardItem(R.drawable.ic_download_color_new, "Downloads", getUnreadCount("Downloads")));
                menuItems.add(new DashboardItem(R.drawable.ic_bus_color, "Buses"));
                menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

                FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getSchoolId(this) + "_SCHOOL");

                generalsAdapter.setItems(menuItems);
                generalsAdapter.notifyDataSetChanged();

                recyclerGenerals.setAdapter(generalsAdapter);

                // Title for the cards section, set here because some builders hide it.
                mTxtCards.setText(Html.fromHtml("CARDS"));

                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Students Appreciation Cards", getUnreadCount("ACards")));
                menuItems.add(new DashboardItem(R.drawable.ic_warning, "Students Warning Cards", getUnreadCount("WCards")));
                menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Teachers Appreciation Cards"));
                menuItems.add(new DashboardItem(R.drawable.ic_warning, "Teachers Warning Cards"));

                cardsAdapter.setItems(menuItems);
                cardsAdapter.notifyDataSetChanged();

                recyclerCards.setAdapter(cardsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Builds the screen for Administrative users: a search box, the chat entry instead of
     * messages, no announcements or sub-module grid, two attendance tiles in the main grid, a fee
     * section in the analysis slot when isFee is 1, no cards section and a generals grid.
     */
    private void setupAdministrativeMenus() {
        edtSearch.setVisibility(View.VISIBLE);
        layoutButtons.setVisibility(View.GONE);
        mRecyclerViewSub.setVisibility(View.GONE);
        mLayoutAnnouncements.setVisibility(View.GONE);
        layoutWc.setVisibility(View.GONE);
        btnMessages.setBackground(null);
        layoutMessages.setBackground(AppUtils.getDrawable(this, R.drawable.rounded_corners_notifications));

        // This builder toggles the chat entry itself; onResume and the dashboard callback call no
        // separate chat method for this user type.
        layoutMessages.setVisibility(View.GONE);
        layoutChatAdmin.setVisibility(View.VISIBLE);

        Cursor cursor = null;

        try {
            try {
                cursor = contentResolver.query(SchoolInfoTable.CONTENT_URI, new String[]{"dbCon", "isFee", "is_principal_note", "is_Ext_attandance", "name"}, "dbCon =? ", new String[]{AppPreferences.getDbConnection(this)}, null, null);

                menuItems = new ArrayList<>();

                menuItems.add(new DashboardItem(R.drawable.ic_student_attendance_color, "Student Attendance"));
                menuItems.add(new DashboardItem(R.drawable.ic_teacher_attendance, "Teacher Attendance"));
                // The two attendance tiles are attached before the school row is read, so they
                // appear even if the query fails.
                mainModuleAdapter.setItems(menuItems);
                mainModuleAdapter.notifyDataSetChanged();
                mRecyclerMainModule.setAdapter(mainModuleAdapter);

                // When the cursor is null neither inner branch runs, so the analysis section keeps
                // its current visibility and adapter.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        mTxtTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
                        mTxtTitle.setSelected(true);

                        // With isFee 1 the analysis grid gets the fee adapter and its header reads
                        // FEE; any other value hides the section.
                        if (cursor.getInt(cursor.getColumnIndex("isFee")) == 1) {
                            menuItems = new ArrayList<>();

                            menuItems.add(new DashboardItem(R.drawable.ic_fees_collection_color, "Fee Collection"));
                            menuItems.add(new DashboardItem(R.drawable.ic_fees_summary_color, "Daily Fee Summary"));
                            menuItems.add(new DashboardItem(R.drawable.ic_fees_details_color, "Fee Details"));
                            menuItems.add(new DashboardItem(R.drawable.ic_defaulters_color, "Defaulters"));

                            // feeAnalysisAdapter replaces whatever adapter recyclerAnalysis had,
                            // since this builder never uses analysisAdapter.
                            feeAnalysisAdapter.setItems(menuItems);
                            feeAnalysisAdapter.notifyDataSetChanged();

                            recyclerAnalysis.setAdapter(feeAnalysisAdapter);
                            txtDailyAnalysis.setVisibility(View.VISIBLE);
                            txtDailyAnalysis.setText(Html.fromHtml("FEE"));
                        } else {
                            txtDailyAnalysis.setVisibility(View.GONE);
                            recyclerAnalysis.setVisibility(View.GONE);
                            viewAnalysis.setVisibility(View.GONE);
                        }
                    } else {
                        txtDailyAnalysis.setVisibility(View.GONE);
                        recyclerAnalysis.setVisibility(View.GONE);
                        viewAnalysis.setVisibility(View.GONE);
                    }
                }

                menuItems = new ArrayList<>();
                menuItems.add(new DashboardItem(R.drawable.ic_bus_color, "Buses"));
                menuItems.add(new DashboardItem(R.drawable.ic_driver_color, "Drivers"));

                // Administrative users get no cards section.
                mTxtCards.setVisibility(View.GONE);
                recyclerCards.setVisibility(View.GONE);
                viewCards.setVisibility(View.GONE);

                menuItems = new ArrayList<>();

                // General tiles for this user type, including the unread counts for Downloads,
                // Achievements and Events.
                menuItems.add(new DashboardItem(R.drawable.ic_download_color_new, "Downloads", getUnreadCount("Downloads")));
                menuItems.add(new DashboardItem(R.drawable.ic_achievements_color, "Achievements", getUnreadCount("Achievements")));
                menuItems.add(new DashboardItem(R.drawable.ic_calendar_color, "Calendar"));
                menuItems.add(new DashboardItem(R.drawable.ic_gallery_color, "Gallery", getUnreadCount("Events")));
                menuItems.add(new DashboardItem(R.drawable.ic_contact_color, "Contacts"));
                menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

                FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getSchoolId(this) + "_SCHOOL");

                generalsAdapter.setItems(menuItems);
                generalsAdapter.notifyDataSetChanged();

                recyclerGenerals.setAdapter(generalsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Events users get two tiles in the two-column grid, both with the same icon; the Gallery tile
     * carries the Events unread count.
     */
    private void setupEventsMenu() {
        menuItems = new ArrayList<>();

        menuItems.add(new DashboardItem(R.drawable.event, "Teacher Attendance"));
        menuItems.add(new DashboardItem(R.drawable.event, "Gallery", getUnreadCount("Events")));

        dashboardAdapter.setItems(menuItems);
        dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the parent and student screen. It relabels the header button to Leaves, hides the
     * analysis, cards and help sections, retitles the main header, and fills the main grid with
     * academic tiles followed by optional fee, tracking, appointment, library, portal and link
     * tiles. The generals grid then gets media, activity, health and settings tiles.
     */
    private void setupParentMenus() {
        // Must run before updateBadgeCounts: with the label set to Leaves, the warning-card badge
        // is skipped and the button opens leave applications.
        btnWarningCards.setText("Leaves");

        updateBadgeCounts();

        recyclerAnalysis.setVisibility(View.GONE);
        txtDailyAnalysis.setVisibility(View.GONE);
        viewAnalysis.setVisibility(View.GONE);

        recyclerCards.setVisibility(View.GONE);
        mTxtCards.setVisibility(View.GONE);
        viewCards.setVisibility(View.GONE);

        mLayoutHelpNeeded.setVisibility(View.GONE);

        txtMainModule.setText(Html.fromHtml("Academics"));

        menuItems = new ArrayList<>();

        // Homework, Exam Results and the two card tiles carry the Works, Tests, ACards and WCards
        // unread counts.
        menuItems.add(new DashboardItem(R.drawable.ic_student_attendance_color, "Attendance"));
        menuItems.add(new DashboardItem(R.drawable.ic_homework_color, "Homework", getUnreadCount("Works")));
        menuItems.add(new DashboardItem(R.drawable.ic_syllabus_color, "Syllabus"));
        menuItems.add(new DashboardItem(R.drawable.ic_calendar_color, "Calendar"));
        menuItems.add(new DashboardItem(R.drawable.ic_test_color, "Exam Results", getUnreadCount("Tests")));
        menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Timetable"));
        menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Appreciation Cards", getUnreadCount("ACards")));
        menuItems.add(new DashboardItem(R.drawable.ic_warning, "Warning Cards", getUnreadCount("WCards")));
        menuItems.add(new DashboardItem(R.drawable.ic_outpass_color, "Outpass"));

        Cursor cursor = null;

        try {
            try {
                cursor = contentResolver.query(SchoolInfoTable.CONTENT_URI, new String[]{"dbCon", "isFee", "is_principal_note", "is_Ext_attandance", "name"}, "dbCon =? ", new String[]{AppPreferences.getDbConnection(this)}, null, null);

                // moveToNext on a fresh cursor moves to the first row, so it behaves like
                // moveToFirst here.
                if (cursor != null && cursor.moveToNext()) {
                    mTxtTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
                    mTxtTitle.setSelected(true);

                    // A school with isFee 1 gets a Fee tile. Otherwise a Fee Payment tile appears
                    // only if a payment link is stored, which the dashboard callback sets from
                    // ExtraInfoObj for user type 2. A school with neither gets no fee tile.
                    if (cursor.getInt(cursor.getColumnIndex("isFee")) == 1) {
                        menuItems.add(new DashboardItem(R.drawable.ic_fees_collection_color, "Fee"));
                    } else if (!TextUtils.isEmpty(AppPreferences.getPaymentLink(this))) {
                        menuItems.add(new DashboardItem(R.drawable.ic_fees_collection_color, "Fee Payment"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Tracking appears when either bus id is non-empty and parses to a number above zero. A
        // pick id of "3" adds the tile, while "0" for both ids, or both empty, leaves it out.
        if ((!TextUtils.isEmpty(AppPreferences.getPickBusId(this)) && Float.valueOf(AppPreferences.getPickBusId(this)) > 0) || (!TextUtils.isEmpty(AppPreferences.getDropBusId(this)) && Float.valueOf(AppPreferences.getDropBusId(this)) > 0)) {
            menuItems.add(new DashboardItem(R.drawable.ic_bus_color, "Tracking"));
        }

        if (AppPreferences.isAppointmentFeature(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_appointment, "Appointment"));
        }

        if (AppPreferences.isLibrary(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_library, "Library"));
        }

        // Online Schedule is added for every parent, after the optional feature tiles.
        menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Online Schedule"));

        // The Web Login tile leads to the QR scan flow in showWebLoginInfo.
        if (AppPreferences.isStudentPortal(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_student_portal, "Web Login"));
        }

        if (!TextUtils.isEmpty(AppPreferences.getToppers(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_topper, "Toppers"));

        if (!TextUtils.isEmpty(AppPreferences.getManagement(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_principals, "Management"));

        if (!TextUtils.isEmpty(AppPreferences.getFbLink(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_facebook, "Facebook"));

        if (!TextUtils.isEmpty(AppPreferences.getYoutubeLink(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_youtube, "YouTube"));

        if (!TextUtils.isEmpty(AppPreferences.getAboutUs(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_about, "About Us"));

        // The main grid for parents uses secondaryModuleAdapter, replacing mainModuleAdapter if an
        // earlier builder had set it.
        secondaryModuleAdapter.setItems(menuItems);
        secondaryModuleAdapter.notifyDataSetChanged();

        mRecyclerMainModule.setAdapter(secondaryModuleAdapter);

        // The generals list is built and attached after the main grid, so an exception in the main
        // section would stop before this point.
        menuItems = new ArrayList<>();
        menuItems.add(new DashboardItem(R.drawable.ic_gallery_color, "Gallery", getUnreadCount("Events")));
        menuItems.add(new DashboardItem(R.drawable.ic_activity, "Activities"));
        menuItems.add(new DashboardItem(R.drawable.ic_health, "Health Info"));
        menuItems.add(new DashboardItem(R.drawable.ic_achievements_color, "Achievements", getUnreadCount("Achievements")));
        menuItems.add(new DashboardItem(R.drawable.ic_download_color_new, "Downloads", getUnreadCount("Downloads")));
        menuItems.add(new DashboardItem(R.drawable.ic_video_color, "Study Videos"));
        menuItems.add(new DashboardItem(R.drawable.ic_study_links, "Study Links"));
        menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

        generalsAdapter.setItems(menuItems);
        generalsAdapter.notifyDataSetChanged();

        recyclerGenerals.setAdapter(generalsAdapter);
    }



    /**
     * Posts the login context to the dashboard endpoint and, on a Success status, applies the
     * result. It updates the notification badge, shows the forced-logout or exit dialog selected
     * by ID, stores per-role profile data from ExtraInfoObj, and saves school and startup info
     * through DbSettings. After any HTTP response that does not return early, it rebuilds the
     * menus for userType while the user is still logged in. A transport failure only dismisses the
     * dialog and shows a toast.
     */
    private void loadDashboardInfo() {
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        params.addProperty("DeviceTypeId", "1");

        String entity;
        // The entity is chosen from the dashboard user type id, not the login user type id; ids 2
        // and 5 both map to PARENT, and id 7 maps to the mixed-case "Events".
        int userTypeId = AppPreferences.getDashboardUserTypeId(this);

        switch (userTypeId) {
            case 1:
                entity = "ADMIN";
                break;
            case 2:
            case 5:
                entity = "PARENT";
                break;
            case 3:
                entity = "TEACHER";
                break;
            case 4:
                entity = "DRIVER";
                break;
            case 6:
                entity = "TRANSPORTINCHARGE";
                break;
            case 7:
                entity = "Events";
                break;
            case 8:
                entity = "ACCOUNTS";
                break;
            case 9:
                entity = "ACADEMIC";
                break;
            case 10:
                entity = "ADMINISTRATIVE";
                break;
            default:
                entity = null;
                break;
        }

        params.addProperty("Entity", entity);

        // The entity and its id are stored before the request is sent, so they are saved even when
        // the call fails.
        AppPreferences.setLoggedEntity(this, entity);

        String entityId;

        // A PARENT entity is identified by the user id, and every other entity by the id
        // preference.
        if (entity.equalsIgnoreCase("PARENT")) {
            params.addProperty("EntityId", AppPreferences.getUserId(this));
            entityId = AppPreferences.getUserId(this);
        } else {
            params.addProperty("EntityId", AppPreferences.getId(this));
            entityId = AppPreferences.getId(this);
        }

        AppPreferences.setLoggedEntityId(this, entityId);

        // Credentials are stored as username:password; index 1 of the split is sent as Pwd, and
        // index 0 as Username.
        params.addProperty("Pwd", AppPreferences.getLoginCredentials(this).split(":")[1]);                             //Password
        params.addProperty("StudentId", AppPreferences.getStudentId(this));
        params.addProperty("UserId", AppPreferences.getActualUserId(this));
        params.addProperty("Username", AppPreferences.getLoginCredentials(this).split(":")[0]);                         //username

        // The package's integer versionCode is sent as Ver.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.addProperty("Ver",  info.versionCode);
        // JsonObject.addProperty replaces an existing member, so this second StudentId leaves a
        // single key with the same value.
        params.addProperty("StudentId", AppPreferences.getStudentId(this));

        ApiClient.getInstance(this).getApiService().getDashboard(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A JSON null Status ends the callback at once: the dialog is not
                        // dismissed, nothing is saved and the menus are not rebuilt.
                        if (response.body().get("Status").isJsonNull()) {
                            return;
                        }

                        // OK also returns before dismissing the dialog or rebuilding the menus.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            return;
                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            int notificationCount;

                            int ID = response.body().get("ID").getAsInt();

                            // Stamps the sync time in the MM/dd/yyyy HH:mm:ss pattern that
                            // onResume parses; it is written only on Success, so failed syncs are
                            // retried on the next resume.
                            AppPreferences.setTimeStampStartup(DashboardActivityUna.this, DateUtils.getCurrentDate("MM/dd/yyyy HH:mm:ss"));

                            // The coordinator flag is stored only for user type 3; the teacher
                            // builders read it to add the extra tiles and the button row.
                            if (AppPreferences.getUserTypeId(DashboardActivityUna.this) == 3) {
                                AppPreferences.setCoordinator(DashboardActivityUna.this, response.body().get("IsCord").getAsBoolean());
                            }

                            notificationCount = response.body().get("NotificationCount").getAsInt();

                            String count = String.valueOf(notificationCount);

                            // String.valueOf never returns an empty string, so the check reduces
                            // to a non-zero count: 5 shows "5 New", and 0 hides the badge.
                            if (!TextUtils.isEmpty(count) && !count.equalsIgnoreCase("0")) {
                                txtNotificationsCount.setText(count + " New");
                                txtNotificationsCount.setVisibility(View.VISIBLE);
                            } else {
                                txtNotificationsCount.setVisibility(View.GONE);
                            }

                            // Makes the activity call onCreateOptionsMenu again, so the menu
                            // reflects the login state and user type.
                            invalidateOptionsMenu();
                            String message = response.body().get("Message").getAsString();

                            // ID -2 shows the server message, and OK logs out; the return skips
                            // all saving and the menu rebuild. ID 0 shows the message, and OK ends
                            // the process with System.exit, but the rest of this callback still
                            // runs while the dialog is open.
                            if (ID == -2) {
                                new AlertDialog.Builder(DashboardActivityUna.this)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                logout();
                                            }
                                        })
                                        .setMessage(message)
                                        .setCancelable(false).create().show();

                                return;
                            } else if (ID == 0) {
                                new AlertDialog.Builder(DashboardActivityUna.this)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        })
                                        .setMessage(message)
                                        .setCancelable(false).create().show();
                            }

                            // Only the first element of SchoolInfoObj is read here, for the
                            // CanStudentEditPic flag; the whole array is saved further down.
                            if (!response.body().get("SchoolInfoObj").isJsonNull()) {
                                JsonArray schoolInfo = response.body().get("SchoolInfoObj").getAsJsonArray();

                                if (schoolInfo.size() > 0) {
                                    JsonObject school = schoolInfo.get(0).getAsJsonObject();

                                    AppPreferences.setCanStudentEditPic(DashboardActivityUna.this, school.get("CanStudentEditPic").getAsBoolean());
                                }
                            }

                            // ExtraInfoObj holds role-specific profile data; a JSON null skips
                            // every role branch.
                            JsonObject extra = !response.body().get("ExtraInfoObj").isJsonNull() ? response.body().get("ExtraInfoObj").getAsJsonObject() : null;

                            if (extra != null) {
                                // User type 2 branch: it stores the payment link and encrypted id
                                // when present, recolours the attendance badge, and fills the
                                // class and admission lines and the stored class id.
                                if (AppPreferences.getUserTypeId(DashboardActivityUna.this) == 2) {
                                    if (extra.has("PaymentLink")) {
                                        AppPreferences.setPaymentLink(DashboardActivityUna.this, extra.get("PaymentLink").getAsString());
                                    }

                                    if (extra.has("EnId")) {
                                        AppPreferences.setEncryptedId(DashboardActivityUna.this, extra.get("EnId").getAsString());
                                    }

                                    // A null or empty AttendanceStatus hides the badge. Absent
                                    // paints it red with white text, Present paints it green with
                                    // red text, and any other value, for example "Leave", paints
                                    // it yellow with red text.
                                    if (extra.get("AttendanceStatus").isJsonNull() || TextUtils.isEmpty(extra.get("AttendanceStatus").getAsString())) {
                                        txtPresent.setVisibility(View.GONE);
                                    } else {
                                        // The background is mutated in place, so the colour stays
                                        // on this drawable until another status replaces it.
                                        GradientDrawable drawable = (GradientDrawable) txtPresent.getBackground();
                                        if (extra.get("AttendanceStatus").getAsString().equalsIgnoreCase("Absent")) {
                                            drawable.setColor(Color.RED);
                                            txtPresent.setTextColor(Color.WHITE);
                                        } else if (extra.get("AttendanceStatus").getAsString().equalsIgnoreCase("Present")) {
                                            drawable.setColor(AppUtils.getColor(DashboardActivityUna.this, R.color.green));
                                            txtPresent.setTextColor(Color.RED);
                                        } else {
                                            txtPresent.setTextColor(Color.RED);
                                            drawable.setColor(Color.YELLOW);
                                        }

                                        txtPresent.setText(extra.get("AttendanceStatus").getAsString());
                                        txtPresent.setVisibility(View.VISIBLE);
                                    }

                                    txtClassSection.setText("Class Name : " + (extra.get("ClassName").isJsonNull() ? "" : extra.get("ClassName").getAsString()));
                                    // The class id is stored as text; the parent Syllabus tile and
                                    // the timetable tile read it back, and the Syllabus tile
                                    // parses it with Integer.parseInt.
                                    AppPreferences.setClassId(DashboardActivityUna.this, String.valueOf(extra.get("ClassId").getAsInt()));

                                    // The admission line is shown only when AdmNo is present and
                                    // non-empty; otherwise it keeps its current visibility.
                                    if (!extra.get("AdmNo").isJsonNull() && !TextUtils.isEmpty(extra.get("AdmNo").getAsString())) {
                                        txtAdmissionCode.setText("Admission no. : " + extra.get("AdmNo").getAsString());
                                        txtAdmissionCode.setVisibility(View.VISIBLE);
                                    }
                                } else if (AppPreferences.getUserTypeId(DashboardActivityUna.this) == 3) {
                                    if (extra.has("EnId")) {
                                        AppPreferences.setEncryptedId(DashboardActivityUna.this, extra.get("EnId").getAsString());
                                    }

                                    if (!extra.get("Name").isJsonNull() && !TextUtils.isEmpty(extra.get("Name").getAsString())) {
                                        AppPreferences.setUserNameNew(DashboardActivityUna.this, extra.get("Name").getAsString());
                                    } else {
                                        AppPreferences.setUserNameNew(DashboardActivityUna.this, "--");
                                    }

                                    if (!extra.get("Pic").isJsonNull() && !TextUtils.isEmpty(extra.get("Pic").getAsString())) {
                                        AppPreferences.setLoggedInUserImage(DashboardActivityUna.this, extra.get("Pic").getAsString());
                                    }

                                    // For teachers the admission line is reused to show the
                                    // contact number.
                                    txtAdmissionCode.setText(extra.get("ContactNo").getAsString());

                                    if (!extra.get("ClassName").isJsonNull()) {
                                        txtClassSection.setText("Class incharge of " + extra.get("ClassName").getAsString());
                                        txtClassSection.setVisibility(View.VISIBLE);
                                    } else {
                                        txtClassSection.setVisibility(View.GONE);
                                    }

                                    // Redraws the header from the name and picture just stored.
                                    loadStudentProfile();
                                }
                            }

                            // The two saves are wrapped separately, so a failure saving school
                            // info does not stop startup info from being saved. A JSON null
                            // SchoolInfoObj is saved as an empty array.
                            try {
                                new DbSettings().saveSchoolInfo(!response.body().get("SchoolInfoObj").isJsonNull() ? response.body().get("SchoolInfoObj").getAsJsonArray() : new JsonArray(), DashboardActivityUna.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Saves the StartupInfo object through DbSettings; any exception
                                // from reading or saving it is printed.
                                new DbSettings().saveStartupInfo(response.body().getAsJsonObject("StartupInfo"), DashboardActivityUna.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached for a non-null body whose status is neither null nor OK,
                        // including Success with an ID other than -2.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(DashboardActivityUna.this);
                    }

                    Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // The rebuild runs after successful and failed HTTP responses alike, so the menus
                // pick up whatever this callback just stored, such as the coordinator flag and the
                // payment link. The Accounts user type has no branch here, unlike in onResume.
                if (AppPreferences.isLogin(DashboardActivityUna.this)) {
                    if (userType.equalsIgnoreCase("parent") || userType.equalsIgnoreCase("student")) {
                        if (showHomeUp) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        }

                        setupParentMenus();
                    } else if (userType.equalsIgnoreCase("teacher")) {
                        // The teacher header is set before the teacher menus, so the button label
                        // is final before updateBadgeCounts reads it.
                        setupTeacherHeader();
                        setupTeacherMenus();
                    } else if (userType.equalsIgnoreCase("admin") || userType.equalsIgnoreCase("Director")) {
                        showChatAdminAndMenus();
                        setupAdminMenus();
                    } else if (userType.equalsIgnoreCase("transportIncharge")) {
                        setupTransportMenus();
                    } else if (userType.equalsIgnoreCase("Academic")) {
                        showChatAdminOnly();
                        setupAcademicMenus();
                    } else if (userType.equalsIgnoreCase("Administrative")) {
                        setupAdministrativeMenus();
                    } else if (userType.equalsIgnoreCase("Events")) {
                        setupEventsMenu();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss(DashboardActivityUna.this);
                }

                Toast.makeText(DashboardActivityUna.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Teacher header. It hides the warning-card strip and the attendance badge, and shows the
     * button row only for coordinators, whose button is relabelled Leaves. It then refreshes the
     * badges and draws the profile header from the stored name and picture.
     */
    private void setupTeacherHeader() {
        layoutWarningCards.setVisibility(View.GONE);
        txtPresent.setVisibility(View.GONE);
        layoutButtons.setVisibility(AppPreferences.isCoordinator(this) ? View.VISIBLE : View.GONE);

        // The relabel must come before updateBadgeCounts; for coordinators the warning-card badge
        // is then skipped, and the button opens leave applications.
        if (AppPreferences.isCoordinator(this)) {
            btnWarningCards.setText("Leaves");
        }

        updateBadgeCounts();

        loadStudentProfile();
    }

    /**
     * Load all launcher menus for user type TEACHER
     */
    private void setupTeacherMenus() {
        // Teachers get neither the analysis section nor the cards section; their card tiles live
        // in the main grid instead.
        recyclerAnalysis.setVisibility(View.GONE);
        txtDailyAnalysis.setVisibility(View.GONE);
        viewAnalysis.setVisibility(View.GONE);

        recyclerCards.setVisibility(View.GONE);
        mTxtCards.setVisibility(View.GONE);
        viewCards.setVisibility(View.GONE);

        menuItems = new ArrayList<>();

        // Coordinator tiles are interleaved at fixed positions. A non-coordinator's main grid
        // therefore starts with Timetable, Appreciation Cards, Warning Cards, Leave Form, Notify
        // and Calendar, while a coordinator's starts with Student Attendance, Homework, Timetable
        // and Class Performance.
        if (AppPreferences.isCoordinator(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_student_attendance_color, "Student Attendance"));
            menuItems.add(new DashboardItem(R.drawable.ic_homework_color, "Homework", getUnreadCount("Works")));
        }

        menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Timetable"));

        if (AppPreferences.isCoordinator(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_test_color, "Class Performance"));
            menuItems.add(new DashboardItem(R.drawable.ic_syllabus_color, "Syllabus"));
            menuItems.add(new DashboardItem(R.drawable.ic_notice_color, "Notices", getUnreadCount("Notices")));
        }

        menuItems.add(new DashboardItem(R.drawable.ic_appreciation_color, "Appreciation Cards", getUnreadCount("ACards")));
        menuItems.add(new DashboardItem(R.drawable.ic_warning, "Warning Cards", getUnreadCount("WCards")));
        // Coordinators get Class Incharge and the button row; other teachers get a Leave Form tile
        // instead.
        if (AppPreferences.isCoordinator(this)) {
            layoutButtons.setVisibility(View.VISIBLE);
            menuItems.add(new DashboardItem(R.drawable.ic_class_teacher_color, "Class Incharge"));
        } else {
            menuItems.add(new DashboardItem(R.drawable.ic_leave_color, "Leave Form"));
        }

        menuItems.add(new DashboardItem(R.drawable.ic_notice_color, "Notify"));

        menuItems.add(new DashboardItem(R.drawable.ic_calendar_color, "Calendar"));

        if (AppPreferences.isLibrary(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_library, "Library"));
        }

        if (AppPreferences.isStudentPortal(this)) {
            menuItems.add(new DashboardItem(R.drawable.ic_student_portal, "Web Login"));
        }
        menuItems.add(new DashboardItem(R.drawable.ic_contact_color, "Contacts"));
        menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Online Schedule"));
        // Test DB opens a browser link assembled in handleMenuClick from the stored test URL,
        // encrypted id and encrypted connection.
        menuItems.add(new DashboardItem(R.drawable.ic_time_table_color, "Test DB"));
        if (!TextUtils.isEmpty(AppPreferences.getToppers(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_topper, "Toppers"));

        if (!TextUtils.isEmpty(AppPreferences.getManagement(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_principals, "Management"));

        if (!TextUtils.isEmpty(AppPreferences.getFbLink(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_facebook, "Facebook"));

        if (!TextUtils.isEmpty(AppPreferences.getYoutubeLink(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_youtube, "YouTube"));

        if (!TextUtils.isEmpty(AppPreferences.getAboutUs(this)))
            menuItems.add(new DashboardItem(R.drawable.ic_about, "About Us"));

        secondaryModuleAdapter.setItems(menuItems);
        secondaryModuleAdapter.notifyDataSetChanged();

        mRecyclerMainModule.setAdapter(secondaryModuleAdapter);


        // General tiles for teachers; Gallery, Achievements and Downloads carry their unread
        // counts.
        menuItems = new ArrayList<>();

        menuItems.add(new DashboardItem(R.drawable.ic_gallery_color, "Gallery", getUnreadCount("Events")));
        menuItems.add(new DashboardItem(R.drawable.ic_video_color, "Study Videos"));
        menuItems.add(new DashboardItem(R.drawable.ic_study_links, "Study Links"));
        menuItems.add(new DashboardItem(R.drawable.ic_achievements_color, "Achievements", getUnreadCount("Achievements")));
        menuItems.add(new DashboardItem(R.drawable.ic_download_color_new, "Downloads", getUnreadCount("Downloads")));
        menuItems.add(new DashboardItem(R.drawable.ic_settings_color, "Settings"));

        generalsAdapter.setItems(menuItems);
        generalsAdapter.notifyDataSetChanged();

        recyclerGenerals.setAdapter(generalsAdapter);

        // The topic subscription comes after the grids are filled, so an exception above would
        // skip it, since this method has no catch.
        FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getSchoolId(this) + "_SCHOOL");
    }

    /**
     * Three tiles in the two-column grid for transportIncharge. handleMenuClick resolves Buses and
     * Drivers in its transport check near the end, and Settings in the chain shared by all users.
     */
    private void setupTransportMenus() {
        menuItems = new ArrayList<>();

        menuItems.add(new DashboardItem(R.drawable.busses, "Buses"));
        menuItems.add(new DashboardItem(R.drawable.driver, "Drivers"));
        menuItems.add(new DashboardItem(R.drawable.settings_main, "Settings"));

        dashboardAdapter.setItems(menuItems);
        dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * @param countCode code of unread count for item
     * @return the stored count of the first matching row, or 0
     */
    private int getUnreadCount(String countCode) {
        Cursor cursor = null;
        int unreadCount = 0;

        try {
            // Looks up StartupInfoTable rows whose name equals the code, for example "WCards";
            // only the first matching row is read.
            cursor = contentResolver.query(StartupInfoTable.CONTENT_URI, new String[]{"count"}, "name =? ", new String[]{countCode}, null, null);

            if (cursor.moveToNext()) {
                // The count column is read as text and parsed, so "12" gives 12. Text that is not
                // an integer raises NumberFormatException, which is caught, and the result stays
                // 0.
                unreadCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return unreadCount;
    }

    /**
     * Writes a five-row centred star triangle to standard output. Row i has 5 - i leading spaces
     * and 2i - 1 stars, so row 1 is four spaces and one star, and row 5 is nine stars with no
     * spaces. onCreate calls it; it touches no view or field.
     */
    public static void printPyramid() {
        for (int i = 1; i <= 5; i++) {
            for (int j = 4; j >= i; j--) {
                System.out.print(" ");
            }
            for (int k = 1; k <= (i * 2) - 1; k++) {
                System.out.print("*");
            }
            System.out.println("");
        }
    }

    /**
     * Turns a tapped tile into an action. Need Help, Toppers and Management are handled first for
     * every user. Staff roles then get a fee pass, a chain shared by all users maps common titles,
     * and any other title goes to a role chain for teachers, admin-like users or parents and
     * students. Most branches only set intent and extras, which are launched together at the end;
     * a few start an activity themselves or return early.
     */
    private void handleMenuClick(DashboardItem item) {
        Intent intent = null;
        // Some branches add extras to this bundle and others put them straight on the intent; both
        // survive because putExtras at the end adds the bundle's entries to those already on the
        // intent.
        Bundle extras = new Bundle();

        // The leave feature flag is read once and gates every leave-related tile below.
        boolean isLeaveAllowed = AppPreferences.isLeave(this);

        // The tile's type, not its title, selects the help action, which opens a messaging
        // conversation instead of an activity of this app.
        if(item.getType().equalsIgnoreCase("Need Help")) {
            openWhatsApp();
            return;
        }

        // The PDF tiles use the same preference values whose presence made the builders add the
        // tiles.
        if (item.getTitle().equalsIgnoreCase("Toppers")) {
            openPdf(AppPreferences.getToppers(this));
            return;
        } else if (item.getTitle().equalsIgnoreCase("Management")) {
            openPdf(AppPreferences.getManagement(this));
            return;
        }

        // Fee and shared-screen pass for Accounts, Administrative, admin, Director and Academic
        // users. An intent chosen here can be replaced by the chains below. For an Accounts user
        // no later chain matches, so the intent chosen here is the one launched; for example,
        // Defaulters opens DefaulterActivity.
        if (userType.equalsIgnoreCase("Accounts") || userType.equalsIgnoreCase("Administrative") || userType.equalsIgnoreCase("admin") || userType.equalsIgnoreCase("Director") || (userType.equalsIgnoreCase("Academic"))) {
            if (item.getTitle().equalsIgnoreCase("Defaulters")) {
                intent = new Intent(this, DefaulterActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Fee Collection")) {
                intent = new Intent(this, CollectionActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Daily Fee Summary")) {
                intent = new Intent(this, DailyFeeSummaryActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Outpasses")) {
                extras = new Bundle();
                intent = new Intent(this, AdminOutpassActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Fee Details")) {
                // Fee Details opens the easy-fee screen when the IsEasyFee flag is enabled in
                // DbSettings, and the regular fee details screen otherwise.
                intent = new DbSettings().isFlagEnabled(this, "IsEasyFee") ? new Intent(this, AdminEasyFeeDetailsActivity.class) : new Intent(this, FeeDetailsActivity.class);
            }

            // Second if-chain of the staff pass, covering screens shared by these roles. It runs
            // right after the fee chain, so a title matched in both would take the later intent.
            if (item.getTitle().equalsIgnoreCase("Calendar")) {
                intent = new Intent(this, CalendarActivity.class);
                extras.putString("extra_activity_from", "Calendar");
            } else if (item.getTitle().equalsIgnoreCase("Contact numbers")) {
                intent = new Intent(this, ContactNumberTabActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Contacts")) {
                intent = new Intent(this, ContactNumberTabActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Student Attendance")) {
                intent = new Intent(this, AdminAttendanceActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Library")) {
                intent = new Intent(this, SearchLibraryBookActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("About Us")) {
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("taltalix.intent.extra.name", "About ABC");
                // The page URL is host + "/AboutSchool/" + schoolId + ".html"; for school 42 it
                // ends in "/AboutSchool/42.html".
                intent.putExtra(AppUtils.EXTRA_URL, AppPreferences.getHostUrl(this) + "/AboutSchool/" + AppPreferences.getSchoolId(this) + ".html");
            } else if (item.getTitle().equalsIgnoreCase("Online Schedule")) {
                intent = new Intent(this, OnlineScheduleActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Substitution")) {
                intent = new Intent(this, FreeTeachersActivity.class);
            } else if (item.getTitle().equalsIgnoreCase("Facebook")) {
            } else if (item.getTitle().equalsIgnoreCase("YouTube")) {
            }
        }

        // Chain shared by all users, checked after the staff pass. A title matched here overrides
        // any intent set above; Profile picks StudentProfileActivity only for userType parent.
        if (item.getTitle().equalsIgnoreCase("Profile")) {
            intent = userType.equalsIgnoreCase("parent") ? new Intent(this, StudentProfileActivity.class) : new Intent(this, ProfileActivity.class);
        } else if (item.getTitle().equalsIgnoreCase("Messaging")) {
            intent = new Intent(this, MessagingActivty.class);
        } else if (item.getTitle().equalsIgnoreCase("Admin Note")) {

        } else if (item.getTitle().equalsIgnoreCase("Gallery")) {
            intent = new Intent(this, GalleryActivity.class);
            extras.putString("extra_activity_from", "Gallery");
        } else if (item.getTitle().equalsIgnoreCase("Events")) {
            intent = new Intent(this, GalleryActivity.class);
            extras.putString("extra_activity_from", "Gallery");
        } else if (item.getTitle().equalsIgnoreCase("Achievements")) {
            intent = new Intent(this, GalleryActivity.class);
            extras.putString("extra_activity_from", "Achievements");
        } else if (item.getTitle().equalsIgnoreCase("Settings")) {
            intent = new Intent(this, SettingsActivity.class);
            extras.putString("extra_activity_from", "Settings");
        } else if (item.getTitle().equalsIgnoreCase("Teacher Attendance")) {
            intent = new Intent(this, TeacherAttendanceActivity.class);
        } else {
            // Titles not matched above go to a role chain. Teachers use the else-branch at the
            // bottom, and every other role goes through the admin-like or parent checks, followed
            // by the transport check.
            if (!userType.equalsIgnoreCase("teacher")) {
                if (userType.equalsIgnoreCase("admin") || userType.equalsIgnoreCase("Director") || userType.equalsIgnoreCase("Administrative") || (userType.equalsIgnoreCase("Academic"))) {
                    // Notice launches at once with the teacher-dashboard flag and returns, so the
                    // common launch at the end is not used.
                    if (item.getTitle().equalsIgnoreCase("Notice")) {
                        intent = new Intent(this, NoticeTabActivity.class);
                        extras.putBoolean("taltalix.intent.extra.IS_TEACHER_DASHBORAD", true);
                        startActivity(intent.putExtras(extras));
                        return;
                    } else if (item.getTitle().equalsIgnoreCase("Drivers")) {
                        intent = new Intent(this, DriverListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Syllabus")) {
                        intent = new Intent(this, SyllabusCoveredActivity.class);
                        intent.putExtra("extra_activity_from", "Admin");
                    } else if (item.getTitle().equalsIgnoreCase("Directories")) {
                        intent = new Intent(this, SearchDirectoryActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Buses")) {
                        intent = new Intent(this, BusesActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Calendar")) {
                        intent = new Intent(this, CalendarActivity.class);
                        extras.putString("extra_activity_from", "Calendar");
                    } else if (item.getTitle().equalsIgnoreCase("Classes")) {
                        intent = new Intent(this, ClassListActivity.class);
                        extras.putString("extra_activity_from", "Classes");
                    } else if (item.getTitle().equalsIgnoreCase("Timetable")) {
                        intent = new Intent(this, ClassListActivity.class);
                        extras.putString("extra_activity_from", "Classes");
                    } else if (item.getTitle().equalsIgnoreCase("Staff")) {
                        intent = new Intent(this, StaffListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Contact numbers")) {
                        intent = new Intent(this, ContactNumberTabActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Syllabus Update")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Syllabus Summary");
                    } else if (item.getTitle().equalsIgnoreCase("Syllabus Summary")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Syllabus Summary");
                    } else if (item.getTitle().equalsIgnoreCase("Performance")) {
                        intent = new Intent(this, ClassListActivity.class);
                        extras.putString("extra_activity_from", "TestAdmin");
                    } else if (item.getTitle().equalsIgnoreCase("Downloads")) {
                        intent = new Intent(this, ClassListActivity.class);
                        // This extra goes on the intent directly, unlike the bundle used by
                        // neighbouring branches; both reach the started activity.
                        intent.putExtra("extra_activity_from", "fromAdminForDownload");
                    } else if (item.getTitle().equalsIgnoreCase("Notify")) {

                    } else if (item.getTitle().equalsIgnoreCase("Contact Us")) {
                        intent = new Intent(this, ContactUsActivity.class);
                        extras.putString("extra_activity_from", "Contact Us");
                        extras.putString(AppUtils.EXTRA_CONTACT, contactInfo);
                    } else if (item.getTitle().equalsIgnoreCase("Homework")) {
                        intent = new Intent(this, AdminHomeworkActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Attendance")) {
                        intent = new Intent(this, AdminAttendanceActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Student Attendance")) {
                        intent = new Intent(this, AdminAttendanceActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Teacher Notice")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Notices")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Teacher Notices")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Planner Summary")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Planner Summary");
                    } else if (item.getTitle().equalsIgnoreCase("Teacher Attendance")) {
                        intent = new Intent(this, TeacherAttendanceActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Warning Cards")) {
                        intent = new Intent(this, AdminWaningCardActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Students Warning Cards")) {
                        intent = new Intent(this, AdminWaningCardActivity.class);
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                    } else if (item.getTitle().equalsIgnoreCase("Students Appreciation Cards")) {
                        intent = new Intent(this, AdminWaningCardActivity.class);
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                    } else if (item.getTitle().equalsIgnoreCase("Leave Summary")) {
                        // Leave tiles are gated by the leave feature flag; when it is off, a toast
                        // shows and the method returns before any launch.
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveSummaryActivity.class);
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Planner")) {
                        intent = new Intent(this, AdminNoticeActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Planner Summary");
                    } else if (item.getTitle().equalsIgnoreCase("Leaves")) {
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveSummaryActivity.class);
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Applied Leaves")) {
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveSummaryActivity.class);
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Student Leaves")) {
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveSummaryActivity.class);
                            intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Teacher Leaves")) {
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveSummaryActivity.class);
                            intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Tests")) {
                        intent = new Intent(this, ClassListActivity.class);
                        extras.putString("extra_activity_from", "TestAdmin");
                    } else if (item.getTitle().equalsIgnoreCase("Class Performance")) {
                        intent = new Intent(this, ClassListActivity.class);
                        extras.putString("extra_activity_from", "TestAdmin");
                    } else if (item.getTitle().equalsIgnoreCase("Teachers Appreciation Cards")) {
                        // Teacher card screens receive the card type as A for appreciation or W
                        // for warning.
                        intent = new Intent(this, TeacherWarningAppreciationCardActivity.class);
                        extras.putString("taltalix.intent.extra.card_type", "A");
                    } else if (item.getTitle().equalsIgnoreCase("Teachers Warning Cards")) {
                        intent = new Intent(this, TeacherWarningAppreciationCardActivity.class);
                        extras.putString("taltalix.intent.extra.card_type", "W");
                    } else if (item.getTitle().equalsIgnoreCase("Study Videos")) {
                        extras.putString("extra_activity_from", "AdminVideos");
                        intent = new Intent(this, ClassListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Study Links")) {
                        extras.putString("extra_activity_from", "AdminLinks");
                        intent = new Intent(this, ClassListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("About Us")) {
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("taltalix.intent.extra.name", "About ABC");
                        intent.putExtra(AppUtils.EXTRA_URL, AppPreferences.getHostUrl(this) + "/AboutSchool/" + AppPreferences.getSchoolId(this) + ".html");
                    } else if (item.getTitle().equalsIgnoreCase("Online Schedule")) {
                        intent = new Intent(this, OnlineScheduleActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Appointment")) {
                        intent = new Intent(this, AppointmentListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Birthdays")) {
                        intent = new Intent(this, BirthdayListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Facebook")) {
                        // Facebook and YouTube start their own activity, and intent keeps any
                        // value from the staff pass.
                        openFacebook();
                    } else if (item.getTitle().equalsIgnoreCase("YouTube")) {
                        openYouTube();
                    } else if (intent == null) {
                        Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                    }
                } else if (userType.equalsIgnoreCase("parent") || userType.equalsIgnoreCase("student")) {
                    // Chain for the parent and student roles; most tiles pass the stored student
                    // id parsed as an int.
                    if (item.getTitle().equalsIgnoreCase("Calendar")) {
                        intent = new Intent(this, CalendarActivity.class);
                        extras.putString("extra_activity_from", "Calendar");
                    } else if (item.getTitle().equalsIgnoreCase("Assessment")) {

                    } else if (item.getTitle().equalsIgnoreCase("Homework")) {
                        intent = new Intent(this, ParentHomeworkNoticeActivity.class);
                        // Homework and Notice use the same screen; the report type DUE or PENDING
                        // and the from extra select the content.
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("taltalix.intent.extra.REPORT_TYPE", "DUE");
                        extras.putString("extra_activity_from", "Homework");
                    } else if (item.getTitle().equalsIgnoreCase("Notice")) {
                        intent = new Intent(this, ParentHomeworkNoticeActivity.class);
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("taltalix.intent.extra.REPORT_TYPE", "PENDING");
                        extras.putString("extra_activity_from", "Notice");
                    } else if (item.getTitle().equalsIgnoreCase("Study Videos")) {
                        intent = new Intent(this, VideoSubjectActivity.class);
                        extras.putString("extra_activity_from", "Videos");
                    } else if (item.getTitle().equalsIgnoreCase("Study Links")) {
                        extras.putString("extra_activity_from", "Links");
                        intent = new Intent(this, VideoSubjectActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("trackingonline")) {
                        // The three tracking tiles share one pattern. With the location
                        // permission, startTracking runs at once; without it, the type is
                        // remembered and the permission is requested. trackingonline maps to type
                        // 3, Pick & Drop Setting to 1 and Tracking to 2.
                        if (PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSION)) {
                            startTracking(3);
                        } else {
                            pendingTrackingType = 3;
                            ensureLocationPermission();
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Timetable")) {
                        // The timetable fragment is hosted by FragmentHolderActivity, chosen by
                        // its tag and given the stored class id.
                        intent = new Intent(this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", AllTeacherTimeTableFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.CLASS_ID", AppPreferences.getClassId(this));
                    } else if (item.getTitle().equalsIgnoreCase("Pick & Drop Setting")) {
                        if (PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSION)) {
                            startTracking(1);
                        } else {
                            pendingTrackingType = 1;
                            ensureLocationPermission();
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Tracking")) {
                        if (PermissionUtils.hasPermissions(this, PermissionUtils.LOCATION_PERMISSION)) {
                            startTracking(2);
                        } else {
                            pendingTrackingType = 2;
                            ensureLocationPermission();
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Syllabus")) {
                        intent = new Intent(this, SyllabusCoveredActivity.class);
                        // The class id stored by the dashboard callback is parsed to an int for
                        // the syllabus screen.
                        extras.putInt("taltalix.intent.extra.CLASS_ID", Integer.parseInt(AppPreferences.getClassId(this)));
                    } else if (item.getTitle().equalsIgnoreCase("Performance")) {
                        intent = new Intent(this, PerformanceTabActivity.class);
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("extra_activity_from", "ParentPerformance_1");
                    } else if (item.getTitle().equalsIgnoreCase("Tests")) {
                        intent = new Intent(this, PerformanceTabActivity.class);
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("extra_activity_from", "ParentPerformance_1");
                    } else if (item.getTitle().equalsIgnoreCase("Notices")) {

                    } else if (item.getTitle().equalsIgnoreCase("Results")) {
                        intent = new Intent(this, PerformanceTabActivity.class);
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("extra_activity_from", "ParentPerformance_1");
                    } else if (item.getTitle().equalsIgnoreCase("Exam Results")) {
                        intent = new Intent(this, PerformanceTabActivity.class);
                        extras.putInt("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        extras.putString("extra_activity_from", "ParentPerformance_1");
                    } else if (item.getTitle().equalsIgnoreCase("Settings")) {
                        intent = new Intent(this, SettingsActivity.class);
                        extras.putString("extra_activity_from", "Settings");
                    } else if (item.getTitle().equalsIgnoreCase("Fee")) {
                        // The Fee tile picks the easy-fee screen when DbSettings has IsEasyFee
                        // enabled, and the payment screen otherwise.
                        if (new DbSettings().isFlagEnabled(this, "IsEasyFee")) {
                            intent = new Intent(this, ParentEasyFeeDetailsActivity.class);
                        } else {
                            intent = new Intent(this, FeePaymentActivity.class);
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Fee Payment")) {
                        // Fee Payment opens the stored payment link outside the app; intent stays
                        // null.
                        openFeePaymentLink();
                    } else if (item.getTitle().equalsIgnoreCase("Contact Us")) {
                        intent = new Intent(this, ContactUsActivity.class);
                        extras.putString("extra_activity_from", "Contact Us");
                        extras.putString(AppUtils.EXTRA_CONTACT, contactInfo);
                    } else if (item.getTitle().equalsIgnoreCase("Communication")) {

                    } else if (item.getTitle().equalsIgnoreCase("Downloads")) {
                        intent = new Intent(this, DownloadsActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Attendance")) {
                        intent = new Intent(this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", StudentAttendanceCalendarFargment.TAG);
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                        intent.putExtra("taltalix.intent.extra.name", "Attendance");
                    } else if (item.getTitle().equalsIgnoreCase("Leave Form")) {
                        if (isLeaveAllowed) {
                            intent = new Intent(this, LeaveApplicationsActivity.class);
                        } else {
                            Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (item.getTitle().equalsIgnoreCase("Warning Cards")) {
                        intent = new Intent(this, FragmentHolderActivity.class);
                        // The card fragment is chosen by tag; card type W shows warning cards, and
                        // A shows appreciation cards.
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.card_type", "W");
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(this));
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                    } else if (item.getTitle().equalsIgnoreCase("Appreciation Cards")) {
                        intent = new Intent(this, FragmentHolderActivity.class);
                        intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(this));
                        intent.putExtra("taltalix.intent.extra.card_type", "A");
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                    } else if (item.getTitle().equalsIgnoreCase("Outpass")) {
                        intent = new Intent(this, OutpassActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Library")) {
                        intent = new Intent(this, LibraryActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Online Schedule")) {
                        intent = new Intent(this, OnlineScheduleActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("About Us")) {
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("taltalix.intent.extra.name", "About ABC");
                        intent.putExtra(AppUtils.EXTRA_URL, AppPreferences.getHostUrl(this) + "/AboutSchool/" + AppPreferences.getSchoolId(this) + ".html");
                    } else if (item.getTitle().equalsIgnoreCase("Facebook")) {
                        openFacebook();
                    } else if (item.getTitle().equalsIgnoreCase("YouTube")) {
                        openYouTube();
                    } else if (item.getTitle().equalsIgnoreCase("Appointment")) {
                        intent = new Intent(this, AppointmentListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Web Login")) {
                        showWebLoginInfo();
                    } else if (item.getTitle().equalsIgnoreCase("Activities")) {
                        // Activities and Health Info start their screens directly with the parsed
                        // student id; intent stays null, so nothing else launches.
                        startActivity(new Intent(this, StudentEventsActivity.class).putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this))));
                    } else if (item.getTitle().equalsIgnoreCase("Health Info")) {
                        startActivity(new Intent(this, HealthInfoActivity.class).putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this))));
                    } else {
                        Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after the role chains. For transportIncharge users this is where Buses and
                // Drivers resolve, since those users match no earlier role chain.
                if (userType.equalsIgnoreCase("transportIncharge") || userType.equalsIgnoreCase("Administrative")) {
                    if (item.getTitle().equalsIgnoreCase("Drivers")) {
                        intent = new Intent(this, DriverListActivity.class);
                    } else if (item.getTitle().equalsIgnoreCase("Buses")) {
                        intent = new Intent(this, BusesActivity.class);
                    }
                }
            } else {
                if (item.getTitle().equalsIgnoreCase("timetable")) {
                    intent = new Intent(this, TimeTableActivity.class);
                    // The teacher timetable takes the id preference parsed to an int as the
                    // teacher id.
                    extras.putInt("taltalix.intent.extra.TEACHER_ID", Integer.parseInt(AppPreferences.getId(this)));
                } else if (item.getTitle().equalsIgnoreCase("Calendar")) {
                    intent = new Intent(this, CalendarActivity.class);
                    extras.putString("extra_activity_from", "Calendar");
                } else if (item.getTitle().equalsIgnoreCase("Teachers Work")) {
                    intent = new Intent(this, ApproveWorkTabActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Notice")) {
                    intent = new Intent(this, NoticeDashboardTabActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Performance")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacherPerformance");
                } else if (item.getTitle().equalsIgnoreCase("Tests")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacherPerformance");
                } else if (item.getTitle().equalsIgnoreCase("Class Performance")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacherPerformance");
                } else if (item.getTitle().equalsIgnoreCase("Study Videos")) {
                    extras.putString("extra_activity_from", "Study Videos");
                    intent = new Intent(this, ClassListActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Study Links")) {
                    extras.putString("extra_activity_from", "Study Links");
                    intent = new Intent(this, ClassListActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Study Links")) {
                    extras.putString("extra_activity_from", "Study Links");
                    intent = new Intent(this, ClassListActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Contact numbers")) {
                    intent = new Intent(this, ContactNumberTabActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Contacts")) {
                    intent = new Intent(this, ContactNumberTabActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Syllabus")) {
                    intent = new Intent(this, AdminNoticeActivity.class);
                    intent.putExtra("taltalix.intent.extra.CALL_FROM", "Syllabus Summary");
                } else if (item.getTitle().equalsIgnoreCase("Downloads")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacherDownload");
                } else if (item.getTitle().equalsIgnoreCase("Settings")) {
                    intent = new Intent(this, SettingsActivity.class);
                    extras.putString("extra_activity_from", "Settings");
                } else if (item.getTitle().equalsIgnoreCase("Notify")) {
                    // Notify opens the class list with the teacher source, letting the teacher
                    // pick a class to notify.
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacher");
                } else if (item.getTitle().equalsIgnoreCase("Contact Us")) {
                    intent = new Intent(this, ContactUsActivity.class);
                    extras.putString("extra_activity_from", "Contact Us");
                    extras.putString(AppUtils.EXTRA_CONTACT, contactInfo);
                } else if (item.getTitle().equalsIgnoreCase("Planner")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "teacherDiary");
                } else if (item.getTitle().equalsIgnoreCase("Class Incharge")) {
                    intent = new Intent(this, ClassListActivity.class);
                    extras.putString("extra_activity_from", "Classes");
                } else if (item.getTitle().equalsIgnoreCase("Homework Summary")) {
                    intent = new Intent(this, AdminHomeworkActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Homework")) {
                    intent = new Intent(this, AdminHomeworkActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Notice Summary")) {
                    intent = new Intent(this, AdminNoticeActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Notices")) {
                    intent = new Intent(this, AdminNoticeActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Attendance Summary")) {
                    intent = new Intent(this, AdminAttendanceActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Attendance")) {
                    intent = new Intent(this, AdminAttendanceActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Student Attendance")) {
                    intent = new Intent(this, AdminAttendanceActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Warning Cards")) {
                    // Teacher card tiles reuse the warning-card fragment with the teacher id and a
                    // Teacher caller.
                    intent = new Intent(this, FragmentHolderActivity.class);
                    intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                    intent.putExtra("taltalix.intent.extra.card_type", "W");
                    intent.putExtra("taltalix.intent.extra.TEACHER_ID", AppPreferences.getId(this));
                    intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                } else if (item.getTitle().equalsIgnoreCase("Appreciation Cards")) {
                    intent = new Intent(this, FragmentHolderActivity.class);
                    intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                    intent.putExtra("taltalix.intent.extra.card_type", "A");
                    intent.putExtra("taltalix.intent.extra.TEACHER_ID", AppPreferences.getId(this));
                    intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                } else if (item.getTitle().equalsIgnoreCase("Leave Form")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveApplicationsActivity.class);
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Leave Summary")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveSummaryActivity.class);
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Leaves")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveSummaryActivity.class);
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Applied Leaves")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveSummaryActivity.class);
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Student Leaves")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveSummaryActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Student");
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Teacher Leaves")) {
                    if (isLeaveAllowed) {
                        intent = new Intent(this, LeaveSummaryActivity.class);
                        intent.putExtra("taltalix.intent.extra.CALL_FROM", "Teacher");
                    } else {
                        Toast.makeText(this, getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("About Us")) {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("taltalix.intent.extra.name", "About ABC");
                    intent.putExtra(AppUtils.EXTRA_URL, AppPreferences.getHostUrl(this) + "/AboutSchool/" + AppPreferences.getSchoolId(this) + ".html");
                } else if (item.getTitle().equalsIgnoreCase("Online Schedule")) {
                    intent = new Intent(this, OnlineScheduleActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Test DB")) {
                    try {
                        if (URLUtil.isValidUrl(AppPreferences.getCreateTestUrl(this) + AppPreferences.getEncryptedId(this) + "/" + AppPreferences.getEncryptedDbConn(this))) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppPreferences.getCreateTestUrl(this) + AppPreferences.getEncryptedId(this) + "/" + AppPreferences.getEncryptedDbConn(this)));
                            startActivity(intent);
                            return;
                        } else {
                            Toast.makeText(this, "Not a valid link (" + (AppPreferences.getCreateTestUrl(this) + AppPreferences.getEncryptedId(this) + "/" + AppPreferences.getEncryptedDbConn(this)) + ")", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (item.getTitle().equalsIgnoreCase("Library")) {
                    intent = new Intent(this, SearchLibraryBookActivity.class);
                } else if (item.getTitle().equalsIgnoreCase("Facebook")) {
                    openFacebook();
                } else if (item.getTitle().equalsIgnoreCase("YouTube")) {
                    openYouTube();
                } else if (item.getTitle().equalsIgnoreCase("Web Login")) {
                    showWebLoginInfo();
                } else {
                    Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Single launch point for branches that only set intent; the shared bundle is merged into
        // the intent's own extras.
        if (intent != null) {
            startActivity(intent.putExtras(extras));
        }
    }

    /**
     * Opens the stored page link. When the Facebook app package is installed and enabled, the link
     * is wrapped in that app's own URI scheme; otherwise it opens as a plain URL. A missing
     * package throws NameNotFoundException, which is caught and leaves the web URI in place.
     */
    private void openFacebook() {
        String facebookUrl = AppPreferences.getFbLink(this);
        Uri uri = Uri.parse(facebookUrl);

        try {
            PackageManager packageManager = getApplication().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(webIntent);
    }

    /**
     * Opens the stored payment link with whatever handles ACTION_VIEW; any failure, such as no
     * handler or an unparsable link, is caught and printed.
     */
    private void openFeePaymentLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppPreferences.getPaymentLink(this)));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a PDF URL in an external viewer. queryIntentActivities checks first that some app
     * handles it, so a device without a viewer gets a toast instead. NO_HISTORY keeps the viewer
     * out of the back stack once the user leaves it.
     */
    private void openPdf(String pdfUrl) {
        Intent pdfViewerIntent = new Intent(Intent.ACTION_VIEW);
        pdfViewerIntent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
        pdfViewerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> acList = packageManager.queryIntentActivities(pdfViewerIntent, 0);
        // Replaces the process VM policy with a builder that enables no checks, so no VM-level
        // StrictMode detection applies from this point on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (acList.size() > 0) {
            startActivity(pdfViewerIntent);
        } else {
            Toast.makeText(this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Explains which portal page to open, with wording chosen for user type 3 or for everyone
     * else. OK starts the ZXing scan; its result comes back in onActivityResult, which sends it
     * through submitQrCode.
     */
    private void showWebLoginInfo() {
        new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qrScanner.initiateScan();
                    }
                })
                .setMessage(AppPreferences.getUserTypeId(this) == 3 ? "Open northwindlabs.example/portal and scan" : "Open northwindlabs.example/login and scan")
                .setTitle("Info")
                .create().show();
    }

    /**
     * Opens the stored YouTube link with any ACTION_VIEW handler.
     */
    private void openYouTube() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(AppPreferences.getYoutubeLink(this)));
        startActivity(browserIntent);
    }

    /**
     * Sends the scanned code together with the DbCon, user id and user type id. Success shows a
     * confirmation toast, OK and other statuses are silent, and a null body or an HTTP error
     * toasts the status message.
     */
    private void submitQrCode(String qrCode) {
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", AppPreferences.getDbConnection(this));
        params.addProperty("QRCode", qrCode);
        params.addProperty("UserId", AppPreferences.getUserId(this));
        params.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));

        ApiClient.getInstance(this).getApiService().submitQrCode(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            return;
                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(DashboardActivityUna.this, "QR code scanned successfully.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(DashboardActivityUna.this);
                    }

                    Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss(DashboardActivityUna.this);
                }

                Toast.makeText(DashboardActivityUna.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request code 2 must match the check in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, PermissionUtils.LOCATION_PERMISSION, 2);
    }

    /**
     * Sends a new FCM token to the server for every school connection the user holds, taken from
     * the stored kid list, or for the current DbCon when that list is empty. Type 2 users are
     * identified by user id and others by the id preference. The response is ignored, and the
     * token is written to preferences even when it was empty and no request was sent.
     */
    private void registerFcmToken(final String fcmToken) {
        try {
            if (!TextUtils.isEmpty(fcmToken)) {

                JsonArray cons = new JsonArray();

                if (!TextUtils.isEmpty(AppPreferences.getKid(getApplicationContext()))) {
                    // The kid list is stored as JSON text; each entry must carry a dbcon string,
                    // or the loop below throws and the catch ends the method before the token is
                    // stored.
                    cons = AppUtils.toJsonArray(AppPreferences.getKid(getApplicationContext()));
                }

                JsonArray conArr = new JsonArray();

                if (cons.size() > 0) {
                    for (int i = 0; i < cons.size(); i++) {
                        JsonObject j = new JsonObject();
                        j.addProperty("DbCon", cons.get(i).getAsJsonObject().get("dbcon").getAsString());
                        conArr.add(j);
                    }
                } else {
                    JsonObject j = new JsonObject();
                    j.addProperty("DbCon", AppPreferences.getDbConnection(this));
                    conArr.add(j);
                }

                JsonObject params = new JsonObject();
                params.add("DbCons", conArr);
                params.addProperty("DeviceTypeId", "1");
                // The user type decides which stored id is sent: user id for type 2, and the id
                // preference for every other type.
                params.addProperty("Id", AppPreferences.getUserTypeId(getApplicationContext()) != 2 ? AppPreferences.getId(getApplicationContext()) : AppPreferences.getUserId(getApplicationContext()));
                params.addProperty("NewFCMToken", fcmToken);
                params.addProperty("OldFCMToken", AppPreferences.getFcm(getApplicationContext()));
                params.addProperty("UserTypeId", AppPreferences.getUserTypeId(getApplicationContext()));

                ApiClient.getInstance(this).getApiService().updateFcmToken(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
            }

            // Stored after the request is enqueued, so the next sync's OldFCMToken is this value.
            AppPreferences.setFcm(getApplicationContext(), fcmToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the three badges from StartupInfoTable counts. Small badges cap at "9+", so 12
     * messages show "9+" on the button and "12 New" on the chat line. A zero count hides a badge
     * with INVISIBLE, which keeps its space in the layout.
     */
    private void updateBadgeCounts() {
        int wcCount;
        // Callers that relabel btnWarningCards to Leaves must do so before calling this, or the
        // warning-card count is still shown.
        if (btnWarningCards.getText().toString().equalsIgnoreCase("Leaves")) {
            wcCount = 0;
        } else {
            wcCount = getUnreadCount("WCards");
        }

        if(wcCount == 0) {
            txtCountWc.setVisibility(View.INVISIBLE);
        } else {
            if (wcCount > 9) {
                txtCountWc.setText("9+");
            } else {
                txtCountWc.setText(String.valueOf(wcCount));
            }

            txtCountWc.setVisibility(View.VISIBLE);
        }

        int messagingCount = getUnreadCount("Messaging");
        // Announcements use the Notices unread count.
        int announcementsCount = getUnreadCount("Notices");

        if (messagingCount == 0) {
            txtCountMessage.setVisibility(View.INVISIBLE);
            txtChatCount.setVisibility(View.INVISIBLE);
        } else {
            if (messagingCount > 9) {
                txtCountMessage.setText("9+");
                txtChatCount.setText(String.valueOf(messagingCount) + " New");
            } else {
                txtCountMessage.setText(String.valueOf(messagingCount));
                txtChatCount.setText(String.valueOf(messagingCount) + " New");
            }

            txtCountMessage.setVisibility(View.VISIBLE);
            txtChatCount.setVisibility(View.VISIBLE);
        }

        if(announcementsCount == 0) {
            txtAnnouncementsCount.setVisibility(View.INVISIBLE);
        } else {
            txtAnnouncementsCount.setText(String.valueOf(announcementsCount) + " New");
            txtAnnouncementsCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header when the screen is opened from a kids screen: picture from the image extra,
     * name from the name extra, and admission and class lines from the parcelled diary item.
     * onCreate calls it only inside its extras check, so getExtras() is non-null here.
     */
    private void bindStudentHeader(DiaryItem diaryItem) {
        edtSearch.setVisibility(View.GONE);

        if (getIntent().getExtras().containsKey(AppUtils.EXTRA_IMAGE)) {
            // Glide skips the memory cache but keeps the disk cache, so a changed picture at the
            // same URL can still come from disk.
            Glide.with(getApplicationContext()).load(getIntent().getExtras().getString(AppUtils.EXTRA_IMAGE)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImgStudent);
        } else {
            mImgStudent.setImageResource(R.drawable.person_image_empty);
        }

        txtStudentName.setText(getIntent().getExtras().getString("taltalix.intent.extra.name"));

        // Without a diary item the admission line is hidden, and the class line keeps its layout
        // text.
        if (diaryItem != null) {
            txtAdmissionCode.setText("Admission no. : " + diaryItem.getAdmissionNo());
            txtClassSection.setText("Class Name : " + diaryItem.getClassName());

            txtAdmissionCode.setVisibility(View.VISIBLE);
        } else {
            txtAdmissionCode.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the server this device is logging out of every school connection. On Success it
     * unsubscribes from the FCM topics, clears stored data, and routes to login, or to school
     * selection for super admins. A kid's topics are built only when it matches a stored school by
     * student id and school code; code ABC, class 5 and pick bus 3 give ABC_CLASS_5,
     * ABC_SCHOOL_ABC and ABC_BUS_3.
     */
    private void logout() {
        JsonArray cons = new JsonArray();

        if (!TextUtils.isEmpty(AppPreferences.getKid(this))) {
            cons = AppUtils.toJsonArray(AppPreferences.getKid(this));
        }

        JsonArray schoolInfo = AppUtils.toJsonArray(AppPreferences.getSchoolInfo(this));

        JsonArray conArr = new JsonArray();

        if (cons.size() > 0) {
            for (int i = 0; i < cons.size(); i++) {
                // JSON null entries in the kid list are skipped, so they add no connection.
                if (!cons.get(i).isJsonNull()) {
                    JsonObject j = new JsonObject();
                    j.addProperty("DbCon", cons.get(i).getAsJsonObject().get("dbcon").getAsString());
                    conArr.add(j);
                }
            }
        } else {
            JsonObject j = new JsonObject();
            j.addProperty("DbCon", AppPreferences.getDbConnection(this));
            conArr.add(j);
        }

        JsonObject params = new JsonObject();
        params.add("DbCons", conArr);
        params.addProperty("FCMToken", FirebaseInstanceId.getInstance().getToken());
        params.addProperty("UserId", AppPreferences.getUserId(this));
        params.addProperty("UserTypeId", AppPreferences.getUserTypeId(this));
        params.addProperty("DeviceId", DeviceInfo.getInstance().getDeviceId());

        // Effectively-final copy so the anonymous callback can read the kid list after this method
        // returns.
        final JsonArray kids = cons;

        ApiClient.getInstance(this).getApiService().logout(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(DashboardActivityUna.this, "Logout Successfully", Toast.LENGTH_SHORT).show();

                            if (kids.size() > 0) {
                                for (int i = 0; i < kids.size(); i++) {
                                    if (!kids.get(i).isJsonNull()) {
                                        JsonObject kid = kids.get(i).getAsJsonObject();

                                        if (schoolInfo.size() > 0) {
                                            for (int j = 0; j < schoolInfo.size(); j++) {
                                                JsonObject school = schoolInfo.get(j).getAsJsonObject();

                                                // A kid is matched to a school entry by equal
                                                // StudentId and by SchoolCode equal to the school's
                                                // Code, ignoring case; unmatched kids keep their
                                                // topics.
                                                if (kid.get("StudentId").getAsInt() == school.get("StudentId").getAsInt() && kid.get("SchoolCode").getAsString().equalsIgnoreCase(school.get("Code").getAsString())) {


                                                    String schoolCode = school.get("Code").getAsString();

                                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(schoolCode + "_CLASS_" + kid.get("ClassId").getAsInt());
                                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(schoolCode + "_SCHOOL_" + schoolCode);

                                                    // Bus topics are removed only for ids above zero,
                                                    // matching the tracking rule in setupParentMenus.
                                                    if (kid.get("PickBusId").getAsInt() > 0) {
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(schoolCode + "_BUS_" + kid.get("PickBusId").getAsInt());
                                                    }

                                                    if (kid.get("DropBusId").getAsInt() > 0) {
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(schoolCode + "_BUS_" + kid.get("DropBusId").getAsInt());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Same topic name that the menu builders subscribe to.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(AppPreferences.getSchoolId(DashboardActivityUna.this) + "_SCHOOL");

                            // Super admins keep their stored data; only the dashboard user type is
                            // reset to 0 before they return to school selection.
                            if (!AppPreferences.isSuperAdmin(DashboardActivityUna.this)) {
                                AppPreferences.resetAppData(DashboardActivityUna.this);

                                ApiClient.getInstance(DashboardActivityUna.this).clear();

                                Intent intent = new Intent(DashboardActivityUna.this, LoginActivity.class);
                                // CLEAR_TASK with NEW_TASK starts a fresh task, so back cannot
                                // return to this dashboard.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                AppPreferences.setDashboardUserTypeId(DashboardActivityUna.this, 0);

                                ApiClient.getInstance(DashboardActivityUna.this).clear();

                                Intent intent = new Intent(DashboardActivityUna.this, SchoolActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            finish();
                        } else {
                            // A body whose status is not Success keeps the user logged in, with a
                            // Failed toast.
                            Toast.makeText(DashboardActivityUna.this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(DashboardActivityUna.this);
                        }

                        Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(DashboardActivityUna.this);
                    }

                    Toast.makeText(DashboardActivityUna.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss(DashboardActivityUna.this);
                }

                Toast.makeText(DashboardActivityUna.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the profile header from stored values. The picture URL is host + "Pics/" + schoolId +
     * "/" + file, so school 42 and file p.jpg give host + "Pics/42/p.jpg"; with no stored file the
     * placeholder drawable is used. Any exception is printed, leaving the header partly filled.
     */
    private void loadStudentProfile() {
        try {
            layoutStudentProfile.setVisibility(View.VISIBLE);
            layoutPresentWarningCard.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(AppPreferences.getUserNameNew(this))) {
                txtStudentName.setText(AppPreferences.getUserNameNew(this));
            }

            if (!TextUtils.isEmpty(AppPreferences.getLoggedInUserImage(this))) {
                Glide.with(getApplicationContext()).load(AppPreferences.getHostUrl(this) + "Pics/" + AppPreferences.getSchoolId(this) + "/" + AppPreferences.getLoggedInUserImage(this)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImgStudent);
            } else {
                mImgStudent.setImageResource(R.drawable.person_image_empty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title from the school row for the current DbCon. User type 2 hides the title text
     * and shows the app name in the action bar instead; when there is no row, nothing changes.
     */
    private void setupToolbarTitle() {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(SchoolInfoTable.CONTENT_URI, new String[]{"dbCon", "name"}, "dbCon =? ", new String[]{AppPreferences.getDbConnection(this)}, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (AppPreferences.getUserTypeId(this) == 2) {
                    mTxtTitle.setVisibility(View.GONE);

                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else {
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitle.setText(cursor.getString(cursor.getColumnIndex("name")));
                    mTxtTitle.setSelected(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Configures the inflated dashboard menu. The notification item is reused as a contact entry
     * with a phone icon, and the session item, offered only to user type ids 1, 9 and 10, opens
     * the session list for a result.
     */
    private void setupMenuItems(Menu menu) {
        MenuItem notification = menu.findItem(R.id.action_notification);
        MenuItem session = menu.findItem(R.id.action_session);

        // The session switcher is only offered to admin, academic and administrative users
        if (AppPreferences.getUserTypeId(this) == 1 || AppPreferences.getUserTypeId(this) == 9 || AppPreferences.getUserTypeId(this) == 10) {
            session.setVisible(true);
        } else {
            session.setVisible(false);
        }

        notification.setVisible(true);
        notification.setIcon(AppUtils.getDrawable(this, R.drawable.ic_contact_phone_white));
        notification.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(DashboardActivityUna.this, ContactUsActivity.class));
                return true;
            }
        });

        session.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent i = new Intent(DashboardActivityUna.this, SessionListActivity.class);
                // Request code 300 is the one onActivityResult checks after a session change.
                startActivityForResult(i, 300);

                return true;
            }
        });
    }

    /**
     * Type 2 shows a bus-not-moving toast, and type 3 opens BusTrackingActivity on the trip id
     * stored by loadTripStatus, which may be -1. Type 1 and any other value, including the default
     * 0, launch nothing.
     */
    public void startTracking(int trackingTypeId) {
        Intent intent = null;
        Bundle extras = new Bundle();

        switch (trackingTypeId) {
            case 2:
                Toast.makeText(this, "This feature not available at this time as bus is not moving.", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                intent = new Intent(DashboardActivityUna.this, BusTrackingActivity.class);

                intent.putExtra("taltalix.intent.extra.IS_ON_TRIP", true);
                intent.putExtra("taltalix.intent.extra.TRIP_ID", AppPreferences.getTripId(this));
                break;
        }

        if (intent != null) {
            startActivity(intent.putExtras(extras));
        }
    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    @Override protected int getLayoutResId() {
        return R.layout.activity_dashboard_una;
    }

    @Override
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, which is taken from the focused view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the rationale snackbar, with no timeout, when the system says a rationale is due; its
     * OK action requests the permission. Otherwise the permission is requested straight away.
     */
    public void ensureLocationPermission() {
        if (PermissionUtils.shouldShowRationale(this, PermissionUtils.LOCATION_PERMISSION)) {
            Snackbar snackbar = Snackbar.make(bottomLinkbar, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestLocationPermission();
                        }
                    });
            snackbar.show();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Opens a WhatsApp conversation by sending plain text to the app's Conversation component with
     * a jid extra. Any failure, including the app not being installed, ends in a toast.
     */
    @SuppressLint("NewApi")
    public void openWhatsApp() {
        try {
            Intent waIntent = new Intent(Intent.ACTION_MAIN);
            waIntent.setComponent(new ComponentName("com.whatsapp",
                    "com.whatsapp.Conversation"));
            // The action is changed from MAIN to SEND after the component is set, so the explicit
            // component receives a send intent.
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.putExtra(Intent.EXTRA_TEXT, "");
            //Set phone number with country code in intent extra for launch conversation screen
            waIntent.putExtra("jid", "910000000000@s.whatsapp.net");

            waIntent.setPackage("com.whatsapp");

            startActivity(waIntent);
        } catch (Exception e) {
            Toast.makeText(DashboardActivityUna.this, "There is no application to open this.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scan results are checked first: IntentIntegrator.parseActivityResult returns null for
     * results that are not its scan, so those fall through to the session handling. A scanned code
     * is submitted, and the method returns. A cancelled scan has null contents and toasts Result
     * Not Found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = "Result Not Found";

            if (result.getContents() != null) {
                try {
                    submitQrCode(result.getContents());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If submitting throws, the raw scanned text is toasted instead.
                    contents = result.getContents();
                }
            }

            Toast.makeText(this, contents, Toast.LENGTH_LONG).show();
            return;
        }


        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 300:
                // A confirmed session change by user type 1 forces the admin menus for the rest of
                // this activity's life.
                if (resultCode == Activity.RESULT_OK && AppPreferences.getUserTypeId(this) == 1) {
                    userType = "admin";
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog so it is not left attached to a destroyed window.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }

        // Stops further banner ticks after the activity is gone.
        bannerTimer.cancel();

        super.onDestroy();
    }

    /**
     * ButterKnife click handler for the header and shortcut views. Each branch picks an intent,
     * and the intent is launched at the end without the extras bundle, so only the announcements
     * branch, which starts its own activity, uses that bundle.
     */
    @OnClick({R.id.bottomLinkBar, R.id.btnMessages, R.id.btnWarningCards, R.id.cardDasboard, R.id.layoutAnnouncements,
            R.id.layoutChatAdmin, R.id.layoutHelpNeeded, R.id.layoutNotifications, R.id.layoutStudentProfile,
            R.id.layoutWarningCard})
    public void onClick(View view) {
        Intent intent = null;
        Bundle extras = new Bundle();

        switch (view.getId()) {
            case R.id.layoutChatAdmin:
                intent = new Intent(DashboardActivityUna.this, MessagingActivty.class);
                break;
            case R.id.bottomLinkBar:
                intent = new Intent(DashboardActivityUna.this, WebViewActivity.class);
                // The bottom link opens a fixed site in the in-app web view.
                intent.putExtra("taltalix.intent.extra.name", "Harbor Academy");
                intent.putExtra(AppUtils.EXTRA_URL, "http://harboracademy.example/index.html");
                break;
            case R.id.cardDasboard:
                intent = new Intent(DashboardActivityUna.this, TodaySummaryActivity.class);
                break;
            case R.id.layoutStudentProfile:
                // Parents get the new student profile with their parsed student id; every other
                // role gets the teacher profile.
                if (userType.equalsIgnoreCase("parent")) {
                    intent = new Intent(DashboardActivityUna.this, ProfileActivityNew.class);
                    intent.putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                    intent.putExtra("taltalix.intent.extra.CALL_FROM", "StudentProfile");
                } else {
                    intent = new Intent(DashboardActivityUna.this, TeacherProfileActivity.class);
                }
                break;
            case R.id.btnMessages:
                // Type 2 users open the admin-note thread for their student and parent ids;
                // everyone else opens messaging.
                if (AppPreferences.getUserTypeId(this) == 2) {
                    intent = new Intent(DashboardActivityUna.this, AdminNoteCommentActivity.class)
                            .putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(this))
                            .putExtra("taltalix.intent.extra.PARENT_ID", AppPreferences.getUserId(this));
                } else {
                    intent = new Intent(DashboardActivityUna.this, MessagingActivty.class);
                }
                break;
            case R.id.layoutHelpNeeded:
                intent = new Intent(DashboardActivityUna.this, NeedHelpActivity.class);
                break;
            case R.id.layoutNotifications:
                intent = new Intent(DashboardActivityUna.this, NotificationActivity.class);
                break;
            case R.id.btnWarningCards:
                // The button label set by the parent and teacher builders decides the target
                // screen.
                if(btnWarningCards.getText().toString().equalsIgnoreCase("Leaves")) {
                    intent = new Intent(DashboardActivityUna.this, LeaveApplicationsActivity.class);
                } else {
                    intent = new Intent(DashboardActivityUna.this, AdminWaningCardActivity.class);
                }
                break;

            case R.id.layoutAnnouncements:
                // Type 1 opens the notice tabs immediately, type 2 the pending notices for the
                // student, and type 3 the teacher notice tabs; other types have no announcements
                // target, so nothing launches.
                if (AppPreferences.getUserTypeId(this) == 1) {
                    intent = new Intent(DashboardActivityUna.this, NoticeTabActivity.class);
                    extras.putBoolean("taltalix.intent.extra.IS_TEACHER_DASHBORAD", true);
                    startActivity(intent.putExtras(extras));
                    return;
                } else if (AppPreferences.getUserTypeId(this) == 2) {
                    intent = new Intent(DashboardActivityUna.this, ParentHomeworkNoticeActivity.class);
                    intent.putExtra("taltalix.intent.extra.STUDENT_ID", Integer.parseInt(AppPreferences.getStudentId(this)));
                    intent.putExtra("taltalix.intent.extra.REPORT_TYPE", "PENDING");
                    intent.putExtra("extra_activity_from", "Announcements");
                } else if (AppPreferences.getUserTypeId(this) == 3) {
                    intent = new Intent(DashboardActivityUna.this, NoticeDashboardTabActivity.class);
                }
                break;
            case R.id.layoutWarningCard:
                // The warning-card header opens the student's warning cards with a Dashboard
                // caller.
                intent = new Intent(DashboardActivityUna.this, FragmentHolderActivity.class);
                intent.putExtra("taltalix.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                intent.putExtra("taltalix.intent.extra.STUDENT_ID", AppPreferences.getStudentId(this));
                intent.putExtra("taltalix.intent.extra.CALL_FROM", "Dashboard");
                intent.putExtra("taltalix.intent.extra.card_type", "W");
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Sets up the screen in dependency order: resolver, view binding, toolbar, banner, search,
     * adapters, intent extras, grid layout managers, FCM registration and the session warning. The
     * menus themselves are filled later by onResume, which runs after onCreate.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything that queries the provider, including setupToolbarTitle below.
        contentResolver = getContentResolver();

        // Binds views before any of them is touched.
        ButterKnife.bind(this);

        AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, DashboardActivityUna.this);

        printPyramid();


        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        // Builds five banner URLs; for school 42 they are host + "ScrollerImages/42/1.jpg" through
        // "5.jpg".
        for (int i = 1; i < 6; i++) {
            bannerImages.add(AppPreferences.getHostUrl(this) + "ScrollerImages/" + AppPreferences.getSchoolId(this) + "/" + i + ".jpg");
        }

        qrScanner = new IntentIntegrator(this);

        loadingDialog = new LoadingDialog(this, "Please wait...");

        // The bottom link bar is hidden here but stays in the layout as the snackbar anchor.
        bottomLinkbar.setVisibility(View.GONE);

        mTxtCount.setVisibility(View.GONE);
        mImmgCategory.setImageDrawable(AppUtils.getTintedDrawable(this, R.drawable.ic_today_summary, -2, true));

        mTxtName.setText("Today's Summary");

        cardDasboard.setBackgroundColor(AppUtils.getColor(DashboardActivityUna.this, R.color.red_light));

        // Only the IME search action is consumed; it opens the student search with the typed text
        // as the name extra.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent i = new Intent(DashboardActivityUna.this, SearchStudentActivity.class)
                            .putExtra("taltalix.intent.extra.name", edtSearch.getText().toString());
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });

        vpPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.getAdapter();
            }
        });


        bannerAdapter = new BannerPagerAdapter(this, bannerImages, new BannerPagerAdapter.BannerPageListener() {
            @Override public void onBannerClick(int position) {
            }
        });

        vpPager.setAdapter(bannerAdapter);
        // bannerCount is 5 here, since the loop above always adds five URLs.
        bannerCount = bannerImages.size();


        // Auto-advances the banner pager every four seconds, wrapping around at the end
        final Handler handler = new Handler();
        // Shows bannerIndex and then advances it, wrapping to 0 on reaching bannerCount; with five
        // images, the ticks show pages 0 to 4 and then 0 again.
        final Runnable update = new Runnable() {
            public void run() {
                if (bannerIndex == bannerCount) {
                    bannerIndex = 0;
                }

                vpPager.setCurrentItem(bannerIndex++, true);
            }
        };

        // The first tick fires after 4000 ms and then every 4000 ms. The task runs on the timer
        // thread and only posts the runnable to the handler, which was created on the main thread.
        bannerTimer.schedule(new TimerTask() {
            @Override public void run() {
                handler.post(update);
            }
        }, 4000, 4000);

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageScrollStateChanged(int state) {

            }

            // Keeps bannerIndex in step with the selected page for positions 1 through the image
            // count; selecting page 0 leaves it unchanged, and the runnable handles wrapping.
            @Override public void onPageSelected(int position) {
                if (position > 0 && position <= bannerImages.size()) {
                    bannerIndex = position;
                }
            }
        });


        // The pager is a third of the screen width tall, using integer division, so a 1080 px wide
        // screen gives 360 px.
        int width = AppUtils.getScreenWidth(this);
        layoutPager.getLayoutParams().height = width / 3;

        setupToolbarTitle();


        // A tap on the toolbar shows a dialog with the app's versionName and a rights notice; if
        // the version lookup fails, the text reads null.
        mActionBarToolbar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivityUna.this);
                builder.setTitle("");

                String version = null;

                try {
                    PackageManager manager = DashboardActivityUna.this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(DashboardActivityUna.this.getPackageName(), 0);
                    version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                TextView view1 = new TextView(DashboardActivityUna.this);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setMargins(30, 10, 0, 0);
                view1.setLayoutParams(l);
                view1.setText("Version :" + version + "\n Northwind Labs. All Rights Reserved");
                view1.setGravity(Gravity.CENTER_HORIZONTAL);
                builder.setView(view1);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        mRecyclerView.setHasFixedSize(true);


        // Nested scrolling is turned off on every grid, so they do not take part in nested
        // scrolling with a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerViewSub.setNestedScrollingEnabled(false);
        mRecyclerMainModule.setNestedScrollingEnabled(false);
        recyclerAnalysis.setNestedScrollingEnabled(false);
        recyclerGenerals.setNestedScrollingEnabled(false);
        recyclerCards.setNestedScrollingEnabled(false);

        // The section adapters forward only clicks whose view id is layoutMain; clicks on other
        // child views of a tile are ignored.
        mainModuleAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        secondaryModuleAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        analysisAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        generalsAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        feeAnalysisAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        cardsAdapter = new DashboardSectionAdapter(new DashboardSectionAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                switch (v.getId()) {
                    case R.id.layoutMain:
                        handleMenuClick(item);
                        break;
                }
            }
        });

        // The sub and two-column adapters forward every click to handleMenuClick without checking
        // the view id.
        subAdapter = new DashboardSubAdapter(new DashboardSubAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                handleMenuClick(item);
            }
        });

        dashboardAdapter = new DashboardAdapter(new DashboardAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, DashboardItem item) {
                handleMenuClick(item);
            }
        });

        DiaryItem item = null;

        // Without extras, userType, contactInfo and showHomeUp keep their defaults, and the
        // profile header is not hidden here.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.USER_TYPE")) {
                userType = getIntent().getExtras().getString("taltalix.intent.extra.USER_TYPE");
            }

            if (getIntent().getExtras().containsKey("taltalix.intent.extra.STUDENT_ID")) {
                getIntent().getExtras().getInt("taltalix.intent.extra.STUDENT_ID");
            }

            if (getIntent().getExtras().containsKey(AppUtils.EXTRA_CONTACT)) {
                contactInfo = getIntent().getExtras().getString(AppUtils.EXTRA_CONTACT);
            }
            if (getIntent().getExtras().containsKey("taltalix.intent.extra.CAN_APPROVE_WORK")) {
                getIntent().getExtras().getBoolean("taltalix.intent.extra.CAN_APPROVE_WORK");
            }

            // Any intent carrying the back extra suppresses the up arrow on the parent path.
            showHomeUp = !getIntent().getExtras().containsKey("taltalix.intent.extra.back");

            if (getIntent().getExtras().containsKey("taltalix.intent.extra.diary_item")) {
                item = getIntent().getExtras().getParcelable("taltalix.intent.extra.diary_item");
            }

            if (getIntent().getExtras().containsKey("taltalix.intent.extra.CALL_FROM")) {
                callFrom = getIntent().getExtras().getString("taltalix.intent.extra.CALL_FROM");
            }

            // Kids screens show the passed student header; other callers hide the profile header,
            // although loadStudentProfile can show it again later for teachers.
            if (callFrom.equalsIgnoreCase("KidsActivity") || callFrom.equalsIgnoreCase("KidsActivityNew")) {
                bindStudentHeader(item);
            } else {
                layoutStudentProfile.setVisibility(View.GONE);
            }
        }

        // Calls from the TeacherWard screen always show the up arrow, whatever the back extra
        // says.
        if(callFrom.equalsIgnoreCase("TeacherWard")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Column counts: 2 for the dashboard grid, 3 for sub-modules, and 4 for the main,
        // analysis, generals and cards grids.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager subModuleLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager mainModuleLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager analyticlayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager generalsLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager cardsLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerViewSub.setLayoutManager(subModuleLayoutManager);
        mRecyclerMainModule.setLayoutManager(mainModuleLayoutManager);
        recyclerAnalysis.setLayoutManager(analyticlayoutManager);
        recyclerCards.setLayoutManager(cardsLayoutManager);

        // The cards grid gets its adapter here; the main, analysis and generals grids get theirs
        // from the builders.
        recyclerCards.setAdapter(cardsAdapter);

        recyclerGenerals.setLayoutManager(generalsLayoutManager);

        mRecyclerViewSub.setAdapter(subAdapter);

        mRecyclerView.setAdapter(dashboardAdapter);

        // Registers a token only when none is stored; after that, registerFcmToken stores the
        // token, so this runs at most until one is saved.
        if (TextUtils.isEmpty(AppPreferences.getFcm(this))) {
            registerFcmToken(FirebaseInstanceId.getInstance().getToken());
        }

        if(AppPreferences.isCurrentSession(this)){
            mTxtSessionWarning.setVisibility(View.GONE);
        } else {
            mTxtSessionWarning.setVisibility(View.VISIBLE);
        }

        // Keeps the keyboard closed on entry even though the search box may take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Logged-in users get the inflated dashboard menu; others get a single Login action with
        // item id 2.
        if (AppPreferences.isLogin(this)) {
            getMenuInflater().inflate(R.menu.dashboard_menu, menu);

            setupMenuItems(menu);
        } else {
            menu.add(Menu.NONE, 2, 2, "")
                    .setTitle("Login")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    /**
     * Home finishes the activity. Logout asks for confirmation, and on Yes it shows the loading
     * dialog and calls logout only when the device is online; offline, it shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.action_logout:
                new AlertDialog.Builder(this)
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to logout ?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkUtils.isOnline(DashboardActivityUna.this)) {
                                    loadingDialog.show();

                                    logout();
                                } else {
                                    Toast.makeText(DashboardActivityUna.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .create().show();
                break;
        }

        // The logout case only breaks, so the base class still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the location request with code 2. A grant shows a short snackbar and starts the
     * pending tracking type once the snackbar is shown; a denial only shows a longer snackbar.
     * Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            Snackbar.Callback callback;
            if (PermissionUtils.verifyPermissions(grantResults)) {
                Snackbar snackbar = Snackbar.make(bottomLinkbar, "Permission granted.", Snackbar.LENGTH_SHORT);

                callback = new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);

                        // Uses the type stored by handleMenuClick before the request was made.
                        startTracking(pendingTrackingType);
                    }
                };

                snackbar.addCallback(callback);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(bottomLinkbar, "Permission not granted. ", Snackbar.LENGTH_LONG);

                callback = new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                };

                snackbar.addCallback(callback);
                snackbar.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on every return to the screen. It shows the default-password check, refreshes the trip
     * status when a bus id is set, and rebuilds the menus for userType from stored data. It then
     * sends the user to login when no token is stored, or else syncs the dashboard unless the last
     * sync is recent or the device is offline.
     */
    @Override
    public void onResume() {
        super.onResume();

        showDefaultPasswordWarning();

        // Either non-empty bus id is enough to fetch the trip status, whatever its numeric value.
        if ((!TextUtils.isEmpty(AppPreferences.getDropBusId(this)) || !TextUtils.isEmpty(AppPreferences.getPickBusId(this)))) {
            loadTripStatus();
        }

        if (AppPreferences.isLogin(this)) {
            if (userType.equalsIgnoreCase("parent") || userType.equalsIgnoreCase("student")) {
                if (showHomeUp) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                setupParentMenus();

            }
            else if (userType.equalsIgnoreCase("teacher")) {
                setupTeacherHeader();
                setupTeacherMenus();
            }
            else if (userType.equalsIgnoreCase("admin") || userType.equalsIgnoreCase("Director")) {
                showChatAdminAndMenus();
                setupAdminMenus();
            }
            else if (userType.equalsIgnoreCase("transportIncharge")) {
                setupTransportMenus();
            } else if (userType.equalsIgnoreCase("Accounts")) {
                setupAccountsMenu();
            } else if (userType.equalsIgnoreCase("Academic")) {
                showChatAdminOnly();
                setupAcademicMenus();
            } else if (userType.equalsIgnoreCase("Administrative")) {
                setupAdministrativeMenus();
            } else if (userType.equalsIgnoreCase("Events")) {
                setupEventsMenu();
            }

            // With no stored token, the client and app data are cleared, each step catching its
            // own exception so the redirect still happens. Login then starts on a cleared task,
            // and this activity finishes; the menus built just above are discarded with it.
            if (TextUtils.isEmpty(AppPreferences.getToken(this))) {
                try {
                    ApiClient.getInstance(DashboardActivityUna.this).clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AppPreferences.resetAppData(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // Skip the refresh when the last startup sync is less than ten minutes old
                if (!TextUtils.isEmpty(AppPreferences.getTimeStampStartup(this))) {
                    String strDate = AppPreferences.getTimeStampStartup(this);

                    // 600000 ms is ten minutes: a stamp 9 minutes old (540000 ms) returns here,
                    // while one 11 minutes old (660000 ms) goes on to the sync.
                    if ((DateUtils.nowMillis() - DateUtils.parseMillis("MM/dd/yyyy HH:mm:ss", strDate)) < 600000L) {
                        return;
                    }
                }

                if (!NetworkUtils.isOnline(DashboardActivityUna.this)) {
                    return;
                }

                // Fetches fresh dashboard data; its callback rebuilds the menus again with what it
                // saves.
                loadDashboardInfo();
            }
        }
    }
}
