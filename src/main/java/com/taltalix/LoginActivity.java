/*
 * Checks the typed user name and password, sends them as a JSON body to the login call, and on a
 * "Success" status copies the answer's fields into AppPreferences before opening
 * DashboardActivityUna. onLogin checks three things in order: an empty name, an empty password,
 * then no network. The first that fails stops it with a field error or a toast. Both callbacks
 * dismiss the loading dialog first. A failed or empty answer and a transport failure both show the
 * not-responding toast, and any other status shows the server's Message. The text and flag helpers
 * let optional keys be missing or null.
 */
package com.taltalix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.api.ApiClient;
import com.taltalix.db.DbSettings;
import com.taltalix.ui.DashboardActivityUna;
import com.taltalix.utils.AppPreferences;
import com.taltalix.utils.AppUtils;
import com.taltalix.utils.LoadingDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import core.base.ui.BaseActivity;
import core.network.NetworkUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sign-in: the user name and password go to the server, which answers who the user is. */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.edtUserName)
    EditText edtUserName;
    @BindView(R.id.edtPassword)
    EditText edtPassword;

    /**
     * Built in onCreate, shown just before the request is queued and dismissed in both callbacks,
     * so it never stays up after an answer or a failure.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields that onLogin reads, so they stay null until this has run.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");
    }

    @OnClick(R.id.btnLogin)
    void onLogin() {
        // Both values are trimmed, so input of only spaces counts as empty and the password is
        // sent without its outer spaces.
        final String userName = edtUserName.getText().toString().trim();
        final String password = edtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            edtUserName.setError(getString(R.string.enter_user_name));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.enter_password));
            return;
        }
        // The network check comes after the field checks, so an empty field is flagged even while
        // offline.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("UserName", userName);
        request.addProperty("Password", password);
        loadingDialog.show();
        // The token from AppUtils goes with the body, and enqueue runs the call in the background.
        // Retrofit on Android delivers the callback on the main thread, so it can touch views and
        // toasts directly.
        ApiClient.getInstance(this).getApiService().login(AppUtils.getAuthToken(this), request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingDialog.dismiss(LoginActivity.this);
                // A non-2xx code and a missing body are treated alike, as no usable answer.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(LoginActivity.this, R.string.not_responding, Toast.LENGTH_SHORT).show();
                } else if (!text(response.body(), "Status").equalsIgnoreCase("Success")) {
                    Toast.makeText(LoginActivity.this, text(response.body(), "Message"), Toast.LENGTH_SHORT).show();
                } else {
                    // userName and password are the trimmed, checked values captured when the
                    // button was pressed.
                    signIn(response.body(), userName, password);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss(LoginActivity.this);
                Toast.makeText(LoginActivity.this, R.string.not_responding, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Stores who signed in the way the dashboard reads it, then opens the dashboard. */
    private void signIn(JsonObject user, String userName, String password) {
        // The bundled host URL is written only when none is stored, so a URL already saved
        // survives each sign-in.
        if (TextUtils.isEmpty(AppPreferences.getHostUrl(this))) {
            AppPreferences.setHostUrl(this, getString(R.string.host_url));
        }
        AppPreferences.setToken(this, text(user, "Token"));
        // Name and password are joined with a colon; for example "ann" and "pw1" become "ann:pw1".
        AppPreferences.setLoginCredentials(this, userName + ":" + password);
        AppPreferences.setUserNameNew(this, text(user, "Name"));
        // Unlike the text and flag reads, UserTypeId, DashboardUserTypeId and SchoolInfo have no
        // fallback, so the answer must carry them: UserTypeId and DashboardUserTypeId as numbers.
        AppPreferences.setUserTypeId(this, user.get("UserTypeId").getAsInt());
        AppPreferences.setDashboardUserTypeId(this, user.get("DashboardUserTypeId").getAsInt());
        AppPreferences.setUserId(this, text(user, "UserId"));
        AppPreferences.setActualUserId(this, text(user, "ActualUserId"));
        AppPreferences.setId(this, text(user, "Id"));
        // A missing StudentId is stored as "-1", while one that is present but null comes back
        // from text as "".
        AppPreferences.setStudentId(this, user.has("StudentId") ? text(user, "StudentId") : "-1");
        AppPreferences.setClassId(this, text(user, "ClassId"));
        AppPreferences.setDbConnection(this, text(user, "DbCon"));
        AppPreferences.setSchoolId(this, text(user, "SchoolId"));
        AppPreferences.setPickBusId(this, text(user, "PickBusId"));
        AppPreferences.setDropBusId(this, text(user, "DropBusId"));
        // Kid is stored as its JSON text rather than getAsString, so a string keeps its quotes and
        // an object or array is kept whole; with no Kid key, "" is stored.
        AppPreferences.setKid(this, user.has("Kid") ? user.get("Kid").toString() : "");
        // SchoolInfo is stored as JSON text here and read again as a JSON array for DbSettings
        // further down, so it must be an array.
        AppPreferences.setSchoolInfo(this, user.get("SchoolInfo").toString());
        AppPreferences.setLeave(this, flag(user, "IsLeave"));
        AppPreferences.setLibrary(this, flag(user, "IsLibrary"));
        AppPreferences.setAppointmentFeature(this, flag(user, "IsAppointmentFeature"));
        AppPreferences.setStudentPortal(this, flag(user, "IsStudentPortal"));
        AppPreferences.setSms(this, flag(user, "IsSms"));
        AppPreferences.setNoticeComment(this, flag(user, "IsNoticeComment"));
        AppPreferences.setCurrentSession(this, flag(user, "IsCurrentSession"));
        // The boolean flag is stored as an int: true becomes 1, and false or missing becomes 0.
        AppPreferences.setTeacherTimeTable(this, flag(user, "TeacherTimeTable") ? 1 : 0);
        AppPreferences.setToppers(this, text(user, "Toppers"));
        AppPreferences.setManagement(this, text(user, "Management"));
        AppPreferences.setFbLink(this, text(user, "FbLink"));
        AppPreferences.setYoutubeLink(this, text(user, "YoutubeLink"));
        AppPreferences.setAboutUs(this, text(user, "AboutUs"));
        AppPreferences.setPaymentLink(this, text(user, "PaymentLink"));
        AppPreferences.setCreateTestUrl(this, text(user, "CreateTestUrl"));
        AppPreferences.setEncryptedDbConn(this, text(user, "EncryptedDbCon"));
        new DbSettings().saveSchoolInfo(user.getAsJsonArray("SchoolInfo"), this);
        // The logged-in flag is set only after every field above has been stored.
        AppPreferences.setLogin(this, true);
        // the dashboard registers the push token again, now for this user
        AppPreferences.setFcm(this, "");
        ApiClient.getInstance(this).clear();

        // The server's UserType text goes along as an extra, "" when it is missing.
        Intent intent = new Intent(this, DashboardActivityUna.class);
        intent.putExtra("taltalix.intent.extra.USER_TYPE", text(user, "UserType"));
        startActivity(intent);
        // finish() closes the sign-in screen, so Back from the dashboard does not return to it.
        finish();
    }

    /**
     * A missing key or JSON null yields "". Any other primitive comes back as its text, so a
     * number 42 reads as "42".
     */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * A missing key or JSON null reads false. Gson's getAsBoolean turns a non-boolean primitive
     * into its text and parses that, so "true" gives true but the number 1 gives false.
     */
    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
